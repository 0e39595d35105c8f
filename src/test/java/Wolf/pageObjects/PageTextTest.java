/*
 * Runs a text object on the second page of a new TestProject through the same calls the program's
 * windows make. makeText builds the styled text before each test and keeps it in the fields. Each
 * test then acts through site commands, dispatched key and mouse events, or painting into an
 * image, and checks the text and the attributes of each character. Any work that touches Swing
 * runs in an OnEdt, which runs it on the event thread and hands its failure back to the test
 * thread. Waits poll for at most Gui.TIMEOUT.
 */
package Wolf.pageObjects;

import static org.junit.Assert.*;

import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.WolfDevelopment;
import Wolf.actions.ScrollTextActionEditor;
import Wolf.site.Page;
import Wolf.site.Site;
import Wolf.site.SiteAction;
import Wolf.site.TestProject;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import localization.Local;
import org.junit.Before;
import org.junit.Test;

/**
 * Text objects in the program's main window, on the second page of TestProject: its text "Note"
 * holds two lines, "home" made bold and red and "start" linked to the first page, as the Font
 * menu does it with the browse tool.
 */
public class PageTextTest {
	/**
	 * The two paragraphs are split by one newline. "home" starts at 8, "Go" at 13 and "start" at
	 * 23, and the whole text is 28 characters long, so the offsets passed to assertStyled come
	 * from these.
	 */
	static final String TEXT = "Welcome home\nGo to the start";
	/**
	 * makeText sets these fields on the event thread before each test, and the tests read them.
	 */
	Site site;
	Page page;
	PageText text;
	/**
	 * The action put on "start"; the text keeps its ID as the hyperLink attribute, which linkAt
	 * reads.
	 */
	SiteAction link;

	/** Work done on the event thread; a failure is thrown in the test. */
	static abstract class OnEdt implements Runnable {
		/**
		 * Only Exceptions land here. An AssertionError from an assert inside work() leaves run(),
		 * and invokeAndWait reports it as an InvocationTargetException, so a failed check still
		 * fails the test.
		 */
		Exception failure;

		abstract void work() throws Exception;

		public void run() {
			try {
				work();
			} catch (Exception e) {
				failure = e;
			}
		}

		/**
		 * now() must be called off the event thread, because invokeAndWait throws when it is
		 * called on it. The failure is read only after invokeAndWait has returned.
		 */
		void now() throws Exception {
			SwingUtilities.invokeAndWait(this);
			if (failure != null)
				throw failure;
		}
	}

	/**
	 * The new project must exist before TestProject.make. Each style call acts on the current
	 * selection, so select must come right before it. The caret at 0 leaves nothing selected, and
	 * typing then goes in front of TEXT.
	 */
	@Before
	public void makeText() throws Exception {
		final WolfDevelopment wolf = (WolfDevelopment) Gui.startToMainWindow();
		new OnEdt() {
			void work() throws Exception {
				wolf.newProject(640, 480);
			}
		}.now();
		site = TestProject.make();
		new OnEdt() {
			void work() throws Exception {
				site.setTool(1);
				site.gotoPageByIndex(1);
				page = site.getPage(1);
				// Kind 2 is the kind that getItems(2) lists as text objects in the copy test.
				text = (PageText) page.findPageObject(2, "Note", true).getObject();
				text.setText(TEXT);
				select(text, "home");
				// Style 1 is what assertStyled checks as bold.
				text.setFontStyle(1, true);
				text.setFontForeground(Color.red);
				link = new SiteAction(site, true);
				link.setMoveAction(SiteAction.ma_anotherPage, site.getPage(0).getID());
				select(text, "start");
				text.addHypertextLink(link);
				text.setCaretPosition(0);
			}
		}.now();
	}

	@Test
	public void stylesAndLinksSurviveSaveAndOpen() throws Exception {
		// The folder is made under "target", relative to the working directory.
		final File file = new File(Files.createTempDirectory(new File("target").toPath(), "texts").toFile(), "styled.prj");
		new OnEdt() {
			void work() throws Exception {
				site.writeProject(file, true, true);
			}
		}.now();
		Site opened = WolfBase.getApplet().load(file, true);
		opened.progressClose();
		PageText read = (PageText) opened.getPage(1).findPageObject(2, "Note", true).getObject();
		assertEquals(TEXT, read.getText());
		// Each check also covers the characters next to the styles: "Welcome " (0 to 7) and "Go to
		// the " (13 to 22) must stay plain, so neither the bold nor the link has spread.
		assertStyled(read, TEXT.indexOf("home"), 4, true, Color.red, 0);
		assertStyled(read, 0, 8, false, Color.black, 0);
		assertStyled(read, TEXT.indexOf("start"), 5, false, Color.black, link.getID());
		assertStyled(read, TEXT.indexOf("Go"), 10, false, Color.black, 0);
		// The saved link keeps its ID, so the action can be looked up by the same number in the
		// opened site.
		SiteAction readLink = opened.findAction(Long.valueOf(link.getID()));
		assertEquals(SiteAction.ma_anotherPage, readLink.getMoveAction());
		assertEquals(opened.getPage(0).getID(), readLink.getMoveID());
	}

