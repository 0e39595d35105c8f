/*
 * Provides the abstract base for objects drawn on a canvas, layered on a selectable tree node
 * whose keyed values hold link, lock, repaintable and cache state. Every setter funnels into
 * setValue(key, obj, ignoreLockedState), which refuses changes while the locked value is true,
 * except for exempt keys or while the loading counter shows a load or ID operation is in progress.
 * paintAndCache paints the component into an image with the quality hints and writes it to a temp
 * file whose path is kept as a transient value; uncache reads it back, and both share one static
 * lock. outputXML can write a PNG preview resource before the inherited output. Static helpers
 * rescale, flip or transform paints, strokes, points, joints and rectangles, and drawImage draws a
 * cropped image into bounds, skipping results under a pixel.
 */
package com.t4l.visual;

import com.sun.glf.goodies.GradientPaintExt;
import com.sun.glf.goodies.RadialGradientPaintExt;
import com.t4l.awt.AngularGradientPaint;
import com.t4l.awt.BetterTexturePaint;
import com.t4l.awt.CircularGradientPaintExt;
import com.t4l.awt.HasBounds;
import com.t4l.awt.Joint;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.Paintable;
import com.t4l.awt.Repaintable;
import com.t4l.awt.WaveStroke;
import com.t4l.doc.Assignable;
import com.t4l.error.ErrorManager;
import com.t4l.image.ImageUtilities;
import com.t4l.io.FileManager;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.tree.VectorSelectableNode;
import com.t4l.xml.XMLTag;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.tree.TreeNode;

/**
A <code>VisualComponent</code> is an object on a <code>VisualCanvas</code>.  Visual components support a few basic interfaces, such as the
ability to be selected, based on <code>VectorSelectableNode</code>, and the ability to paint themselves via <code>Paintable</code>.
Additionally, VisualComponents support caching and variable-quality painting methods.

@see VisualCanvas
*/
public abstract class VisualComponent extends VectorSelectableNode implements Paintable, HasBounds, Assignable {

	/**
	 * Holds no setup of its own; state comes from the inherited value table and the field
	 * initializers.
	 */
	public VisualComponent () {}

	// properties
	public static final String CACHE_IMAGE_PATH = "cached image path";
	public static final String LINK_KEY = "link";
	public static final String LINK_TYPE_KEY = "linktype";
	/**
	 * True when the os.name property contains "windows" in any case; drawImage uses it to add a
	 * clip-overlap test before drawing.
	 */
	public static final boolean usingWindows =
		System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
	/**
	 * Custom hint key read by prep from the Graphics2D; a value equal to
	 * VALUE_ANTIALIAS_IMAGES_OFF makes image drawing switch to the preview hints.
	 */
	public static MyRenderingHintsKey KEY_ANTIALIAS_IMAGES = new MyRenderingHintsKey(-2352362);
	public static Boolean VALUE_ANTIALIAS_IMAGES_DEFAULT = Boolean.TRUE;
	public static Boolean VALUE_ANTIALIAS_IMAGES_OFF = Boolean.FALSE;
	public static final RenderingHints.Key KEY_INCLUDE_CONTROLS
		= new MyRenderingHintsKey(99);
	public static final Boolean VALUE_INCLUDE_CONTROLS_FALSE = Boolean.FALSE;
	public static final Boolean VALUE_INCLUDE_CONTROLS_TRUE = Boolean.TRUE;
	public static final RenderingHints.Key KEY_RENDER_OBJECTS
		= new MyRenderingHintsKey(0xfffffe79);
	public static final Boolean VALUE_RENDER_ALL_OBJECTS = Boolean.TRUE;
	public static final Boolean VALUE_RENDER_SELECTED_OBJECTS = Boolean.FALSE;
	protected static final String REPAINTABLE_KEY = "repaintable";
	public static final RenderingHints.Key KEY_RESOLUTION = new MyRenderingHintsKey(399);
	public static final Boolean VALUE_RESOLUTION_QUALITY = Boolean.TRUE;
	public static final Boolean VALUE_RESOLUTION_SPEED = Boolean.FALSE;

