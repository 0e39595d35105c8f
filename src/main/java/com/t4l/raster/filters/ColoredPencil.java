/*
 * Gives an image a pencil-like look: each color channel is lifted toward 255 where no neighbor is
 * brighter, and darkened where a neighbor is much brighter. filter copies the pixels first so
 * max_diff always reads original values. It writes every result into the pooled array, then back
 * to the raster, keeping alpha.
 */
package com.t4l.raster.filters;

import com.t4l.Closet;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class ColoredPencil extends ImageFilter {
	
	public static float DEFAULT_AMOUNT = 0.5f;
	float amount;	
	
	public ColoredPencil()
	{
		this(DEFAULT_AMOUNT);
	}
	
	public ColoredPencil(float amount)
	{
		this.amount = amount;
	}
	
	public String getName()
	{
		return "fxColoredPencil";
	}	
	
	public void setAmount(float amount)
	{
		this.amount = amount;
	}
	
	public float getAmount()
	{
		return amount;
	}	
	
	public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double maginification)
	{
		filter(preview);
		return true;
	}
	
    public void filter(BufferedImage bi) 
    {
    	// Shifts amount so the default 0.5 gives a ratio of 1.0 and amount 0 gives 0.5.
    	float uamount = amount+(1-0.5f);
		int width  = bi.getWidth();
		int height = bi.getHeight();
        WritableRaster raster = bi.getRaster();
        int arraySize = width*height;
		int savePixels[] = Closet.getIntArray(arraySize);
		raster.getDataElements(0, 0, width, height, savePixels);
		int[] pixels = Closet.getIntArray(savePixels.length);
		System.arraycopy(savePixels, 0, pixels, 0, savePixels.length);
		for (int y=0;y<height;y++)
		for (int x=0;x<width;x++) {
			savePixels[y*width+x] = max_diff(uamount,pixels,width,height,x,y);
		}
		raster.setDataElements(0, 0, bi.getWidth(), bi.getHeight(), savePixels);
		Closet.putIntArray(savePixels);
		Closet.putIntArray(pixels);
    }
    
    /**
     * Finds the per-channel maximum over a small neighborhood and turns it into how far that
     * maximum exceeds the pixel. It then moves each channel by ratio times a lift toward 255,
     * which shrinks as that difference grows, minus difference*value/100.
     */
    private int max_diff(float ratio, int[] pixels, int width, int height, int x, int y)
    {
		int pixel = pixels[y*width+x];
		int a = (pixel>>24)&0xFF;
		int r = (pixel>>16)&0xFF;
		int g = (pixel>>8)&0xFF;
		int b = (pixel>>0)&0xFF;
		int maxr=0,maxg=0,maxb=0;
		// The loops stop before y+1 and x+1, so the neighborhood is rows y-1..y and columns
		// x-1..x; at the top or left edge the -1 index is set to 0, sampling only the edge row or
		// column.
		for (int py = y-1;py<y+1;py++)
			{if (py<0) py = 0;if (py>=height) py = height-1;
			for (int px = x-1;px<x+1;px++)
			{if (px<0) px = 0;if (px>=width) px = width-1;
				int npixel = pixels[py*width+px];
				int nr = (npixel>>16)&0xFF;
				int ng = (npixel>>8)&0xFF;
				int nb = (npixel>>0)&0xFF;
				if (nr>maxr) maxr = nr;
				if (ng>maxg) maxg = ng;
				if (nb>maxb) maxb = nb;				
			}
			}
		// The pixel itself is inside the neighborhood, so each difference is the neighborhood
		// maximum minus the pixel's own value.
		if (r>maxr) maxr=0; else maxr=Math.abs(maxr-r);if (g>maxg) maxg=0; else maxg=Math.abs(maxg-g);if (b>maxb) maxb=0; else maxb=Math.abs(maxb-b);
		// At ratio 1, r = 100 with neighbor max 100 becomes 100+155 = 255. With neighbor max 200
		// the difference is 100, the lift is 155/(1+100/sqrt(101)/3) ≈ 35.9, and 100*100/100 = 100
		// is subtracted, so r ≈ 35.
		r = clamp((int)(r+ratio*(((255-r)*(1/(1+((maxr/Math.sqrt(r+1))/3))))-(maxr*r/100))),0,255);
		g = clamp((int)(g+ratio*(((255-g)*(1/(1+((maxg/Math.sqrt(g+1))/3))))-(maxg*g/100))),0,255);
		b = clamp((int)(b+ratio*(((255-b)*(1/(1+((maxb/Math.sqrt(b+1))/3))))-(maxb*b/100))),0,255);
		return (a<<24)|(r<<16)|(g<<8)|(b<<0);
    }
	
	private int clamp(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}	    
	
	public Object clone() throws CloneNotSupportedException {
		return new ColoredPencil(amount);
	}

}
