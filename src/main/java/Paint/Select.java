/*
 * Implements a rectangular selection tool for a paint canvas. The user drags out a rectangle,
 * which can then be moved, resized by eight handles, nudged with the arrow keys, deleted, copied
 * to a scrap frame or pasted. Before the first move or resize, startDrag lifts the selected pixels
 * into a floating drag image; for a move it also fills the hole with white on port2. paint draws
 * that floating image over the canvas until endDrag or dropSelection stamps it down. The selection
 * geometry, the floating image and the active flag are static, so all Select instances share them;
 * moves, resizes, deletes and pickups are recorded as undoable edits on the paint's site, and a
 * Swing timer animates the marching-ants outline.
 */
package Paint;

import Wolf.WolfBase;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.Timer;

public class Select extends PaintTool {

   /**
    * Pairs an excerpted image with the top-left position it was taken from, so an undo edit can
    * put it back; image stays null when nothing was excerpted.
    */
   protected class ImageWithLocation {
      Image image;
      int x;
      int y;
   }

   /**
    * True only while the mouse is dragging out a new rectangle: startSelection sets it and
    * finishSelection clears it. activeSelection, by contrast, stays set after release.
    */
   protected boolean active = false;
   /**
    * Static and so shared by every instance; true while a finished selection exists, which enables
    * its outline, its handles and the key and mouse commands on it.
    */
   protected static boolean activeSelection = false;

   /**
    * Width divided by height of the selection; proportional corner drags use it to keep the shape,
    * and free drags update it.
    */
   protected double aspect;

   /**
    * Origin of the last copy, reused by pasteObject(int[], int, int) so the paste lands where the
    * copy was taken.
    */
   protected static int copyDragLeft;
   protected static int copyDragTop;
   /**
    * Floating pixels lifted off the canvas. While this is non-null, dragLeft, dragTop, dragWidth
    * and dragHeight say where it is drawn, and the selection rectangle follows them instead of the
    * corner fields.
    */
   protected static Image dragImage = null;
   protected static int dragLeft;
   protected static int dragTop;
   protected static int dragWidth;
   protected static int dragHeight;
   /**
    * Last mouse position handled by doDragOrSize, used to turn each motion event into a delta.
    */
   protected int dragX;
   protected int dragY;

   /**
    * Padding added to repaint regions so the handles, which stick out past the rectangle, are
    * redrawn as well.
    */
   protected static final int editSize = 5;

   protected Image image = null;
   /**
    * Set by processKeyEvent when the last key press changed the selection, and read through
    * recentKeyChange.
    */
   protected boolean keyChange = false;
   /**
    * Last valid column and row of image, set by setMax; with no image both are Integer.MAX_VALUE,
    * so clamping never limits.
    */
   protected int maxX;
   protected int maxY;
   /**
    * Set when a floating image has been stamped down since the last press, and read through
    * recentChange.
    */
   protected boolean mouseUpChange;

   protected static SimpleObserver observer = null;

   protected Container pane; // drawing pane

   /**
    * Geometry at the mouse press, kept so the release can record a resize edit holding both the
    * old and the new rectangle.
    */
   protected static int startDragLeft;
   protected static int startDragTop;
   protected static int startDragWidth;
   protected static int startDragHeight;

   /**
    * Mouse operation codes; getCommand picks one from where a press lands, doDragOrSize acts on it
    * and getCursor maps it to a cursor.
    */
   protected static final int moNone = 0;
   protected static final int moMove = 1;
   protected static final int moDragTopLeft = 2;
   protected static final int moDragBottomLeft = 3;
   protected static final int moDragLeft = 4;
   protected static final int moDragTopRight = 5;
   protected static final int moDragBottomRight = 6;
   protected static final int moDragRight = 7;
   protected static final int moDragTop = 8;
   protected static final int moDragBottom = 9;

   /**
    * Operation in progress between press and release; moNone when idle or while drawing a new
    * rectangle.
    */
   private int command = moNone;

   /**
    * Press position, the origin of the total offset recorded as one move edit on release.
    */
   protected int startDragX;
   protected int startDragY;

   /**
    * Set when Shift is held as a new rectangle is started, which makes adjustSelection keep it
    * square.
    */
   private boolean forceSquare;
   /**
    * startX and startY anchor the rectangle being dragged out, and x and y hold its opposite
    * corner; both corners are inclusive pixels, and the fields are static and shared.
    */
   private static int startX, startY, x, y;

   /**
    * Advanced on each timer tick to shift the dash pattern of the outline.
    */
   protected int antOffset;
   private Timer antTimer = null;

   /**
    * Moves the free corner to (mx, my). With forceSquare the longer side is cut to the shorter
    * one: anchor (10, 10) and mouse (30, 18) give dx 20 and dy 8, so mx becomes 10 + 8 and the
    * corner is (18, 18).
    */
   protected void adjustSelection(int mx, int my) {
      if (forceSquare) {
         if (abs(startX - mx) > abs(startY - my)) {
            if (startX < mx)
               mx = startX + abs(startY - my);
            else
               mx = startX - abs(startY - my);
         } else {
            if (startY < my)
               my = startY + abs(startX - mx);
            else
               my = startY - abs(startX - mx);
         }
      }

      // Repaints only when the corner moved, covering both the old and the new rectangle so no
      // stale outline is left.
      if (x != mx || y != my) {
         repaintRect(x, y);
         repaintRect(mx, my);
         x = mx;
         y = my;
      }
   }

