package com.t4l.xml;

import com.sun.glf.goodies.GradientPaintExt;
import com.sun.glf.goodies.RadialGradientPaintExt;
import com.t4l.awt.AngularGradientPaint;
import com.t4l.awt.BetterTexturePaint;
import com.t4l.awt.CircularGradientPaintExt;
import com.t4l.awt.Guides;
import com.t4l.awt.MeasuredDimension2D;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.WaveStroke;
import com.t4l.image.ImageUtilities;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.math.UnitConversion;
import com.t4l.raster.filters.ImageFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

/**
 * Turns the values of a document's properties into XML tags and back.  Each value is one tag
 * whose name tells its type:
 * <pre>
 * &lt;number&gt;12&lt;/number&gt;        a Long, or a Double if it has a fraction
 * &lt;integer&gt;, &lt;float&gt;, &lt;double&gt;   an Integer, Float or Double
 * &lt;string&gt;text&lt;/string&gt;
 * &lt;boolean&gt;true&lt;/boolean&gt;
 * &lt;color&gt;r,g,b[,alpha]&lt;/color&gt;   each 0 to 255
 * &lt;point&gt;x,y&lt;/point&gt;
 * &lt;rectangle&gt;x,y,width,height&lt;/rectangle&gt;
 * &lt;dimension&gt;width,height[,units]&lt;/dimension&gt;
 * &lt;insets&gt;top,left,bottom,right&lt;/insets&gt;
 * &lt;transform&gt;m00,m10,m01,m11,m02,m12&lt;/transform&gt;
 * &lt;shape&gt;m 0 0 l 10 0 q .. c .. z&lt;/shape&gt;   a path, as MiscAWT.toString(Shape) writes it
 * &lt;resource&gt;name&lt;/resource&gt;  a URL, looked up by name in the resource table
 * &lt;url&gt;http://..&lt;/url&gt;, &lt;file&gt;path&lt;/file&gt;
 * &lt;stroke&gt;width[,cap,join,miter limit[,dash phase,dash,dash..]]&lt;/stroke&gt;
 *     cap is butt, round or square and join is miter, round or bevel
 * &lt;wavestroke&gt;width,wave length,wave amplitude&lt;/wavestroke&gt;
 * &lt;font&gt;name,style,size&lt;/font&gt;   style is plain, bold, italic or bolditalic
 * &lt;rtf&gt;{\rtf1 ..}&lt;/rtf&gt;   a styled text document, in RTF
 * &lt;filter&gt;name=fxBlur amount=0.5&lt;/filter&gt;   an image filter, as its toString() writes it
 * &lt;filters&gt;&lt;filter&gt;..&lt;/filter&gt;..&lt;/filters&gt;   an array of image filters
 * &lt;floats&gt; or &lt;intervals&gt;0.25,0.75&lt;/intervals&gt;   a float array
 * &lt;colors&gt;&lt;color&gt;..&lt;/color&gt;..&lt;/colors&gt;   a Color array
 * &lt;guides&gt;&lt;boolean&gt;snap on&lt;/boolean&gt;&lt;dimension&gt;grid&lt;/dimension&gt;&lt;/guides&gt;   a canvas's Guides
 * </pre>
 * Paints other than colours hold their parts as value tags:
 * <pre>
 * &lt;gradient&gt;&lt;point&gt;start&lt;/point&gt;&lt;point&gt;end&lt;/point&gt;&lt;intervals&gt;..&lt;/intervals&gt;&lt;colors&gt;..&lt;/colors&gt;&lt;boolean&gt;cyclic&lt;/boolean&gt;[&lt;transform&gt;]&lt;/gradient&gt;
 * &lt;radialgradient&gt;&lt;rectangle&gt;bounds&lt;/rectangle&gt;&lt;intervals/&gt;&lt;colors/&gt;[&lt;transform&gt;]&lt;/radialgradient&gt;
 * &lt;circulargradient&gt;&lt;point&gt;point 1&lt;/point&gt;&lt;point&gt;point 2&lt;/point&gt;&lt;intervals/&gt;&lt;colors/&gt;[&lt;transform&gt;]&lt;/circulargradient&gt;
 * &lt;angulargradient&gt;&lt;point&gt;center&lt;/point&gt;&lt;point&gt;point 2&lt;/point&gt;&lt;intervals/&gt;&lt;colors/&gt;[&lt;transform&gt;]&lt;/angulargradient&gt;
 * &lt;texture&gt;&lt;resource&gt;image&lt;/resource&gt;&lt;rectangle&gt;anchor&lt;/rectangle&gt;&lt;/texture&gt;
 * </pre>
 * Text is written with &amp;, &lt; and &gt; escaped.
 */
