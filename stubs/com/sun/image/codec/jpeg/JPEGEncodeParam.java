/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam, Sun's JPEG codec (gone from the JDK).
 * Only the quality is kept; javax.imageio's writer picks its own tables.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	private float quality = 0.75f;

	JPEGEncodeParam() {
	}
	/**
	 * @param quality 0 (smallest) to 1 (best)
	 * @param forceBaseline ignored
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}
	public float getQuality() {
		return quality;
	}
}
