/*
 * Copies a MouseEvent's click count, time and position when constructed, so later reads need no
 * reference to the event. With a null event, the fields keep Java's default value of zero.
 */
package basic.language.classes;

import basic.language.ExternalObject;

import java.awt.event.MouseEvent;

public class MouseEventObject extends ExternalObject
{
    private int  clickCount;
    private long when;
    int          x;
    int          y;

    public MouseEventObject (MouseEventClass thisClass, ExternalObject superObject, MouseEvent e)
    {
        super (thisClass, superObject);
        if (e != null) {
            this.clickCount = e.getClickCount ();
            // when is a long because MouseEvent.getWhen gives the time in milliseconds since the
            // epoch.
            this.when       = e.getWhen ();
            this.x          = e.getX ();
            this.y          = e.getY ();
        }
    }

    public int getClickCount ()
    {
        return clickCount;
    }

    public long getWhen ()
    {
        return when;
    }

    public int getX ()
    {
        return x;
    }

    public int getY ()
    {
        return y;
    }

}
