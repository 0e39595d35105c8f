/*
 * Holds a rectangle of pixels as a row-major int array and runs pixel-level operations on it. The
 * operations are a scanline flood fill with extent tracking, tracing the outline of a same-colored
 * area into a polygon, masking by a polygon or a region, and turning a lasso polygon into a
 * one-bit-per-pixel region. Pixels come from an Image, from a sub-rectangle of a larger int array,
 * or from an array used as is. Every operation indexes pixels as x + y * width, so width and
 * height must match the array. flood sets the seed color, flood color and extent fields that fill
 * and getFloodExtent share, so getFloodExtent reflects only the most recent flood.
 */
package Paint;

import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.widgits.MyPolygon;
import Wolf.widgits.Region;

import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.util.Stack;

//############################################################################
//## PixelGraphics
//############################################################################

public class PixelGraphics
{

//----------------------------------------------------------------------------
//	Member variables
//----------------------------------------------------------------------------

private int width, height;
/**
 * Row-major pixels with alpha in the top byte, as the 0xFF000000 and 0x00FFFFFF masks below treat
 * them; pixel (x, y) is at x + y * width.
 */
private int[] pixels;
/**
 * seedColor holds only the RGB bits of the pixel that was clicked, with alpha stripped; floodColor
 * is the color that flood passed in.
 */
private int seedColor, floodColor;
/**
 * Inclusive bounds of the pixels touched by the last flood, which getFloodExtent turns into a
 * Rectangle.
 */
private int minX, minY, maxX, maxY;

//----------------------------------------------------------------------------
//	PixelGraphics
//----------------------------------------------------------------------------

public PixelGraphics(
				Image	image,	// <i>	Image to convert to pixels
				int		x,		// <i>	X coordinate of the region to import
				int		y,		// <i>	Y coordinate of the region to import
				int		width,	// <i>	Width of the region to import
				int		height	// <i>	Height of the region to import
				)
				throws MyException
{
	this.width = width;
	this.height = height;

	try
	{
		// The array is sized exactly for the requested region; for example, a 20 x 10 region needs
		// 200 ints.
		pixels = new int[width * height];
		boolean done = false;

		// The fast path copies the raster's data elements directly. It applies only to a
		// BufferedImage whose raster stores each pixel as a single int.
		if (image instanceof BufferedImage)
		{
			Raster raster = ((BufferedImage) image).getRaster();
			// With one int data element per pixel the raster writes straight into pixels; other
			// layouts go through PixelGrabber.
			if (raster.getNumDataElements() == 1
			&&  raster.getTransferType() == DataBuffer.TYPE_INT)
			{
				raster.getDataElements(x, y, width, height, pixels);
				done = true;
			}
		}

		// PixelGrabber writes into pixels with offset 0 and scan width, so each row lands at row *
		// width.
		if (!done)
		{
			PixelGrabber grabber = new PixelGrabber(
									image,
									x,
									y,
									width,
									height,
									pixels,
									0,
									width
									);

			// grabPixels returns false when the grab did not complete. The MyException thrown here
			// is itself caught below and wrapped again with the same error code.
			if (!grabber.grabPixels())
				throw new MyException(null, MyException.errCantGrabPixels);
		}
	}
	catch (Exception e)
	{
		// Any failure in this constructor, such as a bad region or an interrupted grab, reaches
		// the caller as a MyException with errCantGrabPixels.
		throw new MyException(e, MyException.errCantGrabPixels);
	}
}

//----------------------------------------------------------------------------
//	PixelGraphics
//----------------------------------------------------------------------------

public PixelGraphics(
				int[]	image,	// <i>	Pixels to grab
				int		iWidth,	// <i>	Width of the source image
				int		x,		// <i>	X coordinate of the region to import
				int		y,		// <i>	Y coordinate of the region to import
				int		width,	// <i>	Width of the region to import
				int		height	// <i>	Height of the region to import
				)
				throws MyException
{
	this.width = width;
	this.height = height;

	try
	{
		// Copies the sub-rectangle (x, y, width, height) out of a source whose rows are iWidth
		// ints long.
		pixels = new int[width * height];

		for (int v = y; v < y + height; v++)
		{
			// Source row v starts at v * iWidth, and the region begins x further along; with
			// iWidth 100, x 10 and y 5, the first row copied starts at 510.
			int iOffset = v * iWidth + x;
			// The destination row is relative to the region's top, so source row y goes to
			// destination row 0.
			int pOffset = (v - y) * width;
			for (int h = 0; h < width; h++)
			{
				pixels[pOffset + h] = image[iOffset + h];
			}
		}
	}
	catch (Exception e)
	{
		// A region that extends past the source array raises an index exception here, which is
		// reported as errCantGrabPixels.
		throw new MyException(e, MyException.errCantGrabPixels);
	}
}

//----------------------------------------------------------------------------
//	PixelGraphics
//----------------------------------------------------------------------------

public PixelGraphics(
				int[]	image,		// <i>	Pixels to grab
				int		width,		// <i>	Width of the image
				int		height		// <i>	Height of the image
				)
{
	this.width = width;
	this.height = height;

	// The caller's array is kept, not copied, so any flood or mask changes it in place.
	this.pixels = image;
}

//----------------------------------------------------------------------------
//	fill
//----------------------------------------------------------------------------

private void fill(
				int x,		// <i>	Seed X to start
				int y		// <i>	Seed Y to start
				)
{
	// Scanline fill driven by an explicit stack instead of recursion, so large areas cannot
	// overflow the call stack. Each popped point that still has the seed color fills its whole
	// horizontal run. The fill then pushes every pixel of that run on the rows above and below.
	Stack stack = new Stack();
	stack.push(new Point(x, y));

	while (!stack.empty())
	{
		Point p = (Point) stack.pop();
		x = p.x;
		y = p.y;
		// The y bounds are widened for every popped point, including points that turn out not to
		// match, so the extent can be one row larger than the filled area.
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);

		int index = x + y * width;
		// Alpha is ignored in the match, and filled pixels are written fully opaque.
		if ((pixels[index] & 0x00FFFFFF) == seedColor)
		{
			pixels[index] = floodColor | 0xFF000000;

			int x1 = x;
			// The run extends left until column 0 or a pixel that does not match; x1 ends on the
			// leftmost filled column.
			while ((x1 > 0) && ((pixels[--index] & 0x00FFFFFF) == seedColor))
			{
				--x1;
				pixels[index] = floodColor | 0xFF000000;
			}

			// index is reset to the seed pixel before the rightward scan, because the leftward
			// scan moved it.
			index = x + y * width;
			int x2 = x;
			// The run extends right up to column width - 1; x2 ends on the rightmost filled
			// column.
			while ((x2 < width - 1) && ((pixels[++index] & 0x00FFFFFF) == seedColor))
			{
				++x2;
				pixels[index] = floodColor | 0xFF000000;
			}

			minX = Math.min(minX, x1);
			maxX = Math.max(maxX, x2);

			// Rows outside the image are never pushed, so every popped point is in range.
			if (y > 0)
			{
				for (x = x1; x <= x2; ++x)
				{
					stack.push(new Point(x, y - 1));
				}
			}

			if (y < height - 1)
			{
				for (x = x1; x <= x2; ++x)
				{
					stack.push(new Point(x, y + 1));
				}
			}
		}
	}
}

