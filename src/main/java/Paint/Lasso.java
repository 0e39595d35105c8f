/*
 * Implements a freehand polygon selection tool on top of Select. Points collected by
 * startSelection and adjustSelection become a closed polygon in finishSelection, and that polygon
 * then drives marching-ants drawing, hit tests, dragging, resizing, clearing and clipboard copy
 * and paste. Two polygons are kept: selectionBounds is the shape as first drawn or pasted, and
 * scaledSelectionBounds is that shape moved and resized to follow dragLeft, dragTop, dragWidth and
 * dragHeight. Once a drag starts, dragImage holds the lifted pixels and each change is recorded as
 * an undo edit through the site.
 */
package Paint;

import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Utils;
import Wolf.widgits.MyPolygon;
import Wolf.widgits.Region;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.Vector;

import javax.swing.JLabel;

public class Lasso extends Select {
  /**
   * Static, so every Lasso instance shares one selection outline; scaledSelectionBounds is the one
   * used for drawing, hit tests and masking.
   */
  private static MyPolygon selectionBounds = null;
  private static MyPolygon scaledSelectionBounds = null;
  /**
   * Vectors of Integer holding the points of a selection still being drawn; they are non-null only
   * from startSelection until finishSelection or clear.
   */
  private Vector xPoints = null, yPoints = null;
  private int x1, x2, y1, y2;  // bounds of points collected so far

  /**
   * Appends one mouse point and grows the running bounding box so repaintRect and the repaint
   * below cover the whole outline drawn so far.
   */
  protected void adjustSelection(int mx, int my) {
    xPoints.addElement(new Integer(mx));
    yPoints.addElement(new Integer(my));
    x1 = Math.min(x1, mx);
    x2 = Math.max(x2, mx);
    y1 = Math.min(y1, my);
    y2 = Math.max(y2, my);
    if (pane != null) pane.repaint(100, x1 - 2, y1 - 2, x2 + editSize + 1, y2 + editSize + 1);
  }

  /**
   * Deletes the selected pixels: a selection still in the canvas is filled white, while a floating
   * dragImage is discarded and recorded as a drag-delete undo edit.
   */
  public void clear(Paint_2 paint) throws MyException {
    if (!activeSelection) return;
    if (dragImage == null) {
      try {
        Rectangle r = selectionBounds.getBounds();
        // Polygon bounds span max minus min, so one pixel is added to width and height to include
        // the last row and column before the area is overwritten.
        paint.undo(r.x, r.y, r.width + 1, r.height + 1);
      }
      catch (MyException me) {
        me.reportError();
      }
      if (dragImage == null && port2 != null) {
        port2.setColor(Color.white);
        port2.fillPolygon(selectionBounds);
      }
    } else {
      if (port1 != null && image != null && dragImage != null) {
        SiteBase site = paint.getSite();
        PaintUndoDragDelete undo = new PaintUndoDragDelete(site, paint, this, dragImage, dragLeft, dragTop, selectionBounds, scaledSelectionBounds);
        site.addEdit(undo);
      }
    }
    // Must run while scaledSelectionBounds is still set, since repaintRect takes its area from
    // that polygon; any failure is rethrown as an out-of-memory MyException.
    try {
      repaintRect();
    }
    catch (Exception e) {
      throw new MyException(e, MyException.oom);
    }
    dragImage = null;
    activeSelection = false;
    stopMarchingAnts();
    selectionBounds = null;
    scaledSelectionBounds = null;
    xPoints = null;
    yPoints = null;
    paint.setDirty(true);
  }

  /**
   * Whitens the area inside a polygon by drawing a masked all-white image over it; for bounds at
   * (40,30) sized 10x5, a 50-pixel array is built and the polygon is shifted by (-40,-30) so its
   * coordinates index that array.
   */
  public void clear(Graphics g, MyPolygon selection) {
    if (observer == null) observer = new SimpleObserver();
    MyPolygon bounds = (MyPolygon)selection.clone();
    Rectangle r = selection.getBounds();
    bounds.translate(-r.x, -r.y);
    int[] pixels = new int[r.width * r.height];
    for (int i = 0; i < r.width * r.height; i++) {
      // -1 is 0xFFFFFFFF, an opaque white pixel.
      pixels[i] = -1;
    }
    PixelGraphics.polygonMask(pixels, 0, 0, r.width, r.height, bounds);
    Image whiteImage = Platform.createImage(r.width, r.height, pixels);
    g.drawImage(whiteImage, r.x, r.y, observer);
    whiteImage.flush();
  }

