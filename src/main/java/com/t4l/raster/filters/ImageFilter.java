/*
 * Base type for filters that change a BufferedImage in place; subclasses supply the name, filter
 * and clone. toString writes name=<name>, and fromString and reset do nothing unless a subclass
 * overrides them.
 */
package com.t4l.raster.filters;

import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public abstract class ImageFilter implements Cloneable, Serializable {

	public abstract String getName();
	
	public abstract void filter(BufferedImage bi);
	public abstract Object clone() throws CloneNotSupportedException;
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("name=").append(getName());
		return sb.toString();
	}
	
	public void fromString(String string) {
	}
	
	public void reset() {
	}
	
	/**
	 * By default this filters the full image bi, not the preview, and returns false.
	 */
	public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double maginification) {
		filter(bi);
		return false;
	}
	
	public boolean supportsPreview() {
		return true;
	}
	
	Frame frame;

public void setFrame(Frame frame) {
	this.frame = frame;
}

public Frame getFrame() {

	return frame;
}
}
