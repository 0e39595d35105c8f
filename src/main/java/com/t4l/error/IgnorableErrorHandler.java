package com.t4l.error;

/**
 * Ignores known errors that this program can't do anything about.
 */
public class IgnorableErrorHandler implements ErrorHandler {
	/**
	 * Entries are matched as plain substrings of the whole stack trace or of toString(). Entries
	 * with a line number match only that exact line.
	 */
	public static String list [] = new String [] {
		"VFramePeer.installMenusNow",
		"com.apple.mrj.internal.awt.frames.VFramePeer.removeMenusNow",
		"BufferedInputStream.ensureOpen",
		"PNGImageDecoder.produceImage",  // png decoding error
		"JPEGImageDecoder.readImage",  // jpeg decoding error
		"javax.swing.MenuSelectionManager.processMouseEvent",
		"com.apple.mrj.swing.CarbonMDEF.safeEventHandler(CarbonMDEF.java:511)",  // a problem with MRJ
		"com.apple.mrj.swing.ScreenMenu.updateItems(ScreenMenu.java:125)",  // another problem with MRJ
		"CarbonMDEF.MenuDef",  // native menu crash
		"javax.swing.plaf.basic.BasicListUI.updateLayoutState",
		"apple.laf.AquaBasicTabbedPaneUI",
		"apple.laf.AquaFileView.resolveAlias"  // error involving file aliases
	};

	public IgnorableErrorHandler () {
	}
	
	/**
	 * Returning true stops catchError from asking further handlers. The trace still goes to
	 * System.err as a String, so it is not reported again.
	 */
	public boolean handleThrowable (Throwable t) {
		String trace = ErrorManager.getStackTrace (t);
		String msg = t.toString ();
		
		for (int i = 0; i < list.length; i++) {
			if ((trace.indexOf (list [i]) != -1) || (msg.indexOf (list [i]) != -1)) {
				System.err.println ("IgnorableErrorHandler: Ignoring the following " + t.getClass ().getName () + " that occurred:\n" + trace);

				return true;
			}
		}

		return false;
	}
}