  /**
   * Writes the selection to the scrap output as width, height and the name of a pixel-array file
   * (also added to files) and returns the copied image, or null when nothing is selected or the
   * area is empty.
   */
  public Image copyObject(StringBuffer out, Vector files) throws MyException {
    if (!activeSelection) return null;
    try {
      int copyLeft = 0, copyTop = 0;
      // A selection not yet lifted is read from the canvas at its bounding box; a floating
      // dragImage is read from its own origin, so copyLeft and copyTop stay 0.
      if (dragImage == null) {
        Rectangle dragRect = scaledSelectionBounds.getBounds();
        copyLeft = dragLeft = dragRect.x;
        copyTop = dragTop = dragRect.y;
        dragWidth = dragRect.width + 1;
        dragHeight = dragRect.height + 1;
        aspect = (double)dragWidth / dragHeight;
        if (dragWidth < 1 || dragHeight < 1) return null;
      }
      int[] pixels = new int[dragWidth * dragHeight];
      Image scaled = null;
      Image copyImage = image;
      if (observer == null) observer = new SimpleObserver();
      if (dragImage != null) {
        // The floating image is used as is only when it already has the drag size; otherwise a
        // smooth-scaled copy at dragWidth by dragHeight is read instead.
        if (dragImage.getWidth(observer) == dragWidth && dragImage.getHeight(observer) == dragHeight) {
          copyImage = dragImage;
        } else {
          scaled = dragImage.getScaledInstance(dragWidth, dragHeight, Image.SCALE_SMOOTH);
          copyImage = scaled;
        }
      }
 
      // if we created a scaled instance use it, otherwise use the input image
      if (copyImage instanceof BufferedImage && ((BufferedImage)copyImage).getRaster().getNumDataElements() == 1) {
        // Rows and columns are clipped to maxX and maxY, so any part of the selection past the
        // canvas edge stays 0 in the pixel array.
        int[] row = new int[Math.min(dragWidth, maxX - dragLeft)];
        for (int v = 0; v < Math.min(dragHeight, maxY - dragTop); v++) {
          ((BufferedImage)copyImage).getRaster().getDataElements(
            copyLeft, copyTop + v, row.length, 1, row);
          System.arraycopy(row, 0, pixels, v * dragWidth, row.length);
        }
      } else {
        // Fallback for images without a single-element raster; scansize dragWidth keeps each row
        // aligned with the array layout of the fast path.
        PixelGrabber grabber = new PixelGrabber(copyImage, copyLeft, copyTop, Math.min(dragWidth, maxX - dragLeft), Math.min(dragHeight, maxY - dragTop), pixels, 0, dragWidth);
        if (!grabber.grabPixels()) throw new MyException(null, MyException.errCantGrabPixels);
      }

      // create the result image,
      // using the scaled instance if we created one earlier
      Image result = null;
      if (scaled != null) {
        result = scaled;
      } else {
        result = Platform.createImage(new JLabel(), dragWidth, dragHeight);
        Graphics g = result.getGraphics();
        g.drawImage(copyImage, -copyLeft, -copyTop, observer);
        g.dispose();
      }
 
      // mask the selection and create the pixel array
      PixelGraphics.polygonMask(pixels, dragLeft, dragTop, dragWidth, dragHeight, scaledSelectionBounds);

      ScrapOutputFrame imagFrame = new ScrapOutputFrame(out, getImageID());
      imagFrame.writeInt(dragWidth);
      imagFrame.writeInt(dragHeight);
      String name = writePixelArray(pixels);
      files.addElement(name);
      imagFrame.writeString(name);
      // Remembered so a later pasteObject places the pasted image where it was copied from.
      copyDragLeft = dragLeft;
      copyDragTop = dragTop;
      imagFrame.close();

      return result;
    }
    catch (Exception ex) {
      throw new MyException(ex, MyException.errCantGrabPixels);
    }
  }