	@Test
	public void copyAndPasteKeepStyles() throws Exception {
		final PageText other = addText("Other");
		new OnEdt() {
			void work() throws Exception {
				// Edit > Copy and Paste act on the text that has the focus
				page.setFocusObject(text);
				select(text, "home");
				site.copy();
				// With the caret at the end and no selection, the paste is appended, so the pasted
				// "home" starts at TEXT.length(), which is 28.
				text.setCaretPosition(text.getLength());
				site.paste();
				assertEquals(TEXT + "home", text.getText());
				assertStyled(text, TEXT.length(), 4, true, Color.red, 0);
				// Undo and Redo take the paste with its styles in one step
				site.undo();
				assertEquals(TEXT, text.getText());
				site.redo();
				assertStyled(text, TEXT.length(), 4, true, Color.red, 0);
				// One redo used up the only step, which shows the paste was undone as a single
				// step.
				assertFalse(site.canRedo());

				// The clipboard still holds the styled "home". The plain "Hi " in front of it must
				// stay plain.
				page.setFocusObject(other);
				other.setText("Hi ");
				other.setCaretPosition(3);
				site.paste();
				assertEquals("Hi home", other.getText());
				assertStyled(other, 0, 3, false, Color.black, 0);
				assertStyled(other, 3, 4, true, Color.red, 0);

				// a link goes with its word, unless its action is gone
				page.setFocusObject(text);
				select(text, "start");
				site.copy();
				page.setFocusObject(other);
				other.setCaretPosition(0);
				site.paste();
				assertStyled(other, 0, 5, false, Color.black, link.getID());
				// The clipboard still holds "start" with its link ID. Once the action is removed,
				// the same paste gives the word with no link.
				site.removeAction(link.getID());
				other.setCaretPosition(0);
				site.paste();
				assertStyled(other, 0, 5, false, Color.black, 0);
			}
		}.now();
	}

	@Test
	public void aCopiedTextObjectKeepsStylesAndItsLinkUnderANewAction() throws Exception {
		new OnEdt() {
			void work() throws Exception {
				PageObject owner = page.findPageObject(2, "Note", true);
				page.copy(owner);
				page.paste();
				PageObject[] texts = page.getItems(2);
				assertEquals(2, texts.length);
				// The pasted object is whichever of the two items is not the original.
				PageText pasted = (PageText) texts[texts[0] == owner ? 1 : 0].getObject();
				assertEquals(TEXT, pasted.getText());
				assertStyled(pasted, TEXT.indexOf("home"), 4, true, Color.red, 0);
				long id = linkAt(pasted, TEXT.indexOf("start"));
				assertNotEquals(0, id);
				// The copy has a new ID but points at the same first page, so its action was
				// copied as well.
				assertNotEquals(link.getID(), id);
				assertEquals(site.getPage(0).getID(), site.findAction(Long.valueOf(id)).getMoveID());
			}
		}.now();
	}

	@Test
	public void aClickOnALinkInBrowseModeFollowsIt() throws Exception {
		int start = TEXT.indexOf("start");
		// the text knows where its characters are once it has been painted
		long until = System.currentTimeMillis() + Gui.TIMEOUT;
		// modelToView returns null until the text has been laid out, and at() needs a rectangle.
		while (text.modelToView(0) == null && System.currentTimeMillis() < until)
			Thread.sleep(50);
		// none of these run the link: a word that has none, the place right of the line's end,
		// a drag off the link, the arrow tool and links turned off
		click(at(start - 4), at(start - 4));
		Rectangle end = text.modelToView(TEXT.length() - 1);
		// Forty pixels right of the last character, on the same line.
		Point pastEnd = new Point(end.x + 40, end.y + end.height / 2);
		click(pastEnd, pastEnd);
		// Press on "start" and release on "Go". The points differ, so no click event is sent.
		click(at(start + 1), at(TEXT.indexOf("Go")));
		setTool(2);
		click(at(start + 1), at(start + 1));
		setTool(1);
		linksOn(false);
		click(at(start + 1), at(start + 1));
		// Give any page change time to happen before checking that none did.
		Thread.sleep(500);
		Gui.idle();
		assertSame(page, site.getVisiblePage());

		linksOn(true);
		click(at(start + 1), at(start + 1));
		until = System.currentTimeMillis() + Gui.TIMEOUT;
		// Following the link can be asynchronous, so poll until the first page shows.
		while (site.getVisiblePage() != site.getPage(0) && System.currentTimeMillis() < until)
			Thread.sleep(50);
		assertSame(site.getPage(0), site.getVisiblePage());
	}