//----------------------------------------------------------------------------
//	flood
//----------------------------------------------------------------------------

public void flood(
				int		x,			// <i>	Seed X coordinate
				int		y,			// <i>	Seed Y coordinate
				int		color		// <i>	Color to flood with
				)
{
	// Reads the seed color before anything is filled and clears the extent to the single seed
	// pixel.
	seedColor = pixels[x + y * width] & 0x00FFFFFF;
	floodColor = color;
	minX = maxX = x;
	minY = maxY = y;

	fill(x, y);
}

//----------------------------------------------------------------------------
//	getFloodExtent
//----------------------------------------------------------------------------

public Rectangle getFloodExtent()
{
	// The bounds are inclusive, hence the + 1; minX 3 and maxX 7 give a width of 5.
	return new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
}

//----------------------------------------------------------------------------
//	getHeight
//----------------------------------------------------------------------------

public int getHeight()
{
	return height;
}

//----------------------------------------------------------------------------
//	getImage
//----------------------------------------------------------------------------

public Image getImage()
{
	return Platform.createImage(width, height, pixels);
}

//----------------------------------------------------------------------------
//	getPixel
//----------------------------------------------------------------------------

public int getPixel(
				int		x,			// <i>	X coordinate to sample
				int		y			// <i>	Y coordinate to sample
				)
{
	// Returns the raw stored value, alpha included, with no bounds check beyond the array's own.
	return pixels[x + y * width];
}

