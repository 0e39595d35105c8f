package Wolf.widgits;

import Wolf.pageObjects.PageTextBase;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
* This class stores information on fonts, sizes and other 
* text formatting attributes for text, organizing it in
* such a way that it can be quickly searched and reformatted.
* <p>
* This class also has code for loading text in Microsoft's
* Rich Text Format, RTF.  The code interprets certain parts of
* the standard.
*
**/
public class TextFormat extends TextStore {
	/** The number of metrics slots added each time the metrics array
	has to grow. **/
	private static final int metricsSize = 64;

	/** The vector of file format metrics associated with this page text. **/
	protected TextMetrics[] metrics = new TextMetrics[metricsSize];

	/** For faster cursor updates not having to reparse mouse clicks in text. **/
	private int lastMetricIndex = 0;

	/**	The number of metrics for this TextFormat. **/
	private int numMetrics = 0;

	/** Maps the 8-bit character codes 0x80 to 0xA0 to unicode; zero means the character is skipped. **/
	private static final int map[] = {
		'\u0402',	'\u0403',	'\u201A',	'\u0192',
		'\u201E',	'\u2026',	'\u2020',	'\u2021',
		'\u02C6',	'\u2030',	'\u0160',	'\u2039',
		'\u015A',	'\u0164',	'\u017D',	'\u0179',
		'\u0452',	0,	0,	0,
		0,	0,	0,	0,
		0,	'\u2122',	'\u0161',	'\u203A',
		'\u015B',	'\u0165',	'\u017E',	'\u017A',
		0};

	/** The letters of the RTF paragraph alignments \ql, \qc, \qr and \qj, in the order of StyleConstants' alignments. **/
	private static final String alignments = "lcrj";

	/** The default font used when there is none. **/
	private static String defaultFont = "Arial";

	/* the standard RTF token types. */
	private static final int chEOF = -1;
	private static final int tEOF = -1;
	private static final int tLeftBrace = 1;
	private static final int tRightBrace = 2;
	private static final int tControlWord = 3;
	private static final int tChar = 4;
	private static final int tSemicolon = 5;

	private int ch; // character read in
	private Color colors[];
	private String fonts[];
	/** The offset of the rich text string the tokenizer is reading. **/
	private int offset;
	private AttributeSet pendingAttributes;

	/** This provides a list of the metrics to restore for undo purposes. **/
	private class UndoMetrics {
		TextMetrics metrics[]; // array of the undo metrics
		int numMetrics; // number metrics
	}

	private class Token {
		int kind; // token type
		int ch; // the character read for the character
		String cw; // the control word text
		int val; // the control word's value
	}

	/**
	If attributes are changed without characters, they must apply
	to the next typed into the text.  This keeps track of where
	this is and the current pending attributes.  They should also 
	change if the caret changes anywhere but adding a character.
	**/
	private int pendingLocation = -1;
 
	/** The String version of the RTF file we're reading from. **/
	private String rtfString;

	/** The text from an RTF file defining a textarea. **/
	private StringBuffer rtfText;

	/** Used to tell anyone interested if the text lines changed. **/
	private Vector textChangeListeners = new Vector();

	/** The next parsed token in the rich text. **/
	private Token token;

	/** TextFormat-level undoCount keeps track of when changes to TextFormat 
	should and should not generate UndoableEdits.  Such as when a page loads, non- 
	document specific undos should be ignored.  Using a count covers all cases
	because the counter will certainly be incremented and decremented in matching
	amounts.  Any non-negative value means not to do undos, a negative value means do undos.
	See blockUndo and allowUndo for use of undoCount.
	**/
	private int undoCount = -1;

	/** Used to tell anyone interested that an undoable edit happened. **/
	private Vector undoListeners = new Vector();

	/** Creates the initial empty style if none there. **/
	public TextFormat() {
		// map the default font name
		defaultFont = Utils.mapFont(defaultFont); 

		// create the matching color and font arrays for blank
		// text records.  These are used for new text documents.
		if (colors==null) {
			colors = new Color[1];
			colors[0] = Color.black;
		}
		if (fonts==null) {
			fonts = new String[1];
			fonts[0] = defaultFont;
		}

		// create the first metric as black, default font, etc.
		if (numMetrics==0) {
			cloneMetric();
			metrics[0].calculateFont(fonts);
			metrics[0].color = Color.black;
		}
	}

	/**
	* Adds an interested ChangeListener.
	*
	* @param l	the listener
	**/
	public void addTextChangeListener(ChangeListener l) {
		textChangeListeners.addElement(l);
	}

	/**
	* Adds an interested UndoableEditListener.
	*
	* @param l	the listener
	**/
	public void addUndoableEditListener(UndoableEditListener l) {
		undoListeners.addElement(l);
	}

	/** 
	Restores normal undo processes by decrementing a count that
	must be a negative value for UndoableEdits to occur.
	*/
	public void allowUndo() {
		if (undoCount>=0) --undoCount;
	}

	/** 
	Indicates not to leave UndoableEdits by incrementing a
	count that must be a negative value for UndoableEdits
	to occur.
	*/
	public void blockUndo() {
		++undoCount;
	}

	/**
	* Checks if there are duplicate metrics at the current index
	* and if so removes one.
	**/
	private void checkForDuplicateMetrics(int i) {
		if (i+1<numMetrics && metrics[i].equals(metrics[i+1])) {
			for (int j=i+1; j<numMetrics-1; ++j) metrics[j] = metrics[j+1];
			--numMetrics;
		}
	}

