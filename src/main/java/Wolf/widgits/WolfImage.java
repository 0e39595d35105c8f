/*
 * Keeps one page image that is either a solid color or a bitmap drawn from a URL, and moves it
 * between memory, the site cache, clipboard scraps, saved project frames and HTML export. The
 * format field chooses the path: a solid image keeps only its color, while other formats keep
 * imageURL and fileName and rebuild the in-memory Image on demand through loadImage, which reads
 * the URL with readImage and draws it with paint. The dirty flag marks pixels changed in memory.
 * While it is set, flush keeps the image, and copyObject, exportHTMLFile and writeObject re-encode
 * it to a new file. A busy counter is raised around each load or read and lowered with notifyAll,
 * so isBusy reports work in progress.
 */
package Wolf.widgits;

import FileFilters.FileType;
import FileFilters.FilterFactory;

import Paint.ImageGrabber;
import Paint.PaintImage;
import Paint.SimpleObserver;

import Wolf.codecs.BMPImageDecoder;
import Wolf.codecs.BMPImageEncoder;
import Wolf.codecs.JimiPNG;
import Wolf.io.ExportHTML;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.io.ftp.FTPFile;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.io.ftp.FileFactory;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteBase;
import Wolf.utils.Copyable;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import BriteRia.VerifyMedia;

import com.t4l.visual.VisualDocumentRenderer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipEntry;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Acts as its own ImageObserver for the drawImage, getWidth and getHeight calls made during
 * painting and decoding; the separate observer field serves the remaining size queries and
 * drawImage.
 */
public class WolfImage implements ImageObserver, Writable, Copyable, LocalizationKeys
{

    /**
     * Solid format: only color is kept, with no file or URL, and exportHTMLFile writes an 8x8 JPEG
     * for it.
     */
    private static final int stSolid = 1;
    /**
     * Scaled format: paint fits the source inside the widget size while keeping its aspect ratio.
     * As a type argument it also selects JPEG output in exportHTMLFile and writeObject.
     */
    private static final int stScaled = 2;
    /**
     * Cropped format: paint draws the source at its own size, centred, so the edges of a larger
     * source are cut off. In writeObject the same value selects BMP output.
     */
    private static final int stCropped = 3;
    /**
     * Bitmap format, given to new and edited images. As an export type it makes exportHTMLFile
     * encode a PNG instead of copying the source file.
     */
    private static final int stBitmap = 4;
    /**
     * JPEG quality for scaled exports and saves; solid-color thumbnails use 1.0 instead.
     */
    public static final float NORMALQUALITY = .95f;
    /**
     * Count of loads and reads in progress. load, loadImage, readImage and readObject each raise
     * it at the start and lower it in a finally block through decrementBusy. Because load calls
     * readImage, the count can reach two during one load.
     */
    private int busy = 0;
    /**
     * Guards the increments in load and loadImage. readImage and readObject increment under this
     * object's monitor instead, and decrementBusy is synchronized on this object.
     */
    private Object busyLock = new Object();
    /**
     * Fill color of a solid image and background of a non-transparent bitmap. It is also the color
     * painted over the canvas when a read fails. Paste and read fall back to white when no color
     * is stored.
     */
    private Color color = Color.white;
    /**
     * BMP written by copyObject into the site cache and reused by later copies. setDirty clears
     * it, so any change to the dirty flag forces a fresh BMP on the next copy.
     */
    private File cachedFile;
    /**
     * Static, so every instance shares one starting folder for the local file choosers. It is set
     * lazily to the codebase's media/backgrounds folder, then to the parent folder of each file
     * chosen.
     */
    private static File defaultPath;
    /**
     * Set while the in-memory pixels differ from the file at imageURL, for example after setSize.
     * Saves, copies and exports then encode the bitmap instead of reusing the file.
     */
    private boolean dirty = false;
    /**
     * Both constructors overwrite this with stBitmap, so the stSolid initial value is never the
     * starting format.
     */
    private int format = stSolid;
    /**
     * Widget size in pixels; the canvas, paint and the exported IMG tag use it, and it can differ
     * from the size of the source file.
     */
    private int height;
    private int width;
    /**
     * In-memory canvas. It is null until loadImage or load creates it, and flush sets it back to
     * null.
     */
    private Image image = null;
    /**
     * Identifier used as the MediaTracker id (cast to int) and as a seed for unique media file
     * names. The first constructor leaves it at -1 until readObject sets it.
     */
    private long imageID;
    /**
     * Label that exists only to give MediaTracker a component to track against.
     */
    private JLabel mediaTrackerComponent = new JLabel();
    private ImageObserver observer = new SimpleObserver();
    private Container pane;
    private SiteBase site;
    private boolean transparent = false;
    private String fileName = null;
    private URL imageURL = null;
    /**
     * True when the canvas already shows the URL's content, or when there is nothing to read.
     * loadImage reads imageURL only when this is false.
     */
    private boolean urlLoaded = true;

    // Cached lookup of Wolf.io.ftp.FTPFile
    static Class ftpFileClass;

    /**
     * Creates an empty widget of size zero with id -1 and no site id. readObject later supplies
     * the id and size-related state.
     */
    public WolfImage(SiteBase site, Container pane)
    {
        this.site = site;
        this.pane = pane;
        this.width = 0;
        this.height = 0;
        this.imageID = -1;
        this.format = WolfImage.stBitmap;
    }

    /**
     * Takes a fresh id from the site. No canvas exists until loadImage, getImage or getGraphics
     * creates one at width by height.
     */
    public WolfImage(SiteBase site, Container pane, int width, int height, boolean transparent)
    {
        this.site = site;
        this.pane = pane;
        this.width = width;
        this.height = height;
        this.transparent = transparent;
        this.imageID = site.getID();
        this.format = WolfImage.stBitmap;
    }

