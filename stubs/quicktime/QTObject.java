/*
 * Stand-in for QuickTime for Java (quicktime.QTObject), Apple's media host; not rebuilt.
 * The base of the objects QuickTime hands out; there is nothing native to dispose of.
 */
package quicktime;

public class QTObject {
	protected QTObject() {
	}
	public void disposeQTObject() throws QTException {
	}
}
