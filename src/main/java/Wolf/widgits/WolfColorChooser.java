/*
 * Shows a WolfColorPalette as a clickable grid of square swatches and reports picks as action
 * events. A mouse press is mapped to a palette index, stored in selected, repainted, and followed
 * by an ActionEvent. select(Color) snaps any color to the nearest palette entry. setPalette must
 * be called before the component is painted, clicked or queried, since those paths read
 * palette.palette.
 */
package Wolf.widgits;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/** Color selection palette. */
public class WolfColorChooser extends AbstractButton {
	private static final long serialVersionUID = 42;
	/**
	 * Colors shown; the grid is rowLength columns by rowLength + 1 rows, the last row holding the
	 * gray ramp.
	 */
	WolfColorPalette palette;
    /**
     * Palette index of the highlighted swatch; starts at the first entry.
     */
    int selected;

    /** Constructor. */
    public WolfColorChooser() {
        // Cause it to get mouse events.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        selected = 0;
    }

    /** Draw over background at selection location.
     * @param g Graphics to draw with.
     * @param index Selected index.
     */
    private void drawSelection(Graphics g, int index) {
        // Recovers the grid width from the palette length 4s² + 2s: its square-root term is 4s +
        // 1, so the expression yields 2s. For s = 4, length 72 gives sqrt(289) = 17, (17 - 1) / 4
        // = 4, kept at 4 by the rounding, doubled to 8.
        int rowLength = 2*(int)((Math.sqrt(1 + 4.0 * palette.palette.length) - 1) / 4.0 + 0.5);
        Dimension size = getSize();
        // Both swatch sides come from the width, so swatches are square and the component's height
        // does not affect layout.
        int swatchHeight = size.width / rowLength;
        int swatchWidth = size.width / rowLength;
        int h = index % rowLength;
        int v = index / rowLength;
        // The index is rebuilt from column and row so the swatch is refilled with its own color
        // before the frame is drawn over it.
        g.setColor(palette.palette[h + v * rowLength]);
        h *= swatchWidth;
        v *= swatchHeight;
        g.fillRect(h + 2, v + 2, swatchWidth - 1, swatchHeight - 1);
        // A black outline one pixel outside the swatch, then white lines on its top and left
        // edges, give the selected swatch a raised look.
        g.setColor(Color.black);
        g.drawLine(h + 1, v + 1, h + swatchWidth, v + 1);
        g.drawLine(h + 1, v + swatchHeight + 1, h + swatchWidth, v + swatchHeight + 1);
        g.drawLine(h + 1, v + 1, h + 1, v + swatchHeight + 1);
        g.drawLine(h + swatchWidth + 1, v + 1, h + swatchWidth + 1, v + swatchHeight + 1);
        g.setColor(Color.white);
        g.drawLine(h + 2, v + 2, h + 2, v + swatchHeight);
        g.drawLine(h + 2, v + 2, h + swatchWidth, v + 2);
    }

    /** Get the currently selected color. */
    public Color getSelectedColor() {
        return palette.palette[selected];
    }

    /** Draw button border.
     * @param g Graphics to draw with.
     */
    @Override
	protected void paintBorder(Graphics g) {
        Dimension size = getSize();
        // Shrunk by one because drawRect covers width + 1 pixels, which keeps the border inside
        // the component.
        size.height--;
        size.width--;
        g.setColor(Color.black);
        g.drawRect(0, 0, size.width, size.height);
    }

