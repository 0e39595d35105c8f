package Wolf.site;

import Wolf.Gui;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageButtonBase;
import Wolf.pageObjects.PageGraphic;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageText;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Test-side project: the program's own project with two pages. The first holds a button named
 * "Go" linked to the second and a graphic "Picture" with a red 40x30 picture; the second a text
 * "Welcome" and a graphic "Photo" showing a blue 20x10 BMP file. Objects are made as the drag
 * tool makes them.
 */
public class TestProject {

	public static Site make() throws Exception {
		final Site site = Gui.startToMainWindow().getSite();
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					site.newPage();
					site.gotoPageByIndex(0);
					Page first = site.getPage(0);
					PageObject owner = add(site, first, 1);
					PageButton button = new PageButton(site, site.getSitePane(), owner);
					init(owner, button, "Go", 20);
					button.getButtonActions().getActions().setMoveAction(SiteAction.ma_anotherPage, site.getPage(1).getID());
					owner = add(site, first, 5);
					PageGraphic graphic = new PageGraphic(site, site.getSitePane(), owner);
					init(owner, graphic, "Picture", 100);
					BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
					Graphics g = red.getGraphics();
					g.setColor(Color.red);
					g.fillRect(0, 0, 40, 30);
					graphic.setNormalImage(red);

					site.gotoPageByIndex(1);
					Page second = site.getPage(1);
					owner = add(site, second, 2);
					PageText text = new PageText(site, site.getSitePane(), owner);
					owner.setObject(text, false);
					text.init("Note", 20, 20, 200, 40, false, true);
					owner.setObject(text, true);
					second.addPageObject(owner);
					text.setText("Welcome");
					owner = add(site, second, 5);
					PageGraphic photo = new PageGraphic(site, site.getSitePane(), owner);
					init(owner, photo, "Photo", 100);
					photo.setNormalImage(bmp().toURI().toURL(), true, true);
					site.gotoPageByIndex(0);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw failure[0];
		return site;
	}

	/** A blue 20x10 picture in a BMP file named photo.bmp. */
	static File bmp() throws Exception {
		BufferedImage blue = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = blue.getGraphics();
		g.setColor(Color.blue);
		g.fillRect(0, 0, 20, 10);
		File file = new File(Files.createTempDirectory(new File("target").toPath(), "media").toFile(), "photo.bmp");
		ImageIO.write(blue, "bmp", file);
		return file;
	}

	static PageObject add(Site site, Page page, int kind) {
		return new PageObject(site, site.getSitePane(), page, kind);
	}

	static void init(PageObject owner, PageButtonBase object, String name, int y) throws Exception {
		owner.setObject(object, true);
		object.init(name, 20, y, 40, 30, false, true);
		owner.getPage().addPageObject(owner);
	}
}
