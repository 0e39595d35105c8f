package com.t4l.io;

import java.io.File;
import java.io.IOException;

/**
 * Makes the temporary files the library caches images and resources in.
 */
public class FileManager {

	/**
	 * Creates a new empty temporary file in the system's temporary directory; it is deleted when
	 * the program exits.
	 */
	public static File createTempFile() throws IOException {
		return createTempFile(null, null, null, true);
	}

	/**
	 * Creates a new empty file.
	 * @param directory the directory to put it in, or null for the system's temporary directory.
	 * @param prefix the start of the file's name, or null for "temp".  Prefixes shorter than
	 * three characters are padded.
	 * @param suffix the file's extension without the period, such as "png", or null for "tmp".
	 * @param deleteOnExit whether the file is deleted when the program exits.
	 */
	public static File createTempFile(File directory, String prefix, String suffix, boolean deleteOnExit) throws IOException {
		if (prefix == null) prefix = "temp";
		// File.createTempFile needs at least three characters and no path separators.
		prefix = prefix.replace('/', '_').replace(File.separatorChar, '_');
		while (prefix.length() < 3) prefix = prefix + "_";
		if (suffix == null || suffix.length() == 0) suffix = "tmp";
		if (!suffix.startsWith(".")) suffix = "." + suffix;
		File file = File.createTempFile(prefix, suffix, directory);
		if (deleteOnExit) file.deleteOnExit();
		return file;
	}
}
