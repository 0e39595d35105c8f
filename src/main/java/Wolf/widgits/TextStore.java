package Wolf.widgits;

/**
 * Text storing class.
 * <p>
 * This class stores text using a gap buffer with a buffer size of 4k.
 */
public class TextStore
{
	/**
	 * Expansion size of the buffer.
	 */
	private static final int bufferSize = 4096;

	/**
	 * Char used as End Of Line
	 */
	public static final char chEOL = '\n';

	/**
	 * The buffer stores the text in gap buffer format
	 */
	private char[] buffer = new char[bufferSize];

	/**
	 * @invariant minimum length of the gap = 0<br>
	 * gapStart and gapEnd cannot expand beyond the limits of the buffer size.
	 */
	private int gapStart = 0;

	/**
	 * @invariant minimum length of the gap = 0<br>
	 * gapStart and gapEnd cannot expand beyond the limits of the buffer size.
	 */
	private int gapEnd = bufferSize;

	/**
	 * Default constructor
	 */
	public TextStore()
	{
	}

	/**
	 * Get the character from a particular location.
	 * @param offset Location of the needed character
	 * @return Character at location offset
	 */
	public char charAt(int offset)
	{
		// Text occupies [0, gapStart) and [gapEnd, buffer.length); offsets at or past gapStart
		// skip the gap. The offset must be below getLength().
		if (offset < gapStart)
			return buffer[offset];
		else
			return buffer[gapEnd + offset - gapStart];
	}

	/**
     * Deletes text from start to end and swallows the gap.
	 * @param start Char #1, zero based, that would be deleted.
	 * @param end Char #1, zero based, that would stay
	 */
	public void delete(int start, int end)
	{
		int length = getLength();
		// A start at or past the end deletes nothing; the range is otherwise clamped.
		if (start < length)
		{
			start = Math.max(0, start);
			end = Math.min(end, length);
			if (end > start )
			{
				setGap(start);
				// Widening the gap past the moved gap start swallows the deleted characters
				// without copying them.
				gapEnd = Math.min(buffer.length, gapEnd+(end - start));
			}
		}
	}

	/**
	 * Get the length of the string accumulated in this buffer.
	 * @return Length in characters
	 */
	public int getLength()
	{
		// Length is the buffer size minus the gap, e.g. 4096 with gap 10..4000 gives 106.
		return gapStart + buffer.length - gapEnd;
	}

	/**
	 * Get the string between offset start and end
	 * @param start Begining of the wanted substring start
	 * @param end End of the wanted substring end
	 * @return Wanted substring start to end
	 */
	public String getText(int start, int end)
	{
			// The three cases are: wholly before the gap, wholly after it, or straddling it.
			// Callers must pass 0 <= start <= end <= length.
			if (end <= gapStart)
			{
				return new String(buffer, start, end - start);
			}
			if (start >= gapStart)
			{
				return new String(
					buffer,
					gapEnd - gapStart + start,
					end - start);
			}
			String s = new String(buffer, start, gapStart - start);
			return s + new String(buffer, gapEnd, end - gapStart);
	}

	/**
	 * Get the number of 'end of line' characters in this text buffer
	 * @return Number of 'end of lines' in the buffer
	 */
	public int numLineBreaks()
	{
		int count = 0;
		for (int i = 0; i < gapStart; i++)
			if (buffer[i] == chEOL)
				count++;
		for (int i = gapEnd; i < buffer. length; i++)
			if (buffer[i]==chEOL)
				count++;
		return count;
	}

	/**
	 * Delete the selection between start and end offsets and insert the new
	 * value.  This does not support multi threading operations.
	 * @param start Start location of selection to remove
	 * @param end End location of selection to remove
	 * @param ch Value that would be placed in its place
	 */
	public void replace(int start, int end, char ch)
	{
		int length = getLength();

		// Limit start and end
		start = Math.max(0, Math.min(length, start));
		// Reversed ranges clamp end to start, so nothing is removed.
		end = Math.max(start, Math.min(length, end));

		// Place gap and swallow the selection
		setGap(start);
		if (end > start)
		{
			gapEnd = Math.min(buffer.length, gapEnd+(end - start));
		}

		// Insert text
		if (length + 1 > buffer.length)
		{
			// Growth is in whole bufferSize steps, e.g. length 4096 gives (4096 + 4096) / 4096 =
			// 2, so 8192.
			int newLength = (length+bufferSize)/bufferSize;
			newLength *= bufferSize;
			char[] newBuffer = new char[newLength];
			int growSize = newBuffer.length - buffer.length;
			for (int i=0; i<gapStart; i++)
				newBuffer[i] = buffer[i];
			// The tail is copied to the end of the new buffer, so the gap widens by growSize.
			for (int i=gapEnd, j=gapEnd+growSize; i<buffer.length; i++, j++)
				newBuffer[j] = buffer[i];
			gapEnd += growSize;
			buffer = newBuffer;
		}
		// The character is written at the top of the gap, becoming the first character after it,
		// i.e. at logical position start.
		buffer[--gapEnd] = ch;
	}

	/**
	 * Delete the selection between start and end offsets and insert the new
	 * value.  This does not support multi threading operations.
	 * @param start Start location of selection to remove, included
	 * @param end End location of selection to be removed, excluded
	 * @param text Value to be put in the removed selection
	 */
	//TODO: use StringBuffer instead of partially optimized String
	public void replace(int start, int end, String text)
	{
		int length = getLength();

		// Limit start and end
		start = Math.max(0, Math.min(length, start));
		end = Math.max(start, Math.min(length, end));

		// Place gap and swallow the selection
		setGap(start);
		if (end > start)
		{
			gapEnd = Math.min(buffer.length, gapEnd+(end - start));
		}
		// Length is re-read after the deletion so the growth test reflects the real need.
		length = getLength();

		// Insert text
		if (length + text.length() > buffer.length)
		{
			// This is ceiling division to a multiple of bufferSize, e.g. 4200 characters give
			// (4200 + 4095) / 4096 = 2, so 8192.
			int newLength =
				(length + text.length() + bufferSize - 1)/bufferSize;
			newLength *= bufferSize;
			char[] newBuffer = new char[newLength];
			int growSize = newBuffer.length - buffer.length;
			for (int i=0; i<gapStart; i++)
				newBuffer[i] = buffer[i];
			for (int i=gapEnd, j=gapEnd+growSize; i<buffer.length; i++, j++)
				newBuffer[j] = buffer[i];
			gapEnd += growSize;
			buffer = newBuffer;
		}
		// The text fills the top of the gap and so starts at logical position start. text must not
		// be null.
		gapEnd -= text.length();
		for (int i=0, j=gapEnd; i<text.length(); i++, j++)
			buffer[j] = text.charAt(i);
	}

	/**
     * Move the gap so that first character after gap is at pos.
     * This code is not thread-safe.
     * @param pos Position that would be ahead of gap after calling this method.
	 */
	private void setGap(int pos)
	{
		// Gap is already at pos
		if (pos == gapStart)
			return;

		// Characters are copied one at a time across the gap, so the cost grows with the distance
		// moved; pos must lie within 0..length.
		while (pos < gapStart)
		{
			buffer[--gapEnd] = buffer[--gapStart];
		}

		while (pos > gapStart)
		{
			buffer[gapStart++] = buffer[gapEnd++];
		}
	}
}
