package Paint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Defines routines and constants for drawing polygons
 */
public class PaintPolygon extends PaintTool {

    /** Flag - object is active */
    private boolean active = false;

    /** Flag - draw filled polygon */
    private static boolean drawFilled = true;

    /** New-poly fill color */
    private static Color fillColor = Color.white;

    /** New-poly line color */
    private static Color lineColor = Color.black;

    /** New-poly line width */
    private static int lineWidth = 1;

    /** Last raw mouse position */
    private Point lastMousePos;

    /** Points of polygon */
    private Vector points;

    /**
     * When shift is held, snaps the second point so that the segment from the
     * first point is horizontal, vertical or at 45 degrees.
     *
     * @param e Mouse event corresponding to second point
     * @param p1 First point
     * @param p2 Second point (before adjustment)
     *
     * @return Return projected point
     */
    private Point checkAlignment(MouseEvent e, Point p1, Point p2) {
        // When shift is held, p2 itself is changed and then returned; otherwise p2 is returned
        // unchanged.
        if ((InputEvent.SHIFT_MASK & e.getModifiers()) != 0) {
            // calculate the slope (approximate at 90 degrees)
            double slope;
            if (p1.x == p2.x) {
                // A vertical segment has no finite slope; any large value falls through to the
                // vertical snap.
                slope = 10000000000f;
            } else {
                slope = (double) (p1.y - p2.y) / (double) (p1.x - p2.x);
                slope = Math.abs(slope);
            }

            // apply the skew to align the line horizontally
            if (slope < 0.414214) {
                // 0.414214 and 2.41421 are tan 22.5° and tan 67.5°, the midpoints between the
                // horizontal, diagonal and vertical directions.
                p2.y = p1.y;
            } else // apply the skew to align the line 45 degrees
            {
                // Between 22.5 and 45 degrees, dx is set to equal |dy|; between 45 and 67.5
                // degrees, dy is set to equal |dx|. p2 stays on the same side of p1.
                if (slope <= 1.0) {
                    if (p1.x < p2.x) {
                        p2.x = p1.x + PaintTool.abs(p1.y - p2.y);
                    } else {
                        p2.x = p1.x - PaintTool.abs(p1.y - p2.y);
                    }
                } else // apply the skew to align the line vertically
                {
                    if (slope < 2.41421) {
                        if (p1.y < p2.y) {
                            p2.y = p1.y + PaintTool.abs(p1.x - p2.x);
                        } else {
                            p2.y = p1.y - PaintTool.abs(p1.x - p2.x);
                        }
                    } else {
                        p2.x = p1.x;
                    }
                }
            }
        }

        return p2;
    }

