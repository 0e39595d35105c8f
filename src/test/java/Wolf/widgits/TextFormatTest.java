/*
 * Checks TextFormat, a text kept with character and paragraph formatting. Styles are set on ranges
 * and read back as the attributes a whole range shares, and RTF is parsed into text and formatting
 * and written back out. The helpers at the end build a TextFormat either by inserting plain text
 * or by reading an RTF string encoded as ISO-8859-1, one byte per character.
 */
package Wolf.widgits;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import org.junit.Test;

/**
 * The formatting kept beside a text, as the text objects set and ask for it, and text read from
 * and written as RTF.
 */
public class TextFormatTest {

	@Test
	public void aSelectionEndingInsideAnotherStyleHasNoUniformStyle() {
		// As the assertions use them, set calls take an offset and a length while get calls take a
		// start and an end. Bold covers chars 2–3, and 0..3 spans plain chars 0–1 and bold char 2,
		// so Bold is left undefined.
		TextFormat text = text("abcdef");
		text.setCharacterAttributes(2, 2, bold(true), false);
		assertFalse(text.getCharacterAttributes(0, 3).isDefined(StyleConstants.Bold));
	}

	@Test
	public void aRangeEndingInsideAnotherAlignmentHasNoUniformAlignment() {
		TextFormat text = text("ab\ncd\n");
		// The paragraphs are "ab\n" at 0–2 and "cd\n" at 3–5. Centering at offset 3 touches only
		// the second, so 0..4 mixes left and center.
		text.setParagraphAttributes(3, 1, center(), false);
		assertFalse(text.getParagraphAttributes(0, 4).isDefined(StyleConstants.Alignment));
	}

	@Test
	public void stylesMergeWhenTheirTableIsFull() {
		TextFormat text = text("x".repeat(100));
		// 64 runs, as many as the table first holds
		for (int i = 0; i < 64; i += 2)
			text.setCharacterAttributes(i, 1, bold(true), false);
		// Once the alternating runs fill the table, clearing char 2 leaves chars 1–3 plain, and
		// that range must read as not bold.
		text.setCharacterAttributes(2, 1, bold(false), false);
		assertFalse(StyleConstants.isBold(text.getCharacterAttributes(1, 4)));
	}

	/** A space after a hex character stays, control symbols read as their characters, and the hex code standing in for a unicode character goes. */
	@Test
	public void escapedCharactersReadAsTheirText() throws Exception {
		TextFormat text = read("{\\rtf1 caf\\'e9 au lait}");
		assertEquals("caf\u00e9 au lait", text.getText(0, text.getLength()));
		text = read("{\\rtf1 a\\~b \\{c\\}}");
		assertEquals("a\u00a0b {c}", text.getText(0, text.getLength()));
		text = read("{\\rtf1 \\u1041\\'c1x}");
		assertEquals("\u0411x", text.getText(0, text.getLength()));
	}

	@Test
	public void aColorTableWithTheDefaultFirstGivesItsColors() throws Exception {
		// The empty entry before the first semicolon is the default color, so \cf1 picks the red
		// entry; the space after \cf1 ends the control word.
		TextFormat text = read("{\\rtf1{\\colortbl;\\red255\\green0\\blue0;}a\\cf1 b}");
		assertEquals("ab", text.getText(0, text.getLength()));
		assertEquals(Color.red, StyleConstants.getForeground(text.getCharacterAttributes(1, 2)));
	}

	@Test
	public void formattingInAGroupEndsWithIt() throws Exception {
		TextFormat text = read("{\\rtf1 a{\\b b}c}");
		assertTrue(StyleConstants.isBold(text.getCharacterAttributes(1, 2)));
		assertFalse(StyleConstants.isBold(text.getCharacterAttributes(2, 3)));
	}

	@Test
	public void textAfterAColoredGroupIsDrawnInItsOwnColor() throws Exception {
		// Offset 2 is c, which comes after the group closes, so it goes back to the default black.
		assertEquals(Color.black, read("{\\rtf1{\\colortbl;\\red255\\green0\\blue0;}a{\\cf1 b}c}").findMetrics(2).color);
	}

	@Test
	public void textBeforeTheFirstFormattingKeepsTheDefaults() throws Exception {
		assertFalse(StyleConstants.isBold(read("{\\rtf1 a\\b b}").getCharacterAttributes(0, 1)));
	}

	@Test
	public void alignmentIsSavedAndRead() throws Exception {
		TextFormat text = text("ab\ncd");
		text.setParagraphAttributes(3, 1, center(), false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		text.writeRTF(new PrintStream(out));
		// The written bytes are decoded as ISO-8859-1, the charset that read also uses, so each
		// byte comes back as one character.
		TextFormat read = read(out.toString("ISO-8859-1"));
		assertEquals(StyleConstants.ALIGN_LEFT, StyleConstants.getAlignment(read.getParagraphAttributes(0, 1)));
		assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(read.getParagraphAttributes(3, 4)));
	}

	static TextFormat text(String s) {
		TextFormat text = new TextFormat();
		text.replace(0, 0, s, false);
		return text;
	}

	static TextFormat read(String rtf) throws Exception {
		TextFormat text = new TextFormat();
		text.readRTF(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1")));
		return text;
	}

	static SimpleAttributeSet bold(boolean on) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setBold(attr, on);
		return attr;
	}

	static SimpleAttributeSet center() {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setAlignment(attr, StyleConstants.ALIGN_CENTER);
		return attr;
	}
}
