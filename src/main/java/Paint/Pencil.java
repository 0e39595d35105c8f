/*
 * Draws freehand pencil strokes. A press starts a point list and a bounding box. Each drag that
 * moves draws one segment to port1 and appends the point. The release draws the last segment,
 * requests an undo record for the padded box, redraws the whole polyline into port2 and schedules
 * a repaint of that area.
 */
package Paint;

import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class Pencil extends PaintTool {

	private boolean active = false;
	private int left;
	private int right;
	private int top;
	private int bottom;
	private Vector points;
	private int x;
	private int y;

	private static Color lineColor = Color.black;

	/**
	 * right and bottom are one past the largest coordinate, so right - left is the width in
	 * pixels. For example, points (10,20) and (15,22) give left 10, right 16, top 20, bottom 23.
	 */
	private void addPoint(int x, int y) {
		points.addElement(new Point(x, y));
		left = Math.min(left, x);
		right = Math.max(right, x + 1);
		top = Math.min(top, y);
		bottom = Math.max(bottom, y + 1);
	}

	public Cursor getCursor(Point p) {
		return Platform.getCustomCursor(pane, Platform.PENCIL, 0, lineColor);
	}

	public void paint(Graphics g) {
		if (points != null && points.size() > 0) {
			g.setColor(lineColor);
			Point p = (Point) points.elementAt(0);
			for (int i = 1; i < points.size(); i++) {
				Point p2 = (Point) points.elementAt(i);
				g.drawLine(p.x, p.y, p2.x, p2.y);
				p = p2;
			}
		}
	}

	public void processMouseEvent(Paint_2 paint, MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			x = e.getX();
			y = e.getY();
			paint.setDirty(true);
			points = new Vector();
			// Bounds start at the opposite extremes, so the first addPoint sets them.
			left = Integer.MAX_VALUE;
			right = Integer.MIN_VALUE;
			top = Integer.MAX_VALUE;
			bottom = Integer.MIN_VALUE;
			addPoint(x, y);
			active = true;
			break;
		case MouseEvent.MOUSE_RELEASED:
			try {
				int x2 = e.getX();
				int y2 = e.getY();
				if (port1 != null) {
					port1.setColor(lineColor);
					port1.drawLine(x, y, x2, y2);
				}
				addPoint(x2, y2);
				// The box is padded by 3 on each side; with the bounds above, the request is x 7,
				// y 17, width 12, height 9. This happens before the stroke is drawn into port2.
				try {
					paint.undo(left - 3, top - 3, right - left + 6, bottom
							- top + 6);
				} catch (MyException me) {
					me.reportError();
				}
				if (points != null && points.size() > 0) {
					port2.setColor(lineColor);
					Point p = (Point) points.elementAt(0);
					for (int i = 1; i < points.size(); i++) {
						Point p2 = (Point) points.elementAt(i);
						port2.drawLine(p.x, p.y, p2.x, p2.y);
						p = p2;
					}
				}
				if (pane != null) {
					pane.repaint(100, left - 3, top - 3, right - left + 6,
							bottom - top + 6);
				}
			} catch (Throwable t) {
				Session.logIgnoredException(t);
			} finally {
				// The reset runs even after a failure, so later drags with no new press are
				// ignored.
				active = false;
				points = null;
			}
			break;
		}
	}

	public void processMouseMotionEvent(Paint_2 paint, MouseEvent e) {
		// Motion that doesn't move the point is dropped, so no zero-length segments or duplicate
		// points are stored.
		if (active && (x != e.getX() || y != e.getY())) {
			int x2 = e.getX();
			int y2 = e.getY();
			if (port1 != null) {
				port1.setColor(lineColor);
				port1.drawLine(x, y, x2, y2);
			}
			addPoint(x2, y2);
			x = x2;
			y = y2;
		}
	}

	public static void setLineColor(Color color) {
		lineColor = color;
	}

}
