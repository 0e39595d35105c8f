package com.t4l.awt;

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

/**
 * A circular gradient: the first colour sits at point1, the centre, and the colours spread out
 * in rings until the last one is reached at the distance of point2; beyond that the last colour
 * continues. intervals holds the relative widths of the rings between consecutive colours, so
 * it has one entry fewer than colors. The whole gradient is then placed with the transform.
 */
public class CircularGradientPaintExt implements Paint {
	Point2D point1, point2;
	Color[] colors;
	float[] intervals;
	AffineTransform transform;
	transient RadialGradientPaint paint;
	
	public CircularGradientPaintExt(Point2D point1, Point2D point2, Color[] colors, float[] intervals) {
		this(point1, point2, colors, intervals, new AffineTransform());
	}
	
	public CircularGradientPaintExt(Point2D point1, Point2D point2, Color[] colors, float[] intervals, AffineTransform transform) {
		if (colors == null || colors.length == 0)
			throw new IllegalArgumentException("A gradient needs at least one color.");
		this.point1 = new Point2D.Double(point1.getX(), point1.getY());
		this.point2 = new Point2D.Double(point2.getX(), point2.getY());
		this.colors = colors.clone();
		this.intervals = intervals.clone();
		this.transform = (transform == null) ? new AffineTransform() : new AffineTransform(transform);
	}
	
	public Point2D getPoint1() { return new Point2D.Double(point1.getX(), point1.getY()); }
	public Point2D getPoint2() { return new Point2D.Double(point2.getX(), point2.getY()); }
	public Color[] getColors() { return colors.clone(); }
	public float[] getIntervals() { return intervals.clone(); }
	public AffineTransform getTransform() { return new AffineTransform(transform); }
	
	private RadialGradientPaint getPaint() {
		if (paint == null) {
			Color[] c = colors;
			if (c.length == 1) c = new Color[] {c[0], c[0]};
			float radius = (float)point1.distance(point2);
			if (radius <= 0) radius = 0.0001f;
			paint = new RadialGradientPaint(point1, radius, point1, getFractions(intervals, c.length), c,
				MultipleGradientPaint.CycleMethod.NO_CYCLE, MultipleGradientPaint.ColorSpaceType.SRGB, transform);
		}
		return paint;
	}
	
	/**
	 * Turns the relative interval widths into the increasing fractions from 0 to 1 that
	 * java.awt.MultipleGradientPaint expects: widths {1,3} give {0, 0.25, 1}. Missing or
	 * non-positive widths count as a tiny width, so the fractions keep increasing.
	 */
	static float[] getFractions(float[] intervals, int colorCount) {
		float[] w = new float[colorCount - 1];
		float total = 0;
		for (int a = 0; a < w.length; a++) {
			w[a] = (intervals != null && a < intervals.length && intervals[a] > 0) ? intervals[a] : 0;
			total += w[a];
		}
		if (total <= 0) {
			for (int a = 0; a < w.length; a++) w[a] = 1;
			total = w.length;
		}
		float[] f = new float[colorCount];
		float min = 0.0001f;
		for (int a = 1; a < colorCount; a++) {
			f[a] = Math.max(f[a - 1] + min, f[a - 1] + w[a - 1] / total);
		}
		// squeeze the fractions back into 0..1 if the minimum widths pushed them past 1
		float last = f[colorCount - 1];
		for (int a = 1; a < colorCount; a++) f[a] = f[a] / last;
		f[colorCount - 1] = 1;
		return f;
	}
	
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return getPaint().createContext(cm, deviceBounds, userBounds, xform, hints);
	}
	
	public int getTransparency() {
		for (int a = 0; a < colors.length; a++) {
			if (colors[a].getAlpha() != 255) return TRANSLUCENT;
		}
		return OPAQUE;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof CircularGradientPaintExt)) return false;
		CircularGradientPaintExt p = (CircularGradientPaintExt)obj;
		return p.point1.equals(point1) && p.point2.equals(point2) && java.util.Arrays.equals(p.colors, colors)
			&& java.util.Arrays.equals(p.intervals, intervals) && p.transform.equals(transform);
	}
	
	public int hashCode() {
		return point1.hashCode() + 3 * point2.hashCode() + java.util.Arrays.hashCode(colors);
	}
}