//----------------------------------------------------------------------------
//	getPixels
//----------------------------------------------------------------------------

public int[] getPixels()
{
	// Returns the live array, not a copy.
	return pixels;
}

//----------------------------------------------------------------------------
//	getWidth
//----------------------------------------------------------------------------

public int getWidth()
{
	return width;
}

//----------------------------------------------------------------------------
//	polygonFlood
//----------------------------------------------------------------------------

public MyPolygon polygonFlood(
				int		x,			// <i>	Seed X coordinate
				int		y 			// <i>	Seed Y coordinate
				)
{
	// Traces the outline of the area connected to the seed whose pixels equal this exact value,
	// alpha included. The polygon vertices lie on pixel corners, so the polygon encloses whole
	// pixel squares.
	int color = pixels[y * width + x];
	int minX = x, yAtMinX = y;

	// Each pass walks left from (minX, yAtMinX) to the edge of the area and traces the outline
	// from there. If the trace finds a pixel further left than where it started, the pass is
	// repeated from that pixel. A polygon is returned only from a trace that found nothing left of
	// its start.
	while (true)
	{
		int direction = 0, offset, startX, startY;

		x = minX;
		y = yAtMinX;

		// Before the first move, offset is the index of the current pixel (x, y); every move below
		// keeps the two in step.
		offset = y * width + x;
		while ((x > 0) && (pixels[offset - 1] == color))
		{
			--x;
			--offset;
		}

		minX = x;
		startX = x;
		startY = y;

		MyPolygon p = new MyPolygon();

		// Four-direction state machine: in each state it first tries to turn toward one side, then
		// to continue straight, and otherwise turns the other way. Each move adds the pixel corner
		// that the outline passes.
		do
		{
			switch (direction)
			{
				// Moving down, the corner added is the pixel's top-left, (x, y).
				case 0:		//	Down
					if ((x > 0) && (pixels[offset - 1] == color))
					{
						--x;
						--offset;
						p.addPoint(x, y);
						direction = 3;
						if (x < minX)
						{
							minX = x;
							yAtMinX = y;
						}
					}
					else if ((y < height - 1) && (pixels[offset + width] == color))
					{
						++y;
						offset += width;
						p.addPoint(x, y);
					}
					else
					{
						// Blocked both ways, the trace turns and records the bottom-left corner,
						// (x, y + 1).
						direction = 1;
						p.addPoint(x, y + 1);
					}
					break;

				case 1:		//	Right
					if ((y < height - 1) && (pixels[offset + width] == color))
					{
						++y;
						offset += width;
						p.addPoint(x, y + 1);
						direction = 0;
					}
					else if ((x < width - 1) && (pixels[offset + 1] == color))
					{
						++x;
						++offset;
						p.addPoint(x, y + 1);
					}
					else
					{
						direction = 2;
						// Blocked while moving right, the trace records the bottom-right corner,
						// (x + 1, y + 1).
						p.addPoint(x + 1, y + 1);
					}
					break;

				case 2:		//	Up
					if ((x < width - 1) && (pixels[offset + 1] == color))
					{
						++x;
						++offset;
						p.addPoint(x + 1, y + 1);
						direction = 1;
					}
					else if ((y > 0) && (pixels[offset - width] == color))
					{
						--y;
						offset -= width;
						p.addPoint(x + 1, y);
					}
					else
					{
						// Turning from up to left adds no point; the next move in state 3 adds
						// one.
						direction = 3;
					}
					break;

				case 3:		//	Left
					if ((y > 0) && (pixels[offset - width] == color))
					{
						--y;
						offset -= width;
						p.addPoint(x + 1, y);
						direction = 2;
					}
					else if ((x > 0) && (pixels[offset - 1] == color))
					{
						--x;
						--offset;
						p.addPoint(x, y);
						if (x < minX)
						{
							minX = x;
							yAtMinX = y;
						}
					}
					else
					{
						direction = 0;
					}
					break;
			}

		} while ((x != startX) || (y != startY) || (direction != 0));

		// minX can only shrink during a trace, so minX < startX means a pixel further left was
		// seen and another pass is needed.
		if (minX >= startX)
			return p;
	}
}

