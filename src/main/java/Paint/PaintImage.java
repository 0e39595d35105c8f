/*
 * Loads a picture from a URL through a cache, or takes an AWT image, and keeps it both as a
 * displayable image, possibly scaled to size limits, and as a packed int pixel array for edits.
 * Loading is lazy: size queries, painting and frame changes call load when the size or image is
 * still unknown, and load hands file reading to loadImage, which picks a decoder by file type.
 * Crop and invert read the pixels, build a new image and pass it to setImage, which writes it to a
 * cache PNG and points the URL there. Animated GIFs are kept as frames stepped by a Swing timer
 * that notifies frame and done listeners. The object also paints itself, with a placeholder when
 * nothing loaded, and writes itself out as an HTML IMG tag.
 */
package Paint;

import FileFilters.FileType;

import Wolf.WolfBase;
import Wolf.codecs.BMPImageDecoder;
import Wolf.codecs.GIFImageDecoder;
import Wolf.codecs.ImageDecoder;
import Wolf.codecs.JimiPNG;
import Wolf.io.Cache;
import Wolf.io.ExportHTML;
import Wolf.io.FileNames;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.MovieComponent;
import Wolf.widgits.MyPolygon;
import Wolf.widgits.Region;

import com.t4l.visual.VisualDocumentRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Acts as the ImageObserver for its own getWidth, getHeight and drawImage calls, so sizes of
 * images still arriving report -1 until known.
 */
public class PaintImage implements ImageObserver {

  /**
   * One decoded GIF frame: its pixels, its delay in units of 10 ms (the timer multiplies by 10),
   * and an image that setFrame builds from the pixels on first display and then keeps.
   */
  private class Frame {

    private int      delay;
    private Image    image;
    private int[]    pixels;
  }

  /**
   * When true, scaling keeps the source's width-to-height ratio instead of stretching to the exact
   * limits.
   */
  protected boolean      aspect         = false;

  /**
   * Count of load calls in progress, guarded by this object's monitor; isBusy reports whether it
   * is above zero.
   */
  private int            busy           = 0;

  /**
   * Supplies input streams for GIF, BMP and PNG files, and the file names that setImage writes
   * edited images to.
   */
  private Cache          cache;
  /**
   * Set by setImage, so any crop, invert or image passed in marks the object as changed until
   * setDirty clears it.
   */
  private boolean        dirty          = false;
  /**
   * The image that paint draws; every path that replaces it flushes the old one first to release
   * its resources.
   */
  private Image          diskImage;
  private Vector         doneListeners  = new Vector();
  /**
   * Animation loop flags; setFlags always sets the sign bit, so a clear sign bit means no flags
   * were given and the GIF's own loop count applies.
   */
  private int            flags;
  private Vector         frameListeners = new Vector();
  protected int          hints          = Image.SCALE_DEFAULT;
  /**
   * True when diskImage is the decoded file at its own size, which lets load rescale it without
   * reading the file again; false once it is scaled or replaced.
   */
  private boolean        originalSize;
  /**
   * Row-major packed int pixels, width * height long, for the current image; null when stale, and
   * rebuilt by imageToPixels.
   */
  private int[]          pixels;
  /**
   * Size limits, where -1 means no limit on that side.
   */
  protected int          maxWidth       = -1;
  protected int          maxHeight      = -1;
  /**
   * Displayed size, -1 until a load sets it; getWidth and getHeight trigger a load while it is
   * still -1.
   */
  private int            width          = -1;
  private int            height         = -1;
  /**
   * Source of the image; after setImage it is a file: URL to the cache PNG holding the edited
   * image.
   */
  private java.net.URL   url;
  /**
   * Repainted by setFrame whenever the shown frame changes.
   */
  private JComponent     component;

  // animation variables.
  private Timer          animationTimer;
  /**
   * Size of the decoded frame pixels, used when a GIF frame's pixels are turned into an image.
   */
  private int            frameWidth;
  private int            frameHeight;
  /**
   * Index of the frame being shown; the timer listener moves it past the last frame briefly before
   * wrapping or stepping back.
   */
  private int            frameIndex;
  private Frame[]        frames;
  /**
   * GIF loop count, where 0 means loop forever.
   */
  private int            loopCount;
  /**
   * Completed passes through all frames since playing started.
   */
  private int            playCount;
  private boolean        play           = false;
  /**
   * Placeholder drawn when no image loaded; read once and shared by all instances.
   */
  private static Image   missingIcon = null;
  private static final String missingName = "/images/broken_media.gif";

  /**
   * Stores the source only; nothing is read until size, pixels or painting are needed.
   */
  public PaintImage(Cache cache, JComponent component, java.net.URL url) {
    this.cache = cache;
    this.component = component;
    this.url = url;
  }

