/*
 * Wraps a BufferedImage as a drawable canvas member that keeps its pixels either in memory or in a
 * disk cache file, and draws, crops, flips, merges, serializes and exports it to XML and HTML. The
 * full image lives in the image field and a smaller preview in resampledImage; a null field means
 * that bitmap is held only on disk, and getBufferedImage and getResampledImage read it back on
 * demand. Methods that need pixels usually record the cache state, load what they need and cache
 * again afterward, so memory use returns to what it was. Properties are looked up per mouse mode,
 * and setMode re-caches when the cache path differs between modes. Bounds and cropping bounds are
 * stored as values under fixed keys, and their setters and setBufferedImage do nothing while the
 * member is locked.
 */
package com.t4l.visual;

import com.t4l.OSTricks;
import com.t4l.awt.Flippable;
import com.t4l.awt.HasBufferedImage;
import com.t4l.awt.MiscAWT;
import com.t4l.awt.Repaintable;
import com.t4l.error.ErrorManager;
import com.t4l.html.HTMLUtils;
import com.t4l.html.JavaScriptManager;
import com.t4l.html.StyleSheetManager;
import com.t4l.image.ImageUtilities;
import com.t4l.io.MiscIO;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.job.Job;
import com.t4l.raster.filters.ImageFilter;
import com.t4l.xml.XMLTag;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
A VisualImage object is one that encapsulates a simple BufferedImage object,
which can be instantiated with a BufferedImage object or a File object.
The object implements the Flippable interface so that the contents of the
image can be flipped horizontally or vertically; this is
implemented by manipulating the underlying BufferedImage object.

