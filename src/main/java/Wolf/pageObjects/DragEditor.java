/*
 * Lets a component that shows a PageObject be moved, resized and rotated with the mouse, and
 * paints its selection handles. getCommand hit-tests a point against the handle zones of the
 * unrotated box, after undoing the rotation angle. setCommandCursor turns that result into a
 * cursor. A drag must begin with one of the startMouseOperation overloads, which store the
 * operation, the press position and, for rotated boxes, the four corners in parent coordinates.
 * Each later drag event goes to doMouseOperation, which reads that stored state to compute the new
 * location, size or angle. The static paint methods draw the handles at the same offsets that
 * getCommand tests.
 */
package Wolf.pageObjects;

import Wolf.utils.Platform;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * The instance fields are overwritten by each startMouseOperation call and read by
 * doMouseOperation, so they describe only the most recent press.
 */
public class DragEditor {

  /**
   * Operation codes returned by getCommand and switched on by doMouseOperation and
   * setCommandCursor; moNone means the point hit no handle.
   */
  public static final int moNone = 0;
  public static final int moMove = 1;
  public static final int moDragTopLeft = 2;
  public static final int moDragBottomLeft = 3;
  public static final int moDragLeft = 4;
  public static final int moDragTopRight = 5;
  public static final int moDragBottomRight = 6;
  public static final int moDragRight = 7;
  public static final int moDragTop = 8;
  public static final int moDragBottom = 9;
  public static final int moRotate = 10;

  /**
   * editSize is both the side of each painted handle and the width of its hit zone in getCommand;
   * rotationOffset is the band above and below the box that holds the rotation handle;
   * minObjectSize is the smallest width or height a resize leaves.
   */
  public static final int editSize = 5;
  public static final int rotationOffset = 10;
  public static final int minObjectSize = 5;

  /**
   * Unrotated size of the object at the press; resizes measured from the press add to these, and
   * proportional resizing keeps their ratio.
   */
  private int mouseDownHeight;
  private int mouseDownWidth;
  /**
   * Press point in the component's unrotated frame, measured from the top-left of the width0 by
   * height0 box.
   */
  private int mouseDownX;
  private int mouseDownY;
  /**
   * Press point in the parent's coordinates (event point plus component location), set only for
   * rotated operations other than move.
   */
  private int mouseDownGX;
  private int mouseDownGY;
  /**
   * Operation chosen at press time; for moNone the switch in doMouseOperation matches no case.
   */
  private int mouseOperation;

  /**
   * When true, corner drags keep the press-time aspect ratio unless Shift is held.
   */
  private boolean proportional;

  /**
   * Corners of the rotated box in parent coordinates, saved at the press: 1 is the unrotated
   * top-left, 2 top-right, 3 bottom-right, 4 bottom-left. Rotated resizes place the component from
   * the corner opposite the dragged handle.
   */
  private double cx1, cx2, cx3, cx4, cy1, cy2, cy3, cy4;

  public DragEditor(boolean proportional) {
    this.proportional = proportional;
  }

