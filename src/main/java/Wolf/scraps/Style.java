/*
 * Describes one run of text sharing a Swing attribute set: a start offset and a character count
 * that grows as further characters are merged in.
 */
package Wolf.scraps;

import java.awt.Font;
import java.io.Serializable;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class Style implements Serializable {
	// Constants
	static final private long serialVersionUID = 42L;

	// Instance variables
	private AttributeSet attr; // Attribute set
	private int offset; // Offset in string
	private int size; // Number of contiguous characters affected

	// Class methods
	public Style(AttributeSet attr, int offset) {
		this.attr = attr;		// attribute set
		this.offset = offset;	// offset from start
		size = 1;				// Number of characters affected
	}

	// Instance methods
	public boolean attributesEqual(AttributeSet s) {
		return s.equals(attr);
	}

	/**
	 * Widens the run to cover characterOffset; offsets already inside leave it unchanged. E.g.
	 * offset 5, size 3 (covering 5..7): extending to 2 gives offset 2, size 6; extending to 10
	 * gives size 6, covering 5..10.
	 */
	public void extendOffset(int characterOffset) {
		if (characterOffset < offset) {
			size += offset - characterOffset;
			offset = characterOffset;
		} else if (characterOffset + 1 > offset + size) {
			size = characterOffset + 1 - offset;
		}
	}

	public AttributeSet getAttributeSet() {
		return attr;
	}

	/**
	 * Builds an AWT font from the set's family, size and bold and italic flags; other attributes
	 * are ignored.
	 */
	public Font getFont() {
		int style = java.awt.Font.PLAIN;
		if (StyleConstants.isBold(attr))
			style = style | java.awt.Font.BOLD;
		if (StyleConstants.isItalic(attr))
			style = style | java.awt.Font.ITALIC;
		return new Font(StyleConstants.getFontFamily(attr), style, StyleConstants.getFontSize(attr));
	}

	public int getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}
}
