/*
 * Draws a progress bar as a row of bevelled cells that light from the left in proportion to the
 * value, like a level meter, with an optional peak cell that stays lit until reset.
 */
package Wolf.widgits;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JProgressBar;

public class SoundLevel extends JProgressBar {

    private static final long serialVersionUID = 42L;

    private int max = -1;
    private boolean showMax = false;

    public SoundLevel() {
        setBorderPainted(false);
        setForeground(Color.red);
        setOpaque(false);
        }

    public SoundLevel(int min, int max) {
        super(min, max);
        setBorderPainted(false);
        setForeground(Color.red);
        setOpaque(false);
        }

    public void paintComponent(Graphics g) {
        Color lightBorder = getForeground().brighter();
        Color darkBorder = getForeground().darker();
        Color dim = darkBorder.darker().darker();
        // Cells are a third of the height wide, at least 4. A bar 24 high and 100 wide gets cells
        // of 8 with gap 2, giving (100+2)/(8+2) = 10 cells; a value of 50 on 0 to 100 lights cells
        // 0 through 10*50/100-1 = 4.
        int width = Math.min(getWidth(), Math.max(4, getHeight()/3));
        int gap = Math.max(1, getHeight()/12);
        int count = (getWidth()+gap)/(width+gap);
        int lit = count*(getValue()-getMinimum())/(getMaximum()-getMinimum())-1;
        // The peak only rises here; resetMax and setShowMax set it back to -1, which matches no
        // cell.
        if(showMax)
            max = Math.max(max, lit);
        for(int i=0; i<count; i++) {
            int x = i*(width+gap);
            if(i<=lit || i==max)
                g.setColor(getForeground());
            else
                g.setColor(dim);
            g.fillRect(x+1, 1, width-2, getHeight()-2);
            g.setColor(dim);
            g.drawLine(x+width-1, 0, x+width-1, getHeight()-1);
            g.drawLine(x, getHeight()-1, x+width-1, getHeight()-1);
            g.setColor(lightBorder);
            g.drawLine(x, 0, x+width-1, 0);
            g.drawLine(x, 0, x, getHeight()-1);
            }
        }

    public void resetMax() {
        max = -1;
        }

    public void setShowMax(boolean showMax) {
        this.showMax = showMax;
        resetMax();
        }
    }