  /**
   * Applies one drag event for the operation stored by startMouseOperation. The event point is
   * mapped into the unrotated frame as ex, ey, and the rotated box's extent inside the component
   * becomes bounds. The switch then updates location, size or angle, and the block after it
   * re-applies the minimum size for unrotated objects.
   */
  public void doMouseOperation(
      Container p, //root component
      PageObject obj, //object being changed
      JComponent c,  // component currently being changed
      double a, //radians
      int width0, int height0, //original width, height
      MouseEvent e  //mouse drag event
  ) {
    int x, y, ex, ey;
    Rectangle bounds;
    double ca = 1, sa = 0;
    int pinPixels = 10;
    // Moves skip the mapping because they only shift the component, so raw coordinates give the
    // right delta.
    if (a != 0 && mouseOperation != moMove) {
      ca = Math.cos(a);
      sa = Math.sin(a);
      int w2 = c.getWidth()/2;
      int h2 = c.getHeight()/2;
      // map the mouse point into the unrotated frame of the component
      double x0 = e.getX()-w2;
      double y0 = h2-e.getY();
      double dx = ca*x0+sa*y0;
      double dy = -sa*x0+ca*y0;
      // Moves the origin to the top-left of the unrotated box, which sits centred in the
      // component; e.g. component width 120 and width0 100 take 10 off, so the centre maps to 50.
      ex = w2+(int)dx-(c.getWidth()-width0)/2;
      ey = h2+-(int)dy-(c.getHeight()-height0)/2;
      // The four rotated corner positions of the box, in component coordinates, are folded into
      // their min and max to give the axis-aligned extent stored in bounds.
      x0 = -width0/2.0;
      y0 = -height0/2.0;
      double x1 = w2-(ca*x0-sa*y0);
      double y1 = h2-(sa*x0+ca*y0);
      double xmin=x1, xmax=x1, ymin=y1, ymax=y1;
      x0 = -width0/2.0;
      y0 = height0/2.0;
      x1 = w2-(ca*x0-sa*y0);
      y1 = h2-(sa*x0+ca*y0);
      xmin = Math.min(x1, xmin);
      xmax = Math.max(x1, xmax);
      ymin = Math.min(y1, ymin);
      ymax = Math.max(y1, ymax);
      x0 = width0/2.0;
      y0 = -height0/2.0;
      x1 = w2-(ca*x0-sa*y0);
      y1 = h2-(sa*x0+ca*y0);
      xmin = Math.min(x1, xmin);
      xmax = Math.max(x1, xmax);
      ymin = Math.min(y1, ymin);
      ymax = Math.max(y1, ymax);
      x0 = width0/2.0;
      y0 = height0/2.0;
      x1 = w2-(ca*x0-sa*y0);
      y1 = h2-(sa*x0+ca*y0);
      xmin = Math.min(x1, xmin);
      xmax = Math.max(x1, xmax);
      ymin = Math.min(y1, ymin);
      ymax = Math.max(y1, ymax);

      bounds = new Rectangle((int)xmin, (int)ymin,(int)(xmax-xmin), (int)(ymax-ymin));
    } else {
      ex = e.getX();
      ey = e.getY();
      bounds = new Rectangle(0, 0, c.getWidth(), c.getHeight());
    }
    // x, y start as the component's location in p; width, height start from the object's unrotated
    // size.
    x = c.getX();
    y = c.getY();
    int width = obj.getWidth0();
    int height = obj.getHeight0();
    double x0, y0;

    // Target ratio for proportional resizing, height over width at the press; e.g. 100 by 50 gives
    // 0.5.
    final double aspect = (double)mouseDownHeight/mouseDownWidth;
    double angle = obj.getAngle();
    // Shift snaps rotation to 45 degree steps and switches off proportional resizing for this
    // event.
    boolean force45 = (Event.SHIFT_MASK&e.getModifiers()) != 0;
    boolean forceProportional = (Event.SHIFT_MASK&e.getModifiers()) == 0 && proportional;
    // Repaints the area occupied before this event so the previous image is cleared.
    p.repaint(x, y, width, height);
    int x2 = 0, y2 = 0;
    switch (mouseOperation) {
      case moMove:
        Dimension size = p.getSize();
        // Clamps the location so at least minObjectSize*2 pixels of bounds stay inside p on each
        // side; e.g. p 800 wide and bounds (0,0,100,50) allow x from -90 to 790.
        x = Math.min(Math.max(x+ex-mouseDownX, minObjectSize*2-(bounds.width+bounds.x)), size.width-minObjectSize*2-bounds.x);
        y = Math.min(Math.max(y+ey-mouseDownY, minObjectSize*2-(bounds.height+bounds.y)), size.height-minObjectSize*2-bounds.y);
        c.setLocation(x, y);
        break;
      case moDragLeft:
        // Each unrotated event moves the component by the delta, which keeps the grab point at
        // local mouseDownX, so ex-mouseDownX is the change since the last event and applies to the
        // current width. E.g. width 100, mouseDownX 2, ex 50: the left edge moves 48 and width
        // becomes 52. A delta of 95 or more pins the width at minObjectSize and keeps the right
        // edge.
        if (angle == 0) {
          if (ex-mouseDownX < width-minObjectSize) {
            c.setLocation(x+ex-mouseDownX, y);
            width = width-ex+mouseDownX;
          } else {
            c.setLocation(x+width-minObjectSize, y);
            width = minObjectSize;
          }
          c.setSize(width, height);
        } else {
          // The cumulative mouse displacement since the press, x0, y0, is in parent coordinates
          // and is projected on the width axis as x0*ca - y0*sa, with y flipped because screen y
          // grows down; the left edge grows when that projection is negative.
          x0 = e.getX()+x-mouseDownGX;
          y0 = e.getY()+y-mouseDownGY;
          width = Math.max(minObjectSize, (int) (mouseDownWidth-x0*ca+y0*sa));
          c.setSize(width, height);
          // Places the component so the offset xf, yf from its top-left lands on the saved
          // top-right corner cx2, cy2, holding the side opposite the dragged edge.
          double xf = c.getWidth() / 2.0 + (width0 * ca - height0 * sa) / 2.0;
          double yf = c.getHeight() / 2.0 - (width0 * sa + height0 * ca) / 2.0;
          c.setLocation((int) (cx2 - xf), (int) (cy2 - yf));
        }
        break;
      case moDragTopLeft:
        if (angle == 0) {
          // Keeps the bottom-right corner so the new top-left can be placed from it once the size
          // is final.
          x2 = x+width;
          y2 = y+height;
          width = Math.max(width-ex+mouseDownX, minObjectSize);
          height = Math.max(height-ey+mouseDownY, minObjectSize);
        } else {
          x0 = e.getX()+x-mouseDownGX;
          y0 = e.getY()+y-mouseDownGY;
          width = Math.max(minObjectSize, (int) (mouseDownWidth-x0*ca+y0*sa));
          // The height-axis projection is x0*sa + y0*ca; dragging a top handle along it shrinks
          // the height, hence the minus.
          height = Math.max(minObjectSize, (int) (mouseDownHeight-x0*sa-y0*ca));
        }

        // Shrinks whichever side exceeds the ratio so the result fits inside the dragged box:
        // aspect 0.5 and a drag to 120 by 80 give 80/120 > 0.5, so height becomes 60. The loop
        // then raises any side below minObjectSize and rescales the other; e.g. width 6 gives
        // height 3, which becomes height 5 and width 10.
        if (forceProportional) {
          if ((double)height/width>aspect) {
            height = (int)(width*aspect);
          } else {
            width = (int)(height/aspect);
          }
          while(width<minObjectSize || height<minObjectSize) {
            if (width<minObjectSize) {
              width =  minObjectSize;
              height = (int)(width*aspect);
            }
            if (height<minObjectSize) {
              height = minObjectSize;
              width = (int)(height/aspect);
            }
          }
        }
        if (angle == 0) {
          x = x2-width;
          y = y2-height;
          c.setLocation(x, y);
        } else {
          // The size must be set before xf reads c.getWidth() and c.getHeight().
          c.setSize(width, height);
          // Places the component from the saved bottom-right corner cx3, cy3.
          double xf = c.getWidth() / 2.0 + (width0 * ca + height0 * sa) / 2.0;
          double yf = c.getHeight() / 2.0 - (width0 * sa - height0 * ca) / 2.0;
          c.setLocation((int) (cx3 - xf), (int) (cy3 - yf));
        }
        c.setSize(width, height);
        break;
      case moDragBottomLeft:
        if (angle == 0) {
          // The right edge is kept. The height counts from the press because the top does not
          // move, while the width uses the per-event delta as in the left drag.
          x2 = x+width;
          width = Math.max(width-ex+mouseDownX, minObjectSize);
          height = Math.max(mouseDownHeight+ey-mouseDownY, minObjectSize);
        } else {
          x0 = e.getX()+x-mouseDownGX;
          y0 = e.getY()+y-mouseDownGY;
          width = Math.max(minObjectSize, (int) (mouseDownWidth-x0*ca+y0*sa));
          height = Math.max(minObjectSize, (int) (mouseDownHeight+x0*sa+y0*ca));
        }

        // Same ratio fit and minimum loop as the top-left case.
        if (forceProportional) {
          if ((double)height/width>aspect) {
            height = (int)(width*aspect);
          } else {
            width = (int)(height/aspect);
          }
          while(width<minObjectSize || height<minObjectSize) {
            if (width<minObjectSize) {
              width =  minObjectSize;
              height = (int)(width*aspect);
            }
            if (height<minObjectSize) {
              height = minObjectSize;
              width = (int)(height/aspect);
            }
          }
        }
        if (angle == 0) {
          x = x2-width;
          c.setLocation(x, y);
        } else {
          c.setSize(width, height);
          double xf = c.getWidth() / 2.0 + (width0 * ca - height0 * sa) / 2.0;
          double yf = c.getHeight() / 2.0 - (width0 * sa + height0 * ca) / 2.0;
          c.setLocation((int) (cx2 - xf), (int) (cy2 - yf));
        }
        c.setSize(width, height);
        break;
      case moDragRight:
        if (angle == 0) {
          // The component does not move, so ex-mouseDownX is cumulative and is added to
          // mouseDownWidth; the minimum comes from the block after the switch.
          width = mouseDownWidth+ex-mouseDownX;
          c.setSize(width, height);
        } else {
          x0 = e.getX()+x-mouseDownGX;
          y0 = e.getY()+y-mouseDownGY;
          width = Math.max(minObjectSize, (int) (mouseDownWidth+x0*ca-y0*sa));
          c.setSize(width, height);
          // Places the component from the saved top-left corner cx1, cy1.
          double xf = c.getWidth() / 2.0 + (-width0 * ca - height0 * sa) / 2.0;
          double yf = c.getHeight() / 2.0 - (-width0 * sa + height0 * ca) / 2.0;
          c.setLocation((int) (cx1 - xf), (int) (cy1 - yf));
        }
        break;
      case moDragTopRight:
        if (angle == 0) {
          // Keeps the bottom edge at its current position while the top follows the mouse.
          y2 = y+height;
          width = Math.max(mouseDownWidth+ex-mouseDownX, minObjectSize);
          height = Math.max(height-ey+mouseDownY, minObjectSize);
        } else {
          x0 = e.getX()+x-mouseDownGX;
          y0 = e.getY()+y-mouseDownGY;
          width = Math.max(minObjectSize, (int) (mouseDownWidth+x0*ca-y0*sa));
          height = Math.max(minObjectSize, (int) (mouseDownHeight-x0*sa-y0*ca));
        }

        if (forceProportional) {
          if ((double)height/width>aspect) {
            height = (int)(width*aspect);
          } else {
            width = (int)(height/aspect);
          }
          while(width<minObjectSize || height<minObjectSize) {
            if (width<minObjectSize) {
              width =  minObjectSize;
              height = (int)(width*aspect);
            }
            if (height<minObjectSize) {
              height = minObjectSize;
              width = (int)(height/aspect);
            }
          }
        }
        if (angle == 0) {
          y = y2-height;
          c.setLocation(x, y);
          c.setSize(width, height);
        } else {
          c.setSize(width, height);
          // Places the component from the saved bottom-left corner cx4, cy4.
          double xf = c.getWidth() / 2.0 + (-width0 * ca + height0 * sa) / 2.0;
          double yf = c.getHeight() / 2.0 - (-width0 * sa - height0 * ca) / 2.0;
          c.setLocation((int) (cx4 - xf), (int) (cy4 - yf));
        }
        break;
      case moDragBottomRight:
        if (angle == 0) {
          // Neither the top nor the left edge moves, so both deltas are cumulative from the press.
          width = Math.max(mouseDownWidth+ex-mouseDownX, minObjectSize);
          height = Math.max(mouseDownHeight+ey-mouseDownY, minObjectSize);
        } else {
          x0 = e.getX()+x-mouseDownGX;
          y0 = e.getY()+y-mouseDownGY;
          width = Math.max(minObjectSize, (int) (mouseDownWidth+x0*ca-y0*sa));
          height = Math.max(minObjectSize, (int) (mouseDownHeight+x0*sa+y0*ca));
        }

        if (forceProportional) {
          if ((double)height/width>aspect) {
            height = (int)(width*aspect);
          } else {
            width = (int)(height/aspect);
          }
          while(width<minObjectSize || height<minObjectSize) {
            if (width<minObjectSize) {
              width =  minObjectSize;
              height = (int)(width*aspect);
            }
            if (height<minObjectSize) {
              height = minObjectSize;
              width = (int)(height/aspect);
            }
          }
        }
        c.setSize(width, height);
        // Unrotated boxes need no relocation; rotated ones are placed from the top-left corner
        // cx1, cy1.
        if (angle != 0) {
          double xf = c.getWidth() / 2.0 + (-width0 * ca - height0 * sa) / 2.0;
          double yf = c.getHeight() / 2.0 - (-width0 * sa + height0 * ca) / 2.0;
          c.setLocation((int) (cx1 - xf), (int) (cy1 - yf));
        }
        break;
      case moDragTop:
        if (angle == 0) {
          // Same incremental rule as the unrotated left drag, applied to the top edge and height.
          if (ey-mouseDownY<height-minObjectSize) {
            c.setLocation(x, y+ey-mouseDownY);
            height = height-ey+mouseDownY;
          } else {
            c.setLocation(x, y+height-minObjectSize);
            height = minObjectSize;
          }
          c.setSize(width, height);
        } else {
          x0 = e.getX()+x-mouseDownGX;
          y0 = e.getY()+y-mouseDownGY;
          height = Math.max(minObjectSize, (int) (mouseDownHeight-x0*sa-y0*ca));
          c.setSize(width, height);
          double xf = c.getWidth() / 2.0 + (width0 * ca + height0 * sa) / 2.0;
          double yf = c.getHeight() / 2.0 - (width0 * sa - height0 * ca) / 2.0;
          c.setLocation((int) (cx3 - xf), (int) (cy3 - yf));
        }
        break;
      case moDragBottom:
        if (angle == 0) {
          // Cumulative from the press, like the right drag; the minimum comes after the switch.
          height = mouseDownHeight+ey-mouseDownY;
          c.setSize(width, height);
        } else {
          x0 = e.getX()+x-mouseDownGX;
          y0 = e.getY()+y-mouseDownGY;
          height = Math.max(minObjectSize, (int) (mouseDownHeight+x0*sa+y0*ca));
          c.setSize(width, height);
          double xf = c.getWidth() / 2.0 + (width0 * ca - height0 * sa) / 2.0;
          double yf = c.getHeight() / 2.0 - (width0 * sa + height0 * ca) / 2.0;
          c.setLocation((int) (cx2 - xf), (int) (cy2 - yf));
        }
        break;
      case moRotate:
        Dimension s = obj.getSize();
        int mx = e.getX();
        int my = e.getY();
        // Angle of the mouse around the object's centre with y pointing up, minus a quarter turn:
        // a point straight above the centre gives 0, one straight to the right gives -π/2.
        angle = Math.atan2(s.height/2-my, mx-s.width/2)-Math.PI/2;
        if (force45) {
          // Adding π/8 before truncating to a multiple of π/4 rounds to the nearest step; when
          // Utils.reduceAngle leaves the values unchanged, 0.5 becomes about 0.89, times 4/π about
          // 1.14, truncated to 1, giving π/4.
          angle = Utils.reduceAngle(angle+Math.PI/8);
          angle = Utils.reduceAngle(Math.PI*(int)(angle*4/Math.PI)/4);
        }
        obj.setAngle(angle, false);
        break;
    }

    // For unrotated objects, re-reads the actual size and enforces minObjectSize on both sides,
    // covering the right and bottom drags that set a size with no minimum.
    if (angle == 0) {
      width = c.getWidth();
      height = c.getHeight();
      if (width < minObjectSize) {
        width = minObjectSize;
        c.setSize(width, height);
      }
      if (height < minObjectSize) {
        c.setSize(width, minObjectSize);
      }
    }
    // Repaints the new area so the moved or resized component is drawn.
    p.repaint(c.getX(), c.getY(), c.getWidth(), c.getHeight());
  }

