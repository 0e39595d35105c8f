/*
 * Tests drive the button options dialog through the GUI. Each test starts from a fresh project,
 * opens the dialog on the event thread with edit, clicks its controls by their localized texts,
 * presses OK or Cancel, and waits with Gui.idle before checking the button. Undo and redo go
 * through the Edit menu items named by the site's presentation names, so they take the same path a
 * user's click does. toPicture chains the picture dialog and a file chooser answered with png().
 */
package BriteRia;

import static org.junit.Assert.*;

import Paint.PaintImageTest;
import Wolf.Choosers;
import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageButtonBase;
import Wolf.site.Commands;
import Wolf.site.Site;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.Before;
import org.junit.Test;

/**
 * The button options dialog on the button "Go" of TestProject, opened as a double click with
 * the edit tool opens it.
 */
public class ButtonOptionsTest {
	Site site;
	PageButton button;

	@Before
	public void makeProject() throws Exception {
		// Each test gets its own project; the asserts pin the start state (named kind, not oval)
		// that later checks compare against.
		site = Commands.freshProject();
		button = (PageButton) site.getPage(0).getItems(1)[0].getObject();
		assertEquals(PageButtonBase.knNamed, button.getButtonKind());
		assertFalse(button.getButtonShape() == PageButtonBase.shOval);
	}

	@Test
	public void kindAndShapeAreAppliedAndSaved() throws Exception {
		Window dialog = edit();
		Gui.click(dialog, Local.get("dlgButtonOptionsInvisibleButton"));
		Gui.click(dialog, Local.get("dlgButtonOptionsOvalButton"));
		Gui.click(dialog, Local.get("dlgButtonOptionsHiddenCheckBox"));
		Gui.click(dialog, Local.get("dlgAllOKButton"));
		// Waits for the work OK queued, so the asserts read the applied values.
		Gui.idle();
		assertEquals(PageButtonBase.knInvisible, button.getButtonKind());
		assertEquals(PageButtonBase.shOval, button.getButtonShape());
		assertTrue(button.isHidden());
		assertTrue(site.isDirty());

		// A new temporary directory under target each run, so an earlier button.prj is never read
		// back.
		final File file = new File(Files.createTempDirectory(new File("target").toPath(), "button").toFile()
				.getAbsoluteFile(), "button.prj");
		Choosers.Job save = new Choosers.Job() {
			public void work() throws Exception {
				assertTrue(site.saveAs());
			}
		};
		// Answers the file chooser that saveAs opens in the job; finish then completes the save.
		Choosers.choose(file);
		save.finish();
		// Reading the file into a second Site shows that kind, shape and hidden flag were written,
		// not only set in memory.
		Site opened = new Site(WolfBase.getApplet(), file.toURI().toURL());
		opened.progressClose();
		PageButton read = (PageButton) opened.getPage(0).getItems(1)[0].getObject();
		assertEquals("Go", read.getName());
		assertEquals(PageButtonBase.knInvisible, read.getButtonKind());
		assertEquals(PageButtonBase.shOval, read.getButtonShape());
		assertTrue(read.isHidden());
	}

	@Test
	public void cancelLeavesTheButtonAsItWas() throws Exception {
		// Only "not oval" is known of the start shape, so the actual value is kept to compare.
		int shape = button.getButtonShape();
		Window dialog = edit();
		Gui.click(dialog, Local.get("dlgButtonOptionsOvalButton"));
		Gui.click(dialog, Local.get("dlgButtonOptionsInvisibleButton"));
		Gui.click(dialog, Local.get("dlgAllCancelButton"));
		Gui.idle();
		assertEquals(PageButtonBase.knNamed, button.getButtonKind());
		assertEquals(shape, button.getButtonShape());
		assertEquals("Go", button.getText());
	}

	@Test
	public void redoOfTheOptionsGivesTheNewTitleBack() throws Exception {
		Window dialog = edit();
		// The title field is found by its tool tip key.
		Choosers.setText(dialog, "dlgButtonOptionsTitleToolTip", "Changed");
		Gui.click(dialog, Local.get("dlgButtonOptionsOvalButton"));
		Gui.click(dialog, Local.get("dlgAllOKButton"));
		Gui.idle();
		// One undo restores the title; the redo must then give back both the title and the oval
		// shape.
		editMenu(site.getUndoPresentationName());
		assertEquals("Go", button.getText());
		editMenu(site.getRedoPresentationName());
		assertEquals("Changed", button.getText());
		assertEquals(PageButtonBase.shOval, button.getButtonShape());
	}

