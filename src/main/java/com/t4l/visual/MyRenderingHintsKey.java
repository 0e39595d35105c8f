package com.t4l.visual;

import java.awt.RenderingHints;

/**
 * The rendering hints the visual package adds to a Graphics2D, such as whether to paint the
 * editing controls.  Each key needs its own number, and its values are Booleans.
 */
public class MyRenderingHintsKey extends RenderingHints.Key {

	public MyRenderingHintsKey(int privateKey) {
		super(privateKey);
	}

	public boolean isCompatibleValue(Object value) {
		return value instanceof Boolean;
	}
}