  /**
   * Hit-tests p, in component coordinates, against the handle zones of the unrotated width0 by
   * height0 box and returns the matching operation code. For a SelectionInterface component,
   * rotationOffset bands at top and bottom lie outside the zones, as in paintSelectionBox. With
   * width0 100, height0 60 and that offset, h is 50: (2,12) gives moDragTopLeft, (50,30) moMove,
   * and (49,5) moRotate when isRotatable.
   */
  public int getCommand(JComponent c,//component currently being changed
                         double a, //radians
                         int width0,
                         int height0,
                         Point p,
                         boolean isRotatable) {
    int x, y;
    double ca = 1, sa = 0;
    int rOffset = 0;
    if (c instanceof SelectionInterface) {
      rOffset = DragEditor.rotationOffset;
    }
    // Undoes the rotation with the same formula as the start and drag methods, so a hit here lies
    // in the frame the drag will use.
    if (a != 0) {
      ca = Math.cos(a);
      sa = Math.sin(a);
      int w2 = c.getWidth()/2;
      int h2 = c.getHeight()/2;
      double x0 = p.x-w2;
      double y0 = h2-p.y;
      double x1 = ca*x0+sa*y0;
      double y1 = -sa*x0+ca*y0;
      x = w2+(int)x1-(c.getWidth()-width0)/2;
      y = h2+-(int)y1-(c.getHeight()-height0)/2;
    } else {
      x = p.x;
      y = p.y;
    }

    int h = height0-rOffset;
    int w = width0;

    int command = moNone;
    // Points outside the horizontal span, or below h, keep moNone; above rOffset only the rotation
    // strip can match.
    if (x >= 0 && x < w) {
      if (x < editSize) {
        if (y > rOffset) {
          if (y < editSize+rOffset) {
            command = moDragTopLeft;
          } else if (y < h-editSize) {
            command = moDragLeft;
          } else if (y < h) {
            command = moDragBottomLeft;
          }
        }
      } else if (x > w-editSize) {
        if (y > rOffset) {
          if (y < editSize+rOffset) {
            command = moDragTopRight;
          } else if (y < h-editSize) {
            command = moDragRight;
          } else if (y < h) {
            command = moDragBottomRight;
          }
        }
      } else {
        if (y > rOffset) {
          if (y < editSize+rOffset) {
            command = moDragTop;
          } else if (y < h-editSize) {
            command = moMove;
          } else if (y < h) {
            command = moDragBottom;
          }
        } else if (x>=w/2-2 && x<=w/2+2 && isRotatable) {
          command = moRotate;
        }
      }
    }
    return command;
  }

