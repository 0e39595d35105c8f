package com.t4l.awt;

import java.awt.geom.Rectangle2D;

/**
 * An object that occupies a known rectangle.
 */
public interface HasBounds {
	public Rectangle2D getBounds();
}
