package com.t4l.awt;

import java.awt.geom.Rectangle2D;

/**
 * An object that can be mirrored within a rectangle.
 */
public interface Flippable {
	/**
	 * Mirrors this object left to right about the vertical center line of bounds.
	 */
	public void flipHorizontal(Rectangle2D bounds);
	/**
	 * Mirrors this object top to bottom about the horizontal center line of bounds.
	 */
	public void flipVertical(Rectangle2D bounds);
}
