/*
 * Recolors an image in place as a two-color gradient, keeping alpha. Each pixel's luminance picks
 * a point on the line from bgcolor to fgcolor, channel by channel. With the default black and
 * white the result is grayscale.
 */
package com.t4l.raster.filters;

import com.t4l.Closet;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class DuoTone extends ImageFilter {
	
	public static Color DEFAULT_FGCOLOR = Color.white;
	public static Color DEFAULT_BGCOLOR = Color.black;
	Color fgcolor;
	Color bgcolor;
	
	public String getName() {
		return "fxDuotone";
	}
	
	public DuoTone()
	{
		this(DEFAULT_FGCOLOR,DEFAULT_BGCOLOR);
	}
	
	public DuoTone(Color fgcolor, Color bgcolor)
	{
		this.fgcolor=fgcolor;
		this.bgcolor=bgcolor;
	}
	
	public Color getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(Color bgcolor) {
		this.bgcolor = bgcolor;
	}

	public Color getFgcolor() {
		return fgcolor;
	}

	public void setFgcolor(Color fgcolor) {
		this.fgcolor = fgcolor;
	}	
	
	public void filter(BufferedImage bi) 
    {
		int width  = bi.getWidth();
		int height = bi.getHeight();
        WritableRaster raster = bi.getRaster();
        int arraySize = width*height;
		int savePixels[] = Closet.getIntArray(arraySize);
		raster.getDataElements(0, 0, width, height, savePixels);
		for (int i=0;i<savePixels.length;i++) {
			int pixel = savePixels[i];
			int a = (pixel>>24)&0xFF;
			int r = (pixel>>16)&0xFF;
			int g = (pixel>>8)&0xFF;
			int b = (pixel>>0)&0xFF;
			// luminance, then map between background and foreground color
			int gray = (int)(0.30*r+0.59*g+0.11*b);
			// bgcolor and fgcolor must be non-null here.
			r=tone(0,255,gray,bgcolor.getRed(),fgcolor.getRed());
			g=tone(0,255,gray,bgcolor.getGreen(),fgcolor.getGreen());
			b=tone(0,255,gray,bgcolor.getBlue(),fgcolor.getBlue());
			int rgb = (a<<24)|(r<<16)|(g<<8)|(b<<0);
			savePixels[i] = rgb;
		}
		raster.setDataElements(0, 0, bi.getWidth(), bi.getHeight(), savePixels);
		Closet.putIntArray(savePixels);
	}	
	
	/**
	 * Maps v linearly from l..h onto nl..nh, so v = h gives nh and v = l gives nl. With bg 0, fg
	 * 200 and gray 128, a channel becomes 200 - 127*200/255 ≈ 100.4, cast to 100. filter always
	 * passes 0 and 255, so h never equals l.
	 */
	private int tone(int l, int h, int v, int nl, int nh)
	{
		return (int) ((-(((float)(h - v)) * ((float)(nh - nl)) / ((float)(h - l))) )+ nh);	
	}
	
	public Object clone() throws CloneNotSupportedException {
		return new DuoTone(fgcolor,bgcolor);
	}	
    
    /**
     * Ignores magnification and filters the preview with the same colors.
     */
    public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double maginification)
	{
		filter(preview);
		return true;
	}    

}
