/*
 * Exports each page of a site as an HTML file into a chosen local or FTP folder, with a "media"
 * subfolder for copied assets and a shared script file. The constructor runs a folder chooser
 * (init or initFTP), and on success export() loops over the pages on a SwingWorker thread, calling
 * exportPage for each. exportPage resets the per-page state and builds the page in memory through
 * head and body. The page calls back into the public helpers here: file copying, style
 * registration, script lines, the Tag classes, and the name and URL builders. The bytes are then
 * written to the destination, and warnings raised along the way are collected as flags and shown
 * together after the last page.
 */
package Wolf.io;

import FileFilters.FileType;

import Paint.PaintImage;
import Paint.PixelGraphics;

import Wolf.actions.TransitionAction;
import Wolf.codecs.BMPImageDecoder;
import Wolf.codecs.ImageDecoder;
import Wolf.codecs.JimiPNG;
import Wolf.io.ftp.FTPFile;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.io.ftp.FTPOutputStream;
import Wolf.io.ftp.FileFactory;
import Wolf.site.Page;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.SwingWorker;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Constructing an instance performs the whole export. Indentation is tracked in margin, which each
 * MultiLineTag raises and its end() lowers, so tags must be ended in the reverse order of opening.
 */
public class ExportHTML implements LocalizationKeys {

  // Data independent members.
  public ASCIIOutputStream out;
  /**
   * Destination folder, either a plain File or an FTPFile. exportPage picks how to build and write
   * page files by comparing its exact class with FTPFile.
   */
  File dir;
  /**
   * The media subfolder of dir; getMediaFile places every copied asset here.
   */
  private File media;
  /**
   * Number of spaces each open MultiLineTag adds to margin.
   */
  private static int indent = 2;
  /**
   * Current count of spaces that write and writeln put before a line.
   */
  private int margin = 0;
  SiteDevelopment site;

  //Data dependent members.
  private Vector attributeList;
  private int currentPageIndex;
  /**
   * Not reset per page, so a media file name is unique across the whole export, not just one page.
   */
  private Vector mediaNames = new Vector();
  /**
   * Script lines for the current page, emitted by exportScript.
   */
  private Vector script;
  /**
   * Counter handed out by getZIndex; reset to 0 for each page.
   */
  private int zIndex = 0;
  /**
   * Set by the first getMusicName call on a page; reset in exportPage.
   */
  private boolean musicCalled;

  // Message flags.
  public static final int noMultiPagesound = 1;
  public static final int scrollTextUnsupported = 2;
  public static final int stopUnsupported = 3;
  public static final int arriveMovieUnsupported = 4;
  public static final int arriveQuitUnsupported = 5;
  public static final int movieLoopUnsupported = 6;
  public static final int movieLastFrameUnsupported = 7;
  public static final int movieFirstFrameUnsupported = 8;
  public static final int hideShowUnsupported = 9;
  public static final int animationUnsupported = 10;
  public static final int scriptUnsupported = 11;
  public static final int unscrollableTextResized = 12;
  public static final int transitionsDiffer = 13;
  public static final int transitionsDiffer2 = 14;
  public static final int backActionUsed = 15;
  public static final int sayUnsupported = 16;
  public static final int rotatedTextAsImage = 17;
  public static final int rotatedAnimation = 18;
  public static final int offPageAnimation = 19;
  public static final int downloadUnsupported = 20;
  /**
   * Size of messageFlags.
   */
  public static final int maxError = 21;

  /**
   * Localized warning texts. Index 0 is the heading of the warnings dialog; index n is the text
   * for warning number n.
   */
  private static final String messages[] = {
    Local.get("dlgExportHTMLMsg1"),
    Local.get("dlgExportHTMLMsg2"),
    Local.get("dlgExportHTMLMsg3"),
    Local.get("dlgExportHTMLMsg4"),
    Local.get("dlgExportHTMLMsg5"),
    Local.get("dlgExportHTMLMsg6"),
    Local.get("dlgExportHTMLMsg7"),
    Local.get("dlgExportHTMLMsg8"),
    Local.get("dlgExportHTMLMsg9"),
    Local.get("dlgExportHTMLMsg10"),
    Local.get("dlgExportHTMLMsg11"),
    Local.get("dlgExportHTMLMsg12"),
    Local.get("dlgExportHTMLMsg13"),
    Local.get("dlgExportHTMLMsg14"),
    Local.get("dlgExportHTMLMsg15"),
    Local.get("dlgExportHTMLMsg16"),
    Local.get("dlgExportHTMLMsg17"),
    Local.get("dlgExportHTMLMsg18"),
    Local.get("dlgExportHTMLMsg19"),
    Local.get("dlgExportHTMLMsg20"),
    Local.get("dlgExportHTMLMsg21")
  };
  /**
   * One flag per warning. Flags are not cleared between pages, so each warning appears at most
   * once per export.
   */
  private boolean messageFlags[] = new boolean[maxError];

