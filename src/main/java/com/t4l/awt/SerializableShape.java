/*
 * Holds an outline and makes it serializable. Custom writeObject and readObject methods carry the
 * path as its winding rule followed by its path text. Every Shape query is answered by the rebuilt
 * GeneralPath.
 */
package com.t4l.awt;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;

/**
 * A shape that can be serialized. It is written as the path text of MiscAWT.toString(Shape,
 * AffineTransform), such as "m 0 0 l 10 0 z", and read back with MiscAWT.inputShape(String).
 */
public class SerializableShape implements Shape, Serializable {
	/**
	 * Transient because the path is written by hand in writeObject; readObject must rebuild it
	 * before any Shape method is called.
	 */
	private transient GeneralPath path;
	
	public SerializableShape(Shape s) {
		// Copies the outline of s when constructed; later changes to s do not show here.
		path = new GeneralPath(s);
	}
	
	/**
	 * Reads a whole path text from r and parses it.
	 */
	public static Shape inputShape(Reader r) throws IOException {
		// Reads r in chunks of up to 1024 characters until read() returns -1, appending only the k
		// characters each read filled.
		StringBuffer sb = new StringBuffer();
		char[] c = new char[1024];
		int k;
		while ((k = r.read(c)) != -1) {
			sb.append(c, 0, k);
		}
		return MiscAWT.inputShape(sb.toString());
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The winding rule goes first because readObject reads the int before the string; the two
		// orders must match.
		out.writeInt(path.getWindingRule());
		out.writeObject(MiscAWT.toString(path, null));
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int rule = in.readInt();
		String s = (String)in.readObject();
		// The saved rule is restored, so even-odd and non-zero fills come back the same, and
		// appending with connect false keeps the subpaths separate.
		path = new GeneralPath(rule);
		path.append(MiscAWT.inputShape(s), false);
	}
	
	public Rectangle getBounds() { return path.getBounds(); }
	public Rectangle2D getBounds2D() { return path.getBounds2D(); }
	public boolean contains(double x, double y) { return path.contains(x, y); }
	public boolean contains(Point2D p) { return path.contains(p); }
	public boolean intersects(double x, double y, double w, double h) { return path.intersects(x, y, w, h); }
	public boolean intersects(Rectangle2D r) { return path.intersects(r); }
	public boolean contains(double x, double y, double w, double h) { return path.contains(x, y, w, h); }
	public boolean contains(Rectangle2D r) { return path.contains(r); }
	public PathIterator getPathIterator(AffineTransform at) { return path.getPathIterator(at); }
	public PathIterator getPathIterator(AffineTransform at, double flatness) { return path.getPathIterator(at, flatness); }
	
	public String toString() {
		return "SerializableShape[" + MiscAWT.toString(path, null) + "]";
	}
}
