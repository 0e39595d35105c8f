package Wolf.widgits;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;

/**
 * This class is used to display and edit text.
 * <p>
 * It provides word wrapping of text with different fonts at different
 * positions, and methods for manipulating the document and the caret.
 * <p>
 * Note about caret: if dot == mark, then we don't have a selected segment
 * of text, otherwise, selection occurs between dot and mark, with dot always
 * smaller.
 */
public class TextDisplay {
	/**
	 * TextDisplay caret change is listened to this.
	 */
    private Vector caretListeners = new Vector();
    /**
	 * Stores line breaks information
	 */
	private Paragraph[] paragraphs;

	/**
	 * Selection for this display
	 *  Note about caret: if dot == mark, then we don't have a selected segment
	 * of text, otherwise, selection occurs between dot and mark, with dot
	 * always smaller.
	 */
	int dot, mark;

	/**
	 * Graphics context is unknown until in setGraphicsContext
	 */
	private Graphics context;

	/**
	 * The text
	 */
    private TextFormat text = new TextFormat();

	/**
	 * The width that this display will use to wrap text.
	 */
	private int width;

	/**
	 * Calculated line metrix
	 */
	public class LineInfo {
		/**
		 * Line data
		 */
		String text;
		/**
		 * Horizontal offset (in pixels).
		 */
		int hOffset;
		/**
		 * Text formatting information
		 */
		TextMetrics metrics;
	}

	/**
	 * Private Class to store line breaking information for a paragraph.
	 */
    private class Paragraph {
		/**
		 * Line breaks
		 */
		private int[] lineAscent, lineEnd, lineHeight, lineStart;
		/**
		 * Paragraph beggining from begining of the text.
		 */
		private int offset;
	}

	/**
	 * Private Class to calculate line breaking information.
	 */
    private class Metrics {
		/**
		 * Line length
		 */
		int length;

		/**
		 * Height above baseline.
		 */
		int ascent;

		/**
		 * Line height.
		 */
		int height;
	}

	/**
	 * Add a caret listener to this Text Display.
	 * @param listener New listener to be added.
	 */
	public void addCaretListener(CaretListener listener) {
		// Listeners are called in the order they were added; adding the same one twice makes it
		// called twice.
		caretListeners.addElement(listener);
	}

	/**
	 * Add a document change listener to this display.
	 * @param listener New listener to be added.
	 */
	public void addTextChangeListener(ChangeListener listener) {
		text.addTextChangeListener(listener);
	}

	/**
	 * Add an undoable edit listener to this display.
	 * @param listener New listener to be added.
	 */
	public void addUndoableEditListener(UndoableEditListener listener) {
		text.addUndoableEditListener(listener);
	}

	/**
	 * Enables undo operations.
	 */
	public void allowUndo() {
		text.allowUndo();
	}

	/**
	 * Blocks undo operations.  Enable undo with allowUndo().
	 */
	public void blockUndo() {
		text.blockUndo();
	}

