/*
 * Holds the state of one script-level GRAPHICS object: the Component to repaint, the WolfImage to
 * draw on, and the current color, which starts as black. getGraphics hands out a Graphics on the
 * image with that color applied, and setColor changes the color for later calls only.
 */
package basic.language.classes;

import Wolf.widgits.WolfImage;

import basic.language.ExternalObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class GraphicsObject extends ExternalObject
{
    private Color     color = Color.black;
    private Component component;
    private WolfImage image;

    public GraphicsObject (GraphicsClass thisClass, Component c, WolfImage image)
    {
        super (thisClass, null);
        this.component = c;
        this.image     = image;
    }

    public Graphics getGraphics ()
    {
        Graphics g = image.getGraphics ();
        g.setColor (color);
        return g;
    }

    public WolfImage getWolfImage ()
    {
        return image;
    }

    public void repaint ()
    {
        component.repaint ();
    }

    public void setColor (Color color)
    {
        this.color = color;
    }

}