    /**
     * Draws outline of polygon
     *
     * @param g Graphics used to draw polygon
     */
    public void drawOutline(Graphics g) {
        g.setColor(lineColor);

        // Needs at least one point. While active, the last edge goes to the mouse as a rubber
        // band; otherwise it closes back to the first point.
        Point p1 = (Point) points.elementAt(0);

        for (int i = 1; i < points.size(); i++) {
            Point p2 = (Point) points.elementAt(i);

            PaintGraphics.drawLine(g, lineWidth, p1.x, p1.y, p2.x, p2.y);
            p1 = p2;
        }

        Point p2;

        if (active) {
            p2 = lastMousePos;
        } else {
            p2 = (Point) points.elementAt(0);
        }
        PaintGraphics.drawLine(g, lineWidth, p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Ends polygon drawing
     */
    public void finish() {
        // active is cleared first so that drawOutline below closes the polygon instead of drawing
        // to the mouse.
        active = false;

        if (drawFilled == true) {
            Polygon poly = new Polygon();

            for (int i = 0; i < points.size(); i++) {
                Point p1 = (Point) points.elementAt(i);
                poly.addPoint(p1.x, p1.y);
            }

            // The fill and its one-pixel drawPolygon edge come first; drawOutline then draws the
            // set line width on top.
            if (port1 != null) {
                port1.setColor(fillColor);
                port1.fillPolygon(poly);
                port1.setColor(lineColor);
                port1.drawPolygon(poly);

            }

            if (port2 != null) {
                port2.setColor(fillColor);
                port2.fillPolygon(poly);
                port2.setColor(lineColor);
                port2.drawPolygon(poly);
            }
        }

        if (port1 != null) {
            drawOutline(port1);
        }

        if (port2 != null) {
            drawOutline(port2);
        }

        if (pane != null) {
            pane.repaint();
        }
        // paint only reads the points while active, which is now false.
        points = null;
    }

    /**
     * Returns true if polygons are filled
     *
     * @return True if polygons are filled
     */
    public static boolean getDrawFilled() {
        return drawFilled;
    }

    /**
     * Draws outline of partial polygon onto Graphics of property view
     *
     * @param g Graphics
     */
    public void paint(Graphics g) {
        if (active == true) {
            drawOutline(g);
        }
    }

    /**
     * Handles mouse event by beginning, adding to, or ending polygon.  If user
     * clicks at first point of polygon, then polygon is closed and finished.
     *
     * @param paint Parent property view
     * @param e Mouse event
     */
    public void processMouseEvent(Paint_2 paint, MouseEvent e) {
        Point p2;

        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            // The first click of a double click arrives with a count of 1 and adds a point; the
            // second click then finishes.
            if (e.getClickCount() > 1) {
                if (active) {
                    finish();
                }
            } else if (active) {
                p2 = e.getPoint();
                p2 = checkAlignment(e, (Point) points.lastElement(), p2);

                // Closing requires the snapped click to land exactly on the first point.
                if (p2.equals((Point) points.firstElement())) {
                    finish();
                } else {
                    points.addElement(p2);
                }
            } else {
                active = true;
                points = new Vector();
                points.addElement(e.getPoint());
                lastMousePos = (Point) points.lastElement();
                paint.setDirty(true);
            }
        }
    }

    /**
     * Updates partial display of polygon when user moves mouse
     *
     * @param paint Parent property view
     * @param e Mouse event
     */
    public void processMouseMotionEvent(Paint_2 paint, MouseEvent e) {
        if (active) {
            Point p = e.getPoint();
            p = checkAlignment(e, (Point) points.lastElement(), p);

            if (!p.equals(lastMousePos) && (pane != null)) {
                Point p1 = (Point) points.lastElement();
                int x, y, width, height;

                // The old rubber-band box is repainted to erase the previous line, then the new
                // box, each with a 6-pixel margin per side. For p1 = (10, 10) and lastMousePos =
                // (30, 20): x = 4, y = 4, width = 32, height = 22.
                x = Math.min(p1.x, lastMousePos.x) - 6;
                y = Math.min(p1.y, lastMousePos.y) - 6;
                width = Math.abs(p1.x - lastMousePos.x) + 12;
                height = Math.abs(p1.y - lastMousePos.y) + 12;

                pane.repaint(100, x, y, width, height);
                lastMousePos = p;
                x = Math.min(p1.x, lastMousePos.x) - 6;
                y = Math.min(p1.y, lastMousePos.y) - 6;
                width = Math.abs(p1.x - lastMousePos.x) + 12;
                height = Math.abs(p1.y - lastMousePos.y) + 12;

                pane.repaint(100, x, y, width, height);
            }
        }
    }

    /**
     * Sets fill flag for polygons
     *
     * @param df If true, polygons are filled
     */
    public static void setDrawFilled(boolean df) {
        drawFilled = df;
    }

    /**
     * Sets fill color of polygons to specified value
     *
     * @param color New fill color
     */
    public static void setFillColor(Color color) {
        fillColor = color;
    }

    /**
     * Sets line color of polygons to specified value
     *
     * @param color New line color
     */
    public static void setLineColor(Color color) {
        lineColor = color;
    }

    /**
     * Sets line width of polygons to specified value
     *
     * @param size New line weight
     */
    public static void setLineWidth(int size) {
        lineWidth = size;
    }

}
