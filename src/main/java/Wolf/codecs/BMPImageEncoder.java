/*
 * Converts an AWT image into a Windows BMP byte stream written to the OutputStream given at
 * construction. encode gathers the pixels as packed RGB ints. createColorTable then counts the
 * distinct colors and picks the bit depth and compression, and createBitmap builds the pixel data
 * for that depth. writeHeader finally emits the 54-byte header, followed by the palette and the
 * bitmap. The steps pass their results through instance fields, so they must run in that order.
 */
package Wolf.codecs;

import Paint.SimpleObserver;

import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
BMP Encoder
@see ImageEncoder
*/

public class BMPImageEncoder implements ImageEncoder {
	private OutputStream dest;
	private int width;
	private int height;
	private int[] pixels;
	/**
	 * Bits per pixel for the header: 1, 4, 8 or 24. createColorTable chooses it, and createBitmap
	 * may raise 1 to 4.
	 */
	private int biBitCount;
	private int biCompression;
	/**
	 * Number of palette entries in use, 0 for 24-bit output; while counting it can reach 257,
	 * which means there are too many colors.
	 */
	private int biClrUsed;
	/**
	 * Palette bytes as written to the file, four per entry; null when no palette is used.
	 */
	private byte [] colors;
	/**
	 * Encoded pixel data; only its first bitMapLength bytes are written.
	 */
	private byte [] bitMap;
	private int bitMapLength;

	// Palette of the distinct colors found in the image
	private int [] colors4 = new int[256];

	/**
	 * Values of the BMP compression field: uncompressed, 8-bit run-length and 4-bit run-length.
	 */
	private static final int compNone = 0;
	private static final int comp8bitRLE = 1;
	private static final int comp4bitRLE = 2;


	public BMPImageEncoder(OutputStream dest) {
		this.dest = dest;
	}


	/**
	 * Fills bitMap and bitMapLength for the chosen depth; rows are stored bottom-up and each is
	 * padded to a multiple of four bytes.
	 */
	private void createBitmap() {
		int offset;
		int bpl;
		int padding;
		int i;
		int x, y;

		switch (biBitCount) {
			case 1:
				// Try 4-bit encoding 1st
				createBitmap4();
				// Plain 1-bit row size: width 10 gives 2 bytes plus 2 of padding, so 4 per row.
				// The plain form replaces the RLE result only when it is strictly smaller.
				bpl = (width+7)/8;
				padding = 4 - (bpl % 4);
				if (padding == 4) {
					padding = 0;
				}
				bpl += padding;
				if (bpl * height < bitMap.length) {
					bitMapLength = bpl * height;
					bitMap = new byte[bitMapLength];
					offset = 0;
					// Bits are packed most significant first; with at most two palette entries
					// each index is 0 or 1.
					for (int yy=height - 1;yy>=0;yy--) {
						int tpx = 0;
						int tpxi = 0;
						for (int xx=0;xx<width;xx++) {
							int c = getColor(pixels[yy * width + xx] & 0xffffff);
							tpx = (tpx << 1) | c;
							tpxi++;
							if (tpxi == 8) {
								bitMap[offset++] =(byte)tpx;
								tpx = 0;
								tpxi = 0;
							}
						}
						// A partial last byte is shifted so its pixels sit in the high bits, e.g.
						// 2 leftover pixels move up by 6.
						if (tpxi != 0) {
							tpx <<= 8-tpxi;
							bitMap[offset++] = (byte)tpx;
						}
						offset += padding;
					}
				} else {
					// Keep the 4-bit RLE bitmap already created
					biBitCount = 4;
					biCompression = comp4bitRLE;
				}
				break;
			case 4:
				createBitmap4();
				break;
			case 8:
				createBitmap8();
				break;
			case 24:
				// Three bytes per pixel: width 5 gives 15 bytes, so padding is 1 and each row
				// takes 16.
				padding = 4 - (3*width)%4;
				if (padding == 4) {
					padding = 0;
				}
				bitMapLength = (3 * width + padding) * height;
				bitMap = new byte[bitMapLength];
				offset = 0;
				for (y=height - 1;y>=0;y--) {
					for (x=0;x<width;x++) {
						i = pixels[y * width + x];
						// Bytes go out blue, green, red, the BMP order for a packed 0xRRGGBB int.
						bitMap[offset++] = (byte)(i & 0xff);
						bitMap[offset++] = (byte)((i >> 8) & 0xff);
						bitMap[offset++] = (byte)((i >> 16) & 0xff);
					}
					offset += padding;
				}
				break;
		}
	}


