package com.t4l.raster.filters;

import java.awt.Color;

/**
 * Pixel arithmetic shared by the filters. Hue, saturation and brightness are all given on a
 * scale of 0 to 255, where a hue of 255 is a full turn back to red.
 */
public class PixelUtils {
	public static int clamp(int value, int min, int max) {
		if (value < min) return min;
		if (value > max) return max;
		return value;
	}
	
	public static float clamp(float value, float min, float max) {
		if (value < min) return min;
		if (value > max) return max;
		return value;
	}
	
	/**
	 * @return {hue, saturation, brightness}, each 0 to 255.
	 */
	public static float[] RGBtoHSB(int r, int g, int b) {
		float[] hsb = Color.RGBtoHSB(r, g, b, null);
		hsb[0] *= 255f;
		hsb[1] *= 255f;
		hsb[2] *= 255f;
		return hsb;
	}
	
	/**
	 * @return {red, green, blue}, each 0 to 255.
	 */
	public static int[] HSBtoRGB(float hue, float saturation, float brightness) {
		int rgb = Color.HSBtoRGB(hue / 255f, clamp(saturation / 255f, 0f, 1f), clamp(brightness / 255f, 0f, 1f));
		return new int[] {(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff};
	}
	
	/**
	 * The colour as a packed ARGB int.
	 */
	public static int color2int(Color c) {
		return c.getRGB();
	}
	
	/**
	 * The brightness of a packed ARGB pixel, 0 to 255, weighting green most and blue least as
	 * the eye does.
	 */
	public static int getIntensity(int pixel) {
		int r = (pixel >> 16) & 0xff;
		int g = (pixel >> 8) & 0xff;
		int b = pixel & 0xff;
		return (r * 299 + g * 587 + b * 114) / 1000;
	}
}
