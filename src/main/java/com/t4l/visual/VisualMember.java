package com.t4l.visual;

import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.Fillable;
import com.t4l.awt.Flippable;
import com.t4l.awt.HasDropShadow;
import com.t4l.awt.HasStroke;
import com.t4l.awt.HasTransparency;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.Repaintable;
import com.t4l.awt.SerializableShape;
import com.t4l.awt.SourceInComposite;
import com.t4l.error.ErrorManager;
import com.t4l.html.HTMLExporter;
import com.t4l.html.HTMLUtils;
import com.t4l.html.JavaScriptManager;
import com.t4l.html.Links;
import com.t4l.html.StyleSheetManager;
import com.t4l.image.GaussianBlur;
import com.t4l.image.ImageUtilities;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.job.Job;
import com.t4l.raster.filters.ImageFilter;
import com.t4l.text.Paragraph;
import com.t4l.xml.XMLTag;
import com.t4l.xml.XMLUtils;
import com.t4l.xml.XMLZipReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.tree.TreeNode;

public abstract class VisualMember extends VisualComponent implements HasTransparency, HasDropShadow, HTMLExporter, Flippable {
//////////////////////// STATIC METHODS //////////////////////////////////////////////////
	/**
	 * Whether the given flavors can be turned into visual members.  Currently always returns true.
	 */
	public static boolean accepts(DataFlavor[] flavors){
		return true;
	}

	/**
	 * Creates visual members from a file: images, RTF documents, plain text or zipped XML documents.
	 */
	public static VisualMember[] createVisualMember(File file) throws Exception {
		// Picks the reader by file type. zip and jar files are refused outright. Other types that
		// are not text are tried as zipped XML, with failures swallowed, so they end in the "can't
		// read" exception.
		VisualMember[] ret = null;
		String type = MiscIO.getFileType(file,true);
		if(ImageUtilities.supportsReadingFileType(type)) {
			ret = new VisualMember[] { new VisualImage(file) };
		} else if(type.equals("rtf")) {
			DefaultStyledDocument doc = new DefaultStyledDocument();
			FileInputStream in = new FileInputStream(file);
			try {
				MiscAWT.getRTFEditorKit().read(in,doc,0);
			} catch(IOException e) {} finally { in.close(); }
			ret = new VisualMember[] { new VisualTextBox(doc) };
		} else if(!type.equals("txt") && !type.equals("text")) {
			if(type.equals("zip") || type.equals("jar")) throw new Exception("Sorry, can't read file: " + file.getName());
			try {
				XMLZipReader r = new XMLZipReader(file,null,true,new String[] {"preview"},true);
				VisualComponent[] c = createVisualComponent(r.mainTag,r.resourceMap);
				// Returns null when the XML yields no components.
				if(c==null) return null;
				VisualMember[] m = new VisualMember[c.length];
				for(int a=0; a<c.length; a++) {
					if(c[a] instanceof VisualCanvas) {
						// Canvases are converted so that every entry in the result is a member.
						m[a] = ((VisualCanvas)c[a]).convertToVisualMember(true);
					} else {
						if(!(c[a] instanceof VisualMember)) throw new RuntimeException("I saw a \"" + c[a].getClass().getName() + " and I was expecting a visual member...");
						m[a] = (VisualMember) c[a];
					}
				}
				ret = m;
			} catch(Exception e) {}
		} else {
			ret = new VisualMember[] { new VisualTextBox(MiscIO.readFile(file).toString(),false) };
		}
		if(ret!=null) {
			String name = MiscIO.getFileNameWithoutSuffix(file);
			// Every member created from the file is named after the file name without its suffix.
			for(int i=0; i<ret.length; i++) ret[i].setName(name);
			return ret;
		}
		throw new Exception("Sorry, can't read file: " + file.getName());
	}

	/**
	 * Creates visual members from a URL: images, RTF documents, plain text or zipped XML documents.
	 */
	public static VisualMember[] createVisualMember(URL url) throws Exception {
		// Same dispatch as the file version, except XML failures are logged and rethrown and no
		// names are set.
		String type = MiscIO.getFileType(url,true);
		if(ImageUtilities.supportsReadingFileType(type)) {
			return new VisualMember[] { new VisualImage(ImageUtilities.createBufferedImage(url)) };
		}
		if(type.equals("rtf")) {
			DefaultStyledDocument doc = new DefaultStyledDocument();
			InputStream in = url.openStream();
			try {
				MiscAWT.getRTFEditorKit().read(in,doc,0);
			} catch(IOException e) {} finally { in.close(); }
			return new VisualMember[] { new VisualTextBox(doc) };
		}
		if(!type.equals("txt") && !type.equals("text")) {
			if(!type.equals("zip") && !type.equals("jar")) {
				try {
					XMLZipReader r = new XMLZipReader(url,-1L,null,new String[] {"preview"});
					VisualComponent[] c = createVisualComponent(r.mainTag,r.resourceMap);
					if(c==null) return null;
					VisualMember[] m = new VisualMember[c.length];
					for(int a=0; a<c.length; a++) {
						if(c[a] instanceof VisualCanvas) {
							m[a] = ((VisualCanvas)c[a]).convertToVisualMember(true);
						} else {
							if(!(c[a] instanceof VisualMember)) throw new RuntimeException("I saw a \"" + c[a].getClass().getName() + " and I was expecting a visual member...");
							m[a] = (VisualMember) c[a];
						}
					}
					return m;
				} catch(Exception e) {
					ErrorManager.println(e);
					throw new Exception("Sorry, can't read file: " + url.toString());
				}
			}
			throw new Exception("Sorry, can't read file: " + url.toString());
		}
		return new VisualMember[] { new VisualTextBox(MiscIO.readFile(url).toString(),false) };
	}

	/**
	 * Creates visual members from pasted or dropped data: lists, files, members, images, attributed strings and strings.
	 */
	public static VisualMember[] createVisualMember(Object obj) throws Exception {
		if(obj==null) throw new NullPointerException("There was no data provided to make a new object.");
		// Lists are flattened recursively, so an empty list gives an empty array.
		if(obj instanceof List) {
			List list = (List) obj;
			Vector vector = new Vector();
			for(int a=0; a<list.size(); a++) {
				VisualMember[] m = createVisualMember(list.get(a));
				for(int b=0; b<m.length; b++) vector.add(m[b]);
			}
			return (VisualMember[]) vector.toArray(new VisualMember[vector.size()]);
		}
		if(obj instanceof File) return createVisualMember((File) obj);
		if(obj instanceof VisualMember) return new VisualMember[] { (VisualMember) obj };
		if(obj instanceof Image) {
			BufferedImage bi = ImageUtilities.createBufferedImage((Image) obj);
			VisualImage i = new VisualImage(bi);
			return new VisualMember[] { i };
		}
		if(obj instanceof AttributedString) {
			Paragraph p = new Paragraph((AttributedString) obj);
			VisualTextBox t = new VisualTextBox(p.createDocument(false));
			t.setTransientValue("pasted from attributed string",Boolean.TRUE);
			return new VisualMember[] { t };
		}
		if(obj instanceof String) {
			String s = (String) obj;
			// A string that parses as a URL with a readable image suffix is loaded as an image.
			// Any other string becomes text.
			try {
				URL url = new URL(s);
				String suffix = MiscIO.getSuffix(s);
				if(ImageUtilities.supportsReadingFileType(suffix)) return new VisualMember[] { new VisualImage(ImageUtilities.getBufferedImage(url)) };
			} catch(MalformedURLException e) {}
			VisualTextBox t = new VisualTextBox(s,false);
			return new VisualMember[] { t };
		}
		System.err.println(obj.getClass().getName());
		throw new Exception("Unable to create object");
	}

	/**
	 * Creates a visual member from an XML tag, using the tag's "type" child to pick the class.
	 */
	public static VisualMember createVisualMember(XMLTag tag, Hashtable resourceTable){
		XMLTag type = tag.getTag("type");
		if(type==null) throw new IllegalArgumentException("The XML object provided didn't declare what object type it is.");
		// The type is matched case-insensitively.
		String t = type.getValue().toLowerCase();
		if(t.equals("shape")) return new VisualShape(tag,resourceTable);
		if(t.equals("image")) return new VisualImage(tag,resourceTable);
		if(t.equals("text")) return new VisualTextBox(tag,resourceTable);
		if(t.equals("group")) return VisualGroup.read(tag,resourceTable);
		if(t.equals("animation")) return new VisualAnimation(tag,resourceTable);
		if(t.equals("box")) return new VisualBox(tag,resourceTable);
		if(t.equals("scroll")) return VisualScrollPane.read(tag,resourceTable);
		throw new IllegalArgumentException("The XML object provided an unsupported type: \"" + t + "\".  I don't know how to interpret this object.");
	}

	/**
	 * Accepts the type names case-insensitively.
	 */
	public static boolean supportsXMLType(String type){
		type = type.toLowerCase();
		if(!type.equals("shape") && !type.equals("group") && !type.equals("image") && !type.equals("text") && !type.equals("box") && !type.equals("scroll")) return false;
		return true;
	}