  ///////  Populate the attribute list with text alignment attributes. ///////
  public void addTextAlignmentStyle(AttributeSet attributes) {
    // Adds the set only if no entry already has the same alignment. An entry added by addTextStyle
    // also counts as a match, because divTagsEqual looks at alignment alone.
    int index = -1;
    for (int i = 0 ; i < attributeList.size() ; i++) {
      AttributeSet attr = (AttributeSet)attributeList.elementAt(i);
      if (divTagsEqual(attributes, attr)) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      attributeList.addElement(attributes);
    }
  }

/////////  Populate the attribute list with text attributes. ////////
  public void addTextStyle(AttributeSet attributes) {
    // Adds the set only if no entry already matches on font size, family, bold, italic, underline
    // and color; alignment is ignored. The index of the match or new entry is what getTextStyle
    // later returns.
    int index = -1;
    for (int i = 0 ; i < attributeList.size() ; i++) {
      AttributeSet attr = (AttributeSet)attributeList.elementAt(i);
      if (spanTagsEqual(attributes, attr)) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      attributeList.addElement(attributes);
    }
  }

  /**
   * head() writes the script block right after page.exportHTMLHeader, and exportPage then empties
   * the list only at the start of the next page. A line added while the body is being written
   * therefore does not appear in the current page.
   */
  public void addToScript(String line) {
    script.add(line);
  }

  /**
   * Writes the BODY element with a white background. The page's own content goes inside it, one
   * indent level deeper.
   */
  private void body(Page page)
  throws IOException, MyException
  {
    out.writeln(null);
    // closeTag false leaves "<BODY" open so attributes can be appended; the ">" is written by hand
    // after them.
    Tag body = new MultiLineTag("BODY", false);
    body.attribute("BGCOLOR", "#FFFFFF"); 
    out.writeln(">");
    // The page writes its content by calling back into this exporter's helpers.
    page.exportHTML(this);
    body.end();
  }

  // Setup source and destination files for export.

  public File copyFile(String source)
  throws IOException, MyException { return copyFile(source, false, 0, 0, null, false); }

  /**
   * Copies a source into the media folder and returns the new file. Pixie images are first
   * rendered to a plain image. Clip and invert are applied only to still images. BMP is converted
   * to PNG, and anything else is copied byte for byte. When clip is true, crop must be non-null.
   */
  public File copyFile(String source, boolean clip, int scaleWidth,
      int scaleHeight, Rectangle crop, boolean invert)
  throws IOException, MyException
  {
    //Copy the source file into the media folder under a unique name.
    byte buffer[] = new byte[2 * 1024];
    // Holds whichever intermediate image is current, so the finally block can flush it on every
    // exit path.
    PaintImage tempImage = null;
    File dFile;
    try {
      // Works from the cached copy; sourceFile is then replaced step by step with the cache URL of
      // each processed image.
      String sourceFile = site.getCache().cacheURL(source, true);
      URL url = new URL(sourceFile);
      // Render pixie images to a plain cached image.
  if (FileType.isPixie(url)) {
        // A pixie file is loaded, then a snapshot at its own width and height becomes a second
        // image. That image's cache URL becomes the new source. The first image is flushed at
        // once; the second stays in tempImage until finally.
        JLabel aLabel = new JLabel();
        PaintImage tempImage2 = new PaintImage(site.getCache(), aLabel, url);
        tempImage = new PaintImage(site.getCache(), aLabel, 
            tempImage2.getImage(tempImage2.getWidth(), tempImage2.getHeight()));
        sourceFile = site.getCache().cacheURL(tempImage.getURL(), true).toString();
        tempImage2.flush();
      }
      // Apply image modifiers.
      if (clip || invert) {
        // Reopens the image to modify: the rendered pixie's cached file if one was made, otherwise
        // the original URL. The rendered image is no longer needed, so it is flushed.
        PaintImage renderedImage = tempImage;
        tempImage = new PaintImage(site.getCache(), new JLabel(),
            renderedImage != null ? new URL(sourceFile) : url);
        if (renderedImage != null) {
          renderedImage.flush();
        }
  // Images with two or more frames skip scaling, cropping and inverting and are copied unchanged.
  if (tempImage.getFrameCount() < 2) {
          if (clip) {
            // Scaling happens before cropping, so crop coordinates refer to the scaled size.
            tempImage.setSize(scaleWidth, scaleHeight);
            tempImage.crop(crop.x, crop.y, crop.width, crop.height);
          }
          if (invert) {
            tempImage.invert();
          }
          // The modified image is cached and its file becomes what is copied.
          sourceFile = site.getCache().cacheURL(tempImage.getURL(), true).toString();
        }
      }
      // Copy the files
      if (sourceFile == null) {
        throw new MyException(null, MyException.missingMediaFile, source);
      }
      File file = FileFactory.newFile(sourceFile);
      BufferedInputStream sStream = new BufferedInputStream(new FileInputStream(file));
      // A BMP file is decoded and written as PNG under the source name with its extension
      // replaced by ".png".
      if (FileType.getType(file) == FileType.bmp) {
        // Convert the image to PNG.
        ImageDecoder decoder = new BMPImageDecoder(sStream);
        PixelGraphics graphic = new PixelGraphics(decoder.getBitmap(), 
            decoder.getWidth(), decoder.getHeight());
        dFile = getMediaFile(FileNames.stripTypeExtension(FileNames.getName(source))
            + ".png");
        OutputStream dStream = FileFactory.newOutputStream(dFile);
        JimiPNG png = new JimiPNG();
        // putImage closes dStream itself.
        png.putImage(graphic.getImage(), dStream);
        sStream.close();
      } else {
        // Copy image file
        dFile = getMediaFile(FileNames.getName(sourceFile.toString()));
        OutputStream dStream = FileFactory.newOutputStream(dFile);
        int length;
        // read returns -1 at end of stream, which ends the loop; zero-length reads write nothing.
        do {
          length = sStream.read(buffer);
          if (length > 0) {
            dStream.write(buffer, 0, length);
          }
        } while (length >= 0);
        dStream.close();
        sStream.close();
      }
    } catch (FileNotFoundException fe) {
      // Missing files map to missingMediaFile and other I/O failures to cantCopy, both reported
      // with the original source name.
      throw new MyException(fe, MyException.missingMediaFile, source);
    } catch (IOException ie) {
      throw new MyException(ie, MyException.cantCopy, source);
    } finally {
      // Runs on success and on failure, so an intermediate image is flushed even when copying
      // throws.
      if (tempImage != null) {
  tempImage.flush();
      }
    }
    return dFile;
  }

