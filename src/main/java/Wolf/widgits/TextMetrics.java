package Wolf.widgits;

import java.awt.Color;
import java.awt.Font;

import javax.swing.text.StyleConstants;

/**
 * Text formatting.
 */
public class TextMetrics implements Cloneable {
	/**
	 * Text alignment for a text paragraph.
	 */
	public int alignment = StyleConstants.ALIGN_LEFT;
	/**
	 * Font style is bold or not
	 */
	public boolean bold;
	/**
	 * Color of text
	 */
	public Color color;
	/**
	 * Color of text in color table
	 */
	public int colorIndex;
	/**
	 * Ending position of these metrics
	 */
	public int end;
	/**
	 * Font
	 */
	public Font font;
	/**
	 * Font in the fonts table
	 */
	public int fontIndex;
	/**
	 * Hyperlink id
	 */
	public long hyperLinkID;
	/**
	 * Font style is italic or not
	 */
	public boolean italic;

	/**
	 * Size of the font
	 */
	public int size = 12;

	/**
	 * Starting position of these metrics
	 */
	public int start;

	/**
	 * Font style is underlined or not
	 */
	public boolean underline;

	/**
	 * Construct the font using current properties and names array
	 * @param names List of names
	 */
	public void calculateFont(String[] names) {
		// fontIndex must index into names. With neither flag set the style is 0, i.e. plain.
		font = new Font(names[fontIndex], (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size);
	}

	/**
	 * Clone this object.
	 */
	public Object clone() {
		try {
			TextMetrics om = (TextMetrics) super.clone();
			// The copy is shallow and its font is cleared, so calculateFont must be called on the
			// clone; color is shared with the original.
			om.font = null;
			return om;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Compare this object with another for equality.
	 * Same font index, size, bold, italic, underline, etc. 
	 */
	public boolean equals(Object m) {
		// start, end, color and font are ignored, so runs with the same formatting at different
		// positions compare equal.
		if (m instanceof TextMetrics)
		{
			TextMetrics om = (TextMetrics)m;
			if( bold == om.bold &&
				colorIndex == om.colorIndex &&
				fontIndex == om.fontIndex &&
				hyperLinkID == om.hyperLinkID &&
				italic == om.italic &&
				size == om.size &&
				underline == om.underline &&
				alignment == om.alignment)
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Hash code consistent with equals.
	 */
	public int hashCode() {
		int h = (bold ? 1 : 0);
		h = 31 * h + colorIndex;
		h = 31 * h + fontIndex;
		h = 31 * h + (int) (hyperLinkID ^ (hyperLinkID >>> 32));
		h = 31 * h + (italic ? 1 : 0);
		h = 31 * h + size;
		h = 31 * h + (underline ? 1 : 0);
		h = 31 * h + alignment;
		return h;
	}
}
