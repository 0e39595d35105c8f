/*
 * Softens an image in place with a box blur whose width grows with amount, in three variants.
 * filter builds a square averaging kernel and runs ConvolveOp on a border-padded copy from
 * MirroredBorders. fastfilter takes the same kind of average as a horizontal pass and then a
 * vertical pass over that padded copy's pixel array. fastAlphafilter blurs only alpha in small
 * repeated passes and recolors every pixel with one color. Each variant passes kernelsize to
 * MirroredBorders and draws back the region starting kernelsize pixels in, at bi's own size.
 */
package com.t4l.raster.filters;

import com.t4l.image.ImageUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;

public class Blur extends ImageFilter {
	public String getName()
	{
		return "fxBlur";
	}
	
	/**
	 * Public and non-final, so changing it alters what the no-argument constructor uses from then
	 * on.
	 */
	public static float DEFAULT_AMOUNT = 0.5f;
	float amount;
	/**
	 * Created lazily by filter and reused across calls; transient keeps it out of default
	 * serialization.
	 */
	transient MirroredBorders mb;
	
	public Blur()
	{
		this(DEFAULT_AMOUNT);
	}
	
	public Blur(float amount)
	{
		this.amount=amount;
	}
	
	public void setAmount(float amount)
	{
		this.amount=amount;
	}
	
	public float getAmount()
	{
		return amount;
	}
	
