/*
 * Decodes a GIF stream into ARGB int arrays, one per frame, plus each frame's delay and the loop
 * count. On its first call, getBitmap reads the header and global color table, then calls
 * decodeOneImage repeatedly. That method reads extension blocks, which set the delay,
 * transparency, disposal method and loop count, until it reaches an image descriptor. readImage
 * then decodes that image's LZW data through getCh, getByte and readBlock into pixelOut. Each
 * frame starts from a shared canvas, screenPixels, which doDispose updates after the frame is
 * drawn. getWidth, getHeight, getDelay and getLoopCount return field defaults until getBitmap or
 * decode has run.
 */
package Wolf.codecs;

import Wolf.utils.MyException;
import Wolf.utils.Platform;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class GIFImageDecoder implements ImageDecoder {
	/**
	 * Disposal codes as taken from bits 2 to 4 of the graphic control packed byte; doDispose
	 * treats every value other than 2 and 3 as the default case.
	 */
	private static final int disposeNo = 1;
	private static final int disposeRestore = 2;
	private static final int disposePrevious = 3;
	private int disposalMethod;
	private boolean endOfImageBytes;
	/**
	 * Both tables always hold 256 entries, so any 8-bit color index is in range.
	 */
	private int globalColorTable[];
	private int localColorTable[];
	private int pixels[];
	private InputStream src;
	private int width;
	private int height;
	private int bitsPerField;
	private int bitsPerFieldMask;
	private int clearCode;
	private int endOfImage;
	private int initialBitsPerField;
	/**
	 * LZW code table, indexed by code minus stringOffset; root codes below clearCode are never
	 * stored here.
	 */
	private LZWString lzwStrings[];
	private int stringOffset;
	private int tableLength;
	private int tableSize;
	/**
	 * Current image data sub-block; blockOffset is the next unread byte in it.
	 */
	private byte block[];
	private int blockOffset;
	/**
	 * Bit accumulator filled least significant bit first; bitCount is how many of its low bits are
	 * still unread.
	 */
	private int bits;
	private int bitCount;
	private int delay;
	private int loopCount;
	private int transparentIndex;
	private Vector frames;
	/**
	 * First decoded frame; readImage uses it to seed screenPixels when the second frame begins.
	 */
	private int previousPixels[];
	/**
	 * Composited canvas the next frame is drawn over; it stays null until the second frame starts.
	 */
	private int screenPixels[];
	/**
	 * Disposal settings of the first frame, kept until the canvas exists.
	 */
	private int previousDisposalMethod;
	private int previousLeft;
	private int previousTop;
	private int previousWidth;
	private int previousHeight;

	/**
	 * Canvas column of the next pixel; it restarts at left on each row.
	 */
	private int hOffset;

	/**
	 * Row of the next pixel, counted within the image rectangle rather than the canvas.
	 */
	private int vOffset;

	private boolean interlaced;

	private int iWidth;

	private int iHeight;

	/**
	 * Pixels still to emit in the current row; when it reaches zero, pixelOut moves to the next
	 * row.
	 */
	private int pixelsThisRow;

	private int pixelOffset;

	/**
	 * 1 for sequential rows; 8, 4 or 2 during the interlace passes.
	 */
	private int rowIncrement;

	private int top;

	private int left;

	private class Frame {
		int[] pixels;
		int delay;
	}

	/**
	 * Sequence of color indexes produced by one LZW code.
	 */
	private class LZWString {
		private byte string[];

		public LZWString(int ch) {
			string = new byte[1];
			string[0] = (byte) ch;
		}

		/**
		 * Copies the prefix and appends ch, so each new table entry costs time proportional to its
		 * length.
		 */
		public LZWString(LZWString lzwString, int ch) {
			int length = lzwString.length();
			string = new byte[length + 1];
			for (int i = 0; i < length; i++) {
				string[i] = lzwString.string[i];
			}
			string[length] = (byte) ch;
		}

		public int charAt(int index) {
			return string[index] & 0xFF;
		}

		public int length() {
			return string.length;
		}
	}

	public GIFImageDecoder(InputStream src) {
		this.src = src;
	}

	/**
	 * The first call parses the whole stream; the second returns the cached frame 0.
	 */
	public Image decode() throws IOException, MyException {
		getBitmap(0);

		return Platform.createImage(width, height, getBitmap(0));
	}

	/**
	 * GIF marker bytes: 44 is the image separator, 33 the extension introducer and 59 the trailer.
	 * Any other byte is skipped.
	 */
	public boolean decodeOneImage() throws IOException, MyException {
		delay = 0;
		transparentIndex = -1;
		disposalMethod = 0;
		while (true) {
			switch (src.read()) {
			case 44: {
				// A fresh buffer for each frame keeps frames already stored in the Vector from
				// being overwritten.
				pixels = new int[width * height];
				readImage();
				return true;
			}
			case 33: {
				readExtension();
				continue;
			}
			case 59: {
				return false;
			}
			case -1: {
				throw new IOException("Unexpected end of file.");
			}
			}
		}
	}

	/**
	 * Applies a frame's disposal to the canvas inside its rectangle, clipped to the canvas. The
	 * default copies the frame in, so the next frame draws over it. Method 2 fills with 0xFFFFFF,
	 * whose alpha byte is zero. Method 3 leaves the canvas as it was before the frame.
	 */
	private void doDispose(int[] pixels, int disposalMethod, int left, int top, int iWidth, int iHeight) {
		boolean fill = false;
		int fillColor = 0xFFFFFF;
		int[] oldPixels = (int[]) null;

		if (screenPixels == null) {
			screenPixels = new int[width * height];
			for (int i = 0; i < screenPixels.length; i++) {
				screenPixels[i] = 0xFFFFFF;
			}
		}
		switch (disposalMethod) {
		case disposeRestore: {
			fill = true;
			break;
		}
		case disposePrevious: {
			break;
		}
		default: {
			oldPixels = pixels;
			break;
		}
		}
		if (oldPixels != null) {
			for (int row = top; row < top + iHeight; row++) {
				if (row >= 0 && row < height) {
					int offset = row * width;
					for (int column = left; column < iWidth + left; column++) {
						if (column >= 0 && column < width) {
							screenPixels[offset + column] = oldPixels[offset + column];
						}
					}
				}
			}
		} else if (fill) {
			for (int row = top; row < top + iHeight; row++) {
				if (row >= 0 && row < height) {
					int offset = row * width;
					for (int column = left; column < iWidth + left; column++) {
						if (column >= 0 && column < width) {
							screenPixels[offset + column] = fillColor;
						}
					}
				}
			}
		}
	}

	public int[] getBitmap() throws IOException, MyException {
		return getBitmap(0);
	}

	/**
	 * With two or more images, all frames go into the Vector. With one image, it stays in pixels
	 * and frames stays null. If no image is found, null is returned.
	 */
	public int[] getBitmap(int frame) throws IOException, MyException {
		if (pixels == null) {
			readHeader();
			loopCount = 1;
			if (decodeOneImage()) {
				// Held aside because the next decodeOneImage overwrites pixels and delay.
				previousPixels = pixels;
				int previousDelay = delay;
				if (decodeOneImage()) {
					frames = new Vector();
					Frame f = new Frame();
					f.pixels = previousPixels;
					f.delay = previousDelay;
					frames.addElement(f);
					f = new Frame();
					f.pixels = pixels;
					f.delay = delay;
					frames.addElement(f);
					while (decodeOneImage()) {
						f = new Frame();
						f.pixels = pixels;
						f.delay = delay;
						frames.addElement(f);
					}
				} else {
					pixels = previousPixels;
					delay = previousDelay;
				}
			}
			screenPixels = null;
		}
		if (frames == null) {
			return pixels;
		} else {
			// An out-of-range frame index makes Vector.elementAt throw
			// ArrayIndexOutOfBoundsException.
			return ((Frame) frames.elementAt(frame)).pixels;
		}
	}

	/**
	 * Returns -1 once the zero-length terminator sub-block has been read.
	 */
	private int getByte() throws IOException {
		if (blockOffset >= block.length) {
			if (endOfImageBytes) {
				return -1;
			} else {
				readBlock();
				if (endOfImageBytes) {
					return -1;
				}
			}
		}
		return block[blockOffset++] & 0xFF;
	}

	/**
	 * Example with bitsPerField 3 and byte 0x8C: code 0x8C & 7 = 4, then bits becomes 0x11 with 5
	 * bits left. If the data runs out, it returns endOfImage, which ends the decode.
	 */
	private int getCh() throws IOException {
		int ch;
		int b;

		while (bitCount < bitsPerField) {
			b = getByte();
			if (b == -1) {
				return endOfImage;
			} else {
				bits |= b << bitCount;
				bitCount += 8;
			}
		}
		ch = bits & bitsPerFieldMask;
		bits >>= bitsPerField;
		bitCount -= bitsPerField;
		return ch;
	}

	public int getDelay(int frame) {
		if (frames == null) {
			return delay;
		}
		return ((Frame) frames.elementAt(frame)).delay;
	}

	public int getHeight() {
		return height;
	}

	public int getLoopCount() {
		return loopCount;
	}

	/**
	 * Returns 1 even when the stream contained no image.
	 */
	public int getNumberOfFrames() throws IOException, MyException {
		getBitmap(0);
		if (frames == null) {
			return 1;
		}
		return frames.size();
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Little-endian 16-bit value; bytes 0x2C, 0x01 give 300.
	 */
	private int getUnsigned(byte block[], int offset) {
		int value;

		value = block[offset++] & 0xFF;
		value |= block[offset++] << 8 & 0xFF00;
		return value;
	}

	/**
	 * The caller must clear endOfImageBytes first, or getByte would stop at once.
	 */
	private void initGetCh() throws IOException {
		bits = 0;
		bitCount = 0;
		readBlock();
	}

	/**
	 * A transparent index only skips its slot, so the background color already copied there shows
	 * through.
	 */
	private void pixelOut(int index) {
		if (vOffset >= 0 && hOffset >= 0) {
			if (vOffset < height && hOffset < width) {
				if (index != transparentIndex) {
					if (pixelOffset < pixels.length) {
						pixels[pixelOffset++] = localColorTable[index & 0xFF];
					}
				} else {
					pixelOffset++;
				}
			}
		}
		hOffset++;
		pixelsThisRow--;
		if (pixelsThisRow == 0) {
			vOffset += rowIncrement;
			// Interlace passes go rows 0,8,16..., then 4,12..., then 2,6..., then 1,3,5.... With
			// iHeight 10, this gives 0,8,4,2,6,1,3,5,7,9.
			if (interlaced && vOffset >= iHeight) {
				if (rowIncrement == 8) {
					if ((vOffset & 4) == 0) {
						vOffset = 4;
					} else {
						vOffset = 2;
						rowIncrement = 4;
					}
				} else if (rowIncrement == 4) {
					vOffset = 1;
					rowIncrement = 2;
				}
			}
			hOffset = left;
			pixelsThisRow = iWidth;
			if (vOffset >= iHeight) {
				// Past the last row, pixelOffset is pinned to the end, so the bounds check drops
				// any extra pixels.
				pixelOffset = pixels.length;
			} else {
				pixelOffset = (top + vOffset) * width + hOffset;
			}
		}
	}

	private void pixelsOut(LZWString indexes) {
		for (int i = 0; i < indexes.length(); i++) {
			pixelOut(indexes.charAt(i));
		}
	}

	/**
	 * For the two recognised identifiers, a 3-byte sub-block whose first byte's low bits equal 1
	 * sets loopCount. Other sub-blocks, and other applications' data, are skipped up to the
	 * zero-length terminator.
	 */
	private void processApplicationControlBlock(byte block[]) throws IOException {
		String id;
		int size;
		byte[] block2;

		if (block.length == 11) {
			id = new String(block);
			if (id.equals("NETSCAPE2.0") || id.equals("ANIMEXTS1.0")) {
				size = -1;
				while (size != 0) {
					size = src.read();
					if (size < 0) {
						throw new IOException("Unexpected end of file.");
					}
					if (size != 0) {
						block2 = new byte[size];
						read(block2, 0, size);
						if ((block2[0] & 7) == 1) {
							if (size == 3) {
								loopCount = getUnsigned(block2, 1);
							}
						}
					}
				}
				return;
			}
		}
		size = -1;
		while (size != 0) {
			size = src.read();
			if (size < 0) {
				throw new IOException("Unexpected end of file.");
			}
			if (size != 0) {
				read(new byte[size], 0, size);
			}
		}
	}

	/**
	 * The block is the 4-byte body; the extra read consumes the terminator byte. Bit 0 flags
	 * transparency, bytes 1 and 2 hold the delay, and byte 3 is the transparent index.
	 */
	private void processGraphicControlBlock(byte block[]) throws IOException {
		src.read();
		if ((block[0] & 1) != 0) {
			transparentIndex = block[3] & 0xFF;
		}
		disposalMethod = block[0] >> 2 & 7;
		delay = getUnsigned(block, 1);
	}

	private void processUnusedControlBlock(byte block[]) throws IOException {
		int size;

		size = -1;
		while (size != 0) {
			size = src.read();
			if (size < 0) {
				throw new IOException("Unexpected end of file.");
			}
			if (size != 0) {
				read(new byte[size], 0, size);
			}
		}
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked for; end of stream becomes
	 * an IOException.
	 */
	private void read(byte buffer[], int offset, int length) throws IOException {
		int actual;

		while (length > 0) {
			actual = src.read(buffer, offset, length);
			if (actual >= 0) {
				length -= actual;
				offset += actual;
			} else {
				throw new IOException("Unexpected end of file.");
			}
		}
	}

	/**
	 * A zero length marks the end of the image data and leaves block unchanged; a buffer of the
	 * same length is reused.
	 */
	private void readBlock() throws IOException {
		int length;

		length = src.read();
		if (length < 0) {
			throw new IOException("Unexpected end of file.");
		}
		if (length == 0) {
			endOfImageBytes = true;
		} else if (block == null || block.length != length) {
			block = new byte[length];
			read(block, 0, length);
		} else {
			read(block, 0, length);
		}
		blockOffset = 0;
	}

	private int[] readColorTable(int size) throws IOException {
		byte block[];
		int colorTable[];
		int i;

		// Entries past size stay 0xFFFFFF; read entries get a full alpha byte.
		colorTable = new int[256];
		for (i = 0; i < 256; i++) {
			colorTable[i] = 0xFFFFFF;
		}
		block = new byte[size * 3];
		read(block, 0, 3 * size);
		for (i = 0; i < size; i++) {
			colorTable[i] = (block[i * 3] & 0xFF) << 16 | (block[i * 3 + 1] & 0xFF) << 8 | block[i * 3 + 2] & 0xFF
					| 0xFF000000;
		}
		return colorTable;
	}

	private void readExtension() throws IOException, MyException {
		byte block[];
		int length;
		int type;

		// The first sub-block after the label is read here and passed to the handler for that
		// label.
		type = src.read();
		length = src.read();
		if (length < 0) {
			throw new IOException("Unexpected end of file.");
		}
		block = new byte[length];
		read(block, 0, length);
		switch (type) {
		case 0xF9: {
			processGraphicControlBlock(block);
			break;
		}
		case 0xFF: {
			processApplicationControlBlock(block);
			break;
		}
		default: {
			processUnusedControlBlock(block);
			break;
		}
		}
	}

	private void readHeader() throws IOException, MyException {
		int size = 0;
		byte buffer[] = new byte[7];
		// Only the three signature bytes are checked; the version bytes are ignored.
		read(buffer, 0, 6);
		if (buffer[0] == 'G' && buffer[1] == 'I' && buffer[2] == 'F') {
			read(buffer, 0, 7);
			width = getUnsigned(buffer, 0);
			height = getUnsigned(buffer, 2);
			if ((long) width * height > Integer.MAX_VALUE) {
				throw new IOException("Image dimensions too large.");
			}
			boolean globalColorTableFlag = (buffer[4] & 0x80) != 0;
			if (globalColorTableFlag) {
				// The table size is 2^(n+1) for the low three bits n, so 7 gives 256 entries.
				size = 1 << (buffer[4] & 7) + 1;
			}
			if (!globalColorTableFlag) {
				// Without a global table, index 0 is opaque black, 1 is opaque white and the rest
				// are opaque gray.
				globalColorTable = new int[256];
				globalColorTable[0] = 0xFF000000;
				globalColorTable[1] = 0xFFFFFFFF;
				for (int i = 2; i < 256; i++) {
					globalColorTable[i] = 0xFF808080;
				}
			} else {
				globalColorTable = readColorTable(size);
			}
		} else {
			throw new MyException(null, MyException.notGIF);
		}
	}

	public void readImage() throws IOException, MyException {
		byte block[];
		boolean localColorTableFlag;
		int ch;
		LZWString code;
		LZWString[] newTable;
		LZWString oldCode;

		block = new byte[9];
		read(block, 0, 9);
		left = getUnsigned(block, 0);
		top = getUnsigned(block, 2);
		iWidth = getUnsigned(block, 4);
		iHeight = getUnsigned(block, 6);
		interlaced = (block[8] & 0x40) != 0;
		localColorTableFlag = (block[8] & 0x80) != 0;
		if (!localColorTableFlag) {
			// Copied so that the transparency override below leaves the global table untouched.
			localColorTable = new int[256];
			for (int i = 0; i < 256; i++) {
				localColorTable[i] = globalColorTable[i];
			}
		} else {
			localColorTable = readColorTable(1 << (block[8] & 7) + 1);
		}
		if (transparentIndex >= 0) {
			localColorTable[transparentIndex] = 0xFFFFFF;
		}
		// At the start of the second frame, the first frame's deferred disposal builds the canvas.
		if (screenPixels == null && previousPixels != null) {
			doDispose(previousPixels, previousDisposalMethod, previousLeft, previousTop, previousWidth, previousHeight);
		}
		if (screenPixels != null) {
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = screenPixels[i];
			}
		} else {
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = 0xFFFFFF;
			}
		}
		// Example with code size 2: 3-bit codes, clearCode 4, endOfImage 5, stringOffset 6, and a
		// table of 2 entries covering codes 6 and 7.
		int codeSize = src.read();
		if (codeSize < 1 || codeSize > 11) {
			throw new IOException("Invalid LZW code size.");
		}
		bitsPerField = initialBitsPerField = codeSize + 1;
		bitsPerFieldMask = (1 << bitsPerField) - 1;
		clearCode = 1 << initialBitsPerField - 1;
		endOfImage = clearCode + 1;
		stringOffset = endOfImage + 1;
		tableSize = 0;
		tableLength = clearCode * 2 - stringOffset;
		lzwStrings = new LZWString[tableLength];
		vOffset = 0;
		hOffset = left;
		pixelsThisRow = iWidth;
		pixelOffset = top * width + hOffset;
		if (interlaced) {
			rowIncrement = 8;
		} else {
			rowIncrement = 1;
		}
		endOfImageBytes = false;
		initGetCh();
		code = null;
		oldCode = null;
		while (true) {
			ch = getCh();
			// After a clear, the table and code width are reset, and the next code is a root
			// emitted directly.
			if (ch == clearCode) {
				tableSize = 0;
				tableLength = clearCode * 2 - stringOffset;
				lzwStrings = new LZWString[tableLength];
				bitsPerField = initialBitsPerField;
				bitsPerFieldMask = (1 << bitsPerField) - 1;
				ch = getCh();
				pixelOut(ch);
				oldCode = new LZWString(ch);
			} else if (ch == endOfImage) {
				// Drains the remaining sub-blocks so the stream is positioned at the next block.
				while (!endOfImageBytes) {
					readBlock();
				}
				if (screenPixels != null) {
					doDispose(pixels, disposalMethod, left, top, iWidth, iHeight);
				} else {
					previousDisposalMethod = disposalMethod;
					previousLeft = left;
					previousTop = top;
					previousWidth = iWidth;
					previousHeight = iHeight;
				}
				return;
			} else if (oldCode == null) {
				pixelOut(ch);
				oldCode = new LZWString(ch);
			} else {
				// For a known code, the table gains oldCode plus the code's first index. For the
				// code not yet defined, the new string is oldCode plus its own first index.
				if (ch - stringOffset < tableSize) {
					if (ch < clearCode) {
						code = new LZWString(ch);
					} else {
						code = lzwStrings[ch - stringOffset];
					}
					if (tableSize < tableLength) {
						lzwStrings[tableSize++] = new LZWString(oldCode, code.charAt(0));
					}
					oldCode = code;
				} else {
					oldCode = new LZWString(oldCode, oldCode.charAt(0));
					if (tableSize < tableLength) {
						lzwStrings[tableSize++] = oldCode;
					}
				}
				pixelsOut(oldCode);
				// Grow the code table and widen the code size once the table is full (max 12 bits)
				if (tableSize == tableLength && bitsPerField < 12) {
					// Example: with stringOffset 6, a full table of 2 grows to (2 + 6) * 2 - 6 =
					// 10, covering codes 6 to 15 in 4 bits.
					tableLength = (tableLength + stringOffset) * 2 - stringOffset;
					newTable = new LZWString[tableLength];
					for (int i = 0; i < tableSize; i++) {
						newTable[i] = lzwStrings[i];
					}
					lzwStrings = newTable;
					bitsPerField++;
					bitsPerFieldMask = bitsPerFieldMask << 1 | 1;
				}
			}
		}
	}
}
