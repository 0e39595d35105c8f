package com.t4l.visual;

import com.t4l.awt.Fillable;
import com.t4l.awt.HasMultipleFills;
import com.t4l.awt.HasMultipleStrokes;
import com.t4l.awt.HasOptionalFill;
import com.t4l.awt.HasStroke;
import com.t4l.xml.XMLTag;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

/**
 * The visual group of shapes that act along various paradigms
 * @see Fillable
 * @see Optional
 * @see HasMultipleFills
 * @see HasMultipleStrokes
 */
class VisualShapeGroup extends VisualFillableGroup implements HasOptionalFill, HasMultipleStrokes {
    /**
     * The ID associated with this version of the object for serialization.
     * Update this number if the byte stream changes.
     */
    public static final long serialVersionUID = -345128L;

    /**
     * Stores if all members in this group have the same setting for each of the
     * VisualShapeGroups's properties
     */
    boolean strokePaintEqual = false, strokeEqual = false, strokeActiveEqual = false, fillActiveEqual = false, fillEqual = false;

    /**
     * Method used when loading to search through this group and recompute the properties
     */
    private void proofVisualShapeProperties() {
    	// An empty group returns before the flags are reset, so they keep their current values.
    	if (children.size() == 0) return;
    	strokePaintEqual = false;       // equal stroke paints
    	strokeEqual = false;            // equal strokes
    	strokeActiveEqual = false;      // equal strokeActive settings
    	fillActiveEqual = false;        // equal fillActive settings
    	fillEqual = false;              // equal fill settings
                
    	VisualMember member = (VisualMember) children.get(0);
    	// A nested group counts as uniform only if its own five flags are all true. Members with
    	// multiple fills or strokes always make the group non-uniform.
    	if (member instanceof VisualShapeGroup) {
    		VisualShapeGroup vsg = (VisualShapeGroup) member;
    		if (!vsg.strokePaintEqual || !vsg.strokeEqual ||
    				!vsg.strokeActiveEqual || !vsg.fillActiveEqual ||
    				!vsg.fillEqual)
    			return;
    	}
    	else if (member instanceof HasMultipleFills || member instanceof HasMultipleStrokes)
    		return;
                
    	// Every child must implement HasStroke, HasOptionalFill and Fillable, or these casts
    	// throw. The first child's values are the reference.
    	boolean mStrokeActive = ((HasStroke) member).isStrokeActive();
    	boolean fillActive = ((HasOptionalFill) member).isFillActive();
    	Paint fillPaint = ((Fillable) member).getFill();
    	Stroke stroke = ((HasStroke) member).getStroke();
    	Paint strokePaint = ((HasStroke) member).getStrokePaint();

    	for (int i = 1; i < children.size(); i++) {
    		member = (VisualMember) children.get(i);
    		// Later children call equals on their own fill, stroke and stroke paint, so those must
    		// be non-null. Any mismatch leaves every flag false.
    		if (((HasStroke) member).isStrokeActive() != mStrokeActive ||
    				((HasOptionalFill) member).isFillActive() != fillActive ||
    				!((Fillable) member).getFill().equals(fillPaint) ||
    				!((HasStroke) member).getStroke().equals(stroke) ||
    				!((HasStroke) member).getStrokePaint().equals(strokePaint))
    			return;

    		if (member instanceof VisualShapeGroup) {
    			VisualShapeGroup vsg = (VisualShapeGroup) member;
    			if (vsg.strokePaintEqual == false || vsg.strokeEqual == false ||
    					vsg.strokeActiveEqual == false || vsg.fillActiveEqual == false ||
    					vsg.fillEqual == false)
    				return;
    		}
    		else if (member instanceof HasMultipleFills || member instanceof HasMultipleStrokes)
    			return;
    	}

        // This is reached only when every child matched the first one, so all flags turn on
        // together.
        strokePaintEqual = true;
        strokeEqual = true;
        strokeActiveEqual = true;
        fillActiveEqual = true;
        fillEqual = true;
    }
    
    /**
     * This is the XML loader for the visual shape groups. 
     * It is a very simple function which basically goes through and
     * loads each object based on the tag type.
     * @param members the visual members to add to the group
     */
    public VisualShapeGroup(Object[] members, XMLTag t, Hashtable t2) {
    	super(members, t, t2);
        proofVisualShapeProperties();
    }
    
    /**
     * This is the clone constructor used to make deep distinct copies
     * @see clone
     */
    public VisualShapeGroup(VisualShapeGroup source) {
    	super(source);
    }
    
    /**
     * Defines the assignment method
     * @param source the source to copy
     * @see assign
     */
    public void assign(Object source) {
    	super.assign(source);
    	// Another VisualShapeGroup's flags are copied as they are; any other source triggers a
    	// fresh comparison of the children.
    	if (source instanceof VisualShapeGroup) {
    		VisualShapeGroup vsg = (VisualShapeGroup) source;
    		fillEqual = vsg.fillEqual;
    		strokeEqual = vsg.strokeEqual;
    		strokePaintEqual = vsg.strokePaintEqual;
    		strokeActiveEqual = vsg.strokeActiveEqual;
    		fillActiveEqual = vsg.fillActiveEqual;
    	}
    	else
    		proofVisualShapeProperties();
    }
    