  /**
   * After the superclass updates the drag rectangle, the scaled outline is rebuilt from the
   * original one: for bounds at (10,10) and a new drag origin of (15,12) it is translated by
   * (5,2), then resized if the size differs.
   */
  protected void doDragOrSize(Paint_2 paint, int mx, int my, boolean forceProportional) throws MyException {
    if (mx == dragX && my == dragY) return;
    super.doDragOrSize(paint, mx, my, forceProportional);
    Rectangle bounds = selectionBounds.getBounds();
    scaledSelectionBounds = (MyPolygon)selectionBounds.clone();
    if (dragLeft != bounds.x || dragTop != bounds.y)
      scaledSelectionBounds.translate(dragLeft - bounds.x, dragTop - bounds.y);
    if (dragWidth != bounds.width || dragHeight != bounds.height)
      scaledSelectionBounds.setSize(dragWidth, dragHeight);
  }

  /**
   * A finished selection is drawn as a closed outline with resize handles; a selection still being
   * drawn is an open polyline through the collected points, with no closing edge or handles.
   */
  protected void drawSelection(Graphics g) {
    if (scaledSelectionBounds != null) {
      int offset = antOffset;
      int mx0 = scaledSelectionBounds.xpoints[0];
      int my0 = scaledSelectionBounds.ypoints[0];
      for (int i = 1; i < scaledSelectionBounds.npoints; i++) {
        int mx1 = scaledSelectionBounds.xpoints[i];
        int my1 = scaledSelectionBounds.ypoints[i];
        // The returned offset is passed into the next segment so the dash pattern runs on unbroken
        // around corners.
        offset = Utils.drawAntLine(g, offset, mx0, my0, mx1, my1);
        mx0 = mx1;
        my0 = my1;
      }
      int mx1 = scaledSelectionBounds.xpoints[0];
      int my1 = scaledSelectionBounds.ypoints[0];
      // Closing edge from the last point back to the first.
      offset = Utils.drawAntLine(g, offset, mx0, my0, mx1, my1);
      Rectangle dragRect = scaledSelectionBounds.getBounds();
      drawResizeHandles(g, dragRect.x, dragRect.y, dragRect.width, dragRect.height);
    } else if (xPoints != null) {
      int offset = antOffset;
      int mx0 = ((Integer)xPoints.elementAt(0)).intValue();
      int my0 = ((Integer)yPoints.elementAt(0)).intValue();
      for (int i = 1; i < xPoints.size(); i++) {
        int mx1 = ((Integer)xPoints.elementAt(i)).intValue();
        int my1 = ((Integer)yPoints.elementAt(i)).intValue();
        offset = Utils.drawAntLine(g, offset, mx0, my0, mx1, my1);
        mx0 = mx1;
        my0 = my1;
      }
    }
  }

  /**
   * Fewer than three points cannot enclose an area, so no selection is made; the point lists are
   * dropped in both cases.
   */
  protected void finishSelection(int mx, int my) {
    active = false;
    if (xPoints.size() > 2) {
      selectionBounds = new MyPolygon(getArray(xPoints), getArray(yPoints), xPoints.size());
      scaledSelectionBounds = (MyPolygon)selectionBounds.clone();
      activeSelection = true;
      startMarchingAnts();
    }
    xPoints = null;
    yPoints = null;
  }

  /**
   * Ends any selection, and if a lifted image is still floating, endDrag places it into the
   * permanent graphics.
   */
  protected void flush(Paint_2 paint, Graphics temp, Graphics perm) {
    if (activeSelection) {
      stopMarchingAnts();
      activeSelection = false;
      repaintRect();
    }
    if (dragImage != null) {
      endDrag(paint, perm);
    }
  }

