package com.t4l.io;

import javax.swing.JFileChooser;

/**
 * A file chooser that chooses directories.
 */
public class DirectoryChooser extends JFileChooser {

	public DirectoryChooser() {
		setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		setAcceptAllFileFilterUsed(false);
	}
}
