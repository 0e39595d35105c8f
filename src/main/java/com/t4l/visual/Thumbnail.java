package com.t4l.visual;

import java.awt.image.BufferedImage;

/**
 * A small picture of a canvas, as VisualCanvas.getThumbnail keeps one for each size asked for.
 */
class Thumbnail {
	/** The picture, or null until it is first painted. */
	BufferedImage bi;
	/** When the picture was last painted, as System.currentTimeMillis(). */
	long lastPainted;

	public Thumbnail() {
	}
}
