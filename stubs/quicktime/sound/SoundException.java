/*
 * Stand-in for QuickTime for Java (quicktime.sound.SoundException), Apple's media host; not
 * rebuilt.
 */
package quicktime.sound;

import quicktime.QTException;

public class SoundException extends QTException {
	public SoundException(int code) {
		super(code);
	}
}
