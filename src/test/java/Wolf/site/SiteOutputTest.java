/*
 * Checks presentation mode, export of pages as pictures, and printing, each on a project made
 * fresh before every test. usePrinter replaces Platform's localPlatform with a proxy that catches
 * each print call, draws the first three sheets into a Printed and stores it in the static printed
 * field. waitForPrint polls that field and then clears it, so one test can wait for two print jobs
 * in turn. waitForPicture waits until the export's progress dialog has gone before it reads the
 * file. isRed gives pixel checks loose thresholds.
 */
package Wolf.site;

import static org.junit.Assert.*;

import Wolf.Choosers;
import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.pageObjects.PageText;
import Wolf.utils.Platform;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.Before;
import org.junit.Test;

/**
 * Presentation mode, exporting pages as pictures and printing, on the project of TestProject,
 * whose first page shows a red 40x30 picture at 20,100.
 */
public class SiteOutputTest {
	Site site;

	@Before
	public void makeProject() throws Exception {
		site = Commands.freshProject();
	}

	@Test
	public void theProjectMenuEntersAndExitsPresentationMode() throws Exception {
		WolfBase wolf = WolfBase.getApplet();
		// One menu item serves both ways, and its text switches between enter and exit; that text
		// is checked after each click.
		JMenuItem item = Commands.item("menuProject", Local.get("menuProjectEnterPresentation"));
		Commands.click(item);
		// the first time, a tip says how to bring the hidden menu bar back
		Gui.click(Gui.waitForWindowWith(Local.get("dlgAllOKButton")), Local.get("dlgAllOKButton"));
		assertTrue(wolf.isPresentationMode());
		assertTrue(site.isPresentationMode());
		assertFalse(site.isMenuBarShowing());
		assertEquals(Local.get("menuProjectExitPresentation"), item.getText());
		Commands.click(item);
		Gui.idle();
		assertFalse(wolf.isPresentationMode());
		assertFalse(site.isPresentationMode());
		assertEquals(Local.get("menuProjectEnterPresentation"), item.getText());
		assertNotNull(((JFrame) wolf.getFrame()).getJMenuBar());
		assertTrue(site.getSitePane().isShowing());
	}

	@Test
	public void exportWritesOnePictureAPage() throws Exception {
		final File dir = Files.createTempDirectory(new File("target").toPath(), "export").toFile();
		Choosers.Job all = new Choosers.Job() {
			public void work() throws Exception {
				site.exportPageImages(true);
			}
		};
		Choosers.choose(new File(dir, "pages"));
		all.finish();
		// Local.get with a page number gives each exported file's name, and only those two files
		// may be in the pages folder.
		BufferedImage first = waitForPicture(new File(dir, "pages/" + Local.get("dlgExportPageName", "1")));
		BufferedImage second = waitForPicture(new File(dir, "pages/" + Local.get("dlgExportPageName", "2")));
		assertEquals(2, new File(dir, "pages").list().length);
		// The export is the whole 640x480 page, and 40,115 falls inside the red 40x30 picture at
		// 20,100, since 20 ≤ 40 < 60 and 100 ≤ 115 < 130.
		assertEquals(640, first.getWidth());
		assertEquals(480, first.getHeight());
		assertRed(first.getRGB(40, 115));
		assertFalse(isRed(second.getRGB(40, 115)));
		// On the second page the same spot is not red, while 30,105 is expected to show the blue
		// photo.
		Color photo = new Color(second.getRGB(30, 105));
		assertTrue(photo.toString(), photo.getBlue() > 200 && photo.getRed() < 60);

		// the current page, to a file of its own
		Choosers.Job current = new Choosers.Job() {
			public void work() throws Exception {
				site.exportPageImages(false);
			}
		};
		// With false, only the visible page is exported, to the single file chosen here.
		Choosers.choose(new File(dir, "one.jpg"));
		current.finish();
		assertRed(waitForPicture(new File(dir, "one.jpg")).getRGB(40, 115));
	}

	@Test
	public void printingDrawsThePagesOnePerSheet() throws Exception {
		usePrinter();
		Commands.menu("menuFile", "menuFilePrintProject");
		Printed job = waitForPrint();
		// print is asked for three sheets: the two pages answer PAGE_EXISTS, and the third call
		// answers NO_SUCH_PAGE.
		assertEquals(Arrays.asList(Printable.PAGE_EXISTS, Printable.PAGE_EXISTS, Printable.NO_SUCH_PAGE), job.answers);
		// the 640x480 page is scaled down into the sheet's printable area and centred
		PageFormat format = job.format;
		// With s = imageable width / 640, the page point 40,115 lands at imageableX + 40s across.
		// Down the sheet it lands at imageableY + (imageableHeight − 480s)/2 + 115s, the middle
		// term being the centring offset.
		double scale = format.getImageableWidth() / 640;
		int x = (int) (format.getImageableX() + 40 * scale);
		int y = (int) (format.getImageableY() + (format.getImageableHeight() - 480 * scale) / 2 + 115 * scale);
		assertRed(job.sheets.get(0).getRGB(x, y));
		// 200 page pixels lower, at page y 315, nothing is drawn, so the pixel is page white; the
		// sheet corner at 2,2 lies outside the page and keeps the grey fill.
		assertEquals(0xffffffff, job.sheets.get(0).getRGB(x, y + (int) (200 * scale)));
		assertEquals(0xff808080, job.sheets.get(0).getRGB(2, 2));
		assertFalse(isRed(job.sheets.get(1).getRGB(x, y)));

		Commands.menu("menuGo", "menuGoNext");
		Commands.menu("menuFile", "menuFilePrintPage");
		job = waitForPrint();
		// Print Page yields a single sheet, and it shows the second page, which is visible after
		// Next.
		assertEquals(Arrays.asList(Printable.PAGE_EXISTS, Printable.NO_SUCH_PAGE, Printable.NO_SUCH_PAGE), job.answers);
		assertFalse(isRed(job.sheets.get(0).getRGB(x, y)));
		assertEquals(0xffffffff, job.sheets.get(0).getRGB(x, y + (int) (200 * scale)));
	}

