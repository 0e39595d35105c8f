package com.t4l.awt;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * An object made of several stroked parts, such as a group of shapes. The getters report a
 * representative part and the setters apply to every part.
 */
public interface HasMultipleStrokes {
	public Stroke getStroke();
	public void setStroke(Stroke s);
	public Paint getStrokePaint();
	public void setStrokePaint(Paint p);
	public boolean isStrokeActive();
	public void setStrokeActive(boolean b);
	public Shape getStrokedShape();
}
