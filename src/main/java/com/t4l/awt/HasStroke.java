package com.t4l.awt;

import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * An object whose outline is drawn with a Stroke and a Paint.
 */
public interface HasStroke {
	public Stroke getStroke();
	public void setStroke(Stroke s);
	public Paint getStrokePaint();
	public void setStrokePaint(Paint p);
	public boolean isStrokeActive();
	public void setStrokeActive(boolean b);
	/**
	 * The area the stroked outline covers, in member space.
	 */
	public Shape getStrokedShape();
}