  /**
   * Alignment is the only attribute compared, matching the single property a div style carries.
   */
  public boolean divTagsEqual(AttributeSet a1, AttributeSet a2) {
    if (StyleConstants.getAlignment(a1) == StyleConstants.getAlignment(a2)) {
      return true;
    }
    return false;
  }


  /**
   * Opens a progress dialog sized to the page count, then starts the page loop on a background
   * thread. This method and the constructor return before the pages are written.
   */
  private void export()
  throws IOException, MyException
  {

    site.progressOpen(Local.get("dlgExportHTMLProgressTitle"), true, true);
    site.progressSetRange(site.getPageCount());
  
  // Errors inside the worker are reported here rather than thrown, since no caller is waiting on
  // the thread.
  SwingWorker worker = new SwingWorker() {
    public Object construct() {
      try {
    for (int p = 0 ; p < site.getPageCount() ; p++) {
      site.progressSetMessage(Local.get("dlgExportHTMLProgressWritingPage", Integer.toString(p + 1)));
            exportPage(site, site.getPage(p), p);
      site.progressSetProgress(p+1);
    }
    // Closes the progress dialog before the warnings dialog appears; finally closes it again on
    // every path.
    site.progressClose();
    showWarnings();
          return null;
      } catch (IOException ie) {
        // The loop stops at the first failing page, and the error is reported against the
        // destination folder name.
        MyException.reportError(ie, null, MyException.cantWriteTo, dir.toString());
      } catch (MyException me) {
        me.reportError();
      } finally {
        site.progressClose();
      }
      return null;
    }
    };
  worker.start();
  }

