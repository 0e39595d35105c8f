/*
 * Stand-in for QuickTime for Java (quicktime.QTSession), Apple's media host; not rebuilt.
 * A session always opens: the stand-in needs no native library.
 */
package quicktime;

public class QTSession {
	public static void open() throws QTException {
	}
	public static void close() {
	}
}
