/*
 * Text tool that collects typed or pasted characters into a growing buffer and draws them as a
 * text block at the click point. The buffer, font, color, position and caret are static, so every
 * Type instance shares one text block. A mouse press flushes any previous text onto the permanent
 * port2, optionally after a spelling check, and starts a new block at the click. Keys and pastes
 * feed paintChar, and refresh repaints the block's area so paint can redraw the text with a
 * blinking caret from a Swing timer. Font and antialias changes temporarily stop the caret and
 * redraw around the change.
 */
package Paint;

import Wolf.scraps.StyledScrap;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.Timer;

import localization.Local;

import spell.SpellingChecker;
import spell.SpellingDialog;
import spell.SpellingException;

//############################################################################
//## Type
//############################################################################

public class Type extends PaintTool
{

//----------------------------------------------------------------------------
//	Constants
//----------------------------------------------------------------------------

private static final int initialSize			= 32;
/**
 * The buffer grows in steps of 16 characters once the initial 32 are used.
 */
private static final int growSize				= initialSize / 2;

//----------------------------------------------------------------------------
//	Member variables
//----------------------------------------------------------------------------

private static boolean antialias = true;
/**
 * At most one blink timer runs at a time; startBlinkingCaret replaces it and stopBlinkingCaret
 * clears it.
 */
private static Timer blinkTimer = null;
private static SpellingChecker checker;
private static boolean caretVisible = true;
/**
 * Only the first numChars entries are text; entries past that are leftover capacity.
 */
private static char[] chars = null;
private static Font font = new Font("SansSerif", Font.PLAIN, 14);
private static int numChars = 0;
private static Color textColor = Color.black;
/**
 * x and y are the top-left of the text block; the first baseline is y plus the font ascent.
 */
private static int x;
private static int y;
/**
 * Caret position, a vertical line from insertTop to insertBottom at insertX, which drawChars and
 * insertionSetup update.
 */
private static int insertTop, insertBottom, insertX;
private static boolean typing;

//----------------------------------------------------------------------------
//	checkSize
//----------------------------------------------------------------------------

private void checkSize()
{
	// Ensures there is room for one more character: the buffer is allocated on first use and grown
	// by growSize when full. For example, a full 32-character buffer becomes 48 with its text
	// copied over.
	char[] chars2 = (char[])null;

	if (chars == null)
	{
		chars = new char[initialSize];
	}
	else
	{
		if (numChars >= chars.length)
		{
			chars2 = new char[chars.length + growSize];
			for (int i = 0; i < numChars; i++)
			{
				chars2[i] = chars[i];
			}
			chars = chars2;
		}
	}
}

//----------------------------------------------------------------------------
//	drawChars
//----------------------------------------------------------------------------

private static void drawChars(Graphics g)
{
	// Draws the buffer one line at a time, splitting at '\n', and leaves the caret after the last
	// character drawn.
	int offset = 0;

	g.setFont(font);
	g.setColor(textColor);
	Platform.setAntialiasedText(g, antialias);

	int ascent = g.getFontMetrics().getAscent();
	int yPos = y + ascent;

	//----------------------------------------------------------------------------
	//	On osOSX, draw an invisible pixel before the text
	//----------------------------------------------------------------------------

	if (Platform.getOS() == Platform.osOSX)
	{
		g.setColor(new Color(255, 255, 255, 0));
		g.drawLine(x, yPos, x, yPos);
		g.setColor(textColor);
	}

	int lineHeight = g.getFontMetrics().getHeight();
	int chWidth = 0, chHeight = 0;

	while (offset < numChars)
	{
		int length = 0;
		// Finds the length of the current line, which ends at '\n' or at the end of the buffer.
		while ((offset + length < numChars)
		&&  (chars[offset + length] != '\n'))
		{
			length++;
		}

		g.drawChars(chars, offset, length, x, yPos);

		// Each line drawn moves the caret to its end and one line down, so after the loop the
		// caret sits on the last line.
		insertX = x + g.getFontMetrics().charsWidth(chars, offset, length);
		if (insertX > chWidth)
			chWidth = insertX;
		chHeight += lineHeight;

		insertTop = yPos - ascent;
		yPos += lineHeight;
		insertBottom = yPos - ascent;

		// Skips the '\n'. For the last line without a newline, offset goes past numChars by one
		// and the loop ends.
		offset += length + 1;

		// offset lands exactly on numChars only when the text ends in '\n'; the caret then moves
		// to the start of the empty line below.
		if (offset == numChars)		//	Special case for last line (could be empty)
		{
			insertX = x;
			insertTop += lineHeight;
			insertBottom += lineHeight;
		}
	}
}

//----------------------------------------------------------------------------
//	drawSize
//----------------------------------------------------------------------------

private static Rectangle drawSize(Graphics g)
{
	// Returns the text's bounding box padded by 5 pixels on each side, which flush uses as the
	// undo area. For a widest line of 40 and two lines of height 17 this gives (x - 5, y - 5, 50,
	// 44).
	int offset = 0;

	g.setFont(font);

	int lineHeight = g.getFontMetrics().getHeight();
	int chWidth = 0, chHeight = 0;

	while (offset < numChars)
	{
		int length = 0;
		while ((offset + length < numChars)
		&&  (chars[offset + length] != '\n'))
		{
			length++;
		}

		chWidth = Math.max(chWidth, g.getFontMetrics().charsWidth(chars, offset, length));
		chHeight += lineHeight;

		offset += length + 1;
	}

	return new Rectangle(x - 5, y - 5, chWidth + 10, chHeight + 10);
}

//----------------------------------------------------------------------------
//	flush
//----------------------------------------------------------------------------

protected void flush(
				Paint_2			paint,			// <i>	Paint applet
				Graphics		temp,			// <i>	Temporary graphics context
				Graphics		perm,			// <i>	Permanent graphics port
				boolean			checkSpelling	// <i>	Check spelling?
					)
{
	// The caret stops before the text is committed, so the blink timer does not keep repainting.
	stopBlinkingCaret();

	if (numChars > 0)
	{
		try
		{
			if (checkSpelling)
			{
				// Spelling is checked only when f_PaintedText is set, and the dialog's result
				// replaces the buffer.
				if ((SpellingChecker.getFlags() & SpellingChecker.f_PaintedText) != 0)
				{
					Local.Language lang = Local.getCurrentLanguage();

					// The checker is built once, for the language current at that moment, and
					// reused by later flushes.
					if (checker == null)
						checker = new SpellingChecker(lang.language, lang.country);
					String text = new String(this.chars, 0, this.numChars);
					checker.setText(text);
					if (checker.hasErrors())
					{
						SpellingDialog dialog = new SpellingDialog(lang.language, lang.country, text, false, false);
							Utils.setLocationRelativeTo(dialog, pane);
						dialog.show();
						// The dialog's text replaces the buffer, so the corrected string is what
						// gets drawn below.
						this.chars = dialog.getString().toCharArray();
						this.numChars = this.chars.length;
					}
				}
			}
		} catch (SpellingException se )
		{
			MyException.reportError(se, pane, se.toString() );
		} catch (FileNotFoundException fe)
		{
			MyException.reportError(fe, pane, MyException.dictionaryNotFound);
		} catch (IOException ie)
		{
			MyException.reportError(ie, pane, MyException.cantReadDictionary);
		} catch (Exception ex)
		{
			MyException.reportError(ex, pane, MyException.oom);
		}
		// Without a permanent port the characters are kept in the buffer, so they are not lost.
		if (perm != null)
		{
			try
			{
				// The undo area is recorded before the text is drawn, so undo restores the pixels
				// under the text.
				paint.undo(drawSize(perm));
			}
			catch (MyException ex)
			{
				ex.reportError();
			}
			drawChars(perm);
			refresh();
			// Clearing the count after the draw ends the block; later typing starts a new buffer.
			numChars = 0;
		}
	} else
	{
		refresh();
	}

	typing = false;
}

//----------------------------------------------------------------------------
//	getCursor
//----------------------------------------------------------------------------

public Cursor getCursor(
				Point			cursorOffset	// <i>	Offset to the hot spot
					   )
{
	return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
}

//----------------------------------------------------------------------------
//	getFont
//----------------------------------------------------------------------------

public static Font getFont()
{
	return font;
}

//----------------------------------------------------------------------------
//	hasUnflushedCharacters
//----------------------------------------------------------------------------

protected boolean hasUnflushedCharacters()
{
	if (numChars > 0)
		return true;
	else
	   return false;
}

//----------------------------------------------------------------------------
//	insertionDraw
//----------------------------------------------------------------------------

protected static void insertionDraw(Graphics g)
{
	if (caretVisible)
	{
		// The caret is drawn in the text color, from the top to the bottom of the current line.
		g.setColor(textColor);
		g.drawLine(insertX, insertTop, insertX, insertBottom);
	}
}

//----------------------------------------------------------------------------
//	insertionSetup
//----------------------------------------------------------------------------

protected void insertionSetup()
{
	// Places the caret at the block's origin, as tall as one line of the current font; this needs
	// port2 to measure the font.
	if (port2 != null)
	{
		port2.setFont(font);
		insertX = x;
		insertTop = y;
		insertBottom = y + port2.getFontMetrics().getHeight();
	}
}

//----------------------------------------------------------------------------
//	isAntialiased
//----------------------------------------------------------------------------

public static boolean isAntialiased()
{
	return antialias;
}

//----------------------------------------------------------------------------
//	paint
//----------------------------------------------------------------------------

public void paint(
				Graphics		g				// <i>	Graphics context to paint in
				)
{
	drawChars(g);

	// The caret appears only while a text block is being typed.
	if (this.typing)
	{
		insertionDraw(g);
	}
}

//----------------------------------------------------------------------------
//	paintChar
//----------------------------------------------------------------------------

private void paintChar(
				char			ch				// <i>	Character to paint
					 )
{
	// Only printable characters and the four control characters listed are accepted; any other
	// control character is dropped silently.
	if ((ch >= 32) || (ch == '\n')   || (ch == '\r')
	|| (ch == '\003') || (ch == '\b'))
	{
		checkSize();
		// Every character is appended first and then handled, so a backspace or undefined
		// character briefly occupies a slot.
		chars[numChars++] = ch;
		// '\003' is stored as a newline.
		if (chars[numChars-1] == '\003')
			chars[numChars-1] = '\n';

		switch (chars[numChars-1])
		{
			case '\b':
				// The first decrement removes the '\b' itself and the second removes the character
				// before it. With "ab" the count goes 3, then 2, then 1, leaving "a". On an empty
				// buffer it goes from 1 to 0 and nothing else changes.
				if (--numChars>0)
				{
					if (--numChars==0)
					{
						// Deleting the last character puts the caret back at the block's origin.
						insertionSetup();
					}
					refresh();
				}
				break;

			// CHAR_UNDEFINED passes the filter above because its value is at least 32, so it is
			// removed here.
			case KeyEvent.CHAR_UNDEFINED:
				numChars--;
				break;

			default:
				refresh();
				break;
		}
	}
}

//----------------------------------------------------------------------------
//	pasteText
//----------------------------------------------------------------------------

public void pasteText(
				Paint_2			paint,			// <i>	Paint applet
				Clipboard		clipboard		// <i>	Clipboard to paste in
					 )
{

	String scrapString = null;
	Transferable selection = clipboard.getContents(null);

	try
	{
		// The clipboard's styled flavor is tried first and only its plain text is kept; the plain
		// string flavor is the fallback.
		StyledScrap styledScrap = (StyledScrap) selection.getTransferData(StyledScrap.styledFlavor);
		scrapString = styledScrap.getText();
	}
	catch (Exception ignored)
	{
		Session.logIgnoredException(ignored);
	}

	if (scrapString == null)
	{
		try
		{
			scrapString = (String)selection.getTransferData(DataFlavor.stringFlavor);
		}
		catch (Exception ignored)
		{
			// This exception is ignored
		}
	}

	if (scrapString != null)
	{
		// Each pasted character goes through paintChar, so control characters are filtered and
		// backspaces delete as if typed.
		for (int i=0; i<scrapString.length(); i++)
		{
			paintChar(scrapString.charAt(i));
		}
		paint.setDirty(true);
	}
}

//----------------------------------------------------------------------------
//	processKeyEvent
//----------------------------------------------------------------------------

protected void processKeyEvent(
				Paint_2			paint,
				KeyEvent		e
							  )
{
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	int accelerator = toolkit.getMenuShortcutKeyMask();

	// Only typed characters without the menu shortcut modifier are inserted, so keyboard shortcuts
	// do not add text.
	if ((e.getID() == KeyEvent.KEY_TYPED) && ((e.getModifiers() & accelerator) == 0))
	{
		paintChar(e.getKeyChar());
			paint.setDirty(true);
	}
}

//----------------------------------------------------------------------------
//	processMouseEvent
//----------------------------------------------------------------------------

public void processMouseEvent(
				Paint_2			paint,			// <i>	Paint applet
				MouseEvent		e				// <i>	Mouse event
							)
{
	switch (e.getID())
	{
		case MouseEvent.MOUSE_PRESSED:
		// The previous block is flushed onto port2, with spelling checked, before x and y change,
		// because flush draws at the old position.
		flush(paint, port1, port2, true);
			x = e.getX();
			y = e.getY();
			numChars = 0;
			if (port2 != null)
			{
				port2.setFont(font);
				// y is moved up by the ascent so the click point becomes the baseline of the first
				// line.
				y = y - port2.getFontMetrics().getAscent();
			}
			insertionSetup();
			typing = true;
			startBlinkingCaret();
			refresh();
			break;
	}
}

public void processMouseMotionEvent(
				Paint_2			paint,			// <i>	Paint applet
				MouseEvent		e				// <i>	Mouse event
							)
{
}

//----------------------------------------------------------------------------
//	refresh
//----------------------------------------------------------------------------

public void refresh()
{
	if (port2 == null)
		return;

	port2.setFont(font);
	FontMetrics metrics = port2.getFontMetrics();
	// Measures the widest line and counts the lines, one per newline plus one. It then repaints
	// that area after 100 ms so paint redraws the text and caret.
	int width = 0, newWidth = 0, lines = 1;

	if (chars != null)
	{
		for (int i = 0; i <= numChars; i++)
		{
			if (chars.length > i)
			{
				if (chars[i] == '\n')
				{
					width = Math.max(width, newWidth);
					newWidth = 0;
					lines++;
				}
				else if (chars[i] != 0)
					newWidth += metrics.charWidth(chars[i]);
			}
		}

		width = Math.max(width, newWidth);
	}

	int height = metrics.getHeight() * lines;

	// The extra 2 and 1 pixels cover the caret line at the right end and the bottom row.
	if (pane != null)
		pane.repaint(100, x, y, width + 2, height + 1);
}

//----------------------------------------------------------------------------
//	setAntialias
//----------------------------------------------------------------------------

public void setAntialias(
				boolean			antialias		// <i>	Set antialias mode?
					) throws MyException
{
	// The block's current area is repainted before the mode changes, and again after, so both the
	// old and new renderings are covered.
	boolean oldTyping = typing;
	stopBlinkingCaret();
	typing = false;
	refresh();
	Type.antialias = antialias;
	typing = oldTyping;
	insertionSetup();
	if (typing)
	{
		startBlinkingCaret();
	}
	refresh();
}

//----------------------------------------------------------------------------
//	setFont
//----------------------------------------------------------------------------

public void setFont(
				Font			f			// <i>	Font to set
				) throws MyException
{
	boolean oldTyping = typing;
	typing = false;

	stopBlinkingCaret();

	refresh();

	// y is converted back to the baseline using the old font's ascent and then to a top using the
	// new ascent, so the baseline stays put. For example, y 100 with ascent 13 gives baseline 113,
	// and with a new ascent of 20 the new y is 93.
	if (port2 != null)
	{
		port2.setFont(font);
		y = y + port2.getFontMetrics().getAscent();
	}

	// The font is static, so this changes the font for every Type instance and for text already in
	// the buffer.
	font = f;

	if (port2 != null)
	{
		port2.setFont(Type.font);
		y = y - port2.getFontMetrics().getAscent();
	}

	typing = oldTyping;
	insertionSetup();
	if (typing)
	{
		startBlinkingCaret();
	}

	refresh();
}

//----------------------------------------------------------------------------
//	setImage
//----------------------------------------------------------------------------

protected void setImage(
				Image 			i			// <i>	Image to set
							)
{
}

//----------------------------------------------------------------------------
//	setLineColor
//----------------------------------------------------------------------------

public void setLineColor(
				Color			lineColor		// <i>	Line color to set
					)
{
	Type.textColor = lineColor;
	// A repaint is needed only when there is text on screen to recolor.
	if (this.numChars > 0)
		this.refresh();
}

//----------------------------------------------------------------------------
//	startBlinkingCaret
//----------------------------------------------------------------------------

protected void startBlinkingCaret()
{
	ActionListener caretListener = new ActionListener()
	{
		// Each tick toggles the caret and repaints the block; ticks while not typing do nothing.
		public void actionPerformed(ActionEvent e)
		{
			if (typing)
			{
				caretVisible = !caretVisible;
				refresh();
			}
		}
	};

	// Any running timer is stopped first so two timers never toggle the caret against each other.
	if (blinkTimer != null)
		blinkTimer.stop();
	// A throwaway JTextPane supplies the platform's default caret blink rate, in milliseconds, as
	// the timer interval.
	javax.swing.text.Caret defaultCaret = new JTextPane().getCaret();
	blinkTimer = new Timer(defaultCaret.getBlinkRate(),caretListener);
	blinkTimer.start();
}

//----------------------------------------------------------------------------
//	stopBlinkingCaret
//----------------------------------------------------------------------------

protected void stopBlinkingCaret()
{
	if (blinkTimer != null)
	{
		blinkTimer.stop();
		blinkTimer = null;
	}
}

//----------------------------------------------------------------------------
}

//############################################################################
//## EOF
//############################################################################
