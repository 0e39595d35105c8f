/*
 * Drives page navigation, undo and redo, and the page commands of the Edit menu on a project made
 * fresh before each test. Most steps click menu items through Commands and answer dialogs through
 * Gui. Listeners count page changes and page additions to show that the site reports each one.
 * Undo and redo items are found by the text the site gives for them. The last two tests mark a
 * Page made with new Page(site, null, false) busy, start work on it, and check that the work ends
 * once decrementBusy runs on another thread.
 */
package Wolf.site;

import static org.junit.Assert.*;

import Wolf.Choosers;
import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageObject;
import Wolf.utils.MyException;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Set;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import localization.Local;
import org.junit.Before;
import org.junit.Test;

/**
 * The Go menu's page moves, undo and redo from the Edit menu, and the Edit menu's page
 * commands, on the project of TestProject.
 */
public class SitePagesTest {
	Site site;

	@Before
	public void makeProject() throws Exception {
		site = Commands.freshProject();
	}

	@Test
	public void theGoMenuMovesBetweenPagesAndWrapsAtTheEnds() throws Exception {
		// The fresh project has two pages, and New Page inserts a page after the visible first
		// one, at index 1, and shows it.
		Commands.menu("menuProject", "menuProjectNewPage");
		Page first = site.getPage(0);
		Page second = site.getPage(1);
		Page third = site.getPage(2);
		assertSame(second, site.getVisiblePage());
		// A one-element array lets the anonymous listener count into it.
		final int[] changes = new int[1];
		site.addPageChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				changes[0]++;
			}
		});
		go("menuGoFirst", first, changes);
		// Previous from the first page wraps round to the third, and Next from the first goes to
		// the second.
		go("menuGoPrevious", third, changes);
		go("menuGoNext", first, changes);
		go("menuGoNext", second, changes);
		go("menuGoLast", third, changes);
		// Back retraces the visits, so after Last showed the third page, Back gives the second and
		// then the first; Forward returns to the second.
		go("menuGoBack", second, changes);
		go("menuGoBack", first, changes);
		go("menuGoForward", second, changes);

		try {
			// Index 3 is past the three pages, and the site's own ID is the ID of no page. Each
			// call must throw MyException and leave the visible page unchanged.
			site.gotoPageByIndex(3);
			fail("went to a missing page");
		} catch (MyException e) {
		}
		try {
			site.gotoPageByID(site.getID(), null);
			fail("went to a missing page");
		} catch (MyException e) {
		}
		assertSame(second, site.getVisiblePage());
	}

	void go(String key, Page to, int[] changes) throws Exception {
		// Each move must show to, fire at least one page change, and put the page's background on
		// screen.
		int before = changes[0];
		Commands.menu("menuGo", key);
		assertSame(key, to, site.getVisiblePage());
		assertTrue(key, changes[0] > before);
		assertTrue(to.getBackgroundComponent().isShowing());
	}

	@Test
	public void addingAPageAndAnObjectIsUndoneAndRedoneFromTheEditMenu() throws Exception {
		final int[] changes = new int[1];
		site.addPageAddRemoveListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				changes[0]++;
			}
		});
		Commands.menu("menuProject", "menuProjectNewPage");
		Page added = site.getPage(1);
		assertEquals(3, site.getPageCount());
		assertTrue(site.getUndoPresentationName().endsWith(Local.get("undoAddPage")));
		// Undo removes the added page, and redo must put the very same Page object back at index
		// 1.
		Commands.click(Commands.item("menuEdit", site.getUndoPresentationName()));
		assertEquals(2, site.getPageCount());
		assertEquals(-1, site.pages.indexOf(added));
		assertTrue(site.getRedoPresentationName().endsWith(Local.get("undoAddPage")));
		Commands.click(Commands.item("menuEdit", site.getRedoPresentationName()));
		assertSame(added, site.getPage(1));
		assertSame(added, site.getVisiblePage());
		// The listener fires for the add, the undo and the redo, three times in all.
		assertEquals(3, changes[0]);

		Commands.menu("menuGo", "menuGoFirst");
		final Page page = site.getPage(0);
		final PageButton[] made = new PageButton[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// The button is built on the event thread with TestProject's helpers, which
					// gives the first page a second kind-1 item besides Go.
					PageObject owner = TestProject.add(site, page, 1);
					made[0] = new PageButton(site, site.getSitePane(), owner);
					TestProject.init(owner, made[0], "Another", 200);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(2, page.getItems(1).length);
		JMenuItem undo = Commands.item("menuEdit", Local.get("undoAddPageObject"));
		assertTrue(undo.isEnabled());
		Commands.click(undo);
		assertEquals(1, page.getItems(1).length);
		// Undo detaches the button's component from its parent, and redo puts it back on show as
		// the first item of kind 1.
		assertNull(made[0].getParent());
		Commands.click(Commands.item("menuEdit", Local.get("redoAddPageObject")));
		assertEquals(2, page.getItems(1).length);
		assertEquals("Another", page.getItems(1)[0].getName());
		assertTrue(made[0].isShowing());
	}

	@Test
	public void aDeletionUndoneOnAnotherPageIsShownOnlyOnItsOwnPage() throws Exception {
		final PageObject go = site.getPage(0).findPageObject(1, "Go", true);
		PageButton button = (PageButton) go.getObject();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// With tool 2, Go is selected on the first page, and Delete removes it from
					// that page.
					site.setTool(2);
					site.select(go, false);
				} catch (MyException e) {
					throw new RuntimeException(e);
				}
			}
		});
		Commands.menu("menuEdit", "menuEditDelete");
		assertNull(site.getPage(0).findPageObject(1, "Go", true));
		Commands.menu("menuGo", "menuGoNext");
		// The undo is clicked while the second page is visible.
		Commands.click(Commands.item("menuEdit", site.getUndoPresentationName()));
		assertSame(go, site.getPage(0).findPageObject(1, "Go", true));
		// The restored button stays unattached until its own page is shown again.
		assertNull(button.getParent());
		Commands.menu("menuGo", "menuGoFirst");
		assertTrue(button.isShowing());
	}

	@Test
	public void aFontSizeSetOnTwoSelectedObjectsIsUndoneFromTheEditMenu() throws Exception {
		final PageObject go = site.getPage(0).findPageObject(1, "Go", true);
		final PageObject picture = site.getPage(0).findPageObject(5, "Picture", true);
		final PageButton button = (PageButton) go.getObject();
		final int size = button.getFont().getSize();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					site.setTool(2);
					site.select(go, false);
					site.select(picture, true);
					// A size set on two selected objects is recorded as one grouped undo step, so
					// a single undo restores the button's size.
					site.setSelectedObjectFontSize(size + 10);
				} catch (MyException e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(size + 10, button.getFont().getSize());
		assertTrue(site.getUndoPresentationName().endsWith(Local.get("undoGroup")));
		Commands.click(Commands.item("menuEdit", site.getUndoPresentationName()));
		assertEquals(size, button.getFont().getSize());
	}

	@Test
	public void aButtonMadeWithTheNewButtonToolIsOneUndoStep() throws Exception {
		String before = site.getUndoPresentationName();
		Commands.menu("menuObjects", "menuObjectsNewButton");
		// The first dialog is dismissed with OK before the button is drawn on the page.
		Gui.click(Gui.waitForWindowWith(Local.get("dlgAllOKButton")), Local.get("dlgAllOKButton"));
		final Component background = site.getVisiblePage().getBackgroundComponent();
		// A press at 300,300 and a release at 380,340 on the background draw an 80x40 button.
		// invokeLater is used so this thread stays free to find and answer the options dialog that
		// follows.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				background.dispatchEvent(new MouseEvent(background, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 300, 1, false, MouseEvent.BUTTON1));
				background.dispatchEvent(new MouseEvent(background, MouseEvent.MOUSE_RELEASED, 0, 0, 380, 340, 1, false, MouseEvent.BUTTON1));
			}
		});
		Window options = Gui.waitForWindowWith(Local.get("dlgButtonOptionsOvalButton"));
		Choosers.setText(options, "dlgButtonOptionsTitleToolTip", "Hello");
		Gui.click(options, Local.get("dlgAllOKButton"));
		Gui.idle();
		// The new button is the first of the first page's kind-1 items.
		PageButton made = (PageButton) site.getPage(0).getItems(1)[0].getObject();
		assertEquals("Hello", made.getText());
		Commands.click(Commands.item("menuEdit", Local.get("undoAddPageObject")));
		// After one undo the undo name is back to what it was before the tool was chosen, so
		// making the button was a single step.
		assertEquals(before, site.getUndoPresentationName());
		Commands.click(Commands.item("menuEdit", Local.get("redoAddPageObject")));
		assertEquals("Hello", made.getText());
		assertTrue(made.isShowing());
	}

	@Test
	public void aCopiedPageIsPastedWithNewIDs() throws Exception {
		Set<Long> before = Commands.ids(site);
		Page original = site.getPage(0);
		// Copy Page only fills the scrap; Paste then inserts the page after the visible first one,
		// at index 1.
		Commands.menu("menuEdit", "menuEditCopyPage");
		assertTrue(site.scrapIsPage());
		Commands.menu("menuEdit", "menuEditPaste");
		assertEquals(3, site.getPageCount());
		Page pasted = site.getPage(1);
		assertSame(pasted, site.getVisiblePage());
		assertFalse(before.contains(Long.valueOf(pasted.getID())));
		PageObject[] objects = original.getItems(0);
		PageObject[] copies = pasted.getItems(0);
		assertEquals(objects.length, copies.length);
		for (int i = 0; i < objects.length; i++) {
			assertEquals(objects[i].getName(), copies[i].getName());
			assertFalse(before.contains(Long.valueOf(copies[i].getID())));
		}
		// the copied link still leads to the second page
		SiteAction link = ((PageButton) pasted.findPageObject(1, "Go", true).getObject()).getButtonActions().getActions();
		assertFalse(before.contains(Long.valueOf(link.getID())));
		// The link pointed at the old second page, which is at index 2 after the paste.
		assertEquals(site.getPage(2).getID(), link.getMoveID());

		// a second paste gets IDs of its own too; Commands.ids fails on a repeated ID
		Commands.menu("menuEdit", "menuEditPaste");
		assertEquals(4, site.getPageCount());
		Set<Long> after = Commands.ids(site);
		// two copies of the first page's four IDs: page, button, its link, picture
		assertEquals(before.size() + 2 * 4, after.size());
		assertFalse(after.contains(Long.valueOf(site.getID())));
		assertTrue(site.isDirty());
	}

	@Test
	public void pagesAreDuplicatedDeletedAndCutButTheLastPageStays() throws Exception {
		Page original = site.getPage(0);
		// The duplicate goes in at index 1 and is shown. Commands.ids is called only for its own
		// check of the IDs.
		Commands.menu("menuEdit", "menuEditDuplicatePage");
		assertEquals(3, site.getPageCount());
		Page copy = site.getPage(1);
		assertSame(copy, site.getVisiblePage());
		assertNotSame(original, copy);
		assertEquals(original.getItems(0).length, copy.getItems(0).length);
		assertEquals(original.getItems(0)[0].getName(), copy.getItems(0)[0].getName());
		Commands.ids(site);

		// Delete Page, undone
		Commands.menu("menuEdit", "menuEditDeletePage");
		assertEquals(2, site.getPageCount());
		assertEquals(-1, site.pages.indexOf(copy));
		assertTrue(site.getUndoPresentationName().endsWith(Local.get("undoRemovePage")));
		Commands.click(Commands.item("menuEdit", site.getUndoPresentationName()));
		assertSame(copy, site.getPage(1));

		// Cut Page puts the page on the clipboard
		Commands.menu("menuEdit", "menuEditCutPage");
		assertEquals(2, site.getPageCount());
		assertTrue(site.scrapIsPage());
		assertSame(site.getPage(1), site.getVisiblePage());
		Commands.menu("menuEdit", "menuEditPaste");
		assertEquals(3, site.getPageCount());
		assertEquals("Go", site.getPage(2).getItems(1)[0].getName());

		// down to one page, which can't be deleted
		Commands.menu("menuEdit", "menuEditDeletePage");
		Commands.menu("menuEdit", "menuEditDeletePage");
		assertEquals(1, site.getPageCount());
		// With one page left, the Delete Page and Cut Page items are disabled.
		assertFalse(Commands.item("menuEdit", Local.get("menuEditDeletePage")).isEnabled());
		assertFalse(Commands.item("menuEdit", Local.get("menuEditCutPage")).isEnabled());
		// clearPage and cutPage are called directly, past the disabled menu items, and must leave
		// the last page and the site in place.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					site.clearPage();
					site.cutPage();
				} catch (MyException e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertEquals(1, site.getPageCount());
		assertNotNull(site.getVisiblePage());
		assertSame(WolfBase.getApplet().getSite(), site);
	}

	@Test
	public void pageObjectsShownWhileThePageIsReadShowOnceTheReadEnds() throws Exception {
		final Page page = new Page(site, null, false);
		endsOnceTheReadEnds(page, new Runnable() {
			public void run() {
				page.showObjects();
			}
		});
	}

	@Test
	public void aPageImageAskedForWhileThePageIsReadComesOnceTheReadEnds() throws Exception {
		final Page page = new Page(site, null, false);
		endsOnceTheReadEnds(page, new Runnable() {
			public void run() {
				assertNotNull(page.getPageImage(new JPanel()));
			}
		});
	}

	/** Runs the work on a thread of its own while the page is read on another, and checks it ends once the read ends. */
	static void endsOnceTheReadEnds(final Page page, Runnable work) throws Exception {
		// The page is marked busy before the work starts, and the 200 ms sleep lets the work reach
		// the busy page. Another thread then clears the mark, and the work must finish within 5
		// seconds. Both are daemon threads, so a thread that hangs can't keep the JVM from
		// exiting.
		page.incrementBusy();
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
		Thread.sleep(200);
		Thread read = new Thread() {
			public void run() {
				page.decrementBusy();
			}
		};
		read.setDaemon(true);
		read.start();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}
}
