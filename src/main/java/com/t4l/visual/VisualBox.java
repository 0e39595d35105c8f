package com.t4l.visual;

import com.t4l.awt.MiscAWT;
import com.t4l.xml.XMLTag;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

/**
 * A rectangle that stays a rectangle: its outline is the rectangle stored under "bounds",
 * filled and drawn like any VisualShape.
 */
public class VisualBox extends VisualShape {
	public static final String BOUNDS_KEY = "bounds";

	/**
	 * Creates a box from its XML tag.
	 */
	public VisualBox(XMLTag tag, Hashtable resources) {
		super(tag, resources);
	}

	public VisualBox(VisualBox box) {
		super(box);
	}

	public String getXMLObjectType() {
		return "box";
	}

	public Object clone() {
		return new VisualBox(this);
	}

	public void assign(Object o) {
		if (!(o instanceof VisualBox))
			throw new IllegalArgumentException("Was expecting a VisualBox, instead received a " + o.getClass().getName());
		super.assign(o);
		Rectangle2D r = (Rectangle2D) getValue(BOUNDS_KEY);
		if (r != null) setValue(BOUNDS_KEY, r.clone(), true);
	}

	/**
	 * Returns the rectangle, or an empty one at the origin if none is stored.
	 */
	public Shape getShape() {
		Rectangle2D r = (Rectangle2D) getValue(BOUNDS_KEY);
		if (r == null) return new Rectangle2D.Double();
		return (Rectangle2D) r.clone();
	}

	/**
	 * Takes the bounds of the given outline as the box's rectangle.
	 */
	public void setShape(Shape s) {
		if (setValue(BOUNDS_KEY, s.getBounds2D())) changed();
	}

	public void translateMember(double dx, double dy) {
		if (isLocked()) return;
		setValue(BOUNDS_KEY, MiscAWT.translate(getShape(), dx, dy));
		changed();
	}
}