	@Test
	public void typingGoesToTheSiteUndo() throws Exception {
		type("Hi ");
		assertEquals("Hi " + TEXT, text.getText());
		new OnEdt() {
			void work() throws Exception {
				// One undo takes back all three typed characters.
				assertTrue(site.canUndo());
				site.undo();
				assertEquals(TEXT, text.getText());
				site.redo();
				assertEquals("Hi " + TEXT, text.getText());
			}
		}.now();
		// only the browse tool types
		setTool(2);
		type("X");
		assertEquals("Hi " + TEXT, text.getText());
	}

	@Test
	public void redoGivesBackTypingAfterAStyleChange() throws Exception {
		type("Hi ");
		new OnEdt() {
			void work() throws Exception {
				select(text, "Hi");
				text.setFontStyle(1, true);
				text.setCaretPosition(text.getLength());
			}
		}.now();
		type(" again");
		new OnEdt() {
			void work() throws Exception {
				site.undo();
				site.redo();
				assertEquals("Hi " + TEXT + " again", text.getText());
				// "Hi" is at 0 and 1. It stays bold after undo and redo of the typing that came
				// after the style change.
				assertStyled(text, 0, 2, true, Color.black, 0);
			}
		}.now();
	}

	@Test
	public void boldSetAtTheCaretStaysOnTheTypingThroughUndoAndRedo() throws Exception {
		type("abc");
		new OnEdt() {
			void work() throws Exception {
				// With no selection, the bold applies to what is typed next at the caret (3), so
				// "XY" at 3 and 4 is bold and "abc" is not.
				text.setFontStyle(1, true);
			}
		}.now();
		type("XY");
		new OnEdt() {
			void work() throws Exception {
				site.undo();
				site.redo();
				assertEquals("abcXY" + TEXT, text.getText());
				assertStyled(text, 0, 3, false, Color.black, 0);
				assertStyled(text, 3, 2, true, Color.black, 0);
			}
		}.now();
	}

	@Test
	public void typingAfterACaretMoveIsItsOwnStep() throws Exception {
		type("abc");
		new OnEdt() {
			void work() throws Exception {
				// A left arrow moves the caret from 3 to 2, so "XY" goes between "b" and "c".
				text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
						KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
			}
		}.now();
		type("XY");
		new OnEdt() {
			void work() throws Exception {
				// The first undo takes back only "XY", so the typing before the caret move is a
				// step of its own.
				site.undo();
				assertEquals("abc" + TEXT, text.getText());
				site.undo();
				site.redo();
				site.redo();
				assertEquals("abXYc" + TEXT, text.getText());
			}
		}.now();
	}

	@Test
	public void typingInTwoTextsGivesEachItsOwnSteps() throws Exception {
		final PageText other = addText("Other");
		type("one");
		type(other, "two");
		type("_more");
		new OnEdt() {
			void work() throws Exception {
				// A single undo takes back only "_more", and "two" in the other text is left as it
				// is.
				site.undo();
				assertEquals("one" + TEXT, text.getText());
				assertEquals("two", other.getText());
				site.undo();
				site.redo();
				site.redo();
				assertEquals("one_more" + TEXT, text.getText());
				assertEquals("two", other.getText());
			}
		}.now();
	}

