package com.t4l.awt;

import com.t4l.Misc;
import com.t4l.text.HasAttributedString;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;
import java.util.Vector;

/**
 * Base class for text boxes.  Handles basic text rendering, clipping,
 * hit detection, justification, etc.
 *
 */
public abstract class TextBox implements HasAttributedString {
	
	protected boolean deleteTextWhenEditingBegins = false;
	/**
	 * Carets are XOR-drawn only when Misc.getJavaVersion() reports 1.5 or later. Otherwise a white
	 * line is drawn under a black one.
	 */
	public static boolean useXORMode = Misc.getJavaVersion() >= 1.5;
	
	/**
	 * Evaluated once when the class loads.
	 */
	public static final boolean usingMac = System.getProperty("os.name").toLowerCase().indexOf("mac")!=-1;
	public static final boolean usingWindows = System.getProperty("os.name").toLowerCase().indexOf("windows")!=-1;
	
	public boolean locked = false;
	
	boolean fractionalMetrics = true;
	boolean antialias = true;
	
	public void setAntialias(boolean b) { this.antialias = b; }
	public void setFractionalMetrics(boolean b) { this.fractionalMetrics = b; }
	public boolean isFractionalMetricsOn() { return fractionalMetrics; }
	public boolean isAntialiasOn() { return antialias; }
	
	public abstract void setAttributedString(AttributedString attributedString);
	
	/**
	 * How much (range 0-1) to justify the text in the box.  Default
	 * value is 0 (i.e. don't justify at all).
	 */
	protected float justification = 0;
	
	/**
	 * The selected text within this text box, using 'character offsets'.  If
	 * selection1 == -1, there is no selection.  If selection2 == -1, then
	 * there is a simple caret at position 'selection1'.  If selection1 &
	 * selection2 both > -1, then the selection ranges from selection1 to
	 * selection2.
	 */
	protected int selection1 = -1, selection2 = -1;
		
	/**
	 * Do not use as member variable.  This array is a local temporary used in
	 * rendering methods.
	 */
	private static float[][] positions = null;
	
	/**
	 * Anchor index set on mouse press and used while dragging.
	 */
	private int clickedIndex;
		
	private FontRenderContext assignedFRC = null;
	/**
	 * Set by draw() from the Graphics2D it painted with.
	 */
	private FontRenderContext paintedFRC = null;	// <--we store the last FRC that was used to draw.
	private FontRenderContext defaultFRC = null;
		
	/**
	 * Internal flag for whether or not the text box is currently in "edit
	 * mode."
	 */
	protected boolean editingMode = false;

	/**
	 * The bounds used to lay out and render this text box.
	 */
	public Rectangle2D bounds = new Rectangle2D.Float();
	
	/**
	 * Do not use as member variable.  This rectangle is a local temporary used in
	 * rendering methods.
	 */
	private static Rectangle2D theBounds = new Rectangle2D.Float();
	
	/**
	 * Do not use as member variable.  This vector is a local temporary used in
	 * layout methods.
	 */
	private static Vector buffer = new Vector();
	
	/**
	 * The number of committed characters reported by the last input method
	 * event, or -1.
	 */
	protected int committedCharacterCount = -1;

	/**
	 * If true, the listener from createInputMethodListener() handles
	 * inputMethodTextChanged() and caretPositionChanged() calls.  Otherwise,
	 * the text boxes can be operated on directly.
	 */
	private boolean isConsumingInputMethodEvents = false;

	public int getCommittedTextLength() { return committedCharacterCount; }

	public void setConsumingInputMethodEvents(boolean b) {
		this.isConsumingInputMethodEvents = b;
	}
	public boolean isConsumingInputMethodEvents() {
		return isConsumingInputMethodEvents;
	}
	public InputMethodListener createInputMethodListener() {
		return new InputMethodListener() {
			public void inputMethodTextChanged(InputMethodEvent e) {
				// Only acts while consuming is on and no other listener has consumed the event.
				// Consuming it here makes later listeners that check isConsumed skip it.
				if (isConsumingInputMethodEvents && (!e.isConsumed())) {
					System.out.println("inputMethodTextChanged: " + e.paramString());
					if (e.getText() != null) {
						// The event text, committed and composed together, replaces the whole text
						// of the box.
						AttributedString s = new AttributedString(e.getText());
						if (s == null) s = new AttributedString("");
						setAttributedString(s);
					}
					committedCharacterCount = e.getCommittedCharacterCount();
					TextHitInfo hit = e.getCaret();
					if (hit != null) {
						// The caret hit is relative to the composed text, so it is offset past the
						// committed characters. Example: 3 committed, insertion index 1 gives
						// caret 4.
						setSelection(committedCharacterCount + hit.getInsertionIndex(),-1);
					}
					e.consume();
				}
			}
			public void caretPositionChanged(InputMethodEvent e) {
				if (isConsumingInputMethodEvents && (!e.isConsumed())) {
					System.out.println("caretPositionChanged: " + e.paramString());
					committedCharacterCount = e.getCommittedCharacterCount();
					TextHitInfo hit = e.getCaret();
					if (hit != null) {
						setSelection(committedCharacterCount + hit.getInsertionIndex(),-1);
					}
					e.consume();
				}
			}
		};
	}
	
	/**
	 * Only bounds and justification are compared. Text and selection are ignored.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof TextBox == false) { return false; }
		if (obj == this) { return true; }
		
		TextBox t = (TextBox) obj;
		
		if (bounds.equals(t.bounds) == false) { return false; }
		if (justification != t.justification) { return false; }
		return true;
	}
	
	/**
	 * Probe point for vertical caret movement, in the same coordinates as getLayoutHit. Null means
	 * it is recomputed from the caret shape.
	 */
	private Point2D lastCursorLoc = null;
	
