/*
 * Eyedropper tool. A press samples the pixel under the pointer from the image given to setImage,
 * dragging keeps sampling, and release stops. The sample becomes the line or fill color through
 * Paint_2's static setters. The static grabFillColor flag picks which, and holding Shift picks the
 * other.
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
import java.awt.image.PixelGrabber;

public class Dropper extends PaintTool {
  private boolean active = false;
  private static boolean grabFillColor = false;
  private Image image;

  public Dropper(Paint_2 paint) {
    super();
  }
  public Cursor getCursor(Point p) {
    return Platform.getCustomCursor(pane, Platform.DROPPER, 0, null);
  }
  public static boolean getFillColorFlag() {
    return grabFillColor;
  }
  public void grab(MouseEvent e) {
    int pixel[] = new int[1];
    try {
      int x = e.getX();
      int y = e.getY();
      // Rasters with one data element per pixel are read directly, with a bounds check so an
      // outside point changes nothing. Other images go through PixelGrabber into the same
      // one-element array.
      if (image instanceof BufferedImage &&
          ((BufferedImage)image).getRaster().getNumDataElements() == 1) {
        BufferedImage bi = (BufferedImage)image;
        if (x < 0 || y < 0 || x >= bi.getWidth() || y >= bi.getHeight())
          return;
        bi.getRaster().getDataElements(x, y, 1, 1, pixel);
      } else {
        PixelGrabber grabber = new PixelGrabber(image, x, y, 1, 1, pixel, 0, 1);
        grabber.grabPixels();
      }
      // new Color(int) uses only the low 24 bits, so the sampled color is always opaque.
      if ((e.SHIFT_MASK & e.getModifiers()) != 0) {
        if (grabFillColor)
          Paint_2.setLineColor(new Color(pixel[0]));
        else
          Paint_2.setFillColor(new Color(pixel[0]));
      } else if (grabFillColor)
        Paint_2.setFillColor(new Color(pixel[0]));
      else
        Paint_2.setLineColor(new Color(pixel[0]));
    } catch (InterruptedException ex) {
      // An interrupted grab leaves both colors unchanged and is reported only when
      // Platform.isPlayer() is false.
      if (!Platform.isPlayer()) {
        MyException.reportError(ex, null, MyException.interrupted);
      }
    }
  }
  public void processMouseEvent(Paint_2 paint, MouseEvent e) {
    if (image == null) return;  // Just to be safe.
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        grab(e);
        active = true;
        break;
      case MouseEvent.MOUSE_RELEASED:
        active = false;
        break;
    }
  }
  public void processMouseMotionEvent(Paint_2 paint, MouseEvent e) {
    if (active)
      grab(e);
  }
  public static void setFillColorFlag(boolean f) {
    grabFillColor = f;
  }
  protected void setImage(Image i) {
    image = i;
  }
}
