package com.t4l.text;

import com.t4l.awt.MiscAWT;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.font.TextAttribute;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The styles of the text of a Paragraph. The element's own attributes apply to the paragraph as
 * a whole (such as StyleConstants.Alignment); its children are BasicElements, runs of characters
 * sorted by offset, each with the character attributes it is drawn with. Characters no run
 * covers have no attributes. A run may reach past the end of the text: the first position after
 * the text holds the attributes new text typed at the end of an empty text receives.
 */
public class ParagraphElement implements Element, Serializable {
	Vector elements = new Vector();
	MutableAttributeSet attributes = new SimpleAttributeSet();
	
	/**
	 * The runs as they were before prepForSVG moved their paints.
	 */
	transient Vector svgBackup;
	
	public ParagraphElement() {
	}
	
	public ParagraphElement(ParagraphElement p) {
		BasicElement.copyAttributes(p.attributes, attributes);
		for (int a = 0; a < p.elements.size(); a++) {
			BasicElement e = (BasicElement)p.elements.get(a);
			add(new BasicElement(e.start, e.end, e.attributes));
		}
	}
	
	public void add(BasicElement e) {
		e.parent = this;
		elements.add(e);
	}
	
	/**
	 * Adds an attribute of the paragraph as a whole.
	 */
	public void addAttribute(Object name, Object value) {
		attributes.addAttribute(name, value);
	}
	
	/**
	 * Adds attributes of the paragraph as a whole.
	 */
	public void addAttributes(AttributeSet set) {
		BasicElement.copyAttributes(set, attributes);
	}
	
	/**
	 * Returns an attribute of the paragraph as a whole.
	 */
	public Object getAttribute(Object name) {
		return attributes.getAttribute(name);
	}
	
	/**
	 * Returns the character attributes at the given offset. At an offset no run covers, the
	 * attributes of the character before are returned, as new text typed there would get them;
	 * with none, an empty set. The set returned is the run's own set.
	 */
	public AttributeSet getAttributes(int index) {
		BasicElement e = getElementAt(index);
		if (e == null && index > 0) e = getElementAt(index - 1);
		if (e == null) return new SimpleAttributeSet();
		return e.attributes;
	}
	
	private BasicElement getElementAt(int index) {
		for (int a = 0; a < elements.size(); a++) {
			BasicElement e = (BasicElement)elements.get(a);
			if (e.start <= index && index < e.end) return e;
		}
		return null;
	}
	
	/**
	 * Adds one character attribute to the characters from start to end.
	 */
	public void addAttribute(Object name, Object value, int start, int end) {
		SimpleAttributeSet set = new SimpleAttributeSet();
		set.addAttribute(name, value);
		apply(set, start, end);
	}
	
	/**
	 * Adds character attributes given with java.awt.font.TextAttribute keys, as found in an
	 * AttributedString, to the characters from start to end.
	 */
	public void setAttributes(Map map, int start, int end) {
		apply(toAttributeSet(map), start, end);
	}
	
	/**
	 * Sets the given character attributes of the characters from start to end. Null arguments,
	 * and a font size that is not positive, leave that attribute as it was.
	 */
	public void setAttributes(int start, int end, Paint background, Paint foreground,
		String fontFamily, float fontSize, Boolean bold, Boolean italic, Boolean subscript,
		Boolean superscript, Boolean strikeThrough, Boolean underline,
		AffineTransform transform, Object link)
	{
		SimpleAttributeSet set = new SimpleAttributeSet();
		if (background != null) set.addAttribute(StyleConstants.Background, background);
		if (foreground != null) set.addAttribute(StyleConstants.Foreground, foreground);
		if (fontFamily != null) set.addAttribute(StyleConstants.FontFamily, fontFamily);
		if (fontSize > 0) set.addAttribute(StyleConstants.FontSize, getSizeValue(fontSize));
		if (bold != null) set.addAttribute(StyleConstants.Bold, bold);
		if (italic != null) set.addAttribute(StyleConstants.Italic, italic);
		if (subscript != null) set.addAttribute(StyleConstants.Subscript, subscript);
		if (superscript != null) set.addAttribute(StyleConstants.Superscript, superscript);
		if (strikeThrough != null) set.addAttribute(StyleConstants.StrikeThrough, strikeThrough);
		if (underline != null) set.addAttribute(StyleConstants.Underline, underline);
		if (transform != null) set.addAttribute(TextAttribute.TRANSFORM, transform);
		if (link != null) set.addAttribute(BasicElement.Hyperlink, link);
		if (set.getAttributeCount() == 0) return;
		apply(set, start, end);
	}
	