   public boolean canCopyObject() {
      return activeSelection;
   }

   /**
    * Deletes the selected pixels. If they were never lifted, their area is recorded through
    * paint.undo and filled white on both ports. If they float, the hole was already filled by
    * startDrag, so only the floating image is recorded as a delete edit. Either way the selection
    * ends.
    */
   public void clear(final Paint_2 paint) throws MyException {
      if (!activeSelection) {
         return;
      }
      if (dragImage == null) {
         dragLeft = min(startX, x);
         dragTop = min(startY, y);
         // Both corners are inclusive, so corners at columns 10 and 14 give a width of 5.
         dragWidth = abs(startX - x) + 1;
         dragHeight = abs(startY - y) + 1;
         try {
            paint.undo(dragLeft, dragTop, dragWidth, dragHeight);
         } catch (MyException me) {
            me.reportError();
         }
         aspect = dragWidth / (double) dragHeight;
         // Fill the hole left by the selection on both ports.
         if (port1 != null) {
            port1.setColor(Color.white);
            port1.fillRect(dragLeft, dragTop, dragWidth, dragHeight);
         }
         if (port2 != null) {
            port2.setColor(Color.white);
            port2.fillRect(dragLeft, dragTop, dragWidth, dragHeight);
         }
      } else {
         // The white fill already happened when the pixels were lifted, so nothing is drawn here;
         // the floating image is only recorded so undo can bring it back.
         if (port1 != null && image != null) {
            // Record the deleted drag image as an undoable edit.
            if (dragImage != null) {
               SiteBase site = paint.getSite();
               PaintUndoDragDelete undo = new PaintUndoDragDelete(site, paint, this, dragImage, dragLeft, dragTop);
               site.addEdit(undo);
             }
            // Erase the selection.
            if (pane != null)
               pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
         }
      }
      // Dropping the floating image without stamping it is what deletes those pixels from the
      // picture.
      command = moNone;
      dragImage = null;
      activeSelection = false;
      stopMarchingAnts();
      paint.setDirty(true);
      if (pane != null) {
         pane.repaint(dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
      }
   }

   /**
    * Ends the selection and discards any floating image without stamping it or recording an edit.
    */
   public void clearSelection() {
      if (activeSelection) {
         command = moNone;
         dragImage = null;
         activeSelection = false;
         stopMarchingAnts();
         if (pane != null) {
            pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
         }
      }
   }

   /**
    * Writes the selection's width, height and the name of a temporary pixel file to the scrap
    * frame out, adds that name to files, and returns an image of the selection. Pixels come from
    * the canvas if nothing was lifted, from the floating image at its own size, or from a
    * smooth-scaled copy if the selection was resized. Returns null when there is no active
    * selection.
    */
   public Image copyObject(StringBuffer out, Vector files) throws MyException {
      if (!activeSelection) {
         return null;
      }
      try {
         if (dragImage == null) {
            dragLeft = min(startX, x);
            dragTop = min(startY, y);
            dragWidth = abs(startX - x) + 1;
            dragHeight = abs(startY - y) + 1;
            aspect = dragWidth / (double) dragHeight;
            if (dragWidth < 1 || dragHeight < 1)
               return null;
         }

         // Capture the selected part of the image into a pixel array, and save as a temporary file.

         int[] pixels = new int[dragWidth * dragHeight];
         Image scaled = null;
         Image copyImage = image;
         if (observer == null) {
            observer = new SimpleObserver();
         }
         if (dragImage == null) {
            // getDataElements fills the int array only when each pixel is one raster element;
            // other images go through PixelGrabber.
            if (image instanceof BufferedImage && ((BufferedImage)image).getRaster().getNumDataElements() == 1) {
               // Read the pixels directly from a raster with one data element per pixel.
               ((BufferedImage)image).getRaster().getDataElements(dragLeft, dragTop, dragWidth, dragHeight, pixels);
            } else {
               PixelGrabber grabber
                  = new PixelGrabber(image, dragLeft, dragTop, dragWidth, dragHeight, pixels, 0, dragWidth);
               if (!grabber.grabPixels()) {
                  // grabPixels returns false when the grab was aborted or failed, so the copy
                  // stops here.
                  throw new MyException(null, 0);
               }
            }
         } else if (dragImage.getWidth(observer) == dragWidth && dragImage.getHeight(observer) == dragHeight) {
            copyImage = dragImage;
            PixelGrabber grabber = new PixelGrabber(dragImage, 0, 0, dragWidth, dragHeight, pixels, 0, dragWidth);
            if (!grabber.grabPixels()) {
               throw new MyException(null, 0);
            }
         } else {
            // After a resize, the image is scaled to the current rectangle first, so the pixel
            // count matches dragWidth times dragHeight.
            scaled = dragImage.getScaledInstance(dragWidth, dragHeight, Image.SCALE_SMOOTH);
            PixelGrabber grabber = new PixelGrabber(scaled, 0, 0, dragWidth, dragHeight, pixels, 0, dragWidth);
            if (!grabber.grabPixels()) {
               throw new MyException(null, 0);
            }
            copyImage = scaled;
         }
         Image result = null;
         // A scaled image already has the right size and is returned as is. Otherwise the source
         // is drawn into a new image the size of the selection. When the source is the whole
         // canvas it is shifted by minus dragLeft and minus dragTop, so with dragLeft 40, canvas
         // column 40 lands at column 0.
         if (scaled != null) {
            result = scaled;
         } else {
            result = Platform.createImage(new JLabel(), dragWidth, dragHeight);
            Graphics g = result.getGraphics();
            g.drawImage(copyImage, dragImage == null ? -dragLeft : 0, dragImage == null ? -dragTop : 0, observer);
            g.dispose();
         }

         // The frame holds the width, then the height, then the temporary file name; a reader must
         // take them in this order.
         ScrapOutputFrame imagFrame = new ScrapOutputFrame(out, getImageID());
         imagFrame.writeInt(dragWidth);
         imagFrame.writeInt(dragHeight);

         String name = writePixelArray(pixels);

         // files is a vector of pathnames of the temporary files that belong to the copy.
         files.addElement(name);
         imagFrame.writeString(name);

         // Remembers where the copy came from, so a later paste of these pixels returns there.
         copyDragLeft = dragLeft;
         copyDragTop = dragTop;
         
         imagFrame.close();
         
         return result;
      } catch (Exception ex) {
         throw new MyException(ex, MyException.errCantGrabPixels);
      }
   }

   /**
    * Handles one mouse motion during a move or resize. The delta since the last event is applied
    * for a move or an edge drag. A corner drag builds the new rectangle from the mouse position
    * and the fixed opposite corner. forceProportional is true when Shift is not held, so corner
    * drags keep the aspect unless Shift is pressed.
    */
   protected void doDragOrSize(final Paint_2 paint, int mx, int my, boolean forceProportional) throws MyException {
      if (mx != dragX || my != dragY) {
         int dx = mx - dragX;
         int dy = my - dragY;
         switch (command) {
            case moMove:
               moveSelection(dx, dy);
               break;
            case moDragTopLeft:
               {
                  int x, y, w, h;
                  // Once the mouse crosses the fixed bottom or right edge, the rectangle collapses
                  // to 1 by 1 at the bottom-right corner instead of flipping.
                  if (mx <= dragLeft + dragWidth - 1
                   && my <= dragTop + dragHeight - 1) {
                     // With dragLeft 10 and width 50, the right edge is column 59; the mouse at
                     // column 20 gives width 40 and left 20.
                     w = dragWidth - (mx - dragLeft);
                     h = dragHeight - (my - dragTop);
                     x = mx;
                     y = my;
                     if (forceProportional) {
                        // The side that is too long for the aspect is cut, and the top or left is
                        // moved so the bottom-right stays put. With aspect 2, w 40 and h 30, 40/30
                        // is below 2, so h becomes 20 and y moves down by 10.
                        if (w / (double) h < aspect) {
                           int h0 = h;
                           h = (int) (w / aspect);
                           y = y - h + h0;
                        } else {
                           int w0 = w;
                           w = (int) (aspect * h);
                           x = x - w + w0;
                        }
                     } else {
                        // A free drag resets aspect, so a later proportional drag keeps this new
                        // shape.
                        aspect = w / (double) h;
                     }
                  } else {
                     x = dragLeft + dragWidth - 1;
                     w = 1;
                     y = dragTop + dragHeight - 1;
                     h = 1;
                  }
                  resizeSelection(x, y, w, h);
               }
               break;
            // The top stays fixed here, so cutting the height needs no move; cutting the width
            // moves x so the right edge stays put.
            case moDragBottomLeft:
               {
                  int x, w, h;
                  if (mx <= dragLeft + dragWidth - 1
                   && my >= dragTop + 1) {
                     w = dragWidth - (mx - dragLeft);
                     h = my - dragTop;
                     x = mx;
                     if (forceProportional) {
                        if (w / (double) h < aspect) {
                           h = (int) (w / aspect);
                        } else {
                           int w0 = w;
                           w = (int) (aspect * h);
                           x = x - w + w0;
                        }
                     } else {
                        aspect = w / (double) h;
                     }
                  } else {
                     x = dragLeft + dragWidth - 1;
                     w = 1;
                     h = 1;
                  }
                  resizeSelection(x, dragTop, w, h);
               }
               break;
            // Edge drags apply the raw delta, and resizeSelection keeps each side at least 1;
            // aspect is then read back from the stored size.
            case moDragLeft:
               resizeSelection(dragLeft + dx, dragTop, dragWidth - dx, dragHeight);
               aspect = dragWidth / (double) dragHeight;
               break;
            // The left stays fixed here, so cutting the height moves y to keep the bottom edge in
            // place.
            case moDragTopRight:
               {
               int w, y, h;
               if (mx >= dragLeft + 1
                && my <= dragTop + dragHeight - 1) {
                  w = mx - dragLeft;
                  h = dragHeight - (my - dragTop);
                  y = my;
                  if (forceProportional) {
                     if (w / (double) h < aspect) {
                        int h0 = h;
                        h = (int) (w / aspect);
                        y = y - h + h0;
                     } else {
                        w = (int) (aspect * h);
                     }
                  } else {
                     aspect = w / (double) h;
                  }
               } else {
                  w = 1;
                  y = dragTop + dragHeight - 1;
                  h = 1;
               }
               resizeSelection(dragLeft, y, w, h);
               }
               break;
            // The top-left stays fixed, so only the width and height change.
            case moDragBottomRight:
               {
                  int w, h;
                  if (mx >= dragLeft + 1
                   && my >= dragTop + 1) {
                     w = mx - dragLeft;
                     h = my - dragTop;
                     if (forceProportional) {
                        if (w / (double) h < aspect) {
                           h = (int) (w / aspect);
                        } else {
                           w = (int) (aspect * h);
                        }
                     } else {
                        aspect = w / (double) h;
                     }
                  } else {
                     w = 1;
                     h = 1;
                  }
                  resizeSelection(dragLeft, dragTop, w, h);
               }
               break;
            case moDragRight:
               resizeSelection(dragLeft, dragTop, dragWidth + dx, dragHeight);
               aspect = dragWidth / (double) dragHeight;
               break;
            case moDragTop:
               resizeSelection(dragLeft, dragTop + dy, dragWidth, dragHeight - dy);
               aspect = dragWidth / (double) dragHeight;
               break;
            case moDragBottom:
               resizeSelection(dragLeft, dragTop, dragWidth, dragHeight + dy);
               aspect = dragWidth / (double) dragHeight;
               break;
            default:
               break;
            }
         // Updated only when the mouse moved, so the next delta is measured from this event.
         dragX = mx;
         dragY = my;
         paint.setDirty(true);
      }
   }

   /**
    * Draws a 5 by 5 black square with a 3 by 3 white centre around (x, y); the local editSize of 2
    * is the half-width and hides the field of the same name.
    */
   private void drawResizeHandle(Graphics g, int x, int y) {
      int editSize = 2;
      g.setColor(Color.black);
      g.fillRect(x - editSize, y - editSize, 5, 5);
      g.setColor(Color.white);
      g.fillRect(x - editSize + 1, y - editSize + 1, 3, 3);
   }

   /**
    * Places handles at the four corners and at the midpoint of each side.
    */
   protected void drawResizeHandles(Graphics g, int x, int y, int width, int height) {
      drawResizeHandle(g, x, y);
      drawResizeHandle(g, x + (width / 2), y);
      drawResizeHandle(g, x + width, y);
      drawResizeHandle(g, x, y + (height / 2));
      drawResizeHandle(g, x + width, y + (height / 2));
      drawResizeHandle(g, x, y + height);
      drawResizeHandle(g, x + (width / 2), y + height);
      drawResizeHandle(g, x + width, y + height);
   }

   protected void drawSelection(Graphics g) {
      Rectangle sr = getSelectionRectangle();
      Utils.drawAntRect(g, antOffset, sr.x, sr.y, sr.width, sr.height);
      drawResizeHandles(g, sr.x, sr.y, sr.width, sr.height);
   }

   /**
    * Stamps the floating image onto port2 at its current, possibly resized, rectangle without
    * recording an edit, then discards it.
    */
   protected void dropSelection() {
      if (port2 != null && dragImage != null) {
         if (observer == null) {
            observer = new SimpleObserver();
         }
         if (port2 != null && dragImage != null) {
            port2.drawImage(dragImage, dragLeft, dragTop, dragWidth, dragHeight, observer);
         }
         if (pane != null) {
            pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
         }
         mouseUpChange = true;
      }
      // flush releases the resources the image holds before the reference is dropped.
      if (dragImage != null) {
         dragImage.flush();
         dragImage = null;
      }
   }

   /**
    * Stamps the floating image onto perm, but only while undoCount is 0, recording an edit that
    * holds both the excerpt under the image and the image itself. If the edit cannot be made, the
    * error is reported and the floating image is discarded without being drawn.
    */
   protected void endDrag(Paint_2 paint, Graphics perm) {
      if (perm != null && dragImage != null && undoCount == 0) {
         try {
            SiteBase site = paint.getSite();
            // Excerpted before the stamp below, so the edit keeps what lay under the floating
            // image.
            ImageWithLocation replacedImage = getSelectionArea();
            PaintUndoEndDrag undo = new PaintUndoEndDrag(site, paint, this, perm, replacedImage.x, replacedImage.y, replacedImage.image, dragImage);
            site.addEdit(undo);
            if (observer == null) {
               observer = new SimpleObserver();
            }
            if (perm != null && dragImage != null) {
               perm.drawImage(dragImage, dragLeft, dragTop, dragWidth, dragHeight, observer);
            }
            dragImage = null;
            if (pane != null) {
               pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
            }
            mouseUpChange = true;
         } catch (MyException me) {
            me.reportError();
         }
         // An image is still set here only when the edit failed before the stamp.
         if (dragImage != null) {
            dragImage.flush();
            dragImage = null;
         }
      }
   }

   /**
    * Keeps the rectangle as a selection only if both sides span more than one pixel. A press and
    * release a single pixel apart just repaint to erase the outline. Any throwable is logged, and
    * active is cleared in every case.
    */
   protected void finishSelection(int mx, int my) {
      try {
         if (Math.abs(x - startX) > 1 && Math.abs(y - startY) > 1) {
            activeSelection = true;
            startMarchingAnts();
         } else {
            repaintRect();
         }
      } catch (Throwable t) {
         Session.logIgnoredException(t);
      } finally {
         active = false;
      }
   }

   /**
    * Ends any active selection and, if pixels float, stamps them onto perm through endDrag;
    * startSelection calls this before a new rectangle begins.
    */
   protected void flush(final Paint_2 paint, Graphics temp, Graphics perm) {
      if (activeSelection) {
         stopMarchingAnts();
         repaintRect(x, y);
         activeSelection = false;
      }
      if (dragImage != null) {
         endDrag(paint, perm);
      }
   }

   /**
    * Hit-tests a press against the active selection, with a band of editSize / 2 = 2 pixels around
    * each edge. For a rectangle at x 100 and width 50, columns 98 to 102 are the left band, 103 to
    * 147 the middle and 148 to 152 the right band. The rows split the same way.
    */
   protected int getCommand(Point p) {
      int command = moNone;
      if (activeSelection) {
         // Check for a mouse click on a control handle or inside the selection rectangle.
         Rectangle sr = getSelectionRectangle();
         int mx = p.x;
         int my = p.y;
         int halfWidth = editSize / 2;
         if (mx >= sr.x - halfWidth && mx <= sr.x + sr.width + halfWidth
          && my >= sr.y - halfWidth && my <= sr.y + sr.height + halfWidth) {
            if (mx <= sr.x + halfWidth) {
               if (my <= sr.y + halfWidth) {
                  command = moDragTopLeft;
               } else if (my < sr.y + sr.height - halfWidth) {
                  command = moDragLeft;
               } else {
                  command = moDragBottomLeft;
               }
            } else if (mx < sr.x + sr.width - halfWidth) {
               if (my <= sr.y + halfWidth) {
                  command = moDragTop;
               } else if (my >= sr.y + sr.height - halfWidth) {
                  command = moDragBottom;
               }
            } else if (my <= sr.y + halfWidth) {
               command = moDragTopRight;
            } else if (my < sr.y + sr.height - halfWidth) {
               command = moDragRight;
            } else {
               command = moDragBottomRight;
            }
            // A press inside the rectangle but off every handle moves the selection.
            if (command == moNone) {
               if (inSelection(mx, my)) {
                  command = moMove;
               }
            }
         }
      }
      return command;
   }

   /**
    * During an operation the cursor follows its command, so it does not change as the mouse
    * crosses other zones; when idle, the point is hit-tested.
    */
   public Cursor getCursor(Point p) {
      int c = command;
      if (c == moNone) {
         c = getCommand(p);
      }
      switch (c) {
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
            return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
      }
   }

   /**
    * Tag that marks image frames in the scrap format.
    */
   public static String getImageID() {
      return "pimg";
   }

   /**
    * Clips the drag rectangle to the image (not to maxX, which the lasso keeps one past the last
    * column); e.g. dragLeft -10 with width 50 becomes x 0, width 40. When nothing overlaps, image
    * stays null and x, y stay 0.
    */
   protected ImageWithLocation getSelectionArea() throws MyException {
      ImageWithLocation selectedImage = new ImageWithLocation();

      selectedImage.image = null;
      if (dragImage != null) {
         int x = dragLeft;
         int y = dragTop;
         int width = dragWidth;
         int height = dragHeight;

         // Truncate the selection to fit the area being excerpted from.
         if (x < 0) {
            width += x;
            x = 0;
         }
         if (x > maxX) {
            width = 0;
         } else if (x + width > image.getWidth(observer)) {
            width = image.getWidth(observer) - x;
         }

         if (y < 0) {
            height += y;
            y = 0;
         }
         if (y > maxY) {
            height = 0;
         } else if (y + height > image.getHeight(observer)) {
            height = image.getHeight(observer) - y;
         }
         if (width > 0 && height > 0) {
            ImageGrabber grabber = new ImageGrabber(image, x, y, width, height);

            selectedImage.image = grabber.getImage();
            selectedImage.x = x;
            selectedImage.y = y;
         }
      }

      return selectedImage;
   }

   /**
    * For a rectangle not yet lifted, the width is the plain difference of the corners with no plus
    * 1, so corners 10 and 14 give width 4 and the outline runs along the corner pixels themselves.
    */
   protected Rectangle getSelectionRectangle() {
      int left, top, width, height;

      if (dragImage != null) {
         left = dragLeft;
         top = dragTop;
         width = dragWidth;
         height = dragHeight;
      } else {
         left = Math.min(x, startX);
         top = Math.min(y, startY);
         width = Math.abs(x - startX);
         height = Math.abs(y - startY);
      }
      return new Rectangle(left, top, width, height);
   }

   /**
    * Both tests include the far edge; for a floating image that edge is dragLeft + dragWidth, one
    * past its last column.
    */
   protected boolean inSelection(int px, int py) {
      if (!activeSelection) {
         return false;
      }
      if (dragImage == null) {
         if (min(startX, x) <= px && px <= max(startX, x)
          && min(startY, y) <= py && py <= max(startY, y)) {
            return true;
         } else {
            return false;
         }
      }

      if (dragLeft <= px && px <= dragLeft + dragWidth
       && dragTop <= py && py <= dragTop + dragHeight) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Acts only on a floating image: repaints the old area, shifts the origin, then repaints the
    * new area so no trace of the old outline remains.
    */
   protected void moveSelection(int dx, int dy) throws MyException {
      if (pane != null && dragImage != null) {
         pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
         dragLeft += dx;
         dragTop += dy;
         aspect = dragWidth / (double) dragHeight;
         activeSelection = true;
         startMarchingAnts();
         pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
      }
   }

   /**
    * Moves the selection by one key step. If the pixels are not yet lifted, startDrag lifts them
    * as a move, filling the hole and recording that edit. command is then reset so the cursor
    * logic stays idle. Each step records its own drag edit.
    */
   protected void nudge(Paint_2 paint, int dx, int dy) throws MyException {
      if (activeSelection) {
         if (dragImage == null) {
            startDrag(paint, 0, 0, false);
            command = moNone;
         }
         moveSelection(dx, dy);
         recordUndoDrag(paint, dx, dy);
         if (pane != null) {
            pane.repaint();
         }
      }
   }

   /**
    * Draws the floating image scaled to the current rectangle, then the outline and handles over
    * it.
    */
   public void paint(Graphics g) {
      if (dragImage != null) {
         if (observer == null) {
            observer = new SimpleObserver();
         }
         g.drawImage(dragImage, dragLeft, dragTop, dragWidth, dragHeight, observer);
      }
      if (active || activeSelection) {
         drawSelection(g);
      }
   }

   /**
    * Makes image the floating selection, centred on the canvas without taking any canvas pixels.
    * With maxX 399 and an image 100 wide, dragLeft is (399 - 100) / 2 = 149. The corner fields are
    * set so a later fallback to them spans the same area.
    */
   public boolean pasteImage(Image image) throws MyException {
      if (observer == null) {
         observer = new SimpleObserver();
      }
      dragWidth = image.getWidth(observer);
      dragHeight = image.getHeight(observer);
      aspect = dragWidth / (double) dragHeight;
      setMax();
      dragLeft = (maxX - dragWidth) / 2;
      dragTop = (maxY - dragHeight) / 2;
      dragImage = image;
      activeSelection = dragImage != null;
      if (activeSelection) {
         x = dragLeft;
         startX = x + dragWidth;
         y = dragTop;
         startY = y + dragHeight;
         startMarchingAnts();
      }
      if (observer == null) {
         observer = new SimpleObserver();
      }
      // Repaint the area of the pasted selection.
      if (pane != null)
         pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
      return activeSelection;
   }

   /**
    * Pasting from a scrap frame is not handled here; false means nothing was pasted.
    */
   public boolean pasteObject(ScrapInputFrame in) throws MyException {
      return false;
   }

   /**
    * Rebuilds a floating image from raw pixels and places it at the origin of the last copy.
    */
   public boolean pasteObject(final int[] pixels, final int width, final int height) throws MyException {
      dragWidth = width;
      dragHeight = height;
      aspect = dragWidth / (double) dragHeight;
      dragLeft = copyDragLeft;
      dragTop = copyDragTop;
      dragImage = Platform.createImage(dragWidth, dragHeight, pixels);
      activeSelection = dragImage != null;
      if (activeSelection) {
         x = dragLeft;
         startX = x + dragWidth;
         y = dragTop;
         startY = y + dragHeight;
         setMax();
         startMarchingAnts();
      }
      if (observer == null) {
         observer = new SimpleObserver();
      }
      // Repaint the area of the pasted selection.
      if (pane != null)
         pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
      return activeSelection;
   }

   /**
    * Draws restore onto perm at (x, y), then makes dragImage float there at its own size.
    * Switching the tool to the select tool comes first, and any error from that switch is ignored.
    */
   protected void pickUpDragImage(Paint_2 paint, Graphics perm, Image restore, Image dragImage, int x, int y) {
      try {
         paint.setTool(Paint_2.toolPaintSelect);
      } catch (Exception e) {
      }
      if (observer == null) {
         observer = new SimpleObserver();
      }
      if (restore != null) {
         perm.drawImage(restore, x, y, observer);
      }
      // Qualified with the class name because the parameter hides the static field.
      Select.dragImage = dragImage;
      dragLeft = x;
      dragTop = y;
      dragWidth = dragImage.getWidth(observer);
      dragHeight = dragImage.getHeight(observer);
      aspect = dragWidth / (double) dragHeight;
      activeSelection = true;

      startMarchingAnts();
   }

   /**
    * Acts on key presses only while a selection exists: Delete and Backspace clear it, and the
    * arrows nudge it one pixel. Handled events are consumed. keyChange is reset on every call, so
    * it reflects only the latest key.
    */
   protected void processKeyEvent(final Paint_2 paint, KeyEvent e) throws MyException {
      keyChange = false;
      if (activeSelection && e.getID() == KeyEvent.KEY_PRESSED) {
         switch (e.getKeyCode()) {
            case KeyEvent.VK_DELETE:
            case KeyEvent.VK_BACK_SPACE:
               e.consume();
               clear(paint);
               keyChange = true;
               break;
            case KeyEvent.VK_DOWN:
               e.consume();
               nudge(paint, 0, 1);
               keyChange = true;
               break;
            case KeyEvent.VK_LEFT:
               e.consume();
               nudge(paint, -1, 0);
               keyChange = true;
               break;
            case KeyEvent.VK_RIGHT:
               e.consume();
               nudge(paint, 1, 0);
               keyChange = true;
               break;
            case KeyEvent.VK_UP:
               e.consume();
               nudge(paint, 0, -1);
               keyChange = true;
               break;
         }
      }
      if (keyChange) {
         paint.setDirty(true);
         if (pane != null) {
            pane.repaint();
         }
      }
   }

   /**
    * On a press, getCommand decides between working on the current selection and starting a new
    * one. A move or resize begins with startDrag, which copies instead of moving when
    * WolfBase.IS_40 holds and Alt is down. On release, one edit is recorded for the whole
    * operation, or the new rectangle is finished.
    */
   public void processMouseEvent(final Paint_2 paint, MouseEvent e) throws MyException {
      switch (e.getID()) {
         case MouseEvent.MOUSE_PRESSED:
            mouseUpChange = false;
            command = getCommand(e.getPoint());
            if (command != moNone) {
               startDrag(paint, e.getX(), e.getY(), WolfBase.IS_40 && e.isAltDown());
               // Saved after startDrag, which may just have lifted the pixels and set this
               // geometry.
               startDragTop = dragTop;
               startDragLeft = dragLeft;
               startDragWidth = dragWidth;
               startDragHeight = dragHeight;
            } else {
               forceSquare = (e.getModifiers() & Event.SHIFT_MASK) != 0;
               startSelection(paint, e.getX(), e.getY());
               // Called after startSelection, so the new rectangle is clamped to the current image
               // size.
               setMax();
            }
            break;
         case MouseEvent.MOUSE_RELEASED:
            if (active) {
               finishSelection(e.getX(), e.getY());
            } else if (command != moNone) {
               SiteBase site = paint.getSite();
               switch (command) {
                  case moMove:
                     // Keep the dragged image within the boundary of the image being edited.
                     {
                        // The release point is clamped the same way motion events are, and the
                        // edit records the total offset from the press point.
                        int x2 = e.getX(), y2 = e.getY();
                        if (x2 < 0) {
                           x2 = 0;
                        } else if (x2 > maxX) {
                           x2 = maxX;
                        }
                        if (y2 < 0) {
                           y2 = 0;
                        } else if (y2 > maxY) {
                           y2 = maxY;
                        }
                        int dx = x2 - startDragX, dy = y2 - startDragY;
                        recordUndoDrag(paint, dx, dy);
                        repaintRect(x, y);
                     }
                     break;
                  case moDragTopLeft:
                  case moDragBottomLeft:
                  case moDragLeft:
                  case moDragTopRight:
                  case moDragBottomRight:
                  case moDragRight:
                  case moDragTop:
                  case moDragBottom:
                     {
                        // The edit holds the rectangle from before the press and after the drag,
                        // so undo and redo can switch between them.
                        PaintUndoResizeSelection undo;
                        undo = new PaintUndoResizeSelection(site, this, startDragLeft, startDragTop, startDragWidth,
                         startDragHeight, dragLeft, dragTop, dragWidth, dragHeight);
                        site.addEdit(undo);
                     }
                     break;
               }
               command = moNone;
               pane.setCursor(getCursor(e.getPoint()));
               if (pane != null) {
                  pane.repaint();
               }
            }
            break;
      }
   }

   /**
    * Clamps the mouse to 0 through maxX and maxY, then grows the new rectangle, continues a move
    * or resize, or just updates the hover cursor.
    */
   public void processMouseMotionEvent(final Paint_2 paint, MouseEvent e) throws MyException {
      int x = e.getX(), y = e.getY();
      if (x < 0) {
         x = 0;
      } else if (x > maxX) {
         x = maxX;
      }
      if (y < 0) {
         y = 0;
      } else if (y > maxY) {
         y = maxY;
      }

      if (active) {
         adjustSelection(x, y);
      } else if (command != moNone) {
         doDragOrSize(paint, x, y, (e.getModifiers() & Event.SHIFT_MASK) == 0);
      } else if (pane != null) {
         pane.setCursor(getCursor(e.getPoint()));
      }
   }

   public boolean recentChange() {
      return mouseUpChange;
   }

   public boolean recentKeyChange() {
      return keyChange;
   }

   /**
    * Records a move by (dx, dy) as one undoable edit on the paint's site.
    */
   protected void recordUndoDrag(Paint_2 paint, final int dx, final int dy)
    throws MyException {
      SiteBase site = paint.getSite();
      PaintUndoDrag undo = new PaintUndoDrag(site, this, dx, dy);
      site.addEdit(undo);
   }

   protected void repaintRect() {
      repaintRect(x, y);
   }

   /**
    * For a floating image, width and height are its size minus 1; for a rectangle not yet lifted
    * they come from the inclusive corners. The repaint happens only when both exceed 1.
    */
   private void repaintRect(int x, int y) {
      if (pane != null) {
         int left, top, width, height;
         if (dragImage != null) {
            left = dragLeft;
            top = dragTop;
            width = dragWidth - 1;
            height = dragHeight - 1;
         } else {
            left = min(x, startX);
            top = min(y, startY);
            width = abs(x - startX) + 1;
            height = abs(y - startY) + 1;
         }
         if (width > 1 && height > 1) {
            pane.repaint(100, left - 2, top - 2, width + editSize + 1, height + editSize + 1);
         }
      }
   }

   /**
    * Applies a new rectangle to the floating image only, keeping each side at least 1 and
    * refreshing aspect; the old and the new area are both repainted.
    */
   protected void resizeSelection(int left, int top, int width, int height)
    throws MyException {
      if (port1 != null && image != null
       && dragImage != null) {
         pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
         dragLeft = left;
         dragTop = top;
         // Keep the selection at least one pixel wide and high.
         dragWidth = Math.max(1, width);
         dragHeight = Math.max(1, height);
         aspect = dragWidth / (double) dragHeight;
         activeSelection = true;

         startMarchingAnts();
         pane.repaint(100, dragLeft - 2, dragTop - 2, dragWidth + editSize + 1, dragHeight + editSize + 1);
      }
   }

   /**
    * Like pickUpDragImage but without drawing a restore image first: it just makes dragImage float
    * at (x, y) at its own size.
    */
   protected void resetDragImage(final Paint_2 paint, Image dragImage, int x, int y) {
      try {
         paint.setTool(Paint_2.toolPaintSelect);
      } catch (Exception e) {
      }
      if (observer == null) {
         observer = new SimpleObserver();
      }
      Select.dragImage = dragImage;
      dragLeft = x;
      dragTop = y;
      dragWidth = dragImage.getWidth(observer);
      dragHeight = dragImage.getHeight(observer);
      aspect = dragWidth / (double) dragHeight;
      activeSelection = true;

      startMarchingAnts();
   }

   protected void setImage(Image i) {
      image = i;
   }

   /**
    * With no image, the bounds are effectively unlimited; otherwise they are the last column and
    * row, so a 400-pixel-wide image gives maxX 399.
    */
   protected void setMax() {
      if (image == null) {
         maxX = Integer.MAX_VALUE;
         maxY = Integer.MAX_VALUE;
      } else {
         if (observer == null) {
            observer = new SimpleObserver();
         }
         maxX = image.getWidth(observer) - 1;
         maxY = image.getHeight(observer) - 1;
      }
   }

   public void setPane(Container pane) {
      this.pane = pane;
   }

   /**
    * Records the press position for deltas. If nothing floats yet, it lifts the rectangle between
    * the inclusive corners into dragImage. For a move it also records an edit and fills the hole
    * white on port2. When image is null nothing happens.
    */
   protected void startDrag(Paint_2 paint, int mx, int my,
    boolean copyImage) throws MyException {
      if (image != null) {
         dragX = mx;
         startDragX = mx;
         dragY = my;
         startDragY = my;
         if (dragImage == null) {
            dragLeft = min(startX, x);
            dragTop = min(startY, y);
            dragWidth = abs(startX - x) + 1;
            dragHeight = abs(startY - y) + 1;
            aspect = dragWidth / (double) dragHeight;
            if (image instanceof BufferedImage && ((BufferedImage)image).getRaster().getNumDataElements() == 1) {
               // Read the pixels directly from a raster with one data element per pixel.
               int[] pixels = new int[dragWidth * dragHeight];
               ((BufferedImage)image).getRaster().getDataElements(dragLeft, dragTop, dragWidth, dragHeight, pixels);
               dragImage = Platform.createImage(dragWidth, dragHeight, pixels);
            } else {
               ImageGrabber grabber = new ImageGrabber(image, dragLeft, dragTop, dragWidth, dragHeight);
               dragImage = grabber.getImage();
            }
 
            if (!copyImage) {
               // A move, unlike a copy, removes the pixels and records an undoable edit.
               if (port2 != null) {
                  try {
                     SiteBase site = paint.getSite();
                     // Excerpted before the white fill below, so the edit can hold the pixels as
                     // they were.
                     ImageWithLocation ImageWithLocation = getSelectionArea();
                     PaintUndoSelection undo;
                     undo = new PaintUndoSelection(site, paint, this, port2,
                      ImageWithLocation.x, ImageWithLocation.y, ImageWithLocation.image, dragImage);
                     site.addEdit(undo);
                  } catch (MyException me) {
                     me.reportError();
                  }
                  // Remove the image from the selection area.
                  port2.setColor(Color.white);
                  port2.fillRect(dragLeft, dragTop, dragWidth, dragHeight);
               }
            }
         }
      }
   }

   /**
    * Replaces any running timer with one that every 125 ms advances antOffset and repaints the
    * selection area. A tick does nothing while the pane yields no Graphics, and any Graphics it
    * gets is disposed at once.
    */
   protected void startMarchingAnts() {
      ActionListener listener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            Graphics g = null;
            if (pane != null) {
               g = pane.getGraphics();
            }
            if (g != null) {
               antOffset++;
               repaintRect();
               g.dispose();
            }
         }
      };

      if (antTimer != null) {
         antTimer.stop();
      }
      antTimer = new Timer(125, listener);
      antTimer.start();
   }

