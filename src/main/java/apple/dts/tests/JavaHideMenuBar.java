package apple.dts.tests;

import Wolf.utils.Platform;
import Wolf.utils.Session;

/**
 * Bridges to a native call that sets menu bar visibility; the library is loaded once, when the
 * class initializes.
 */
public class JavaHideMenuBar {
	
	static {
		try {
			System.loadLibrary("NativeLib");
		} catch (Exception e) {
			Session.logIgnoredException(e);
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
	
	/** this method is the method that will call the native method **/
	public static void javaSetMenuBarVisible(final boolean visible) {
		// Both the native call and the log line happen only when getOS() returns osOSX; on any
		// other value this does nothing.
		if (Platform.getOS() == Platform.osOSX) {
			setMenuBarVisible(visible);
			Session.log(40, true, false, "  Call to javaSetMenuBarVisible(" + visible + ")");
		}
	}	
	
	/** this is the native method **/
		private static native void setMenuBarVisible(final boolean visible);
	
	
}