	/**
	 * Builds 4-bit RLE data: each row is packed two indices per byte, high nibble first, then
	 * written as encoded runs (pixel count, byte) and absolute blocks (0, pixel count, raw bytes
	 * padded to even length). Rows end with 0,0; the bitmap ends with 0,1.
	 */
	private void createBitmap4() {
		int offset;
		ByteArrayOutputStream bas = new ByteArrayOutputStream(4096);
		byte [] line;
		int cnt;
		int i, ii;
		int y, yOff;
		int x, xOff;
		int pixel;
		int tpx;
		int tpxi, tpxx;

		// Width 9 gives 5 packed bytes, padded to 8; padding bytes are never written, stay zero
		// and are encoded with the row.
		int bpl = (width+1)/2;
		if ((bpl % 4) != 0) {
			bpl += 4 - (bpl % 4);
		}

		line = new byte[bpl];

		for (y=height-1;y>=0; y--) {
			yOff = y * width;
			offset = 0;
			tpxx = 0;
			tpx = 0;
			for (x=0;x<width;x++) {
				pixel = getColor(pixels[yOff + x] & 0x00ffffff);
				if (tpxx == 0) {
					tpx = pixel << 4;
					tpxx = 1;
				} else {
					tpx |= pixel;
					tpxx = 0;
					line[offset++] = (byte)tpx;
				}
			}
			// With an odd width the last byte holds one pixel in its high nibble and zero in the
			// low one.
			if (tpxx == 1) {
				line[offset] = (byte)tpx;
			}

			// Find all duplicates
			cnt = 1;
			// cnt is the length of the equal-byte run at the row start, used by the first pass of
			// the loop below.
			i = 0;
			ii = 1;
			while (ii < bpl && line[i] == line[ii]) {
				ii++;
				cnt++;
			}
			// Encode line with RLE
			offset = 0;
			while(offset < bpl) {
				// Look for more than 3 of the same byte
				if (cnt > 3) {
					// Encode cnt of chars, at most 127 at a time
					while (cnt >= 127) {
						// 254 is the pixel count of 127 bytes; a leftover of 3 or fewer bytes is
						// left for the search below.
						bas.write(254);
						bas.write(line[offset]);
						offset += 127;
						cnt -= 127;
					}
					if (cnt > 3) {
						bas.write(cnt * 2);
						bas.write(line[offset]);
						offset += cnt;
						cnt = 0;
					}
				}
				if (offset < bpl) {
					// Find the start of the next run of 4 or more bytes
					tpxx = 0;
					xOff = offset;
					// When a run of four or more is found, xOff stays put and cnt keeps its
					// length; the loop then ends and the outer loop's next pass emits that run.
					while (xOff < bpl) {
						if (tpxx >= 4) {
							break;
						}
						// Search for duplicated bytes
						cnt = 1;
						i = xOff;
						ii = i + 1;
						while (ii < bpl && line[i] == line[ii]) {
							ii++;
							cnt++;
						}
						if (cnt < 4) {
							xOff += cnt;
							cnt = 0;
							tpxx = 0;
							continue;
						}
						tpxx++;
					}
					// Now write down bytes to 'xOff'
					// Write cnt of not encoded begin bytes
					// Max 126 bytes can get encoded
					tpxi = xOff - offset;

					// Bytes before xOff that form no long run go out in absolute blocks of 126
					// bytes, a count of 252 pixels.
					while (tpxi >= 126) {
						bas.write(0);
						bas.write(252);
						for (tpxx = 0;tpxx<126;tpxx++) {
							bas.write(line[offset++]);
						}
						tpxi -= 126;
					}

					if (tpxi > 4) {
						// Store it in absolute mode
						bas.write(0);
						// Absolute counts are in pixels, hence the doubling; an odd byte count
						// gets one zero byte so the block ends on a 16-bit boundary.
						bas.write(tpxi * 2);
						for (tpxx=0;tpxx<tpxi;tpxx++) {
							bas.write(line[offset++]);
						}
						if ((tpxi & 1) != 0) {
							bas.write(0);
						}
						continue;
					}
					// Four or fewer leftover bytes become short encoded runs that join equal
					// neighbours: bytes A A B give runs of 4 and 2 pixels.
					while(tpxi-- > 0) {
						cnt = 1;
						while (tpxi > 0) {
							if (line[offset] != line[offset + cnt]) {
								break;
							}
							cnt++;
							tpxi--;
						}
						bas.write(cnt * 2);
						bas.write(line[offset]);
						offset += cnt;
					}
				}
			}
			bas.write(0);
			bas.write(0);  // End of line code
		}
		bas.write(0);
		bas.write(1);  // End of bitmap code
		bitMapLength = bas.size();
		bitMap = bas.toByteArray();
	}


