/*
 * Holds one point of a path as public x and y coordinates plus a time value, with no behaviour of
 * its own.
 */
package Wolf.actions;

/**************************************************************************
*         A class describing a single path point.                         *
**************************************************************************/

public class PathPoint
{
    public int                         x;
    public int                         y;
    public int                         time;
}
