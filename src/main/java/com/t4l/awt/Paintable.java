package com.t4l.awt;

import java.awt.Graphics;

/**
 * Something that can paint itself and report its size in pixels.
 */
public interface Paintable {
	/**
	 * Paints into g.
	 * @param topleft if true, the top-left corner of the object's bounds is painted at the origin
	 * of g; otherwise the object paints at its own coordinates.
	 */
	public void paint(Graphics g, boolean topleft);
	
	public int getWidth();
	public int getHeight();
}
