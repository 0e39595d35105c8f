/*
 * Rubber-band rectangle tool. A press fixes the anchor corner and whether Shift forces a square.
 * Each drag recomputes the rectangle through formRect and repaints the old and new areas, and
 * paint draws the preview only while a drag is active. On release the final rectangle goes to
 * paint.undo and is drawn permanently into port2. Colors, fill mode, center mode, line width and
 * the in-progress rect are static, so every Box shares them.
 */
package Paint;

import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class Box extends PaintTool {
  private boolean active = false;
  private static boolean drawFilled = true;
  private static boolean drawFromCenter = false;
  private static Color fillColor = Color.white;
  protected boolean forceSquare;
  private static Color lineColor = Color.black;
  protected static int lineWidth = 1;
  private static Rectangle rect;
  private int startX;
  private int startY;

  public void drawFinal(Graphics g, Rectangle r) {
    if (getLocalDrawFilled()) {
      g.setColor(fillColor);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    g.setColor(lineColor);
    PaintGraphics.drawRect(g, lineWidth, r.x, r.y, r.width, r.height);
  }
  /**
   * Forcing a square shrinks the longer side to the shorter one's length and keeps its direction:
   * from (10,10) to (30,15), the end becomes (15,15).
   */
  public Rectangle formRect(int x1, int y1, int x2, int y2) {
    if (getForceSquare()) {
      if (abs(x1-x2) > abs(y1-y2)) {
        if (x1 < x2)
          x2 = x1 + abs(y1-y2);
        else
          x2 = x1 - abs(y1-y2);
      } else {
        if (y1 < y2)
          y2 = y1 + abs(x1-x2);
        else
          y2 = y1 - abs(x1-x2);
      }
    }
    // Center mode mirrors the anchor through the end point, so the anchor becomes the center:
    // anchor (10,10) and end (15,15) give corners (5,5) and (15,15).
    if (getLocalDrawFromCenter()) {
      x1 += (x1 - x2);
      y1 += (y1 - y2);
    }
    // Swapping corners keeps width and height non-negative whatever direction the drag went.
    if (x1 > x2) {
      int t = x1;
      x1 = x2;
      x2 = t;
    }
    if (y1 > y2) {
      int t = y1;
      y1 = y2;
      y2 = t;
    }
    return new Rectangle(x1, y1, x2 - x1, y2 - y1);
  }
  public static boolean getDrawFilled() {
    return drawFilled;
  }
  public static boolean getDrawFromCenter() {
    return drawFromCenter;
  }
  public boolean getLocalDrawFilled() {
    return drawFilled;
  }
  public boolean getLocalDrawFromCenter() {
    return drawFromCenter;
  }
  public boolean getForceSquare() {
    return forceSquare;
  }
  public void paint(Graphics g) {
    if (active)
      drawFinal(g, rect);
  }
  public void processMouseEvent(Paint_2 paint, MouseEvent e) {
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // Shift is read only at press time, so it governs the whole drag.
        forceSquare = (e.SHIFT_MASK & e.getModifiers()) != 0;
        startX = e.getX();
        startY = e.getY();
        rect = formRect(startX, startY, startX, startY);
        paint.setDirty(true);
        active = true;
        break;
      case MouseEvent.MOUSE_RELEASED:
        try {
          rect = formRect(startX, startY, e.getX(), e.getY());
          try {
            // Width and height grow by one so the region also covers column x+width and row
            // y+height.
            paint.undo(rect.x, rect.y, rect.width+1, rect.height+1);
          } catch (MyException me) {
            me.reportError();
          }
          if (port2 != null)
            drawFinal(port2, rect);
          if (pane != null)
            pane.repaint(100, rect.x, rect.y, rect.width+1, rect.height+1);
        } catch (Throwable t) {
          Session.logIgnoredException(t);
        } finally {
          active = false;
        }
        break;
    }
  }
  public void processMouseMotionEvent(Paint_2 paint, MouseEvent e) {
    if (active) {
      Rectangle r = formRect(startX, startY, e.getX(), e.getY());
      if (pane != null) {
        // Repainting the old area before rect is replaced erases the previous preview, and the new
        // area shows the next one.
        pane.repaint(100, rect.x, rect.y, rect.width+1, rect.height+1);
        pane.repaint(100, r.x, r.y, r.width+1, r.height+1);
      }
      rect = r;
    }
  }
  /**
   * drawFinal reads these statics at paint time, so a change also affects a drag already in
   * progress.
   */
  public static void setDrawFilled(boolean df) {
    drawFilled = df;
  }
  public static void setDrawFromCenter(boolean dfc) {
    drawFromCenter = dfc;
  }
  public static void setFillColor(Color color) {
    fillColor = color;
  }
  public static void setLineColor(Color color) {
    lineColor = color;
  }
  public static void setLineWidth(int size) {
    lineWidth = size;
  }
}
