/*
 * Stand-in for QuickTime for Java (quicktime.std.sg.SGSoundChannel), Apple's media host; not
 * rebuilt. A sound channel on the stand-in microphone, which hears silence.
 */
package quicktime.std.sg;

import quicktime.Errors;
import quicktime.QTException;
import quicktime.QTObject;
import quicktime.sound.SPBDevice;
import quicktime.std.StdQTException;

public class SGSoundChannel extends QTObject {
	/** The name of the one input device. */
	static final String DEVICE = "Silent input";

	private SPBDevice driver = new SPBDevice();
	private float rate = 22050;

	public SGSoundChannel(SequenceGrabber grabber) throws QTException {
		grabber.setChannel(this);
	}
	public SGDeviceList getDeviceList(int flags) throws QTException {
		return new SGDeviceList(new SGDeviceName[] { new SGDeviceName(DEVICE) });
	}
	public void setUsage(int usage) throws QTException {
	}
	public SPBDevice getInputDriver() throws QTException {
		return driver;
	}
	public float getSoundInputRate() {
		return rate;
	}
	public void setSoundInputRate(float rate) throws QTException {
		this.rate = rate;
	}
	/**
	 * Selects the named input; only the one stand-in device is there.
	 */
	public void setDevice(String name) throws QTException {
		if (!DEVICE.equals(name))
			throw new StdQTException(Errors.noDeviceForChannel);
	}
}