	@Test
	public void undoOfTheOptionsKeepsTheName() throws Exception {
		Window dialog = edit();
		Gui.click(dialog, Local.get("dlgButtonOptionsOvalButton"));
		Gui.click(dialog, Local.get("dlgAllOKButton"));
		Gui.idle();
		editMenu(site.getUndoPresentationName());
		assertEquals("Go", button.getName());
	}

	@Test
	public void aPngOfAnotherSizeShowsOnThePictureButton() throws Exception {
		toPicture();
		// The point 20,15 inside the button lies outside a 20x10 picture drawn at its corner.
		// Opaque red there (ARGB 0xffff0000) shows the picture covers more than its own size.
		assertEquals(0xffff0000, PaintImageTest.page(site, 0).getRGB(button.getX() + 20, button.getY() + 15));
	}

	@Test
	public void theTitleSurvivesPictureAndBackToNamed() throws Exception {
		toPicture();
		Window dialog = edit();
		Gui.click(dialog, Local.get("dlgButtonOptionsNamedButton"));
		Gui.click(dialog, Local.get("dlgAllOKButton"));
		Gui.idle();
		assertEquals(PageButtonBase.knNamed, button.getButtonKind());
		assertEquals("Go", button.getText());
	}

	@Test
	public void redoOfASwitchToPictureGivesThePictureBack() throws Exception {
		toPicture();
		// Undo then redo must restore both the picture kind and the same picture URL.
		URL picture = button.getNormalImage();
		editMenu(site.getUndoPresentationName());
		editMenu(site.getRedoPresentationName());
		assertEquals(PageButtonBase.knImage, button.getButtonKind());
		assertEquals(picture, button.getNormalImage());
	}

	@Test
	public void okWithNoPictureLeavesTheKindAndTitle() throws Exception {
		Window dialog = edit();
		Gui.click(dialog, Local.get("dlgButtonOptionsImageButton"));
		// OK in the picture dialog without choosing a picture; the options OK must then keep the
		// named kind and the title.
		Gui.click(Gui.waitForWindowWith(Local.get("dlgButtonImageBrowseButton")), Local.get("dlgAllOKButton"));
		Gui.click(dialog, Local.get("dlgAllOKButton"));
		Gui.idle();
		assertEquals(PageButtonBase.knNamed, button.getButtonKind());
		assertEquals("Go", button.getText());
	}

	/** Clicks the Edit menu's item of this text and waits for its work. */
	void editMenu(String text) throws Exception {
		final JMenuItem item = Gui.menuItem((JFrame) WolfBase.getApplet().getFrame(), Local.get("menuEdit"), text);
		// doClick runs on the event thread; invokeAndWait returns after the click, and Gui.idle
		// waits for the work it queued.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				item.doClick(0);
			}
		});
		Gui.idle();
	}

	/** A red 20x10 picture, of another size than the button, in a PNG file. */
	static File png() throws Exception {
		BufferedImage red = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 20, 10);
		File file = new File(Files.createTempDirectory(new File("target").toPath(), "png").toFile().getAbsoluteFile(), "red.png");
		ImageIO.write(red, "png", file);
		return file;
	}

	/** Makes the button a Picture button of png() in its dialog: Picture, the normal picture, OK, OK. */
	void toPicture() throws Exception {
		Window dialog = edit();
		Gui.click(dialog, Local.get("dlgButtonOptionsImageButton"));
		Window pictures = Gui.waitForWindowWith(Local.get("dlgButtonImageBrowseButton"));
		Gui.click(pictures, Local.get("dlgButtonImageBrowseButton"));
		Choosers.choose(png());
		Gui.click(pictures, Local.get("dlgAllOKButton"));
		Gui.click(dialog, Local.get("dlgAllOKButton"));
		Gui.idle();
	}

	/** Opens the dialog on the button; it stays open on the event thread. */
	Window edit() throws Exception {
		// edit does not return while the dialog is open, so it runs through invokeLater. The test
		// thread then finds the dialog by its Oval button's text. The checked exception is wrapped
		// because Runnable.run cannot throw it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					button.edit(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return Gui.waitForWindowWith(Local.get("dlgButtonOptionsOvalButton"));
	}
}