  /**
   * Draws a black square, then fills its interior, inset one pixel, with fillColor, leaving a
   * one-pixel border.
   */
  private static void paintHandle(Graphics g, int x, int y, int width, int height, Color fillColor){
    g.setColor(Color.black);
    g.fillRect(x, y, width, height);
    g.setColor(fillColor);
    g.fillRect(x+1, y+1, width-2, height-2);
  }

  /**
   * Paints the selection for a box at x, y of size width by height. The frame drawn by
   * Utils.drawAntRect leaves rotationOffset bands top and bottom; when rotatable, a green handle
   * sits in the top band with a line down to the handle row. Eight white handles then go clockwise
   * from the top-left: for 0,0,100,60 the rows are at y 10, 27 and 45 and the columns at x 0, 47
   * and 95.
   */
  public static void paintSelectionBox(Graphics g, int x, int y, int width, int height, int antOffset, boolean isRotatable){
    g.setColor(Color.darkGray);
    Utils.drawAntRect(g, antOffset,x + 2, y + 2 + rotationOffset, width - 4-1, height - 4 - rotationOffset * 2 - 1);
    int width0 = editSize;
    int height0 = editSize;
    int x0,y0;

    int x1 = x;
    int y1 = y + rotationOffset;
    if (isRotatable) {
      x0 = x + (width - 1) / 2;
      y0 = y + editSize;
      // Joins the bottom of the green handle, y + editSize, to the top of the handle row at y +
      // rotationOffset.
      g.drawLine(x0, y0, x0, y0 + rotationOffset - editSize);
      x0 = x + (width - editSize) / 2;
      y0 = y;
      paintHandle(g, x0, y0, width0, height0, Color.green);
    }
    paintHandle(g, x1, y1,width0, height0, Color.white);
    x1 = x + (width - editSize) / 2;
    paintHandle(g, x1, y1, width0, height0, Color.white);
    x1 = x + width - editSize;
    paintHandle(g, x1, y1, width0, height0, Color.white);
    y1 = y + rotationOffset + (height - editSize - 2 * rotationOffset) / 2;
    paintHandle(g, x1, y1, width0, height0, Color.white);
    y1 = y + height - editSize - rotationOffset;
    paintHandle(g, x1, y1, width0, height0, Color.white);
    x1 = x + (width - editSize) / 2;
    paintHandle(g, x1, y1, width0, height0, Color.white);
    x1 = x;
    paintHandle(g, x1, y1, width0, height0, Color.white);
    y1 = y + rotationOffset + (height - editSize - 2 * rotationOffset) / 2;
    paintHandle(g, x1, y1, width0, height0, Color.white);
  }