	/**
	* Checks the size of the metrics array and if necessary grows it by a block.
	**/
	public void checkMetricsSize() {
		if (numMetrics >= metrics.length) {
			TextMetrics[] newMetrics = new TextMetrics[numMetrics + metricsSize];
			for (int i = 0; i < numMetrics; ++i) newMetrics[i] = metrics[i];
			metrics = newMetrics;
		}
	}

	/*
	* Clones the current metric unless the current one is empty.  Then
	* sets its starting point to where we are.
	*/
	private void cloneMetric() {
		if (numMetrics>0 && metrics[numMetrics-1].start==rtfText.length()) return;
		checkMetricsSize();
		if (numMetrics==0) {
			metrics[0] = new TextMetrics();
			// text read before the first formatting keeps the defaults
			if (rtfText!=null && rtfText.length()>0) metrics[++numMetrics] = new TextMetrics();
		}
		else metrics[numMetrics] = (TextMetrics)metrics[numMetrics-1].clone();
		if (rtfText==null) metrics[numMetrics].start = 0;
		else metrics[numMetrics].start = rtfText.length();
		++numMetrics;
	} // end cloneMetric(

	/* 
	* Builds the table of colors for the RTF file.
	*/
	public void compileColorTable() {
		int r;
		int g;
		int b;

		nextToken();
		while (token.kind==tSemicolon || (token.kind==tControlWord && token.cw.equals("red"))) { // add a color, black for an empty entry
			if (colors!=null) {
				Color[] temp = new Color[colors.length+1]; // copy the old ones
				for (int i=0; i<colors.length; ++i) temp[i] = colors[i];
				colors = temp;
			}
			else colors = new Color[1];

			r = token.kind==tSemicolon ? 0 : token.val; // get red component of color
			g = 0;
			b = 0;
			if (token.kind!=tSemicolon) nextToken();
			if (token.kind==tControlWord && token.cw.equals("green")) { // get green component
				g = token.val;
				nextToken();
			}
			if (token.kind==tControlWord && token.cw.equals("blue")) { // get blue component
				b = token.val;
				nextToken();
			}
			if (token.kind==tSemicolon) nextToken();
			colors[colors.length-1] = new Color(r, g, b); // save the color
		}
	} // end compileColorTable

	/* 
	* Parses a control word.
	*/	
	public void compileControlWord() {
		if (token.cw.equals("fonttbl")) compileFontTable();
		else if (token.cw.equals("colortbl")) compileColorTable();
		else if (token.cw.equals("f")) { // font
			if (token.val>=0 && token.val<(fonts==null ? 1 : fonts.length)) {
				cloneMetric();
				metrics[numMetrics-1].fontIndex = token.val;
			}
			nextToken();
		}
		else if (token.cw.equals("fs")) { // font size
			cloneMetric();
			metrics[numMetrics-1].size = token.val/2;
			nextToken();
		}
		else if (token.cw.equals("b")) { // bold
			cloneMetric();
			metrics[numMetrics-1].bold = token.val!=0;
			nextToken();
		}
		else if (token.cw.equals("i")) { // italics
			cloneMetric();
			metrics[numMetrics-1].italic = token.val!=0;
			nextToken();
		}
		else if (token.cw.equals("ul")) { // underline
			cloneMetric();
			metrics[numMetrics-1].underline = token.val!=0;
			nextToken();
		}
		else if (token.cw.equals("u")) { // unicode character
			rtfText.append((char)token.val);
			if (ch=='\\') offset += 3; // the character standing in for it may be a hex code \'hh
			nextCh();
			nextToken();
		}
		else if (token.cw.equals("cf")) { // a new color
			if (colors!=null && token.val>=0 && token.val<colors.length) {
				cloneMetric();
				metrics[numMetrics-1].colorIndex = token.val;
				metrics[numMetrics-1].color = colors[token.val];
			}
			nextToken();
		}
		else if (token.cw.equals("tab")) {
			rtfText.append('\t');
			nextToken();
		}
		else if (token.cw.equals("bullet")) {
			rtfText.append('•');
			nextToken();
		}
		else if (token.cw.equals("emdash")) {
			rtfText.append('—');
			nextToken();
		}
		else if (token.cw.equals("endash")) {
			rtfText.append('–');
			nextToken();
		}
		else if (token.cw.equals("emspace")) {
			rtfText.append('\u2003');
			nextToken();
		}
		else if (token.cw.equals("enspace")) {
			rtfText.append('\u2002');
			nextToken();
		}
		else if (token.cw.equals("lquote")) {
			rtfText.append('\u2018');
			nextToken();
		}
		else if (token.cw.equals("rquote")) {
			rtfText.append('\u2019');
			nextToken();
		}
		else if (token.cw.equals("ldblquote")) {
			rtfText.append('\u201C');
			nextToken();
		}
		else if (token.cw.equals("rdblquote")) {
			rtfText.append('\u201D');
			nextToken();
		}
		else if (token.cw.equals("~")) { // non-breaking space
			rtfText.append('\u00A0');
			nextToken();
		}
		else if (token.cw.equals("-")) { // optional hyphen
			rtfText.append('\u00AD');
			nextToken();
		}
		else if (token.cw.equals("_")) { // non-breaking hyphen
			rtfText.append((char)8209);
			nextToken();
		}
		else if (token.cw.equals("\\") || token.cw.equals("{") || token.cw.equals("}")) { // escaped characters
			rtfText.append(token.cw);
			nextToken();
		}
		else if (token.cw.equals("pard") || token.cw.matches("q[lcrj]")) { // paragraph defaults or alignment
			cloneMetric();
			metrics[numMetrics-1].alignment = token.cw.equals("pard") ? StyleConstants.ALIGN_LEFT : alignments.indexOf(token.cw.charAt(1));
			nextToken();
		}
		else if (token.cw.equals("par")) { // paragraph 
			rtfText.append('\n');
			nextToken();
		}
		else { // else skip it
			nextToken();
		}
	} // end compileControlWord

