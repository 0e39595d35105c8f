package com.t4l.awt;

import com.t4l.html.HTMLUtils;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;
import com.t4l.text.BasicElement;
import com.t4l.text.Paragraph;
import com.t4l.tree.VectorSelectableNode;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

/**
 * An editable text box whose characters carry their own styles: font, size, bold, italic,
 * underline and other effects, any Paint as foreground or background, and hyperlinks. The text
 * and its styles are kept in a Paragraph; the paragraph's alignment (one of the StyleConstants
 * ALIGN_ values, centered unless set) places the lines in the box, and justified text is
 * stretched to the width of the box.
 */
public class StyledTextBox extends CachedTextBox implements Serializable {
	Paragraph paragraph;
	
	/**
	 * The height of the caret in an empty box; below 4 it is taken from the text.
	 */
	float defaultCursorSize = -1;
	
	public StyledTextBox() {
		paragraph = new Paragraph();
	}
	
	/**
	 * Copies the text, styles, bounds and settings of t. The copy is not being edited.
	 */
	public StyledTextBox(StyledTextBox t) {
		paragraph = new Paragraph(t.paragraph);
		bounds = new Rectangle2D.Float();
		bounds.setRect(t.bounds);
		justification = t.justification;
		antialias = t.antialias;
		fractionalMetrics = t.fractionalMetrics;
		deleteTextWhenEditingBegins = t.deleteTextWhenEditingBegins;
		locked = t.locked;
		isClipping = t.isClipping;
		defaultCursorSize = t.defaultCursorSize;
	}
	
	public Object clone() {
		return new StyledTextBox(this);
	}
	
	/**
	 * The fields of TextBox are written here too, since TextBox itself is not Serializable.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
		out.writeFloat(justification);
		out.writeBoolean(deleteTextWhenEditingBegins);
		out.writeBoolean(locked);
		out.writeBoolean(antialias);
		out.writeBoolean(fractionalMetrics);
		out.writeBoolean(isClipping);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		bounds = new Rectangle2D.Float();
		bounds.setRect((Rectangle2D)in.readObject());
		justification = in.readFloat();
		deleteTextWhenEditingBegins = in.readBoolean();
		locked = in.readBoolean();
		antialias = in.readBoolean();
		fractionalMetrics = in.readBoolean();
		isClipping = in.readBoolean();
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof StyledTextBox)) return false;
		if (!super.equals(obj)) return false;
		return paragraph.equals(((StyledTextBox)obj).paragraph);
	}
	
	////////////////////////// TEXT //////////////////////////
	
	public String getText() {
		return paragraph.getText();
	}
	
	public int getTextLength() {
		return paragraph.getLength();
	}
	
	/**
	 * Replaces the text. The new text takes the styles of the start of the old text.
	 */
	public void setText(String s) {
		int length = paragraph.getLength();
		if (length > 0) paragraph.delete(0, length);
		paragraph.insert(0, s);
		textChanged();
	}
	
	public AttributedString getAttributedString() {
		return paragraph.createAttributedString();
	}
	
	/**
	 * Replaces the text and its styles. The alignment is kept.
	 */
	public void setAttributedString(AttributedString s) {
		int alignment = getAlignment();
		Paragraph p = new Paragraph(s);
		p.getElement();
		p.setAlignment(alignment);
		paragraph = p;
		textChanged();
	}
	
	/**
	 * Replaces the text, its styles and the alignment with those of a document.
	 */
	public void setDocument(Document doc) {
		paragraph = new Paragraph(doc);
		textChanged();
	}
	
	/**
	 * Creates a document holding this text, its styles and its alignment.
	 * @param removeFloats if true, fractional font sizes are rounded to whole ones.
	 */
	public DefaultStyledDocument createDocument(boolean removeFloats) {
		return paragraph.createDocument(removeFloats);
	}
	
	/**
	 * Clamps the selection to the text and drops the layouts of the old text.
	 */
	private void textChanged() {
		justification = (getAlignment() == StyleConstants.ALIGN_JUSTIFIED) ? 1 : 0;
		setSelection(selection1, selection2);
		clearCache();
	}
	
