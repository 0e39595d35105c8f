/*
 * Static helpers for Swing and Java2D: copying styled documents, walking component trees to set
 * opacity, fonts, enabled state, drop targets, key bindings and backgrounds, rendering Paintable
 * objects into one image sized by their combined bounds, converting shapes to and from a text form
 * of m/l/q/c/z tokens, translating shapes and paints, and color arithmetic. The binary image cache
 * writes a 16-byte big-endian header plus raster data in cache and reads it back in uncache, so
 * both methods must agree on that layout. Static state includes lazily created helpers
 * (translateTransform, hColor, editor kits, strokes), the scratchColorImage guarded by its own
 * monitor, fileCacheLock and a one-shot warning flag.
 */
package com.t4l.awt;

import com.sun.glf.goodies.GradientPaintExt;
import com.sun.glf.goodies.RadialGradientPaintExt;
import com.t4l.Closet;
import com.t4l.Misc;
import com.t4l.OSTricks;
import com.t4l.error.ErrorManager;
import com.t4l.image.BufferedImagePaintable;
import com.t4l.image.ImageUtilities;
import com.t4l.io.FileManager;
import com.t4l.io.MiscIO;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualComponent;
import com.t4l.visual.VisualGroup;
import com.t4l.visual.VisualMember;
import com.t4l.visual.VisualScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.tree.TreeNode;

