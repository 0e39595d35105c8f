/*
 * Routes the close box of a JumpToPage dialog to its cancel path, so getIndex returns -1.
 */
package BriteRia;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//closing the window cancels the dialog
class JumpToPageWindowListener
	extends WindowAdapter
	{
	
	final JumpToPage jumpToPage;
	
	JumpToPageWindowListener(JumpToPage JP)
		{
		jumpToPage = JP;
		}
	
	public void windowClosing(WindowEvent e)
		{ jumpToPage.thisWindowClosing(e); }
	
	}