   /**
    * Ends the previous selection first, stamping any floating image onto port2, then anchors both
    * corners at the press point.
    */
   protected void startSelection(Paint_2 paint, int mx, int my) {
      flush(paint, port1, port2);
      x = mx;
      startX = mx;
      y = my;
      startY = my;
      repaintRect(x, y);
      active = true;
   }

   protected void stopMarchingAnts() {
      if (antTimer != null) {
         antTimer.stop();
         antTimer = null;
      }
   }

   /**
    * Writes the pixel count, then each pixel as a 4-byte big-endian int, to a file named through
    * the cache, and returns that name. On an IO error the stream is closed and cantWriteTo is
    * thrown with the name.
    */
   protected String writePixelArray(int[] pixels) throws MyException {
      String name = WolfBase.getCache().getCacheName("tempPixelArray.bin");
      DataOutputStream outputStream = null;
      try {
         outputStream = new DataOutputStream(
          new BufferedOutputStream(new FileOutputStream(name)));
         outputStream.writeInt(pixels.length);
         for (int i = 0; i < pixels.length; i++)
            outputStream.writeInt(pixels[i]);
         outputStream.close();
      } catch (IOException e) {
         if (outputStream != null) {
            try {
               outputStream.close();
            } catch (IOException ce) {
            }
         }
         throw new MyException(e, MyException.cantWriteTo,
          name);
      }
      return name;
   }
}
