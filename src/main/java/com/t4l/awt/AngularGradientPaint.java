package com.t4l.awt;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.Arrays;

/**
 * A gradient that sweeps around a center: the first colour lies in the direction of point2 and
 * the colours follow clockwise (on screen) around the full turn until the last one meets the
 * first again. intervals holds the relative sizes of the sweeps between consecutive colours, so
 * it has one entry fewer than colors. The whole gradient is then placed with the transform.
 * Painting is done by AngularGradientPaintContext, which smooths the seam where the last colour
 * meets the first when antialiasing is on.
 */
public class AngularGradientPaint implements Paint {
	Point2D center, point2;
	Color[] colors;
	float[] intervals;
	AffineTransform transform;
	
	public AngularGradientPaint(Point2D center, Point2D point2, Color[] colors, float[] intervals) {
		this(center, point2, colors, intervals, new AffineTransform());
	}
	
	public AngularGradientPaint(Point2D center, Point2D point2, Color[] colors, float[] intervals, AffineTransform transform) {
		if (colors == null || colors.length == 0)
			throw new IllegalArgumentException("A gradient needs at least one color.");
		this.center = new Point2D.Double(center.getX(), center.getY());
		this.point2 = new Point2D.Double(point2.getX(), point2.getY());
		this.colors = colors.clone();
		this.intervals = intervals.clone();
		this.transform = (transform == null) ? new AffineTransform() : new AffineTransform(transform);
	}
	
	public Point2D getCenter() { return new Point2D.Double(center.getX(), center.getY()); }
	public Point2D getPoint2() { return new Point2D.Double(point2.getX(), point2.getY()); }
	public Color[] getColors() { return colors.clone(); }
	public float[] getIntervals() { return intervals.clone(); }
	public AffineTransform getTransform() { return new AffineTransform(transform); }
	
	/**
	 * Returns this gradient moved by (dx,dy). The offset is given in the space the paint is used
	 * in, so it is taken through the inverse of the paint's own transform before the points move.
	 */
	public AngularGradientPaint translate(double dx, double dy) {
		if (!transform.isIdentity()) {
			double[] d = new double[6];
			try {
				transform.createInverse().getMatrix(d);
			} catch (NoninvertibleTransformException e) {
				throw new RuntimeException(e.getLocalizedMessage());
			}
			double x = dx * d[0] + dy * d[2];
			double y = dx * d[1] + dy * d[3];
			dx = x;
			dy = y;
		}
		Point2D c = new Point2D.Double(center.getX() + dx, center.getY() + dy);
		Point2D p = new Point2D.Double(point2.getX() + dx, point2.getY() + dy);
		return new AngularGradientPaint(c, p, colors, intervals, transform);
	}
	
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		AffineTransform t = new AffineTransform(xform);
		t.concatenate(transform);
		
		Color[] c = colors;
		if (c.length == 1) c = new Color[] {c[0], c[0]};
		// the context needs one positive weight per sweep
		float[] distribution = new float[c.length - 1];
		for (int a = 0; a < distribution.length; a++) {
			distribution[a] = (a < intervals.length && intervals[a] > 0) ? intervals[a] : 0;
		}
		float max = 0;
		for (int a = 0; a < distribution.length; a++) max = Math.max(max, distribution[a]);
		for (int a = 0; a < distribution.length; a++) {
			if (max == 0) distribution[a] = 1;
			// a weight far below the largest would make the context's table enormous
			else if (distribution[a] < max / 64) distribution[a] = max / 64;
		}
		
		// The context colours angle 0 (pointing right of the center) with the first colour and adds
		// initialAngle, so the angle of point2 is subtracted to start the sweep there.
		double angle = Math.atan2(point2.getY() - center.getY(), point2.getX() - center.getX());
		float initialAngle = (float)(2 * Math.PI - angle);
		initialAngle -= ((int)(initialAngle / (2 * Math.PI))) * (float)(2 * Math.PI);
		
		boolean antialias = hints != null && RenderingHints.VALUE_ANTIALIAS_ON.equals(hints.get(RenderingHints.KEY_ANTIALIASING));
		Rectangle2D.Float bounds = new Rectangle2D.Float((float)center.getX(), (float)center.getY(), 0, 0);
		try {
			return new AngularGradientPaintContext(bounds, c, distribution, t, initialAngle, antialias);
		} catch (NoninvertibleTransformException e) {
			// a transform that collapses the plane leaves nothing to sweep around
			return c[0].createContext(cm, deviceBounds, userBounds, xform, hints);
		}
	}
	
	public int getTransparency() {
		for (int a = 0; a < colors.length; a++) {
			if (colors[a].getAlpha() != 255) return TRANSLUCENT;
		}
		return OPAQUE;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof AngularGradientPaint)) return false;
		AngularGradientPaint p = (AngularGradientPaint)obj;
		return p.center.equals(center) && p.point2.equals(point2) && Arrays.equals(p.colors, colors)
			&& Arrays.equals(p.intervals, intervals) && p.transform.equals(transform);
	}
	
	public int hashCode() {
		return center.hashCode() + 3 * point2.hashCode() + Arrays.hashCode(colors);
	}
}
