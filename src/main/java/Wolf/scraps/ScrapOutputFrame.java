/*
 * Writes tagged frames into a shared string buffer for ScrapInputFrame to read. Opening a frame
 * appends its tag and an eight-character length placeholder. Values are then appended as
 * fixed-width uppercase hex numbers or length-prefixed strings, and close patches the placeholder
 * with the frame's total length. Frames nest by opening a new one on the same buffer before the
 * enclosing one is closed, and inner frames must be closed first. The tagless constructor opens a
 * "csum" frame whose close also stores a checksum of its content.
 */
package Wolf.scraps;

import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Font;

public class ScrapOutputFrame {
	public static final String checksumTag = "csum";

	private StringBuffer f;
	private boolean isChecksumFrame = false;
	private int lengthOffset;
	private int startOffset;

	public ScrapOutputFrame(StringBuffer f, String header) {
		this.f = f;
		startOffset = f.length();
		f.append(header);
		lengthOffset = f.length();
		writeInt(0); // Place to hold length
	}

	/**
	 * The header is tag, length and checksum, 4 + 8 + 8 = 20 characters before the wrapped
	 * content.
	 */
	public ScrapOutputFrame(StringBuffer f) {
		this.f = f;
		startOffset = f.length();
		f.append(checksumTag);
		lengthOffset = f.length();
		writeInt(0); // Place to hold length, then placeholder for checksum
		writeInt(0);
		isChecksumFrame = true;
	}

	public void close() {
		int endOffset = f.length();
		// The length includes the tag and length field: a "size" frame holding one int spans 4 + 8
		// + 8 = 20 characters.
		writeInt(endOffset - startOffset, lengthOffset);
		if (isChecksumFrame) {
			// lengthOffset + 16 skips both eight-digit fields, matching the span ScrapInputFrame
			// verifies.
			int checksum = Utils.checksum(f.substring(lengthOffset + 16, endOffset));
			writeInt(checksum, lengthOffset + 8);
		}
	}

	public char hexChar(int value) {
		switch (value) {
			case 1:
				return '1';
			case 2:
				return '2';
			case 3:
				return '3';
			case 4:
				return '4';
			case 5:
				return '5';
			case 6:
				return '6';
			case 7:
				return '7';
			case 8:
				return '8';
			case 9:
				return '9';
			case 10:
				return 'A';
			case 11:
				return 'B';
			case 12:
				return 'C';
			case 13:
				return 'D';
			case 14:
				return 'E';
			case 15:
				return 'F';
			default:
				return '0';
		}
	}

	public void writeColor(Color c) {
		writeInt(c.getRed());
		writeInt(c.getGreen());
		writeInt(c.getBlue());
	}

	public void writeByteArray(byte[] b) {
		writeInt(b.length);
		for (int i = 0; i < b.length; i++) {
			f.append((char) b[i]);
		}
	}

	public void writeFont(Font font) {
		// Save font name
		ScrapOutputFrame workFrame = new ScrapOutputFrame(f, "name");
		workFrame.writeString(font.getName());
		workFrame.close();

		// Save font size
		workFrame = new ScrapOutputFrame(f, "size");
		// Appends through this object into the shared buffer, so the int lands inside the "size"
		// frame before that frame is closed.
		writeInt(font.getSize());
		workFrame.close();

		// Save font style
		workFrame = new ScrapOutputFrame(f, "styl");
		writeInt(font.getStyle());
		workFrame.close();
	}

	public void writeInt(int value) {
		for (int i = 0; i < 8; i++) {
			// Masking and shifting right by 28 keeps the top nibble; the arithmetic shift
			// sign-extends, and the trailing & 0xF removes that. For example, 26 is written
			// "0000001A".
			f.append(hexChar(((value & 0xF0000000) >> 28) & 0xF));
			value <<= 4;
		}
	}

	/**
	 * Overwrites eight existing characters in place; close uses this to fill the placeholders.
	 */
	public void writeInt(int value, int offset) {
		for (int i = 0; i < 8; i++) {
			f.setCharAt(offset + i, hexChar(((value & 0xF0000000) >> 28) & 0xF));
			value <<= 4;
		}
	}

	public void writeLong(long value) {
		for (int i = 0; i < 16; i++) {
			f.append(hexChar((int) (((value & 0xF000000000000000L) >> 60) & 0xFL)));
			value <<= 4;
		}
	}

	public void writeDouble(double value) {
		writeString(Double.toString(value));
	}

	/**
	 * The prefix is the char count, and every character, hex or not, is copied verbatim.
	 */
	public void writeString(String s) {
		writeInt(s.length());
		for (int i = 0; i < s.length(); i++)
			f.append(s.charAt(i));
	}
}
