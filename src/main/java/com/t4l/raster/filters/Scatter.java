package com.t4l.raster.filters;

import java.awt.image.BufferedImage;

/**
 * Diffuses an image: every pixel is replaced by a pixel chosen at random from its neighbourhood.
 * The amount (0 to 1) sets the size of the neighbourhood, up to MAX_DISTANCE pixels away.
 */
public class Scatter extends ImageFilter {
	public static float DEFAULT_AMOUNT = 0.5f;
	public static int MAX_DISTANCE = 10;
	float amount;
	
	public Scatter() {
		this(DEFAULT_AMOUNT);
	}
	
	public Scatter(float amount) {
		this.amount = amount;
	}
	
	public String getName() {
		return "fxScatter";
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
		int distance = (int)(amount * MAX_DISTANCE + 0.5f);
		if (distance < 1) return;
		int[] src = bi.getRGB(0, 0, w, h, null, 0, w);
		int[] dest = new int[src.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int nx = x + (int)((Math.random() * 2 - 1) * distance);
				int ny = y + (int)((Math.random() * 2 - 1) * distance);
				nx = PixelUtils.clamp(nx, 0, w - 1);
				ny = PixelUtils.clamp(ny, 0, h - 1);
				dest[y * w + x] = src[ny * w + nx];
			}
		}
		bi.setRGB(0, 0, w, h, dest, 0, w);
	}
	
	public Object clone() throws CloneNotSupportedException {
		return new Scatter(amount);
	}
	
	public String toString() {
		return new StringBuffer("name=").append(getName()).append(" amount=").append(amount).toString();
	}
}
