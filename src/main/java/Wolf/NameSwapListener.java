/*
 * Flips the on/off state of the menu item it was built with each time that item fires an action.
 */
package Wolf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NameSwapListener implements ActionListener {
	final WolfMenuBar.NameSwapMenuItem menuItem;
	
	NameSwapListener(WolfMenuBar.NameSwapMenuItem menuItem) {
		this.menuItem = menuItem;
	}

	public void actionPerformed(ActionEvent e) {
		menuItem.setState(! menuItem.getState());
	}
}
