/*
 * Clicks the middle of the page with a Robot so that typed keys reach the main window, then types
 * two menu shortcuts. M must add a second page and L must hide the palette.
 */
package Wolf;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import org.junit.Test;

/**
 * The menu bar's keyboard shortcuts, typed on the page of the normal window from the first start.
 */
public class ShortcutsTest {

	@Test
	public void menuShortcutsWorkFromThePageInTheNormalWindow() throws Exception {
		WolfBase wolf = Gui.startToMainWindow();
		Container page = wolf.getSite().getSitePane();
		Point at = page.getLocationOnScreen();
		Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.mouseMove(at.x + page.getWidth() / 2, at.y + page.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		shortcut(robot, KeyEvent.VK_M);
		assertEquals(2, wolf.getSite().getPageCount());
		shortcut(robot, KeyEvent.VK_L);
		assertFalse(wolf.isPaletteShowing());
	}

	private static void shortcut(Robot robot, int key) throws Exception {
		// The platform's menu shortcut mask picks the key to hold: Meta where that mask is the
		// Meta mask, Control otherwise.
		int modifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() == InputEvent.META_DOWN_MASK ? KeyEvent.VK_META : KeyEvent.VK_CONTROL;
		robot.keyPress(modifier);
		robot.keyPress(key);
		robot.keyRelease(key);
		robot.keyRelease(modifier);
		// The Robot wait, the pause and Gui.idle let the menu action finish before the caller
		// asserts.
		robot.waitForIdle();
		Thread.sleep(500);
		Gui.idle();
	}
}
