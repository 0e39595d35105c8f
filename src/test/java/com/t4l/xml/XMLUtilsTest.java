/*
 * Checks that XMLUtils.decode turns a tag name and its text into a Java value and that
 * XMLUtils.encode writes that value back as tag markup. Some values are checked by comparing the
 * encoded text with the tag. The others are checked by parsing the encoded markup with XMLTag and
 * decoding its first child tag.
 */
package com.t4l.xml;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import org.junit.Test;

/**
 * Decodes and encodes each value tag of the drawing documents.
 */
public class XMLUtilsTest {

	/** A tag decodes to a value that encodes back to the same tag. */
	static Object roundTrip(String type, String text) {
		Object value = XMLUtils.decode(type, text, null);
		// Encode must wrap the text in an opening and closing tag of the same name: ("number",
		// "12") must give "<number>12</number>".
		assertEquals("<" + type + ">" + text + "</" + type + ">", XMLUtils.encode(value, null));
		return value;
	}

	@Test
	public void valueTagsRoundTrip() throws Exception {
		// The comparison with Long.valueOf(12) means "12" must decode to a Long, not an Integer.
		assertEquals(Long.valueOf(12), roundTrip("number", "12"));
		// The replaceAll strips both the opening and the closing string tag and leaves only the
		// body, so the & must come out escaped.
		assertEquals("a &amp; b", XMLUtils.encode("a & b", null).replaceAll("</?string>", ""));
		assertEquals("a & b", XMLUtils.decode("string", "a &amp; b", null));
		assertEquals(Boolean.TRUE, roundTrip("boolean", "true"));
		assertEquals(new Color(1, 2, 3), XMLUtils.decode("color", "1,2,3", null));
		assertEquals(new Color(1, 2, 3, 4), XMLUtils.decode("color", "1,2,3,4", null));
		assertEquals(new Point2D.Double(3, 4), XMLUtils.decode("point", "3,4", null));
		assertEquals(new Rectangle2D.Double(1, 2, 3, 4), XMLUtils.decode("rectangle", "1,2,3,4", null));
		Font f = (Font) XMLUtils.decode("font", "Serif,bold,24", null);
		assertEquals(Font.BOLD, f.getStyle());
		assertEquals(24, f.getSize());
		BasicStroke s = (BasicStroke) XMLUtils.decode("stroke", "3", null);
		assertEquals(3f, s.getLineWidth(), 0);
		// A stroke's encoded text is never compared as a string; it is parsed, and tag 0 must
		// decode to a stroke equal to the one decoded from "3".
		assertEquals(s, XMLUtils.decode(XMLTag.parse(XMLUtils.encode(s, null)).getTag(0), null));
	}

	@Test
	public void encodedValuesDecodeToEqualValues() throws Exception {
		Object[] values = { new Color(10, 20, 30, 40), new Point2D.Double(1.5, 2), new Rectangle2D.Double(0, 1, 2, 3),
			new Font("Serif", Font.ITALIC, 11), new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL) };
		for (int i = 0; i < values.length; i++) {
			XMLTag tag = XMLTag.parse(XMLUtils.encode(values[i], null));
			assertEquals(values[i], XMLUtils.decode(tag.getTag(0), null));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnknownTagIsRefused() {
		// The test passes only if decode throws IllegalArgumentException for a tag name it has no
		// rule for.
		XMLUtils.decode("nosuchtag", "1", null);
	}
}