  /**
   * Builds one page in memory, then writes it. The per-page fields are reset first so styles,
   * script lines, z-indexes and the music flag do not carry over from the previous page.
   */
  final void exportPage(SiteBase site, Page page, int index)
  throws IOException, MyException
  {
    // Initialize data dependent members.
    currentPageIndex = index;
    zIndex = 0;
    attributeList = new Vector();
    script = new Vector();
    musicCalled = false;

    // Initialize the destination file
    String name = getPageName(index);
    File f = null;
    // The FTPFile class is looked up once and kept in the static field. The comparison is on the
    // exact class, so any other File type takes the plain-file branch.
    Class dirClass = dir.getClass();
    Class ftpFileClass = ExportHTML.this.ftpFileClass;
    if (ftpFileClass == null) {
      try {
        ftpFileClass = Class.forName("Wolf.io.ftp.FTPFile");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      ExportHTML.this.ftpFileClass = ftpFileClass;
    }
    if (dirClass == ftpFileClass) {
      // The page file gets the folder's login details so the later upload can authenticate.
      f = new FTPFile((FTPFile)dir, name);
      ((FTPFile)f).setUsername(((FTPFile)dir).getUsername());
      ((FTPFile)f).setPassword(((FTPFile)dir).getPassword());
    } else if (dir instanceof File) {
      f = new File(dir, name);
    }
    try {
      // Removes an existing page file first. A failure is only logged, and writing goes ahead.
      f.delete();
    } catch (Exception ignore) {
      Session.logIgnoredException(ignore);
    }

    // Write the page to HTML format.
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    // The whole page is generated into a byte buffer, so the destination is opened only after
    // generation succeeds.
    out = new ASCIIOutputStream(byteStream);

    out.writeln("<!-- saved from url=(0017)http://localhost/ -->");
    Tag html;
    html = new MultiLineTag("HTML", true);
    // head must run before body. It writes the styles and script collected during
    // page.exportHTMLHeader, which later lookups such as getTextStyle rely on.
    head(site, page, index);
    body(page);
    html.end();
    
    // Write the destination file
    out.flush();
    OutputStream stream = null;
    // Same class test as above, now choosing an FTP upload stream or a buffered local file stream.
    Class outputDirClass = dir.getClass();
    Class outputFTPFileClass = ExportHTML.this.ftpFileClass;
    if (outputFTPFileClass == null) {
      try {
        outputFTPFileClass = Class.forName("Wolf.io.ftp.FTPFile");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      ExportHTML.this.ftpFileClass = outputFTPFileClass;
    }
    if (outputDirClass == outputFTPFileClass) {
      stream = new FTPOutputStream((FTPFile)f);
    } else if (dir instanceof File) {
      stream = new BufferedOutputStream(new FileOutputStream(f));
    }
    try {
      // finally closes the destination even if the write fails, and the exception still
      // propagates.
      stream.write(byteStream.toByteArray());
    } finally {
      stream.close();
    }
    out.close();
  }

  /**
   * Writes nothing for a page with no script lines. Otherwise the lines are wrapped in HTML
   * comment markers inside a SCRIPT element.
   */
  public void exportScript()
  throws IOException
  {
    if (script.size() == 0) {
      return;
    }
    Tag scriptTag = multiLineTag("SCRIPT", false); 
    out.writeln(">");
    writeln("<!--");
    for (int s = 0 ; s < script.size() ; s++) {
      writeln(script.elementAt(s).toString());
    }
    writeln("-->");
    scriptTag.end();
  }

  /**
   * Writes one CSS class per attributeList entry, using the entry's index as its name. Every rule
   * sets all properties, so an alignment-only entry still gets font values from the set's
   * defaults.
   */
  public void exportTextStyles()
  throws IOException
  {
    // attributeList has now been filled with each unique text style.
    // Now we will write it to HTML.
    if (attributeList.size() == 0) {
      return;
    }
    Tag styleTag = multiLineTag("STYLE", false);
    styleTag.attribute("TYPE", "text/css");
    out.writeln(">");
    writeln("<!--");
    for (int s = 0 ; s < attributeList.size() ; s++) {
      AttributeSet attributes = (AttributeSet)attributeList.elementAt(s);
      // For example, the third entry becomes ".style2"; getTextStyle and getTextAlignmentStyle
      // return "style2" for it.
      write(".style" + s + " {text-align:");
      switch (StyleConstants.getAlignment(attributes)) {
        case StyleConstants.ALIGN_CENTER:
          out.write("center");
          break;
        case StyleConstants.ALIGN_RIGHT:
          out.write("right");
          break;
        default:
          out.write("left");
      }
      out.write(";margin-left:0px;text-indent:0px;font-family:");
      String family = StyleConstants.getFontFamily(attributes);
      // Only the Java logical name SansSerif is mapped to its CSS generic name; other families are
      // written as they are.
      if ("SansSerif".equals(family)) {
        family = "sans-serif";
      }
      out.write(family);
      out.write(";font-weight:");
      if (StyleConstants.isBold(attributes)) {
        out.write("bold");
      } else {
        out.write("normal");
      }
      out.write(";font-style:");
      if (StyleConstants.isItalic(attributes)) {
        out.write("italic");
      } else {
        out.write("normal");
      }
      // The size is multiplied by 0.77 and truncated. For example, 12 gives 9.24, which is written
      // as 9pt.
      out.write(";font-size:" + (int)(StyleConstants.getFontSize(attributes)
          * 0.77));
      out.write("pt;text-decoration:");
      if (StyleConstants.isUnderline(attributes)) {
        out.write("underline");
      } else {
        out.write("none");
      }
      out.write(";color:" + getColor(StyleConstants.getForeground(attributes)));
      out.writeln(";}");
    }
    writeln("-->");
    styleTag.end();
  }

  /**
   * Maps a page ID to its output file name. The code subtracts 1 from getPageNumber before calling
   * getPageName, which takes a zero-based index. An unknown ID gives "unknown_page".
   */
  public String getAnotherPageName(long id)
  throws MyException
  {
    Page page = site.getPageByID(id);
    if (page == null) { return "unknown_page"; }
    return getPageName(site.getPageNumber(page) - 1);
  }

  public String getBoolean(boolean b)
  {
    if (b) {
      return "true";
    }
    return "false";
  }

  /**
   * Masking with 0xffffff drops alpha, and zeros are added at the front up to six digits. For
   * example, pure blue: "ff" becomes "0000ff", giving "#0000ff".
   */
  public String getColor(Color c)
  {
    String hex = Integer.toHexString(c.getRGB() & 0xffffff);
    while (hex.length() < 6) {
      hex = "0" + hex;
    }
    return ("#" + hex);
  }

  /**
   * Returns the first segment after any leading slashes. For example, "/c/docs/a.gif" gives "c". A
   * path with no slash returns itself ("a.gif" gives "a.gif"), and an empty remainder gives null.
   */
  public String getDir(String path) {
    while (path.length() > 0 && path.charAt(0) == '/') {
      path = path.substring(1);
    }
    int index = path.indexOf('/');
    if (index == -1) {
      if (path.length() > 0) {
        return path;
      }
      return null;
    }
    return path.substring(0, index);
  }

  public String getFirstPageName() {
    return getPageName(0);
  }

  public String getLastPageName() {
    return getPageName(site.getPageCount() - 1);
  }

  public int getLastZIndex() {
    return zIndex;
  }

  /**
   * Tries name, then FileNames.getIndexName(name, 1), then index 2, and so on, until the name is
   * not in mediaNames. It records and returns that name. Only names used in this export are
   * checked, not files already on disk.
   */
  public File getMediaFile(String name) {
    int index = 0;
    while (true) {
      String fileName;
      if (index > 0) {
        fileName = FileNames.getIndexName(name, index);
      }
      else {
        fileName = name;
      }
      index++;
      if (!mediaNames.contains(fileName)) {
        mediaNames.addElement(fileName);
        return FileFactory.newFile(media, fileName);
      }
    }
  }

  /**
   * Keeps the last two path segments. For example, "/out/site/media/a.png" gives "media/a.png",
   * the form pages use to link to copied files.
   */
  public String getMediaName(File name) {
    // Return the name of the file including the folder "media".
    String fileName = FileNames.toUnixPath(name.toString());
    int index = fileName.lastIndexOf('/');
    if (index != -1) {
      index = fileName.lastIndexOf('/', index - 1);
    }
    if (index != -1) {
      fileName = fileName.substring(index + 1);
    }
    return fileName;
  }

  /**
   * The first call on a page returns "music". Later calls return "music" followed by the latest
   * z-index, so a caller should take a z-index first to keep names distinct.
   */
  public String getMusicName() {
    if (musicCalled) {
      return "music" + getLastZIndex();
    }
    musicCalled = true;
    return "music";
  }

  /**
   * The last page wraps around to the first.
   */
  public String getNextPageName() {
    if (currentPageIndex == site.getPageCount() - 1) {
      return getPageName(0);
    }
    return getPageName(currentPageIndex + 1);
  }

  /**
   * Page 0 is always index.html. Other pages use a localized name with the one-based number; for
   * example, index 2 passes "3".
   */
  private String getPageName(int index) {
    if (index == 0) {
      return "index.html";
    }
    return Local.get("dlgExportHTMLFleName", Integer.toString(index + 1));
  }

  /**
   * The first page wraps around to the last.
   */
  public String getPreviousPageName() {
    if (currentPageIndex > 0) {
      return getPageName(currentPageIndex - 1);
    }
    return getPageName(site.getPageCount() - 1);
  }

  /**
   * The style must already be registered for this page; otherwise internalError is thrown.
   */
  public String getTextAlignmentStyle(AttributeSet attributes) throws MyException {
    for (int i = 0 ; i < attributeList.size() ; i++) {
      AttributeSet attr = (AttributeSet)attributeList.elementAt(i);
      if (divTagsEqual(attributes, attr)) {
        return "style" + i;
      }
    }
    throw new MyException(null, MyException.internalError);
  }

  /**
   * The set must have been registered with addTextStyle on this page, or internalError is thrown.
   * The first entry matching on font attributes wins, whichever method added it.
   */
  public String getTextStyle(AttributeSet attributes) throws MyException {
    for (int i = 0 ; i < attributeList.size() ; i++) {
      AttributeSet attr = (AttributeSet)attributeList.elementAt(i);
      if (spanTagsEqual(attributes, attr)) {
        return "style" + i;
      }
    }
    throw new MyException(null, MyException.internalError);
  }
  
  /**
   * Turns a media or link URL into a path for the exported page. file, http and ftp URLs are
   * lowercased. If the URL shares a leading directory with the project base, it becomes relative
   * to the base. Other protocols pass through unchanged apart from the Windows drive fix and the
   * project suffix.
   */
  public String getURL(String url, boolean project) {
    String dir = null;
    boolean sameVolume = false;
    // Convert the path to lower case unix format.
    String path = url;
    String protocol = FileNames.getProtocol(path);
    if (protocol == null) {
      protocol = "file";
    }
    if (protocol.equals("file") || protocol.equals("http")
        || protocol.equals("ftp"))
    {
      if (protocol.equals("file")) {
        path = FileNames.stripProtocol(path);
      }
      path = FileNames.toUnixPath(path).toLowerCase();
      // Convert to a relative path if the URL and the base DIR are both on the same drive.
      boolean done = false;
      // With no project base, relative conversion is skipped.
      dir = site.getProjectBase();
      if (dir != null) {
        dir = FileNames.toUnixPath(FileNames.stripFileProtocol(dir)).toLowerCase();
        boolean compareDone = false;
        String path1 = path;
        String path2 = dir;
        // Strips shared leading segments. For example, with path "c/site/img/a.gif" and base
        // "c/site/proj.x", "c" and "site" are removed, leaving "img/a.gif" and "proj.x".
        while (!compareDone) {
          String dir1 = getDir(path1);
          String dir2 = getDir(path2);
          if (dir1 == null || !dir1.equals(dir2)) {
            compareDone = true;
          } else {
            sameVolume = true;
            path1 = removeDir(path1);
            path2 = removeDir(path2);
          }
        }
        if (sameVolume) {
          // Adds one "../" per remaining base segment, including its last one, because getDir
          // returns a slash-free name as a segment. The example becomes "../img/a.gif".
          while (getDir(path2) != null) {
            path2 = removeDir(path2);
            path1 = "../" + path1;
          }
          path = path1;
          done = true;
        }
      }
      // Not on the same volume: the protocol is put back if the URL had none; otherwise the URL is
      // used as given, with its original case.
      if (!done) {
        if (!url.startsWith(protocol)) {
          path = protocol + ":" + path;
          done = true;
        }
        else {
          path = url;
        }
      }
    }
    if (Platform.getOS() == Platform.osWindows) {
      // Convert d/foo to d:/foo
      protocol = FileNames.getProtocol(path);
      // Puts back a drive colon. For example, "file:c/foo" becomes "file:c:/foo", found by
      // checking position 4 for ':', a letter at 5 and '/' at 6.
      if (protocol != null && protocol.equals("file") && path.length() >= 8
          && path.charAt(4) == ':' && Character.isLetter(path.charAt(5))
          && path.charAt(6) == '/')
      {
        path = path.substring(0, 6) + ":" + path.substring(6);
      }
    }
    // Add index to hyperlinks to projects.
    if (project) {
      // A project link points to that project's exported index.html in a folder named after the
      // file without its extension. A relative link gets one more "../".
      path = FileNames.stripTypeExtension(path) + "/index.html";
      if (sameVolume) {
        path = "../" + path;
      }
    }
    return path;
  }

  /**
   * Pre-increment: the first call on a page returns 1, and getLastZIndex then returns the last
   * value handed out.
   */
  public int getZIndex() {
    return ++zIndex;
  }

  /**
   * Writes the HEAD element in a fixed order: meta tags, the optional transition, title, the
   * shared script link, the page's own header, collected styles, then inline script.
   */
  private void head(SiteBase site, Page page, int index)
  throws IOException, MyException
  {
    Tag head = new MultiLineTag("HEAD", true); 

    out.writeln(null);
    Tag meta = new SingleLineTag("META", false);
    meta.attribute("NAME", "generator");
    meta.attribute("CONTENT", "MediaBlender");
    out.writeln(">");
    meta = new SingleLineTag("META", false);
    meta.attribute("HTTP-EQUIV", "Content-Language");
    meta.attribute("CONTENT", "en-us");
    out.writeln(">");

    // Add a transition if one is used for the page.
    TransitionAction transition = site.getTransitionTo(page);
    if (transition != null) {
      // A negative number means no HTML transition is written and no warning is raised.
      int transitionNumber = transition.getTransition().getHTMLNumber();
      if (transitionNumber >= 0) {
  meta = new SingleLineTag("META", false);
        meta.attribute("HTTP-EQUIV", "Page-Enter");
  String tranistionString = null;
  // Rounds getTime() / 1000 to the nearest integer with integer division. For example, 1500 gives
  // 2 and 1499 gives 1.
  int time = (transition.getTransition().getTime() + 500) / 1000;
  // Number 24 is written as blendTrans; every other number is passed as the Transition value of
  // revealTrans.
  if (transitionNumber == 24) {
    tranistionString = "blendTrans(Duration=" + time + ")";
  } else {
    tranistionString = "revealTrans(Duration=" + time + ",Transition=" 
        + transitionNumber + ")";
  }
  meta.attribute("CONTENT", tranistionString);
        out.writeln(">");
  // Both transition warnings are flagged whenever a transition meta tag is written.
  warning(transitionsDiffer);
  warning(transitionsDiffer2);
      }
    }

    out.writeln(null);
    Tag title = new SingleLineTag("TITLE", true);
    out.write("Page " + (index + 1));
    title.end();

    // Create the Tag for the javascript.    
    out.writeln(null);
    // Links the file that writeJavaScript puts in the media folder.
    Tag script = new SingleLineTag("script", false);
    script.attribute("src", "media/javascript.js");
    script.attribute("language", "JavaScript");
    script.attribute("type", "text/javascript");
    out.write(">");
    script.end();
    out.writeln(null);

    // The page registers its styles and script lines here; they are written just below, so
    // registration during body export is too late for this page.
    page.exportHTMLHeader(this);
    out.writeln(null);
    exportTextStyles();
    out.writeln(null);
    exportScript();
    out.writeln(null);
    head.end();
  }

  /**
   * Asks for a local destination and creates it with its media folder. Returns false if no folder
   * was chosen or the user declined to replace an existing one.
   */
  private boolean init()
  throws MyException
  {
    boolean doCheck = true;
    dir = null;
    String title = Local.get("dlgExportHTMLSaveTitle");
    Frame frame = site.getFileDialogFrame();
    if (Platform.useSwingFileDialogs()) {
      JFileChooser chooser = new JFileChooser();
      chooser.setDialogTitle(title);
      Utils.addNewFolderListener(chooser);
      Utils.setReadOnlyFolders(true);
      Utils.showDialogPause();
      int returnVal = chooser.showSaveDialog(frame);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        dir = chooser.getSelectedFile();
      }
      Utils.setReadOnlyFolders(false);
    } else {
      FileDialog chooser;
      chooser = new FileDialog(frame, title, FileDialog.SAVE);
      chooser.setVisible(true);
      Utils.showDialogPause();
      if (chooser.getFile() != null) {
        // The AWT dialog returns the folder and the name separately; they are joined into one
        // path.
        dir = new File(
      FileNames.concatPath(chooser.getDirectory(), chooser.getFile()));
      }
    }
    if (dir != null) {
      switch (Platform.getOS()) {
      // On OS X no replace prompt is shown.
      case Platform.osOSX:
        doCheck = false;
        break;
      }
      if (doCheck && dir.exists()) {
        String[] options = {Local.get("dlgAllYesButton"), Local.get("dlgAllNoButton")};
        Utils.showDialogPause();
        int option = JOptionPane.showOptionDialog(site.getFileDialogFrame(),
            Local.get("dlgAllSaveReplaceMsg", dir.getName()), 
            Local.get("dlgAllSaveReplaceTitle"), JOptionPane.YES_NO_OPTION,
            JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        switch (option) {
        case JOptionPane.YES_OPTION:
          try {
            // File.delete returns false rather than throwing for a non-empty folder. In that case
            // the existing contents remain, and same-named files are overwritten later.
            dir.delete();
          } catch (Exception ignore) {
            Session.logIgnoredException(ignore); 
          }
          break;
        // Closing the dialog counts as No and cancels the export.
        case JOptionPane.CLOSED_OPTION:
        case JOptionPane.NO_OPTION:
          return false;
        }
      }
      try {
        // mkdir on an existing folder just returns false; exceptions are logged so setup
        // continues.
        dir.mkdir();
        media = new File(dir, "media");
        media.mkdir();
      } catch (Exception ignore) {
        Session.logIgnoredException(ignore); 
      }
      // Needs media to be set, so it runs only after the folders are created.
      writeJavaScript();
    }
    return (dir != null);
  }

  /// Copy the bundled JavaScript helper into the media folder that head() links to.
  private void writeJavaScript()
  {
    try {
      // Any failure is only logged, so the export continues without the script file.
      String jsString = Utils.readResourceText("/images/javascript.txt");
      File jsFile = FileFactory.newFile(media, "javascript.js");
      PrintStream out = new PrintStream(new BufferedOutputStream(FileFactory.newOutputStream(jsFile)));
      out.print(jsString);
      out.close();
    } catch (Exception ignore) {
      Session.logIgnoredException(ignore); 
    }
  }

  /// Set up an FTP destination directory.
  private boolean initFTP()
  throws MyException
  {
    // The FTP chooser yields an FTPFile, which exportPage recognises by its class.
    FTPFileChooser chooser = new FTPFileChooser(site.getFileDialogFrame());
    int returnVal = chooser.showSaveDialog(site.getSitePane());
    if (returnVal == FTPFileChooser.APPROVE_OPTION) {
      dir = chooser.getSelectedFile();
      if (dir.exists()) {
        String[] options = {Local.get("dlgAllYesButton"), Local.get("dlgAllNoButton")};
        Utils.showDialogPause();
        int option = JOptionPane.showOptionDialog(site.getFileDialogFrame(),
            Local.get("dlgAllSaveReplaceMsg", dir.getName()), 
            Local.get("dlgAllSaveReplaceTitle"), JOptionPane.YES_NO_OPTION,
            JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        switch (option) {
        case JOptionPane.YES_OPTION:
          // Unlike init, deletion errors here are not caught and reach the caller.
          chooser.getSelectedFile().delete();
          break;
        case JOptionPane.CLOSED_OPTION:
        case JOptionPane.NO_OPTION:
          return false;
        }
      }
      try {
        dir.mkdir();
        // The media folder is an FTPFile as well, so getMediaFile creates remote files.
        media = new FTPFile((FTPFile)dir, "media");
        media.mkdir();
      } catch (Exception ignore) {
        Session.logIgnoredException(ignore); 
      }
      writeJavaScript();
      return true;
    }
    return false;
  }

  public Tag multiLineTag(String name, boolean closeTag)
  throws IOException
  {
    return new MultiLineTag(name, closeTag);
  }

  /**
   * Drops the first segment and any slashes around it. For example, "c/docs/a.gif" gives
   * "docs/a.gif", and a single segment such as "a.gif" gives "".
   */
  public String removeDir(String path) {
    while (path.length() > 0 && path.charAt(0) == '/') {
      path = path.substring(1);
    }
    int index = path.indexOf('/');
    if (index == -1) {
      if (path.length() > 0) {
        path = "";
      }
    } else {
      path = path.substring(index);
    }
    while (path.length() > 0 && path.charAt(0) == '/') {
      path = path.substring(1);
    }
    return path;
  }

  /**
   * Builds one text from the heading plus each flagged message in warning-number order, and shows
   * it in a scrollable dialog only if at least one flag is set.
   */
  final void showWarnings() {
    boolean warnings = false;
    String msg = messages[0] + "\n";
    for (int i = 0 ; i < messageFlags.length ; i++) {
      if (messageFlags[i]) {
        warnings = true;
        msg += "\n" + messages[i + 1];
      }
    }
    if (warnings) {
      JTextPane text = new JTextPane();
      text.setText(msg);
      text.setEditable(false);
      text.setSelectionStart(0);
      text.setSelectionEnd(0);
      JScrollPane scrollBars = new JScrollPane(text);
      // Fixed 300 by 150 viewport; longer lists scroll.
      scrollBars.setPreferredSize(new Dimension(300, 150));
      // Size the text to the viewport.
      try {
  JViewport viewPort = scrollBars.getViewport();
  // Sizing failures are only logged; the dialog still shows.
  text.setPreferredSize(viewPort.getViewSize());
      } catch (Exception e) { Session.logIgnoredException(e); }
      
      String[] options = {Local.get("dlgAllOKButton")};
      Utils.showDialogPause();
      JOptionPane.showOptionDialog(null, scrollBars, 
          Local.get("dlgExportHTMLMsgTitle"), JOptionPane.OK_OPTION, 
          JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
    }
  }

  public Tag singleLineTag(String name, boolean closeTag)
  throws IOException
  {
    return new SingleLineTag(name, closeTag);
  }

  /**
   * Compares every font property except alignment, which is left to divTagsEqual.
   */
  public boolean spanTagsEqual(AttributeSet a1, AttributeSet a2) {
    if (    StyleConstants.getFontSize(a1) == StyleConstants.getFontSize(a2) 
  && StyleConstants.getFontFamily(a1).equals(StyleConstants.getFontFamily(a2))
  && StyleConstants.isItalic(a1) == StyleConstants.isItalic(a2)
  && StyleConstants.isBold(a1) == StyleConstants.isBold(a2) 
  && StyleConstants.isUnderline(a1) == StyleConstants.isUnderline(a2)
  && StyleConstants.getForeground(a1)
      .equals(StyleConstants.getForeground(a2)))
    {
      return true;
    }
    return false;
  }

  /**
   * Numbers start at 1, matching the constants above; 0 is not a valid number.
   */
  public void warning(int number) {
    messageFlags[number - 1] = true;
  }

  public void write(String line)
  throws IOException
  {
    // Indent is added only here, so text written straight to out continues the current line
    // without indentation.
    writeMargin();
    out.write(line); 
  }

  public void writeln(String line)
  throws IOException
  {
    writeMargin();
    out.writeln(line);
  }

  public void writeMargin()
  throws IOException
  {
    for (int i = 0 ; i < margin ; i++) {
      out.write(' ');
    }
  } 

  /////// Misc class definitions. ///////
  public abstract class Tag {
    /**
     * Closes the element; each subclass decides indentation and line breaks.
     */
    public abstract void end()
    throws IOException;

    /**
     * The value is written as is, with no quotes added around it.
     */
    public void noQuoteAttribute(String name, String attr)
    throws IOException
    {
      out.write(" " + name + "=" + attr);
    }

    /**
     * The value is written verbatim between double quotes; no characters in it are escaped.
     */
    public void attribute(String name, String attr)
    throws IOException 
    {
      out.write(" " + name + "=\"" + attr + "\""); 
    }
  }

  /**
   * An element whose content goes on its own lines, one indent level deeper than the opening tag.
   */
  public class MultiLineTag
  extends Tag
  {
    private String name;

    public MultiLineTag(String name, boolean closeTag)
    throws IOException
    {
      this.name = name;
      write("<" + name);
      // With closeTag false, "<NAME" stays open for attributes, and the caller must write ">"
      // itself.
      if (closeTag) {
        out.writeln(">"); 
      }
      // Raised even when the tag is left open, so lines written after the caller's ">" are
      // indented.
      margin += indent;
    }

    public void end()
  throws IOException
    {
      // Lowered before writing, so the closing tag lines up with its opening tag.
      margin -= indent;
      writeln("</" + name + ">");
    }
  }

  /**
   * An element kept on one line, for example "<TITLE>Page 1</TITLE>". It does not change margin.
   */
  public class SingleLineTag
    extends Tag {
    private String name;

    public SingleLineTag(String name, boolean closeTag)
  throws IOException
    {
      this.name = name;
      write("<" + name);
      if (closeTag) {
        out.write(">"); 
      }
    }

    public void end() 
    throws IOException
    {
      // Written without indentation, straight after the content, and ends the line.
      out.writeln("</" + name + ">");
    }
  }

  /**
   * Picks the FTP or local chooser and starts the export only if a destination was set up.
   * IOExceptions from setup are reported against the chosen folder.
   */
  public ExportHTML(SiteDevelopment site, boolean toFTP)
  throws MyException
  {
    this.site = site;
    try {
      boolean result = false;
      if (toFTP) {
        result = initFTP();
      } else {
        result = init();
      }
      if (result) {
        export();
      }
    } catch (IOException io) {
      throw new MyException(io,
        MyException.cantWriteTo, dir.toString());
    }
  }

  // FTPFile class, looked up once and cached by exportPage.
  static Class ftpFileClass;

}
