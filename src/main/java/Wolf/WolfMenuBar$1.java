package Wolf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WolfMenuBar$1 implements ActionListener {
	final WolfMenuBar.JNameSwapMenuItem menuItem;
	
	WolfMenuBar$1(WolfMenuBar.JNameSwapMenuItem menuItem) {
		this.menuItem = menuItem;
	}

	/**
	 * Each click flips the item's state, so two clicks restore it.
	 */
	public void actionPerformed(ActionEvent e) {
		menuItem.setState(! menuItem.getState());
	}
}