	/**
	 * Whole sizes are kept as Integers, which is what StyleConstants.getFontSize() and the RTF
	 * writer expect; other sizes as Floats.
	 */
	static Number getSizeValue(float size) {
		if (size == (int)size) return new Integer((int)size);
		return new Float(size);
	}
	
	/**
	 * Adds the attributes to every character from start to end. An empty range changes the
	 * position new text typed at start would take its attributes from.
	 */
	private void apply(AttributeSet set, int start, int end) {
		if (start == end) {
			if (start > 0) start--;
			end = start + 1;
		}
		MutableAttributeSet[] sets = explode(end);
		for (int a = start; a < end; a++) {
			if (sets[a] == null) {
				sets[a] = new SimpleAttributeSet();
			}
			sets[a].addAttributes(set);
		}
		implode(sets);
	}
	
	/**
	 * Returns one attribute set per character position, at least length long; positions no run
	 * covers are null. Every position gets its own copy, so they can be changed one by one.
	 */
	private MutableAttributeSet[] explode(int length) {
		int n = length;
		for (int a = 0; a < elements.size(); a++) {
			n = Math.max(n, ((BasicElement)elements.get(a)).end);
		}
		MutableAttributeSet[] sets = new MutableAttributeSet[n];
		for (int a = 0; a < elements.size(); a++) {
			BasicElement e = (BasicElement)elements.get(a);
			for (int b = Math.max(0, e.start); b < e.end; b++) {
				sets[b] = new SimpleAttributeSet(e.attributes);
			}
		}
		return sets;
	}
	
	/**
	 * Rebuilds the runs from one attribute set per position, joining neighbours with equal sets.
	 */
	private void implode(MutableAttributeSet[] sets) {
		elements.clear();
		int a = 0;
		while (a < sets.length) {
			if (sets[a] == null) {
				a++;
				continue;
			}
			int b = a + 1;
			while (b < sets.length && sets[b] != null && sets[b].isEqual(sets[a])) b++;
			add(new BasicElement(a, b, sets[a]));
			a = b;
		}
	}
	
	/**
	 * Makes room for length characters inserted at index. They get the attributes of the
	 * character before them, or at the start, of the character they are inserted before.
	 */
	public void expand(int index, int length) {
		MutableAttributeSet[] sets = explode(index);
		MutableAttributeSet model = null;
		if (index > 0 && index - 1 < sets.length) model = sets[index - 1];
		if (model == null && index < sets.length) model = sets[index];
		MutableAttributeSet[] newSets = new MutableAttributeSet[sets.length + length];
		System.arraycopy(sets, 0, newSets, 0, index);
		for (int a = 0; a < length; a++) {
			newSets[index + a] = (model == null) ? null : new SimpleAttributeSet(model);
		}
		System.arraycopy(sets, index, newSets, index + length, sets.length - index);
		implode(newSets);
	}
	
	/**
	 * Removes the characters from start to end. If that removes the last styled position, one
	 * position keeps the attributes of the first character removed, so text typed there again
	 * looks the same.
	 */
	public void delete(int start, int end) {
		MutableAttributeSet[] sets = explode(0);
		if (start >= sets.length) return;
		end = Math.min(end, sets.length);
		MutableAttributeSet[] newSets;
		if (end == sets.length && sets[start] != null && (start == 0 || sets[start - 1] == null)) {
			newSets = new MutableAttributeSet[start + 1];
			newSets[start] = sets[start];
		} else {
			newSets = new MutableAttributeSet[sets.length - (end - start)];
		}
		System.arraycopy(sets, 0, newSets, 0, start);
		System.arraycopy(sets, end, newSets, start, sets.length - end);
		implode(newSets);
	}
	
	/**
	 * Moves the paints of the text by (dx,dy), so gradients move along with the text.
	 * @return true if any paint changed.
	 */
	public boolean translate(double dx, double dy) {
		boolean changed = false;
		for (int a = 0; a < elements.size(); a++) {
			MutableAttributeSet set = ((BasicElement)elements.get(a)).attributes;
			changed = translate(set, StyleConstants.Foreground, dx, dy) | changed;
			changed = translate(set, StyleConstants.Background, dx, dy) | changed;
		}
		return changed;
	}
	