	/**
	 * Inserts s in place of the selection, or at the caret, or at the end when there is no
	 * caret, and puts the caret after it. Nothing happens while the box is locked.
	 */
	public void insert(String s) {
		if (locked) return;
		int index = removeSelection();
		paragraph.insert(index, s);
		textChanged();
		setSelection(index + s.length(), -1);
	}
	
	public void insert(char c) {
		if (locked) return;
		int index = removeSelection();
		paragraph.insert(index, c);
		textChanged();
		setSelection(index + 1, -1);
	}
	
	/**
	 * Inserts a styled string like insert(String); its characters keep their own styles.
	 */
	public void insert(AttributedString s) {
		if (locked) return;
		int index = removeSelection();
		AttributedCharacterIterator i = s.getIterator();
		String text = MiscAWT.getString(i);
		paragraph.insert(index, text);
		i.first();
		while (i.getIndex() < i.getEndIndex()) {
			int limit = i.getRunLimit();
			paragraph.setAttributes(i.getAttributes(), index + i.getIndex(), index + limit);
			i.setIndex(limit);
		}
		textChanged();
		setSelection(index + text.length(), -1);
	}
	
	/**
	 * Deletes a range selection and returns where the caret now is: the caret, or the end of the
	 * text when there is none.
	 */
	private int removeSelection() {
		if (selection1 == -1) return paragraph.getLength();
		if (selection2 != -1 && selection2 != selection1) {
			int a = Math.min(selection1, selection2);
			int b = Math.max(selection1, selection2);
			paragraph.delete(a, b);
			textChanged();
			setSelection(a, -1);
			return a;
		}
		return selection1;
	}
	
	/**
	 * Deletes the selected text, or else the character before the caret.
	 * @return true if anything was deleted; never while the box is locked.
	 */
	public boolean delete() {
		if (locked) return false;
		if (selection1 == -1) return false;
		if (selection2 != -1 && selection2 != selection1) {
			removeSelection();
			return true;
		}
		if (selection1 == 0) return false;
		int caret = selection1;
		paragraph.delete(caret - 1, caret);
		textChanged();
		setSelection(caret - 1, -1);
		return true;
	}
	
	/**
	 * Deletes the characters from start (inclusive) to end (exclusive) and puts the caret at start.
	 */
	public void delete(int start, int end) {
		if (locked) return;
		paragraph.delete(start, end);
		textChanged();
		setSelection(start, -1);
	}
	
	////////////////////////// STYLES //////////////////////////
	
	/**
	 * The paragraph alignment, one of the StyleConstants ALIGN_ values.
	 */
	public int getAlignment() {
		return paragraph.getAlignment();
	}
	
	/**
	 * @return true if the alignment changed.
	 */
	public boolean setAlignment(int alignment) {
		if (alignment == getAlignment()) return false;
		paragraph.setAlignment(alignment);
		textChanged();
		return true;
	}
	
	/**
	 * How far across the box each line is placed: 0 left, 0.5 centered, 1 right.
	 */
	private float getHorizontalAlignment() {
		int a = getAlignment();
		if (a == StyleConstants.ALIGN_CENTER) return 0.5f;
		if (a == StyleConstants.ALIGN_RIGHT) return 1;
		return 0;
	}
	
	/**
	 * Sets styles of the characters from start to end; see Paragraph.setAttributes. Null
	 * arguments, and a font size that is not positive, leave that style as it was.
	 */
	public void setAttributes(int start, int end, Paint background, Paint foreground,
		String fontFamily, float fontSize, Boolean bold, Boolean italic, Boolean subscript,
		Boolean superscript, Boolean strikeThrough, Boolean underline,
		AffineTransform transform, Object link)
	{
		paragraph.setAttributes(start, end, background, foreground, fontFamily, fontSize,
			bold, italic, subscript, superscript, strikeThrough, underline, transform, link);
		clearCache();
	}
	
