package com.t4l.awt;

import java.awt.Paint;

/**
 * An object whose inside is painted with a Paint.
 */
public interface Fillable {
	public Paint getFill();
	public void setFill(Paint p);
}
