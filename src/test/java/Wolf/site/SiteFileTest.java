/*
 * Saves a project made fresh before each test into its own temporary folder under target, reads it
 * back, and checks that the copy matches what was saved. Each test drives the application through
 * its menus and dialogs. saveAs answers the file chooser and returns the written .prj file, and
 * singleFile first switches Save Options to a single zip. checkOpened compares pages, objects, the
 * Go button's link, both pictures and the whole set of IDs. assertOpenFails checks the error code
 * that a bad file gives.
 */
package Wolf.site;

import static org.junit.Assert.*;

import Wolf.Choosers;
import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.actions.HideShowAction;
import Wolf.actions.HideShowActionEditor;
import Wolf.actions.ScrollTextActionEditor;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageGraphic;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageText;
import Wolf.utils.MyException;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.Before;
import org.junit.Test;

/**
 * Save, Save As, Save Options and opening a project, as a single file and as a project file
 * beside its media folder, and the question about unsaved changes when a project is closed.
 */
public class SiteFileTest {
	/**
	 * The project being saved, made anew by makeProject before each test; saveAs and singleFile
	 * act on this one.
	 */
	Site site;
	/**
	 * A new temporary folder for each test, so counts such as dir.list().length start from an
	 * empty folder.
	 */
	File dir;

	@Before
	public void makeProject() throws Exception {
		site = Commands.freshProject();
		dir = Files.createTempDirectory(new File("target").toPath(), "projects").toFile();
	}