	/**
	 * Call when an arrow keystroke that is meant for the text box is handled.
	 * Handles selection changes when the shift key is used.
	 * @param keyCode one of KeyEvent.VK_LEFT, VK_RIGHT, VK_UP or VK_DOWN.
	 * @param isShiftDown if true, the selection is modified accordingly.
	 * @return false if only the caret moved or nothing changed, true otherwise.
	 */
	public boolean arrowKey(int keyCode, boolean isShiftDown)
	{
		int oldSelection1 = this.selection1;
		int oldSelection2 = this.selection2;
	
		if (isShiftDown == false) {
			if (selection2 == -1) {
				if (selection1 == -1) {
					setEditing(true);
					if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_UP) {
						setSelection(0,-1);
					} else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_DOWN) {
						setSelection(getTextLength(),-1);
					}
				} else {
					if (keyCode == KeyEvent.VK_LEFT) { 
						setSelection(Math.max(0,selection1-1),-1);
					} else if (keyCode == KeyEvent.VK_RIGHT) {
						setSelection(Math.min(getTextLength(),selection1+1),-1);
					} else if (keyCode == KeyEvent.VK_UP) {
						if (lastCursorLoc == null) {
							Rectangle2D r = getCaretShape().getBounds();
							// Up movement starts from the vertical middle of the caret. Down
							// movement starts from its top.
							lastCursorLoc = new Point2D.Float((float) r.getX(),(float) (r.getY() + r.getHeight() / 2));
						}
						Point2D p = lastCursorLoc;
						LayoutHitInfo i0 = getLayoutHit(p);
						LayoutHitInfo i;
						if ((i0 == null) || (i0.indexAtStartOfRow == 0)) {
							setSelection(0,-1);
							lastCursorLoc = p;
						} else {
							// Steps up 2 units at a time until the hit lands on a different row,
							// or row 0 is reached.
							p.setLocation(p.getX(),p.getY()-2);
							 i = getLayoutHit(p);
							
							while (i0.indexAtStartOfRow == i.indexAtStartOfRow && i.indexAtStartOfRow != 0) {
								p.setLocation(p.getX(),p.getY()-2);
								i = getLayoutHit(p);
							}
							
							setSelection(Math.max(0,i.index),-1);
							// Assigned after setSelection, which clears lastCursorLoc. This keeps
							// the same x across repeated up or down presses instead of drifting to
							// each new caret.
							lastCursorLoc = p;
						}
					} else if (keyCode == KeyEvent.VK_DOWN) {
						if (lastCursorLoc == null) {
							Rectangle2D r = getCaretShape().getBounds();
							lastCursorLoc = new Point2D.Float((float) r.getX(),(float) r.getY());
						}
						Point2D p = lastCursorLoc;
						LayoutHitInfo i0 = getLayoutHit(p);
						LayoutHitInfo i;
						if ((i0 == null) || (i0.isLastRow)) {
							setSelection(getTextLength(),-1);
							lastCursorLoc = p;
						} else {
							// Steps down 2 units until the hit lands on a different row, or the
							// last row is reached.
							p.setLocation(p.getX(),p.getY()+2);
							i = getLayoutHit(p);
							
							while (i0.indexAtStartOfRow == i.indexAtStartOfRow && i.isLastRow == false) {
								p.setLocation(p.getX(),p.getY()+2);
								i = getLayoutHit(p);
							}
							
							setSelection(Math.min(getTextLength(),i.index),-1);
							lastCursorLoc = p;
						}
					}
				}
				// Plain caret movement reports false even when the caret moved.
				return false;
			}
			