	/**
	 * Same scheme as createBitmap4 with one index per byte, so counts are in bytes: encoded runs
	 * hold at most 255 bytes, absolute blocks at most 254.
	 */
	private void createBitmap8() {
		int offset;
		ByteArrayOutputStream bas = new ByteArrayOutputStream(4096);
		byte [] line;
		int cnt;
		int i, ii;
		int y, yOff;
		int x;
		int tpxi, tpxx;


		// Width 6 is padded to 8; the two zero padding bytes are encoded with the row.
		int bpl = width;
		if ((bpl % 4) != 0) {
			bpl += 4 - (bpl % 4);
		}

		line = new byte[bpl];

		for (y=height-1;y>=0; y--) {
			yOff = y * width;
			offset = 0;
			for (x=0;x<width;x++) {
				line[offset++] = (byte)(getColor(pixels[yOff + x] & 0x00ffffff));
			}
			// Find all duplicates
			cnt = 1;
			i = 0;
			ii = 1;
			while (ii < bpl && line[i] == line[ii]) {
				ii++;
				cnt++;
			}
			// Encode line with RLE
			offset = 0;
			while(offset < bpl) {
				// Look for more than 3 of the same byte
				if (cnt > 3) {
					// Encode cnt of chars, at most 255 at a time
					while (cnt >= 255) {
						bas.write(255);
						bas.write(line[offset]);
						offset += 255;
						cnt -= 255;
					}
					if (cnt > 3) {
						bas.write(cnt);
						bas.write(line[offset]);
						offset += cnt;
						cnt = 0;
					}
				}
				if (offset < bpl) {
					// Find the start of the next run of 4 or more bytes
					int xOff = offset;
					tpxx = 0;
					while (xOff < bpl) {
						if (tpxx >= 4) {
							break;
						}
						// Search for duplicated bytes
						cnt = 1;
						i = xOff;
						ii = i + 1;
						while (ii < bpl && line[i] == line[ii]) {
							ii++;
							cnt++;
						}
						if (cnt < 4) {
							xOff += cnt;
							cnt = 0;
							tpxx = 0;
							continue;
						}
						tpxx++;
					}
					// Now write down bytes to 'xOff'
					// Write cnt of not encoded begin bytes
					// Max 254 bytes can get encoded
					tpxi = xOff - offset;

					while (tpxi >= 254) {
						bas.write(0);
						bas.write(254);
						for (tpxx = 0;tpxx<254;tpxx++) {
							bas.write(line[offset++]);
						}
						tpxi -= 254;
					}

					if (tpxi > 4) {
						// Store it in absolute mode
						bas.write(0);
						// Counts are bytes here, so no doubling; odd lengths still get one pad
						// byte.
						bas.write(tpxi);
						for (tpxx=0;tpxx<tpxi;tpxx++) {
							bas.write(line[offset++]);
						}
						if ((tpxi & 1) != 0) {
							bas.write(0);
						}
						continue;
					}
					while(tpxi-- > 0) {
						cnt = 1;
						while (tpxi > 0) {
							if (line[offset] != line[offset + cnt]) {
								break;
							}
							cnt++;
							tpxi--;
						}
						bas.write(cnt);
						bas.write(line[offset]);
						offset += cnt;
					}
				}
			}
			bas.write(0);
			bas.write(0);  // End of line code
		}
		bas.write(0);
		bas.write(1);  // End of bitmap code
		bitMapLength = bas.size();
		bitMap = bas.toByteArray();
	}


	/**
	 * Collects distinct colors, alpha ignored, in first-seen order. Up to 2 colors gives 1-bit
	 * uncompressed, up to 16 gives 4-bit RLE, up to 256 gives 8-bit RLE, and more gives 24-bit
	 * with no palette.
	 */
	private void createColorTable() {
		int i;

		i = 0;
		biClrUsed = 0;

		// Counting stops at 257; that color is not stored and only signals overflow.
		while (i < pixels.length && biClrUsed <= 256) {
			int p = pixels[i++] & 0x00ffffff;
			if (getColor(p) == -1) {
				if (biClrUsed < 256) {
					colors4[biClrUsed++] = p;
				} else {
					biClrUsed++;
				}
			}
		}

		if (biClrUsed > 256) {
			biBitCount = 24;
			biCompression = compNone;
			colors = null;
			biClrUsed = 0;
			return;
		}

		if (biClrUsed <= 2) {
			biBitCount = 1;
			biCompression = compNone;
		} else if (biClrUsed <= 16) {
			biBitCount = 4;
			biCompression = comp4bitRLE;
		} else {
			biBitCount = 8;
			biCompression = comp8bitRLE;
		}

		// Create color table
		colors = new byte[biClrUsed * 4];
		for (i = 0;i<biClrUsed;i++) {
			// Each entry is written little-endian from 0x00RRGGBB, giving blue, green, red and a
			// zero byte.
			stuffLong(colors, i * 4, colors4[i] & 0xffffff);
		}
	}


