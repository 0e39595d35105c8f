/*
 * Decodes a BMP stream into a single frame of ARGB pixel ints. Nothing is read until getBitmap or
 * decode runs: readHeader parses the file and info headers, reads the palette, skips to the pixel
 * data and allocates pixels, and then createPixelmap picks a row decoder by bit count. Each row
 * decoder walks y from height-1 down to 0, because BMP stores the bottom row first, and handles
 * the padding of each row to 4 bytes. Palette entries and direct-color pixels arrive as blue,
 * green, red bytes and are packed with alpha forced to opaque. The stream is read once, and pixels
 * then caches the result.
 */
package Wolf.codecs;

import Wolf.utils.MyException;
import Wolf.utils.Platform;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

public class BMPImageDecoder implements ImageDecoder {

	/**
	 * These values match the biCompression header field: 1 is 8-bit RLE and 2 is 4-bit RLE; any
	 * other value is read as uncompressed.
	 */
	private static final int compNone = 0;
	private static final int comp8bitRLE = 1;
	private static final int comp4bitRLE = 2;
    
	private InputStream src;
	private int   width;
	private int   height;
	private int[] colorTable;
	private int   biBitCount;
	private int   biCompression;
	private int[] pixels;
            
	public  BMPImageDecoder (InputStream src) {
		this.src = src;
	}

	private void createPixelmap() throws IOException {
	    
		// Any bit count other than 1, 4, 8 or 32, including 16, is decoded as 24-bit.
		switch (biBitCount) {
			case 1:
				createPixelMap2();
				break;
			case 4:
				createPixelMap4();
				break;
			case 8:
				createPixelMap8();
				break;
			case 32:
				createPixelMap32();
				break;
			default:
				createPixelMap24();
				break;
		}
	}
        
	/**
	 * Bits are used most significant first; after (width+7)/8 data bytes, further bytes are read
	 * until the count reaches a multiple of 4, so width 10 reads 2 data bytes and 2 padding bytes.
	 */
	private void createPixelMap2() throws IOException {
		int theByte = 0;
		for (int y = height-1; y >= 0; --y) {
			int offset = y * width;
			int bits = 0;
			for (int x = 0; x < width; ++x) {
				if (bits == 0) {
					theByte = src.read();
					bits = 8;
				}
				pixels[offset++] = color((theByte >> 7) & 1);
				theByte <<= 1;
				--bits;
			}
			for (int i = (width + 7) / 8; (i % 4) != 0; ++i)
				src.read();
		}
	}
        
	private void createPixelMap4() throws IOException {
		boolean abort = false;
		// Rounds the row's byte count up to a multiple of 4 and then doubles it to count nibbles:
		// width 5 needs 3 bytes, padded to 4, giving 8 nibbles.
		int lineSize = (width + 1) / 2;
		if ((lineSize % 4) != 0)
			lineSize += 4 - (lineSize % 4);
		lineSize <<= 1;

		int[] line = new int[lineSize];
        
		for (int y = height-1; (y >= 0) && !abort; --y) {
			int offset = 0;
			// Each RLE code byte other than zero starts a run, and a zero starts an escape whose
			// next byte selects end of line, end of bitmap or an absolute run.
			if (biCompression == comp4bitRLE) {
			    
			    
					boolean done = false;
					while (!done) {
						int code = src.read();
						if (code < 0)
							throw new IOException("Unexpected end of file.");
						if (code == 0) {
							code = src.read();
							switch (code) {
								case 0:      // end of line
									done = true;
									break;
								case 1:      // end of bitmap
								case 2:      // delta is not supported and also ends the bitmap
									done = true;
									abort = true;
									break;
								default:      // uncompressed data
									while (code > 0) {
										// Absolute runs are consumed 16 bits at a time, four
										// nibbles per word, so a run of 5 reads two words and
										// keeps only 5 of the 8 nibbles, leaving the stream
										// word-aligned.
										int bits = ((src.read() << 8) & 0xff00) | (src.read () & 0xff);
										for (int i = 0; (i < 4) && (code > 0); ++i, --code) {
											// Pixels beyond the line buffer are dropped instead of
											// overrunning it.
											if (offset < line.length)
												line[offset++] = (bits >> 12) & 0xf;
											bits <<= 4;
										}
									}
									break;
							}
						}
						else {
							// An encoded run alternates the high and low nibble: code 3 with byte
							// 0x12 gives indices 1, 2, 1.
							int bits = src.read();
							int bits2 = bits & 0xf;
							bits = (bits >> 4) & 0xf;
							while (code-- > 0) {
								if (offset < line.length)
									line[offset++] = bits;
								int bits3 = bits;
								bits = bits2;
								bits2 = bits3;
							}
						}
					}
 
			    
			}
			else {
				// Uncompressed rows read lineSize/2 bytes, the data and the padding together, with
				// two indices per byte.
				for (int i = 0; i < (lineSize / 2); ++i) {
					int bits = src.read();
					line[offset++] = (bits >> 4) & 0xf;
					line[offset++] = bits & 0xf;
				}
			}
 
			offset = y * width;
			// Only the first width entries of the row are used; the rest are padding.
			for (int x = 0; x < width; ++x) {
				pixels[offset++] = color(line[x]);
			}
		}
	}
        
