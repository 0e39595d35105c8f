package com.t4l.image;

import com.t4l.Misc;
import com.t4l.OSTricks;
import com.t4l.action.ActionManager;
import com.t4l.awt.Paintable;
import com.t4l.error.ErrorManager;
import com.t4l.io.FileManager;
import com.t4l.io.MiscIO;
import com.t4l.swing.ProgressMonitor;
import com.t4l.util.WatchableWeakProperties;
import Wolf.io.XMLZipInputStream;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.FileChooserUI;

public class ImageUtilities
{
    /* Lowercase file types that at least one registered toolkit can read. */
    protected static TreeSet readableTypes = new TreeSet();
    /* The Image files loaded are cached here by url.  The values of this
     * table are weak, such that if the image has no external references by a
     * program, the entry in this table will be removed. */
    private static WatchableWeakProperties images = new WatchableWeakProperties();
    /* The BufferedImages loaded are cached here by url.  The values of this
     * table are weak, such that if the image has no external references by a
     * program, the entry in this table will be removed. */
    private static WatchableWeakProperties bufferedImages = new WatchableWeakProperties();
    /* This table maps from a File to its last-modified time when it was last
     * loaded.  If the file has changed since then, its cached BufferedImage
     * is removed from the bufferedImages cache. */
    private static Hashtable modificationTable = new Hashtable();
    /* Contains an instance of every image toolkit available. */
    private static Vector toolkits = new Vector();
    /* Turns true once initialize() has been called. */
    private static boolean checked = false;

    /**
     * Age limit in milliseconds for pooled images, compared with System.currentTimeMillis() in the
     * cleaner. It is read on every run, so a change takes effect on the next pass.
     */
    public static long LIFETIME = 5000;
    private static Runnable cleaner;

    private static Hashtable compatibleImageTable;
    private static FilenameFilter imageFilenameFilter;

    /* This method populates the toolkits vector, which hold every available
     * image toolkit.  */
    public static void initialize(boolean includeQuickTime)
    {
        // Only the first call does any work, so the includeQuickTime flag of that first call
        // decides for the life of the VM. Later calls, including the many initialize(false) calls
        // in this class, cannot add QuickTime.
        try
        {
            synchronized (toolkits)
            {
                if (!checked)
                {
                    long startTime = System.currentTimeMillis();
                    // The cleaner is created and scheduled once only, even if initialization is
                    // retried.
                    if (cleaner == null)
                    {
                        cleaner = new Runnable()
                        {
                            public void run()
                            {
                                long now = System.currentTimeMillis();
                                // Drops pooled images whose key has not been touched for more than
                                // LIFETIME. With LIFETIME = 5000, a triple last checked in or out
                                // at t is removed on the first run after t + 5000. Hashtable
                                // enumerations do not throw on concurrent removal, so removing
                                // while enumerating is allowed here.
                                synchronized (synchlock)
                                {
                                for (Enumeration keys = imageTable.keys(); keys.hasMoreElements();)
                                {
                                    Object key = keys.nextElement();
                                    if (key instanceof ImageKey)
                                    {
                                        long storedTime = ((ImageKey) key).time;
                                        if (now - storedTime > LIFETIME)
                                        {
                                            imageTable.remove(key);
                                        }
                                    }
                                }
                                }
                            }
                        };
                        ActionManager.scheduleTimedRunnable(cleaner, 500);
                    }
                    if (includeQuickTime)
                    {
                        boolean regularQTFound = false;
                        if (ImageUtilities.addImageToolkit("com.t4l.image.QTImageToolkit"))
                        {
                            regularQTFound = true;
                        }
                        // The deprecated QuickTime toolkit is loaded only when the regular one
                        // could not be loaded.
                        if (!regularQTFound)
                        {
                            // I'm guessing the deprecated QT library is on the classpath.
                            ImageUtilities.addImageToolkit("com.t4l.image.QTDeprecatedImageToolkit");
                        }
                    }

                    ImageUtilities.addImageToolkit("com.t4l.image.PngImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.JpegImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.BmpImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.JimiJpegImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.PictImageToolkit");
                    // On Java versions above 1.3 the plain TIFF toolkit is used. The QuickTime
                    // TIFF toolkit is used only on older versions, and only when QuickTime was
                    // requested.
                    if (Misc.getJavaVersion() > 1.3)
                        ImageUtilities.addImageToolkit("com.t4l.image.TiffImageToolkit");
                    else if (includeQuickTime)
                        ImageUtilities.addImageToolkit("com.t4l.image.QTTiffImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.BatikPngImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.EpsImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.SVGImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.WMFImageToolkit");
                    ImageUtilities.addImageToolkit(new BasicJavaImageToolkit());
                    System.out.println("Default toolkit added successfully.");
                    /*
                     * GIF images should be the last toolkits processed
                     */
                    ImageUtilities.addImageToolkit("com.t4l.image.GifImageToolkit");
                    ImageUtilities.addImageToolkit("com.t4l.image.SuperGifImageToolkit");
                    System.err.println("Toolkits Initialized (" + (System.currentTimeMillis() - startTime) + " ms)");

                    // Set before the graphics configuration is queried. From here on, initialize()
                    // never runs again, even if the steps below throw.
                    checked = true;
                    gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
                    // Records which BufferedImage type the default screen creates for each
                    // Transparency value, for use by checkoutImage(). The probe images are then
                    // pooled, so a later 16x16 checkout of those types reuses them.
                    compatibleImageTable = new Hashtable();
                    BufferedImage test = gc.createCompatibleImage(16, 16, Transparency.TRANSLUCENT);
                    compatibleImageTable.put(new Integer(test.getType()), new Integer(Transparency.TRANSLUCENT));
                    checkinImage(test);
                    test = gc.createCompatibleImage(16, 16, Transparency.OPAQUE);
                    compatibleImageTable.put(new Integer(test.getType()), new Integer(Transparency.OPAQUE));
                    checkinImage(test);
                    test = gc.createCompatibleImage(16, 16, Transparency.BITMASK);
                    compatibleImageTable.put(new Integer(test.getType()), new Integer(Transparency.BITMASK));
                    checkinImage(test);
                }
            }
        }
        catch (Throwable ex)
        {
            ErrorManager.println(ex);
            // Initialization is not retried after a failure. If the failure happened before gc or
            // compatibleImageTable were assigned, they stay null, and checkoutImage() falls back
            // to plain BufferedImages.
            checked = true;
        }
    }

    public static String[] isolateWriteableTypes(String[] types)
    {
        // Writable entries are packed to the front in their original order. The result is trimmed
        // to their count, and an empty input gives an empty array.
        String[] copy = new String[types.length];
        int count = 0;
        for (int i = 0; i < types.length; i++)
        {
            if (supportsWritingFileType(types[i]))
            {
                copy[count] = types[i];
                count++;
            }
            else
                copy[i] = null;
        }

        String[] result = new String[count];
        System.arraycopy(copy, 0, result, 0, result.length);
        return result;
    }

    public static boolean supportsWritingFileType(ImageToolkit toolkit, String type)
    {
        if (type == null || type.length() == 0)
            return false;
        type = type.toLowerCase();
        String types[] = toolkit.getWriteableFileTypes();
        for (int j = 0; j < types.length; j++)
        {
            if (types[j].toLowerCase().equals(type))
                return true;
        }
        return false;
    }

    /**
     * Returns true if this toolkit supports the provided file type.
     */
    public static boolean supportsReadingFileType(ImageToolkit toolkit, String type)
    {
        if (type == null || type.length() == 0)
            return false;
        type = type.toLowerCase();
        String types[] = toolkit.getReadableFileTypes();
        for (int j = 0; j < types.length; j++)
        {
            if (types[j].toLowerCase().equals(type))
                return true;
        }
        return false;
    }

