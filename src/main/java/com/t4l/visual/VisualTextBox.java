package com.t4l.visual;

import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.BackgroundFillable;
import com.t4l.awt.Fillable;
import com.t4l.awt.Flippable;
import com.t4l.awt.HasFont;
import com.t4l.awt.HasMultipleFills;
import com.t4l.awt.MacProxyGraphics2D;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.StyledTextBox;
import com.t4l.html.JavaScriptManager;
import com.t4l.html.Links;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;
import com.t4l.tree.TempFileResourceManager;
import com.t4l.math.Equations;
import com.t4l.text.BasicElement;
import com.t4l.text.HasAttributedString;
import com.t4l.tree.VectorSelectableNode;
import com.t4l.xml.XMLSerializable;
import com.t4l.xml.XMLTag;
import com.t4l.xml.XMLUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.InputMethodListener;
import java.awt.event.MouseEvent;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Like a VisualShape, but this class represents visual boxes of text.
 * The internal object {@link com.t4l.awt.StyledTextBox StyledTextBox} does
 * most of the work in managing glyphs and text.
 *
 * @see com.t4l.awt.StyledTextBox
 */
public class VisualTextBox extends VisualMember implements Fillable,
        BackgroundFillable, HasAttributedString, HasFont, HasMultipleFills,
        Serializable, Flippable {
    public boolean isDeleteTextWhenEditingBegins() {
        return textBox.isDeleteTextWhenEditingBegins();
    }

    public Shape getCaretShape() {
        return textBox.getCaretShape();
    }

    public void flipHorizontal(Rectangle2D bounds) {
        if (isLocked()) {
            return;
        }
        // Mapping three corners of the bounds onto their flipped positions yields the reflection
        // as an affine transform, which transform then applies. flipVertical below works the same
        // way.
        Rectangle2D b = getBounds();
        Point2D p1 = new Point2D.Double(b.getX(), b.getY());
        Point2D p2 = new Point2D.Double(b.getX() + b.getWidth(), b.getY());
        Point2D p3 = new Point2D.Double(b.getX(), b.getY() + b.getHeight());
        Point2D dp1 = MiscAWT.flipHorizontal(p1, bounds);
        Point2D dp2 = MiscAWT.flipHorizontal(p2, bounds);
        Point2D dp3 = MiscAWT.flipHorizontal(p3, bounds);
        transform(AffineTransformUtils.createTransform(p1, p2, p3, dp1, dp2,
                dp3));
    }

    public Cursor getCursor(Point2D mousePoint) {
        // Null asks for no particular cursor; an empty link counts as none.
        Object l = getLink(mousePoint);
        if (l != null && !l.equals("")) {
            return Links.getLinksCursor();
        }
        return null;
    }

    public Object getLink(Point2D mousePoint) {
        try {
            // The mouse point is mapped into the untransformed space of textBox. A transform that
            // cannot be inverted, such as a zero scale, becomes a RuntimeException.
            mousePoint = getTransform().createInverse().transform(mousePoint, null);
            Object result = textBox.getHyperlink(mousePoint);
            // Node links are stored as numeric IDs and turned back into the node through the root.
            if (result instanceof Number) {
                return ((VectorSelectableNode)getRoot()).getObjectID(((Number)result).longValue());
            }
            return result;
        } catch (NoninvertibleTransformException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getLinkType(Point2D mousePoint) {
        return Links.getLinkType(getLink(mousePoint));
    }

    public void flipVertical(Rectangle2D bounds) {
        if (isLocked()) {
            return;
        }
        Rectangle2D b = getBounds();
        Point2D p1 = new Point2D.Double(b.getX(), b.getY());
        Point2D p2 = new Point2D.Double(b.getX() + b.getWidth(), b.getY());
        Point2D p3 = new Point2D.Double(b.getX(), b.getY() + b.getHeight());
        Point2D dp1 = MiscAWT.flipVertical(p1, bounds);
        Point2D dp2 = MiscAWT.flipVertical(p2, bounds);
        Point2D dp3 = MiscAWT.flipVertical(p3, bounds);
        transform(AffineTransformUtils.createTransform(p1, p2, p3, dp1, dp2,
                dp3));
    }

    /**
     * Writes a copy of the text box whose document has its paint and link
     * runs stripped, followed by the list of those runs.
     */
    private void writeObject(java.io.ObjectOutputStream out)
         throws java.io.IOException {
         // Paints and links go into a separate run list rather than the serialized document. A run
         // writes its paint as XML because Paint implementations such as GradientPaint are not
         // Serializable.
         DefaultStyledDocument doc = textBox.createDocument(false);
         Vector v = stripPaintRuns(doc);
         // The live textBox keeps its own document; only the copy written to the stream holds the
         // stripped one.
         StyledTextBox box2 = new StyledTextBox(textBox);
         box2.setDocument(doc);
         out.writeObject(box2);
         // readObject reads in this exact order: the text box, the run list, then the base member
         // data.
         out.writeObject(v);
         super.writeObjectData(out);
    }

    /**
     * Add the paint runs again.
     */
    private void readObject(java.io.ObjectInputStream in)
     throws java.io.IOException, java.lang.ClassNotFoundException {
        // Field initializers do not run when an object is deserialized, so drawCursor and fill are
        // set here by hand.
        drawCursor = true;
        fill = Color.black;
        textBox = (StyledTextBox)in.readObject();
        Vector v = (Vector)in.readObject();
        // Each run is applied again after the text box is read, since the stored document lacks
        // them.
        for (int i = 0; i < v.size(); i++) {
            TextRun run = (TextRun)v.get(i);
            run.restore(textBox);
        }
        super.readObjectData(in);
    }

    
    public static final String RECTANGLE_KEY = "rectangle";
    public static final String BACKGROUND_KEY = "background";
    public static final String BACKGROUND_ACTIVE_KEY = "background_active";
    
    /**
     * Returns the default value "false".
     */
    public boolean isBackgroundFillActive() {
        Boolean b = (Boolean)getValue(BACKGROUND_ACTIVE_KEY);
        if (b == null) {
            return false;
        }
        return b.booleanValue();
    }
    
    public void setBackgroundFillActive(boolean value) {
        if (isLocked()) {
            return;
        }
        setValue(BACKGROUND_ACTIVE_KEY, new Boolean(value));
    }

    public boolean drawCursor = true;
    Paint fill = Color.black;
    /**
     * Represents the text box, which will be exported to the XML file.
     * Note that most public methods (such as {@link #insert insert}) should
     * call the correct methods within this StyledTextBox class.
     */
    protected StyledTextBox textBox = new StyledTextBox();

    /**
     * When starting a new XML file, explain the meaning of Paint runs
     * only the first time.  This list is static for the entire class.
     */
    private static Vector explainedRunsYetList = new Vector();


    /**
     * This is the XML key for storing the number of characters within the
     * StyledTextBox at the time it was saved in the XML file.
     */
    public static final String SAVED_TEXT_LENGTH_KEY = "saved_text_length_key";
    public DefaultStyledDocument createDocument(boolean includeFloats) {
        return textBox.createDocument(includeFloats);
    }

    /**
     * Sets the text from the given attributed string.
     */
    public void setAttributedString(AttributedString s) {
        textBox.setAttributedString(s);
    }

    /**
     * Returns a basic string representation of this text.
     */
    public String getText() {
        return textBox.getText();
    }

    /**
     * Sets the size of this text box to fit within the scrolling pane.  If
     * the text box is not high enough (in other words, the text box's height
     * is currently less than the scrolling pane), then the method resizes
     * the text box to have the exact width and height of the scrolling pane.
     */
    public void resizeToScrollingPane(double width, double height) {
        // The height is the text's height at the given width, raised to the pane height if it is
        // shorter.
        double preferredHeight = textBox.getHeight(
                textBox.getFontRenderContext(),
                (float)width);
        if (preferredHeight < height) {
            preferredHeight = height;
        }

        // A trailing line break adds one line at the current font size. For example, a 12-point
        // font, the text "ab\n", a wrapped height of 40 and a pane height of 30 give a height of
        // 52.
        float extra = 0;
        String s = getText();
        if (s.length() > 0) {
            char c = s.charAt(s.length() - 1);
            if (c == '\n' || c == '\r' || c == '\r') {
                extra += getFont().getSize2D();
            }
        }
        setBounds(new Rectangle2D.Double(0, 0, width, preferredHeight + extra));
    }

    /**
     * Creates the text box based on an XML tag and resource manager.
     */
    public VisualTextBox(XMLTag tag, Hashtable resources) {
        // Keys are loaded first because the document, rectangle, alignment and deletion flag below
        // are all read from them.
        loadKeys(tag, resources);
        boolean wasLocked = isLocked();
        // The box is unlocked while it is rebuilt, because delete does nothing on a locked box and
        // setLocked also clears the lock held by the StyledTextBox. The saved lock state is
        // restored at the end.
        setLocked(false);

        textBox.setDocument((Document)getValue("text"));
        textBox.bounds = (Rectangle2D)getValue(RECTANGLE_KEY);
        // Runs restore what outputXML removed from the saved document: non-color and translucent
        // paints and hyperlinks, each over its own character range.
        for (int i = 0; i < tag.getTagCount(); i++) {
            XMLTag child = tag.getTag(i);
            if (child.getName().equalsIgnoreCase("run")) {
                TextRun run = new TextRun(child, resources);
                if (run.type.equalsIgnoreCase(
                        StyleConstants.Foreground.toString())) {
                    textBox.setAttributes(run.startOffset, run.endOffset, null,
                            run.paint, null, -1, null, null, null, null, null,
                            null, null, null);
                } else if (run.type.equalsIgnoreCase(
                        StyleConstants.Background.toString())) {
                    textBox.setAttributes(run.startOffset, run.endOffset,
                            run.paint, null, null, -1, null, null, null, null,
                            null, null, null, null);
                } else if (run.type.equalsIgnoreCase(
                        BasicElement.Hyperlink.toString())) {
                    textBox.setAttributes(run.startOffset, run.endOffset,
                            null, null, null, -1, null, null, null, null, null,
                            null, null, run.link);
                } else {
                    // Unknown run types are reported and skipped, so loading continues.
                    System.err.println(
                            "Illegal attempt to set an unknown attribute \""
                            + run.type
                            + "\" in a run of text.  Run types should be \""
                            + StyleConstants.Foreground
                            + "\" or \"" + StyleConstants.Background + "\"."
                        );
                }
            }
        }
        // The words are the ones outputXML writes for the StyleConstants alignments. Only the
        // first letter is checked, so "l", "left" and "LEFT" all mean left. An unrecognized word
        // leaves the alignment unchanged.
        String alignment = (String)getValue("alignment");
        if (alignment != null) {
            alignment = alignment.toLowerCase();
            if (alignment.startsWith("l")) {
                textBox.setAlignment(StyleConstants.ALIGN_LEFT);
            } else if (alignment.startsWith("c")) {
                textBox.setAlignment(StyleConstants.ALIGN_CENTER);
            } else if (alignment.startsWith("j")) {
                textBox.setAlignment(StyleConstants.ALIGN_JUSTIFIED);
            } else if (alignment.startsWith("r")) {
                textBox.setAlignment(StyleConstants.ALIGN_RIGHT);
            }
        }
        // If the loaded text is exactly one character longer than the
        // saved length, delete characters from the end until the lengths match.
        {
            // With no saved length, getSavedTextLength returns the current length, so nothing is
            // trimmed. For example, a saved length of 5 and a loaded length of 6 removes the last
            // character; any other difference is left alone.
            int stl = getSavedTextLength();
            int gtl = getTextLength();
            if (gtl == stl + 1) {
                while (getSavedTextLength() != getTextLength()) {
                    // Placing the selection at the end of the text makes delete remove the last
                    // character.
                    setSelection(getTextLength(), -1);
                    delete();
                }
            }
            setSelection(-1, -1);
        }
        {
            Boolean b = (Boolean)getValue("automatic_text_deletion");
            if (b != null) {
                // Editing is turned off before the deletion flag is set.
                textBox.setEditing(false);
                textBox.setDeleteTextWhenEditingBegins(b);
            }
        }
        setLocked(wasLocked);
    }
    /**
     * Returns the number of characters that the original file indicated
     * was within the StyledTextBox, or the current length if none was saved.
     *
     * @see #SAVED_TEXT_LENGTH_KEY
     */
    protected int getSavedTextLength() {
        Number n = (Number)getValue(SAVED_TEXT_LENGTH_KEY);
        if (n == null) {
            return getTextLength();
        }
        return n.intValue();
    }

    /**
     * Sets the number of characters to record as the saved text length.
     *
     * @see #SAVED_TEXT_LENGTH_KEY
     */
    protected void setSavedTextLength(int i) {
        setValue(SAVED_TEXT_LENGTH_KEY, new Integer(i));
    }

    public synchronized String getXMLObjectType() {
        return "text";
    }

    /**
     * One attribute over a character range, kept outside the styled document so it survives both
     * XML and serialization.
     */
    class TextRun implements XMLSerializable, Serializable {
        /** This run applies to text locations
         * starting with 'startOffset' (inclusive). */
        int startOffset;

        /** The end of the text range this run applies to. */
        int endOffset;

        /** The paint to use. */
        Paint paint;
        /**
         * The attribute this run applies, as the string form of
         * the foreground, background or hyperlink attribute key. */
        String type;

        /** The hyperlink of this run, if any. */
        Object link;

        private void writeObject(java.io.ObjectOutputStream out)
         throws java.io.IOException {
            // The write order here must match the read order in readObject below.
            out.writeInt(startOffset);
            out.writeInt(endOffset);
            out.writeObject(type);

            // convert the paint to XML, and store it into an RM
            TempFileResourceManager rm = new TempFileResourceManager();
            String s = XMLUtils.encode(paint, rm);
            out.writeObject(rm);
            out.writeObject(s);
            // Node links are written as their ID; getLink turns a Number back into the node
            // through the root.
            out.writeObject(encode(link));
        }

        private Object encode(Object obj) {
            if (obj instanceof VectorSelectableNode) {
                return new Long(((VectorSelectableNode)obj).getID());
            }
            return obj;
        }
        private void readObject(java.io.ObjectInputStream in)
         throws java.io.IOException, java.lang.ClassNotFoundException {
            startOffset = in.readInt();
            endOffset = in.readInt();
            type = (String)in.readObject();
            TempFileResourceManager rm = (TempFileResourceManager)in.readObject();
            String s = ((String)in.readObject()).trim();
            // The encoded paint is taken apart as "<name>content</name>". The name lies between
            // the first '<' and the first '>', and the content between that '>' and the last '<'.
            // For "<abc>xyz</abc>" this yields name "abc" and content "xyz".
            String xmlType = s.substring(1, s.indexOf(">"));
            s = s.substring(s.indexOf(">")+1);
            s = s.substring(0, s.lastIndexOf("<"));
            paint = (Paint)XMLUtils.decode(xmlType, s, rm.getTable());
            link = in.readObject();
        }
        public void restore(StyledTextBox tb) {
            if (StyleConstants.Background.toString().equalsIgnoreCase(type)) {
                tb.setAttributes(startOffset, endOffset, paint, null, null, -1,
                        null, null, null, null, null, null, null, link);
            } else {
                tb.setAttributes(startOffset, endOffset, null, paint, null, -1,
                        null, null, null, null, null, null, null, link);
            }
        }
        /**
         * Creates a run from a "run" XML tag.
         */
        public TextRun(XMLTag tag, Hashtable resources) {
            // start and end must be present as numbers, or this throws. type, paint and link may
            // be missing and then stay null.
            Hashtable properties = new Hashtable();
            loadKeys(tag, resources, properties);
            startOffset = ((Number)properties.get("start")).intValue();
            endOffset = ((Number)properties.get("end")).intValue();
            type = (String)properties.get("type");
            paint = (Paint)properties.get("paint");
            link = properties.get("link");
        }

        /**
         * Creates a paint run with the given start, end, and paint.
         * For text item i, if it is within the range
         * (from <= i < to), then the paint is applied.
         */
        public TextRun(int from, int to, Paint paint, String type,
                Object link) {
            this.startOffset = from;
            this.endOffset = to;
            this.type = type;
            this.paint = paint;
            this.link = link;
        }

        /**
         * Returns a string version of this run.
         */
        public String toString() {
            return "PaintRun[startOffset=" + startOffset
                + " endOffset=" + endOffset
                + " type=" + type
                + " paint=" + paint
                + " link=" + link
                + "]";
        }

        /**
         * Exports the XML to the given PrintStream. 
         */
        public void outputXML(PrintStream out, String offset, ResourceManager rm) {
            // A run whose link is the empty string and which has no paint only marks a removed
            // link, since setLink stores "" for null. Such a run is not written.
            if (link != null && link.equals("") && paint == null) {
                return;
            }
            // The explanation is printed once per resource manager, identified by its class name
            // and ID. The list is static and never cleared, so it spans every box written with the
            // same manager.
            String key = rm.getClass().getName() + " " + rm.getID();
            if (explainedRunsYetList.contains(key) == false) {
                out.println(offset
                    + "<!-- Runs are used to support gradients, complicated fills, and hyperlinks in text objects, because the RTF encoder used doesn't support them. -->");
                explainedRunsYetList.add(key);
            }
            out.println(offset + "<run>");

            out.println(offset + "\t<key>start</key>");
            out.println(offset + "\t<number>" + startOffset + "</number>");

            out.println(offset + "\t<key>end</key>");
            out.println(offset + "\t<number>" + endOffset + "</number>");

            out.println(offset + "\t<key>type</key>");
            out.println(offset + "\t<string>" + type + "</string>");

            // Foreground and background runs carry a paint; hyperlink runs carry a link instead.
            if (paint != null) {
                out.println(offset + "\t<key>paint</key>");
                out.println(offset + "\t" + XMLUtils.encode(paint, rm));
            }

            if (link != null && !link.equals("")) {
                out.println(offset + "\t<key>link</key>");
                out.println(offset + "\t" + XMLUtils.encode(encode(link), rm));
            }
            out.println(offset + "</run>");
        }
    }
    
    public void translateFill(double dx, double dy) {
        
    }

    /**
     * Scans through the document and lists as runs all paints that are not
     * opaque colors and all hyperlinks; paints that are not colors and
     * hyperlinks are removed from the document.
     */
    private synchronized Vector stripPaintRuns(DefaultStyledDocument doc) {
        // The document is walked as root, then paragraphs, then character elements; deeper nesting
        // is not visited.
        Vector v = new Vector();
        Element root = doc.getDefaultRootElement();
        for (int i = 0; i < root.getElementCount(); i++) {
            Element paragraph = root.getElement(i);
            for (int j = 0; j < paragraph.getElementCount(); j++) {
                Element e = paragraph.getElement(j);
                AttributeSet s1 = e.getAttributes();
                AttributeSet s2 = s1;
                // An opaque Color stays in the document and is not listed. A translucent Color is
                // listed but also stays. Any other paint is listed and removed. The same rule
                // holds for the background below.
                if (s1.isDefined(StyleConstants.Foreground)) {
                    Object obj = s1.getAttribute(StyleConstants.Foreground);
                    if (obj instanceof Color == false
                            || ((Color)obj).getAlpha() < 255) {
                        if (obj instanceof Color == false) {
                            MutableAttributeSet m = new SimpleAttributeSet();
                            m.addAttributes(s1);
                            m.removeAttribute(StyleConstants.Foreground);
                            s1 = m;
                        }
                        v.add(new TextRun(e.getStartOffset(), e.getEndOffset(),
                                (Paint)obj, StyleConstants.Foreground.toString(), null));
                    }
                }
                if (s1.isDefined(StyleConstants.Background)) {
                    Object obj = s1.getAttribute(StyleConstants.Background);
                    if (obj instanceof Color == false
                            || ((Color)obj).getAlpha() < 255) {
                        if (obj instanceof Color == false) {
                            MutableAttributeSet m = new SimpleAttributeSet();
                            m.addAttributes(s1);
                            m.removeAttribute(StyleConstants.Background);
                            s1 = m;
                        }

                        v.add(new TextRun(e.getStartOffset(), e.getEndOffset(),
                                (Paint)obj, StyleConstants.Background.toString(), null));
                    }
                }
                // Hyperlinks are always listed and removed, whatever their value.
                if (s1.isDefined(BasicElement.Hyperlink)) {
                    Object obj = s1.getAttribute(BasicElement.Hyperlink);
                    MutableAttributeSet m = new SimpleAttributeSet();
                    m.addAttributes(s1);
                    m.removeAttribute(BasicElement.Hyperlink);
                    s1 = m;

                    v.add(new TextRun(e.getStartOffset(), e.getEndOffset(),
                            null, BasicElement.Hyperlink.toString(), obj));
                }
                // s1 only differs from s2 when an attribute was removed, because each removal
                // builds a new set. The element's range is then replaced with the reduced set.
                if (s1 != s2) {
                    doc.setCharacterAttributes(e.getStartOffset(),
                            e.getEndOffset()- e.getStartOffset(), s1, true);
                }
            }
        }
        return v;
    }

    /**
     * Exports the XML to the given PrintStream. 
     */
    public synchronized void outputXML(PrintStream out, String offset, ResourceManager rm) {
        boolean wasLocked = isLocked();
        // setValue is not blocked by the lock, so this is recorded before unlocking.
        setValue("automatic_text_deletion", new Boolean(isDeleteTextWhenEditingBegins()));
        // setBounds does nothing on a locked box, so the lock is dropped while the rectangle key
        // is synced with textBox.bounds.
        setLocked(false);
        DefaultStyledDocument doc = textBox.createDocument(false);
        // The stripped document is saved as "text". The removed attributes go out as run tags
        // after the base XML, where the XML constructor reads them back as child tags.
        Vector runs = stripPaintRuns(doc);
        setBounds(textBox.bounds);

        // Recorded so the XML constructor can trim a loaded document that comes back one character
        // longer.
        setSavedTextLength(getTextLength());

        // Alignment is taken from the first paragraph only; a paragraph element of a
        // DefaultStyledDocument is also its own attribute set. A missing alignment is written as
        // center, and any value outside the four StyleConstants alignments throws.
        Object alignment = ((MutableAttributeSet)doc.getParagraphElement(0)).getAttribute(StyleConstants.Alignment);
        int i = StyleConstants.ALIGN_CENTER;
        if (alignment instanceof Integer) {
            i = ((Integer)alignment).intValue();
        }
        String s;
        if (i == StyleConstants.ALIGN_RIGHT) {
            s = "right";
        } else if (i == StyleConstants.ALIGN_LEFT) {
            s = "left";
        } else if (i == StyleConstants.ALIGN_JUSTIFIED) {
            s = "justified";
        } else if (i == StyleConstants.ALIGN_CENTER) {
            s = "center";
        } else {
            throw new RuntimeException("Unrecognized alignment type: " + i);
        }
        setValue("alignment", s);
        setValue("text", doc);

        setLocked(wasLocked);
        super.outputXML(out, offset, rm);
        for (int i2 = 0; i2 < runs.size(); i2++) {
            TextRun run = (TextRun)runs.get(i2);
            run.outputXML(out, offset, rm);
        }
    }

    /**
     * Replaces this object with a clone of the parameter.
     *
     * @param other The VisualTextBox to clone.
     */
    public synchronized void assign(Object other) {
        // Anything other than a VisualTextBox throws IllegalArgumentException; null fails with a
        // NullPointerException instead.
        if (other instanceof VisualTextBox) {
            super.assignMember((VisualMember)other);
            VisualTextBox t = (VisualTextBox)other;
            // The source's rectangle key is synced with its textBox.bounds before copying.
            t.setBounds(t.getBounds(false));
            this.fill = t.fill;
            this.textBox = (StyledTextBox)t.textBox.clone();
            // This must follow the clone. The rectangle key writes into textBox.bounds, so setting
            // it earlier would change the text box about to be replaced.
            setBounds(t.getBounds(false));
            setAlignment(t.getAlignment());
        } else {
            throw new IllegalArgumentException(
                    "Was expecting a VisualTextBox, instead received a " +
                    other.getClass().getName());
        }
    }

    /**
     * Gets the current selection.
     * Indicates what part of the text has been selected.
     */
    public synchronized int[] getSelection() {
        return textBox.getSelection();
    }

    /**
     * Returns the rectangle in which the open caret would lie
     * if the TextHitInfo were set to the given value in this layout.
     */
    public synchronized Rectangle2D getTextLocation(TextHitInfo textHit) {
        return textBox.getTextLocation(textHit);
    }

    /**
     * Handles a keyboard stroke, such as left arrow shift+left arrow, etc.
     *
     *@param  keyCode The Java VK_ constant, like KeyEvent.VK_LEFT.
     *@return Returns true if the caret position changed or the text
     *                changed.
     */
    public synchronized boolean arrowKey(int keyCode, boolean isShiftDown) {
        if (isLocked()) {
            return false;
        }
        return textBox.arrowKey(keyCode, isShiftDown);
    }

    /* Methods from StyledTextBox, simply passed to the internal
       member field directly.
    */
    public synchronized InputMethodListener createInputMethodListener() {
        return textBox.createInputMethodListener();
    }

    public synchronized void setConsumingInputMethodEvents(boolean yes) {
        textBox.setConsumingInputMethodEvents(yes);
    }

    public synchronized boolean isConsumingInputMethodEvents() {
        return textBox.isConsumingInputMethodEvents();
    }

    public synchronized boolean isEditing() {
        return textBox.isEditing();
    }

    public synchronized int getAlignment() {
        return textBox.getAlignment();
    }

    public synchronized AttributedString getAttributedString() {
        return textBox.getAttributedString();
    }

    public synchronized int getCommittedTextLength() {
        return textBox.getCommittedTextLength();
    }

    public synchronized TextHitInfo getTextHitInfo(Point2D point) {
        return textBox.getTextHitInfo(point);
    }

    public synchronized boolean setAlignment(int val) {
        if (isLocked()) {
            return false;
        }
        return textBox.setAlignment(val);
    }

    public synchronized void setEditing(boolean val) {
        /*
         Mark this object dirty if changing the editing state
         changed the length of the text.
         */
        int i = getTextLength();
        textBox.setEditing(val);
        if (i != getTextLength()) {
            makeDirty();
        }
    }

    public synchronized void setSelection(int newSelection1,
            int newSelection2) {
        textBox.setSelection(newSelection1, newSelection2);
    }

    public synchronized boolean handleMouseEvent(MouseEvent e,
            Point2D translatedMousePoint) {
        // A mouse event that the text box consumes starts editing.
        if (textBox.handleMouseEvent(e, translatedMousePoint) == true) {
            setEditing(true);
            return true;
        }
        return false;
    }

    public synchronized void setFontName(String fontName) {
        if (isLocked()) {
            return;
        }
        // Both selection ends at -1 means nothing is selected, so the whole text is changed. If
        // only one end is -1, the text is left unchanged. The other font, fill and link setters
        // follow the same rule.
        int s1 = textBox.getSelectionStart();
        int s2 = textBox.getSelectionEnd();

        if (s1 == -1 && s2 == -1) {
            s1 = 0;
            s2 = textBox.getTextLength();
        } else if (s1 == -1 || s2 == -1) {
            return;
        }
        textBox.setAttributes(s1, s2,
                null, null, fontName, -1f,
                null, null, null, null, null, null, null, null);
        makeDirty();
    }


    public synchronized VisualShape toShape() {
        // The selection is saved and restored around building the outline. textBox.bounds is
        // synced first so the outline matches the current bounds. The outline is filled with
        // getFill, not stroked, and carries the member transform.
        int i[] = getSelection();
        setSelection(0, -1);
        Paint p = getFill();
        System.out.print(getTransform());
        textBox.bounds = getBounds(false);
        VisualShape s = new VisualShape(textBox.getShape());
        s.setFill(p);
        s.setFillActive(true);
        s.setStrokeActive(false);

        s.transform(getTransform());
        setSelection(i[0], i[1]);
        return s;
    }

    public synchronized void setFontSize(float f) {
        if (isLocked()) {
            return;
        }
        int s1 = textBox.getSelectionStart();
        int s2 = textBox.getSelectionEnd();

        if (s1 == -1 && s2 == -1) {
            s1 = 0;
            s2 = textBox.getTextLength();
        } else if (s1 == -1 || s2 == -1) {
            return;
        }
        textBox.setAttributes(s1, s2,
                null, null, null, f,
                null, null, null, null, null, null, null, null);
        makeDirty();
    }

    public synchronized void setFontBold(boolean b) {
        if (isLocked()) {
            return;
        }
        int s1 = textBox.getSelectionStart();
        int s2 = textBox.getSelectionEnd();
        if (s1 == -1 && s2 == -1) {
            s1 = 0;
            s2 = textBox.getTextLength();
        } else if (s1 == -1 || s2 == -1) {
            return;
        }
        textBox.setAttributes(s1, s2,
                null, null, null, -1,
                new Boolean(b), null, null, null, null, null, null, null );
        makeDirty();
    }

    public synchronized void setFontItalic(boolean b) {
        if (isLocked()) {
            return;
        }
        int s1 = textBox.getSelectionStart();
        int s2 = textBox.getSelectionEnd();
        if (s1 == -1 && s2 == -1) {
            s1 = 0;
            s2 = textBox.getTextLength();
        } else if (s1 == -1 || s2 == -1) {
            return;
        }
        textBox.setAttributes(s1, s2, null, null, null, -1,
                null, new Boolean(b), null, null, null, null, null, null );
        makeDirty();
    }

    public synchronized void setFont(Font f) {
        if (isLocked()) {
            return;
        }
        int s1 = textBox.getSelectionStart();
        int s2 = textBox.getSelectionEnd();
        if (s1 == -1 && s2 == -1) {
            s1 = 0;
            s2 = textBox.getTextLength();
        } else if (s1 == -1 || s2 == -1) {
            return;
        }
        textBox.setAttributes(s1, s2, null, null, f.getFamily(),
                f.getSize2D(), new Boolean(f.isBold()),
                new Boolean(f.isItalic()), null, null, null, null, null, null );
        makeDirty();
    }

    public synchronized void setLocked(boolean b) {
        // The StyledTextBox keeps its own lock flag, which is held equal to this member's.
        textBox.locked = b;
        super.setLocked(b);
    }

    /**
     * Returns the first hyperlink.
     */
    public Object getLink()
    {
        Object obj = getAttributes().getAttribute(BasicElement.Hyperlink);
        if (obj == null || obj.equals("")) {
            return null;
        }
        if (obj instanceof Number) {
            obj = ((VectorSelectableNode)getRoot()).getObjectID(((Number)obj).longValue());
        }
        return obj;
    }

    /**
     * Returns the type of the first hyperlink.
     */
    public String getLinkType()
    {
        return Links.getLinkType(getLink());
    }

    /**
     * Gets the current font.
     */
    public synchronized Font getFont() {
        AttributeSet set = textBox.getAttributes();
        return BasicElement.getFont(set);
    }

    public synchronized boolean equals(Object obj) {
        if (obj instanceof VisualTextBox == false) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        VisualTextBox t = (VisualTextBox)obj;
        if (t.textBox.bounds.equals(this.textBox.bounds) == false) {
            return false;
        }
        if (t.textBox.equals(this.textBox) == false) {
            return false;
        }
        if (super.equals(obj) == false) {
            return false;
        }
        return true;
    }

    /**
     * Gets the current fill.
     */
    public synchronized Paint getFill() {
        // A foreground in the current attributes wins over the fill field.
        AttributeSet s = getAttributes();
        Paint p = (Paint)s.getAttribute(BasicElement.Foreground);
        if (p != null) {
            return p;
        }
        return fill;
    }

    /**
     * Sets the current fill of the selected text, or of all the text
     * when nothing is selected.
     */
    public synchronized void setFill(Paint paint) {
        if (isLocked()) {
            return;
        }
        // The field is updated even when the selection leaves the text unchanged. getFill falls
        // back to it when the current attributes hold no foreground.
        this.fill = paint;
        int s1 = textBox.getSelectionStart();
        int s2 = textBox.getSelectionEnd();
        if (s1 == -1 && s2 == -1) {
            textBox.setAttributes(0, textBox.getTextLength(),
                    null, paint, null, -1, null, null, null, null, null, null, null, null);
        } else if (s1 != -1 && s2 != -1) {
            textBox.setAttributes(s1, s2, null, paint, null, -1, null, null, null, null, null, null, null, null );
        }
        makeDirty();
    }

    /** Sets the background color. */
    public synchronized void setBackgroundFill(Color paint) {
        if (isLocked()) {
            return;
        }
        setValue(BACKGROUND_KEY, paint);
    }
    
    /**
     * Gets the current background color.  This defaults to white.
     */
    public synchronized Color getBackgroundFill() {
        Color c = (Color)getValue(BACKGROUND_KEY);
        if (c == null) {
            return Color.WHITE;
        }
        return c;
    }

    /**
     * Gets the text attributes defined at the given location.
     */
    public synchronized AttributeSet getAttributes() {
        return textBox.getAttributes();
    }

    /**
     * Returns the rounded height of the text box.
     */
    public synchronized int getHeight() {
        // Rounds half up for non-negative sizes: 10.5 gives 11, and 10.4 gives 10.
        return (int)(textBox.bounds.getHeight() + 0.5);
    }

    /**
     * Returns the rounded width of the text box.
     */
    public synchronized int getWidth() {
        return (int)(textBox.bounds.getWidth() + 0.5);
    }

    /**
     * Creates a new text box, copying from an existing one.
     *
     * @param t VisualTextBox to copy from.
     */
    public VisualTextBox(VisualTextBox t) {
        this();
        assign(t);
    }

    public synchronized int getTextLength() {
        return textBox.getTextLength();
    }

    /**
     * Constructs an empty 200 by 200 text box.
     */
    public VisualTextBox() {
        // setFontBold(false) applies to the whole text, which is empty here.
        setBounds(new Rectangle2D.Float(0, 0,
                200, 200));
        setFontBold(false);
    }

    /**
     * Constructs a text box holding the given text in 24 point
     * Times New Roman.
     */
    public VisualTextBox(String text, boolean deleteTextWhenEditingBegins) {
        this();
        textBox.setText(text);
        if (deleteTextWhenEditingBegins) {
            textBox.setDeleteTextWhenEditingBegins(true);
        }

        // This is applied after setText, so the range covers the whole new text.
        textBox.setAttributes(0, text.length(), null, Color.black,
                "Times New Roman", 24, null, null, null,
                null, null, null, null, null);
        setFontBold(false);
    }

    public VisualTextBox(StyledTextBox stb) {
        this();
        // The given text box is used as is; setBounds then records its own bounds under the
        // rectangle key.
        textBox = stb;
        setBounds(textBox.bounds);
    }
    public VisualTextBox(Document doc) {
        this();
        textBox.setDocument(doc);

        {
            // Set all of the other general attributes correctly.
            Boolean f = new Boolean(false);
            textBox.setAttributes(0, textBox.getTextLength(), null,
                    null, null, -1,
                    null, null, f, f, f, f, null, null);
        }
    }

    /**
     * Insert text into this text box at the location of the
     * caret.
     */
    public synchronized void insert(String str) {
        if (isLocked()) {
            return;
        }
        textBox.insert(str);
        textBox.setEditing(true);
        makeDirty();
    }

    /**
     * Insert text into this text box at the location of the
     * caret.
     */
    public synchronized void insert(AttributedString str) {
        if (isLocked()) {
            return;
        }
        textBox.insert(str);
        textBox.setEditing(true);
        makeDirty();
    }

    /**
     * A parent VisualScrollPane is marked as well, because its cache and shadow depend on this
     * text.
     */
    private void makeDirty() {
        needsToCache = true;
        invalidateShadow();
        if (getParent() instanceof VisualScrollPane) {
            VisualScrollPane vsp = (VisualScrollPane)getParent();
            vsp.needsToCache = true;
            vsp.invalidateShadow();
        }
    }

    /**
     * Insert character into this text box at the location of the
     * caret.
     */
    public synchronized void insert(char c) {
        if (isLocked()) {
            return;
        }
        textBox.insert(c);
        textBox.setEditing(true);
        makeDirty();
    }
    /**
     * Deletes the character just prior to the current caret.
     *
     * @return  Returns true if any characters were deleted.
     */
    public synchronized boolean delete() {
        if (isLocked()) {
            return false;
        }
        boolean b = textBox.delete();
        if (b) {
            textBox.setEditing(true);
            makeDirty();
        }
        return b;
    }
    /**
     * Deletes all characters with start <= index < end.
     */
    public synchronized void delete(int start, int end) {
        if (isLocked()) {
            return;
        }
        // An end of 0 is rejected even when start is also 0, so an empty range at the start
        // throws.
        if (end == 0) {
            throw new RuntimeException(
            "Illegal attempt to delete the zero-th character.");
        }
        textBox.delete(start, end);
        textBox.setEditing(true);
        makeDirty();
    }

    public synchronized void translateMember(double dx, double dy) {
        if (isLocked()) {
            return;
        }
        textBox.translate(dx, dy);
    }
    
    public void prepForSVG() {
        textBox.prepForSVG(getBounds());
    }
    
    public void restoreFromSVG() {
        textBox.restoreFromSVG();
    }
    

    public synchronized Object clone() {
        return new VisualTextBox(this);
    }

    /**
     * Calls {@link #setLink(Object, boolean) setLink(link, false)}.
     */
    public synchronized void setLink(Object link) {
        setLink(link, false);
    }
    
    /**
     * A call without isRemove cannot clear a navigation link at the current position; setLinkType
     * passes isRemove to clear it.
     */
    private synchronized void setLink(Object link, boolean isRemove) {
        Object obj = getLink();
        if (isRemove == false && (link == null || link.equals(""))
                && obj instanceof String)
        {
            if (Links.isNavigationLinkType((String)obj)) {
                return;
            }
        }

        if (isLocked()) {
            return;
        }
        int s1 = textBox.getSelectionStart();
        int s2 = textBox.getSelectionEnd();
        if (s1 == -1 && s2 == -1) {
            s1 = 0;
            s2 = textBox.getTextLength();
        } else if (s1 == -1 || s2 == -1) {
            return;
        }
        // Null is stored as the empty string, which getLink reports as no link and
        // TextRun.outputXML skips.
        if (link == null) link = "";
        textBox.setAttributes(s1, s2, null, null, null, -1, null, null, 
                null, null, null, null, null, link);
        makeDirty();
    }

    /**
     * Sets the link type: an empty type removes the link, and a
     * navigation link type is set as the link.
     */
    public void setLinkType(String type) {
        if (type == null || type.equals("")) {
            setLink(null, true);
        }
        if (Links.isNavigationLinkType(type)) {
            setLink(type);
        }
    }
    
    /**
     * Keeps the text box unstretched. After the base transform is applied, the width and height
     * the box would appear to have are moved into its bounds, and the transform is rebuilt so it
     * no longer scales them. The text can then rewrap at the new size instead of being drawn
     * stretched.
     */
    public synchronized void transform(AffineTransform t) {
        super.transform(t);
        // getMatrix fills the array as {m00, m10, m01, m11, m02, m12}, the same order the
        // AffineTransform constructor takes below.
        double[] d = new double[6];
        t = getTransform();
        t.getMatrix(d);
        double m00 = d[0];
        double m10 = d[1];
        double m01 = d[2];
        double m11 = d[3];
        double m02 = d[4];
        double m12 = d[5];

        // Three corners are enough to pin down an affine map: top-left, top-right and bottom-left.
        double x1 = this.textBox.bounds.getX();
        double y1 = this.textBox.bounds.getY();
        double x2 = x1 + this.textBox.bounds.getWidth();
        double y2 = y1;
        double x3 = x1;
        double y3 = y1 + this.textBox.bounds.getHeight();

        double x1_hat = x1*m00 + y1*m01 + m02;
        double y1_hat = x1*m10 + y1*m11 + m12;
        double x2_hat = x2*m00 + y2*m01 + m02;
        double y2_hat = x2*m10 + y2*m11 + m12;
        double x3_hat = x3*m00 + y3*m01 + m02;
        double y3_hat = x3*m10 + y3*m11 + m12;

        // The new width and height are the lengths of the transformed top and left edges. For a
        // 100 by 50 box scaled by 2 in x, the corners (0,0), (100,0) and (0,50) become (0,0),
        // (200,0) and (0,50), giving a width of 200 and a height of 50.
        double new_width = Math.sqrt(
                (x1_hat - x2_hat)*(x1_hat - x2_hat)
                + (y1_hat - y2_hat)*(y1_hat - y2_hat)
            );
        double new_height = Math.sqrt(
                (x1_hat - x3_hat)*(x1_hat - x3_hat)
                + (y1_hat - y3_hat)*(y1_hat - y3_hat)
            );
        // A rotation or a translation keeps both edge lengths within the 0.001 tolerance, so such
        // a transform is kept as the base class set it.
        if (Math.abs(this.textBox.bounds.getWidth() - new_width) > 0.001
                || Math.abs(this.textBox.bounds.getHeight() - new_height) > 0.001) {
            double[][] mTemp;
            makeDirty();

            try {
                // The resized box is placed at the transformed top-left corner, so its corners
                // differ from the targets only by the remaining rotation or shear. In the scaling
                // example the bounds become (0,0,200,50), and both solved systems give the
                // identity.
                setBounds(new Rectangle2D.Double(x1_hat, y1_hat,
                        new_width, new_height));
                // Set x1_hat = x1 and y1_hat = y1.
                // These are basically just translations of the points.
                x1 = x1_hat;
                y1 = y1_hat;
                x2 = x1 + this.textBox.bounds.getWidth();
                y2 = y1;
                x3 = x1;
                y3 = y1 + this.textBox.bounds.getHeight();

                // Solve for the transform that maps the corners of the
                // resized box onto the transformed corners.
                mTemp = new double[][] {
                    { x1, y1, 1, x1_hat },
                    { x2, y2, 1, x2_hat },
                    { x3, y3, 1, x3_hat }
                };
                // Each system yields one row of the matrix from the three corner pairs. The x
                // targets give m00, m01 and m02; the y targets below give m10, m11 and m12.
                Equations.solve(mTemp, true);
                m00 = mTemp[0][3];
                m01 = mTemp[1][3];
                m02 = mTemp[2][3];
                mTemp = new double[][] {
                    { x1, y1, 1, y1_hat },
                    { x2, y2, 1, y2_hat },
                    { x3, y3, 1, y3_hat }
                };
                Equations.solve(mTemp, true);
                m10 = mTemp[0][3];
                m11 = mTemp[1][3];
                m12 = mTemp[2][3];
                AffineTransform t2 = new AffineTransform(m00, m10, m01, m11,
                        m02, m12);
                setTransform(t2);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Gets the bounds of this text box, with the member's transform
     * applied if the argument is true.
     */
    public synchronized Rectangle2D getBounds(boolean shouldInvert) {
        // When the argument is true, this returns the axis-aligned bounding box of the transformed
        // bounds; when false, a Float copy of textBox.bounds.
        AffineTransform t = null;
        if (shouldInvert) {
            t = getTransform();
        }
        Rectangle2D r = new Rectangle2D.Float();
        r.setRect(textBox.bounds);
        if (t != null) {
            r = t.createTransformedShape(r).getBounds2D();
        }
        return r;
    }

    public boolean setValue(String key, Object value) {
        // The rectangle is copied into textBox.bounds with setRect, so textBox.bounds keeps its
        // own object while the base class stores the value as given.
        if (key.equals(RECTANGLE_KEY)) {
            textBox.bounds.setRect((Rectangle2D)value);
        }
        return super.setValue(key, value);
    }

    /**
     * Sets the bounds of this text box.
     */
    public synchronized void setBounds(Rectangle2D r) {
        if (isLocked()) {
            return;
        }
        setValue(RECTANGLE_KEY, r);
    }

    public synchronized StyledTextBox getTextBox() {
        return textBox;
    }


    /**
     * Gets the untransformed outline of this text box.
     */
    public synchronized Shape getMemberOutline() {
        Rectangle2D r = new Rectangle2D.Float();
        r.setFrame(textBox.bounds);
        return r;
    }

    public synchronized void setSelected(boolean isSelected) {
        // Deselecting ends editing.
        if (isSelected == false) {
            textBox.setEditing(false);
        }
        super.setSelected(isSelected);
    }

    private static BasicStroke thinStroke = new BasicStroke(1.0f);
    
    public boolean paintClipping(Graphics2D g, Shape clippedShape) {
        // Only while editing, the part of the clipped shape inside the bounds is outlined in gray.
        // Returns true only when that outline is drawn.
        if (textBox.isEditing() && clippedShape != null) {
            g.setStroke(thinStroke);
            g.setColor(Color.gray);
            Area area = new Area(clippedShape);
            Area bounds = new Area(getBounds(false));
            area.intersect(bounds);
            g.draw(area);
            return true;
        }
        return false;
    }
        
    
    
    /**
     * This instance object's parent draws it to the parameter Graphics2D g.
     */
    public void paintMember(Graphics2D g) {
        // Drawing is clipped to the untransformed bounds.
        g = new MacProxyGraphics2D(g);
        g.clip(getBounds(false));
        boolean usedToBeEditing = textBox.isEditing();
        int[] oldSelection = textBox.getSelection();
        // textBox.bounds is replaced by getBounds(false), which returns a Float copy of it.
        textBox.bounds = getBounds(false);
        
        boolean includeControls = false;        
        RenderingHints hints = g.getRenderingHints();
        if ((hints.get(KEY_INCLUDE_CONTROLS)) != null
                && hints.get(KEY_INCLUDE_CONTROLS).equals(VALUE_INCLUDE_CONTROLS_TRUE)) {
            includeControls = true;
        }
        // Without the controls hint, editing is switched off so the caret and selection are not
        // drawn.
        if (includeControls == false) {
            textBox.setEditing(false);
        }
        
        Color background = getBackgroundFill();
        if (background != null && isBackgroundFillActive()) {
            Paint p = g.getPaint();
            g.setPaint(background);
            g.fill(textBox.bounds);
            g.setPaint(p);
        }
        if (includeControls) {
            textBox.draw(g, drawCursor);
        } else {
            textBox.draw(g, false);
        }

        // Editing and the selection are both restored, since switching editing off can change the
        // selection.
        if (textBox.isEditing() != usedToBeEditing) {
            textBox.setEditing(usedToBeEditing);
            textBox.setSelection(oldSelection[0], oldSelection[1]);
        }
    }

    public void setDefaultCursorSize(float f) {
        textBox.setDefaultCursorSize(f);
    }
    
    /**
     * Writes this text box as an absolutely positioned HTML div.
     */
    public void exportHTML(BufferedWriter writer,
            String offset, ResourceManager rm, JavaScriptManager java,
            StyleSheetManager style, Dimension previousSize)
     throws IOException {
        java.textSet();

        Rectangle2D r = getBounds();

        String objName = getName();
        if (objName == null || objName.equals("")) {
            objName = "visualtextbox";
        }
        String sourceName = rm.addUniqueResource(objName, null);

        VisualCanvas canvas = getCanvas();
        Rectangle2D c = canvas.getBounds();

        // Position and size are percentages of the canvas, truncated. An x of 200 and a width of
        // 300 on an 800-wide canvas give left 25% and width 37%.
        int ptop =   (int)(100 * (r.getY() / c.getHeight()));
        int pleft =  (int)(100 * (r.getX() / c.getWidth()));
        int pwidth =  (int)(100 * (r.getWidth() / c.getWidth()));
        int pheight =  (int)(100 * (r.getHeight() / c.getHeight()));

        String textAlign = "left";
        // The alignment codes match the ones the XML constructor sets; any other value stays left.
        int alignment = getAlignment();
        if (alignment == StyleConstants.ALIGN_CENTER) {
            textAlign = "center";
        } else 
        if (alignment == StyleConstants.ALIGN_JUSTIFIED) {
            textAlign = "justify";
        } else 
        if (alignment == StyleConstants.ALIGN_RIGHT) {
            textAlign = "right";
        }

        writer.write("\n");
        writer.write(offset + "<div id=\"" + sourceName + "\" "
                + "style=\"overflow: hidden;"
                + "text-align: " + textAlign + " ; "
                + "position:absolute; "
                + "top:" + ptop + "%; "
                + "left:" + pleft + "%; "
                + "width:" + pwidth + "%; "
                + "height:" + pheight + "%;"
                + "\">\n");

        // IDs are resolved on the live box before cloning, so the copy carries them.
        resolveLinkIDs();
        
        // Navigation links are resolved on a clone, so the live text box keeps them unresolved.
        StyledTextBox newCopy = (StyledTextBox)textBox.clone();
        VisualCanvasGroup group = null;
        if (canvas.getParent() instanceof VisualCanvasGroup) {
            group = (VisualCanvasGroup)canvas.getParent();
        }
        if (group != null) {
            newCopy.resolveNavigationLinks(group, canvas);
        }
        
        newCopy.exportHTML(writer, offset, style, rm);

        writer.write(offset + "</div>\n");
        writer.write("\n");
    }
    
    public void resolveLinkIDs() {
        textBox.resolveLinkIDs((VectorSelectableNode)getRoot());
    }
}
