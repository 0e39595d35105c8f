package Paint;

import static org.junit.Assert.*;

import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.site.SiteBase;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edit > Palette Options with the brush tool: the brush chosen there is the one the brush
 * paints with.
 */
public class PaintOptionsTest {
	static SiteBase site;

	@BeforeClass
	public static void chooseTheBrushTool() throws Exception {
		site = Gui.startToMainWindow().getSite();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					site.setTool(5);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Test
	public void theBrushChosenIsTheBrushPainted() throws Exception {
		// the 9x9 square brush, then the 3x3 square brush
		chooseBrush(7, "dlgAllOKButton");
		assertEquals(81, paintedAround(200, 200));
		chooseBrush(4, "dlgAllOKButton");
		assertEquals(9, paintedAround(300, 200));
		// Cancel puts back the brush there was
		chooseBrush(5, "dlgAllCancelButton");
		assertEquals(9, paintedAround(400, 200));
	}

	@Test
	public void undoOfASelectionMovedOntoTheRightEdgeGivesTheEdgeBack() throws Exception {
		int w = site.getProjectWidth();
		paintedAround(w - 42, 100);
		tool(13);
		// select around the dot, move it so that it reaches the last column, set it down
		drag(w - 80, 80, w - 40, 120);
		drag(w - 60, 100, w - 19, 100);
		drag(100, 300);
		assertEquals(0xff000000, page().getRGB(w - 1, 100));
		editMenu(site.getUndoPresentationName());
		assertEquals(0xffffffff, page().getRGB(w - 1, 100));
		tool(5);
	}

	@Test
	public void aLassoCopyOverTheRightEdgePastesThePixelsItTook() throws Exception {
		int w = site.getProjectWidth();
		paintedAround(w - 30, 300);
		tool(9);
		drag(w - 40, 280, w + 5, 280, w + 5, 320, w - 40, 320, w - 40, 281);
		editMenu(Local.get("menuEditCopy"));
		// drop the selection, paste, move the pasted pixels 100 to the left and set them down
		drag(100, 400);
		editMenu(Local.get("menuEditPaste"));
		drag(w - 30, 300, w - 130, 300);
		drag(100, 400);
		assertEquals(0xff000000, page().getRGB(w - 130, 300));
		tool(5);
	}

	/** Clicks the Edit menu's item of this text and waits for its work. */
	static void editMenu(String text) throws Exception {
		final JMenuItem item = Gui.menuItem((JFrame) WolfBase.getApplet().getFrame(), Local.get("menuEdit"), text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				item.doClick(0);
			}
		});
		Gui.idle();
	}

	static void tool(final int tool) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					site.setTool(tool);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Presses the mouse at the first point, drags it through the others and lets it go at the last. */
	static void drag(final int... xy) throws Exception {
		final Component background = site.getVisiblePage().getBackgroundComponent();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				for (int i = 0; i < xy.length; i += 2)
					background.dispatchEvent(new MouseEvent(background, i == 0 ? MouseEvent.MOUSE_PRESSED
							: MouseEvent.MOUSE_DRAGGED, now, 0, xy[i], xy[i + 1], 1, false, MouseEvent.BUTTON1));
				background.dispatchEvent(new MouseEvent(background, MouseEvent.MOUSE_RELEASED, now, 0,
						xy[xy.length - 2], xy[xy.length - 1], 1, false, MouseEvent.BUTTON1));
			}
		});
		Gui.idle();
	}

	/** Opens the options, clicks the brush and closes them with this button. */
	static void chooseBrush(int brush, String closeKey) throws Exception {
		final JMenuItem item = Gui.menuItem((JFrame) WolfBase.getApplet().getFrame(), Local.get("menuEdit"),
				Local.get("menuEditPaletteOptions"));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick(0);
			}
		});
		Window options = Gui.waitForWindowWith(Local.get("dlgAllOKButton"));
		Vector brushes = new Vector();
		brushes(options, brushes);
		assertEquals(16, brushes.size());
		final JToggleButton button = (JToggleButton) brushes.elementAt(brush);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick(0);
			}
		});
		Gui.click(options, Local.get(closeKey));
		Gui.idle();
	}

	/** The brush buttons of the brush tab, in order. */
	static void brushes(Container c, Vector found) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JToggleButton
					&& Local.get("dlgOptionsBrushTip").equals(((JComponent) children[i]).getToolTipText()))
				found.addElement(children[i]);
			else if (children[i] instanceof Container)
				brushes((Container) children[i], found);
		}
	}

	/** Clicks the brush at this point of the page and counts the pixels it painted around it. */
	static int paintedAround(final int x, final int y) throws Exception {
		final Component background = site.getVisiblePage().getBackgroundComponent();
		BufferedImage before = page();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				background.dispatchEvent(new MouseEvent(background, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false,
						MouseEvent.BUTTON1));
				background.dispatchEvent(new MouseEvent(background, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false,
						MouseEvent.BUTTON1));
			}
		});
		Gui.idle();
		BufferedImage after = page();
		int painted = 0;
		for (int j = y - 10; j <= y + 10; j++)
			for (int i = x - 10; i <= x + 10; i++)
				if (before.getRGB(i, j) != after.getRGB(i, j))
					painted++;
		return painted;
	}

	static BufferedImage page() {
		BufferedImage image = new BufferedImage(site.getProjectWidth(), site.getProjectHeight(),
				BufferedImage.TYPE_INT_RGB);
		image.getGraphics().drawImage(site.getPageImage(0), 0, 0, null);
		return image;
	}
}