	/**
	 * The styles at the start of the selection, or of the character before the caret, or of the
	 * first character when nothing is selected.
	 */
	public AttributeSet getAttributes() {
		int index;
		if (selection1 == -1) {
			index = 0;
		} else if (selection2 == -1 || selection2 == selection1) {
			index = Math.max(0, selection1 - 1);
		} else {
			index = Math.min(selection1, selection2);
		}
		return paragraph.getAttributes(index);
	}
	
	/**
	 * Returns the link of the character at p, or null if p is not on a character or it has no
	 * link.
	 */
	public Object getHyperlink(Point2D p) {
		String text = getText();
		TextLayout[] layouts = getLayouts(getFontRenderContext(), getAttributedString(), (float)bounds.getWidth());
		float[][] positions = getLayoutPositions(layouts, bounds, getHorizontalAlignment(), 0, 0, null);
		int[] starts = LayoutHitInfo.getRowStarts(layouts, text);
		for (int a = 0; a < layouts.length; a++) {
			TextLayout l = layouts[a];
			float x = positions[a][0];
			float y = positions[a][1];
			float h = l.getAscent() + l.getDescent() + l.getLeading();
			if (p.getY() >= y && p.getY() < y + h && p.getX() >= x && p.getX() <= x + l.getAdvance()) {
				TextHitInfo hit = l.hitTestChar((float)(p.getX() - x), (float)(p.getY() - y - l.getAscent()));
				int index = starts[a] + hit.getCharIndex();
				if (index < 0 || index >= text.length()) return null;
				return paragraph.getAttributes(index).getAttribute(BasicElement.Hyperlink);
			}
		}
		return null;
	}
	
	/**
	 * Replaces links stored as the number ID of a document object with that object.
	 */
	public void resolveLinkIDs(VectorSelectableNode root) {
		paragraph.resolveLinkIDs(root);
		clearCache();
	}
	
	/**
	 * Replaces the links to the next, previous, first and last page with those canvases.
	 */
	public void resolveNavigationLinks(VisualCanvasGroup group, VisualCanvas canvas) {
		paragraph.resolveNavigationLinks(group, canvas);
		clearCache();
	}
	
	////////////////////////// GEOMETRY //////////////////////////
	
	/**
	 * Moves the box, and the paints of its text with it.
	 */
	public void translate(double dx, double dy) {
		bounds.setRect(bounds.getX() + dx, bounds.getY() + dy, bounds.getWidth(), bounds.getHeight());
		if (paragraph.translate(dx, dy)) clearCache();
	}
	
	public void prepForSVG(Rectangle2D r) {
		paragraph.prepForSVG(r);
		clearCache();
	}
	
	public void restoreFromSVG() {
		paragraph.restoreFromSVG();
		clearCache();
	}
	
	public void setDefaultCursorSize(float f) {
		defaultCursorSize = f;
	}
	
	/**
	 * The height the text needs when it is wrapped at the given width.
	 */
	public float getHeight(FontRenderContext frc, float width) {
		return getHeight(getLayouts(frc, getAttributedString(), width));
	}
	
	public LayoutHitInfo getLayoutHit(Point2D p) {
		return getLayoutHit(p, getHorizontalAlignment(), 0, 0);
	}
	
	public Shape getCaretShape() {
		if (selection1 == -1) return null;
		AttributedString s = getAttributedString();
		TextLayout[] layouts = getLayouts(getFontRenderContext(), s, (float)bounds.getWidth());
		float fontHeight = defaultCursorSize;
		if (fontHeight < 4) fontHeight = BasicElement.getFont(getAttributes()).getSize2D();
		return getCaretShape(layouts, (float)bounds.getX(), (float)bounds.getY(),
			(float)bounds.getWidth(), (float)bounds.getHeight(), getHorizontalAlignment(), 0, 0,
			selection1, s, fontHeight);
	}
	