	/**
	 * Encodes plain text for use inside a double- or single-quoted HTML attribute.
	 */
	private static String encodeAttribute(String s){
		// Null passes through unchanged. For example, a"b becomes a&quot;b.
		if(s==null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for(int i=0; i<s.length(); i++){
			char ch = s.charAt(i);
			switch(ch){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
//////////////////////// ALPHA KEY //////////////////////////////////////////////////////
	/// the key used by getAlpha() and setAlpha()
	public static final String ALPHA_KEY = "alpha";
	/** set the transparency level of this member, in other words, its alpha value.
	 @param a an alpha value between 0 and 1
	*/
	public void setAlpha(float a){
		// Accepts 0 and 1 inclusive. With nothing stored, the getter returns 1.
		if(a<0 || a>1) throw new IllegalArgumentException("The alpha value must be between zero and one.");
		setValue(ALPHA_KEY,new Float(a));
	}
	/** get the transparency of this member, in other words, its alpha value.
	 @return alpha an alpha value, typically between 0 and 1
	*/
	 public float getAlpha(){
		Number f = (Number) getValue(ALPHA_KEY);
		if(f==null) return 1f;
		return f.floatValue();
	}

//////////////////////// TRANSFORM KEY //////////////////////////////////////////////////////
	/// the key used by getTransform() and setTransform()
	 public static final String TRANSFORM_KEY = "transform";
	/**
	 * Get a copy of the AffineTransform used to represent this object.
	 * @return the transform of this member, or the identity transform if none is set
	 */
	public AffineTransform getTransform(){
		// Returns a copy, so changing the result does not change the member.
		AffineTransform t = (AffineTransform) getValue(TRANSFORM_KEY);
		if(t==null) return new AffineTransform();
		else return new AffineTransform(t);
	}
	
	/// set the transform used to represent this member.
	public void setTransform(AffineTransform t){ setValue(TRANSFORM_KEY,t); }
	   
//////////////////////// VISIBLE KEY //////////////////////////////////////////////////////
	/// the key used by isVisible() and setVisible()
	 public static final String VISIBLE_KEY = "visible";
	/**
	 * sets the visibility of this member.
	 * <p>
	 * If a member is invisible, it is not painted and does not contain any points.
	 */
	public void setVisible(boolean b){ setValue(VISIBLE_KEY,new Boolean(b)); }
	public boolean isVisible(){
		Boolean b = (Boolean) getValue(VISIBLE_KEY);
		if(b==null) return true;
		return b.booleanValue();
	}
	   
//////////////////////// CLIPPING KEY ////////////////////////////////////////////////////
	/// the key used by getClipping() and setClipping()
	public static final String CLIPPING_SHAPE_VALUE = "clipping shape";
	/**
	 * Get the clipping shape used with this member.
	 * If the stored value is a URL, the shape is read from it and stored instead.
	 * @return the clipping shape, or null.
	 * @selector getClipping
	 */
	 public Shape getClipping(){
		Object obj = getValue(CLIPPING_SHAPE_VALUE);
		Shape shape = null;
		// A URL is read once and replaced by the shape. If reading fails, null is stored, so the
		// URL is not read again.
		if(obj instanceof URL) {
			try {
				 InputStream in = ((URL)obj).openStream();
				try {
					shape = SerializableShape.inputShape(new InputStreamReader(in));
				} finally { in.close(); }
			} catch(IOException e) { e.printStackTrace(); }
			setValue(CLIPPING_SHAPE_VALUE,shape);
		} else shape = (Shape) obj;
		return shape;
	}

	/**
	 * Set the given shape as the clipping shape for this member.  Translates the the
	 * shape from canvas-space into object space by applying the inverse transform.
	 * For clipping shapes which have already been transformed by the receiver's
	 * tranform, call setClipping(Shape shape, false)
	 * 
	 * @param shape the new clipping shape for this member.
	 * @selector setClipping:
	 */
	public void setClipping(Shape shape){
		setClipping(shape,true);
	}

	/**
	 * Set the given shape as the clipping shape for this member.
	 * 
	 * @param shape the new clipping shape for this member.
	 * @param includeTransform whether to transform shape from canvas space to member-space
	 *    using the inverse of the member's transform.
	 * @selector setClipping:transform:
	 */
	public void setClipping(Shape shape, boolean includeTransform){
		// Maps from canvas space into member space. A transform that cannot be inverted throws.
		if(shape!=null && includeTransform) {
			AffineTransform t = getTransform();
			try {
				shape = t.createInverse().createTransformedShape(shape);
			} catch(NoninvertibleTransformException e) { throw new RuntimeException(e.getMessage()); }
		}
		setValue(CLIPPING_SHAPE_VALUE,shape);
	}

//////////////////////// DROP SHADOW KEYS /////////////////////////////////////////////////
	public static final String SHADOW_ANGLE_KEY = "shadow angle";
	public static final String SHADOW_OFFSET_KEY = "shadow offset";
	public static final String SHADOW_DIFFUSION_KEY = "shadow blur";
	public static final String SHADOW_ALPHA_KEY = "shadow alpha";
	public static final String SHADOW_COLOR_KEY = "shadow color";
	public static final String SHADOW_ACTIVE_KEY = "shadow on";

//////////////////////// FILTER KEYS /////////////////////////////////////////////////
	public static final String FILTER_KEY = "filter";
	public static final String FILTER_CACHED_IMAGE = "filtercache";
	public static final String DIRTY_KEY = "dirty";
	public static final String CURSOR_KEY = "cursor";

	/**
	* returns whether this member has a drop shadow.
	*
	* @return whether this object is shadowed
	*/
	public boolean isShadowActive(){
		Boolean b = (Boolean) getValue(SHADOW_ACTIVE_KEY);
		if(b==null) return false;
		return b.booleanValue();
	}

	/**
	* sets whether this member has a drop shadow.
	*
	* @param b whether or not this object is shadowed
	*/
	public void setShadowActive(boolean b){
		if(b!=isShadowActive()) 
			setValue(SHADOW_ACTIVE_KEY,new Boolean(b));
	}

	/**
	 * Loads key-value pairs from an XML tag.
	 * <p>
	 * After the superclass has loaded the keys, the rollover and pressed filters are moved
	 * into their modes and stored softlink IDs are added to the softlink list.
	 * @param tag An XML tag used to load the receiver's properties
	 * @selector loadKeysFromTag:
	 */
	public void loadKeys(XMLTag tag, Hashtable resources){
		// Unlocks temporarily so the mode filters and softlinks can be stored, then restores the
		// lock.
		super.loadKeys(tag,resources);

		boolean wasLocked = isLocked();
		setLocked(false);

		// outputXML writes each mode's filter under these extra keys. They are moved back into the
		// rollover and pressed mode tables here, and the mode is left at MOUSE_NULL.
		if(getValue("rolled_filter")!=null){
			setMode(MOUSE_ROLLOVER);
			Object obj = getValue("rolled_filter");
			if(obj instanceof ImageFilter) setImageFilter(new ImageFilter[] { (ImageFilter) obj });
		}
		if(getValue("pressed_filter")!=null){
			setMode(MOUSE_PRESSED);
			Object obj = getValue("pressed_filter");
			if(obj instanceof ImageFilter) setImageFilter(new ImageFilter[] { (ImageFilter) obj });
		}
		setTransientValue("rolled_filter",null);
		setTransientValue("pressed_filter",null);
		setMode(MOUSE_NULL);

		// The softlink IDs are added as numbers and resolved later by parseSoftlinks. The key is
		// then cleared so it is not kept as an ordinary property.
		if(getValue("softlinks")!=null) {
			String s = (String)getValue("softlinks");
			long[] slinks = XMLUtils.parseLongArray(s);
			if(slinks.length>0){
				for(int i=0;i<slinks.length;i++) softlinks.add(new Long(slinks[i]));
			}
			setValue("softlinks",null);
		}
		setLocked(wasLocked);
	}

//////////////////////// ASSIGNMENT METHODS /////////////////////////////////////////////
	/**
	 * Copy the visual properties of the argument into this object.
	 * @selector assign:
	 */
	public abstract void assign(Object o);

	/**
	 * Copy drawing properties possessed by the VisualMember argument object into this one.
	 * @selector assignMember:
	 */
	public void assignMember(VisualComponent c){
		// The clipping is copied as a new path that is already in member space, so it is not run
		// through the inverse transform again.
		if(!(c instanceof VisualMember)) throw new IllegalArgumentException("The argument should be a VisualMember, instead it was a " + c.getClass().getName());
		assignComponent(c);

		boolean wasLocked = c.isLocked();
		setLocked(false);
		
		Shape oldClipping = ((VisualMember)c).getClipping();
		if(oldClipping != null){
			setClipping(new GeneralPath(oldClipping), false);			
		}

		VisualMember other = (VisualMember) c; 
		// Copies the filter array of every mode the other member has, then restores both members'
		// modes. Only the arrays are cloned, so the filter objects themselves are shared.
		int mode = getMode();
		int vimode = other.getMode();

		setMode(MOUSE_NULL);
		other.setMode(MOUSE_NULL);
		if(other.getImageFilter()!=null)  setImageFilter(other.getImageFilter().clone());

		if(other.hasMode(MOUSE_ROLLOVER)){
			setMode(MOUSE_ROLLOVER);
			other.setMode(MOUSE_ROLLOVER);
			if(other.getImageFilter()!=null) setImageFilter(other.getImageFilter().clone());
		}
		if(other.hasMode(MOUSE_PRESSED)){
			setMode(MOUSE_PRESSED);
			other.setMode(MOUSE_PRESSED);
			if(other.getImageFilter()!=null) setImageFilter(other.getImageFilter().clone());
		}

		setMode(mode);
		other.setMode(vimode);
		
	setLocked(wasLocked);
	}
  
	/**
	 * Set the given color as the shadow color.  If the alpha of the color is less than 255, a stack dump will be executed and a new color w/o alpha set.
	 * @selector setShadowColor:
	 * @param c the shadow's color
	 */
	public void setShadowColor(Color c){
		// The shadow's transparency comes only from the shadow alpha, so any alpha in the color is
		// stripped. An active shadow's cached image is retinted, not regenerated.
		if(c.getAlpha()<255) {
			System.err.println("Illegal attempt to assign an alpha component to the color of the drop shadow.  Transparency may be assigned, but not through the setShadowColor() method.  See setShadowAlpha().");
			Thread.dumpStack();
			c = new Color(c.getRed(), c.getGreen(), c.getBlue());
		}
		if(c.equals(getShadowColor())) return;
		boolean valueSet = setValue(SHADOW_COLOR_KEY,c);
		if(!valueSet) return;
		if(isShadowActive()) paintShadowColor(null);
	}

	   
	/** return true if obj is a VisualMember that the superclass considers equal to this one.
	 @param obj the object to which this is compared */
	public boolean equals(Object obj){
	   if(!(obj instanceof VisualMember)) return false;
		if(obj==this) return true;
		if(!super.equals(obj)) return false;
		return true;
	}


	///////////////////////////////// SHADOW //////////////////////////////////
	 /**
	  * Get the color used to render this object's drop shadow.
	  * @return the shadow's color.
	  * @selector getShadowColor
	  */
	private transient Color defaultShadowColor = new Color(50,50,50);
	
	public Color getShadowColor(){
		Color c = (Color) getValue(SHADOW_COLOR_KEY);
		if(c==null) return defaultShadowColor;
		return c;
	}

	/**
	 * Set the alpha used to render the drop shadow.
	 * @param f the opacity of the shadow, between 0 (transparent) and 1 (opaque)
	 */
	public void setShadowAlpha(float f){
		if(f<0 || f>1) throw new IllegalArgumentException("The alpha component of a drop shadow must be between zero and one.");
		if(f!=getShadowAlpha()) setValue(SHADOW_ALPHA_KEY,new Float(f));
	}

	/**
	 * Get the alpha used to render the drop shadow.
	 * @return alpha the opacity of the shadow between 0 and 1
	 * @selector getShadowAlpha
	 */
	public float getShadowAlpha(){
		Number f = (Number) getValue(SHADOW_ALPHA_KEY);
		if(f==null) return 0.5f;
		return f.floatValue();
	}

	/**
	 * Specify the amount of diffusion used when rendering the drop shadow.
	 * @param diffusion a value not less than zero
	 * @selector setShadowDiffusion:
	 */
	public void setShadowDiffusion(float diffusion){
		if(diffusion<0) throw new IllegalArgumentException("The diffusion component of a drop shadow must not be less than zero.");
		if(diffusion==getShadowDiffusion()) return;
		setValue(SHADOW_DIFFUSION_KEY,new Float(diffusion));
		invalidateShadow();
	}
	
	  // one lock per VisualMember, guarding the shadow image and its time stamps
    private transient Object shadowLock = new Object();
	 /**
	  * Stamps the invalidation time and drops the image path under the shadow lock, so a running
	  * job sees the change before it caches its result.
	  */
	 public void invalidateShadow(){
	 	synchronized(shadowLock){
		 	long time = System.currentTimeMillis();
		 	setTransientValue(LAST_SHADOW_INVALIDATED,new Long(time),true);
		 	setTransientValue(SHADOW_IMAGE_PATH,null,true);
	 	}
	 }
	 
	 /**
	 * When rendering the drop shadow, return the extent to which the image is diffused.
	 * @see setShadowDiffusion:
	 * @selector getShadowDiffusion
	 */
	public float getShadowDiffusion(){
		Number f = (Number) getValue(SHADOW_DIFFUSION_KEY);
		if(f==null) return 10;
		return f.floatValue();
	}

	/**
	 * Set the drop shadow to be rendered with the given offset.  The offset is the lateral displacement of the shadow from the source.
	 * @param offset the displacement of the shadow
	 * @selector setShadowOffset:
	 */
	public void setShadowOffset(float offset){
		// Offset, theta and shadow alpha are applied only when painting, so changing them does not
		// invalidate the shadow image. Diffusion changes the image itself and does invalidate it.
		if(offset==getShadowOffset()) return;
		setValue(SHADOW_OFFSET_KEY,new Float(offset));
	}

	/**
	 * Get the shadow offset used for rendering the drop shadow.
	 * @selector getShadowOffset
	 */
	public float getShadowOffset(){
		Number f = (Number) getValue(SHADOW_OFFSET_KEY);
		if(f==null) return 25;
		return f.floatValue();
	}

	/**
	 * Sets theta -- the angle to which the drop shadow does away from the source.
	 * The angle is stored in degrees.
	 * @param theta an angle in radians
	 */
	 public void setShadowTheta(float theta){
		if(theta==getShadowTheta()) return;
		// Stored in degrees, so π/2 becomes 90. With nothing stored, the getter returns 3π/4,
		// which is 135 degrees.
		setValue(SHADOW_ANGLE_KEY,new Float((float)(theta*180f/Math.PI)));
	 }

	 /**
	  * Returns theta (in radians) -- the angle to which the drop shadow does away from the source.
	  * @return an angle in radians
	  */
	 public float getShadowTheta(){
		Number f = (Number) getValue(SHADOW_ANGLE_KEY);
		if(f==null) return (float)(Math.PI*0.75);
		return (float)(f.floatValue()*Math.PI/180);
	 }

	 // LAST_SHADOW_INVALIDATED is Long -- the last time the shadow has been invalidated
	 private static final String LAST_SHADOW_INVALIDATED = "last shadow invalidated time stamp";
	 // LAST_SHADOW_VALIDATED is Long -- the last time the shadow has been created
	 private static final String LAST_SHADOW_VALIDATED = "last shadow validated time stamp";
	 
//////////////////////// OUTLINE METHODS /////////////////////////////////////////////
	/**
	 * Get the shape of this object before any transforms were applied to it.
	 * The transform of this object is applied to the result of this method
	 * for getOutline().
	 * @return the shape of this object before its transform is applied
	 */
	public abstract Shape getMemberOutline();
	/** return the real-world (canvas-rendered) shape of this object.  The difference between getMemberOutline()
	 * and getOutline() is that the latter takes into account the object's transform, whereas the former
	 * does not.
	 * @return the transformed member outline
	 * @selector getOutline
	 */
	public Shape getOutline(){
		// An Area is transformed exactly. Other shapes are flattened with a flatness of 0.1, so
		// curves become line segments.
		Shape shape = getMemberOutline();
		if(shape instanceof Area) {
			return ((Area)shape).createTransformedArea(getTransform());
		} else {
			GeneralPath g = new GeneralPath();
			g.append(shape.getPathIterator(getTransform(),0.1), false);
			return g;
		}
	}

	   
	/** pre-concatenate t to the transform of this member, unless it is locked.
	 @param t the transformation to apply
	 @selector transform:
	 */
	public void transform(AffineTransform t){
		// Pre-concatenation applies t after the current transform, in canvas space. An exactly
		// zero determinant is rejected so that later calls to createInverse succeed.
		if(isLocked()) return;
		AffineTransform temp = getTransform();
		temp.preConcatenate(t);
		   
		if(temp.getDeterminant()==0){
			System.err.println(getTransform() + "\n" + t + "\n" + temp);
			throw new RuntimeException("Transforming the current matrix as requested makes a non-invertible transform.");
		}
		setTransform(temp);
	}

	public boolean getAllowsChildren() { return false; }
	public Rectangle2D getBounds(){
		return getBounds(true);
	}
	
	public abstract Rectangle2D getBounds(boolean applyTransform);
	
	/**
	 * Tints the shadow image with the shadow color.
	 * <p>
	 * If no image is passed, the cached shadow image is loaded, tinted and cached again.
	 */
	private void paintShadowColor(BufferedImage shadow){
		boolean recache = false;
		try{
			if(shadow==null){
				if(getValue(SHADOW_IMAGE_PATH)==null) return; // if there is no backup, nada.
				recache = true;
				shadow = uncache(null,SHADOW_IMAGE_PATH);
			}
			SourceInComposite.compose(shadow,getShadowColor());
			if(recache){
				File cacheFile = cache(shadow,"shadow",SHADOW_IMAGE_PATH);
				setTransientValue(SHADOW_IMAGE_PATH,cacheFile.getAbsolutePath(),true);
			}
		} catch(Exception e){ e.printStackTrace(); }
	}

	/**
	 * Rounds half up, so 10.5 gives 11.
	 */
	public int getHeight(){
		return (int)(getBounds(true).getHeight()+0.5);
	}

	public int getWidth(){
		return (int)(getBounds(true).getWidth()+0.5);
	}

	public int getHeight(boolean applyTransform){
		return (int)(getBounds(applyTransform).getHeight()+0.5);
	}

	public int getWidth(boolean applyTransform){
		return (int)(getBounds(applyTransform).getWidth()+0.5);
	}
	
    /**
     * Renders the member into an offscreen image, blurs and tints it, and caches it as the shadow
     * image. Each job gets an increasing id that is used only by toString.
     */
    class GenerateShadowJob implements Job {
    	int id = shadowCtr++;

  		public GenerateShadowJob(){
  		}
   
   		public String toString(){
   			return new StringBuffer("GenerateShadowJob[id=").append(id).append("]").toString();
   		}

   		public int getPriority(){ return 100; }

  		/**
  		 * Renders the member into an offscreen image, blurs and tints it, and caches
  		 * the result as the shadow image unless the shadow was invalidated meanwhile.
  		 */
   		public void run(){
   			long startTime = System.currentTimeMillis();

   			// Skips the work when the shadow was validated strictly after its last invalidation.
   			// Equal time stamps still regenerate, so an invalidation in the same millisecond as a
   			// validation is never lost.
   			synchronized(shadowLock){
   				// if the shadow was validated after its last invalidation, we are done.
   				Object obj = getTransientValue(LAST_SHADOW_VALIDATED);
   				if(obj!=null){
   					long t1 = ((Long)obj).longValue();
   					Object obj2 = getTransientValue(LAST_SHADOW_INVALIDATED);
   					if(obj2!=null){
   						long t2 = ((Long)obj2).longValue();
   						if(t2<t1){
   							return;
   						}
   					}
   				}
   			}

   			Rectangle2D rect = getBounds(false);
  			Point2D topleft = new Point2D.Double(rect.getX(),rect.getY());
  			Point2D topright = new Point2D.Double(rect.getX()+rect.getWidth(),rect.getY());
  			Point2D bottomleft = new Point2D.Double(rect.getX(),rect.getY()+rect.getHeight());
  			// These are the edge lengths of the member after its transform, not its axis-aligned
  			// bounds. For example, a 100x50 member rotated 45 degrees still measures 100 by 50.
  			double transformedWidth = topleft.distance(topright);
  			double transformedHeight = topleft.distance(bottomleft);
  				   
  			AffineTransform t = getTransform();
  			t.transform(topleft,topleft);
  			t.transform(topright,topright);
  			t.transform(bottomleft,bottomleft);
  		 	transformedWidth = topleft.distance(topright);
  		 	transformedHeight = topleft.distance(bottomleft);
  		 	
  			// Adds one so a diffusion of zero still blurs with radius 1. The default diffusion of
  			// 10 gives a radius of 11.
  			float radius = getShadowDiffusion()+1;
  			GaussianBlur blur = GaussianBlur.getInstance(radius);
  			int kernelSize = blur.kernelSize;
  			int maxKernelSize = GaussianBlur.MAX_KERNEL_SIZE;
  			double[] inverse = new double[6];
  			double[] forward = new double[6];
  			try {
  				t.createInverse().getMatrix(inverse);
  				t.getMatrix(forward);
  			} catch(NoninvertibleTransformException e){ e.printStackTrace(); }
  			
  			// Pads each dimension by a fixed 2*26+1 pixels, whatever the kernel size. For example,
  			// a width of 100.4 gives (int)153.4 = 153 pixels.
  			int maxWidth = (int)(transformedWidth + 2*maxKernelSize+1);
  			int maxHeight = (int)(transformedHeight + 2*maxKernelSize+1);
  			
  			BufferedImage shadow1 = ImageUtilities.checkoutImage(maxWidth,maxHeight,BufferedImage.TYPE_INT_ARGB);
  			Graphics2D g2 = shadow1.createGraphics();
  			g2.setRenderingHints(qualityHints);
  			// Clears the checked-out image so no earlier pixels end up in the shadow.
  			g2.setComposite(AlphaComposite.Clear);
			g2.fillRect(0,0,shadow1.getWidth(),shadow1.getHeight());
			AffineTransform transform = g2.getTransform();
			// Maps the member's transformed corners onto the image, inset by kernelSize on every
			// side, so the blur can spread into the margin. Concatenating t afterwards lets
			// member-space drawing land there.
			transform.preConcatenate(AffineTransformUtils.createTransform(topleft, topright, bottomleft, new Point2D.Double(kernelSize,kernelSize), new Point2D.Double(shadow1.getWidth()-kernelSize,kernelSize), new Point2D.Double(kernelSize,shadow1.getHeight()-kernelSize) ));
			transform.concatenate(t);
			g2.setTransform(transform);
			g2.setComposite(AlphaComposite.SrcOver);

			// The clipping is stored in member space, and the graphics transform already includes
			// t.
			g2.setClip(VisualMember.this.getClipping());
  			paintMember(g2);
  			paintMemberChildren(g2,false,false);
  			g2.dispose();

  			BufferedImage shadow2 = ImageUtilities.checkoutImage(shadow1.getWidth(),shadow1.getHeight(),shadow1.getType());
  			blur.filter(shadow1,shadow2);
  			paintShadowColor(shadow2);
    		
    		// if our job has become obsolete, don't cache the image.
   			synchronized(shadowLock){
				Object obj = getTransientValue(LAST_SHADOW_INVALIDATED);
				boolean canGo = true;
   				if(obj!=null){
   					long time2 = ((Long)obj).longValue();
   					if(time2>=startTime) canGo = false;
   				}
   				if(canGo) {
   					// set the time stamp indicating that this shadow is valid, and write the shadow to disk
   					setTransientValue(LAST_SHADOW_VALIDATED,new Long(startTime),true);
   					try { 
						File file = cache(shadow2,"shadow",SHADOW_IMAGE_PATH);
   						setTransientValue(SHADOW_IMAGE_PATH,file.getAbsolutePath(),true);
					} catch(Exception e){ e.printStackTrace(); }
   				}
    		}
    		// The path and rect of the last shadow are kept in a table shared by all members. The
    		// path is keyed by the unique ID and the rect by its negation. paintShadow uses them
    		// to place an image rendered for older bounds.
    		Object s = getTransientValue(SHADOW_IMAGE_PATH);
    		if(s!=null){
    			setBackupImagePath(s);
    			setBackupImageRect(rect.clone());
    		}
    		Repaintable r = getRepaintable();
    		if(r!=null) r.repaint(VisualMember.this);
    		ImageUtilities.checkinImage(shadow1);
    		ImageUtilities.checkinImage(shadow2);
   		}
   	};
   	static int shadowCtr = 1;
   	static Hashtable backups;
   	private void setBackupImagePath(Object obj){
   		if(backups==null) backups = new Hashtable();
   		Object key = new Long(getUniqueID());
   		backups.put(key,obj);
   	}
    	   	
   	private Object getBackupImagePath(){
   		if(backups==null) return null;
   		Object key = new Long(getUniqueID());
   		Object obj = backups.get(key);
   		return obj;
   	}

   	private void setBackupImageRect(Object obj){
   		if(backups==null) backups = new Hashtable();
   		Object key = new Long(-getUniqueID());
   		backups.put(key,obj);
   	}
    	   	
   	private Object getBackupImageRect(){
   		if(backups==null) return null;
   		Object key = new Long(-getUniqueID());
   		Object obj = backups.get(key);
   		return obj;
   	}

	
	private static final String SHADOW_IMAGE_PATH = "shadow image path";

	/**
	 * Paint this object's DropShadow into Graphics2D g.
	 * 
	 * Painting happens on a copy of g, so g keeps its original state.
	 * @selector paintShadow:
	 */
	protected void paintShadow(Graphics2D g){
		g = (Graphics2D) g.create();
		Rectangle2D rect = getBounds(false);

		// When the shadow was invalidated but a backup exists, the bounds that backup was rendered
		// for are used for placement instead of the current bounds.
		if(getBackupImageRect()!=null && getBackupImagePath()!=null && getTransientValue(SHADOW_IMAGE_PATH)==null){
			rect = (Rectangle2D) getBackupImageRect();
			rect = (Rectangle2D)rect.clone();
		}

		Point2D topleft = new Point2D.Double(rect.getX(),rect.getY());
		Point2D topright = new Point2D.Double(rect.getX()+rect.getWidth(),rect.getY());
		Point2D bottomleft = new Point2D.Double(rect.getX(),rect.getY()+rect.getHeight());
		AffineTransform t = getTransform();
		t.transform(topleft,topleft);
		t.transform(topright,topright);
		t.transform(bottomleft,bottomleft);

		float radius = getShadowDiffusion()+1;
		GaussianBlur blur = GaussianBlur.getInstance(radius);
		int kernelSize = blur.kernelSize;

		double[] inverse = new double[6];
		double[] forward = new double[6];
		try {
			t.createInverse().getMatrix(inverse);
			t.getMatrix(forward);
		} catch(NoninvertibleTransformException e) { e.printStackTrace(); }

		try {
		    BufferedImage shadow2;
			// Generates the shadow synchronously on the painting thread when no cached image
			// exists. In that case the job's priority plays no part.
			if(getTransientValue(SHADOW_IMAGE_PATH)==null){
	    	    GenerateShadowJob job = new GenerateShadowJob();
				job.run();
				shadow2 = uncache(null,SHADOW_IMAGE_PATH);
			} else {
				shadow2 = uncache(null,SHADOW_IMAGE_PATH);
			}

			// apply the shadow offset
			
			float xOffset = (float)(getShadowOffset() * Math.cos(getShadowTheta()-Math.PI/2));
			float yOffset = (float)(getShadowOffset() * Math.sin(getShadowTheta()-Math.PI/2));

			Point2D p = new Point2D.Float();
			p.setLocation(rect.getX(),rect.getY());
			try { getTransform().createInverse().transform(p, p); } catch(NoninvertibleTransformException e){}

			float x = xOffset;
			float y = yOffset;
			// bring the offset into member space
			xOffset = (float)(x*inverse[0] + y*inverse[2]);
			yOffset = (float)(x*inverse[1] + y*inverse[3]);

			// Moves the origin back by kernelSize along the member's inverse axes and gives the
			// rect the shadow image's size. This mirrors the inset used when the job rendered the
			// image.
			rect.setRect(p.getX()-(inverse[0]+inverse[2])*kernelSize, p.getY()-(inverse[1]+inverse[3])*kernelSize,shadow2.getWidth(),shadow2.getHeight());
			
			// change the alpha composite to reflect the shadow alpha.
			Composite oldComposite = null;
			// The shadow alpha multiplies the alpha already in effect, so 0.8 times 0.5 gives 0.4.
			// A composite that is not an AlphaComposite is replaced by SRC_OVER.
			if(getShadowAlpha()<1){
				oldComposite = g.getComposite();
				if(oldComposite instanceof AlphaComposite){
					AlphaComposite a = (AlphaComposite) oldComposite;
					float alpha = a.getAlpha();
					g.setComposite(AlphaComposite.getInstance(a.getRule(),alpha*getShadowAlpha()));
				} else {
					System.err.println("VisualMember warning:\nAsked to render drop shadow in a " + oldComposite.getClass().getName() + ".  I wasn't sure how to do this, and in order to correctly render the transparency I had to set my own composite...");
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getShadowAlpha()));
				}
			} 

			AffineTransform tempT = new AffineTransform(g.getTransform());

			// Undoes the member transform that paint() already applied to g. It then maps the
			// inset image rect back onto the transformed corners, which reverses the job's
			// mapping.
			tempT.concatenate(getTransform().createInverse());
			tempT.concatenate(AffineTransformUtils.createTransform(
				new Point2D.Double(rect.getX()+kernelSize,rect.getY()+kernelSize), 
				new Point2D.Double(rect.getX()+rect.getWidth()-kernelSize,rect.getY()+kernelSize), 
				new Point2D.Double(rect.getX()+kernelSize,rect.getY()+rect.getHeight()-kernelSize), 
				topleft, topright, bottomleft 
			));			
			// Concatenated last, so the offset shifts coordinates before the corner mapping is
			// applied.
			tempT.translate(xOffset,yOffset);

			g.setTransform(tempT);
			
			drawImage(g, shadow2, rect, null);
			ImageUtilities.checkinImage(shadow2);
		} catch(Exception e){ ErrorManager.println(e);}
		g.dispose();
	}

	 //////////////////////// PAINTING METHODS ////////////////////////////////////////////
	 
	 /**
	  * Paint self & children contents into Graphics2D g with respect to all transforms
	  * and any visibility flags among superclasses.
	  */
	 public synchronized void paint(Graphics g, boolean topleft){ paint(g,topleft,true,false); }

	 /**
	  * hook for child objects to override how the clipping is performed.
	  * if the clipping succeeded (and if the clipping is not simply a scissor cull,
	  * it can be assumed clipping did succeed), then return true.  If clipping
	  * was not successful, returns false.  if paintClipping(()) returns false,
	  * the clipping shape will be used as a scissor cull.  if paintClipping() returns
	  * true, you are responsible for clipping it yourself.
	  */
	 public boolean paintClipping(Graphics2D g, Shape clippedShape){ return false; }
		
	 public void resizeToScrollingPane(double width, double height){}
		
	 /**
	  * Paints the receiver into g.
	  * If includeChildren==false, child objects are ignored.
	  * @see VisualTextBox
	  * @selector paint:topleft:includeChildren:
	  */
	 public void paint(Graphics g, boolean topleft, boolean includeChildren){
	 	paint(g,topleft,includeChildren,false);
	 }
	 
	  /**
	   * If includeChildren==false, child objects are ignored.  if previewmode, then the receiver paints itself regardless of its visibility, alpha and shadow.
	   * @selector paint:topleft:includeChildren:drawAsPreview:
	   */
	 public void paint(Graphics g, boolean topleft, boolean includeChildren, boolean previewMode){

		// An invisible member paints nothing unless it is in preview mode.
		if(previewMode==false && isVisible()==false) return;

		Graphics2D g1 = (Graphics2D)g.create();
		// When only selected objects should render, unselected members paint nothing.
		if(g1.getRenderingHint(KEY_RENDER_OBJECTS)!=null && g1.getRenderingHint(KEY_RENDER_OBJECTS).equals(VALUE_RENDER_SELECTED_OBJECTS) && !isSelected()) { g1.dispose(); return; }
		// Defaults the controls hint to false on the copy only, so the caller's graphics are
		// unchanged.
		if(g1.getRenderingHint(KEY_INCLUDE_CONTROLS)==null) g1.setRenderingHint(KEY_INCLUDE_CONTROLS,VALUE_INCLUDE_CONTROLS_FALSE);
		
		 // An alpha below 0.0001 counts as fully transparent.
		 if(!previewMode&&getAlpha()<0.0001f) {
			 g1.dispose();
			 return;
		 }

		Composite oldComposite = g1.getComposite();
		
		// The effective alpha is the member alpha times the composite alpha, so 0.5 and 0.6 give
		// 0.3. Only SRC_OVER and CLEAR composites are accepted; any other rule or composite type
		// throws. A null composite leaves the member alpha unchanged.
		float effectiveAlpha = getAlpha();
		if(effectiveAlpha<1&&!previewMode) {
			// only SRC_OVER and CLEAR alpha composites are accepted here.
			if(oldComposite instanceof AlphaComposite){
				AlphaComposite ac = (AlphaComposite)oldComposite;
				if(ac.getRule()==AlphaComposite.SRC_OVER) effectiveAlpha *= ac.getAlpha();
				else if(ac.getRule()==AlphaComposite.CLEAR) effectiveAlpha *= ac.getAlpha();
				else throw new RuntimeException("When asked to paint, the VisualMember \"" + this + "\" was provided an AlphaComposite that was not a SRC_OVER composite.  The default method only supports SRC_OVER composites; you need to either provide a SRC_OVER composite or override the paint() method.");
			} else if(oldComposite!=null){ 
				throw new RuntimeException("When asked to paint, the VisualMember \"" + this + "\" was provided a \"" + oldComposite.getClass().getName() + ".  The default method only supports AlphaComposite.SRC_OVER composites; you need to either provide this composite or override the paint() method.");
			}
			if(!previewMode) g1.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,effectiveAlpha));
		}
		
		AffineTransform myTransform = new AffineTransform(g1.getTransform());
		// Translates by the canvas-space bounds before the member transform is added, so the
		// member's top-left lands at the origin.
		if(topleft){
			Rectangle2D r = getBounds(true);
			myTransform.translate(-r.getX(),-r.getY());
		}
		myTransform.concatenate(getTransform());

		Shape shape = getClipping();
	 
		g1.setTransform(myTransform);
		
		// The shadow is painted before the clip is set, so the member's clipping never cuts the
		// shadow. Preview mode skips the shadow.
		if(!previewMode) if(isShadowActive()) paintShadow(g1);
		// If paintClipping returns false, the clipping shape is applied as a plain clip.
		if(shape!=null) if(!paintClipping(g1, shape)) g1.clip(shape);

		// The filtered image already contains the children, so they are not painted again.
		if(getImageFilter()!=null) {
			// the filtered image already contains the children
			BufferedImage bi = getFilterCachedImage();
			drawImage(g1, bi, getBounds(false), null);
		} else {
			paintMember(g1);
			if(includeChildren&&children!=null) paintMemberChildren(g1,false,previewMode);
		}

		g1.dispose();
	}
	
