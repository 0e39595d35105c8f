package com.t4l;

/**
 * Small facts about the running virtual machine.
 */
public class Misc {

	private static double javaVersion = -1;

	/**
	 * Returns the version of the running Java as a number: "1.4.2" gives 1.4 and "17.0.2"
	 * gives 17.0, so callers can compare it with values such as 1.3 or 1.5.
	 */
	public static double getJavaVersion() {
		if (javaVersion < 0) {
			String s = System.getProperty("java.specification.version");
			if (s == null) s = System.getProperty("java.version");
			// Keeps the major number and the first minor number only.
			int dot = s.indexOf('.');
			if (dot != -1) {
				int dot2 = s.indexOf('.', dot + 1);
				if (dot2 != -1) s = s.substring(0, dot2);
			}
			try {
				javaVersion = Double.parseDouble(s);
			} catch (NumberFormatException e) {
				javaVersion = 0;
			}
		}
		return javaVersion;
	}
}
