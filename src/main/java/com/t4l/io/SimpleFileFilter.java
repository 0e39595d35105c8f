package com.t4l.io;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * Lets a plain FilenameFilter serve as the filter of a JFileChooser.  Directories are always
 * accepted so the user can move between them.
 */
public class SimpleFileFilter extends FileFilter implements FilenameFilter {
	FilenameFilter filter;
	String description;

	/**
	 * @param filter decides which files are shown.
	 * @param description the text the chooser shows for this filter.
	 */
	public SimpleFileFilter(FilenameFilter filter, String description) {
		this.filter = filter;
		this.description = description;
	}

	public boolean accept(File file) {
		if (file.isDirectory()) return true;
		return filter.accept(file.getParentFile(), file.getName());
	}

	public boolean accept(File dir, String name) {
		return filter.accept(dir, name);
	}

	public String getDescription() {
		return description;
	}
}