  public static void paintSubselectionBox(Graphics g, int x, int y, int width, int height, int antOffset){
    // Draws only a frame, 2 pixels outside the given box on every side.
    Utils.drawAntRect(g, antOffset,x-2, y-2, width+4, height+4);
  }

  /**
   * Picks the cursor for the operation getCommand finds at p; the rotation angle a is passed to
   * Platform.getCustomCursor for the resize cursors, while move and none use predefined cursors.
   */
  public void setCommandCursor(JComponent c,              //component
                               double a, //radians
                               int width0,    //un-rotated width
                               int height0,    //un-rotated height
                               Point p,
                               boolean isRotatable) {
    int command = getCommand(c, a, width0, height0, p, isRotatable);
    int defaultCursor = Cursor.DEFAULT_CURSOR;
    switch (command) {
      case moDragLeft: c.setCursor(Platform.getCustomCursor(c, Platform.RESIZE_W, a)); break;
      case moDragRight: c.setCursor(Platform.getCustomCursor(c, Platform.RESIZE_E, a)); break;
      case moDragTopLeft: c.setCursor(Platform.getCustomCursor(c, Platform.RESIZE_NW, a)); break;
      case moDragTopRight: c.setCursor(Platform.getCustomCursor(c, Platform.RESIZE_NE, a)); break;
      case moDragBottomLeft: c.setCursor(Platform.getCustomCursor(c, Platform.RESIZE_SW, a)); break;
      case moDragBottomRight: c.setCursor(Platform.getCustomCursor(c, Platform.RESIZE_SE, a)); break;
      case moDragTop: c.setCursor(Platform.getCustomCursor(c, Platform.RESIZE_N, a)); break;
      case moDragBottom: c.setCursor(Platform.getCustomCursor(c, Platform.RESIZE_S, a)); break;
      case moMove: c.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)); break;
      case moNone: c.setCursor(Cursor.getPredefinedCursor(defaultCursor)); break;
      case moRotate: c.setCursor(Platform.getCustomCursor(c, Platform.ROTATE, 11, Color.black)); break;
    }
  }

  public void setProportional(boolean proportional) {
    this.proportional = proportional;
  }

  /**
   * Starts a drag: picks the operation from the press point with getCommand and records the press
   * in the unrotated frame and the unrotated size. For rotated operations other than move, it also
   * records the press in parent coordinates and the four corners that doMouseOperation places the
   * component from. Returns the chosen operation, which may be moNone.
   */
  public int startMouseOperation(
      JComponent c, //component currently being modified
      double a, //radians
      int width0,    //un-rotated width
      int height0,    //un-rotated height
      MouseEvent e,  //mouse click event
      boolean isRotatable
  ) {
    double ca = 1, sa = 0;
    mouseOperation = getCommand(c, a, width0, height0, e.getPoint(), isRotatable);
    if (a != 0 && mouseOperation != moMove) {
      ca = Math.cos(a);
      sa = Math.sin(a);
      int w2 = c.getWidth()/2;
      int h2 = c.getHeight()/2;
      double x0 = e.getX()-w2;
      double y0 = h2-e.getY();
      double x1 = ca*x0+sa*y0;
      double y1 = -sa*x0+ca*y0;
      mouseDownX = w2+(int)x1-(c.getWidth()-width0)/2;
      mouseDownY = h2+-(int)y1-(c.getHeight()-height0)/2;
      mouseDownGX = e.getX()+c.getX();
      mouseDownGY = e.getY()+c.getY();
      // Each corner is the centre plus the half-size vector rotated by a, with y negated for
      // screen coordinates; e.g. a = 0 makes cx1, cy1 equal xo - width0/2, yo - height0/2, the
      // top-left.
      double xo = c.getX()+c.getWidth()/2.0;
      double yo = c.getY()+c.getHeight()/2.0;
      cx1 = xo+(-width0*ca-height0*sa)/2.0;
      cy1 = yo-(-width0*sa+height0*ca)/2.0;
      cx2 = xo+(width0*ca-height0*sa)/2.0;
      cy2 = yo-(width0*sa+height0*ca)/2.0;
      cx3 = xo+(width0*ca+height0*sa)/2.0;
      cy3 = yo-(width0*sa-height0*ca)/2.0;
      cx4 = xo+(-width0*ca+height0*sa)/2.0;
      cy4 = yo-(-width0*sa-height0*ca)/2.0;
    } else {
      mouseDownX = e.getX();
      mouseDownY = e.getY();
    }
    mouseDownHeight = height0;
    mouseDownWidth = width0;
    return mouseOperation;
  }

  /**
   * Same setup as the other overload, but the caller supplies the operation instead of hit-testing
   * for it, and nothing is returned.
   */
  public void startMouseOperation(
      JComponent c, //component currently being modified
      double a, //radians
      int width0,    //un-rotated width
      int height0,    //un-rotated height
      MouseEvent e,  //mouse click event
      int cmd
  ) {
    double ca = 1, sa = 0;
    mouseOperation = cmd;
    if (a != 0 && mouseOperation != moMove) {
      ca = Math.cos(a);
      sa = Math.sin(a);
      int w2 = c.getWidth()/2;
      int h2 = c.getHeight()/2;
      double x0 = e.getX()-w2;
      double y0 = h2-e.getY();
      double x1 = ca*x0+sa*y0;
      double y1 = -sa*x0+ca*y0;
      mouseDownX = w2+(int)x1-(c.getWidth()-width0)/2;
      mouseDownY = h2+-(int)y1-(c.getHeight()-height0)/2;
      mouseDownGX = e.getX()+c.getX();
      mouseDownGY = e.getY()+c.getY();
      double xo = c.getX()+c.getWidth()/2.0;
      double yo = c.getY()+c.getHeight()/2.0;
      cx1 = xo+(-width0*ca-height0*sa)/2.0;
      cy1 = yo-(-width0*sa+height0*ca)/2.0;
      cx2 = xo+(width0*ca-height0*sa)/2.0;
      cy2 = yo-(width0*sa+height0*ca)/2.0;
      cx3 = xo+(width0*ca+height0*sa)/2.0;
      cy3 = yo-(width0*sa-height0*ca)/2.0;
      cx4 = xo+(-width0*ca+height0*sa)/2.0;
      cy4 = yo-(-width0*sa-height0*ca)/2.0;
    } else {
      mouseDownX = e.getX();
      mouseDownY = e.getY();
    }
    mouseDownHeight = height0;
    mouseDownWidth = width0;
  }

}