	@Test
	public void aSingleFileKeepsPagesObjectsActionsAndIDs() throws Exception {
		// With single file chosen, Save As writes one zip and no storymedia folder, which the next
		// lines check.
		singleFile();
		File file = saveAs("story");
		// Opening it as a ZipFile throws if the saved file is not a readable zip, so this line
		// checks the format.
		new ZipFile(file).close();
		assertFalse(new File(dir, "storymedia").exists());
		// load gives a separate Site read from the file, which is compared with the one that was
		// saved.
		checkOpened(site, WolfBase.getApplet().load(file, true));

		// opened in the window, changed and saved over the file it is read from
		final File opened = file;
		// open runs on the event thread through invokeAndWait, so it has finished before getSite
		// is read; MyException is rethrown unchecked because Runnable.run can't throw it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					WolfBase.getApplet().open(opened, false);
				} catch (MyException e) {
					throw new RuntimeException(e);
				}
			}
		});
		Site reopened = WolfBase.getApplet().getSite();
		// The reopened project keeps the file it came from as its URL, so the Save below writes
		// over that file without asking for a path.
		assertEquals(file.toURI().toURL(), reopened.getURL());
		// The fresh project has two pages, so one New Page after the last makes the three counted
		// below.
		Commands.menu("menuGo", "menuGoLast");
		Commands.menu("menuProject", "menuProjectNewPage");
		Commands.menu("menuFile", "menuFileSave");
		assertFalse(reopened.isDirty());
		// The file must still be a readable zip after being saved over the one it was opened from.
		new ZipFile(file).close();
		assertEquals(3, reopened.getPageCount());
		checkOpened(reopened, WolfBase.getApplet().load(file, true));
	}

	@Test
	public void aProjectFileKeepsItsMediaInAFolderBesideIt() throws Exception {
		File file = saveAs("story");
		// The first four bytes are read as ISO-8859-1, which maps each byte to one char, and must
		// be the mbPR mark of a project file, not a zip.
		byte[] head = new byte[4];
		InputStream in = Files.newInputStream(file.toPath());
		in.read(head);
		in.close();
		assertEquals("mbPR", new String(head, "ISO-8859-1"));
		// The media folder is named after the project with media appended, and it sits beside the
		// .prj file.
		File media = new File(dir, "storymedia");
		assertTrue(media.isDirectory());
		assertTrue(media.list().length > 0);
		checkOpened(site, WolfBase.getApplet().load(file, true));

		// Save writes the same place again
		Commands.menu("menuGo", "menuGoLast");
		Commands.menu("menuProject", "menuProjectNewPage");
		Commands.menu("menuFile", "menuFileSave");
		assertFalse(site.isDirty());
		assertEquals(3, site.getPageCount());
		// Saving again reuses story.prj and storymedia, so the folder still holds only those two
		// entries.
		assertEquals(2, dir.list().length);
		checkOpened(site, WolfBase.getApplet().load(file, true));
	}

	@Test
	public void theThumbnailOfADeletedPageIsNotSavedAgain() throws Exception {
		// the storyboard's picture of the second page, saved in the media folder of a chosen path
		dir = dir.getAbsoluteFile();
		Commands.menu("menuGo", "menuGoLast");
		// Asking for the second page's thumbnail at 80x60 gives the manager a picture, and Save As
		// is then expected to write it as the only file in storymedia/thumbnails.
		assertNotNull(site.getThumbnailManager().getThumbnail(site.getPage(1).getID(), 80, 60));
		saveAs("story");
		File thumbnails = new File(dir, "storymedia/thumbnails");
		assertEquals(1, thumbnails.list().length);

		// the page deleted, Save removes the picture, and a single file doesn't hold it
		Commands.menu("menuEdit", "menuEditDeletePage");
		Commands.menu("menuFile", "menuFileSave");
		assertEquals(0, thumbnails.list().length);
		// The same project is then saved as a single file, and each of its zip entries is checked
		// for a thumbnails/ path.
		singleFile();
		ZipFile zip = new ZipFile(saveAs("single"));
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
			assertFalse(e.nextElement().getName().contains("thumbnails/"));
		zip.close();
	}

	@Test
	public void hideShowAndScrollTextActionsFindTheirObjectsWhenTheProjectIsOpened() throws Exception {
		HideShowActionEditor toggle = new HideShowActionEditor(site);
		// The editor is set up with the name Picture, and its object ID is resolved before the
		// editor is enabled and added to the Go button's actions.
		toggle.addHideShowAction("Picture", 5, HideShowAction.FLIP, -1);
		toggle.resolvePageObjectIDs();
		toggle.setEnabled(true);
		// The Go button is found on the first page with kind 1, and both new actions go into its
		// action list.
		SiteAction actions = ((PageButton) site.getPage(0).findPageObject(1, "Go", true).getObject()).getButtonActions().getActions();
		actions.addAction(toggle);
		// the text Note is on the second page
		final ScrollTextActionEditor scroll = new ScrollTextActionEditor(site);
		// setScrollItemName is called while the second page is showing, since Note is on that
		// page, and then the first page is shown again.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					site.gotoPageByIndex(1);
					scroll.setScrollItemName("Note");
					site.gotoPageByIndex(0);
				} catch (MyException e) {
					throw new RuntimeException(e);
				}
			}
		});
		scroll.setEnabled(true);
		actions.addAction(scroll);
		File file = saveAs("toggle");
		// The saved file is read back and its progress closed; the sleep and Gui.idle give any
		// error dialog from the actions time to appear.
		WolfBase.getApplet().load(file, true).progressClose();
		Thread.sleep(500);
		Gui.idle();
		// no error box
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof Dialog)
				assertNotEquals(Local.get("errTitle"), ((Dialog) w).getTitle());
	}

	@Test
	public void filesThatAreNotProjectsAreNotOpened() throws Exception {
		File text = new File(dir, "notes.prj");
		Files.write(text.toPath(), "These are notes, not a project.".getBytes("UTF-8"));
		// Plain text under a .prj name, passed straight to the Site constructor, must give
		// invalidFileType.
		assertOpenFails(text, false, MyException.invalidFileType);
		File other = new File(dir, "notes.txt");
		Files.write(other.toPath(), "mbPR".getBytes("UTF-8"));
		// A .txt name gives invalidFileType even though its content starts with mbPR.
		assertOpenFails(other, true, MyException.invalidFileType);
		// A path with no file behind it gives fileNotFound.
		assertOpenFails(new File(dir, "missing.prj"), true, MyException.fileNotFound);
		File broken = new File(dir, "broken.prj");
		// Bytes that start like a zip header but are no zip give cantReadFrom.
		Files.write(broken.toPath(), "PK\003\004 not really a zip".getBytes("ISO-8859-1"));
		assertOpenFails(broken, true, MyException.cantReadFrom);
	}

	@Test
	public void closingAChangedProjectAsksToSaveIt() throws Exception {
		// A fresh project starts out changed, so Close has to ask before closing.
		assertTrue(site.isDirty());
		// Cancel keeps the project open
		Commands.menu("menuFile", "menuFileClose");
		// Cancel is found by its localized label, and clicking it must leave the same Site open
		// and still changed.
		Window question = Gui.waitForWindowWith(Local.get("dlgAllCancelButton"));
		Gui.click(question, Local.get("dlgAllCancelButton"));
		Gui.idle();
		assertSame(site, WolfBase.getApplet().getSite());
		assertTrue(site.isDirty());

		// Yes saves it, then Welcome comes
		Commands.menu("menuFile", "menuFileClose");
		Gui.click(Gui.waitForWindowWith(Local.get("dlgAllYesButton")), Local.get("dlgAllYesButton"));
		// After Yes, the chooser is answered with closed.prj; then New on the window that follows
		// makes another project the current one.
		File file = new File(dir, "closed.prj");
		Choosers.choose(file);
		Gui.click(Gui.waitForWindowWith("New"), "New");
		Gui.idle();
		assertTrue(file.isFile());
		assertNotSame(site, WolfBase.getApplet().getSite());
		checkOpened(site, WolfBase.getApplet().load(file, true));

		// No gives the changes up
		Site next = WolfBase.getApplet().getSite();
		// The folder's file count before No, so it can be shown that No writes nothing.
		int files = dir.list().length;
		Commands.menu("menuProject", "menuProjectNewPage");
		assertTrue(next.isDirty());
		Commands.menu("menuFile", "menuFileClose");
		Gui.click(Gui.waitForWindowWith(Local.get("dlgAllNoButton")), Local.get("dlgAllNoButton"));
		Gui.click(Gui.waitForWindowWith("New"), "New");
		Gui.idle();
		assertNotSame(next, WolfBase.getApplet().getSite());
		// next was never saved, and No must keep it that way, so its URL stays null.
		assertNull(next.getURL());
		assertEquals(files, dir.list().length);
	}

	/** Checks "single file" in File > Save Options. */
	void singleFile() throws Exception {
		// saveOptions runs inside the Job while this thread finds its dialog, ticks the
		// single-file box and clicks OK; finish comes only after the dialog is answered.
		Choosers.Job options = new Choosers.Job() {
			public void work() throws Exception {
				site.saveOptions();
			}
		};
		Window dialog = Gui.waitForWindowWith(Local.get("dlgSaveOptionsSingleFileCheckBox"));
		Gui.click(dialog, Local.get("dlgSaveOptionsSingleFileCheckBox"));
		Gui.click(dialog, Local.get("dlgAllOKButton"));
		options.finish();
	}

	/** Save As into the test folder under this name, answering the file chooser. */
	File saveAs(String name) throws Exception {
		Choosers.Job save = new Choosers.Job() {
			public void work() throws Exception {
				// saveAs must return true, meaning the save went through.
				assertTrue(site.saveAs());
			}
		};
		// The name is given without an extension; the checks below expect the file to get .prj and
		// the project title to become the name plus .prj.
		Choosers.choose(new File(dir, name));
		save.finish();
		File file = new File(dir, name + ".prj");
		assertTrue(file.isFile());
		assertEquals(file.toURI().toURL(), site.getURL());
		assertEquals(name + ".prj", site.getTitle());
		assertFalse(site.isDirty());
		return file;
	}

	void assertOpenFails(File file, boolean checkType, int error) throws Exception {
		// A true checkType opens the file through the applet's load, and a false one uses the Site
		// constructor directly. Either way a MyException with the given error code must be thrown,
		// and a successful open fails the test.
		try {
			if (checkType)
				WolfBase.getApplet().load(file, true);
			else
				new Site(WolfBase.getApplet(), file.toURI().toURL());
			fail("opened " + file);
		} catch (MyException e) {
			assertEquals(error, e.getError());
		}
	}

	/** The opened project has the saved project's pages, objects, links, pictures and IDs. */
	static void checkOpened(Site saved, Site opened) throws Exception {
		// progressClose is called on the opened project before any of its content is compared.
		opened.progressClose();
		assertFalse(opened.isDirty());
		assertEquals(saved.getProjectWidth(), opened.getProjectWidth());
		assertEquals(saved.getPageCount(), opened.getPageCount());
		for (int i = 0; i < saved.getPageCount(); i++) {
			Page page = saved.getPage(i);
			Page read = opened.getPage(i);
			assertEquals(page.getID(), read.getID());
			assertEquals(page.getName(), read.getName());
			// getItems(0) lists are compared index by index, so the read objects must come back in
			// the saved order.
			PageObject[] objects = page.getItems(0);
			PageObject[] readObjects = read.getItems(0);
			assertEquals(objects.length, readObjects.length);
			for (int j = 0; j < objects.length; j++) {
				assertEquals(objects[j].getID(), readObjects[j].getID());
				assertEquals(objects[j].getKind(), readObjects[j].getKind());
				assertEquals(objects[j].getName(), readObjects[j].getName());
				assertEquals(place(objects[j]), place(readObjects[j]));
			}
		}
		PageButton button = (PageButton) opened.getPage(0).findPageObject(1, "Go", true).getObject();
		SiteAction action = button.getButtonActions().getActions();
		SiteAction savedAction = ((PageButton) saved.getPage(0).findPageObject(1, "Go", true).getObject()).getButtonActions().getActions();
		assertEquals(savedAction.getID(), action.getID());
		// findAction must return the very object the button holds, not an equal copy.
		assertSame(action, opened.findAction(Long.valueOf(action.getID())));
		assertEquals(SiteAction.ma_anotherPage, action.getMoveAction());
		assertEquals(opened.getPage(1).getID(), action.getMoveID());
		assertEquals("Welcome", ((PageText) opened.getPage(1).findPageObject(2, "Note", true).getObject()).getText());
		// Picture is expected to be 40 pixels wide and red, and Photo 20 wide and blue.
		checkPicture(opened, opened.getPage(0), "Picture", 40, 0xffff0000);
		checkPicture(opened, opened.getPage(1), "Photo", 20, 0xff0000ff);
		// a new ID is none of the read ones
		Set<Long> ids = Commands.ids(opened);
		assertEquals(Commands.ids(saved), ids);
		assertFalse(ids.contains(Long.valueOf(opened.getID())));
	}

	/** Where the object is, as its file keeps it. */
	static String place(PageObject obj) {
		// The position comes from the border component's x and y, and the size from getWidth0 and
		// getHeight0. They are joined into one string, such as 20,100 40x30, so that a single
		// assertEquals compares all four.
		Component c = obj.getBorderComponent();
		return c.getX() + "," + c.getY() + " " + obj.getWidth0() + "x" + obj.getHeight0();
	}

	static void checkPicture(Site site, Page page, String name, int width, int rgb) throws Exception {
		// Kind 5 finds the graphic, whose normal image is read through the site's cache. The pixel
		// at x width/2, y 5 is compared as a full ARGB value, so for a width of 40 the sample is
		// at 20,5.
		URL url = ((PageGraphic) page.findPageObject(5, name, true).getObject()).getNormalImage();
		InputStream in = site.getCache().getInputStream(url);
		BufferedImage image = ImageIO.read(in);
		in.close();
		assertEquals(width, image.getWidth());
		assertEquals(rgb, image.getRGB(width / 2, 5));
	}
}
