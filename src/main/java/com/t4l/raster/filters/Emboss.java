/*
 * Embosses an image in place with a 3-by-3 convolution. It weighs the difference between two
 * opposite diagonal neighbors against the center pixel, all scaled by amount. Unless preserveColor
 * is set, GrayScale first converts the image to gray, so the relief is colorless. The result is
 * convolved into a pooled image and drawn back over bi.
 */
package com.t4l.raster.filters;

import com.t4l.image.ImageUtilities;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

public class Emboss extends ImageFilter {
	
	public static float DEFAULT_AMOUNT = 0.5f;
	public static boolean DEFAULT_PRESERVECOLOR = false;
	float amount;
	boolean preserveColor;
	/**
	 * Created lazily on the first gray conversion and reused afterwards.
	 */
	transient GrayScale gs;
	
	public Emboss()
	{
		this(DEFAULT_AMOUNT,DEFAULT_PRESERVECOLOR);
	}
	
	public Emboss(float amount, boolean preserveColor)
	{
		this.amount=amount;
		this.preserveColor=preserveColor;
	}
	
	public String getName() {
		return "fxEmboss";
	}
	
	public void setAmount(float amount)
	{
		this.amount=amount;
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
		// The gray conversion changes bi itself, before the convolution reads it.
		if (!preserveColor) {
			if(gs==null) gs = new GrayScale();
			gs.filter(bi);
		}
		final ConvolveOp op = getOp();
		BufferedImage destImage = ImageUtilities.checkoutImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB);
		// ConvolveOp cannot write into its own source, hence the separate pooled destination.
		destImage = op.filter(bi, destImage);
		Graphics2D g = bi.createGraphics();
		g.drawImage(destImage, 0, 0, null);
		g.dispose();
		ImageUtilities.checkinImage(destImage);		
    } 
	
	private float[] weightMatrix(float[] f)
	{
		float[] r = new float[f.length];
		for(int i=0;i<f.length;i++) 
			r[i] = f[i]*amount;
		return r;
	}
	
	public ConvolveOp getOp() {
		// With amount 0.5 the weights are -5, 0.5 and 5. A flat area of 200 becomes 100 because
		// the corners cancel, while a diagonal edge adds 5 times the corner difference.
		final float[] matrix =  { -10, 0, 0, 0, 1, 0, 0, 0, 10 };
		final Kernel kernel = new Kernel(3, 3, weightMatrix(matrix));
		return getConvolveOp(kernel);
	}	
	
	public ConvolveOp getConvolveOp(Kernel kernel)
	{
		final RenderingHints qualityHints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	    // EDGE_NO_OP copies the one-pixel border unchanged, since the 3-by-3 kernel does not fit
	    // there.
	    final ConvolveOp op = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, qualityHints);
	    return op;
	}	
	
	public Object clone() throws CloneNotSupportedException {
		return new Emboss(amount, preserveColor);
	}	

}
