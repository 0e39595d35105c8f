package Paint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Defines routines for working with ovals
 */
public class Oval extends Box {

    /** True if ovals are filled */
    private static boolean drawFilled = true;

    /** True if new ovals are drawn from center */
    private static boolean drawFromCenter = false;

    /** Fill color of ovals */
    private static Color fillColor = Color.white;

    /** Line color of ovals */
    private static Color lineColor = Color.black;

    /**
     * Draws oval in final form
     *
     * @param g Graphics port to draw on
     * @param r Rectangle bounding oval
     */
    public void drawFinal(Graphics g, Rectangle r) {
        // The fill is painted before the outline so that the line stays visible along the edge and
        // is not covered by the fill.
        if (getLocalDrawFilled()) {
            g.setColor(fillColor);
            PaintGraphics.fillOval(g, r.x, r.y, r.width, r.height);
        }
        g.setColor(lineColor);
        PaintGraphics.drawOval(g, lineWidth, r.x, r.y, r.width, r.height);
    }

    /**
     * Returns true if ovals are to be filled
     *
     * @return True if ovals are to be filled
     */
    public static boolean getDrawFilled() {
        return drawFilled;
    }

    /**
     * Returns true if new ovals are to be drawn from center
     *
     * @return True if new ovals are to be drawn from center
     */
    public static boolean getDrawFromCenter() {
        return drawFromCenter;
    }

    /**
     * Returns true if new ovals are to be drawn from center
     *
     * @return True if new ovals are to be drawn from center
     */
    public boolean getLocalDrawFromCenter() {
        // Returns the same class-wide flag as getDrawFromCenter, so a change made through the
        // static setter applies to every oval, including ones already created.
        return drawFromCenter;
    }

    /**
     * Returns true if ovals are to be filled
     *
     * @return True if ovals are to be filled
     */
    public boolean getLocalDrawFilled() {
        // Reads the shared static flag, so all ovals are redrawn with the current fill setting,
        // not the one in force when they were made.
        return drawFilled;
    }

    /**
     * Returns true if new ovals should be constrained to be a square
     *
     * @return True if new ovals should be constrained to be a square
     */
    public boolean getForceSquare() {
        return forceSquare;
    }

    /**
     * Sets fill flag for ovals
     *
     * @param df If true, ovals are to be filled
     */
    public static void setDrawFilled(boolean df) {
        drawFilled = df;
    }

    /**
     * Sets flag for drawing new oval
     *
     * @param dfc If true, new ovals should be drawn from center
     */
    public static void setDrawFromCenter(boolean dfc) {
        drawFromCenter = dfc;
    }

    /**
     * Sets fill color of ovals to specified value
     *
     * @param color New fill color
     */
    public static void setFillColor(Color color) {
        fillColor = color;
    }

    /**
     * Sets line color of ovals to specified value
     *
     * @param color New line color
     */
    public static void setLineColor(Color color) {
        lineColor = color;
    }

}