  private int[] getArray(Vector v) {
    int[] a = new int[v.size()];
    for (int i = 0; i < v.size(); i++) {
      a[i] = ((Integer)v.elementAt(i)).intValue();
    }
    return a;
  }

  /**
   * Maps the handle or body under the point to a resize or move cursor; anywhere else shows the
   * lasso cursor.
   */
  public Cursor getCursor(Point p) {
    switch (getCommand(p)) {
      case moMove:
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
      case moDragTopLeft:
        return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
      case moDragBottomLeft:
        return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
      case moDragLeft:
        return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
      case moDragTopRight:
        return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
      case moDragBottomRight:
        return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
      case moDragRight:
        return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
      case moDragTop:
        return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
      case moDragBottom:
        return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
      default:
        return Platform.getCustomCursor(pane, Platform.LASSO, 0, null);
    }
  }

  /**
   * Builds the outline of a pasted image from its alpha channel: pixels are packed into a
   * one-bit-per-pixel bitmap, traced into polygons by Region, and those polygons are merged by
   * union.
   */
  private MyPolygon getSelectionBounds(int[] pixels, int width, int height) {
    MyPolygon p = new MyPolygon();
    boolean someSelected = false;
    // Each row is padded to whole bytes; width 10 gives (10+7)/8 = 2 bytes per row.
    int bitmapWidth = (width + 7) / 8;
    byte[] bitmap = new byte[bitmapWidth * height];
    for (int v = 0; v < height; v++) {
      int pixelOffset = v * width;
      int bitmapOffset = v * bitmapWidth;
      int bitCount = 0;
      for (int h = 0; h < width; h++) {
        bitmap[bitmapOffset] <<= 1;
        // Any pixel with nonzero alpha counts as selected.
        if ((pixels[pixelOffset+h] & 0xff000000) != 0) {
          bitmap[bitmapOffset] |= 1;
          someSelected = true;
        }
        bitCount++;
        if (bitCount == 8) {
          bitCount = 0;
          bitmapOffset++;
        }
      }
      // Left-aligns a partly filled last byte; with width 10 the last byte has 2 bits and is
      // shifted by 6.
      if (bitCount != 0)
        bitmap[bitmapOffset] <<= 8 - bitCount;
    }
    if (someSelected) {
      Region r = new Region(bitmap, width, height, true, false);
      Vector polygons = r.toPolygons();
      p = (MyPolygon)polygons.elementAt(0);
      for (int i = 1; i < polygons.size(); i++) {
        p = p.union((MyPolygon)polygons.elementAt(i));
      }
    } else {
      // With no opaque pixel at all, the whole image rectangle is used as the outline.
      p.addPoint(0, 0);
      p.addPoint(width, 0);
      p.addPoint(width, height);
      p.addPoint(0, height);
    }
    return p;
  }

  protected Rectangle getSelectionRectangle() {
    if (!activeSelection) return new Rectangle(0, 0, 0, 0);
    else return scaledSelectionBounds.getBounds();
  }

  protected boolean inSelection(int px, int py) {
    if (!activeSelection) return false;
    return scaledSelectionBounds.contains(px, py);
  }

  /**
   * Only a floating image can be moved; the old area is repainted, the position and outline are
   * shifted, and the new area is repainted.
   */
  protected void moveSelection(int dx, int dy) {
    if (pane != null && dragImage != null) {
      Rectangle r = scaledSelectionBounds.getBounds();
      pane.repaint(r.x - 2, r.y - 2, r.width + editSize + 1, r.height + editSize + 1);
      dragLeft += dx;
      dragTop += dy;
      scaledSelectionBounds.translate(dx, dy);
      r.translate(dx, dy);
      activeSelection = true;
      startMarchingAnts();
      pane.repaint(r.x - 2, r.y - 2, r.width + editSize + 1, r.height + editSize + 1);
    }
  }

  /**
   * Moves the outline by the same offset that is handed to the superclass nudge.
   */
  protected void nudge(Paint_2 paint, int dx, int dy) throws MyException {
    scaledSelectionBounds.translate(dx, dy);
    super.nudge(paint, dx, dy);
  }

