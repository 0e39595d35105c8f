package basic.mbinterface;

import static org.junit.Assert.*;

import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageText;
import Wolf.site.Page;
import Wolf.site.SiteDevelopment;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import localization.Local;
import org.junit.Test;

/**
 * Gives buttons of a new project Script actions through the action editor and clicks them in
 * browse mode: the scripts print and read through the console, reach the page, its text and
 * graphics and the project, write in the sandbox, show their compile and runtime errors in the
 * editor and stop on Project > Stop Scripts and Ctrl+. in the console.
 */
public class ScriptActionTest {
	private SiteDevelopment site;

	private static List<Component> all(Container c, Class kind) {
		List<Component> found = new ArrayList<Component>();
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (kind.isInstance(children[i]) && children[i].isShowing())
				found.add(children[i]);
			if (children[i] instanceof Container)
				found.addAll(all((Container) children[i], kind));
		}
		return found;
	}

	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("no " + what);
			Thread.sleep(100);
		}
		Gui.idle();
	}

	/** The showing dialog with this title, or null. */
	private static Window dialog(String title) {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i].isShowing() && windows[i] instanceof Dialog && title.equals(((Dialog) windows[i]).getTitle()))
				return windows[i];
		return null;
	}

	/** The text panes of the showing dialog with this title, or an empty list. */
	private static List<Component> panes(String title) {
		Window w = dialog(title);
		return w == null ? new ArrayList<Component>() : all(w, JEditorPane.class);
	}

	private static String console() {
		List<Component> p = panes(Local.get("dlgStdOutTitle"));
		return p.isEmpty() ? "" : ((JEditorPane) p.get(0)).getText();
	}

	private PageButton button(Page page, String name) throws Exception {
		PageObject obj = new PageObject(site, site.getSitePane(), page, 1);
		PageButton button = new PageButton(site, site.getSitePane(), obj);
		obj.setObject(button, true);
		button.init(name, 10, 10, 80, 40, false, true);
		page.addPageObject(obj);
		return button;
	}

	/** Puts the script into the open action editor (its Script panel chosen) and clicks OK. */
	private static void enterScript(final String script) throws Exception {
		waitFor("action editor", new Callable<Boolean>() {
			public Boolean call() {
				return dialog(Local.get("dlgActionTitle")) != null;
			}
		});
		Window editor = dialog(Local.get("dlgActionTitle"));
		final JComboBox actions = (JComboBox) all(editor, JComboBox.class).get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < actions.getItemCount(); i++)
					if (actions.getItemAt(i).toString().equals(Local.get("actnScriptTitle")))
						actions.setSelectedIndex(i);
			}
		});
		final JEditorPane pane = (JEditorPane) all(editor, JEditorPane.class).get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.setText(script);
				pane.setCaretPosition(0);
			}
		});
		Gui.click(editor, Local.get("dlgAllOKButton"));
		Gui.idle();
	}

	private static void editScript(final PageButton button, String script) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					button.editActions();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		enterScript(script);
	}

	private static void click(final Component c) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Clicks the button until the console ends with text; a click while the last run ends is dropped. */
	private static void clickUntil(Component button, String text) throws Exception {
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (!console().endsWith(text)) {
			if (System.currentTimeMillis() > end)
				fail("no " + text);
			click(button);
			Thread.sleep(500);
		}
	}

	/** Clicks the button and returns the script and error panes of the action editor it opens. */
	private static List<Component> clickForError(Component button) throws Exception {
		click(button);
		waitFor("error pane", new Callable<Boolean>() {
			public Boolean call() {
				return panes(Local.get("dlgActionTitle")).size() == 2;
			}
		});
		return panes(Local.get("dlgActionTitle"));
	}

	private static void type(final Component c, final String keys, final int modifiers) throws Exception {
		for (int i = 0; i < keys.length(); i++) {
			final char ch = keys.charAt(i);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					int code = ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch);
					c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, ch));
				}
			});
		}
	}

	/** Gives the button this script, clicks it in browse mode and returns the line it prints. */
	private static String printedOnClick(WolfBase wolf, PageButton button, String script) throws Exception {
		editScript(button, script);
		wolf.setTool(1);
		final int before = console().length();
		click(button);
		waitFor("output", new Callable<Boolean>() {
			public Boolean call() {
				return console().length() > before && console().endsWith("\n");
			}
		});
		return console().substring(before).trim();
	}

	@Test
	public void scriptsOnButtonsRunWhenClicked() throws Exception {
		final WolfBase wolf = Gui.startToMainWindow();
		site = (SiteDevelopment) wolf.getSite();
		final PageButton[] buttons = new PageButton[2];
		final PageText[] text = new PageText[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					site.newPage();
					site.gotoPageByIndex(0);
					buttons[0] = button(site.getPage(0), "go");
					buttons[1] = button(site.getPage(1), "loop");
					PageObject obj = new PageObject(site, site.getSitePane(), site.getPage(0), 2);
					text[0] = new PageText(site, site.getSitePane(), obj);
					obj.setObject(text[0], false);
					site.setNewObject(obj);
					text[0].init("t1", 100, 100, 150, 60, false, true);
					obj.setObject(text[0], true);
					site.setNewObject(null);
					site.getPage(0).addPageObject(obj);
					text[0].setText("old");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});

		// A syntax error reopens the editor with the error listed and its place selected.
		String bad = "sub mouseClick (e as MouseEvent)\nprint \"one\"\nx = 1 +\nend sub\n";
		editScript(buttons[0], bad);
		wolf.setTool(1);
		List<Component> editor = clickForError(buttons[0]);
		assertTrue(((JEditorPane) editor.get(1)).getText().contains("x = 1 +\n       ^ value expected"));
		int at = ((JEditorPane) editor.get(0)).getSelectionStart();
		assertTrue(at > bad.indexOf("x = 1") && at < bad.indexOf("end sub"));
		assertEquals("", console());

		enterScript("dim clicks as integer\nsub mouseClick (e as MouseEvent)\nclicks = clicks + 1\n"
			+ "input \"name\"; n$\nprint \"hello \"; n$; clicks; e.getX\nprint curdir\n"
			+ "open \"out.txt\" for output as #1\nprint #1, \"written\"\nclose #1\n"
			+ "dim p as Page\np = getPage\nprint p.getName; \" of \"; p.getProject.getPageCount; isLocked\ncall setLocked(1)\n"
			+ "dim t as PageText\nt = p.getPageText(\"t1\")\nprint \"was \"; t.getText\ncall t.setText(\"new text\")\n"
			+ "dim g as Graphics\ng = p.getGraphics\ncall g.setColor(255, 0, 0)\ncall g.fillRect(0, 0, 50, 50)\ncall g.repaint\n"
			+ "call p.getProject.moveNext\nend sub\n");
		click(buttons[0]);
		waitFor("prompt", new Callable<Boolean>() {
			public Boolean call() {
				List<Component> out = panes(Local.get("dlgStdOutTitle"));
				return console().endsWith("name") && ((JEditorPane) out.get(0)).isEditable();
			}
		});
		type(panes(Local.get("dlgStdOutTitle")).get(0), "Ann\n", 0);
		waitFor("next page", new Callable<Boolean>() {
			public Boolean call() {
				return site.getVisiblePage() == site.getPage(1) && "new text".equals(text[0].getText());
			}
		});
		String[] lines = console().split("\n");
		assertEquals("hello Ann15", lines[1]);
		assertEquals("Page 1 of 20", lines[3]);
		assertTrue(buttons[0].isLocked());
		assertEquals("was old", lines[4]);
		File sandbox = new File(lines[2]);
		assertEquals(new File(System.getProperty("user.home")).getCanonicalFile(), sandbox.getParentFile().getCanonicalFile());
		assertTrue(new File(sandbox, "out.txt").exists());
		BufferedImage drawn = (BufferedImage) site.getPage(0).getBackgroundComponent().getWolfImage().getImage();
		assertEquals(0xffff0000, drawn.getRGB(20, 20));

		// A loop runs until Project > Stop Scripts or Ctrl+. in the console stops it; a click
		// while it runs is dropped, and the next one runs again.
		// A runtime error reopens the editor too.
		editScript(buttons[1], "sub mouseClick (e as MouseEvent)\ndim a(2)\na(5) = 1\nend sub\n");
		wolf.setTool(1);
		editor = clickForError(buttons[1]);
		assertEquals("Runtime error: The array index is out of bounds", ((JEditorPane) editor.get(1)).getText());
		enterScript("dim count as integer\nsub mouseClick (e as MouseEvent)\ncount = count + 1\n"
			+ "print \"loop\"; count\ndo\nloop\nend sub\n");
		for (int i = 1; i <= 3; i++) {
			final String loop = "loop" + i + "\n";
			clickUntil(buttons[1], loop);
			if (i == 1) {
				click(buttons[1]);
				Thread.sleep(500);
				assertTrue(console().endsWith(loop));
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						Gui.menuItem((JFrame) wolf.getFrame(), Local.get("menuProject"), Local.get("menuProjectStopScripts")).doClick();
					}
				});
			} else
				type(panes(Local.get("dlgStdOutTitle")).get(0), ".", InputEvent.CTRL_MASK);
			Thread.sleep(500);
		}
		clickUntil(buttons[1], "loop4\n");
		site.stopScripts();

		// The program's own functions, named without an object, give their text and whole number
		// on the first click.
		editScript(buttons[1], "sub mouseClick (e as MouseEvent)\nprint getName; \"|\"; osVersion; \"|\"; ticks\n"
			+ "if getName = \"loop\" and osVersion <> \"\" and ticks > 0 then print \"same\"\nend sub\n");
		wolf.setTool(1);
		click(buttons[1]);
		waitFor("same", new Callable<Boolean>() {
			public Boolean call() {
				return console().endsWith("same\n");
			}
		});
		lines = console().split("\n");
		lines = lines[lines.length - 2].split("\\|");
		assertEquals("loop", lines[0]);
		assertEquals(System.getProperty("os.name") + " " + System.getProperty("os.version"), lines[1]);
		assertTrue(lines[2].matches("\\d+"));

		// On the first click a FUNCTION's body runs once for each call, bare in PRINT and through a dot.
		assertEquals("6|2|2", printedOnClick(wolf, buttons[1], "dim n as integer\nfunction f(k)\nn = n + 1\nf = k * 2\nend function\n"
			+ "sub mouseClick (e as MouseEvent)\nprint f(3); \"|\"; getPage.getPageObject(\"loop\").f(1); \"|\"; n\nend sub\n"));

		// A FUNCTION declared as an object type returns its object.
		assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), printedOnClick(wolf, buttons[1],
			"function mk as Date\nmk = getDate\nend function\nsub mouseClick (e as MouseEvent)\nprint mk.getYear\nend sub\n"));

		// An object FUNCTION assigned with LET runs once.
		assertEquals("1", printedOnClick(wolf, buttons[1], "dim n as integer\nfunction mk as Date\nn = n + 1\nmk = getDate\n"
			+ "end function\nsub mouseClick (e as MouseEvent)\ndim d as Date\nd = mk\nprint n\nend sub\n"));

		// A FUNCTION of an object that PUT writes runs once, and so does the FUNCTION giving the object.
		assertEquals("11", printedOnClick(wolf, buttons[1], "dim n as integer\ndim m as integer\nfunction f(k)\nn = n + 1\nf = k * 2\n"
			+ "end function\nfunction me as PageObject\nm = m + 1\nme = getPage.getPageObject(\"loop\")\nend function\n"
			+ "sub mouseClick (e as MouseEvent)\nopen \"r.dat\" for random as #1 len 8\nput #1, 1, me.f(1)\nclose #1\nprint n; m\nend sub\n"));

		// PUT writes the result of a member function for the object before the dot, as a dot reads it.
		assertEquals("2|2", printedOnClick(wolf, buttons[1], "function pg as Page\npg = getPage\nend function\n"
			+ "sub mouseClick (e as MouseEvent)\nopen \"c.dat\" for random as #1 len 8\nput #1, 1, pg.getPageObjectCount\n"
			+ "get #1, 1, c%\nclose #1\nprint c%; \"|\"; pg.getPageObjectCount\nend sub\n"));

		// A missing member called with arguments is named in the message.
		editScript(buttons[1], "sub mouseClick (e as MouseEvent)\nprint getPage.nosuch(1)\nend sub\n");
		wolf.setTool(1);
		assertEquals("Runtime error: Subroutine, function or field not found: NOSUCH",
			((JEditorPane) clickForError(buttons[1]).get(1)).getText());

		// A member of no object is a runtime error.
		enterScript("function pg as Page\nend function\nsub mouseClick (e as MouseEvent)\npg.x = 1\nend sub\n");
		assertTrue(((JEditorPane) clickForError(buttons[1]).get(1)).getText().startsWith("Runtime error: Null object"));
	}
}
