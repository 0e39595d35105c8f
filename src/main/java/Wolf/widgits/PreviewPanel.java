/*
 * A panel that paints a light and dark gray checkerboard of 16-pixel squares across its whole
 * area.
 */
package Wolf.widgits;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class PreviewPanel extends JPanel
{
    private static final long serialVersionUID = 42L;
    private static final Color light = new Color(224, 224, 224);
    private static final Color dark = new Color(196, 196, 196);
    
    public PreviewPanel()
    {super();}
    
    public void paintComponent(Graphics g)
    {
        final int size = 16;
        
        g.setColor(light);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(dark);
        for (int column = 0; column * size < getWidth(); column++)
        {
            for (int row = 0; row * size < getHeight(); row++)
            {
                // Dark squares sit where column plus row is even, so the top-left square is dark.
                // The loops run while a square's start is inside the panel, so edge squares are
                // clipped.
                if ((column + row) % 2 == 0)
                {
                    g.fillRect(column * size, row * size, size, size);
                }
            }
        }
    }
}