	/**
	 * Goes through setValue, so the link is silently not stored while the component is locked.
	 */
	public void setLink(Object obj) {
		setValue(LINK_KEY, obj);
	}
	public void setLinkType(String obj) {
		setValue(LINK_TYPE_KEY, obj);
	}
	/**
	 * Only the topmost VisualComponent in the parent chain stores the repaintable, as a transient
	 * value. A nested component climbs while its parent is a VisualComponent and delegates to that
	 * root, so the whole subtree shares one repaintable.
	 */
	public void setRepaintable(Repaintable r) {
		if (!(getParent() instanceof VisualComponent)) {
			setTransientValue(REPAINTABLE_KEY, r);
		} else {
			VisualComponent c = this;
			while (c.getParent() instanceof VisualComponent)
				c = (VisualComponent) c.getParent();
			c.setRepaintable(r);
		}
	}
	/**
	 * Mirrors the climb in setRepaintable, so each descendant reads the root's value; returns null
	 * when none was set.
	 */
	public Repaintable getRepaintable() {
		if (!(getParent() instanceof VisualComponent))
			return (Repaintable) getTransientValue(REPAINTABLE_KEY);
		else {
			VisualComponent c = this;
			while (c.getParent() instanceof VisualComponent)
				c = (VisualComponent) c.getParent();
			return c.getRepaintable();
		}
	}
	public abstract VisualCanvas getCanvas();
	public String getLinkType() {
		return (String) getValue(LINK_TYPE_KEY);
	}
	/**
	 * For the four gradient types, takes the paint's own transform, pre-concatenates t so t is
	 * applied after the existing transform, and rebuilds the paint with the same geometry, colors
	 * and intervals. Any other paint, including a TexturePaint, is returned unchanged.
	 */
	public static Paint transformPaint(Paint p, AffineTransform t) {
		if (p instanceof RadialGradientPaintExt) {
			RadialGradientPaintExt r = (RadialGradientPaintExt) p;
			AffineTransform t2 = r.getTransform();
			t2.preConcatenate(t);
			r = new RadialGradientPaintExt(r.getBounds(), r.getColors(), r.getIntervals(), t2);
			return r;
		} else if (p instanceof GradientPaintExt) {
			GradientPaintExt g = (GradientPaintExt) p;
			AffineTransform t2 = g.getTransform();
			t2.preConcatenate(t);
			g = new GradientPaintExt(g.getStart(), g.getEnd(), g.getIntervals(),
				g.getColors(), g.isCyclic(), t2);
			return g;
		} else if (p instanceof AngularGradientPaint) {
			AngularGradientPaint g = (AngularGradientPaint) p;
			AffineTransform t2 = g.getTransform();
			t2.preConcatenate(t);
			g = new AngularGradientPaint(g.getCenter(), g.getPoint2(), g.getColors(),
				g.getIntervals(), t2);
			return g;
		} else if (p instanceof CircularGradientPaintExt) {
			CircularGradientPaintExt g = (CircularGradientPaintExt) p;
			AffineTransform t2 = g.getTransform();
			t2.preConcatenate(t);
			g = new CircularGradientPaintExt(g.getPoint1(), g.getPoint2(), g.getColors(),
				g.getIntervals(), t2);
			return g;
		}
		return p;
	}
	/**
	 * A stored Number is taken as an object ID, resolved through getObjectID and written back with
	 * setLink, so later calls get the object directly. While locked the write-back is refused, so
	 * the lookup repeats on every call.
	 */
	public Object getLink() {
		Object link = getValue(LINK_KEY);
		if (link instanceof Number) {
			Object newlink = getObjectID(((Number) link).longValue());
			setLink(newlink);
			return newlink;
		}
		return link;
	}
	/**
	 * The point is ignored in this base implementation; the result equals getLink().
	 */
	public Object getLink(Point2D p) {
		return getLink();
	}
	public String getLinkType(Point2D p) {
		return getLinkType();
	}
	public abstract Object clone();
	