	/**
     * Calculate break for current text
	 */
    protected void calculateLineBreaks() {
		// One Paragraph is built for each '\n' plus one for the trailing text, and each '\n' stays
		// in the paragraph it ends. For example, "ab\ncd" gives paragraphs at offset 0 (length 3)
		// and offset 3 (length 2). Text ending in '\n' gets a final empty paragraph, so a caret
		// after the last newline still has a line.
		int p0 = 0;
		int length = getLength();
		int nP = text.numLineBreaks() + 1;
		// The array size must equal the number of '\n' found by the loop plus one, or the last
		// assignment goes out of bounds.
		paragraphs = new Paragraph[nP];
		Paragraph p;
		int ip = 0;
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '\n') {
				p = new Paragraph();
				paragraphs[ip] = p;
				calculateParagraphBreaks(p, p0, i + 1 - p0);
				ip++;
				p0 = i + 1;
			}
		}
		p = new Paragraph();
		paragraphs[ip] = p;
		calculateParagraphBreaks(p, p0, length - p0);
	} // calculateLineBreaks()
	/**
	 * Calculate break for current paragraph
	 * @param p the paragraph to update
	 */
	private void calculateParagraphBreaks(
			Paragraph p,
			int offset,
			int length) {
		// The paragraph offset is absolute; lineStart and lineEnd are relative to it.
		p.offset = offset;
		String line = getText(offset, offset + length);
		int lineOffset;
		Vector end = new Vector();
		Vector start = new Vector();
		Vector ascent = new Vector();
		Vector height = new Vector();
		Metrics m;

		if (length != 0) {
			lineOffset = 0;
			// Each pass consumes m.length characters. getLineSegmentMetrics returns at least 1
			// when length > 0, so the loop always terminates.
			while (length > 0) {
				m =
					getLineSegmentMetrics(
						offset,
						line,
						lineOffset,
						length,
						width);
				start.addElement(new Integer(lineOffset));
				end.addElement(new Integer(lineOffset + m.length));
				ascent.addElement(new Integer(m.ascent));
				height.addElement(new Integer(m.height));
				lineOffset += m.length;
				length -= m.length;
			} // while
		}
		else
		{
			// An empty paragraph still gets one zero-length line with the font height at its
			// position, so blank lines take up vertical space and count as lines.
			m =
				getLineSegmentMetrics(
					offset,
					line,
					0,
					length,
					width);
			start.addElement(new Integer(0));
			end.addElement(new Integer(0));
			ascent.addElement(new Integer(m.ascent));
			height.addElement(new Integer(m.height));
		}

		// The four arrays run in parallel, indexed by line number within the paragraph.
		p.lineAscent = new int[start.size()];
		p.lineEnd = new int[start.size()];
		p.lineHeight = new int[start.size()];
		p.lineStart = new int[start.size()];
		for (int i=0; i<start.size(); i++)
		{
			p.lineAscent[i] = ((Integer)ascent.elementAt(i)).intValue();
			p.lineHeight[i] = ((Integer)height.elementAt(i)).intValue();
			p.lineStart[i] = ((Integer)start.elementAt(i)).intValue();
			p.lineEnd[i] = ((Integer)end.elementAt(i)).intValue();
		}
	}

	/**
	 * Extend the selection.  The left margin it moved to the begining of the
	 * paragraph and the right margin it moved to the end of the paragraph.
	 * TODO: not the best code, but works!
	 */
	public void extendSelectionToParagraph()
	{
		int length = text.getLength();

		// Find start
		int start = getSelectionStart();
		// Start moves back to just after the previous '\n', or to 0.
		while (start > 0 && text.charAt(start-1) != '\n')
			start--;

		// Find end
		int end = getSelectionEnd();
		// End always advances at least one character and stops just past the next '\n', so that
		// newline is included in the selection.
		if (end < length)
		{
			end++;
			while (end < length && text.charAt(end-1) != '\n')
				end++;
		}

		// Start is set before end because setSelectionEnd clamps mark to at least dot.
		setSelectionStart(start);
		setSelectionEnd(end);
	}

	/**
	 * Extend the selection to the word boundary.  Words are either strings of
	 * letters or digits or white space that has no other characters.
	 * White spaces are space, tab, etc but it doesn't skip '\n' to undo a line
	 * break.
	 * TODO: not the best code, but works!
	 */
	public void extendSelectionToWord()
	{
		int length = text.getLength();
		// Empty text would make charAt(0) below fail; a caret after the last character reads none.
		if (length == 0)
			return;

		// Find start
		int start = getSelectionStart();
		// A letter/digit run extends start backwards, and a whitespace run extends it back without
		// crossing a '\n'. Any other character leaves start where it is.
		if (start < length && Character.isLetterOrDigit(text.charAt(start)))
		{
			while (start > 0 && Character.isLetterOrDigit(text.charAt(start-1)))
				start--;
			setSelectionStart(start);
		}
		else if (start < length && Character.isWhitespace(text.charAt(start)))
		{
			while (start > 0 && Character.isWhitespace(text.charAt(start-1)) &&
				text.charAt(start-1) != '\n')
				start--;
			setSelectionStart(start);
		}

		// Find end
		int end = getSelectionEnd();
		// End becomes exclusive, one past the last character of the run it starts in.
		if (end < length && Character.isLetterOrDigit(text.charAt(end)))
		{
			if (end < length) end++;
			while (end < length && Character.isLetterOrDigit(text.charAt(end)))
				end++;
			setSelectionEnd(end);
		}
		else if (end < length && Character.isWhitespace(text.charAt(end)))
		{
			if (end < length) end++;
			while (end < length && Character.isWhitespace(text.charAt(end)) &&
				text.charAt(end) != '\n')
				end++;
			setSelectionEnd(end);
		}
	}

	/**
     * Get the line ascent
	 * @param line The line number whose information is being obtained
	 * @return The distance from the line top to the baseline
	 */
	public int getAscent(int line) {
		int ip = 0;
		// Line is a global index across all paragraphs, so each paragraph's line count is
		// subtracted until the index falls inside one. It must be below getNumLines().
		while (line >= paragraphs[ip].lineStart.length) {
			line -= paragraphs[ip].lineStart.length;
			ip++;
		}
		return paragraphs[ip].lineAscent[line];
	}

	public AttributeSet getCharacterAttributes() {
		// The range used is the current selection, dot to mark.
		return text.getCharacterAttributes(getSelectionStart(),
				getSelectionEnd());
	}

	public AttributeSet getCharacterAttributes(int start, int length) {
		// Length is converted into the end offset expected by TextFormat.
		return text.getCharacterAttributes(start, start + length);
	}

	/**
	 * Get the FontMetrics of a font either from the graphics context or, if
	 * there is none, from a small background image.
	 * @param f The font of the line segment
	 * @return The font metrics
	 */
	private FontMetrics getFontMetrics(Font f) {
		FontMetrics metrics = null;
		if (context != null) {
			metrics = context.getFontMetrics(f);
		} else {
			// Without a context, a small scratch image supplies font metrics so breaks can be
			// computed before painting. setGraphicsContext recomputes them with the real context.
			BufferedImage image =
				new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
			metrics = image.getGraphics().getFontMetrics(f);
		}
		return metrics;
	}

	/**
	 * Get an object that can be used to undo font metric changes.
	 * @return Object to undo metric changes.
	 */
	public Object getFontUndoMetrics() {
		return text.getFontUndoMetrics();
	}

	/**
	 * Get the height of a particular line
	 * @param line The line whose height to calculate
	 * @return The calculated height of line
	 */
	public int getHeight(int line) {
		int ip = 0;
		while (line >= paragraphs[ip].lineStart.length) {
			line -= paragraphs[ip].lineStart.length;
			ip++;
		}
		return paragraphs[ip].lineHeight[line];
	}

	/**
	 * Get the length of the document
	 * @return The lenght of the document
	 */
	public int getLength() {
		return text.getLength();
	}

	/**
	 * Get the wrap width of a line
	 * @return Line wrapping width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Get line text
	 * @param line The line number
	 * @return Line text
	 */
	public String getLine(int line) {
		int ip = 0;
		while (line >= paragraphs[ip].lineStart.length) {
			line -= paragraphs[ip].lineStart.length;
			ip++;
		}
		return getText(
			paragraphs[ip].offset + paragraphs[ip].lineStart[line],
			paragraphs[ip].offset + paragraphs[ip].lineEnd[line]);
	}

	/**
	 * Get the line segment text
	 * @param line The line number
	 * @param segment The segment offset
	 * @return Line text
	 */
	public LineInfo getLine(int line, int segment) {
		// A wrapped line can span several formatting runs, and segment picks the nth run within
		// the line. The method returns null when segment lies past the last run on the line.
		if (paragraphs.length == 0) {
			return null;
		}
		int ip = 0;
		while (line >= paragraphs[ip].lineStart.length) {
			line -= paragraphs[ip].lineStart.length;
			ip++;
		}
		int start = paragraphs[ip].offset + paragraphs[ip].lineStart[line];
		int end = paragraphs[ip].offset + paragraphs[ip].lineEnd[line];

		TextMetrics metrics = text.findMetrics(start);
		while (segment > 0) {
			if (end <= metrics.end) {
				return null;
			}
			// The next run is looked up at the previous run's end offset.
			start = metrics.end;
			metrics = text.findMetrics(start);
			segment--;
		}
		// End line at end of line or end of metrics
		end = Math.min(end, metrics.end);

		LineInfo lineInfo = new LineInfo();
		lineInfo.metrics = metrics;
		lineInfo.text = getText(start, end);
		FontMetrics fm = getFontMetrics(metrics.font);
		// hOffset is the pixel width of this segment's text in its own font.
		lineInfo.hOffset = fm.stringWidth(lineInfo.text);
		return lineInfo;
	}

	/**
	 * Get the line number of a location
	 * @param offset The location of interest
	 * @return The line number that this location occurs in
	 */
	public int getLineIndex(int offset) {
		if (paragraphs.length == 0) {
			return 0;
		}
		int line = 0;
		int ip = 0;
		// This counts the lines of every paragraph that starts at or before offset, then steps
		// back into the containing paragraph. For example, with paragraphs of 2 and 3 lines and
		// offset in the second line of the second paragraph, the result is 2 + 1 = 3.
		while (ip < paragraphs.length && offset >= paragraphs[ip].offset) {
			line += paragraphs[ip].lineStart.length;
			ip++;
		}
		ip--;
		line -= paragraphs[ip].lineStart.length;
		offset -= paragraphs[ip].offset;
		int lp = 0;
		while (lp < paragraphs[ip].lineStart.length
			&& offset >= paragraphs[ip].lineStart[lp]) {
			lp++;
		}
		// lp becomes the last line whose start is at or before offset; offsets past the text map
		// to the final line.
		lp--;
		return line + lp;
	}

	/**
	 * Get the offset from begining of the file of this line.
	 * @param line The line number
	 * @return The offset from document begining
	 */
	public int getLineOffset(int line) {
		int ip = 0;
		while (line >= paragraphs[ip].lineStart.length) {
			line -= paragraphs[ip].lineStart.length;
			ip++;
		}
		return paragraphs[ip].offset + paragraphs[ip].lineStart[line];
	}

	/**
	 * Get the line metrics of a particular line segment.
	 * @param lineOffset Offset of the line from begining of text file
	 * @param line The line
	 * @param offset Offset from the begining of this line
	 * @param length Length of the line segment
	 * @param width Maximal width allowed
	 */
	public Metrics getLineSegmentMetrics(
		int lineOffset,
		String line,
		int offset,
		int length,
		int width) {
		// This measures how many characters from offset fit in width. Ascent and height end up as
		// the largest among the fonts crossed.
		Metrics m = new Metrics();
		int cWidth = 0;

		TextMetrics textMetrics = text.findMetrics(lineOffset + offset);
		FontMetrics fontMetrics = getFontMetrics(textMetrics.font);
		m.ascent = fontMetrics.getAscent();
		m.height = fontMetrics.getHeight();
		m.length = length;

		for (int i = 0; i < length; i++) {
			// When a run boundary is passed, the font is looked up again, and ascent/height only
			// ever grow.
			if (lineOffset + offset + i > textMetrics.end) {
				//TODO: use length of font for bold-italic font
				textMetrics =
					text.findMetrics(lineOffset + offset + i - 1);
				fontMetrics = getFontMetrics(textMetrics.font);
				m.ascent = Math.max(m.ascent, fontMetrics.getAscent());
				m.height = Math.max(m.height, fontMetrics.getHeight());
			}
			cWidth += fontMetrics.charWidth(line.charAt(offset + i));
			if (cWidth > width) {
				// On overflow at character i, i characters are kept (overflow at 5 keeps 5).
				// Never fewer than 1 are kept, so a character wider than the line still makes
				// progress.
				m.length = Math.max(1, i);
				break;
			}
		}

		// Don't end the line in a space(s)
		while (m.length < length)
		{
			if (Character.isSpaceChar(line.charAt(offset+m.length)))
			{
				m.length++;
			}
			else break;
		}

		// Don't end in the middle of a word if we are not at the end of the
		// line
		if (m.length < length)
		{
			if (Character.isSpaceChar(line.charAt(offset+m.length-1)) ==false)
			{
				for (int i=offset + m.length - 1; i>=offset; i--)
				{
					if (Character.isSpaceChar(line.charAt(i)))
					{
						m.length = (i+1) - offset;

						textMetrics = text.findMetrics(lineOffset + offset);
						fontMetrics = getFontMetrics(textMetrics.font);
						m.ascent = fontMetrics.getAscent();
						m.height = fontMetrics.getHeight();
						for (int j = 0; j < m.length; j++) {
							if (lineOffset + offset + j > textMetrics.end) {
								//TODO: fix length of bold-italic font
								textMetrics =
								text.findMetrics(lineOffset + offset + j - 1);
								fontMetrics = getFontMetrics(textMetrics.font);
								m.ascent = Math.max(m.ascent,
								fontMetrics.getAscent());
								m.height = Math.max(m.height,
								fontMetrics.getHeight());
							}
						}

						return m;
					}
				}
			}
		}
		return m;
	}

	/**
	 * Get the i th TextMetris object
	 * @param index
	 * @return The corresponding TextMetrix
	 */
	public TextMetrics getMetric(int index) {
		return text.getMetric(index);
	}

	/**
	 * Calculates the number of lines in all the text.
	 * @return Number of lines.
	 */
	public int getNumLines() {
		int n = 0;
		for (int i = 0; i < paragraphs.length; i++) {
			if (paragraphs[i] != null) {
				if (paragraphs[i].lineStart != null) {
					n += paragraphs[i].lineStart.length;
				}
			}
		}
		return n;
	}

	/**
	 * Get the number of TextMetrics objects that are used in this document.
	 * @return Number of TextMetris objects
	 */
	public int getNumMetrics() {
		return text.getNumMetrics();
	}

	public AttributeSet getParagraphAttributes() {
		return text.getParagraphAttributes(getSelectionStart(),
			getSelectionEnd());
	}

	public AttributeSet getParagraphAttributes(int start, int length) {
		return text.getParagraphAttributes(start, start + length);
	}

	public String getSelectedText() {
		return getText(getSelectionStart(), getSelectionEnd());
	}

	/**
	 * Get caret end position
	 * @return the caret end position
	 */
	public int getSelectionEnd() {
		// Mark is kept at or above dot by every setter, so end is never before start.
		return mark;
	}

	/**
	 * Get caret start position
	 * @return Caret start position
	 */
	public int getSelectionStart() {
		return dot;
	}

	public String getText(int start, int end) {
		return text.getText(start, end);
	}

	/**
     * Notifies listeners for motion of caret.
	 */
    public void notifyCaretListeners() {
        // getDot and getMark read the fields when called, not when the event is made. A listener
        // that moves the caret changes what later listeners see.
        CaretEvent ce = new CaretEvent(this) {
            private static final long serialVersionUID = 42L;

            public int getDot() {
				return dot;
			}
			public int getMark() {
				return mark;
			}
		};
		for (int i = 0; i < caretListeners.size(); i++) {
			CaretListener l = (CaretListener) caretListeners.elementAt(i);
			l.caretUpdate(ce);
		}
	}

	/**
	 * Reads the RTF from a data stream to initialize this object.
	 * @param inStream Data stream to read from.
	 */
	public void readRTF(InputStream inStream) throws IOException {
		text.readRTF(inStream);
	}

	/**
	 * Replace the character on the caret.  The caret is at the specified
	 * position and then moved forward by one character.
	 * @param c The new character to be put at the caret
	 * @param isSignificant The operation is not undoable if false
	 */
	public void replaceSelection(char c, boolean isSignificant) {
		text.replace(getSelectionStart(), getSelectionEnd(), c, isSignificant);
		// The caret moves after the replace so the clamp uses the new length; dot + 1 lands after
		// the inserted character.
		calculateLineBreaks();
		setSelection(dot + 1);
	}

	public void replaceSelection(String str, boolean allowUndo) {
		text.replace(getSelectionStart(), getSelectionEnd(), str, allowUndo);
		calculateLineBreaks();
		int length = 0;
		if (str != null)
			length = str.length();
		// For example, dot 5 with "abc" moves dot to 8, and setSelectionEnd(dot) then collapses
		// mark onto it. A null str moves the caret by 0. Listeners are notified twice.
		setSelectionStart(dot + length);
		setSelectionEnd(dot);
	}

    public void select(int startCaret, int endCaret) {
		setSelectionStart(startCaret);
		setSelectionEnd(endCaret);
	}
    public void selectAll() {
		setSelectionStart(0);
		// MAX_VALUE is clamped to the document length by setSelectionEnd.
		setSelectionEnd(Integer.MAX_VALUE);
	}

    public void setCaretPosition(int pos) {
        setSelectionStart(pos);
        setSelectionEnd(pos);
    }

	public void setCharacterAttributes(AttributeSet attr) {
		setCharacterAttributes(
			getSelectionStart(),
			getSelectionEnd(),
			attr,
			true);
	}
	public void setCharacterAttributes(
		int start,
		int length,
		AttributeSet attr,
		boolean isSignificant) {
		text.setCharacterAttributes(start, length, attr, isSignificant);
		// Breaks are recomputed here only once a context exists and the range is non-empty; before
		// that, setGraphicsContext computes them.
		if (context != null)
		{
			if (length > 0)
				calculateLineBreaks();
		}
	}

	/**
	 * Set the graphis context and calculate line break information.
	 * This information would be used by other methods.
	 * @param g Graphics context to use
	 * @param width The wrap width
	 */
	public void setGraphicsContext(Graphics g, int width) {
		// Both context and width must be set before calculateLineBreaks, which reads them.
		context = g;
		this.width = width;
		calculateLineBreaks();
	}

	public void setParagraphAttributes(AttributeSet attr, boolean isSignificant) {
		setParagraphAttributes(
			getSelectionStart(),
			getSelectionEnd(),
			attr,
			isSignificant);
	}
	public void setParagraphAttributes(
		int start,
		int length,
		AttributeSet attr,
		boolean allowUndo) {
		text.setParagraphAttributes(start, length, attr, allowUndo);
	}

	public void setSelection(int position) {
		// The position is clamped to 0..length, and the selection collapses.
		dot = Math.max(0, Math.min(getLength(), position));
		mark = dot;
		notifyCaretListeners();
	}

	public void setSelectionEnd(int position) {
		mark = Math.max(dot, Math.min(getLength(), position));

		notifyCaretListeners();
	}

	public void setSelectionStart(int position) {
		dot = Math.max(0, Math.min(getLength(), position));
		// Moving start past mark drags mark along to keep dot <= mark.
		mark = Math.max(dot, mark);

		notifyCaretListeners();
	}

	public void undoFontMetricChanges(Object undoData) {
		text.undoFontMetricChanges(undoData);
	}

	/**
	 * This advances at least one character, then past non-whitespace and then past whitespace. It
	 * returns the start of the next word or the length, e.g. "ab cd" from 0 gives 3.
	 */
	public int wordEnd(int location) {
		int length = text.getLength();
		if (location < length) {
			location++;
			while (location < length
				&& Character.isWhitespace(text.charAt(location)) == false)
				location++;
			// Skip the white spaces
			while (location < length
				&& Character.isWhitespace(text.charAt(location)))
				location++;
		}
		return location;
	}

	/**
	 * This steps back over whitespace, then over the word, to its first character. For example,
	 * "ab cd" from 5 gives 3, and a word at the start of the text gives 0.
	 */
	public int wordStart(int x) {
		if (x > 0) {
			x--;
			// Skip the white spaces
			while (x > 0 && Character.isWhitespace(text.charAt(x)))
				x--;

			// Go to the first white space
			while (x > 0 && Character.isWhitespace(text.charAt(x)) == false)
				x--;

			if (Character.isWhitespace(text.charAt(x)))
				x++;
		}
		return x;
	}

	public void writeRTF(PrintStream outStream) {
		text.writeRTF(outStream);
	}
}