	/**
	 * Each child paints on its own copy of the graphics, so one child's state changes do not reach
	 * the next. Every child must be a VisualMember.
	 */
	protected void paintMemberChildren(Graphics g1, boolean topLeft, boolean previewMode){
		if(children==null) return;
		for(int i=0; i<children.size(); i++) {
			Object obj = children.get(i);
			Graphics2D g2 = (Graphics2D) g1.create();
			((VisualMember)obj).paint(g2,topLeft,true,previewMode);
			g2.dispose();
		}
	}
	
	/**
	 * Paint this member into g.  If it has children, just paint myself.
	 * g is a fresh object.  do not dispose.
	 */
	public abstract void paintMember(Graphics2D g);

	/**
	 * Clamps newBounds to the area of the canvas and returns it.
	 @param oldBounds is the boundary of the receiver at the start of the transformation
	 @param newBounds is the boundary of the receiver at the end of the transformation
	 */
	public Rectangle2D getScalingTransform(Rectangle2D oldBounds, Rectangle2D newBounds){
		// newBounds is changed in place and returned. For example, x=-10 and width 50 become x=0
		// and width 40. The member must be on a canvas.
		getBounds();
		
	  double x1 = newBounds.getX();
	  double y1 = newBounds.getY();
	  double x2 = newBounds.getX()+newBounds.getWidth();
	  double y2 = newBounds.getY()+newBounds.getHeight();

		double canvasWidth = (double)getCanvas().getWidth();
		double canvasHeight = (double)getCanvas().getHeight();

		if(x1<0) x1=0;
		if(y1<0) y1=0;
		if(x2>canvasWidth) x2=canvasWidth;
		if(y2>canvasHeight) y2=canvasHeight;
		 
		newBounds.setFrame(x1,y1,x2-x1,y2-y1);
		
		return newBounds;
	}
	
