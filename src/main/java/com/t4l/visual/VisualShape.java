package com.t4l.visual;

import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.Fillable;
import com.t4l.awt.HasOptionalFill;
import com.t4l.awt.HasStroke;
import com.t4l.awt.MiscAWT;
import com.t4l.xml.XMLTag;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A member drawn from an outline: the outline is filled with its fill and drawn with its
 * stroke, each only while it is active.
 * <p>
 * Its keys are "shape" (the outline, in member space), "fill", "fill active", "stroke",
 * "stroke paint" and "stroke active".  A new shape is filled white and drawn with a black
 * line one unit wide.
 */
public class VisualShape extends VisualMember implements Fillable, HasOptionalFill, HasStroke, Serializable {
	public static final String SHAPE_KEY = "shape";
	public static final String FILL_KEY = "fill";
	public static final String FILL_ACTIVE_KEY = "fill active";
	public static final String STROKE_KEY = "stroke";
	public static final String STROKE_PAINT_KEY = "stroke paint";
	public static final String STROKE_ACTIVE_KEY = "stroke active";

	private static final Stroke defaultStroke = new BasicStroke(1);

	/**
	 * The outline this shape had when addPath was first called; the paths are added to it.
	 */
	private transient Shape pathBase;
	/**
	 * The paths made with addPath and addPoint, each a Vector of points joined by lines.
	 */
	private transient Vector paths;

	private void writeObject(ObjectOutputStream out) throws IOException {
		super.writeObjectData(out);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		super.readObjectData(in);
	}

	/**
	 * Creates a shape with an empty outline, to be built with addPath and addPoint.
	 */
	public VisualShape() {
		setShape(new GeneralPath());
	}

	/**
	 * Creates a shape with a copy of the given outline.
	 */
	public VisualShape(Shape shape) {
		setShape(new GeneralPath(shape));
	}

	/**
	 * Creates a rectangle, filled or not.
	 */
	public VisualShape(Rectangle2D r, boolean fillActive) {
		this(r);
		setFillActive(fillActive);
	}

	/**
	 * Creates a shape from its XML tag.
	 */
	public VisualShape(XMLTag tag, Hashtable resources) {
		loadKeys(tag, resources);
	}

	public VisualShape(VisualShape s) {
		assign(s);
	}

	/**
	 * The outline is the same in every mouse mode.
	 */
	public Vector buildSacredProperties() {
		Vector v = super.buildSacredProperties();
		v.add(SHAPE_KEY);
		return v;
	}

	public String getXMLObjectType() {
		return "shape";
	}

	public Object clone() {
		return new VisualShape(this);
	}

	public void assign(Object o) {
		if (!(o instanceof VisualShape))
			throw new IllegalArgumentException("Was expecting a VisualShape, instead received a " + o.getClass().getName());
		assignMember((VisualMember) o);
		// The outline is copied so the two shapes never share one path.
		Shape s = (Shape) getValue(SHAPE_KEY);
		if (s != null) setValue(SHAPE_KEY, new GeneralPath(s), true);
		paths = null;
	}

	/**
	 * Returns the outline in member space.
	 */
	public Shape getShape() {
		Shape s = (Shape) getValue(SHAPE_KEY);
		if (s == null) return new GeneralPath();
		return s;
	}

	/**
	 * Replaces the outline; paths begun with addPath end.
	 */
	public void setShape(Shape s) {
		if (setValue(SHAPE_KEY, s)) changed();
		paths = null;
	}

	/**
	 * Begins a new path; its points are added with addPoint, giving the index of the path:
	 * 0 for the first path begun on this shape, 1 for the second, and so on.
	 */
	public void addPath() {
		if (paths == null) {
			pathBase = getShape();
			paths = new Vector();
		}
		paths.add(new Vector());
	}

	/**
	 * Adds a point to a path begun with addPath; it is joined to the path's last point by a
	 * straight line.
	 */
	public void addPoint(int path, float x, float y) {
		((Vector) paths.get(path)).add(new Point2D.Float(x, y));
		GeneralPath g = new GeneralPath(pathBase);
		for (int i = 0; i < paths.size(); i++) {
			Vector v = (Vector) paths.get(i);
			for (int j = 0; j < v.size(); j++) {
				Point2D p = (Point2D) v.get(j);
				if (j == 0) g.moveTo((float) p.getX(), (float) p.getY());
				else g.lineTo((float) p.getX(), (float) p.getY());
			}
		}
		if (setValue(SHAPE_KEY, g)) changed();
	}

	/**
	 * Marks the cached pictures of this shape out of date.
	 */
	void changed() {
		needsToCache = true;
		invalidateShadow();
		setDirty(true);
	}