	private void createPixelMap8() throws IOException {
		boolean abort = false;
		// Rows are padded to a multiple of 4 bytes, so width 5 reads 8 bytes per row.
		int lineSize = width;
		if ((lineSize % 4) != 0)
			lineSize += 4 - (lineSize % 4);
                        
		int[] line = new int[lineSize];
        
		for (int y = height-1; (y >= 0) && !abort; --y) {
			int offset = 0;
			if (biCompression == comp8bitRLE) {
			    
			    
					boolean done = false;
					while (!done) {
						int code = src.read();
						if (code < 0)
							throw new IOException("Unexpected end of file.");
						if (code == 0) {
							code = src.read();
							switch (code) {
								case 0:      // end of line
									done = true;
									break;
								case 1:      // end of bitmap
								case 2:      // delta is not supported and also ends the bitmap
									done = true;
									abort = true;
									break;
								default:      // uncompressed data
									// Absolute bytes are read in pairs; an odd count reads one
									// extra pad byte, so code 3 reads 2 bytes, then 1 byte and a
									// pad, keeping the run word-aligned.
									while (code > 0) {
										int value = src.read() & 0xff;
										if (offset < line.length)
											line[offset++] = value;
										if (--code > 0) {
											value = src.read() & 0xff;
											if (offset < line.length)
												line[offset++] = value;
											--code;
										}
										else
											src.read();
									}
									break;
							}
						}
						else {
							// An encoded run repeats the one index byte code times.
							int bits = src.read() & 0xff;
							while (code-- > 0) {
								if (offset < line.length)
									line[offset++] = bits;
							}
						}
					}
 
			    
			}
			else {
				for (int i = 0; i < lineSize; ++i) {
					line[offset++] = src.read();
				}
			}
 
			offset = y * width;
			for (int x = 0; x < width; ++x) {
				pixels[offset++] = color(line[x]);
			}
		}
        }

	private int color(int index) {
		// An index outside the palette maps to opaque black instead of throwing.
		return ((index >= 0) && (index < colorTable.length)) ? colorTable[index] : 0xff000000;
	}
        
	private void createPixelMap24() throws IOException {
		// The padding brings each row up to a multiple of 4 bytes: width 5 gives 15 bytes, so 1
		// pad byte is read.
		int padd = (width * 3) % 4;
		if (padd != 0)
			padd = 4 - padd;
        
		for (int y = height-1; y >= 0; --y) {
			int offset = y * width;
			int x;
			for (x = 0; x < width; ++x, ++offset) {
				pixels[offset] = ((src.read() & 0xff)) |
						((src.read() << 8) & 0xff00) |
						((src.read () << 16) & 0xff0000) |
						0xff000000;
			}
			for (x = 0; x < padd; x++)
				src.read();
		}
	}
        
	private void createPixelMap32() throws IOException {
		for (int y = height-1; y >= 0; --y) {
			int offset = y * width;
			for (int x = 0; x < width; ++x) {
				pixels[offset++] = ((src.read() & 0xff)) |
						((src.read() << 8) & 0xff00) |
						((src.read() << 16) & 0xff0000) |
						0xff000000;
				// The fourth byte of each pixel is skipped and alpha is forced opaque; 32-bit rows
				// are always a multiple of 4 bytes, so they need no padding.
				src.read();
			}
		}
	}
        
        public Image decode() throws IOException,MyException {
		// pixels are decoded on demand
		getBitmap();

		return Platform.createImage(width, height, pixels); 
        }
        
	public int[] getBitmap(int frame) throws IOException,MyException {
		return getBitmap();
	}
	
	public int[] getBitmap() throws IOException,MyException {
		// pixels is set only at the end of readHeader, so this check also marks whether the header
		// has been parsed.
		if(pixels == null) {
			readHeader();
			createPixelmap();
		}
		return pixels;
	}
	
	public int getDelay(int frame) {
		return 0;
	}

	public int getHeight() {
		return height;
	}

	public int getLoopCount() {
		return 0;
	}

	public int getNumberOfFrames() throws IOException,MyException {
		return 1;
	}

	public int getWidth() {
		return width;
	}
	
	
	  // --- Private functions  ------------------------------------
	
 
    private int getWord (byte [] buffer, int off)
    {
        // Reads a little-endian 16-bit value and sign-extends it, so bytes FF FF give -1.
        int res = buffer [off++] & 0xff;
        res = res | ((buffer [off++] << 8) & 0xff00);
        if ((res & 0x8000) != 0)
            res = res | 0xffff0000;
        return res;
    }