	@Test
	public void justificationChangesTheCaretsParagraph() throws Exception {
		new OnEdt() {
			void work() throws Exception {
				// the caret after the last character is in the last paragraph
				text.setCaretPosition(TEXT.length());
				text.setFontJustification(StyleConstants.ALIGN_CENTER);
				// Offset 13 is the start of "Go", in the second paragraph; offset 0 is in the
				// first.
				assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(text.getParagraphAttributes(TEXT.indexOf("Go"), 1)));
				assertEquals(StyleConstants.ALIGN_LEFT, StyleConstants.getAlignment(text.getParagraphAttributes(0, 1)));
				text.setCaretPosition(2);
				text.setFontJustification(StyleConstants.ALIGN_RIGHT);
				assertEquals(StyleConstants.ALIGN_RIGHT, StyleConstants.getAlignment(text.getParagraphAttributes(0, 1)));
			}
		}.now();
	}

	@Test
	public void okInTheTextOptionsLeavesNoTextSelected() throws Exception {
		// invokeLater rather than now(), so the test thread is free to find and click the options
		// dialog while edit runs.
		SwingUtilities.invokeLater(new OnEdt() {
			void work() throws Exception {
				text.edit(true);
			}
		});
		Gui.click(Gui.waitForWindowWith(Local.get("dlgTextOptionsStyleButton")), Local.get("dlgAllOKButton"));
		Gui.idle();
		assertEquals(text.getSelectionStart(), text.getSelectionEnd());
	}

	@Test
	public void underlinedTwelvePointTextShowsItsLine() throws Exception {
		// The image has the text's own size, so pixel coordinates match modelToView.
		final BufferedImage image = new BufferedImage(text.getWidth(), text.getHeight(), BufferedImage.TYPE_INT_RGB);
		final Rectangle[] word = new Rectangle[2];
		new OnEdt() {
			void work() throws Exception {
				select(text, "Welcome");
				text.setFontSize(12);
				text.setFontStyle(4, true);
				// Moving the caret to the end clears the selection, so the word is painted without
				// it.
				text.setCaretPosition(TEXT.length());
				for (int i = 0; i < 2; i++) {
					Graphics g = image.createGraphics();
					text.paint(g);
					g.dispose();
				}
				// The left edge of "W" and of the character just after "Welcome" bound the word.
				word[0] = text.modelToView(0);
				word[1] = text.modelToView("Welcome".length());
			}
		}.now();
		// a row of dark pixels as wide as the word, which its letters alone don't make
		boolean line = false;
		// Look for a row within the first character's height where every pixel between the word's
		// edges, one pixel in from each, is dark. Only the low byte of the RGB value, the blue
		// part, is tested.
		for (int y = word[0].y; y < word[0].y + word[0].height && ! line; y++) {
			line = true;
			for (int x = word[0].x + 1; x < word[1].x - 1 && line; x++)
				line = (image.getRGB(x, y) & 0xff) < 128;
		}
		assertTrue(line);
	}

	@Test
	public void aWordLongerThanALineFillsEachLine() throws Exception {
		// the characters on the first line, the width of one and the text's
		final int[] fit = new int[3];
		new OnEdt() {
			void work() throws Exception {
				// Every character is the same letter, so one character's width times a count gives
				// the width of a line.
				text.setText("M".repeat(100));
				Graphics g = new BufferedImage(text.getWidth(), text.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics();
				text.paint(g);
				g.dispose();
				// Counts the characters whose top is on the first line.
				while (text.modelToView(fit[0]).y == text.modelToView(0).y)
					fit[0]++;
				fit[1] = text.modelToView(1).x - text.modelToView(0).x;
				fit[2] = text.getWidth();
			}
		}.now();
		// one more would not fit
		assertTrue(fit[0] + " of width " + fit[1] + " in " + fit[2], (fit[0] + 1) * fit[1] > fit[2]);
	}

	@Test
	public void scrollTextScrollsATextLongerThanItsBox() throws Exception {
		final ScrollTextActionEditor scroll = new ScrollTextActionEditor(site);
		final PageObject owner = page.findPageObject(2, "Note", true);
		new OnEdt() {
			void work() throws Exception {
				text.setText("1\n2\n3\n4\n5\n6\n7\n8");
				scroll.setScrollItemName("Note");
				// a click on a text that can be typed into doesn't scroll it
				scroll.run(null, SiteAction.PAGE_OBJECT, page, owner);
				assertEquals(0, scroll.actionsPlaying());
				text.setReadFlags(3);
				text.getViewport().setViewPosition(new Point(0, 20));
				scroll.run(null, SiteAction.PAGE_OBJECT, page, owner);
				// The run first puts the view back at the top, then scrolls it down over time.
				assertEquals(0, text.getViewport().getViewPosition().y);
			}
		}.now();
		waitForEnd(scroll);
		// The lowest view position is the text's height minus the viewport's height.
		int bottom = text.getHeight() - text.getViewport().getHeight();
		assertTrue(bottom > 0);
		assertEquals(bottom, text.getViewport().getViewPosition().y);

		// a text that fits stays where it is
		new OnEdt() {
			void work() throws Exception {
				text.setReadFlags(1);
				text.setText("1");
				// The owner is null here; the editor finds the text by the name set above.
				scroll.run(null, SiteAction.PAGE_OBJECT, page, null);
			}
		}.now();
		waitForEnd(scroll);
		assertEquals(0, text.getViewport().getViewPosition().y);
	}

	/** Selects the first place of the word. */
	static void select(PageText t, String word) {
		// The word must be in the text; only its first place is selected.
		int start = t.getText().indexOf(word);
		t.select(start, start + word.length());
	}

	static long linkAt(PageText t, int pos) {
		Object id = t.getCharacterAttributes(pos, 1).getAttribute(PageTextBase.hyperLink);
		// The attribute holds the action's ID as a Long. No attribute gives 0, which assertStyled
		// takes to mean no link.
		return id == null ? 0 : ((Long) id).longValue();
	}

	/** Each of the characters has this boldness, colour and link. */
	static void assertStyled(PageText t, int start, int length, boolean bold, Color color, long link) {
		// Checking each character alone lets the message name the failing offset and the whole
		// text.
		for (int i = start; i < start + length; i++) {
			AttributeSet attr = t.getCharacterAttributes(i, 1);
			String where = "at " + i + " of " + t.getText();
			assertEquals(where, bold, StyleConstants.isBold(attr));
			assertEquals(where, color, StyleConstants.getForeground(attr));
			assertEquals(where, link, linkAt(t, i));
		}
	}

	/** A new text object on the page, as TestProject makes one. */
	PageText addText(final String name) throws Exception {
		final PageText[] made = new PageText[1];
		new OnEdt() {
			void work() throws Exception {
				// The order of setObject(false), init and then setObject(true) follows the way
				// TestProject makes an object. The new text has its name and the bounds 20, 300,
				// 200 by 40.
				PageObject owner = new PageObject(site, site.getSitePane(), page, 2);
				made[0] = new PageText(site, site.getSitePane(), owner);
				owner.setObject(made[0], false);
				made[0].init(name, 20, 300, 200, 40, false, true);
				owner.setObject(made[0], true);
				page.addPageObject(owner);
			}
		}.now();
		return made[0];
	}

	/** The middle of the character's place in the text. */
	Point at(int pos) {
		// x + 2 puts the point inside the character rather than on its left edge. The text must
		// have been painted, or r is null.
		Rectangle r = text.modelToView(pos);
		return new Point(r.x + 2, r.y + r.height / 2);
	}

	/** A press and a release, and a click when they are at one place, as the mouse gives them to the text. */
	void click(final Point press, final Point release) throws Exception {
		new OnEdt() {
			void work() throws Exception {
				mouse(MouseEvent.MOUSE_PRESSED, press);
				mouse(MouseEvent.MOUSE_RELEASED, release);
				// AWT sends a click only when the press and the release are at one place, so a
				// drag here gets none.
				if (press.equals(release))
					mouse(MouseEvent.MOUSE_CLICKED, press);
			}
		}.now();
	}

	void mouse(int id, Point p) {
		// Button 1, one click, no modifiers.
		text.dispatchEvent(new MouseEvent(text, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	/** Types the characters as the keyboard gives them to the text. */
	void type(String keys) throws Exception {
		type(text, keys);
	}

	/** Types the characters as the keyboard gives them to this text. */
	static void type(final PageText t, final String keys) throws Exception {
		new OnEdt() {
			void work() throws Exception {
				for (int i = 0; i < keys.length(); i++)
					t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
							KeyEvent.VK_UNDEFINED, keys.charAt(i)));
			}
		}.now();
	}

	void linksOn(final boolean on) throws Exception {
		new OnEdt() {
			void work() throws Exception {
				site.setHypertextActionsEnabled(on);
			}
		}.now();
	}

	void setTool(final int tool) throws Exception {
		new OnEdt() {
			void work() throws Exception {
				site.setTool(tool);
			}
		}.now();
	}

	static void waitForEnd(ScrollTextActionEditor scroll) throws Exception {
		// Poll until no scroll is playing, fail if one still is after Gui.TIMEOUT, then let the
		// event queue settle.
		long until = System.currentTimeMillis() + Gui.TIMEOUT;
		while (scroll.actionsPlaying() != 0 && System.currentTimeMillis() < until)
			Thread.sleep(50);
		assertEquals(0, scroll.actionsPlaying());
		Gui.idle();
	}
}
