package com.t4l.visual;

import com.t4l.awt.Fillable;
import com.t4l.awt.HasFont;
import com.t4l.xml.XMLTag;

import java.awt.Font;
import java.util.Hashtable;

/**
 * The visual group of text primitives
 */
class VisualTextGroup extends VisualFillableGroup implements Fillable, HasFont {
    /**
     * The ID associated with this version of the object for serialization.
     * Update this number if the byte stream changes.
     */
    public static final long serialVersionUID = -345124L;

	/**
     * This is the XML loader for the visual text groups. 
     * It is a very simple function which basically goes through and
     * loads each object based on the tag type.
     * @param members the visual members to add to the group
     */
    public VisualTextGroup(Object[] members, XMLTag t, Hashtable t2) {
    	super(members, t, t2);
    }

    /**
     * This is the clone constructor used to make deep distinct copies
     * @see clone
     */
    public VisualTextGroup(VisualTextGroup source) {
    	super(source);
    }
    
    /**
     * Clones the vector text group by doing a deep distinct copy
     * @return a deep clone
     */
    public Object clone() {
    	return new VisualTextGroup(this);
    }
    
    /**
     * Sets the font of each member
     * @param font the new font
     * @see Font
     */
    public void setFont(Font font) {
    	// Every child must implement HasFont. An empty group only clears the cache.
    	for (int i = 0; i < getChildCount(); i++)
    		((HasFont)getChildAt(i)).setFont(font);
        // The cache is cleared once, after every child has the new font.
        clearCachedInfo();
    }

    /**
     * Gets the font for the last member
     * @return the font for the last member
     * @see Font
     */
    public Font getFont() {
        // Children may hold different fonts after edits made elsewhere, so this reports only the
        // last child's font.
        if (getChildCount() == 0)
            return null;
        return ((HasFont)getChildAt(getChildCount()-1)).getFont();
    }

    /**
     * Sets the font of each member
     * @param face the face name for the font
     * @see HasFont
     */
    public void setFontName(String face) {
    	for (int i = 0; i < getChildCount(); i++)
    		((HasFont)getChildAt(i)).setFontName(face);
        // As with setFont, every child changes first, then the cache is cleared once.
        clearCachedInfo();
    }

    /**
     * Sets the font size of each member
     * @param size the size of the font
     * @see HasFont
     */
    public void setFontSize(float size) {
    	for (int i = 0; i < getChildCount(); i++)
    		((HasFont)getChildAt(i)).setFontSize(size);
        clearCachedInfo();
    }

    /**
     * Sets the font of each of the members to be bold or not
     * @param bold true if the font is to be bold
     * @see HasFont
     */
    public void setFontBold(boolean bold) {
    	for (int i = 0; i < getChildCount(); i++)
    		((HasFont)getChildAt(i)).setFontBold(bold);
        clearCachedInfo();
    }
    
    /**
     * Sets the font of each of the member to be italic or not
     * @param italic true if the font is to be italic
     * @see HasFont
     */
    public void setFontItalic(boolean italic) {
    	for (int i = 0; i < getChildCount(); i++)
    		((HasFont)getChildAt(i)).setFontItalic(italic);
        clearCachedInfo();
    }

}