    public static boolean supportsReadingFileType(String type)
    {
        if (type == null || type.length() == 0)
            return false;
        type = type.toLowerCase();
        if (readableTypes.contains(type))
            return true;
        return false;
    }

    public static boolean supportsWritingFileType(String type)
    {
        if (type == null || type.length() == 0)
            return false;
        type = type.toLowerCase();
        for (int i = 0; i < toolkits.size(); i++)
        {
            String[] array = ((ImageToolkit) toolkits.get(i)).getWriteableFileTypes();
            for (int j = 0; j < array.length; j++)
            {
                if (array[j].toLowerCase().equals(type))
                    return true;
            }
        }
        return false;
    }

    /**
     * Adds the passed toolkit to the toolkits list, and adds the strings
     * from getReadableFileTypes to the readableTypes list.  This method is
     * called inside the initialize() method.
     */
    public static void addImageToolkit(ImageToolkit toolkit)
    {
        ImageUtilities.addImageToolkit(toolkit, true);
    }

    /**
     * Loads by name so that a toolkit whose classes or libraries are absent is logged and skipped.
     * Errors such as NoClassDefFoundError are caught as Throwable and end in false.
     */
    private static boolean addImageToolkit(String className)
    {
        try
        {
            Class toolkitClass = Class.forName(className);
            ImageUtilities.addImageToolkit((ImageToolkit) toolkitClass.newInstance());
            className = className.substring(className.lastIndexOf('.') + 1);
            System.out.println(className + " added successfully.");
            return true;
        }
        catch (Throwable ex)
        {
            ErrorManager.println(ex);
            return false;
        }
    }

    /**
     * true appends, which under the reverse iteration used elsewhere makes this toolkit the first
     * one asked. false inserts at index 0, making it the last one asked. Readable types are
     * registered lowercase and are never removed.
     */
    public static void addImageToolkit(ImageToolkit toolkit, boolean addToTopOfStack)
    {
        if (addToTopOfStack)
            toolkits.add(toolkit);
        else
            toolkits.insertElementAt(toolkit, 0);
        String[] types = toolkit.getReadableFileTypes();
        for (int i = 0; i < types.length; i++)
        {
            readableTypes.add(types[i].toLowerCase());
        }
    }

    /**
     * Returns a listing of file suffixes that describe the readable types
     * supported.
     */
    public static String[] getReadableFileTypes()
    {
        // Sorted, lowercase, and without duplicates, because readableTypes is a TreeSet.
        return (String[]) readableTypes.toArray(new String[readableTypes.size()]);
    }

    /**
     * Returns a listing of file suffixes that describe the writeable types
     * supported.
     */
    public static String[] getWriteableFileTypes()
    {
        TreeSet set = new TreeSet();
        for (int i = 0; i < toolkits.size(); i++)
        {
            String[] types = ((ImageToolkit) toolkits.get(i)).getWriteableFileTypes();
            for (int j = 0; j < types.length; j++)
            {
                // Writable types are reported uppercase and merged across toolkits, unlike
                // readable types, which are lowercase.
                set.add(types[j].toUpperCase());
            }
        }
        return (String[]) set.toArray(new String[set.size()]);
    }

    /**
     * Returns a list of file MIME types that describe the readable types
     * supported.
     */
    public static String[] getReadableMimeTypes()
    {
        String[] fileTypes = getReadableFileTypes();
        return convertFileTypesToMimeTypes(fileTypes);
    }

    /**
     * Returns a list of file MIME types that describe the writeable types
     * supported.
     */
    public static String[] getWriteableMimeTypes()
    {
        String[] fileTypes = getWriteableFileTypes();
        return convertFileTypesToMimeTypes(fileTypes);
    }

    /**
     * Given a MIME type, attempts to produce the corresponding file suffix.
     * Returns null if the MIME type is not an image type.
     */
    public static String convertMimeTypeToFileType(String mime)
    {
        // Specific prefixes must stay ahead of the generic "image/x-" and "image/" branches, which
        // would otherwise catch them. A null mime throws NullPointerException.
        if (mime.startsWith("image/florian"))
        {
            return "flo";
        }
        else if (mime.startsWith("image/g3fax"))
        {
            return "g3";
        }
        else if (mime.startsWith("image/x-cmu-raster"))
        {
            return "ras";
        }
        else if (mime.startsWith("image/x-xbitmap"))
        {
            return "xbm";
        }
        else if (mime.startsWith("image/x-xpixmap"))
        {
            return "xpm";
        }
        else if (mime.startsWith("image/x-xwindowdump"))
        {
            return "xwd";
        }
        else if (mime.startsWith("image/x-portable-anymap"))
        {
            return "pnm";
        }
        else if (mime.startsWith("image/x-portable-bitmap"))
        {
            return "pbm";
        }
        else if (mime.startsWith("image/x-portable-graymap"))
        {
            return "pgm";
        }
        else if (mime.startsWith("image/x-quicktime"))
        {
            return "qtif";
        }
        else if (mime.startsWith("image/x-jg"))
        {
            return "art";
        }
        else if (mime.startsWith("image/x-icon"))
        {
            return "ico";
        }
        else if (mime.startsWith("image/x-dwg"))
        {
            return "dxf";
        }
        else if (mime.startsWith("image/jutvision"))
        {
            return "jut";
        }
        else if (mime.startsWith("image/vasa"))
        {
            return "mcf";
        }
        else if (mime.startsWith("image/naplps"))
        {
            return "nap";
        }
        else if (mime.startsWith("image/x-niff"))
        {
            return "nif";
        }
        else if (mime.startsWith("image/x-"))
        {
            // The suffix is the leading run of letters after the prefix. Example: "image/x-png"
            // gives "png", and "image/svg+xml" gives "svg" because the run stops at '+'.
            StringBuffer sb = new StringBuffer();
            mime = mime.substring("image/x-".length());
            for (int i = 0; i < mime.length() && Character.isLetter(mime.charAt(i));)
            {
                sb.append(mime.charAt(i++));
            }
            return sb.toString();
        }
        else if (mime.startsWith("image/"))
        {
            StringBuffer sb = new StringBuffer();
            mime = mime.substring("image/".length());
            for (int i = 0; i < mime.length() && Character.isLetter(mime.charAt(i));)
            {
                sb.append(mime.charAt(i++));
            }
            return sb.toString();
        }

        System.err.println("ImageUtilities could not map the mime type \"" + mime + "\" to a specific file suffix.");
        return null;

    }

