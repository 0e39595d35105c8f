/*
 * Spray-can paint tool. A mouse press starts a stroke and each drag sample adds a point; each
 * point stamps a fixed 15 x 15 dot pattern centered on it. While dragging, stamps go to port1 for
 * immediate feedback, and the points are collected with a running bounding box. On release, the
 * undo area is recorded and every stored point is stamped onto port2. The bounding box is padded
 * for both the undo and the repaint.
 */
package Paint;

import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

//############################################################################
//## Spray
//############################################################################

public class Spray extends PaintTool
{

//----------------------------------------------------------------------------
//	Constants
//----------------------------------------------------------------------------

private final int maxSprayWidth          = 15;
/**
 * Evaluates to 7, so a stamp covers the center pixel plus 7 pixels on each side.
 */
private final int maxSprayHalfwidth      = maxSprayWidth / 2 ;

//----------------------------------------------------------------------------
//	Member variables
//----------------------------------------------------------------------------

private boolean active = false;
/**
 * Bounding box of the current stroke, widened by half the pattern. right and bottom are exclusive.
 */
private int left, right, top, bottom;

/**
 * Static, so every Spray instance paints in the same color, set through setLineColor.
 */
private static Color lineColor = Color.black;

//----------------------------------------------------------------------------
//	pattern
//----------------------------------------------------------------------------

private static final int[] pattern;

/**
 * Fifteen rows of the stamp pattern, one int per row. In splatter, bit 0 of each int is the
 * leftmost column and bit 14 the rightmost.
 */
static
{
	int[] p =
	{
			(1 << 7), (1 << 10), (1 << 6), (1 << 2),
			(1 << 10) + (1 << 4), (1 << 8), (1 << 5),
			(1 << 14) + (1 << 11) + (1 << 7) + (1 << 1), (1 << 2) + (1 << 9),
			(1 << 6), (1 << 10) + (1 << 8) + (1 << 4) ,
			(1 << 12), 0, (1 << 7) + (1 << 2), (1 << 8),
	};

	pattern = p;
}

//----------------------------------------------------------------------------
//	points
//----------------------------------------------------------------------------

private Vector points;

//----------------------------------------------------------------------------
//	x, y
//----------------------------------------------------------------------------

private int x, y;

//----------------------------------------------------------------------------
//	addPoint
//----------------------------------------------------------------------------

private void addPoint(
				int x, 				// <i>	x coordinate of the line point
				int y				// <i>	y coordinate of the line point
				)
{
	// The point is stored for the final replay on port2, and the box grows to cover the whole
	// stamp around it.
	points.addElement(new Point(x, y));

	left = Math.min(left, x - maxSprayHalfwidth);
	// The + 1 makes the right and bottom edges exclusive; a point at x 50 yields left 43 and right
	// 58, a span of 15.
	right = Math.max(right, x + maxSprayHalfwidth + 1);
	top = Math.min(top, y - maxSprayHalfwidth);
	bottom = Math.max(bottom, y + maxSprayHalfwidth + 1);
}

//----------------------------------------------------------------------------
//	getCursor
//----------------------------------------------------------------------------

public Cursor getCursor(
				Point			cursorOffset	// <i>	Offset to the hot spot
					   )
{
	return Platform.getCustomCursor(pane, Platform.SPRAY, 0, lineColor);
}

//----------------------------------------------------------------------------
//	paint
//----------------------------------------------------------------------------

public void paint(
				Graphics		g				// <i>	Graphics context to paint in
				)
{
	// Replays every point of the stroke in progress, so a repaint of the pane shows the stroke
	// before it is committed.
	if (points != null)
	{
		for (int i = 0; i < points.size(); i++)
		{
			Point p = (Point)points.elementAt(i);
			splatter(g,p.x,p.y);
		}
	}
}

//----------------------------------------------------------------------------
//	processMouseEvent
//----------------------------------------------------------------------------

public void processMouseEvent(
				Paint_2			paint,			// <i>	Paint applet
				MouseEvent		e				// <i>	Mouse event
							)
{
	switch (e.getID())
	{
		case MouseEvent.MOUSE_PRESSED:
			x = e.getX();
			y = e.getY();

			// The press marks the document dirty whether or not port1 exists.
			if (port1 != null)
				splatter(port1, x, y);
    			paint.setDirty(true);

			points = new Vector();
			// The extremes guarantee that the first addPoint sets all four bounds to the first
			// stamp's box.
			left = Integer.MAX_VALUE;
			right = Integer.MIN_VALUE;
			top = Integer.MAX_VALUE;
			bottom = Integer.MIN_VALUE;
			addPoint(x,y);
			active = true;
			break;

		case MouseEvent.MOUSE_RELEASED:
		try
		{

			// The undo area is recorded before port2 is painted, so undo captures the pixels as
			// they were before the stroke.
			try
				{
			  // The undo area is padded by 3 pixels on each side
			  paint.undo(left-3, top-3,
					 right-left+6,
					 bottom-top+6);
			}
			catch (MyException ex)
			{
				ex.reportError();
			}
			// The committed stroke is drawn from the stored points, not copied from port1.
			if (port2 != null && points != null)
			{
				for (int i = 0; i < points.size(); i++)
				{
					Point p = (Point)points.elementAt(i);
					splatter(port2, p.x, p.y);
				}
			}
		}
		catch (Throwable ignored)
		{
			Session.logIgnoredException(ignored);
		}
		finally
		{
			// The finally block runs even if painting failed, so the stroke state is always reset
			// and the padded area repainted.
			active = false;
			points = new Vector();
			if (pane != null)
				pane.repaint(100,
				left-3,
				top-3,
				right-left+6,
				bottom-top+6);
		}
			break;
	}
}

//----------------------------------------------------------------------------
//	processMouseMotionEvent
//----------------------------------------------------------------------------

public void processMouseMotionEvent(
				Paint_2			paint,			// <i>	Paint applet
				MouseEvent		e				// <i>	Mouse event
							)
{
	if (active)
	{
		int x2 = e.getX();
		int y2 = e.getY();

		// A motion event at the same position as the previous sample is skipped, so no duplicate
		// points are stored.
		if ((x != x2) || (y != y2))
		{
			x = x2;
			y = y2;

			// Only the splatter depends on port1; the point is recorded either way.
			if (port1 != null)
				splatter(port1, x, y);
				addPoint(x, y);
		}
	}
}

//----------------------------------------------------------------------------
//	setLineColor
//----------------------------------------------------------------------------

public static void setLineColor(
				Color			lineColor		// <i>	Line color
								 )
{
	Spray.lineColor = lineColor;
}

//----------------------------------------------------------------------------
//	splatter
//----------------------------------------------------------------------------

public void splatter(
				Graphics		g,			// <i>	Graphics context to paint into
				int 				x, 			// <i>	x coordinate of paint centre
				int 				y			// <i>	y coordinate of paint centre
					 )
{
	// Walks the 15 x 15 grid from (x - 7, y - 7), using one pattern row per v and shifting that
	// row right once for each column.
	final int halfPattern = maxSprayHalfwidth;

	g.setColor(lineColor);

	for (int v = -halfPattern; v < halfPattern + 1; v++)
	{
		int p = pattern[v + halfPattern];
		for (int h = -halfPattern; h < halfPattern + 1; h++)
		{
			if ((p & 1) != 0)
			{
				// A zero-length line draws the single pixel.
				g.drawLine(x + h, y + v, x + h, y + v);
			}
			p >>= 1;
		}
	}
}

//----------------------------------------------------------------------------
}

//############################################################################
//## EOF
//############################################################################