	// Here we define the action of propagating loading from the super class,
	// as well as the lock property
	private boolean isFocused = false;
	public static final String LOCKED_KEY = "locked";
	/**
	 * Counts nested load and ID operations; while above zero, setValue ignores the lock. A counter
	 * rather than a flag keeps nesting correct: loadKeys triggering requestID goes 1, 2, 1, 0, and
	 * the lock is only enforced again at 0.
	 */
	private int loading = 0;
	/**
	 * Clears "preview" while loading is still raised, so the clear succeeds even on a locked
	 * component; null is the only value setValue accepts for that key.
	 */
	public void loadKeys(XMLTag tag, Hashtable resources) {
		loading++;
		super.loadKeys(tag, resources);
		setValue("preview", null);
		loading--;
	}
	protected boolean proofID(VectorSelectableNode root) {
		loading++;
		boolean b = super.proofID(root);
		loading--;
		return b;
	}
	/**
	 * IDs below 1 are rejected before the counter is touched, so no bookkeeping happens for them.
	 */
	public boolean requestID(long id) {
		if (id < 1) return false;
		loading++;
		boolean b = super.requestID(id);
		loading--;
		return b;
	}
	/**
	 * "preview" may only be set to null, otherwise an exception is thrown. The lock key, "id",
	 * "thumbnail_key", an explicit override or an active load always pass; any other key on a
	 * locked component returns false unstored. Example: locked, setValue("name", x) gives false,
	 * while setValue(LOCKED_KEY, FALSE) succeeds, which is how unlocking works.
	 */
	public boolean setValue(String key, Object obj, boolean ignoreLockedState) {
		if (key.equals("preview") && obj != null)
			throw new RuntimeException("The key \"preview\" is a reserved keyword; you cannot use it.");
		if (key.equals(LOCKED_KEY) || ignoreLockedState || loading > 0
				|| key.equals("id")
				|| key.equals("thumbnail_key")) {
			return super.setValue(key, obj);
		} else {
			Boolean b = (Boolean) getValue(LOCKED_KEY);
			if (b != null && b.booleanValue()) return false;
			else return super.setValue(key, obj);
		}
	}
	public boolean setValue(String key, Object obj) {
		return setValue(key, obj, false);
	}
	/**
	 * The key is marked transient even when the store was refused by the lock, since setTransient
	 * runs regardless of the result.
	 */
	public boolean setTransientValue(String key, Object value) {
		return setTransientValue(key, value, false);
	}
	public boolean setTransientValue(String key, Object value, boolean ignoreLockedState) {
		boolean b = setValue(key, value, ignoreLockedState);
		setTransient(key, true);
		return b;
	}
	/**
	 * A missing lock value counts as unlocked.
	 */
	public boolean isLocked() {
		Boolean b = (Boolean) getValue(LOCKED_KEY);
		if (b == null) return false;
		return b.booleanValue();
	}
	/**
	 * The lock key is exempt in setValue, so this works both for locking and unlocking.
	 */
	public void setLocked(boolean locked) {
		setValue(LOCKED_KEY, new Boolean(locked));
	}
	public boolean isFocused() {
		return isFocused;
	}
	/**
	 * Components with different lock states are unequal before the inherited comparison is
	 * consulted.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof VisualComponent)) return false;
		VisualComponent v = (VisualComponent) obj;
		if (v.isLocked() != isLocked()) return false;
		if (!super.equals(obj)) return false;
		return true;
	}
	/**
	 * Focusing clears focus on the parent, every sibling and every direct child, then sets this
	 * one. Only one level each way is touched, and the false branch clears just this flag without
	 * cascading, so grandparents and grandchildren keep their focus.
	 */
	public void setFocused(boolean b) {
		if (b) {
			TreeNode t = getParent();
			if (t != null) {
				if (t instanceof VisualComponent) ((VisualComponent)t).setFocused(false);
				for (int a = 0; a < t.getChildCount(); a++) {
					TreeNode t2 = t.getChildAt(a);
					if (t2 != this && t2 instanceof VisualComponent)
						((VisualComponent)t2).setFocused(false);
				}
			}
			for (int a = 0; a < getChildCount(); a++) {
				TreeNode t2 = getChildAt(a);
				if (t2 != this && t2 instanceof VisualComponent)
					((VisualComponent)t2).setFocused(false);
			}
			isFocused = true;
			return;
		}
		isFocused = false;
	}
	