	/** 
	Builds the table of fonts for the RTF file.
	*/
	public void compileFontTable() {
		int f;
		nextToken();
		while (token.kind==tControlWord && token.cw.equals("f")) { // get a font entry
			f = token.val;
			// a font number can not exceed the length of the text describing it
			boolean inTable = f>=0 && f<=rtfString.length();
			if (inTable && (fonts==null || fonts.length<=f)) { // new array of the right size
				String[] temp = new String[f+1];
				if (fonts!=null) for (int i=0; i<fonts.length; ++i) temp[i] = fonts[i];
				fonts = temp;
			}
			nextToken();
			// read up to semicolon and get name of face
			StringBuffer name = new StringBuffer();
			while (ch!=chEOF && ch!=(int)';') {
				name.append((char)ch);
				nextCh();
			}
			if (inTable) fonts[f] = name.toString();
			if (ch==';') nextCh(); // gets us to the next control word or next font
			nextToken();
		}
	} // end compileFontTable

	/** 
	Parses a grouping. It is a little tricky because of nested brackets.
	Text with no formatting need not be placed in a group.
	For example, the text "Normal\par Normal" would be written as 
	"{\rtf1 Normal\par Normal}".
	**/
	public void compileGroup() {
		nextToken();
		while (token.kind!=tEOF && token.kind!=tRightBrace) { // read things until right brace
			if (token.kind==tLeftBrace) { // parse nested group, whose formatting ends with it
				TextMetrics outer = numMetrics==0 ? new TextMetrics() : (TextMetrics)metrics[numMetrics-1].clone();
				compileGroup();
				if (numMetrics>0 && !outer.equals(metrics[numMetrics-1])) {
					cloneMetric();
					outer.start = metrics[numMetrics-1].start;
					metrics[numMetrics-1] = outer;
				}
			}
			else if (token.kind==tControlWord) compileControlWord();
			else {
				if (token.ch!='\n') rtfText.append((char)token.ch);
				nextToken();

			}
		}
		if (token.kind==tRightBrace) nextToken(); // gets us to the next group
	} // end compileGroup

	/**
	* Copies the current metrics array and returns the copy.
	* The copy allows changes to be made without affecting previous
	* instances.
	* 
	* @return TextMetrics[] the copy of the current metrics.
	**/
	public TextMetrics[] copyMetrics() {
		TextMetrics[] metrics;
		TextMetrics[] currMetrics = getMetrics();
		metrics = new TextMetrics[currMetrics.length];
		int length = getNumMetrics();
		for (int i = 0; i < length; ++i) {
			metrics[i] = (TextMetrics)currMetrics[i].clone();
			/* the font object need only be shallow copied as well */
			metrics[i].font = currMetrics[i].font;
		}
		return metrics;
	}
	/**
	* Finds the metrics index containing the character at the position passed in.
	* <p>This will be the fastest if the search is sequential such is usually
	* the case in computing char locations.  It will be a little slower if when 
	* doing multiple searches within the same fonts, ie such as when selecting and
	* dragging a cursor with the mouse.  It will be the slowest on a click on
	* a text block with widely varying metrics.</p>
	*
	* @param start the point in the text to search for.
	* @return int the index of the metrics scheme during that range.
	**/
	private synchronized int findMetricIndex(int start) {
		int div;
		int num;
		int posit;

		// if we're in the last range used, scrolling sequentially through text finds results quickly
		if (lastMetricIndex < numMetrics && start >= metrics[lastMetricIndex].start) {
			if (lastMetricIndex == numMetrics - 1) { // at last one so done
				metrics[lastMetricIndex].end = getLength();
				return lastMetricIndex;
			} else if (start < metrics[lastMetricIndex + 1].start) { // start is less than next start so end set and done
				metrics[lastMetricIndex].end = metrics[lastMetricIndex + 1].start;
				return lastMetricIndex;
			}
		}
		if (start <= 0) { // value for Dimension endpoints
			if (numMetrics == 1) { // only one so done
				metrics[0].end = getLength();
			} else { // set right edge of the first
				metrics[0].end = metrics[1].start;
			}
			lastMetricIndex = 0;
			return 0;
		}
		if (start >= metrics[numMetrics - 1].start) { // in last section if less than end point
			lastMetricIndex = numMetrics - 1;
			metrics[lastMetricIndex].end = getLength();
			return lastMetricIndex;
		}
		if (numMetrics == 1) { // we have only one section and it so start is in it
			metrics[0].end = getLength();
			return 0;
		}

		// so now somewhere in the middle to start
		num = numMetrics + 1;
		posit = num / 2; // start in the middle
		div = (posit + 1) / 2;
		for (;;) { // find the interval starting with start
			if (start < metrics[posit].start) { // move posit to the left
				posit = Math.max(posit - div, 0);
				div = (div + 1) / 2; // next division will be half
			} else { // in open interval (posit, posit+1) so it's in range posit
				if (div == 1) { // adjacent
					if (posit >= numMetrics - 1) { // it's the last case
						metrics[numMetrics - 1].end = getLength();
						lastMetricIndex = numMetrics - 1;
						return lastMetricIndex;
					}
					if (start < metrics[posit + 1].start) { // in the open interval so found it
						metrics[posit].end = metrics[posit + 1].start;
						lastMetricIndex = posit;
						return lastMetricIndex;
					} else {
						++posit; // in far end of posit so jump one and check again
					}
				} else {
					posit = Math.min(posit + div, numMetrics - 1); // move posit to the right
					div = (div + 1) / 2;
				}
			}
		} // loop
	} // end findMetricIndex

