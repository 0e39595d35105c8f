/*
 * Runs FTP saving and opening against a TestServer that is made new for each test and stopped
 * after it, while the program is started once for the class. A save runs as a Choosers.Job while
 * the test thread fills in the FTP chooser. Opening goes through File > Open using FTP, and
 * assertOpened polls the applet's site until its URL is the server's. serverProject puts a project
 * on the server by writing it straight into the server's root folder. Results are checked through
 * the files on disk, the site's URL and page counts, and what is read back.
 */
package Wolf.site;

import static org.junit.Assert.*;

import Wolf.Choosers;
import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.io.ftp.TestServer;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageGraphic;
import Wolf.pageObjects.PageObject;
import Wolf.utils.MyException;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Save As using FTP and opening a project from the server.
 */
public class SiteFTPTest {
	/**
	 * Its root folder is what the server serves, so tests read and write files there directly.
	 */
	TestServer server;

	@BeforeClass
	public static void startProgram() throws Exception {
		Gui.startToMainWindow();
	}

	@Before
	public void startServer() throws Exception {
		server = new TestServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void aProjectIsSavedToTheServerAndOpenedFromIt() throws Exception {
		final Site site = TestProject.make();
		Choosers.Job save = new Choosers.Job() {
			public void work() throws Exception {
				assertTrue(site.saveAsFTP());
			}
		};
		// The name "story" is given without an extension.
		Choosers.chooseOnServer(server.host, TestServer.USER, TestServer.PASSWORD, "story");
		save.finish();
		// a single zipped file, named with the project extension
		assertEquals(new URL(server.url("story.prj")), site.getURL());
		assertFalse(site.isDirty());
		// ZipFile throws if the file is not a zip, so opening and closing it is the check.
		new ZipFile(new File(server.root, "story.prj")).close();

		Site opened = new Site(WolfBase.getApplet(), site.getURL());
		opened.progressClose();
		assertEquals(site.getURL(), opened.getURL());
		assertEquals(2, opened.getPageCount());
		// Kind 1 items are cast to buttons, and kind 5 items below to graphics.
		PageObject[] buttons = opened.getPage(0).getItems(1);
		assertEquals(1, buttons.length);
		PageButton button = (PageButton) buttons[0].getObject();
		assertEquals("Go", button.getName());
		SiteAction action = button.getButtonActions().getActions();
		assertEquals(SiteAction.ma_anotherPage, action.getMoveAction());
		assertEquals(opened.getPage(1).getID(), action.getMoveID());
		PageObject[] graphics = opened.getPage(0).getItems(5);
		assertEquals(1, graphics.length);
		URL picture = ((PageGraphic) graphics[0].getObject()).getNormalImage();
		// The picture is read through the opened site's cache. Pixel (20, 15) must be opaque red.
		InputStream in = opened.getCache().getInputStream(picture);
		BufferedImage image = ImageIO.read(in);
		in.close();
		assertEquals(40, image.getWidth());
		assertEquals(0xffff0000, image.getRGB(20, 15));

		// Save writes a project opened from the server back to it
		final Site changed = opened;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					changed.newPage();
				} catch (MyException e) {
					// Wrapped so the failure leaves run(), and invokeAndWait reports it to the
					// test.
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(opened.save());
		Site again = new Site(WolfBase.getApplet(), site.getURL());
		again.progressClose();
		// TestProject's two pages plus the one just added.
		assertEquals(3, again.getPageCount());
	}

	@Test
	public void aMissingProjectOnTheServerIsNotOpened() throws Exception {
		server.seed();
		try {
			new Site(WolfBase.getApplet(), new URL(server.url("missing.prj")));
			fail("opened a missing project");
		} catch (MyException e) {
			assertEquals(MyException.cantReadFrom, e.getError());
		}
	}

	@Test
	public void aLoginGivenInThePromptServesTheFolderAndSaveAs() throws Exception {
		int pages = serverProject();
		File folder = new File(server.root, "work");
		// The project is moved into a folder, so the chooser has to open the folder before the
		// project is listed.
		assertTrue(folder.mkdir() && new File(server.root, "mine.prj").renameTo(new File(folder, "mine.prj")));
		// An empty name and password bring up the login prompt, which is the window with the OK
		// button.
		Window chooser = openUsingFTP("", "");
		Window login = Gui.waitForWindowWith(Local.get("dlgAllOKButton"));
		assertEquals(Local.get("dlgFTPGetNameTitle"), ((java.awt.Dialog) login).getTitle());
		Choosers.setText(login, "dlgFTPGetNameUserToolTip", TestServer.USER);
		Choosers.setText(login, "dlgFTPGetNamePasswordToolTip", TestServer.PASSWORD);
		Gui.click(login, Local.get("dlgAllOKButton"));
		select(chooser, "work");
		Gui.click(chooser, Local.get("dlgFTPChooserOpenButton"));
		assertOpened(chooser, "work/mine.prj", pages);

		// Save As with only the server typed uses the same login
		final Site site = WolfBase.getApplet().getSite();
		Choosers.Job save = new Choosers.Job() {
			public void work() throws Exception {
				assertTrue(site.saveAsFTP());
			}
		};
		Window saveAs = Gui.waitForWindowWith(Local.get("dlgFTPChooserConnectButton"));
		Choosers.setText(saveAs, "dlgFTPChooserServerToolTip", server.host);
		// Name and password are left empty, yet Connect works, using the login given in the
		// prompt.
		Choosers.setText(saveAs, "dlgFTPChooserUserToolTip", "");
		Choosers.setText(saveAs, "dlgFTPChooserPasswordToolTip", "");
		Gui.click(saveAs, Local.get("dlgFTPChooserConnectButton"));
		select(saveAs, "work");
		Gui.click(saveAs, Local.get("dlgFTPChooserOpenDirectoryButton"));
		select(saveAs, "mine.prj");
		// Selecting mine.prj and then typing "copy" must give copy.prj in the same folder.
		Choosers.setText(saveAs, "dlgFTPChooserProjectToolTip", "copy");
		Gui.click(saveAs, Local.get("dlgFTPChooserSaveButton"));
		save.finish();
		assertTrue(new File(folder, "copy.prj").isFile());
	}

	@Test
	public void aLoginCorrectedAfterAWrongPasswordIsUsedForReads() throws Exception {
		int pages = serverProject();
		Window chooser = openUsingFTP(TestServer.USER, "wrong");
		// The wrong password gives a message with an OK button, which must be closed before the
		// chooser can be used again.
		Window message = Gui.waitForWindowWith(Local.get("dlgAllOKButton"));
		Gui.click(message, Local.get("dlgAllOKButton"));
		Choosers.setText(chooser, "dlgFTPChooserPasswordToolTip", TestServer.PASSWORD);
		Gui.click(chooser, Local.get("dlgFTPChooserConnectButton"));
		assertOpened(chooser, "mine.prj", pages);
	}

	@Test
	public void cancelInTheLoginPromptShowsNoMessage() throws Exception {
		Window chooser = openUsingFTP("", "");
		Gui.click(Gui.waitForWindowWith(Local.get("dlgAllOKButton")), Local.get("dlgAllCancelButton"));
		// Any message would have had time to show by now. It would be a window with an OK button.
		Thread.sleep(1000);
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			assertFalse(windows[i].isShowing() && Gui.find(windows[i], Local.get("dlgAllOKButton")) != null);
		Gui.click(chooser, Local.get("dlgAllCancelButton"));
	}

	@Test
	public void uncheckingFavoriteKeepsTheServerAndLogin() throws Exception {
		Commands.menu("menuFile", "menuFileOpenUsingFTP");
		Window chooser = Gui.waitForWindowWith(Local.get("dlgFTPChooserConnectButton"));
		Choosers.setText(chooser, "dlgFTPChooserServerToolTip", server.host);
		Choosers.setText(chooser, "dlgFTPChooserUserToolTip", TestServer.USER);
		Choosers.setText(chooser, "dlgFTPChooserPasswordToolTip", TestServer.PASSWORD);
		try {
			// Checked and then unchecked, so the checkbox ends as it began.
			Gui.click(chooser, Local.get("dlgFTPChooserFavoriteCheckBox"));
			Gui.click(chooser, Local.get("dlgFTPChooserFavoriteCheckBox"));
			Gui.idle();
			assertEquals(server.host, ((JTextField) Choosers.find(chooser, JTextField.class, Local.get("dlgFTPChooserServerToolTip"))).getText());
			assertEquals(TestServer.USER, ((JTextField) Choosers.find(chooser, JTextField.class, Local.get("dlgFTPChooserUserToolTip"))).getText());
			assertEquals(TestServer.PASSWORD, ((JTextField) Choosers.find(chooser, JTextField.class, Local.get("dlgFTPChooserPasswordToolTip"))).getText());
		} finally {
			// The chooser is closed even when a check fails, so later tests don't find it.
			Gui.click(chooser, Local.get("dlgAllCancelButton"));
		}
	}

	/** Writes a TestProject to mine.prj on the server; the project in the window is then unchanged. */
	int serverProject() throws Exception {
		final Site site = TestProject.make();
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// Written on the event thread. Clearing the dirty flag keeps later steps from
					// treating the window's project as changed.
					site.writeProject(new File(server.root, "mine.prj"), true, true);
					site.setDirty(false);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw failure[0];
		// The page count is given back so an opened copy can be compared with it.
		return site.getPageCount();
	}

	/** File > Open from FTP... with the server, this name and password, and Connect. */
	Window openUsingFTP(String user, String password) throws Exception {
		Commands.menu("menuFile", "menuFileOpenUsingFTP");
		Window chooser = Gui.waitForWindowWith(Local.get("dlgFTPChooserConnectButton"));
		Choosers.setText(chooser, "dlgFTPChooserServerToolTip", server.host);
		Choosers.setText(chooser, "dlgFTPChooserUserToolTip", user);
		Choosers.setText(chooser, "dlgFTPChooserPasswordToolTip", password);
		Gui.click(chooser, Local.get("dlgFTPChooserConnectButton"));
		// The chooser is returned right after Connect; the connection may not be done yet.
		return chooser;
	}

	/** Waits for this name in the chooser's list and selects it. */
	void select(Window chooser, final String name) throws Exception {
		final JList list = (JList) Choosers.find(chooser, JList.class, null);
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		// The list is checked once before any sleep, then every 100 ms until the name shows or
		// Gui.TIMEOUT has passed.
		for (boolean listed = false; !listed; Thread.sleep(100)) {
			if (System.currentTimeMillis() > end)
				fail(name + " was not listed");
			for (int i = 0; i < list.getModel().getSize(); i++)
				listed |= name.equals(list.getModel().getElementAt(i));
		}
		// The selection is made on the event thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				list.setSelectedValue(name, false);
			}
		});
	}

	/** Chooses the project at this path in the chooser's list, opens it and waits for it in the window. */
	void assertOpened(Window chooser, String path, int pages) throws Exception {
		// Only the last part of the path is listed; "work/mine.prj" selects "mine.prj".
		select(chooser, new File(path).getName());
		Gui.click(chooser, Local.get("dlgFTPChooserOpenButton"));
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		Site site;
		// Opening ends when the window's site has the server URL of this path.
		while ((site = WolfBase.getApplet().getSite()) == null || !new URL(server.url(path)).equals(site.getURL())) {
			if (System.currentTimeMillis() > end)
				fail(path + " was not opened");
			Thread.sleep(100);
		}
		assertEquals(pages, site.getPageCount());
	}
}