	/**
	 * Scales amount by the magnification for the preview only, then restores it; bi and rect are
	 * not used. For example, amount 0.5 at magnification 0.5 blurs the preview with amount 0.25, a
	 * 7-pixel kernel instead of 11.
	 */
	public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double maginification)
	{
		float oamount = amount;
		amount *= maginification;
		filter(preview);
		amount = oamount;
		return true;
	}
	
    public void filter(BufferedImage bi) 
    { 
    	long start = System.currentTimeMillis();
    	// Maps amount to a kernel width of at least 3 for non-negative amounts: 0.5 gives
    	// (int)8.5+3 = 11, and 1.0 gives 20.
    	int kernelsize = (int)((amount)*17.0f)+3;
    	if(mb==null) mb = new MirroredBorders();
    	BufferedImage temp = mb.filter(bi,kernelsize);
    	// Every weight is 1/(k*k), so each output pixel is the plain mean of a k-by-k block; for k
    	// = 11 each weight is 1/121.
    	final float[] elements = new float[kernelsize*kernelsize]; 
    	for (int i=0;i<kernelsize*kernelsize;i++)
    		elements[i] = 1.0f/(kernelsize*kernelsize);
    	final Kernel kernel = new Kernel (kernelsize, kernelsize, elements);
    	// EDGE_ZERO_FILL leaves a zero band about k/2 wide where the kernel does not fit; the crop
    	// below starts kernelsize pixels in, past that band.
    	final ConvolveOp op = new ConvolveOp( kernel, ConvolveOp.EDGE_ZERO_FILL, null);
    	final BufferedImage destination = ImageUtilities.checkoutImage(temp.getWidth(), temp.getHeight(), BufferedImage.TYPE_INT_ARGB);
    	op.filter(temp ,destination);
    	Graphics2D g2 = bi.createGraphics();
    	// Copies the rectangle starting kernelsize pixels in, at bi's width and height, so bi
    	// keeps its size and the padded margin is dropped.
    	g2.drawImage(destination, 0, 0, bi.getWidth(), bi.getHeight(), kernelsize, kernelsize, bi.getWidth()+kernelsize, bi.getHeight()+kernelsize, null);
    	g2.dispose();
    	// Both images go back to ImageUtilities here and must not be used afterwards.
    	ImageUtilities.checkinImage(temp);
    	ImageUtilities.checkinImage(destination);
    }
    
    /**
     * Takes the same box average as filter, but as two one-dimensional passes of about 2k reads
     * per pixel instead of k*k. It uses a fresh MirroredBorders each call rather than the shared
     * field.
     */
    public void fastfilter(BufferedImage bi)
    {
    	final int kernelsize = (int)((amount)*17.0f)+3;
    	// amt is half the kernel width, and the tap loops run from -(int)amt while i < amt: k = 11
    	// gives taps -5..5, and k = 10 gives -5..4.
    	final float amt = kernelsize*0.5f;
    	MirroredBorders mb = new MirroredBorders();
    	BufferedImage temp = mb.filter(bi,kernelsize);
    	// getData returns temp's own backing array, so the vertical pass writing here changes temp
    	// directly, and temp is what gets drawn at the end.
    	int savePixels[] = ((DataBufferInt)temp.getRaster().getDataBuffer()).getData();
    	// The horizontal pass reads savePixels and writes this copy; the vertical pass reads the
    	// copy and writes back. Neither pass therefore reads values it has already changed.
    	int[] pixels = new int[savePixels.length];
    	System.arraycopy(savePixels, 0, pixels, 0, savePixels.length);
        int width = temp.getWidth();
        int height = temp.getHeight();
        // process pixels by row
        for (int y = 0; y < height; y++) {
            for (int x=0; x < width; x++) {
                int b = 0, g = 0, r = 0, a = 0;
                int count = 0;
                for (int i = -(int)amt; i < amt; i++)
                {
                	int nx = x+i;
                	int ny = y;
	        		// Taps outside the padded image are skipped and the mean is taken over the
	        		// remaining count, so edges average fewer pixels rather than counting zeros.
	        		if (nx<0||nx>=width||ny<0||ny>=height) continue;
	        		int pixel = savePixels[ny*width+nx];
	                a+=(pixel>>24)&0xFF;
		            r+=(pixel>>16)&0xFF;
		            g+=(pixel>>8)&0xFF;
		            b+=(pixel>>0)&0xFF;
	        		count++;
                }
                if (count>0) {
                	a = PixelUtils.clamp(a/count, 0, 255);
	                r = PixelUtils.clamp(r/count, 0, 255);
	                g = PixelUtils.clamp(g/count, 0, 255);
	                b = PixelUtils.clamp(b/count, 0, 255);
	                pixels[y*width+x] = (a<<24)|(r<<16)|(g<<8)|(b<<0);
                }
            }
        }
        // process pixels by collumn
        for (int y = 0; y < height; y++) {
            for (int x=0; x < width; x++) {
                int b = 0, g = 0, r = 0, a = 0;
                int count = 0;
                for (int i = -(int)amt; i < amt; i++)
                {
                	int nx = x;
                	int ny = y+i;
	        		if (nx<0||nx>=width||ny<0||ny>=height) continue;
	        		int pixel = pixels[ny*width+nx];
	                a+=(pixel>>24)&0xFF;
		            r+=(pixel>>16)&0xFF;
		            g+=(pixel>>8)&0xFF;
		            b+=(pixel>>0)&0xFF;
	        		count++;
                }
                if (count>0) {
                	a = PixelUtils.clamp(a/count, 0, 255);
	                r = PixelUtils.clamp(r/count, 0, 255);
	                g = PixelUtils.clamp(g/count, 0, 255);
	                b = PixelUtils.clamp(b/count, 0, 255);
	                savePixels[y*width+x] = (a<<24)|(r<<16)|(g<<8)|(b<<0);
                }
            }
        }
    	Graphics2D g2 = bi.createGraphics();
    	// SRC_OVER at full opacity lays the blurred pixels over bi's current contents, so
    	// translucent blurred pixels mix with what bi holds.
    	AlphaComposite myAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
    	g2.setComposite(myAlpha);    	
    	g2.drawImage(temp, 0, 0, bi.getWidth(), bi.getHeight(), kernelsize, kernelsize, bi.getWidth()+kernelsize, bi.getHeight()+kernelsize, null);
    	g2.dispose();
    }
    
    /**
     * Replaces every pixel's color with c and blurs only alpha. The pass loop runs while i <
     * amount, so 0.5 gives one pass and 2.0 gives two.
     */
    public void fastAlphafilter(Color c,BufferedImage bi)
    {
    	final int kernelsize = 3;
    	final float amt = kernelsize*0.5f;
    	MirroredBorders mb = new MirroredBorders();
    	BufferedImage temp = mb.filter(bi,kernelsize);
    	int savePixels[] = ((DataBufferInt)temp.getRaster().getDataBuffer()).getData();
    	int[] pixels = new int[savePixels.length];
    	System.arraycopy(savePixels, 0, pixels, 0, savePixels.length);
        int width = temp.getWidth();
        int height = temp.getHeight();
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        for (int i = 0; i < amount; i++) {
	    	for (int y = 0; y < height; y++) {
	            for (int x=0; x < width; x++) {
	                int a = 0;
	                int count = 0;
	                int pixel = pixels[y*width+x];
	                // Each sample adds 10, and 10 is subtracted after averaging, so the offset
	                // cancels apart from truncation.
	                a+=10+((pixel>>24)&0xFF);
	        		count++;
	                for (int yi = -(int)amt; yi < amt; yi++)
	                	for (int xi = -(int)amt; xi < amt; xi++)
	                	{
	                		// Skipping every offset on the center row or column leaves only the
	                		// four diagonal neighbors, so a pixel averages at most five samples:
	                		// itself and its corners.
	                		if (xi==0||yi==0) continue;
		                	int nx = x+xi;
		                	int ny = y+yi;
			        		if (nx<0||nx>=width||ny<0||ny>=height) continue;
			        		pixel = pixels[ny*width+nx];
			                a+=10+((pixel>>24)&0xFF);
			        		count++;
	                	}
	                int ta = (int)(a/(float)count);
	                if (ta<=0&&ta>=255)
	                	System.out.println(ta);
		            a = PixelUtils.clamp(ta-10, 0, 255);
		            savePixels[y*width+x] = (a<<24)|(r<<16)|(g<<8)|(b<<0);
	            }
	        }
    	// Copies the pass result back into pixels so the next pass reads the blurred alpha.
    	System.arraycopy(savePixels, 0, pixels, 0, savePixels.length);
        }
    	Graphics2D g2 = bi.createGraphics();
    	// SRC_IN keeps the recolored, blurred layer only as far as bi already has alpha, replacing
    	// bi's color there and clearing it where bi was transparent.
    	AlphaComposite myAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_IN, 1.0f);
    	g2.setComposite(myAlpha);    	
    	g2.drawImage(temp, 0, 0, bi.getWidth(), bi.getHeight(), kernelsize, kernelsize, bi.getWidth()+kernelsize, bi.getHeight()+kernelsize, null);
    	g2.dispose();
    }	
	
	/**
	 * Builds a new Blur from amount alone, so the copy gets its own MirroredBorders when it first
	 * filters.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new Blur(amount);
	}
	
}
