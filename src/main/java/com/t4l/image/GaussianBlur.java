package com.t4l.image;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * A gaussian blur of a given radius, done as a horizontal and a vertical pass. Colour channels
 * are blurred premultiplied by alpha, so transparent pixels do not darken the edges they are
 * mixed into.
 */
public class GaussianBlur {
	/**
	 * How many pixels the blur reaches to either side of a pixel. An image blurred with this
	 * instance spreads by this much, so a margin this wide around the content keeps it whole.
	 */
	public int kernelSize;
	
	/**
	 * kernelSize never exceeds this.
	 */
	public static final int MAX_KERNEL_SIZE = 26;
	
	float radius;
	float[] kernel;
	
	private static Hashtable instances = new Hashtable();
	
	/**
	 * Returns the shared blur for the given radius.
	 */
	public static GaussianBlur getInstance(float radius) {
		Float key = new Float(radius);
		GaussianBlur blur = (GaussianBlur)instances.get(key);
		if (blur == null) {
			blur = new GaussianBlur(radius);
			instances.put(key, blur);
		}
		return blur;
	}
	
	public GaussianBlur(float radius) {
		this.radius = radius;
		kernelSize = (int)Math.ceil(radius);
		if (kernelSize < 1) kernelSize = 1;
		if (kernelSize > MAX_KERNEL_SIZE) kernelSize = MAX_KERNEL_SIZE;
		// the kernel reaches 3 standard deviations, where the curve has all but faded
		double sigma = kernelSize / 3.0;
		kernel = new float[2 * kernelSize + 1];
		float total = 0;
		for (int i = -kernelSize; i <= kernelSize; i++) {
			kernel[i + kernelSize] = (float)Math.exp(-(i * i) / (2 * sigma * sigma));
			total += kernel[i + kernelSize];
		}
		for (int i = 0; i < kernel.length; i++) kernel[i] /= total;
	}
	
	/**
	 * Writes the blur of src into dest, which must be at least as large as src. Pixels outside
	 * src count as transparent.
	 */
	public void filter(BufferedImage src, BufferedImage dest) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = src.getRGB(0, 0, w, h, null, 0, w);
		// premultiplied channels, alpha red green blue one after another
		float[] a = new float[w * h * 4];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			float alpha = (p >>> 24) / 255f;
			a[i * 4] = p >>> 24;
			a[i * 4 + 1] = ((p >> 16) & 0xff) * alpha;
			a[i * 4 + 2] = ((p >> 8) & 0xff) * alpha;
			a[i * 4 + 3] = (p & 0xff) * alpha;
		}
		float[] b = new float[a.length];
		pass(a, b, w, h, 4, w * 4);
		pass(b, a, h, w, w * 4, 4);
		for (int i = 0; i < pixels.length; i++) {
			float alpha = a[i * 4];
			int ia = clamp(alpha);
			if (ia == 0) {
				pixels[i] = 0;
			} else {
				float f = 255f / alpha;
				pixels[i] = (ia << 24) | (clamp(a[i * 4 + 1] * f) << 16) | (clamp(a[i * 4 + 2] * f) << 8) | clamp(a[i * 4 + 3] * f);
			}
		}
		dest.setRGB(0, 0, w, h, pixels, 0, w);
	}
	
	/**
	 * Blurs along one direction: each of the lines has length samples, step apart, and
	 * consecutive lines start lineStep apart.
	 */
	private void pass(float[] in, float[] out, int length, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				float s0 = 0, s1 = 0, s2 = 0, s3 = 0;
				int k0 = Math.max(-kernelSize, -i);
				int k1 = Math.min(kernelSize, length - 1 - i);
				for (int k = k0; k <= k1; k++) {
					float weight = kernel[k + kernelSize];
					int j = base + (i + k) * step;
					s0 += in[j] * weight;
					s1 += in[j + 1] * weight;
					s2 += in[j + 2] * weight;
					s3 += in[j + 3] * weight;
				}
				int j = base + i * step;
				out[j] = s0;
				out[j + 1] = s1;
				out[j + 2] = s2;
				out[j + 3] = s3;
			}
		}
	}
	
	private static int clamp(float f) {
		int i = (int)(f + 0.5f);
		if (i < 0) return 0;
		if (i > 255) return 255;
		return i;
	}
}