	private static boolean translate(MutableAttributeSet set, Object key, double dx, double dy) {
		Object obj = set.getAttribute(key);
		if (!(obj instanceof Paint) || obj instanceof Color) return false;
		Paint p = MiscAWT.translate((Paint)obj, dx, dy);
		if (p == obj) return false;
		set.addAttribute(key, p);
		return true;
	}
	
	/**
	 * Moves the paints so they are relative to the top left corner of r, as a drawing whose
	 * origin is that corner needs them; restoreFromSVG() puts them back.
	 */
	public void prepForSVG(Rectangle2D r) {
		svgBackup = new Vector();
		for (int a = 0; a < elements.size(); a++) {
			BasicElement e = (BasicElement)elements.get(a);
			svgBackup.add(new BasicElement(e.start, e.end, e.attributes));
		}
		translate(-r.getX(), -r.getY());
	}
	
	public void restoreFromSVG() {
		if (svgBackup == null) return;
		elements.clear();
		for (int a = 0; a < svgBackup.size(); a++) add((BasicElement)svgBackup.get(a));
		svgBackup = null;
	}
	
	/**
	 * Builds the AttributedString of the text with java.awt.font.TextAttribute keys, ready to be
	 * laid out. Runs past the end of the text are left out.
	 * @param selectionStart, selectionEnd the selection; TextBox highlights it itself, so it does
	 * not change the result.
	 */
	public AttributedString createAttributedString(String text, int selectionStart, int selectionEnd) {
		AttributedString s = new AttributedString(text);
		int length = text.length();
		if (length == 0) return s;
		for (int a = 0; a < elements.size(); a++) {
			BasicElement e = (BasicElement)elements.get(a);
			int start = Math.max(0, e.start);
			int end = Math.min(length, e.end);
			if (start >= end) continue;
			Map map = toTextAttributes(e.attributes);
			if (map.size() > 0) s.addAttributes(map, start, end);
		}
		return s;
	}
	
	/**
	 * Gives the text of d the attributes of this paragraph and its runs.
	 * @param removeFloats if true, fractional font sizes are rounded to whole ones, as documents
	 * written by javax.swing.text (such as RTF) need.
	 */
	public void createDocument(DefaultStyledDocument d, boolean removeFloats) {
		int length = d.getLength();
		d.setParagraphAttributes(0, length, attributes, false);
		for (int a = 0; a < elements.size(); a++) {
			BasicElement e = (BasicElement)elements.get(a);
			// the document's last position is its implied final newline
			int start = Math.max(0, e.start);
			int end = Math.min(length + 1, e.end);
			if (start >= end) continue;
			SimpleAttributeSet set = new SimpleAttributeSet(e.attributes);
			Object size = set.getAttribute(StyleConstants.FontSize);
			if (removeFloats && size instanceof Number && !(size instanceof Integer)) {
				set.addAttribute(StyleConstants.FontSize, new Integer(Math.round(((Number)size).floatValue())));
			}
			d.setCharacterAttributes(start, end - start, set, false);
		}
	}
	
