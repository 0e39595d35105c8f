package Wolf.site;

import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.WolfDevelopment;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageObject;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import localization.Local;

/**
 * Test-side helpers for the site tests: a fresh TestProject in the main window, menu commands
 * run as a click on their item, and the IDs a project holds.
 */
public class Commands {

	/** Puts a new project into the main window and makes it the TestProject. */
	public static Site freshProject() throws Exception {
		final WolfDevelopment wolf = (WolfDevelopment) Gui.startToMainWindow();
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					wolf.newProject(640, 480);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw failure[0];
		return TestProject.make();
	}

	/** The menu item under the menu of this key with this text. */
	static JMenuItem item(String menuKey, String text) {
		return Gui.menuItem((JFrame) WolfBase.getApplet().getFrame(), Local.get(menuKey), text);
	}

	/** Clicks the item on the event thread and waits for the command and the menu check after it. */
	static void click(final JMenuItem item) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick(0);
			}
		});
		Gui.idle();
		Gui.idle();
	}

	/** Clicks the item of these keys. */
	static void menu(String menuKey, String itemKey) throws Exception {
		click(item(menuKey, Local.get(itemKey)));
	}

	/** The IDs of the pages, their objects and the buttons' actions; fails on a repeated ID. */
	static Set<Long> ids(SiteBase site) {
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < site.getPageCount(); i++) {
			Page page = site.getPage(i);
			add(ids, page.getID());
			PageObject[] objects = page.getItems(0);
			for (int j = 0; j < objects.length; j++) {
				add(ids, objects[j].getID());
				if (objects[j].getObject() instanceof PageButton) {
					SiteAction action = ((PageButton) objects[j].getObject()).getButtonActions().getActions();
					if (action != null)
						add(ids, action.getID());
				}
			}
		}
		return ids;
	}

	private static void add(Set<Long> ids, long id) {
		if (!ids.add(Long.valueOf(id)))
			throw new AssertionError("ID " + id + " is used twice");
	}
}