	// These next two properties define the spatial relationship of the object in terms of touching
	// or containing points
	public boolean intersects(Rectangle2D r) {
		// Tests against the outline shape rather than the bounding box, so hits in empty corners
		// of the bounds miss.
		return getOutline().intersects(r);
	}
	/**
	 * Starts true; paintAndCache returns at once when false. Within this class only
	 * cache(BufferedImage, String) changes it, to false after a successful write.
	 */
	protected boolean needsToCache = true;
	/**
	 * Milliseconds at the start of the last real paintAndCache run; 0 when never cached.
	 */
	private long lastCachedAt = 0;
	public boolean contains(Point2D p) {
		return getOutline().contains(p);
	}
	public abstract Shape getOutline();
	public abstract Rectangle2D getBounds();
	/**
	 * Center of getBounds, narrowed to float precision.
	 */
	public Point2D getCenter() {
		Rectangle2D r = getBounds();
		return new Point2D.Float((float)r.getCenterX(), (float)r.getCenterY());
	}
	/**
	 * Built once at class load and shared; changing these objects changes painting everywhere that
	 * uses them.
	 */
	public static RenderingHints qualityHints = getRenderingHints(true),
						previewHints = getRenderingHints(false);
	/**
	 * true yields quality settings (antialiasing, bilinear interpolation, pure strokes); false
	 * yields the speed counterparts with nearest-neighbor interpolation and normalized strokes.
	 */
	public static RenderingHints getRenderingHints(boolean quality) {
		RenderingHints h = null;
		if (quality) {
			h = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
			h.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			h.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			h.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
			h.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			h.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			h.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			h.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			h.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			h.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		} else {
			h = new RenderingHints(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
			h.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			h.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
			h.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
			h.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
			h.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			h.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
			h.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
			h.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			h.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		}
		return h;
	}
	/**
	 * Cached only when the flag is cleared and a cache path is actually recorded.
	 */
	public boolean isCached() {
		if (needsToCache || getTransientValue(CACHE_IMAGE_PATH) == null)
			return false;
		return true;
	}
	public abstract void paint(Graphics g, boolean includeControls, boolean allObjects);
	/**
	 * Static, so paintAndCache and uncache(dest) are serialized across all components, not per
	 * instance.
	 */
	private static Object cachingLock = new Object();
	/**
	 * The larger of component size and bounds is mapped onto the whole image. Example: component
	 * 200x100, bounds 150x150, image 300x300 gives w=200, h=150 and scale 1.5 by 2.0. The original
	 * transform is restored before the image is written to the cache file.
	 */
	protected void paintAndCache(BufferedImage i, Dimension bounds, boolean clearImageFirst) {
		synchronized (cachingLock) {
			if (!needsToCache) return;
			lastCachedAt = System.currentTimeMillis();
			if (clearImageFirst) ImageUtilities.clearImage(i);
			Graphics2D g = (Graphics2D) i.getGraphics();
			AffineTransform oldT = g.getTransform();
			int w = getWidth();
			int h = getHeight();
			if (bounds != null) {
				if (w < bounds.width) w = bounds.width;
				if (h < bounds.height) h = bounds.height;
			}
			g.setTransform(AffineTransform.getScaleInstance((double) i.getWidth() / w,
				(double) i.getHeight() / h));
			g.setRenderingHints(qualityHints);
			paint(g, true);
			g.setTransform(oldT);
			cache(i);
			g.dispose();
		}
	}
	/**
	 * A null prefix becomes "img". When valueName is given, the temp file's absolute path is
	 * stored under it as a transient value, subject to the lock.
	 */
	protected File cache(BufferedImage bi, String prefix, String valueName) throws IOException {
		if (prefix == null) prefix = "img";
		File cacheFile = FileManager.createTempFile(null, prefix, "img", true);
		MiscAWT.cache(bi, cacheFile);
		if (valueName != null)
			setTransientValue(valueName, cacheFile.getAbsolutePath());
		return cacheFile;
	}
	protected void cache(BufferedImage bi) {
		cache(bi, CACHE_IMAGE_PATH);
	}
	/**
	 * Skips only when already cached and a path exists; otherwise writes with prefix "cvc". The
	 * path is stored again with the lock ignored so it lands even on a locked component, then the
	 * flag clears. IOException is rethrown unchecked, keeping only its message.
	 */
	protected void cache(BufferedImage bi, String key) {
		if (!needsToCache) {
			if (getTransientValue(key) != null)
				return;
		}
		try {
			File file = cache(bi, "cvc", key);
			setTransientValue(key, file.getAbsolutePath(), true);
			needsToCache = false;
			return;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	/**
	 * Takes the shared caching lock so a read cannot overlap a paintAndCache write; the keyed
	 * overload takes no lock itself.
	 */
	public BufferedImage uncache(BufferedImage dest) throws Exception {
		synchronized (cachingLock) {
			return uncache(dest, CACHE_IMAGE_PATH);
		}
	}
	/**
	 * Throws when no path is recorded under the key. Any failure of MiscAWT.uncache falls back to
	 * reading the file as a new image, in which case dest is not filled.
	 */
	public BufferedImage uncache(BufferedImage dest, String valueName) throws Exception {
		String s = (String) getTransientValue(valueName);
		if (s == null) {
			throw new RuntimeException("Attempt to uncache "+getClass().getName()+": \""
			+toString()+"\", but there was no file cache to read for the key \""+valueName+"\".");
		}
		File file = new File(s);
		try {
			return MiscAWT.uncache(dest, file, null);
		} catch (Exception e) {
			return ImageUtilities.getBufferedImage(file);
		}
	}
	/**
	 * An unlocked component drops its lock value entirely before saving, so only a true lock is
	 * written; the override flag lets the removal pass in any state.
	 */
	public void trimProperties() {
		if (isLocked() == false)
			setValue(VisualComponent.LOCKED_KEY, null, true);
	}
	/**
	 * Chooses between the ratio-limited preview and the full-size preview in outputXML.
	 */
	boolean saveScaled = true;
	/**
	 * The preview is produced before the inherited output; any exception while making it is
	 * reported through ErrorManager and the inherited output still runs.
	 */
	public void outputXML(PrintStream out, String offset, ResourceManager rm) {
		trimProperties();
		if (supportsPreview()) try {
			if (saveScaled == true) {
				Dimension d = getMaximumPreviewSize();
				int w = getWidth();
				int h = getHeight();
				// Example with the 120x120 limit: a 480x240 component gives ratios 0.25 and 0.5,
				// the smaller wins, so 120x60. A 60x30 component gets ratio 2 and is enlarged to
				// 120x60. Sizes that round to 0 are forced to 1.
				float widthRatio = (float) d.width / (float) w;
				float heightRatio = (float) d.height / (float) h;
				// ratios > 1 means smaller than max
				float ratio = Math.min(widthRatio, heightRatio);
					int newW = (int) (ratio * (float) w);
					int newH = (int) (ratio * (float) h);
						if (newW <= 0) newW = 1;
						if (newH <= 0) newH = 1;
					Object obj = this;
					// canvases are painted scaled; other components go through MiscAWT.paint
					BufferedImage bi;
					// Only the canvas branch uses newW, newH and ratio; other components are
					// rendered by MiscAWT.paint.
					if (obj instanceof VisualCanvas) {
						bi = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
						Graphics2D g = bi.createGraphics();
						AffineTransform t = new AffineTransform();
						t.setToScale(ratio, ratio);
						g.setTransform(t);
						paint(g, true);
						g.dispose();
					} else bi = MiscAWT.paint(new Object[] {this}, null, false, false);
				// Bracket it up, baby!  But first, write the file.
				String name = rm.addUniqueResource("preview.png",
					new ResourceWriter() {
						// Writes the captured image as PNG into the stream the resource manager
						// supplies.
						public void outputResource(OutputStream out) {
							ImageUtilities.writeImage(bi, out, "png", null);
						}
					}, 3);
				// The XML names the resource by the unique name returned, which can differ from
				// "preview.png".
				out.println(offset+"<key>preview</key>\n"
					+offset+"<resource>"+name+"</resource>");
			} else {
				// canvases are painted at full size; other components go through MiscAWT.paint
				Object obj = this;
				// Unscaled branch: a canvas is painted at its full width and height.
				BufferedImage bi;
				if (obj instanceof VisualCanvas) {
					bi = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = bi.createGraphics();
					paint(g, true);
					g.dispose();
				} else bi = MiscAWT.paint(new Object[] {this}, null, false, false);
				// Bracket it up, baby!  But first, write the file.
				String name = rm.addUniqueResource("preview.png",
					new ResourceWriter() {
						public void outputResource(OutputStream out) {
							ImageUtilities.writeImage(bi, out, "png", null);
						}
					}, 3);
				out.println(offset+"<key>preview</key>\n"
					+offset+"<resource>"+name+"</resource>");
			}
		} catch (Exception e) {
			ErrorManager.println(e);
		}
		super.outputXML(out, offset, rm);
	}
	/**
	 * Defaults to false, so no preview is written unless enabled.
	 */
	boolean supportsPrev = false;
	public boolean supportsPreview() {
		return supportsPrev;
	}
	public void setSupportsPreview(boolean supportsPrev) {
		this.supportsPrev = supportsPrev;
	}
	/**
	 * Upper bound for the scaled preview in outputXML; the aspect ratio is kept inside it.
	 */
	public Dimension getMaximumPreviewSize() {
		return new Dimension(120, 120);
	}
	public long getLastCachedAt() {
		return lastCachedAt;
	}
	/**
	 * null when no cache path has been recorded.
	 */
	protected File getCachedFile() {
		String s = (String) getTransientValue(CACHE_IMAGE_PATH);
		if (s == null) return null;
		return new File(s);
	}
	/**
	 * Skips drawing when either edge of bounds, mapped through the current transform, is under one
	 * device pixel; e.g. a 0.5-wide rectangle at scale 1 is dropped. A null croppingRect means the
	 * whole image.
	 */
	public static void drawImage(Graphics2D g, BufferedImage bi, Rectangle2D bounds, Rectangle croppingRect) {
		if (bi == null) throw new NullPointerException("No buffered image was provided.");
		if (g == null) throw new NullPointerException("No graphics destination was provided.");
		double x = bounds.getX();
		double y = bounds.getY();
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		AffineTransform oldTransform = g.getTransform();
		// skip images that would come out less than a pixel wide or tall
		Point2D p1 = oldTransform.transform(new Point2D.Double(
			bounds.getX(),
			bounds.getY()
			), null);
		Point2D p2 = oldTransform.transform(new Point2D.Double(
			bounds.getX()+bounds.getWidth(),
			bounds.getY()
			), null);
		Point2D p3 = oldTransform.transform(new Point2D.Double(
			bounds.getX(),
			bounds.getY()+bounds.getHeight()
			), null);
		if (p1.distance(p2) < 1) return;
		if (p1.distance(p3) < 1) return;
		Shape clip = g.getClip();
		// On Windows, skip drawing when the clip and the bounds overlap by less than a pixel.
		if (usingWindows && clip != null) {
			Area clipArea = new Area(clip);
			Area boundsArea = new Area(bounds);
			clipArea.transform(g.getTransform());
			boundsArea.transform(g.getTransform());
			Rectangle2D clipBounds = clipArea.getBounds2D();
			Rectangle2D boundsBounds = boundsArea.getBounds2D();
			Rectangle2D intersection = clipBounds.createIntersection(boundsBounds);
			double w2 = intersection.getWidth();
			double h2 = intersection.getHeight();
			if (w2 < 0) w2 = -w2;
			if (h2 < 0) h2 = -h2;
			if (w2 < 1 || h2 < 1) return;
		}
		// get the rectangle of interest.
		if (!(bounds instanceof Rectangle) && x - (int) x == 0 && y - (int) y == 0 &&
				w - (int) w == 0 && h - (int) h == 0)
			bounds = new Rectangle((int) x, (int) y, (int) w, (int) h);
		if (croppingRect == null) croppingRect = new Rectangle(0, 0,
			bi.getWidth(), bi.getHeight());
		// Bounds arrive here as a Rectangle when passed as one or when x, y, w and h were all
		// whole numbers (e.g. 10.0, 20.0, 30.0, 40.0), so integer drawImage coordinates can be
		// used.
		if (bounds instanceof Rectangle) {
			Rectangle r2;
			if (bounds instanceof Rectangle)
				r2 = (Rectangle) bounds;
			else r2 = new Rectangle(
				(int) (x + 0.5), (int) (y + 0.5), (int) (w + 0.5), (int) (h + 0.5));
			// A zero-sized integer rectangle draws nothing.
			if (r2.width == 0 || r2.height == 0) return;
			// prep may swap in preview hints; the previous hints are restored right after drawing.
			RenderingHints oldHints = prep(g);			
			g.drawImage(bi,
				r2.x, r2.y,
				r2.x + r2.width, r2.y + r2.height,
				croppingRect.x, croppingRect.y,
				croppingRect.x + croppingRect.width, croppingRect.y + croppingRect.height,			
				null);
			if (oldHints != null)
				g.setRenderingHints(oldHints);
		} else {
			// Fractional bounds: translating and scaling maps the unit square onto bounds, so the
			// image is drawn into 0..1; the saved transform is restored afterwards.
			g.translate(x, y);
			g.scale(w, h);
				RenderingHints oldHints = prep(g);			
				g.drawImage(bi,
					0, 0,
					1, 1,
					croppingRect.x, croppingRect.y,
					croppingRect.x + croppingRect.width, croppingRect.y + croppingRect.height,
					null);
					if (oldHints != null)
						g.setRenderingHints(oldHints);
			g.setTransform(oldTransform);
		}
	}
	/**
	 * Switches to preview hints when image antialiasing is turned off or the horizontal scale
	 * exceeds 2.5 (e.g. a 3x zoom draws nearest-neighbor). Returns the previous hints for
	 * restoring, or null when nothing changed.
	 */
	public static RenderingHints prep(Graphics2D g) {
		AffineTransform t = g.getTransform();
		Object obj = g.getRenderingHint(KEY_ANTIALIAS_IMAGES);
		if ((obj != null && obj.equals(VALUE_ANTIALIAS_IMAGES_OFF))
			|| t.getScaleX() > 2.5) {
			RenderingHints hints = g.getRenderingHints();
			g.setRenderingHints(previewHints);
			return hints;
		}
		return null;
	}
	/**
	 * Maps the point's relative position in original onto newRect, in place. Example: original
	 * (0,0,100,100), new (50,50,200,100), point (25,50) gives x=0.25*200+50=100 and
	 * y=0.5*100+50=100.
	 */
	public static void scale(Point2D p, Rectangle2D original, Rectangle2D newRect) {
		double x = p.getX();
		double y = p.getY();
		// scale to the range 0.0 to 1.0
		x = (x - original.getX()) / original.getWidth();
		// scale to destination
		x = x * newRect.getWidth() + newRect.getX();
		// scale to the range 0.0 to 1.0
		y = (y - original.getY()) / original.getHeight();
		// scale to destination
		y = y * newRect.getHeight() + newRect.getY();
		p.setLocation(x, y);
	}
	/**
	 * Offsets are only multiplied by the size ratio with no translation; a new Joint is returned
	 * with the same type.
	 */
	public static Joint scale(Joint j, Rectangle2D original, Rectangle2D newRect) {
		float dx1 = j.dx1;
		float dx2 = j.dx2;
		float dy1 = j.dy1;
		float dy2 = j.dy2;
		dx1 = (float) (dx1 * newRect.getWidth() / original.getWidth());
		dx2 = (float) (dx2 * newRect.getWidth() / original.getWidth());
		dy1 = (float) (dy1 * newRect.getHeight() / original.getHeight());
		dy2 = (float) (dy2 * newRect.getHeight() / original.getHeight());
		return new Joint(dx1, dy1, dx2, dy2, j.getType());
	}
	/**
	 * Position is mapped like a point and size by the width and height ratios; r itself is
	 * overwritten.
	 */
	public static void scale(Rectangle2D r, Rectangle2D original, Rectangle2D newRect) {
		double x = r.getX();
		double y = r.getY();
		// scale to the range 0.0 to 1.0
		x = (x - original.getX()) / original.getWidth();
		// scale to destination
		x = x * newRect.getWidth() + newRect.getX();
		// scale to the range 0.0 to 1.0
		y = (y - original.getY()) / original.getHeight();
		// scale to destination
		y = y * newRect.getHeight() + newRect.getY();
		double width = r.getWidth() * newRect.getWidth() / original.getWidth();
		double height = r.getHeight() * newRect.getHeight() / original.getHeight();
		r.setRect(x, y, width, height);
	}
	
	/**
	 * Unlocks first so assignValues is not refused, copies children when the source has any, then
	 * applies the source's lock state.
	 */
	protected void assignComponent(VisualComponent c) {
		boolean shouldBeLocked = c.isLocked();
		setLocked(false);
		if (c.children != null) {
			constructChildren();
			children.replaceAll(c.children);
		}
		assignValues(c);
		setLocked(shouldBeLocked);
	}
	/**
	 * A texture's image is flipped into a new image and the old one flushed. Gradients are rebuilt
	 * from flipped geometry with colors and intervals but without a transform argument; other
	 * paints come back unchanged.
	 */
	public static Paint flipPaintHorizontal(Paint p, Rectangle2D r) {
		if (p instanceof TexturePaint) {
			BufferedImage image1 = ((TexturePaint) p).getImage();
			BufferedImage image2 = MiscAWT.flipHorizontal(image1);
			image1.flush();
			Rectangle2D anchorRect = MiscAWT.flipHorizontal(((TexturePaint) p).getAnchorRect(), r);
			return new BetterTexturePaint(image2, anchorRect);
		} else if (p instanceof RadialGradientPaintExt) {
			Rectangle2D r2 = ((RadialGradientPaintExt) p).getBounds();
			r2 = MiscAWT.flipHorizontal(r2, r);
			return new RadialGradientPaintExt(r2, ((RadialGradientPaintExt) p).getColors(),
				((RadialGradientPaintExt) p).getIntervals());
		} else if (p instanceof GradientPaintExt) {
			Point2D p1 = ((GradientPaintExt) p).getStart();
			Point2D p2 = ((GradientPaintExt) p).getEnd();
			p1 = MiscAWT.flipHorizontal(p1, r);
			p2 = MiscAWT.flipHorizontal(p2, r);
			return new GradientPaintExt(p1, p2,
				((GradientPaintExt) p).getIntervals(), ((GradientPaintExt) p).getColors(),
				((GradientPaintExt) p).isCyclic());
		} else if (p instanceof CircularGradientPaintExt) {
			Point2D p1 = ((CircularGradientPaintExt) p).getPoint1();
			Point2D p2 = ((CircularGradientPaintExt) p).getPoint2();
			p1 = MiscAWT.flipHorizontal(p1, r);
			p2 = MiscAWT.flipHorizontal(p2, r);
			return new CircularGradientPaintExt(p1, p2,
				((CircularGradientPaintExt) p).getColors(),
				((CircularGradientPaintExt) p).getIntervals());
		} else if (p instanceof AngularGradientPaint) {
			Point2D p1 = ((AngularGradientPaint) p).getCenter();
			Point2D p2 = ((AngularGradientPaint) p).getPoint2();
			p1 = MiscAWT.flipHorizontal(p1, r);
			p2 = MiscAWT.flipHorizontal(p2, r);
			return new AngularGradientPaint(p1, p2,
				((AngularGradientPaint) p).getColors(),
				((AngularGradientPaint) p).getIntervals());
		}
		return p;
	}
	/**
	 * Same as flipPaintHorizontal but mirroring top to bottom.
	 */
	public static Paint flipPaintVertical(Paint p, Rectangle2D r) {
		if (p instanceof TexturePaint) {
			BufferedImage image1 = ((TexturePaint) p).getImage();
			BufferedImage image2 = MiscAWT.flipVertical(image1);
			image1.flush();
			Rectangle2D anchorRect = MiscAWT.flipVertical(((TexturePaint) p).getAnchorRect(), r);
			return new BetterTexturePaint(image2, anchorRect);
		} else if (p instanceof RadialGradientPaintExt) {
			Rectangle2D r2 = ((RadialGradientPaintExt) p).getBounds();
			r2 = MiscAWT.flipVertical(r2, r);
			return new RadialGradientPaintExt(r2, ((RadialGradientPaintExt) p).getColors(),
				((RadialGradientPaintExt) p).getIntervals());
		} else if (p instanceof GradientPaintExt) {
			Point2D p1 = ((GradientPaintExt) p).getStart();
			Point2D p2 = ((GradientPaintExt) p).getEnd();
			p1 = MiscAWT.flipVertical(p1, r);
			p2 = MiscAWT.flipVertical(p2, r);
			return new GradientPaintExt(p1, p2,
				((GradientPaintExt) p).getIntervals(), ((GradientPaintExt) p).getColors(),
				((GradientPaintExt) p).isCyclic());
		} else if (p instanceof CircularGradientPaintExt) {
			Point2D p1 = ((CircularGradientPaintExt) p).getPoint1();
			Point2D p2 = ((CircularGradientPaintExt) p).getPoint2();
			p1 = MiscAWT.flipVertical(p1, r);
			p2 = MiscAWT.flipVertical(p2, r);
			return new CircularGradientPaintExt(p1, p2,
				((CircularGradientPaintExt) p).getColors(),
				((CircularGradientPaintExt) p).getIntervals());
		} else if (p instanceof AngularGradientPaint) {
			Point2D p1 = ((AngularGradientPaint) p).getCenter();
			Point2D p2 = ((AngularGradientPaint) p).getPoint2();
			p1 = MiscAWT.flipVertical(p1, r);
			p2 = MiscAWT.flipVertical(p2, r);
			AngularGradientPaint x = new AngularGradientPaint(p1, p2,
				((AngularGradientPaint) p).getColors(),
				((AngularGradientPaint) p).getIntervals());
			return x;
		}
		return p;
	}
	/**
	 * Unwraps an "xml" and then a "document" tag when present, then reads "type": "canvas" gives
	 * one VisualCanvas, "chapter" gives null, any other value gives one VisualMember, so callers
	 * must handle null.
	 */
	public static VisualComponent[] createVisualComponent(XMLTag tag, Hashtable table) {
		// This might go levels deep for each, so we go only one level and then depend
		// on it being pretty straight.
		
		// so skip the first "document" tag.  there probably isn't much between the main
		// tag and the document tag, but whatever
		if (tag.getTag("xml") != null) tag = tag.getTag("xml");
		if (tag.getTag("document") != null) tag = tag.getTag("document");
		XMLTag type = tag.getTag("type");
		if (type.getValue().equals("canvas"))
			return new VisualCanvas[] {new VisualCanvas(tag, table)};
		else if (type.getValue().equals("chapter"))
			return null;
		else
			return new VisualMember [] {VisualMember.createVisualMember(tag, table)};
	}
	/**
	 * Scales by the area ratio, not the linear one: 100x100 to 200x200 gives ratio 4, so width 2
	 * becomes 8. Dash lengths use at least a factor of 0.1; a wave stroke keeps width and
	 * amplitude at least 0.2 and wavelength at least 4. Other strokes pass through.
	 */
	public static Stroke scale(Stroke s, Rectangle2D originalRect, Rectangle2D newRect) {
		float newRatio = (float) (newRect.getWidth() * newRect.getHeight());
		float oldRatio = (float) (originalRect.getWidth() * originalRect.getHeight());
		if (s instanceof BasicStroke) {
			BasicStroke b = (BasicStroke) s;
			float[] a = b.getDashArray();
			float newWidth = b.getLineWidth() * newRatio / oldRatio;
			if (a == null || a.length == 0) {
				return new BasicStroke(newWidth, b.getEndCap(), b.getLineJoin(),
					b.getMiterLimit());
			} else {
				for (int i = 0; i < a.length; i++)
					a[i] = (float) ((double)a[i] * Math.max(newRatio / oldRatio, 0.1));
				return new BasicStroke(newWidth, b.getEndCap(), b.getLineJoin(),
					b.getMiterLimit(), a, b.getDashPhase());
			}
		} else if (s instanceof WaveStroke) {
			WaveStroke w = (WaveStroke) s;
			float newWidth = w.getLineWidth() * newRatio / oldRatio;
			w = new WaveStroke(
				(float)Math.max(0.2, newWidth),
				Math.max(4.0f, w.getWaveLength() * newRatio / oldRatio),
				(float)Math.max(0.2, w.getWaveAmplitude() * newRatio / oldRatio));
			return w;
		} else return s;
	}
	/**
	 * Texture anchors and radial bounds are rescaled in place with scale(Rectangle2D, ...);
	 * gradient points with scale(Point2D, ...). New paints are built without a transform; anything
	 * else is returned unchanged.
	 */
	public static Paint scale(Paint p, Rectangle2D originalRect, Rectangle2D newRect) {
		if (p instanceof TexturePaint) {
			Rectangle2D r = ((TexturePaint) p).getAnchorRect();
			scale(r, originalRect, newRect);
			return new BetterTexturePaint(((TexturePaint) p).getImage(), r);
		} else if (p instanceof RadialGradientPaintExt) {
			Rectangle2D r = ((RadialGradientPaintExt) p).getBounds();
			scale(r, originalRect, newRect);
			return new RadialGradientPaintExt(r, ((RadialGradientPaintExt) p).getColors(),
				((RadialGradientPaintExt) p).getIntervals());
		} else if (p instanceof GradientPaintExt) {
			Point2D p1 = ((GradientPaintExt) p).getStart();
			Point2D p2 = ((GradientPaintExt) p).getEnd();
			scale(p1, originalRect, newRect);
			scale(p2, originalRect, newRect);
			return new GradientPaintExt(p1, p2,
				((GradientPaintExt) p).getIntervals(), ((GradientPaintExt) p).getColors(),
				((GradientPaintExt) p).isCyclic());
		} else if (p instanceof CircularGradientPaintExt) {
			Point2D p1 = ((CircularGradientPaintExt) p).getPoint1();
			Point2D p2 = ((CircularGradientPaintExt) p).getPoint2();
			scale(p1, originalRect, newRect);
			scale(p2, originalRect, newRect);
			return new CircularGradientPaintExt(p1, p2,
				((CircularGradientPaintExt) p).getColors(),
				((CircularGradientPaintExt) p).getIntervals());
		} else if (p instanceof AngularGradientPaint) {
			Point2D p1 = ((AngularGradientPaint) p).getCenter();
			Point2D p2 = ((AngularGradientPaint) p).getPoint2();
			scale(p1, originalRect, newRect);
			scale(p2, originalRect, newRect);
			return new AngularGradientPaint(p1, p2,
				((AngularGradientPaint) p).getColors(),
				((AngularGradientPaint) p).getIntervals());
		}
		return p;
	}
}
