package Wolf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test-side helpers that drive the program's windows as a user does: they wait for a window,
 * find a button or menu item by its text and click it on the event thread.
 */
public class Gui {
	/** How long to wait for a window, in milliseconds. */
	public static final long TIMEOUT = 30000;

	/** Starts the program once in this JVM and takes it through the trial and Welcome's New. */
	public static synchronized WolfBase startToMainWindow() throws Exception {
		if (WolfBase.getApplet() != null && WolfBase.getApplet().getSite() != null)
			return WolfBase.getApplet();
		click(startToWelcome(), "New");
		long end = System.currentTimeMillis() + TIMEOUT;
		while (WolfBase.getApplet() == null || WolfBase.getApplet().getSite() == null || !WolfBase.getApplet().isInitialized()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the main window did not come");
			Thread.sleep(100);
		}
		idle();
		return WolfBase.getApplet();
	}

	/** Starts the program from Main on its own thread and takes it through the trial to Welcome. */
	public static Window startToWelcome() throws Exception {
		start(new String[0]);
		return waitForWindowWith("New");
	}

	/** Starts the program from Main with these arguments on its own thread and takes it through the trial. */
	public static void start(final String[] args) throws Exception {
		Thread main = new Thread() {
			public void run() {
				Main.main(args);
			}
		};
		main.setDaemon(true);
		main.start();
		Window registration = waitForWindowWith("Try It");
		click(registration, "Try It");
		click(registration, "OK");
	}

	/** Waits until the event queue has run what is in it. */
	public static void idle() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Waits for a showing window that holds a button with this text. */
	public static Window waitForWindowWith(String buttonText) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			Window[] windows = Window.getWindows();
			for (int i = windows.length - 1; i >= 0; i--)
				if (windows[i].isShowing() && find(windows[i], buttonText) != null)
					return windows[i];
			Thread.sleep(100);
		}
		throw new AssertionError("no window with " + buttonText);
	}

	/** The showing, enabled button with this text in the container, or null. */
	public static AbstractButton find(Container c, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof AbstractButton && !(children[i] instanceof JMenuItem)) {
				AbstractButton b = (AbstractButton) children[i];
				if (text.equals(b.getText()) && b.isShowing())
					return b;
			}
			if (children[i] instanceof Container) {
				AbstractButton b = find((Container) children[i], text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Clicks the button with this text, waiting for it to show and be enabled; doesn't wait for the click's work. */
	public static void click(Container c, final String text) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		AbstractButton b;
		while ((b = find(c, text)) == null || !b.isEnabled()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no enabled button " + text);
			Thread.sleep(100);
		}
		final AbstractButton button = b;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		Thread.sleep(300);
	}

	/** The item of the frame's menu bar under these labels, such as "File", "Save". */
	public static JMenuItem menuItem(JFrame frame, String menu, String item) {
		JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			if (m != null && menu.equals(m.getText())) {
				JMenuItem found = menuItem(m, item);
				if (found != null)
					return found;
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	private static JMenuItem menuItem(JMenu m, String item) {
		for (int j = 0; j < m.getItemCount(); j++) {
			JMenuItem it = m.getItem(j);
			if (it == null)
				continue;
			if (item.equals(it.getText()))
				return it;
			if (it instanceof JMenu) {
				JMenuItem found = menuItem((JMenu) it, item);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
