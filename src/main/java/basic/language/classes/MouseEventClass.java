/*
 * Exposes a script class named MOUSEEVENT whose four functions read values from a
 * MouseEventObject. instantiate wraps an AWT MouseEvent in a new MouseEventObject, which copies
 * the values at once; the functions then read those copies. Each function is an ExternalFunction
 * created in the constructor with this as its owner. Its eval writes the value into a result field
 * and sets baseType and validValues to the matching type tag. None of the functions declares
 * parameters, and none of their eval methods reads the Environment.
 */
package basic.language.classes;

import basic.language.BASICObject;
import basic.language.Environment;
import basic.language.ExternalClass;
import basic.language.ExternalFunction;
import basic.language.ExternalObject;
import basic.language.Type;

import java.awt.event.MouseEvent;

public class MouseEventClass extends ExternalClass
{
    public MouseEventClass (ExternalClass parent)
    {
        super (parent);

        new MouseEventClass_getClickCount (this, this);
        new MouseEventClass_getWhen (this, this);
        new MouseEventClass_getX (this, this);
        new MouseEventClass_getY (this, this);
    }

    public String
    getName ()
    {
        return "MOUSEEVENT";
    }

    /**
     * Passes null as the super object. MouseEventObject also accepts a null event; in that case
     * every value stays zero, so each function then returns 0.
     */
    public BASICObject
    instantiate (MouseEvent e)
    {
        return new MouseEventObject (this, null, e);
    }

    /**
     * GETCLICKCOUNT returns the number of quick successive clicks that AWT counted for the event,
     * for example 2 for the second click of a double click.
     */
    private static class MouseEventClass_getClickCount extends ExternalFunction
    {
        final MouseEventClass mouseEventClass;

        public MouseEventClass_getClickCount (MouseEventClass mec, MouseEventClass owner)
        {
            super (owner, "GETCLICKCOUNT");
            this.mouseEventClass = mec;
        }

        public void
        eval (ExternalObject thisObject, Environment e)
        {
            // The int results are returned in iVal with t_integer, and baseType and validValues are
            // always set equal.
            iVal = ((MouseEventObject) thisObject).getClickCount ();
            baseType = Type.t_integer;
            validValues = Type.t_integer;
        }
    }

    private static class MouseEventClass_getWhen extends ExternalFunction
    {
        final MouseEventClass mouseEventClass;

        public MouseEventClass_getWhen (MouseEventClass mec, MouseEventClass owner)
        {
            super (owner, "GETWHEN");
            this.mouseEventClass = mec;
        }

        public void
        eval (ExternalObject thisObject, Environment e)
        {
            // GETWHEN returns a long, so it writes lVal and uses t_long instead of t_integer. The
            // tag must match the field that is written.
            lVal = ((MouseEventObject) thisObject).getWhen ();
            baseType = Type.t_long;
            validValues = Type.t_long;
        }
    }

    /**
     * GETX and GETY return the pointer position relative to the component the event came from, as
     * AWT's MouseEvent reports it.
     */
    private static class MouseEventClass_getX extends ExternalFunction
    {
        final MouseEventClass mouseEventClass;

        public MouseEventClass_getX (MouseEventClass mec, MouseEventClass owner)
        {
            super (owner, "GETX");
            this.mouseEventClass = mec;
        }

        public void
        eval (ExternalObject thisObject, Environment e)
        {
            iVal = ((MouseEventObject) thisObject).getX ();
            baseType = Type.t_integer;
            validValues = Type.t_integer;
        }
    }

    private static class MouseEventClass_getY extends ExternalFunction
    {
        final MouseEventClass mouseEventClass;

        public MouseEventClass_getY (MouseEventClass mec, MouseEventClass owner)
        {
            super (owner, "GETY");
            this.mouseEventClass = mec;
        }

        public void
        eval (ExternalObject thisObject, Environment e)
        {
            iVal = ((MouseEventObject) thisObject).getY ();
            baseType = Type.t_integer;
            validValues = Type.t_integer;
        }
    }

}