	/**
	 * Clamping happens only when the parent constrains its children and the member fits within the
	 * parent's width. The left edge clamps to 0. For example, with a parent 100 wide, x=70, width
	 * 20 and dx=15, dx becomes 10.
	 */
	public double getDX(double dx){
		VisualCanvas parent = getCanvas();
		if(parent!=null && parent.isConstrainingChildren()){
			Rectangle2D me = getBounds();
			Rectangle2D r = parent.getBounds();
			if(me.getWidth()<=r.getWidth()){
				if(me.getX() + me.getWidth() + dx > r.getX()+r.getWidth()) dx = r.getX() + r.getWidth() - me.getX() - me.getWidth();
				else if(me.getX() + dx < 0) dx = -me.getX();
			}
			return dx;
		}
		return dx;
	}
	
	/**
	 * Same rule as getDX, applied vertically. The top edge clamps to 0.
	 */
	public double getDY(double dy){
		VisualCanvas parent = getCanvas();
		if(parent!=null && parent.isConstrainingChildren()){
			Rectangle2D me = getBounds();
			Rectangle2D r = parent.getBounds();
			if(me.getHeight()<=r.getHeight()){
				if(me.getY() + me.getHeight() + dy > r.getY() + r.getHeight()){
					dy = r.getY() + r.getHeight() - me.getY() - me.getHeight();
				} else if(me.getY() + dy < 0){
					dy = -me.getY();
				}
			}
			return dy;
		}
		return dy;
	}