  /**
   * setImage writes the image to a cache PNG at once and sets the URL to it, so the MyException
   * from a failed write reaches the caller here.
   */
  public PaintImage(Cache cache, JComponent component, Image image)
      throws MyException {
    this.cache = cache;
    this.component = component;
    setImage(image);
  }

  public void addDoneListener(ActionListener listener) {
    this.doneListeners.addElement(listener);
  }

  public void addFrameListener(ActionListener listener) {
    frameListeners.addElement(listener);
  }

  /**
   * The width and height parameters hide the fields, so this.width and this.height are the source
   * size while width and height are the cut's size. Source points past the right or bottom edge
   * are skipped and stay 0; for example crop(8, 0, 4, 2) on a 10-wide image copies columns 8 and 9
   * and leaves two columns of 0 per row.
   */
  public synchronized void crop(int x, int y, int width, int height)
      throws MyException {
    imageToPixels();
    int[] pixels2 = new int[width * height];
    for (int y2 = 0; y2 < height; y2++) {
      int y1 = y2 + y;
      if (y1 < this.height) {
        int offset1 = this.width * y1;
        int offset2 = width * y2;
        for (int x2 = 0; x2 < width; x2++) {
          int x1 = x2 + x;
          if (x1 < this.width) {
            pixels2[offset2 + x2] = pixels[offset1 + x1];
          }
        }
      }
    }
    // Goes through setImage, so the cut is saved to a cache PNG, marked dirty and becomes the new
    // source.
    setImage(Platform.createImage(width, height, pixels2));
  }

  /**
   * Wakes any thread waiting on this object's monitor once the count drops.
   */
  private synchronized void decrementBusy() {
    busy--;
    notifyAll();
  }

  /**
   * Writes nothing when there is no URL; otherwise copies the media file with the given clip and
   * size limits and writes a tag for the copy, with no ID or NAME.
   */
  public void exportHTML(ExportHTML html, int width, int height,
      boolean clip, int maxWidth, int maxHeight, Rectangle bounds, String tip,
      String mapName) throws IOException, MyException {
    if (url != null) {
      File file = html.copyFile(url.toString(), clip, maxWidth, maxHeight,
          bounds, false);
      exportHTML(html, width, height, file, null, tip, mapName);
    }
  }

  /**
   * Writes one IMG tag pointing at the exported file, with ID and NAME only when imageName is
   * given and a client-side map only when mapName is given.
   */
  public void exportHTML(ExportHTML html, int width, int height,
      File file, String imageName, String tip, String mapName)
      throws IOException, MyException {
    ExportHTML.Tag tag = html.singleLineTag("IMG", false);
    if (imageName != null) {
      tag.attribute("ID", imageName);
      tag.attribute("NAME", imageName);
    }
    tag.attribute("SRC", html.getMediaName(file));
    tag.attribute("ALT", tip);
    tag.attribute("WIDTH", Integer.toString(width));
    tag.attribute("HEIGHT", Integer.toString(height));
    tag.attribute("BORDER", "0");
    if (mapName != null) {
      // A map name "m1" yields USEMAP="#m1", the fragment form that refers to a MAP in the same
      // page.
      tag.attribute("USEMAP", new StringBuffer("#").append(mapName).toString());
    }
    html.out.writeln(">");
  }

  public void exportHTMLHeader(ExportHTML html) throws IOException,
      MyException {
  }

  /**
   * Stops any animation without notifying done listeners, and releases every frame image and the
   * main image.
   */
  public void flush() {
    if (animationTimer != null) {
      animationTimer.stop();
      animationTimer = null;
    }
    this.play = false;
    if (frames != null) {
      for (int i = 0; i < frames.length; i++) {
        if (frames[i].image != null) {
          frames[i].image.flush();
          frames[i].image = null;
        }
        // Pixel arrays are dropped only when a URL exists, since load can rebuild them only from a
        // URL; without one they are the only remaining copy.
        if (url != null) {
          frames[i].pixels = null;
        }
      }
      frames = null;
    }
    if (url != null) {
      pixels = null;
    }
    if (diskImage != null) {
      diskImage.flush();
      diskImage = null;
    }
  }

  /**
   * A still image, or one whose frames were flushed, counts as one frame.
   */
  public int getFrameCount() {
    if (frames == null) {
      return 1;
    }
    return frames.length;
  }

  public int getFrameIndex() {
    return frameIndex;
  }

  public java.awt.Graphics getGraphics() {
    return null;
  }

  /**
   * Loads on first use; if the load fails or the file is missing, the error is logged and -1 is
   * returned.
   */
  public int getHeight() {
    if (height == -1) {
      try {
        load(hints);
      }
      catch (MyException ignore) {
        Session.logIgnoredException(ignore);
      }
    }
    return height;
  }

