/*
 * Exports the TestProject site as web-ready output, once to a local folder and once to an FTP
 * server, answering the chooser with the name "story" each time. checkExport then looks for
 * story.html, player.jar and story.prj beside that name. It checks that the page's APPLET starts
 * Wolf.Wolf_2 from player.jar at the project's size, that the jar holds that class with Main-Class
 * Wolf.Main, and that story.prj opens again as a two-page project.
 */
package Wolf.io;

import static org.junit.Assert.*;

import Wolf.Choosers;
import Wolf.WolfBase;
import Wolf.io.ftp.TestServer;
import Wolf.site.Site;
import Wolf.site.TestProject;
import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarFile;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File > Export Web-Ready: the project as one file, the player and a web page whose applet
 * starts the player on that project, on this computer and on an FTP server.
 */
public class ExportWebReadyTest {
	/**
	 * Built once for the class and used by both exports.
	 */
	static Site site;

	@BeforeClass
	public static void makeProject() throws Exception {
		site = TestProject.make();
	}

	@Test
	public void writesTheProjectThePlayerAndTheWebPage() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "web").toFile();
		Choosers.Job export = new Choosers.Job() {
			public void work() throws Exception {
				new ExportWebReady(site, false);
			}
		};
		// The chosen path is dir/story, yet checkExport looks in dir itself, where the three files
		// are named from "story".
		Choosers.choose(new File(dir, "story"));
		export.finish();
		checkExport(dir);
	}

	@Test
	public void writesTheThreePartsToAnFTPServer() throws Exception {
		TestServer server = new TestServer();
		try {
			Choosers.Job export = new Choosers.Job() {
				public void work() throws Exception {
					new ExportWebReady(site, true);
				}
			};
			Choosers.chooseOnServer(server.host, TestServer.USER, TestServer.PASSWORD, "story");
			export.finish();
			// The name was chosen at the server root, so the files are checked in the user's home
			// folder on local disk.
			checkExport(server.root);
		} finally {
			server.stop();
		}
	}

	/** story.html starts player.jar's applet on story.prj, a project of two pages. */
	static void checkExport(File dir) throws Exception {
		String page = ExportHTMLTest.waitForPage(new File(dir, "story.html"));
		// The width and height must match the site's project size exactly.
		assertTrue(page, page.indexOf("<APPLET CODE=\"Wolf.Wolf_2.class\" ARCHIVE=\"player.jar\" WIDTH=\""
				+ site.getProjectWidth() + "\" HEIGHT=\"" + site.getProjectHeight() + "\">") >= 0);
		assertTrue(page.indexOf("<PARAM NAME=\"PROJECT\" VALUE=\"story.prj\">") >= 0);

		JarFile player = new JarFile(new File(dir, "player.jar"));
		assertNotNull(player.getEntry("Wolf/Wolf_2.class"));
		// The player jar must also run on its own, through Wolf.Main.
		assertEquals("Wolf.Main", player.getManifest().getMainAttributes().getValue("Main-Class"));
		player.close();

		// The exported project is read back with the same constructor that opens any project URL.
		Site project = new Site(WolfBase.getApplet(), new File(dir, "story.prj").toURI().toURL());
		project.progressClose();
		assertEquals(2, project.getPageCount());
		// The first page must return exactly one object from getItems(1).
		assertEquals(1, project.getPage(0).getItems(1).length);
	}
}
