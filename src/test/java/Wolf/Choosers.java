package Wolf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import localization.Local;

/**
 * Test-side helpers for the jobs that start with a file chooser: the job runs on its own thread
 * while the test answers the chooser as a user would.
 */
public class Choosers {

	/** A job that waits for a modal dialog; finish() waits for its end and rethrows its failure. */
	public static abstract class Job extends Thread {
		private Throwable failure;

		public abstract void work() throws Exception;

		public Job() {
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				work();
			} catch (Throwable t) {
				failure = t;
			}
		}

		public void finish() throws Exception {
			join(Gui.TIMEOUT);
			if (isAlive())
				throw new AssertionError("the job did not end");
			if (failure instanceof Exception)
				throw (Exception) failure;
			if (failure != null)
				throw new AssertionError(failure);
		}
	}

	/** Waits for a showing JFileChooser and approves the file in it. */
	public static void choose(final File file) throws Exception {
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		JFileChooser found = null;
		while (found == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no file chooser");
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length && found == null; i++)
				if (windows[i].isShowing())
					found = (JFileChooser) find(windows[i], JFileChooser.class, null);
		}
		final JFileChooser chooser = found;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/**
	 * Answers the FTP chooser's save dialog: server, user and password, Connect, then the name
	 * and Save (enabled once connected).
	 */
	public static void chooseOnServer(String host, String user, String password, String name) throws Exception {
		Window w = Gui.waitForWindowWith(Local.get("dlgFTPChooserConnectButton"));
		setText(w, "dlgFTPChooserServerToolTip", host);
		setText(w, "dlgFTPChooserUserToolTip", user);
		setText(w, "dlgFTPChooserPasswordToolTip", password);
		Gui.click(w, Local.get("dlgFTPChooserConnectButton"));
		setText(w, "dlgFTPChooserProjectToolTip", name);
		Gui.click(w, Local.get("dlgFTPChooserSaveButton"));
	}

	/** Types the text into the text field whose tool tip has this key. */
	public static void setText(Container c, String toolTipKey, final String text) throws Exception {
		final JTextField field = (JTextField) find(c, JTextField.class, Local.get(toolTipKey));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/** The first component of this kind (with this tool tip, unless null) in the container. */
	public static Component find(Container c, Class kind, String toolTip) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (kind.isInstance(children[i])
					&& (toolTip == null || toolTip.equals(((javax.swing.JComponent) children[i]).getToolTipText())))
				return children[i];
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], kind, toolTip);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