	/**
	* Finds the metrics applying at the character position passed in.
	*
	* @param start the point in the text to search for.
	* @return the TextMetrics containing the character.
	**/
	public TextMetrics findMetrics(int start) {
		return metrics[findMetricIndex(start)];
	}

	/**
	* Returns the attributes of the character at the specified position in
	* the document model.
	*
	* @param start start position.
	* @param end end position.
	* @return TextAttributes the attributes for a character.
	**/
	public AttributeSet getCharacterAttributes(int start, int end) {
		if (start == end) { // we may have pending attributes to check for
			if (start == pendingLocation) return pendingAttributes; 
			if (start > 0) --start; // if not at start, check just before caret
			else if (getLength() > 0) ++end; // else check just after caret
		}
		SimpleAttributeSet attr = getParagraphAttributes(start, end);
		int startIndex = findMetricIndex(start);
		int endIndex = findMetricIndex(end - 1) + 1; // past the run holding the last character

		// constant values for checking and making uniform attributes
		boolean bold = true;
		boolean b = metrics[startIndex].bold;
		boolean italic = true;
		boolean i = metrics[startIndex].italic;
		boolean fontFamily = true;
		int f = metrics[startIndex].fontIndex;
		boolean fontSize = true;
		int s = metrics[startIndex].size;
		boolean underline = true;
		boolean u = metrics[startIndex].underline;
		boolean foreground = true;
		int c = metrics[startIndex].colorIndex;
		boolean hyper = true;
		long h = metrics[startIndex].hyperLinkID;

		// look for uniform attributes
		int j = startIndex + 1;
		while (j < endIndex) {
			if (b != metrics[j].bold) bold = false;
			if (i != metrics[j].italic) italic = false;
			if (f != metrics[j].fontIndex) fontFamily = false;
			if (s != metrics[j].size) fontSize = false;
			if (u != metrics[j].underline) underline = false;
			if (c != metrics[j].colorIndex) foreground = false;
			if (h != metrics[j].hyperLinkID) hyper = false;
			++j;
		}

		// record uniform attributes
		if (bold) StyleConstants.setBold(attr, b);
		if (italic) StyleConstants.setItalic(attr, i);
		if (fontFamily) StyleConstants.setFontFamily(attr, fonts[f]);
		if (fontSize) StyleConstants.setFontSize(attr, s);
		if (underline) StyleConstants.setUnderline(attr, u);
		if (foreground) StyleConstants.setForeground(attr, colors[c]);
		if (hyper && h != 0) attr.addAttribute(PageTextBase.hyperLink, new Long(h));
		return attr;
	}

	/** 
	Returns the index of a color in the color map for RTF files. 
	Can add new colors to the list if necessary.
	*/
	private int getColorIndex(Color color) {
		for (int i=0; i<colors.length; ++i) if (colors[i].equals(color)) return i;
		Color[] temp = new Color[colors.length+1]; // copy the old ones
		for (int i=0; i<colors.length; ++i) temp[i] = colors[i];
		temp[temp.length-1] = color;
		colors = temp;
		return colors.length-1;
	} // end getColorIndex

	/** 
	Returns the index of a font in the font map for RTF files. 
	Can add new font to the list if necessary. 
	*/
	private int getFontIndex(String fontFamily) {
		for (int i=0; i<fonts.length; ++i) if (fonts[i].equals(fontFamily)) return i;
		String[] temp = new String[fonts.length+1]; // copy the old ones
		for (int i=0; i<fonts.length; ++i) temp[i] = fonts[i];
		temp[temp.length-1] = fontFamily;
		fonts = temp;
		return fonts.length-1;
	} // end getFontIndex

	/**
	* Returns a copy of the current TextMetrics.
	* It also copies the current metric information and stores it
	* so it can restored later if an undo is requested.
	* @return Object the metrics to restore.
	**/
	public Object getFontUndoMetrics() {
		UndoMetrics metrics = new UndoMetrics();
		metrics.metrics = copyMetrics();
		metrics.numMetrics = getNumMetrics();
		return metrics;
	} // end getFontUndoMetrics

	/**
	* Returns the metric scheme required for text in the particular
	* range passed in.
	* 
	* @param num the metrics index.
	* @return TextMetrics the text metrics.
	**/
	public TextMetrics getMetric(int num) {
		metrics[num].end = metrics[num].start + getMetricLength(num);
		return metrics[num];
	}

	/**
	* @return TextMetrics[] the metrics for each range of text.
	**/
	protected TextMetrics[] getMetrics() {
		return metrics;
	}

	/**
	* Returns the length of a particular metric text range.
 	*
	* @param index the index of the range.
	* @return int the length of characters in the metrics range.
	**/
	private int getMetricLength(int index) {
		if (index + 1 < numMetrics) {
			return metrics[index + 1].start - metrics[index].start;
		}
		return getLength() - metrics[index].start;
	}

	/**
	* Returns the number of metrics for the text.
	*
	* @return int the number of metrics for the text.
	**/
	public int getNumMetrics() {
		return numMetrics;
	}

