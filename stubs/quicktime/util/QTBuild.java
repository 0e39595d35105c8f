/*
 * Stand-in for QuickTime for Java (quicktime.util.QTBuild), Apple's media host; not rebuilt.
 * Reports the version the program's QT6_1 classes were written for.
 */
package quicktime.util;

public class QTBuild {
	public static int getVersion() {
		return 6;
	}
	public static int getSubVersion() {
		return 1;
	}
	public static String info() {
		return "QuickTime for Java stand-in 6.1 (no media engine; records silence)";
	}
}
