package Wolf.widgits;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.LineMetrics;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

/**
 * A TextPane is a widgit that displays formatted text. It provides most of the
 * functionality of <code>javax.swing.text.JTextPane</code>. The most important
 * difference is that HTML is not supported, though RTF is. The keyboard and
 * mouse should look familiar.
 * 
 * @see javax.swing.text.JTextPane
 */
public class TextPane
		extends JComponent implements Scrollable {
	private static final long serialVersionUID = 42L;
	/**
	 * A marker indicating that no word or paragraph selection mode is in effect.
	 */
	private static final int UNSET = -1;
	/**
	 * An indicator that a point style selection is in effect.
	 */
	private static final int point = 1;
	/**
	 * An indicator that a word style selection is in effect.
	 */
	private static final int word = 2;
	/**
	 * An indicator that a paragraph style selection is in effect.
	 */
	private static final int paragraph = 3;
	/**
	 * If true, repaints will follow scroll pane's rotation through create of a
	 * <code>RotatablePanel</code>.
	 * 
	 * @see RotatablePanel
	 */
	private boolean carefulRepaint = false;
	/**
	 * The object responsible for formatted text editing.
	 */
	private TextDisplay display;
	/**
	 * A flag indicating that editing is allowed.
	 */
	private boolean editable = true;
	/**
	 * A cache for grapics context.
	 */
	private Graphics graphicsContext;
	/**
	 * The minimum height of this pane.
	 */
	private int minHeight = 0;
	/**
	 * A cache for preferred size.
	 */
	private Dimension preferredSize;
	/**
	 * A timer used to scroll the viewport when a selection is made with the mouse.
	 */
	private Timer scrollTimer;
	/**
	 * Indicates if we are in point, word, or paragraph selection mode.
	 */
	private int selectionKind;
	/**
	 * A flag indicating that the next change is significant.
	 */
	private boolean significantTextChange = true;
	/**
	 * A flag indicating that we are in the middle of making a selection with the
	 * mouse.
	 */
	private boolean selecting = false;
	/**
	 * Indicates where a selection started.
	 */
	private int selStart;
	/**
	 * The offset from the left edge of the display to the caret location. Set to
	 * -1 to indicate that it is undefined.
	 */
	private int upDownOffset = -1;
	/**
	 * The color of the caret.
	 */
	private Color caretColor = Color.black;
	/**
	 * A timer used to blink the caret.
	 */
	private Timer caretTimer;
	/**
	 * The x coordinate of the caret position.
	 */
	private int dotX;
	/**
	 * The top y coordinate of the caret position.
	 */
	private int dotY1;
	/**
	 * The bottom y coordinate of the caret position.
	 */
	private int dotY2;
	/**
	 * True when dot and mark coincide (a caret is shown), false when there is a
	 * selection between them.
	 */
	private boolean isCaret = true;
	/**
	 * An indication of whether we are in the show or hide phase of the caret
	 * blink.
	 */
	private boolean isCaretVisible = false;
	/**
	 * The x coordinate of the mark position.
	 */
	private int markX;
	/**
	 * The top y coordinate of the mark position.
	 */
	private int markY1;
	/**
	 * The bottom y coordinate of the mark position.
	 */
	private int markY2;
	/**
	 * The color used to indicate a selection.
	 */
	private Color selectionColor = Color.gray;
	/**
	 * A flag indicating if the caret should be shown.
	 */
	private boolean showCaret = true;

	/**
	 * The constructor.
	 */
	public TextPane() {
		super();
		display = new TextDisplay();
		display.addTextChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateObject();
				// The source of a text-change event is a Dimension that carries the selection in
				// its fields, with width as the start and height as the end. Line breaks are
				// recalculated before the selection is restored, so the restored offsets are
				// measured against the new layout.
				Dimension d = (Dimension) e.getSource();
				setSelectionStart(d.width);
				setSelectionEnd(d.height);
			}
		});
		display.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				updateCaret(e.getDot(), e.getMark());
				// After a caret move the next typed character starts a new undo step.
				significantTextChange = true;
			}
		});
		// A real JTextPane helps us to provide the Swing look and feel
		JTextComponent comp = new JTextPane();
		// The temporary JTextPane is only used to borrow the current look and feel's selection
		// color, caret color and blink rate.
		selectionColor = comp.getSelectionColor();
		caretColor = comp.getCaretColor();
		ActionListener caretListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				blinkCaret();
			}
		};
		caretTimer = new Timer(comp.getCaret().getBlinkRate(), caretListener);
		// Enabling these events makes the processXxxEvent overrides run even when no listeners are
		// registered.
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	protected void finalize()
			throws Throwable {
		caretTimer.stop();
	}

	public void addNotify() {
		super.addNotify();
		caretTimer.start();
	}

	public void removeNotify() {
		caretTimer.stop();
		super.removeNotify();
	}

	/**
	 * Add an interested party to the caret listener list.
	 */
	public void addCaretListener(CaretListener e) {
		display.addCaretListener(e);
	}

	/**
	 * Add a listener to the undo/redo list.
	 * 
	 * @see javax.swing.event.UndoableEditEvent
	 */
	public void addUndoableEditListener(UndoableEditListener l) {
		display.addUndoableEditListener(l);
	}

	/**
	 * Resume accumulation of undo events.
	 */
	public void allowUndo() {
		display.allowUndo();
	}

	/**
	 * Stop accumulation of undo events.
	 */
	public void blockUndo() {
		display.blockUndo();
	}

	/**
	 * Show the caret or mark for the specified period of time (blink rate).
	 */
	private void blinkCaret() {
		if (isCaret && (hasFocus() || isCaretVisible)) { // caret
			// The caret turns on only while focused and editable. If focus is lost while it is
			// shown, the next tick hides it and blinking stops.
			isCaretVisible = !isCaretVisible && hasFocus() && editable;
			repaint(dotX, dotY1, dotX + 1, dotY2 + 1);
		}
	}

	/**
	 * Convenience routine to delete the characters in the selection or the
	 * previous or next character if no selection.
	 */
	public void delete(boolean left) {
		int selStart = getSelectionStart();
		int selEnd = getSelectionEnd();
		if (selStart == selEnd) {
			if (left) { // backspace
				// Backspace at offset 0, or Delete at the end, leaves an empty range, so nothing
				// is removed.
				selStart = Math.max(0, selStart - 1);
			} else { // delete
				selEnd = Math.min(selEnd + 1, getLength());
			}
		}
		if (selStart != selEnd) {
			setSelectionStart(selStart);
			setSelectionEnd(selEnd);
			replaceSelection("", significantTextChange); //$NON-NLS-1$
			// After a deletion the next typed character starts a new undo step.
			significantTextChange = true;
		}
	}

	/**
	 * Return the attributes of the character that is just before the caret.
	 * 
	 * @see javax.swing.text.AttributeSet
	 */
	public AttributeSet getCharacterAttributes() {
		return display.getCharacterAttributes();
	}

	/**
	 * Return the attributes of the character at or following start (at least
	 * length number of characters with the same attributes).
	 * 
	 * @see javax.swing.text.AttributeSet
	 */
	public AttributeSet getCharacterAttributes(int start, int length) {
		return display.getCharacterAttributes(start, length);
	}

	/**
	 * Return -- an opaque representation of the metrics for all the fonts used
	 * across all the characters.
	 */
	public Object getFontUndoMetrics() {
		return display.getFontUndoMetrics();
	}

	/**
	 * Return the length of the pane.
	 */
	public int getLength() {
		return display.getLength();
	}

	/**
	 * Return a specific metric (anaysis of the fonts) for the display.
	 * 
	 * @see TextMetrics
	 */
	public TextMetrics getMetric(int index) {
		return display.getMetric(index);
	}

	/**
	 * Return the number of metrics in the display.
	 */
	public int getNumMetrics() {
		return display.getNumMetrics();
	}

	/**
	 * Return the paragraph attributes of the paragraph just before the caret.
	 * 
	 * @see javax.swing.text.AttributeSet
	 */
	public AttributeSet getParagraphAttributes() {
		return display.getParagraphAttributes();
	}

	/**
	 * Return the paragraph attributes of the paragraph at or following start
	 * (that is, at least length number of paragraphs with the same attributes).
	 * 
	 * @see javax.swing.text.AttributeSet
	 */
	public AttributeSet getParagraphAttributes(int start, int length) {
		return display.getParagraphAttributes(start, length);
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		// Before the first layout, the superclass size is used.
		if (preferredSize != null) {
			return preferredSize;
		}
		return super.getPreferredSize();
	}

	/**
	 * Forward paging returns the distance to the top of the first line that is not fully visible,
	 * so that line becomes the new top. For example, with 20-pixel lines, y=0 and height=50, line
	 * 2 spans 40..60 and is cut off, so 40 is returned.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation,
			int direction) {
		if (orientation == SwingConstants.HORIZONTAL) {
			return visibleRect.width;
		}
		// Before the first layout there are no line heights, so a whole viewport height is used.
		if (preferredSize == null) {
			return visibleRect.height;
		}
		int lines = display.getNumLines();
		int vOffset = 0;
		if (direction > 0) { // scroll forward
			for (int i = 0; i < lines; i++) {
				int height = display.getHeight(i);
				if (vOffset + height > visibleRect.y + visibleRect.height) {
					return vOffset - visibleRect.y;
				}
				vOffset += height;
			}
		}
		// Backward paging starts at the first line that begins at or below the visible top. It
		// then takes earlier lines while they still fit in the remaining space. For example, with
		// 20-pixel lines, y=100 and height=50, the size goes 50 → 30 → 10, and 40 is returned.
		for (int i = 0; i < lines; i++) {
			if (vOffset >= visibleRect.y) {
				// first line of past page
				int size = visibleRect.height - (vOffset - visibleRect.y);
				while (i > 0 && display.getHeight(i) < size) {
					// add line to past page
					size -= display.getHeight(i--);
				}
				return visibleRect.height - size;
			}
			vOffset += display.getHeight(i);
		}
		return visibleRect.height;
	}

	/**
	 * Returns false to indicate that the height of the viewport does not
	 * determine the height of the text or word wrap is not in effect (return
	 * preferred width is width of longest line).
	 */
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	/**
	 * Returns true to indicate that the width of the viewport determines the
	 * width of the text and word wrap is in effect (return preferred width is
	 * viewport's width, not longest line).
	 */
	public boolean getScrollableTracksViewportWidth() {
		// Text wraps to the viewport width, so no horizontal scrolling is needed.
		return true;
	}

	/**
	 * Unit scrolling moves by whole lines so the view comes to rest on a line boundary. Before the
	 * first layout, and for horizontal scrolling, a fixed 10 pixels is used.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation,
			int direction) {
		if (preferredSize == null || orientation == SwingConstants.HORIZONTAL) {
			return 10;
		}
		int lines = display.getNumLines();
		int vOffset = 0;
		if (direction > 0) { // scroll forward
			for (int i = 0; i < lines; i++) {
				int height = display.getHeight(i);
				if (vOffset + height > visibleRect.y) {
					// This is the amount needed to bring the next line's top to the view top. For
					// example, with 20-pixel lines and y=25, line 1 spans 20..40, so 15 is
					// returned and the view lands at 40.
					return height - (visibleRect.y - vOffset);
				}
				vOffset += height;
			}
		}
		// scroll backward
		for (int i = 0; i < lines; i++) {
			if (vOffset >= visibleRect.y) {
				if (i == 0) {
					return 0;
				}
				// This is the amount needed to bring the previous line's top to the view top. For
				// example, with 20-pixel lines and y=25, it returns 20-(40-25)=5, which lands at
				// 20. When the first line is already at the top, 0 is returned.
				return display.getHeight(i - 1) - (vOffset - visibleRect.y);
			}
			vOffset += display.getHeight(i);
		}
		return 10;
	}

	/**
	 * Return the selected text.
	 */
	public String getSelectedText() {
		return display.getSelectedText();
	}

	/**
	 * Return the end of the selection.
	 */
	public int getSelectionEnd() {
		return display.getSelectionEnd();
	}

	/**
	 * Return the start of the selection.
	 */
	public int getSelectionStart() {
		return display.getSelectionStart();
	}

	/**
	 * Return the text in the specified range.
	 */
	public String getText(int start, int end) {
		return display.getText(start, end);
	}

	/**
	 * Get the showCaret flag.
	 */
	public boolean isCaretShowing() {
		return showCaret;
	}

	/**
	 * Answer the bounding box of the glyph representing the given position in
	 * the model.
	 */
	public Rectangle modelToView(int pos) {
		// There is no geometry before the first paint, so null is returned. Callers that scroll
		// check for it.
		if (graphicsContext == null) {
			return null;
		}
		int lineIndex = display.getLineIndex(pos);
		int vOffset = 0; // offset from top of document
		for (int i = 0; i < lineIndex; i++) {
			vOffset += display.getHeight(i);
		}
		int index = 0;
		TextDisplay.LineInfo line = display.getLine(lineIndex, index++);
		int hOffset = 0;
		int height = 0;
		// A line with no runs, such as an empty document, is given the height of the current font
		// at x=0.
		if (line == null) {
			FontMetrics fm = graphicsContext.getFontMetrics();
			height = fm.getHeight();
		} else {
			// A centred or right-aligned line needs the sum of its run widths before any x can be
			// known. For example, a display width of 400 and runs of 100 and 60 give a centred
			// start of (400-160)/2 = 120.
			if (line.metrics.alignment != StyleConstants.ALIGN_LEFT) {
				// get whole line for alignment calculation
				int width = 0;
				while (line != null) {
					width += line.hOffset;
					line = display.getLine(lineIndex, index++);
				}
				index = 0;
				line = display.getLine(lineIndex, index++);
				switch (line.metrics.alignment) {
					case StyleConstants.ALIGN_CENTER:
						hOffset = (display.getWidth() - width) / 2;
						break;
					case StyleConstants.ALIGN_RIGHT:
						hOffset = display.getWidth() - width;
						break;
				}
			}
			// pos becomes relative to the start of its line. Character widths are then summed run
			// by run, switching font metrics at each run boundary.
			pos -= display.getLineOffset(lineIndex);
			// count off the leading characters
			FontMetrics fm = graphicsContext.getFontMetrics(line.metrics.font);
			while (line != null && pos > 0) {
				int chPos = 0;
				while (chPos < line.text.length() && pos > 0) {
					hOffset += fm.charWidth(line.text.charAt(chPos++));
					pos--;
				}
				if (pos > 0) {
					line = display.getLine(lineIndex, index++);
					if (line != null) {
						fm = graphicsContext.getFontMetrics(line.metrics.font);
					}
				}
			}
			height = display.getHeight(lineIndex);
		}
		return new Rectangle(hOffset, vOffset, 1, height);
	}

	/**
	 * Move the selection down one line.
	 * 
	 * @param shift
	 *          true if this was a shift key (cause a selection)
	 */
	private void moveDown(boolean shift) {
		Rectangle r = modelToView(getSelectionEnd());
		// upDownOffset keeps the original column across a run of vertical moves. Horizontal moves
		// and typing reset it to -1.
		if (upDownOffset == -1) {
			upDownOffset = r.x;
		}
		if (shift) { // shift key extends selection
			// The target is one pixel below the bottom of the current line.
			int pos = viewToModel(new Point(upDownOffset, r.y + r.height + 1));
			if (selStart < pos) {
				setSelectionStart(selStart);
				setSelectionEnd(pos);
			} else {
				setSelectionStart(pos);
				setSelectionEnd(selStart);
			}
			showCursor(pos);
		} else {
			int line = display.getLineIndex(getSelectionStart());
			if (line + 1 < display.getNumLines()) { // not last line - move
																							// down

				int pos = viewToModel(new Point(upDownOffset, r.y + r.height + 1));
				setSelectionStart(pos);
				setSelectionEnd(pos);
				showCursor(pos);
			}
		}
	}

	/**
	 * Move the selection to the end of the text.
	 * 
	 * @param shift
	 *          true if this was a shift key (cause a selection)
	 */
	private void moveEnd(boolean shift) {
		int pos = display.getLength();
		if (shift) {
			if (selStart < pos) {
				setSelectionStart(selStart);
				setSelectionEnd(pos);
			} else {
				setSelectionStart(pos);
				setSelectionEnd(selStart);
			}
		} else {
			setSelectionStart(pos);
			setSelectionEnd(pos);
		}
		showCursor(pos);
	}

	/**
	 * Move the selection to the top of the text.
	 * 
	 * @param shift
	 *          true if this was a shift key (cause a selection)
	 */
	private void moveHome(boolean shift) {
		if (shift) { // shift key extends selection
			if (selStart < 0) {
				setSelectionStart(selStart);
				setSelectionEnd(0);
			} else {
				setSelectionStart(0);
				setSelectionEnd(selStart);
			}
		} else {
			setSelectionStart(0);
			setSelectionEnd(0);
		}
		showCursor(0);
	}

	/**
	 * Move the selection left one character or word.
	 * 
	 * @param shift
	 *          true if this was a shift key (cause a selection)
	 * @param option
	 *          true if this was an option key (characters or words)
	 */
	private void moveLeft(boolean shift, boolean option) {
		upDownOffset = -1;
		int pos = 0;
		if (option) {
			if (shift) { // option-shift key extends selection to previous word
				if (getSelectionEnd() == selStart) {
					pos = display.wordStart(getSelectionStart());
					setSelectionStart(pos);
				} else {
					pos = display.wordStart(getSelectionEnd());
					setSelectionEnd(pos);
				}
			} else { // option key moves to previous word
				pos = display.wordStart(getSelectionEnd());
				setSelectionStart(pos);
				setSelectionEnd(pos);
			}
		} else {
			if (shift) {
				if (getSelectionEnd() == selStart) {
					pos = getSelectionStart() - 1;
					setSelectionStart(pos);
				} else {
					pos = getSelectionEnd() - 1;
					setSelectionEnd(getSelectionEnd() - 1);
				}
			} else {
				pos = getSelectionStart() - 1;
				setSelectionStart(pos);
				setSelectionEnd(pos);
			}
		}
		showCursor(pos);
	}

	/**
	 * Move the selection right one character or word.
	 * 
	 * @param shift
	 *          true if this was a shift key (cause a selection)
	 * @param option
	 *          true if this was an option key (characters or words)
	 */
	private void moveRight(boolean shift, boolean option) {
		upDownOffset = -1;
		int pos = 0;
		if (option) {
			if (shift) {
				if (getSelectionStart() == selStart) {
					pos = display.wordEnd(getSelectionEnd());
					setSelectionEnd(display.wordEnd(getSelectionEnd()));
				} else {
					pos = display.wordEnd(getSelectionStart());
					setSelectionStart(display.wordEnd(getSelectionStart()));
				}
			} else { // option key moves caret to next word
				pos = display.wordEnd(getSelectionEnd());
				setSelectionStart(pos);
				setSelectionEnd(pos);
			}
		} else {
			if (shift) { // shift key extends selection to next character
				if (getSelectionStart() == selStart) {
					pos = getSelectionEnd() + 1;
					setSelectionEnd(getSelectionEnd() + 1);
				} else {
					pos = getSelectionStart() + 1;
					setSelectionStart(getSelectionStart() + 1);
				}
			} else {
				pos = getSelectionEnd() + 1;
				setSelectionStart(pos);
				setSelectionEnd(pos); // no key moves selection to next character
			}
		}
		showCursor(pos);
	}

	/**
	 * Move the caret down a page.
	 * 
	 * @param shift
	 *          true if shift key (cause selection)
	 */
	private void moveToBOP(boolean shift) {
		Rectangle viewRect = getVisibleRect();
		if (getParent() instanceof JViewport) {
			JViewport viewport = (JViewport) getParent();
			viewRect = viewport.getViewRect();
		}
		Rectangle r = modelToView(getSelectionEnd());
		if (upDownOffset == -1) {
			upDownOffset = r.x;
		}
		showCursor(getSelectionEnd());
		int cursorLine = display.getLineIndex(getSelectionEnd());
		// The bottom visible line is found from the viewport's last row, expressed in pane
		// coordinates.
		int bottomLine = display.getLineIndex(viewToModel(new Point(0,
				viewRect.height - getY())));
		int pos = 0;
		// When the caret is already on the bottom visible line, the target moves down by a page.
		// It is clamped so it never goes below the pane.
		if (cursorLine == bottomLine) { // bottom of page already - scroll
			int delta = getScrollableBlockIncrement(viewRect,
					SwingConstants.VERTICAL,
					1);
			pos = viewToModel(new Point(upDownOffset,
					Math.min(getHeight(), viewRect.height - getY() + delta)));
		} else { // move to bottom of page
			pos = viewToModel(new Point(upDownOffset, viewRect.height - getY()));
		}
		if (shift) { // extend selection
			if (getSelectionStart() != selStart) {
				setSelectionStart(selStart);
			}
		} else { // clear selection
			setSelectionStart(pos);
		}
		setSelectionEnd(pos);
		showCursor(pos);
	}

	/**
	 * Move the caret to the end of the line.
	 * 
	 * @param shift
	 *          true if shift key (cause selection)
	 */
	private void moveToEOL(boolean shift) {
		upDownOffset = -1;
		int pos = 0;
		if (shift) {
			int line = display.getLineIndex(getSelectionEnd());
			if (line + 1 < display.getNumLines()) {
				pos = display.getLineOffset(line + 1);
			} else {
				pos = display.getLength();
			}
			if (getSelectionStart() == selStart) {
				setSelectionEnd(pos);
			} else {
				setSelectionStart(selStart);
				setSelectionEnd(pos);
			}
		} else {
			pos = getSelectionStart();
			int line = display.getLineIndex(pos);
			if (line + 1 < display.getNumLines()) {
				// One before the next line's start places the caret before the line break. With
				// shift, the selection instead extends to the next line's start.
				pos = display.getLineOffset(line + 1) - 1;
			} else {
				pos = display.getLength();
			}
			setSelectionStart(pos);
			setSelectionEnd(pos);
		}
		showCursor(pos);
	}

	/**
	 * Move the caret to the beginning of the line.
	 * 
	 * @param shift
	 *          true if shift key (cause selection)
	 */
	private void moveToSOL(boolean shift) {
		upDownOffset = -1;
		int pos = 0;
		if (shift) {
			if (getSelectionEnd() == selStart) {
				int line = display.getLineIndex(getSelectionStart());
				pos = display.getLineOffset(line);
				setSelectionStart(pos);
			} else {
				int line = display.getLineIndex(getSelectionStart());
				pos = display.getLineOffset(line);
				setSelectionStart(pos);
				setSelectionEnd(selStart);
			}
		} else {
			int line = display.getLineIndex(getSelectionStart());
			pos = display.getLineOffset(line);
			setSelectionStart(pos);
			setSelectionEnd(pos);
		}
		showCursor(pos);
	}

	/**
	 * Move the caret to the top of the page.
	 * 
	 * @param shift
	 *          true if shift key (cause selection)
	 */
	private void moveToTOP(boolean shift) {
		Rectangle r = modelToView(getSelectionEnd());
		if (upDownOffset == -1) {
			upDownOffset = r.x;
		}
		showCursor(getSelectionStart());
		int cursorLine = display.getLineIndex(getSelectionStart());
		// 1 - getY() is the first visible pixel row, in pane coordinates.
		int topLine = display.getLineIndex(viewToModel(new Point(0, 1 - getY())));
		int pos = 0;
		if (cursorLine == topLine) { // top of page already - scroll
			Rectangle viewRect = getVisibleRect();
			if (getParent() instanceof JViewport) {
				JViewport viewport = (JViewport) getParent();
				viewRect = viewport.getViewRect();
			}
			int delta = getScrollableBlockIncrement(viewRect,
					SwingConstants.VERTICAL,
					-1);
			pos = viewToModel(new Point(upDownOffset, Math.max(0, 1 - getY()
					- delta)));
		} else { // move to top of page
			pos = viewToModel(new Point(upDownOffset, 1 - getY()));
		}
		setSelectionStart(pos);
		if (shift) { // extend selection
			if (getSelectionEnd() != selStart) {
				setSelectionEnd(selStart);
			}
		} else { // clear selection
			setSelectionEnd(pos);
		}
		showCursor(pos);
	}

	/**
	 * Move the selection up one line.
	 * 
	 * @param shift
	 *          true if this was a shift key (cause a selection)
	 */
	private void moveUp(boolean shift) {
		Rectangle r = modelToView(getSelectionEnd());
		if (upDownOffset == -1) {
			upDownOffset = r.x;
		}
		int pos = 0;
		if (shift) {
			// The target is one pixel above the top of the current line.
			pos = viewToModel(new Point(upDownOffset, r.y - 1));
			if (selStart < pos) {
				setSelectionStart(selStart);
				setSelectionEnd(pos);
			} else {
				setSelectionStart(pos);
				setSelectionEnd(selStart);
			}
		} else {
			int line = display.getLineIndex(getSelectionEnd());
			if (line > 0) { // not top - move up
				pos = viewToModel(new Point(upDownOffset, r.y - 1));
				setSelectionStart(pos);
				setSelectionEnd(pos);
			}
		}
		showCursor(pos);
	}

	/**
	 * Draw the text, selection if any, and caret if needed on the curent
	 * graphics context.
	 */
	protected void paintComponent(Graphics g) {
		// The graphics context must be saved, and the text laid out, before anything is measured
		// or drawn.
		setGraphicsContext(g);
		// first, clear to background
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		Rectangle clip = g.getClipBounds();
		// second, draw selection
		if (showCaret && isCaretVisible && !isCaret && hasFocus() && editable) {
			g.setColor(selectionColor);
			// A selection on one line is a single band. A selection over several lines is painted
			// as three bands: from dot to the right edge, full width between the two lines, and
			// from the left edge to mark.
			if (dotY1 == markY1) { // same line (only rectangle)
				g.fillRect(dotX, dotY1, markX - dotX, dotY2 - dotY1);
			} else { // from dot to end of first line (possibly several
								// rectangles)
				g.fillRect(dotX, dotY1, getWidth() - dotX, dotY2 - dotY1);
				// from beginning of last line to mark (possibly several rectangles)
				g.fillRect(0, dotY2, getWidth(), markY1 - dotY2);
				g.fillRect(0, markY1, markX, markY2 - markY1);
			}
		}
		// next, draw text
		g.setColor(Color.black);
		int lines = display.getNumLines();
		int vOffset = 0;
		for (int i = 0; i < lines; i++) {
			// Lines above the clip are skipped, but their heights are still added so the later
			// lines are drawn at the right y.
			if (clip != null && vOffset + display.getHeight(i) < clip.y) {
				vOffset += display.getHeight(i);
				continue;
			}
			int index = 0;
			TextDisplay.LineInfo line = display.getLine(i, index++);
			int hOffset = 0;
			if (line.metrics.alignment != StyleConstants.ALIGN_LEFT) {
				// get whole line for alignment calculation
				int width = 0;
				while (line != null) {
					width += line.hOffset;
					line = display.getLine(i, index++);
				}
				index = 0;
				line = display.getLine(i, index++);
				switch (line.metrics.alignment) {
					case StyleConstants.ALIGN_CENTER:
						hOffset = (display.getWidth() - width) / 2;
						break;
					case StyleConstants.ALIGN_RIGHT:
						hOffset = display.getWidth() - width;
						break;
				}
			}
			while (line != null) {
				String text = line.text;
				// The trailing newline is dropped so that no glyph is drawn for the line break.
				if (text.endsWith("\n")) { //$NON-NLS-1$
					text = text.substring(0, text.length() - 1);
				}
				g.setFont(line.metrics.font);
				g.setColor(line.metrics.color);
				// The baseline is the top of the line plus the line's ascent, which is shared by
				// all runs on that line.
				g.drawString(text, hOffset, vOffset + display.getAscent(i));
				if (line.metrics.underline) {
					// compute underline offset and thickness
					LineMetrics lm = g.getFontMetrics(line.metrics.font)
							.getLineMetrics(line.text, g);
					int uOffset = vOffset + display.getAscent(i) + 1
							+ (int) lm.getUnderlineOffset();
					int thickness = Math.max(1, (int) lm.getUnderlineThickness());
					// The underline is drawn as one 1-pixel line per whole unit of thickness, and
					// at least one, across the full width of the run.
					for (int t = 0; t < thickness; t++) {
						g.drawLine(hOffset,
								uOffset + t,
								hOffset + line.hOffset,
								uOffset + t);
					}
				}
				hOffset += line.hOffset;
				line = display.getLine(i, index++);
			}
			vOffset += display.getHeight(i);
			// Painting stops once the lines have passed the bottom of the clip.
			if (clip != null && vOffset > clip.y + clip.height) {
				break;
			}
		}
		// The caret is drawn last so that it sits on top of the text.
		if (showCaret && isCaretVisible && isCaret && editable) {
			g.setColor(caretColor);
			g.drawLine(dotX, dotY1, dotX, dotY2);
		}
	}

	/**
	 * Process focus gained and focus lost events.
	 */
	protected void processFocusEvent(FocusEvent e) {
		// The selection is painted only while the pane has focus, so gaining or losing focus must
		// redraw it.
		if (isCaretVisible && !isCaret) {
			repaint();
		}
		super.processFocusEvent(e);
	}

	/**
	 * Process key press and release events.
	 */
	protected void processKeyEvent(KeyEvent e) {
		// This is the platform's menu shortcut key. Combinations using it are handled on press but
		// are not consumed.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		boolean shift = (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
		boolean option = (e.getModifiers() & KeyEvent.ALT_MASK) != 0;
		// The anchor is re-taken only when there is no selection. A run of shift-moves therefore
		// keeps extending from the same fixed end.
		if (getSelectionStart() == getSelectionEnd()) {
			selStart = getSelectionStart();
		}
		if ((e.getModifiers() & mask) != 0) { // command keys (mask is ctrl in
																					// windows)
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_LEFT: // command-left arrow (beginning of
																	// line)
						moveToSOL(shift);
						break;
					case KeyEvent.VK_UP: // command-up arrow (top of page)
						moveToTOP(shift);
						break;
					case KeyEvent.VK_RIGHT: // command-right arrow (end of line)
						moveToEOL(shift);
						break;
					case KeyEvent.VK_DOWN: // command-down arrow (bottom of page)
						moveToBOP(shift);
						break;
					case KeyEvent.VK_A: // select all
						display.selectAll();
						break;
				}
			}
		} else {
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_BACK_SPACE: // backspace
						delete(true);
						e.consume();
						break;
					case KeyEvent.VK_PAGE_UP: // top of page
						moveToTOP(shift);
						e.consume();
						break;
					case KeyEvent.VK_PAGE_DOWN: // bottom of page
						moveToBOP(shift);
						e.consume();
						break;
					case KeyEvent.VK_END: // end of text
						moveEnd(shift);
						e.consume();
						break;
					case KeyEvent.VK_HOME: // top of text
						moveHome(shift);
						e.consume();
						break;
					case KeyEvent.VK_LEFT: // left arrow
						moveLeft(shift, option);
						e.consume();
						break;
					case KeyEvent.VK_UP: // up arrow
						moveUp(shift);
						e.consume();
						break;
					case KeyEvent.VK_RIGHT: // right arrow
						moveRight(shift, option);
						e.consume();
						break;
					case KeyEvent.VK_DOWN: // down arrow
						moveDown(shift);
						e.consume();
						break;
					case KeyEvent.VK_DELETE: // delete
						delete(false);
						e.consume();
						break;
				}
			} else if (e.getID() == KeyEvent.KEY_TYPED) {
				// Control characters are filtered out, except tab (9), line feed (10) and carriage
				// return (13), which can be typed into the text. DEL (127) is filtered too,
				// because Backspace and Delete are already handled on KEY_PRESSED.
				boolean specialKey = e.getKeyChar() == 127
						|| e.getKeyChar() < 9
						|| e.getKeyChar() > 10 && e.getKeyChar() < 13
						|| e.getKeyChar() > 13 && e.getKeyChar() < 32;
				if (!e.isActionKey() && !specialKey) {
					// typed character
					char ch = e.getKeyChar();
					if (ch != KeyEvent.CHAR_UNDEFINED) {
						// Undo grouping works like this. The first character typed after a
						// deletion, a style change or a caret move, or into an empty pane, is significant, and the characters
						// after it are not. For example, typing "abc" into an empty pane marks
						// only 'a' as significant, so the three characters form one undo step.
						significantTextChange = significantTextChange || display.getLength() == 0;
						replaceSelection(e.getKeyChar(), significantTextChange);
						significantTextChange = false;
						upDownOffset = -1; // nix the up/down caret constraint
						e.consume();
					}
				}
			}
		}
		// Every event is passed on to the superclass, whether or not it was consumed above.
		super.processKeyEvent(e);
	}

	/**
	 * Process mouse click events.
	 */
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			int pos = viewToModel(e.getPoint());
			// Every press first collapses the selection to the click point. Word or paragraph
			// expansion then grows outward from there.
			setCaretPosition(pos); // show caret (click moves it to point of click)
			boolean shift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
			// The click count is taken modulo 3. Counts 1, 2 and 3 select by point, word and
			// paragraph, and counts 4, 5 and 6 cycle back through single, double and triple.
			switch (e.getClickCount() % 3) {
				case 0: // triple (and quadruple and quintuple)
					if (shift) {
						selectTo(viewToModel(e.getPoint()));
					} else {
						display.extendSelectionToParagraph();
						selectionKind = paragraph;
					}
					break;
				case 1: // single
					if (shift) {
						selectTo(viewToModel(e.getPoint()));
					} else {
						selectionKind = point;
					}
					break;
				case 2: // double
					if (shift) {
						selectTo(viewToModel(e.getPoint()));
					} else {
						display.extendSelectionToWord();
						selectionKind = word;
					}
					break;
			}
			if (!shift) { // new selection
				// selStart is the anchor for the drag. Later calls to selectTo order the anchor
				// and the moving end so that start is never after end.
				selStart = viewToModel(e.getPoint());
				selecting = true;
			}
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			if (selecting) {
				selecting = false;
				if (scrollTimer != null) {
					scrollTimer.stop();
					scrollTimer = null;
				}
				selectTo(viewToModel(e.getPoint()));
			}
		}
	}

	/**
	 * Process mouse drag (or mouse moved while pressed) events.
	 */
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		if (selecting) { // scroll the display if out of bounds
			// Each motion event replaces the auto-scroll timer, so at most one timer runs. That
			// timer repeats with the last point seen outside the view.
			if (scrollTimer != null) {
				scrollTimer.stop();
				scrollTimer = null;
			}
			JScrollBar vScroll = null;
			Rectangle viewRect = getVisibleRect();
			if (getParent() instanceof JViewport) {
				JViewport viewport = (JViewport) getParent();
				viewRect = viewport.getViewRect();
				if (viewport.getParent() instanceof JScrollPane) {
					JScrollPane scrollPane = (JScrollPane) viewport.getParent();
					vScroll = scrollPane.getVerticalScrollBar();
				}
			}
			// The timer keeps this point for its repeated ticks.
			final Point p = (Point) e.getPoint().clone();
			// getY() is zero or negative when the view is scrolled, so -getY() is the first
			// visible row in pane coordinates. For example, with getY()=-200 and a view height of
			// 300, the in-bounds band is y=200..500.
			if (p.y >= -getY() && p.y <= viewRect.height - getY()) {
				// in the normal range, just adjust the selection pointions
				selectTo(viewToModel(p));
			} else { // out of bounds, start timer and auto-scroll
				final int finalScrollAmount;
				int scrollAmount = 0;
				if (p.y < -getY()) { // above the first line
					if (vScroll != null) {
						// A drag of more than 25 pixels beyond an edge scrolls by a page. A
						// smaller overshoot scrolls by a line. Without a vertical scroll bar the
						// amount stays 0, and the selection only extends to the edge.
						if (p.y + getY() < -25) {
							// more than 25 pixels past first line - scroll up one block
							scrollAmount = -2;
						} else {
							// scroll up one line
							scrollAmount = -1;
						}
					}
				} else if (p.y > viewRect.height - getY()) {
					// below the last line
					if (vScroll != null) {
						if (p.y - (viewRect.height - getY()) > 25) {
							scrollAmount = 2;
						} else {
							// scroll down one line
							scrollAmount = 1;
						}
					}
				}
				scrollSelectTo(p, scrollAmount); // extend the selection to the first
																					// or last line
				finalScrollAmount = scrollAmount;
				ActionListener listener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (selecting) {
							scrollSelectTo(p, finalScrollAmount);
						}
					}
				};
				scrollTimer = new Timer(100, listener); // 10 per second
				scrollTimer.start();
			}
		}
	}

	/**
	 * Read text with RTF formating into the document.
	 * 
	 * @param in
	 *          the InputStream to read text and formatting from
	 * @exception IOException
	 *              if a read error occurs
	 */
	public void readRTF(InputStream in)
			throws IOException {
		display.readRTF(in);
		repaint();
	}

	/**
	 * Paint only if parent is viewport (allows use of RotatablePanel to rotate
	 * image).
	 */
	public void repaint() {
		// With carefulRepaint on and the pane inside a JScrollPane, the enclosing RotatablePanel
		// repaints instead of this component. When the scroll pane's parent is anything else,
		// nothing is repainted here.
		if (carefulRepaint && (getParent() instanceof JViewport)) {
			JViewport viewport = (JViewport) getParent();
			if (viewport.getParent() instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) viewport.getParent();
				if (scrollPane.getParent() instanceof RotatablePanel) {
					// this only works if it's in a RotatablePanel
					RotatablePanel rPanel = (RotatablePanel) scrollPane.getParent();
					rPanel.repaint();
				}
				return;
			}
		}
		super.repaint();
	}

	/**
	 * Paint only the rectanglar bounded by the arguments on the graphic context
	 * if it's a viewport (allows use of <code>RotatablePanel</code> to rotate
	 * image).
	 * 
	 * @see RotatablePanel
	 */
	public void repaint(int x, int y, int width, int height) {
		super.repaint(x, y, width, height);
		if (carefulRepaint && (getParent() instanceof JViewport)) {
			JViewport viewport = (JViewport) getParent();
			if (viewport.getParent() instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) viewport.getParent();
				JRootPane root = scrollPane.getRootPane();
				if (root != null) {
					// The rectangle is moved into root pane coordinates by adding the offsets of
					// this pane, the viewport and the scroll pane.
					x += getX() + viewport.getX() + scrollPane.getX();
					y += getY() + viewport.getY() + scrollPane.getY();
					root.repaint(x, y, width, height);
				}
			}
		}
	}

	/**
	 * Replace the current selection with the specified character.
	 * 
	 * @param ch
	 *          the character to replace the selection with
	 * @param isSignificant
	 *          indicates if this change is significimant for the undo mechanism
	 */
	public void replaceSelection(char ch, boolean isSignificant) {
		if (editable) {
			display.replaceSelection(ch, isSignificant);
			updateView();
			showCursor(getSelectionStart());
			repaint();
		}
	}

	/**
	 * Replace the current selection with the specified string.
	 * 
	 * @param text
	 *          the text to replace the selection with
	 * @param isSignificant
	 *          indicates if this change is significimant for the undo mechanism
	 */
	public void replaceSelection(String text, boolean isSignificant) {
		if (editable) {
			display.replaceSelection(text, isSignificant);
			updateView();
			showCursor(getSelectionStart());
			repaint();
		}
	}

	/**
	 * Scroll the selection up or down a line.
	 * 
	 * @param p
	 *          the mouse location shifted to the adjacent line
	 * @param scroll
	 *          +-1 for lines, +-2 for blocks
	 */
	private void scrollSelectTo(Point p, int scroll) {
		// The copy keeps the timer's captured point unchanged when y is clamped below.
		p = (Point) p.clone();
		JScrollBar vScroll = null;
		Rectangle viewRect = getVisibleRect();
		if (getParent() instanceof JViewport) {
			JViewport viewport = (JViewport) getParent();
			viewRect = viewport.getViewRect();
			if (viewport.getParent() instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) viewport.getParent();
				vScroll = scrollPane.getVerticalScrollBar();
			}
		}
		if (scroll < 0) {
			if (vScroll != null) {
				int delta = 0;
				if (scroll == -1) { // scroll up one line
					delta = getScrollableUnitIncrement(viewRect, SwingConstants.VERTICAL, -1);
				} else { // scroll up one page
					delta = getScrollableBlockIncrement(viewRect,
							SwingConstants.VERTICAL,
							-1);
				}
				vScroll.setValue(vScroll.getValue() - delta);
			}
			// After scrolling, the target is pinned to the viewport edge, so the selection grows
			// by whatever has just scrolled into view.
			p.y = -getY(); // top of viewport
		} else if (scroll > 0) {
			if (vScroll != null) {
				int delta = 0;
				if (scroll == 1) { // scroll down one line
					delta = getScrollableUnitIncrement(viewRect, SwingConstants.VERTICAL, 1);
				} else { // scroll down one page
					delta = getScrollableBlockIncrement(viewRect,
							SwingConstants.VERTICAL,
							1);
				}
				vScroll.setValue(vScroll.getValue() + delta);
			}
			p.y = viewRect.height - getY(); // bottom of viewport
		}
		selectTo(viewToModel(p));
	}

	/**
	 * Set the selection to span the specified range.
	 */
	public void select(int selStart, int selEnd) {
		setSelectionStart(selStart);
		setSelectionEnd(selEnd);
	}

	/**
	 * Select all the text.
	 */
	public void selectAll() {
		setSelectionStart(0);
		setSelectionEnd(Integer.MAX_VALUE);
	}

	/**
	 * Extend the selection to the location specified.
	 */
	public void selectTo(int selEnd) {
		// The anchor and the new end are ordered so that start never exceeds end. The result is
		// then widened to whole words or paragraphs, according to the kind of the last click.
		if (selEnd < selStart) {
			setSelectionStart(selEnd);
			setSelectionEnd(selStart);
		} else {
			setSelectionStart(selStart);
			setSelectionEnd(selEnd);
		}
		switch (selectionKind) {
			case word:
				display.extendSelectionToWord();
				break;
			case paragraph:
				display.extendSelectionToParagraph();
				break;
		}
	}

	/**
	 * Set the carefulRepaint flag.
	 */
	public void setCarefulRepaint(boolean carefulRepaint) {
		this.carefulRepaint = carefulRepaint;
	}

	/**
	 * Set the caret color.
	 */
	public void setCaretColor(Color color) {
		caretColor = color;
		updateCaret(display.getSelectionStart(), display.getSelectionEnd());
	}

	/**
	 * Set the caret position.
	 */
	public void setCaretPosition(int pos) {
		setSelectionStart(pos);
		setSelectionEnd(pos);
	}

	/**
	 * Set the attributes to use for inserted text. Any attributes defined in the
	 * <code>AttributeSet</code> supplied replace attributes defined in the
	 * <code>AttributeSet</code> currently in the pane.
	 * 
	 * @param attr
	 *          the attributes
	 * @param isSignificant
	 *          indicates if this change is significimant for the undo mechanism
	 */
	public void setCharacterAttributes(AttributeSet attr, boolean isSignificant) {
		if (editable) {
			setCharacterAttributes(getSelectionStart(), getSelectionEnd()
					- getSelectionStart(), attr, isSignificant);
		}
	}

	/**
	 * Set the attributes for a range. Any attributes defined in the
	 * <code>AttributeSet</code> supplied replace attributes defined in the
	 * <code>AttributeSet</code> currently in the pane.
	 * 
	 * @param start
	 *          the beginning of the range
	 * @param length
	 *          the length of the range
	 * @param attr
	 *          the attributes
	 * @param isSignificant
	 *          indicates if this change is significimant for the undo mechanism
	 */
	public void setCharacterAttributes(int start,
			int length,
			AttributeSet attr,
			boolean isSignificant) {
		if (editable) {
			display.setCharacterAttributes(start, length, attr, isSignificant);
			// After a style change the next typed character starts a new undo step.
			significantTextChange = true;
			// The view is only reflowed after the first paint has supplied a graphics context.
			if (graphicsContext != null) {
				updateView();
			}
			// Repaint is skipped for a zero-length range.
			if (length > 0) {
				repaint();
			}
		}
	}

	/**
	 * Set the editable flag for this pane.
	 */
	public void setEditable(boolean flag) {
		editable = flag;
	}

	/**
	 * Save the current graphics context if it's different.
	 */
	private void setGraphicsContext(Graphics g) {
		boolean changed = false;
		if (g != null) {
			if (graphicsContext == null) {
				changed = true;
			}
			graphicsContext = g;
		}
		if (graphicsContext != null) {
			// Reflowing is only needed on the first paint or when the width has changed.
			// preferredSize.width records the width of the last layout, so a resize from 400 to
			// 300 triggers a re-wrap.
			if (preferredSize == null || preferredSize.width != getWidth()) {
				changed = true;
			}
		}
		if (changed) {
			display.setGraphicsContext(graphicsContext, getWidth());
			updateView();
		}
	}

	/**
	 * Set the minimum height for this pane.
	 */
	public void setMinimumHeight(int height) {
		if (height != minHeight) {
			minHeight = height;
			updateView();
		}
	}

	/**
	 * Set the attributes for the paragraph(s). Any attributes defined in the
	 * <code>AttributeSet</code> supplied replace attributes defined in the
	 * <code>AttributeSet</code> currently in the pane.
	 * 
	 * @param attr
	 *          the attributes
	 * @param isSignificant
	 *          indicates if this change is significimant for the undo mechanism
	 */
	public void setParagraphAttributes(AttributeSet attr, boolean isSignificant) {
		if (editable) {
			// A caret with no selection still counts as a length of 1, so the paragraph containing
			// the caret is changed; a caret after the last character is in the last paragraph.
			setParagraphAttributes(Math.min(getSelectionStart(), Math.max(0, getLength() - 1)),
					Math.max(1, getSelectionEnd() - getSelectionStart()),
					attr,
					isSignificant);
			if (graphicsContext != null) {
				updateView();
			}
			if (getLength() > 0) {
				repaint();
			}
		}
	}

	/**
	 * Set the attributes for the paragraphs in the specified range. Any
	 * attributes defined in the <code>AttributeSet</code> supplied replace
	 * attributes defined in the <code>AttributeSet</code> currently in the pane.
	 * 
	 * @param start
	 *          the beginning of the range
	 * @param length
	 *          the length of the range
	 * @param attr
	 *          the attributes
	 * @param isSignificant
	 *          indicates if this change is significimant for the undo mechanism
	 */
	public void setParagraphAttributes(int start,
			int length,
			AttributeSet attr,
			boolean isSignificant) {
		if (editable) {
			display.setParagraphAttributes(start, length, attr, isSignificant);
			significantTextChange = true;
			repaint();
		}
	}

	/**
	 * Set the end location for a selection.
	 */
	public void setSelectionEnd(int sel) {
		display.setSelectionEnd(sel);
		repaint();
	}

	/**
	 * Set the start location for a selection.
	 */
	public void setSelectionStart(int sel) {
		display.setSelectionStart(sel);
		repaint();
	}

	/**
	 * Set the showCaret flag.
	 */
	public void setShowCaret(boolean flag) {
		showCaret = flag;
	}

	/**
	 * Make the specified location visible on the screen.
	 */
	public void showCursor(int pos) {
		if (getParent() instanceof JViewport) {
			JViewport viewport = (JViewport) getParent();
			Rectangle r = modelToView(pos);
			if (r != null) { // let viewport do calculation to scroll
				// modelToView gives pane coordinates. Adding getY() converts them to the
				// viewport's coordinates. For example, a caret at y=250 in a view scrolled by 200
				// becomes 50.
				r.y += getY();
				viewport.scrollRectToVisible(r);
			}
		}
	}

	/**
	 * Use the opaque metric passed to undo font formatting changes.
	 */
	public void undoFontMetricChanges(Object metrics) {
		display.undoFontMetricChanges(metrics);
	}

	/**
	 * Update the caret position information and repaint the area associated with
	 * the caret.
	 */
	private void updateCaret(int dot, int mark) {
		// The old caret or selection area is erased before its geometry is recomputed. Otherwise
		// the stale mark would stay on screen.
		if (isCaretVisible) { // already exists, so erase old first
			if (isCaret) { // caret
				repaint(dotX, dotY1, dotX + 1, dotY2 + 1);
			} else { // selection
				repaint(0, dotY1, getWidth(), markY2 + 1);
			}
		}
		Rectangle r = modelToView(dot);
		if (r != null) {
			dotX = r.x;
			dotY1 = r.y;
			dotY2 = r.y + r.height;
		}
		isCaret = dot == mark;
		if (!isCaret) {
			r = modelToView(mark);
			if (r != null) {
				markX = r.x;
				markY1 = r.y;
				markY2 = r.y + r.height;
			}
		}
		if (isCaret) { // caret
			repaint(dotX, dotY1, dotX + 1, dotY2 + 1);
		} else { // selection is coming or going
			repaint(0, dotY1, getWidth(), markY2 + 1);
		}
		// The caret is made visible immediately after every move, restarting the blink phase.
		isCaretVisible = true;
	}

	/**
	 * Update the internal changes when the underlying object changes.
	 */
	public void updateObject() {
		display.calculateLineBreaks();
		updateView();
		showCursor(getSelectionStart());
		repaint();
	}

	/**
	 * Update the caret and preferred size used for scrolling after a change to
	 * the contents of this in JViewport.
	 * 
	 * @see javax.swing.JScrollPane
	 * @see javax.swing.JViewport
	 */
	private void updateView() {
		// The preferred height is the sum of the line heights, raised to minHeight. For example,
		// three 20-pixel lines with minHeight 100 give 100.
		if (preferredSize == null) {
			preferredSize = new Dimension();
		}
		preferredSize.width = getWidth();
		preferredSize.height = 0;
		int numLines = display.getNumLines();
		for (int i = 0; i < numLines; i++) {
			preferredSize.height += display.getHeight(i);
		}
		preferredSize.height = Math.max(preferredSize.height, minHeight);
		updateCaret(display.getSelectionStart(), display.getSelectionEnd());
		// tell viewport our size (only if parent is viewport)
		if (getParent() instanceof JViewport) {
			JViewport viewport = (JViewport) getParent();
			if (viewport != null) {
				Rectangle viewRect = viewport.getViewRect();
				// The pane is made at least as tall as the viewport, so the area below the text
				// still belongs to the pane and still receives clicks.
				preferredSize.height = Math.max(preferredSize.height, viewRect.height);
				viewport.setViewSize(getPreferredSize());
			}
		}
	}

	/**
	 * Answer the closest offset to the point in the model.
	 */
	public int viewToModel(Point pt) {
		// No position can be resolved until a graphics context has been saved by the first paint.
		// Callers get -1 in that case.
		if (graphicsContext == null) {
			return -1;
		}
		if (getLength() == 0) {
			return 0;
		}
		int lines = display.getNumLines();
		int i = 0;
		int vOffset = display.getHeight(0); // offset from top of document
		// This finds the first line whose bottom edge is at or below pt.y. A point below the last
		// line maps to the end of the text.
		while (vOffset < pt.y && i < lines - 1) {
			vOffset += display.getHeight(++i);
		}
		if (vOffset < pt.y) {
			return display.getLength(); // last line (position len-1) - skip beyond
		}
		int index = 0;
		TextDisplay.LineInfo line = display.getLine(i, index++);
		int hOffset = 0;
		if (line.metrics.alignment != StyleConstants.ALIGN_LEFT) {
			// get whole line for alignment calculation
			int width = 0;
			while (line != null) {
				width += line.hOffset;
				line = display.getLine(i, index++);
			}
			index = 0;
			line = display.getLine(i, index++);
			switch (line.metrics.alignment) {
				case StyleConstants.ALIGN_CENTER:
					hOffset = (display.getWidth() - width) / 2;
					break;
				case StyleConstants.ALIGN_RIGHT:
					hOffset = display.getWidth() - width;
					break;
			}
		}
		int lineOffset = display.getLineOffset(i);
		int hPos = 0;
		while (line != null && hOffset < pt.x) {
			FontMetrics fm = graphicsContext.getFontMetrics(line.metrics.font);
			int chPos = 0;
			while (chPos < line.text.length() && hOffset < pt.x) {
				hOffset += fm.charWidth(line.text.charAt(chPos++));
				hPos++;
			}
			line = display.getLine(i, index++);
			// When the scan reaches the end of the document and x is still further right, one
			// extra position is counted. This lets a click past the last character place the caret
			// after it.
			if (lineOffset + chPos >= getLength() && hOffset < pt.x) {
				hPos++; // tack a virtual character on the end position
			}
		}
		// hPos counts every character up to and including the one under pt.x. Subtracting one
		// gives the offset before that character. For example, with 7-pixel characters and x=10,
		// two characters are crossed (hOffset=14), so lineOffset+1 is returned.
		return lineOffset + Math.max(0, hPos - 1);
	}

	/**
	 * Write text with RTF formating out to the specified stream.
	 * 
	 * @param out
	 *          the OutputStream to write text and formatting to
	 */
	public void writeRTF(OutputStream out) {
		display.writeRTF(new PrintStream(out));
	}
}
