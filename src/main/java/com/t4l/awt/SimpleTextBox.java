package com.t4l.awt;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A text box that shows an AttributedString left-aligned from the top of its bounds. Listeners
 * are told when the text changes.
 */
public class SimpleTextBox extends CachedTextBox {
	AttributedString text = new AttributedString("");
	Vector changeListeners = new Vector();
	
	public SimpleTextBox() {
	}
	
	public void addChangeListener(ChangeListener l) {
		if (!changeListeners.contains(l)) changeListeners.add(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		changeListeners.remove(l);
	}
	
	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		Object[] l = changeListeners.toArray();
		for (int a = 0; a < l.length; a++) {
			((ChangeListener)l[a]).stateChanged(e);
		}
	}
	
	public AttributedString getAttributedString() {
		return text;
	}
	
	public void setAttributedString(AttributedString s) {
		text = s;
		setSelection(selection1, selection2);
		clearCache();
		fireStateChanged();
	}
	
	public String getText() {
		return MiscAWT.getString(text);
	}
	
	public int getTextLength() {
		return text.getIterator().getEndIndex();
	}
	
	/**
	 * Deletes the selected text, or else the character before the caret.
	 * @return true if anything was deleted.
	 */
	public boolean delete() {
		if (locked || selection1 == -1) return false;
		int a, b;
		if (selection2 != -1 && selection2 != selection1) {
			a = Math.min(selection1, selection2);
			b = Math.max(selection1, selection2);
		} else {
			if (selection1 == 0) return false;
			a = selection1 - 1;
			b = selection1;
		}
		AttributedCharacterIterator i = text.getIterator();
		AttributedString s = MiscAWT.concatenate(new AttributedString(i, 0, a), new AttributedString(i, b, i.getEndIndex()));
		setSelection(a, -1);
		setAttributedString(s);
		return true;
	}
	
	public void translate(double dx, double dy) {
		bounds.setRect(bounds.getX() + dx, bounds.getY() + dy, bounds.getWidth(), bounds.getHeight());
	}
	
	public LayoutHitInfo getLayoutHit(Point2D p) {
		return getLayoutHit(p, 0, 0, 0);
	}
	
	public Shape getCaretShape() {
		if (selection1 == -1) return null;
		TextLayout[] layouts = getLayouts(getFontRenderContext(), text, (float)bounds.getWidth());
		return getCaretShape(layouts, (float)bounds.getX(), (float)bounds.getY(),
			(float)bounds.getWidth(), (float)bounds.getHeight(), 0, 0, 0, selection1, text, -1);
	}
	
	/**
	 * The width of the widest line when the text is wrapped at maxWidth.
	 */
	public float getWidth(FontRenderContext frc, float maxWidth) {
		return getWidth(getLayouts(frc, text, maxWidth));
	}
	
	/**
	 * The height of the text when it is wrapped at width.
	 */
	public float getHeight(FontRenderContext frc, float width) {
		return getHeight(getLayouts(frc, text, width));
	}
	
	/**
	 * Draws the text in the bounds, and the caret or selection while editing if drawCursor is
	 * true.
	 */
	public Rectangle2D draw(Graphics2D g, boolean drawCursor) {
		return draw(g, text, 0, 0, 0, drawCursor, -1);
	}
}
