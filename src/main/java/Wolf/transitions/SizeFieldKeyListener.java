/*
 * A key listener for the blinds editor's size field: each key release re-enables the owning
 * editor, which must be a TransitionActionEditor.
 */
package Wolf.transitions;

import Wolf.actions.TransitionActionEditor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SizeFieldKeyListener
   extends KeyAdapter
{
   final BlindsTransitionEditor editor;

/**
 * Blinds transition editor key listener
 */
   SizeFieldKeyListener (
      BlindsTransitionEditor editor)
   {
      this.editor = editor;
   }


/**
 * Handle release of key
 */
   public void keyReleased (
      KeyEvent e)
   {
      ((TransitionActionEditor) editor.owner).setEnabled (true);
   }
}