  /**
   * Turns clipboard pixels into a floating selection placed at the last copy position, with its
   * outline traced from the pixels' alpha.
   */
  public boolean pasteObject(int[] pixels, int width, int height) throws MyException {
    dragWidth = width;
    dragHeight = height;
    aspect = (double)dragWidth / dragHeight;
    dragLeft = copyDragLeft;
    dragTop = copyDragTop;
    dragImage = Platform.createImage(dragWidth, dragHeight, pixels);
    activeSelection = dragImage != null;
    if (activeSelection) {
      selectionBounds = getSelectionBounds(pixels, width, height);
      // The traced outline is in image coordinates, so it is moved to the paste position.
      selectionBounds.translate(dragLeft, dragTop);
      Rectangle bounds = selectionBounds.getBounds();
      scaledSelectionBounds = (MyPolygon)selectionBounds.clone();
      // Transparent margins make the outline's bounds start inside the image; if the first opaque
      // column is 3, bounds.x is dragLeft+3 and the scaled outline is shifted back by 3 to line up
      // with the drag rectangle.
      if (dragLeft != bounds.x || dragTop != bounds.y)
        scaledSelectionBounds.translate(dragLeft - bounds.x, dragTop - bounds.y);
      if (dragWidth != bounds.width || dragHeight != bounds.height)
        scaledSelectionBounds.setSize(dragWidth, dragHeight);
      startMarchingAnts();
    }
    if (observer == null) observer = new SimpleObserver();
    if (pane != null) pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
    return activeSelection;
  }

  /**
   * Re-establishes a floating selection from a given image at (x,y), first drawing restore at that
   * spot into the permanent graphics; failures to switch to the lasso tool are ignored.
   */
  protected void pickUpDragImage(Paint_2 paint, Graphics perm, Image restore, Image dragImage, int x, int y) {
    try {
      paint.setTool(Paint_2.toolLasso);
    } catch (Exception e) {}
    if (observer == null) observer = new SimpleObserver();
    if (restore != null) {
      perm.drawImage(restore, x, y, observer);
    }
    Select.dragImage = dragImage;
    Select.dragLeft = x;
    Select.dragTop = y;
    dragWidth = dragImage.getWidth(observer);
    dragHeight = dragImage.getHeight(observer);
    aspect = (double)dragWidth / dragHeight;
    activeSelection = true;
    selectionBounds = (MyPolygon)selectionBounds.clone();
    scaledSelectionBounds = (MyPolygon)scaledSelectionBounds.clone();
    startMarchingAnts();
  }

  /**
   * After the superclass handles the event, a press outside the selection with an image loaded
   * increases maxX and maxY by one; these limits clip the sizes used in startDrag and copyObject.
   */
  public void processMouseEvent(Paint_2 paint, MouseEvent e) throws MyException {
    super.processMouseEvent(paint, e);
    if (e.getID() == MouseEvent.MOUSE_PRESSED && !inSelection(e.getX(), e.getY()) && image != null) {
      maxY++;
      maxX++;
    }
  }

  /**
   * Repaints the finished outline's bounds, or the in-progress point box if there is none, with a
   * margin for the handles; an area with zero width or height is skipped.
   */
  protected void repaintRect() {
    if (pane != null) {
      int left, top, width, height;
      if (scaledSelectionBounds != null) {
        Rectangle bounds = scaledSelectionBounds.getBounds();
        left = bounds.x;
        top = bounds.y;
        width = bounds.width;
        height = bounds.height;
      } else {
        left = x1;
        top = y1;
        width = x2 - x1;
        height = y2 - y1;
      }
      if (width > 0 && height > 0)
        pane.repaint(100, left - 2, top - 2, width + editSize + 1, height + editSize + 1);
    }
  }

  protected void recordUndoDrag(Paint_2 paint, int dx, int dy) throws MyException {
    SiteBase site = paint.getSite();
    PaintUndoDrag undo = new PaintUndoDrag(site, this, dx, dy, selectionBounds, scaledSelectionBounds);
    site.addEdit(undo);
  }

