/*
 * Turns a packed one-bit mask into a set of filled polygons, kept together with a bounding box x,
 * y, width, height, and then tests, paints, moves, rescales and serializes that shape. setBits
 * hands the mask to the private toPolygons, which unpacks it, optionally smooths it, and
 * flood-traces each black area into a MyPolygon, cutting out holes if asked. The polygons in rpoly
 * hold absolute coordinates, so translate, setSize and shrink keep them and the box in step, and
 * each of these clears the cached bounds Rectangle. copyObject/pasteObject and
 * writeObject/readObject share one field order, so changing one side means changing its partner.
 */
package Wolf.widgits;

import Paint.PixelGraphics;

import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.utils.Copyable;
import Wolf.utils.MyException;
import Wolf.utils.Platform;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class Region implements Cloneable, ImageObserver, Copyable, Writable {
    /**
     * Built lazily by getBounds; every method that moves, resizes or reloads the box sets it back
     * to null.
     */
    private Rectangle bounds;
    /**
     * Vector of MyPolygon, one per traced area; it is null after the no-argument constructor until
     * setBits, readObject or pasteObject sets it.
     */
    private Vector rpoly;
    private int width, height;
    private int x, y;

    /**
     * Leaves rpoly null, so contains, fill, draw, getBits and the writers throw until readObject
     * or pasteObject fills it; only translate checks for null.
     */
    public Region() {
        }

    public Region(byte[] bits, int width, int height, boolean smooth, boolean allowHoles) {
        setBits(bits, width, height, smooth, allowHoles);
        }

    public Object clone() {
        Region r = null;
        try {
            r = (Region)super.clone();
            }
        catch(CloneNotSupportedException e) {
            }
        // The copy starts with no cached Rectangle and builds its own from its own fields on first
        // use, instead of sharing the object getBounds handed out.
        r.bounds = null;
        // A fresh Vector holds each polygon's clone rather than the same polygon objects.
        r.rpoly = new Vector();
        for(int p=0; p<rpoly.size(); p++)
            r.rpoly.addElement(((MyPolygon)rpoly.elementAt(p)).clone());
        return(r);
        }

    /**
     * True when any polygon holds the point; with no polygons the result is false.
     */
    public boolean contains(int h, int v) {
        for(int p=0; p<rpoly.size(); p++)
            if(((MyPolygon)rpoly.elementAt(p)).contains(h, v))
                return(true);
        return(false);
        }

    /**
     * Writes x, y, width, height and the polygon count, then each polygon's point count and its
     * x/y pairs; pasteObject reads back in exactly this order.
     */
    public void copyObject(StringBuffer out, Vector files) throws MyException {
        ScrapOutputFrame regionFrame = new ScrapOutputFrame(out, getFrameID());
        regionFrame.writeInt(x);
        regionFrame.writeInt(y);
        regionFrame.writeInt(width);
        regionFrame.writeInt(height);
        regionFrame.writeInt(rpoly.size());

        for(int p=0; p<rpoly.size(); p++) {
            MyPolygon poly = (MyPolygon)rpoly.elementAt(p);
            regionFrame.writeInt(poly.npoints);
            for(int i=0; i<poly.npoints; i++) {
                regionFrame.writeInt(poly.xpoints[i]);
                regionFrame.writeInt(poly.ypoints[i]);
                }
            }

        regionFrame.close();
        }

    public void exportHTML(ExportHTML html) throws IOException, MyException {
        }

    public void exportHTMLHeader(ExportHTML html) throws IOException, MyException {
        }

    /**
     * Paints every polygon offset by (x, y); a non-zero offset shifts each stored polygon in place
     * and shifts it back after painting, so the shapes end where they began.
     */
    public void fill(Graphics g, int x, int y) {
        for(int p=0; p<rpoly.size(); p++)
            if(x==0 && y==0)
                g.fillPolygon((MyPolygon)rpoly.elementAt(p));
            else {
                MyPolygon poly = (MyPolygon)rpoly.elementAt(p);
                poly.translate(x, y);
                g.fillPolygon(poly);
                poly.translate(-x, -y);
                }
        }

    /**
     * Same offset handling as fill, but outlines the polygons.
     */
    public void draw(Graphics g, int x, int y) {
        for(int p=0; p<rpoly.size(); p++)
            if(x==0 && y==0)
                g.drawPolygon((MyPolygon)rpoly.elementAt(p));
            else {
                MyPolygon poly = (MyPolygon)rpoly.elementAt(p);
                poly.translate(x, y);
                g.drawPolygon(poly);
                poly.translate(-x, -y);
                }
        }

    /**
     * Renders the polygons into a width by height image and returns one byte per pixel, row after
     * row.
     */
    public byte[] getBits() throws MyException {
        Image image = Platform.createImage(null, width, height);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.black);
        // Moves the box's top-left corner to the image origin, because polygons keep absolute
        // coordinates: a point at (x+5, y+2) lands on pixel (5, 2).
        g.translate(-x, -y);
        for(int p=0; p<rpoly.size(); p++) {
            Polygon polygon = (MyPolygon)rpoly.elementAt(p);
            g.fillPolygon(polygon);
            }
        PixelGraphics pg = new PixelGraphics(image, 0, 0, width, height);
        int pixels[] = pg.getPixels();
        byte bits[] = new byte[pixels.length];
        // A pixel gets 1 when any RGB channel is non-zero, which is the white background, and 0
        // where the black fill was drawn.
        for(int i=0; i<pixels.length; i++)
            if((pixels[i] & 0x00FFFFFF)!=0)
                bits[i] = 1;
            else
                bits[i] = 0;
        return(bits);
        }

    /**
     * Cached until a change to the box clears it.
     */
    public Rectangle getBounds() {
        // Returns the cached object itself, so a caller that changes it changes what later calls
        // see until the cache is cleared.
        if(bounds==null)
            bounds = new Rectangle(x, y, width, height);
        return(bounds);
        }

    /**
     * Tag passed to the scrap and file frame writers for this object.
     */
    public static String getFrameID() {
        return("prgn");
        }

    public int getHeight() {
        return(height);
        }

    public int getWidth() {
        return(width);
        }

    public int getX() {
        return(x);
        }

    public int getY() {
        return(y);
        }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // Keeps asking for updates until the image is complete, a frame is done, or loading fails
        // or stops; returning false ends the updates.
        if((infoflags & (ALLBITS | FRAMEBITS | ERROR | ABORT))==0)
            return(true);
        return(false);
        }

    /**
     * Reads fields in the order copyObject writes them and replaces any earlier polygons; the
     * result is always true.
     */
    public boolean pasteObject(ScrapInputFrame in) throws MyException {
        bounds = null;
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
        int rpolySize = in.readInt();
        rpoly = new Vector();
        for(int s=0; s<rpolySize; s++) {
            MyPolygon poly = new MyPolygon();
            int npoints = in.readInt();
            for(int j=0; j<npoints; j++)
                poly.addPoint(in.readInt(), in.readInt());
            rpoly.addElement(poly);
            }
        return(true);
        }

    /**
     * Mirrors writeObject's layout and replaces the polygons; the zip argument is not used.
     */
    public void readObject(InputFrame in, ZipInput zip) throws IOException, MyException {
        bounds = null;
        x = in.readInt();
        y = in.readInt();
        width = in.readInt();
        height = in.readInt();
        int rpolySize = in.readInt();
        rpoly = new Vector();
        for(int s=0; s<rpolySize; s++) {
            MyPolygon poly = new MyPolygon();
            int npoints = in.readInt();
            for(int j=0; j<npoints; j++)
                poly.addPoint(in.readInt(), in.readInt());
            rpoly.addElement(poly);
            }
        }

    /**
     * Resets the box to start at the origin with the mask's size, then rebuilds every polygon from
     * the mask.
     */
    protected void setBits(byte[] bits, int width, int height, boolean smooth, boolean allowHoles) {
        this.width = width;
        this.height = height;
        x = 0;
        y = 0;
        bounds = null;
        toPolygons(bits, width, height, smooth, allowHoles);
        }

    /**
     * Scales each polygon's size, and its offset from the box's top-left corner, by newWidth/width
     * and newHeight/height while x and y stay fixed; width and height must be non-zero because
     * they divide.
     */
    public void setSize(int newWidth, int newHeight) {
        getBounds();
        for(int p=0; p<rpoly.size(); p++) {
            MyPolygon poly = (MyPolygon)rpoly.elementAt(p);
            Rectangle bounds = poly.getBounds();
            // Moves the polygon so its offset from (x, y) becomes the scaled offset: with x 0,
            // width 100, a polygon at 20 and newWidth 50, it moves by 20*50/100-20 = -10 and ends
            // at 10; integer division truncates.
            poly.translate((bounds.x-x)*newWidth/width-(bounds.x-x), (bounds.y-y)*newHeight/height-(bounds.y-y));
            // Each new side is the old side times the ratio, at least 1; a 30-wide polygon in that
            // example is given width 30*50/100 = 15.
            poly.setSize(Math.max(1, Math.max(1, bounds.width+0)*newWidth/width), Math.max(1, Math.max(1, bounds.height+0)*newHeight/height));
            }
        width = newWidth;
        height = newHeight;
        this.bounds = null;
        }

    /**
     * Fits the box tightly around the polygons.
     */
    public void shrink() {
        // Seeds the minima at the box's far edge and the maxima at its near edge, so any polygon
        // inside the box pulls them inward. Box x 0, width 100 and one polygon spanning 20 to 50
        // gives x 20, width 30. With no polygons and a non-negative width, x and width come out
        // unchanged.
        int minX = x+width, maxX = x, minY = y+height, maxY = y;
        for(int p=0; p<rpoly.size(); p++) {
            MyPolygon poly = (MyPolygon)rpoly.elementAt(p);
            Rectangle bounds = poly.getBounds();
            minX = Math.min(minX, bounds.x);
            maxX = Math.max(maxX, bounds.x+bounds.width);
            minY = Math.min(minY, bounds.y);
            maxY = Math.max(maxY, bounds.y+bounds.height);
            }
        x = Math.min(minX, maxX);
        // Width and height never drop below 1, which keeps the later divisions in setSize defined.
        width = Math.max(1, Math.abs(maxX-minX));
        y = Math.min(minY, maxY);
        height = Math.max(1, Math.abs(maxY-minY));
        bounds = null;
        }

    /**
     * Returns the first polygon only, or null when there are none.
     */
    public MyPolygon toPolygon() {
        if(rpoly.size()<1)
            return(null);
        return((MyPolygon)rpoly.elementAt(0));
        }

    /**
     * Hands out the internal Vector itself, so a caller that edits it edits this region.
     */
    public Vector toPolygons() {
        return(rpoly);
        }

    /**
     * Unpacks the mask, optionally smooths it, then traces polygons into a new rpoly; bits must
     * hold at least height rows of (width+7)/8 bytes.
     */
    private void toPolygons(byte[] bits, int width, int height, boolean smooth, boolean allowHoles) {
        int p, h, v, ev, eh, evu, evd, ehl, ehr, pOffset, offset, rowSize, bitMask, neighbors;
        int pixels[] = new int[width*height];
        pOffset = 0;
        // Each mask row starts on a byte boundary, high bit first: width 10 needs 2 bytes per row,
        // pixel 0 is bit 0x80 of byte 0, and pixel 8 is bit 0x80 of byte 1.
        rowSize = (width+7)/8;
        for(v=0; v<height; v++) {
            bitMask = 0x80;
            offset = rowSize*v;
            for(h=0; h<width; h++) {
                // Set bits become opaque black and clear bits transparent white; every later step
                // compares against these exact two values.
                if((bits[offset] & bitMask)!=0)
                    pixels[pOffset] = 0xFF000000; // black
                else
                    pixels[pOffset] = 0x00FFFFFF;
                pOffset++;
                bitMask>>=1;
                if(bitMask==0) {
                    bitMask = 0x80;
                    offset++;
                    }
                }
            }
        // Smoothing pass one clears black pixels with fewer than two black side neighbours and
        // repeats until a full scan changes nothing. At the image edge a neighbour index is
        // clamped to the pixel itself, which then counts as one of its own neighbours. A
        // one-pixel-wide horizontal line loses its left end, whose new end again has one
        // neighbour, so the whole line goes in a single scan.
        if(smooth) {
            boolean change = true;
            while(change) {
                change = false;
                pOffset = 0;
                for(v=0; v<height; v++) {
                    for(h=0; h<width; h++) {
                        evu = Math.max(0, v-1);
                        evd = Math.min(height-1, v+1);
                        ehl = Math.max(0, h-1);
                        ehr = Math.min(width-1, h+1);
                        if(pixels[pOffset]==0xFF000000) {
                            neighbors = 0;
                            if(pixels[width*v+ehl]==0xFF000000)
                                neighbors++;
                            if(pixels[width*v+ehr]==0xFF000000)
                                neighbors++;
                            if(pixels[width*evu+h]==0xFF000000)
                                neighbors++;
                            if(pixels[width*evd+h]==0xFF000000)
                                neighbors++;
                            if(neighbors<2) {
                                pixels[pOffset] = 0x00FFFFFF;
                                change = true;
                                }
                            }
                        pOffset++;
                        }
                    }
                }
            // Pass two does the reverse on white pixels, filling any with fewer than two white
            // side neighbours, such as one walled in on three sides, until nothing changes.
            change = true;
            while(change) {
                change = false;
                pOffset = 0;
                for(v=0; v<height; v++) {
                    for(h=0; h<width; h++) {
                        evu = Math.max(0, v-1);
                        evd = Math.min(height-1, v+1);
                        ehl = Math.max(0, h-1);
                        ehr = Math.min(width-1, h+1);
                        if(pixels[pOffset]==0x00FFFFFF) {
                            neighbors = 0;
                            if(pixels[width*v+ehl]==0x00FFFFFF)
                                neighbors++;
                            if(pixels[width*v+ehr]==0x00FFFFFF)
                                neighbors++;
                            if(pixels[width*evu+h]==0x00FFFFFF)
                                neighbors++;
                            if(pixels[width*evd+h]==0x00FFFFFF)
                                neighbors++;
                            if(neighbors<2) {
                                pixels[pOffset] = 0xFF000000;
                                change = true;
                                }
                            }
                        pOffset++;
                        }
                    }
                }
            }
        PixelGraphics pg = new PixelGraphics(pixels, width, height);
        rpoly = new Vector();
        pOffset = 0;
        for(v=0; v<height; v++) { // for each row
            for(h=0; h<width; h++) { // for each col
                // A black pixel starts a new trace only when no polygon traced so far contains it;
                // every polygon is tested for every black pixel.
                if(pixels[pOffset]==0xFF000000) {
                    boolean needPoly = true;
                    for(p=0; p<rpoly.size(); p++) {
                        MyPolygon poly = (MyPolygon)rpoly.elementAt(p);
                        if(poly.contains(h, v)) {
                            needPoly = false;
                            break;
                            }
                        }
                    if(needPoly) {
                        MyPolygon poly = pg.polygonFlood(h, v);
                        // Looks for holes inside the new polygon's bounding box: a white pixel
                        // that the polygon contains, and whose four side neighbours are all white,
                        // seeds a flood whose polygon is removed from this one.
                        if(allowHoles) {
                            Rectangle r = poly.getBounds();
                            for(ev=r.y; ev<r.y+r.height; ev++) {
                                for(eh=r.x; eh<r.x+r.width; eh++) {
                                    if(pixels[width*ev+eh]==0x00FFFFFF) {
                                        if(poly.contains(eh, ev)) {
                                            evu = Math.max(0, ev-1);
                                            evd = Math.min(height-1, ev+1);
                                            ehl = Math.max(0, eh-1);
                                            ehr = Math.min(width-1, eh+1);
                                            if(pixels[width*ev+ehl]==0x00FFFFFF
                                                    && pixels[width*ev+ehr]==0x00FFFFFF
                                                    && pixels[width*evu+eh]==0x00FFFFFF
                                                    && pixels[width*evd+eh]==0x00FFFFFF) {
                                                MyPolygon ipoly = pg.polygonFlood(eh, ev);
                                                poly.remove(ipoly);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        rpoly.addElement(poly);
                        }
                    }
                pOffset++;
                }
            }
        }

    /**
     * Moves the box and every polygon by the same amount and clears the cached bounds; the
     * polygons are skipped while rpoly is still null.
     */
    public void translate(int x, int y) {
        this.x+=x;
        this.y+=y;
        bounds = null;
        if(rpoly!=null)
            for(int p=0; p<rpoly.size(); p++)
                ((MyPolygon)rpoly.elementAt(p)).translate(x, y);
        }

    /**
     * Writes the same field order as copyObject straight to out, between opening and closing the
     * frame; readObject expects this layout, and the other parameters are not used.
     */
    public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export) throws IOException, MyException {
        OutputFrame regionFrame = new OutputFrame(out, getFrameID());
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(this.width);
        out.writeInt(height);
        out.writeInt(rpoly.size());

        for(int p=0; p<rpoly.size(); p++) {
            MyPolygon poly = (MyPolygon)rpoly.elementAt(p);
            out.writeInt(poly.npoints);
            for(int i=0; i<poly.npoints; i++) {
                out.writeInt(poly.xpoints[i]);
                out.writeInt(poly.ypoints[i]);
                }
            }

        regionFrame.close();
        }

    }