	/**
	* Returns the paragraph formatting attributes associated with position passed in.
	* This method uses the metrics class to provide usable paragraph attributes.
	*
	* @param start start position of the the paragraph.
	* @param end end position of the paragraph.
	* @return SimpleAttributeSet the paragraph attributes.
	**/
	public SimpleAttributeSet getParagraphAttributes(int start, int end) {
		int startIndex, endIndex;
		SimpleAttributeSet attr = new SimpleAttributeSet();

		startIndex = findMetricIndex(start);
		endIndex = findMetricIndex(end - 1) + 1; // past the run holding the last character

		// constants for checking and setting
		boolean alignment = true;
		int align = metrics[startIndex].alignment;

		// check for uniform attributes
		for (int i = startIndex + 1; i < endIndex; ++i) {
			if (align != metrics[i].alignment) {
				alignment = false;
				break;
			}
		}
		if (alignment) {
			StyleConstants.setAlignment(attr, align);
		}
		return attr;
	}

	/** 
	Reads in a character from the rich text buffer, skipping carriage returns.
	Sets the character to chEOF at the end of the string.
	*/
	private void nextCh() {
		if (offset>=rtfString.length()) ch = chEOF;
		else {
			ch = rtfString.charAt(offset++);
			if (ch==0x0D) nextCh();
		}
	} // end nextCh

	/*
	* Expects the cursor is at a rich text token.
	* These are one of 
	*		curly braces
	*		semicolons
	*		backslash control words, or \' followed by a hex character code
	*		all others regular letters
	* Fetches the token and position the cursor behind it
	*/
	private void nextToken() {
		switch (ch) {
			case chEOF:
				token.kind = tEOF;
				break;
			case ';':
				token.kind = tSemicolon;
				token.ch = ';';
				nextCh();
				break;
			case '{':
				token.kind = tLeftBrace;
				nextCh();
				break;
			case '}':
				token.kind = tRightBrace;
				nextCh();
				break;
			case '\\':
				nextCh(); // get next
				if ('\''!=ch) { // control word
					token.kind = tControlWord;
					StringBuffer controlWord = new StringBuffer();
					while (Character.isLetter((char)ch)) { // collect word characters
						controlWord.append((char)ch);
						nextCh();
					}
					if (controlWord.length()==0) { // a control symbol is the one other character, with no value or delimiter
						token.cw = String.valueOf((char)ch);
						nextCh();
						break;
					}
					token.cw = controlWord.toString();

					// collect decimal number value of word attribute
					token.val=1;
					if (ch=='-' || Character.isDigit((char)ch)) { // numeric data type
						StringBuffer number = new StringBuffer();
						if (ch=='-') {
							number.append((char)ch);
							number.append('0');
							nextCh();
						}
						while (Character.isDigit((char)ch)) {
							number.append((char)ch);
							nextCh();
						}
						token.val=Integer.parseInt(number.toString());
					} // end if numeric type
					if (ch==' ') nextCh(); // a space ends a control word
				} else { // hex 8-bit character code
					token.kind = tChar;
					nextCh(); // collect the rest of the hex code
					int ch1 = ch;
					nextCh();
					String hex = new StringBuffer().append((char)ch1).append((char)ch).toString();
					nextCh();
					token.ch = Integer.parseInt(hex, 16); // get the code
					if (token.ch>=0x80 && token.ch<=0xA0) { // special code
						token.ch = map[token.ch-0x80];
						if (token.ch==0) nextToken();
					}
				} // end hex character
				break;
			default:
				token.kind = tChar;
				token.ch = ch;
				nextCh();
		} // end switch
	} // end nextToken

	/**
	* Notifies the TextChangeListeners that the text has changed with the 
	* start and end positions passed in.
	*
	* @param start the starting position of the change.
	* @param end the ending position of the change.
	**/
	public void notifyTextChangeListeners(int start, int end) {
		Dimension d = new Dimension(start, end); // carries the start and end of the change
		ChangeEvent e = new ChangeEvent(d);
		for (int i = 0; i < textChangeListeners.size(); i++) {
			ChangeListener l = (ChangeListener)textChangeListeners.elementAt(i);
			l.stateChanged(e);
		}
	}

	/**
	* Notifies the UndoListeners that an edit has occurred.
	*
	* @param e the UndoableEdit.
	**/
	public void notifyUndoListeners(UndoableEditEvent e) {
		for (int i = 0; i < undoListeners.size(); i++) {
			UndoableEditListener l = (UndoableEditListener)undoListeners.elementAt(i);
			l.undoableEditHappened(e);
		}
	}

	/**
	* Loads the RTF text from the passed input stream and formats it.
	*
	* @param in the Inputstream to read the text from.
	**/
	public void readRTF(InputStream in) throws IOException {
		blockUndo();
		// reset tables and positions
		numMetrics = 0;
		colors = null;
		fonts = null;

		// read the RTF into a temp string
		StringBuffer text = new StringBuffer();
		byte[] buffer = new byte[2048];
		int len = in.read(buffer);
		while (len>0) {
			for (int i=0; i<len; ++i) text.append((char)(buffer[i]&0xFF));
			len = in.read(buffer);
		}

		// set up for reading
		rtfString = text.toString();
		rtfText = new StringBuffer();
		offset = 0;
		token = new Token();
		nextCh(); // read the first character before the first token
		nextToken();

		// read the tokens
		while (token.kind!=tEOF) {
			if (token.kind==tLeftBrace) compileGroup();
			else if (token.kind==tControlWord) compileControlWord();
			else {
				if (token.ch!='\n') rtfText.append((char)token.ch);
				nextToken();
			}
		}
		// finally load the text into the storage
		super.replace(0, 0, rtfText.toString());

		// create the matching color and font arrays for blank
		// text records.  These are used for new text documents.
		if (colors==null) {
			colors = new Color[1];
			colors[0] = Color.black;
		}
		if (fonts==null) {
			fonts = new String[1];
			fonts[0] = defaultFont;
		}

		// create the first one as black, default font, etc.
		// we never really apply them, but one must exist
		// for most other methods to work
		if (numMetrics==0) cloneMetric();
		for (int i=0; i<numMetrics; ++i) {
			metrics[i].calculateFont(fonts);
			metrics[i].color = colors[metrics[i].colorIndex];
		}
		allowUndo();
	} // end readRTF