    /** Draw button background.
     * @param g Graphics to draw with.
     */
    @Override
	protected void paintComponent(Graphics g) {
        int rowLength = 2*(int)((Math.sqrt(1 + 4.0 * palette.palette.length) - 1) / 4.0 + 0.5);
        Dimension size = getSize();
        int swatchHeight = size.width / rowLength;
        int swatchWidth = size.width / rowLength;
        g.setColor(Color.white);
        // White grid lines separate the swatches; the vertical lines run over rowLength + 1 rows
        // to include the gray row.
        for (int i=0; i<=rowLength; i++) {
            g.drawLine(1,
                i * swatchHeight + 1,
                rowLength * swatchWidth + 1,
                i * swatchHeight + 1);
            g.drawLine(i * swatchWidth + 1,
                1,
                i * swatchWidth + 1,
                (rowLength + 1) * swatchHeight + 1);
        }
        g.drawLine((rowLength + 1) * swatchWidth + 1,
            1,
            (rowLength + 1) * swatchWidth + 1,
            (rowLength + 1) * swatchHeight + 1);
        for (int h=0; h<rowLength; h++) {
            // v runs to rowLength inclusive so the last row draws the gray ramp stored after the
            // square grid.
            for (int v=0; v<rowLength+1; v++) {
                g.setColor(palette.palette[h + v * rowLength]);
                g.fillRect(h * swatchWidth + 2,
                    v * swatchHeight + 2,
                    swatchWidth - 2,
                    swatchHeight - 2);
                // Black lines along each swatch's right and bottom edges form a shadow.
                g.setColor(Color.black);
                g.drawLine((h + 1) * swatchWidth,
                    v * swatchHeight + 2,
                    (h + 1) * swatchWidth,
                    (v + 1) * swatchHeight);
                g.drawLine(h * swatchWidth + 2,
                    (v + 1) * swatchHeight,
                    (h + 1) * swatchWidth,
                    (v + 1) * swatchHeight);
            }
        }
        // Drawn last so the highlight sits on top of the plain grid.
        drawSelection(g, selected);
    }

    /** Process mouse events for this component.
     * @param e Mouse event. */
    @Override
	protected void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            int rowLength = 2*(int)((Math.sqrt(1 + 4.0 * palette.palette.length) - 1) / 4.0 + 0.5);
            Dimension size = getSize();
            int swatchHeight = size.width / rowLength;
            int swatchWidth = size.width / rowLength;
            // Subtracting 1 matches the one-pixel offset of the grid; clicks right of the last
            // column clamp to that column.
            int column = (e.getX() - 1) / swatchWidth;
            if (column >= rowLength) {
                column = rowLength - 1;
            }
            int row = (e.getY() - 1) / swatchHeight;
            // Rows may reach rowLength, the gray row, so clicks below the grid pick from the gray
            // ramp; with rowLength 8, row 8 and column 3 give index 67.
            if (row >= rowLength) {
                row = rowLength;
            }
            int s = row * rowLength + column;
            select(s);
            fireActionPerformed(new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, "Color change"));
            break;
        }
    }

    /** Select (set the color).
     * If the color specified is not in the palette, find the closest color in
     * the palette and select that.
     * @param c Desired color.
     */
    public void select(Color c) {
        // Keeps the entry with the smallest sum of absolute red, green and blue differences;
        // because the comparison is strict, ties keep the lower index.
        int bestColor = 0;
        int dist = Math.abs(c.getRed() - palette.palette[0].getRed()) +
            Math.abs(c.getGreen() - palette.palette[0].getGreen()) +
            Math.abs(c.getBlue() - palette.palette[0].getBlue());
        for (int index=1; index<palette.palette.length; index++) {
            int newDist = Math.abs(c.getRed() - palette.palette[index].getRed()) +
                Math.abs(c.getGreen() - palette.palette[index].getGreen()) +
                Math.abs(c.getBlue() - palette.palette[index].getBlue());
            if (newDist < dist) {
                dist = newDist;
                bestColor = index;
            }
        }
        select(bestColor);
    }

    /** Select this color index.
     * @param s Color index.
     */
    protected void select(int s) {
        selected = s;
        repaint();
    }

    /** Set the color palette.
     * @param p Color palette.
     */
    public void setPalette(WolfColorPalette p) {
        palette = p;
    }
}
