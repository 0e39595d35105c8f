/*
 * Freehand drawing tool. A press records the start point and starts a bounding box. Each drag
 * draws a line from the last point to the pointer into port1 and port2, stamping the chosen brush
 * shape at every pixel, and grows the box. Release draws the final segment, hands the padded box
 * to paint.undo and repaints. The brush index and color are static and shared by every instance.
 * Eraser reuses this stroke handling through getColor and paintPoint.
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

public class Brush extends PaintTool {
  protected int maxBrushWidth = 9;
  protected int maxBrushHalfwidth = maxBrushWidth / 2;
  private boolean active = false;
  /**
   * Index 0–15 picks the stamp: 0–3 pencil, 4–7 filled square, and 8–11 and 12–15 diagonal strokes
   * in opposite directions. Each group comes in sizes 3, 5, 7 and 9.
   */
  private static int brush = 2;
  private int left;
  private int right;
  private int top;
  private int bottom;
  private int x;
  private int y;
  protected static Color lineColor = Color.black;

  public static int getBrush() {
    return brush;
  }
  protected Color getColor() {
    return lineColor;
  }
  /**
   * The cursor shape and size match the stamp chosen in paintPoint, and an index outside 0–15
   * returns null.
   */
  public Cursor getCursor(Point p) {
    switch (brush) {
      case 0:
        return Platform.getCustomCursor(pane, Platform.CIRCLE, 3, lineColor);
      case 1:
        return Platform.getCustomCursor(pane, Platform.CIRCLE, 5, lineColor);
      case 2:
        return Platform.getCustomCursor(pane, Platform.CIRCLE, 7, lineColor);
      case 3:
        return Platform.getCustomCursor(pane, Platform.CIRCLE, 9, lineColor);
      case 4:
        return Platform.getCustomCursor(pane, Platform.SQUARE, 3, lineColor);
      case 5:
        return Platform.getCustomCursor(pane, Platform.SQUARE, 5, lineColor);
      case 6:
        return Platform.getCustomCursor(pane, Platform.SQUARE, 7, lineColor);
      case 7:
        return Platform.getCustomCursor(pane, Platform.SQUARE, 9, lineColor);
      case 8:
        return Platform.getCustomCursor(pane, Platform.LEFT_SLASH, 3, lineColor);
      case 9:
        return Platform.getCustomCursor(pane, Platform.LEFT_SLASH, 5, lineColor);
      case 10:
        return Platform.getCustomCursor(pane, Platform.LEFT_SLASH, 7, lineColor);
      case 11:
        return Platform.getCustomCursor(pane, Platform.LEFT_SLASH, 9, lineColor);
      case 12:
        return Platform.getCustomCursor(pane, Platform.RIGHT_SLASH, 3, lineColor);
      case 13:
        return Platform.getCustomCursor(pane, Platform.RIGHT_SLASH, 5, lineColor);
      case 14:
        return Platform.getCustomCursor(pane, Platform.RIGHT_SLASH, 7, lineColor);
      case 15:
        return Platform.getCustomCursor(pane, Platform.RIGHT_SLASH, 9, lineColor);
    }
    return null;
  }
  /**
   * Midpoint line that calls paintPoint at every step. The endpoints are swapped first so x never
   * decreases, while y moves by incrY. Equal endpoints stamp a single point.
   */
  protected void paintLine(Graphics g, int x1, int y1, int x2, int y2) {
    if (x2 < x1) {
      int temp = x2; x2 = x1; x1 = temp;
      temp = y2; y2 = y1; y1 = temp;
    }
    int dx = x2 - x1;
    int dy;
    int incrY;
    if (y2 > y1) {
      dy = y2 - y1;
      incrY = 1;
    } else {
      dy = y1 - y2;
      incrY = -1;
    }
    int x = x1;
    int y = y1;
    paintPoint(g, x, y);
    // x-major case: x advances every step and y only when d is positive. For (0,0) to (4,2), d
    // starts at 0 with incrE 4 and incrNE -4, giving (1,0), (2,1), (3,1) and (4,2).
    if (dx >= dy) {
      int d = 2 * dy - dx;
      int incrE = 2 * dy;
      int incrNE = 2 * (dy - dx);
      while (x < x2) {
        if (d <= 0) {
          d += incrE;
          x++;
        } else {
          d += incrNE;
          x++;
          y += incrY;
        }
        paintPoint(g, x, y);
      }
    } else {
      // y-major case: y steps toward y2 every time, and x only ever steps right, which the earlier
      // swap allows.
      int d = 2 * dx - dy;
      int incrN = 2 * dx;
      int incrNE = 2 * (dx - dy);
      while (y != y2) {
        if (d <= 0) {
          d += incrN;
          y += incrY;
        } else {
          d += incrNE;
          y += incrY;
          x++;
        }
        paintPoint(g, x, y);
      }
    }
  }
  /**
   * Stamps the brush shape around (x,y) in the Graphics' current color, and an unknown index draws
   * nothing.
   */
  public void paintPoint(Graphics g, int x, int y) {
    switch (brush) {
      case 0:
        // 3x3 pencil
        g.drawLine(x, y-1, x+1, y-1);
        g.drawLine(x-1, y, x+2, y);
        g.drawLine(x-1, y+1, x+2, y+1);
        g.drawLine(x, y+2, x+1, y+2);
        break;
      case 1:
        // 5x5 pencil
        g.drawLine(x-1, y-2, x+2, y-2);
        g.drawLine(x-2, y-1, x+3, y-1);
        g.drawLine(x-2, y, x+3, y);
        g.drawLine(x-2, y+1, x+3, y+1);
        g.drawLine(x-2, y+2, x+3, y+2);
        g.drawLine(x-1, y+3, x+2, y+3);
        break;
      case 2:
        // 7x7 pencil
        g.drawLine(x-1, y-3, x+2, y-3);
        g.drawLine(x-2, y-2, x+3, y-2);
        g.drawLine(x-3, y-1, x+4, y-1);
        g.drawLine(x-3, y, x+4, y);
        g.drawLine(x-3, y+1, x+4, y+1);
        g.drawLine(x-3, y+2, x+4, y+2);
        g.drawLine(x-2, y+3, x+3, y+3);
        g.drawLine(x-1, y+4, x+2, y+4);
        break;
      case 3:
        // 9x9 pencil
        g.drawLine(x-1, y-4, x+2, y-4);
        g.drawLine(x-3, y-3, x+4, y-3);
        g.drawLine(x-3, y-2, x+4, y-2);
        g.drawLine(x-4, y-1, x+5, y-1);
        g.drawLine(x-4, y, x+5, y);
        g.drawLine(x-4, y+1, x+5, y+1);
        g.drawLine(x-4, y+2, x+5, y+2);
        g.drawLine(x-3, y+3, x+4, y+3);
        g.drawLine(x-3, y+4, x+4, y+4);
        g.drawLine(x-1, y+5, x+2, y+5);
        break;
      case 4:
        // 3x3 paint brush
        g.fillRect(x-1, y-1, 3, 3);
        break;
      case 5:
        // 5x5 paint brush
        g.fillRect(x-2, y-2, 5, 5);
        break;
      case 6:
        // 7x7 paint brush
        g.fillRect(x-3, y-3, 7, 7);
        break;
      case 7:
        // 9x9 paint brush
        g.fillRect(x-4, y-4, 9, 9);
        break;
      case 8:
        // 3x3 calligraphy brush
        g.drawLine(x-1, y-1, x+1, y+1);
        break;
      case 9:
        // 5x5 calligraphy brush
        g.drawLine(x-2, y-2, x+2, y+2);
        break;
      case 10:
        // 7x7 calligraphy brush
        g.drawLine(x-3, y-3, x+3, y+3);
        break;
      case 11:
        // 9x9 calligraphy brush
        g.drawLine(x-4, y-4, x+4, y+4);
        break;
      case 12:
        // 3x3 calligraphy brush (opposite)
        g.drawLine(x-1, y+1, x+1, y-1);
        break;
      case 13:
        // 5x5 calligraphy brush (opposite)
        g.drawLine(x-2, y+2, x+2, y-2);
        break;
      case 14:
        // 7x7 calligraphy brush (opposite)
        g.drawLine(x-3, y+3, x+3, y-3);
        break;
      case 15:
        // 9x9 calligraphy brush (opposite)
        g.drawLine(x-4, y+4, x+4, y-4);
        break;
    }
  }
  public void processMouseEvent(Paint_2 paint, MouseEvent e) {
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // recordImage is called before anything of this stroke is drawn.
        paint.recordImage();
        x = e.getX();
        y = e.getY();
        paint.setDirty(true);
        // Extreme sentinels let the first min/max take the press point's bounds. The 4-pixel
        // margin plus the 3 added for undo leaves 7 pixels around every point, more than the 5 any
        // stamp reaches (the 9x9 pencil and Eraser's square both reach x+5).
        left = Integer.MAX_VALUE;
        right = Integer.MIN_VALUE;
        top = Integer.MAX_VALUE;
        bottom = Integer.MIN_VALUE;
        active = true;
        left = Math.min(left, x - 4);
        right = Math.max(right, x + 4);
        top = Math.min(top, y - 4);
        bottom = Math.max(bottom, y + 4);
        break;
      case MouseEvent.MOUSE_RELEASED:
        try {
          int x2 = e.getX();
          int y2 = e.getY();
          // Release draws the last segment from the previous point to the release point, since no
          // motion event may have reached it.
          if (port1 != null) {
            port1.setColor(getColor());
            paintLine(port1, x, y, x2, y2);
          }
          if (port2 != null) {
            port2.setColor(getColor());
            paintLine(port2, x, y, x2, y2);
          }
          left = Math.min(left, x2 - 4);
          right = Math.max(right, x2 + 4);
          top = Math.min(top, y2 - 4);
          bottom = Math.max(bottom, y2 + 4);
          try {
            // The whole stroke's bounding box, padded by 3 on each side, is handed to paint.undo.
            paint.undo(left - 3, top - 3,
                       right - left + 6, bottom - top + 6);
          } catch (MyException me) {
            me.reportError();
          }
        } catch (Throwable t) {
          Session.logIgnoredException(t);
        } finally {
          // finally ends the stroke and repaints the whole pane even if drawing or undo failed.
          // Other failures were logged and swallowed above.
          active = false;
          if (pane != null)
            pane.repaint();
        }
        break;
    }
  }
  public void processMouseMotionEvent(Paint_2 paint, MouseEvent e) {
    // An unchanged position is skipped, so no zero-length segment is stamped again.
    if (active && (x != e.getX() || y != e.getY())) {
      int x2 = e.getX();
      int y2 = e.getY();
      if (port1 != null) {
        port1.setColor(getColor());
        paintLine(port1, x, y, x2, y2);
      }
      if (port2 != null) {
        port2.setColor(getColor());
        paintLine(port2, x, y, x2, y2);
      }
      // The new point starts the next segment, so consecutive segments share an endpoint, and it
      // widens the stroke's bounding box.
      x = x2; y = y2;
      left = Math.min(left, x - 4);
      right = Math.max(right, x + 4);
      top = Math.min(top, y - 4);
      bottom = Math.max(bottom, y + 4);
    }
  }
  public static void setBrush(int b) {
    brush = b;
  }
  public static void setLineColor(Color color) {
    lineColor = color;
  }
}