public class MiscAWT
{
	/**
	 * Builds a new document with the same text and then replays the styles. Each paragraph
	 * element's attributes are applied as paragraph attributes and each leaf run's attributes as
	 * character attributes, with replace=false so they merge onto the plain insert. On
	 * BadLocationException the stack trace is printed and the partly built copy is returned.
	 */
	public static DefaultStyledDocument clone(DefaultStyledDocument doc)
	{
		DefaultStyledDocument doc2 = new DefaultStyledDocument();
		try
		{
			int max = doc.getLength();
			// The text goes in with an empty attribute set, so every style in the copy comes from
			// the loops below.
			doc2.insertString(0,doc.getText(0,doc.getLength()),new SimpleAttributeSet());
			Element root = doc.getDefaultRootElement();
			for (int a=0;a<root.getElementCount();a++)
			{
				Element paragraph = root.getElement(a);
				int start = paragraph.getStartOffset();
				// The last element's end offset lies one past the text, so ends are clamped to the
				// length. For 10 characters the final paragraph ends at 11 and end becomes 10;
				// elements starting at or beyond the length are skipped.
				int end = Math.min(max,paragraph.getEndOffset());
				if (start < max)
				{
					doc2.setParagraphAttributes(start,end-start,paragraph.getAttributes(),false);
				}
				for (int b=0;b<paragraph.getElementCount();b++)
				{
					Element run = paragraph.getElement(b);
					start = run.getStartOffset();
					end = Math.min(max,run.getEndOffset());
					if (start < max)
					{
						doc2.setCharacterAttributes(start,end-start,run.getAttributes(),false);
					}
				}
			}
			return doc2;
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
		return doc2;
	}

	/**
	 * Picks a contrasting color by HSB brightness alone, which is the largest channel divided by
	 * 255. Below 0.75 gives white, otherwise black. Pure red (255,0,0) has brightness 1.0 and
	 * yields black; (100,150,100) has about 0.59 and yields white.
	 */
	public static Color roundInvert(Color c)
	{
		float[] f = new float[3];
		Color.RGBtoHSB(c.getRed(),c.getGreen(),c.getBlue(),f);
		if (f[2] < .75)
			return Color.white;
		else
			return Color.black;
	}
	
	/**
	 * Checks only the direct items of the menu, without searching submenus, and enables or
	 * disables the first item whose Action is the same instance as action, returning that item.
	 * Returns null when nothing matches. getItem returns null for separators, hence the null
	 * check.
	 */
	public static JMenuItem setEnabled(JMenu menu, Action action, boolean state)
	{
		for (int a=0;a<menu.getItemCount();a++)
		{
			JMenuItem i = menu.getItem(a);
			if (i != null)
			{
				Action action2 = i.getAction();
				if (action2 == action)
				{
					i.setEnabled(state);
					return i;
				}
			}
		}
		return null;
	}
	
	/**
	 * Recurses into a submenu before adding the listener to it, so the submenu itself and every
	 * item beneath it all receive the same listener.
	 */
	public static void addActionListener(JMenu menu,ActionListener actionListener)
	{
		for (int a=0;a<menu.getItemCount();a++)
		{
			JMenuItem i = menu.getItem(a);
			if (i instanceof JMenu)
			{
				addActionListener((JMenu)i,actionListener);
			}
			if (i != null)
				i.addActionListener(actionListener);
		}
	}
	
	/**
	 * Computed once at class load from the os.name property; any name containing "mac" in lower
	 * case sets it.
	 */
	public static boolean usingMac = (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1);
	
	/**
	 * On Mac only, makes the component in each tab and its descendants non-opaque; on other
	 * systems nothing changes.
	 */
	public static void tintTabs(javax.swing.JTabbedPane tabs)
	{
		if (usingMac)
		{
			for (int a=0;a<tabs.getTabCount();a++)
			{
				java.awt.Component c = tabs.getComponentAt(a);
				setOpaque(c,false);
			}
		}
	}
	
	/**
	 * Text fields and scroll panes are left untouched and their children are not visited. Any
	 * other JComponent is set and its children are processed. Non-Swing components are skipped
	 * together with their children.
	 */
	private static void setOpaque(java.awt.Component c, boolean b)
	{
		if (c instanceof javax.swing.JTextField)
			return;
		if (c instanceof javax.swing.JScrollPane)
			return;
		if (c instanceof javax.swing.JComponent)
		{
			javax.swing.JComponent j = (javax.swing.JComponent)c;
			j.setOpaque(b);
			for (int a=0;a<j.getComponentCount();a++)
				setOpaque(j.getComponent(a),b);
		}
	}
	
	/**
	 * Creates a DropTarget on c with listener d and recurses through every child of a Container,
	 * so one listener serves the whole subtree. When the flag is true and c already has a target,
	 * c and everything below it are skipped and null is returned. Only the top component's target
	 * is returned; child targets are created but not returned.
	 */
	public static DropTarget makeDropTargets(java.awt.Component c, java.awt.dnd.DropTargetListener d, boolean dontAddIfDropTargetAlreadyExists)
	{
		if ((c.getDropTarget() != null) && dontAddIfDropTargetAlreadyExists)
			return null;
		java.awt.dnd.DropTarget target = new java.awt.dnd.DropTarget(c,d);
		if (c instanceof java.awt.Container)
		{
			java.awt.Component[] kids = ((java.awt.Container)c).getComponents();
			for (int a=0;a<kids.length;a++)
			{
				makeDropTargets(kids[a],d,dontAddIfDropTargetAlreadyExists);
			}
			return target;
		}
		return target;
	}

	/**
	 * Same identity search as setEnabled(JMenu, Action, boolean) without changing any state; only
	 * direct items are checked.
	 */
	public static JMenuItem find(JMenu menu, AbstractAction action)
	{
		for (int a=0;a<menu.getItemCount();a++)
		{
			JMenuItem i = menu.getItem(a);
			if (i != null)
			{
				if (i.getAction() == action)
					return i;
			}
		}
		return null;
	}

	/**
	 * Produces an integer Rectangle covering r. Left and top are truncated with an int cast and
	 * right and bottom are raised with ceil. Example: x=1.4, w=2.2 gives x1=1 and x2=ceil(3.6)=4,
	 * so the width is 3. Without exaggerate, an input that is already a java.awt.Rectangle is
	 * returned as an unchanged clone.
	 */
	public static java.awt.Rectangle round(java.awt.geom.Rectangle2D r, boolean exaggerate)
	{
		if (exaggerate)
		{
			double x = r.getX();
			double y = r.getY();
			double w = r.getWidth();
			double h = r.getHeight();
			int x1 = (int)x;
			int x2 = (int)Math.ceil(x + w);
			int y1 = (int)y;
			int y2 = (int)Math.ceil(y + h);
			return new java.awt.Rectangle(x1,y1,x2-x1,y2-y1);
		}
		if (r instanceof java.awt.Rectangle)
			return (java.awt.Rectangle)r.clone();
		java.awt.Rectangle rounded = new java.awt.Rectangle(
			(int)r.getX(),
			(int)r.getY(),
			0,
			0);
		// add() grows the zero-size rectangle to include this point, so width and height become
		// the distance from the truncated origin to the ceiled far corner.
		rounded.add((int) Math.ceil(r.getX() + r.getWidth()), (int) Math.ceil(r.getY() + r.getHeight()));
		return rounded;
	}

	/**
	 * Rejects null before delegating, and uses the non-exaggerated path.
	 */
	public static java.awt.Rectangle round(java.awt.geom.Rectangle2D r)
	{
		if (r == null)
			throw new NullPointerException();
		return round(r,false);
	}
	
	/**
	 * Shadows are included by default.
	 */
	public static BufferedImage paint(Object[] obj, java.awt.Color background, boolean includeControls, boolean ignoreVisibility)
	{
		return paint(obj,background,includeControls,ignoreVisibility,true);
	}
	
	/**
	 * Renders every Paintable in obj into an ARGB image sized to their rounded combined bounds.
	 * BufferedImage entries are first replaced in the caller's array by BufferedImagePaintable
	 * wrappers. getBounds then computes the union and may null out VisualCanvas entries. If no
	 * entry contributes bounds, the union is null and round throws NullPointerException. Objects
	 * that are not Paintable are reported on System.err and skipped.
	 */
	public static BufferedImage paint(Object[] obj, java.awt.Color background, boolean includeControls, boolean ignoreVisibility, boolean includeShadows)
	{
		for (int a=0;a<obj.length;a++)
		{
			if (obj[a] instanceof BufferedImage)
			{
				obj[a] = new BufferedImagePaintable((BufferedImage)obj[a]);
			}
		}
		Rectangle2D r = getBounds(obj,includeShadows);
		java.awt.Rectangle rounded = round(r);
		java.awt.image.BufferedImage bi = ImageUtilities.checkoutImage(rounded.width,rounded.height,java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = bi.createGraphics();
		// The Clear composite sets every pixel to transparent before anything is drawn. SrcOver is
		// then restored so that later fills and paints blend normally.
		g.setComposite(java.awt.AlphaComposite.Clear);
		g.fillRect(0,0,bi.getWidth(),bi.getHeight());
		g.setComposite(java.awt.AlphaComposite.SrcOver);
		RenderingHints qualityHints = new RenderingHints(
			java.awt.RenderingHints.KEY_ALPHA_INTERPOLATION,
			java.awt.RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		qualityHints.put(java.awt.RenderingHints.KEY_ANTIALIASING,
			java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		qualityHints.put(java.awt.RenderingHints.KEY_COLOR_RENDERING,
			java.awt.RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		qualityHints.put(java.awt.RenderingHints.KEY_DITHERING,
			java.awt.RenderingHints.VALUE_DITHER_ENABLE);
		qualityHints.put(java.awt.RenderingHints.KEY_FRACTIONALMETRICS,
			java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		qualityHints.put(java.awt.RenderingHints.KEY_ANTIALIASING,
			java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		qualityHints.put(java.awt.RenderingHints.KEY_RENDERING,
			java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		qualityHints.put(java.awt.RenderingHints.KEY_STROKE_CONTROL,
			java.awt.RenderingHints.VALUE_STROKE_PURE);
		qualityHints.put(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
			java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The custom keys from VisualScrollPane and VisualComponent travel in the same hint map as
		// the standard quality hints. includeControls decides which VisualComponent value is set.
		qualityHints.put(VisualScrollPane.KEY_LOCKED_CONTROLS,
			VisualScrollPane.VALUE_LOCKED_CONTROLS_ON);
		if (includeControls)
			qualityHints.put(VisualComponent.KEY_INCLUDE_CONTROLS,VisualComponent.VALUE_INCLUDE_CONTROLS_TRUE);
		else
			qualityHints.put(VisualComponent.KEY_INCLUDE_CONTROLS,VisualComponent.VALUE_INCLUDE_CONTROLS_FALSE);
		g.setRenderingHints(qualityHints);
		if (background != null)
		{
			g.setColor(background);
			g.fillRect(0,0,bi.getWidth(),bi.getHeight());
		}
		// The transform is set after the background fill, so the fill covers the whole image in
		// pixel coordinates while objects paint in their own coordinates. With bounds starting at
		// (40,25), an object at (40,25) lands on pixel (0,0).
		AffineTransform t = new AffineTransform();
		t.translate(-r.getX(),-r.getY());
		g.setTransform(t);
		for (int a=0;a<obj.length;a++)
		{
			if (obj[a] instanceof Paintable)
			{
				boolean hadShadow = false;
				VisualMember m = null;
				boolean wasVisible = true;
				if (obj[a] instanceof VisualMember)
				{
					m = (VisualMember)obj[a];
					wasVisible = m.isVisible();
					// Visibility and the shadow flag are changed for this one paint call only. The
					// prior visibility is restored afterwards.
					if (ignoreVisibility)
						m.setVisible(true);
					// hadShadow is recorded only when the shadow is switched off here, so the
					// restore below turns on only shadows that this method turned off.
					if (!includeShadows)
					{
						hadShadow = m.isShadowActive();
						m.setShadowActive(false);
					}
				}
				Paintable p = (Paintable)obj[a];
				p.paint(g, false);
				if (m != null)
					m.setVisible(wasVisible);
				if (hadShadow)
					m.setShadowActive(true);
			}
			else if (obj[a] != null)
				System.err.println("Object is not a paintable " + obj[a].getClass());
		}
		return bi;
	}
	
	public static Rectangle2D getBounds(Object[] obj)
	{
		return getBounds(obj,true);
	}
	
	/**
	 * Starts the accumulation with no rectangle, so the result is null when no entry contributes
	 * bounds.
	 */
	public static Rectangle2D getBounds(Object[] obj, final boolean includeShadows)
	{
		return getBounds(obj,null,includeShadows);
	}
	
	/**
	 * Accumulates the union into r across obj, and recursively across TreeNode children.
	 * VisualCanvas entries are nulled in the passed array and so contribute nothing. Children of
	 * VisualScrollPane and VisualGroup are not visited, so only those containers' own bounds
	 * count.
	 */
	private static Rectangle2D getBounds(Object[] obj, Rectangle2D r, final boolean includeShadows)
	{
		for (int a=0;a<obj.length;a++)
		{
			if (obj[a] instanceof VisualCanvas)
				obj[a] = null;
			if (obj[a] instanceof HasBounds)
			{
				// Cloning keeps the setRect for the shadow below from touching whatever rectangle
				// getBounds returned.
				Rectangle2D objBounds = (Rectangle2D)((HasBounds)obj[a]).getBounds().clone();
				if (r== null)
					r = (Rectangle2D)objBounds.clone();
				else
					r = r.createUnion(objBounds);
				if (includeShadows)
				{
					if ((obj[a] instanceof HasDropShadow) && (((HasDropShadow)obj[a]).isShadowActive()))
					{
						HasDropShadow h = (HasDropShadow)obj[a];
						float offset = h.getShadowOffset();
						float angle = h.getShadowTheta();
						// The angle is in radians and is shifted by a quarter turn, so theta 0
						// moves the shadow toward negative y. With offset 10, theta pi/2 and
						// diffusion 4, bounds (0,0,100,50) grow to (8,-2,104,54); the diffusion is
						// split evenly on both sides.
						float dx = (float)(offset * Math.cos(angle - Math.PI / 2));
						float dy = (float)(offset * Math.sin(angle - Math.PI / 2));
						float d = h.getShadowDiffusion();
						objBounds.setRect(
							objBounds.getX() + dx - d / 2,
							objBounds.getY() + dy - d / 2,
							objBounds.getWidth() + d,
							objBounds.getHeight() + d
							);
						r = r.createUnion(objBounds);
					}
				}
			}
			else if (obj[a] instanceof Paintable)
			{
				// Paintables without bounds are treated as sitting at the origin, so only their
				// size widens the union from (0,0).
				Rectangle2D paintableBounds = new Rectangle2D.Float(0,0,((Paintable)obj[a]).getWidth(),((Paintable)obj[a]).getHeight());
				if (r == null)
					r = paintableBounds;
				else
					r = r.createUnion(paintableBounds);
			}
			// r is passed down so that child bounds merge into the same union. The children are
			// copied into a temporary array because the recursion works on arrays.
			if (obj[a] instanceof TreeNode)
			{
				if (!(obj[a] instanceof VisualScrollPane) &&
					!(obj[a] instanceof VisualGroup))
				{
					TreeNode t = (TreeNode)obj[a];
					Object  []children = new Object[t.getChildCount()];
					for (int b=0;b<t.getChildCount();b++)
						children[b] = t.getChildAt(b);
					r = getBounds(children,r,includeShadows);
				}
			}
		}
		return r;
	}
	
	/**
	 * Walks the component tree and resizes each JComponent's font. JButtons are skipped when
	 * omitButtons is set, and any class whose name contains FontChooser is skipped along with its
	 * children. On the first change the original size is stored as a client property and never
	 * overwritten. A negative size restores it: a 12pt label set to 16 records 12.0, and a later
	 * call with -1 sets it back to 12.
	 */
	public static void setFontSize(java.awt.Component c, float newFontSize, boolean omitButtons)
	{
		if ((c instanceof javax.swing.JComponent) && !(omitButtons && (c instanceof javax.swing.JButton)))
		{
			JComponent j = (JComponent)c;
			if (j.getClass().getName().indexOf("FontChooser") != -1)
				return;
			java.awt.Font f = j.getFont();
			Float f2 = (Float)j.getClientProperty(MiscAWT.ORIGINAL_FONT_SIZE);
			// a negative size restores the original size, which needs to have been recorded
			if ((f != null) && ((f2 != null) || (newFontSize >= 0)))
			{
				if (newFontSize < 0)
					f = f.deriveFont(f2.floatValue());
				else
				{
					if (f2 == null)
						j.putClientProperty(MiscAWT.ORIGINAL_FONT_SIZE,new Float(f.getSize2D()));
					f = f.deriveFont(newFontSize);
				}
				j.setFont(f);
			}
		}
		if (c instanceof java.awt.Container)
		{
			java.awt.Container c2 = (java.awt.Container)c;
			for (int a=0;a<c2.getComponentCount();a++)
			{
				java.awt.Component c3 = c2.getComponent(a);
				setFontSize(c3,newFontSize,omitButtons);
			}
		}
	}
	
	/**
	 * Client property key under which setFontSize stores, as a Float, the first font size it
	 * replaced.
	 */
	private static final String ORIGINAL_FONT_SIZE = "original font size";
	
	/**
	 * Gives every component the same preferred and maximum size: the largest width and the largest
	 * height found among all preferred and minimum sizes, taken independently. Buttons preferring
	 * 80x24 and 60x30 both become 80x30. Each component receives its own clone, so changing one
	 * Dimension later cannot affect the others.
	 */
	public static void equalizeButtons(JComponent[] c)
	{
		java.awt.Dimension d = new java.awt.Dimension(0,0);
		for (int a=0;a<c.length;a++)
		{
			java.awt.Dimension d2 = c[a].getPreferredSize();
			if (d2.width > d.width)
				d.width = d2.width;
			if (d2.height > d.height)
				d.height = d2.height;
			d2 = c[a].getMinimumSize();
			if (d2.width > d.width)
				d.width = d2.width;
			if (d2.height > d.height)
				d.height = d2.height;
		}
		for (int a=0;a<c.length;a++)
		{
			c[a].setPreferredSize((java.awt.Dimension)d.clone());
			c[a].setMaximumSize((java.awt.Dimension)d.clone());
		}
	}
	
	/**
	 * Scratch transform shared by translate(Shape, double, double). It is reset with
	 * setToTranslation inside a block synchronized on it before each use.
	 */
	static AffineTransform translateTransform = null;
	
	/**
	 * The search starts at the parent, so a Frame passed in is not returned for itself. Returns
	 * null when no ancestor is a Frame.
	 */
	public static java.awt.Frame getFrameAncestor(java.awt.Component c)
	{
		java.awt.Container t = c.getParent();
		while (t != null)
		{
			if (t instanceof java.awt.Frame)
				return (java.awt.Frame)t;
			t = t.getParent();
		}
		return null;
	}

	/**
	 * Flattens the shape with flatness 0.1, so curves become line segments. Each endpoint is
	 * rounded by adding 0.5 and truncating, so 3.6 becomes 4 and 3.4 becomes 3. A close segment
	 * repeats the first point. A second move-to finds npoints above 1 and throws, so only
	 * single-subpath shapes are accepted.
	 */
	public static Polygon createPolygon(Shape s)
	{
		PathIterator i = s.getPathIterator(null,.1);
		Polygon p = new Polygon();
		double[] d = new double[6];
		while (!i.isDone())
		{
			int k = i.currentSegment(d);
			if (k == PathIterator.SEG_CLOSE)
			{
				p.addPoint(
					p.xpoints[0],
					p.ypoints[0]);
			}
			else
			{
				p.addPoint(
					(int)(d[0] + .5),
					(int)(d[1] + .5));
			}
			if ((k == PathIterator.SEG_MOVETO) && (p.npoints != 1))
				throw new IllegalArgumentException("A java.awt.Polygon cannot be created from a shape with more than 1 path.");
			i.next();
		}
		return p;
	}
	
	/**
	 * Decoding is delegated to SerializableShape through a reader that uses the platform default
	 * charset.
	 */
	public static Shape inputShape(InputStream in) throws IOException
	{
		InputStreamReader r = new InputStreamReader(in);
		return SerializableShape.inputShape(r);
	}

	/**
	 * Parses the text written by toString(Shape, AffineTransform). A token starting with a letter
	 * names a command, and numeric tokens fill f. Each command runs only when the next letter
	 * arrives, using the numbers gathered after it, so "m 0 0 l 10 0 z" yields moveTo(0,0),
	 * lineTo(10,0) and closePath. Unknown letters are ignored together with their numbers. A
	 * seventh number after one letter overflows f and throws ArrayIndexOutOfBoundsException.
	 */
	public static Shape inputShape(String s)
	{
		StringTokenizer t = new StringTokenizer(s);
		GeneralPath g = new GeneralPath();
		float[] f = new float[6];
		int ctr = 0;
		String lastType = null;
		while (t.hasMoreTokens())
		{
			String s2 = t.nextToken();
			if (!Character.isLetter(s2.charAt(0)))
			{
				f[ctr++] = Float.parseFloat(s2);
			}
			else
			{
				ctr = 0;
				if (lastType != null)
				{
					if (lastType.equals("m"))
						g.moveTo(f[0],f[1]);
					else if (lastType.equals("l"))
						g.lineTo(f[0],f[1]);
					else if (lastType.equals("q"))
						g.quadTo(f[0],f[1],f[2],f[3]);
					else if (lastType.equals("c"))
						g.curveTo(f[0],f[1],f[2],f[3],f[4],f[5]);
					else if (lastType.equals("z"))
						g.closePath();
				}
				lastType = s2;
			}
		}
		// The final command has no following letter to trigger it, so it is flushed here.
		if (lastType != null)
		{
			if (lastType.equals("m"))
				g.moveTo(f[0],f[1]);
			else if (lastType.equals("l"))
				g.lineTo(f[0],f[1]);
			else if (lastType.equals("q"))
				g.quadTo(f[0],f[1],f[2],f[3]);
			else if (lastType.equals("c"))
				g.curveTo(f[0],f[1],f[2],f[3],f[4],f[5]);
			else if (lastType.equals("z"))
				g.closePath();
		}
		return g;
	}
	
	/**
	 * Writes each segment of the optionally transformed path as its letter followed by its float
	 * coordinates. The trailing space is trimmed. A Line2D from (1,2) to (3,4) gives "m 1.0 2.0 l
	 * 3.0 4.0", which inputShape(String) reads back.
	 */
	public static String toString(Shape shape, AffineTransform transform)
	{
		PathIterator i = shape.getPathIterator(transform);
		String string = "";
		float[] f = new float[6];
		while (!i.isDone())
		{
			int k = i.currentSegment(f);
			switch (k)
			{
				case PathIterator.SEG_CUBICTO:
					string = string + "c " + f[0] + " " + f[1] + " " + f[2] + " " + f[3] + " " + f[4] + " " + f[5] + " ";
					break;
				case PathIterator.SEG_QUADTO:
					string = string + "q " + f[0] + " " + f[1] + " " + f[2] + " " + f[3] + " ";
					break;
				case PathIterator.SEG_CLOSE:
					string = string + "z ";
					break;
				case PathIterator.SEG_LINETO:
					string = string + "l " + f[0] + " " + f[1] + " ";
					break;
				case PathIterator.SEG_MOVETO:
					string = string + "m " + f[0] + " " + f[1] + " ";
					break;
				default:
					throw new RuntimeException("Unrecognized segment type: " + k);
			}
			i.next();
		}
		return string.trim();
	}

	/**
	 * Draws each edge with drawLine, including the closing edge from the last point back to the
	 * first. The half-pixel translation shifts integer coordinates to pixel centers and is undone
	 * afterwards. g must be a Graphics2D, and a polygon with no points makes the closing call read
	 * index -1 and throw.
	 */
	public static void drawPolygonAsLines(Graphics g, Polygon p)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.translate(.5,.5);
		for (int a=1;a<p.npoints;a++)
		{
			g.drawLine(
				p.xpoints[a-1],
				p.ypoints[a-1],
				p.xpoints[a],
				p.ypoints[a]
				);
		}
		g.drawLine(
			p.xpoints[p.npoints-1],
			p.ypoints[p.npoints-1],
			p.xpoints[0],
			p.ypoints[0]);
		g2.translate(-.5,-.5);
	}

	/**
	 * Compares only red, green and blue by summing the absolute channel differences; alpha is
	 * ignored. The test is strictly less than, so a tolerance of 0 never matches. (10,20,30) and
	 * (12,18,30) differ by 4, which matches with tolerance 5 but not with 4.
	 */
	public static boolean equals(Color c1, Color c2, int errorTolerance)
	{
		int error;
		error = Math.abs(c1.getRed() - c2.getRed()) +
			Math.abs(c1.getGreen() - c2.getGreen()) +
			Math.abs(c1.getBlue() - c2.getBlue());
		if (error < errorTolerance)
			return true;
		return false;
	}

	public static boolean equals(Stroke s1, Stroke s2)
	{
		// returns true if the two Strokes are .equals() OR both null
		if ((s1 == null) && (s2 == null))
			return true;
		if ((s1 == null) || (s2 == null))
			return false;
		return s1.equals(s2);
	}
	
	/** Paints the button's icon again with the given alpha, centered horizontally inside the insets. */
	public static void shadowIcon(java.awt.Graphics g, javax.swing.AbstractButton b, float alpha)
	{
		java.awt.Insets insets = b.getInsets();
		int xOffset = insets.left;
		Icon icon = b.getIcon();
		int width = b.getWidth() - insets.left - insets.right;
		// The icon is centered only when it is narrower than the content area; the vertical
		// position is always insets.top. A 100-wide button with insets of 5 on each side and a
		// 30-wide icon gives xOffset 5+(90-30)/2=35. A button without an icon throws
		// NullPointerException here.
		if (icon.getIconWidth() < width)
			xOffset += (width - icon.getIconWidth())/2;
		shadowIcon(g, b, icon, xOffset, insets.top, alpha);
	}
	
	/**
	 * The wrapper paints the icon normally and then passes over it again with DST_OUT at alpha,
	 * which leaves it partly transparent. Its size is the wrapped icon's size.
	 */
	public static javax.swing.Icon makeShadowIcon(final javax.swing.Icon icon, final float alpha)
	{
		return new Icon()
			{
				public int getIconWidth()
					{ return icon.getIconWidth(); }
				public int getIconHeight()
					{ return icon.getIconHeight(); }
				public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y)
				{
					icon.paintIcon(c,g,x,y);
					MiscAWT.shadowIcon(g,c,icon,x,y,alpha);
				}
			};
	}

	/**
	 * DST_OUT multiplies the destination alpha by (1 - alpha × icon alpha) wherever the icon
	 * covers. With alpha 0.5, an opaque icon pixel leaves half of what lay below it. The previous
	 * composite is restored afterwards, and g must be a Graphics2D.
	 */
	public static void shadowIcon(java.awt.Graphics g, java.awt.Component who, javax.swing.Icon icon, int x, int y, float alpha)
	{
		Graphics2D g2 = (Graphics2D)g;
		java.awt.Composite old = g2.getComposite();
		java.awt.AlphaComposite shadow = java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.DST_OUT,alpha);
		g2.setComposite(shadow);
		icon.paintIcon(who, g2, x, y);
		g2.setComposite(old);
	}

	/** Writes a 16-byte header (type, width, height, data length) followed by the raster data. */
	public static void cache(BufferedImage image, OutputStream os)
	throws IOException
	{
		// The four header fields are written big-endian. For a 10x5 TYPE_INT_ARGB image, the
		// length field holds 200: 50 ints at 4 bytes each. uncache relies on this length to choose
		// between int and byte data.
		byte[] hdr = new byte[16];
		int t = image.getType();
		int w = image.getWidth();
		int h = image.getHeight();
		hdr[0] = (byte)((t >> 24) & 0xff);
		hdr[1] = (byte)((t >> 16) & 0xff);
		hdr[2] = (byte)((t >>  8) & 0xff);
		hdr[3] = (byte)((t >>  0) & 0xff);
		hdr[4] = (byte)((w >> 24) & 0xff);
		hdr[5] = (byte)((w >> 16) & 0xff);
		hdr[6] = (byte)((w >>  8) & 0xff);
		hdr[7] = (byte)((w >>  0) & 0xff);
		hdr[8] = (byte)((h >> 24) & 0xff);
		hdr[9] = (byte)((h >> 16) & 0xff);
		hdr[10] = (byte)((h >>  8) & 0xff);
		hdr[11] = (byte)((h >>  0) & 0xff);
		int length = 0;
		Object intArray;
		int type = image.getRaster().getTransferType();
		// Transfer types other than TYPE_INT and TYPE_BYTE throw RuntimeException before anything
		// is written. The work array holds numDataElements×w×h elements.
		if (type == DataBuffer.TYPE_INT)
		{
			intArray = Closet.getIntArray(image.getRaster().getNumDataElements()*w*h);
		}
		else if (type == DataBuffer.TYPE_BYTE)
		{
			intArray = Closet.getByteArray(image.getRaster().getNumDataElements()*w*h);
		}
		else
			throw new RuntimeException("The data elements of this image were not of a recognized type: " + type);
		// One getDataElements call copies the whole raster into the work array. That array is
		// handed back to Closet after the bytes are written.
		Object obj = image.getRaster().getDataElements(0,0,image.getWidth(),image.getHeight(),intArray);
		if (obj instanceof int[])
		{
			length = ((int[])obj).length * 4;
		}
		else if (obj instanceof byte[])
			length = ((byte[])obj).length;
		hdr[12] = (byte)((length >> 24) & 0xff);
		hdr[13] = (byte)((length >> 16) & 0xff);
		hdr[14] = (byte)((length >>  8) & 0xff);
		hdr[15] = (byte)((length >>  0) & 0xff);
		os.write(hdr);
		if (obj instanceof int[])
			MiscIO.writeIntArrayAsBytes((int[])obj,os);
		else if (obj instanceof byte[])
			os.write((byte[])obj);
		if (obj instanceof int[])
			Closet.putIntArray((int[])obj);
		else if (obj instanceof byte[])
			Closet.putByteArray((byte[])obj);
	}
	
	/**
	 * Serializes cache(BufferedImage, File) calls across threads; uncache does not take it.
	 */
	private static Object fileCacheLock = new Object();
	
	/**
	 * Writes to a new temporary file from FileManager and returns that file for a later uncache.
	 */
	public static File cache(BufferedImage bi)
	throws Exception
	{
		File file = FileManager.createTempFile();
		cache(bi, file);
		return file;
	}
	
	public static void cache(BufferedImage image, File cacheFile)
	throws IOException
	{
		synchronized (fileCacheLock)
		{
			// createNewFile does nothing when the file exists, and FileOutputStream then truncates
			// it. The stream is closed on success, and also before a caught IOException or
			// RuntimeException is rethrown.
			cacheFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(cacheFile);
			try
			{
				cache(image,fos);
			}
			catch (IOException e)
			{
				fos.close();
				throw e;
			}
			catch (RuntimeException e)
			{
				fos.close();
				throw e;
			}
			fos.close();
		}
	}
	
	/**
	 * Set after the first size or type mismatch warning, so that warning prints only once.
	 */
	private static boolean uncachedErrorReported = false;
	
	/**
	 * Missing or empty files are rejected with IllegalArgumentException. A file that
	 * ImageUtilities accepts is decoded as an ordinary image, and dest and key are not used.
	 * Otherwise the cache format is parsed from the stream. An IOException while reading is logged
	 * and null is returned; a RuntimeException closes the stream and is rethrown.
	 */
	public static BufferedImage uncache(BufferedImage dest, File file, String key)
	throws IOException
	{
		BufferedImage bi = null;
		
		if (!file.exists())
			throw new IllegalArgumentException("The file \"" + file.getAbsolutePath() + "\" does not exist, so it could not be uncached.");
		else if (file.length() == 0L)
			throw new IllegalArgumentException("The file \"" + file.getAbsolutePath() + "\" has a size of 0 bytes, so it could not be uncached.");
		
		java.io.FileInputStream in = new java.io.FileInputStream(file);
		boolean closed = false;
		try
		{
			if (ImageUtilities.accepts(file))
			{
				bi = ImageUtilities.createBufferedImage(file);
			}
			else
				bi = uncache(dest, in, key);
		}
		catch (IOException e)
		{
			System.err.println("Error uncaching file: " + file.getAbsolutePath());
			ErrorManager.println(e);
		}
		catch (RuntimeException e)
		{
			in.close();
			throw e;
		}
		if (!closed)
		{
			try
			{
				in.close();
				closed = true;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return bi;
	}
	
	/**
	 * Reads the header written by cache(BufferedImage, OutputStream), then the raster data, and
	 * copies that data into dest. When dest is null or mismatched, a non-null key is used to look
	 * up an image in Closet. If dest is still null after that, a new image is checked out and,
	 * when a key is given, stored in Closet. A dest that already matches the header is filled in
	 * place and returned.
	 */
	public static BufferedImage uncache(BufferedImage dest, InputStream in, String key)
	throws IOException
	{
		int ctr=-1;
		int arraySize = -1;
		int width = -1;
		int height = -1;
		int type = -1;
		byte[] hdr = new byte[16];
		ctr = 0;
		int temp = 0;
		int readCalls = 0;
		// read may return fewer bytes than requested, so the header is filled in a loop. End of
		// stream before 16 bytes throws IOException. A read returning 0 sleeps 5 ms, and the 500th
		// read call gives up with IOException.
		while (ctr < hdr.length)
		{
			temp = in.read(hdr,ctr,hdr.length-ctr);
			if (temp == -1)
				throw new IOException("Cached image is corrupt, unable to proceed.");
			ctr = ctr + temp;
			readCalls++;
			if (readCalls > 20)
			{
				if (readCalls == 500)
				{
					throw new IOException("The file could not be read.  The input stream continued to idle; after 500 calls to read() to fetch the header, I'm giving up.");
				}
			}
			if (temp <= 0)
			{
				try
				{
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
					Thread.yield();
				}
			}
		}
		// Each field is rebuilt big-endian. Masking with 0xff undoes the sign extension of Java
		// bytes, so bytes 00 00 01 2C give 300.
		type = ((hdr[0]&0xff)<<24) + ((hdr[1]&0xff)<<16) + ((hdr[2]&0xff)<<8)  + ((hdr[3]&0xff)<<0);
		width= ((hdr[4]&0xff)<<24) + ((hdr[5]&0xff)<<16) + ((hdr[6]&0xff)<<8)  + ((hdr[7]&0xff)<<0);
		height=((hdr[8]&0xff)<<24) + ((hdr[9]&0xff)<<16) + ((hdr[10]&0xff)<<8) + ((hdr[11]&0xff)<<0);
		arraySize=((hdr[12]&0xff)<<24) + ((hdr[13]&0xff)<<16) + ((hdr[14]&0xff)<<8) + ((hdr[15]&0xff)<<0);

		// Verify that the dest, if given, is of the proper size & type.		
		String error = "";
		if (dest != null)
		{
			if (type != dest.getType())
			{
				error += "Illegal attempt to assign the type of an existing BufferedImage: " + type + "!=" + dest.getType() + "\n";
			}
			if (width != dest.getWidth())
			{
				error += "Illegal attempt to assign the width of an existing BufferedImage: " + width + "!=" + dest.getWidth() + "\n";
			}
			if (height != dest.getHeight())
			{
				error += "Illegal attempt to assign the height of an existing BufferedImage: " + height + "!=" + dest.getHeight() + "\n";
			}
		}
		
		// The first mismatch prints the warning and also nulls dest, so a replacement image is
		// chosen below.
		if ((error.length() > 0) && !uncachedErrorReported)
		{
			uncachedErrorReported = true;
			String stackTrace = ErrorManager.getStackTrace();
			System.err.println("Warning: uncaching encountered the following error[s]:\n" + error +
				"A new buffered image will be created to fix these errors, but this is bad use of the uncache() method." +
				"\nStack trace:" + stackTrace);
			dest = null;
		}
		
		if (error.length() > 0 || dest == null)
		{
			Dimension d = new Dimension(width,height);
			// The Dimension's text form is part of the key, so one key can hold separate images
			// for different sizes.
			String realKey = "Misc.uncache." + key + "." + d;
			if (key != null)
				dest = (BufferedImage)Closet.get(realKey);
			if (dest == null)
			{
				dest = ImageUtilities.checkoutImage(width,height,type);
				if (key != null)
					Closet.put(realKey,dest,10000L,true);
			}
		}
		byte[] array = Closet.getByteArray(arraySize);
		ctr = 0;
		// Reads until the array is full, and end of stream first throws IOException. The array's
		// own length decides how many bytes are consumed.
		while (ctr < array.length)
		{
			int lastRead = in.read(array,ctr,array.length - ctr);
			if (lastRead == -1)
				throw new IOException("Cached image is corrupt, unable to proceed.");
			if (lastRead > 0)
				ctr += lastRead;
		}
		// Int data has width×height×4 bytes: a 10x5 ARGB image carries 200 bytes, which become 50
		// ints through MiscIO.convertArrays. Data with one byte per pixel is set directly. Any
		// other length throws RuntimeException.
		if (array.length == width * height * 4)
		{
			int[] i = Closet.getIntArray(array.length / 4);
			i = MiscIO.convertArrays(array,i);
			dest.getRaster().setDataElements(0,0,width,height,i);
			Closet.putIntArray(i);
		}
		else if (array.length == width * height)
		{
			dest.getRaster().setDataElements(0,0,width,height,array);
		}
		else
			throw new RuntimeException("Could not interpret cached image.  Array length: " + array.length + " width: " + width + " height: " + height);
		Closet.putByteArray(array);
		if (OSTricks.usingTiger)
			ImageUtilities.prepImageForTiger(dest);
		return dest;
	}
	
	private static Color hColor;
	/**
	 * Computed on first call and kept in hColor. A highlight that is already translucent is used
	 * as is. An opaque one has 128 taken from each channel, floored at 0, and alpha 128, so
	 * (181,213,255) becomes (53,85,127,128).
	 */
	public static Color getHighlightColor()
	{
		if (hColor == null)
		{
			Color c = java.awt.SystemColor.textHighlight;
			if (c.getAlpha() < 255)
				hColor = c;
			else
				hColor = new Color(Math.max(c.getRed() - 128,0), Math.max(c.getGreen() - 128,0), Math.max(c.getBlue() - 128,0), 128);
		}
		return hColor;
	}

	/**
	 * Scales the existing alpha instead of replacing it: alpha 200 with newAlpha 128 gives
	 * 200×128/255=100 after integer division. newAlpha 255 keeps the alpha, and 0 makes the color
	 * transparent. Values above 255 can push alpha past 255, which Color rejects.
	 */
	public static java.awt.Color diluteColor(java.awt.Color c, int newAlpha)
	{
		return new java.awt.Color(c.getRed(),c.getGreen(),c.getBlue(),c.getAlpha() * newAlpha / 255);
	}

	/**
	 * Runs at once when already on the event dispatch thread. Otherwise forceNow waits through
	 * invokeAndWait. Any exception from invokeAndWait, including an InvocationTargetException
	 * wrapping the runnable's own failure, leads to another submission through invokeLater.
	 */
	public static void runInEventDispatchThread(Runnable runnable, boolean forceNow)
	{
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
		{
			if (forceNow)
				try
				{
					SwingUtilities.invokeAndWait(runnable);
				}
				catch (Exception e)
				{
					SwingUtilities.invokeLater(runnable);
				}
			else
				SwingUtilities.invokeLater(runnable);
		}
	}

	public static boolean equals(java.awt.Paint p1, java.awt.Paint p2)
	{
		// returns true if the two Paints are .equals() OR both null
		if ((p1 == null) && (p2 == null))
			return true;
		if ((p1 == null) || (p2 == null))
			return false;
		return p1.equals(p2);
	}

	/**
	 * Moves the shape by (dx,dy). GeneralPath, Polygon, RectangularShape, Area, Line2D,
	 * QuadCurve2D and CubicCurve2D are edited in place and returned as the same object. Polygon
	 * offsets are rounded by adding 0.5 and truncating. Any other shape is left unchanged and a
	 * translated copy is returned, so callers must use the return value.
	 */
	public static java.awt.Shape translate(java.awt.Shape s, double dx, double dy)
	{
		if (s instanceof java.awt.geom.GeneralPath)
		{
			// The shared transform is created on first use. Setting the translation and applying
			// it happen under its lock, so another thread cannot reset it between the two steps.
			if (translateTransform == null)
				translateTransform = new java.awt.geom.AffineTransform();
			synchronized (translateTransform)
			{
				MiscAWT.translateTransform.setToTranslation(dx,dy);
				((java.awt.geom.GeneralPath)s).transform(MiscAWT.translateTransform);
			}
			return s;
		}
		else if (s instanceof Polygon)
		{
			((Polygon)s).translate((int)(dx + .5), (int)(dy + .5));
			return s;
		}
		else if (s instanceof java.awt.geom.RectangularShape)
		{
			java.awt.geom.RectangularShape r = (java.awt.geom.RectangularShape)s;
			r.setFrame(r.getMinX() + dx,r.getMinY() + dy,r.getWidth(),r.getHeight());
			return r;
		}
		else if (s instanceof java.awt.geom.Area)
		{
			if (translateTransform == null)
				translateTransform = new java.awt.geom.AffineTransform();
			synchronized (translateTransform)
			{
				MiscAWT.translateTransform.setToTranslation(dx,dy);
				((java.awt.geom.Area)s).transform(MiscAWT.translateTransform);
			}
			return s;
		}
		else if (s instanceof java.awt.geom.Line2D)
		{
			java.awt.geom.Line2D l = (java.awt.geom.Line2D)s;
			l.setLine(l.getX1() + dx, l.getY1() + dy, l.getX2() + dx, l.getY2() + dy);
			return l;
		}
		else if (s instanceof java.awt.geom.QuadCurve2D)
		{
			java.awt.geom.QuadCurve2D q = (java.awt.geom.QuadCurve2D)s;
			q.setCurve(
				q.getX1() + dx, q.getY1() + dy,
				q.getCtrlX() + dx, q.getCtrlY() + dy,
				q.getX2() + dx, q.getY2() + dy);
			return q;
		}
		else if (s instanceof java.awt.geom.CubicCurve2D)
		{
			java.awt.geom.CubicCurve2D c = (java.awt.geom.CubicCurve2D)s;
			c.setCurve(
				c.getX1() + dx,      c.getY1() + dy,
				c.getCtrlX1() + dx,  c.getCtrlY1() + dy,
				c.getCtrlX2() + dx,  c.getCtrlY2() + dy,
				c.getX2() + dx,      c.getY2() + dy);
			return c;
		}
		if (translateTransform == null)
			translateTransform = new java.awt.geom.AffineTransform();
		synchronized (translateTransform)
		{
			MiscAWT.translateTransform.setToTranslation(dx, dy);
			return MiscAWT.translateTransform.createTransformedShape(s);
		}
	}

	/**
	 * Returns a paint shifted by (dx,dy). When a gradient carries a non-identity transform, the
	 * offset is first mapped through the linear part of that transform's inverse, so the shift
	 * seen after the paint applies its transform is (dx,dy). A transform scaling x by 2 turns
	 * dx=10 into 5. Gradients are rebuilt with moved geometry and the original transform. A
	 * TexturePaint becomes a BetterTexturePaint with a moved anchor. Other paints are returned
	 * unchanged.
	 */
	public static java.awt.Paint translate(java.awt.Paint p, double dx, double dy)
	{
		AffineTransform paintTransform = null;
		if (p instanceof RadialGradientPaintExt)
			paintTransform = ((RadialGradientPaintExt)p).getTransform();
		else if (p instanceof GradientPaintExt)
			paintTransform = ((GradientPaintExt)p).getTransform();
		else if (p instanceof CircularGradientPaintExt)
			paintTransform = ((CircularGradientPaintExt)p).getTransform();
		if (paintTransform != null && !paintTransform.isIdentity())
		{
			double oldDX = dx;
			double oldDY = dy;
			double[] d = new double[6];
			AffineTransform t = paintTransform;
			try
			{
				t = t.createInverse();
			}
			catch (java.awt.geom.NoninvertibleTransformException e)
			{
				// A singular transform, such as one with zero scale, has no inverse. The failure
				// is rethrown unchecked, carrying only its message.
				throw new RuntimeException(e.getLocalizedMessage());
			}
			t.getMatrix(d);
			// Only the 2x2 part of the matrix (d[0] to d[3]) is used; the translation terms d[4]
			// and d[5] do not affect a displacement.
			dx = oldDX * d[0] + oldDY * d[2];
			dy = oldDX * d[1] + oldDY * d[3];
		}
		
		if (p instanceof java.awt.TexturePaint)
		{
			java.awt.geom.Rectangle2D r = ((java.awt.TexturePaint)p).getAnchorRect();
			r.setRect(r.getX() + dx,r.getY() + dy,r.getWidth(),r.getHeight());
			return new BetterTexturePaint(((java.awt.TexturePaint)p).getImage(),r);
		}
		else if (p instanceof RadialGradientPaintExt)
		{
			java.awt.geom.Rectangle2D r = ((RadialGradientPaintExt)p).getBounds();
			r.setRect(r.getX() + dx,r.getY() + dy,r.getWidth(),r.getHeight());
			return new RadialGradientPaintExt(
				r,
				((RadialGradientPaintExt)p).getColors(),
				((RadialGradientPaintExt)p).getIntervals(),
				paintTransform);
		}
		else if (p instanceof GradientPaintExt)
		{
			java.awt.geom.Point2D p1 = ((GradientPaintExt)p).getStart();
			java.awt.geom.Point2D p2 = ((GradientPaintExt)p).getEnd();
			p1.setLocation(p1.getX() + dx,p1.getY() + dy);
			p2.setLocation(p2.getX() + dx,p2.getY() + dy);
			return new GradientPaintExt(p1,p2,
				((GradientPaintExt)p).getIntervals(),
				((GradientPaintExt)p).getColors(),
				((GradientPaintExt)p).isCyclic(),
				paintTransform);
		}
		else if (p instanceof CircularGradientPaintExt)
		{
			java.awt.geom.Point2D p1 = ((CircularGradientPaintExt)p).getPoint1();
			java.awt.geom.Point2D p2 = ((CircularGradientPaintExt)p).getPoint2();
			p1.setLocation(p1.getX() + dx,p1.getY() + dy);
			p2.setLocation(p2.getX() + dx,p2.getY() + dy);
			return new CircularGradientPaintExt(p1,p2,
				((CircularGradientPaintExt)p).getColors(),
				((CircularGradientPaintExt)p).getIntervals(),
				paintTransform);
		}
		else if (p instanceof AngularGradientPaint)
		{
			return ((AngularGradientPaint)p).translate(dx,dy);
		}
		return p;
	}



	/** Creates a new rectangle with the specified corners; automatically sorts the corner points. */
	public static java.awt.geom.Rectangle2D createRectangle(java.awt.geom.Point2D p1, java.awt.geom.Point2D p2)
	{
		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		// Corners (5,1) and (2,4) give x=2, y=1, width 3 and height 4. Width and height are never
		// negative.
		double minX = Math.min(x1,x2);
		double maxX = Math.max(x1,x2);
		double minY = Math.min(y1,y2);
		double maxY = Math.max(y1,y2);
		return new java.awt.geom.Rectangle2D.Double(
			minX, minY,
			maxX - minX,
			maxY - minY
			);
	}

	/** Blends two colors.  A value of 0 for progress will return a color that is the same as a.
		A value of 1 will return a color that is the same as b. */
	public static Color blendColors(Color a, Color b, float progress)
	{
		// Each channel, alpha included, is interpolated linearly and rounded by adding 0.5: red
		// from 0 to 255 at progress 0.5 gives 128. Progress outside 0 to 1 can yield channels
		// outside 0 to 255, which Color rejects.
		return new Color(
			(int)((1 - progress) * a.getRed() + progress * b.getRed() + .5f),
			(int)((1 - progress) * a.getGreen() + progress * b.getGreen() + .5f),
			(int)((1 - progress) * a.getBlue() + progress * b.getBlue() + .5f),
			(int)((1 - progress) * a.getAlpha() + progress * b.getAlpha() + .5f));
	}
	
	private static javax.swing.text.rtf.RTFEditorKit RTFKit = null;
	/** Creates and returns an instance of RTFEditorKit. */
	public static javax.swing.text.rtf.RTFEditorKit getRTFEditorKit()
	{
		// Created on the first call; the same instance is returned afterwards.
		if (RTFKit == null)
			RTFKit = new javax.swing.text.rtf.RTFEditorKit();
		return RTFKit;
	}
	
	private static javax.swing.text.html.HTMLEditorKit HTMLKit = null;
	/** Creates and returns an instance of HTMLEditorKit. */
	public static javax.swing.text.html.HTMLEditorKit getHTMLEditorKit()
	{
		// Created on the first call; the same instance is returned afterwards.
		if (HTMLKit == null)
			HTMLKit = new javax.swing.text.html.HTMLEditorKit();
		return HTMLKit;
	}

	/** Snaps a point to the specified angular increment. */
	public static void snapPoint(java.awt.geom.Point2D originalPoint, java.awt.geom.Point2D newPoint, double increments)
	{
		// An offset of 0 aligns the snap angles with the positive x axis.
		snapPoint(originalPoint,newPoint,increments,0);
	}

	/** Snaps a point to the specified angular increment, with an angular offset for the starting angle. */
	public static void snapPoint(java.awt.geom.Point2D originalPoint, java.awt.geom.Point2D newPoint, double increments, double offset)
	{
		// Keeps newPoint's distance from originalPoint and replaces its angle (radians from atan2)
		// with the nearest multiple of increments counted from offset. The result is written back
		// into newPoint. With increments pi/4, a point at (10,3) from the origin has an angle of
		// about 0.29, which rounds to 0, so the point becomes about (10.44,0).
		double distance = newPoint.distance(originalPoint);
		double theta = Math.atan2(
			newPoint.getY() - originalPoint.getY(),
			newPoint.getX() - originalPoint.getX());
		theta -= offset;
		int i;
		// The int cast truncates toward zero, so negative angles subtract 0.5 to round half away
		// from zero: -0.6 steps gives -1 instead of 0.
		if (theta < 0)
		{
			i = (int)(theta / increments - .5);
		}
		else
		{
			i = (int)(theta / increments + .5);
		}
		theta = i * increments + offset;
		newPoint.setLocation(
			originalPoint.getX() + distance * Math.cos(theta),
			originalPoint.getY() + distance * Math.sin(theta));
	}
	
	/**
	 * Strokes of width 6 and 4, created on first use by paintFocus and reused after that.
	 */
	private static java.awt.Stroke thickStroke1;
	private static java.awt.Stroke thickStroke2;

	/**
	 * Draws the image into a new image of the same size and type, mirrored about the vertical
	 * center line: translate to the center, scale x by -1, translate back. For width 100, x=0 maps
	 * to 100 and x=100 maps to 0.
	 */
	public static BufferedImage flipHorizontal(BufferedImage image)
	{
		BufferedImage newImage = ImageUtilities.checkoutImage(image.getWidth(),image.getHeight(),image.getType(),true);
		Graphics2D g = newImage.createGraphics();
		AffineTransform flip = new AffineTransform();
		flip.translate(image.getWidth() / 2,image.getHeight() / 2);
		flip.concatenate(new AffineTransform(-1f, 0f, 0f, 1f, 0f, 0f));
		flip.translate(-image.getWidth() / 2,-image.getHeight() / 2);
		g.setTransform(flip);
		g.drawImage(image,0,0,null);
		return newImage;
	}

	/**
	 * Same construction with y scaled by -1, so for height 100, y=0 maps to 100.
	 */
	public static BufferedImage flipVertical(BufferedImage image)
	{
		BufferedImage newImage = ImageUtilities.checkoutImage(image.getWidth(),image.getHeight(),image.getType(),true);
		Graphics2D g = newImage.createGraphics();
		AffineTransform flip = new AffineTransform();
		flip.translate(image.getWidth() / 2,image.getHeight() / 2);
		flip.concatenate(new AffineTransform(1f, 0f, 0f, -1f, 0f, 0f));
		flip.translate(-image.getWidth() / 2,-image.getHeight() / 2);
		g.setTransform(flip);
		g.drawImage(image,0,0,null);
		return newImage;
	}
	
	/**
	 * x becomes minX+maxX-x and y is kept. With bounds spanning x 0 to 100, x=30 gives 70.
	 */
	public static Point2D flipHorizontal(Point2D p, Rectangle2D bounds)
	{
		double x,y;
		x = p.getX();
		y = p.getY();
		double dx = x - bounds.getX();
		x = bounds.getX() + bounds.getWidth() - dx;
		return new Point2D.Double(x,y);
	}

	/**
	 * y becomes minY+maxY-y and x is kept. With bounds spanning y 0 to 100, y=30 gives 70.
	 */
	public static Point2D flipVertical(Point2D p, Rectangle2D bounds)
	{
		double x,y;
		x = p.getX();
		y = p.getY();
		double dy = y - bounds.getY();
		y = bounds.getY() + bounds.getHeight() - dy;
		return new Point2D.Double(x,y);
	}
	
	/**
	 * Mirrors both vertical edges and swaps them, so the width stays positive. With bounds 0 to
	 * 100, a rectangle spanning x 10 to 30 comes back spanning 70 to 90.
	 */
	public static Rectangle2D flipHorizontal(Rectangle2D r, Rectangle2D bounds)
	{
		double x1,y1,x2,y2;
		x1 = r.getX();
		x2 = r.getX() + r.getWidth();
		y1 = r.getY();
		y2 = r.getY() + r.getHeight();
		double dx1 = x1 - bounds.getX();
		double dx2 = x2 - bounds.getX();
		x2 = bounds.getX() + bounds.getWidth() - dx1;
		x1 = bounds.getX() + bounds.getWidth() - dx2;
		return new Rectangle2D.Double(x1,y1,x2-x1,y2-y1);
	}
	
	/**
	 * Mirrors and swaps the horizontal edges: with bounds 0 to 100, y from 10 to 30 becomes 70 to
	 * 90.
	 */
	public static Rectangle2D flipVertical(Rectangle2D r, Rectangle2D bounds)
	{
		double x1,y1,x2,y2;
		x1 = r.getX();
		x2 = r.getX() + r.getWidth();
		y1 = r.getY();
		y2 = r.getY() + r.getHeight();
		double dy1 = y1 - bounds.getY();
		double dy2 = y2 - bounds.getY();
		y2 = bounds.getY() + bounds.getHeight() - dy1;
		y1 = bounds.getY() + bounds.getHeight() - dy2;
		return new Rectangle2D.Double(x1,y1,x2-x1,y2-y1);
	}
	
	/**
	 * Wraps the hue into its fractional part, where negative -0.25 becomes 0.75. The first third
	 * of the circle is then squeezed into the first sixth, the second third is stretched across
	 * 1/6 to 2/3, and the last third is left unchanged. So 0.25 becomes 0.125, and 0.5 becomes
	 * about 0.41667.
	 */
	public static float RGBtoRYB(float hue)
	{
		if (hue > 0)
		{
			hue -= (int)hue;
		}
		else
		{
			hue = -hue;
			hue -= (int)hue;
			hue = -hue + 1;
		}
		if (hue < .33333333)
			hue /= 2;
		else if (hue < .6666667)
			hue = (hue - 0.33333f) * 3f / 2f + 0.16667f;
		return hue;
	}
	
	/**
	 * Inverse of RGBtoRYB: loops wrap the hue into 0 to 1, then the first sixth is doubled and the
	 * range up to 2/3 is scaled by 2/3 plus 2/9. 0.41667 maps back to about 0.5.
	 */
	public static float RYBtoRGB(float hue)
	{
		while (hue < 0)
			hue++;
		while (hue > 1f)
			hue--;
		if (hue < .166666667)
			hue = 2 * hue;
		else if (hue < .6666667)
			hue = hue * 0.6666666f + 0.222222f;
		return hue;
	}
	
	public static Color getDarkenedBackgroundColor()
	{
		// Without a Panel.background key, getColor returns null and getDarkenedColor falls back to
		// gray, giving (113,113,113).
		Color bkgnd = getColor("Panel.background",Color.gray);
		return getDarkenedColor(bkgnd);
	}

	public static void setEnabled(java.awt.Container container, boolean state)
	{
		setEnabled(container,state,new java.awt.Component[0]);
	}
	
	/**
	 * Sets state on every descendant, but not on the container itself. Components in exceptFor,
	 * matched by identity, are skipped along with everything inside them. A null exceptFor means
	 * no exceptions.
	 */
	public static void setEnabled(java.awt.Container container, boolean state, java.awt.Component[] exceptFor)
	{
		for (int a=0;a<container.getComponentCount();a++)
		{
			java.awt.Component c = container.getComponent(a);
			boolean keepGoing = true;
			if (exceptFor != null)
			{
				for (int b=0;b<exceptFor.length;b++)
				{
					if (c == exceptFor[b])
						keepGoing = false;
				}
			}
			if (keepGoing)
			{
				c.setEnabled(state);
				if (c instanceof java.awt.Container)
					setEnabled((java.awt.Container)c,state,exceptFor);
			}
		}
	}

	/**
	 * Joins the text, then copies attribute runs: s1's runs keep their ranges, and s2's runs are
	 * shifted by where the first loop stopped, which is s1's end index. Joining bold "ab" with
	 * italic "cd" gives bold on 0 to 2 and italic on 2 to 4.
	 */
	public static AttributedString concatenate(AttributedString s1, AttributedString s2)
	{
		AttributedString newString = new AttributedString(getString(s1) + getString(s2));
		AttributedCharacterIterator i1 = s1.getIterator();
		AttributedCharacterIterator i2 = s2.getIterator();
		int c = 0;
		while (c < i1.getEndIndex())
		{
			i1.setIndex(c);
			Map map = i1.getAttributes();
			newString.addAttributes(map,c,i1.getRunLimit());
			c = i1.getRunLimit();
		}
		int offset = c;
		c = 0;
		while (c < i2.getEndIndex())
		{
			i2.setIndex(c);
			Map map = i2.getAttributes();
			newString.addAttributes(map,c + offset,i2.getRunLimit() + offset);
			c = i2.getRunLimit();
		}
		return newString;
	}

	/**
	 * Returns null for null, and throws IllegalArgumentException for types other than String,
	 * AttributedString or CharacterIterator. The iterator branch reads getEndIndex() characters
	 * starting from first().
	 */
	public static String getString(Object originalString)
	{
		if (originalString == null)
			return null;
		if (originalString instanceof String)
			return (String)originalString;
		else if (originalString instanceof AttributedString)
			return getString(((AttributedString)originalString).getIterator());
		else if (originalString instanceof CharacterIterator)
		{
			CharacterIterator i = (CharacterIterator)originalString;
			StringBuffer sb = new StringBuffer(i.getEndIndex());
			if (i.getEndIndex() > 0)
				sb.append(i.first());
			for (int a=1;a<i.getEndIndex();a++)
			{
				sb.append(i.next());
			}
			return sb.toString();
		}
		throw new IllegalArgumentException("The parameter to getString() must be a String, AttributedString, or a CharacterIterator.  Illegal type: " + originalString.getClass().getName());
	}

	/**
	 * Subtracts 15 from red, green and blue, clamped at 0, and keeps alpha; null is treated as
	 * gray. (10,100,200) becomes (0,85,185).
	 */
	public static Color getDarkenedColor(Color c)
	{
		if (c == null)
			c = Color.gray;
		c = new Color(Math.max(0,c.getRed()-15), Math.max(0,c.getGreen()-15), Math.max(0,c.getBlue()-15),c.getAlpha());
		return c;
	}

	/**
	 * Snaps each of red, green and blue to the nearest multiple of 51, using thresholds at the
	 * midpoints, and keeps alpha. 76 becomes 51 and 77 becomes 102.
	 */
	public static Color makeWebsafe(Color color)
	{
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		if (r <= 25)
			r = 0;
		else if (r <= 76)
			r = 51;
		else if (r <= 127)
			r = 102;
		else if (r <= 178)
			r = 153;
		else if (r <= 229)
			r = 204;
		else
			r = 255;
		if (g <= 25)
			g = 0;
		else if (g <= 76)
			g = 51;
		else if (g <= 127)
			g = 102;
		else if (g <= 178)
			g = 153;
		else if (g <= 229)
			g = 204;
		else
			g = 255;
		if (b <= 25)
			b = 0;
		else if (b <= 76)
			b = 51;
		else if (b <= 127)
			b = 102;
		else if (b <= 178)
			b = 153;
		else if (b <= 229)
			b = 204;
		else
			b = 255;
		return new Color(r,g,b,color.getAlpha());
	}

	/**
	 * Uses the UIManager color accentDark when it is defined, otherwise the system text highlight.
	 * Its alpha is replaced by opacity scaled to 0 to 255 and clamped: opacity 0.125 gives 31.
	 */
	public static Color getFocusColor(float opacity)
	{
		Color color;
		if (UIManager.getColor("accentDark") != null)
		{
			color = UIManager.getColor("accentDark");
		}
		else
			color = java.awt.SystemColor.textHighlight;
		int alpha = Math.max(0,Math.min(255,(int)(255 * opacity)));
		color = new Color(color.getRed(),color.getGreen(),color.getBlue(),alpha);
		return color;
	}
	
	/**
	 * Draws a two-layer glow centered on the outline with antialiasing on. A 6-wide stroke at
	 * alpha 31 reaches 3 pixels to each side, and a 4-wide stroke at alpha 128 is drawn over it.
	 * Paint, stroke and the antialias hint are restored afterwards.
	 */
	public static void paintFocus(Graphics2D g, Shape shape)
	{
		java.awt.Paint oldPaint = g.getPaint();
		java.awt.Stroke oldStroke = g.getStroke();
		Object oldAntialias = g.getRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		if (thickStroke1 == null)
			thickStroke1 = new java.awt.BasicStroke(6);
		if (thickStroke2 == null)
			thickStroke2 = new java.awt.BasicStroke(4);

		Color color = getFocusColor(.125f);
		g.setColor(color);
		g.setStroke(thickStroke1);
		g.draw(shape);
		
		color = new Color(color.getRed(),color.getGreen(),color.getBlue(),128);
		g.setColor(color);
		g.setStroke(thickStroke2);
		g.draw(shape);
		
		g.setStroke(oldStroke);
		g.setPaint(oldPaint);
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,oldAntialias);
	}

	/**
		Sets the background of the specified component to the given color, and recursively does the same
		for nested panels and their children.  Text components are skipped, and combo boxes are only tinted on Mac.
	*/
	public static void tintPanel(JComponent component, Color fill)
	{
		component.setBackground(fill);
		component.setOpaque(true);
		if (component instanceof JPanel)
		{
			JPanel panel = (JPanel)component;
			java.awt.Component[] c = panel.getComponents();
			for (int a=0;a<c.length;a++)
			{
				// Only nested JPanels recurse. Other children just get a background, without being
				// made opaque or having their own children visited.
				if (c[a] instanceof JPanel)
					tintPanel((JPanel)c[a],fill);
				else if (c[a] instanceof javax.swing.text.JTextComponent)
				{ }
				else if (c[a] instanceof JComboBox)
				{
					if (usingMac && Misc.getJavaVersion() >= 1.39)
					{
						c[a].setBackground(fill);
						((JComboBox)c[a]).setOpaque(true);
					}
				}
				else
				{
					c[a].setBackground(fill);
				}
			}
		}
	}

	/**
	 * Returns null when the UIManager defaults have no color under colorName. Otherwise the color
	 * is flattened onto bkgnd.
	 */
	public static Color getColor(String colorName, Color bkgnd)
	{
		Color c = UIManager.getDefaults().getColor(colorName);
		if (c == null)
			return null;
		c = getColor(c,bkgnd);
		return c;
	}

	/**
	 * Opaque 3x3 RGB image that getColor(Color, Color) paints over on every call. Each use holds
	 * the image's monitor.
	 */
	static BufferedImage scratchColorImage = new BufferedImage(3,3,BufferedImage.TYPE_INT_RGB);
	
	/**
	 * Flattens a translucent color into an opaque one: fills the scratch image with bkgnd (black
	 * when null), fills it again with c, and reads the center pixel. Red at alpha 128 over white
	 * gives about (255,127,127), fully opaque.
	 */
	public static Color getColor(Color c, Color bkgnd)
	{
		synchronized (scratchColorImage)
		{
			Graphics g = scratchColorImage.getGraphics();
			if (bkgnd == null)
				bkgnd = Color.black;
			g.setColor(bkgnd);
			g.fillRect(0,0,3,3);
			g.setColor(c);
			g.fillRect(0,0,3,3);
			c = new Color(scratchColorImage.getRGB(1,1));
		}
		return c;
	}

	/**
	 * Six uppercase hex digits, each channel padded to two, with alpha dropped: (10,200,255) gives
	 * 0AC8FF.
	 */
	public static String RGBtoHex(Color c)
	{
		String r = Integer.toHexString(c.getRed());
		String g = Integer.toHexString(c.getGreen());
		String b = Integer.toHexString(c.getBlue());
		if (r=="")
			r = "00";
		if (g=="")
			g = "00";
		if (b=="")
			b = "00";
		if (r.length() < 2)
			r = "0" + r;
		if (g.length() < 2)
			g = "0" + g;
		if (b.length() < 2)
			b = "0" + b;
		return r.toUpperCase() + g.toUpperCase() + b.toUpperCase();
	}

	/** Returns true if the specified shape is a rectangle. */
	public static boolean isRectangle(Shape shape)
	{
		// Checks each segment's first coordinate pair against the four corners of the bounding
		// box, and fails on any curve segment. A close segment leaves f unchanged, so the previous
		// point is tested again. A diamond with its vertices at the edge midpoints fails because
		// those points are not corners.
		Rectangle2D r = shape.getBounds2D();
		PathIterator i = shape.getPathIterator(null);
		boolean ret = true;
		float[] f = new float[6];
		while (!i.isDone())
		{
			int k = i.currentSegment(f);
			switch (k)
			{
				case PathIterator.SEG_CUBICTO:
					ret = false;
					break;
				case PathIterator.SEG_QUADTO:
					ret = false;
					break;
				default:
			}
			double x = f[0];
			double y = f[1];
			if (!((x == r.getMinX()) && (y == r.getMinY())) &&
				!((x == r.getMinX()) && (y == r.getMaxY())) &&
				!((x == r.getMaxX()) && (y == r.getMinY())) &&
				!((x == r.getMaxX()) && (y == r.getMaxY())))
				ret = false;
			i.next();
		}
		return ret;
	}
	
	/**
	 * Binds k to action on component and on every JComponent descendant, using the KeyStroke
	 * itself as the key in both the InputMap and the ActionMap. getInputMap() is the WHEN_FOCUSED
	 * map, so each component reacts only while it holds focus. A component matching a class in
	 * exceptions, or identical to an entry in exceptTheseObjects, is skipped along with its whole
	 * subtree.
	 */
	public static void registerKeyStroke(KeyStroke k, JComponent component, Action action, Class[] exceptions, JComponent[] exceptTheseObjects)
	{
		if (exceptions != null)
		{
			for (int a=0;a<exceptions.length;a++)
			{
				if (exceptions[a].isInstance(component))
					return;
			}
		}
		if (exceptTheseObjects != null)
		{
			for (int a=0;a<exceptTheseObjects.length;a++)
			{
				if (exceptTheseObjects[a] == component)
					return;
			}
		}
		InputMap i = component.getInputMap();
		ActionMap a = component.getActionMap();
		i.put(k,k);
		a.put(k,action);
		for (int x=0;x<component.getComponentCount();x++)
		{
			java.awt.Component c2 = component.getComponent(x);
			if (c2 instanceof JComponent)
				registerKeyStroke(k,(JComponent)c2,action,exceptions,exceptTheseObjects);
		}
	}

}
