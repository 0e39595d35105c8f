/*
 * Masks an image with a shape. src is turned into a visual member, its geometry is stretched over
 * the image's full size and painted to an image, and that image's alpha clears bi wherever the
 * shape is transparent. src must be set before filter is called; without a usable member the image
 * is left untouched.
 */
package com.t4l.raster.filters;

import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.MiscAWT;
import com.t4l.image.ImageUtilities;
import com.t4l.visual.VisualMember;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class CoolEdge extends ImageFilter {

	Object src = null;
	
	public CoolEdge()
	{
		this(null);
	}
	
	public CoolEdge(Object src) {
		this.src = src;
	}
	
	public void setSrc(Object src)
	{
		this.src = src;
	}
	
	public Object getSrc()
	{
		return src;
	}
	
	public String getName() {
		return "fxCoolEdge";
	}
	
	public void filter(BufferedImage bi) 
    { 
        VisualMember cooledge = null;
        try {
        // Only the first created member is used; any exception is printed and leaves cooledge
        // null.
        cooledge = VisualMember.createVisualMember(src)[0];
    } catch (Exception e) { e.printStackTrace(); }
    if (cooledge==null) { System.err.println("No valid shape specified for CoolEdge filter to use."); return; };
    // Drops the member's existing transform so getBounds gives the geometry that the new transform
    // maps onto the image rectangle.
    cooledge.removeTransform();
   	Rectangle2D orect = cooledge.getBounds();
    Rectangle2D nrect = new Rectangle2D.Double(0,0,bi.getWidth(),bi.getHeight());
    AffineTransform t = AffineTransformUtils.createTransform(orect,nrect);
    cooledge.setTransform(t);
    BufferedImage edge = MiscAWT.paint(new Object[] { cooledge },null,false,false);
    Graphics2D g = bi.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    // DstIn keeps bi's pixels scaled by the edge image's alpha, so opaque parts of the shape keep
    // bi and transparent parts clear it.
    g.setComposite(AlphaComposite.DstIn); 	
    g.drawImage(edge, 0, 0, bi.getWidth(), bi.getHeight(), null);
	g.dispose();
    // edge is handed to ImageUtilities once drawn and is not used after this.
    ImageUtilities.checkinImage(edge); 	    	
    }
	
	public Object clone() throws CloneNotSupportedException {
		return new CoolEdge(src);
	}	
	
}
