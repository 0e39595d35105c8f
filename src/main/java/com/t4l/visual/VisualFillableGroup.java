package com.t4l.visual;

import com.t4l.awt.Fillable;
import com.t4l.awt.HasMultipleFills;
import com.t4l.xml.XMLTag;

import java.awt.Paint;
import java.util.Hashtable;

/**
 * A group of Fillable objects.
 */
class VisualFillableGroup extends VisualGroup implements HasMultipleFills {
    public static final long serialVersionUID = -345122L;

    /**
     * Construct from an XMLTag.
     */
    public VisualFillableGroup(Object[] points, XMLTag tag,
    Hashtable resources) {
        super(points, tag, resources);
    }

    /**
     * Create a copy.
     */
    public VisualFillableGroup(VisualFillableGroup g) {
        super(g);
    }

    /**
     * Create a copy.
     */
    public Object clone() {
        return new VisualFillableGroup(this);
    }

    /**
     * Set the color of all dependants with color.
     */
    public void setFill(Paint p) {
        // Every child must be Fillable, or the cast throws.
        for(int q=0;q<getChildCount();q++) {
            ((Fillable)getChildAt(q)).setFill(p);
        }
    }

    /**
     * Return the fill of the last dependant.
     */
    public Paint getFill() {
        // Reads only the last child, so the group must have at least one child.
        return ((Fillable)getChildAt(getChildCount()-1)).getFill();
    }
}
