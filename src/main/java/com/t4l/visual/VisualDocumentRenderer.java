/*
 * Loads a zipped XML document through XMLZipReader, keeps its root node and paints it, either into
 * a BufferedImage of a requested size or inside a Swing component that scales to its own size. The
 * constructor unwraps optional xml and document tags, records a creator name, optionally descends
 * to the first page, builds the node and looks for a preview URL among the resources. paint is the
 * shared drawing path for createImage and VisualJComponent: it uncaches, may turn off white fills
 * for some creators, paints the first visual component and caches again. main opens a file named
 * on the command line or chosen in a dialog and shows it in a frame.
 */
package com.t4l.visual;

import com.t4l.awt.MeasuredDimension2D;
import com.t4l.image.ImageUtilities;
import com.t4l.tree.VectorSelectableNode;
import com.t4l.xml.XMLTag;
import com.t4l.xml.XMLZipReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Used for rendering a visual document.
 */
public class VisualDocumentRenderer {
    /**
     * The loaded document.
     */
    VectorSelectableNode doc;
    /**
     * The URL of the preview image in the document, if present.
     */
    URL preview;
    /**
     * The name of the creator of the document, if present.
     */
    String creatorName;

    /**
     * Construct from an InputStream containing a document.  Loads only the
     * first page of the document.
     */
    public VisualDocumentRenderer(InputStream in) throws IOException {
        this(in, false);
    }

    /**
     * @param in InputStream containing a document.
     * @param loadMultiplePages Load multiple pages if available.
     */
    public VisualDocumentRenderer(InputStream in, boolean loadMultiplePages)
    throws IOException {
        XMLZipReader reader = new XMLZipReader(in, -1L, null, new String[] { });
        XMLTag tag = reader.mainTag;
        // Each wrapper is optional, so the tag used may be the root, the xml tag or the document
        // tag.
        if(tag.getTag("xml")!=null) tag = tag.getTag("xml");
        if(tag.getTag("document")!=null) tag = tag.getTag("document");
        // Get creator.
        for(int q=0;q<tag.getChildCount();q++) {
            // The creator is the child right after a child whose text is "creator"; a later match
            // overwrites an earlier one, and a "creator" as the last child is ignored.
            if(tag.getChild(q).toString().equals("creator") &&
            q+1<tag.getChildCount()) {
                creatorName = tag.getChild(q+1).toString();
            }
        }
        // View first page.
        while(tag.getTag("type").getValue().equalsIgnoreCase("chapter") &&
        !loadMultiplePages) {
            // Each step takes the first "child" tag, so when only one page is wanted, chapters are
            // descended until a non-chapter type is reached.
            tag = tag.getTag("child");
        }
        // A null result means no component type matched; only "chapter" is then built as a
        // VisualCanvasGroup, which can happen only when multiple pages are loaded, since the loop
        // above otherwise leaves no chapter.
        VisualComponent c[] = VisualComponent.createVisualComponent(tag,
            reader.resourceMap);
        if(c==null) {
            String s = tag.getTag("type").getValue();
            if(s.equals("chapter")) {
                doc = new VisualCanvasGroup(tag, reader.resourceMap);
            } else {
                throw new IllegalArgumentException("Successfully parsed the " +
                    "file, but unrecognized component type \"" + s + "\".");
            }
        } else {
            // Only the first created component is kept.
            doc = c[0];
        }
        Enumeration e = reader.resourceMap.keys();
        String s;
        // Keys come in Hashtable order, which is unspecified, so with several URL keys starting
        // with "preview" the chosen one is not fixed; with none, preview stays null.
        do {
            if(!e.hasMoreElements()) {
                return;
            }
            s = e.nextElement().toString();
        } while(!(s.toLowerCase().startsWith("preview")) ||
            !(reader.resourceMap.get(s) instanceof URL));
        preview = (URL)reader.resourceMap.get(s);
    }

    /**
     * Create a small representation of the document.
     */
    public BufferedImage createThumbnail() {
        return ImageUtilities.createBufferedImage(preview);
    }

    /**
     * Get the preferred size.
     */
    public java.awt.Dimension getPreferredSize() {
        // For a group, the size is that of its first flattened canvas.
        VisualComponent c = getVisualComponent();
        return new java.awt.Dimension(c.getWidth(),
                                      c.getHeight());
    }

    /**
     * Get the preferred size.
     */
    public Dimension2D getPreferredSize2D() {
        VisualComponent c = getVisualComponent();
        Rectangle2D r = c.getBounds();
        return new MeasuredDimension2D(r.getWidth(), r.getHeight());
    }

    /**
     * Create a JComponent which contains this document.
     * @param includeThumbnail If true, then the JComponent will include
     *   an image preview.
     */
    public JComponent createJComponent(boolean includeThumbnail) {
        return new VisualJComponent(this, includeThumbnail);
    }

