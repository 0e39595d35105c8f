/*
 * A Brush that paints white with a fixed 11x11 square stamp while reusing Brush's stroke handling.
 * erase instead fills all of port2 with a given background color.
 */
package Paint;

import Wolf.utils.Platform;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;

public class Eraser extends Brush {
  /**
   * These fields hide Brush's fields rather than override them, so code in Brush reading
   * maxBrushWidth still sees 9.
   */
  protected int maxBrushWidth = 11;
  protected int maxBrushHalfwidth = maxBrushWidth / 2;

  public void erase(Paint_2 paint, Color backColor) {
    if (port2 != null) {
      port2.setColor(backColor);
      port2.fillRect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    paint.setDirty(true);
    if (pane != null)
      pane.repaint();
  }
  protected Color getColor() {
    return Color.white;
  }
  public Cursor getCursor(Point p) {
    return Platform.getCustomCursor(pane, Platform.ERASER, 11, Color.white);
  }
  public void paintPoint(Graphics g, int x, int y) {
    g.fillRect(x-5, y-5, 11, 11);
  }
}
