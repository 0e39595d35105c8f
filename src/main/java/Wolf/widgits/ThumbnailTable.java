package Wolf.widgits;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/** A table that displays one component per cell in a grid. */
public class ThumbnailTable extends JComponent implements Scrollable {
    private static final long serialVersionUID = 42;
    /**
     * Margin on each side of a cell. Cell size is the largest component plus 2 * pad in each
     * direction.
     */
    private static final int pad = 5;
    private int cellHeight;
    /**
     * Components in row-major order. Trailing nulls are trimmed by setValueAt.
     */
    private Vector cells = new Vector();
    private int cellWidth;
    private int columns;
    private int selectedIndex = -1;

    /** Constructor. */
    public ThumbnailTable() {
        // Cause it to get mouse events.
        enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK |
            AWTEvent.MOUSE_EVENT_MASK);
        setLayout(null);
    }

    /** Height of each cell in pixels. */
    public int getCellHeight() {
        return cellHeight;
    }

    /** Get the location of a cell.
     * @param index Index number.
     * @return Location rectangle.
     */
    public Rectangle getCellLocation(int index) {
        if (index >= cells.size()) {
            return null;
        }
        // Needs columns to be set by updateTableSize, since columns is 0 until then.
        int r = index / columns;
        int c = index % columns;
        return new Rectangle(cellWidth * c, cellHeight * r, cellWidth, cellHeight);
    }

    /** Width of each cell in pixels. */
    public int getCellWidth() {
        return cellWidth;
    }

    /** Get the index of the cell at a location.
     * @param p Point.
     * @return Index number of cell covering that location, or -1 if none.
     */
    public int getIndex(Point p) {
        // Points right of the last column return -1. For example, with cellWidth 60 and 3 columns,
        // x = 170 gives column 2.
        if (cells.size() == 0 || p.x >= cellWidth * columns) {
            return -1;
        }
        int c = p.x / cellWidth;
        int r = p.y / cellHeight;
        int index = r * columns + c;
        // The last row may be only partly filled, so an index past the last cell is rejected.
        if (index >= cells.size()) {
            return -1;
        }
        return index;
    }

    /** Number of cells in the table. */
    public int getLength() {
        return cells.size();
    }

    /** Get the preferred size of the viewport for a view component.
     * @return The size of is preferred size.
     */
    @Override
	public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /** Compute preferred size. */
    @Override
	public Dimension getPreferredSize() {
        Dimension d = new Dimension();
        // A columns value of 0 means no layout has happened yet, so a fixed 100x100 size is
        // returned.
        if (columns == 0) {
            d.width = 100;
            d.height = 100;
        }
        else {
            // This also rewrites columns from the parent's width, so the grid reflows to the
            // viewport. Rows round up: 7 cells in 3 columns give (7 + 2) / 3 = 3 rows.
            columns = Math.max(1, getParent().getSize().width / cellWidth);
            d.width = cellWidth * columns;
            d.height = cellHeight * ((cells.size() + columns - 1) / columns);
        }
        return d;
    }

    /** Query for the number of pixels to scroll by.
     * Compute to get to the first fully visible row or the last row.
     * @param visibleRect The view area visible within the viewport.
     * @param orientation Orientation.
     * @param direction Direction.
     * @return The number of pixels to scroll.
     */
    @Override
	public int getScrollableBlockIncrement(Rectangle visibleRect,
        int orientation, int direction)
    {
        int offset = 0;
        if (orientation == SwingConstants.VERTICAL) {
            // Scroll by the whole cells that fit. A 250 pixel view with 60 pixel rows scrolls 240.
            offset = visibleRect.height / cellHeight * cellHeight;
        }
        else {
            offset = visibleRect.width / cellWidth * cellWidth;
        }
        return offset;
    }

    /** Does this component's size need to equal it's scroll window? */
    @Override
	public boolean getScrollableTracksViewportHeight() {
        // Height is not tied to the viewport, so extra rows scroll vertically.
        return false;
    }

    /** Does this component's size need to equal it's scroll window? */
    @Override
	public boolean getScrollableTracksViewportWidth() {
        // Width follows the viewport, so columns are recomputed instead of scrolling horizontally.
        return true;
    }

    /** Query for the number of pixels to scroll by.
     * Compute to get an integral number of row heights.
     * @param visibleRect The view area visible within the viewport.
     * @param orientation Orientation.
     * @param direction Direction.
     * @return The number of pixels to scroll.
     */
    @Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
        int direction)
    {
        int offset = 0;
        // The location inside the viewport is negative when scrolled. With y = -130 and cellHeight
        // 60, scrolling up moves 10 and scrolling down moves 50, reaching a row edge.
        Point location = getLocation();

        if (orientation == SwingConstants.VERTICAL) {
            if (location.y % cellHeight == 0) {
                offset = cellHeight;
            }
            else {
                if (direction < 0) {
                    offset = Math.abs(location.y) % cellHeight;
                }
                else {
                    offset = cellHeight - (Math.abs(location.y) % cellHeight);
                }
            }
        }
        else {
            if (location.x % cellWidth == 0) {
                offset = cellWidth;
            }
            else {
                if (direction < 0) {
                    offset = Math.abs(location.x) % cellWidth;
                }
                else {
                    offset = cellWidth - Math.abs(location.x) % cellWidth;
                }
            }
        }

        return offset;
    }

    /** Get the current selection index.
     * @return Selection index.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Get the component in a cell.
     * @param index Cell index.
     * @return Cells component or null if none.
     */
    public Object getValueAt(int index) {
        if (cells.size() <= index) {
            return null;
        }
        return cells.elementAt(index);
    }

    /** Focus traversal is not supported at this level, so return false. */
    @Override
	public boolean isFocusable() {
        return false;
    }

    /** Move the selection down. */
    public void moveSelectionDown() {
        // A selection of -1 means nothing is selected, and every move does nothing. Moving down
        // stops when no cell lies below.
        if (selectedIndex == -1 ||
            selectedIndex + columns >= cells.size())
        {
            return;
        }
        setSelectedIndex(selectedIndex + columns);
    }

    /** Move the selection to the left. */
    public void moveSelectionLeft() {
        if (selectedIndex == -1 || 
            selectedIndex % columns == 0)
        {
            return;
        }
        setSelectedIndex(selectedIndex - 1);
    }

    /** Move the selection to the right. */
    public void moveSelectionRight() {
        if (selectedIndex == -1 ||
            selectedIndex % columns == columns - 1 ||
            selectedIndex == cells.size() - 1)
        {
            return;
        }
        setSelectedIndex(selectedIndex + 1);
    }

    /** Move the selection up. */
    public void moveSelectionUp() {
        if (selectedIndex == -1 || 
            selectedIndex / columns == 0)
        {
            return;
        }
        setSelectedIndex(selectedIndex - columns);
    }

    /** Paint the display area.
     * @param g Graphics context.
     */
    @Override
	public void paintComponent(Graphics g) {
        // Fill white first so gaps between cells and below the last row are cleared before the
        // children paint.
        g.setColor(Color.white);
        Dimension size = getSize();
        g.fillRect(0, 0, size.width, size.height);
        super.paintComponent(g);
    }

    /** Process mouse events for this component.
     * @param e Mouse event. */
    @Override
	protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // A press outside every cell sets the selection to -1, which clears it.
            setSelectedIndex(getIndex(e.getPoint()));
            break;
        }
        super.processMouseEvent(e);
    }

    /** Set the current selection index.
     * @param index Selection index.
     */
    public void setSelectedIndex(int index) {
        // No range check. Callers pass -1 or an existing index.
        selectedIndex = index;
        repaint();
    }

    /** Set the size.
     * @param d Table size.
     */
    @Override
	public void setSize(Dimension d) {
    	super.setSize(d);
    	// Columns depend on width, so every resize lays the cells out again.
    	updateTableSize();
    }

    /** Set the size.
     * @param width Table width in pixels.
     * @param height Table height in pixels.
     */
    @Override
	public void setSize(int width, int height) {
        super.setSize(width, height);
        updateTableSize();
    }

    /** Set a component for a table cell.
     * Recompute the size of the table if necessary.
     * @param value Component to go in the cell.
     * @param index Index of the cell (row-major order).
     */
    public void setValueAt(JComponent value, int index) {
        // Grow with null placeholders up to index.
        while (cells.size() < index + 1) {
        	cells.addElement(null);
        }
        cells.setElementAt(value, index);
        // Trim trailing nulls, so setting the last cell to null shortens the table.
        while (cells.size() > 0 &&
        		cells.lastElement() == null)
        {
            cells.removeElementAt(cells.size() - 1);
        }
        updateTableSize();
        // Clamp the selection when the table shrinks. It becomes -1 when the table is empty.
        if (selectedIndex >= cells.size()) {
            setSelectedIndex(cells.size() - 1);
        }
        else {
        	// Setting the same index again still triggers a repaint.
        	setSelectedIndex(selectedIndex);
        }
        // super.setSize skips this class's override, so layout does not run a second time. The
        // height fits the rounded-up row count.
        super.setSize(getWidth(), ((cells.size() + columns - 1)
            / columns) * cellHeight);
    }

    /** Update table size to reflect new contents. */
    private void updateTableSize() {
        int maxWidth = 0;
    	int maxHeight = 0;
    	for (int i=0; i<cells.size(); i++) {
    		if (cells.elementAt(i) == null) {
    			continue;
    		}
    		maxHeight = Math.max(maxHeight, ((JComponent)cells.elementAt(i)).getHeight());
    		maxWidth = Math.max(maxWidth, ((JComponent)cells.elementAt(i)).getWidth());
    	}
    	cellHeight = pad * 2 + maxHeight;
    	cellWidth = pad * 2 + maxWidth;
    	// At least one column even when the width is under one cell, such as before the table is
    	// shown.
    	columns = Math.max(1, getWidth() / cellWidth);
    	// Children are cleared and re-added in cell order, and empty cells keep their slot.
    	removeAll();
    	int c = 0;
    	int r = 0;
    	for (int i=0; i<cells.size(); i++) {
    	    JComponent cell = (JComponent)cells.elementAt(i);
    	    // Each cell is offset by pad inside its slot. With pad 5 and cellWidth 70, column 2
    	    // starts at x = 145.
    	    if (cell != null) {
    	        cell.setLocation(pad + c * cellWidth, pad + r * cellHeight);
    	        add(cell);
    	    }
    		c++;
    		if (c == columns) {
    			c = 0;
    			r++;
    		}
    	}
    	repaint();
    }
}