	@Test
	public void aLongTextSelectionBreaksBetweenLines() throws Exception {
		usePrinter();
		Commands.menu("menuGo", "menuGoNext");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					Page page = site.getPage(1);
					PageText text = (PageText) page.findPageObject(2, "Note", true).getObject();
					String lines = "";
					// Seventy lines is more text than one sheet holds, so the selection has to
					// break onto a second sheet.
					for (int i = 1; i <= 70; i++)
						lines += "Line " + i + "\n";
					text.setText(lines);
					page.setFocusObject(text);
					text.select(0, text.getLength());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		Commands.menu("menuFile", "menuFilePrintSelection");
		Printed job = waitForPrint();
		assertEquals(Arrays.asList(Printable.PAGE_EXISTS, Printable.PAGE_EXISTS, Printable.NO_SUCH_PAGE), job.answers);
		// no line is cut: the last row the first sheet draws and the first the second draws are blank
		int x = (int) job.format.getImageableX();
		int y = (int) job.format.getImageableY();
		int last = y;
		// Walks down column x until the next row is the grey fill, so last ends on the lowest row
		// the first sheet painted.
		while (job.sheets.get(0).getRGB(x, last + 1) != 0xff808080)
			last++;
		// That row must lie below half the imageable height, so the first sheet really was filled
		// before the break.
		assertTrue(last > y + job.format.getImageableHeight() / 2);
		for (int i = x; i < x + job.format.getImageableWidth(); i++) {
			assertEquals(0xffffffff, job.sheets.get(0).getRGB(i, last));
			assertEquals(0xffffffff, job.sheets.get(1).getRGB(i, y));
		}
	}

	/**
	 * The proxy sets this on whatever thread calls print, and waitForPrint reads it on the test
	 * thread, so the field is volatile.
	 */
	static volatile Printed printed;

	/** Makes Platform.print hand its Printable to the test instead of showing a print dialog. */
	static void usePrinter() throws Exception {
		Platform.useSwingFileDialogs();
		// localPlatform is a private static field. It is replaced by reflection with a proxy over
		// the same interfaces, which passes every call except print to the real object.
		Field field = Platform.class.getDeclaredField("localPlatform");
		field.setAccessible(true);
		final Object platform = field.get(null);
		field.set(null, Proxy.newProxyInstance(platform.getClass().getClassLoader(), platform.getClass().getInterfaces(),
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (!method.getName().equals("print"))
							return method.invoke(platform, args);
						// the site lets the page pictures go once print returns, so the sheets are drawn here
						printed = new Printed((Printable) args[1]);
						return null;
					}
				}));
	}

	/** The first three sheets of a Printable on a Letter page, drawn over grey, and its answers. */
	static class Printed {
		/**
		 * The default PageFormat sizes every sheet and is passed to each print call.
		 */
		PageFormat format = new PageFormat();
		Vector<BufferedImage> sheets = new Vector<BufferedImage>();
		Vector<Integer> answers = new Vector<Integer>();

		Printed(Printable job) throws Exception {
			for (int i = 0; i < 3; i++) {
				BufferedImage sheet = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics g = sheet.getGraphics();
				g.setColor(Color.gray);
				// The sheet is filled grey first, so pixels the Printable leaves alone can be told
				// from the white it paints.
				g.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());
				// Indexes 0, 1 and 2 are always asked for, whatever the earlier answers, so
				// answers records where the Printable stops.
				answers.add(Integer.valueOf(job.print(g, format, i)));
				sheets.add(sheet);
			}
		}
	}

	static Printed waitForPrint() throws Exception {
		// Polls every 100 ms until Gui.TIMEOUT; taking the job and clearing printed lets a later
		// print be waited for.
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (printed == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("nothing was printed");
			Thread.sleep(100);
		}
		Printed job = printed;
		printed = null;
		return job;
	}

	/** The picture, once the export's progress dialog has closed. */
	static BufferedImage waitForPicture(File file) throws Exception {
		// Gui.idle lets the progress dialog appear. Each window is then checked, and the loop
		// waits while that window is the showing save-images progress dialog, failing after
		// Gui.TIMEOUT.
		Gui.idle();
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		for (int i = 0; i < Window.getWindows().length; i++) {
			Window w = Window.getWindows()[i];
			while (w.isShowing() && w instanceof Dialog && Local.get("dlgProgressSaveImagesTitle").equals(((Dialog) w).getTitle())) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("the export did not end");
				Thread.sleep(100);
			}
		}
		BufferedImage image = ImageIO.read(file);
		// ImageIO.read gives null when it can't decode the file, and assertNotNull catches that
		// case.
		assertNotNull(file.toString(), image);
		return image;
	}

	static boolean isRed(int rgb) {
		Color c = new Color(rgb);
		// The thresholds are loose, so scaled or JPEG-compressed red still counts: red above 200,
		// green and blue below 60.
		return c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60;
	}

	static void assertRed(int rgb) {
		assertTrue(Integer.toHexString(rgb), isRed(rgb));
	}
}
