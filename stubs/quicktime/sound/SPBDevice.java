/*
 * Stand-in for QuickTime for Java (quicktime.sound.SPBDevice, the sound input driver), Apple's
 * media host; not rebuilt. The stand-in microphone hears silence, so its level meter reads 0.
 */
package quicktime.sound;

import quicktime.QTObject;

public class SPBDevice extends QTObject {
	private float gain = 1.0f;

	public float getInputGain() throws SoundException {
		return gain;
	}
	public void setInputGain(float gain) throws SoundException {
		this.gain = gain;
	}
	public void setLevelMeterOnOff(boolean on) throws SoundException {
	}
	public int getLevelMeterLevel() throws SoundException {
		return 0;
	}
}
