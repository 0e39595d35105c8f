package com.t4l.awt;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Builds transforms from the points they should move.
 */
public class AffineTransformUtils {
	/**
	 * Returns the transform that maps oldRect onto newRect, scaling each axis on its own.
	 */
	public static AffineTransform createTransform(Rectangle2D oldRect, Rectangle2D newRect) {
		double sx = newRect.getWidth() / oldRect.getWidth();
		double sy = newRect.getHeight() / oldRect.getHeight();
		return new AffineTransform(sx, 0, 0, sy,
			newRect.getX() - oldRect.getX() * sx,
			newRect.getY() - oldRect.getY() * sy);
	}
	
	/**
	 * Returns the transform that maps oldP1, oldP2 and oldP3 onto newP1, newP2 and newP3. The
	 * three old points must not lie on one line, or a RuntimeException is thrown.
	 */
	public static AffineTransform createTransform(Point2D oldP1, Point2D oldP2, Point2D oldP3,
		Point2D newP1, Point2D newP2, Point2D newP3) 
	{
		// Each triangle is the image of the unit triangle (0,0),(1,0),(0,1) under a transform
		// built straight from its points; the answer is the new one after the inverse of the old.
		AffineTransform oldT = fromUnitTriangle(oldP1, oldP2, oldP3);
		AffineTransform newT = fromUnitTriangle(newP1, newP2, newP3);
		try {
			newT.concatenate(oldT.createInverse());
		} catch (NoninvertibleTransformException e) {
			throw new RuntimeException("The points " + oldP1 + ", " + oldP2 + " and " + oldP3 + " do not define a transform.");
		}
		return newT;
	}
	
	private static AffineTransform fromUnitTriangle(Point2D p1, Point2D p2, Point2D p3) {
		return new AffineTransform(
			p2.getX() - p1.getX(), p2.getY() - p1.getY(),
			p3.getX() - p1.getX(), p3.getY() - p1.getY(),
			p1.getX(), p1.getY());
	}
}
