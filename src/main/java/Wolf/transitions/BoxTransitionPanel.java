/*
 * A Swing panel that paints the box transition's current working image at its top-left corner on
 * each repaint.
 */
package Wolf.transitions;

import java.awt.Graphics;

import javax.swing.JPanel;

class BoxTransitionPanel
   extends JPanel
{

   private static final long serialVersionUID = 42L;
   final BoxTransition transition;

/**
 * Box transition panel
 */
   BoxTransitionPanel (
      BoxTransition transition)
   {
      this.transition = transition;
   }


/**
 * Paint
 */
   public void paint (
      Graphics g)
   {
      g.drawImage (transition.image, 0, 0, this);
   }
}
