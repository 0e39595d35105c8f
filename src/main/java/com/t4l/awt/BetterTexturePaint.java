package com.t4l.awt;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * A TexturePaint that tiles its image over the anchor rectangle and, unlike a plain TexturePaint,
 * always interpolates the tiles smoothly when they are scaled, unless speed rendering was asked
 * for.
 */
public class BetterTexturePaint extends TexturePaint {
	public BetterTexturePaint(BufferedImage image, Rectangle2D anchor) {
		super(image, anchor);
	}
	
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		RenderingHints h = (hints == null) ? new RenderingHints(null) : (RenderingHints)hints.clone();
		if (!RenderingHints.VALUE_RENDER_SPEED.equals(h.get(RenderingHints.KEY_RENDERING))) {
			h.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		return super.createContext(cm, deviceBounds, userBounds, xform, h);
	}
}
