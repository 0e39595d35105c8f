/*
 * Stand-in for com.sun.glf.goodies.GradientPaintExt (the Graphics Layers Framework's goodies, not
 * served by any registry): a linear gradient through several colours, handing on to
 * java.awt.LinearGradientPaint. The intervals are the relative widths of the bands between
 * consecutive colours (one fewer than the colours); a cyclic gradient reflects beyond its ends.
 */
package com.sun.glf.goodies;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class GradientPaintExt implements Paint {
	private Point2D start;
	private Point2D end;
	private float[] intervals;
	private Color[] colors;
	private boolean cyclic;
	private AffineTransform transform;
	private Paint paint;

	public GradientPaintExt(Point2D start, Point2D end, float[] intervals, Color[] colors,
			boolean cyclic) {
		this(start, end, intervals, colors, cyclic, new AffineTransform());
	}
	public GradientPaintExt(Point2D start, Point2D end, float[] intervals, Color[] colors,
			boolean cyclic, AffineTransform transform) {
		this.start = (Point2D) start.clone();
		this.end = (Point2D) end.clone();
		this.intervals = intervals;
		this.colors = colors;
		this.cyclic = cyclic;
		this.transform = new AffineTransform(transform);
		paint = new LinearGradientPaint(start, end, fractions(intervals), colors,
			cyclic ? MultipleGradientPaint.CycleMethod.REFLECT : MultipleGradientPaint.CycleMethod.NO_CYCLE,
			MultipleGradientPaint.ColorSpaceType.SRGB, transform);
	}
	/**
	 * Turns interval widths into the rising fractions java.awt's gradients take: {1, 3} gives
	 * {0, 0.25, 1}. An empty interval gets a hair's width, as the fractions must rise.
	 */
	static float[] fractions(float[] intervals) {
		float total = 0;
		for (int i = 0; i < intervals.length; i++)
			total += intervals[i];
		float[] f = new float[intervals.length + 1];
		for (int i = 0; i < intervals.length; i++)
			f[i + 1] = Math.max(f[i] + (total > 0 ? intervals[i] / total : 0), f[i] + 1e-5f);
		float last = f[f.length - 1];
		for (int i = 1; i < f.length; i++)
			f[i] /= last;
		f[f.length - 1] = 1;
		return f;
	}
	public Point2D getStart() {
		return (Point2D) start.clone();
	}
	public Point2D getEnd() {
		return (Point2D) end.clone();
	}
	public float[] getIntervals() {
		return intervals;
	}
	public Color[] getColors() {
		return colors;
	}
	public boolean isCyclic() {
		return cyclic;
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
