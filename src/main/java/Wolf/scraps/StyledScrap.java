/*
 * Holds a text string with two lists of Style runs, character and paragraph, appended by callers
 * in ascending offset order. The offset lookups scan these lists linearly and rely on that order
 * to map a character position to its font, colour, underline, run length or paragraph alignment.
 * The shared styledFlavor identifies this object on the clipboard.
 */
package Wolf.scraps;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.text.StyleConstants;

public class StyledScrap implements Serializable {
	// Constants
	static final private long serialVersionUID = 42L;
	static final public StyledDataFlavor styledFlavor;

	// Class initializer
	static {
		// If this fails, the class cannot be used, and later accesses throw NoClassDefFoundError.
		try {
			styledFlavor = new StyledDataFlavor();
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	// Instance variables
	private Vector characterStyles = new Vector();
	private Vector paragraphStyles = new Vector();
	private String str;

	// Class methods
	public StyledScrap(String string) {
		str = string;
	}

	// Instance methods
	public void addCharacterElement(Style style) {
		characterStyles.addElement(style);
	}

	public void addParagraphElement(Style style) {
		paragraphStyles.addElement(style);
	}

	public Style characterElementAt(int index) {
		return (Style) characterStyles.elementAt(index);
	}

	public int characterSize() {
		return characterStyles.size();
	}

	/**
	 * Returns the last run starting at or before offset, or the first run if offset precedes all.
	 * E.g. with runs at 0, 5 and 9, offset 7 gives the run at 5.
	 */
	public Style findStyle(int offset) {
		if (characterSize() == 0)
			return null;

		Style style = characterElementAt(0);
		for (int i = 0; i < characterSize(); i++) {
			Style s = characterElementAt(i);
			if (s.getOffset() > offset)
				break;
			else
				style = s;
		}
		return style;
	}

	public Font getFont(int offset) {
		Style s = findStyle(offset);
		if (s == null)
			return null;
		else
			return s.getFont();
	}

	public Color getForeColor(int offset) {
		Style s = findStyle(offset);
		if (s == null)
			return null;
		else
			return StyleConstants.getForeground(s.getAttributeSet());
	}

	public int getJustification(int offset) {
		// The 0 equals StyleConstants.ALIGN_LEFT when there are no paragraph runs.
		if (paragraphSize() == 0)
			return 0;

		Style style = paragraphElementAt(0);
		// Unlike findStyle, picks the first paragraph starting at or after offset, falling back to
		// the last. E.g. with paragraphs at 0, 20 and 40, offset 25 gives 40 and offset 50 also
		// gives 40.
		for (int i = 0; i < paragraphSize(); i++) {
			style = paragraphElementAt(i);
			if (style.getOffset() >= offset)
				break;
		}
		return StyleConstants.getAlignment(style.getAttributeSet());
	}

	public int getNumStyledChars(int offset) {
		Style s = findStyle(offset);
		if (s == null)
			return 0;
		else
			return s.getOffset() + s.getSize() - offset;
	}

	public String getText() {
		return str;
	}

	public boolean isUnderline(int offset) {
		Style s = findStyle(offset);
		if (s == null)
			return false;
		else
			return StyleConstants.isUnderline(s.getAttributeSet());
	}

	public Style paragraphElementAt(int index) {
		return (Style) paragraphStyles.elementAt(index);
	}

	public int paragraphSize() {
		return paragraphStyles.size();
	}
}