			// If we had an existing selection when the shift key was not pressed...
			if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_UP) { 
				// Without shift, a range collapses to its left or right end, depending on
				// direction.
				setSelection(Math.min(selection1,selection2),-1);
			}  else if (keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_DOWN) {
				setSelection(Math.max(selection1,selection2),-1);
			}
							
			if (selection1 == oldSelection1 && selection2 == oldSelection2) {
				return false;
			}
			return true;
		}
		
		// If we had no selection at the moment that the shift key was pressed...
		if (selection2 == -1) {
			if (selection1 == -1) {
				// Shift plus an arrow with no caret at all selects the whole text.
				setEditing(true);
				setSelection(0,getTextLength());
				return true;
			} else {
				if (keyCode == KeyEvent.VK_LEFT) { 
					// Extending from a bare caret: the old caret becomes the anchor in selection2.
					// At the text edge no range is formed and the caret stays put.
					int i0 = selection1, i;
					i = i0 - 1;
					i = Math.max(0,i);
					if (i == i0) { 
						setSelection(0,-1);
					} else {
						setSelection(i,i0);
					}
				}  else if (keyCode == KeyEvent.VK_RIGHT) {
					int i0 = selection1, i;
					i = i0 + 1;
					i = Math.min(getTextLength(),i);
					if (i == i0) { 
						setSelection(getTextLength(),-1);
					} else {
						setSelection(i,i0);
					}
				} else if (keyCode == KeyEvent.VK_UP) {
					if (lastCursorLoc == null) {
						Rectangle2D r = getCaretShape().getBounds();
						lastCursorLoc = new Point2D.Float((float) r.getX(),(float) (r.getY() + r.getHeight() / 2));
					}
					Point2D p = lastCursorLoc;
					LayoutHitInfo i0 = getLayoutHit(p);
					LayoutHitInfo i;
					if ((i0 == null) || (i0.indexAtStartOfRow == 0)) {
						setSelection(0,selection1);
						lastCursorLoc = p;
					} else {
						p.setLocation(p.getX(),p.getY()-2);
						i = getLayoutHit(p);
						
						while (i0.indexAtStartOfRow == i.indexAtStartOfRow && i.indexAtStartOfRow != 0) {
							p.setLocation(p.getX(),p.getY()-2);
							i = getLayoutHit(p);
						}
						
						setSelection(Math.max(0,i.index),selection1);
						lastCursorLoc = p;
					}
				} else if (keyCode == KeyEvent.VK_DOWN) {
					if (lastCursorLoc == null) {
						Rectangle2D r = getCaretShape().getBounds();
						lastCursorLoc = new Point2D.Float((float) r.getX(),(float) r.getY());
					}
					Point2D p = lastCursorLoc;
					LayoutHitInfo i0 = getLayoutHit(p);
					LayoutHitInfo i;
					if (i0.isLastRow) {
						setSelection(getTextLength(),selection1);
						lastCursorLoc = p;
					} else {
						p.setLocation(p.getX(),p.getY()+2);
						i = getLayoutHit(p);
						
						while (i0.indexAtStartOfRow == i.indexAtStartOfRow && i.isLastRow == false) {
							p.setLocation(p.getX(),p.getY()+2);
							i = getLayoutHit(p);
						}
						
						setSelection(Math.min(getTextLength(),i.index),selection1);
						lastCursorLoc = p;
					}
				}
				return true;
			}
		} 
		
		// If we had an existing selection when the shift key was pressed...
		if (keyCode == KeyEvent.VK_LEFT) { 
			// With a range selection, selection1 is the moving end and selection2 stays as the
			// anchor.
			int i0 = selection1, i;
			i = i0 - 1;
			i = Math.max(0,i);
			setSelection(i,selection2);
		} else if (keyCode == KeyEvent.VK_RIGHT) {
			int i0 = selection1, i;
			i = i0 + 1;
			i = Math.min(getTextLength(),i);
			setSelection(i,selection2);
		} else if (keyCode == KeyEvent.VK_UP) {
			if (lastCursorLoc == null) {
				Rectangle2D r = getCaretShape().getBounds();
				lastCursorLoc = new Point2D.Float((float) r.getX(),(float) (r.getY() + r.getHeight() / 2));
			}
			Point2D p = lastCursorLoc;
			LayoutHitInfo i0 = getLayoutHit(p);
			LayoutHitInfo i;
			if (i0.indexAtStartOfRow == 0) {
				setSelection(0,selection2);
				lastCursorLoc = p;
			} else {
				p.setLocation(p.getX(),p.getY()-2);
				i = getLayoutHit(p);
				
				while (i0.indexAtStartOfRow == i.indexAtStartOfRow && i.indexAtStartOfRow != 0) {
					p.setLocation(p.getX(),p.getY()-2);
					i = getLayoutHit(p);
				}
				
				setSelection(Math.max(0,i.index),selection2);
				lastCursorLoc = p;
			}
		} else if (keyCode == KeyEvent.VK_DOWN) {
			if (lastCursorLoc == null) {
				Rectangle2D r = getCaretShape().getBounds();
				lastCursorLoc = new Point2D.Float((float) r.getX(),(float) r.getY());
			}
			Point2D p = lastCursorLoc;
			LayoutHitInfo i0 = getLayoutHit(p);
			LayoutHitInfo i;
			if (i0.isLastRow) {
				setSelection(getTextLength(),selection2);
				lastCursorLoc = p;
			} else {
				p.setLocation(p.getX(),p.getY()+2);
				i = getLayoutHit(p);
				
				while (i0.indexAtStartOfRow == i.indexAtStartOfRow && i.isLastRow == false) {
					p.setLocation(p.getX(),p.getY()+2);
					i = getLayoutHit(p);
				}
				
				setSelection(Math.min(getTextLength(),i.index),selection2);
				lastCursorLoc = p;
			}
		}
		return true;
	}
	
	public abstract int getTextLength();
	public abstract String getText();
	
	/**
	 * @return true if anything changed.
	 */
	public boolean setSelection(int selection1, int selection2) 
	{
		int l = getTextLength();
		// Only values above the text length are clamped. Equal ends collapse to a caret, e.g.
		// (5,5) becomes (5,-1).
		if (selection1 > l) selection1 = l;
		if (selection2 > l) selection2 = l;
		
		if (selection2 == selection1) selection2 = -1;
	
		if (selection1 == this.selection1 && selection2 == this.selection2) {
			return false;
		}
		// The vertical-move probe is dropped only when the selection really changes.
		this.lastCursorLoc = null;
		this.selection1 = selection1;
		this.selection2 = selection2;
		return true;
	}
	
	/**
	 * Ends are not ordered: the start is selection1 even when it lies after selection2.
	 */
	public int getSelectionStart() {
		if (selection1 == -1 && selection2 == -1) return -1;
		if (selection2 == -1) return selection1;
		if (selection1 == -1) return selection2;
		return selection1;
	}
	
	public int getSelectionEnd() {
		if (selection1 == -1 && selection2 == -1) return -1;
		if (selection2 == -1) return -1;
		if (selection1 == -1) return -1;
		return selection2;
	}
	
	public float getJustification() { return justification; }
	public void setJustification(float f) {
		if (f < 0 || f > 1) {
			throw new IllegalArgumentException("The justification of a TextBox " +
				"must be between 0 (not-justified) and 1 (fully-justified).  Illegal " + 
				"call to setJustification(" + f + ")");
		}
		justification = f;
	}
	
	/**
	 * Handle mouse events in case you want to implement editable text boxes.
	 * @return true if anything changed.
	 */
	public boolean handleMouseEvent(MouseEvent e) {
		return handleMouseEvent(e, e.getPoint());
	}
	
	/**
	 * Handle mouse events in case you want to implement editable text boxes.
	 * @return true if anything changed.
	 */
	public synchronized boolean handleMouseEvent(MouseEvent e, Point2D p) {
		LayoutHitInfo hit = getLayoutHit(p);
		int index = 0;
		if (hit != null) index = hit.index;
		
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {			
			if (e.getClickCount() > 1) {
				String s = getText();
				if (hit == null) {
					setSelection(0,-1);
				} else {
					// Absolute index = row start + index within the row. Clicks past the end fall
					// on the last character.
					int i = hit.indexAtStartOfRow + hit.hit.getCharIndex();
					if (i >= s.length()) i = s.length() - 1;
									
					int bound1 = i, bound2 = i;
					
					boolean lookForWhiteSpace = false;
					// A hit before the first character reports -1 and is treated as index 0.
					if (i == -1) i = 0;
					
					// Search for the beginning of the whitespace (or non-whitespace chunk):
					lookForWhiteSpace = Character.isWhitespace(s.charAt(i));
					// Example: in "ab cd", double-clicking 'c' (3) gives bound1 3 and bound2 4, so
					// [3,5) is selected.
					for (; i >= 0 && Character.isWhitespace(s.charAt(i)) == lookForWhiteSpace; i--) bound1 = i;
					
					// Search for the end of the whitespace (or non-whitespace chunk):
					i = hit.indexAtStartOfRow + hit.hit.getCharIndex();
					if (i == -1) i = 0;
					for (; i < s.length() && Character.isWhitespace(s.charAt(i)) == lookForWhiteSpace; i++) bound2 = i;
					
					// If the selection is the same as the current selection, select the entire row:
					if (Math.min(bound1,bound2+1) == Math.min(selection1,selection2) && 
						Math.max(bound1,bound2+1) == Math.max(selection1,selection2))
					{
						bound1 = hit.indexAtStartOfRow;
						bound2 = bound1 + hit.layout.getCharacterCount() - 1;
					}
				
					setSelection(bound1,bound2+1);
				}
				return true;
			}
			
			// The press position is the anchor that later drag events extend from.
			this.clickedIndex = index;
			setSelection(this.clickedIndex,-1);
			return true;
			
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			// Drags select from the anchor to the current hit, in either direction.
			setSelection(index,clickedIndex);
			return true;
		}
		return false;
	}
	
	public abstract AttributedString getAttributedString();
	public abstract LayoutHitInfo getLayoutHit(Point2D p);
	
	/**
	 * Gets the location of this text hit info as a thin rectangle.  Most applications for 
	 * this will be seeking to draw a vertical line at the x 
	 * coord returned from this method.
	 */
	public Rectangle2D getTextLocation(TextHitInfo hit) {
		TextLayout[] layouts = getLayouts(getFontRenderContext(), getAttributedString(), (float) bounds.getWidth());
		LayoutHitInfo h = new LayoutHitInfo(hit, layouts, getText());
		float[] f = h.layout.getCaretInfo(h.hit);
		
		float y = (float) (bounds.getY() + h.layout.getAscent() + h.layout.getDescent());
		
		for (int i=0; i<h.row; i++)
		{
			TextLayout layout = layouts[i];
			y += layout.getAscent() + layout.getDescent() + layout.getLeading();
		}
		
		float x = (float) (bounds.getX() + f[0]);

		// A one-unit-wide rectangle centred on the caret x.
		Rectangle2D r = new Rectangle2D.Float(x-0.5f,y-(h.layout.getAscent() + h.layout.getDescent()),1, h.layout.getAscent() + h.layout.getDescent());
		return r;
	}
	
	public TextHitInfo getTextHitInfo(Point2D p) {
		LayoutHitInfo l = getLayoutHit(p);
		// The hit is relative to its row; offsetting by the row start makes it relative to the
		// whole text.
		return l.hit.getOffsetHit(l.indexAtStartOfRow);
	}
	
	/**
	 * Stores the given font render context.
	 */
	public void setFontRenderContext(FontRenderContext frc) {
		assignedFRC = frc;
	}
	
	FontRenderContext cachedContext = null;
	
	public FontRenderContext getFontRenderContext() {
		// The cached context is rebuilt when the antialias or fractional-metrics flag no longer
		// matches it. Its identity transform makes layout independent of any Graphics2D scale.
		if (cachedContext != null) {
			if (cachedContext.isAntiAliased() != isAntialiasOn()) {
				cachedContext = null;
			} else if (cachedContext.usesFractionalMetrics() != isFractionalMetricsOn()) {
				cachedContext = null;
			}
		}
		if (cachedContext == null) 
			cachedContext = new FontRenderContext(new AffineTransform(),
				isAntialiasOn(), isFractionalMetricsOn());
		
		return cachedContext;
	}
	
	/**
	 * Hit detection that resembles rendering itself.
	 * After the call, the layout[]'s have positions in positions[][].
	 */
	public synchronized LayoutHitInfo getLayoutHit(Point2D p, float horizontalAlignment, 
		float verticalAlignment, float verticalJustification) 
	{
		FontRenderContext frc = getFontRenderContext();
	
		float x = (float) p.getX(), y = (float) p.getY();
	
		AttributedString string = getAttributedString();
		TextLayout[] layouts = getLayouts(frc, string, (float) bounds.getWidth());
		
		positions = getLayoutPositions(layouts, this.bounds, horizontalAlignment, verticalAlignment, verticalJustification, positions);
		LayoutHitInfo hit = null;
		
		for (int i=0; i<layouts.length; i++) {
			// Rows span top to top+ascent+descent+leading. No break follows a match, so a later
			// matching row overrides an earlier one.
			if (y >= positions[i][1] && y < positions[i][1]+layouts[i].getAscent()+layouts[i].getDescent()+layouts[i].getLeading()) {
				hit = new LayoutHitInfo(layouts[i].hitTestChar(x-positions[i][0],y-positions[i][1]),layouts, i, string);
			}
		}
		// Points above the first row hit its start. Any other miss hits the end of the last row.
		// Null only when there are no layouts.
		if (hit == null) {
			if (layouts.length > 0 && (y < positions[0][1])) {
				hit = new LayoutHitInfo(layouts[0].hitTestChar(0,0),layouts, 0, string);
			} else if (layouts.length > 0) {
				hit = new LayoutHitInfo(layouts[layouts.length-1].hitTestChar(Integer.MAX_VALUE,0),layouts, layouts.length-1, string);
			}
		}
		return hit;
	}

	/**
	 * Calculates the top-left positions for a set of layouts.
	 * @param layouts set of TextLayout's to be rendered, '\n' chars are presumed to be represented
	 * by non-zero height layouts in this list.
	 * @param bounds area in which the layouts must be drawn.
	 * @param horizontalAlignment range: 0-1, where 0 means left-aligned, 1:means right-aligned,
	 *   and 0.5 means centered.
	 * @param verticalAlignment range 0-1.  0 means top-aligned.  0.5 means vertically centered.  1
	 * means bottom-aligned.
	 * @param verticalJustification range:0-1.  How much of the remaining height is
	 * distributed between the lines.
	 * @param list (optional) previous results.  Used to decrease garbage.  Pass null to allocate
	 * garbage and ignore what currently is in this array.
	 * @return an array of position (x,y) pairs for each of the layouts.
	 */
	public static float[][] getLayoutPositions(TextLayout[] layouts, 
		Rectangle2D bounds,
		float horizontalAlignment, float verticalAlignment,
		float verticalJustification, float[][] list) 
	{
		float width = (float) bounds.getWidth();
		float height = (float) bounds.getHeight();
	
		if (width < 0) {
			throw new IllegalArgumentException("The width used to render " +
				"TextLayout[]'s must be non-negative.  Attempt to use width=" +
				width + ".");
		}
		if (height < 0) {
			throw new IllegalArgumentException("The width used to render " +
				"TextLayout[]'s must be non-negative.  Attempt to use width=" +
				width + ".");
		}
		if (horizontalAlignment < 0 || horizontalAlignment > 1) {
			throw new IllegalArgumentException("The horizontal alignment of a text box must be between zero and one.  Illegal attempt to use " + horizontalAlignment + ".");
		}
		if (verticalAlignment < 0 || verticalAlignment > 1) {
			throw new IllegalArgumentException("The vertical alignment of a text box must be between zero and one.  Illegal attempt to use " + verticalAlignment + ".");
		}
		if (verticalJustification < 0 || verticalJustification > 1) {
			throw new IllegalArgumentException("The vertical justification of a text box must be between zero and one.  Illegal attempt to use " + verticalJustification + ".");
		}
		// A passed-in array is reused when large enough, so it may hold more rows than there are
		// layouts.
		if (list == null || list.length < layouts.length) {
			list = new float[layouts.length][2];
		}
		
		boolean tooTall = false;
		float textHeight = 0;
		
		for (int i=0; i<layouts.length; i++) {
			if (i == 0) {
				// Apply the ascent for the first layout.
				textHeight += layouts[i].getAscent() + layouts[i].getDescent();
			} else {
				// Apply the leading for all layouts but the first:
				textHeight += layouts[i-1].getLeading() + layouts[i].getAscent() + layouts[i].getDescent();
			}
			// Text that overflows is pinned to the top of the bounds, with no extra leading and no
			// vertical alignment.
			if (textHeight > height) {
				tooTall = true;
				// Ends the loop early; the height is already known to exceed the bounds.
				i = layouts.length;
			}
		}

		// The y-value of the top of the first line.
		float y = (float) bounds.getY();
		float leadingOffset = 0;
		
		if (tooTall == false) {
			float extra = height - textHeight;
			// With a single layout the divisor is zero and leadingOffset becomes infinite or NaN.
			// It is only added after a line, so that one position stays valid. Example: height
			// 100, text 70, justification 1, 4 lines gives 10 extra per gap.
			leadingOffset = extra * verticalJustification / (layouts.length - 1);
			
			// The extra leading is added between lines, so the total text
			// height has to be computed again:
			for (int i=0; i<layouts.length-1; i++) {
				textHeight += leadingOffset;
			}
	
			y = y + (height - textHeight) * verticalAlignment;
		}
		
		float anchorX = (float) bounds.getX();
		
		for (int i=0; i<layouts.length; i++) {
			TextLayout currentLayout = layouts[i];
			float lineWidth = currentLayout.getVisibleAdvance();
			      
			// Example: width 200, line 120 and alignment 0.5 give x = left + 40.
			float x = ((width - lineWidth) * horizontalAlignment + anchorX);
			  
			list[i][0] = x;
			list[i][1] = y; 
			y = y + currentLayout.getAscent();
			y = y + currentLayout.getLeading() + leadingOffset + currentLayout.getDescent();
		}
		return list;
	}
	
	/** 
	 * Returns true if the text box is currently in editing mode.  Changed by 
	 * calling setEditing(boolean).
	 */
	public boolean isEditing() { return editingMode; }
	
	/**
	 * If set to true, the text is deleted the next time editing begins.
	 */
	public void setDeleteTextWhenEditingBegins(boolean b) { this.deleteTextWhenEditingBegins = b; }
	public boolean isDeleteTextWhenEditingBegins() { return deleteTextWhenEditingBegins; }

	/**
	 * Delete the current selection.
	 * @return true if a deletion was made.
	 */
	public abstract boolean delete();
		
	/**
	 * Sets whether or not the text box is currently in editing mode.  When
	 * false, the selection is cleared and no caret or selection is drawn.
	 * When true and there is no caret yet, the caret is placed at the end
	 * of the text.
	 */
	public void setEditing(boolean b) {
		this.editingMode = b;
		if (b == false) {
			setSelection(-1,-1);
		}
		// The delete flag is one-shot: the text is selected, deleted and the flag cleared, leaving
		// the caret at 0.
		if (b && deleteTextWhenEditingBegins) {
			setSelection(0,getTextLength());
			delete();
			deleteTextWhenEditingBegins = false;
			setSelection(0,-1);
		}
		// Runs after the steps above, so a box entering edit mode always has at least a caret.
		if (editingMode && selection1 == -1) {
			setSelection(getTextLength(),-1);
		}
	}
	
	/** Returns {-1,-1} if there is no selection.  If there is a caret, then
	 * selection[0] is the caret position, and selection[1] is -1.
	 */
	public int[] getSelection() {
		// Returns a new array. Outside edit mode the stored selection is hidden.
		if (this.editingMode) {
			return new int[] {selection1, selection2};
		}
		return new int[] {-1,-1};
	}
	
	/**
	 * Subclasses will call this to render themselves.
	 */
	public Rectangle2D draw(Graphics2D g, AttributedString string, 
		float horizontalAlignment, float verticalJustification, 
		float verticalAlignment, boolean drawCursor, float fontSize) 
	{
		TextLayout[] layouts = getLayouts(g, string, (float) bounds.getWidth());
		paintedFRC = g.getFontRenderContext();
		
		// To avoid clipping carets, we need to know how big to make the selection
		// region (or the caret length).  If possible, derive this value from the
		// font size of the first character.  Otherwise, use 18.
		if (fontSize < 4) {
			AttributedCharacterIterator aci = string.getIterator();
			Map map = aci.getAttributes();
			Number number = (Number) map.get(TextAttribute.SIZE);
			if (number != null) {
				fontSize = number.floatValue();
			} else { 
				Font font = (Font) map.get(TextAttribute.FONT);
				if (font != null) {
					fontSize = font.getSize2D();
				}
			}
			if (fontSize < 4) fontSize = 18;
		}
		
		// Carets and highlights are drawn only in edit mode and when requested.
		if (this.editingMode && drawCursor) {
			return draw(g, layouts, (float) bounds.getX(), (float) bounds.getY(), 
				(float) bounds.getWidth(), (float) bounds.getHeight(), 
				horizontalAlignment, verticalJustification, verticalAlignment, 
				this.selection1, this.selection2, string, fontSize, isClipping());
		} else {
			return draw(g, layouts, (float) bounds.getX(), (float) bounds.getY(), 
				(float) bounds.getWidth(), (float) bounds.getHeight(), 
				horizontalAlignment, verticalJustification, verticalAlignment, 
				-1, -1, string, fontSize, isClipping());
		}
	}
	
	boolean isClipping = false;
	public boolean isClipping() { return isClipping; }
	public void setClipping(boolean b) { this.isClipping = b; }
	
	private static Stroke singlePixelStroke = new BasicStroke(1f);
	
	/**
	 * Color used to draw the background of a selection region.
	 * It is assigned from SystemColor.textHighlight the first time a
	 * selection is laid out.
	 */
	public static Color selectionBackground;
	
	/**
	 * Color used to draw the foreground of a selection region 
	 * (the text of the region).  It is assigned from
	 * SystemColor.textHighlightText except on Mac.  If null, selected
	 * characters are drawn with their original color.
	 */
	public static Color selectionForeground;
	
	/**
	 * This is the primary rendering method of the TextBox base class.
	 * It handles selections.
	 * 1) g.
	 * 2) layouts.
	 * 3) x-position of the box's area
	 * 4) y-position of the box's area
	 * 5) width of the bounding region
	 * 6) height of the bounding region
	 * 7) horizontal alignment--0 means each layout's left edge line up,
	 * 1 means each layout's right edge line up, 0.5 means the centers line
	 * up.
	 * 8) verticalJustification.  can be 0, in which the text all bunches 
	 * up.  Can be 1, in which the text spreads to the top
	 * and bottom of its bounding rect.
	 * 9) verticalAlignment--related to verticalJustification, but its
	 * the top line, the bottom line, or the center line of the text block.
	 * 10) start-point of the selection region.
	 * 11) end position of the selection region.
	 * 12) originalString == a reference to the original AttributedString
	 * that was used to create these layouts (should be sent by draw())
	 * (currently we're using this as a replacement for getText).
	 * 13) fontHeight == a height, in points, of a character.  
	 * 14) useClipping == whether to clip to the bounding region.
	 */
	public static Rectangle2D draw(Graphics2D g, TextLayout[] layouts,
		float x, float y, float width, float height, float horizontalAlignment,
		float verticalJustification, float verticalAlignment, 
		int selection1, int selection2, Object originalString,
		float fontHeight, boolean useClipping) 
	{
		// A zero-sized box draws nothing and returns an empty rectangle at the rounded origin.
		if (height == 0) return new Rectangle((int) (x+0.5),(int) (y+0.5),0,0);
		if (width == 0) return new Rectangle((int) (x+0.5),(int) (y+0.5),0,0);
	
		Shape oldClip = g.getClip();
		// Bounds of the current clip, used to skip drawing layouts that fall outside it.
		Rectangle2D imposedBounds = null;
		if (oldClip == null) {
			imposedBounds = new Rectangle2D.Float(x,y,width,height);
		} else {
			imposedBounds = oldClip.getBounds();
		}
		
		theBounds.setFrame(x,y,width,height);
		positions = getLayoutPositions(layouts, theBounds, horizontalAlignment, verticalAlignment, verticalJustification, positions);
		
		// On Windows, widen the bounds by one pixel to the left.
		if (usingWindows) {
			// Widened after positions are computed, so only the clip grows, not the layout.
			theBounds.setFrame(x-1,y,width+1,height);
		}
		
		if (useClipping) {
			g.clip(theBounds);
		}
		
		String text = null;
		int textIndex = 0;
		
		// We only use text.charAt() if selection1 >= 0.
		if (selection1 != -1) {
			text = MiscAWT.getString(originalString);
		}
		
		float lineX, lineY = y;
		boolean drawCaret, drawnYet;	// drawnYet is for the selection.
		Rectangle2D totalBounds = null;
		Rectangle2D layoutBounds = new Rectangle2D.Float();
		// A caret is drawn only when there is no range selection.
		boolean canDrawCaret = (selection2 == -1 || selection2 == selection1);
	
		// With no layouts, only the caret (insertion point) can be drawn.
		if (layouts.length == 0) {
			if (selection1 == 0 && canDrawCaret) {
			
				// Get the position information.
				lineX = (float) (theBounds.getX() + 2.5 + horizontalAlignment * (theBounds.getWidth() - 4));
				lineY = (float) (theBounds.getY() + fontHeight + (theBounds.getHeight() - fontHeight) * verticalAlignment);
				
				g.setStroke(singlePixelStroke);
				if (useXORMode) {
					g.setColor(Color.black);
					g.setXORMode(Color.white);
					g.drawLine((int)lineX, (int)(lineY-fontHeight), (int)lineX, (int)lineY);
					g.setPaintMode();
				} else {
					// In paint mode, draw white to the left, then black to
					// the right.
					g.setColor(Color.white);
					Line2D l = new Line2D.Float(lineX, lineY-fontHeight, lineX, lineY);
					g.translate(-0.5, 0);
					g.draw(l);
					g.translate(0.5, 0);
					g.setColor(Color.black);
					g.draw(l);
				}
			}
		} else {
			drawnYet = false;
			for (int lineIndex=0; lineIndex<layouts.length; lineIndex++) {
				// Get the width of this line.
				TextLayout currentLayout = layouts[lineIndex];
				lineX = positions[lineIndex][0]; // positions.length must be == layouts.length
				if (totalBounds == null) {
					totalBounds = new Rectangle2D.Float(lineX,lineY,0,0);
				} else {
					totalBounds.add(lineX,lineY);
				}
				
				float lineWidth = currentLayout.getVisibleAdvance();
				
				float ascent = currentLayout.getAscent();
				float descent = currentLayout.getDescent();
				layoutBounds.setFrame(lineX, lineY, lineWidth, ascent + descent);
				
				lineY = positions[lineIndex][1] + ascent;
			
				// OK, now draw the caret first, then the text, and 
				// then possibly the caret again if in XOR.
				
				if (drawnYet) { 
					drawCaret = false;
				} else {
					drawCaret = (text != null && (selection1 >= 0 && canDrawCaret && selection1 <= currentLayout.getCharacterCount()));
					if (drawCaret) {
						// textIndex is the first character of this layout. If that character is a
						// line break, the layout is the one-space placeholder for a blank line. A
						// caret just after that space belongs to the next line, so it is not drawn
						// here.
						char c = text.charAt(textIndex);
						boolean isLineBreak = (c == '\r' || c == '\n' || c == '\r');
						if (selection1 == currentLayout.getCharacterCount() && isLineBreak) {
							drawCaret = false;
						}
					}
					if (drawCaret) drawnYet = true;
				}
				
				// In paint mode the caret goes under the text. In XOR mode it is drawn after, so
				// it inverts the glyphs it crosses.
				if (useXORMode == false && drawCaret) {
					drawCaret(g, lineX, lineY, currentLayout, selection1, false);
				}
				
				// Compares both untransformed and transformed layout bounds against the clip
				// before drawing.
				if (imposedBounds == null || layoutBounds.intersects(imposedBounds) || (g.getTransform().createTransformedShape(layoutBounds).intersects(imposedBounds))) {
					currentLayout.draw(g, lineX, lineY);
				}
				
				if (useXORMode && drawCaret) {
					drawCaret(g, lineX, lineY, currentLayout, selection1, true);
				}
								
				// Update the index of the current text character that we're on,
				// skipping over the line break characters between layouts.
				
				if (text != null && selection1 >= 0) {
					// Turns selection1 into an offset within the next layout. Each layout's
					// characters are subtracted, plus one for a line break that follows it.
					// Example: for "ab\ncd" with caret 4, the first layout "ab" leaves 2, the '\n'
					// leaves 1, so the caret is drawn at offset 1 of "cd".
					int z = currentLayout.getCharacterCount();
					char c = text.charAt(textIndex);
					// A blank line is laid out as a single space standing for its own line break,
					// so only that one character is skipped.
					if (z == 1 && (c == '\n' || c == '\r' || c == '\r')) {
						textIndex++;
						selection1--;
					} else {
						textIndex += z;
						selection1 -= z;
						if (textIndex < text.length()) {
							c = text.charAt(textIndex);
							if (c == '\n' || c == '\r' || c == '\r') {
								textIndex++;
								selection1--;
							}
						}
					}
				}
				totalBounds.add(lineX + lineWidth, lineY);
				lineY = positions[lineIndex][1] + descent + ascent + currentLayout.getLeading();
			}
			
			// A caret left over after all layouts, such as after a trailing line break, is drawn
			// one font height below the last line.
			if (selection1 == 0 && drawnYet == false && canDrawCaret) {
			
				// Get the position information.
				lineX = (float) (theBounds.getX() + 2.5 + horizontalAlignment * (theBounds.getWidth() - 4));
				lineY += fontHeight;
				totalBounds.add(lineX, lineY);
				
				g.setStroke(singlePixelStroke);
				if (useXORMode) {
					g.setColor(Color.black);
					g.setXORMode(Color.white);
					g.drawLine((int)lineX, (int)(lineY-fontHeight), (int)lineX, (int)lineY);
					g.setPaintMode();
				} else {
					// In paint mode, draw white to the left, then black to
					// the right.
					g.setColor(Color.white);
					Line2D l = new Line2D.Float(lineX, lineY-fontHeight, lineX, lineY);
					g.translate(-0.5, 0);
					g.draw(l);
					g.translate(0.5, 0);
					g.setColor(Color.black);
					g.draw(l);
				}
			}
		}
		// Restores the caller's clip. Returns null when there are no layouts.
		g.setClip(oldClip);
		return totalBounds;
	}
		
	public static Shape getCaretShape(TextLayout[] layouts, 
		float x, float y, float width, float height, float horizontalAlignment,
		float verticalJustification, float verticalAlignment, 
		int caret, Object originalString, float fontHeight) 
	{
		if (height == 0) return new Line2D.Double((int) (x+0.5),(int) (y+0.5),(int) (x+0.5),(int) (y+0.5)+fontHeight);
		if (width == 0) return new Line2D.Double((int) (x+0.5),(int) (y+0.5),(int) (x+0.5),(int) (y+0.5)+fontHeight);
		// Caret heights below 1 fall back to 12.
		if (fontHeight < 1) fontHeight = 12;
	
		theBounds.setFrame(x,y,width,height);
		positions = getLayoutPositions(layouts, theBounds, horizontalAlignment, verticalAlignment, verticalJustification, positions);
		
		if (usingWindows) {
			theBounds.setFrame(x-1,y,width+1,height);
		}
	
		String text = null;
		int textIndex = 0;
		
		// We only use text.charAt() if caret >= 0.
		if (caret != -1) {
			text = MiscAWT.getString(originalString);
		}
	
		float lineX, lineY = y;
		boolean drawCaret, drawnYet;	// drawnYet is for the caret.

		// With no layouts, only the caret (insertion point) is relevant.
		if (layouts.length == 0) {
			if (caret == 0) {
				// Get the position information.
				lineX = (float) (theBounds.getX() + 2.5 + horizontalAlignment * (theBounds.getWidth() - 4));
				lineY = (float) (theBounds.getY() + fontHeight + (theBounds.getHeight() - fontHeight) * verticalAlignment);
				
				if (useXORMode) {
					Line2D l = new Line2D.Float((int)lineX, (int)(lineY-fontHeight), (int)lineX, (int)lineY);
					return l;
				} else {
					Line2D l = new Line2D.Float(lineX, lineY-fontHeight, lineX, lineY);
					return l;
				}
			}
		} else {
			drawnYet = false;
			for (int lineIndex=0; lineIndex<layouts.length; lineIndex++) {
				TextLayout currentLayout = layouts[lineIndex];
				lineX = positions[lineIndex][0]; // positions.length must be == layouts.length
				float ascent = currentLayout.getAscent();
				float descent = currentLayout.getDescent();
				lineY = positions[lineIndex][1] + ascent;
				
				if (drawnYet) { 
					drawCaret = false;
				} else {
					drawCaret = (text != null && (caret >= 0 && caret <= currentLayout.getCharacterCount()));
					if (drawCaret) {
						char c = text.charAt(textIndex);
						boolean isLineBreak = (c == '\r' || c == '\n' || c == '\r');
						if (caret == currentLayout.getCharacterCount() && isLineBreak) {
							drawCaret = false;
						}
					}
					if (drawCaret) drawnYet = true;
				}
				
				if (drawCaret) {
					AffineTransform shift = new AffineTransform();
					shift.translate(lineX, lineY);
					// Only the first (strong) caret shape is returned, moved to the layout's
					// baseline position.
					Shape[] carets = currentLayout.getCaretShapes(caret);
					carets[0] = shift.createTransformedShape(carets[0]);
					return carets[0];
				}
								
				// Update the index of the current text character that we're on,
				// skipping over the line break characters between layouts.
				
				if (text != null && caret >= 0) {
					// Same offset walk as in draw(): caret becomes relative to the next layout,
					// and line breaks between layouts use up one character each.
					int z = currentLayout.getCharacterCount();
					char c = text.charAt(textIndex);
					if (z == 1 && (c == '\n' || c == '\r' || c == '\r')) {
						textIndex++;
						caret--;
					} else {
						textIndex += z;
						caret -= z;
						if (textIndex < text.length()) {
							c = text.charAt(textIndex);
							if (c == '\n' || c == '\r' || c == '\r') {
								textIndex++;
								caret--;
							}
						}
					}
				}
				lineY = positions[lineIndex][1] + descent + ascent + currentLayout.getLeading();
			}
			
			if (caret == 0 && drawnYet == false) {
				// Get the position information.
				lineX = (float) (theBounds.getX() + 2.5 + horizontalAlignment * (theBounds.getWidth() - 4));
				lineY += fontHeight;

				if (useXORMode) {
					Line2D l = new Line2D.Float((int)lineX, (int)(lineY-fontHeight), (int)lineX, (int)lineY);
					return l;
				} else {
					Line2D l = new Line2D.Float(lineX, lineY-fontHeight, lineX, lineY);
					return l;
				}
			}
		}
		// Null when the caret falls in no layout.
		return null;
	}

	// Moves this text box by the given offsets.
	public abstract void translate(double xTrans, double yTrans);

	public static void drawCaret(Graphics2D g, float xOffset, float yOffset, 
			TextLayout currentLayout, int layoutOffset, boolean useXOR)
		{
		AffineTransform shift = new AffineTransform();
		shift.translate(xOffset,yOffset);
		Shape[] carets = currentLayout.getCaretShapes(layoutOffset);
		if (useXOR) {
			g.setColor(Color.black);
			g.setXORMode(Color.white);
		} else {
			g.setColor(Color.white);
			// Paint mode draws white shifted one device pixel down and right, then black at the
			// true position, so the caret shows on any background.
			g.translate((float) (1 / g.getTransform().getScaleX()), (float) (1 / g.getTransform().getScaleY()));
		}
		carets[0] = shift.createTransformedShape(carets[0]);
		
		// Set the stroke to the width of the screen so that we always get the same thickness
		// regardless of zoom:
		Stroke oldStroke = g.getStroke();
		// Stroke width is one device pixel regardless of zoom.
		g.setStroke(new BasicStroke((float) Math.abs(1 / g.getTransform().getScaleX())));
		g.draw(carets[0]);
		if (carets[1] != null) {
			carets[1] = shift.createTransformedShape(carets[1]);
			g.draw(carets[1]);
		}
		if (useXOR) {
			g.setPaintMode();
		} else {
			// Undoes the shift before the black pass. Leaves the colour black and the stroke
			// restored.
			g.translate(-(float) (1 / g.getTransform().getScaleX()), -(float) (1 / g.getTransform().getScaleY()));
			g.setColor(Color.black);
			g.setStroke(new BasicStroke((float) Math.abs(1 / g.getTransform().getScaleX())));
			g.draw(carets[0]);
			if (carets[1] != null) {
				g.draw(carets[1]);
			}
		}
		g.setStroke(oldStroke);
	}
		
	/**
	 * Gets the width of the widest of the given TextLayouts.
	 */
	public float getWidth(TextLayout[] layouts) {
		float textWidth = 0;
		for (int i=0; i<layouts.length; i++) {
			textWidth = Math.max(textWidth,layouts[i].getVisibleAdvance());
		}
		return textWidth;
	}
	
	/** 
	 * Gets the complete height of the textlayouts (only the correct height on
	 * another machine if TextLayout.getLeading() is the same on both machines)
	 */
	public float getHeight(TextLayout[] layouts) {
		float textHeight = 0;
		for (int i=0; i<layouts.length; i++) {
			textHeight = textHeight + layouts[i].getAscent() + layouts[i].getDescent() + layouts[i].getLeading();
		}
		if (layouts.length >= 1) {
			// Leading counts only between lines, not after the last one.
			textHeight = textHeight - layouts[layouts.length-1].getLeading();
		}
		return textHeight;
	}
		
	/**
	 * 1) a graphics context that provides the default render context.
	 * 2) The text to render.
	 * 3) Where to wrap the text.
	 */
	public TextLayout[] createLayouts(Graphics2D g, 
		AttributedString attrString, float width) 
	{
		return createLayouts(g.getFontRenderContext(), attrString, width);
	}
	
	/**
	 * 1) a FontRenderContext to render with.
	 * 2) The text to render.
	 * 3) Where to wrap the text.
	 */
	public TextLayout[] createLayouts(FontRenderContext frc, 
		AttributedString attrString, float width) 
	{
		// If the program is not in editingMode, we want to remove all selection
		// related attributes before we create the layouts.  Otherwise, leave
		// them intact.
		int selection1 = this.selection1;
		int selection2 = this.selection2;
		// Outside edit mode, layouts are built without selection highlighting.
		if (editingMode == false) {
			selection1 = -1;
			selection2 = -1;
		}
		
		TextLayout[] layouts = createLayouts(frc, attrString, width, 
			Integer.MAX_VALUE, Float.MAX_VALUE, selection1, selection2);
		
		// Values at or below 0.0001 count as no justification.
		if (justification > 0.0001) {
			layouts = TextBox.justify(layouts, justification, width);
		}
		return layouts;
	}
	
	/**
	 * Util method that handles selection highlighting, etc.
	 * @param selectionStart if -1, no selection data is generated.
	 * @param selectionEnd if selectionStart == selectionEnd, then there is no
	 * 'selection.'
	 */
	public static TextLayout[] createLayouts(FontRenderContext frc, 
		AttributedString attrString, float width, 
		int maxLineCount, float maxHeight, int selectionStart, int selectionEnd) 
	{
		selectionStart = Math.max(-1,selectionStart);
		selectionEnd = Math.max(-1,selectionEnd);
		
		// The static buffer is shared by all boxes, so layout creation is serialized on it.
		synchronized (buffer) {
			if (selectionStart != -1 && selectionEnd != -1 && selectionStart != selectionEnd) {
				try {
					// Highlight attributes go on a copy, so the caller's string keeps no selection
					// colours.
					attrString = new AttributedString(attrString.getIterator());
					String at = MiscAWT.getString(attrString);
					if (Math.max(selectionStart,selectionEnd) > at.length()) {
						System.err.println("Error setting the selection: " + selectionStart + ", " + selectionEnd + ", " + at.length());
						
						// An out-of-range selection has its larger end clamped to the text length.
						if (selectionStart > selectionEnd) {
							selectionStart = at.length();
						} else {
							selectionEnd = at.length();
						}
						Thread.dumpStack();
					}
					
					// The highlight colors are looked up the first time they
					// are needed; on Mac only the background is assigned.
					if (selectionBackground == null) {
						selectionBackground = SystemColor.textHighlight;
						if (!usingMac) 
							selectionForeground = SystemColor.textHighlightText;
					}
					
					if (selectionBackground != null) 
						attrString.addAttribute(TextAttribute.BACKGROUND, 
							selectionBackground, 
							Math.min(selectionStart,selectionEnd), 
							Math.max(selectionStart,selectionEnd));
					
					if (selectionForeground != null) 
						attrString.addAttribute(TextAttribute.FOREGROUND, 
							selectionForeground, 
							Math.min(selectionStart,selectionEnd), 
							Math.max(selectionStart,selectionEnd));
				} catch (IllegalArgumentException e) {
					System.err.println("IllegalArgumentException while trying to highlight [" + selectionStart + "," + selectionEnd + "].");
					throw e;
				}
			}
	
			AttributedCharacterIterator aci = attrString.getIterator();
			
			// Empty text gives no layouts.
			if (aci.getEndIndex() == 0) {
				return new TextLayout[0];
			}
			
			buffer.clear();
			int startIndex = 0;
			while (aci.getIndex() < aci.getEndIndex()) {
				char c = aci.current();
				if (c == '\n' || c == '\r') {
					// Building the paragraph string moves the iterator, so the index is restored
					// before continuing the scan.
					int i = aci.getIndex();
					// An empty paragraph becomes one space carrying the break's attributes, so the
					// blank line still gets a real height.
					if (i == startIndex) {
						buffer.add(new AttributedString(" ",aci.getAttributes()));
					} else {
						buffer.add(new AttributedString(aci, startIndex, aci.getIndex()));
					}
					aci.setIndex(i);
					// The break character itself belongs to neither paragraph. Each '\n' or '\r'
					// ends a paragraph on its own.
					startIndex = aci.getIndex() + 1;
				}
				
				aci.next();
			}
			// Text after the last break forms the final paragraph. A trailing break adds no extra
			// empty paragraph.
			if (startIndex != aci.getIndex()) {
				buffer.add(new AttributedString(aci, startIndex, aci.getIndex()));
			}
			AttributedString[] paragraphs = (AttributedString[]) buffer.toArray(new AttributedString[buffer.size()]);
			buffer.clear();			
			
			float height = 0;
			int startingOffset;
			
			int paragraphIndex;
			LineBreakMeasurer lbm;
			paragraphIndex = 0;
			while (paragraphIndex < paragraphs.length) {
				AttributedString s = paragraphs[paragraphIndex];
				
				int endIndex = s.getIterator().getEndIndex();
				
				lbm = new LineBreakMeasurer(s.getIterator(), frc);
				startingOffset = 0;
				
				boolean done = false;
				while (!done) {
					// With requireNextWord false, a word wider than the box is broken mid-word
					// instead of producing an empty line.
					int i = lbm.nextOffset(width, Integer.MAX_VALUE, false);	
					
					AttributedString runline = new AttributedString(s.getIterator(), startingOffset,i);
					TextLayout tl = new TextLayout(runline.getIterator(), frc);
					buffer.add(tl);
					 
					height += tl.getAscent() + tl.getDescent() + tl.getLeading();
					// These limits end the current paragraph; the remaining paragraphs are then skipped.
					if (buffer.size() == maxLineCount || height >= maxHeight) done = true;
					
					if (i >= endIndex) done = true;
					
					lbm.setPosition(i);
					startingOffset = i;
				}
				if (buffer.size() >= maxLineCount || height >= maxHeight) break;
				paragraphIndex++;
			}
			TextLayout[] array = (TextLayout[]) buffer.toArray(new TextLayout[buffer.size()]);		
			return array;
		}
	}
	
	/**
	 * Justifies a set of layouts to obtain a better width.
	 * @param justification how much (range:0-1) to extend the width of each
	 * text layout.
	 */
	public static TextLayout[] justify(TextLayout[] layouts, float justification, float totalWidth) {
		if (justification < 0 || justification > 1) {
			throw new IllegalArgumentException("The justification property must be between zero (no justification) and one (full justification).  Illegal value: " + justification);
		}
		if (justification < 0.0001) return layouts;
		
		for (int i=0; i<layouts.length; i++) {
			float lineWidth = layouts[i].getVisibleAdvance();
			float extra = totalWidth - lineWidth;
			// Lines already as wide as the box are left alone. Example: width 200, line 150,
			// justification 0.5 gives 175. The array is changed in place.
			if (extra > 0) {
				extra = extra * justification;
				lineWidth += extra;
				layouts[i] = layouts[i].getJustifiedLayout(lineWidth);
			}
		}
		
		return layouts;
	}
	
	public TextLayout[] getLayouts(Graphics2D g, AttributedString attrString, float width) {
		return getLayouts(g.getFontRenderContext(), attrString, width);
	}
	
	public TextLayout[] getLayouts(FontRenderContext frc, AttributedString attrString, float width) {
		return getLayouts(frc, attrString, width, 
			Integer.MAX_VALUE, Float.MAX_VALUE);
	}
	
	/**
	 * @return layouts for the current text, limited to the height of the bounds.
	 */
	public TextLayout[] getLayouts() {
		// Unlike the other overloads, this one stops adding lines once the bounds' height is
		// reached.
		return getLayouts(this.getFontRenderContext(), 
			this.getAttributedString(), (float) bounds.getWidth(), 
			Integer.MAX_VALUE, (float) bounds.getHeight());
	}
	
	/**
	 * @return a shape that represents the caret in any editing situation.
	 * null if there is no caret.
	 */
	public abstract Shape getCaretShape();
	
	/**
	 * 1) the FontRenderContext to render with.
	 * 2) text to render.
	 * 3) where to wrap the text.
	 * 4) the maximum number of lines.
	 * 5) the maximum height.
	 */
	public TextLayout[] getLayouts(FontRenderContext frc, 
		AttributedString attrString, float width, 
		int maxLineCount, float maxHeight) 
	{
		// If the program is not in editingMode, we want to remove all 
		// selection-related attributes before we create the layouts.
		// Otherwise, leave them intact.
		int selection1 = this.selection1;
		int selection2 = this.selection2;
		if (editingMode == false) {
			selection1 = -1;
			selection2 = -1;
		}
	
		TextLayout[] layouts = createLayouts(frc, attrString, width, 
			maxLineCount, maxHeight, selection1, selection2);
		
		if (justification > 0.0001) {
			layouts = TextBox.justify(layouts, justification, width);
		}
		return layouts;
	}
}