public class XMLUtils {

	/**
	 * The image filters, by the names their getName() returns.
	 */
	private static final String[][] FILTERS = new String[][] {
		{ "fxBlur", "Blur" },
		{ "fxBrightness", "BrightnessContrast" },
		{ "fxColoredPencil", "ColoredPencil" },
		{ "fxCoolEdge", "CoolEdge" },
		{ "fxDuotone", "DuoTone" },
		{ "fxEmboss", "Emboss" },
		{ "fxExplode", "FishEye" },
		{ "fxPinch", "FishEye" },
		{ "fxGraphicPen", "GraphicPen" },
		{ "fxGrayScale", "GrayScale" },
		{ "fxHSB", "HSBAdjust" },
		{ "fxHSL", "HSLAdjust" },
		{ "fxScatter", "Scatter" },
		{ "fxSharpen", "Sharpen" },
		{ "fxStipple", "Stipple" },
		{ "fxSwirl", "Swirl" },
		{ "fxTexture", "Texture" },
		{ "fxThreshold", "Threshold" },
		{ "fxWaterColor", "WaterColor" }
	};

	private static final String[] CAPS = new String[] { "butt", "round", "square" };
	private static final String[] JOINS = new String[] { "miter", "round", "bevel" };
	private static final String[] STYLES = new String[] { "plain", "bold", "italic", "bolditalic" };

