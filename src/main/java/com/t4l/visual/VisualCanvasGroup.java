/*
 * A tree node holding VisualCanvas leaves and nested VisualCanvasGroup nodes (chapters), which it
 * builds from XML, deep-copies and walks as one flat, depth-first sequence of canvases.
 * getCanvasCount and getCanvas both recurse through nested groups and together define the
 * flattened order. The index-of, next, previous, first and last methods work in that order. The
 * acceptsGroups flag is read only by canAcceptChild; the XML constructor adds nested chapters
 * whatever its value. cache, uncache and clearThumbnails forward to every canvas at any depth
 * below this node.
 */
package com.t4l.visual;

import com.t4l.doc.Assignable;
import com.t4l.tree.VectorSelectableNode;
import com.t4l.xml.XMLTag;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A group of Canvas objects.
 */
public class VisualCanvasGroup extends VectorSelectableNode implements Assignable {
    /**
     * Stays false for groups built from XML or by the no-argument path, so those refuse nested
     * groups in canAcceptChild even when they already contain some.
     */
    boolean acceptsGroups = false;

    public VisualCanvasGroup(boolean acceptsCanvasGroups) {
        this.acceptsGroups = acceptsCanvasGroups;
    }

    public void clearThumbnails() {
        // getCanvases flattens nested groups, so thumbnails are cleared at every depth; each
        // getCanvas call inside it rescans from the first child.
        VisualCanvas[] canvases = getCanvases();
        for(int q=0;q<canvases.length;q++) {
            canvases[q].clearThumbnails();
        }
    }

    public void cache() {
        for(int q=0;q<getChildCount();q++) {
            Object o = this.getChildAt(q);
            // Children that are neither canvases nor groups are silently skipped here, whereas
            // getCanvasCount and getCanvas throw on them.
            if(o instanceof VisualCanvas) {
                ((VisualCanvas)o).cache();
            } else if(o instanceof VisualCanvasGroup) {
                ((VisualCanvasGroup)o).cache();
            }
        }
    }

    public void uncache() {
        for(int q=0;q<getChildCount();q++) {
            Object o = this.getChildAt(q);
            if(o instanceof VisualCanvas) {
                ((VisualCanvas)o).uncache();
            } else if(o instanceof VisualCanvasGroup) {
                ((VisualCanvasGroup)o).uncache();
            }
        }
    }

    /**
     * Construct VisualCanvasGroup from an XMLTag.
     */
    public VisualCanvasGroup(XMLTag tag, Hashtable resources) {
        loadKeys(tag, resources);
        // Create children.
        for(int q=0;q<tag.getTagCount();q++) {
            XMLTag t = tag.getTag(q);
            // The tag name is matched case-insensitively, but the type values below are compared
            // case-sensitively; tags not named "child" are not turned into children by this loop.
            if(t.getName().toLowerCase().equals("child")) {
                String type = t.getTag("type").getValue();
                // A "chapter" recurses through this same constructor, so nesting of any depth is
                // read.
                if(type.equals("chapter")) {
                    add(new VisualCanvasGroup(t, resources));
                } else if(type.equals("canvas")) {
                    add(new VisualCanvas(t, resources));
                } else {
                    throw new IllegalArgumentException("Unexpected child " +
                        "type in the this chapter: \"" + type + "\"");
                }
            }
        }
    }

    /**
     * Returns "chapter".
     */
    public String getXMLObjectType() {
        return "chapter";
    }

    /**
     * Count the number of canvases we had.
     */
    public int getCanvasCount() {
        // Nested groups add their own recursive totals, so only leaf canvases are counted: two
        // canvases plus a subgroup holding three gives 5, and an empty group gives 0.
        int sum = 0;
        for(int q=0;q<getChildCount();q++) {
            Object o = this.getChildAt(q);
            if(o instanceof VisualCanvasGroup) {
                sum += ((VisualCanvasGroup)o).getCanvasCount();
            } else if(o instanceof VisualCanvas) {
                sum++;
            } else {
                throw new RuntimeException("The child at index " + q +
                    " of this CanvasGroup (" + toString() + ") was not a " +
                    "CanvasGroup or a VisualCanvas.  It was a " +
                    "\"" + o.getClass().getName() + "\"");
            }
        }
        return sum;
    }