	/**
	 * Translate the location of this member.  The canvas-space translation is mapped into member space
	 * and applied to the fill, stroke, clipping and the member itself.
	 * @param x the horizontal translation in canvas space.
	 * @param y the vertical translation in canvas space.
	 * @selector translate:dy:
	 */
	public void translate(double x, double y){
		// The canvas-space delta is mapped through the linear part of the inverse transform. Under
		// a scale of 2, (10,0) becomes (5,0). Fill, stroke and clipping move before the member
		// itself.
		if(isLocked()) return;
		
		// pre-translate by the inverse of the current transform * (x,y)
		double[] d = new double[6];
		AffineTransform transform;
		try { transform = getTransform().createInverse(); } catch(NoninvertibleTransformException e) { throw new RuntimeException(e.getLocalizedMessage()); }
		transform.getMatrix(d);

		double dx=x*d[0]+y*d[2];
		double dy=x*d[1]+y*d[3];

		translateFill(dx,dy);
		translateStroke(dx,dy);
		translateClipping(dx,dy);

		translateMember(dx,dy);
	}

	/**
	 * The clipping is already in member space, so it is stored without applying the inverse
	 * transform again.
	 */
	protected void translateClipping(double x, double y){
		Shape shape = getClipping();
		if(shape!=null){
			shape = MiscAWT.translate(shape,x,y);
			setClipping(shape,false);
		}
	}

