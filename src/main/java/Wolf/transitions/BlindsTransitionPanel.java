package Wolf.transitions;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Paints the transition's working image, which updatePage keeps drawing into.
 */
class BlindsTransitionPanel
   extends JPanel
{

   private static final long serialVersionUID = 42L;
   final BlindsTransition transition;

/**
 * Panel to hold images for blinds transition
 */
   BlindsTransitionPanel (
      BlindsTransition transition)
   {
      this.transition = transition;
   }


/**
 * Paint blinds transitions between pages
 */
   public void paint (
      Graphics g)
   {
      // Drawn at the origin, with the panel sized to the image in run().
      g.drawImage (transition.image, 0, 0, this);
   }
}
