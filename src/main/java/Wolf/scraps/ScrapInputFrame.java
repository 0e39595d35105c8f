/*
 * Reads values back from a string buffer laid out in frames by ScrapOutputFrame: a four-character
 * tag, an eight-digit hex length counting the whole frame, then the payload. A frame object
 * records its tag position, payload start and length, and keeps a cursor. findFrame and
 * findMasterFrame move that cursor to locate child or top-level frames by tag, and the read
 * methods consume values from the cursor onward. A frame tagged "csum" is verified against its
 * stored checksum and then opened as the single frame it wraps.
 */
package Wolf.scraps;

import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Font;

public class ScrapInputFrame {
	// Instance variables
	private StringBuffer f;
	private int currentOffset;
	private int dataOffset;
	private int startOffset;
	private int length;

	// Constructor methods
	public ScrapInputFrame(StringBuffer f, int offset) throws ChecksumException {
		this.f = f;
		// When the checksum matches, startOffset moves to the wrapped frame, so getFrameID, length
		// and toString describe the inner frame, not the csum header.
		if (ScrapOutputFrame.checksumTag.equals(substring(offset, offset + 4))) { // Read and check checksum data
			// Read checksum frame
			currentOffset = offset + 4; // Skip tag
			int dataLength = readInt();
			int checksum = readInt();

			// Compute checksum of rest of frame
			int actualChecksum = Utils.checksum(f.substring(currentOffset, offset + dataLength));

			if (checksum != actualChecksum)
				throw new ChecksumException("invalid checksum");

			// Skip checksum frame header
			startOffset = currentOffset;
			currentOffset = startOffset + 4; // Skip tag
			length = readInt(); // read length
			dataOffset = currentOffset;
		} else {
			startOffset = offset;
			currentOffset = offset + 4; // skip tag
			length = readInt(); // read length
			dataOffset = currentOffset;
		}
	}

	// Member Functions
	public ScrapInputFrame findFrame(String id) {
		return findFrame(id, 0);
	}

	/**
	 * Searches direct children only, hopping over each by its stored length so nested frames are
	 * never entered. Stops at the end of this frame, at a length of zero or less, or at the
	 * index-th match (zero-based). Returns null if none is found or if the match fails its
	 * checksum. On a match, currentOffset is left just past that child's tag and length.
	 */
	public ScrapInputFrame findFrame(String id, int index) {
		ScrapInputFrame ff = null;
		currentOffset = dataOffset;
		boolean done = false;
		while (!done) {
			int frameOffset = currentOffset;
			// Example: a frame at 100 with length 40 holds children up to 139; a child at 140
			// gives 140 - 100 = 40 and ends the scan.
			if (frameOffset - startOffset >= length)
				done = true;
			else {
				String frameID = substring(frameOffset, frameOffset + 4);
				currentOffset = frameOffset + 4;
				int frameLength = readInt();
				if (frameLength <= 0) {
					done = true;
				} else if (id.equals(frameID)) {
					if (index == 0) {
						done = true;
						try {
							ff = new ScrapInputFrame(f, frameOffset);
						} catch (ChecksumException e) {
						}
					} else {
						index--;
						currentOffset = frameOffset + frameLength;
					}
				} else {
					currentOffset = frameOffset + frameLength;
				}
			}
		}
		return ff;
	}

	/**
	 * Unlike findFrame, scans the whole buffer from offset zero and checks the tag before the
	 * length, so a matching frame is opened even if its stored length is not positive.
	 */
	public ScrapInputFrame findMasterFrame(String id) {
		ScrapInputFrame ff = null;
		currentOffset = 0;
		boolean done = false;
		while (!done) {
			int frameOffset = currentOffset;
			if (frameOffset >= f.length())
				done = true;
			else {
				String frameID = substring(frameOffset, frameOffset + 4);
				currentOffset = frameOffset + 4;
				int frameLength = readInt();
				if (id.equals(frameID)) {
					done = true;
					try {
						ff = new ScrapInputFrame(f, frameOffset);
					} catch (ChecksumException e) {
						// Pass through to null return
					}
				} else if (frameLength <= 0) {
					ff = null;
					done = true;
				} else {
					currentOffset = frameOffset + frameLength;
				}
			}
		}
		return ff;
	}

	public byte[] getByteArray(String id) {
		ScrapInputFrame ff = findFrame(id);
		if (ff == null)
			return null;

		return ff.readByteArray();
	}

