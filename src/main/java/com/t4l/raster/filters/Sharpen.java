/*
 * Sharpens a BufferedImage in place: filter reads every pixel into one array, computes each result
 * from those unchanged values into a second array, and writes that array back in one call.
 */
package com.t4l.raster.filters;

import java.awt.image.BufferedImage;

/**
 * Sharpens an image by pushing each pixel away from the average of its 3x3 neighbourhood:
 * new = old + 8 * amount * (old - average). Alpha is kept; pixels past the edges repeat the edge.
 */
public class Sharpen extends ImageFilter {
	public static float DEFAULT_AMOUNT = 0.5f;
	float amount;
	
	public Sharpen() {
		this(DEFAULT_AMOUNT);
	}
	
	public Sharpen(float amount) {
		this.amount = amount;
	}
	
	public String getName() {
		return "fxSharpen";
	}
	
	public void setAmount(float amount) {
		this.amount = amount;
	}
	
	public float getAmount() {
		return amount;
	}
	
	public void filter(BufferedImage bi) {
		int w = bi.getWidth();
		int h = bi.getHeight();
		float strength = amount * 8;
		int[] src = bi.getRGB(0, 0, w, h, null, 0, w);
		// Results go to a separate array so that each 3x3 sum reads the original pixels, not ones
		// already sharpened.
		int[] dest = new int[src.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = 0, g = 0, b = 0;
				for (int dy = -1; dy <= 1; dy++) {
					int ny = PixelUtils.clamp(y + dy, 0, h - 1);
					for (int dx = -1; dx <= 1; dx++) {
						int p = src[ny * w + PixelUtils.clamp(x + dx, 0, w - 1)];
						r += (p >> 16) & 0xff;
						g += (p >> 8) & 0xff;
						b += p & 0xff;
					}
				}
				int p = src[y * w + x];
				int or = (p >> 16) & 0xff;
				int og = (p >> 8) & 0xff;
				int ob = p & 0xff;
				// The sums include the centre pixel, so dividing by 9 gives the average; with
				// amount 0.5 (strength 4), old 100 and sum 810 give 100 + 4 * (100 - 90) = 140,
				// then clamped to 0..255.
				int nr = PixelUtils.clamp((int)(or + strength * (or - r / 9f)), 0, 255);
				int ng = PixelUtils.clamp((int)(og + strength * (og - g / 9f)), 0, 255);
				int nb = PixelUtils.clamp((int)(ob + strength * (ob - b / 9f)), 0, 255);
				dest[y * w + x] = (p & 0xff000000) | (nr << 16) | (ng << 8) | nb;
			}
		}
		bi.setRGB(0, 0, w, h, dest, 0, w);
	}
	
	public Object clone() throws CloneNotSupportedException {
		return new Sharpen(amount);
	}
	
	public String toString() {
		return new StringBuffer("name=").append(getName()).append(" amount=").append(amount).toString();
	}
}
