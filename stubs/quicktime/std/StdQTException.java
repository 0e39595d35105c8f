/*
 * Stand-in for QuickTime for Java (quicktime.std.StdQTException), Apple's media host; not rebuilt.
 */
package quicktime.std;

import quicktime.QTException;

public class StdQTException extends QTException {
	public StdQTException(int code) {
		super(code);
	}
}