	/**
	* Replaces a single character with a new character if the supporting 
	* arrays allow it.
	* 
	* @param start the start of the replacement.
	* @param end the end of the replacement.
	* @param ch the new character to replace it with.
	**/
	public void replace(int start, int end, char ch, boolean significant) {
		TextUndoableEdit undo = null;
		if (undoCount<0) {
			/*
			If an undo manager is listening, prepare an undoable edit.
			If not, use the non-undo routines. 
			*/
			undo = new TextUndoableEdit(this);
			undo.addTextChange(start, getText(start, end), (new Character(ch)).toString());
			if (start!=end || start==pendingLocation) undo.addMetrics(); // only keep full states for modifications and a pending style, not data input
			undo.setSignificant(significant);
		}

		// update for text and font storage first and then update
		if (start==end && start==pendingLocation) { // replacing pending blank with character
			updateMetrics(start, end, 1);
			super.replace(start, end, ch);
			setCharacterAttributesP(start, 1, pendingAttributes);
		}
		else { // otherwise just put in the character as usual
			updateMetrics(start, end, 1);
			super.replace(start, end, ch);
		}
		if (undoCount<0) notifyUndoListeners(new UndoableEditEvent(this, undo));

		// clean up pending attributes
		pendingLocation = -1;
		if (start==end && ch=='\n') { // if we may later apply them
			pendingAttributes = getCharacterAttributes(start, start);
			pendingLocation = start+1;
		}
	} // end replace

	/**
	Replaces a range of text with new text.
	
	@param start the start of the replacement.
	@param end the end of the replacement.
	@param text the new text to replace it with.
	*/
	public void replace(int start, int end, String text, boolean significant) {
		replace(start, end, text, true, significant);
	} // end replace

	/**
	Replaces a range of text with new text.
	
	@param start the start of the replacement.
	@param end the end of the replacement.
	@param text the new text to replace it with.
	@param insertUndo false only to disable recording of an undoedit (use w/care)
	*/
	protected void replace(int start, int end, String text, boolean insertUndo, boolean significant) {
		if (text==null) text = "";

		TextUndoableEdit undo = null;
		if (insertUndo && undoCount<0) {
			/*
			If an undo manager is listening, prepare an undoable edit.
			If not, use the non-undo routines. 
			*/
			undo = new TextUndoableEdit(this);
			undo.addTextChange(start, getText(start, end), text);
			if (start!=end || start==pendingLocation) undo.addMetrics(); // only keep full states for modifications and a pending style, not data input
			undo.setSignificant(significant);
		}

		// update for text and font storage first and then update
		if (start==end && start==pendingLocation && text.length()==1) { // replacing pending blank with character
			updateMetrics(start, end, text.length());
			super.replace(start, end, text);
			setCharacterAttributesP(start, 1, pendingAttributes);
		}
		else { // otherwise just put in the character as usual
			updateMetrics(start, end, text.length());
			super.replace(start, end, text);
		}
		if (insertUndo && undoCount<0) notifyUndoListeners(new UndoableEditEvent(this, undo));

		// clean up pending attributes
		pendingLocation = -1;
		if (start==end && text.length()==1 && (int)text.charAt(0)=='\n') { // if we may later apply them
			pendingAttributes = getCharacterAttributes(start, start);
			pendingLocation = start+1;
		}
	} // end replace

	/**
	Manages applying the attribute changes and keeps track of the 
	undos, if any.
	
	@param start the start of the sample to change.
	@param length the length of the sample.
	@param attr the new attributes.
	*/
	public void setCharacterAttributes(int start, int length, AttributeSet attr, boolean significant) {
		TextUndoableEdit undo = null;
		if (undoCount<0) {
			/*
			If an undo manager is listening, prepare an undoable edit.
			If not, use the non-undo routines. 
			*/
			undo = new TextUndoableEdit(this);
			undo.addMetrics(start, length);
			undo.setSignificant(significant);
		}

		setCharacterAttributesP(start, length, attr);

		// finally notify the undoers, whoever they are
		if (undoCount<0) notifyUndoListeners(new UndoableEditEvent(this, undo));
	} // end setCharacterAttributes(

	// set attributes that do not support undos
	private void setCharacterAttributesP(int start, int length, AttributeSet attr) {
		// when no characters are selected the attributes are kept
		// pending until a character is typed
		if (length == 0) {
			if (pendingLocation == start) { // still at pending so add attributes
				SimpleAttributeSet newAttrs = new SimpleAttributeSet();
				newAttrs.addAttributes(pendingAttributes);
				newAttrs.addAttributes(attr);
				pendingAttributes = newAttrs;
			} else {
				pendingLocation = start;
				pendingAttributes = attr;
			}
			return;
		}
		splitMetrics(start);
		splitMetrics(start + length);

		int startIndex = findMetricIndex(start); // get range of affected styles
		int endIndex = findMetricIndex(start + length);
		for (int i = startIndex; i < endIndex; ++i) { // set the attributes
			if (attr.isDefined(StyleConstants.Bold)) metrics[i].bold = StyleConstants.isBold(attr);
			if (attr.isDefined(StyleConstants.Italic)) metrics[i].italic = StyleConstants.isItalic(attr);
			if (attr.isDefined(StyleConstants.FontFamily)) metrics[i].fontIndex = getFontIndex(StyleConstants.getFontFamily(attr));
			if (attr.isDefined(StyleConstants.FontSize)) metrics[i].size = StyleConstants.getFontSize(attr);
			metrics[i].calculateFont(fonts);
			if (attr.isDefined(StyleConstants.Underline)) metrics[i].underline = StyleConstants.isUnderline(attr);
			if (attr.isDefined(StyleConstants.Foreground)) {
				metrics[i].colorIndex = getColorIndex(StyleConstants.getForeground(attr));
				metrics[i].color = colors[metrics[i].colorIndex];
			}
			if (attr.isDefined(PageTextBase.hyperLink)) metrics[i].hyperLinkID = ((Long)attr.getAttribute(PageTextBase.hyperLink)).longValue();
		}

		// finally, remove any duplicate metrics
		for (int j = Math.min(metrics.length - 2, endIndex - 1); j >= Math.max(0, startIndex - 1); --j) {
			checkForDuplicateMetrics(j);
		}
	} // end setCharacterAttributesP

