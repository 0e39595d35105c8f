/*
 * Stand-in for QuickTime for Java (quicktime.util.QTUtils), Apple's media host; not rebuilt.
 */
package quicktime.util;

public class QTUtils {
	/**
	 * The stand-in holds no native memory to give back.
	 */
	public static void reclaimMemory() {
	}
	/**
	 * Packs a four character code, first character highest: "WAVE" gives 0x57415645.
	 */
	public static int toOSType(String s) {
		int type = 0;
		for (int i = 0; i < 4; i++)
			type = (type << 8) | (i < s.length() ? s.charAt(i) & 0xff : ' ');
		return type;
	}
}
