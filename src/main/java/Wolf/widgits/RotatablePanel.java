/*
 * Hosts one child component and draws it turned by an angle and optionally mirrored, while keeping
 * hit tests and mouse input in step. At angle 0 the panel matches the child's size. Once turned,
 * setAngle and setSize grow it into a square whose side is the child's diagonal and centre the
 * child in it, so the turn does not clip the child. paint applies the turn and then the mirroring
 * before painting children, contains maps points back into the child's unturned frame, and the
 * mouse handlers shift events by the centring offset and pass them only to a PageTextBase viewed
 * in a JScrollPane child.
 */
package Wolf.widgits;

import Wolf.pageObjects.PageTextBase;
import Wolf.utils.Platform;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class RotatablePanel extends JComponent implements Rotatable {

    private static final long serialVersionUID = 42L;

    /**
     * Turn in radians, as fed to Math.cos and Math.sin.
     */
    private double angle;
    private JComponent comp;
    private boolean flipH = false;
    private boolean flipV = false;
    /**
     * The child's own size, set by setSize; the panel's size differs from it while turned.
     */
    private int height0, width0;

    public RotatablePanel(JComponent comp) {
        this.comp = comp;
        // Enabling these masks makes the process methods below run even with no listeners added.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        setLayout(null);
        add(comp);
        }

    /**
     * Turns the point back by the angle about the panel's centre, using y-up maths, then subtracts
     * the centring offset so it lands in the child's frame. Mirroring is undone next, and points
     * exactly on width0 or height0 count as inside.
     */
    public boolean contains(int x, int y) {
        if(angle!=0) {
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            int w2 = getWidth()/2;
            int h2 = getHeight()/2;
            double dx = (x-w2)*cos+(h2-y)*sin;
            double dy = -(x-w2)*sin+(h2-y)*cos;
            x = w2+((int)(dx))-((getWidth()-width0)/2);
            y = h2-((int)(dy))-((getHeight()-height0)/2);
            }
        if(flipH)
            x = width0-x;
        if(flipV)
            y = height0-y;
        if(x>=0 && x<=width0 && y>=0 && y<=height0)
            return(true);
        return(false);
        }

    public double getAngle() {
        return(angle);
        }

    public int getHeight0() {
        return(height0);
        }

    /**
     * Top-left of the child inside the square: for a 30 by 40 child the square is 50, giving (10,
     * 5).
     */
    public Point getRotationOffset() {
        int size2 = getRotationSize();
        return(new Point((size2-width0)/2, (size2-height0)/2));
        }

    public int getRotationSize() {
        // Adding 0.99 before truncating rounds up any fraction above 0.01: 30 by 40 gives 50, and
        // 3 by 3 gives 4.24+0.99, truncated to 5.
        return(((int)(0.99+Math.sqrt(width0*width0+height0*height0))));
        }

    public int getWidth0() {
        return(width0);
        }

    /**
     * Turns about the child's centre inside the square, then mirrors across the whole panel, and
     * only then lets the children paint.
     */
    public void paint(Graphics g) {
        Platform.setAntialiased(g, true);
        int xo = 0, yo = 0;
        if(angle!=0) {
            Point offset = getRotationOffset();
            xo = offset.x;
            yo = offset.y;
            double a = angle;
            if(a==-Math.PI)
                a+=1.0E-15;
            else if(a==Math.PI)
                a-=1.0E-15;
            ((Graphics2D)g).rotate(-a, xo+width0/2, yo+height0/2);
            }
        if(flipH || flipV) {
            // Each matrix mirrors about the panel's size: flipH maps x to width-x, flipV maps y to
            // height-y, and both together do both.
            AffineTransform t = null;
            if(flipH && flipV)
                t = new AffineTransform(-1, 0, 0, -1, getWidth(), getHeight());
            else if(flipH)
                t = new AffineTransform(-1, 0, 0, 1, getWidth(), 0);
            else
                t = new AffineTransform(1, 0, 0, -1, 0, getHeight());
            ((Graphics2D)g).transform(t);
            }
        super.paint(g);
        }

    /**
     * Left empty, so nothing is painted for the panel itself.
     */
    protected void paintComponent(Graphics g) {
        }

    /**
     * Shifts the event by the centring offset only, not by the turn, then hands it to a
     * PageTextBase shown in a scroll-pane child; events for any other child go no further from
     * here.
     */
    protected void processMouseEvent(MouseEvent e) {
        if(angle!=0) {
            Point o = getRotationOffset();
            e.translatePoint(-o.x, -o.y);
            }
        if(comp instanceof JScrollPane) {
            JViewport vp = ((JScrollPane)comp).getViewport();
            if(vp != null) {
                Component view = vp.getView();
                if(view instanceof PageTextBase) {
                    // While turned, the view's vertical scroll position is added so the point is
                    // in the view's own coordinates.
                    if(angle!=0) {
                        int scrollOffset = vp.getViewPosition().y;
                        e.translatePoint(0, scrollOffset);
                        }
                    ((PageTextBase)view).processMouseEventE(e);
                    }
                }
            }
        }

    /**
     * Same routing as processMouseEvent; while turned it also shows a text cursor.
     */
    protected void processMouseMotionEvent(MouseEvent e) {
        if(angle!=0) {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            Point o = getRotationOffset();
            e.translatePoint(-o.x, -o.y);
            }
        if(comp instanceof JScrollPane) {
            JViewport vp = ((JScrollPane)comp).getViewport();
            if(vp != null) {
                Component view = vp.getView();
                if(view instanceof PageTextBase) {
                    if(angle!=0) {
                        int scrollOffset = vp.getViewPosition().y;
                        e.translatePoint(0, scrollOffset);
                        }
                    ((PageTextBase)view).processMouseMotionEventE(e);
                    }
                }
            }
        }

    public void setFlipHorizontal(boolean flipH) {
        this.flipH = flipH;
        repaint();
        }

    public void setFlipVertical(boolean flipV) {
        this.flipV = flipV;
        repaint();
        }

    public void setAngle(double angle) {
        // Repaints the old area in the parent before changing anything; the offset read next
        // depends only on width0 and height0, not on the angle.
        if(getParent()!=null)
            getParent().repaint(100, getX(), getY(), getWidth(), getHeight());
        Point offset = getRotationOffset();
        Point location = getLocation();
        // Entering a turn moves the panel up and left by the offset and grows it to the square so
        // the child stays put on screen; leaving a turn undoes both, and going from one non-zero
        // angle to another keeps size and place.
        if(angle!=0 && this.angle==0) {
            setLocation(location.x-offset.x, location.y-offset.y);
            int size2 = getRotationSize();
            super.setSize(size2, size2);
            }
        else if(angle==0 && this.angle!=0) {
            setLocation(location.x+offset.x, location.y+offset.y);
            super.setSize(width0, height0);
            }
        if(angle==0)
            comp.setLocation(0, 0);
        else
            comp.setLocation(offset.x, offset.y);
        this.angle = angle;
        if(getParent()!=null)
            getParent().repaint(getX(), getY(), getWidth(), getHeight());
        // A turned square has corners the child leaves uncovered, so it is marked non-opaque.
        setOpaque(angle==0.0);
        }

    /**
     * Records the child's size and sizes the panel to it, or to the square when turned; the child
     * always gets exactly w by h.
     */
    public void setSize(int w, int h) {
        height0 = h;
        width0 = w;
        if(angle==0) {
            super.setSize(w, h);
            comp.setLocation(0, 0);
            }
        else {
            super.setSize(getRotationSize(), getRotationSize());
            Point p = getRotationOffset();
            comp.setLocation(p.x, p.y);
            }
        comp.setSize(w, h);
        }

    /**
     * Same as setSize(int, int), taking a Dimension.
     */
    public void setSize(Dimension d) {
        height0 = d.height;
        width0 = d.width;
        if(angle==0) {
            super.setSize(width0, height0);
            comp.setLocation(0, 0);
            }
        else {
            super.setSize(getRotationSize(), getRotationSize());
            Point p = getRotationOffset();
            comp.setLocation(p.x, p.y);
            }
        comp.setSize(width0, height0);
        }

    }