	protected void translateStroke(double dx, double dy){
		if(this instanceof HasStroke){
			HasStroke s = (HasStroke) this;
			s.setStrokePaint(MiscAWT.translate(s.getStrokePaint(),dx,dy));
		}
	}

	protected void translateFill(double dx, double dy){
		if(this instanceof Fillable){
			Fillable f = (Fillable) this;
			f.setFill(MiscAWT.translate(f.getFill(),dx,dy));
		}
	}

	public abstract void translateMember(double dx, double dy);
	
	public boolean canAcceptChild(TreeNode n){ return true; }


	/**
	 * Whether the transform of this member keeps its bounds rectangular.
	 * <p>
	 * If the transform has a zero shear, then this method returns true.
	 */
	public boolean hasRectangularBounds(){
		// Checks only the shear terms, within 0.0001. A 90-degree rotation has a shear of ±1 and
		// returns false, while a pure scale or flip returns true.
		AffineTransform t = getTransform();
		if(Math.abs(t.getShearX())<0.0001 && Math.abs(t.getShearY())<0.0001) return true;
		else return false;
	}

	/**
	 * True when the linear part equals the identity within 0.0001. The translation terms are
	 * ignored.
	 */
	public boolean isTranslationTransform(){
		double[] d = new double[6];
		getTransform().getMatrix(d);
		if(Math.abs(d[0]-1)<0.0001 && Math.abs(d[1])<0.0001 && Math.abs(d[2])<0.0001 && Math.abs(d[3]-1)<0.0001) return true;
		else return false;
	}

	/**
	 * m' -> I, while preserving the apparent X-Y scaling, rotation, translation and shear.  Thus, if
	 * the member asks for its bounds, it will return a rect which corresponds to the one it would have given
	 * before its transform was set to m'.
	 */
	public void removeTransform(){
		// Replaces the transform with one that maps the untransformed bounds onto an axis-aligned
		// rect. That rect keeps the transformed edge lengths and the transformed center. For
		// example, a 100x50 member rotated 45 degrees ends up unrotated at 100x50 about the same
		// center.
		Rectangle2D untransformedBounds = getBounds(false);
		Point2D oldP1 = new Point2D.Double(untransformedBounds.getX(),untransformedBounds.getY());
		Point2D oldP2 = new Point2D.Double(untransformedBounds.getX()+untransformedBounds.getWidth(),untransformedBounds.getY());
		Point2D oldP3 = new Point2D.Double(untransformedBounds.getX(),untransformedBounds.getY()+untransformedBounds.getHeight());
		AffineTransform t = getTransform();
		Point2D newP1 = t.transform(oldP1,null);
		Point2D newP2 = t.transform(oldP2,null);
		Point2D newP3 = t.transform(oldP3,null);
		double width = newP1.distance(newP2);
		double height = newP1.distance(newP3);

		Point2D center = new Point2D.Double(untransformedBounds.getCenterX(),untransformedBounds.getCenterY());
		center = t.transform(center,center);
		newP1 = new Point2D.Double(center.getX() - (width/2), center.getY() - (height/2));
		newP2 = new Point2D.Double(center.getX() + (width/2), center.getY() - (height/2));
		newP3 = new Point2D.Double(center.getX() - (width/2), center.getY() + (height/2));
		
		setTransform(AffineTransformUtils.createTransform(oldP1,oldP2,oldP3,newP1,newP2,newP3));
	}

	public VisualCanvas getCanvas(){
		TreeNode p;
		// Walks up the parents until it reaches a VisualCanvas or the root.
		for(p = getParent(); !(p==null||p instanceof VisualCanvas); p=p.getParent());
		if(p==null) return null;
		return (VisualCanvas) p;
	}
	
	/**
	 * Return the URL or CanvasGroup link associated with this member, or null if it is unlinked.
	 * <p>
	 * This method first checks whether the receiver's linkType implies a
	 * dynamically-calculated linked object, and returns this object if needed.
	 * @selector getLink
	 */
	public Object getLink(){
		String linkType = getLinkType();
		if(linkType==null) return null;
		// The dynamic link types need the member to be in a canvas that belongs to a canvas group.
		if(linkType.equals(Links.LINK_NEXT)) return getCanvas().getCanvasGroup().getNextCanvas(getCanvas());
		if(linkType.equals(Links.LINK_PREVIOUS)) return getCanvas().getCanvasGroup().getPreviousCanvas(getCanvas());
		if(linkType.equals(Links.LINK_FIRST)) return getCanvas().getCanvasGroup().getFirstCanvas();
		if(linkType.equals(Links.LINK_LAST)) return getCanvas().getCanvasGroup().getLastCanvas();
		if(linkType.equals(Links.LINK_BACK)) return linkType;
		if(linkType.equals(Links.LINK_FORWARD)) return linkType;
		Object link = super.getLink();
		if(link==null) return null;
		return link;
	}

	/**
	 * Sets the cursor to be used for the receiver.
	 * @param c the cursor to be used for the receiver; a Cursor is stored as its type.
	 * @selector setCursor:
	 */
	public void setCursor(Object c){
		// A Cursor is stored as its type number. getCursor rebuilds it as a predefined cursor, and
		// an unknown type falls back to the default cursor.
		if(c instanceof Cursor) c = new Integer(((Cursor)c).getType());
		setValue(CURSOR_KEY,c);
	}
	
	public Cursor getCursor(Point2D p){
		Object c = getValue(CURSOR_KEY);
		if(c==null) {
			String linkType = getLinkType();
			if(linkType!=null) return Links.getLinksCursor();
			return Cursor.getDefaultCursor();
		}
		if(c instanceof Cursor) return (Cursor)c;
		try { return Cursor.getPredefinedCursor(((Integer)c).intValue()); } catch(IllegalArgumentException e){ return Cursor.getDefaultCursor(); }
	}
	
	public boolean contains(Point2D p){ return contains(p,false); }
	
	/**
	 * The clipping is tested in member space through the inverse transform. If the transform
	 * cannot be inverted, the clip test is skipped.
	 */
	public boolean contains(Point2D p, boolean ignoreVisibility){
		if(!ignoreVisibility && !isVisible()) return false;
		Shape shape = getClipping();
		if(shape!=null){
			try {
				Point2D p2 = getTransform().inverseTransform(p,null);
				if(!shape.contains(p2)) return false;
			} catch(NoninvertibleTransformException e){ e.printStackTrace(); }
		}
		return super.contains(p);
	}
	
	public boolean intersects(Rectangle2D r){
		Shape clip = getClipping();
		if(clip!=null && !clip.intersects(r)) return false;
		return getOutline().intersects(r);	
	}
	
	/** @selector imageFilter **/
	public ImageFilter[] getImageFilter(){
		// A single stored filter is wrapped into an array and stored back, ignoring the lock.
		if(getValue(FILTER_KEY)!=null){
			if(getValue(FILTER_KEY) instanceof ImageFilter) setValue(FILTER_KEY,new ImageFilter[]{ (ImageFilter)getValue(FILTER_KEY) },true);
			ImageFilter[] fils = (ImageFilter[])getValue(FILTER_KEY);
			return fils;
		}
		return null;
	}
	public void setImageFilter(ImageFilter[] f){
		setValue(FILTER_KEY,f,true);
		setDirty(true);
	}
	
	// test whether the filter cache of this visual member needs repainting.
	public boolean isDirty(){
		if(getValue(DIRTY_KEY)!=null) return ((Boolean)getValue(DIRTY_KEY)).booleanValue();
		return false;
	}
	
	// set whether this member is dirty. this value is transient.
	public void setDirty(boolean b){
		// The dirty flag is marked transient before it is set.
		setTransient(DIRTY_KEY,true);
		setValue(DIRTY_KEY,new Boolean(b),true);
	}
	
	transient BufferedImage cachedImage;
	
	/**
	 * This lock is shared by all members, so filter caches are built one at a time.
	 */
	private static Object cachingLock = new Object();

	public BufferedImage getFilterCachedImage(){
		synchronized(cachingLock){
			// The cache image has the member's untransformed size, rounded. If uncaching fails,
			// the member is marked dirty so the image is rebuilt.
			if(cachedImage==null) cachedImage = ImageUtilities.checkoutImage(getWidth(false),getHeight(false),BufferedImage.TYPE_INT_ARGB);
			try {
				cachedImage = uncache(cachedImage,FILTER_CACHED_IMAGE);
			} catch(Exception e){ setDirty(true); }
			
			if(isDirty()){
				Graphics2D g3 = cachedImage.createGraphics();
				
				g3.setComposite(AlphaComposite.Clear);
				g3.fillRect(0,0,cachedImage.getWidth(),cachedImage.getHeight());
				g3.setComposite(AlphaComposite.SrcOver);
				Rectangle2D r = getBounds(false);
				AffineTransform at = new AffineTransform();
				// Moves the bounds origin to (0,0) in the cache image.
				at.translate(-r.getX(),-r.getY());
				g3.setTransform(at);
				paintMember(g3);
				if(children!=null) paintMemberChildren(g3, false, true);
				
				// apply the image filters
				cachedImage = filterMember(cachedImage);
				setFilterCachedImage(cachedImage);
				setDirty(false);
			}
			return cachedImage;
		}
	}
	
	public void setFilterCachedImage(BufferedImage bi){
		try { cache(bi,"cvc",FILTER_CACHED_IMAGE); } catch(IOException e){ throw new RuntimeException(e.getMessage()); }
	}
	
