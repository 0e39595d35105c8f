package Wolf;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Welcome at the start: a file that is no project, as the argument or through Open..., is
 * reported alone, so that no modal Welcome blocks the message; its OK closes it, and then Welcome
 * shows. Closing Welcome checks its size as New does. The tests run in name order, so that the
 * first starts the program with its argument; the others take the Welcome that shows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WelcomeTest {

	@Test
	public void aBadFileAsTheArgumentIsReportedBeforeWelcomeShows() throws Exception {
		Gui.start(new String[] {notes().getAbsolutePath()});
		assertReportedAloneThenWelcome();
	}

	@Test
	public void aFileThatIsNoProjectIsReportedBeforeWelcomeShowsAgain() throws Exception {
		Gui.click(welcome(), Local.get("dlgWelcomeOpenButton"));
		Choosers.choose(notes().getAbsoluteFile());
		assertReportedAloneThenWelcome();
	}

	@Test
	public void closingWelcomeRefusesASizeOutOfRange() throws Exception {
		final Window welcome = welcome();
		final JTextField width = (JTextField) Choosers.find(welcome, JTextField.class, Local.get("dlgProjectOptionsHToolTip"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				width.setText("0");
				width.dispatchEvent(new KeyEvent(width, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
			}
		});
		close(welcome);
		Window message = Gui.waitForWindowWith(Local.get("dlgAllOKButton"));
		assertEquals(Local.get("errbadSize"), ((JOptionPane) Choosers.find(message, JOptionPane.class, null)).getMessage());
		Gui.click(message, Local.get("dlgAllOKButton"));
		assertTrue(welcome.isShowing());
		assertEquals("80", width.getText());
		close(welcome);
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (WolfBase.getApplet().getSite() == null && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(80, WolfBase.getApplet().getSite().getProjectWidth());
	}

	/** A text file that is no project. */
	static File notes() throws Exception {
		File notes = new File("target/notes.txt");
		FileWriter out = new FileWriter(notes);
		out.write("Not a project.\n");
		out.close();
		return notes;
	}

	/** Welcome: the one showing, or the first start's. */
	static Window welcome() throws Exception {
		return WolfBase.getApplet() == null ? Gui.startToWelcome() : Gui.waitForWindowWith("New");
	}

	/** Closes the window with its close box. */
	static void close(final Window window) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/** The message on notes.txt shows without Welcome over it; its OK closes it, then Welcome shows. */
	static void assertReportedAloneThenWelcome() throws Exception {
		Window message = Gui.waitForWindowWith(Local.get("dlgAllOKButton"));
		assertTrue(((JOptionPane) Choosers.find(message, JOptionPane.class, null)).getMessage().toString().indexOf("notes.txt") >= 0);
		Thread.sleep(1000);
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			assertFalse("Welcome shows over the message", windows[i].isShowing() && Gui.find(windows[i], "New") != null);
		Gui.click(message, Local.get("dlgAllOKButton"));
		Gui.waitForWindowWith("New");
		assertFalse(message.isShowing());
	}
}