	/**
	 * Writes header, palette and bitmap to dest in that order; dest is neither flushed nor closed
	 * here.
	 */
	public void encode(Image image) throws IOException, MyException {
		// Initialize width and height
		ImageObserver s = new SimpleObserver();
		width = image.getWidth(s);
		height = image.getHeight(s);

		pixels = new int[width * height];

		boolean is8bitWraster = false;
		if (image instanceof BufferedImage) {
			// When each pixel is one packed 0xRRGGBB int, the raster values are copied straight
			// into pixels.
			int imageType = ((BufferedImage)image).getType();
			is8bitWraster = imageType == BufferedImage.TYPE_INT_RGB || imageType == BufferedImage.TYPE_INT_ARGB;
		}

		// For these types each data element is one int holding the pixel, so the raster fills
		// pixels directly; alpha is masked off later.
		if (is8bitWraster) {
			((BufferedImage)image).getRaster().getDataElements(0, 0, width, height, pixels);
		}
		else {
			PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);

			boolean b;

			try {
				b = pg.grabPixels();
			} catch (InterruptedException e) {
				Session.logException(e);
				b = false;
			}
			// A false or interrupted grab throws MyException before anything reaches dest.
			if (!b) {
				throw new MyException(null, MyException.cantConvert);
			}
		}

		createColorTable();
		createBitmap();

		writeHeader();
		// Only 24-bit output leaves colors null; an image with no pixels gives an empty palette,
		// so nothing is written for it.
		if (colors != null && colors.length > 0) {
			dest.write(colors);
		}
		if (bitMapLength > 0) {
			dest.write(bitMap, 0, bitMapLength);
		}
	}


	/**
	 * Linear search of the first biClrUsed entries, returning the index of c or -1 when absent.
	 */
	private int getColor(int c) {
		int i = 0;

		while (i<biClrUsed && colors4[i] != c) {
			i++;
		}
		if (i == biClrUsed) {
			return -1;
		} else {
			return i;
		}
	}


	/**
	 * Writes i as four bytes, least significant first, as BMP fields require.
	 */
	private void stuffLong(byte[] buf, int offset, int i) {
		buf[offset++] = (byte)(i & 0xff);
		buf[offset++] = (byte)((i >> 8) & 0xff);
		buf[offset++] = (byte)((i >> 16) & 0xff);
		buf[offset] = (byte)((i >> 24) & 0xff);
	}


	private void stuffWord(byte[] buf, int offset, int i) {
		buf[offset++] = (byte)(i & 0xff);
		buf[offset] = (byte)((i >> 8) & 0xff);
	}


	/**
	 * A 16-color image with a 1000-byte bitmap gets file size 54 + 64 + 1000 = 1118, with pixel
	 * data starting at 118.
	 */
	private void writeHeader() throws IOException {
		byte [] header = new byte[14+40];

		header[0] = 'B';
		header[1] = 'M';

		if (colors == null) {
			stuffLong(header, 2, header.length + bitMapLength);
			stuffLong(header, 10, header.length);
		} else {
			stuffLong(header, 2, header.length + colors.length + bitMapLength);
			stuffLong(header, 10, header.length + colors.length);
		}

		// Info header: its size, width, height (positive, so rows are bottom-up), one plane, bit
		// count and compression.
		stuffLong(header, 14, 40);
		stuffLong(header, 18, width);
		stuffLong(header, 22, height);
		stuffWord(header, 26, 1);
		stuffWord(header, 28, biBitCount);
		stuffLong(header, 30, biCompression);

		// 24Bit BMPs have no bitmaplength set
		if (biBitCount == 24) {
			stuffLong(header, 34, 0);
		} else {
			stuffLong(header, 34, bitMapLength);
		}

		// Horizontal and vertical resolution in pixels per metre.
		stuffLong(header, 38, 2835);
		stuffLong(header, 42, 2835);
		// Palette entries used, 0 for 24-bit; the final field, important colors, is 0.
		stuffLong(header, 46, biClrUsed);
		stuffLong(header, 50, 0);

		dest.write(header);
	}
}
