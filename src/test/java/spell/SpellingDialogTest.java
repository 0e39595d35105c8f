/*
 * Drives the spelling dialog as a user would. Each test puts a text in the shared text object,
 * clicks Edit > Spelling in the main frame's menu, and finds the dialog by the label of one of its
 * buttons. It then selects a suggestion in the dialog's list and clicks a button. Finally it polls
 * the object until its text matches. The site and the object are static and shared by all tests,
 * so each test sets its own text first.
 */
package spell;

import static org.junit.Assert.*;

import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.pageObjects.PageObject;
import Wolf.site.Site;
import Wolf.site.TestProject;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edit > Spelling on the text object of TestProject, answered in the spelling dialog as a user
 * does.
 */
public class SpellingDialogTest {
	static Site site;
	static PageObject note;

	@BeforeClass
	public static void makeProject() throws Exception {
		site = TestProject.make();
		// The text object is the first of the items that getItems(2) returns on page 1.
		note = site.getPage(1).getItems(2)[0];
	}

	@Test
	public void aMisspellingIsChangedToTheChosenSuggestion() throws Exception {
		Window dialog = checkProject("An aple a day.");
		assertTrue(showsLabel(dialog, "aple"));
		choose(dialog, "apple");
		Gui.click(dialog, Local.get("dlgSpellChangeButton"));
		waitForText("An apple a day.");
		// setText cleared the dirty flag, so a true here shows that the change marked the site as
		// modified.
		assertTrue(site.isDirty());
	}

	@Test
	public void changeAllChangesTheWordLaterOnWithItsCapital() throws Exception {
		Window dialog = checkProject("One aple and Aple pie.");
		choose(dialog, "apple");
		Gui.click(dialog, Local.get("dlgSpellChangeAllButton"));
		// Change All must also reach the capitalised "Aple" later in the text and give it the
		// capital form of the suggestion.
		waitForText("One apple and Apple pie.");
	}

	@Test
	public void cancelKeepsTheChangesMadeSoFar() throws Exception {
		Window dialog = checkProject("Some aple and pearr.");
		choose(dialog, "apple");
		Gui.click(dialog, Local.get("dlgSpellChangeButton"));
		Gui.click(dialog, Local.get("dlgAllCancelButton"));
		// Cancel after one Change must keep "apple" and leave "pearr" untouched.
		waitForText("Some apple and pearr.");
	}

	@Test
	public void aTextWithoutMistakesIsSaidToBeRight() throws Exception {
		setText("An apple a day.");
		menuSpelling();
		// When the text has no mistakes, a message with an OK button appears instead of the
		// dialog.
		Window message = Gui.waitForWindowWith(Local.get("dlgAllOKButton"));
		assertTrue(showsLabel(message, Local.get("dlgSpellNoErrorMsg")));
		Gui.click(message, Local.get("dlgAllOKButton"));
		assertEquals("An apple a day.", note.getText());
	}

	/** Gives the text object this text and checks the project's spelling: the dialog comes. */
	static Window checkProject(String text) throws Exception {
		setText(text);
		menuSpelling();
		return Gui.waitForWindowWith(Local.get("dlgSpellChangeButton"));
	}

	static void setText(final String text) throws Exception {
		// invokeAndWait sets the text and clears the flag on the event thread, and returns only
		// after both are done, so the menu click always comes after them.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				note.setText(text);
				site.setDirty(false);
			}
		});
	}

	static void menuSpelling() throws Exception {
		final JMenuItem item = Gui.menuItem((JFrame) WolfBase.getApplet().getFrame(), Local.get("menuEdit"),
				Local.get("menuEditSpelling"));
		// invokeLater lets this method return at once, so the caller can wait for the window that
		// the click opens.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick(0);
			}
		});
	}

	/** Selects the suggestion in the list, which puts it in the Change field. */
	static void choose(Window dialog, final String suggestion) throws Exception {
		// The suggestion list must be the first JList that the depth-first search meets in the
		// dialog.
		final JList list = (JList) find(dialog, JList.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// If the suggestion appears twice, the last match stays selected; if it is
				// missing, nothing is selected and the assertion below fails with the suggestion
				// as its message.
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (suggestion.equals(list.getModel().getElementAt(i).toString()))
						list.setSelectedIndex(i);
			}
		});
		assertNotNull(suggestion, list.getSelectedValue());
	}

	/** Whether a label in the dialog shows this text, as the word stopped at. */
	static boolean showsLabel(Container c, String text) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JLabel && text.equals(((JLabel) children[i]).getText()))
				return true;
			// Nested panels are searched recursively, so a label at any depth counts.
			if (children[i] instanceof Container && showsLabel((Container) children[i], text))
				return true;
		}
		return false;
	}

	/**
	 * Depth first, in component order, it returns the first component of the given class, or null
	 * if there is none.
	 */
	static Component find(Container c, Class kind) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (kind.isInstance(children[i]))
				return children[i];
			if (children[i] instanceof Container) {
				Component found = find((Container) children[i], kind);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits for the check to end with this text in the text object. */
	static void waitForText(String text) throws Exception {
		// Polls every 100 ms until Gui.TIMEOUT milliseconds from now have passed.
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (!text.equals(note.getText()) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		Gui.idle();
		// The assertion still runs after a timeout, so a text that never arrives fails with the
		// expected text and the actual text both shown.
		assertEquals(text, note.getText());
	}
}
