/*
 * Stand-in for com.sun.glf.goodies.LightOp (the Graphics Layers Framework's goodies, not served by
 * any registry): lights an image as if it lay on the lit surface, scaling each pixel's colour by
 * the light the surface reflects there. Alpha is kept; source and destination may be one image.
 */
package com.sun.glf.goodies;

import java.awt.image.BufferedImage;

public class LightOp {
	private LitSurface surface;

	public LightOp(LitSurface surface) {
		this.surface = surface;
	}
	public BufferedImage filter(BufferedImage src, BufferedImage dest) {
		int w = src.getWidth();
		int h = src.getHeight();
		if (dest == null)
			dest = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		int[] row = new int[w];
		double[] normal = new double[3];
		double[] light = new double[3];
		for (int y = 0; y < h; y++) {
			src.getRGB(0, y, w, 1, row, 0, w);
			for (int x = 0; x < w; x++) {
				surface.getLight(x, y, normal, light);
				int p = row[x];
				int r = (int) Math.min(255, ((p >> 16) & 0xff) * light[0]);
				int g = (int) Math.min(255, ((p >> 8) & 0xff) * light[1]);
				int b = (int) Math.min(255, (p & 0xff) * light[2]);
				row[x] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
			}
			dest.setRGB(0, y, w, 1, row, 0, w);
		}
		return dest;
	}
}
