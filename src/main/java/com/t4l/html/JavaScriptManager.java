package com.t4l.html;

import java.awt.Dimension;

/**
 * Collects, while a canvas is exported as HTML, what the page's scripts have to handle:
 * whether the page has a canvas and text, and the canvas's size.
 */
public class JavaScriptManager {
	boolean canvas = false;
	boolean text = false;
	Dimension dimension;

	/**
	 * Called by a canvas that is being exported.
	 */
	public void canvasSet() {
		canvas = true;
	}

	/**
	 * Called by a text member that is being exported.
	 */
	public void textSet() {
		text = true;
	}

	/**
	 * Sets the size of the exported canvas.
	 */
	public void setDimension(Dimension d) {
		dimension = new Dimension(d);
	}
}
