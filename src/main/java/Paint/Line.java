/*
 * Draws straight lines: a press fixes the start point, motion moves the end while paint previews
 * it, and release draws the line into port2 in the static colour and width shared by all Line
 * instances. If Shift was held at the press, the end point snaps to horizontal, vertical or
 * 45-degree diagonal.
 */
package Paint;

import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class Line extends PaintTool {
    private boolean active = false, forceAlignment;
    private int startX, startY, x, y;
    /**
     * Static, so the setters below change the colour and width for every later line.
     */
    private static Color lineColor = Color.black;
    private static int lineWidth = 1;

    public void paint(Graphics g) {
        if (active) {
            g.setColor(lineColor);
            PaintGraphics.drawLine(g, lineWidth, startX, startY, x, y);
        }
    }

    public void processMouseEvent(Paint_2 paint, MouseEvent e) {
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // Shift is read only at the press and holds for the whole drag.
                forceAlignment = (e.SHIFT_MASK & e.getModifiers()) != 0;
                startX = x = e.getX();
                startY = y = e.getY();
                if (pane != null) {
                    pane.repaint(100, Math.min(x, startX), Math.min(y, startY), Math.abs(x - startX) + lineWidth, Math.abs(y - startY) + lineWidth);
                }
                paint.setDirty(true);
                active = true;
                break;
            case MouseEvent.MOUSE_RELEASED:
                try {
                    int x2 = e.getX();
                    int y2 = e.getY();
                    if (forceAlignment) {
                        double slope;
                        // A vertical drag would divide by zero, so it gets a very large slope that
                        // selects the vertical case.
                        if (startX == x2) slope = 1E10;
                        else {
                            slope = Math.abs((double) (startY - y2)/(startX - x2));
                        }
                        // 0.414214 and 2.41421 are tan 22.5° and tan 67.5°, so the nearest of 0°,
                        // 45° and 90° wins; from (0,0) to (10,3) the slope 0.3 gives a horizontal
                        // end at (10,0), and to (10,8) the slope 0.8 gives the diagonal end (8,8).
                        if (slope < 0.414214) y2 = startY;
                        else if (slope <= 1.0) {
                            if (startX < x2) x2 = startX + abs(startY - y2);
                            else x2 = startX - abs(startY - y2);
                        } else if (slope < 2.41421) {
                            if (startY < y2) y2 = startY + abs(startX - x2);
                            else y2 = startY - abs(startX - x2);
                        } else x2 = startX;
                    }
                    try {
                        // The preview's box is handed to paint.undo before the final line is drawn
                        // over it.
                        paint.undo(Math.min(x, startX), Math.min(y, startY), Math.abs(x - startX) + lineWidth, Math.abs(y - startY) + lineWidth);
                    } catch (MyException me) {
                        me.reportError();
                    }
                    if (port2 != null) {
                        port2.setColor(lineColor);
                        PaintGraphics.drawLine(port2, lineWidth, startX, startY, x2, y2);
                    }
                    if (pane != null) {
                        pane.repaint(100, Math.min(x, startX), Math.min(y, startY), Math.abs(x - startX) + lineWidth, Math.abs(y - startY) + lineWidth);
                        // Repaints both the last preview box and the box of the committed line.
                        pane.repaint(100, Math.min(x2, startX), Math.min(y2, startY), Math.abs(x2 - startX) + lineWidth, Math.abs(y2 - startY) + lineWidth);
                    }
                }
                catch (Throwable t) {
                    // Any failure is logged and ignored; finally always turns the preview off.
                    Session.logIgnoredException(t);
                }
                finally {
                    active = false;
                }
        }
    }

    public void processMouseMotionEvent(Paint_2 paint, MouseEvent e) {
        if (active) {
            int x2 = e.getX();
            int y2 = e.getY();
            if (forceAlignment) {
                double slope;
                if (startX == x2) slope = 1E10;
                else {
                    slope = Math.abs((double) (startY - y2)/(startX - x2));
                }
                if (slope < 0.414214) y2 = startY;
                else if (slope <= 1.0) {
                    if (startX < x2) x2 = startX + abs(startY - y2);
                    else x2 = startX - abs(startY - y2);
                } else if (slope < 2.41421) {
                    if (startY < y2) y2 = startY + abs(startX - x2);
                    else y2 = startY - abs(startX - x2);
                } else x2 = startX;
            }
            // Repaints only when the snapped end point has actually moved.
            if (x != x2 || y != y2) {
                if (pane != null) {
                    pane.repaint(100, Math.min(x, startX), Math.min(y, startY), Math.abs(x - startX) + lineWidth, Math.abs(y - startY) + lineWidth);
                    pane.repaint(100, Math.min(x2, startX), Math.min(y2, startY), Math.abs(x2 - startX) + lineWidth, Math.abs(y2 - startY) + lineWidth);
                }
                x = x2;
                y = y2;
            }
        }
    }

    public static void setLineColor(Color color) {
        lineColor = color;
    }

    public static void setLineWidth(int size) {
        lineWidth = size;
    }
}