The methods getBufferedImage() and setBufferedImage() are implemented
which allow client objects to access the underlying
BufferedImage object.
<p>
Please also see {@link #MAX_DIMENSION} and {@link #RESIZE_IMAGES_FOR_SELECTION}.
 */
public class VisualImage extends VisualMember implements Flippable,HasBufferedImage,Serializable {

    /**
     * Static switch returned by isResizingForSelection; being static, changing it affects every
     * image at once.
     */
    public static boolean RESIZE_IMAGES_FOR_SELECTION = false;
    public boolean isResizingForSelection()
    {
        return RESIZE_IMAGES_FOR_SELECTION;
    }
    /**
     * Flattens this image and the given members into one new bitmap: this image is placed first in
     * the array, MiscAWT.paint renders them together and MiscAWT.getBounds gives their combined
     * bounds, which become this image's bounds. The cropping is reset to the whole new bitmap and
     * the transform to identity. If the image was cached on entry it is cached again at the end,
     * so the merge does not leave pixels in memory.
     */
    public void merge(VisualMember[] m)
    {
        boolean wasCached = isCached();

        VisualMember[] m2 = new VisualMember[m.length+1];
        System.arraycopy(m,0,m2,1,m.length);
        m2[0] = this;
        BufferedImage bi = MiscAWT.paint(m2,null,false,false);
        Rectangle2D r = MiscAWT.getBounds(m2);

        setBufferedImage(bi);
        setBounds(r);
        setCroppingBounds(new Rectangle(0,0,bi.getWidth(),bi.getHeight()));
        setTransform(new AffineTransform());

        if ( wasCached == true )
            cache();

    }
    /**
     * Grows the image to cover the union of the given rectangles by merging in a shape with no
     * stroke and a fully transparent fill. For example rectangles (0,0,10,10) and (20,5,10,10)
     * give the union (0,0,30,15). An empty array changes nothing.
     */
    public void merge(Rectangle2D[] r)
    {
        if ( r.length == 0 )
            return;
        // The first rectangle is cloned so that add() widens the copy and leaves the caller's
        // array element untouched.
        Rectangle2D r2 = (Rectangle2D)r[0].clone();
        for ( int a = 1; a < r.length; a++)
            r2.add(r[a]);

        VisualShape shape = new VisualShape(r2);
        shape.setStrokeActive(false);
        shape.setFill(new Color(0,0,0,0));

        merge( new VisualMember[]{shape} );
    }
    /**
     * Shrinks to a 1x1 transparent ARGB image with matching bounds and cropping; each of the three
     * setters does nothing while the image is locked.
     */
    public void clear()
    {
        setBounds(new Rectangle(0,0,1,1));
        setBufferedImage( new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB) );
        setCroppingBounds( new Rectangle(0,0,1,1) );
    }
    /**
     * When not null, the BufferedImage constructor scales down any image wider or taller than this
     * size; null means no limit.
     */
    public static Dimension MAX_DIMENSION = null;

    /**
     * Pixel size of the full image, set by setBufferedImage or by getBufferedImage while zero.
     * Being transient they are zero after deserialization until the pixels are loaded, and
     * getCroppingBounds and paintMember depend on them.
     */
    private transient int imageWidth,imageHeight;
    /**
     * Rendering hint a caller can put on a Graphics2D; when its value equals
     * VALUE_ANTIALIAS_IMAGES_OFF, paintMember switches the graphics to getRenderingHints(false).
     */
    static public MyRenderingHintsKey KEY_ANTIALIAS_IMAGES  = new MyRenderingHintsKey(-23362);
    static public Boolean VALUE_ANTIALIAS_IMAGES_DEFAULT = Boolean.TRUE;
    static public Boolean VALUE_ANTIALIAS_IMAGES_OFF = Boolean.FALSE;
    /**
     * Transient-value key holding the stamp of the newest ResampleJob; a job whose stamp no longer
     * matches gives up.
     */
    private static final String LAST_RESAMPLE_REQUESTED = "LAST RESAMPLE REQUESTED";
    /**
     * Size of the preview last produced by ResampleJob, or -1 after the preview is discarded, used
     * to skip a resample to the same size.
     */
    private transient int lastResampledHeight = -1;
    private transient int lastResampledWidth = -1;
    /**
     * Builds a smaller preview of the image at the size it currently covers after its transform,
     * so painting can draw fewer pixels. The constructor stores its millisecond stamp under
     * LAST_RESAMPLE_REQUESTED, so an older job that runs after a newer one was created finds a
     * different stamp and returns without work.
     */
    class ResampleJob implements Job{
        long myStamp;
        Repaintable repaintable;
        public ResampleJob(Repaintable r)
        {
            repaintable = r;
            myStamp = System.currentTimeMillis();
            setTransientValue(LAST_RESAMPLE_REQUESTED,new Long(myStamp));
        }
        public void run()
        {
            // A missing stamp reads as 0, so the job returns unless its own stamp is 0.
            Long requested = (Long)getTransientValue(LAST_RESAMPLE_REQUESTED);
            if( requested == null )
                requested = new Long(0);
            long requestedStamp = requested.longValue();

            if ( requestedStamp != myStamp )
                return;

            // Three corners of the untransformed bounds are mapped through the transform and the
            // two edges from the top-left corner are measured, which gives the drawn width and
            // height even under rotation or shear. For example bounds 100x50 under a scale of 0.5
            // give width 50 and height 25, and adding 1 before truncating gives w=51 and h=26.
            Rectangle2D r = getBounds(false);
            AffineTransform t = getTransform();

            Point2D p1 = new Point2D.Double ( r.getX() , r.getY() );
            Point2D p2 = new Point2D.Double ( r.getX() + r.getWidth() , r.getY() );
            Point2D p3 = new Point2D.Double ( r.getX(), r.getY() + r.getHeight() );
            t.transform(p1,p1);
            t.transform(p2,p2);
            t.transform(p3,p3);

            float width = (float)p1.distance(p2);
            float height = (float)p1.distance(p3);
            int w = (int)(width+1);
            int h = (int)(height+1);
    
            // quick optimization so that if this object was recently scaled
            // to the same dimensions we can skip sample
            if ( getTransientValue(RESAMPLED_CACHE_IMAGE_PATH) != null )
            if ( w == lastResampledWidth )
            if ( h == lastResampledHeight )
                return;

            // Cache state is recorded before getBufferedImage loads pixels, so it can be restored
            // at the end.
            boolean wasOriginalCached = isOriginalCached();
            boolean wasResampledCached = isResampledCached();

            BufferedImage bi = getBufferedImage();
            // A preview is made only when the target is smaller than the image in at least one
            // direction. Otherwise any old preview is dropped from memory, its cache path cleared
            // and the remembered size reset to -1, so painting uses the full image.
            if (( w < bi.getWidth() ) || ( h < bi.getHeight() ))
            {
                // The new bitmap has the target size and the source's type; the scale maps the
                // source onto the float width and height, e.g. a 400-pixel-wide source shown 100
                // wide is drawn at 0.25.
                BufferedImage bi2 = ImageUtilities.checkoutImage(w,h,bi.getType(),true);
                Graphics2D g = bi2.createGraphics();
                AffineTransform scale = new AffineTransform();
                scale.scale( width / (float)bi.getWidth(), height / (float)bi.getHeight());
                g.setTransform(scale);
                g.drawImage(bi,0,0,null);
                g.dispose();
                resampledImage = bi2;
                lastResampledWidth = bi2.getWidth();
                lastResampledHeight = bi2.getHeight();
            }else{
                cacheResampled();
                setTransientValue(RESAMPLED_CACHE_IMAGE_PATH,null);
                lastResampledWidth = -1;
                lastResampledHeight = -1;
            }

            // The original goes back to disk if it was there before; the preview is cached again
            // only when both were cached on entry, so otherwise a fresh preview stays in memory
            // for painting.
            if ( wasOriginalCached == true )
                cacheOriginal();
            if (( wasOriginalCached == true )&&( wasResampledCached == true ))
                cacheResampled();

            // The repaintable is told only after the new preview or its removal is in place, so
            // the repaint sees the result.
            if ( repaintable != null )
                repaintable.repaint(VisualImage.this);
        }
        public int getPriority() {return 50;}
    }
    /**
     * Creates a ResampleJob for the current repaintable, which makes it the newest request, and in
     * both branches runs it at once on the calling thread.
     */
    public void resampleCachedPreview(boolean blocking)
    {
        Repaintable r = getRepaintable();
        Job resampleJob = new ResampleJob(r);
        if (( blocking == false )&&( r != null ))
            resampleJob.run();
        else
            resampleJob.run();
    }
    /**
     * Saves the in-memory bitmaps to their cache files first, so the cache path written after the
     * parent's data refers to current pixels; this method itself writes only that path string.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        save();
        new File((String)getValue("cached image path"));
        super.writeObjectData(out);
        out.writeObject((String)getValue("cached image path"));
    }
    /**
     * Reads in the same order writeObject wrote: the parent's data, then the path, stored as a
     * normal value. The image fields are left null, so isCached reports true until the pixels are
     * loaded.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        super.readObjectData(in);
        setValue("cached image path",(String)in.readObject());
    }
    /**
     * Flushes both bitmaps when the object is collected so resources they hold are released, then
     * clears the fields.
     */
    protected void finalize()
    {
        if (image != null)
            image.flush();
        if ( resampledImage != null )
            resampledImage.flush();
        image = null;
        resampledImage = null;
    }
    /**
     * Left unchanged when setOriginalFile receives null, and copied directly by assign after
     * setOriginalFile.
     */
    long originalFileModificationTime;
    
    public static final String IMAGE_BOUNDS_KEY = "bounds";
    /**
     * Transient key for the preview's cache file path; ResampleJob's skip check and
     * getResampledImage both depend on it being set.
     */
    public static final String RESAMPLED_CACHE_IMAGE_PATH = "RESAMPLED CACHED IMAGE PATH";
    public static final String CROPPING_BOUNDS_KEY = "cropping bounds";
    /**
     * Key of the transient source-file reference; setBufferedImage and changeBufferedImage clear
     * it because the pixels then differ from the file.
     */
    static public final String IMAGE_ORIGINAL_FILE = "originalFile";
    static public final String IMAGE_ORIGINAL_FILE_MOD = "originalFileModificationTime";
    
    /**
     * Full-resolution pixels; null whenever they are held only in the cache file.
     */
    BufferedImage image;
    /**
     * Preview made by ResampleJob; null when none exists or when it is held only on disk.
     */
    BufferedImage resampledImage;

    /**
    Returns a file if the image was read from a file, otherwise null.
     */

    public File getOriginalFile()
    {
        // The original file is read in mode 0, because other modes do not inherit it. Its
        // modification time is recorded by setOriginalFile for allocateResource to compare.
        int m = getMode();
        // The caller's mode is restored afterward, though each setMode call may itself cache
        // bitmaps when the cache path differs between modes.
        setMode(MOUSE_NULL);
        File f = (File)getTransientValue(IMAGE_ORIGINAL_FILE);
        setMode(m);
        return f;
    }
    /**
    Create a reference for the original file for later.
     */
    public void setOriginalFile(File f)
    {
        // A null file clears the reference but leaves originalFileModificationTime at its previous
        // value.
        setTransientValue(IMAGE_ORIGINAL_FILE,f);
        if ( f != null )
            originalFileModificationTime = f.lastModified();
    }

    /**
     * Returns the resampled preview image, reading it back from its cache
     * file if necessary.
     *
     * @return the resampled image, or null if there is none
     */
    public BufferedImage getResampledImage()
    {
        // The preview is read back only while a cache path is recorded; a failed read is reported
        // to ErrorManager and null is returned, which makes paintMember fall back to the full
        // image.
        if (( resampledImage == null )&&( getTransientValue(RESAMPLED_CACHE_IMAGE_PATH) != null ))
        try {
            resampledImage = uncache(null,RESAMPLED_CACHE_IMAGE_PATH);
        }catch (Exception e){ErrorManager.println(e);}

        return resampledImage;
    }
    /**
     * Loads the stored keys first, then reads the pixels from the URL kept under the image key.
     * Locking is lifted during the load because setBufferedImage and the bounds setters do nothing
     * while locked; the previous lock state is restored afterward.
     */
    public VisualImage(XMLTag tag,Hashtable resources)
    {
        loadKeys(tag,resources);

        boolean wasLocked = isLocked();
        setLocked(false);
        URL url = (URL)getValue("image");
        loadURL(url);
        setLocked(wasLocked);
    }
    /**
     * Builds a readable list from the per-mode tables; only the rollover and pressed modes are
     * checked.
     */
    public String getDefinedModes()
    {
        if ( hashTables == null )
            return "There are no defined modes for this image.";

        String s = "Modes defined: ";
        Integer i = new Integer (MOUSE_ROLLOVER);
        if ( hashTables.containsKey(i) == true )
            s+= " MOUSE_ROLLOVER ";
        i = new Integer (MOUSE_PRESSED);
        if ( hashTables.containsKey(i) == true )
            s+= " MOUSE_PRESSED ";
        return s;
    }
    /**
     * Reads the image at the URL and installs it, throwing a RuntimeException when it cannot be
     * decoded. For file URLs the source file is recorded after setImage, because setBufferedImage
     * clears the original-file value. When the path contains the system temporary directory it is
     * recorded as the cache path and needsToCache is cleared instead of writing a new cache copy.
     */
    private void loadURL(URL url)
    {
        BufferedImage bi = ImageUtilities.getBufferedImage(url);
        if ( bi == null )
            throw new RuntimeException("I couldn't read an image file.  It's possible that the machine this file was written on supports file formats that this machine doesn't support.  See the help files for more details.");
        
        if ( url.toString().startsWith("file:") == true )
        {
            File file = new File(url.getFile());
            setImage(bi);
            setOriginalFile(file);
        }else
            setImage(bi);

        // The URL path is converted to platform separators and one leading separator is removed
        // before testing it against the temporary directory.
        String path = url.getFile();
        path = MiscIO.replaceText(path,"/", File.separator);
        if (path.charAt(0) == File.separatorChar )
            path = path.substring(1);

        String tempdir = System.getProperty("java.io.tmpdir");

        if (path.indexOf(tempdir) != -1 )
        {
            setTransientValue("cached image path",path);
            needsToCache = false;
        }else
            save();
    }
    public String getXMLObjectType()
    {
        return "image";
    }
    /**
     * Copies another VisualImage into this one: the shared member state through assignMember, a
     * clone of each child, then the image fields. The bitmaps are shared by reference, so both
     * objects hold the same pixels until one installs a new image. A non-VisualImage member throws
     * IllegalArgumentException, but only after assignMember has already run.
     */
    public void assign(Object c)
    {
        assignMember((VisualMember)c);
        if ( children != null )
        {
            Vector newList = new Vector();
            for ( int a = 0; a < children.size(); a++)
            {
                VisualComponent n = (VisualComponent)children.get(a);
                n = (VisualComponent)n.clone();
                newList.add(n);
            }
            children.replaceAll(newList);
        }
        // Storing the bounds again passes them through setBounds, which keeps a clone, after
        // getBounds has turned any non-rectangular bounds shape into a rectangle.
        setBounds(getBounds(false));

        if ( c instanceof VisualImage )
        {
            VisualImage i = (VisualImage)c;
            i.isCached();
            setTransientValue("cached image path",i.getTransientValue("cached image path"));
            setTransientValue(RESAMPLED_CACHE_IMAGE_PATH,i.getTransientValue(RESAMPLED_CACHE_IMAGE_PATH));
            image = i.image;
            resampledImage = i.resampledImage;
            imageHeight = i.imageHeight;
            imageWidth = i.imageWidth;
            // setOriginalFile runs before the modification time is copied, so the source object's
            // recorded time replaces the one setOriginalFile reads from disk.
            setOriginalFile(i.getOriginalFile());
            originalFileModificationTime = i.originalFileModificationTime;
        }else{
            throw new IllegalArgumentException("Was expecting a VisualImage, instead received a " + c.getClass().getName());
        }
        
    }
    /**
     * Writes the image as a resource reference ahead of the parent's keys, then clears the image
     * value before the parent writes the remaining keys.
     */
    public void outputXML(final PrintStream out,final String offset,ResourceManager rm)
    {
        String resourceName = null;

        resourceName = allocateResource(rm);

        out.println(offset+"<key>image</key>\n"+offset+"<resource>"+resourceName+"</resource>");
        setValue("image",null,true);
        super.outputXML(out,offset,rm);
    }
    /**
     * Registers the pixels with the resource manager and returns the unique name it assigns: the
     * original file copied as is when possible, otherwise a PNG.
     */
    private String allocateResource(ResourceManager rm)
    {
        String resourceName = null;

        if (( getOriginalFile() != null )&&( getOriginalFile().exists() == true ))
        {
            // The original file is copied as is only when it has not been modified since the time
            // recorded by setOriginalFile. Otherwise the current pixels are written as PNG.
            if ( getOriginalFile().lastModified() <= originalFileModificationTime )
            {
                final File theFile = getOriginalFile();
                resourceName = rm.addUniqueResource(theFile.getName(), new ResourceWriter(){
                public void outputResource(OutputStream out) throws IOException
                {
                    MiscIO.writeFileToOutputStream(theFile,out);
                }});

            }
        }

        // The PNG writer captures the mode current at registration and switches to it while
        // writing, restoring the previous mode and re-caching the original if it was cached; the
        // name is the member name plus .png.
        if ( resourceName == null )
        {

            final int mousemode = getMode();
            resourceName = rm.addUniqueResource(getName() + ".png", new ResourceWriter(){
                public void outputResource(OutputStream out) throws IOException
                {
                    int oldMode = getMode();
                    setMode(mousemode);
                    boolean wasCached = isOriginalCached();
                    BufferedImage bi = getBufferedImage();
                    ImageUtilities.writeImage(bi,out,"png",null);
                    if ( wasCached == true )
                        cacheOriginal();
                    setMode(oldMode);
                }});
        }
        return resourceName;
    }
    /**
     * Two images are equal when they share a cache path value or, failing that, the same bitmap,
     * and the parent's equals also holds; images sharing neither are never equal. BufferedImage
     * does not override equals, so the bitmap test compares identity.
     */
    public boolean equals(Object object)
    {
        if ( !(object instanceof VisualImage) )
            return false;
        if ( object == this )
            return true;
        VisualImage vi = (VisualImage)object;
        if (( vi.getValue("cached image path") != null )&&( getValue("cached image path") != null )
            &&( vi.getValue("cached image path").equals(getValue("cached image path")) == true ))
                {}
        else if (( image != null )&&( vi.image != null )
            &&(( vi.image == image )||( vi.image.equals(image) == true )))
                {}
        else
            return false;

        if ( super.equals(object) == false )
            return false;

        return true;
    }
    /**
     * Returns a copy of this object made with {@link #assign}.
     *
     * @param pointToSameImage If false the copy's image data is cached to disk,
     * and loaded back into memory if the copy was not cached before.
     * @return the copy
     */
    public VisualImage clone(boolean pointToSameImage)
    {
        // The copy comes from the copying constructor and so starts out sharing this image's
        // bitmaps. Because isCached is true when both fields are null, a copy of a fully cached
        // image is left on disk after this step.
        VisualImage vi = new VisualImage(this);
        if ( pointToSameImage == false )
        {
            boolean wasCached = vi.isCached();
            vi.cache();
            if ( wasCached == false )
                vi.uncache();
        }
        return vi;
    }
    /**
     * Same as {@link #clone(boolean)} with <code>false</code>.
     */
    public Object clone()
    {
        return clone(false);
    }
    /**
     * The implicit parent constructor runs first, then assign copies everything from vi, including
     * shared references to its bitmaps.
     */
    public VisualImage(VisualImage vi)
    {
        assign(vi);
    }
    /**
     * Set by the BufferedImage constructor when MAX_DIMENSION forced a scale-down, so the File
     * constructor does not record a file whose pixels no longer match.
     */
    boolean imageScaledWhenConstructed = false;
    /**
     * An unreadable file yields null, which the BufferedImage constructor rejects with a
     * NullPointerException.
     */
    public VisualImage(File file)
    {
        this(ImageUtilities.getBufferedImage(file));
        if ( imageScaledWhenConstructed== false )
            setOriginalFile(file);
    }
    /**
     * Installs the pixels, writes them to a cache file right away, then sets bounds and cropping
     * to the full image size. For example with MAX_DIMENSION 800x600 an image 1600x900 exceeds the
     * width, so it is passed to createScaledImage with the 800x600 limit before anything is
     * stored.
     */
    public VisualImage(BufferedImage bi)
    {
        if ( bi == null )
            throw new NullPointerException("The selected image could not be opened.");
        if ( MAX_DIMENSION != null )
        {
            if (( bi.getWidth() > MAX_DIMENSION.width )||( bi.getHeight() > MAX_DIMENSION.height ))
            {
                imageScaledWhenConstructed = true;
                bi = ImageUtilities.createScaledImage(bi,MAX_DIMENSION.width,MAX_DIMENSION.height);
            }
        }
        setBufferedImage(bi);
        save();

        setBounds(new Rectangle2D.Float(0,0,bi.getWidth(),bi.getHeight()));
        setCroppingBounds(new Rectangle(0,0,bi.getWidth(),bi.getHeight()));
    }
    /**
     * Starts with a 1x1 transparent ARGB image so the instance has pixels, bounds and cropping
     * from the start.
     */
    protected VisualImage()
    {
        this(new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB));
    }
    public void imageChanged(BufferedImage bi)
    {
        changeBufferedImage(bi);
    }
    public void setImage(BufferedImage bi)
    {
        setBufferedImage(bi);
    }
    /**
    Returns the bounds that should be used when drawing the raw image.
    These bounds can be different from the size returned by
    getBufferedImage().getHeight() and getBufferedImage().getWidth() if
    cropping bounds were set using setCroppingBounds().
     */

    public Rectangle getCroppingBounds()
    {
        // A stored java.awt.Rectangle is returned as a copy. A float rectangle is rounded to whole
        // pixels and clamped to the image, x and y to the image size and width and height to what
        // remains, e.g. on a 100x80 image (10.4,5.6,200,20) gives (10,6,90,20). The rounded
        // rectangle is stored back through setCroppingBounds, which does nothing while locked.
        Rectangle2D r = (Rectangle2D)getValue(CROPPING_BOUNDS_KEY);
        Rectangle r2 = null;

        if ( r instanceof Rectangle )
            r2 = (Rectangle)r;
        else{
            int x,y;
            float oldWidth = 0;
            float oldHeight = 0;

            if ( r == null )
            {
                x = imageWidth;
                y = imageHeight;
            }else{
                x = (int)Math.min(imageWidth,r.getX() + 0.5);
                y = (int)Math.min(imageHeight,r.getY() + 0.5);
                oldWidth = (float)r.getWidth();
                oldHeight = (float)r.getHeight();
            }
        
            r2 = new Rectangle( x, y,
                            (int)Math.min(imageWidth - x, oldWidth + 0.5),
                            (int)Math.min(imageHeight - y, oldHeight + 0.5)
                            );
            setCroppingBounds(r2);
        }
        return (Rectangle)r2.clone();
    }
    /**
     *
     * @return The image dimensions as produced by {@link #getBounds(boolean)} with false
     */
    public Shape getMemberOutline()
    {
        return getBounds(false);
    }
    /**
     * Shifts the untransformed bounds by dx,dy and moves each child the same distance; a locked
     * image moves neither itself nor its children.
     */
    public void translateMember(double dx,double dy)
    {
        if ( isLocked() )
            return;
        Rectangle2D r = getBounds(false);
        MiscAWT.translate(r,dx,dy);
        setBounds(r);

        translateChildrenMembers(dx,dy);
    }
    protected void translateChildrenMembers(double dx,double dy)
    {
        for ( int a = 0; a < getChildCount(); a++)
        {
            VisualMember m = (VisualMember)getChildAt(a);
            m.translate( dx , dy );
        }
    }
    /**
     * True only when neither bitmap is in memory; a null field counts as cached even if no cache
     * file was written, such as a preview that was never made.
     */
    public boolean isCached()
    {
        if ( isResampledCached() == false )
            return false;
        if ( isOriginalCached() == false )
            return false;
        return true;
    }
    public boolean isResampledCached()
    {
        if ( resampledImage == null )
            return true;
        return false;
    }
    public boolean isOriginalCached()
    {
        if ( image == null )
            return true;
        return false;
    }
    /**
    Saves the original and the resampled images to their cache files and
    releases them from memory.
     */
    public void cache()
    {
        
        // Each bitmap is written to its cache file before its field is cleared, then the parent
        // caches its own state.
        saveOriginal();
        
        cacheOriginal();
        saveResampled();
        cacheResampled();
        
        super.cache();
    }
    /**
     * Writes the full image to its cache file, flushes it and clears the field, so the next
     * getBufferedImage reads it back from disk.
     */
    public void cacheOriginal()
    {
        saveOriginal();
        if (image != null)
        {
            image.flush();
            image = null;
        }

        image = null;
    }
    /**
     * The preview can be read back only while its path value is set; callers that discard the
     * preview clear that path right after this call.
     */
    private void cacheResampled()
    {        
        saveResampled();
        if ( resampledImage != null )
        {
            resampledImage.flush();
            resampledImage = null;
        }
    }

    /**
    Loads the image back into memory.
     */

    public void uncache()
    {
        // The preview alone is loaded when it exists; the full image is read only when there is no
        // preview.
        if ( getResampledImage() == null )
            getBufferedImage();
        super.uncache();
    }
    /**
     * Writes whichever bitmaps are in memory to their cache files without releasing them.
     */
    public void save()
    {
        saveOriginal();
        saveResampled();
    }
    private void saveOriginal()
    {
        if ( image != null )
            cache(image,"cached image path");
    }
    private void saveResampled()
    {
        if ( resampledImage != null )
            cache(resampledImage,RESAMPLED_CACHE_IMAGE_PATH);
    }

    /**
     * Maps a rectangle from full-image pixels to preview pixels by the width and height ratios,
     * rounding each value to nearest. For example cropping (10,20,200,100) on a 400x200 image with
     * a 100x50 preview uses ratios 0.25 and gives (3,5,50,25).
     */
    protected Rectangle scale(Rectangle r,int totalWidth,int totalHeight,int resampledWidth,int resampledHeight)
    {
        float x = (float)resampledWidth/ (float)totalWidth;
        float y = (float)resampledHeight/ (float)totalHeight;
        
        return new Rectangle((int) ( (float)r.x *x+0.5 ),(int) ( (float)r.y *y+0.5 ),
                            (int)( (float)r.width *x+0.5 ),(int)( (float)r.height *y+0.5 ));
    }

    /**
     * Draws the preview when there is one and the graphics does not ask for quality resolution,
     * otherwise the full image. With the preview, the cropping is converted to preview pixels by
     * scale, which needs the full size, so the full image is loaded once while that size is still
     * zero. Images drawn with the antialias hint off, or when the transform's horizontal scale
     * exceeds 2.5, use getRenderingHints(false). Whatever was cached on entry is cached again
     * afterward.
     */
    public void paintMember(Graphics2D g)
    {
        boolean wasResampledCached = isResampledCached();
        boolean wasOriginalCached = isOriginalCached();
        BufferedImage bi = null;
        boolean useResampledImage = true;

        if (( g.getRenderingHint(KEY_RESOLUTION) != null )
            &&( g.getRenderingHint(KEY_RESOLUTION).equals(VALUE_RESOLUTION_QUALITY) ))
            useResampledImage = false;

        if ( useResampledImage == true )
            bi = getResampledImage();

        Rectangle imageSize = null;
        imageSize = getCroppingBounds();
        
        if ( bi == null )
            bi = getBufferedImage();
        else
        {
            if (( imageWidth == 0 )||( imageHeight == 0 ))
                getBufferedImage();
            imageSize = scale( imageSize,imageWidth,imageHeight,bi.getWidth(),bi.getHeight() );
        }

        AffineTransform t = g.getTransform();

        Object obj = g.getRenderingHint(KEY_ANTIALIAS_IMAGES);
        if (( obj != null )&&( obj.equals(VALUE_ANTIALIAS_IMAGES_OFF) ))
            g.setRenderingHints( getRenderingHints(false) );
        else if (( t.getScaleX() > 2.5 ))
            g.setRenderingHints( getRenderingHints(false) );

        drawImage( g , bi , getBounds(false), imageSize );

        if ( wasResampledCached == true )
            cacheResampled();
        if ( wasOriginalCached == true )
            cacheOriginal();
    }
    /**
     * Loads the pixels and installs a flipped copy through setImage, which also drops the preview
     * and the original-file reference; everything is cached again if the original was cached on
     * entry.
     */
    public void flipHorizontal(Rectangle2D r)
    {
        if ( isLocked() )
            return;
        boolean wasCached = isOriginalCached();

        getBufferedImage();
        setImage( MiscAWT.flipHorizontal( image ) );

        if ( wasCached == true )
            cache();
    }
    /**
     * Same steps as flipHorizontal with a vertical flip; a locked image is left as is.
     */
    public void flipVertical(Rectangle2D r)
    {
        if ( isLocked() )
            return;
        boolean wasCached = isOriginalCached();

        getBufferedImage();
        setImage( MiscAWT.flipVertical( image ) );

        if ( wasCached == true )
            cache();
    }
    /**
     * Returns the boundaries of this object
     * @return A copy of the image bounds, transformed if <code>applyTransform</code> is true
     */
    public Rectangle2D getBounds(boolean applyTransform)
    {
        // A stored non-rectangular shape is replaced once by its integer bounding box through
        // Area, so later calls find a Rectangle2D. With the transform applied the result is the
        // axis-aligned box around the transformed rectangle, e.g. a 10x20 rectangle rotated 90
        // degrees gives a 20x10 box.
        Shape s = (Shape)getValue(IMAGE_BOUNDS_KEY);
        if ( !(s instanceof Rectangle2D) )
        {
            Area area = new Area(s);
            s = area.getBounds();
            setValue(IMAGE_BOUNDS_KEY,s);
        }

        Rectangle2D r = (Rectangle2D)s;
        
        if ( applyTransform == true )
        {
            r = getTransform().createTransformedShape(r).getBounds2D();
        }

        return (Rectangle2D)r.clone();
    }
    public void setBounds(Rectangle2D newBounds)
    {
        if ( isLocked() )
            return;
        // A clone is stored so later changes to the caller's rectangle do not move the image.
        setValue(IMAGE_BOUNDS_KEY,newBounds.clone());
    }
    
    /**
    Sets the cropping bounds of the image.
     */

    public void setCroppingBounds(Rectangle newBounds)
    {
        if ( isLocked() )
            return;
        setValue(CROPPING_BOUNDS_KEY,newBounds.clone());
    }

    /**
    This returns the current buffered image which can be moved to disk
    at any time.  Do not keep references to this object outside the scope
    of it's current use.  Always retrieve it using this method immediately prior
    to usage.
    */
    public BufferedImage getBufferedImage()
    {
        // Reads the pixels back from the cache file when the field is null; a read failure is
        // reported to ErrorManager and null is returned. The stored width and height are filled in
        // only while zero, so they are set once after loading or deserialization.
        if ( image == null )
        try {
            image = uncache(null,"cached image path");
        }catch (Exception e){ErrorManager.println(e);}

        if (( image != null )&&(( imageWidth == 0 )||( imageHeight == 0 )))
        {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
        
        if ( OSTricks.usingTiger == true )
            ImageUtilities.prepImageForTiger(image);
        
        return image;
    }
    /**
     * Passing the image already held goes through changeBufferedImage instead. Otherwise the
     * preview, its cache path and the original-file reference are dropped, needsToCache is set,
     * the shadow invalidated, and the old bitmap flushed before the new one and its size are
     * installed. A null image throws NullPointerException on either path.
     */
    public void setBufferedImage(BufferedImage bi)
    {
        if ( isLocked() )
            return;
        if ( image == bi )
        {
            changeBufferedImage(bi);
            return;
        }

        
        cacheResampled();
        setTransientValue(RESAMPLED_CACHE_IMAGE_PATH,null);
        setTransientValue(IMAGE_ORIGINAL_FILE,null);
        
        needsToCache = true;
        invalidateShadow();

        if (image != null)
            image.flush();

        image = bi;
        // The size is set before getCroppingBounds, which clamps against it; the cropping is reset
        // to the full image only when it reaches past the new edges, e.g. (0,0,300,200) on a new
        // 200x200 image becomes (0,0,200,200), while (10,10,50,50) is kept.
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        Rectangle c = getCroppingBounds();
        if (( c.getWidth() + c.getX() > bi.getWidth() )
             ||( c.getHeight() + c.getY() > bi.getHeight() ))
             setCroppingBounds( new Rectangle(0, 0,bi.getWidth(), bi.getHeight() ) );
         firePropertyChanged("image",bi,bi);
    }

    /**
    Tells this object that the image has been modified.  The resampled
    preview and the reference to the original file are dropped; if the
    image is currently cached the given image is installed with
    setBufferedImage().
     */

    public void changeBufferedImage(BufferedImage bi)
    {
        if ( bi == null )
            throw new NullPointerException("The buffered image is null.");
        needsToCache = true;
        invalidateShadow();

        cacheResampled();
        setTransientValue(RESAMPLED_CACHE_IMAGE_PATH,null);
        setTransientValue(IMAGE_ORIGINAL_FILE,null);
        
        // After cacheResampled the preview field is null, so isCached here depends only on whether
        // the full image is in memory; when it is, bi is not stored and only the change event is
        // fired.
        if ( isCached() )
            setBufferedImage(bi);
        else
            firePropertyChanged("image changed",bi,bi);
    }
    /**
     * Writes an absolutely positioned div sized in percent of the canvas with an img inside, and
     * registers resource writers that render the member for the normal, rollover and pressed
     * modes. Each writer paints the member without its filters, scales the result to the export
     * size d in proportion to the canvas, applies the filters with filterMember and encodes by the
     * extension of the chosen name. Rollover and pressed images are registered only when that mode
     * has its own table and a filter.
     */
    public void exportHTML(final BufferedWriter writer,final String offset,ResourceManager rm,JavaScriptManager javaScript,
                            StyleSheetManager style,final Dimension d) throws IOException
    {
        String lf = System.getProperty("line.separator");
        final String objectName = nameExtension("image");

        ResourceWriter resourceWriter = new ResourceWriter() {
            public void outputResource(OutputStream out){
                setMode(MOUSE_NULL);
                // Filters are taken off before painting and put back afterward, so filterMember
                // applies them once to the already resized pixels.
                ImageFilter[] f = getImageFilter();
                setImageFilter(null);
                Rectangle2D b = getBounds();
                setDirty(true);
                BufferedImage image = MiscAWT.paint(new Object[]{VisualImage.this},null,false,false);
                setImageFilter(f);
                VisualCanvas canvas = getCanvas();
                Rectangle2D c = canvas.getBounds();
                // The pixel size follows the ratio of export size to canvas size, e.g. a member
                // 200 wide on a canvas 800 wide exported 400 wide becomes 100 pixels.
                int nwidth = (int)( ( b.getWidth() ) *( d.width / c.getWidth() ) );
                int nheight = (int)( ( b.getHeight() ) *( d.height / c.getHeight() ) );
                BufferedImage resampled = ImageUtilities.checkoutImage(nwidth,nheight,BufferedImage.TYPE_INT_ARGB,true);
                Graphics2D g = resampled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g.drawImage(image,0,0,nwidth+1,nheight+1,null);
                g.dispose();
                resampled = filterMember(resampled);

                // The encoder is picked from the extension nameExtension produced, so the written
                // format matches the resource name.
                String ext = objectName.substring( objectName.lastIndexOf('.') );
                if (ext.equals(".jpg") || ext.equals(".jpeg") )
                    ImageUtilities.writeImage(resampled, out, "jpg", null);
                else if ( ext.equals(".gif") )
                    ImageUtilities.writeImage(resampled, out, "gif", null);
                else
                    ImageUtilities.writeImage(resampled,out, "png", null);
                resampled.flush();
            }
        };

        Rectangle2D r = getBounds();
        String sourceName = rm.addUniqueResource(objectName, resourceWriter);
        // The alt text defaults to the resource name without its first six characters; an explicit
        // alt value replaces it unless it equals the resource name.
        String altTag = sourceName.substring(6);
        if ( getValue(HTMLUtils.KEY_ALTTAG) != null )
            altTag = (String)getValue(HTMLUtils.KEY_ALTTAG);
        if ( altTag.equals(sourceName) )
            altTag = sourceName.substring(6);

        boolean hasStates = false;
        boolean hasRollOver = false;
        boolean hasMouseDown = false;
        String rollName = null;
        String pressedName = null;
        // Testing each mode for a filter leaves the mode switched, so it is reset to MOUSE_NULL
        // after both checks.
        if ( hashTables != null )
        {
            Integer i = new Integer (MOUSE_ROLLOVER);
            if ( hashTables.containsKey(i) == true )
            {
                hasStates = true;
                setMode( MOUSE_ROLLOVER );
                if ( getImageFilter() != null )
                {
                    hasRollOver = true;
                    final String rollObjectName = nameExtension("image_r");
                    ResourceWriter rollWriter = new ResourceWriter() {
                        public void outputResource(OutputStream out){
                                // The writer records the mode current when it runs and restores it
                                // after painting in rollover mode.
                                int mode = getMode();
                                setMode( MOUSE_ROLLOVER );
                                VisualCanvas canvas = getCanvas();
                                Rectangle2D c = canvas.getBounds();
                                ImageFilter[] f = getImageFilter();
                                setImageFilter(null);
                                Rectangle2D b = getBounds();
                                setDirty(true);
                                BufferedImage image = MiscAWT.paint(new Object[]{VisualImage.this},null,
                                    false,false);
                                setImageFilter(f);
                                int nwidth = (int)( ( b.getWidth() ) *( d.width / c.getWidth() ) );
                                int nheight = (int)( ( b.getHeight() ) *( d.height / c.getHeight() ) );
                                BufferedImage resampled = ImageUtilities.checkoutImage(nwidth,nheight,BufferedImage.TYPE_INT_ARGB,true);
                                Graphics2D g = resampled.createGraphics();
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
                                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                                g.drawImage(image,0,0,nwidth,nheight,null);
                                g.dispose();
                                resampled = filterMember(resampled);

                                String ext = rollObjectName.substring( rollObjectName.lastIndexOf('.') );
                                if (ext.equals(".jpg") || ext.equals(".jpeg") )
                                    ImageUtilities.writeImage(resampled, out, "jpg", null);
                                else if ( ext.equals(".gif") )
                                    ImageUtilities.writeImage(resampled, out, "gif", null);
                                else
                                    ImageUtilities.writeImage(resampled,out, "png", null);
                                resampled.flush();

                                setMode(mode);
                            }
                        };
                    rollName = rm.addUniqueResource(rollObjectName, rollWriter);
                }
            }
            i = new Integer (MOUSE_PRESSED);
            if ( hashTables.containsKey(i) == true )
            {
                hasStates = true;
                setMode( MOUSE_PRESSED );
                if ( getImageFilter() != null )
                {
                    hasMouseDown = true;
                    final String pressedObjectName = nameExtension("image_p");
                    ResourceWriter pressedWriter = new ResourceWriter() {
                        public void outputResource(OutputStream out) {
                                // The writer records the mode current when it runs and restores it
                                // after painting in pressed mode.
                                int mode = getMode();
                                setMode( MOUSE_PRESSED );
                                VisualCanvas canvas = getCanvas();
                                Rectangle2D c = canvas.getBounds();
                                ImageFilter[] f = getImageFilter();
                                setImageFilter(null);
                                Rectangle2D b = getBounds();
                                setDirty(true);
                                BufferedImage image = MiscAWT.paint(new Object[]{VisualImage.this},null,
                                    false,false);
                                setImageFilter(f);
                                int nwidth = (int)( ( b.getWidth() ) *( d.width / c.getWidth() ) );
                                int nheight = (int)( ( b.getHeight() ) *( d.height / c.getHeight() ) );
                                BufferedImage resampled = ImageUtilities.checkoutImage(nwidth,nheight,BufferedImage.TYPE_INT_ARGB,true);
                                Graphics2D g = resampled.createGraphics();
                                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
                                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                                g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                                g.drawImage(image,0,0,nwidth,nheight,null);
                                g.dispose();
                                resampled = filterMember(resampled);

                                String ext = pressedObjectName.substring( pressedObjectName.lastIndexOf('.') );
                                if (ext.equals(".jpg") || ext.equals(".jpeg") )
                                    ImageUtilities.writeImage(resampled, out, "jpg", null);
                                else if ( ext.equals(".gif") )
                                    ImageUtilities.writeImage(resampled, out, "gif", null);
                                else
                                    ImageUtilities.writeImage(resampled, out,"png", null);
                                resampled.flush();

                                setMode(mode);
                        }
                    };
                    pressedName = rm.addUniqueResource(pressedObjectName, pressedWriter);
                }
            }
            setMode(MOUSE_NULL);
        }

        VisualCanvas canvas = getCanvas();
        Rectangle2D c = canvas.getBounds();
        
        // Position and size are truncated integer percentages of the canvas, e.g. y 150 on a
        // canvas 600 high gives top 25%.
        int ptop = (int)( 100 * ( r.getY() / c.getHeight() ) );
        int pleft = (int)( 100 * ( r.getX() / c.getWidth() ) );
        int pwidth = (int)( 100 * ( r.getWidth() / c.getWidth() ) );
        int pheight = (int)( 100 * ( r.getHeight() / c.getHeight() ) );

        // Without states a plain img is written inside the div, preceded by the anchor from
        // HTMLUtils.formatLinking when the member has a link.
        if ( hasStates == false )
        {
            writer.write( lf );
            writer.write(offset+"<div id=\"image."+getID()+"\" style=\"position:absolute; top:"+ptop+"%; left:"
                            +pleft+"%; width:"+pwidth + "%; height:" +pheight+"%;\">"+lf);
            writer.write( offset+"\t");


            Object link = getLink();
            String linkType = getLinkType();
            if ( link != null )
            {
                String anchor = HTMLUtils.formatLinking(link, linkType, rm);
                if ( anchor != null )
                    writer.write(anchor);
            }

            // The img fills the div's width, and the browser derives its height from the image's
            // proportions.
            writer.write("<img id=\""+getID()+"\" name=\"" + sourceName +"\" "+
                "src=\""+sourceName+"\" " +
                "alt=\""+altTag+"\" " +
                "width=\"100%\" " +
                " border=\"0\">");

            if ( link != null )
                writer.write("</a>");
            writer.write( lf );
            writer.write( offset+"</div>"+lf);
            writer.write( lf );
        }else{
            // Missing state images fall back along a chain, rollover to the normal image and
            // pressed to rollover, so each swapImage handler names a registered resource.
            if ( hasRollOver == false )
                rollName = sourceName;
            if ( hasMouseDown == false )
                pressedName = rollName;

                writer.write( lf );
                writer.write( offset+"<div id=\"image."+getID()+"\" style=\"position:absolute; top:"+ptop+"%; left:"
                                +pleft+"%; width:"+pwidth + "%; height:" +pheight+"%;\" " +
                                "onmouseout=swapImage('onmouseout','" + getID() + "','" + sourceName + "') " +
                                "onmouseover=swapImage('onmouseover','" + getID() + "','" + rollName + "') " +
                                "onmousedown=swapImage('onmousedown','" + getID() + "','" + pressedName + "') " +
                                "onmouseup=swapImage('onmouseup','" + getID() + "','" + rollName + "') " +
                                ">"+lf);

                writer.write( offset+"\t");


                Object link = getLink();
                String linkType = getLinkType();
                if ( link != null )
                {
                    String anchor = HTMLUtils.formatLinking(link, linkType, rm);
                    if ( anchor != null )
                        writer.write(anchor);
                }

                writer.write("<img id=\""+getID()+"\" name=\"" + sourceName +"\" "+
                    "src=\""+sourceName+"\" " +
                    "alt=\""+altTag+"\" " +
                    "width=\"100%\" " +
                    " border=\"0\">");

                if ( link != null )
                    writer.write("</a>");
                writer.write( lf );
                writer.write( offset+"</div>"+lf);
                writer.write( lf );
        }
    }
    /**
     * True when any of the three modes needs PNG output; checking stops at the first mode that
     * does.
     */
    private boolean needToExportPNG()
    {
        boolean r = false;
        r = needToExportPNG(MOUSE_NULL);
        if  ( r == false )
            r = needToExportPNG(MOUSE_ROLLOVER);
        if  ( r == false )
            r = needToExportPNG(MOUSE_PRESSED);
        return r;
    }
    /**
     * A mode needs PNG when it has non-rectangular bounds, an active shadow, a clipping shape,
     * alpha below 0.99, or a filter named fxOpacity or fxMergeImage. The mode is switched only for
     * the test and restored afterward.
     */
    private boolean needToExportPNG(int mode)
    {
        int m = getMode();
        setMode(mode);
        boolean r = false;

        r =
             (( hasRectangularBounds() == false )
              ||( isShadowActive() == true )
              ||( getValue("clipping shape") != null )
              ||( getAlpha() < 0.99 ));

        if ( r == false )
            if ( getImageFilter() != null )
            {
                ImageFilter[] filters = getImageFilter();
                for ( int i = 0; i < filters.length; i++)
                    if (( filters[i].getName() == "fxOpacity" )||
                    ( filters[i].getName() == "fxMergeImage" ))
                    {
                        r = true;
                        break;
                    }
            }
        setMode(m);
        return r;
    }
    /**
     * Builds the resource file name from the original file's lower-cased name when there is one,
     * else from the given name. PNG is chosen when needToExportPNG says so or when there is no
     * original file; otherwise .jpg, .jpeg and .gif originals keep their format and anything else
     * gets .png. For example an original photo.JPG keeps a .jpg name, but with a shadow active it
     * gets .png.
     */
    private String nameExtension(String name)
    {
        if ( getOriginalFile() != null )
            name = getOriginalFile().getName().toLowerCase();
        String ext = ".png";
        if ( name.lastIndexOf('.') >= 0 )
            ext = name.substring(name.lastIndexOf('.'));
        if ( needToExportPNG() == true )
            ext = ".png";
        String objName = MiscIO.getFileNameWithoutSuffix(name) + ext;
        if ( needToExportPNG() == true )
        {
            if (objName.endsWith(".png") == false)
                objName += ".png";
            
        }
        else if ( getOriginalFile() == null )
        {
            if (objName.endsWith(".png") == false)
                objName += ".png";
        }
        else{
            String originalName = getOriginalFile().getName().toLowerCase();
            ext = "";
            if ( originalName.lastIndexOf('.') >= 0 )
                ext = originalName.substring(originalName.lastIndexOf('.'));
            if (ext.equals(".jpg") || ext.equals(".jpeg"))
            {
                if ((objName.endsWith(".jpg") == false ) && (objName.endsWith(".jpeg") == false ))
                    objName += ".jpg";
            }else if ( ext.equals(".gif") )
            {
                if ( objName.endsWith(".gif") == false )
                    objName += ".gif";
            }else{
                if (objName.endsWith(".png") == false)
                    objName += ".png";
            }
        }
        return objName;
    }
    /**
     * When the cache path differs between the old and new mode, the bitmaps are cached before
     * switching so the next load reads the new mode's file; if they were in memory before, the
     * full image is loaded again under the new mode. Setting the current mode does nothing.
     */
    public void setMode(int mode)
    {
        if ( this.mode == mode )
            return;
        boolean recache = false;
        Object thispath = getValue("cached image path",this.mode);
        if ( thispath != null )
            if ( thispath.equals(getValue("cached image path",mode)) == false )
                recache = true;

        boolean wasCached = isCached();
        if ( recache == true )
            cache();

        if ( recache == true )
            cache();

        this.mode = mode;
        
        if (( wasCached == false )&&( recache == true ))
            getBufferedImage();
    }
    /**
     * Reads the value for the current mode.
     */
    public Object getValue(String key){
        return getValue(key,getMode());
    }
    /**
     * MOUSE_NULL and the keys in sacredProperties, built on first use, always read the shared
     * properties. Other modes read their own table first and fall back to the shared value when
     * the key is absent or null there, so a mode table only needs the values it overrides.
     */
    public Object getValue(String key,final int mode)
    {
        if ( sacredProperties == null )
            sacredProperties = buildSacredProperties();
        if ( (mode == MOUSE_NULL)||( sacredProperties.contains(key) == true ) )
            return super.getValue(key);

        if ( hashTables == null )
            hashTables = new Hashtable();

        Hashtable t;
        Integer i = new Integer (mode);
        // the original file and the filter are never inherited from the normal mode
        if ( hashTables.containsKey(i) == true )
        {
            t = (Hashtable)hashTables.get(i);
            Object o = t.get(key);
            if ( o != null )
                return o;
            else if (( key == IMAGE_ORIGINAL_FILE )||( key == "filter" ))
                return null;
            return super.getValue(key);
        }else{
            if (( key == IMAGE_ORIGINAL_FILE )||( key == "filter" ))
                return null;
            return super.getValue(key);
        }
    }
}
