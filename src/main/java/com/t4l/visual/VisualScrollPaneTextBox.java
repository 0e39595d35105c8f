package com.t4l.visual;

import com.t4l.awt.BackgroundFillable;
import com.t4l.awt.Fillable;
import com.t4l.awt.HasFont;
import com.t4l.awt.HasMultipleFills;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.StyledTextBox;
import com.t4l.html.JavaScriptManager;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;
import com.t4l.text.HasAttributedString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.AttributedString;

import javax.swing.text.StyleConstants;

/**
 * Special Visual container for VisualTextBoxes which changes set properties and methods
 *
 */
class VisualScrollPaneTextBox extends VisualScrollPane implements Fillable, BackgroundFillable, HasAttributedString, HasFont, HasMultipleFills {
    /**
     * Clones the vector image object
     * @return a deep clone
     */
    public Object clone() {
        return new VisualScrollPaneTextBox(this);
    }
    
    /**
     * This is the clone constructor used to make distinct copies
     * @param source the pane to copy
     */
    public VisualScrollPaneTextBox(VisualScrollPaneTextBox source) {
        super(source);
	}

	/**
     * Creates the panel and 
     * identifies the child member contained in this class
     */
    public VisualScrollPaneTextBox(VisualTextBox child, boolean horiz, boolean vert) {
        // The horiz argument is not passed on: the horizontal scroll bar is always false, and only
        // vert reaches the pane.
        super(child, false, vert);
        // The super setters copy the child's background onto the pane only; this class's overrides
        // would push the same values back into the child.
        super.setBackgroundFillActive(child.isBackgroundFillActive());
        super.setBackgroundFill(child.getBackgroundFill());
    }
    
    /**
     * Creates the panel and 
     * identifies the child member contained in this class
     */
    public VisualScrollPaneTextBox(VisualTextBox child, boolean vert) {
        super(child, false, vert);
        super.setBackgroundFillActive(child.isBackgroundFillActive());
        super.setBackgroundFill(child.getBackgroundFill());
    }
    
    /**
     * Gets the fill for this member
     * @return the Paint of the member
     * @see Fillable
     */
    public Paint getFill() {
        // Every delegating member assumes child 0 exists and is a VisualTextBox; otherwise the
        // cast throws.
        return ((VisualTextBox)getChildAt(0)).getFill();
    }
    
    /**
     * Sets the fill for this member
     * @param fill the paint for the shape
     * @see Paint
     * @see Fillable
     */
    public void setFill(Paint fill) {
        ((VisualTextBox)getChildAt(0)).setFill(fill);
    }
    
    /**
     * Sets the background fill for this member
     * @param fill the paint for the shape
     * @see Paint
     * @see BackgroundFillable
     */
    public void setBackgroundFill(Color fill) {
        // The pane and the text box get the same background, so the value exportHTML reads from
        // the pane matches what the box paints.
        super.setBackgroundFill(fill);
        ((VisualTextBox)getChildAt(0)).setBackgroundFill(fill);
    }
    
    /**
     * Sets the background fill property for this member
     * @param active true if the fill will affect this member, false otherwise
     * @see BackgroundFillable
     */
    public void setBackgroundFillActive(boolean active) {
        super.setBackgroundFillActive(active);
        ((VisualTextBox)getChildAt(0)).setBackgroundFillActive(active);
    }
    
    /**
     * Returns the attributed string
     * @return the internal attributed string
     */
    public AttributedString getAttributedString() {
        return ((VisualTextBox)getChildAt(0)).getAttributedString();
    }
        
    /**
     * Gets the font of the member
     * @return the current font
     * @see Font
     * @see HasFont
     */
    public Font getFont() {
        return ((VisualTextBox)getChildAt(0)).getFont();
    }
    
    /**
     * Sets the font of the member
     * @param font the new font
     * @see Font
     * @see HasFont
     */
    public void setFont(Font font) {
        ((VisualTextBox)getChildAt(0)).setFont(font);
    }

    /**
     * Sets the fonts of the selected text to be bold or not
     * @param bold true if text should be bold
     * @see HasFont
     */
    public void setFontBold(boolean bold) {
        ((VisualTextBox)getChildAt(0)).setFontBold(bold);
    }
    
    /**
     * Sets the fonts of the selected text to be italic or not
     * @param italic true if text should be italic
     * @see HasFont
     */
    public void setFontItalic(boolean italic) {
        ((VisualTextBox)getChildAt(0)).setFontItalic(italic);
    }
    
    /**
     * Sets the fonts of the selected text to the face name
     * @param name the name of the font
     * @see HasFont
     */
    public void setFontName(String name) {
        ((VisualTextBox)getChildAt(0)).setFontName(name);
    }

