package Wolf;

import static org.junit.Assert.*;

import Wolf.widgits.NamedToggleButton;
import java.awt.Component;
import java.awt.Container;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import localization.Local;
import org.junit.Test;

/**
 * Starts the program from Wolf.Main, through the registration dialog's trial and Welcome's New,
 * to the main window.
 */
public class MainTest {

	static int count(Container c, Class kind) {
		int n = 0;
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (kind.isInstance(children[i]))
				n++;
			if (children[i] instanceof Container)
				n += count((Container) children[i], kind);
		}
		return n;
	}

	@Test
	public void mainOpensTheMainWindowWithMenusAndPalette() throws Exception {
		WolfBase wolf = Gui.startToMainWindow();
		JFrame frame = (JFrame) wolf.getFrame();
		assertTrue(frame.isShowing());
		assertTrue(frame.getTitle().indexOf(Local.get("mainAppName")) >= 0);
		JMenuBar bar = frame.getJMenuBar();
		String[] menus = { "menuFile", "menuEdit", "menuFont", "menuGo", "menuObjects", "menuProject", "menuHelp" };
		assertEquals(menus.length, bar.getMenuCount());
		for (int i = 0; i < menus.length; i++)
			assertEquals(Local.get(menus[i]), bar.getMenu(i).getText());
		assertNotNull(Gui.menuItem(frame, Local.get("menuProject"), Local.get("menuProjectNewPage")));
		// Browse, Arrow, thirteen paint tools, Button, Graphic, Text and six line widths at least
		assertTrue(count(frame, NamedToggleButton.class) >= 24);
		assertEquals(1, wolf.getSite().getPageCount());
		assertTrue(wolf.getSite().getSitePane().isShowing());
	}
}
