/*
 * Flips the on/off state of the menu item it was built with each time that item fires an action.
 */
package Wolf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JNameSwapListener implements ActionListener {
	final WolfMenuBar.JNameSwapMenuItem menuItem;
	
	JNameSwapListener(WolfMenuBar.JNameSwapMenuItem menuItem) {
		this.menuItem = menuItem;
	}

	public void actionPerformed(ActionEvent e) {
		menuItem.setState(! menuItem.getState());
	}
}
