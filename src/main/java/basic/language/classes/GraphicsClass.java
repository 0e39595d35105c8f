/*
 * Defines a script-visible class named GRAPHICS whose subroutines draw on a WolfImage through AWT.
 * The constructor creates one ExternalSubroutine subclass per operation and passes this as the
 * owner. Each subclass declares integer parameters by name, and its eval reads them back from the
 * Environment with getParameterIValue under the same names. Every subroutine except SETCOLOR and
 * REPAINT then casts the receiver to GraphicsObject, takes a Graphics for its image with the
 * stored color already set, performs one AWT call, marks the image dirty and disposes the
 * Graphics. SETCOLOR only changes the stored color, so it affects later calls, and REPAINT asks
 * the object's Component to repaint.
 */
package basic.language.classes;

import Wolf.utils.MyException;
import Wolf.widgits.WolfImage;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.ExternalClass;
import basic.language.ExternalObject;
import basic.language.ExternalSubroutine;
import basic.language.Type;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class GraphicsClass extends ExternalClass
{

    /**
     * super(parent) runs first, so the base class is set up before any subroutine is built against
     * this owner. The subroutine objects are not kept in variables here. Each receives this both
     * as gc and as owner, and its constructor passes owner on to ExternalSubroutine together with
     * its script name.
     */
    public GraphicsClass (ExternalClass parent)
    {
        super (parent);
        new GraphicsClass_copyArea (this, this);
        new GraphicsClass_draw3DRect (this, this);
        new GraphicsClass_drawArc (this, this);
        new GraphicsClass_drawLine (this, this);
        new GraphicsClass_drawOval (this, this);
        new GraphicsClass_drawRect (this, this);
        new GraphicsClass_drawRoundRect (this, this);
        new GraphicsClass_fill3DRect (this, this);
        new GraphicsClass_fillArc (this, this);
        new GraphicsClass_fillOval (this, this);
        new GraphicsClass_fillRect (this, this);
        new GraphicsClass_fillRoundRect (this, this);
        new GraphicsClass_repaint (this, this);
        new GraphicsClass_setColor (this, this);
    }

    public String
    getName ()
    {
        return "GRAPHICS";
    }

    /**
     * Creates a GraphicsObject that ties this class to a Component and a WolfImage; the
     * subroutines later draw into that image and repaint that component. The return type is
     * GraphicsObject, so a caller can use getGraphics and setColor on the result without a cast.
     */
    public
    GraphicsObject instantiate (Component c, WolfImage image)
    {
        return new GraphicsObject (this, c, image);
    }

    /**
     * COPYAREA copies the WIDTH by HEIGHT block whose top left corner is at X, Y to a position DX
     * to the right and DY down, within the same image.
     */
    private static class GraphicsClass_copyArea extends ExternalSubroutine
    {
        /**
         * Set to the gc argument, which the GraphicsClass constructor passes as this, so it refers
         * to the same object as the owner; each nested subroutine class keeps the same kind of
         * field.
         */
        final GraphicsClass graphicsClass;

        public GraphicsClass_copyArea (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "COPYAREA");

            graphicsClass = gc;

            // Parameters are declared as integers under these names. eval reads each one back by
            // the same string, so renaming a parameter here without changing the matching
            // getParameterIValue call breaks the lookup.
            addParameter ("X",      false, Type.integerType, false);
            addParameter ("Y",      false, Type.integerType, false);
            addParameter ("WIDTH",  false, Type.integerType, false);
            addParameter ("HEIGHT", false, Type.integerType, false);
            addParameter ("DX",     false, Type.integerType, false);
            addParameter ("DY",     false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                // All six values are read before a Graphics is acquired. If a read fails with
                // basic.language.RuntimeException, control goes to the catch with no Graphics to
                // release.
                int x      = getParameterIValue (e, "X");
                int y      = getParameterIValue (e, "Y");
                int width  = getParameterIValue (e, "WIDTH");
                int height = getParameterIValue (e, "HEIGHT");
                int dx     = getParameterIValue (e, "DX");
                int dy     = getParameterIValue (e, "DY");
                // The cast requires the receiving object to be a GraphicsObject, such as one made
                // by instantiate. Its getGraphics returns a Graphics for its WolfImage with the
                // stored color already applied.
                Graphics g  = ((GraphicsObject) thisObject).getGraphics ();
                // For example, X=0, Y=0, WIDTH=10, HEIGHT=10, DX=20, DY=0 copies the 10 by 10
                // block at the origin to the block spanning x 20 to 29. The source pixels stay in
                // place.
                g.copyArea (x, y, width, height, dx, dy);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                // Each eval gets a new Graphics from the image and disposes of it after drawing
                // and setting the dirty flag, so no Graphics carries over between calls.
                // getGraphics reapplies the color every time.
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                // The exception type is written out in full because the simple name would mean
                // java.lang.RuntimeException. The error is reported with MyException.scriptError,
                // and eval then returns normally.
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }

    /**
     * DRAW3DRECT outlines a rectangle with lighter and darker edges so that it looks raised or
     * sunken. RAISED is declared as an integer and is turned into the boolean that AWT expects.
     */
    private static class GraphicsClass_draw3DRect extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_draw3DRect (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "DRAW3DRECT");

            graphicsClass = gc;

            addParameter ("X",      false, Type.integerType, false);
            addParameter ("Y",      false, Type.integerType, false);
            addParameter ("WIDTH",  false, Type.integerType, false);
            addParameter ("HEIGHT", false, Type.integerType, false);
            addParameter ("RAISED", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x      = getParameterIValue (e, "X");
                int y      = getParameterIValue (e, "Y");
                int width  = getParameterIValue (e, "WIDTH");
                int height = getParameterIValue (e, "HEIGHT");
                int raised = getParameterIValue (e, "RAISED");
                Graphics g  = ((GraphicsObject) thisObject).getGraphics ();
                // Any non-zero RAISED counts as raised: RAISED=1 or RAISED=-1 gives true, and only
                // RAISED=0 gives false (sunken).
                g.draw3DRect (x, y, width, height, raised != 0);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * DRAWARC outlines part of the oval that fits the WIDTH by HEIGHT box at X, Y. Both angles are
     * in degrees.
     */
    private static class GraphicsClass_drawArc extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_drawArc (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "DRAWARC");

            graphicsClass = gc;

            addParameter ("X",          false, Type.integerType, false);
            addParameter ("Y",          false, Type.integerType, false);
            addParameter ("WIDTH",      false, Type.integerType, false);
            addParameter ("HEIGHT",     false, Type.integerType, false);
            addParameter ("STARTANGLE", false, Type.integerType, false);
            addParameter ("ARCANGLE",   false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x          = getParameterIValue (e, "X");
                int y          = getParameterIValue (e, "Y");
                int width      = getParameterIValue (e, "WIDTH");
                int height     = getParameterIValue (e, "HEIGHT");
                int startAngle = getParameterIValue (e, "STARTANGLE");
                int arcAngle   = getParameterIValue (e, "ARCANGLE");
                Graphics g = ((GraphicsObject) thisObject).getGraphics ();
                // AWT measures STARTANGLE from the 3 o'clock position and treats positive ARCANGLE
                // as counterclockwise. STARTANGLE=0 with ARCANGLE=90 draws the quarter from 3
                // o'clock up to 12 o'clock, and ARCANGLE=-90 draws the quarter down to 6 o'clock.
                g.drawArc (x, y, width, height, startAngle, arcAngle);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * DRAWLINE draws a line in the current color between the points (X1, Y1) and (X2, Y2).
     */
    private static class GraphicsClass_drawLine extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_drawLine (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "DRAWLINE");

            graphicsClass = gc;

            addParameter ("X1", false, Type.integerType, false);
            addParameter ("Y1", false, Type.integerType, false);
            addParameter ("X2", false, Type.integerType, false);
            addParameter ("Y2", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x1 = getParameterIValue (e, "X1");
                int y1 = getParameterIValue (e, "Y1");
                int x2 = getParameterIValue (e, "X2");
                int y2 = getParameterIValue (e, "Y2");
                Graphics g  = ((GraphicsObject) thisObject).getGraphics ();
                g.drawLine (x1, y1, x2, y2);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }

    /**
     * DRAWOVAL outlines the oval inscribed in the box at X, Y of size WIDTH by HEIGHT; equal WIDTH
     * and HEIGHT give a circle.
     */
    private static class GraphicsClass_drawOval extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_drawOval (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "DRAWOVAL");

            graphicsClass = gc;

            addParameter ("X",      false, Type.integerType, false);
            addParameter ("Y",      false, Type.integerType, false);
            addParameter ("WIDTH",  false, Type.integerType, false);
            addParameter ("HEIGHT", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x      = getParameterIValue (e, "X");
                int y      = getParameterIValue (e, "Y");
                int width  = getParameterIValue (e, "WIDTH");
                int height = getParameterIValue (e, "HEIGHT");
                Graphics g = ((GraphicsObject) thisObject).getGraphics ();
                g.drawOval (x, y, width, height);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * DRAWRECT outlines a rectangle whose top left corner is at X, Y.
     */
    private static class GraphicsClass_drawRect extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_drawRect (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "DRAWRECT");

            graphicsClass = gc;

            addParameter ("X",      false, Type.integerType, false);
            addParameter ("Y",      false, Type.integerType, false);
            addParameter ("WIDTH",  false, Type.integerType, false);
            addParameter ("HEIGHT", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x      = getParameterIValue (e, "X");
                int y      = getParameterIValue (e, "Y");
                int width  = getParameterIValue (e, "WIDTH");
                int height = getParameterIValue (e, "HEIGHT");
                Graphics g = ((GraphicsObject) thisObject).getGraphics ();
                // AWT's outline covers WIDTH + 1 by HEIGHT + 1 pixels. With X=0 and WIDTH=10, the
                // left edge is drawn at x 0 and the right edge at x 10, one pixel wider than
                // FILLRECT with the same values.
                g.drawRect (x, y, width, height);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * DRAWROUNDRECT works like DRAWRECT, except that ARCWIDTH and ARCHEIGHT give the horizontal
     * and vertical diameters of the rounded corners.
     */
    private static class GraphicsClass_drawRoundRect extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_drawRoundRect (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "DRAWROUNDRECT");

            graphicsClass = gc;

            addParameter ("X",         false, Type.integerType, false);
            addParameter ("Y",         false, Type.integerType, false);
            addParameter ("WIDTH",     false, Type.integerType, false);
            addParameter ("HEIGHT",    false, Type.integerType, false);
            addParameter ("ARCWIDTH",  false, Type.integerType, false);
            addParameter ("ARCHEIGHT", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x         = getParameterIValue (e, "X");
                int y         = getParameterIValue (e, "Y");
                int width     = getParameterIValue (e, "WIDTH");
                int height    = getParameterIValue (e, "HEIGHT");
                int arcWidth  = getParameterIValue (e, "ARCWIDTH");
                int arcHeight = getParameterIValue (e, "ARCHEIGHT");
                Graphics g  = ((GraphicsObject) thisObject).getGraphics ();
                // With ARCWIDTH=0 and ARCHEIGHT=0 the corners are square. ARCWIDTH equal to WIDTH
                // with ARCHEIGHT equal to HEIGHT rounds the whole shape into an oval.
                g.drawRoundRect (x, y, width, height, arcWidth, arcHeight);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * FILL3DRECT is the filled form of DRAW3DRECT and takes the same five parameters.
     */
    private static class GraphicsClass_fill3DRect extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_fill3DRect (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "FILL3DRECT");

            graphicsClass = gc;

            addParameter ("X",      false, Type.integerType, false);
            addParameter ("Y",      false, Type.integerType, false);
            addParameter ("WIDTH",  false, Type.integerType, false);
            addParameter ("HEIGHT", false, Type.integerType, false);
            addParameter ("RAISED", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x      = getParameterIValue (e, "X");
                int y      = getParameterIValue (e, "Y");
                int width  = getParameterIValue (e, "WIDTH");
                int height = getParameterIValue (e, "HEIGHT");
                int raised = getParameterIValue (e, "RAISED");
                Graphics g  = ((GraphicsObject) thisObject).getGraphics ();
                // As in DRAW3DRECT, RAISED=0 gives a sunken rectangle and any other value gives a
                // raised one.
                g.fill3DRect (x, y, width, height, raised != 0);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * FILLARC fills the pie-shaped wedge between the arc and the center of the oval. The angles
     * are read the same way as in DRAWARC.
     */
    private static class GraphicsClass_fillArc extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_fillArc (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "FILLARC");

            graphicsClass = gc;

            addParameter ("X",          false, Type.integerType, false);
            addParameter ("Y",          false, Type.integerType, false);
            addParameter ("WIDTH",      false, Type.integerType, false);
            addParameter ("HEIGHT",     false, Type.integerType, false);
            addParameter ("STARTANGLE", false, Type.integerType, false);
            addParameter ("ARCANGLE",   false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x          = getParameterIValue (e, "X");
                int y          = getParameterIValue (e, "Y");
                int width      = getParameterIValue (e, "WIDTH");
                int height     = getParameterIValue (e, "HEIGHT");
                int startAngle = getParameterIValue (e, "STARTANGLE");
                int arcAngle   = getParameterIValue (e, "ARCANGLE");
                Graphics g = ((GraphicsObject) thisObject).getGraphics ();
                // STARTANGLE=0 with ARCANGLE=360 fills the whole oval, the same area that FILLOVAL
                // covers with the same box.
                g.fillArc (x, y, width, height, startAngle, arcAngle);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * FILLOVAL fills the oval inscribed in the WIDTH by HEIGHT box at X, Y with the current color.
     */
    private static class GraphicsClass_fillOval extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_fillOval (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "FILLOVAL");

            graphicsClass = gc;

            addParameter ("X",      false, Type.integerType, false);
            addParameter ("Y",      false, Type.integerType, false);
            addParameter ("WIDTH",  false, Type.integerType, false);
            addParameter ("HEIGHT", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x      = getParameterIValue (e, "X");
                int y      = getParameterIValue (e, "Y");
                int width  = getParameterIValue (e, "WIDTH");
                int height = getParameterIValue (e, "HEIGHT");
                Graphics g = ((GraphicsObject) thisObject).getGraphics ();
                g.fillOval (x, y, width, height);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * FILLRECT fills exactly WIDTH by HEIGHT pixels starting at X, Y, so X=0 with WIDTH=10 covers
     * x 0 to 9.
     */
    private static class GraphicsClass_fillRect extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_fillRect (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "FILLRECT");

            graphicsClass = gc;

            addParameter ("X",      false, Type.integerType, false);
            addParameter ("Y",      false, Type.integerType, false);
            addParameter ("WIDTH",  false, Type.integerType, false);
            addParameter ("HEIGHT", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x      = getParameterIValue (e, "X");
                int y      = getParameterIValue (e, "Y");
                int width  = getParameterIValue (e, "WIDTH");
                int height = getParameterIValue (e, "HEIGHT");
                Graphics g = ((GraphicsObject) thisObject).getGraphics ();
                // A WIDTH or HEIGHT of zero or less fills nothing, but the image is still marked
                // dirty on the next line.
                g.fillRect (x, y, width, height);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * FILLROUNDRECT is the filled form of DRAWROUNDRECT and takes the same six parameters.
     */
    private static class GraphicsClass_fillRoundRect extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_fillRoundRect (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "FILLROUNDRECT");

            graphicsClass = gc;

            addParameter ("X",         false, Type.integerType, false);
            addParameter ("Y",         false, Type.integerType, false);
            addParameter ("WIDTH",     false, Type.integerType, false);
            addParameter ("HEIGHT",    false, Type.integerType, false);
            addParameter ("ARCWIDTH",  false, Type.integerType, false);
            addParameter ("ARCHEIGHT", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            try {
                int x         = getParameterIValue (e, "X");
                int y         = getParameterIValue (e, "Y");
                int width     = getParameterIValue (e, "WIDTH");
                int height    = getParameterIValue (e, "HEIGHT");
                int arcWidth  = getParameterIValue (e, "ARCWIDTH");
                int arcHeight = getParameterIValue (e, "ARCHEIGHT");
                Graphics g  = ((GraphicsObject) thisObject).getGraphics ();
                g.fillRoundRect (x, y, width, height, arcWidth, arcHeight);
                ((GraphicsObject) thisObject).getWolfImage().setDirty (true);
                g.dispose ();
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }
    
    /**
     * REPAINT declares no parameters, so its eval has no parameter reads and no try block around
     * them.
     */
    private static class GraphicsClass_repaint extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_repaint (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "REPAINT");

            graphicsClass = gc;
        }

        /**
         * The drawing subroutines change only the image and its dirty flag; this is the one
         * subroutine here that reaches the Component, through GraphicsObject.repaint. In AWT,
         * Component.repaint only schedules a repaint, so this call returns before anything is
         * shown.
         */
        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            ((GraphicsObject) thisObject).repaint ();
        }
    }

    /**
     * SETCOLOR stores a new drawing color on the GraphicsObject without drawing anything.
     */
    private static class GraphicsClass_setColor extends ExternalSubroutine
    {
        final GraphicsClass graphicsClass;

        public GraphicsClass_setColor (GraphicsClass gc, GraphicsClass owner)
        {
            super (owner, "SETCOLOR");

            graphicsClass = gc;

            addParameter ("R", false, Type.integerType, false);
            addParameter ("G", false, Type.integerType, false);
            addParameter ("B", false, Type.integerType, false);
        }

        public void
        eval (ExternalObject thisObject, Environment e)
                throws CompilerException
        {
            // Nothing is drawn here. The Color is kept on the GraphicsObject and applied by
            // getGraphics on each later drawing call. So SETCOLOR 255, 0, 0 followed by FILLRECT
            // fills in red, while shapes already drawn keep their colors.
            try {
                // Each component must lie between 0 and 255, the range that java.awt.Color accepts
                // for int arguments.
                int r  = getParameterIValue (e, "R");
                int g  = getParameterIValue (e, "G");
                int b  = getParameterIValue (e, "B");
                ((GraphicsObject) thisObject).setColor (new Color (r, g, b));
            } catch (basic.language.RuntimeException re) {
                MyException.reportError (re, null, MyException.scriptError, re.toString ());
            }
        }
    }

}
