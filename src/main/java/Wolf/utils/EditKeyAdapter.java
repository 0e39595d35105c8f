package Wolf.utils;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Key adapter that adds select-all, copy, paste and cut hotkeys to a text component.
 */
public class EditKeyAdapter extends KeyAdapter {

    private JTextComponent comp;

    /**
     * Construct the key adapter for the given component.
     */
    public EditKeyAdapter (JTextComponent comp) {
	this.comp = comp;
    }

    /**
     * Key has been typed.
     */
    public void keyTyped (KeyEvent e) {
	// Only Meta-key combinations are handled. Every other keystroke passes through unchanged.
	if ((e.getModifiers() & KeyEvent.META_MASK) != 0) {
	    // Upper and lower case are both accepted, because Shift changes the typed character.
	    switch (e.getKeyChar()) {
	    case 'A':
	    case 'a':
		comp.selectAll();
		// Consuming the event keeps the component from also inserting the letter.
		e.consume();
		break;
	    case 'C':
	    case 'c':
	        comp.copy();
		e.consume();
	    	break;
	    case 'V':
	    case 'v':
		comp.paste();
		e.consume();
		break;
	    case 'X':
	    case 'x':
		comp.cut();
		e.consume();
		break;
	    }
	}
    }
}
