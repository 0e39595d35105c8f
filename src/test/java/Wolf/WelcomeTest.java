package Wolf;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import javax.swing.JOptionPane;
import localization.Local;
import org.junit.Test;

/**
 * Welcome's Open... on a file that is no project: the message comes alone, so that no modal
 * Welcome blocks it; its OK closes it, and then Welcome shows again.
 */
public class WelcomeTest {

	@Test
	public void aFileThatIsNoProjectIsReportedBeforeWelcomeShowsAgain() throws Exception {
		File notes = new File("target/notes.txt");
		FileWriter out = new FileWriter(notes);
		out.write("Not a project.\n");
		out.close();
		Gui.click(Gui.startToWelcome(), Local.get("dlgWelcomeOpenButton"));
		Choosers.choose(notes.getAbsoluteFile());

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
