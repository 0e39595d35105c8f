/*
 * Exports the TestProject site as web pages and checks what is written. Each export is a
 * Choosers.Job whose work builds an ExportHTML. The test then answers the chooser with choose, or
 * with chooseOnServer for FTP, and calls finish. checkExport, checkPicture and waitForPage then
 * read the written files from disk, polling until each page ends with </HTML>. makeProject builds
 * the site once for the class, and the sound test adds an action to that shared site, so any
 * export run after it also carries the sound.
 */
package Wolf.io;

import static org.junit.Assert.*;

import Wolf.Choosers;
import Wolf.Gui;
import Wolf.actions.SoundActionEditor;
import Wolf.io.ftp.TestServer;
import Wolf.pageObjects.PageGraphic;
import Wolf.site.Site;
import Wolf.site.SiteAction;
import Wolf.site.TestProject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import localization.Local;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File > Export HTML, to a folder on this computer and to an FTP server, with the project of
 * TestProject.
 */
public class ExportHTMLTest {
	/**
	 * Shared by every test in the class, and changed by
	 * aPlaySoundObjectGetsItsSoundElementAndFile.
	 */
	static Site site;

	@BeforeClass
	public static void makeProject() throws Exception {
		site = TestProject.make();
	}

	@Test
	public void exportsPagesMediaAndScriptToAFolder() throws Exception {
		// The "site" subfolder is not created here. It must exist after the export for checkExport
		// to find the pages.
		File dir = new File(newFolder(), "site");
		exportTo(dir);
		checkExport(dir);
	}

