package com.t4l.awt;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Recolours an image as if a solid colour were composited onto it with the SRC_IN rule: every
 * pixel takes the colour, and keeps its own alpha multiplied by the colour's alpha.
 */
public class SourceInComposite {
	public static void compose(BufferedImage bi, Color c) {
		int w = bi.getWidth();
		int h = bi.getHeight();
		int rgb = c.getRGB() & 0xffffff;
		int alpha = c.getAlpha();
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			bi.getRGB(0, y, w, 1, row, 0, w);
			for (int x = 0; x < w; x++) {
				int a = (row[x] >>> 24) * alpha / 255;
				row[x] = (a << 24) | rgb;
			}
			bi.setRGB(0, y, w, 1, row, 0, w);
		}
	}
}
