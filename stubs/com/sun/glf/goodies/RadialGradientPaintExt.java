/*
 * Stand-in for com.sun.glf.goodies.RadialGradientPaintExt (the Graphics Layers Framework's
 * goodies, not served by any registry): a gradient from the centre of the bounds (first colour) to
 * the ellipse they enclose (last colour), handing on to java.awt.RadialGradientPaint. The
 * intervals are as in GradientPaintExt.
 */
package com.sun.glf.goodies;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class RadialGradientPaintExt implements Paint {
	private Rectangle2D bounds;
	private Color[] colors;
	private float[] intervals;
	private AffineTransform transform;
	private Paint paint;

	public RadialGradientPaintExt(Rectangle2D bounds, Color[] colors, float[] intervals) {
		this(bounds, colors, intervals, new AffineTransform());
	}
	public RadialGradientPaintExt(Rectangle2D bounds, Color[] colors, float[] intervals,
			AffineTransform transform) {
		this.bounds = (Rectangle2D) bounds.clone();
		this.colors = colors;
		this.intervals = intervals;
		this.transform = new AffineTransform(transform);
		// A unit circle about the origin, carried onto the ellipse of the bounds.
		AffineTransform t = new AffineTransform(transform);
		t.translate(bounds.getCenterX(), bounds.getCenterY());
		t.scale(bounds.getWidth() / 2, bounds.getHeight() / 2);
		Point2D centre = new Point2D.Double(0, 0);
		paint = new RadialGradientPaint(centre, 1, centre, GradientPaintExt.fractions(intervals), colors,
			MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, t);
	}
	public Rectangle2D getBounds() {
		return (Rectangle2D) bounds.clone();
	}
	public Color[] getColors() {
		return colors;
	}
	public float[] getIntervals() {
		return intervals;
	}
	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
	}
	public int getTransparency() {
		return paint.getTransparency();
	}
}
