package com.t4l.image;

import com.t4l.awt.Paintable;

import java.awt.Image;
import java.io.File;
import java.io.OutputStream;

import javax.swing.JFrame;

/**
 * A source of image readers and writers for ImageUtilities. File types are given as suffixes
 * such as "png". A toolkit may throw UnsupportedOperationException from any method it cannot
 * perform; ImageUtilities then asks the next toolkit.
 */
public interface ImageToolkit {
	public String[] getReadableFileTypes();
	public String[] getWriteableFileTypes();
	
	/**
	 * @return the image, or null if this toolkit could not read the file.
	 */
	public Image createImage(File file, String suffix);
	
	/**
	 * @return the image, or null if this toolkit could not read the data.
	 */
	public Image createImage(byte[] data, String suffix);
	
	/**
	 * Whether the writer of this file type has settings that editFileType can change.
	 */
	public boolean isEditable(String suffix);
	
	/**
	 * Lets the user change the settings used to write this file type.
	 */
	public void editFileType(String suffix, String settings, JFrame host);
	
	/**
	 * Writes the image in the given file type.
	 * @return null if the image was written, otherwise a description of the error.
	 */
	public String writeImage(Paintable image, File dest, String suffix, String settings);
	
	/**
	 * Writes the image in the given file type.
	 * @return null if the image was written, otherwise a description of the error.
	 */
	public String writeImage(Paintable image, OutputStream out, String suffix, String settings);
}
