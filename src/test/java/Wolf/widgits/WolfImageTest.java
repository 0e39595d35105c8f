package Wolf.widgits;

import static org.junit.Assert.*;

import Paint.PaintImageTest;
import Wolf.Choosers;
import Wolf.Gui;
import Wolf.site.SiteBase;
import java.awt.image.BufferedImage;
import java.io.File;
import org.junit.Test;

/**
 * A drawing document chosen as a page picture (as the picture editor asks for one) shows the
 * document, fitted into the project's size.
 */
public class WolfImageTest {

	@Test
	public void aPictureChosenFromADrawingDocumentShowsIt() throws Exception {
		final SiteBase site = Gui.startToMainWindow().getSite();
		final File document = PaintImageTest.document();
		final WolfImage picture = new WolfImage(site, site.getSitePane());
		Choosers.Job load = new Choosers.Job() {
			public void work() throws Exception {
				assertTrue(picture.load(site.getSitePane(), false));
			}
		};
		Choosers.choose(document);
		load.finish();
		assertEquals(document.toURI().toURL().getPath(), picture.getURL().getPath());
		// 200x100 fitted into the project's width keeps its proportions
		int width = site.getProjectWidth();
		assertEquals(width, picture.getWidth());
		assertEquals(width / 2, picture.getHeight());
		BufferedImage image = new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().drawImage(picture.getImage(), 0, 0, null);
		assertEquals(0xffff0000, image.getRGB(width / 4, width / 4));
		assertEquals(0xff0000ff, image.getRGB(width * 3 / 4, width / 4));
	}
}