    /**
     * Create an array of all of our dependants.
     */
    public VisualCanvas[] getAllCanvases() {
        int num = getCanvasCount();
        // Unlike getCanvases, an empty group yields null here rather than a zero-length array.
        if(num <= 0) return null;
        VisualCanvas[] canvases = new VisualCanvas[num];
        for(int q=0;q<num;q++) {
            canvases[q] = getCanvas(q);
        }
        return canvases;
    }

    /**
     * Retrieve the given canvas.
     *
     * @see getAllCanvases()
     */
    public VisualCanvas getCanvas(int i) {
        // i is reduced as earlier children are skipped, so it stays relative to the current child.
        // With children [A, G(B,C), D]: i=2 passes A (i=1), then G has 2 canvases and 1<2, so
        // G.getCanvas(1) returns C; i=3 passes A (2), skips G (0), and returns D.
        for(int q=0;q<getChildCount();q++) {
            Object o = this.getChildAt(q);
            // At i==0 a nested group answers with its own first canvas, which is null when that
            // group holds no canvases.
            if(i==0) {
                if(o instanceof VisualCanvasGroup) {
                    return ((VisualCanvasGroup)o).getCanvas(0);
                } else if(o instanceof VisualCanvas) {
                    return (VisualCanvas)o;
                } else {
                    throw new RuntimeException("The child at index " + q +
                        " of this CanvasGroup (" + toString() + ") was not a " +
                        "CanvasGroup or a VisualCanvas.  It was a " +
                        "\"" + o.getClass().getName() + "\"");
                }
            } else {
                if(o instanceof VisualCanvasGroup) {
                    int z = ((VisualCanvasGroup)o).getCanvasCount();
                    if(i<z) {
                        return ((VisualCanvasGroup)o).getCanvas(i);
                    } else {
                        i -= z;
                    }
                } else if(o instanceof VisualCanvas) {
                    i--;
                } else {
                    throw new RuntimeException("The child at index " + q +
                        " of this CanvasGroup (" + toString() + ") was not a " +
                        "CanvasGroup or a VisualCanvas.  It was a " +
                        "\"" + o.getClass().getName() + "\"");
                }
            }
        }
        // Reached when the index is at or past getCanvasCount(), including every index on an empty
        // group.
        return null;
    }

    /**
     * Determine whether the objects are equal.
     */
    public boolean equals(Object obj) {
        // Children are compared pairwise, in order, through their own equals; acceptsGroups and
        // whatever assignValues copies are not compared.
        if(!(obj instanceof VisualCanvasGroup)) return false;
        if(obj==this) return true;
        VisualCanvasGroup cg = (VisualCanvasGroup)obj;
        if(cg.getChildCount()!=getChildCount()) return false;
        for(int q=0;q<cg.getChildCount();q++) {
            if(!cg.getChildAt(q).equals(getChildAt(q))) return false;
        }
        return true;
    }

    /**
     * Create copy.
     */
    public VisualCanvasGroup(VisualCanvasGroup cg) {
        // The no-argument super constructor runs first, then assign fills this node from cg.
        assign(cg);
    }

    /**
     * @see com.t4l.doc.Assignable
     */
    public void assign(Object obj) {
        // A null argument fails this test and then throws NullPointerException while the message
        // is built.
        if(!(obj instanceof VisualCanvasGroup)) {
            throw new IllegalArgumentException("Illegal attempt to assign a " +
                "VisualCanvasGroup from a " + obj.getClass().getName() + ".");
        }
        VisualCanvasGroup cg = (VisualCanvasGroup)obj;
        acceptsGroups = cg.acceptsGroups;
        // Existing children are dropped first so assign replaces rather than appends; each source
        // child's clone() result is inserted at the same index.
        children.clear();
        for(int q=0;q<cg.getChildCount();q++) {
            this.insert((MutableTreeNode)
                ((VectorSelectableNode)cg.getChildAt(q)).clone(), q);
        }
        assignValues(cg);
    }

    /**
     * @see javax.swing.tree.TreeNode
     */
    public boolean getAllowsChildren() {
        return true;
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        return new VisualCanvasGroup(this);
    }

    /**
     * Returns whether this canvasgroup can store canvasgroups.
     */
    public boolean acceptsCanvasGroups() {
        return acceptsGroups;
    }

    public void setAcceptsCanvasGroups(boolean b) {
        acceptsGroups = b;
    }

    /**
     * @see javax.swing.tree.MutableTreeNode
     */
    public boolean canAcceptChild(TreeNode n) {
        // Canvases are always accepted, groups only while acceptsGroups is true, and any other
        // node is refused.
        if(n instanceof VisualCanvas) return true;
        if(n instanceof VisualCanvasGroup) {
            if(acceptsCanvasGroups()) return true;
            else return false;
        } else {
            return false;
        }
    }