    /**
     * Create an image.
     */
    public BufferedImage createImage(int width, int height) {
        BufferedImage bi = new BufferedImage(width, height,
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        java.awt.Dimension preferredSize = getPreferredSize();
        // Each axis is scaled independently: a preferred size of 200x100 drawn at 400x100 gives
        // ratios 2.0 and 1.0, so the aspect ratio can change.
        float widthRatio = width / (float)preferredSize.width;
        float heightRatio = height / (float)preferredSize.height;
        g.scale(widthRatio, heightRatio);
        paint(g);
        g.dispose();
        System.out.println(preferredSize + " " + widthRatio + " " + heightRatio);
        return bi;
    }

    /**
     * Paint this document onto a Graphics2D.
     */
    public void paint(Graphics2D g) {
        // uncache before painting and cache afterwards bracket the draw; if painting throws, the
        // document is left uncached.
        doc.uncache();
        boolean validSource = false;
        if(creatorName!=null) {
            String s = creatorName.toLowerCase();
            // The check is a case-insensitive substring test on the creator name.
            if(s.indexOf("imageblender")!=-1 ||
            s.indexOf("twist")!=-1) validSource = true;
        }
        // For such creators a white fill or background fill on a single-canvas document is
        // switched off on the node itself, so it stays off for later paints and for getDocument;
        // groups are left untouched.
        if(doc instanceof VisualCanvas && validSource) {
            VisualCanvas vc = (VisualCanvas)doc;
            if(vc.isFillActive() && vc.getFill()!=null &&
            vc.getFill().equals(Color.white)) {
                vc.setFillActive(false);
            }
            if(vc.isBackgroundFillActive() && vc.getBackgroundFill()!=null &&
            vc.getBackgroundFill().equals(Color.white)) {
                vc.setBackgroundFillActive(false);
            }
        }
        VisualComponent c = getVisualComponent();
        c.paint(g, true);
        doc.cache();
    }

    public VisualComponent getVisualComponent() {
        if(doc instanceof VisualComponent) {
            return (VisualComponent)doc;
        } else if(doc instanceof VisualCanvasGroup) {
            // A group paints and sizes by its first flattened canvas, which is null for a group
            // without canvases.
            return ((VisualCanvasGroup)doc).getCanvas(0);
        } else {
            throw new RuntimeException("Unrecognized document type: " +
                doc.getClass().getName());
        }
    }

    /**
     * Gets the VisualComponent; don't use unless you know what you're doing.
     */
    public VectorSelectableNode getDocument() {
        return doc;
    }

    /**
     * For testing purposes.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("Test");
        File f;
        // A file named on the command line is opened; without one, a file dialog asks.
        if(args.length>0) {
            f = new File(args[0]);
        } else {
            FileDialog fd = new FileDialog(frame);
            fd.show();
            String s = fd.getFile();
            f = new File(fd.getDirectory() + s);
        }
        VisualDocumentRenderer t = null;
        try {
            FileInputStream in = new FileInputStream(f);
            t = new VisualDocumentRenderer(in);
            in.close();
        }catch(IOException e) {e.printStackTrace();}
        // A document that failed to load ends the program with status 1.
        if(t==null) System.exit(1);
        frame.getContentPane().add(t.createJComponent(true));
        frame.pack();
        frame.show();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the frame ends the whole JVM, not just the window.
                Runtime.getRuntime().exit(0);
            }
        });
    }

    static class VisualJComponent extends JComponent {
        Dimension preferredSize;
        boolean includeThumbnail = true;
        final VisualDocumentRenderer owner;

        public VisualJComponent(VisualDocumentRenderer owner,
        boolean includeThumbnail) {
            this.owner = owner;
            this.includeThumbnail = includeThumbnail;
            // The preferred size is captured once, and paintComponent scales relative to it.
            preferredSize = owner.getPreferredSize();
            setPreferredSize(preferredSize);
        }

        public VisualJComponent(VisualDocumentRenderer owner) {
            this(owner, false);
        }

        protected void paintComponent(Graphics g) {
            // The document is stretched to fill the component, each axis separately.
            float widthRatio = getWidth() / (float)preferredSize.width;
            float heightRatio = getHeight() / (float)preferredSize.height;
            Graphics2D g2 = (Graphics2D)g;
            AffineTransform oldTransform = g2.getTransform();
            g2.scale(widthRatio, heightRatio);
            owner.paint(g2);
            if(includeThumbnail) {
                BufferedImage bi = owner.createThumbnail();
                // The original transform is restored first, so the preview image is drawn unscaled
                // at the top-left corner, over the document.
                g2.setTransform(oldTransform);
                g.drawImage(bi, 0, 0, null);
                bi.flush();
            }
        }
    }
}