	public Paint getFill() {
		Paint p = (Paint) getValue(FILL_KEY);
		if (p == null) return Color.white;
		return p;
	}

	public void setFill(Paint p) {
		if (setValue(FILL_KEY, p)) changed();
	}

	public boolean isFillActive() {
		Boolean b = (Boolean) getValue(FILL_ACTIVE_KEY);
		if (b == null) return true;
		return b.booleanValue();
	}

	public void setFillActive(boolean b) {
		if (setValue(FILL_ACTIVE_KEY, new Boolean(b))) changed();
	}

	public Stroke getStroke() {
		Stroke s = (Stroke) getValue(STROKE_KEY);
		if (s == null) return defaultStroke;
		return s;
	}

	public void setStroke(Stroke s) {
		if (setValue(STROKE_KEY, s)) changed();
	}

	public Paint getStrokePaint() {
		Paint p = (Paint) getValue(STROKE_PAINT_KEY);
		if (p == null) return Color.black;
		return p;
	}

	public void setStrokePaint(Paint p) {
		if (setValue(STROKE_PAINT_KEY, p)) changed();
	}

	public boolean isStrokeActive() {
		Boolean b = (Boolean) getValue(STROKE_ACTIVE_KEY);
		if (b == null) return true;
		return b.booleanValue();
	}

	public void setStrokeActive(boolean b) {
		if (setValue(STROKE_ACTIVE_KEY, new Boolean(b))) changed();
	}

	/**
	 * Returns the area the stroke covers, in member space.
	 */
	public Shape getStrokedShape() {
		return getStroke().createStrokedShape(getShape());
	}

	public Shape getMemberOutline() {
		return getShape();
	}

	/**
	 * The bounds include the stroke while it is active.
	 */
	public Rectangle2D getBounds(boolean applyTransform) {
		Rectangle2D r = getShape().getBounds2D();
		if (isStrokeActive()) r.add(getStrokedShape().getBounds2D());
		if (applyTransform) r = getTransform().createTransformedShape(r).getBounds2D();
		return r;
	}

	public void paintMember(Graphics2D g) {
		Shape s = getShape();
		if (isFillActive()) {
			g.setPaint(getFill());
			g.fill(s);
		}
		if (isStrokeActive()) {
			g.setStroke(getStroke());
			g.setPaint(getStrokePaint());
			g.draw(s);
		}
	}

	public void translateMember(double dx, double dy) {
		if (isLocked()) return;
		setValue(SHAPE_KEY, MiscAWT.translate(new GeneralPath(getShape()), dx, dy));
		// The paths being built move along, so points added later stay in place with them.
		if (paths != null) {
			pathBase = MiscAWT.translate(new GeneralPath(pathBase), dx, dy);
			for (int i = 0; i < paths.size(); i++) {
				Vector v = (Vector) paths.get(i);
				for (int j = 0; j < v.size(); j++) {
					Point2D p = (Point2D) v.get(j);
					p.setLocation(p.getX() + dx, p.getY() + dy);
				}
			}
		}
		changed();
	}

	/**
	 * Mirrors this shape, and its fill and stroke with it, left to right within the bounds.
	 */
	public void flipHorizontal(Rectangle2D bounds) {
		if (isLocked()) return;
		Rectangle2D b = getBounds();
		Point2D p1 = new Point2D.Double(b.getX(), b.getY());
		Point2D p2 = new Point2D.Double(b.getX() + b.getWidth(), b.getY());
		Point2D p3 = new Point2D.Double(b.getX(), b.getY() + b.getHeight());
		transform(AffineTransformUtils.createTransform(p1, p2, p3,
			MiscAWT.flipHorizontal(p1, bounds), MiscAWT.flipHorizontal(p2, bounds), MiscAWT.flipHorizontal(p3, bounds)));
	}

	/**
	 * Mirrors this shape, and its fill and stroke with it, top to bottom within the bounds.
	 */
	public void flipVertical(Rectangle2D bounds) {
		if (isLocked()) return;
		Rectangle2D b = getBounds();
		Point2D p1 = new Point2D.Double(b.getX(), b.getY());
		Point2D p2 = new Point2D.Double(b.getX() + b.getWidth(), b.getY());
		Point2D p3 = new Point2D.Double(b.getX(), b.getY() + b.getHeight());
		transform(AffineTransformUtils.createTransform(p1, p2, p3,
			MiscAWT.flipVertical(p1, bounds), MiscAWT.flipVertical(p2, bounds), MiscAWT.flipVertical(p3, bounds)));
	}
}