	/**
	 * The outlines of the glyphs, as they are drawn.
	 */
	public Shape getShape() {
		TextLayout[] layouts = getLayouts(getFontRenderContext(), getAttributedString(), (float)bounds.getWidth());
		float[][] positions = getLayoutPositions(layouts, bounds, getHorizontalAlignment(), 0, 0, null);
		GeneralPath path = new GeneralPath();
		for (int a = 0; a < layouts.length; a++) {
			AffineTransform t = AffineTransform.getTranslateInstance(positions[a][0], positions[a][1] + layouts[a].getAscent());
			path.append(layouts[a].getOutline(t), false);
		}
		return path;
	}
	
	/**
	 * Draws the text in the bounds, and the caret or selection while editing if drawCursor is
	 * true.
	 * @return the area drawn over, or null if there is no text.
	 */
	public Rectangle2D draw(Graphics2D g, boolean drawCursor) {
		return draw(g, getAttributedString(), getHorizontalAlignment(), 0, 0, drawCursor, defaultCursorSize);
	}
	
	////////////////////////// HTML //////////////////////////
	
	/**
	 * Writes the text as HTML: one span per run of equal styles, inside a link where the run has
	 * one. Line breaks become br tags.
	 */
	public void exportHTML(BufferedWriter writer, String offset, StyleSheetManager styles, ResourceManager rm) throws IOException {
		String text = getText();
		Element root = paragraph.getElement();
		int pos = 0;
		writer.write(offset);
		for (int a = 0; a <= root.getElementCount() && pos < text.length(); a++) {
			Element e = (a < root.getElementCount()) ? root.getElement(a) : null;
			int start = (e == null) ? text.length() : Math.min(text.length(), e.getStartOffset());
			if (start > pos) {
				// characters with no styles
				writer.write(HTMLUtils.encode(text.substring(pos, start)));
				pos = start;
			}
			if (e == null) break;
			int end = Math.min(text.length(), e.getEndOffset());
			if (end <= pos) continue;
			AttributeSet set = e.getAttributes();
			String anchor = null;
			Object link = set.getAttribute(BasicElement.Hyperlink);
			if (link != null && !link.equals("")) anchor = HTMLUtils.formatLinking(link, rm);
			if (anchor != null) writer.write(anchor);
			writer.write("<span style=\"" + getCSS(set) + "\">");
			writer.write(HTMLUtils.encode(text.substring(pos, end)));
			writer.write("</span>");
			if (anchor != null) writer.write("</a>");
			pos = end;
		}
		writer.write("\n");
	}
	
	private static String getCSS(AttributeSet set) {
		StringBuffer sb = new StringBuffer();
		Object obj = set.getAttribute(StyleConstants.FontFamily);
		if (obj != null) sb.append("font-family: '").append(obj).append("'; ");
		obj = set.getAttribute(StyleConstants.FontSize);
		if (obj instanceof Number) sb.append("font-size: ").append(HTMLUtils.adjustFontSize(((Number)obj).floatValue())).append("pt; ");
		if (Boolean.TRUE.equals(set.getAttribute(StyleConstants.Bold))) sb.append("font-weight: bold; ");
		if (Boolean.TRUE.equals(set.getAttribute(StyleConstants.Italic))) sb.append("font-style: italic; ");
		obj = set.getAttribute(StyleConstants.Foreground);
		if (obj instanceof Color) sb.append("color: #").append(MiscAWT.RGBtoHex((Color)obj)).append("; ");
		obj = set.getAttribute(StyleConstants.Background);
		if (obj instanceof Color) sb.append("background-color: #").append(MiscAWT.RGBtoHex((Color)obj)).append("; ");
		boolean underline = Boolean.TRUE.equals(set.getAttribute(StyleConstants.Underline));
		boolean strike = Boolean.TRUE.equals(set.getAttribute(StyleConstants.StrikeThrough));
		if (underline && strike) sb.append("text-decoration: underline line-through; ");
		else if (underline) sb.append("text-decoration: underline; ");
		else if (strike) sb.append("text-decoration: line-through; ");
		if (Boolean.TRUE.equals(set.getAttribute(StyleConstants.Superscript))) sb.append("vertical-align: super; ");
		else if (Boolean.TRUE.equals(set.getAttribute(StyleConstants.Subscript))) sb.append("vertical-align: sub; ");
		return sb.toString().trim();
	}
}
