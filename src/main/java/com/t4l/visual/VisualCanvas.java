/*
 * Holds a drawing page: its size, units, resolution, page fill, optional background fill, grid
 * settings and a list of visual children, all kept as keyed values through setValue and getValue,
 * whose getters fall back to defaults when nothing is stored. The page can be painted directly or
 * as cached thumbnails, built from XML, copied, scaled, flipped and exported as HTML. Thumbnails
 * are cached per size and redrawn only when they were painted before the last clearThumbnails
 * call. Guides are shared through the tree root, and a locked page ignores resizing and flipping
 * and rejects new children.
 */
package com.t4l.visual;

import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.BackgroundFillable;
import com.t4l.awt.Fillable;
import com.t4l.awt.Flippable;
import com.t4l.awt.Grid;
import com.t4l.awt.Guides;
import com.t4l.awt.HasOptionalFill;
import com.t4l.awt.MeasuredDimension2D;
import com.t4l.html.HTMLExporter;
import com.t4l.html.JavaScriptManager;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;
import com.t4l.math.UnitConversion;
import com.t4l.tree.SelectableObject;
import com.t4l.xml.XMLTag;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class VisualCanvas extends VisualComponent implements Fillable, HasOptionalFill, Flippable, HTMLExporter, Grid, Serializable, BackgroundFillable {
	public static final String KEY_CANVAS = "VisualCanvas";
	public static final String UNITS_KEY = "units";
	public static final String WIDTH_KEY = "width";
	public static final String CONSTRAINING_CHILDREN_KEY = "constraining children";
	public static final String HEIGHT_KEY = "height";
	public static final String FILL_KEY = "fill";
	public static final String FILL_ACTIVE_KEY = "fill active";
	public static final String RESOLUTION_KEY = "resolution";
	public static final String RULER_VISIBLE_KEY = "ruler visible";
	public static final String GUIDES_KEY = "guides";
	public static final String BACKGROUND_FILL_KEY = "background";
	public static final String BACKGROUND_FILL_ACTIVE_KEY = "background_active";
	
	// the local time at which the thumbnails were cleared.
	transient long lastClearedThumbnails; 
	
	public void setGridSize(MeasuredDimension2D d){
		setValue("grid-size",d);
	}
	/**
	 * Each child gets the transform itself, and the canvas fill is replaced by a transformed copy
	 * of its paint.
	 */
	public void transformContents(AffineTransform t){
		for (int i=0; i<getChildCount(); i++){
			VisualMember m = (VisualMember)getChildAt(i);
			m.transform(t);
		}
		Paint p = getFill();
		setFill(transformPaint(p,t));
	}
	
	
	/**
	 * Thumbnails are not discarded here; stamping the time makes every cached thumbnail painted
	 * earlier count as stale on its next getThumbnail call.
	 */
	public void clearThumbnails(){
		lastClearedThumbnails = System.currentTimeMillis();
	}
	
	static private String THUMBNAIL_KEY = "thumbnail_key";
	/**
	 * Thumbnails are cached in a Hashtable held as a transient value and keyed by the requested
	 * Dimension, so two requests of equal width and height share one image.
	 */
	public BufferedImage getThumbnail(Dimension d){
		Hashtable t = (Hashtable)getTransientValue(THUMBNAIL_KEY);
		if (t==null){
			t = new Hashtable();
			setTransientValue(THUMBNAIL_KEY,t);
		}
		Thumbnail thumbnail = (Thumbnail)t.get(d);
		
		if (thumbnail==null){
			thumbnail = new Thumbnail();
			t.put(d,thumbnail);
		}
		
		BufferedImage bi = thumbnail.bi;
		boolean redraw = false;
		if (bi==null){
			bi = new BufferedImage(d.width,d.height,BufferedImage.TYPE_INT_ARGB);
			redraw = true;
			thumbnail.bi = bi;
		}
		// redraw if the thumbnails were cleared since this one was last painted
		
		if (!redraw){redraw = (thumbnail.lastPainted - lastClearedThumbnails)<0;}
		
		if (redraw){
			Graphics2D g = bi.createGraphics();
			// Clearing with AlphaComposite.Clear empties the old pixels to full transparency
			// before normal SrcOver painting resumes.
			g.setComposite(AlphaComposite.Clear);
			g.fillRect(0,0,bi.getWidth(),bi.getHeight());
			g.setComposite(AlphaComposite.SrcOver);
			
			Rectangle2D oldRect = new Rectangle2D.Double(0,0,getWidth(),getHeight());
			Rectangle2D newRect = new Rectangle2D.Double(0,0,bi.getWidth(),bi.getHeight());
			// Maps the canvas rectangle onto the image, so an 800x600 canvas drawn into a 160x120
			// thumbnail is scaled by 0.2 on both axes.
			g.setTransform(AffineTransformUtils.createTransform(oldRect,newRect));
			
			paint(g,true);
			g.dispose();
			
			thumbnail.lastPainted = System.currentTimeMillis();
		}
		return bi;
	}
	
	
	/**
	 * Removes values that equal the getters' own defaults (white background, inactive background,
	 * gray fill, gray grid), so the stored properties shrink while every getter still returns the
	 * same result.
	 */
	public void trimProperties(){
		if (getBackgroundFill().equals(Color.white))
			{setValue(VisualCanvas.BACKGROUND_FILL_KEY,null,true);}
		
		if (!isBackgroundFillActive())
			{setValue(BACKGROUND_FILL_ACTIVE_KEY,null,true);}
		
		if (getFill().equals(Color.gray))
			{setValue(VisualCanvas.FILL_KEY,null,true);}
		if (getGridColor().equals(Color.gray))
			{setValue("grid-color",null,true);}
	}
	
	public Color getBackgroundFill(){
		Color c = (Color)getValue(VisualCanvas.BACKGROUND_FILL_KEY);
		if (c==null){return Color.white;}
		return c;
	}
	public boolean isBackgroundFillActive(){
		Boolean b = (Boolean)getValue(VisualCanvas.BACKGROUND_FILL_ACTIVE_KEY);
		if (b==null){return false;}
		return b.booleanValue();
	}
	public void setBackgroundFill(java.awt.Color paint) {
		setValue(VisualCanvas.BACKGROUND_FILL_KEY,paint);
	}
	public void setBackgroundFillActive(boolean active) {
		setValue(VisualCanvas.BACKGROUND_FILL_ACTIVE_KEY,new Boolean(active));
	}
	/**
	 * When this canvas is not the tree root the guides are read from the root; a new Guides built
	 * here is stored through the overridden setValue, which also sends it to the root, so all
	 * pages under one root share it.
	 */
	public Guides getGuides() {
		Guides g;
		if (getRoot()!=this){
			SelectableObject s =(SelectableObject)getRoot();
			g = (Guides)s.getValue(VisualCanvas.GUIDES_KEY);
		}else{
			g = (Guides)getValue(VisualCanvas.GUIDES_KEY);
		}
		
		if (g==null){
			g = new Guides();
			g.setGrid(getGridSize(), getResolution());
			setValue(VisualCanvas.GUIDES_KEY,g);
		}
		
		return g;
	}
	/**
	 * Units are stored as an English unit name and parsed back here, with pixels as the default
	 * when nothing is stored.
	 */
	public int getUnits(){
		String s = (String)getValue(UNITS_KEY);
		if (s==null){return UnitConversion.PIXELS;}
		return UnitConversion.english.parseUnits(s);
	}
	public void setUnits(int i){
		setValue(UNITS_KEY,UnitConversion.english.getUnitsName(i));
	}
	/**
	 * Serialization is handed to the superclass data methods, which are the only fields written or
	 * read here.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
		super.writeObjectData(out);
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		super.readObjectData(in);
	}
	
	public VisualCanvas getCanvas(){return this;}
	public MeasuredDimension2D getGridSize() {
		Object obj = getValue("grid-size");
		// A plain Dimension stored under grid-size is treated as pixels.
		if (obj instanceof Dimension){
			obj = new MeasuredDimension2D(((Dimension)obj).getWidth(),((Dimension)obj).getHeight(),UnitConversion.PIXELS);
		}	
		MeasuredDimension2D s = (MeasuredDimension2D)obj;
		// The default grid follows the page units: half an inch, one centimetre, or 30 pixels or
		// points; these four units are the ones covered.
		if (s==null){
			// show a default grid size
			MeasuredDimension2D s2 = getDimension2D();
			if (s2.getUnits()==UnitConversion.INCHES)
				{return new MeasuredDimension2D(.5,.5,UnitConversion.INCHES);}
			else if (s2.getUnits()==UnitConversion.CENTIMETERS)
				{return new MeasuredDimension2D(1f,1f,UnitConversion.CENTIMETERS);}
			else if (s2.getUnits()==UnitConversion.PIXELS)
				{return new MeasuredDimension2D(30f,30f,UnitConversion.PIXELS);}
			else if (s2.getUnits()==UnitConversion.POINTS)
				{return new MeasuredDimension2D(30f,30f,UnitConversion.POINTS);}
		}
		return s;
	}
    public void setGridPermanent(boolean b) {
			setValue("grid-permanent",new Boolean(b));
	}
	public boolean isGridPermanent(){
		Boolean b = (Boolean)getValue("grid-permanent");
		if (b==null){return false;}
		return b.booleanValue();
	}
	/**
	 * Transient key remembering the snap state while the grid is hidden.
	 */
	private static final String GRID_SNAP_WAS_ON = "grid snap was on";
	/**
	 * Turning the grid on when it has never been set also switches snapping on; hiding it saves
	 * the current snap state and turns snapping off, and showing it again restores the saved state
	 * if one exists.
	 */
	public void setGridVisible(boolean b) {
		Boolean b2 = (Boolean)getValue("grid-visible");
		if (b && b2==null){
			getGuides().setGridSnapOn(true);
		}
		setValue("grid-visible",new Boolean(b));
		
		if (!b){
			setTransientValue(GRID_SNAP_WAS_ON,new Boolean(getGuides().isGridSnapOn()));
			getGuides().setGridSnapOn(false);
		}else{
			b2 = (Boolean)getTransientValue(GRID_SNAP_WAS_ON);
			if (b2!=null){
				getGuides().setGridSnapOn(b2.booleanValue());
			}
		}
	}
	public boolean isGridVisible(){
		Boolean b = (Boolean)getValue("grid-visible");
		if (b==null){return false;}
		return b.booleanValue();
	}
	public void setGridColor(Color c){
		setValue("grid-color",c);
	}
	public Color getGridColor(){
		Color c = (Color)getValue("grid-color");
		if (c==null){return Color.gray;}
		return c;
	}
	
	public String getXMLObjectType(){return "canvas";}
	/**
	 * Only another VisualCanvas is accepted; the cached thumbnails are marked stale afterwards
	 * because the page contents may have changed.
	 */
	public void assign(Object c){
		if (!(c instanceof VisualCanvas))
			{throw new IllegalArgumentException("Call to assign() was expecting a VisualCanvas, instead it received a "+c.getClass().getName()+".");}
		assignComponent((VisualComponent)c);
		clearThumbnails();
	}
	
	public boolean isConstrainingChildren(){
		Boolean b = (Boolean)getTransientValue(CONSTRAINING_CHILDREN_KEY);
		if (b==null){return false;}
		return b.booleanValue();
	}
	public boolean areRulersVisible(){
		Boolean b = (Boolean)getTransientValue(RULER_VISIBLE_KEY);
		if (b==null){return false;}
		return b.booleanValue();
	}
	/**
	 * Returns true when the requested state matches the state already stored, and false when it
	 * changes.
	 */
	public boolean setRulersVisible(boolean b){
		boolean old = areRulersVisible();
		setValue(RULER_VISIBLE_KEY,new Boolean(b));
		if (b==old){
			return true;
		}
		return false;
	}
	public boolean setConstrainingChildren(boolean b){
		return setTransientValue(CONSTRAINING_CHILDREN_KEY,new Boolean(b));
	}
	/**
	 * The lock is lifted while children load, because insert throws on a locked page, and the
	 * original lock state is restored at the end.
	 */
	public VisualCanvas(XMLTag tag, Hashtable resources){
		loadKeys(tag,resources);
		boolean locked = isLocked();
		setLocked(false);
		
		for (int i=0; i<tag.getTagCount(); i++){
			XMLTag t = tag.getTag(i);
			// Tags named child, in any letter case, become members; each is added without
			// centering so its stored position is kept, and a child that fails to load is printed
			// and skipped.
			if (t.getName().toLowerCase().equals("child")){
				try{
					VisualMember m = VisualMember.createVisualMember(t,resources);
					add(m,false);
					if (m instanceof VisualImage){
						((VisualImage)m).resampleCachedPreview(true);
					}
					
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		clearThumbnails();
		setLocked(locked);
	}

	public VisualCanvas(java.awt.Paint fill,int width, int height){
		this(fill,width,height,false);
	}
	/**
	 * A zero width or height falls back to 800 by 600.
	 */
	public VisualCanvas(java.awt.Paint fill,int width, int height,boolean backgroundActive){
		setFill(fill);
		setBackgroundFillActive(backgroundActive);
		if (width==0){width = 800;}
		if (height==0){height=600;}
		setSize(width,height);
	}
	/**
	 * A null rectangle flips about the whole page; the fill paint is always flipped, and children
	 * only when asked and when they are Flippable.
	 */
	public void flipHorizontal(Rectangle2D r,boolean flipChildrenToo) {
		if (isLocked()){return;}
		if (r==null){r = getBounds();}
		setFill(flipPaintHorizontal(getFill(),r));
		if (flipChildrenToo){
			for (int i=0; i<getChildCount(); i++){
				VisualMember m = (VisualMember)getChildAt(i);
				if (m instanceof Flippable){
					m.flipHorizontal(r);
				}
			}
		}
	}
	public void flipHorizontal(Rectangle2D r) {flipHorizontal(r,false);}
	public void flipVertical(Rectangle2D r,boolean flipChildrenToo) {
		if (isLocked()){return;}
		if (r==null){r = getBounds();}
		setFill(flipPaintVertical(getFill(),r));
		if (flipChildrenToo){
			for (int i=0; i<getChildCount(); i++){
				VisualMember m = (VisualMember)getChildAt(i);
				if (m instanceof Flippable){
					m.flipVertical(r);
				}
			}
		}
	}
	public void flipVertical(Rectangle2D r) {flipVertical(r,false);}
	public boolean equals(Object object) {
		if (!(object instanceof VisualCanvas)){return false;}
		if (object == this){return true;}
		if (!super.equals(object)){return false;}
		return true;
	}
	/**
	 * Builds a single member standing in for the page: an optional fill shape, an optional grid
	 * shape, then the children, grouped together.
	 */
	public VisualMember convertToVisualMember(boolean includeChildren){
		Vector objects = new Vector();
		
		// include this as a shape.
		
		VisualShape background = null;
		// if there are no children, there is no need to interfere
		// with the background fill, and if there are children,
		// but the background fill is white, it won't do anything
		
		if (isFillActive()){
			// The fill rectangle is skipped when children are included and the fill is white.
			if (!includeChildren || !getFill().equals(Color.white)){
				background = new VisualShape(getBounds(),true);
				background.setFill(getFill());
				background.setStrokeActive(false);
				objects.add(background);
			}
		}
		// add the grid, if it's visible
		VisualShape grids = null;
		
		if (isGridVisible()){
			grids = new VisualShape();
			grids.setStrokePaint(getGridColor());
			grids.setFillActive(false);
			grids.setStroke(new BasicStroke(1));
			float y = 0,x = 0;
			// The grid size is copied before conversion to pixels so the stored value keeps its
			// units; a negative size is made positive and anything under one pixel is raised to
			// one.
			MeasuredDimension2D d = (MeasuredDimension2D)getGridSize().clone();
			d.setUnits(UnitConversion.PIXELS,getResolution());
			if (d.width<0){d.width*=-1;}
			if (d.height<0){d.height*=-1;}
			if (d.width<1){d.width=1;}
			if (d.height<1){d.height=1;}
			int p=0;
			// Lines start one step in, so a 600-pixel height with a 30-pixel grid gives horizontal
			// lines at 30, 60 and so on up to 600; the path index p runs on across both loops.
			while(y<getHeight()){
				y+=d.getHeight();
				grids.addPath();
				grids.addPoint(p,0,y);
				grids.addPoint(p,getWidth(),y);
				p++;
			}
			while(x<getWidth()){
				x+=d.getWidth();
				grids.addPath();
				grids.addPoint(p,x,0);
				grids.addPoint(p,x,getHeight());
				p++;
			}
			objects.add(grids);
		}
		
		// add all the children
		for (int i=0; i<getChildCount(); i++){
			objects.add(getChildAt(i));
		}
		
		// if there is nothing to convert...
		if (objects.size()==0){return null;}
		
		// if there is only 1 member, just return that
		if (objects.size()==1){
			// A single member is returned as it is, without cloning, even if it is one of this
			// page's children.
			return (VisualMember)objects.get(0);
		}
		
		/* clone members that already have a parent; the background
		 * and grid shapes created here have none.
		 */
		 
		Object[] members = objects.toArray();
		// Children still have this canvas as parent, so they are cloned before grouping; the new
		// fill and grid shapes have no parent and are used directly.
		for (int i=0; i<members.length; i++){
			VisualMember m = (VisualMember)members[i];
			if (m.getParent()!=null){
				members[i] = m.clone();
			}	
		}
		// return the encapsulated result.
		return VisualGroup.group(members);
	}
	
	/**
	 * Each entry that assign leaves in children is replaced by a clone parented to the new canvas,
	 * and the old child is set back to vc as its parent so the source page keeps its own children.
	 */
	public VisualCanvas(VisualCanvas vc){
		assign(vc);
		if (children!=null){
			for (int i=0; i<children.size(); i++){
				VisualMember oldChild = (VisualMember)children.get(i);
				VisualMember newChild = (VisualMember)oldChild.clone();
				children.setElementAt(newChild,i);
				newChild.setParent(this);
				oldChild.setParent(vc);
			}
		}
		// The thumbnail cache entry is removed so the copy builds its own images.
		setTransientValue(THUMBNAIL_KEY,null);
	}

	public void scale(Rectangle2D originalRect,Rectangle2D newRect) {
		if (isLocked()){return;}
		// Scales by the ratio of the rectangles and rounds to the nearest pixel: a width of 800
		// scaled from 100 to 150 becomes 1200.
		setWidth((int)((getWidth()*newRect.getWidth()/originalRect.getWidth())+0.5));
		setHeight((int)((getHeight()*newRect.getHeight()/originalRect.getHeight())+0.5));
	}

	/**
	 * Throws on a locked page instead of silently ignoring the insert, and marks thumbnails stale
	 * after every insert.
	 */
	public void insert(javax.swing.tree.MutableTreeNode node,int index,boolean center){
		if (isLocked()){
			throw new IllegalArgumentException("This page is locked. You must unlock it to make changes.");
		}
		super.insert(node,index);
		if (center){
			VisualMember m = (VisualMember)node;
			center(m);
		}
		clearThumbnails();
	}
	
	/**
	 * Bounds are measured with getBounds(true) and the member is moved so its box is centred: on
	 * an 800x600 page, a 200x100 box at (10,20) moves by (290,230) to (300,250); getWidth()/2 is
	 * integer division, so odd sizes round down.
	 */
	public void center(VisualMember m){
		// measure the component's current dimensions
		Rectangle2D r = m.getBounds(true);
		
		float desiredX = (float)((getWidth()/2)-(r.getWidth()/2.0));
		float desiredY = (float)((getHeight()/2)-(r.getHeight()/2.0));
		
		// move the component into position
		m.translate(desiredX-r.getX(),desiredY-r.getY());
	}
	
	/**
	 * The two-argument insert and the one-argument add centre the new member; add(vm,false) keeps
	 * its position.
	 */
	public void insert(javax.swing.tree.MutableTreeNode node,int index){
		insert(node,index,true);
	}
	public void add(VisualMember vm){insert(vm,getChildCount(),true);}
	public void add(VisualMember vm,boolean center){insert(vm,getChildCount(),center);}
	

	
	
	public Rectangle getRectangle(){
		return new Rectangle(0,0,getWidth(),getHeight());
	}
	public Rectangle2D getBounds(){
		return getRectangle();
	}
	public java.awt.Shape getOutline(){
		return getBounds();
	}
	public Object clone(){
		return new VisualCanvas(this);
	}
	
	/**
	 * Ignored when the page is locked, which also applies to the sizing done by the constructors.
	 */
	public void setSize(int width, int height){
		if (isLocked()){return;}
		setWidth(width);
		setHeight(height);
	}
	
	public void setFill(java.awt.Paint paint) {
		setValue(VisualCanvas.FILL_KEY,paint);
	}
	public java.awt.Paint getFill(){
		java.awt.Paint p = (Paint)getValue(VisualCanvas.FILL_KEY);
		if (p==null){return Color.gray;}
		return p;
	}
	/**
	 * Resolution defaults to 72 and is the factor used in every unit conversion to pixels here.
	 */
	public double getResolution(){
		Number d = (Number)getValue(RESOLUTION_KEY);
		if (d == null){
			d = new Double(72d);
		}
		return d.doubleValue();
	}
	public void setResolution(double d){
		setValue(RESOLUTION_KEY,new Double(d));
	}
	/**
	 * A locked page refuses every child, and an unlocked one accepts only VisualMember nodes.
	 */
	public boolean canAcceptChild(TreeNode node) {
		if (isLocked()){return false;}
		if (node instanceof VisualMember){return true;}
		return false;
	}
	public boolean getAllowsChildren(){
		if (isLocked()){return false;}
		return true;
	}
	/**
	 * Width is stored as a Double and truncated to int here, falling back to 300; height falls
	 * back to 200.
	 */
	public int getWidth() {
		Number i = (Number)getValue(WIDTH_KEY);
		if (i!=null){return (int)i.doubleValue();}
		return 300;
	}
	
	public boolean supportsPreview(){return true;}
	public int getHeight() {
		Number i = (Number)getValue(HEIGHT_KEY);
		if (i!=null){return (int)i.doubleValue();}
		return 200;
	}
	public void setWidth(double width) {
		setValue(VisualCanvas.WIDTH_KEY,new Double(width));
	}
	/**
	 * Guides are redirected to the root when this canvas is not the root, so getGuides and this
	 * method read and write the same place.
	 */
	public boolean setValue(String key, Object value){
		if (key.equals(GUIDES_KEY) && getRoot()!=this){
			SelectableObject s =(SelectableObject)getRoot();
			return s.setValue(key,value);
		}else{
			return super.setValue(key,value);
		}
	}
	/**
	 * Reads the stored width and height directly, without the 300 by 200 defaults that getWidth
	 * and getHeight apply.
	 */
	public MeasuredDimension2D getDimension2D() {
		Number w = (Number)getValue(WIDTH_KEY);
		Number h = (Number)getValue(HEIGHT_KEY);
		return new MeasuredDimension2D(w.floatValue(),h.floatValue());
	
	}
	
	public void setDimensions2D(MeasuredDimension2D d) {
		// Works on a copy so the caller's dimension keeps its own units after conversion to pixels.
		d = (MeasuredDimension2D)d.clone();
		d.setUnits(UnitConversion.PIXELS,getResolution());
		setWidth(d.getWidth());
		setHeight(d.getHeight());
	}
	
	public void setHeight(double height) {
		setValue(VisualCanvas.HEIGHT_KEY,new Double(height));
	}
	
	/**
	 * An unset fill counts as active, unlike the background fill, which counts as inactive.
	 */
	public boolean isFillActive() {
		Boolean b = (Boolean)getValue(VisualCanvas.FILL_ACTIVE_KEY);
		if (b==null){return true;}
		return b.booleanValue();
	}
	public void setFillActive(boolean b) {
			setValue(VisualCanvas.FILL_ACTIVE_KEY,new Boolean(b));
	}
	
	/**
	 * One shared 1-pixel stroke for every grid drawn by any canvas.
	 */
	private static Stroke gridStroke = new BasicStroke(1);
	public void paint(Graphics g, boolean topleft, boolean paintChildren){
		Graphics2D g1 = (Graphics2D)g;
		RenderingHints oldHints = g1.getRenderingHints();
		
		// setRenderingHints replaces the caller's hints, so the control, image antialias and
		// resolution hints are copied back from oldHints afterwards, giving controls a false
		// default and image antialiasing its default value.
		g1.setRenderingHints(qualityHints);
		
		if (oldHints.get(KEY_INCLUDE_CONTROLS)!=null){
			g1.setRenderingHint(
				KEY_INCLUDE_CONTROLS,
				oldHints.get(KEY_INCLUDE_CONTROLS));
		}else{
			g1.setRenderingHint(
				KEY_INCLUDE_CONTROLS,
				VALUE_INCLUDE_CONTROLS_FALSE);
		}
		
		if (oldHints.get(VisualImage.KEY_ANTIALIAS_IMAGES)!=null){
			g1.setRenderingHint(
				VisualImage.KEY_ANTIALIAS_IMAGES,
				oldHints.get(VisualImage.KEY_ANTIALIAS_IMAGES));
		}else{
			g1.setRenderingHint(
				VisualImage.KEY_ANTIALIAS_IMAGES,
				VisualImage.VALUE_ANTIALIAS_IMAGES_DEFAULT);
		}

		if (oldHints.get(KEY_RESOLUTION)!=null){
			g1.setRenderingHint(KEY_RESOLUTION,oldHints.get(KEY_RESOLUTION));
		}
		
		// Background is painted first, then the page fill over it, then the grid, then the
		// children.
		if (isBackgroundFillActive()){
			Color bkgnd = getBackgroundFill();
			if (bkgnd!=null){
				g1.setPaint(bkgnd);
				g1.fillRect(0,0,getWidth(),getHeight());
			}
		}
		Paint paint = getFill();
		if (paint != null && isFillActive()){
			g1.setPaint(paint);
			g1.fillRect(0,0,getWidth(),getHeight());
		}
		// The grid is drawn when children are skipped, or when it is marked permanent.
		if (isGridVisible() && (!paintChildren || isGridPermanent())){
			g1.setStroke(gridStroke);
			g1.setColor(getGridColor());
			MeasuredDimension2D d = getDimension2D();
			MeasuredDimension2D s = (MeasuredDimension2D)getGridSize().clone();
			d.setUnits(UnitConversion.PIXELS,getResolution());
			s.setUnits(UnitConversion.PIXELS,getResolution());
			if (s.width<0){s.width*=-1;}
			if (s.height<0){s.height*=-1;}
			if (s.width<1){s.width=1;}
			if (s.height<1){s.height=1;}
			double pos=0;
			
			Line2D l = new Line2D.Float();
			// Lines include both edges: an 800-pixel width with a 30-pixel grid draws verticals at
			// 0, 30 and so on up to 780, 27 lines in all.
			while (pos<=d.width){
				l.setLine(pos,0,pos,d.height);
				g1.draw(l);
				pos+=s.width;
			}
			pos=0;
			while (pos<=d.height){
				l.setLine(0,pos,d.width,pos);
				g1.draw(l);
				pos+=s.height;
			}
		}
		if (paintChildren){
			// Children are painted from an array copy of the child list, in list order, so later
			// children appear on top.
			Object[] obj;
			if (children==null){obj = new Object[0];}
			else{obj = children.toArray();}
			for (int i=0; i<obj.length; i++){
				VisualMember m = (VisualMember)obj[i];
				m.paint(g,false);
			}
		}
	}
	public void paint(Graphics g, boolean topleft){
		paint(g,topleft,true);
	}
	
	
	/**
	 * Registers the canvas and its size with the JavaScript manager, then writes a full-size table
	 * that centres a div sized to the page, with each child exported inside it.
	 */
	public void exportHTML(BufferedWriter writer,String offset,ResourceManager rm,JavaScriptManager javaScript,StyleSheetManager style,Dimension d) throws IOException{
		String lf = System.getProperty("line.separator");
		javaScript.canvasSet();
		javaScript.setDimension(new Dimension(getWidth(),getHeight()));
		int scaleType = 3;
		if (scaleType==3){
		 	writer.write("\t"+"<table border=0 width=\"100%\" height=\"100%\" summary=\""+getName()+"\">"+lf);
		 	writer.write("\t"+"<tr>"+lf);
		 	writer.write("\t"+"<td align=\"center\" valign=\"middle\">"+lf);
		 	writer.write("\t"+"<div id=\"canvas\" style=\"position:relative; width:"+getWidth()+"; height:"+getHeight()+";\">"+lf);
		}else if (scaleType==4){
		 	writer.write("\t"+"<div id=\"canvas\" style=\"position:absolute; top:0%; left:0%; width:100%; height:100%;\">"+lf);
		}else{
		 	writer.write("\t"+"<div id=\"canvas\" style=\"position:relative; width:"+getWidth()+"; height:"+getHeight()+";\">"+lf);
		}
		 
		Dimension dim = new Dimension(getWidth(),getHeight());
		for (int i=0; i<getChildCount(); i++){
			VisualMember m = (VisualMember)getChildAt(i);
			// Children are exported with two more tabs of offset and the page size in dim, not the
			// d passed in.
			m.exportHTML(writer,offset+"\t\t",rm,javaScript,style,dim);
			
		}
		writer.write("\t"+"</div>"+lf);
		
		 if (scaleType==3){
		 	writer.write("\t"+"</td>"+lf);
		 	writer.write("\t"+"</tr>"+lf);
		 	writer.write("\t"+"</table>"+lf);
		 	
		}
	}
	/**
	 * Assumes the parent, when present, is a VisualCanvasGroup; the cast fails otherwise.
	 */
	public VisualCanvasGroup getCanvasGroup(){return (VisualCanvasGroup)getParent();}
}
