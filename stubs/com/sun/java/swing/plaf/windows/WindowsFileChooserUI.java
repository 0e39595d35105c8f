/*
 * Stand-in for com.sun.java.swing.plaf.windows.WindowsFileChooserUI, the Windows look and feel's
 * file chooser UI (reached only on Windows; not in a Linux JDK). The Basic UI gives it the
 * members the callers use.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class WindowsFileChooserUI extends BasicFileChooserUI {
	public WindowsFileChooserUI(JFileChooser chooser) {
		super(chooser);
	}
}