    /**
     * Sets the fonts of the selected text to the size
     * @param size the size of the font
     * @see HasFont
     */
    public void setFontSize(float size) {
        ((VisualTextBox)getChildAt(0)).setFontSize(size);
    }

    /**
     * Sets the selectability of this member and causes the member to draw its marker
     * @param selected true if it is to draw its bounding box selected, false otherwise
     * @see Selectable
     */
    public synchronized void setSelected(boolean selected) {
        // Deselecting first stops editing and resets the text selection to -1,-1, so a hidden
        // caret or selection does not carry over.
        if(!selected) {
            ((VisualTextBox)getChildAt(0)).setEditing(false);
            ((VisualTextBox)getChildAt(0)).setSelection(-1,-1);
        }
        super.setSelected(selected);
    }
    
    
    /**
     * Exports this object to an HTML file and saves associated binary files to the resource manager
     * @param out the resource to write to
     * @param leader the spaces that start the line
     * @param resources the manager of additional binary resources
     * @param scripts the java scripts for this page
     * @param styles the cascading style sheet for this page
     * @param resolution the size of the image to write or the desired max size of an image
     */
    public void exportHTML(BufferedWriter out, String leader, ResourceManager resources, JavaScriptManager scripts, StyleSheetManager styles, Dimension resolution) throws IOException {
        VisualTextBox vbox = ((VisualTextBox)getChildAt(0));
        
        scripts.textSet();
        
        Rectangle2D osize = getBounds();        
        String sizeID = this.getName();
        // An unnamed pane falls back to a fixed base; addUniqueResource returns the name used as
        // the div id.
        if(sizeID==null || sizeID.length()==0) sizeID = "visualtextbox";
        String name = resources.addUniqueResource(sizeID, null);
        VisualCanvas can = getCanvas();
        Rectangle2D csize = can.getBounds();
        
        // Position and size are percentages of the canvas, truncated by the int cast. For example,
        // y 150 on a canvas 600 high gives top 25, and a width ratio of 0.333 gives 33.
        int top = (int)(100*(osize.getY() / csize.getHeight()));
        int left = (int)(100*(osize.getX() / csize.getWidth()));
        int width = (int)(100*(osize.getWidth() / csize.getWidth()));
        int height = (int)(100*(osize.getHeight() / csize.getHeight()));
                
        String bg = "";
        if(isBackgroundFillActive()) {
            Paint sfill = getBackgroundFill();
            // The background fill must be a Color, or this cast throws ClassCastException.
            String s = MiscAWT.RGBtoHex((Color)sfill);
            bg = new StringBuffer(" background-color:#").append(s).append(";").toString();
        }
        
        String scroller = " overflow: hidden;";
        // Content is clipped unless the vertical scroll bar is visible, in which case the browser
        // may scroll.
        if(isVerticalScrollBarVisible())
            scroller = " overflow: auto;";
        
        String align = "left";
        int salign = vbox.getAlignment();
        if(salign == StyleConstants.ALIGN_CENTER) align = "center";
        else if(salign == StyleConstants.ALIGN_JUSTIFIED) align = "justify";
        else if(salign == StyleConstants.ALIGN_RIGHT) align = "right";       
        
        out.write("\n");
        // The div carries the overflow, background and alignment styles, and is absolutely placed
        // with the percentages above.
        out.write(new StringBuffer(String.valueOf(leader)).append("<div id=\"").append(name).append("\" style=\"").append(scroller).append(bg).append(" text-align: ").append(align).append(" ; ").append("position:absolute; top:").append(top).append("%; left:").append(left).append("%; width:").append(width).append("%; height:").append(height).append("%;\">\n").toString());
        VisualTextBox temp = vbox;
        // Link IDs are resolved on the live box before clone(), so the copy is taken after
        // resolution.
        temp.resolveLinkIDs();
        // Navigation links are resolved on the result of clone(), not on vbox.textBox itself.
        StyledTextBox nbox = (StyledTextBox)vbox.textBox.clone();
        VisualCanvasGroup cp = null;
        // Navigation links are resolved only when the canvas sits directly inside a
        // VisualCanvasGroup.
        if(can.getParent() instanceof VisualCanvasGroup)
            cp = (VisualCanvasGroup)can.getParent();
        if(cp!=null) nbox.resolveNavigationLinks(cp, can);
        nbox.exportHTML(out, leader, styles, resources);
        out.write(new StringBuffer(String.valueOf(leader)).append("</div>\n").toString());
        out.write("\n");
    }
}
