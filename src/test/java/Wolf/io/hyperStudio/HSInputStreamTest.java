package Wolf.io.hyperStudio;

import static org.junit.Assert.*;

import Wolf.Choosers;
import Wolf.Gui;
import Wolf.WolfBase;
import Wolf.actions.SoundAction;
import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.ExportHTMLTest;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageGraphic;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageText;
import Wolf.site.Page;
import Wolf.site.Site;
import Wolf.site.SiteAction;
import Wolf.utils.MyException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File > Import HyperStudio, with stacks made by a test-side writer from the layouts the stream
 * and the item readers read (big-endian; rectangles top, left, bottom, right).
 */
public class HSInputStreamTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		Gui.startToMainWindow();
	}

	/** Big-endian fields of one record. */
	static class Rec extends DataOutputStream {
		Rec() {
			super(new ByteArrayOutputStream());
		}

		Rec shorts(int... values) throws IOException {
			for (int i = 0; i < values.length; i++)
				writeShort(values[i]);
			return this;
		}

		/** A length byte and the characters, padded to the length. */
		Rec pstring(String s, int length) throws IOException {
			writeByte(s.length());
			writeBytes(s);
			write(new byte[length - 1 - s.length()]);
			return this;
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	/** A record: type, id, rectangle, its size, then its fields. */
	static byte[] item(int type, int id, int top, int left, int bottom, int right, byte[]... fields) throws IOException {
		Rec all = new Rec();
		for (int i = 0; i < fields.length; i++)
			all.write(fields[i]);
		Rec r = new Rec().shorts(type, id, top, left, bottom, right);
		r.writeInt(16 + all.size());
		r.write(all.bytes());
		return r.bytes();
	}

	/**
	 * Two 320x240 cards. The first: a white background, a button "Next" linked to card 2 with a
	 * blend, a blue 40x30 graphic at 60,50 (32 bits, stored rows) and a text item in bold red.
	 */
	static byte[] stack() throws IOException {
		byte[] background = item(HSInputStream.BKGD_STK, 0, 0, 0, 0, 0, new byte[8]);
		// link to card 2, transition 5 (blend), action flag, status, delay, auto; the name
		Rec button = new Rec().shorts(2, 5, 0, 0, 0, 0).pstring("Next", 32);
		// kind, -, flags 8 (name shown), colours, -, -, -, speed 6 (1 s), no icon, -, -, font 0,
		// 12 points, plain; 46 unused
		button.shorts(0, 0, 8, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 12, 0).write(new byte[46]);
		// border, view x and y, status, border colour, -, rows stored one by one, image rectangle
		Rec graphic = new Rec().shorts(0, 0, 0, 0, 0, 0, HSInputStream.GR_LZW_COMPRESS, 0, 0, 30, 40);
		// the name, depth 32, no action, -, no mask (4 bytes), 4 bytes; 6 unused, opaque, 4 unused
		graphic.pstring("Picture", 16).shorts(32, 0, 0, 0, 0, 0, 0).write(new byte[12]);
		// each row: flag 1 (not compressed), its length, then X R G B per pixel
		for (int row = 0; row < 30; row++) {
			graphic.shorts(0x100, 4 + 40 * 4);
			for (int col = 0; col < 40; col++)
				graphic.writeInt(0xff);
		}
		String text = "Hello\rworld";
		// status, text flags, colours, field id, the name; then the text block: 2, 2, flags,
		// sizes of the text and of the block, the text, the styles
		Rec textItem = new Rec().shorts(0, HSInputStream.textflags_frame, 0, 0, 0).pstring("Note", 16);
		textItem.shorts(HSInputStream.TextBlockMarker, 0);
		textItem.writeInt(0);
		textItem.writeInt(text.length());
		textItem.writeInt(16 + text.length() + 2 + 20);
		textItem.writeBytes(text);
		// one style from the start: Courier New (font 0x16), bold, 18 points, red
		textItem.shorts(1);
		textItem.writeInt(0);
		textItem.shorts(0, 0, 0x16, HSInputStream.fontStyle_bold, 18, 0xff00, 0, 0);
		byte[] first = item(HSInputStream.CARD, 1, 0, 0, 240, 320, new byte[4], background,
				item(HSInputStream.BUTTON, 0, 10, 10, 40, 90, button.bytes()),
				item(HSInputStream.GRAPHIC, 0, 50, 60, 80, 100, graphic.bytes()),
				item(HSInputStream.TEXT_STACK, 0, 100, 10, 140, 210, textItem.bytes()));
		return stack(first, item(HSInputStream.CARD, 2, 0, 0, 240, 320, new byte[4], background));
	}

	/** A 320x240 stack of two cards, then its blobs. */
	static byte[] stack(byte[] first, byte[] second, byte[]... blobs) throws IOException {
		// the header: type, card rectangle, where the cards start, depth, cards, blobs at, blobs
		Rec stack = new Rec();
		stack.writeBytes(HSInputStream.stackType);
		stack.shorts(0, 0, 240, 320);
		stack.writeInt(28);
		stack.shorts(32, 2);
		stack.writeInt(blobs.length == 0 ? 0 : 28 + first.length + second.length);
		stack.writeInt(blobs.length);
		stack.write(first);
		stack.write(second);
		for (int i = 0; i < blobs.length; i++)
			stack.write(blobs[i]);
		return stack.bytes();
	}

	static Site importStack(byte[] data) throws Exception {
		File file = new File(Files.createTempDirectory(new File("target").toPath(), "stack").toFile(), "test.stk");
		Files.write(file.toPath(), data);
		final Site[] site = new Site[1];
		Choosers.Job job = new Choosers.Job() {
			public void work() throws Exception {
				site[0] = HSInputStream.importStack(WolfBase.getApplet());
			}
		};
		Choosers.choose(file);
		job.finish();
		return site[0];
	}

	@Test
	public void aStackOfTwoCardsImportsAsTwoPages() throws Exception {
		Site site = importStack(stack());
		site.progressClose();
		assertEquals(320, site.getProjectWidth());
		assertEquals(240, site.getProjectHeight());
		assertEquals(2, site.getPageCount());
		Page first = site.getPage(0);
		assertEquals(0, site.getPage(1).getItems(0).length);

		PageObject[] buttons = first.getItems(1);
		assertEquals(1, buttons.length);
		PageButton button = (PageButton) buttons[0].getObject();
		assertEquals("Next", button.getName());
		assertEquals(new Rectangle(10, 10, 80, 30), button.getBounds());
		SiteAction action = button.getButtonActions().getActions();
		assertEquals(SiteAction.ma_anotherPage, action.getMoveAction());
		assertEquals(site.getPage(1).getID(), action.getMoveID());
		assertEquals(1000, ((TransitionAction) action.getAction("tran")).getTransition().getTime());

		PageObject[] graphics = first.getItems(5);
		assertEquals(1, graphics.length);
		PageGraphic graphic = (PageGraphic) graphics[0].getObject();
		assertEquals(new Rectangle(60, 50, 40, 30), graphic.getBounds());
		InputStream in = site.getCache().getInputStream(graphic.getNormalImage());
		BufferedImage image = ImageIO.read(in);
		in.close();
		assertEquals(0xff0000ff, image.getRGB(20, 15));

		PageObject[] texts = first.getItems(2);
		assertEquals(1, texts.length);
		PageText text = (PageText) texts[0].getObject();
		assertEquals("Hello\nworld", text.getText());
		AttributeSet style = text.getCharacterAttributes(0, 1);
		assertEquals("Courier New", StyleConstants.getFontFamily(style));
		assertTrue(StyleConstants.isBold(style));
		assertEquals(18, StyleConstants.getFontSize(style));
		assertEquals(Color.red, StyleConstants.getForeground(style));

		// shown and browsed, a click on Next goes to the second page
		show(site);
		click(button);
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (site.getVisiblePage() != site.getPage(1) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertSame(site.getPage(1), site.getVisiblePage());

		// and it is saved as a project like any other
		Site opened = saveAndOpen(site);
		assertEquals(2, opened.getPageCount());
		action = ((PageButton) opened.getPage(0).getItems(1)[0].getObject()).getButtonActions().getActions();
		assertEquals(opened.getPage(1).getID(), action.getMoveID());
		assertEquals(1000, ((TransitionAction) action.getAction("tran")).getTransition().getTime());
		assertEquals("Hello\nworld", ((PageText) opened.getPage(0).getItems(2)[0].getObject()).getText());
	}

	/** File > Save As..., and the project opened again from that file. */
	static Site saveAndOpen(final Site site) throws Exception {
		File file = new File(Files.createTempDirectory(new File("target").toPath(), "prj").toFile(), "stack.prj");
		Choosers.Job save = new Choosers.Job() {
			public void work() throws Exception {
				assertTrue(site.saveAs());
			}
		};
		Choosers.choose(file);
		save.finish();
		Site opened = new Site(WolfBase.getApplet(), file.toURI().toURL());
		opened.progressClose();
		return opened;
	}

	/** Saved and opened again, shown on its second page. */
	static Site reopenedOnTheSecondPage(Site site) throws Exception {
		Site opened = saveAndOpen(site);
		show(opened);
		opened.gotoPageByIndex(1);
		return opened;
	}

	/** Waits until the object is hidden, and fails when it is not. */
	static void assertHidden(PageObject object) throws Exception {
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (!object.isHidden() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(object.isHidden());
	}

	/** A button 80x30 at 10,top, its name shown, then its items. */
	static byte[] button(String name, int top, byte[] items) throws IOException {
		Rec button = new Rec().shorts(0, 0, 0, 0, 0, 0).pstring(name, 32);
		button.shorts(0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0).write(new byte[46]);
		button.write(items);
		return item(HSInputStream.BUTTON, 0, top, 10, top + 30, 90, button.bytes());
	}

	@Test
	public void soundMovieAndHideShowButtonsExportAtOnceAndToggleAfterReopening() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "media").toFile();
		File wav = ExportHTMLTest.beep(dir);
		File mov = new File(dir, "clip.mov");
		Files.write(mov.toPath(), new byte[100]);
		byte[] background = item(HSInputStream.BKGD_STK, 0, 0, 0, 0, 0, new byte[8]);
		// a sound from disk (82) and a movie from disk (89): 16 bytes, then the path
		byte[] first = item(HSInputStream.CARD, 1, 0, 0, 240, 320, new byte[4], background,
				button("Sound", 10, item(82, 0, 0, 0, 0, 0, new byte[16], new Rec().pstring(wav.getPath(), wav.getPath().length() + 1).bytes())),
				button("Movie", 50, item(89, 0, 0, 0, 0, 0, new byte[16], new Rec().pstring(mov.getPath(), mov.getPath().length() + 1).bytes())));
		// a hide/show (51, 3105) that toggles (2 at 19) the button (0 at 17) "Target"
		byte[] hide = new Rec().shorts(3105, 0, 0, 0, 0, 0, 0, 0, 0, 2).pstring("Target", 7).bytes();
		byte[] second = item(HSInputStream.CARD, 2, 0, 0, 240, 320, new byte[4], background,
				button("Target", 10, new byte[0]), button("Hide", 50, item(51, 0, 0, 0, 0, 0, hide)));
		final Site site = importStack(stack(first, second));
		site.progressClose();
		show(site);

		// exported at once, with the sound's element and the media
		File web = new File(dir, "site");
		Choosers.Job export = new Choosers.Job() {
			public void work() throws Exception {
				new ExportHTML(site, false);
			}
		};
		Choosers.choose(web);
		export.finish();
		String index = ExportHTMLTest.waitForPage(new File(web, "index.html"));
		Matcher element = Pattern.compile("<AUDIO ID=\"sound\\d+\"[^>]* SRC=\"(media/[^\"]+)\"").matcher(index);
		assertTrue(index, element.find());
		assertTrue(Arrays.equals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(new File(web, element.group(1)).toPath())));
		assertTrue(index, index.indexOf("ID=\"movie") >= 0);

		// saved while the first page shows and reopened, Hide toggles the target on the second
		Site opened = reopenedOnTheSecondPage(site);
		PageObject target = opened.findPageObject(opened.getPage(1).getID(), 1, "Target");
		click((PageButton) opened.findPageObject(opened.getPage(1).getID(), 1, "Hide").getObject());
		assertHidden(target);
	}

	@Test
	public void aGroupedHideShowButtonHidesTheNoteOfEachCardAfterReopening() throws Exception {
		byte[] background = item(HSInputStream.BKGD_STK, 0, 0, 0, 0, 0, new byte[8]);
		// a hide/show (51, 3105) that hides (0 at 19) the button (0 at 17) "Note", grouped (status 0x10)
		byte[] hide = button("Hide", 50, item(51, 0, 0, 0, 0, 0, new Rec().shorts(3105, 0, 0, 0, 0, 0, 0, 0, 0, 0).pstring("Note", 5).bytes()));
		hide[23] = 0x10;
		// the second card shows the first card's group (1 at 16) and has its own Note
		Site site = importStack(stack(item(HSInputStream.CARD, 1, 0, 0, 240, 320, new byte[4], background, button("Note", 10, new byte[0]), hide),
				item(HSInputStream.CARD, 2, 0, 0, 240, 320, new Rec().shorts(1, 0).bytes(), background, button("Note", 10, new byte[0]))));
		site.progressClose();
		show(site);

		// saved while the first card shows and reopened, Hide on the second card hides its Note
		Site opened = reopenedOnTheSecondPage(site);
		long second = opened.getPage(1).getID();
		click((PageButton) opened.findPageObject(second, 1, "Hide").getObject());
		PageObject note = opened.findPageObject(second, 1, "Note");
		assertHidden(note);
	}

	@Test
	public void aGroupedButtonGoesToItsCardFromEachCardAfterReopening() throws Exception {
		byte[] background = item(HSInputStream.BKGD_STK, 0, 0, 0, 0, 0, new byte[8]);
		// a button "First" linked to card 1 (at 17), grouped (status 0x10)
		byte[] first = button("First", 50, new byte[0]);
		first[17] = 1;
		first[23] = 0x10;
		// the second card shows the first card's group (1 at 16)
		Site site = importStack(stack(item(HSInputStream.CARD, 1, 0, 0, 240, 320, new byte[4], background, first),
				item(HSInputStream.CARD, 2, 0, 0, 240, 320, new Rec().shorts(1, 0).bytes(), background)));
		site.progressClose();
		show(site);

		// saved and reopened, First on the second card goes to the first
		Site opened = reopenedOnTheSecondPage(site);
		click((PageButton) opened.findPageObject(opened.getPage(1).getID(), 1, "First").getObject());
		long end = System.currentTimeMillis() + Gui.TIMEOUT;
		while (opened.getVisiblePage() != opened.getPage(0) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertSame(opened.getPage(0), opened.getVisiblePage());
	}

	@Test
	public void aGroupedHideShowGraphicHidesTheNoteOfEachCardAfterReopening() throws Exception {
		byte[] background = item(HSInputStream.BKGD_STK, 0, 0, 0, 0, 0, new byte[8]);
		// a grouped (status 0x10) 10x10 graphic "Eye" with the action blob 1, its rows stored one by one
		Rec eye = new Rec().shorts(0, 0, 0, 0x10, 0, 0, HSInputStream.GR_LZW_COMPRESS, 0, 0, 10, 10);
		eye.pstring("Eye", 16).shorts(32, 1, 0, 0, 0, 0, 0).write(new byte[12]);
		for (int row = 0; row < 10; row++) {
			eye.shorts(0x100, 4 + 10 * 4);
			eye.write(new byte[10 * 4]);
		}
		// the action blob 1: type, id, -, name, flags, size, next, 16 unused; then an action, laid
		// out as a button's record, with a hide/show (51, 3105) that hides the button "Note"
		byte[] action = button("", 0, item(51, 0, 0, 0, 0, 0, new Rec().shorts(3105, 0, 0, 0, 0, 0, 0, 0, 0, 0).pstring("Note", 5).bytes()));
		Rec blob = new Rec();
		blob.writeBytes(HSInputStream.actnType);
		blob.shorts(1, 0).pstring("", 32).writeInt(0);
		blob.writeInt(action.length);
		blob.writeInt(action.length);
		blob.write(new byte[16]);
		blob.write(action);
		Site site = importStack(stack(item(HSInputStream.CARD, 1, 0, 0, 240, 320, new byte[4], background, button("Note", 10, new byte[0]),
						item(HSInputStream.GRAPHIC, 0, 50, 10, 60, 20, eye.bytes())),
				item(HSInputStream.CARD, 2, 0, 0, 240, 320, new Rec().shorts(1, 0).bytes(), background, button("Note", 10, new byte[0])), blob.bytes()));
		site.progressClose();
		show(site);

		// saved and reopened, Eye on the second card hides its Note
		Site opened = reopenedOnTheSecondPage(site);
		long second = opened.getPage(1).getID();
		click((PageGraphic) opened.findPageObject(second, 5, "Eye").getObject());
		PageObject note = opened.findPageObject(second, 1, "Note");
		assertHidden(note);
	}

	@Test
	public void aTextFromAFileWithALongPathIsImported() throws Exception {
		// a text file whose path has 150 characters
		File dir = Files.createTempDirectory(new File("target").toPath(), "text").toFile().getAbsoluteFile();
		char[] name = new char[145 - dir.getPath().length()];
		Arrays.fill(name, 'n');
		String path = new File(dir, new String(name) + ".txt").getPath();
		Files.write(new File(path).toPath(), "From a file".getBytes("UTF-8"));
		// a disk-based text item: its text block holds the path, with no styles
		Rec textItem = new Rec().shorts(HSInputStream.IS_DISK_BASED, 0, 0, 0, 0).pstring("Note", 16);
		textItem.shorts(HSInputStream.TextBlockMarker, 0);
		textItem.writeInt(0);
		textItem.writeInt(path.length() + 1);
		textItem.writeInt(16 + path.length() + 1 + 2);
		textItem.pstring(path, path.length() + 1).shorts(0);
		byte[] background = item(HSInputStream.BKGD_STK, 0, 0, 0, 0, 0, new byte[8]);
		Site site = importStack(stack(item(HSInputStream.CARD, 1, 0, 0, 240, 320, new byte[4], background,
				item(HSInputStream.TEXT_STACK, 0, 100, 10, 140, 210, textItem.bytes())),
				item(HSInputStream.CARD, 2, 0, 0, 240, 320, new byte[4], background)));
		site.progressClose();
		assertEquals("From a file", ((PageText) site.getPage(0).getItems(2)[0].getObject()).getText());
	}

	@Test
	public void aStereoSoundOfTheStackIsImportedWhole() throws Exception {
		// the sound blob 1: format 1, 2 channels at 8000 Hz, an extended header of 100 frames of 16
		// bits, then the frames
		Rec sound = new Rec().shorts(1);
		sound.write(new byte[30]);
		sound.writeInt(2);
		sound.shorts(8000).write(new byte[12]);
		sound.writeInt(100);
		sound.write(new byte[36]);
		sound.shorts(16).write(new byte[100 * 2 * 2]);
		Rec blob = new Rec();
		blob.writeBytes(HSInputStream.sndType);
		blob.shorts(1, 0).pstring("stereo", 32).writeInt(0);
		blob.writeInt(sound.size());
		blob.writeInt(sound.size());
		blob.write(new byte[16]);
		blob.write(sound.bytes());
		// a button that plays it (83: the blob's id, 14 unused)
		byte[] background = item(HSInputStream.BKGD_STK, 0, 0, 0, 0, 0, new byte[8]);
		Site site = importStack(stack(item(HSInputStream.CARD, 1, 0, 0, 240, 320, new byte[4], background,
				button("Sound", 10, item(83, 0, 0, 0, 0, 0, new Rec().shorts(1).bytes(), new byte[14]))),
				item(HSInputStream.CARD, 2, 0, 0, 240, 320, new byte[4], background), blob.bytes()));
		site.progressClose();
		SiteAction click = ((PageButton) site.getPage(0).getItems(1)[0].getObject()).getButtonActions().getActions();
		AudioInputStream in = AudioSystem.getAudioInputStream(((SoundAction) click.getAction(SoundAction.staticKey())).getSoundURL());
		assertEquals(2, in.getFormat().getChannels());
		assertEquals(100, in.getFrameLength());
		in.close();
	}

	static void show(final Site site) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					WolfBase.getApplet().setSite(site, false);
					WolfBase.getApplet().startSite();
					site.setTool(1);
				} catch (MyException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** A press and a release of the mouse in the component. */
	static void click(final Component c) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	@Test
	public void anIconButtonWhoseIconIsMissingIsImported() throws Exception {
		byte[] background = item(HSInputStream.BKGD_STK, 0, 0, 0, 0, 0, new byte[8]);
		// kind 4 (icon), its name not shown, the icon 1, which the stack lacks
		Rec icon = new Rec().shorts(0, 0, 0, 0, 0, 0).pstring("Icon", 32);
		icon.shorts(4, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 12, 0).write(new byte[46]);
		Site site = importStack(stack(item(HSInputStream.CARD, 1, 0, 0, 240, 320, new byte[4], background,
				item(HSInputStream.BUTTON, 0, 10, 10, 40, 90, icon.bytes())),
				item(HSInputStream.CARD, 2, 0, 0, 240, 320, new byte[4], background)));
		site.progressClose();
		assertEquals(1, site.getPage(0).getItems(1).length);
	}

	@Test
	public void aFileThatIsNotAStackOrIsCutShortIsRefused() throws Exception {
		try {
			importStack("not a stack at all, not even close".getBytes("UTF-8"));
			fail("imported something that is not a stack");
		} catch (MyException e) {
			assertEquals(MyException.notHyperStudio, e.getError());
		}
		try {
			importStack(Arrays.copyOf(stack(), 200));
			fail("imported a stack cut short");
		} catch (MyException e) {
			assertEquals(MyException.cantReadFrom, e.getError());
		}
	}
}
