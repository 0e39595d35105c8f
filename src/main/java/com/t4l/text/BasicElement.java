package com.t4l.text;

import java.awt.Font;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.util.Enumeration;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * One run of characters in a ParagraphElement, from getStartOffset() (inclusive) to
 * getEndOffset() (exclusive), with the attributes they are drawn with. The attributes use the
 * javax.swing.text.StyleConstants keys, plus Hyperlink for the target of a link and
 * TextAttribute.TRANSFORM for a transform of the glyphs.
 */
public class BasicElement implements Element, Serializable {
	/**
	 * The attribute key of the paint the characters are drawn with. Any Paint may be stored, not
	 * only a Color.
	 */
	public static final Object Foreground = StyleConstants.Foreground;
	
	/**
	 * The attribute key of a link: a URL string, a link type such as Links.LINK_NEXT, an object
	 * of the document, or the number ID of such an object. An empty string means no link.
	 */
	public static final AttributedCharacterIterator.Attribute Hyperlink = new LinkAttribute("hyperlink");
	
	/**
	 * Being an AttributedCharacterIterator.Attribute, a link can also be carried in an
	 * AttributedString.
	 */
	static class LinkAttribute extends AttributedCharacterIterator.Attribute {
		LinkAttribute(String name) {
			super(name);
		}
		
		protected Object readResolve() {
			return Hyperlink;
		}
		
		public String toString() {
			return getName();
		}
	}
	
	int start, end;
	MutableAttributeSet attributes;
	Element parent;
	
	/**
	 * Copies the range and the attributes of an element of a document. Only the attributes the
	 * element defines itself are copied, not those it inherits from its paragraph or style.
	 */
	public BasicElement(Element e) {
		this(e.getStartOffset(), e.getEndOffset(), e.getAttributes());
	}
	
	public BasicElement(int start, int end, AttributeSet set) {
		this.start = start;
		this.end = end;
		attributes = new SimpleAttributeSet();
		if (set != null) copyAttributes(set, attributes);
	}
	
	/**
	 * Copies the attributes a set defines itself, leaving out the ones that only describe the
	 * structure of a document (its resolving parent and element name).
	 */
	static void copyAttributes(AttributeSet source, MutableAttributeSet dest) {
		for (Enumeration e = source.getAttributeNames(); e.hasMoreElements();) {
			Object name = e.nextElement();
			if (name == AttributeSet.ResolveAttribute || name == AttributeSet.NameAttribute || name == AbstractDocument.ElementNameAttribute)
				continue;
			dest.addAttribute(name, source.getAttribute(name));
		}
	}
	
	/**
	 * The font the attributes describe: the family (default "Dialog", the font of text that names
	 * none), the size (default 12, which may be fractional), bold and italic.
	 */
	public static Font getFont(AttributeSet set) {
		String family = (String)set.getAttribute(StyleConstants.FontFamily);
		if (family == null) family = "Dialog";
		float size = 12;
		Object obj = set.getAttribute(StyleConstants.FontSize);
		if (obj instanceof Number) size = ((Number)obj).floatValue();
		int style = Font.PLAIN;
		if (Boolean.TRUE.equals(set.getAttribute(StyleConstants.Bold))) style |= Font.BOLD;
		if (Boolean.TRUE.equals(set.getAttribute(StyleConstants.Italic))) style |= Font.ITALIC;
		return new Font(family, style, 1).deriveFont(size);
	}
	
	public void addAttribute(Object name, Object value) {
		attributes.addAttribute(name, value);
	}
	
	public AttributeSet getAttributes() { return attributes; }
	public int getStartOffset() { return start; }
	public int getEndOffset() { return end; }
	public Document getDocument() { return null; }
	public Element getParentElement() { return parent; }
	public String getName() { return AbstractDocument.ContentElementName; }
	public int getElementIndex(int offset) { return -1; }
	public int getElementCount() { return 0; }
	public Element getElement(int index) { return null; }
	public boolean isLeaf() { return true; }
	
	public boolean equals(Object obj) {
		if (!(obj instanceof BasicElement)) return false;
		BasicElement e = (BasicElement)obj;
		return e.start == start && e.end == end && e.attributes.isEqual(attributes);
	}
	
	public int hashCode() {
		return start * 31 + end;
	}
	
	public String toString() {
		return "BasicElement[" + start + "," + end + " " + Paragraph.toString(attributes) + "]";
	}
}
