/*
 * Routes the close box of a FindReplace dialog through its cancel path, so button stays CANCEL and
 * the position is saved.
 */
package BriteRia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//closing the window cancels the dialog
class FindReplaceWindowListener
	extends WindowAdapter
	{
	
	final FindReplace findReplace;
	
	FindReplaceWindowListener(FindReplace FR)
		{
		findReplace = FR;
		}
	
	public void windowClosing(WindowEvent e)
		{ findReplace.cancelButtonActionPerformed(); }
	
	}