  /**
   * The parameters share names with the static polygon fields, so the fields are set through the
   * class name; the clones are stored, not the passed objects.
   */
  protected void resetDragImage(Paint_2 paint, Image dragImage, int x, int y, MyPolygon selectionBounds, MyPolygon scaledSelectionBounds) {
    try {
      paint.setTool(Paint_2.toolLasso);
    } catch (Exception e) {}
    if (observer == null) observer = new SimpleObserver();
    Select.dragImage = dragImage;
    Select.dragLeft = x;
    Select.dragTop = y;
    dragWidth = dragImage.getWidth(observer);
    dragHeight = dragImage.getHeight(observer);
    aspect = (double)dragWidth / dragHeight;
    activeSelection = true;
    Lasso.selectionBounds = (MyPolygon)selectionBounds.clone();
    Lasso.scaledSelectionBounds = (MyPolygon)scaledSelectionBounds.clone();
    startMarchingAnts();
  }

  /**
   * Only a floating image is resized; once the superclass has set the new size, the outline is
   * scaled to match.
   */
  protected void resizeSelection(int left, int top, int width, int height) throws MyException {
    if (port1 == null || image == null || dragImage == null) return;
    super.resizeSelection(left, top, width, height);
    Rectangle bounds = scaledSelectionBounds.getBounds();
    if (dragWidth != bounds.width || dragHeight != bounds.height)
      scaledSelectionBounds.setSize(dragWidth, dragHeight);
  }

  protected void setSelectionBounds(MyPolygon bounds, MyPolygon scaledBounds) {
    selectionBounds = (MyPolygon)bounds.clone();
    scaledSelectionBounds = (MyPolygon)scaledBounds.clone();
  }

  /**
   * Records the press position, and on the first drag of a selection still in the canvas lifts its
   * pixels into dragImage, clipped to maxX and maxY and masked by the outline.
   */
  protected void startDrag(Paint_2 paint, int mx, int my, boolean copyImage) throws MyException {
    if (image == null) return;
    dragX = mx;
    startDragX = mx;
    dragY = my;
    startDragY = my;
    if (dragImage == null) {
      Rectangle dragRect = scaledSelectionBounds.getBounds();
      dragLeft = dragRect.x;
      dragTop = dragRect.y;
      dragWidth = Math.min(dragRect.width + 1, maxX - dragLeft);
      dragHeight = Math.min(dragRect.height + 1, maxY - dragTop);
      aspect = (double)dragWidth / dragHeight;
      ImageGrabber grabber = new ImageGrabber(image, dragLeft, dragTop, dragWidth, dragHeight, scaledSelectionBounds);
      dragImage = grabber.getImage();
      // When moving rather than copying, the covered area is saved in an undo edit and then
      // whitened; if the undo edit fails, the error is reported and the clear still goes ahead.
      if (!copyImage && port2 != null) {
        try {
          SiteBase site = paint.getSite();
          ImageWithLocation selectionImage = getSelectionArea();
          PaintUndoSelection undo = new PaintUndoSelection(site, paint, this, port2, selectionImage.x, selectionImage.y, selectionImage.image, dragImage, selectionBounds, scaledSelectionBounds);
          site.addEdit(undo);
        } catch (MyException me) {
          me.reportError();
        }
        clear(port2, scaledSelectionBounds);
      }
    }
  }

  /**
   * Commits any previous selection, then starts a new point list at the press position with a
   * zero-size box; the ants start at once so the outline animates while it is drawn.
   */
  protected void startSelection(Paint_2 paint, int mx, int my) {
    flush(paint, port1, port2);
    xPoints = new Vector(10, 10);
    xPoints.addElement(new Integer(mx));
    x2 = x1 = mx;
    yPoints = new Vector(10, 10);
    yPoints.addElement(new Integer(my));
    y2 = y1 = my;
    scaledSelectionBounds = null;
    selectionBounds = null;
    active = true;
    startMarchingAnts();
  }
}