    private int getLong (byte [] buffer, int off)
    {
        // Reads a little-endian 32-bit value; the top byte carries the sign.
        int res = buffer[off++] & 0xff;
        res = res | ((buffer[off++] << 8) & 0xff00);
        res = res | ((buffer[off++] << 16) & 0xff0000);
        res = res | ((buffer[off++] << 24) & 0xff000000);
        return res;
    }

	private void read(byte buffer[], int offset, int amount) throws IOException {
		int count;
 		// Keeps reading until amount bytes have arrived, because one read call can return fewer
 		// bytes; end of stream throws.
 		while(amount > 0) {
			count = src.read(buffer, offset, amount);
			if(count < 0) {
			    throw new IOException("Unexpected end of file.");
			} 
			amount -= count;
			offset += count;
		}
	}

	private void readHeader() throws IOException,MyException {
		byte [] buffer = new byte [0x36];
        
		// The first 0x12 bytes are the 14-byte file header plus the 4-byte info-header size that
		// selects the header format.
		read(buffer, 0, 0x12);

		if((buffer[0] != 'B') || (buffer[1] != 'M')) 
		  throw new MyException(null, MyException.notBMP);
        
		int bfSize = getLong(buffer, 2);
		int bfOffBits = getLong(buffer, 0xa);

		int biSize = getLong(buffer, 0xe);
		// The pixel data offset must fall after both headers and inside the declared file size;
		// 0x1a is 14 plus the smallest, 12-byte, info header.
		if (bfOffBits < biSize + 14 || bfOffBits > bfSize || bfSize < 0x1a) 
		  throw new MyException(null, MyException.notBMP);
        
		int biPlanes, biClrUsed;
        
		switch (biSize) {
			case 0xc:      // Windows 2.x & OS/2 1.x
				// The 12-byte core header has 16-bit fields, so width and height are sign-extended
				// words here.
				read(buffer, 0x12, 0x08);// read remaining part of header
        
				width = getWord(buffer, 0x12);
				height = getWord(buffer, 0x14);
				biPlanes = getWord(buffer, 0x16);
				biBitCount = getWord(buffer, 0x18);
				biCompression = compNone;
				biClrUsed = 0;
				break;
			case 0x28:      // Windows 3.x & OS/2 2.x
				// Reads the remaining 36 bytes, bringing the buffer to the full 0x36 bytes of the
				// two headers.
				read(buffer, 0x12, 0x24); // read remaining part of header
        
				width = getLong(buffer, 0x12);
				height = getLong(buffer, 0x16);
				biPlanes = getWord(buffer, 0x1a);
				biBitCount = getWord(buffer, 0x1c);
				biCompression = getLong(buffer, 0x1e);
				biClrUsed =   getLong (buffer, 0x2e);
				break;
			default:
    		    throw new MyException(null, MyException.notBMP);
		}
        
		// set number of colors
		if (biClrUsed == 0)
			switch (biBitCount) {
				// A color count of zero means a full palette for indexed depths: 2, 16 or 256
				// entries; other depths have no palette.
				case 1:
					biClrUsed = 2;
					break;
				case 4:
					biClrUsed = 16;
					break;
				case 8:
					biClrUsed = 256;
					break;
				default:
					biClrUsed = 0;
					break;
			}
        
		// reject invalid dimensions and plane counts
		if ((width < 1) || (height < 1) || (biPlanes != 1))
		  throw new MyException(null, MyException.notBMP);

		// reject pixel and color counts that do not fit
		if (((long) width * height > Integer.MAX_VALUE) ||
		    (biClrUsed < 0) || (biClrUsed > (bfSize - 14 - biSize) / 4))
		  throw new MyException(null, MyException.notBMP);
		
		// Each palette entry is read as blue, green, red plus one skipped byte; the size check
		// above keeps the count within the bytes the file claims to hold.
		colorTable = new int[biClrUsed];
		for (int i = 0; i < biClrUsed; i++) {
			colorTable[i] = (src.read() & 0xff)|
					((src.read() <<  8) & 0xff00)|
					((src.read() << 16) & 0xff0000)|
					0xff000000;
			src.read();
		}
        
		// Whatever lies between the end of the palette and the pixel data is skipped: a 40-byte
		// header with 256 colors and offset 1078 gives 1078-14-40-1024 = 0, so nothing is skipped.
		bfOffBits -= 14 + biSize + biClrUsed * 4;
		if (bfOffBits > 0) {
			src.skip(bfOffBits);
		}
		

		// The earlier check that width times height fits in an int is what makes this allocation
		// size valid.
		pixels = new int[width * height];
	}        
}