  /**
   * Refreshes the pixels from the current image and passes them, not resampled, to
   * Platform.createImage with the given size, so the rows line up only when the arguments equal
   * the current width and height.
   */
  public Image getImage(int width, int height) throws MyException {
    imageToPixels();
    return Platform.createImage(width, height, pixels);
  }

  /**
   * Chooses the display size: the limits when the image exceeds either limit, else a size already
   * set, for example by setSize, else the image's own size. With aspect set, 400x200 against
   * limits of 100x100 gives 100x100 first; the image ratio 2 exceeds the limit ratio 1, so height
   * becomes (int)(100 / 2 + 0.5) = 50, giving 100x50. When only one limit is set and it is
   * exceeded, the other side comes back as -1, which load then replaces with the image's own size.
   */
  private Dimension getPreferedSize(int width, int height) {
    Dimension size = new Dimension(width, height);
    if (maxWidth != -1 && width > maxWidth || maxHeight != -1
        && height > maxHeight) {
      size.width = maxWidth;
      size.height = maxHeight;
    }
    else if (this.width > 0 && this.height > 0) {
      size.width = this.width;
      size.height = this.height;
    }
    if (aspect) {
      double imageAspect = (double) width / height;
      double maxAspect = (double) maxWidth / maxHeight;
      if (imageAspect > maxAspect) {
        size.height = (int) (size.width / imageAspect + 0.5);
      }
      else {
        size.width = (int) (size.height * imageAspect + 0.5);
      }
    }
    return size;
  }

  public java.net.URL getURL() {
    return this.url;
  }

  public int getWidth() {
    if (width == -1) {
      try {
        load(hints);
      }
      catch (MyException ignore) {
        Session.logIgnoredException(ignore);
      }
    }
    return width;
  }