    // If the bitmap is a solid color, then convert to color format.
    private synchronized boolean checkForSolid()
    {
        // Starts true so the raw-raster branch, which needs no grab, counts as grabbed.
        boolean grabbed = true;
        int iColor = 0;
        boolean oneColor = false;
        if (image != null)
        {
            // Rescans only when pixels were edited or a URL image was drawn in. When either holds,
            // a canvas whose pixels all match turns the object into a solid color.
            if (dirty || urlLoaded)
            {
                int width = image.getWidth(observer);
                int height = image.getHeight(observer);
                // Holds one value per pixel in row-major order, so a 400x300 canvas needs 120000
                // ints.
                int pixels[] = new int[width * height];
                // Images with a single data element per pixel are read as raw data elements instead of through a PixelGrabber.
                if (image instanceof BufferedImage && ((BufferedImage) image).getRaster().getNumDataElements() == 1)
                {
                    ((BufferedImage) image).getRaster().getDataElements(0, 0, width, height, pixels);
                }
                else
                {
                    // Scanline stride equals width, so the pixel at (x, y) lands at index
                    // y*width+x in the same layout as the raster path.
                    PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
                    try
                    {
                        grabbed = grabber.grabPixels();
                    }
                    catch (InterruptedException e)
                    {
                        Session.logIgnoredException(e);  // Ignore exception, grabbed false unless success
                        grabbed = false;
                    }
                }
                if (grabbed)
                {
                    iColor = pixels[0];
                    oneColor = true;
                    // Compares each pixel with the first, scanning backward from the last, and
                    // stops at the first mismatch.
                    for (int offset = width * height - 1; offset >= 0; offset--)
                    {
                        if (pixels[offset] != iColor)
                        {
                            oneColor = false;
                            break;
                        }
                    }
                }
                if (oneColor)
                {
                    // new Color(int) keeps only the low 24 RGB bits and makes the color opaque.
                    // The canvas and URL are left as they are; callers such as writeObject drop
                    // them.
                    color = new Color(iColor);
                    format = WolfImage.stSolid;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the image as a clipboard scrap: an outer imag frame holding fmat, colr and, for
     * non-solid images, a file frame naming an uncompressed BMP in the site cache. That path is
     * also added to files for the caller. A canvas loaded only for this copy is flushed again
     * afterwards.
     */
    public synchronized void copyObject(StringBuffer out, Vector files) throws MyException
    {
        boolean loadedImage = false;

        if (image == null)
        {
            loadImage(true);
            loadedImage = true;
        }
        if (image != null)
        {
            ScrapOutputFrame imagFrame = new ScrapOutputFrame(out, getFrameID());

            // Dirty pixels are first treated as a bitmap, so checkForSolid can turn a canvas
            // painted in one color into a solid scrap.
            if (dirty)
            {
                format = WolfImage.stBitmap;
                checkForSolid();
            }

            ScrapOutputFrame workFrame = new ScrapOutputFrame(out, "fmat");
            // A dirty non-solid image is always recorded as a bitmap, because the scrap carries
            // the edited pixels rather than the original scaled or cropped source.
            if (dirty && format != WolfImage.stSolid)
            {
                workFrame.writeInt(WolfImage.stBitmap);
            }
            else
            {
                workFrame.writeInt(format);
            }
            workFrame.close();

            workFrame = new ScrapOutputFrame(out, "colr");
            workFrame.writeColor(color);
            workFrame.close();

            String name;
            if (format != WolfImage.stSolid)
            {
                // The name is always the bitmap value on copy.
                try
                {
                    // Repeated copies reuse the same BMP until setDirty clears cachedFile.
                    if (cachedFile == null)
                    {
                        // Cache name built from the id; for example, id 42 gives image42.bmp.
                        File bmpFile = new File(site.getCache().getCacheName(new StringBuffer("image").append(imageID).append(".bmp").toString()));
                        // Must be uncompressed bitmap format
                        writeImageBMP(null, bmpFile);
                        cachedFile = bmpFile;
                    }
                    // The scrap stores the BMP path itself, so pasteObject prefixes file: to read
                    // it back.
                    name = cachedFile.toString();
                }
                catch (IOException ioe)
                {
                    // Catch order matters: IOException and OutOfMemoryError are mapped to specific
                    // errors before the general Throwable clause catches everything else.
                    throw new MyException(ioe, MyException.cantCopyScrap, Local.get("errE15")); // writing image
                }
                catch (OutOfMemoryError oome)
                {
                    throw new MyException(oome, MyException.oom);
                }
                catch (Throwable t)
                {
                    throw new MyException(t, MyException.cantCopyScrap, t.toString()); // writing image
                }
            }
            else
            {
                name = null;
            }
            if (name != null)
            {
                workFrame = new ScrapOutputFrame(out, "file");
                workFrame.writeString(name);
                workFrame.close();
                files.addElement(name);
            }

            imagFrame.close();
        }

        // Only a canvas loaded at the start of this call is flushed; flush also keeps it when
        // dirty.
        if (loadedImage)
        {
            flush();
        }
    }

    /**
     * notifyAll wakes any thread waiting on this object's monitor for the busy count to change.
     */
    private synchronized void decrementBusy()
    {
        busy--;
        notifyAll();
    }

    /**
     * Draws the canvas scaled to fit the box with its aspect ratio kept, centred on the free axis.
     * For example, a 400x400 canvas in a 200x100 box gives xScale 0.5 and yScale 0.25, so it draws
     * at 100x100 with a 50-pixel left margin. With no canvas, the box is filled with color.
     */
    public void drawImage(Graphics g, int x, int y, int width, int height) throws MyException
    {
        if (image != null)
        {
            int iWidth = image.getWidth(observer);
            int iHeight = image.getHeight(observer);
            double xScale = (double) width / iWidth;
            double yScale = (double) height / iHeight;

            if (xScale > yScale)
            {
                iWidth = (int) (yScale * iWidth);
                iHeight = height;
            }
            else
            {
                iWidth = width;
                iHeight = (int) (xScale * iHeight);
            }
            int iX = x + (width - iWidth) / 2;
            int iY = y + (height - iHeight) / 2;

            g.drawImage(image, iX, iY, iWidth, iHeight, observer);
        }
        else
        {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }

    public void exportHTML(ExportHTML html) throws IOException, MyException
    {
        // Shortcut with no ready-made file, no element name, scaled type and an empty ALT text.
        exportHTML(html, null, null, WolfImage.stScaled, "", null);
    }

    public void exportHTML(ExportHTML html, String alt) throws IOException, MyException
    {
        exportHTML(html, null, null, WolfImage.stScaled, alt, null);
    }

    /**
     * Writes one IMG tag. When no media file is passed in, one is produced with exportHTMLFile.
     * WIDTH and HEIGHT come from the widget size rather than from the file, so the browser
     * stretches a solid color's 8x8 file or a scaled JPEG to the widget's box.
     */
    public void exportHTML(ExportHTML html, File image, String name, int type, String alt, String mapName) throws IOException, MyException
    {
        ExportHTML.Tag img = html.singleLineTag("IMG", false);

        if (name != null)
        {
            img.attribute("ID", name);
            img.attribute("NAME", name);
        }
        if (image == null)
        {
            // Images smaller than the project are written out again instead of being copied.
            if (type == WolfImage.stScaled && imageURL != null)
            {
                // Reads the source again just to measure it. For a project of 800x600, a 640x480
                // source is smaller, so the type becomes stBitmap and exportHTMLFile re-encodes
                // the canvas as PNG instead of copying the file. Being smaller in either dimension
                // is enough.
                Image dImage = readImage(imageURL);
                if (dImage != null)
                {
                    int iWidth = dImage.getWidth(this);
                    int iHeight = dImage.getHeight(this);

                    if (iWidth < site.getProjectWidth() || iHeight < site.getProjectHeight())
                    {
                        type = WolfImage.stBitmap;
                    }
                    dImage.flush();
                }
            }

            // Export without clipping, so the scale sizes and crop rectangle are unused.
            image = exportHTMLFile(html, type, false, 0, 0, null);
        }
        img.attribute("SRC", html.getMediaName(image));

        img.attribute("ALT", alt);
        img.attribute("WIDTH", Integer.toString(width));
        img.attribute("HEIGHT", Integer.toString(height));
        img.attribute("BORDER", "0");

        if (mapName != null)
        {
            img.attribute("USEMAP", new StringBuffer("#").append(mapName).toString());
        }
        // The attributes are followed by a closing > written here.
        html.out.writeln(">");
    }

    /**
     * Produces the media file for an export and returns it. The untouched original is copied when
     * possible. Otherwise a solid color gives an 8x8 JPEG, a clip gives a PNG built from a cropped
     * PaintImage, the scaled type gives a JPEG of the canvas, and anything else gives a PNG of the
     * canvas. A canvas loaded only for this call is flushed at the end.
     */
    public synchronized File exportHTMLFile(ExportHTML html, int type, boolean clip, int scaleWidth, int scaleHeight, Rectangle crop) throws IOException, MyException
    {
        File file = null;
        boolean loaded = false;

        // Edited pixels are treated as a bitmap before the solid check, as in copyObject.
        if (dirty)
        {
            format = WolfImage.stBitmap;
        }
        checkForSolid();
        // Copies the source file only when it exists, is unedited and not solid, no clip is
        // wanted, and the caller did not ask for a bitmap.
        if (!clip && !dirty && fileName != null && format != WolfImage.stSolid && type != WolfImage.stBitmap)
        {
            file = html.copyFile(fileName);
        }
        else
        {

            if (image == null)
            {
                loaded = true;
                loadImage(true);
            }
            if (format == WolfImage.stSolid)
            {
                file = html.getMediaFile("image.jpeg");
                // Only an 8x8 corner of the canvas is encoded, at full quality. Because every
                // pixel of a solid image matches, this corner is enough when the IMG tag stretches
                // it.
                ImageGrabber grabber = new ImageGrabber(image, 0, 0, 8, 8);
                Image thumbNail = grabber.getImage();
                writeImageJPEG(thumbNail, null, file, null, 1.0f);
                thumbNail.flush();
            }
            else if (clip)
            {
                // Scales a working PaintImage to the requested size, crops it to the rectangle,
                // then takes the file behind its cached URL and copies that file's bytes unchanged
                // into a new image.png media file.
                PaintImage clippedImage = new PaintImage(site.getCache(), new JLabel(), image);
                clippedImage.setSize(scaleWidth, scaleHeight);
                clippedImage.crop(crop.x, crop.y, crop.width, crop.height);

                String sourceFile = site.getCache().cacheURL(clippedImage.getURL(), true).toString();
                file = FileFactory.newFile(sourceFile);
                InputStream sStream = new BufferedInputStream(new FileInputStream(file));
                try
                {
                    file = html.getMediaFile("image.png");
                    OutputStream dStream = FileFactory.newOutputStream(file);
                    try
                    {
                        byte[] buffer = new byte[4096];
                        int length = 0;
                        // read returns -1 only at end of stream; a zero-length read writes
                        // nothing, and the loop continues until the count is negative.
                        do
                        {
                            length = sStream.read(buffer);
                            if (length > 0)
                            {
                                dStream.write(buffer, 0, length);
                            }
                        } while (length >= 0);
                    }
                    finally
                    {
                        // The nested finally blocks close the output and then the input, even when
                        // the copy fails.
                        dStream.close();
                    }
                }
                finally
                {
                    sStream.close();
                }
                clippedImage.flush();
            }
            else if (type == WolfImage.stScaled)
            {
                file = html.getMediaFile("image.jpeg");
                writeImageJPEG(image, null, file, null, WolfImage.NORMALQUALITY);
            }
            else
            {
                // Get a file output stream to write the object
                OutputStream outputStream;
                // Any other type encodes the whole canvas as PNG through JimiPNG.
                file = html.getMediaFile("image.png");
                outputStream = FileFactory.newOutputStream(file);

                BufferedOutputStream outfile = new BufferedOutputStream(outputStream);
                JimiPNG png = new JimiPNG();
                png.putImage(image, outfile);
            }
            if (loaded)
            {
                flush();
            }
        }

        return file;
    }

    /**
     * Writes nothing, because an image adds no header entries to the exported page.
     */
    public void exportHTMLHeader(ExportHTML html) throws IOException, MyException
    {
    }

    /**
     * Frees the canvas to save memory, but only while not dirty, because edited pixels exist
     * nowhere else. Clearing urlLoaded makes the next loadImage read the URL again. With no URL
     * there is nothing to read, so the object falls back to a solid color with urlLoaded kept
     * true.
     */
    public synchronized void flush()
    {
        if (!dirty)
        {
            if (image != null)
            {
                image.flush();
                image = null;
                urlLoaded = false;
                if (imageURL == null)
                {
                    urlLoaded = true;
                    format = WolfImage.stSolid;
                }
            }
        }
    }

    /**
     * Loads or creates the canvas on demand. Any failure, including errors, is swallowed and null
     * is returned.
     */
    public synchronized Image getImage()
    {
        try
        {
            loadImage(true);
        }
        catch (Throwable ignore)
        {
            image = null;
        }
        return image;
    }

    /**
     * Four-character tag that opens the image's frame in both scraps and project files.
     */
    public static String getFrameID()
    {
        return "imag";
    }

    /**
     * Returns a Graphics that draws straight onto the canvas, or null when it cannot be created.
     * setDirty is not called here.
     */
    public synchronized Graphics getGraphics()
    {
        try
        {
            loadImage(true);
        }
        catch (Throwable t)
        {
            image = null;
        }
        if (image == null)
        {
            return null;
        }
        return image.getGraphics();
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * With scale set, fits a source of iWidth by iHeight inside the widget size while keeping its
     * aspect ratio; without it, the source size is returned unchanged. A zero width or height is
     * first replaced by the project size and stored in the fields. For example, a 1000x500 source
     * in 800x600 gives xScale 0.8 and yScale 1.2, so the result is 800x400.
     */
    private Dimension getPreferredSize(int iWidth, int iHeight, boolean scale)
    {
        if (scale)
        {
            if (width == 0)
            {
                width = site.getProjectWidth();
            }
            if (height == 0)
            {
                height = site.getProjectHeight();
            }
            double xScale = (double) width / iWidth;
            double yScale = (double) height / iHeight;

            if (xScale > yScale)
            {
                iWidth = (int) (yScale * iWidth);
                iHeight = height;
            }
            else
            {
                iWidth = width;
                iHeight = (int) (xScale * iHeight);
            }
        }
        return new Dimension(iWidth, iHeight);
    }

    public URL getURL()
    {
        return imageURL;
    }

    public int getWidth()
    {
        return width;
    }

    /**
     * Returns true, asking for further updates, until one of ABORT, ERROR or ALLBITS is reported.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        if ((infoflags & (ImageObserver.ABORT | ImageObserver.ERROR | ImageObserver.ALLBITS)) == 0)
        {
            return true;
        }
        return false;
    }

    public synchronized boolean isBusy()
    {
        if (busy > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Lets the site check a candidate id against this image's id.
     */
    public boolean isIDInUse(long id)
    {
        if (id == imageID)
        {
            return true;
        }
        return false;
    }

    /**
     * Matches only when name has the same relative form that FileNames.getRelativePath gives for
     * imageURL. A null name with a set URL throws from equals.
     */
    public boolean isMediaFileInUse(String name)
    {
        if (imageURL != null)
        {
            if (name.equals(FileNames.getRelativePath(site, imageURL)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the user pick an image file and loads it, making it this widget's source and size. The
     * file comes from an FTP chooser, a Swing chooser or an AWT FileDialog. It returns false when
     * the dialog is cancelled, and throws when the filter rejects the choice, a local file is
     * missing or the path is not a valid URL.
     */
    public synchronized boolean load(Container pane, boolean useFTP) throws MyException
    {
        File f = null;
        boolean result = false;

        synchronized (busyLock)
        {
            // Counted under busyLock; the readImage call below raises the count again while it
            // runs.
            busy++;
        }
        try
        {
            if (useFTP)
            {
                FTPFileChooser chooser = new FTPFileChooser(site.getFrame());
                FileFilter filter = FilterFactory.getFTPImageFileFilter();
                chooser.addChoosableFileFilter(filter);
                int returnVal = chooser.showOpenDialog(pane);
                if (returnVal == FTPFileChooser.APPROVE_OPTION)
                {
                    f = chooser.getSelectedFile();
                    // The filter is checked again after approval, because a typed name can bypass
                    // the chooser's filter.
                    if (!filter.accept(f))
                        throw new MyException(null, MyException.invalidFileType, f.toString());
                }
            }
            else
            {
                Frame frame = site.getFileDialogFrame();
                String title = Local.get("dlgGetImageTitle");

                // Computed once per run and shared by all instances through the static field.
                if (defaultPath == null)
                {
                    defaultPath = new File(FileNames.stripProtocol(FileNames.concatPath(FileNames.concatPath(site.getCodeBase(), "media"), "backgrounds")));
                }
                if (Platform.useSwingFileDialogs())
                {
                    JFileChooser chooser = new JFileChooser(defaultPath);
                    FileFilter filter = FilterFactory.getImageFileFilter();

                    chooser.setFileFilter(filter);
                    chooser.setDialogTitle(title);
                    Utils.addNewFolderListener(chooser);
                    State.setChooserDirectory(chooser, defaultPath);
                    Utils.showDialogPause();
                    int returnVal = chooser.showOpenDialog(frame);
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        f = chooser.getSelectedFile();
                        if (!filter.accept(f))
                        {
                            throw new MyException(null, MyException.invalidFileType, f.toString());
                        }
                    }
                }
                else
                {
                    FileDialog chooser = new FileDialog(frame, title);
                    FilenameFilter filter = (FilenameFilter) FilterFactory.getImageFileFilter();

                    chooser.setFilenameFilter(filter);

                    chooser.setDirectory(defaultPath.toString());
                    // The AWT FileDialog is well known to ignore FilenameFilter on Windows, so
                    // there the pattern string is also placed in the file-name field.
                    if (Platform.getOS() == Platform.osWindows)
                    {
                        chooser.setFile(FilterFactory.getImageFilterString());
                    }
                    State.setFileDialogDirectory(chooser, defaultPath);
                    Utils.showDialogPause();
                    chooser.setVisible(true);
                    String filename = chooser.getFile();
                    if (filename != null)
                    {
                        f = new File(FileNames.concatPath(chooser.getDirectory(), chooser.getFile()));
                        if (!((FileFilter) filter).accept(f))
                        {
                            throw new MyException(null, MyException.invalidFileType, f.toString());
                        }
                    }
                }
                // Only the local branch checks that the file exists; FTP selections skip this
                // check.
                if (f != null && !f.exists())
                {
                    throw new MyException(null, MyException.cantReadFrom, f.toString());
                }
                if (f != null)
                {
                    defaultPath = new File(f.getParent());
                }
            }

            if (f != null)
            {
                // Stays false if reading fails, so a later loadImage tries the URL again.
                urlLoaded = false;
                Class fileClass = f.getClass();
                Class ftpClass = ftpFileClass;

                if (ftpClass == null)
                {
                    try
                    {
                        ftpClass = Class.forName("Wolf.io.ftp.FTPFile");
                    }
                    catch (ClassNotFoundException e)
                    {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    ftpFileClass = ftpClass;
                }
                // If we are referencing an file on the ftp server
                if (fileClass == ftpClass)
                {
                    // An FTPFile's string form is used as the URL as it is, while a local path
                    // gets a file: prefix, so /pics/a.png becomes file:/pics/a.png.
                    fileName = f.toString();
                }
                else
                {
                    fileName = new StringBuffer("file:").append(f.toString()).toString();
                }
                try
                {
                    this.imageURL = new URL(fileName);
                    this.image = readImage(imageURL);
                    // The widget takes the pixel size of the decoded file; format is left
                    // unchanged.
                    this.height = image.getHeight(observer);
                    this.width = image.getWidth(observer);
                    urlLoaded = true;
                    result = true;
                }
                catch (MalformedURLException ex)
                {
                    throw new MyException(ex, MyException.cantReadFrom, fileName);
                }
            }
        }
        finally
        {
            // Runs on every path, including cancel and errors, so the count from the top of the
            // method is always undone.
            decrementBusy();
        }
        return result;
    }

    /**
     * Ensures a canvas exists and shows the source. First, when there is no canvas and createImage
     * is set or the format is not solid, it makes one at the widget size, filled with color unless
     * transparent. Then, if the URL has not been drawn yet, it reads the URL and paints it in.
     * Read failures are reported to the user and leave a plain color fill instead of being thrown.
     */
    private synchronized void loadImage(boolean createImage) throws MyException
    {
        Image fileImage = null;

        synchronized (busyLock)
        {
            busy++;
        }
        try
        {
            if (image == null && (createImage || format != WolfImage.stSolid))
            {
                image = Platform.createImage(pane, width, height);
                Graphics g = image.getGraphics();
                if (!transparent)
                {
                    g.setColor(color);
                    g.fillRect(0, 0, width, height);
                }
                // A new canvas is blank, so it is marked as needing the URL drawn in.
                urlLoaded = false;
            }
            if (image != null && !urlLoaded)
            {
                // Set before reading, so a failing URL is not retried on every call until flush or
                // readObject clears the flag.
                urlLoaded = true;
                try
                {
                    if (imageURL != null)
                    {
                        fileImage = readImage(imageURL);
                    }
                    if (fileImage != null)
                    {
                        paint(fileImage);
                        // The pixels are already copied onto the canvas, so the decoded source can
                        // be released.
                        fileImage.flush();
                    }
                }
                catch (MyException me)
                {
                    // The error is shown to the user, and the canvas is refilled so no partial
                    // drawing remains.
                    me.reportError();
                    Graphics g = image.getGraphics();
                    g.setColor(color);
                    g.fillRect(0, 0, width, height);
                }
                catch (Throwable t)
                {
                    MyException me = new MyException(t, MyException.cantReadFrom, imageURL.toString());
                    me.reportError();
                    Graphics g = image.getGraphics();
                    g.setColor(color);
                    g.fillRect(0, 0, width, height);
                }
            }
        }
        finally
        {
            decrementBusy();
        }
    }

    public void loadMedia(boolean loadAll) throws MyException
    {
        // loadAll is ignored; loading always creates the canvas if needed.
        loadImage(true);
    }

    /**
     * Requires the canvas to exist. It repaints the canvas from scratch: a color fill unless
     * transparent, then the source centred. The scaled format fits the source to the widget, and
     * the others draw it at its own size. For example, a 600x300 cropped source on a 400x300
     * widget starts at x = -100, so its middle 400 columns show. paint(null) leaves only the fill.
     */
    private void paint(Image dImage)
    {
        Graphics g = image.getGraphics();
        if (!transparent)
        {
            g.setColor(color);
            g.fillRect(0, 0, width, height);
        }
        if (dImage != null)
        {
            Dimension size = getPreferredSize(dImage.getWidth(this), dImage.getHeight(this), format == WolfImage.stScaled);
            int iWidth = size.width;
            int iHeight = size.height;
            int iX = (width - iWidth) / 2;
            int iY = (height - iHeight) / 2;
            g.drawImage(dImage, iX, iY, iWidth, iHeight, this);
        }
    }

    /**
     * Restores state from a scrap written by copyObject. A missing fmat frame means nothing
     * usable, so it returns false. Non-solid scraps rebuild a file URL from the stored path and
     * load it. Any failure is logged and yields false instead of throwing.
     */
    public boolean pasteObject(ScrapInputFrame in)
    {
        boolean result = false;
        Integer i = in.getInt("fmat");

        if (i == null)
        {
            return false;
        }
        format = i.intValue();
        color = in.getColor("colr");
        if (color == null)
        {
            // Same white default as readObject.
            color = Color.white;
        }
        if (format == WolfImage.stSolid)
        {
            result = true;
        }
        else
        {
            try
            {
                fileName = in.getString("file");
                imageURL = FileNames.toURL(new StringBuffer("file:").append(fileName).toString());
                loadImage(true);
                result = true;
            }
            catch (Exception ignore)
            {
                Session.logIgnoredException(ignore);
            }
        }
        return result;
    }

    /**
     * Warms the site cache with the source so a later readImage finds it locally.
     */
    public void preloadMedia() throws MyException
    {
        if (imageURL != null)
        {
            site.getCache().cacheURL(imageURL);
        }
    }

    /**
     * Decodes the image at url, trying the platform toolkit first and waiting for it with a
     * MediaTracker. When that fails or the height is not positive, it picks a decoder by file
     * type: JimiPNG for PNG, VisualDocumentRenderer for the listed document types, and the BMP
     * decoder for everything else. A missing file gives whatever has been decoded so far, possibly
     * null. Other I/O errors become cantReadFrom.
     */
    private Image readImage(URL url) throws MyException
    {
        Image decoded = null;
        Toolkit tools = Toolkit.getDefaultToolkit();

        synchronized (this)
        {
            busy++;
        }
        try
        {
            // Swaps the URL for its cached copy. A null result skips both decoders, and the method
            // returns null.
            url = site.getCache().cacheURL(url);
            try
            {
                // Try the toolkit decoder first.
                if (url != null)
                {
                    decoded = tools.createImage(url);
                }
                if (decoded != null)
                {
                    MediaTracker tracker = new MediaTracker(mediaTrackerComponent);
                    // The id is narrowed to int for the tracker. waitForID blocks until the image
                    // finishes or fails; an interrupt is logged and decoding continues.
                    tracker.addImage(decoded, (int) imageID);
                    try
                    {
                        tracker.waitForID((int) imageID);
                    }
                    catch (InterruptedException e)
                    {
                        // Ignore error.
                        Session.logIgnoredException(e);
                    }
                }
            }
            catch (Exception ex)
            {
                // Ignore exception.
                // Keep going with the
                // default mechanism of
                // reading the file
                Session.logIgnoredException(ex);
                decoded = null;
            }
            try
            {
                // Fall back to the decoders for the file type.
                if (url != null && (decoded == null || decoded.getHeight(this) <= 0))
                {
                    MediaTracker tracker = new MediaTracker(mediaTrackerComponent);
                    // Pixie documents are rendered at their size scaled to the project size.
                    switch (FileType.getType(url))
                    {
                        case FileType.png:
                            try
                            {
                                JimiPNG png = new JimiPNG();
                                decoded = png.getImage(site.getCache(), url);
                            }
                            catch (Exception ex)
                            {
                                throw new MyException(ex, MyException.cantReadFrom, url.toString());
                            }
                            tracker.addImage(decoded, (int) imageID);
                            try
                            {
                                tracker.waitForID((int) imageID);
                            }
                            catch (InterruptedException e)
                            {
                                // Ignore error.
                                Session.logIgnoredException(e);
                            }
                            break;
                        case FileType.ibf:
                            // Drop through for all pixie files.
                        case FileType.ibx:
                        case FileType.pxi:
                        case FileType.pxt:
                        case FileType.snippet:
                        case FileType.twi:
                        case FileType.twx:
                        case FileType.wbs:
                            try
                            {
                                InputStream pixieStream = new BufferedInputStream(url.openStream());
                                try
                                {
                                    VisualDocumentRenderer pixie = new VisualDocumentRenderer(pixieStream);
                                    Dimension size = pixie.getPreferredSize();
                                    // Document types are sized by the scaled rule, so a document
                                    // is rendered at the size that fits the widget.
                                    size = getPreferredSize(size.width, size.height, true);
                                    decoded = pixie.createImage(size.width, size.height);
                                }
                                finally
                                {
                                    pixieStream.close();
                                }
                            }
                            catch (Exception ex)
                            {
                                throw new MyException(ex, MyException.cantReadFrom, url.toString());
                            }
                            break;
                        default:
                            // Local BMP decoder
                            try
                            {
                                InputStream stream = site.getCache().getInputStream(url);
                                BufferedInputStream infile = new BufferedInputStream(stream);
                                try
                                {
                                    BMPImageDecoder decoder = new BMPImageDecoder(infile);
                                    decoded = decoder.decode();
                                }
                                finally
                                {
                                    infile.close();
                                }
                            }
                            catch (MyException me)
                            {
                                // A notBMP error on a file not named .bmp becomes notGraphics,
                                // because such a file was not in any readable format. A .bmp that
                                // fails keeps its own error.
                                if ( (me.getError() == MyException.notBMP) && (FileType.getType(url) != FileType.bmp) )
                                {
                                    throw new MyException(me, MyException.notGraphics);
                                }
                                else
                                {
                                    throw me;
                                }
                            }
                            break;  // All defaults end

                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file leaves the image as decoded so far.
            }
            catch (IOException ioe)
            {
                throw new MyException(ioe, MyException.cantReadFrom, url.toString());
            }
        }
        finally
        {
            decrementBusy();
        }
        return decoded;
    }

    /**
     * Restores the image from a project frame. Without an fmat frame, it is read as a bitmap whose
     * url names a file inside the site's media folder. Otherwise the stored format, color and, for
     * non-solid images, a URL that may point into the zip are used. A bad URL is reported and
     * leaves an empty image. The id frame is required. Ending with urlLoaded false and dirty false
     * makes the next loadImage draw the file.
     */
    public void readObject(InputFrame in, ZipInput zip) throws MyException, IOException
    {
        synchronized (this)
        {
            busy++;
        }
        try
        {
            Integer i = in.getInt("fmat");
            if (i == null)
            {
                format = WolfImage.stBitmap;
                color = Color.white;
                // The stored name is relative, so it is joined onto the media folder before being
                // turned into a URL.
                fileName = in.getMediaFolderFile("url ");
                fileName = FileNames.concatPath(site.getMediaFolderName(), fileName);
                try
                {
                    imageURL = FileNames.toURL(fileName);
                }
                catch (MalformedURLException mu)
                {
                    imageURL = null;
                }
            }
            else
            {
                format = i.intValue();
                color = in.getColor("colr");
                if (color == null)
                {
                    color = Color.white;
                }
                if (format != WolfImage.stSolid)
                {
                    try
                    {
                        imageURL = in.getURL(site, zip, "url ");
                        fileName = imageURL.toString();
                    }
                    catch (MyException me)
                    {
                        // The image may be bad, but report the error to the user and keep going. Set it to empty image.
                        me.reportError();
                        imageURL = null;
                        fileName = null;
                    }
                }
                else
                {
                    imageURL = null;
                    fileName = null;
                }
            }
            Long l = in.getLong("id  ");
            if (l == null)
            {
                // A frame without an id cannot be matched to its media, so reading stops with a
                // bare IOException.
                throw new IOException();
            }
            else
            {
                imageID = l.longValue();
                urlLoaded = false;
                setDirty(false);
            }
        }
        finally
        {
            decrementBusy();
        }
    }

    /**
     * Switches to a solid color: the source file and URL are dropped and an existing canvas is
     * repainted plain. The image itself is not dirty, since the color alone describes it, but the
     * site is marked dirty and its page listeners are told.
     */
    public void setColor(Color color)
    {
        this.color = color;
        format = WolfImage.stSolid;
        fileName = null;
        imageURL = null;
        urlLoaded = true;
        if (image != null)
        {
            paint(null);
        }
        setDirty(false);
        site.setDirty(true);
        site.notifyPageChangeListeners();
    }

    /**
     * Every change to the dirty flag also discards the cached copy BMP, so it cannot go stale.
     */
    public synchronized void setDirty(boolean flag)
    {
        dirty = flag;
        cachedFile = null;
    }

    /**
     * Adopts a new source, storing the URL and choosing scaled or cropped drawing, then paints the
     * given image onto the canvas. The format is set before paint because paint uses it to choose
     * the drawing size. A canvas must already exist.
     */
    public void setImage(URL url, Image image, boolean scale)
    {
        imageURL = url;
        fileName = url.toString();
        if (scale)
        {
            format = WolfImage.stScaled;
        }
        else
        {
            format = WolfImage.stCropped;
        }
        setDirty(false);
        site.setDirty(true);
        site.notifyPageChangeListeners();
        paint(image);
    }

    public void setPane(Container pane)
    {
        this.pane = pane;
    }

    /**
     * Replaces the canvas with one of the new size, stretching the old content to fill it. The
     * stretched pixels exist only in memory, so the image is marked dirty and will be re-encoded
     * on save. A canvas must already exist; running out of memory while creating the new one
     * becomes an oom MyException before any field changes.
     */
    public synchronized void setSize(int width, int height) throws MyException
    {
        Image newImage;

        try
        {
            newImage = Platform.createImage(pane, width, height);
        }
        catch (OutOfMemoryError e)
        {
            throw new MyException(e, MyException.oom);
        }
        this.width = width;
        this.height = height;
        newImage.getGraphics().drawImage(image, 0, 0, width, height, this);
        image.flush();
        image = newImage;
        setDirty(true);
    }

    /**
     * Points the source into a zip archive. A URL under the media folder has that prefix replaced,
     * giving a zip URL whose file part is the zip index, a slash, and projectmedia joined with the
     * rest of the name. For example, index 3 and the remaining name a.png give 3/ followed by
     * projectmedia joined with a.png. The site's checkIndex then runs even with no zip input; a
     * null result also clears fileName.
     */
    public void setZipFile(ZipInput zipInput)
    {
        try
        {
            if (zipInput != null && imageURL != null)
            {
                // Replace the media folder prefix with the zip index
                // and project media path.
                String mediaFolderName = FileNames.toUnixPath(site.getMediaFolderName());
                String imageName = FileNames.toUnixPath(imageURL.toString());
                if (imageName.startsWith(mediaFolderName))
                {
                    String mediaName = imageName.substring(mediaFolderName.length());
                    imageURL = new URL("zip", ":", new StringBuffer(String.valueOf(zipInput.getIndex())).append("/").append(FileNames.concatPath("projectmedia", mediaName)).toString());
                }
            }
        }
        catch (MalformedURLException ignore)
        {
            Session.logIgnoredException(ignore);
        }
        imageURL = site.getZipFile().checkIndex(imageURL);
        if (imageURL == null)
        {
            fileName = null;
        }
        else
        {
            fileName = imageURL.toString();
        }
    }

    // Start the save process.
    public void startSave(boolean newMediaFolder)
    {
        // With a new media folder, the old file name is forgotten so writeObject chooses a fresh
        // one. Bitmaps are marked dirty so their pixels are written into the new folder.
        if (newMediaFolder)
        {
            fileName = null;
            if (format == WolfImage.stBitmap)
            {
                setDirty(true);
            }
        }
    }

    /**
     * Asks the dialog to locate the source when it is missing. If the user deletes it, the image
     * becomes plain white. If the link is fixed, the canvas is dropped and reloaded from the new
     * URL, and load errors are only logged.
     */
    public void verifyMedia(VerifyMedia dialog)
    {
        Session.log(40, true, true, "WolfImage:verifyMedia:enter");

        if (imageURL != null)
        {
            imageURL = dialog.findMedia(imageURL, 5, FilterFactory.getImageFileFilter());
            if (dialog.getButton() == VerifyMedia.b_Delete)
            {
                setColor(Color.white);
            }
            else if (dialog.getButton() == VerifyMedia.b_FixLink)
            {
                if (image != null)
                {
                    image.flush();
                    image = null;
                }
                urlLoaded = false;
                try
                {
                    loadImage(true); // Reload the image.
                }
                catch (MyException me)
                {
                    Session.logIgnoredException(me);
                }
            }
        }
        Session.log(40, true, true, "WolfImage:verifyMedia:exit");
    }

    /**
     * Encodes this object's canvas as BMP; the canvas must exist. Without a zip, the file is
     * written and closed. With a zip, a uniquely named projectmedia entry is added and the zip
     * stream is left open for further entries. The returned file then carries the entry's unique
     * name in the original parent folder.
     */
    private File writeImageBMP(ZipOutput zip, File file) throws IOException, MyException
    {
        OutputStream outputStream;

        if (zip == null)
        {
            outputStream = FileFactory.newOutputStream(file);
            BufferedOutputStream outfile = new BufferedOutputStream(outputStream);
            BMPImageEncoder encoder = new BMPImageEncoder(outfile);
            encoder.encode(image);
            outfile.close();
        }
        else
        {
            String name = zip.getUniqueName("projectmedia", file.getName(), 0);
            ZipEntry zipEntry = new ZipEntry(name);

            zip.putNextEntry(zipEntry);
            BMPImageEncoder encoder = new BMPImageEncoder(zip);
            encoder.encode(image);
            if (file != null)
            {
                file = new File(file.getParentFile(), FileNames.getName(name));
            }
        }
        return file;
    }

    /**
     * Static JPEG writer shared with other code. The image is converted to RGB before encoding,
     * and the converted copy is flushed only when a separate image was made. In the zip case, name
     * must be given; its folder and base name are used to make a unique entry, and the returned
     * file takes that entry's name.
     */
    public static File writeImageJPEG(Image image, ZipOutput zip, File file, String name, float quality) throws IOException, MyException
    {
        OutputStream outputStream;
        Image rgbImage;

        if (zip == null)
        {
            outputStream = FileFactory.newOutputStream(file);
            BufferedOutputStream outfile = new BufferedOutputStream(outputStream);
            rgbImage = Platform.imageToRGB(image);
            Platform.encodeJPEG(rgbImage, quality, outfile);
            outfile.close();
        }
        else
        {
            name = zip.getUniqueName(FileNames.getPath(name), FileNames.getName(name), 0);
            ZipEntry zipEntry = new ZipEntry(name);
            zip.putNextEntry(zipEntry);
            rgbImage = Platform.imageToRGB(image);
            Platform.encodeJPEG(rgbImage, quality, zip);
            if (file != null)
            {
                file = new File(file.getParentFile(), FileNames.getName(name));
            }
        }
        if (image != rgbImage)
        {
            rgbImage.flush();
        }
        return file;
    }

    /**
     * Saves the image into a project frame. A solid canvas is dropped. A BMP source is loaded and
     * marked dirty when the site saves as JPEG. Dirty pixels are written to a media file as BMP or
     * JPEG. Then fmat, colr, url (for non-solid images) and id frames are written inside an imag
     * frame. A normal save adopts the new URL and clears dirty; an export leaves the object's
     * state untouched. A canvas loaded only for this save is flushed at the end.
     */
    public synchronized void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export) throws IOException, MyException
    {
        String dirName = null;
        int type;
        boolean loadedImage = false;
        // The work is done on copies so an export can finish without changing the object's own
        // file name or URL.
        String newFileName = fileName;
        URL newImageURL = imageURL;

        if (checkForSolid())
        {
            // A solid image is stored as a color alone, so nothing is left to re-encode.
            setDirty(false);

            if (image != null)
            {
                image.flush();
                image = null;
                imageURL = null;
                newImageURL = null;
                urlLoaded = true; // So it is not read.
            }
        }
        Session.log(10, true, true, new StringBuffer("  Enter WolfImage.writeObject (").append(imageID).append(")").toString());
        // If we have to convert the image, load it in order to write it.
        if (image == null && site.getSaveAsJPEG() && newImageURL != null && newImageURL.toString().toUpperCase().endsWith(".BMP"))
        {
            if (image == null)
            {
                loadImage(true);
                loadedImage = true;
            }
            // Forces the conversion below only when the BMP actually loaded.
            setDirty(image != null);
        }
        if (dirty && image != null)
        {
            format = WolfImage.stBitmap;
            dirName = site.getMediaFolderName();
            if (zip == null)
            {
                try
                {
                    File dir = FileFactory.newFile(dirName);

                    // An ftp media folder takes the login of an ftp project.
                    if (project != null)
                    {
                        // Credentials are copied only when both the media folder and the project
                        // are exactly FTPFile instances.
                        Class dirClass = dir.getClass();
                        Class ftpClass = ftpFileClass;

                        if (ftpClass == null)
                        {
                            try
                            {
                                ftpClass = Class.forName("Wolf.io.ftp.FTPFile");
                            }
                            catch (ClassNotFoundException e)
                            {
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                            ftpFileClass = ftpClass;
                        }
                        if (dirClass == ftpClass)
                        {
                            Class projectClass = project.getClass();
                            Class cachedFtpClass = ftpFileClass;

                            if (cachedFtpClass == null)
                            {
                                try
                                {
                                    cachedFtpClass = Class.forName("Wolf.io.ftp.FTPFile");
                                }
                                catch (ClassNotFoundException e)
                                {
                                    throw new NoClassDefFoundError(e.getMessage());
                                }
                                ftpFileClass = cachedFtpClass;
                            }
                            if (projectClass == cachedFtpClass)
                            {
                                ((FTPFile) dir).setUsername((((FTPFile) project).getUsername()));
                                ((FTPFile) dir).setPassword((((FTPFile) project).getPassword()));
                            }
                        }
                    }
                    dir.mkdir();
                }
                catch (Exception e)
                {
                    // Ignore error, assume directory exists. Will fail when
                    // writing the file if err.
                }
            }
            try
            {
                // The default output is BMP; the branches below switch to JPEG.
                type = WolfImage.stCropped;
                if (newFileName != null)
                {
                    // An existing name is reused only when its relative form has the med protocol;
                    // any other name leads to a new file.
                    if (!"med".equals(FileNames.getProtocol(FileNames.getRelativePath(site, newFileName))))
                    {
                        newFileName = null;
                    }
                }
                if (newFileName != null)
                {
                    String extension = FileNames.getExtension(newFileName);

                    // The extension and the save mode decide reuse. In JPEG mode, a .bmp or .gif
                    // name gets a new file, and a .jpeg or .jpg name is rewritten as JPEG. In BMP
                    // mode, a .jpeg, .jpg or .gif name gets a new file.
                    if (site.getSaveAsJPEG())
                    {
                        if (extension.equals("bmp") || extension.equals("gif"))
                        {
                            newFileName = null;
                        }
                        else if (extension.equals("jpeg") || extension.equals("jpg"))
                        {
                            type = WolfImage.stScaled;
                        }
                    }
                    else if (extension.equals("jpeg") || extension.equals("jpg") || extension.equals("gif"))
                    {
                        newFileName = null;
                    }
                }
                File file;
                if (newFileName == null)
                {
                    String name = "image.bmp";
                    if (site.getSaveAsJPEG())
                    {
                        name = "image.jpeg";
                        type = WolfImage.stScaled;
                    }
                    if (zip == null)
                    {
                        // The name is made unique within the media folder using the id. In the zip
                        // case it is made unique within projectmedia, while the file keeps the
                        // plain base name until the writer returns the entry's name.
                        newFileName = FileFactory.getUniqueName(dirName, name, imageID);
                        file = FileFactory.newFile(FileNames.concatPath(dirName, newFileName));
                    }
                    else
                    {
                        newFileName = zip.getUniqueName("projectmedia", name, (int) imageID);
                        file = FileFactory.newFile(FileNames.concatPath(dirName, name));
                    }
                }
                else
                {
                    file = FileFactory.newFile(newFileName);
                }
                if (project != null)
                {
                    Class fileClass = file.getClass();
                    Class ftpClass = ftpFileClass;

                    if (ftpClass == null)
                    {
                        try
                        {
                            ftpClass = Class.forName("Wolf.io.ftp.FTPFile");
                        }
                        catch (ClassNotFoundException e)
                        {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        ftpFileClass = ftpClass;
                    }
                    if (fileClass == ftpClass)
                    {
                        Class projectClass = project.getClass();
                        Class cachedFtpClass = ftpFileClass;

                        if (cachedFtpClass == null)
                        {
                            try
                            {
                                cachedFtpClass = Class.forName("Wolf.io.ftp.FTPFile");
                            }
                            catch (ClassNotFoundException e)
                            {
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                            ftpFileClass = cachedFtpClass;
                        }
                        if (projectClass == cachedFtpClass)
                        {
                            ((FTPFile) file).setUsername((((FTPFile) project).getUsername()));
                            ((FTPFile) file).setPassword((((FTPFile) project).getPassword()));
                        }
                    }
                }
                // Provisional URL for the target; it is replaced by the URL of the file the writer
                // returns.
                newImageURL = FileNames.toURL(file);
                newFileName = newImageURL.toString();
                if (type == WolfImage.stCropped)
                {
                    newImageURL = FileNames.toURL(writeImageBMP(zip, file));
                    newFileName = newImageURL.toString();
                }
                else
                {
                    file = writeImageJPEG(image, zip, file, new StringBuffer("projectmedia/").append(file.getName()).toString(), WolfImage.NORMALQUALITY);
                    newImageURL = FileNames.toURL(file);
                    newFileName = newImageURL.toString();
                }
                // The bytes are already written, so putURL below is told not to copy the media
                // again.
                copyMedia = false;
                // Remove it from the cache since we just exported it.
                site.getCache().uncacheURL(newImageURL);
            }
            catch (Throwable ex)
            {
                // Failures are reported to the user rather than thrown, and the frames below are
                // still written.
                MyException.reportError(ex, null, MyException.cantWriteTo, newFileName);
            }
        }
        OutputFrame imagFrame = new OutputFrame(out, getFrameID());

        OutputFrame workFrame = new OutputFrame(out, "fmat");
        out.writeInt(format);
        workFrame.close();

        workFrame = new OutputFrame(out, "colr");
        imagFrame.writeColor(color);
        workFrame.close();

        if (format != WolfImage.stSolid)
        {
            // putURL stores the reference and may copy the media into the project or zip. The URL
            // it returns is the one the object adopts on a normal save.
            newImageURL = imagFrame.putURL(site, project, zip, "url ", newImageURL, copyMedia, false, FileNames.getMediaName(site, zip, newImageURL));
            newFileName = newImageURL.toString();
        }

        workFrame = new OutputFrame(out, "id  ");
        out.writeLong(imageID);
        workFrame.close();

        imagFrame.close();

        // On export, the object keeps its own URL, name and dirty flag, so the editor still points
        // at its own media.
        if (!export)
        {
            imageURL = newImageURL;
            fileName = newFileName;
            setDirty(false);
        }
        if (loadedImage)
        {
            // Only a canvas loaded at the start for the BMP-to-JPEG conversion is released here.
            flush();
        }
        Session.log(10, true, true, new StringBuffer("  Exit WolfImage.writeObject (").append(imageID).append(")").toString());
    }

}
