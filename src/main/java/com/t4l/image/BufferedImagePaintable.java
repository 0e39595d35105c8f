package com.t4l.image;

import com.t4l.awt.Paintable;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Lets a BufferedImage be used where a Paintable is expected. The image is painted with its top
 * left corner at the origin.
 */
public class BufferedImagePaintable implements Paintable {
	BufferedImage bi;
	
	public BufferedImagePaintable(BufferedImage bi) {
		this.bi = bi;
	}
	
	public void paint(Graphics g, boolean topleft) {
		g.drawImage(bi, 0, 0, null);
	}
	
	public int getWidth() { return bi.getWidth(); }
	public int getHeight() { return bi.getHeight(); }
}