	@Test
	public void exportsToAnFTPServer() throws Exception {
		// Stopping the server in finally also calls FTPManager.purge, so a failed test does not
		// leave a logged-in client behind for the next one.
		TestServer server = new TestServer();
		try {
			Choosers.Job export = new Choosers.Job() {
				public void work() throws Exception {
					// The second argument is true here, where the chooser is answered with
					// chooseOnServer, and false in the folder exports.
					new ExportHTML(site, true);
				}
			};
			Choosers.chooseOnServer(server.host, TestServer.USER, TestServer.PASSWORD, "site");
			export.finish();
			// server.root is the FTP user's home folder on local disk, so the uploaded files are
			// checked like a local export.
			checkExport(new File(server.root, "site"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void anExistingFolderIsKeptWhenTheUserSaysNo() throws Exception {
		// Unlike the other exports, this chooses a folder that already exists, and that existing
		// folder leads to the question dialog.
		final File dir = newFolder();
		Choosers.Job export = new Choosers.Job() {
			public void work() throws Exception {
				new ExportHTML(site, false);
			}
		};
		Choosers.choose(dir);
		// This waits for a window showing the localized dlgAllNoButton label and clicks that
		// button. The folder must then still have zero entries.
		Gui.click(Gui.waitForWindowWith(Local.get("dlgAllNoButton")), Local.get("dlgAllNoButton"));
		export.finish();
		assertEquals(0, dir.list().length);
	}

	@Test
	public void aPlaySoundObjectGetsItsSoundElementAndFile() throws Exception {
		// The WAV file gets its own temporary folder, apart from the export folder chosen below.
		File wav = beep(newFolder());
		// as the action editor adds it to the picture's click
		SiteAction click = ((PageGraphic) site.getPage(0).getItems(5)[0].getObject()).getButtonActions().getActions();
		SoundActionEditor sound = (SoundActionEditor) new SoundActionEditor().getAction(site, click);
		sound.setSoundURL(wav.toURI().toURL());
		sound.setEnabled(true);
		click.addAction(sound);
		File dir = new File(newFolder(), "site");
		exportTo(dir);
		String index = waitForPage(new File(dir, "index.html"));
		// group(1) is the sound's ID. For example, onclick="playSound('sound3')" gives sound3,
		// which then selects the matching AUDIO element.
		Matcher play = Pattern.compile("onclick=\"playSound\\('(sound\\d+)'\\)\"").matcher(index);
		assertTrue(index, play.find());
		// This matches only the AUDIO element whose ID equals the one the click plays, and
		// captures its SRC under media/.
		Matcher element = Pattern.compile("<AUDIO ID=\"" + play.group(1) + "\"[^>]* SRC=\"(media/[^\"]+)\"").matcher(index);
		assertTrue(index, element.find());
		// The exported sound must be a byte-for-byte copy of beep.wav.
		assertTrue(Arrays.equals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(new File(dir, element.group(1)).toPath())));
	}

	/** File > Export > Web Pages... into this folder, chosen in the file chooser. */
	static void exportTo(File dir) throws Exception {
		Choosers.Job export = new Choosers.Job() {
			public void work() throws Exception {
				new ExportHTML(site, false);
			}
		};
		Choosers.choose(dir);
		export.finish();
	}

	static File newFolder() throws Exception {
		// Each call makes a new folder with prefix "html" under target, so exports from different
		// tests never share files.
		return Files.createTempDirectory(new File("target").toPath(), "html").toFile();
	}

	/** index.html and page2.html, linked, with their media and the script in media. */
	static void checkExport(File dir) throws Exception {
		String index = waitForPage(new File(dir, "index.html"));
		String second = waitForPage(new File(dir, "page2.html"));
		// If a page has no </HEAD>, indexOf returns -1 and substring throws, which fails the test.
		String head = index.substring(0, index.indexOf("</HEAD>"));
		assertTrue(head.indexOf("<script src=\"media/javascript.js\"") >= 0);
		assertTrue(index.indexOf("<A HREF=\"page2.html\"") >= 0);
		// The exported javascript.js must equal the resource /images/javascript.txt exactly, both
		// read as UTF-8.
		InputStream script = ExportHTML.class.getResourceAsStream("/images/javascript.txt");
		assertEquals(new String(script.readAllBytes(), "UTF-8"), read(new File(dir, "media/javascript.js")));
		script.close();
		String[] pages = { index, second };
		for (int p = 0; p < pages.length; p++) {
			// Every SRC under media/ on either page must name a file that was actually written.
			Matcher m = Pattern.compile("SRC=\"(media/[^\"]+)\"").matcher(pages[p]);
			while (m.find())
				assertTrue(m.group(1), new File(dir, m.group(1)).isFile());
		}
		// Middle pixel of the 40 by 30 picture, at (20, 15), must be opaque red.
		checkPicture(dir, index, "Picture", 40, 30, 0xffff0000);
		// a BMP becomes a PNG of its name
		assertEquals("media/photo.png", checkPicture(dir, second, "Photo", 20, 10, 0xff0000ff));
		// the text's style goes in HEAD
		head = second.substring(0, second.indexOf("</HEAD>"));
		assertTrue(head.indexOf("<STYLE TYPE=\"text/css\">") >= 0);
		assertTrue(head.indexOf(".style0 {") >= 0);
		// The text must appear inside the body, after where <BODY starts.
		assertTrue(second.indexOf("Welcome") > second.indexOf("<BODY"));
	}

	/** The picture the page shows under this name: its size and middle pixel. */
	static String checkPicture(File dir, String page, String name, int width, int height, int rgb) throws Exception {
		// The name goes into the pattern unescaped, so it must contain no regular-expression
		// characters. Picture and Photo contain none.
		Matcher picture = Pattern.compile("SRC=\"(media/[^\"]+)\" ALT=\"" + name + "\"").matcher(page);
		assertTrue(name, picture.find());
		BufferedImage image = ImageIO.read(new File(dir, picture.group(1)));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		// For the 20 by 10 photo, this checks the pixel at (10, 5).
		assertEquals(rgb, image.getRGB(width / 2, height / 2));
		return picture.group(1);
	}

	/** A quarter second of silence in beep.wav in the folder. */
	public static File beep(File dir) throws Exception {
		File wav = new File(dir, "beep.wav");
		// 2000 zero bytes at 8000 Hz, 8-bit signed, mono, little-endian make 2000 frames, and 2000
		// / 8000 = 0.25 s.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[2000]), new AudioFormat(8000, 8, 1, true, false), 2000),
			AudioFileFormat.Type.WAVE, wav);
		return wav;
	}

	/** The page's text once the export has written all of it (it writes on its own thread). */
	public static String waitForPage(File page) throws Exception {
		// Gui.TIMEOUT is added to a millisecond clock, so it counts milliseconds.
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (System.currentTimeMillis() < end) {
			if (page.isFile()) {
				String text = read(page);
				// A file that exists but lacks </HTML> is still being written, so the loop sleeps
				// 100 ms and reads it again.
				if (text.indexOf("</HTML>") >= 0)
					return text;
			}
			Thread.sleep(100);
		}
		// Reached when the page is not complete by the deadline.
		throw new AssertionError("no page " + page);
	}

	static String read(File file) throws Exception {
		// Every page and script is decoded as UTF-8.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
