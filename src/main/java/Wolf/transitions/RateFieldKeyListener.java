package Wolf.transitions;

import Wolf.actions.TransitionActionEditor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * On every key release in the rate field, enables the owner's editor, which must be a
 * TransitionActionEditor.
 */
class RateFieldKeyListener
   extends KeyAdapter
{
   final BlindsTransitionEditor editor;

/**
 * Key listener
 */
   RateFieldKeyListener (
      BlindsTransitionEditor editor)
   {
      this.editor = editor;
   }


/**
 * Handle release of a key for blinds transition editor
 */
   public void keyReleased (
      KeyEvent e)
   {
      ((TransitionActionEditor) editor.owner).setEnabled (true);
   }
}
