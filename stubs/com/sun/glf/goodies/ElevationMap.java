/*
 * Stand-in for com.sun.glf.goodies.ElevationMap (the Graphics Layers Framework's goodies, not
 * served by any registry): heights read from an image's brightness, from 0 to maxElevation, white
 * high when isWhiteHigh (else black high). The map repeats across a larger surface.
 */
package com.sun.glf.goodies;

import java.awt.image.BufferedImage;

public class ElevationMap {
	private int width;
	private int height;
	private double[] elevation;

	public ElevationMap(BufferedImage image, boolean isWhiteHigh, int maxElevation) {
		width = image.getWidth();
		height = image.getHeight();
		elevation = new double[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = image.getRGB(x, y);
				double b = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / (3 * 255.0);
				elevation[y * width + x] = (isWhiteHigh ? b : 1 - b) * maxElevation;
			}
		}
	}
	double getElevation(int x, int y) {
		x %= width;
		y %= height;
		return elevation[(y < 0 ? y + height : y) * width + (x < 0 ? x + width : x)];
	}
	/**
	 * The unit normal of the surface at x, y, from the slopes to the neighbouring heights.
	 */
	void getNormal(int x, int y, double[] n) {
		double dx = (getElevation(x + 1, y) - getElevation(x - 1, y)) / 2;
		double dy = (getElevation(x, y + 1) - getElevation(x, y - 1)) / 2;
		double len = Math.sqrt(dx * dx + dy * dy + 1);
		n[0] = -dx / len;
		n[1] = -dy / len;
		n[2] = 1 / len;
	}
}
