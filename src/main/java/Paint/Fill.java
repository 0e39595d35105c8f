/*
 * Bucket-fill tool that acts only on press; motion events are ignored. It copies the whole image
 * into a PixelGraphics, floods from the clicked point with the static fill color and hands the
 * flood extent to paint.undo. It then builds a new image from the pixels, draws it into port2,
 * repaints and marks the paint dirty.
 */
package Paint;

import Wolf.utils.MyException;
import Wolf.utils.Platform;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

public class Fill extends PaintTool {
  private static Color fillColor = Color.white;
  private Image image = null;

  public Cursor getCursor(Point p) {
    return Platform.getCustomCursor(pane, Platform.BUCKET, 0, fillColor);
  }
  public void processMouseEvent(Paint_2 paint, MouseEvent e) {
    if (image == null) return;
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      try {
        ImageObserver observer = new SimpleObserver();
        int width, height;
        // A BufferedImage knows its own size. Other images are asked through an observer and
        // report -1 while their size is not yet known.
        if (image instanceof BufferedImage) {
          width = ((BufferedImage)image).getWidth();
          height = ((BufferedImage)image).getHeight();
        } else {
          width = image.getWidth(observer);
          height = image.getHeight(observer);
        }
        PixelGraphics pg = new PixelGraphics(image, 0, 0, width, height);
        int x = e.getX();
        int y = e.getY();
        // Skip the fill when the clicked pixel already has the fill color.
        if ((fillColor.getRGB() & 0xffffff) !=
            (pg.getPixel(x, y) & 0xffffff)) {
          // Alpha is masked off both here and in the comparison, so opaque white 0xffffffff is
          // compared and filled as 0xffffff.
          pg.flood(x, y, fillColor.getRGB() & 0xffffff);
          try {
            paint.undo(pg.getFloodExtent());
          } catch (MyException me) {
            me.reportError();
          }
          Image outputImage = Platform.createImage(width, height, pg.getPixels());
          if (port2 != null) {
            port2.drawImage(outputImage, 0, 0, observer);
          }
          if (pane != null) {
            pane.repaint();
          }
          paint.setDirty(true);
        }
      } catch (MyException me) {
        // Failures building the pixel copy or the output image are reported against the pane, and
        // nothing is marked dirty.
        me.reportError(pane);
      }
    }
  }
  public void processMouseMotionEvent(Paint_2 paint, MouseEvent e) {
  }
  public static void setFillColor(Color color) {
    fillColor = color;
  }
  protected void setImage(Image i) {
    image = i;
  }
}
