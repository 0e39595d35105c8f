package com.t4l.math;

import java.awt.geom.Point2D;

/**
 * Helpers for straight lines.
 */
public class LinearFunction {
	/**
	 * Returns the point on the ray from p1 through p2 that lies the given distance from p1. A
	 * negative distance goes the other way. If the points coincide there is no direction, and a
	 * copy of p2 is returned.
	 */
	public static Point2D extrapolate(Point2D p1, Point2D p2, int distance) {
		double d = p1.distance(p2);
		if (d == 0) return new Point2D.Double(p2.getX(), p2.getY());
		double dx = (p2.getX() - p1.getX()) / d;
		double dy = (p2.getY() - p1.getY()) / d;
		return new Point2D.Double(p1.getX() + dx * distance, p1.getY() + dy * distance);
	}
}
