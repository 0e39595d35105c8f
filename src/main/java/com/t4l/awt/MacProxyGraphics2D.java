/*
 * Wraps a Graphics2D so drawing code can change drawing state without touching the caller's
 * context. The constructor gives the proxy its own copy of the caller's context. All other methods
 * except create() pass their arguments to that copy and return its result unchanged. So every
 * transform, clip, paint, font and hint set through the proxy lands on the copy, and every getter
 * reads it back from there. Expected use is to construct the proxy, paint through it, then call
 * dispose() once.
 */
package com.t4l.awt;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that hands every call to another Graphics2D. Text boxes paint through it, so the
 * state they change (clip, paint, stroke, hints) stays with the proxy's own copy of the
 * destination: the constructor takes a copy of g, and dispose() releases only that copy.
 */
public class MacProxyGraphics2D extends Graphics2D {
	/**
	 * The only state the proxy holds; it is package-private, so other classes in com.t4l.awt can
	 * reach the copy directly.
	 */
	Graphics2D g;
	
	public MacProxyGraphics2D(Graphics2D g) {
		// create() returns a Graphics, hence the cast; a null g fails here with a
		// NullPointerException before any proxy exists.
		this.g = (Graphics2D)g.create();
	}
	
	/**
	 * The constructor copies g again, so the child starts with this proxy's current transform,
	 * clip and paint, but its own changes never reach this proxy; the caller must dispose the
	 * child separately.
	 */
	public Graphics create() { return new MacProxyGraphics2D(g); }
	/**
	 * Releases only the copy made in the constructor; the Graphics2D passed in stays usable and is
	 * still its owner's to dispose.
	 */
	public void dispose() { g.dispose(); }
	