	public Color getColor(String id) {
		ScrapInputFrame cf = findFrame(id);
		if (cf == null)
			return null;
		else
			return readColor();
	}

	public Double getDouble(String id) {
		ScrapInputFrame ff = findFrame(id);
		if (ff == null)
			return null;
		else
			return new Double(ff.readDouble());
	}

	public Font getFont(String id) {
		ScrapInputFrame ff = findFrame(id);
		if (ff == null)
			return null;
		else
			return ff.readFont();
	}

	public String getFrameID() {
		return substring(startOffset, startOffset + 4);
	}

	public Integer getInt(String id) {
		ScrapInputFrame ff = findFrame(id);
		if (ff == null)
			return null;
		else
			return new Integer(ff.readInt());
	}

	public Long getLong(String id) {
		ScrapInputFrame ff = findFrame(id);
		if (ff == null)
			return null;
		else
			return new Long(ff.readLong());
	}

	public String getString(String id) {
		ScrapInputFrame sf = findFrame(id);
		if (sf == null)
			return null;
		else
			return readString();
	}

	public byte[] readByteArray() { // Assumes current stringBuffer offset points to an array frame
		int length = readInt();
		// A length of zero or less yields null, so an empty array written by writeByteArray reads
		// back as null.
		if (length <= 0)
			return null;

		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			// Keeps the low eight bits of each char: writeByteArray stores byte -128 as char
			// 0xFF80, and this cast turns it back into -128.
			b[i] = (byte) f.charAt(currentOffset++);
		}
		return b;
	}

	public Color readColor() {
		// Java evaluates arguments left to right, so components are read in the red, green, blue
		// order writeColor wrote them.
		return new Color(readInt(), readInt(), readInt());
	}

	public double readDouble() {
		// The value is stored as a length-prefixed decimal string; unparseable text throws
		// NumberFormatException.
		return Double.valueOf(readString()).doubleValue();
	}

	public Font readFont() {
		// Looks up the "size", "styl" and "name" children of this frame; any missing one makes the
		// whole result null.
		Integer size = getInt("size");
		if (size == null)
			return null;
		Integer style = getInt("styl");
		if (style == null)
			return null;
		String familyName = getString("name");
		if (familyName == null)
			return null;

		return new Font(familyName, style.intValue(), size.intValue());
	}

	/**
	 * Any character other than 1-9 and a-f in either case, including '0', yields 0.
	 */
	public int readHexDigit() {
		switch (f.charAt(currentOffset++)) {
			case '1':
				return 1;
			case '2':
				return 2;
			case '3':
				return 3;
			case '4':
				return 4;
			case '5':
				return 5;
			case '6':
				return 6;
			case '7':
				return 7;
			case '8':
				return 8;
			case '9':
				return 9;
			case 'a':
			case 'A':
				return 10;
			case 'b':
			case 'B':
				return 11;
			case 'c':
			case 'C':
				return 12;
			case 'd':
			case 'D':
				return 13;
			case 'e':
			case 'E':
				return 14;
			case 'f':
			case 'F':
				return 15;
			default:
				return 0;
		}
	}

	public int readInt() { // Assumes current stringBuffer offset points to an integer
		int value = 0;
		for (int i = 0; i < 8; i++) {
			// Big-endian, so the first digit ends up in the top four bits: "0000001A" gives 26 and
			// "FFFFFFFF" gives -1.
			value = (value << 4) | readHexDigit();
		}
		return value;
	}

	public long readLong() {
		long value = 0;
		for (int i = 0; i < 16; i++)
			value = (value << 4) | (long) readHexDigit();
		return value;
	}

	public String readString() { // Assumes current stringBuffer offset points to an array frame
		int length = readInt();
		StringBuffer str = new StringBuffer(length);
		for (int i = 0; i < length; i++)
			str.append(f.charAt(currentOffset++));
		return str.toString();
	}

	public String substring(int start, int end) {
		// Throws IndexOutOfBoundsException if the range runs past the buffer.
		StringBuffer str = new StringBuffer(end - start);
		for (int i = start; i < end; i++)
			str.append(f.charAt(i));
		return str.toString();
	}

	public String toString() {
		// Covers the whole frame, including its tag and length field.
		return f.substring(startOffset, startOffset + length);
	}
}
