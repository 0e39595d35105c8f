/*
 * Stand-in for QuickTime for Java (quicktime.QTException), Apple's media host; not rebuilt.
 * Carries the QuickTime error code, as the callers compare it (see Errors).
 */
package quicktime;

public class QTException extends Exception {
	private int code;

	public QTException(int code) {
		super("QuickTime error " + code);
		this.code = code;
	}
	public int errorCode() {
		return code;
	}
}