  /**
   * Loads first if there is no image; if there is still none afterwards, the pixels are left as
   * they were.
   */
  private void imageToPixels() throws MyException {
    try {
      if (diskImage == null) {
        load(hints);
      }
      if (diskImage != null) {
        // Allocated from the current width and height, so these must already match diskImage for
        // either copy path to fill it exactly.
        this.pixels = new int[width * height];
        // A raster with one int data element per pixel holds packed ints, so the pixels can be
        // copied straight out. Any other layout goes through PixelGrabber. Both paths rely on
        // width and height matching diskImage.
        if (diskImage instanceof java.awt.image.BufferedImage
            && ((java.awt.image.BufferedImage) diskImage).getRaster()
                .getNumDataElements() == 1
            && ((java.awt.image.BufferedImage) diskImage).getRaster()
                .getTransferType() == java.awt.image.DataBuffer.TYPE_INT) {
          ((java.awt.image.BufferedImage) diskImage).getRaster().getDataElements(
              0, 0, width, height, pixels);
        }
        else {
          java.awt.image.PixelGrabber grabber = new java.awt.image.PixelGrabber(
              diskImage, 0, 0, width, height, pixels, 0, width);
          // grabPixels returns false when the grab fails or is aborted, which is reported as a
          // MyException rather than leaving a partly filled array.
          if (!grabber.grabPixels()) {
            throw new MyException((Throwable) null, MyException.errCantGrabPixels);
          }
        }
      }
    }
    catch (InterruptedException ex) {
      // An interrupted grab leaves a partly filled array, so it is discarded.
      Session.logIgnoredException(ex);
      pixels = null;
    }
  }

  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    // Returning true keeps AWT sending updates until all bits have arrived, or the load fails. A
    // scaled PNG reports its frame before its last step, and dropping this watcher then drops the
    // half-made image.
    if ((infoflags & (ALLBITS | ERROR | ABORT)) == 0) {
      return true;
    }
    return false;
  }

  /**
   * XOR with 0xFFFFFF flips the three colour bytes and leaves the top byte unchanged; 0xFF102030
   * becomes 0xFFEFDFCF. The result replaces the image through setImage, so it is saved to a cache
   * PNG and marked dirty.
   */
  public synchronized void invert() throws MyException {
    imageToPixels();
    int[] pixels2 = new int[width * height];
    for (int y = 0; y < height; y++) {
      int offset = width * y;
      for (int x = 0; x < width; x++) {
        pixels2[offset + x] = pixels[offset + x] ^ 0xFFFFFF;
      }
    }
    setImage(Platform.createImage(width, height, pixels2));
  }

  /**
   * Synchronized with the counter updates so a reader on another thread sees the current count.
   */
  public synchronized boolean isBusy() {
    if (busy > 0) {
      return true;
    }
    return false;
  }

  public boolean isDirty() {
    return dirty;
  }

  /**
   * Compares the given name with this image's path relative to the applet's site; an object
   * without a URL never matches.
   */
  public boolean isMediaFileInUse(String mediaFile) {
    if (url != null
        && mediaFile.equals(FileNames.getRelativePath(
            WolfBase.getApplet().getSite(), this.url))) {
      return true;
    }
    return false;
  }

  /**
   * Works only for a URL-backed image without GIF frames; it reloads when there is no image yet or
   * when the stored size no longer matches the image's size, as after setSize.
   */
  private void load(int hints) throws MyException {
    synchronized (this) {
      // Counted before the try so the finally block always balances it, including the early return
      // for a missing file.
      busy++;
    }
    try {
      if (frames == null && url != null) {
        try {
          if (diskImage == null || width != diskImage.getWidth(this)
              || height != diskImage.getHeight(this)) {
            // An image at its file's own size is kept to be rescaled below; an already scaled one
            // is dropped so the file is decoded again at full quality.
            if (!originalSize && diskImage != null) {
              diskImage.flush();
              diskImage = null;
            }
            int imageWidth;
            int imageHeight;
            Dimension size;
            if (diskImage == null) {
              // A missing file leaves the image null and the size at -1, so paint shows the
              // placeholder instead of failing.
              if (!FileNames.exists(url)) {
                // ignore missing files.
                return;
              }
              size = loadImage();
              imageWidth = size.width;
              imageHeight = size.height;
              // A zero or unknown size after decoding is treated as an unreadable image.
              if (imageWidth <= 0 || imageHeight <= 0) {
                throw new MyException((Throwable) null, MyException.errCantGrabPixels);
              }
            }
            else {
              // Marks that the size comes from the kept image; with -1 here the size check below
              // always differs from any real size, so the kept image is rescaled to the requested
              // size.
              imageWidth = -1;
              imageHeight = -1;
            }
            size = getPreferedSize(imageWidth, imageHeight);
            width = size.width;
            height = size.height;
            // -1 from getPreferedSize means no size was chosen, so the image's own size is used
            // unscaled.
            if (width == -1 || height == -1) {
              width = imageWidth;
              height = imageHeight;
            }
            else {
              if (width != imageWidth || height != imageHeight) {
                Image image;
                if (!aspect) {
                  image = diskImage.getScaledInstance(width, height, hints);
                }
                else {
                  double imageAspect = (double) imageHeight / imageWidth;
                  double desiredAspect = (double) width / height;
                  if (imageAspect > desiredAspect) {
                    image = diskImage.getScaledInstance(
                        (int) (height * desiredAspect), height, hints);
                  }
                  else {
                    image = diskImage.getScaledInstance(width,
                        (int) (width / desiredAspect), hints);
                  }
                }
                // Waits until the scaled image is fully produced before flushing its source, since
                // scaling pulls pixels from the source lazily.
                MediaTracker tracker = new MediaTracker(new JLabel());
                tracker.addImage(image, 0);
                try {
                  tracker.waitForID(0);
                }
                catch (InterruptedException e) {
                  Session.logIgnoredException(e);
                }
                diskImage.flush();
                diskImage = image;
                originalSize = false;
                // The old pixel array no longer matches the scaled image, so it is cleared for
                // imageToPixels to rebuild.
                pixels = null;
              }
            }
          }
        }
        catch (Exception ex) {
          throw new MyException(ex, MyException.errCantGrabPixels);
        }
      }
    }
    finally {
      // Runs on every exit, normal, early return or exception, so isBusy cannot stay true after a
      // failed load.
      decrementBusy();
    }
  }

  /**
   * Reads the file by type and sets diskImage, returning the loaded image's size; the GIF and BMP
   * paths also fill pixels, and multi-frame GIFs fill frames.
   */
  private Dimension loadImage() throws MyException {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension size = new Dimension();
    int fileType = FileType.getType(this.url);
    switch (fileType) {
      case FileType.gif :
        try {
          InputStream stream = cache.getInputStream(url);
          BufferedInputStream infile = new BufferedInputStream(stream);
          ImageDecoder decoder = new GIFImageDecoder(infile);
          // Any count other than one is treated as an animation: every frame's pixels and delay
          // are stored, and only frame 0 is turned into an image now.
          if (decoder.getNumberOfFrames() != 1) {
            this.frames = new Frame[decoder.getNumberOfFrames()];
            for (int i = 0; i < frames.length; i++) {
              frames[i] = new Frame();
              frames[i].pixels = decoder.getBitmap(i);
              frames[i].delay = decoder.getDelay(i);
              frames[i].image = null;
            }
            // pixelsToImage builds the image from this field, so the frame's pixels must be placed
            // here first.
            this.pixels = frames[0].pixels;
            pixelsToImage(decoder.getWidth(), decoder.getHeight());
            frames[0].image = diskImage;
            loopCount = decoder.getLoopCount();
          }
          else {
            this.pixels = decoder.getBitmap();
            pixelsToImage(decoder.getWidth(), decoder.getHeight());
          }
          frameWidth = decoder.getWidth();
          frameHeight = decoder.getHeight();
          infile.close();
        }
        catch (IOException ie) {
          throw new MyException(ie, MyException.cantReadFrom, this.url.toString());
        }
        // The size returned is the built image's size, which pixelsToImage may already have scaled
        // down to the limits.
        originalSize = true;
        size.width = diskImage.getWidth(this);
        size.height = diskImage.getHeight(this);
        break;
      case FileType.bmp :
        try {
          InputStream stream = cache.getInputStream(url);
          BufferedInputStream infile = new BufferedInputStream(stream);
          ImageDecoder decoder = new BMPImageDecoder(infile);
          this.pixels = decoder.getBitmap();
          frameWidth = decoder.getWidth();
          frameHeight = decoder.getHeight();
          pixelsToImage(frameWidth, frameHeight);
          infile.close();
        }
        catch (IOException ie) {
          throw new MyException(ie, MyException.cantReadFrom, this.url.toString());
        }
        originalSize = true;
        size.width = diskImage.getWidth(this);
        size.height = diskImage.getHeight(this);
        break;
      case FileType.png :
        // Without limits the PNG is loaded as is; with limits it is scaled once to the preferred
        // size.
        if (maxWidth == -1 && maxHeight == -1) {
          // No size limit, so load the image unscaled.
          if (diskImage != null) {
            diskImage.flush();
          }
          try {
            JimiPNG png = new JimiPNG();
            diskImage = png.getImage(cache, url);
          }
          catch (Throwable ex) {
            throw new MyException(ex, MyException.cantReadFrom, this.url.toString());
          }
          frameWidth = diskImage.getWidth(this);
          frameHeight = diskImage.getHeight(this);
          size.width = frameWidth;
          size.height = frameHeight;
          MediaTracker tracker = new MediaTracker(new JLabel());
          tracker.addImage(diskImage, 0);
          try {
            tracker.waitForID(0);
          }
          catch (InterruptedException e) {
            Session.logIgnoredException(e);
          }
        }
        else {
          MediaTracker tracker = new MediaTracker(new JLabel());
          try {
            JimiPNG png = new JimiPNG();
            Image image = png.getImage(cache, url);
            // Setting the fields to the file's size first makes getPreferedSize return that size
            // when within limits, rather than a size set earlier; load's own getPreferedSize then
            // finds the same size and does not scale again.
            width = image.getWidth(this);
            height = image.getHeight(this);
            size = getPreferedSize(width, height);
            frameWidth = size.width;
            width = frameWidth;
            frameHeight = size.height;
            height = frameHeight;
            if (diskImage != null) {
              diskImage.flush();
            }
            diskImage = image.getScaledInstance(width, height,
                Image.SCALE_FAST);
            tracker.addImage(diskImage, 0);
            try {
              tracker.waitForID(0);
            }
            catch (InterruptedException e) {
              Session.logIgnoredException(e);
            }
            image.flush();
            originalSize = false;
          }
          catch (Exception ex) {
            throw new MyException(ex, MyException.cantReadFrom, this.url.toString());
          }
        }
        break;
      case FileType.ibf :
      case FileType.ibx :
      case FileType.pxi :
      case FileType.pxt :
      case FileType.snippet :
      case FileType.twi :
      case FileType.twx :
      case FileType.wbs :
        InputStream injectedStream = null;
        try {
          // Document types are read straight from the URL rather than through the cache, and are
          // rendered at their preferred size clipped to the limits.
          injectedStream = new java.io.BufferedInputStream(
              url.openStream());
          VisualDocumentRenderer pixie = new VisualDocumentRenderer(
              injectedStream);
          size = pixie.getPreferredSize();
          // Rendering at the limited size means no later scaling step is needed.
          size = getPreferedSize(size.width, size.height);
          diskImage = pixie.createImage(size.width, size.height);
        }
        catch (Throwable ex) {
          throw new MyException(ex, MyException.cantReadFrom, this.url.toString());
        }
        finally {
          if (injectedStream != null) {
            try {
              injectedStream.close();
            }
            catch (IOException ignore) {
              Session.logIgnoredException(ignore);
            }
          }
        }
        originalSize = true;
        size.width = diskImage.getWidth(this);
        width = size.width;
        size.height = diskImage.getHeight(this);
        height = size.height;
        // Rendered documents have no decoder pixel array, so the pixels are grabbed from the
        // rendered image here.
        imageToPixels();
        break;
      default :
        if (maxWidth == -1 && maxHeight == -1) {
          // No size limit, so load the image unscaled.
          if (diskImage != null) {
            diskImage.flush();
          }
          diskImage = toolkit.createImage(url);
          MediaTracker tracker = new MediaTracker(new JLabel());
          tracker.addImage(diskImage, 0);
          try {
            tracker.waitForID(0);
          }
          catch (InterruptedException e) {
            Session.logIgnoredException(e);
          }
          frameWidth = diskImage.getWidth(this);
          frameHeight = diskImage.getHeight(this);
          size.width = frameWidth;
          size.height = frameHeight;
        }
        else {
          MediaTracker tracker = new MediaTracker(new JLabel());
          Image image = null;
          // Toolkit loading is asynchronous, so the tracker wait is needed before the size can be
          // read.
          image = toolkit.createImage(url);
          tracker.addImage(image, 0);
          try {
            tracker.waitForID(0);
          }
          catch (InterruptedException e) {
            Session.logIgnoredException(e);
          }
          // Same order as the PNG path: the natural size is stored first, so getPreferedSize
          // chooses between it and the limits.
          width = image.getWidth(this);
          height = image.getHeight(this);
          size = getPreferedSize(width, height);
          frameWidth = size.width;
          width = frameWidth;
          frameHeight = size.height;
          height = frameHeight;
          if (diskImage != null) {
            diskImage.flush();
          }
          diskImage = image.getScaledInstance(width, height,
              Image.SCALE_FAST);
          tracker.addImage(diskImage, 0);
          try {
            tracker.waitForID(0);
          }
          catch (InterruptedException e) {
            Session.logIgnoredException(e);
          }
          image.flush();
          originalSize = false;
        }
        break;
    }
    return size;
  }

  /**
   * Applies the polygon to a pixel copy and shows the result; the masked image is neither saved
   * through setImage nor marked dirty. If the pixels can't be made, the error is logged and the
   * image stays as it was.
   */
  public void maskImage(MyPolygon mask) {
    try {
      if (pixels == null) {
        imageToPixels();
      }
    }
    catch (MyException me) {
      Session.logIgnoredException(me);
      pixels = null;
    }
    if (pixels != null) {
      PixelGraphics g = new PixelGraphics(pixels, width, height);
      g.polygonMask(mask);
      if (diskImage != null) {
        diskImage.flush();
      }
      diskImage = g.getImage();
    }
  }

  /**
   * Same as the polygon mask but with a region; a failure to make pixels is logged here rather
   * than thrown.
   */
  public void maskImage(Region mask) throws MyException {
    try {
      if (pixels == null) {
        imageToPixels();
      }
    }
    catch (MyException me) {
      Session.logIgnoredException(me);
      pixels = null;
    }
    if (pixels != null) {
      PixelGraphics g = new PixelGraphics(pixels, width, height);
      g.regionMask(mask);
      if (diskImage != null) {
        diskImage.flush();
      }
      diskImage = g.getImage();
    }
  }

  /**
   * Listeners receive a null event, so they must not read it.
   */
  private void notifyDoneListeners() {
    for (int i = 0; i < this.doneListeners.size(); i++) {
      ((ActionListener) doneListeners.elementAt(i)).actionPerformed(null);
    }
  }

  private void notifyFrameListeners() {
    for (int i = 0; i < this.frameListeners.size(); i++) {
      ((ActionListener) frameListeners.elementAt(i)).actionPerformed(null);
    }
  }

  /**
   * Paint the image centered in the given area.
   */
  public void paint(Graphics g, int width, int height) {
    // Loads on first paint so the centring below can use the real size.
    try {
      if (diskImage == null) {
        load(hints);
      }
    }
    catch (MyException ignore) {
      Session.logIgnoredException(ignore);
    }
    // Centres by the loaded size: a 80x40 image in a 200x100 area is drawn at (60, 30); while the
    // size is unknown it is drawn at (0, 0).
    paint(g, this.width < 0 ? 0 : (width - this.width) / 2,
        this.height < 0 ? 0 : (height - this.height) / 2, width, height);
  }

  /**
   * Paint the image of the current size at the given location.
   */
  public void paint(Graphics g, int h, int v, int width, int height) {
    // Draws at the image's own size, without stretching to the given area.
    paint(g, h, v, width, height, false);
  }

  /**
   * Paint the image of the current size at the given location.
   */
  public void paint(Graphics g, int h, int v, int width, int height,
      boolean clip) {
    try {
      if (diskImage == null) {
        load(hints);
      }
    }
    catch (MyException ignore) {
      // ignore read/write errors.
      Session.logIgnoredException(ignore);
    }
    // With clip set, the whole image is stretched into the given area; otherwise it is drawn at
    // its own size at (h, v).
    if (diskImage != null) {
      if (clip) {
        g.drawImage(diskImage, h, v, h + width, v + height, 0, 0, this.width,
            this.height, this);
      }
      else
        g.drawImage(diskImage, h, v, this);
    }
    else {
      // Inside an applet nothing is drawn for a missing image; elsewhere a white box with a black
      // border and the placeholder icon is shown.
      if (!WolfBase.isApplet()) {
        g.setColor(Color.white);
        g.fillRect(h, v, width - 1, height - 1);
        g.setColor(Color.black);
        g.drawRect(h, v, width -1, height - 1);
        // A failed read leaves the icon null, so the next paint tries again.
        if (missingIcon == null) {
          try {
            missingIcon = Utils.readResourceImage(missingName);
          }
          catch (IOException ignore) {
            Session.logIgnoredException(ignore);
            missingIcon = null;
          }
        }
        if (missingIcon != null) {
          int iw = missingIcon.getWidth(this);
          int ih = missingIcon.getHeight(this);
          // The icon is centred in the box but never placed above or left of its corner when the
          // box is smaller than the icon.
          g.drawImage(missingIcon, h + Math.max(0, (width - iw) / 2),
              v + Math.max(0, (height - ih) / 2), iw, ih, this);
        }
      }
    }
  }

  /**
   * Builds the image from the current pixels at the given size, then scales it to width and height
   * when they differ. Over a limit, the size becomes the limits, or with aspect set a fit: 400x200
   * against 100x100 gives a ratio of 2, above the limits' 1, so width = 100 and height = (int)(100
   * / 2) = 50.
   */
  public void pixelsToImage(int imageWidth, int imageHeight) {
    if (pixels != null) {
      PixelGraphics g = new PixelGraphics(pixels, imageWidth, imageHeight);
      // Release the previously loaded image.
      if (diskImage != null) {
        diskImage.flush();
      }
      diskImage = g.getImage();
      if (maxWidth != -1 && imageWidth > maxWidth || maxHeight != -1
          && imageHeight > maxHeight) {
        if (aspect) {
          double imageAspect = (double) imageWidth / imageHeight;
          double maxAspect = (double) maxWidth / maxHeight;
          if (imageAspect > maxAspect) {
            // too wide
            width = maxWidth;
            height = (int) (maxWidth / imageAspect);
          }
          else {
            // too high
            height = maxHeight;
            width = (int) (maxHeight * imageAspect);
          }
        }
        else {
          width = maxWidth;
          height = maxHeight;
        }
      }
      // Within the limits the fields keep any size set earlier, so a size from setSize still
      // rescales the frame here.
      if (width != imageWidth || height != imageHeight) {
        Image image = diskImage;
        if (!aspect) {
          diskImage = diskImage.getScaledInstance(width, height, hints);
        }
        else {
          double imageAspect = (double) imageHeight / imageWidth;
          double desiredAspect = (double) width / height;
          if (imageAspect > desiredAspect) {
            diskImage = diskImage.getScaledInstance((int) (height
                * desiredAspect), height, hints);
          }
          else {
            diskImage = diskImage.getScaledInstance(width, (int) (width
                / desiredAspect), hints);
          }
        }
        // Waits for the scaled image before flushing the unscaled one it draws its pixels from.
        MediaTracker tracker = new MediaTracker(new JLabel());
        tracker.addImage(diskImage, 0);
        try {
          tracker.waitForID(0);
        }
        catch (InterruptedException e) {
          Session.logIgnoredException(e);
        }
        image.flush();
      }
    }
  }

  /**
   * Restarts from frame 0 by turning play off and on; acts only when play is set but no timer
   * runs, and the off step sends no done event because there is no timer.
   */
  public void replay() throws MyException {
    if (play && animationTimer == null) {
      setPlay(false, true);
      setPlay(true, true);
    }
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * Takes the image as the current one, then saves it as a PNG in the cache and moves the URL
   * there, so later loads, flushes and exports work from that file. The size comes from getWidth
   * and getHeight on this observer, so it is -1 for an image still loading. If the write fails,
   * the image and size have already been replaced but the URL has not.
   */
  public void setImage(Image image) throws MyException {
    this.diskImage = image;
    width = image.getWidth(this);
    height = image.getHeight(this);
    originalSize = false;
    pixels = null;
    // A new cache name for each call keeps earlier saved edits intact.
    String name = cache.getCacheName("image.png");
    try {
      dirty = true;
      JimiPNG png = new JimiPNG();
      png.putImage(image, name);
      url = new URL(new StringBuffer("file:").append(name).toString());
    }
    catch (Exception ie) {
      throw new MyException(ie, MyException.cantWriteTo, name);
    }
  }

  public void setParent(JComponent component) {
    this.component = component;
  }

  /**
   * The sign bit is set even for flags of 0, so any call switches looping from the GIF's count to
   * MovieComponent.f_loop.
   */
  public void setFlags(int flags) {
    this.flags = flags | Integer.MIN_VALUE;
  }

  /**
   * Shows frames[frameIndex], building and keeping its image on first use, and retimes the running
   * timer to that frame's delay; a delay of 5 becomes 50 ms. Does nothing for a still image.
   */
  private void setFrame() {
    if (frames != null) {
      pixels = frames[frameIndex].pixels;
      if (frames[frameIndex].image != null) {
        if (this.diskImage != null) {
          this.diskImage.flush();
        }
        diskImage = frames[frameIndex].image;
      }
      else {
        pixelsToImage(frameWidth, frameHeight);
        frames[frameIndex].image = diskImage;
      }
      if (animationTimer != null) {
        animationTimer.setDelay(frames[frameIndex].delay * 10);
      }
      if (component != null) {
        component.repaint();
      }
    }
  }

  /**
   * Loads first so the frame count is known, then clamps the request: with 3 frames, 7 becomes 2
   * and -1 becomes 0; a still image always gets 0.
   */
  public void setFrame(int frame) {
    try {
      if (diskImage == null) {
        load(hints);
      }
    }
    catch (MyException ignore) {
      Session.logIgnoredException(ignore);
    }
    if (diskImage != null) {
      if (frame < 0) {
        frame = 0;
      }
      if (frames == null) {
        frame = 0;
      }
      else if (frame >= frames.length) {
        frame = frames.length - 1;
      }
      // Listeners hear only of real changes, so setting the current frame again is silent.
      if (frame != frameIndex) {
        frameIndex = frame;
        setFrame();
        notifyFrameListeners();
      }
    }
  }

  /**
   * Acts only when the play state changes. Starting loads the image and, for an animation, starts
   * a timer; stopping a running timer notifies done listeners.
   */
  public void setPlay(boolean play, final boolean playAll)
      throws MyException {
    if (this.play != play) {
      this.play = play;
      if (play) {
        load(hints);
      }
      if (play && frames != null) {
        ActionListener listener = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Each tick moves one frame; after the last frame a pass is counted and the animation
            // either wraps to frame 0 or stops. setFrame at the end of the listener then shows
            // whatever index was chosen.
            frameIndex++;
            if (frameIndex >= frames.length) {
              playCount++;
              boolean show;
              // Without flags, a GIF loop count of 2 plays two passes: after the first, playCount
              // 1 < 2 loops; after the second, 2 stops. A count of 0 loops forever.
              if ((flags & Integer.MIN_VALUE) == 0) {
                // do proper gif looping, and otherwise use
                // attribute modifier
                if (loopCount == 0 || playCount < loopCount) {
                  show = true;
                }
                else {
                  show = false;
                }
              }
              else {
                if ((flags & MovieComponent.f_loop) != 0) {
                  show = true;
                }
                else {
                  show = false;
                }
              }
              if (show) {
                frameIndex = 0;
                notifyFrameListeners();
              }
              else {
                animationTimer.stop();
                animationTimer = null;
                PaintImage.this.play = false;
                // When stopping, the index goes back to 0 unless the last-frame flag is set, in
                // which case it steps back from one past the end to the last frame.
                if ((flags & MovieComponent.f_lasfFrame) == 0) {
                  frameIndex = 0;
                  notifyFrameListeners();
                }
                else {
                  frameIndex--;
                }
                notifyDoneListeners();
              }
            }
            else {
              notifyFrameListeners();
            }
            setFrame();
          }
        };
        // playAll restarts from the first frame; otherwise playing resumes from the frame already
        // shown.
        if (playAll) {
          frameIndex = 0;
        }
        // The first tick waits the delay of the frame shown when play starts.
        animationTimer = new Timer(frames[frameIndex].delay * 10, listener);
        animationTimer.start();
        // Reset after start is fine because the first tick comes only after the initial delay.
        playCount = 0;
      }
      else {
        if (animationTimer != null) {
          animationTimer.stop();
          animationTimer = null;
          notifyDoneListeners();
        }
      }
    }
  }

  public void setSize(int width, int height) {
    this.setSize(width, height, hints);
  }

  /**
   * Works only for URL-backed images: flush stops any animation and drops the image and frames,
   * then load rebuilds at the stored size, subject to the limits and aspect rules in
   * getPreferedSize and pixelsToImage.
   */
  public void setSize(int width, int height, int hints) {
    if (url != null) {
      flush();
      try {
        this.width = width;
        this.height = height;
        load(hints);
        // Cleared after loading because the pixels may have been filled at the file's size rather
        // than the new one.
        pixels = null;
      }
      catch (MyException ignore) {
        Session.logIgnoredException(ignore);
      }
    }
  }
}