    public static String[] convertFileTypesToMimeTypes(String[] fileTypes)
    {
        TreeSet set = new TreeSet();

        // Matching is case-sensitive: only lowercase suffixes reach the named cases. Duplicates
        // collapse because results go into a sorted set.
        for (int i = 0; i < fileTypes.length; i++)
        {
            if (fileTypes[i].equals("gif"))
            {
                set.add(new StringBuffer("image/gif").toString());
            }
            else if (fileTypes[i].equals("jpeg") || fileTypes[i].equals("jpe") || fileTypes[i].equals("jpg") || fileTypes[i].equals("jfif"))
            {
                set.add(new StringBuffer("image/jpeg").toString());
            }
            else if (fileTypes[i].equals("bm") || fileTypes[i].equals("bmp"))
            {
                set.add(new StringBuffer("image/bmp").toString());
            }
            else if (fileTypes[i].equals("ief") || fileTypes[i].equals("iefs"))
            {
                set.add(new StringBuffer("image/ief").toString());
            }
            else if (fileTypes[i].equals("pic") || fileTypes[i].equals("pict"))
            {
                set.add(new StringBuffer("image/pict").toString());
            }
            else if (fileTypes[i].equals("fif"))
            {
                set.add(new StringBuffer("image/fif").toString());
            }
            else if (fileTypes[i].equals("flo"))
            {
                set.add(new StringBuffer("image/florian").toString());
            }
            else if (fileTypes[i].equals("g3"))
            {
                set.add(new StringBuffer("image/g3fax").toString());
            }
            else if (fileTypes[i].equals("tiff") || fileTypes[i].equals("tif"))
            {
                set.add(new StringBuffer("image/tiff").toString());
            }
            else if (fileTypes[i].equals("ras"))
            {
                set.add(new StringBuffer("image/x-cmu-raster").toString());
            }
            else if (fileTypes[i].equals("xbm"))
            {
                set.add(new StringBuffer("image/x-xbitmap").toString());
            }
            else if (fileTypes[i].equals("xpm"))
            {
                set.add(new StringBuffer("image/x-xpixmap").toString());
            }
            else if (fileTypes[i].equals("xwd"))
            {
                set.add(new StringBuffer("image/x-xwindowdump").toString());
            }
            else if (fileTypes[i].equals("pnm"))
            {
                set.add(new StringBuffer("image/x-portable-anymap").toString());
            }
            else if (fileTypes[i].equals("pbm"))
            {
                set.add(new StringBuffer("image/x-portable-bitmap").toString());
            }
            else if (fileTypes[i].equals("pgm"))
            {
                set.add(new StringBuffer("image/x-portable-graymap").toString());
            }
            else if (fileTypes[i].equals("qif") || fileTypes[i].equals("qtif") || fileTypes[i].equals("qti"))
            {
                set.add(new StringBuffer("image/x-quicktime").toString());
            }
            else if (fileTypes[i].equals("art"))
            {
                set.add(new StringBuffer("image/x-jg").toString());
            }
            else if (fileTypes[i].equals("ico"))
            {
                set.add(new StringBuffer("image/x-icon").toString());
            }
            else if (fileTypes[i].equals("dxf"))
            {
                set.add(new StringBuffer("image/x-dwg").toString());
            }
            else if (fileTypes[i].equals("jut"))
            {
                set.add(new StringBuffer("image/jutvision").toString());
            }
            else if (fileTypes[i].equals("mcf"))
            {
                set.add(new StringBuffer("image/vasa").toString());
            }
            else if (fileTypes[i].equals("pct"))
            {
                set.add(new StringBuffer("image/x-pict").toString());
            }
            else if (fileTypes[i].equals("nap") || fileTypes[i].equals("naplps"))
            {
                set.add(new StringBuffer("image/naplps").toString());
            }
            else if (fileTypes[i].equals("nif"))
            {
                set.add(new StringBuffer("image/x-niff").toString());
            }
            else
            {
                // Any suffix not listed is given the form "image/x-<suffix>".
                set.add(new StringBuffer("image/x-" + fileTypes[i]).toString());
            }
        }

        return (String[]) set.toArray(new String[set.size()]);
    }

    public static String writeImage(BufferedImage fullImage, File dest, String suffix, String settings)
    {
        return writeImage(new BufferedImagePaintable(fullImage), dest, suffix, settings);
    }

    /**
     * Writes an image to disk.
     * @return null if the image was written without error,
     * otherwise a String describing the last error that occurred.
     */
    public static String writeImage(Paintable fullImage, File dest, String suffix, String settings)
    {
        initialize(false);
        String toolkitError = "None of the available image toolkits could write this image.";
        for (int i = toolkits.size() - 1; i >= 0; i--)
        {
            try
            {
                // first try to find a output editor
                ImageToolkit toolkit = (ImageToolkit) toolkits.elementAt(i);
                if (supportsWritingFileType(toolkit, suffix) && toolkit.isEditable(suffix))
                {
                    // if this works return, otherwise fall through to next section
                    toolkitError = toolkit.writeImage(fullImage, dest, suffix, settings);
                    if (toolkitError == null)
                        return null;
                }
            }
            catch (UnsupportedOperationException ex)
            {
                // ignore
            }
            catch (Throwable err)
            {
                System.err.println("The following error occurred when the toolkit \""
                    + toolkits.elementAt(i).getClass().getName()
                    + "\" tried to write a \""
                    + suffix
                    + "\" image.");
                ErrorManager.println(err);
            }
        }

        // if the previous section failed, try to write without an editor
        for (int i = toolkits.size() - 1; i >= 0; i--)
        {
            try
            {
                // Fallback pass: the editable check is dropped.
                ImageToolkit toolkit = (ImageToolkit) toolkits.elementAt(i);
                if (supportsWritingFileType(toolkit, suffix))
                {
                    toolkitError = toolkit.writeImage(fullImage, dest, suffix, settings);
                    if (toolkitError == null)
                        return null;
                }
            }
            catch (UnsupportedOperationException ex)
            {
                // ignore
            }
            catch (Throwable err)
            {
                System.err.println("The following error occurred when the toolkit \""
                    + toolkits.elementAt(i).getClass().getName()
                    + "\" tried to write a \""
                    + suffix
                    + "\" image.");
                ErrorManager.println(err);
            }
        }
        return toolkitError;
    }

    public static boolean isPartiallyTransparent(BufferedImage bi)
    {
        // TYPE_INT_RGB has no alpha channel, so it is answered without grabbing any pixels.
        if (bi.getType() == BufferedImage.TYPE_INT_RGB)
        {
            /* special case, these images do not have alpha data. */
            return false;
        }

        // forceRGB is false, so the pixels come back in the image's own model. That is an int[]
        // for int-packed images and a byte[] for indexed or byte images, which are rejected below.
        PixelGrabber grabber = new PixelGrabber(bi, 0, 0, bi.getWidth(), bi.getHeight(), false);
        String errmsg = null;

        try
        {
            if (!grabber.grabPixels())
            {
                errmsg = "Can't grab pixels from image.";
            }
        }
        catch (InterruptedException e)
        {
            errmsg = "Interrupted grabbing pixels from image.";
        }

        // A failed or interrupted grab is reported as a RuntimeException, not as a false result.
        if (errmsg != null)
        {
            throw new RuntimeException("ImageUtilities: " + errmsg);
        }

        boolean allNegativeOnes = true;

        Object obj = grabber.getPixels();

        if (obj instanceof int[])
        {
            int[] pixels = (int[]) obj;
            for (int i = 0; i < pixels.length; i++)
            {
                // The shift is signed, so a fully opaque pixel (alpha 0xFF) gives -1, not 255.
                int alpha = pixels[i] >> 24;
                if (alpha == -1 && allNegativeOnes)
                {
                    /* full opaque pixel */
                    continue;
                }
                else if ((pixels[i] >> 24) != 255)
                {
                    System.out.println(pixels[i] + " " + (pixels[i] >> 24));
                    return true;
                }
                else
                {
                    allNegativeOnes = false;
                }
            }
            return false;
        }
        else if (obj instanceof byte[])
        {
            throw new RuntimeException
                ("isPartiallyTransparent() doesn't know how to work with byte-based images.  Only int-based images are supported.");
        }
        else
        {
            throw new RuntimeException
                ("isPartiallyTransparent() could not recognize the format of the image.  Type \""
                + obj.getClass().getName()
                + "\" is not supported.");
        }
    }

    /**
     * Returns true iff the suffix of this file supports image operations.
     */
    public static boolean accepts(File file)
    {
        // Uses only the registered readable types and does not call initialize(). Before
        // initialization this returns false.
        return supportsReadingFileType(MiscIO.getFileType(file, true));
    }