	public void draw(Shape s) { g.draw(s); }
	public void fill(Shape s) { g.fill(s); }
	/**
	 * Returns whatever g returns, so false means the image was not fully drawn yet and the
	 * observer will be told later, as with any Graphics2D.
	 */
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return g.drawImage(img, xform, obs); }
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { g.drawImage(img, op, x, y); }
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) { g.drawRenderedImage(img, xform); }
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) { g.drawRenderableImage(img, xform); }
	public void drawString(String str, int x, int y) { g.drawString(str, x, y); }
	public void drawString(String str, float x, float y) { g.drawString(str, x, y); }
	public void drawString(AttributedCharacterIterator iterator, int x, int y) { g.drawString(iterator, x, y); }
	public void drawString(AttributedCharacterIterator iterator, float x, float y) { g.drawString(iterator, x, y); }
	public void drawGlyphVector(GlyphVector gv, float x, float y) { g.drawGlyphVector(gv, x, y); }
	/**
	 * Tests against the copy's current transform, clip and stroke, so the answer follows any state
	 * set through this proxy.
	 */
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return g.hit(rect, s, onStroke); }
	public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
	public void setComposite(Composite comp) { g.setComposite(comp); }
	public void setPaint(Paint paint) { g.setPaint(paint); }
	public void setStroke(Stroke s) { g.setStroke(s); }
	/**
	 * Hints are stored on the copy and shape only the drawing done through this proxy and its
	 * children.
	 */
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) { g.setRenderingHint(hintKey, hintValue); }
	public Object getRenderingHint(RenderingHints.Key hintKey) { return g.getRenderingHint(hintKey); }
	public void setRenderingHints(Map hints) { g.setRenderingHints(hints); }
	public void addRenderingHints(Map hints) { g.addRenderingHints(hints); }
	public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
	/**
	 * Transform calls compose onto the copy's transform; later drawing through the proxy uses the
	 * combined result, while the caller's context keeps its own transform.
	 */
	public void translate(int x, int y) { g.translate(x, y); }
	public void translate(double tx, double ty) { g.translate(tx, ty); }
	public void rotate(double theta) { g.rotate(theta); }
	public void rotate(double theta, double x, double y) { g.rotate(theta, x, y); }
	public void scale(double sx, double sy) { g.scale(sx, sy); }
	public void shear(double shx, double shy) { g.shear(shx, shy); }
	public void transform(AffineTransform tx) { g.transform(tx); }
	public void setTransform(AffineTransform tx) { g.setTransform(tx); }
	/**
	 * Reads the transform back from the copy, so it includes every translate, rotate, scale or
	 * shear made through this proxy.
	 */
	public AffineTransform getTransform() { return g.getTransform(); }
	public Paint getPaint() { return g.getPaint(); }
	public Composite getComposite() { return g.getComposite(); }
	public void setBackground(Color color) { g.setBackground(color); }
	public Color getBackground() { return g.getBackground(); }
	public Stroke getStroke() { return g.getStroke(); }
	/**
	 * Intersects the copy's clip with s; the clip can only shrink this way, while setClip replaces
	 * it.
	 */
	public void clip(Shape s) { g.clip(s); }
	public FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
	/**
	 * The bevel is drawn entirely by the wrapped context, using its current colour.
	 */
	public void draw3DRect(int x, int y, int width, int height, boolean raised) { g.draw3DRect(x, y, width, height, raised); }
	public void fill3DRect(int x, int y, int width, int height, boolean raised) { g.fill3DRect(x, y, width, height, raised); }
	
	public Color getColor() { return g.getColor(); }
	public void setColor(Color c) { g.setColor(c); }
	public void setPaintMode() { g.setPaintMode(); }
	/**
	 * XOR mode stays on the copy until setPaintMode() is called on the proxy.
	 */
	public void setXORMode(Color c1) { g.setXORMode(c1); }
	public Font getFont() { return g.getFont(); }
	public void setFont(Font font) { g.setFont(font); }
	public FontMetrics getFontMetrics(Font f) { return g.getFontMetrics(f); }
	/**
	 * As with any Graphics, this is null when the copy has no clip set.
	 */
	public Rectangle getClipBounds() { return g.getClipBounds(); }
	public void clipRect(int x, int y, int width, int height) { g.clipRect(x, y, width, height); }
	public void setClip(int x, int y, int width, int height) { g.setClip(x, y, width, height); }
	public Shape getClip() { return g.getClip(); }
	public void setClip(Shape clip) { g.setClip(clip); }
	/**
	 * Moves pixels already on the destination device; the copy's transform decides where the
	 * source and target areas fall.
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) { g.copyArea(x, y, width, height, dx, dy); }
	public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
	public void fillRect(int x, int y, int width, int height) { g.fillRect(x, y, width, height); }
	public void drawRect(int x, int y, int width, int height) { g.drawRect(x, y, width, height); }
	public void clearRect(int x, int y, int width, int height) { g.clearRect(x, y, width, height); }
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { g.drawRoundRect(x, y, width, height, arcWidth, arcHeight); }
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { g.fillRoundRect(x, y, width, height, arcWidth, arcHeight); }
	public void drawOval(int x, int y, int width, int height) { g.drawOval(x, y, width, height); }
	public void fillOval(int x, int y, int width, int height) { g.fillOval(x, y, width, height); }
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) { g.drawArc(x, y, width, height, startAngle, arcAngle); }
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) { g.fillArc(x, y, width, height, startAngle, arcAngle); }
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) { g.drawPolyline(xPoints, yPoints, nPoints); }
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) { g.drawPolygon(xPoints, yPoints, nPoints); }
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) { g.fillPolygon(xPoints, yPoints, nPoints); }
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) { return g.drawImage(img, x, y, observer); }
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) { return g.drawImage(img, x, y, width, height, observer); }
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) { return g.drawImage(img, x, y, bgcolor, observer); }
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) { return g.drawImage(img, x, y, width, height, bgcolor, observer); }
	/**
	 * The source rectangle sx1..sy2 is scaled to fill the destination rectangle dx1..dy2 by the
	 * wrapped context.
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer); }
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer); }
}