	/**
	* Sets the metrics, used to undo a delete.
	*
	* @param metrics the metrics to restore.
	**/
	protected void setMetrics(TextMetrics[] metrics) {
		this.metrics = metrics;
	}

	/**
	* Sets the number of metrics, used to restore a deleted TextFormat.
	*
	* @param num the number of metrics to restore.
	**/
	protected void setNumMetrics(int num) {
		numMetrics = num;
	}

	/**
	* Sets the paragraph formatting attributes for the paragraph containing
	* the given offset. Layout information is destroyed.
	*
	* @param start starting position of the the paragraph.
	* @param length length of the paragraph.
	* @param attr the attribute set.
	**/
	public void setParagraphAttributes(int start, int length, AttributeSet attr, boolean significant) {
		int end;
		int numChars = getLength();
		if (start < 0 || start >= numChars) { // nothing to do
			return;
		}
		if (length == 0) {
			return;
		}

		// expand selection to beginning of paragraph and end of selection
		while (start > 0 && charAt(start - 1) != '\n') {
			--start;
			++length;
		}
		end = Math.min(start + length - 1, numChars);
		while (end < numChars && charAt(end) != '\n') {
			++end;
		}
		end = Math.min(end + 1, numChars); // include enter 

		TextUndoableEdit undo = null;
		if (undoCount<0) {
			/*
			If an undo manager is listening, prepare an undoable edit.
			If not, use the non-undo routines. 
			*/
			undo = new TextUndoableEdit(this);
			undo.addMetrics();
			undo.setSignificant(significant);
		}

		// split up metrics at start of selection and end of selection
		splitMetrics(start);
		splitMetrics(end);

		int align = StyleConstants.getAlignment(attr);

		// get metrics affected by and set them to the alignment
		int startIndex = findMetricIndex(start);
		int endIndex = findMetricIndex(end - 1) + 1; // endIndex needs to be last of the series
		for (int i = startIndex; i < endIndex; ++i) {
			metrics[i].alignment = align;

		}

		// finally, remove any duplicate metrics
		if (startIndex > 0) {
			checkForDuplicateMetrics(startIndex - 1);
		}
		if (endIndex < metrics.length) {
			checkForDuplicateMetrics(endIndex - 1);
		}

		if (undo!=null) notifyUndoListeners(new UndoableEditEvent(this, undo));
	} // end setParagraphAttributes

	/**
	* At position pos in the metrics, splits it into two.
	*
	* @param pos the position to split at.
	**/
	private void splitMetrics(int pos) {
		int index = findMetricIndex(pos);
		if (metrics[index].start < pos) { // split at pos
			TextMetrics metric = (TextMetrics)metrics[index].clone();
			metric.font = metrics[index].font;
			metric.start = pos;

			// increase array size if needed
			checkMetricsSize();
			// move metrics down to make room for new one
			for (int i=numMetrics; i>index+1; --i) metrics[i] = metrics[i-1];
			++numMetrics;
			metrics[index+1] = metric;
		}
	} // end splitMetrics

	/**
	* Undoes a font metric change.
	 *
	* @param metrics the object containing the restored TextMetrics.
	**/
	public void undoFontMetricChanges(Object metrics) {
		UndoMetrics undoMetrics = (UndoMetrics)metrics;
		setMetrics(undoMetrics.metrics);
		setNumMetrics(undoMetrics.numMetrics);
		notifyTextChangeListeners(0, getLength());
	}

	/**
	 * Updates the metrics when the text from start to end is replaced by
	 * text of the given length, removing metrics ranges that were deleted
	 * and shifting the start positions of the following ones.
	 * <p>
	 * Called whenever lengths change so TextFormat can update itself.
	 * 
	 * @param start The beginning index, inclusive.
	 * @param end The ending index, exclusive.
	 * @param len The length of the inserted text.
	 * */
	private void updateMetrics(int start, int end, int len) {
		if (numMetrics == 0) { // nothing to do
			return;
		}
		int i;
		int updateStart;
		int len2;
		int start2;

		i = findMetricIndex(start);
		updateStart = i; // save starting point
		if (start < end) { // remove following text metrics as necessary
			++updateStart; // include last one if deleting end
			len2 = end - start;
			if (start > metrics[i].start) { // if deletion not starting from metric range start
				len2 -= getMetricLength(i) - (start - metrics[i].start);
				++i;
			}
			start2 = i;
			while (i < numMetrics && getMetricLength(i) <= len2) { // compute amount removed and other changes
				len2 -= getMetricLength(i);
				if (i < updateStart) {
					--updateStart;
				}
				++i;
			}
			if (i != start2) { // never remove the first metric
				while (i < numMetrics) { // found metrics to remove
					metrics[start2++] = metrics[i++];
				}
				numMetrics = Math.max(1, numMetrics - (i - start2));
			}
			for (i = updateStart; i < numMetrics; ++i) {
				// set start positions as if appropriate for before and after deletion
				if (i == 0) {
					metrics[i].start = 0;
				} else { // shouldn't be less than the deletion range start
					if (metrics[i].start > end) {
						metrics[i].start += (len - (end - start));
					} else if (metrics[i].start > start) {
						metrics[i].start = start + len;
					}
				}
			}

			return;
		}
		if (start > metrics[i].start || metrics[i].start == 0 || (start > 0 && charAt(start - 1) == '\n')) {
			// don't add to the top metrics if on the line above it
			++updateStart;
		}
		for (i = updateStart; i < numMetrics; ++i) {
			metrics[i].start += len; // just add the length now that there is no removed part
		}
	}

