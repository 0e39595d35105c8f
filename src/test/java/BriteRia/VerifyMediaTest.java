package BriteRia;

import static org.junit.Assert.*;

import Wolf.Choosers;
import Wolf.Gui;
import Wolf.WolfDevelopment;
import Wolf.pageObjects.PageGraphic;
import Wolf.pageObjects.PageObject;
import Wolf.site.Commands;
import Wolf.site.Site;
import Wolf.site.TestProject;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Project > Verify Media on TestProject saved as a folder project whose photo was then deleted
 * on disk, answered in the dialog as a user does.
 */
public class VerifyMediaTest {
	static File project;

	@BeforeClass
	public static void saveAndDeleteThePhoto() throws Exception {
		final Site site = TestProject.make();
		File dir = Files.createTempDirectory(new File("target").toPath(), "verify").toFile().getAbsoluteFile();
		project = new File(dir, "story.prj");
		Choosers.Job save = new Choosers.Job() {
			public void work() throws Exception {
				assertTrue(site.saveAs());
			}
		};
		Choosers.choose(project);
		save.finish();
		File photo = new File(dir, "storymedia/photo.bmp");
		assertTrue(Arrays.toString(new File(dir, "storymedia").list()), photo.delete());
	}

	@Test
	public void aMissingFileIsIgnoredOrDeleted() throws Exception {
		Site site = open();
		assertEquals(1, verify(site, Local.get("dlgVerifyMediaIgnoreButton")));
		assertNotNull(photo(site));
		assertFalse(site.isDirty());

		assertEquals(1, verify(site, Local.get("dlgVerifyMediaDeleteButton")));
		assertNull(photo(site));
		assertEquals(1, site.getPage(0).getItems(5).length);
		assertTrue(site.isDirty());
	}

	@Test
	public void aMissingFileIsFoundAgainThroughFixLink() throws Exception {
		final Site site = open();
		final File green = picture(Color.green);
		Choosers.Job verify = new Choosers.Job() {
			public void work() throws Exception {
				VerifyMedia dialog = new VerifyMedia(site);
				dialog.initComponents();
				assertEquals(1, dialog.verify(true));
			}
		};
		Window missing = Gui.waitForWindowWith(Local.get("dlgVerifyMediaFixLinkButton"));
		Gui.click(missing, Local.get("dlgVerifyMediaFixLinkButton"));
		Gui.click(Gui.waitForWindowWith(Local.get("dlgLinkFixerBrowseButton")), Local.get("dlgLinkFixerBrowseButton"));
		Choosers.choose(green);
		verify.finish();
		PageGraphic photo = (PageGraphic) photo(site).getObject();
		assertEquals(green.toURI().toURL().getPath(), photo.getNormalImage().getPath());
		BufferedImage page = new BufferedImage(site.getProjectWidth(), site.getProjectHeight(), BufferedImage.TYPE_INT_RGB);
		page.getGraphics().drawImage(site.getPageImage(1), 0, 0, null);
		assertEquals(0xff00ff00, page.getRGB(photo.getX() + 10, photo.getY() + 5));
		assertTrue(site.isDirty());

		// nothing is missing now: the dialog says so
		assertEquals(0, verify(site, Local.get("dlgAllOKButton")));
	}

	@Test
	public void aMissingPagePictureThatIsDeletedLeavesTheColour() throws Exception {
		final Site site = Commands.freshProject();
		final File gone = picture(Color.green);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// the second page's picture, as the background picker sets it; then the first page shows
					site.gotoPageByIndex(1);
					site.getPage(1).getBackgroundComponent().getWolfImage().setImage(gone.toURI().toURL(), ImageIO.read(gone), false);
					site.gotoPageByIndex(0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(gone.delete());
		assertEquals(1, verify(site, Local.get("dlgVerifyMediaDeleteButton")));
		BufferedImage page = new BufferedImage(site.getProjectWidth(), site.getProjectHeight(), BufferedImage.TYPE_INT_RGB);
		page.getGraphics().drawImage(site.getPageImage(1), 0, 0, null);
		assertEquals(0xffffffff, page.getRGB(site.getProjectWidth() / 2, site.getProjectHeight() / 2));
	}

	/** Opens the saved project with File > Open. */
	static Site open() throws Exception {
		final WolfDevelopment wolf = (WolfDevelopment) Gui.startToMainWindow();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				wolf.getSite().setDirty(false);
			}
		});
		Choosers.Job open = new Choosers.Job() {
			public void work() throws Exception {
				assertTrue(wolf.openProject());
			}
		};
		Choosers.choose(project);
		open.finish();
		Gui.idle();
		return wolf.getSite();
	}

	/** Verifies the project, answering the dialog that comes with this button; the number missing. */
	static int verify(final Site site, String answer) throws Exception {
		final int[] missing = new int[1];
		Choosers.Job verify = new Choosers.Job() {
			public void work() throws Exception {
				VerifyMedia dialog = new VerifyMedia(site);
				dialog.initComponents();
				missing[0] = dialog.verify(true);
			}
		};
		Gui.click(Gui.waitForWindowWith(answer), answer);
		verify.finish();
		return missing[0];
	}

	/** The graphic "Photo" of the second page, or null. */
	static PageObject photo(Site site) {
		PageObject[] graphics = site.getPage(1).getItems(5);
		return graphics.length == 1 ? graphics[0] : null;
	}

	/** A 20x10 picture of this colour in a BMP file of its own folder. */
	static File picture(Color color) throws Exception {
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 20, 10);
		File file = new File(Files.createTempDirectory(new File("target").toPath(), "found").toFile().getAbsoluteFile(), "found.bmp");
		ImageIO.write(image, "bmp", file);
		return file;
	}
}