//----------------------------------------------------------------------------
//	polygonMask
//----------------------------------------------------------------------------

public static void polygonMask(
				int[]			pixels,
				int				x,
				int				y,
				int				width,
				int				height,
				java.awt.Polygon poly
				)
{
	// The static form treats pixels as a compact width x height block whose first element is pixel
	// (x, y). Every pixel outside the polygon keeps its RGB but gets an alpha of 0, making it
	// fully transparent. A null polygon leaves the pixels unchanged.
	if (poly != null)
	{
		int offset = 0;
		for (int v = y; v < y + height; v++)
		{
			for (int h = x; h < x + width; h++)
			{
				if (!poly.contains(h, v))
				{
					pixels[offset] &= 0x00FFFFFF;
				}
				offset++;
			}
		}
	}
}

//----------------------------------------------------------------------------
//	polygonMask
//----------------------------------------------------------------------------

public void polygonMask(
				java.awt.Polygon	poly		// <i>	Polygon to mask with
				)
{
	// Same as the static form, over this object's own pixels with polygon coordinates relative to
	// the top-left at (0, 0).
	if (poly != null)
	{
		int offset = 0;
		for (int v = 0; v < height; v++)
		{
			for (int h = 0; h < width; h++)
			{
				if (!poly.contains(h, v))
					this.pixels[offset] &= 0x00FFFFFF;
				offset++;
			}
		}
	}
}

//----------------------------------------------------------------------------
//	regionMask
//----------------------------------------------------------------------------

public void regionMask(
				Region			mask		// <i>	Region to mask with
				)
				throws MyException
{
	// Each nonzero entry in the region's bits clears the pixel with the same index to 0, which is
	// transparent black. Only as many pixels as there are bits entries are visited.
	if (mask != null)
	{
		byte[] bits = mask.getBits();
		for (int i = 0; i < bits.length; i++)
		{
			if (bits[i] != 0)
				this.pixels[i] = 0;
		}
	}
}

//----------------------------------------------------------------------------
//	regionLasso
//----------------------------------------------------------------------------

public Region regionLasso(
				MyPolygon		p			// <i>	Polygon to lasso with
				)
{
	// Selects the pixels inside p's bounds that are inside p and differ from the color under p's
	// first vertex. The selection is packed into a bitmap of one bit per pixel, with the first
	// pixel in the high bit and each row padded to whole bytes.
	Rectangle r = p.getBounds();
	int color = pixels[p.ypoints[0] * width + p.xpoints[0]];
	boolean someSelected = false;

	// Rounds the row up to whole bytes; a bounds width of 10 needs 2 bytes per row.
	int bitmapWidth = (r.width + 7) / 8;
	byte[] bitmap = new byte[bitmapWidth * r.height];

	for (int v = 0; v < r.height; v++)
	{
		int pixelOffset = (v + r.y) * width + r.x;
		int bitmapOffset = v * bitmapWidth;
		int bitNum = 0;

		for (int h = 0; h < r.width; h++)
		{
			// Shifting before setting the bit makes earlier pixels end up in higher bits of the
			// byte.
			bitmap[bitmapOffset] <<= 1;

			if (pixels[pixelOffset + h] != color
			&&  p.contains(r.x + h, r.y + v))
			{
				bitmap[bitmapOffset] |= 1;
				someSelected = true;
			}

			if (++bitNum == 8)
			{
				bitNum = 0;
				bitmapOffset++;
			}
		}

		// A partial last byte is shifted so its bits are high-aligned; for a width of 10, bitNum
		// is 2 here and the byte is shifted left by 6.
		if (bitNum != 0)
			bitmap[bitmapOffset] <<= 8 - bitNum;
	}

	// null means no pixel qualified. Otherwise the region is shrunk and moved from bitmap
	// coordinates back to image coordinates.
	if (someSelected)
	{
		Region region = new Region(bitmap, r.width, r.height, false, true);
		region.shrink();
		region.translate(r.x, r.y);
		return region;
	}

	return null;
}

//----------------------------------------------------------------------------
}

//############################################################################
//## EOF
//############################################################################