	 // filter the member
	 public BufferedImage filterMember(BufferedImage bi){
	 	ImageFilter[] filters = getImageFilter();
	 	if(filters==null) return bi;
	 	for(int i=0; i<filters.length; i++) filters[i].filter(bi);
	 	return bi;
	 }


//////////////////////// VARYING VALUE KEYS ////////////////////////////////////////////////
	 
	public static final int MOUSE_NULL=0;
	public static final int MOUSE_ROLLOVER=1;
	public static final int MOUSE_PRESSED=2;
	// in any mode but MOUSE_NULL, values of non-sacred keys are stored per mode in hashTables.
	int mode=MOUSE_NULL;
	Vector sacredProperties = buildSacredProperties();
	Hashtable hashTables;
	
	// return the keys whose values are shared by all modes
	public Vector buildSacredProperties(){
		// Keys whose values are shared by every mode. Writes to them are never diverted into a
		// mode table.
		Vector v = new Vector();
		v.add("link");
		v.add("locked");
		v.add("transform");
		v.add("bounds");
		v.add("name");
		return v;
	}

	public int getMode(){ return mode; }
	
	/**
	 * Calls cache() before the mode changes. Setting the current mode again does nothing.
	 */
	public void setMode(int mode){ 
		if(this.mode==mode) return;
		cache();
		this.mode = mode;
	}
	
	/**
	 * MOUSE_NULL always exists. The other modes exist only after a value has been stored while in
	 * that mode.
	 */
	public boolean hasMode(int mode){
		if(mode==MOUSE_NULL) return true;
		if(hashTables!=null){
			Integer i = new Integer(mode);
			if(hashTables.containsKey(i)) return true;
		}
		return false;
	}	
	
	/**
	 * Removes values equal to their defaults so they are not stored. The defaults are offset 25,
	 * diffusion 10, shadow alpha 0.5, the default shadow color, shadow off, visible, alpha 1 and
	 * unlocked.
	 */
	public void trimProperties(){
		super.trimProperties();

		if(getTransform().isIdentity()){ setValue(TRANSFORM_KEY,null,true); }
		if(getShadowOffset()==25) setValue(SHADOW_OFFSET_KEY,null,true);
		if(getShadowTheta()==(float)(Math.PI*0.75)) setValue(SHADOW_ANGLE_KEY,null,true);
		if(getShadowDiffusion()==10) setValue(SHADOW_DIFFUSION_KEY,null,true);
		if(getShadowAlpha()==0.5) setValue(SHADOW_ALPHA_KEY,null,true);
		if(getShadowColor().equals(defaultShadowColor)) setValue(SHADOW_COLOR_KEY,null,true);
		if(!isShadowActive()) setValue(SHADOW_ACTIVE_KEY,null,true);
		if(isVisible()) setValue(VISIBLE_KEY,null,true);
		if(getAlpha()==1) setValue(ALPHA_KEY,null,true);
		if(!isLocked()) setValue("locked",null,true);
	}
	
	public boolean setValue(String key, Object obj, boolean ignoreLocked){
		// Outside MOUSE_NULL, non-sacred keys go into the current mode's table, ignoring the lock,
		// and always report success. Storing null removes the key, so reads fall back to the base
		// value.
		if(mode==MOUSE_NULL) return super.setValue(key,obj,ignoreLocked);
		if(sacredProperties.contains(key)) return super.setValue(key,obj,ignoreLocked);

		if(hashTables==null) hashTables = new Hashtable();
		Integer i = new Integer(mode);
		if(!hashTables.containsKey(i)) hashTables.put(i,new Hashtable());
		Hashtable t = (Hashtable)hashTables.get(i);
		if(obj==null) t.remove(key);
		else t.put(key,obj);
		return true;
	}
	
	/**
	 * sacredProperties can still be null when a superclass constructor calls getValue before this
	 * class's field initializers run.
	 */
	public Object getValue(String key){
		if(sacredProperties==null) sacredProperties = buildSacredProperties(); // just in case...
		
		// In a mouse mode, a value stored for that mode overrides the base value. Sacred keys and
		// MOUSE_NULL always read the base values.
		if(mode==MOUSE_NULL||sacredProperties.contains(key)) return super.getValue(key);
		if(hashTables==null) hashTables = new Hashtable();
		Integer i = new Integer(mode);
		if(hashTables.containsKey(i)){
			Hashtable t = (Hashtable)hashTables.get(i);
			Object o = t.get(key);
			if(o!=null) return o;
			else if(key=="filter") return null;
			return super.getValue(key);
		} else {
			if(key=="filter") return null;
			return super.getValue(key);
		}
	}
	
//////////////////////// SOFTLINK METHODS AND KEYS ///////////////////////////////////////
	public void println(){
		String s = "{";
		for(int i=0; i<softlinks.size(); i++){
			VisualMember m = (VisualMember)softlinks.get(i);
			s += m.getParent().getIndex(m) + " ";
		}
		s += "}";
		System.out.println(getParent().getIndex(this) + ": " + s);
	}
	
	transient Vector softlinks = new Vector();
	long[] softlinkIDs = null;
	transient boolean parsedSoftlinks = false;
	
	 /**
	  * Softlinked members form a group in which each member links to every other. m first leaves
	  * its old group, then joins this group. For example, if A is linked to B, A.addSoftlink(C)
	  * leaves A-C and B-C linked as well.
	  */
	 public void addSoftlink(VisualMember m){
	 	if(m==this) return;
	 	if(m==null) return;
	 	if(parsedSoftlinks==false) parseSoftlinks();
		if(softlinks.contains(m)) return; // already linked.
		
		// remove any pointers to m; they are now crossed links.
		for(int i=0; i<m.softlinks.size(); i++) ((VisualMember)m.softlinks.get(i)).removeSoftlink(m);
		m.softlinks.clear();
		
		// now, add both objects as mutual softlinks.
		softlinks.add(m);
		m.softlinks.add(this);
		
		// link m with every other member of this object's softlink list.
		for(int i=0; i<softlinks.size(); i++){
			VisualMember m2 = (VisualMember) softlinks.get(i);
			if(m2!=m && !(m2.softlinks.contains(m))){
				m2.softlinks.add(m);
				m.softlinks.add(m2);
			}
		}
	}

	/**
	 * Removes m both from this member and from every other member of this member's group.
	 */
	public void removeSoftlink(VisualMember m){
		if(m==this) return;
		if(m==null) return;
	 	if(!parsedSoftlinks) parseSoftlinks();
		softlinks.remove(m);
		m.softlinks.remove(this);
		
		for(int i=0; i<softlinks.size(); i++){
			Object obj = softlinks.get(i);
			if(!(obj instanceof VisualMember)){ 
				parsedSoftlinks=false; parseSoftlinks();
			}
			if(obj instanceof VisualMember){
				VisualMember m2 = (VisualMember)obj;
				if(m2!=m && m2.softlinks.contains(m)){
					m2.softlinks.remove(m);
					m.softlinks.remove(m2);
				}
			} else {
				System.err.println("Softlink Object was neither a Parsed-Long or a Member: " + obj);
			}
		}
	}
	
	public void unSoftlinkAll(){
	 	if(!parsedSoftlinks) parseSoftlinks();
		for(int i=softlinks.size()-1; i>=0; i--){
			Object obj = softlinks.get(i);
			if(!(obj instanceof VisualMember)){ 
				parsedSoftlinks=false; parseSoftlinks();
			}
			if(obj instanceof VisualMember) removeSoftlink((VisualMember)obj);
			else System.err.println("Softlink Object was neither a Parsed-Long or a Member: " + obj);
		}
	}
	
	public boolean isSoftlinkedTo(VisualMember m){
		if(m==null) return false;
		if(!parsedSoftlinks) parseSoftlinks();
		return softlinks.contains(m);
	}

	public Object[] getSoftLinks(){ 
	 	if(!parsedSoftlinks) parseSoftlinks();
	 	return softlinks.toArray();
	}
	
	/** 
	 Replaces the softlink IDs in the softlinks list with the objects they refer to.
	 If any ID can't be resolved yet, the list stays marked as unparsed.
	 */
	 private void parseSoftlinks(){
	 	// Numeric entries are IDs read from storage. They are replaced by the objects found by
	 	// getObjectID. Any ID that cannot be resolved stays in the list as a number, and the list
	 	// stays unparsed so a later call retries.
	 	if(parsedSoftlinks==true) return;
		Object[] tlinks = softlinks.toArray();
		boolean failed = false;
		for(int i=0; i<tlinks.length; i++){
			Object link = tlinks[i];
			if(link instanceof Number){
				Object newlink = getObjectID(((Number)link).longValue());
				if(newlink==null) failed = true;
				else {
					softlinks.remove(link);
					if(newlink!=null) softlinks.add(newlink);
				}
			}
		}
		if(!failed) parsedSoftlinks=true;
	}
	
	 /**
	  * Softlinks are written as IDs. Entries that are still unresolved numbers are written
	  * unchanged.
	  */
	 protected void writeObjectData(ObjectOutputStream out) throws IOException {
		if(softlinks.size()>0){
			softlinkIDs = new long[softlinks.size()];
			for(int i=0; i<softlinks.size(); i++){
				Object obj = softlinks.get(i);
				if(obj instanceof VisualMember){
					VisualMember l = (VisualMember) obj;
					softlinkIDs[i] = l.getID();
				} else {
					softlinkIDs[i] = ((Long)obj).longValue();
				}
			}
		} else softlinkIDs = null;

		parsedSoftlinks = false;
		out.writeObject(softlinkIDs);
		super.writeObjectData(out);
	}
	