    /**
     * Return the index of the given canvas in this group.
     */
    public int getIndexOfCanvas(VisualCanvas v) {
        // Both getCanvasCount and getCanvas rescan the tree on every pass, so the cost grows
        // roughly with the square of the canvas count; matching is by identity, not equals.
        for(int q=0;q<getCanvasCount();q++) {
            if(getCanvas(q)==v) return q;
        }
        return -1;
    }

    /**
     * Return the next canvas in this group.
     */
    public VisualCanvas getNextCanvas(VisualCanvas v) {
        int i = getIndexOfCanvas(v);
        if(i==-1) throw new IllegalArgumentException("The Canvas wasnt " +
            "a child of this group");
        // Navigation wraps around: with three canvases, the one at index 2 is followed by the one
        // at index 0.
        if(i==getCanvasCount()-1) return getCanvas(0);
        return getCanvas(i+1);
    }

    /**
     * Return the previous canvas in this group.
     */
    public VisualCanvas getPreviousCanvas(VisualCanvas v) {
        int i = getIndexOfCanvas(v);
        if(i==-1) throw new IllegalArgumentException("The Canvas wasnt " +
            "a child of this group");
        // Wraps the other way: the first canvas is preceded by the last.
        if(i==0) return getCanvas(getCanvasCount()-1);
        return getCanvas(i-1);
    }

    /**
     * Return the first canvas in this group.
     */
    public VisualCanvas getFirstCanvas() {
        return getCanvas(0);
    }

    /**
     * Return the last canvas in this group.
     */
    public VisualCanvas getLastCanvas() {
        // With no canvases this asks for index -1, for which getCanvas returns null.
        return getCanvas(getCanvasCount()-1);
    }

    /**
     * Recursively get all canvases in this group.
     */
    public VisualCanvas[] getCanvases() {
        // Zero canvases give an empty array here, not null.
        VisualCanvas[] canvases = new VisualCanvas[getCanvasCount()];
        for(int q=0;q<canvases.length;q++) {
            canvases[q] = getCanvas(q);
        }
        return canvases;
    }

    /**
     * Construct one or more VisualCanvas's from an XMLTag.
     */
    public static VisualCanvas[] createVisualCanvas(XMLTag tag,
    Hashtable resources) {
        // Expects the tag to wrap xml, then document, then type. A chapter yields one canvas per
        // "child" tag and refuses nested chapters, a canvas yields one, and any other type
        // VisualMember supports is wrapped in a canvas of its own.
        Vector addVector = new Vector();
        XMLTag xml = tag.getTag("xml");
        XMLTag document = xml.getTag("document");
        XMLTag type = document.getTag("type");
        // The document type is matched case-insensitively, while child types below are matched
        // exactly.
        if(type.getValue().equalsIgnoreCase("chapter")) {
            // A set of canvases.
            for(int q=0;q<document.getTagCount();q++) {
                XMLTag t = document.getTag(q);
                if(t.getName().toLowerCase().equals("child")) {
                    String tagtype = t.getTag("type").getValue();
                    if(tagtype.equals("canvas")) {
                        addVector.add(new VisualCanvas(t, resources));
                    } else {
                        throw new IllegalArgumentException("Unexpected child " +
                            "type in the this chapter: \"" + type + "\"");
                    }
                }
            }
        } else if(type.getValue().equalsIgnoreCase("canvas")) {
            // A single canvas.
            addVector.add(new VisualCanvas(document, resources));
        } else { // We got a non canvas/chapter type.
            // Load it.
            if(!(VisualMember.supportsXMLType(type.getValue()))) {
                throw new RuntimeException("Unsupported object of type: " +
                    "\"" + type.getValue() + "\"");
            } else {
                // The member goes onto a new canvas sized to the member with a fully transparent
                // white fill (alpha 0), so even a lone member comes back as an array of canvases.
                VisualMember m = VisualMember.createVisualMember(document,
                    resources);
                // Add it to a canvas.
                VisualCanvas canvas = new VisualCanvas(new Color(255, 255, 255,
                    0), m.getWidth(), m.getHeight());
                canvas.add(m);
                addVector.add(canvas);
            }
        }
        // Canvases are returned in document order.
        return (VisualCanvas[])addVector.toArray(new VisualCanvas[addVector.size()]);
    }
}
