package com.t4l.awt;

import java.awt.image.BufferedImage;

/**
 * An object that shows a BufferedImage.
 */
public interface HasBufferedImage {
	public BufferedImage getBufferedImage();
	public void setBufferedImage(BufferedImage bi);
	/**
	 * Replaces the image shown, keeping the object's other properties.
	 */
	public void changeBufferedImage(BufferedImage bi);
}