	/**
	 * The list is rebuilt from IDs only, to be resolved lazily by parseSoftlinks. A null array
	 * leaves the current list untouched.
	 */
	protected void readObjectData(ObjectInputStream in) throws IOException, ClassNotFoundException {
		softlinkIDs = (long[]) in.readObject();
		if(softlinkIDs!=null) {
			parsedSoftlinks = false;
			softlinks.clear();
			for(int i=0; i<softlinkIDs.length; i++) softlinks.add(new Long(softlinkIDs[i]));
		}
		super.readObjectData(in);
	}

////////////////////// XML /////////////////////////////////////////////////////////////
	/**
	 * Writes this member as XML.  The rollover and pressed filters and the softlink IDs
	 * are written as extra keys before the superclass writes the rest.
	 @selector writeOtherFields:offset:
	 */
	public void outputXML(PrintStream out, String offset, ResourceManager t){
		// Only modes 1 and 2 are written, and only the first filter of each mode. loadKeys reads
		// these keys back.
		int currentMode = getMode();
		setMode(MOUSE_NULL);
		if(hashTables!=null){
			for(int j=0; j<2; j++){
				Integer i = new Integer(j+1);
				if(hashTables.containsKey(i)){
					setMode(j+1);
					ImageFilter[] f = getImageFilter();
					if(f!=null){
						if(j+1==MOUSE_ROLLOVER) out.println(offset + "<key>rolled_filter</key>");
						if(j+1==MOUSE_PRESSED) out.println(offset + "<key>pressed_filter</key>");
						out.println(offset + XMLUtils.encode(f[0], t));
					}
				}
			}
		}
		setMode(currentMode);
		
		long[] slinks = new long[softlinks.size()];
		if(slinks.length>0){
			for(int i=0; i<softlinks.size(); i++){
				Object obj = softlinks.get(i);
				if(obj instanceof VisualMember) slinks[i] = ((VisualMember)obj).getID();
				else slinks[i] = ((Number)obj).longValue();
			}
			// Stored as an ordinary key so the superclass writes it. loadKeys parses and removes
			// it.
			setValue("softlinks",XMLUtils.toString(slinks));
		}
		
		super.outputXML(out,offset,t);
	}
	
//////////////////////////// HTML Exporting //////////////////////////////////////////////////////////
	public void exportHTML(BufferedWriter writer, String offset, ResourceManager rm, JavaScriptManager javaScript, StyleSheetManager style, Dimension d) throws IOException {
		
		String lf = System.getProperty("line.separator");
		
		// Paints without filters, then applies the filters after resampling to the export size.
		// The size is the bounds times the export-to-canvas ratio: a member 200 wide on an
		// 800-wide canvas exported at 400 becomes 100 pixels.
		ResourceWriter resourceWriter = new ResourceWriter() { public void outputResource(OutputStream out){
			ImageFilter[] f = getImageFilter();
			setImageFilter(null);
			Rectangle2D b = getBounds();
			setDirty(true);
			BufferedImage image = MiscAWT.paint(new Object[]{ VisualMember.this }, null, false, false);
			setImageFilter(f);
			VisualCanvas canvas = getCanvas();
			Rectangle2D c = canvas.getBounds();
			int nwidth  = (int) (b.getWidth  ()*(((double)d.width)/c.getWidth()));
			int nheight = (int) (b.getHeight ()*(((double)d.height)/c.getHeight()));
			BufferedImage resampled = new BufferedImage(nwidth,nheight,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = resampled.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(image,0,0,nwidth,nheight,null);
			g.dispose();
			resampled = filterMember(resampled);
			ImageUtilities.writeImage(resampled, out, "png", null);
			resampled.flush();
		}};
		
		
		String tName;
		
		Rectangle2D r = getBounds();

		tName = getName();
		if(tName==null||tName=="") tName="visualimage";
		String objName = "image.png";
		String sourceName = rm.addUniqueResource(objName,resourceWriter);
		String altTag = sourceName.substring(6);
		if(getName()!=null) altTag = getName();
		altTag = encodeAttribute(altTag);
		
		// check to see what rollovers are used by this object
		boolean hasStates = false;
		boolean hasRollOver = false;
		boolean hasMouseDown = false;
		String rollName = "imager.png";
		String pressedName = "imagep.png";
		
		// Switches into each mode to look for its filter, and ends in MOUSE_NULL.
		if(hashTables!=null){
			Integer i = new Integer(MOUSE_ROLLOVER);
			if(hashTables.containsKey(i)){
				hasStates = true;
				setMode(MOUSE_ROLLOVER);
				if(getImageFilter()!=null){
					hasRollOver = true;
					ResourceWriter rollWriter = new ResourceWriter() { public void outputResource(OutputStream out){
						// Runs after exportHTML returns, so it switches into the rollover mode
						// itself and restores the previous mode afterwards.
						int mode = getMode();
						setMode(MOUSE_ROLLOVER);
						ImageFilter[] f = getImageFilter();
						setImageFilter(null);
						Rectangle2D b = getBounds();
						setDirty(true);
						BufferedImage image = MiscAWT.paint(new Object[]{ VisualMember.this }, null, false, false);
						setImageFilter(f);
						VisualCanvas canvas = getCanvas();
						Rectangle2D c = canvas.getBounds();
						int nwidth  = (int) (b.getWidth  ()*(((double)d.width)/c.getWidth()));
						int nheight = (int) (b.getHeight ()*(((double)d.height)/c.getHeight()));
						BufferedImage resampled = new BufferedImage(nwidth,nheight,BufferedImage.TYPE_INT_ARGB);
						Graphics2D g = resampled.createGraphics();
							g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
							g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
							g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
							g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
						g.drawImage(image,0,0,nwidth,nheight,null);
						g.dispose();
						resampled = filterMember(resampled);
						ImageUtilities.writeImage(resampled, out, "png", null);
						resampled.flush();
						setMode(mode);
					}}; 
					rollName = rm.addUniqueResource(rollName,rollWriter);
				}
			}
			i = new Integer(MOUSE_PRESSED);
			if(hashTables.containsKey(i)){
				hasStates = true;
				setMode(MOUSE_PRESSED);
				if(getImageFilter()!=null){
					hasMouseDown = true;
					ResourceWriter pressedWriter = new ResourceWriter() { public void outputResource(OutputStream out){
						int mode = getMode();
						setMode(MOUSE_PRESSED);
						ImageFilter[] f = getImageFilter();
						setImageFilter(null);
						Rectangle2D b = getBounds();
						setDirty(true);
						BufferedImage image = MiscAWT.paint(new Object[]{ VisualMember.this }, null, false, false);
						setImageFilter(f);
						VisualCanvas canvas = getCanvas();
						Rectangle2D c = canvas.getBounds();
						int nwidth  = (int) (b.getWidth  ()*(((double)d.width)/c.getWidth()));
						int nheight = (int) (b.getHeight ()*(((double)d.height)/c.getHeight()));
						BufferedImage resampled = new BufferedImage(nwidth,nheight,BufferedImage.TYPE_INT_ARGB);
						Graphics2D g = resampled.createGraphics();
							g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
							g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
							g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
							g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
						g.drawImage(image,0,0,nwidth,nheight,null);
						g.dispose();	
						resampled = filterMember(resampled);
						ImageUtilities.writeImage(resampled, out, "png", null);
						resampled.flush();
						setMode(mode);
					}}; 
					pressedName = rm.addUniqueResource(pressedName,pressedWriter);
				}
			}
			setMode(MOUSE_NULL);
		}
	
		// generate image div
		VisualCanvas canvas = getCanvas();
		Rectangle2D c = canvas.getBounds();
		// Position and size are percentages of the canvas, truncated. For example, y=150 on a
		// 600-high canvas gives 25%.
		int ptop = (int)(100*(r.getY()/c.getHeight()));
		int pleft = (int)(100*(r.getX()/c.getWidth()));
		int pwidth = (int)(100*(r.getWidth()/c.getWidth()));
		int pheight = (int)(100*(r.getHeight()/c.getHeight()));
		
		if(!hasStates){
			writer.write(lf);
			writer.write(offset + "<div id=\"image." + getID() + "\" style=\"position:absolute; top:" + ptop + "%; left:" + pleft + "%; width:" + pwidth + "%; height:" + pheight + "%;\">" + lf);
			writer.write(offset + "\t");
			Object link = getLink(); String linkType = getLinkType();
			if(link!=null){
				String anchor = HTMLUtils.formatLinking(link,linkType,rm);
				if(anchor!=null) writer.write(anchor);
			}
			writer.write("<img id=\"" + getID() + "\" name=\"" + sourceName + "\" src=\"" + sourceName + "\" alt=\"" + altTag + "\" width=\"100%\"  border=\"0\">");
			if(link!=null) writer.write("</a>");
			writer.write(lf + lf);
			writer.write(offset + "</div>" + lf);
			writer.write(lf);
		} else {
			// A missing rollover image falls back to the base image, and a missing pressed image
			// falls back to the rollover image.
			if(!hasRollOver) rollName = sourceName;
			if(!hasMouseDown) pressedName = rollName;
			writer.write(lf);
			// Each handler passes the event name, the img id and the image to show.
			writer.write(offset + "<div id=\"image." + getID() + "\" style=\"position:absolute; top:" + ptop + "%; left:" + pleft + "%; width:" + pwidth + "%; height:" + pheight + "%;\" " + "onmouseout=swapImage('onmouseout','" + getID() + "','" + sourceName + "') " + "onmouseover=swapImage('onmouseover','" + getID() + "','" + rollName + "') " + "onmousedown=swapImage('onmousedown','" + getID() + "','" + pressedName + "') " + "onmouseup=swapImage('onmouseup','" + getID() + "','" + rollName + "') " + ">" + lf);
			writer.write(offset + "\t");
			Object link = getLink(); String linkType = getLinkType();
			if(link!=null){
				String anchor = HTMLUtils.formatLinking(link,linkType,rm);
				if(anchor!=null) writer.write(anchor);
			}
			writer.write("<img id=\"" + getID() + "\" name=\"" + sourceName + "\" src=\"" + sourceName + "\" alt=\"" + altTag + "\" width=\"100%\"  border=\"0\">");
			if(link!=null) writer.write("</a>");
			writer.write(lf);
			writer.write(offset + "</div>" + lf);
			writer.write(lf);
		}
 	}
	
}  // end class
