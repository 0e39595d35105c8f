/*
 * Parses an icon resource held in a blob into ARGB pixel arrays. The constructor first reads a
 * directory of 16-byte entries, each giving a size, a color count and a data offset. It then seeks
 * to each offset and decodes a Windows-style bitmap info header, the palette, the pixel rows and a
 * trailing 1-bit mask, and flips bottom-up rows so the arrays run top to bottom. Afterwards the
 * stream is left at the end of the blob. The accessors expose only the first image and build an
 * AWT image from it on first request.
 */
package Wolf.io.hyperStudio;

import Wolf.WolfBase;
import Wolf.utils.Platform;

import java.awt.Image;
import java.io.IOException;

public class HSIconBlob extends HSBlob {

    /**
     * One decoded icon entry; pixels holds width*height ARGB values row by row, and any pixel
     * never written stays 0.
     */
    private class BitMapImage {
	int width;
	int height;
	int imageOffset;
	int numColors;
	int[] pixels;
    }

    private BitMapImage[] images;
    private Image image;

    public HSIconBlob(HSInputStream stream) throws IOException {
	super();
	readHeader(stream);
	// Entry offsets are relative to this position, so it is kept for the per-image seeks and for
	// the final seek past the blob.
	long blob_data_start_pos = stream.getFilePointer();

	stream.skip(4);

	// Read BitMapImages...
	int imageCount = stream.readWinInt();
	// Each directory entry below uses 1+1+1+5+4+4 = 16 bytes, so a count larger than the remaining
	// bytes divided by 16 cannot fit and is rejected before allocating.
	if (imageCount < 0
	    || imageCount > (stream.getEOF() - stream.getFilePointer()) / 16)
	    throw new IOException("Invalid icon image count: " + imageCount);

	images = new BitMapImage[imageCount];
	for (int i = 0; i < imageCount; i++) {
	    images[i] = new BitMapImage();
	    images[i].width = stream.read() & 0xff;
	    images[i].height = stream.read() & 0xff;
	    images[i].numColors = stream.read() & 0xff;

	    stream.skip(5);
	    stream.readWinLong();
	    images[i].imageOffset = stream.readWinLong();
	}

	// Read Image Data...
	for (int i = 0; i < imageCount; i++) {
	    stream.seek(blob_data_start_pos + images[i].imageOffset);

	    stream.readWinLong();
	    int biWidth = stream.readWinLong();
	    int biHeight = stream.readWinLong();
	    stream.readWinInt();
	    int biBitCount = stream.readWinInt();
	    int biCompression = stream.readWinLong();
	    int biSizeImage = stream.readWinLong();
	    stream.readWinLong();
	    stream.readWinLong();
	    int biClrUsed = stream.readWinLong();
	    // A zero palette size in the header falls back to the color count from the directory
	    // entry.
	    if (biClrUsed == 0)
		biClrUsed = images[i].numColors;
	    stream.readWinLong();
	    // Each palette entry takes four bytes, which bounds the count by the remaining length.
	    if (biClrUsed < 0
		|| biClrUsed > (stream.getEOF() - stream.getFilePointer()) / 4)
		throw new IOException("Invalid icon color count: " + biClrUsed);
	    int[] colors = new int[biClrUsed];
	    for (int c = 0; c < biClrUsed; c++)
		colors[c] = stream.readWinLong() | 0xff000000;

	    // Height may be negative for top-down rows, hence the absolute value. One pixel needs at
	    // least one bit, so more than eight pixels per remaining byte cannot be present.
	    long pixelCount = Math.abs((long) biWidth * (long) biHeight);
	    if (pixelCount > Integer.MAX_VALUE
		|| pixelCount > 8 * (stream.getEOF() - stream.getFilePointer()))
		throw new IOException("Invalid icon size: " + biWidth + "x" + biHeight);
	    images[i].pixels = new int[(int) pixelCount];

	    // Check on unsupported stuff...
	    images[i].width = biWidth;
	    // For 24-bit data the row count comes from the directory height instead of the header, so
	    // only that many rows are decoded and later flipped.
	    if (biBitCount == 24)
		biHeight = images[i].height;
	    else
		images[i].height = biHeight;

	    // Uncompressed data needs a positive width, a nonzero height, and width times row count
	    // within the array; e.g. 32 by -32 gives 1024, which fits a 1024-pixel array. This also
	    // keeps the divisions by the row count below away from zero.
	    if (biCompression == 0
		&& (biWidth <= 0 || biHeight == 0
		    || (long) biWidth * Math.abs((long) biHeight) > images[i].pixels.length))
		throw new IOException("Invalid icon size: " + biWidth + "x" + biHeight);

	    // Compressed data is not decoded, so all pixels stay 0 and the stream stays where the
	    // header ended.
	    if (biCompression != 0) {
		if (WolfBase.getDebug())
		    System.out.println("HSIconBlob.HSIconBlob: Compressed icon.");
	    } else {
		// Read image data...
		switch (biBitCount) {
		    // 1 bit/pixel...
		    case 1:
		    {
			int offset = 0;
			// Padding bytes per row are the bytes the header reports per row minus the bytes the
			// pixels use; e.g. biSizeImage 160 over 40 rows is 4, a 20-pixel row uses (20+7)/8 =
			// 3, so 1 byte is skipped. A zero biSizeImage gives a negative count, and then nothing
			// is skipped.
			int extras = (biSizeImage / Math.abs(biHeight) - (biWidth + 7) / 8);
			for (int r = 0; r < Math.abs(biHeight); r++) {
			    int bits = 0;
			    int b = 0;
			    for (int c = 0; c < biWidth; c++) {
				if (bits == 0) {
				    b = stream.read() & 0xff;
				    bits = 8;
				}
				
				// Pixels come most significant bit first; an index beyond the palette leaves the
				// pixel at 0.
				int color = (b >> 7) & 1;
				b <<= 1;
				bits--;
				
				if (color < biClrUsed)
				    images[i].pixels[offset] = colors[color];
				offset++;
			    }
			    for (int c = 0; c < extras; c++)
				stream.read();
			}
		    }
		    break;

		    // 4 bits/pixel...
		    case 4:
		    {
			int offset = 0;
			int extras = (biSizeImage / Math.abs(biHeight)
				      - ((biWidth + 1) / 2));
			for (int r = 0; r < Math.abs(biHeight); r++) {
			    int pixels = 0;
			    int b = 0;
			    int p = 0;
			    for (int c = 0; c < biWidth; c++) {
				if (pixels == 0) {
				    b = stream.read() & 0xff;
				    // The high nibble is the left pixel and the low nibble the right one, so a new
				    // byte is read on every second column.
				    p = (b >> 4) & 0x0f;
				    pixels = 1;
				} else {
				    p = b & 0x0f;
				    pixels = 0;
				}
				// With no palette, index 0 becomes opaque white and any other index becomes opaque
				// black.
				if (biClrUsed == 0) {
				    if (p == 0)
					images[i].pixels[offset] = 0xffffffff;
				    else
					images[i].pixels[offset] = 0xff000000;
				} else {
				    // Out-of-range indexes are clamped to the last palette entry.
				    if (p >= biClrUsed)
					p = biClrUsed - 1;
				    if (p < biClrUsed)
					images[i].pixels[offset] = colors[p];
				}
				offset++;
			    }
			    
			    for (int c = 0; c < extras; c++)
				stream.read();
			}
		    }
		    break;

		    // 8 bits/pixel...
		    case 8:
		    {
			int offset = 0;
			int extras = (biSizeImage / Math.abs(biHeight) - biWidth);
			for (int r = 0; r < Math.abs(biHeight); r++) {
			    for (int c = 0; c < biWidth; c++) {
				int b = stream.read() & 0xff;
				
				// Clamped as above; with an empty palette the index becomes -1 and the pixel stays
				// 0.
				if (b >= biClrUsed)
				    b = biClrUsed - 1;

				if (b >= 0)
				    images[i].pixels[offset] = colors[b];
				offset++;
			    }
			    for (int c = 0; c < extras; c++)
				stream.read();
			}
		    }
		    break;

		    // 24 bits/pixel...
		    case 24:
		    {
			int offset = 0;
			for (int row = 0; row < Math.abs(biHeight); row++) {
			    for (int col = 0; col < biWidth; col++) {
				// Components are stored blue, green, red, and no per-row padding is skipped here.
				int b = stream.read() & 0xff;
				int g = stream.read() & 0xff;
				int r = stream.read() & 0xff;
				images[i].pixels[offset++] = (0xff000000
							      | (r << 16)
							      | (g << 8)
							      | b);
				}
			}
		    }
		    break;

		    default:
		    if (WolfBase.getDebug())
			System.out.println(new StringBuffer("HSIconBlob.HSIconBlob: Unsupported bit depth of ").append(biBitCount).toString());
		    break;
		} // switch (biBitCount)...

		// Handle the 1 bit per pixel alpha mask...
		if (biBitCount > 1) {
		    int offset = 0;
		    for (int r = 0; r < biHeight; r++) {
			int bits = 0;
			int b = 0;
			for (int c = 0; c < biWidth; c++) {
			    if (bits == 0) {
				b = stream.read() & 0xff;
				bits = 8;
			    }
				
			    int color = (b & 0x80);
			    b <<= 1;
			    bits--;

			    if (color != 0)
				images[i].pixels[offset] = (images[i].pixels[offset] & 0x00ffffff);

			    offset++;
			}

			// The data is padded on 32-bit boundaries...
			int extras = (4 - ((biWidth + 7) / 8) % 4) % 4;
			for (int col = 0; col < extras; col++)
			    stream.read();
		    }
		}

		// Flip image...
		if (biHeight > 0) {
		    for (int r = 0; r < biHeight / 2; r++) {
			int o1 = r * biWidth;
			int o2 = ((biWidth * biHeight) - (r + 1) * biWidth);
			for (int c = 0; c < biWidth; c++) {
			    int t = images[i].pixels[o1];
			    images[i].pixels[o1] = images[i].pixels[o2];
			    images[i].pixels[o2] = t;
			    o1++;
			    o2++;
			}
		    }
		}
		// Height is recomputed from the array length; e.g. width 32 with 2048 pixels gives 64.
		images[i].height = images[i].pixels.length / images[i].width;
	    }
	}

	// Always set the stream at the byte after the end of the blob.
	stream.seek(blob_data_start_pos + next);
    }

    /**
     * Reports the first image only, so at least one directory entry is needed.
     */
    public int getHeight () {
	return images[0].height;
    }

    /**
     * Built once from the first image's pixels and cached, so later calls return the same object.
     */
    public Image getImage () {
	if (image == null) {
	    // Create the image...
	    image = Platform.createImage(images[0].width, images[0].height,
					 images[0].pixels);
	}
	return image;
    }

    public int getWidth () {
	return images[0].width;
    }

}
