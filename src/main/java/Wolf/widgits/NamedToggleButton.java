/*
 * A toggle button that paints its title in black 10-point SansSerif over the icon, after the
 * normal button face is drawn.
 */
package Wolf.widgits;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class NamedToggleButton extends JToggleButton
{
    private static final long serialVersionUID = 42L;
    private String title;

    public NamedToggleButton(ImageIcon icon, String title)
    {
        super(icon);
        
        this.title = title;
    }
    
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        g.setColor(Color.black);
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        FontMetrics metrics = g.getFontMetrics();
        int w = metrics.stringWidth(title);
        
        int x = (getWidth() - w) / 2;
        // The title is centered horizontally, with its baseline 7 pixels above the bottom edge; a
        // title wider than the button starts left of it.
        int y = getHeight() - 7;
        
        g.drawString(title, x, y);
    }
}