	/**
	 * Decodes a value given as its type and the text inside its tag, as it stands in the
	 * encoded XML (so still escaped).  For example ("point", "3,4", null) gives the point (3,4).
	 * @param resources maps resource names to URLs or files; may be null if the value holds no
	 * resource.
	 */
	public static Object decode(String type, String text, Hashtable resources) {
		if (text == null) text = "";
		XMLTag tag;
		try {
			tag = XMLTag.parse("<" + type + ">" + text + "</" + type + ">");
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return decode(tag.getTag(0), resources);
	}

	/**
	 * Decodes a value tag.
	 * @param resources maps resource names to URLs or files; may be null if the value holds no
	 * resource.
	 * @throws IllegalArgumentException if the tag is not a value tag or its text is malformed.
	 */
	public static Object decode(XMLTag tag, Hashtable resources) {
		String type = tag.getName().toLowerCase();
		String text = tag.getValue();
		if (text == null) text = "";
		if (type.equals("string")) return text;
		String t = text.trim();
		try {
			if (type.equals("number")) {
				try {
					return new Long(t);
				} catch (NumberFormatException e) {
					return new Double(t);
				}
			}
			if (type.equals("integer")) return new Integer(t);
			if (type.equals("float")) return new Float(t);
			if (type.equals("double")) return new Double(t);
			if (type.equals("boolean")) return Boolean.valueOf(t.equalsIgnoreCase("true"));
			if (type.equals("color")) {
				float[] f = parseFloats(t);
				if (f.length == 3) return new Color((int) f[0], (int) f[1], (int) f[2]);
				return new Color((int) f[0], (int) f[1], (int) f[2], (int) f[3]);
			}
			if (type.equals("point")) {
				double[] d = parseDoubles(t, 2);
				return new Point2D.Double(d[0], d[1]);
			}
			if (type.equals("rectangle")) {
				double[] d = parseDoubles(t, 4);
				return new Rectangle2D.Double(d[0], d[1], d[2], d[3]);
			}
			if (type.equals("dimension")) {
				double[] d = parseDoubles(t, -1);
				return new MeasuredDimension2D(d[0], d[1], d.length > 2 ? (int) d[2] : UnitConversion.PIXELS);
			}
			if (type.equals("insets")) {
				double[] d = parseDoubles(t, 4);
				return new Insets((int) d[0], (int) d[1], (int) d[2], (int) d[3]);
			}
			if (type.equals("transform")) {
				return new AffineTransform(parseDoubles(t, 6));
			}
			if (type.equals("floats") || type.equals("intervals")) return parseFloats(t);
			if (type.equals("shape")) return MiscAWT.inputShape(t);
			if (type.equals("url")) return new URL(t);
			if (type.equals("file")) return new File(text);
			if (type.equals("resource")) {
				if (resources == null) return null;
				Object obj = resources.get(t);
				if (obj instanceof File) return ((File) obj).toURI().toURL();
				return obj;
			}
			if (type.equals("stroke")) return decodeStroke(t);
			if (type.equals("wavestroke")) {
				double[] d = parseDoubles(t, 3);
				return new WaveStroke((float) d[0], (float) d[1], (float) d[2]);
			}
			if (type.equals("font")) {
				int i2 = t.lastIndexOf(',');
				int i1 = t.lastIndexOf(',', i2 - 1);
				String style = t.substring(i1 + 1, i2).trim();
				float size = Float.parseFloat(t.substring(i2 + 1).trim());
				return new Font(t.substring(0, i1).trim(), indexOf(STYLES, style), 1).deriveFont(size);
			}
			if (type.equals("rtf")) {
				DefaultStyledDocument doc = new DefaultStyledDocument();
				MiscAWT.getRTFEditorKit().read(new ByteArrayInputStream(text.getBytes("ISO-8859-1")), doc, 0);
				return doc;
			}
			if (type.equals("filter")) return decodeFilter(t);
			if (type.equals("filters")) {
				ImageFilter[] f = new ImageFilter[tag.getTagCount()];
				for (int i = 0; i < f.length; i++) f[i] = (ImageFilter) decode(tag.getTag(i), resources);
				return f;
			}
			if (type.equals("colors")) {
				Color[] c = new Color[tag.getTagCount()];
				for (int i = 0; i < c.length; i++) c[i] = (Color) decode(tag.getTag(i), resources);
				return c;
			}
			if (type.equals("guides")) {
				Guides g = new Guides();
				for (int i = 0; i < tag.getTagCount(); i++) {
					Object obj = decode(tag.getTag(i), resources);
					if (obj instanceof Boolean) g.setGridSnapOn(((Boolean) obj).booleanValue());
					else if (obj instanceof MeasuredDimension2D) g.setGrid((MeasuredDimension2D) obj, 72);
				}
				return g;
			}
			if (type.equals("gradient") || type.equals("radialgradient") ||
				type.equals("circulargradient") || type.equals("angulargradient") ||
				type.equals("texture")) {
				return decodePaint(type, tag, resources);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("The <" + type + "> value \"" + text + "\" could not be read: " + e.getMessage());
		} catch (javax.swing.text.BadLocationException e) {
			throw new IllegalArgumentException("The <" + type + "> value \"" + text + "\" could not be read: " + e.getMessage());
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("The <" + type + "> value \"" + text + "\" could not be read: " + e);
		}
		throw new IllegalArgumentException("Unknown value type <" + type + ">.");
	}

	/**
	 * Builds a paint from the value tags inside its tag: points, a rectangle, colours,
	 * intervals, a boolean, a transform and a resource, each sorted by its type.
	 */
	private static Object decodePaint(String type, XMLTag tag, Hashtable resources) {
		Vector points = new Vector();
		Vector colors = new Vector();
		float[] intervals = null;
		Rectangle2D rect = null;
		AffineTransform transform = null;
		boolean cyclic = false;
		URL image = null;
		for (int i = 0; i < tag.getTagCount(); i++) {
			Object obj = decode(tag.getTag(i), resources);
			if (obj instanceof Point2D) points.add(obj);
			else if (obj instanceof Color) colors.add(obj);
			else if (obj instanceof Color[]) {
				Color[] c = (Color[]) obj;
				for (int j = 0; j < c.length; j++) colors.add(c[j]);
			}
			else if (obj instanceof float[]) intervals = (float[]) obj;
			else if (obj instanceof Rectangle2D) rect = (Rectangle2D) obj;
			else if (obj instanceof AffineTransform) transform = (AffineTransform) obj;
			else if (obj instanceof Boolean) cyclic = ((Boolean) obj).booleanValue();
			else if (obj instanceof URL) image = (URL) obj;
		}
		Color[] c = (Color[]) colors.toArray(new Color[colors.size()]);
		if (type.equals("texture")) {
			BufferedImage bi = ImageUtilities.getBufferedImage(image);
			if (rect == null) rect = new Rectangle2D.Double(0, 0, bi.getWidth(), bi.getHeight());
			return new BetterTexturePaint(bi, rect);
		}
		if (type.equals("radialgradient")) {
			if (transform == null) return new RadialGradientPaintExt(rect, c, intervals);
			return new RadialGradientPaintExt(rect, c, intervals, transform);
		}
		Point2D p1 = (Point2D) points.get(0);
		Point2D p2 = (Point2D) points.get(1);
		if (type.equals("gradient")) {
			if (transform == null) return new GradientPaintExt(p1, p2, intervals, c, cyclic);
			return new GradientPaintExt(p1, p2, intervals, c, cyclic, transform);
		}
		if (type.equals("circulargradient")) {
			if (transform == null) return new CircularGradientPaintExt(p1, p2, c, intervals);
			return new CircularGradientPaintExt(p1, p2, c, intervals, transform);
		}
		if (transform == null) return new AngularGradientPaint(p1, p2, c, intervals);
		return new AngularGradientPaint(p1, p2, c, intervals, transform);
	}

	private static BasicStroke decodeStroke(String t) {
		StringTokenizer st = new StringTokenizer(t, ",");
		float width = Float.parseFloat(st.nextToken().trim());
		if (!st.hasMoreTokens()) return new BasicStroke(width);
		int cap = indexOf(CAPS, st.nextToken().trim());
		int join = indexOf(JOINS, st.nextToken().trim());
		float miter = Float.parseFloat(st.nextToken().trim());
		if (!st.hasMoreTokens()) return new BasicStroke(width, cap, join, miter);
		float phase = Float.parseFloat(st.nextToken().trim());
		float[] dash = new float[st.countTokens()];
		for (int i = 0; i < dash.length; i++) dash[i] = Float.parseFloat(st.nextToken().trim());
		return new BasicStroke(width, cap, join, miter, dash, phase);
	}

	/**
	 * Makes the filter named by the "name" entry of the text, then lets it read its settings
	 * from the text.  Filters are found by name, so a filter class that is missing only makes
	 * its own values unreadable.
	 */
	private static ImageFilter decodeFilter(String t) {
		String name = (String) MiscIO.readTable(t).get("name");
		for (int i = 0; i < FILTERS.length; i++) {
			if (!FILTERS[i][0].equals(name)) continue;
			try {
				Class c = Class.forName("com.t4l.raster.filters." + FILTERS[i][1]);
				ImageFilter f;
				if (FILTERS[i][1].equals("FishEye")) {
					f = (ImageFilter) c.getConstructor(new Class[] { String.class }).newInstance(new Object[] { name });
				} else {
					f = (ImageFilter) c.newInstance();
				}
				f.fromString(t);
				return f;
			} catch (Exception e) {
				throw new IllegalArgumentException("The filter \"" + name + "\" could not be made: " + e);
			}
		}
		throw new IllegalArgumentException("Unknown filter \"" + name + "\".");
	}

	/**
	 * Finds a name in a list, ignoring case; a number is taken as the index itself.
	 */
	private static int indexOf(String[] names, String s) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(s)) return i;
		}
		return Integer.parseInt(s);
	}

	/**
	 * Parses numbers separated by commas or white space.
	 * @param count the number of numbers required, or -1 for any number.
	 */
	private static double[] parseDoubles(String s, int count) {
		StringTokenizer st = new StringTokenizer(s, ", \t\r\n");
		double[] d = new double[st.countTokens()];
		if (count != -1 && d.length != count)
			throw new IllegalArgumentException("Expected " + count + " numbers in \"" + s + "\".");
		for (int i = 0; i < d.length; i++) d[i] = Double.parseDouble(st.nextToken());
		return d;
	}

	private static float[] parseFloats(String s) {
		double[] d = parseDoubles(s, -1);
		float[] f = new float[d.length];
		for (int i = 0; i < d.length; i++) f[i] = (float) d[i];
		return f;
	}

	/**
	 * Parses whole numbers separated by commas or white space, as toString(long[]) writes them.
	 */
	public static long[] parseLongArray(String s) {
		StringTokenizer st = new StringTokenizer(s, ", \t\r\n");
		long[] l = new long[st.countTokens()];
		for (int i = 0; i < l.length; i++) l[i] = Long.parseLong(st.nextToken());
		return l;
	}

	/**
	 * Writes the numbers separated by commas, for example "3,7,12".
	 */
	public static String toString(long[] l) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < l.length; i++) {
			if (i > 0) sb.append(',');
			sb.append(l[i]);
		}
		return sb.toString();
	}

	/**
	 * Encodes a value as one tag, such as "&lt;number&gt;12&lt;/number&gt;".  Images in texture
	 * paints are stored in the resource manager.
	 * @throws IllegalArgumentException for values that have no tag.
	 */
	public static String encode(Object obj, ResourceManager rm) {
		if (obj instanceof String) return tag("string", escape((String) obj));
		if (obj instanceof Long) return tag("number", obj.toString());
		if (obj instanceof Integer) return tag("integer", obj.toString());
		if (obj instanceof Float) return tag("float", obj.toString());
		if (obj instanceof Double) return tag("double", obj.toString());
		if (obj instanceof Number) return tag("number", obj.toString());
		if (obj instanceof Boolean) return tag("boolean", obj.toString());
		if (obj instanceof Color) return encodeColor((Color) obj);
		if (obj instanceof Point2D) {
			Point2D p = (Point2D) obj;
			return tag("point", p.getX() + "," + p.getY());
		}
		if (obj instanceof Rectangle2D) return encodeRectangle((Rectangle2D) obj);
		if (obj instanceof MeasuredDimension2D) {
			MeasuredDimension2D d = (MeasuredDimension2D) obj;
			return tag("dimension", d.getWidth() + "," + d.getHeight() + "," + d.getUnits());
		}
		if (obj instanceof Dimension2D) {
			Dimension2D d = (Dimension2D) obj;
			return tag("dimension", d.getWidth() + "," + d.getHeight());
		}
		if (obj instanceof Insets) {
			Insets i = (Insets) obj;
			return tag("insets", i.top + "," + i.left + "," + i.bottom + "," + i.right);
		}
		if (obj instanceof AffineTransform) return encodeTransform((AffineTransform) obj);
		if (obj instanceof Shape) return tag("shape", MiscAWT.toString((Shape) obj, null));
		if (obj instanceof URL) return tag("url", escape(obj.toString()));
		if (obj instanceof File) return tag("file", escape(((File) obj).getPath()));
		if (obj instanceof BasicStroke) return encodeStroke((BasicStroke) obj);
		if (obj instanceof WaveStroke) {
			WaveStroke w = (WaveStroke) obj;
			return tag("wavestroke", w.getLineWidth() + "," + w.getWaveLength() + "," + w.getWaveAmplitude());
		}
		if (obj instanceof Font) {
			Font f = (Font) obj;
			return tag("font", escape(f.getFamily()) + "," + STYLES[f.getStyle() & 3] + "," + f.getSize2D());
		}
		if (obj instanceof Document) return tag("rtf", escape(encodeDocument((Document) obj)));
		if (obj instanceof ImageFilter) return tag("filter", escape(obj.toString()));
		if (obj instanceof ImageFilter[]) {
			ImageFilter[] f = (ImageFilter[]) obj;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < f.length; i++) sb.append(encode(f[i], rm));
			return tag("filters", sb.toString());
		}
		if (obj instanceof float[]) return encodeFloats("floats", (float[]) obj);
		if (obj instanceof Color[]) return encodeColors((Color[]) obj);
		if (obj instanceof GradientPaintExt) {
			GradientPaintExt g = (GradientPaintExt) obj;
			return tag("gradient", encode(g.getStart(), rm) + encode(g.getEnd(), rm) +
				encodeFloats("intervals", g.getIntervals()) + encodeColors(g.getColors()) +
				tag("boolean", String.valueOf(g.isCyclic())) + encodeOptionalTransform(g.getTransform()));
		}
		if (obj instanceof RadialGradientPaintExt) {
			RadialGradientPaintExt g = (RadialGradientPaintExt) obj;
			return tag("radialgradient", encodeRectangle(g.getBounds()) +
				encodeFloats("intervals", g.getIntervals()) + encodeColors(g.getColors()) +
				encodeOptionalTransform(g.getTransform()));
		}
		if (obj instanceof CircularGradientPaintExt) {
			CircularGradientPaintExt g = (CircularGradientPaintExt) obj;
			return tag("circulargradient", encode(g.getPoint1(), rm) + encode(g.getPoint2(), rm) +
				encodeFloats("intervals", g.getIntervals()) + encodeColors(g.getColors()) +
				encodeOptionalTransform(g.getTransform()));
		}
		if (obj instanceof AngularGradientPaint) {
			AngularGradientPaint g = (AngularGradientPaint) obj;
			return tag("angulargradient", encode(g.getCenter(), rm) + encode(g.getPoint2(), rm) +
				encodeFloats("intervals", g.getIntervals()) + encodeColors(g.getColors()) +
				encodeOptionalTransform(g.getTransform()));
		}
		if (obj instanceof Guides) {
			Guides g = (Guides) obj;
			return tag("guides", tag("boolean", String.valueOf(g.isGridSnapOn())) + encode(g.getGrid(), rm));
		}
		if (obj instanceof TexturePaint) {
			TexturePaint p = (TexturePaint) obj;
			final BufferedImage bi = p.getImage();
			String name = rm.addUniqueResource("texture.png", new ResourceWriter() {
				public void outputResource(OutputStream out) {
					ImageUtilities.writeImage(bi, out, "png", null);
				}
			});
			return tag("texture", tag("resource", escape(name)) + encodeRectangle(p.getAnchorRect()));
		}
		if (obj == null) throw new NullPointerException("A null value has no tag.");
		throw new IllegalArgumentException("XMLUtils can't encode a " + obj.getClass().getName() + ".");
	}

	private static String tag(String name, String content) {
		return "<" + name + ">" + content + "</" + name + ">";
	}

	private static String encodeColor(Color c) {
		String s = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
		if (c.getAlpha() != 255) s = s + "," + c.getAlpha();
		return tag("color", s);
	}

	private static String encodeColors(Color[] c) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.length; i++) sb.append(encodeColor(c[i]));
		return tag("colors", sb.toString());
	}

	private static String encodeFloats(String name, float[] f) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < f.length; i++) {
			if (i > 0) sb.append(',');
			sb.append(f[i]);
		}
		return tag(name, sb.toString());
	}

	private static String encodeRectangle(Rectangle2D r) {
		return tag("rectangle", r.getX() + "," + r.getY() + "," + r.getWidth() + "," + r.getHeight());
	}

	private static String encodeTransform(AffineTransform t) {
		double[] d = new double[6];
		t.getMatrix(d);
		return tag("transform", d[0] + "," + d[1] + "," + d[2] + "," + d[3] + "," + d[4] + "," + d[5]);
	}

	/**
	 * A paint without a transform, or with the identity, writes none.
	 */
	private static String encodeOptionalTransform(AffineTransform t) {
		if (t == null || t.isIdentity()) return "";
		return encodeTransform(t);
	}

	private static String encodeStroke(BasicStroke s) {
		String text = s.getLineWidth() + "," + CAPS[s.getEndCap()] + "," + JOINS[s.getLineJoin()] + "," + s.getMiterLimit();
		float[] dash = s.getDashArray();
		if (dash != null && dash.length > 0) {
			text = text + "," + s.getDashPhase();
			for (int i = 0; i < dash.length; i++) text = text + "," + dash[i];
		}
		return tag("stroke", text);
	}

	/**
	 * Writes the document as RTF.  RTF is 7-bit text, so the bytes are taken as ISO-8859-1.
	 */
	private static String encodeDocument(Document doc) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			MiscAWT.getRTFEditorKit().write(out, doc, 0, doc.getLength());
			return new String(out.toByteArray(), "ISO-8859-1");
		} catch (Exception e) {
			throw new RuntimeException("The text could not be written as RTF: " + e.getMessage());
		}
	}

	/**
	 * Escapes the characters that XML text can't hold as they are.
	 */
	private static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Prints a tag and the tags inside it as XML, each line starting with the indent.
	 */
	public static void println(PrintStream out, XMLTag tag, String indent) {
		String name = tag.getName();
		if (tag.getTagCount() == 0) {
			out.println(indent + "<" + name + ">" + escape(tag.toString()) + "</" + name + ">");
			return;
		}
		out.println(indent + "<" + name + ">" + escape(tag.toString()));
		for (int i = 0; i < tag.getTagCount(); i++) println(out, tag.getTag(i), indent + "\t");
		out.println(indent + "</" + name + ">");
	}
}
