/*
 * Turns each pixel of the image, in place, into a gray whose level is PixelUtils.getIntensity of
 * its colour.
 */
package com.t4l.raster.filters;

import java.awt.image.BufferedImage;

/**
 * Replaces each pixel's colour by a gray of the same intensity. Alpha is kept.
 */
public class GrayScale extends ImageFilter {
	public GrayScale() {
	}
	
	public String getName() {
		return "fxGrayScale";
	}
	
	public void filter(BufferedImage bi) {
		int width = bi.getWidth();
		int height = bi.getHeight();
		int[] pixels = bi.getRGB(0, 0, width, height, null, 0, width);
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int gray = PixelUtils.getIntensity(p);
			// Keeps the alpha byte; for example opaque red 0xFFFF0000 has intensity 76, giving
			// 0xFF4C4C4C.
			pixels[i] = (p & 0xff000000) | (gray << 16) | (gray << 8) | gray;
		}
		bi.setRGB(0, 0, width, height, pixels, 0, width);
	}
	
	public Object clone() throws CloneNotSupportedException {
		return new GrayScale();
	}
}
