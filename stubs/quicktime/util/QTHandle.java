/*
 * Stand-in for QuickTime for Java (quicktime.util.QTHandle), Apple's media host; not rebuilt.
 * Nothing in the stand-in reads the handle's bytes (it has no importers).
 */
package quicktime.util;

public class QTHandle extends QTHandleRef {
	public QTHandle(byte[] bytes) {
	}
}
