package Wolf.transitions;

import static org.junit.Assert.*;

import Wolf.site.Site;
import Wolf.site.TestProject;
import java.awt.Image;
import java.awt.image.BufferedImage;
import org.junit.Test;

/**
 * A page move with a transition in the program's main window, with the project of TestProject:
 * from the first page, with its red picture, a wipe from the right to the next page.
 */
public class TransitionSiteTest {

	@Test
	public void nextPageWithATransitionEndsOnTheNextPage() throws Exception {
		Site site = TestProject.make();
		BufferedImage first = picture(site.getPageImage(0));
		BufferedImage next = picture(site.getPageImage(1));
		int w = first.getWidth(), h = first.getHeight();
		assertTrue(same(first, next, 0, w / 2, h) < w / 2 * h);
		TransitionInterface wipe = new WipeTransitionEditor();
		wipe.setSubTransition(WipeTransition.RIGHT_TO_LEFT);
		wipe.setTime(3000);
		site.nextPage(wipe);
		assertSame(site.getPage(1), site.getVisiblePage());
		// the left half still shows the page left while the wipe plays
		assertFalse(wipe.isDone());
		assertEquals(w / 2 * h, same(first, picture(site.getPageImage(1)), 0, w / 2, h));
		long end = System.currentTimeMillis() + 20000;
		while (!wipe.isDone() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		Wolf.Gui.idle();
		assertEquals(w * h, same(next, picture(site.getPageImage(1)), 0, w, h));
	}

	static BufferedImage picture(Image image) {
		BufferedImage picture = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		picture.getGraphics().drawImage(image, 0, 0, null);
		return picture;
	}

	/** How many places from x to width have the same colour in both pictures. */
	static int same(BufferedImage a, BufferedImage b, int x, int width, int height) {
		int n = 0;
		for (; x < width; x++)
			for (int y = 0; y < height; y++)
				if (a.getRGB(x, y) == b.getRGB(x, y))
					n++;
		return n;
	}
}