	/**
	 * Converts attributes with StyleConstants keys into java.awt.font.TextAttribute ones.
	 */
	static Map toTextAttributes(AttributeSet set) {
		Hashtable map = new Hashtable();
		for (Enumeration e = set.getAttributeNames(); e.hasMoreElements();) {
			Object name = e.nextElement();
			Object value = set.getAttribute(name);
			if (value == null) continue;
			if (name == StyleConstants.FontFamily) {
				map.put(TextAttribute.FAMILY, value);
			} else if (name == StyleConstants.FontSize) {
				map.put(TextAttribute.SIZE, new Float(((Number)value).floatValue()));
			} else if (name == StyleConstants.Bold) {
				map.put(TextAttribute.WEIGHT, Boolean.TRUE.equals(value) ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
			} else if (name == StyleConstants.Italic) {
				map.put(TextAttribute.POSTURE, Boolean.TRUE.equals(value) ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
			} else if (name == StyleConstants.Foreground) {
				map.put(TextAttribute.FOREGROUND, value);
			} else if (name == StyleConstants.Background) {
				map.put(TextAttribute.BACKGROUND, value);
			} else if (name == StyleConstants.Underline) {
				if (Boolean.TRUE.equals(value)) map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			} else if (name == StyleConstants.StrikeThrough) {
				if (Boolean.TRUE.equals(value)) map.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			} else if (name == StyleConstants.Superscript) {
				if (Boolean.TRUE.equals(value)) map.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
			} else if (name == StyleConstants.Subscript) {
				if (Boolean.TRUE.equals(value)) map.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
			} else if (name == TextAttribute.TRANSFORM) {
				if (value instanceof AffineTransform) map.put(TextAttribute.TRANSFORM, new TransformAttribute((AffineTransform)value));
			} else if (name == BasicElement.Hyperlink) {
				map.put(BasicElement.Hyperlink, value);
			}
		}
		return map;
	}
	
	/**
	 * Converts java.awt.font.TextAttribute attributes into StyleConstants ones.
	 */
	static SimpleAttributeSet toAttributeSet(Map map) {
		SimpleAttributeSet set = new SimpleAttributeSet();
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			Object name = i.next();
			Object value = map.get(name);
			if (value == null) continue;
			if (name == TextAttribute.FONT) {
				Font f = (Font)value;
				set.addAttribute(StyleConstants.FontFamily, f.getFamily());
				set.addAttribute(StyleConstants.FontSize, getSizeValue(f.getSize2D()));
				set.addAttribute(StyleConstants.Bold, Boolean.valueOf(f.isBold()));
				set.addAttribute(StyleConstants.Italic, Boolean.valueOf(f.isItalic()));
			} else if (name == TextAttribute.FAMILY) {
				set.addAttribute(StyleConstants.FontFamily, value);
			} else if (name == TextAttribute.SIZE) {
				set.addAttribute(StyleConstants.FontSize, getSizeValue(((Number)value).floatValue()));
			} else if (name == TextAttribute.WEIGHT) {
				set.addAttribute(StyleConstants.Bold, Boolean.valueOf(((Number)value).floatValue() >= 1.5f));
			} else if (name == TextAttribute.POSTURE) {
				set.addAttribute(StyleConstants.Italic, Boolean.valueOf(((Number)value).floatValue() >= 0.1f));
			} else if (name == TextAttribute.FOREGROUND) {
				set.addAttribute(StyleConstants.Foreground, value);
			} else if (name == TextAttribute.BACKGROUND) {
				set.addAttribute(StyleConstants.Background, value);
			} else if (name == TextAttribute.UNDERLINE) {
				set.addAttribute(StyleConstants.Underline, Boolean.valueOf(((Number)value).intValue() >= 0));
			} else if (name == TextAttribute.STRIKETHROUGH) {
				set.addAttribute(StyleConstants.StrikeThrough, value);
			} else if (name == TextAttribute.SUPERSCRIPT) {
				int i2 = ((Number)value).intValue();
				set.addAttribute(StyleConstants.Superscript, Boolean.valueOf(i2 > 0));
				set.addAttribute(StyleConstants.Subscript, Boolean.valueOf(i2 < 0));
			} else if (name == TextAttribute.TRANSFORM) {
				if (value instanceof TransformAttribute) value = ((TransformAttribute)value).getTransform();
				set.addAttribute(TextAttribute.TRANSFORM, value);
			} else if (name == BasicElement.Hyperlink) {
				set.addAttribute(BasicElement.Hyperlink, value);
			}
		}
		return set;
	}
	
	public AttributeSet getAttributes() { return attributes; }
	public Document getDocument() { return null; }
	public Element getParentElement() { return null; }
	public String getName() { return AbstractDocument.ParagraphElementName; }
	public int getStartOffset() { return 0; }
	public int getEndOffset() {
		int end = 0;
		for (int a = 0; a < elements.size(); a++) end = Math.max(end, ((BasicElement)elements.get(a)).end);
		return end;
	}
	public int getElementIndex(int offset) {
		for (int a = 0; a < elements.size(); a++) {
			BasicElement e = (BasicElement)elements.get(a);
			if (offset < e.end) return a;
		}
		return elements.size() - 1;
	}
	public int getElementCount() { return elements.size(); }
	public Element getElement(int index) { return (Element)elements.get(index); }
	public boolean isLeaf() { return false; }
	
	public boolean equals(Object obj) {
		if (!(obj instanceof ParagraphElement)) return false;
		ParagraphElement p = (ParagraphElement)obj;
		return p.attributes.isEqual(attributes) && p.elements.equals(elements);
	}
	
	public int hashCode() {
		return elements.size();
	}
	
	public String toString() {
		return "ParagraphElement[" + Paragraph.toString(attributes) + " " + elements + "]";
	}
}
