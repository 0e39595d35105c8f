/*
 * Reads and writes images with javax.imageio alone. The lists of file types come from the suffixes
 * ImageIO has registered. Reading hands the file or bytes straight to ImageIO, and returns null on
 * an IOException. Writing first paints the Paintable into a new BufferedImage with render, then
 * passes it to ImageIO. It returns null on success or an error message otherwise.
 */
package com.t4l.image;

import com.t4l.awt.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * The image toolkit that comes with Java: reads and writes every file type javax.imageio knows.
 * None of its writers has settings to edit.
 */
public class BasicJavaImageToolkit implements ImageToolkit {
	public BasicJavaImageToolkit() {
	}
	
	public String[] getReadableFileTypes() {
		return lowerCase(ImageIO.getReaderFileSuffixes());
	}
	
	public String[] getWriteableFileTypes() {
		return lowerCase(ImageIO.getWriterFileSuffixes());
	}
	
	private static String[] lowerCase(String[] types) {
		// The TreeSet drops duplicates that differ only in case, such as "JPG" and "jpg", and
		// returns the types sorted; empty suffixes are skipped.
		TreeSet set = new TreeSet();
		for (int a = 0; a < types.length; a++) {
			if (types[a].length() > 0) set.add(types[a].toLowerCase());
		}
		return (String[])set.toArray(new String[set.size()]);
	}
	
	public Image createImage(File file, String suffix) {
		try {
			// ImageIO picks a reader from the content, so suffix is not used; ImageIO.read also
			// returns null when no registered reader fits.
			return ImageIO.read(file);
		} catch (IOException e) {
			return null;
		}
	}
	
	public Image createImage(byte[] data, String suffix) {
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}
	
	public boolean isEditable(String suffix) {
		return false;
	}
	
	public void editFileType(String suffix, String settings, JFrame host) {
		throw new UnsupportedOperationException("There are no settings for writing " + suffix + " files.");
	}
	
	public String writeImage(Paintable image, File dest, String suffix, String settings) {
		try {
			// ImageIO.write returns false when no writer is registered for the format name.
			if (!ImageIO.write(render(image, suffix), suffix.toLowerCase(), dest))
				return "No writer was found for the file type \"" + suffix + "\".";
			return null;
		} catch (IOException e) {
			return e.getMessage();
		}
	}
	
	public String writeImage(Paintable image, OutputStream out, String suffix, String settings) {
		try {
			if (!ImageIO.write(render(image, suffix), suffix.toLowerCase(), out))
				return "No writer was found for the file type \"" + suffix + "\".";
			return null;
		} catch (IOException e) {
			return e.getMessage();
		}
	}
	
	/**
	 * Paints the image into a new BufferedImage. File types without transparency (jpeg and bmp)
	 * get an opaque image on a white background.
	 */
	private static BufferedImage render(Paintable image, String suffix) {
		String s = suffix.toLowerCase();
		boolean opaque = s.equals("jpg") || s.equals("jpeg") || s.equals("bmp") || s.equals("wbmp");
		// BufferedImage rejects sizes below one, so an empty Paintable still gives a 1 by 1 image.
		int w = Math.max(1, image.getWidth());
		int h = Math.max(1, image.getHeight());
		BufferedImage bi = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		// A TYPE_INT_RGB image starts black, so the white fill gives unpainted areas a white
		// background.
		if (opaque) {
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);
		}
		image.paint(g, true);
		g.dispose();
		return bi;
	}
}