    /**
     * Clones the vector shape by doing a deep distinct copy
     * @return a deep clone
     */
    public Object clone() {
    	return new VisualShapeGroup(this);
    }
        
    /**
     * Determines if the fill for this shape will be rendered
     * @return true if the fill is to be rendered, false otherwise
     */
    public boolean isFillActive() {
        // These getters read the last child; the value is shared by all children only when the
        // matching flag is true.
        return ((HasOptionalFill)getChildAt(getChildCount()-1)).isFillActive();
    }
    
    /**
     * Sets the visability of the fill for this shape
     * @param draw true if the polygon is to be filled, false otherwise
     * @see HasOptionalFill
     */
    public void setFillActive(boolean draw) {
    	for (int i = 0; i < getChildCount(); i++)
    		((HasOptionalFill)getChildAt(i)).setFillActive(draw);

        // Every child now holds the same value, so this one flag becomes true without a full
        // recheck.
        fillActiveEqual = true;
        clearCachedInfo();
    }
    
    /**
     * Paints the members children
     * @param g2D the graphics to draw with
     * @param left true if the coordinates are not to conform to the parents center, false otherwise
     * @param preview true if the members are to be rendered without hidden elements, false otherwise
     */
    public void paintMemberChildren(Graphics g2D, boolean left, boolean preview) {
    	// This path is taken only when all five flags hold. It paints the group outline once with
    	// the last child's fill and stroke, not each child.
    	if (fillEqual && strokeActiveEqual && strokeEqual && strokePaintEqual && fillActiveEqual) {
            Shape c = this.getOutline();
            Graphics2D g2DD = (Graphics2D)g2D;
            double x = 0;
            double y = 0;
            // With left, the outline's integer bounds move to the origin. For example, bounds at
            // (40,25) translate by (-40,-25).
            if(left) {
            	Rectangle2D rect = c.getBounds();
            	x = -rect.getX();
            	y = -rect.getY();
            }
            g2DD.translate(x,y);
            // The fill is drawn before the stroke, so the outline lies on top of it.
            if(isFillActive()) {
            	g2DD.setPaint(getFill());
            	g2DD.fill(c);
            }
            if(isStrokeActive()) {
            	g2DD.setStroke(getStroke());
            	g2DD.setPaint(getStrokePaint());
            	g2DD.draw(c);
            }
            // Undoes the translation so the caller's Graphics is left as it was given.
            g2DD.translate(-x,-y);
            return;
    	}
    	super.paintMemberChildren(g2D, left, preview);
    }
    
    /**
     * Returns the paint of the outline
     * @return the outline paint
     * @see HasMultipleStrokes
     */
    public Paint getStrokePaint() {
        return ((HasStroke)getChildAt(getChildCount()-1)).getStrokePaint();
    }

    /**
     * Returns the stroke properties
     * of this shape
     * @return the stroke properties
     * @see Stroke
     * @see HasMultipleStrokes
     */
    public Stroke getStroke() {
        return ((HasStroke)getChildAt(getChildCount()-1)).getStroke();
    }

    /**
     * Determines if the outline properties for this 
     * shape is to be rendered
     * @return true if the outline is to be rendered, false otherwise
     * @see Optional
     */
    public boolean isStrokeActive() {
        return ((HasStroke)getChildAt(getChildCount()-1)).isStrokeActive();
    }

    /**
     * Sets the color of the outline
     * @param the new paint for the outline
     * @see Paint
     * @see HasMultipleStrokes
     */
    public void setStrokePaint(Paint outline) {
    	for (int i = 0; i < getChildCount(); i++)
    		((HasStroke)getChildAt(i)).setStrokePaint(outline);

        strokePaintEqual = true;
    }

    /**
     * Sets the stroke 
     * properties of this shape
     * @param stroke the new stroke properties
     * @see BasicStroke
     * @see HasMultipleStrokes
     */
    public void setStroke(Stroke stroke) {
    	for (int i = 0; i < getChildCount(); i++)
    		((HasStroke)getChildAt(i)).setStroke(stroke);

        strokeEqual = true;
        clearCachedInfo();
    }

    /**
     * Determines if the outline for this shape
     * will be rendered
     * @see Optional
     */
    public void setStrokeActive(boolean active) {
    	for (int i = 0; i < getChildCount(); i++)
    		((HasStroke)getChildAt(i)).setStrokeActive(active);

        strokeActiveEqual = true;
        clearCachedInfo();
    }
    
    /**
     * Sets the fill for this member
     * @param fill the paint for the shape
     * @see Paint
     * @see Fillable
     */
    public void setFill(Paint fill) {
    	// The fill is passed to the superclass, then recorded as uniform.
    	super.setFill(fill);
    	fillEqual = true;
    }
    
    /**
     * Gets the stroked shape
     * @return the shape
     * @see Shape
     */
    public Shape getStrokedShape() {
        // The last child's stroke is applied to the whole member outline.
        return getStroke().createStrokedShape(getMemberOutline());
    }
}
