package Paint;

import Wolf.utils.MyException;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * Base class for paint tools
 */
public abstract class PaintTool {

    /** Parent component */
    protected Container pane = null;

    /** First graphics port */
    protected Graphics port1 = null;

    /** Second graphics port */
    protected Graphics port2 = null;

    /** Number of times undo must be used to undo current tool */
    protected int undoCount;

    /**
     * Returns absolute value of specified amount
     *
     * @param x Number to get absolute value of
     *
     * @return Absolute value of specified number
     */
    public static int abs(int x) {
        // Integer.MIN_VALUE has no positive counterpart in int, so it comes back unchanged.
        return (x < 0) ? -x : x;
    }

    /**
     * Breaks undo disabling
     */
    public void allowUndo() {
        // This method never lowers undoCount below -1. blockUndo has no upper bound, so each block
        // needs a matching allow.
        if (undoCount >= 0) {
            undoCount--;
        }
    }

    /**
     * Disables use of undo
     */
    public void blockUndo() {
        // Each call adds one more undo step that must be consumed before this tool is undone.
        undoCount++;
    }

    /**
     * Returns graphics port of parent view's pixel map (undo) buffer
     *
     * @return Graphics port of parent view's off-screen buffer
     */
    public Graphics getPort1() {
        return port1;
    }

    /**
     * Returns graphics port of parent view
     *
     * @return Graphics port of parent view
     */
    public Graphics getPort2() {
        return port2;
    }

    /**
     * Returns maximum of two specified integers
     *
     * @param x One integer
     * @param y Another integer
     *
     * @return Maximum of specified numbers
     */
    public static int max(int x, int y) {
        return (x < y) ? y : x;
    }

    /**
     * Returns minimum of two specified integers
     *
     * @param x One integer
     * @param y Another integer
     *
     * @return Minimum of specified numbers
     */
    public static int min(int x, int y) {
        return (x < y) ? x : y;
    }

    /**
     * Main entry point for tools.  Decodes mouse click events and
     * dispatches to other tool routines
     *
     * @param paint Parent view
     * @param e Mouse event
     */
    public abstract void processMouseEvent(Paint_2 paint, MouseEvent e)
            throws MyException;

    /**
     * Main entry point for tools.  Decodes mouse motion events and
     * dispatches to other tool routines
     *
     * @param paint Parent view
     * @param e Mouse event
     */
    public abstract void processMouseMotionEvent(Paint_2 paint, MouseEvent e)
            throws MyException;

    /**
     * Returns true if the most recent invocation of a tool results in a change
     * to the current drawing, and thus requires undo saving
     *
     * @return True if undoable change made
     */
    public boolean recentChange() {
        // The base answer is always true, so every invocation counts as an undoable change unless
        // a subclass overrides it.
        return true;
    }

    /**
     * Returns true if the most recent invocation of a tool's processKeyEvent
     * results in a change to the current drawing, but should be recorded
     * using a slightly different regime than recentChange()
     *
     * @return True if "key" undo-saving is to be enabled
     */
    public boolean recentKeyChange() {
        // The base answer is false, so key-based undo saving stays off unless a subclass overrides
        // it.
        return false;
    }

    /**
     * Records reference to parent component
     *
     * @param pane Parent component
     */
    public void setPane(Container pane) {
        this.pane = pane;
    }

    /**
     * Records graphics port of parent view's pixel map (undo) buffer
     *
     * @param g Graphics port of parent view's pixel map buffer
     */
    public void setPort1(Graphics g) {
        // May be null; PaintPolygon checks both ports for null before drawing.
        port1 = g;
    }

    /**
     * Records reference to parent view's Graphics port
     *
     * @param g Graphics port of parent view
     */
    public void setPort2(Graphics g) {
        port2 = g;
    }
}
