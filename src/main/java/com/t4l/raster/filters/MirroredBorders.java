package com.t4l.raster.filters;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Surrounds an image with a border made by mirroring its edges, so that filters which read
 * neighbouring pixels find plausible pixels past the edges instead of black.
 */
public class MirroredBorders {
	public MirroredBorders() {
	}
	
	/**
	 * Returns a new TYPE_INT_ARGB image, border pixels larger on every side than bi, with bi in
	 * the middle and mirror images of its edges around it. The source image is not changed.
	 */
	public BufferedImage filter(BufferedImage bi, int border) {
		int w = bi.getWidth();
		int h = bi.getHeight();
		int nw = w + 2 * border;
		int nh = h + 2 * border;
		int[] src = bi.getRGB(0, 0, w, h, null, 0, w);
		BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
		int[] dest = ((DataBufferInt)result.getRaster().getDataBuffer()).getData();
		for (int y = 0; y < nh; y++) {
			int sy = mirror(y - border, h);
			for (int x = 0; x < nw; x++) {
				int sx = mirror(x - border, w);
				dest[y * nw + x] = src[sy * w + sx];
			}
		}
		return result;
	}
	
	/**
	 * Folds an index back into 0..n-1 by reflecting it at the edges: -1 becomes 0, -2 becomes 1,
	 * n becomes n-1.
	 */
	private static int mirror(int i, int n) {
		while (i < 0 || i >= n) {
			if (i < 0) i = -i - 1;
			if (i >= n) i = 2 * n - i - 1;
		}
		return i;
	}
}