    /**
     * Returns true iff the suffix of this file supports image operations.
     */
    public static boolean accepts(URL url)
    {
        return supportsReadingFileType(MiscIO.getFileType(url, true));
    }

    public static FilenameFilter getFilenameFilter()
    {
        initialize(false);
        if (imageFilenameFilter == null)
        {
            imageFilenameFilter = new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    // Checks at call time, so toolkits added after the filter is created are still
                    // honoured.
                    boolean accepted = ImageUtilities.supportsReadingFileType(MiscIO.getFileType(new File(dir, name), true));
                    return accepted;
                }
            };
        }
        return imageFilenameFilter;
    }

    /**
     * Writes an image to a stream.
     * @return null if the image was written without error,
     * otherwise a String describing the last error that occurred.
     */
    public static String writeImage(BufferedImage fullImage, OutputStream os, String suffix, String settings)
    {
        return writeImage(new BufferedImagePaintable(fullImage), os, suffix, settings);
    }

    /**
     * Same two-pass order and result rules as the File overload. A failed attempt may already have
     * written bytes to os before the next toolkit writes.
     */
    public static String writeImage(Paintable fullImage, OutputStream os, String suffix, String settings)
    {
        initialize(false);
        String toolkitError = "None of the available image toolkits could write this image.";
        for (int i = toolkits.size() - 1; i >= 0; i--)
        {
            try
            {
                // first try to find a output editor
                ImageToolkit toolkit = (ImageToolkit) toolkits.elementAt(i);
                if (supportsWritingFileType(toolkit, suffix) && toolkit.isEditable(suffix))
                {
                    // if this works return, otherwise fall through to next section
                    toolkitError = toolkit.writeImage(fullImage, os, suffix, settings);
                    if (toolkitError == null)
                        return null;
                }
            }
            catch (UnsupportedOperationException ex)
            {
                // ignore
            }
            catch (Throwable err)
            {
                System.err.println("The following error occurred when the toolkit \""
                    + toolkits.elementAt(i).getClass().getName()
                    + "\" tried to write a \""
                    + suffix
                    + "\" image.");
                ErrorManager.println(err);
            }
        }

        // if the previous section failed, try to write without an editor
        for (int i = toolkits.size() - 1; i >= 0; i--)
        {
            try
            {
                ImageToolkit toolkit = (ImageToolkit) toolkits.elementAt(i);
                if (supportsWritingFileType(toolkit, suffix))
                {
                    toolkitError = toolkit.writeImage(fullImage, os, suffix, settings);
                    if (toolkitError == null)
                        return null;
                }
            }
            catch (UnsupportedOperationException ex)
            {
                // ignore
            }
            catch (Throwable err)
            {
                System.err.println("The following error occurred when the toolkit \""
                    + toolkits.elementAt(i).getClass().getName()
                    + "\" tried to write a \""
                    + suffix
                    + "\" image.");
                ErrorManager.println(err);
            }
        }
        return toolkitError;
    }

    public static boolean isFileTypeEditable(String suffix)
    {
        initialize(false);
        for (int i = toolkits.size() - 1; i >= 0; i--)
        {
            ImageToolkit toolkit = (ImageToolkit) toolkits.elementAt(i);
            if (toolkit.isEditable(suffix))
                return true;
        }
        return false;
    }

    public static void editFileType(String suffix, String settings, JFrame host)
    {
        initialize(false);
        for (int i = toolkits.size() - 1; i >= 0; i--)
        {
            ImageToolkit toolkit = (ImageToolkit) toolkits.elementAt(i);
            if (toolkit.isEditable(suffix))
            {
                // Every toolkit that can edit the suffix is invoked, not just the first.
                toolkit.editFileType(suffix, settings, host);
            }
        }
    }

    /**
     * Returns an image from the filename
     * provided.  If no toolkit can read the file,
     * null is returned.
     */
    public static Image createImage(String fileName)
    {
        // A path that is neither an existing file nor a well-formed URL throws, unlike
        // getBufferedImage(String), which returns null.
        initialize(false);
        File test = new File(fileName);
        if (!test.exists())
        {
            try
            {
                URL url = new URL(fileName);
                return createImage(url);
            }
            catch (MalformedURLException ex)
            {
                throw new RuntimeException("Unable to locate the file: \"" + fileName + "\".");
            }
        }
        return createImage(test);
    }

    /**
     * Returns an image from the provided file.  If no toolkit can read the
     * file, null is returned.
     */
    public static Image createImage(File f)
    {
        initialize(false);
        // Missing files and directories give null without asking any toolkit.
        if (f == null || !f.exists() || f.isDirectory())
            return null;
        String suffix = MiscIO.getFileType(f, false);

        for (int i = toolkits.size() - 1; i >= 0; i--)
        {
            try
            {
                Image image = ((ImageToolkit) toolkits.elementAt(i)).createImage(f, suffix);
                if (image != null)
                    return image;
            }
            catch (UnsupportedOperationException ex)
            {
                // ignore
            }
            catch (Throwable err)
            {
                System.err.println("The following error occurred when the toolkit \""
                    + toolkits.elementAt(i).getClass().getName()
                    + "\" tried to load an image from the file \""
                    + f.getName()
                    + "\":");
                ErrorManager.println(err);
            }
        }
        return null;
    }

    /**
     * Returns a BufferedImage read from the given file name, or from the
     * given string as a URL if no such file exists.  Returns null if the
     * string is neither.
     */
    public static BufferedImage getBufferedImage(String fileName, boolean useCaching)
    {
        File file = new File(fileName);
        if (file.exists())
        {
            return getBufferedImage(file, useCaching);
        }
        else
        {
            try
            {
                URL url = new URL(fileName);
                return getBufferedImage(url, useCaching);
            }
            catch (MalformedURLException ex)
            {
                return null;
            }
        }
    }

    /**
     * Returns a BufferedImage read from the given url.
     */
    public static BufferedImage getBufferedImage(URL url)
    {
        return getBufferedImage(url, false);
    }

    public static BufferedImage getBufferedImage(String image)
    {
        return getBufferedImage(image, false);
    }

    public static BufferedImage getBufferedImage(File file)
    {
        return getBufferedImage(file, false);
    }

    /**
     * Returns a BufferedImage read from the given url, using the cache when
     * possible.
     */
    public static BufferedImage getBufferedImage(URL url, boolean useCaching)
    {
        if (url == null)
            throw new NullPointerException("No url was provided.");
        // The cache is consulted even when useCaching is false. The flag only controls whether a
        // new result is stored.
        BufferedImage bi = (BufferedImage) bufferedImages.get(url);
        if (bi != null)
            return bi;

        bi = createBufferedImage(getImage(url, useCaching));
        if (useCaching)
            bufferedImages.put(url, bi);
        return bi;
    }

    /**
     * Returns a BufferedImage read from the given file.  A cached copy is
     * discarded if the file has been modified since it was loaded.
     */
    public static BufferedImage getBufferedImage(File file, boolean useCaching)
    {
        try
        {
            URL url = file.toURL();
            // check if we should invalidate the cached version of this
            // image based on the file's last-modified time stamp.
            if (modificationTable.containsKey(file))
            {
                // A cached image is dropped when the file's last-modified time is newer than the
                // one recorded at the previous load. The time is recorded after every load, cached
                // or not.
                Long l = (Long) modificationTable.get(file);
                if (file.lastModified() > l.longValue())
                    // the file has changed since we last cached it, so remove
                    // it from the cache.
                    bufferedImages.remove(url);
            }

            BufferedImage bi = getBufferedImage(url, useCaching);

            // record the file's last-modified time in the modification table
            modificationTable.put(file, new Long(file.lastModified()));

            return bi;
        }
        catch (MalformedURLException ex)
        {
            ErrorManager.println(ex);
            return null;
        }
    }

    /**
     * Makes a BufferedImage from an existing RenderedImage, copying its
     * properties.
     */
    public static BufferedImage createBufferedImage(RenderedImage source)
    {
        // A BufferedImage source is returned as it is, not copied.
        if (source instanceof BufferedImage)
            return (BufferedImage) source;

        // two steps: (1) Copy any properties
        // (2) make the image, passing the properties in as a Hashtable.
        Hashtable hashtable = new Hashtable();

        WritableRaster raster;
        if (source.getData() instanceof WritableRaster)
        {
            raster = (WritableRaster) source.getData();
        }
        else
        {
            raster = source.getData().createCompatibleWritableRaster();
            raster.setDataElements(0, 0, source.getData());
        }

        String[] keys = source.getPropertyNames();
        for (int i = 0; i < keys.length; i++)
        {
            hashtable.put(keys[i], source.getProperty(keys[i]));
        }

        // Property names and values from the source are carried into the new image.
        BufferedImage bi = new BufferedImage(source.getColorModel(), raster, false, hashtable);
        return bi;
    }

    public static BufferedImage createBufferedImage(byte[] array, String expectedFileType)
    {
        Image image = createImage(array, expectedFileType);
        BufferedImage bi = createBufferedImage(image);
        return bi;
    }

    public static void clearImage(BufferedImage bi)
    {
        Graphics2D g = bi.createGraphics();
        // The Clear rule sets every pixel to zero, including alpha. On an opaque image that shows
        // as black.
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
    }

    public static void clearImage(BufferedImage bi, Color c)
    {
        // One int per pixel. For example, 100x50 needs 5000 entries. The scan size equals the
        // width because rows are packed with no padding.
        int[] array = new int[bi.getWidth() * bi.getHeight()];
        int value = c.getRGB();
        for (int index = 0; index < array.length; index++)
        {
            array[index] = value;
        }
        bi.setRGB(0, 0, bi.getWidth(), bi.getHeight(), array, 0, bi.getWidth());
    }

    public static Image downloadImage(String address, ProgressMonitor monitor, int approxSize) throws Exception
    {
        return downloadImage(new URL(address), monitor, approxSize);
    }

    /**
     * Downloads a URL and creates an Image from it.  Cached images are
     * returned when available.
     */
    public static Image downloadImage(URL url, ProgressMonitor monitor, int approxSize) throws Exception
    {
        if (url == null)
            throw new NullPointerException("The URL provided in a call to downloadImage() was null.");
        long startTime = System.currentTimeMillis();
        // Both caches are checked, BufferedImages first. A downloaded image is always stored in
        // the Image cache, regardless of any caching flag.
        BufferedImage bi = (BufferedImage) bufferedImages.get(url);
        if (bi != null)
        {
            return bi;
        }
        Image image = (Image) images.get(url);
        if (image != null)
        {
            return image;
        }
        InputStream is = null;

        try
        {
            is = url.openStream();

            // The file type is taken from the URL's suffix.
            image = ImageUtilities.createImage(MiscIO.readInputStream(is, monitor, approxSize), MiscIO.getSuffix(url.toString(), false));

            is.close();
            if (image != null)
                images.put(url, image);
            if (image == null)
                System.err.println("The image \"" + url + "\" could not be read.");
        }
        catch (Exception ex)
        {
            ErrorManager.println(ex);
            try
            {
                // If openStream() failed, is is still null, and that failure is absorbed here
                // along with any close error. The method then returns null.
                is.close();
            }
            catch (Exception closeEx)
            {}
        }

        return image;
    }

    /**
     * Creates a BufferedImage from a file.
     */
    public static BufferedImage createBufferedImage(File file)
    {
        if (file == null)
            throw new NullPointerException("The file provided in a call to createBufferedImage() was null.");
        try
        {
            return createBufferedImage(file.toURL());
        }
        catch (MalformedURLException ex)
        {
            ErrorManager.println(ex);
            return null;
        }
    }

    /**
     * Creates a BufferedImage from a url.
     */
    public static BufferedImage createBufferedImage(URL url)
    {
        if (url == null)
            throw new NullPointerException("The url provided in a call to createBufferedImage() was null.");
        return createBufferedImage(getImage(url, false));
    }

    /**
     * Creates an image from a url.  If an error occurs, it is reported
     * through the ErrorManager and null is returned.
     */
    public static Image createImage(URL url)
    {
        if (url == null)
            throw new NullPointerException("The url provided in a call to createImage() was null.");
        try
        {
            return downloadImage(url, null, 0);
        }
        catch (Exception ex)
        {
            System.err.println("The following error occurred while trying to create the image \"" + url + "\"");
            ErrorManager.println(ex);
            return null;
        }
    }

    /**
     * Creates an Image from an array of bytes, trying each toolkit in turn.
     */
    public static Image createImage(byte[] data, String suffix)
    {
        // A toolkit result counts only if the MediaTracker reports it fully loaded. Otherwise the
        // next toolkit is tried. null means no toolkit succeeded.
        initialize(false);
        Image image;
        boolean errorsReported = false;
        for (int i = toolkits.size() - 1; i >= 0; i--)
        {
            ImageToolkit toolkit = (ImageToolkit) toolkits.elementAt(i);
            try
            {
                image = toolkit.createImage(data, suffix);
                if (image != null && isLoaded(image))
                {
                    // Only printed when an earlier toolkit threw, to pair with its logged error.
                    if (errorsReported)
                    {
                        System.err.println("But the toolkit \""
                            + toolkit.getClass().getName()
                            + "\" loaded it successfully.");
                    }
                    return image;
                }
            }
            catch (UnsupportedOperationException ex)
            {
                // ignore
            }
            catch (Throwable err)
            {
                errorsReported = true;
                System.err.println("The following error occurred when the toolkit \""
                    + toolkit.getClass().getName()
                    + "\" tried to load an image from an array of bytes.");
                ErrorManager.println(err);
            }
        }
        return null;
    }

    public static Image getImage(String filename)
    {
        return getImage(filename, false);
    }

    public static Image getImage(String filename, boolean useCaching)
    {
        File file = new File(filename);
        if (file.exists())
        {
            try
            {
                URL url = file.toURL();
                return getImage(url, useCaching);
            }
            catch (MalformedURLException ex)
            {
                // ignore
            }
        }

        // Reached when the name is not an existing file, or when its URL conversion failed. Any
        // failure here becomes an IllegalArgumentException naming the resource.
        try
        {
            URL url = new URL(filename);
            return getImage(url, useCaching);
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException("Couldn't find the resource \"" + filename + "\"");
        }
    }

    public static Image getImage(File file)
    {
        return getImage(file, false);
    }

    public static Image getImage(File file, boolean useCaching)
    {
        try
        {
            URL url = file.toURL();
            return getImage(url, useCaching);
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }

    public static Image getImage(URL url)
    {
        return getImage(url, false);
    }

    public static Image getImage(URL url, boolean useCaching)
    {
        try
        {
            // Returns a cached BufferedImage in preference to a cached Image for the same URL.
            BufferedImage bi = (BufferedImage) bufferedImages.get(url);
            if (bi != null)
            {
                return bi;
            }
            Image image = (Image) images.get(url);
            if (image != null)
            {
                return image;
            }

            // The image wasn't in the cache, so generate it
            image = createImage(url);
            if (useCaching)
                images.put(url, image);
            return image;
        }
        catch (RuntimeException ex)
        {
            System.err.println("The following error occurred while trying to retrieve the image \"" + url + "\"");
            throw ex;
        }
    }

    public static ImageIcon getIcon(String iconPath)
    {
        ImageIcon icon = new ImageIcon(ImageUtilities.getImage(iconPath));
        return icon;
    }

    public static ImageIcon getIcon(URL iconPath)
    {
        return getIcon(iconPath, false);
    }

    public static ImageIcon getIcon(URL iconPath, boolean useCaching)
    {
        ImageIcon icon = new ImageIcon(ImageUtilities.getImage(iconPath, useCaching));
        return icon;
    }

    public static boolean isLoaded(Image image)
    {
        if (image == null)
            return false;
        // All callers share one MediaTracker and image ID 0. Holding its lock keeps waitForAll()
        // and checkID() limited to this one image.
        synchronized (mediaTracker)
        {
            try
            {
                mediaTracker.addImage(image, 0);
                mediaTracker.waitForAll();
                boolean loaded = mediaTracker.checkID(0) && !mediaTracker.isErrorID(0);
                mediaTracker.removeImage(image);
                return loaded;
            }
            catch (Throwable err)
            {
                // An IllegalAccessError during tracking counts as loaded. Any other throwable is
                // logged and counts as not loaded.
                if (err instanceof IllegalAccessError)
                {
                    // an IllegalAccessError is treated as a loaded image
                    return true;
                }
                else
                {
                    System.err.println("An exception was thrown when I was checking to see if an image of type "
                        + image.getClass().getName()
                        + " was ready:");
                    ErrorManager.println(err);
                }
            }
            return false;
        }
    }

    private static MediaTracker mediaTracker = new MediaTracker(new Canvas());

    /**
     * Converts the provided Image to a BufferedImage.
     */
    public static BufferedImage createBufferedImage(Image image)
    {
        if (image == null)
            return null;
        if (image instanceof BufferedImage)
        {
            return (BufferedImage) image;
        }

        int w = -1;
        int h = -1;
        if (image.getClass().getName().indexOf("apple.awt.CImage") != -1)
        {
            System.err.println("ImageUtilities was passed an apple.awt.CImage.  "
                + "This usually causes a fatal system error.");
            ErrorManager.println(new Exception("Dump Stack"));
        }

        BufferedImage bi;
        // Blocks until the image has finished loading, so that getWidth/getHeight return real
        // sizes before the copy is drawn.
        synchronized (mediaTracker)
        {
            mediaTracker.addImage(image, 0);
            try
            {
                mediaTracker.waitForAll();
            }
            catch (InterruptedException ex)
            {
                System.err.println(ex);
                System.err.println("Cause: " + ex.getCause());
                System.err.println("Message: " + ex.getMessage());
                ex.printStackTrace();
            }
            w = image.getWidth(null);
            h = image.getHeight(null);
            // The copy is always a TRANSLUCENT screen-compatible image, whatever the source's
            // transparency.
            bi = createBufferedImage(w, h);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            mediaTracker.removeImage(image);
        }
        return bi;
    }

    public static BufferedImage createBufferedImage(int width, int height)
    {
        GraphicsEnvironment local = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice screen = local.getDefaultScreenDevice();
        GraphicsConfiguration configuration = screen.getDefaultConfiguration();
        BufferedImage image = configuration.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        return image;
    }

    static FileView fileView = null;
    static FileSystemView fileSystemView = null;

    public static FileView getFileView()
    {
        if (fileView == null)
        {
            try
            {
                // look up the file chooser UI class
                String name = (String) UIManager.getDefaults().get("FileChooserUI");
                Class fileViewClass = Class.forName(name);
                try
                {
                    // A no-argument constructor is tried first. If the constructor taking a
                    // JFileChooser also succeeds, its view replaces the first one.
                    Constructor ctor = fileViewClass.getConstructor(new Class[]
                    {});
                    FileChooserUI ui = (FileChooserUI) ctor.newInstance(new Object[]
                    {});
                    fileView = ui.getFileView(null);
                }
                catch (Throwable ex)
                {
                }

                try
                {
                    // then try a constructor taking a JFileChooser host
                    JFileChooser chooser = new JFileChooser();
                    Constructor ctor = fileViewClass.getConstructor(new Class[]
                    {
                        chooser.getClass()
                    });

                    FileChooserUI ui = (FileChooserUI) ctor.newInstance(new Object[]
                    {
                        chooser
                    });
                    fileView = ui.getFileView(null);
                }
                catch (Throwable ex)
                {
                }
            }
            catch (ClassCastException ex)
            {
                System.err.println("UIManager.getDefaults().get(\"FileChooserUI\").getClass().getName()="
                    + UIManager.getDefaults().get("FileChooserUI").getClass().getName());
            }
            catch (NullPointerException ex)
            {
                System.err.println("(UIManager.getDefaults().get(\"FilerChooserUI\")==null) => "
                    + (UIManager.getDefaults().get("FileChooserUI") == null));
            }
            catch (Throwable err)
            {
                ErrorManager.println(err);
            }
            // Falls back to a plain JFileChooser's view when neither constructor produced one.
            if (fileView == null)
            {
                // load the fileView as a backup plan
                JFileChooser fileChooser = new JFileChooser();
                fileView = fileChooser.getFileView();
            }
        }
        return fileView;
    }

    public static FileSystemView getFileSystemView()
    {
        if (fileSystemView == null)
        {
            JFileChooser chooser = new JFileChooser();
            fileSystemView = chooser.getFileSystemView();
        }
        return fileSystemView;
    }

    /**
     * Returns the icon for the file: from the FileView on Mac, otherwise the
     * system icon from the FileSystemView.  Returns null if an error occurs.
     */
    public static Icon getFileIcon(File file)
    {
        if (file == null)
            throw new IllegalArgumentException("The file in getFileIcon() cannot be null.");
        if (!file.exists())
        {
            System.err.println("The file \"" + file.getName() + "\" does not exist, yet you're asking for its icon...");
        }

        Icon icon = null;
        try
        {
            // On Mac the icon comes from the FileView, elsewhere from the FileSystemView. Any
            // exception is logged and gives null.
            if (OSTricks.usingMac)
            {
                icon = getFileView().getIcon(file);
            }
            else
            {
                icon = getFileSystemView().getSystemIcon(file);
            }
        }
        catch (Exception ex)
        {
            System.out.println("Error getting file view icon for " + file.getAbsolutePath());
        }

        return icon;
    }

    public static Icon getSystemIcon(File file)
    {
        if (file == null)
            throw new IllegalArgumentException("The file in getFileIcon() cannot be null.");
        if (!file.exists())
        {
            System.err.println("The file \"" + file.getName() + "\" does not exist, yet you're asking for its icon...");
        }

        FileSystemView fsv = FileSystemView.getFileSystemView();
        return fsv.getSystemIcon(file);
    }

    /**
     * Returns an ImageIcon wrapped around the supplied image.
     */
    public static ImageIcon getIcon(Image image)
    {
        return new ImageIcon(createBufferedImage(image));
    }

    /**
     * Returns an ImageIcon containing the image described by this file, or
     * null if no such image exists or this file does not deal with images.
     */
    public static ImageIcon getImageIcon(File file)
    {
        // A preview stored inside the file takes precedence over reading the file as an image.
        File preview = getPreviewFile(file);
        if (preview != null)
            return getImageIcon(preview);

        if (accepts(file))
        {
            Image image = getImage(file);
            if (image != null)
                return new ImageIcon(image);
        }

        return null;
    }

    public static File getPreviewFile(File file)
    {
        try
        {
            return getPreviewFile(file.toURL());
        }
        catch (MalformedURLException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public static File getPreviewFile(URL url)
    {
        ZipInputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new ZipInputStream(new XMLZipInputStream(url.openStream()));
            ZipEntry entry = in.getNextEntry();
            int count = 0;
            // Only the first entry plus up to ten more are examined for preview.jpg or
            // preview.png.
            while (entry != null
                && !entry.getName().equals("preview.jpg")
                && !entry.getName().equals("preview.png")
                && count < 10)
            {
                in.closeEntry();
                entry = in.getNextEntry();
                count++;
            }
            if (entry != null
                && (entry.getName().equals("preview.jpg") || entry.getName().equals("preview.png")))
            {
                // we've found a preview
                File dest;
                if (entry.getName().equals("preview.jpg"))
                    dest = FileManager.createTempFile(null, "preview", "jpg", true);
                else
                    dest = FileManager.createTempFile(null, "preview", "png", true);
                dest.createNewFile();

                out = new FileOutputStream(dest);
                byte[] buffer = new byte[4096];
                int bytesRead = 1;
                // ZipInputStream.available() returns 0 once the current entry is exhausted, so
                // only that entry is copied.
                while (in.available() == 1 && bytesRead != -1)
                {
                    bytesRead = in.read(buffer, 0, buffer.length);
                    if (bytesRead != -1)
                        out.write(buffer, 0, bytesRead);
                }
                out.close();
                in.close();

                return dest;
            }
            in.close();
        }
        catch (IOException ex)
        {
            // ignore
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException closeEx)
            {}
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException closeEx)
            {}
        }
        // Also reached on any IOException, including input that cannot be read as a zip stream.
        return null;
    }

    public static ImageToolkit[] getEditableToolkits()
    {
        initialize(false);
        Vector kits = new Vector();
        int i = toolkits.size() - 1;
        while (i >= 0)
        {
            ImageToolkit toolkit = (ImageToolkit) toolkits.elementAt(i);
            // Selects toolkits that report any writable type, newest first.
            if (toolkit.getWriteableFileTypes().length > 0)
                kits.add(toolkit);
            i--;
        }
        ImageToolkit[] result = (ImageToolkit[]) kits.toArray(new ImageToolkit[kits.size()]);
        return result;
    }

    /* Below are methods and classes for using BufferedImage objects in such
     * a way that they do not need to be created over and over again.
     */

    // Pool of checked-in images, keyed by ImageKey.
    private static Hashtable imageTable = new Hashtable();

    static Object synchlock = new Object();

    static GraphicsConfiguration gc;

    /**
     * Checks out a BufferedImage from the pool.  If possible a match based on
     * w, h, and type will be returned, otherwise a new one will be created and
     * returned.  The image should be returned to the pool with checkinImage()
     * when it is no longer needed.
     */
    public static BufferedImage checkoutImage(int w, int h, int type)
    {
        return checkoutImage(w, h, type, false);
    }

    /**
     * Default tolerance is 200 pixels per dimension.
     */
    public static BufferedImage checkoutAnyImage(int w, int h, int type, boolean clear)
    {
        return checkoutAnyImage(w, h, type, clear, 200);
    }

    /**
     * Picks the pooled image of the same type whose size is at least w x h and at most tolerance
     * larger in each direction, preferring the smallest total excess. Example: request 100x100
     * with pool entries 120x110 and 150x100 gives excesses 30 and 50, so 120x110 is returned. The
     * result may be larger than requested, so callers must use its own width and height. With no
     * match, a new exact-size image is returned.
     */
    public static BufferedImage checkoutAnyImage(int w, int h, int type, boolean clear, int tolerance)
    {
        ImageKey min = null;
        int minValue = -1;
        synchronized (synchlock)
        {
            // Iterate through the entries to Find the image that is closest to the one requested.
            for (Iterator iterator = imageTable.keySet().iterator(); iterator.hasNext();)
            {
                ImageKey key = (ImageKey) iterator.next();
                if ((w <= key.width && key.width <= w + tolerance) && (h <= key.height && key.height <= h + tolerance) && key.type == type)
                {
                    int diff = (key.width - w) + (key.height - h);
                    if (min == null || diff < minValue)
                    {
                        min = key;
                        minValue = diff;
                    }
                }
            }

            // Remove an image if found.
            if (min != null)
            {
                // Attempt to find an image that matches
                Object obj = imageTable.remove(min);
                BufferedImage bi = null;
                if (obj instanceof BufferedImage)
                {
                    // It will be a BufferedImage when there is only one of the 
                    // particular (w,h,type) triple at this time.
                    bi = (BufferedImage) obj;
                }
                else
                {
                    // The first time an image is returned to the pool a BufferedImage 
                    // will be placed into the table.  If another image is placed into 
                    // the table, the table's value will become a java.util.Vector 
                    // instead.
                    Vector vector = (Vector) obj;
                    if (vector.size() > 0)
                    {
                        bi = (BufferedImage) vector.remove(0);
                    }
                }
                if (bi != null)
                {
                    if (clear)
                    {
                        Graphics2D g = bi.createGraphics();
                        g.setComposite(AlphaComposite.Clear);
                        g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
                        g.dispose();
                    }
                    return bi;
                }
            }
        }

        // No suitable image was found in the pool, so make a new one.
        return new BufferedImage(w, h, type);
    }

    /**
     * Checks out a BufferedImage from the pool.  If possible a match based on
     * w, h, and type will be returned, otherwise a new one will be created and
     * returned.  The image should be returned to the pool with checkinImage()
     * when it is no longer needed.
     */
    public static BufferedImage checkoutImage(int w, int h, int type, boolean clear)
    {
        // Exact-match checkout. The key carries the current time, and equals() copies it onto the
        // stored key during the lookup.
        ImageKey key = new ImageKey(w, h, type);
        // We must not allow multiple entities into the code below or 
        // there is a possibility we'll mis-match an image.
        synchronized (synchlock)
        {
            BufferedImage ret = null;
            Object obj = imageTable.get(key);

            if (obj == null)
            {
                // compatibleImageTable is null until initialize() has fully run. In that case, or
                // when the type has no screen-compatible equivalent, a plain BufferedImage is
                // made.
                if (compatibleImageTable == null)
                {
                    ret = new BufferedImage(w, h, type);
                }
                else
                {
                    // The table maps each type the default screen produced in initialize() back to
                    // the transparency that produced it. createCompatibleImage with that
                    // transparency therefore yields the requested type in a screen-compatible
                    // form.
                    Integer transparencyValue = (Integer) compatibleImageTable.get(new Integer(type));
                    if (transparencyValue == null)
                        ret = new BufferedImage(w, h, type);
                    if (ret == null)
                        ret = gc.createCompatibleImage(w, h, transparencyValue.intValue());
                }
            }

            // A lone pooled image is stored directly rather than in a Vector, so its key is
            // removed when it is taken.
            if (ret == null && obj instanceof BufferedImage)
            {
                // It will be a BufferedImage when there is only one of the 
                // particular (w,h,type) triple at this time.
                ret = (BufferedImage) obj;
                imageTable.remove(key);
            }
            else if (obj instanceof Vector)
            {
                // The first time an image is returned to the pool a BufferedImage 
                // will be placed into the table.  If another image is placed into 
                // the table, the table's value will become a java.util.Vector 
                // instead.
                Vector list = (Vector) obj;

                // An emptied Vector stays in the table. Its key is treated like a miss, and a
                // fresh image is created.
                if (list.size() == 0)
                {
                    if (compatibleImageTable == null)
                    {
                        ret = new BufferedImage(w, h, type);
                    }
                    else
                    {
                        Integer transparencyValue = (Integer) compatibleImageTable.get(new Integer(type));
                        if (ret == null && transparencyValue == null)
                            ret = new BufferedImage(w, h, type);
                        if (ret == null)
                            ret = gc.createCompatibleImage(w, h, transparencyValue.intValue());
                    }
                }

                if (ret == null)
                    ret = (BufferedImage) list.remove(0);
            }

            // Unless clear is true, a pooled image keeps whatever pixels its last user left in it.
            if (ret != null && clear)
            {
                Graphics2D g = ret.createGraphics();
                g.setComposite(AlphaComposite.Clear);
                g.fill(new Rectangle(0, 0, ret.getWidth(), ret.getHeight()));
                g.dispose();
            }

            if (OSTricks.usingTiger)
            {
                // Applied to every image returned on Tiger, pooled or new.
                prepImageForTiger(ret);
            }
            return ret;
        }
    }

    /**
     * Rewrites the first pixel of the image with its own value; applied to
     * checked-out images on Tiger.
     */
    public static void prepImageForTiger(BufferedImage image)
    {
        // Reads and writes back pixel (0,0), so the visible content is unchanged. Requires a
        // non-empty image.
        image.setRGB(0, 0, image.getRGB(0, 0));
    }

    /**
     * Returns an image to the image pool to be used again by another
     * algorithm.  Accessing the image after a call to this method can lead to
     * unpredictable behavior by the current program, or another program
     * running in the same VM.
     */
    public static void checkinImage(BufferedImage image)
    {
        if (image == null)
            return;
        // The key is built from the image's current width, height and type. A later checkout must
        // ask for exactly that triple, or that size range for checkoutAnyImage().
        image.flush();
        // The lookup below refreshes the stored key's time through ImageKey.equals(), which keeps
        // a frequently reused triple from being aged out.
        ImageKey key = new ImageKey(image);
        // As above, allowing multiple entities into the code below may create a
        // program defect that could be difficult to debug.
        synchronized (synchlock)
        {

            // Pull the list of images from the pool/table.  If there is only one
            // image, then the object will be a BufferedImage otherwise it will be
            // Vector.
            Object obj = imageTable.get(key);

            // If the object is null, then there were none.
            if (obj == null)
            {
                // There were no other images in the pool, so place this one there
                imageTable.put(key, image);
            }
            else
            {
                Vector vector;

                // If the object is a BufferedImage, then there is only one image.  To
                // accomodate a second, we must create a Vector and place both
                // images on it.
                if (obj instanceof BufferedImage)
                {
                    // The second image for a triple turns the single stored value into a Vector.
                    // Checkout code handles both shapes.
                    vector = new Vector();
                    vector.add(obj);
                    vector.add(image);
                }
                else
                {
                    // Already a Vector exists, so just place the image on the list.
                    vector = (Vector) obj;
                    vector.add(image);
                }

                // Place the vector into the pool table
                imageTable.put(key, vector);
            }
        }
    }

    /**
     * Pool key for checkinImage()/checkoutImage(). Identity is width, height and BufferedImage
     * type only. time is not part of identity and is used only to age pool entries out.
     */
    static class ImageKey
    {
        int width;
        int height;
        int type;
        long time;

        public String toString()
        {
            return "ImageKey[ width=" + width + " height=" + height + " type=" + type + " time=" + time + "]";
        }

        public ImageKey(int width, int height, int type)
        {
            this.width = width;
            this.height = height;
            this.type = type;
            this.time = System.currentTimeMillis();
        }

        public ImageKey(BufferedImage image)
        {
            this.width = image.getWidth();
            this.height = image.getHeight();
            this.type = image.getType();
            this.time = System.currentTimeMillis();
        }

        /**
         * Must agree with equals(): equal (width, height, type) triples always give the same hash.
         * Different triples can collide, e.g. 10x20 and 20x10 of one type, and equals() then tells
         * them apart. The int product may overflow, which only changes the bucket.
         */
        public int hashCode()
        {
            return width * height * type;
        }

        /**
         * Matching keys are both set to the later of their two times. Hashtable.get() and put()
         * call equals() on the stored key, so each checkout or checkin of a triple refreshes the
         * stored key's age. The cleaner in initialize() reads that age.
         */
        public boolean equals(Object obj)
        {
            if (!(obj instanceof ImageKey))
                return false;
            ImageKey other = (ImageKey) obj;
            if (this.width == other.width && this.height == other.height && this.type == other.type)
            {
                long latest = Math.max(this.time, other.time);
                this.time = latest;
                other.time = latest;
                return true;
            }
            return false;
        }
    }

    public static BufferedImage createManagedImage(BufferedImage src)
    {
        String[] props = src.getPropertyNames();
        if (props != null)
        {
            for (int j = 0; j < props.length; j++)
            {
                System.out.println("Image property=" + props[j]);
            }
        }

        int targetType;
        int type = src.getType();
        // Maps the BufferedImage type to a Transparency value for createCompatibleImage. Indexed
        // and custom types are treated as translucent, since they may carry alpha. Unknown types
        // throw.
        switch (type)
        {
        case BufferedImage.TYPE_INT_RGB:
        case BufferedImage.TYPE_3BYTE_BGR:
        case BufferedImage.TYPE_BYTE_BINARY:
        case BufferedImage.TYPE_BYTE_GRAY:
        case BufferedImage.TYPE_INT_BGR:
        case BufferedImage.TYPE_USHORT_555_RGB:
        case BufferedImage.TYPE_USHORT_565_RGB:
        case BufferedImage.TYPE_USHORT_GRAY:
            targetType = Transparency.OPAQUE;
            break;
        case BufferedImage.TYPE_INT_ARGB:
        case BufferedImage.TYPE_4BYTE_ABGR:
        case BufferedImage.TYPE_4BYTE_ABGR_PRE:
        case BufferedImage.TYPE_BYTE_INDEXED:
        case BufferedImage.TYPE_CUSTOM:
        case BufferedImage.TYPE_INT_ARGB_PRE:
            targetType = Transparency.TRANSLUCENT;
            break;
        default:
            throw new RuntimeException("Unrecognized image type: " + type);
        }

        // gc is assigned only by initialize(), which this overload does not call. initialize()
        // must have run first.
        BufferedImage dst = gc.createCompatibleImage(src.getWidth(), src.getHeight(), targetType);
        Graphics2D g2d = dst.createGraphics();
        // Src replaces destination pixels, alpha included, instead of blending the source over
        // them.
        g2d.setComposite(AlphaComposite.Src);
        g2d.drawImage(src, 0, 0, null);
        g2d.dispose();

        return dst;
    }

    /**
     * type here is a Transparency constant (OPAQUE, BITMASK, TRANSLUCENT), not a BufferedImage
     * type.
     */
    public static BufferedImage createManagedImage(int width, int height, int type)
    {
        initialize(false);
        BufferedImage dst = gc.createCompatibleImage(width, height, type);
        return dst;
    }

    /**
     * Scales the image to fit inside a box of the given dimensions.
     */
    public static BufferedImage createScaledImage(BufferedImage bi, int width, int height)
    {
        int w = bi.getWidth(), h = bi.getHeight();
        // The scale factor is the smaller of the width and height ratios, so the aspect ratio is
        // kept and the result fits the box. Example: 400x200 with width 100 and height 80 gives ratio 100/400 = 0.25
        // and a 100x50 result. Sizes are truncated to int.
        double ratio = Math.min(((double) width) / w, ((double) height) / h);
        int nw = (int) (w * ratio);
        int nh = (int) (h * ratio);
        // The result comes from the pool and may be handed back with checkinImage() when done.
        BufferedImage scaled = checkoutImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(bi, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
        g.dispose();
        return scaled;
    }
}
