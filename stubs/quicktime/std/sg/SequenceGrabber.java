/*
 * Stand-in for QuickTime for Java (quicktime.std.sg.SequenceGrabber), Apple's media host; not
 * rebuilt. It stands in for recording from a microphone: when stopped it writes silence of the
 * recorded length, at its sound channel's rate (16-bit mono), to the output file as WAVE.
 */
package quicktime.std.sg;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import quicktime.Errors;
import quicktime.QTException;
import quicktime.QTObject;
import quicktime.io.QTFile;

public class SequenceGrabber extends QTObject {
	private SGSoundChannel channel;
	private QTFile output;
	// When the recording started; 0 while not recording.
	private long started = 0;

	public SequenceGrabber() throws QTException {
	}
	void setChannel(SGSoundChannel channel) {
		this.channel = channel;
	}
	public void setDataOutput(QTFile file, int flags) throws QTException {
		output = file;
	}
	public void prepare(boolean preview, boolean record) throws QTException {
	}
	public void startRecord() throws QTException {
		started = System.currentTimeMillis();
	}
	public void idle() throws QTException {
	}
	public void stop() throws QTException {
		if (started == 0 || output == null)
			return;
		float rate = channel != null ? channel.getSoundInputRate() : 22050;
		long frames = (long) ((System.currentTimeMillis() - started) * rate / 1000);
		started = 0;
		InputStream silence = new InputStream() {
			public int read() {
				return 0;
			}
			public int read(byte[] b, int off, int len) {
				java.util.Arrays.fill(b, off, off + len, (byte) 0);
				return len;
			}
		};
		try {
			AudioSystem.write(new AudioInputStream(silence, new AudioFormat(rate, 16, 1, true, false), frames),
				AudioFileFormat.Type.WAVE, output);
		} catch (IOException e) {
			throw new QTException(Errors.ioErr);
		}
	}
	public void disposeChannel(SGSoundChannel channel) throws QTException {
		if (this.channel == channel)
			this.channel = null;
	}
	public void release() throws QTException {
	}
}