	/**
	Writes this page's content in RTF format.
	
	@param out the PrintStream to print to.
	*/
	public void writeRTF(PrintStream out) {
		// start off with the RTF header, using ANSI for latin-1
		out.print("{\\rtf1\\ansi\n");
	
		// compute fonts required for this font and table to use during saving;
		// terminology may be wrong
		boolean[] used = new boolean[fonts.length];
		for (int i=0; i<numMetrics; ++i) used[metrics[i].fontIndex] = true;
		int[] fontIndexes = new int[fonts.length];
		int index = 0;
		out.print("{\\fonttbl");
		for (int i=0; i<used.length; ++i) {
			if (used[i]) {
				out.print(new StringBuffer("\\f").append(index).append("\\fnil ").append(fonts[i]).append(";").toString());
				fontIndexes[i] = index++;
			}	
		} // end for i each font
		out.print("}\n");
	
		// compute colors required for this font and table to use during saving;
		// terminology may be wrong
		used = new boolean[colors.length];
		for (int i=0; i<numMetrics; ++i) used[metrics[i].colorIndex] = true;
		int[] colorIndexes = new int[colors.length];
		index = 0;
		out.print("{\\colortbl");
		for (int i=0; i<used.length; ++i) {
			if (used[i]) {
				out.print(new StringBuffer("\\red").append(colors[i].getRed()).append("\\green").append(
										colors[i].getGreen()).append("\\blue").append(colors[i].getBlue()).append(";").toString());
				colorIndexes[i] = index++;
			}
		} // end for i each color
		out.print("}\n");
	
		// set the first metric and then the later ones
		out.print(new StringBuffer("\\q").append(alignments.charAt(metrics[0].alignment)).append("\\f").append(fontIndexes[metrics[0].fontIndex]).append(
						"\\fs").append(metrics[0].size*2).append("\\i").append(metrics[0].italic?"1":"0").append(
						"\\b").append(metrics[0].bold?"1":"0").append("\\ul").append(
						metrics[0].underline?"1":"0").append("\\cf").append(colorIndexes[metrics[0].colorIndex]).append(" ").toString());
		writeRTFText(out, getText(0, getMetricLength(0)));
	
		for (int i=1; i<numMetrics; ++i) {
		  boolean needSpace = false;
	
			// write alignment
			if (metrics[i].alignment!=metrics[i-1].alignment) {
				out.print(new StringBuffer("\\q").append(alignments.charAt(metrics[i].alignment)).toString());
				needSpace = true;
			}
	
			// write formatting
			if (metrics[i].fontIndex!=metrics[i-1].fontIndex) {
				out.print(new StringBuffer("\\f").append(fontIndexes[metrics[i].fontIndex]).toString());
				needSpace = true;
			}
		
			if (metrics[i].size!=metrics[i-1].size) {
				out.print(new StringBuffer("\\fs").append(metrics[i].size*2).toString());
				needSpace = true;
			}
			if (metrics[i].italic!=metrics[i-1].italic) {
				out.print(new StringBuffer("\\i").append(metrics[i].italic?"1":"0").toString());
				needSpace = true;
			}
			if (metrics[i].bold!=metrics[i-1].bold) {
				out.print(new StringBuffer("\\b").append(metrics[i].bold?"1":"0").toString());
				needSpace = true;
			}
			if (metrics[i].underline!=metrics[i-1].underline) {
				out.print(new StringBuffer("\\ul").append(metrics[i].underline?"1":"0").toString());
				needSpace = true;
			}
			if (metrics[i].colorIndex!=metrics[i-1].colorIndex) {
				out.print(new StringBuffer("\\cf").append(colorIndexes[metrics[i].colorIndex]).toString());
				needSpace = true;
			}

			// need a space to end the control words so the following text
			// is not read as part of them
			if (needSpace) out.print(' ');
			writeRTFText(out, getText(metrics[i].start, metrics[i].start+getMetricLength(i)));
		} // end for i

		// add the final terminating brace 
		out.print("}\n");
	} // end writeRTF

	/**
	This prints the text to the file, writing characters outside
	7-bit ASCII and RTF special characters as unicode escapes.
	
	@param out the PrintStream to print to.
	@param text the text to write. 
	*/
	private void writeRTFText(PrintStream out, String text) {
		char c;

		for (int i=0; i<text.length(); ++i) {
			c = text.charAt(i);
			if (c=='\n') out.print("\\par");
			if ((c&0xFF80)==0 && c!='\\' && c!='{' && c!='}' && c!=';') {
				out.print(c);
			}
			else out.print(new StringBuffer("\\u").append((int)c).append(" ?").toString());
		} // end for i
	} // end writeRTFText
} // end TextFormat
