/*
 * Reads a stack file through a buffered random-access byte stream and rebuilds it as a site, one
 * page per card. readStackHeader must run first, because it sets the card size, colour depth, card
 * count and blob table position that readStack then uses. readStack loads the blob table, reads
 * each card record into a page, and then runs three patch passes over lists gathered while
 * reading: card-id-to-page pairs, actions that point at other cards, and pages that share another
 * card's background. The patches run only after every card exists, so a link can point at a later
 * card. Item readers receive the stream itself and call the integer, string, rectangle, colour,
 * text and bitmap helpers here, so the file pointer is shared state that each reader advances.
 */
package Wolf.io.hyperStudio;

import Wolf.WolfBase;
import Wolf.actions.HideShowActionEditor;
import Wolf.actions.TransitionActionEditor;
import Wolf.io.FileNames;
import Wolf.io.RandomAccessByteStream;
import Wolf.io.ftp.FTPFile;
import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageButtonBase;
import Wolf.pageObjects.PageGraphic;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.pageObjects.PageText;
import Wolf.scraps.ChecksumException;
import Wolf.scraps.ScrapInputFrame;
import Wolf.site.Page;
import Wolf.site.Site;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.transitions.BlendTransitionEditor;
import Wolf.transitions.BlindsTransition;
import Wolf.transitions.BlindsTransitionEditor;
import Wolf.transitions.BoxTransition;
import Wolf.transitions.BoxTransitionEditor;
import Wolf.transitions.CheckerTransition;
import Wolf.transitions.CheckerTransitionEditor;
import Wolf.transitions.CircleTransitionEditor;
import Wolf.transitions.DissolveTransitionEditor;
import Wolf.transitions.SplitTransitionEditor;
import Wolf.transitions.StripesTransitionEditor;
import Wolf.transitions.TransitionInterface;
import Wolf.transitions.WipeTransitionEditor;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.WolfImage;

import FileFilters.FilterFactory;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Extends the random-access stream with a 256 KB buffer. It implements LocalizationKeys so that
 * dialog and progress message keys can be used without qualification.
 */
public class HSInputStream extends RandomAccessByteStream implements LocalizationKeys {

   /**
    * Pairs a card id from the file with the id of the page created for that card. cardToPage
    * searches a list of these pairs.
    */
   private class IDs {
      int hsID;
      long mbID;
      IDs(int hs, long mb) {
         hsID = hs;
         mbID = mb;
      }
   }

   /**
    * An action whose target is known only as a card id from the file. patchAnotherCardActions
    * later resolves value to a page id.
    */
   private class PatchActionInt {
      SiteAction action;
      int value;
      PatchActionInt(SiteAction action, int value) {
         this.action  = action;
         this.value   = value;
      }
   }

   /**
    * A card id paired with a page. In pages the id is the page's own card id. In groupedPages it
    * is the id of the card whose background and grouped objects the page takes.
    */
   private class PageRegistration {
      int id;
      Page page;
      PageRegistration(int id, Page page) {
         this.id   = id;
         this.page = page;
      }
   }

   /**
    * Four-character blob type tags. readBlobs compares them with HSBlob.getType to choose the blob
    * class. sndType keeps its trailing space so that it is four characters long.
    */
   public static final String actnType = "Actn";
   public static final String sndType  = "Snd ";
   public static final String fntLType = "FntL";
   public static final String hLnkType = "Hlnk";
   public static final String iconType = "Icon";
   public static final String midiType = "Midi";

   // The type of a stack, at the start of its header
   public static final String stackType = "Stak";

   /**
    * Values of readBackgroundImage's packtype. PACKED_LZW and PACKED_LZW_PLUS go through
    * decompress, and PACKED_JPEG is written to a cache file. PACKED_PACKBITS and any other value
    * fall through to a plain white image.
    */
   public static final int PACKED_PACKBITS  = 0;
   public static final int PACKED_LZW       = 1;
   public static final int PACKED_LZW_PLUS  = 2;
   public static final int PACKED_JPEG      = 3;

   /**
    * Status flag bits. Several names share the values 64, 128 and 256, so a bit's meaning depends
    * on the record its flags came from. In this class only IS_PADDED and IS_DISK_BASED are tested.
    */
   public static final int IS_DELETED = 1;
   public static final int IS_NEW = 2;
   public static final int IS_DISABLED = 4;
   public static final int IS_LOCKED       = 8;
   public static final int IS_BACKGROUND   = 16;
   public static final int IS_INVISIBLE    = 32;
   public static final int IS_INCOMPLETE   = 64;
   public static final int IS_DISK_BASED   = 64;
   public static final int IS_DRAGGABLE    = 128;
   public static final int IS_TRANSPARENT  = 128;
   public static final int IS_HOTBUTTON    = 128;
   public static final int IS_MARKED       = 128;
   public static final int IS_DROPOFF      = 256;
   public static final int IS_LOCKCOLORS   = 256;
   public static final int IS_PADDED       = 512;

   /**
    * Item type codes taken from the first two bytes of each record. readCard rejects a card record
    * whose type is not CARD. It dispatches on BKGD_STK, GRAPHIC, BUTTON and TEXT_STACK, and hands
    * every other code to HSSkipItem.
    */
   public static final int NOTYPE        =  0;
   public static final int BKGD_STK      =  8;

   public static final int CARD          = 240;
   public static final int GRAPHIC       =  16;
   public static final int TEXT_STACK    =  96;
   public static final int TEXT_CHARS    =  99;
   public static final int BUTTON        =  48;
   public static final int CARD_VIDEO    = 120;
   public static final int CARD_QTIME    =  90;
   public static final int NBA_ITEM      =  51;
   public static final int ACTION_ITEM   =  53;
   public static final int CONN_STK_ITEM =  60;
   public static final int ANIM_STK_ITEM =  56;
   public static final int CONN_APPL_ITEM=  59;
   public static final int CONN_URL_ITEM =  61;
   public static final int SCRIPT_ITEM   =  64;
   public static final int SND_STK_ITEM  =  80;
   public static final int SND_DSK_ITEM  = 82;
   public static final int SND_RES_ITEM  = 83;
   public static final int QT_RES_ITEM   = 88;
   public static final int QT_DSK_ITEM   = 89;
   public static final int BTN_VIDEO_ITEM= 119;
   public static final int BTN_RGN_ITEM     =   129;//1000 0001
   public static final int BTN_NEW_RGN_ITEM =   130;//1000 0010

   /**
    * Bits of readGraphicImage's grflags. GR_LZW_COMPRESS selects per-row decompression, and
    * GR_IS_REGIONAL adds the trailing one-bit mask in the uncompressed form.
    */
   public static final int GR_HAS_DS        = 0x01;
   public static final int GR_IS_REGIONAL   = 0x02;
   public static final int GR_IS_COLOR      = 0x04;
   public static final int GR_DONT_DISPOSE  = 0x08;
   public static final int GR_LZW_COMPRESS  = 0x10;

   /**
    * Text item flags. readTextItem tests textflags_frame to decide whether the new text object
    * draws a border.
    */
   public static final int textflags_scrollBar = 1;
   public static final int textflags_dontScroll = 128;
   public static final int textflags_readOnly    = 2;
   public static final int textflags_frame       = 8;

   /**
    * Style bits of a text run's style word. readTextBlock maps them to bold, italic and underline
    * attributes.
    */
   public static final int fontStyle_bold      = 0x0100;
   public static final int fontStyle_italic    = 0x0200;
   public static final int fontStyle_underline = 0x0400;

   public static final int TextBlockMarker = 99;

   /**
    * Every compressed block starts with FLAG_BYTES bytes of header. When the first byte is
    * FLAG_COPY the data is stored as is. decompress treats any other first byte as compressed
    * data, which starts after the four header bytes.
    */
   public static final int FLAG_BYTES = 4;

   public static final int FLAG_COMPRESS = 0;
   public static final int FLAG_COPY     = 1;

   /**
    * Item status bits that readTextItem uses to hide and lock the new text object.
    */
   public static final int itemstatflags_transparent  = 128;
   public static final int itemstatflags_locked       = 8;
   public static final int itemstatflags_hidden       = 32;

   private static final int buffSize = 256*1024;

   /**
    * Every blob read by readBlobs, in file order. findBlob and findHyperTextBlobs search it from
    * the start and stop at the first match they need.
    */
   private Vector blobs = new Vector();
   /**
    * The font blobs again, on their own. readFont searches these before its built-in table.
    */
   private Vector fontBlobs = new Vector();
   /**
    * IDs pairs added by addCardID, one per card read, and searched by cardToPage.
    */
   private Vector cardIDs = new Vector();
   /**
    * One registration for every card read. patchGroupPages searches it for the card that a grouped
    * page points at.
    */
   private Vector pages = new Vector();
   /**
    * Pages that show another card's background, registered under that other card's id.
    */
   private Vector groupedPages = new Vector();
   /**
    * Actions queued by addAnotherPageAction until the target pages exist.
    */
   private Vector anotherPageActions = new Vector();
   /**
    * Folders chosen in getFile's AWT file dialog. The list is static, so it is shared by every
    * stream in the running program, and getFile looks there for files by name.
    */
   private static Vector searchDirectories = new Vector();
   /**
    * The stack on local disk. Only the URL constructor sets it, and only for an existing file:
    * URL. When it is null, the getFile steps that use its folder end in their catch blocks.
    */
   private File hsFile;

   // Read from the stack header
   private int cardWidth;
   private int cardHeight;
   /**
    * Bits per pixel of the card images. readCard passes it to the background and graphic readers.
    */
   private int depth;
   private int numCards;
   /**
    * Absolute positions in the file. readStack seeks to offsetToCards, and readBlobs seeks to
    * offsetToBlobs and then restores the caller's position.
    */
   private int offsetToCards;
   private int offsetToBlobs;
   private int numBlobs;

   /**
    * Opens the URL through the base stream. For a local file it also keeps the File, so that
    * getFile can look for referenced files beside the stack.
    */
   public HSInputStream(URL url) throws IOException, MyException {
      super(url, buffSize);

      String protocol = FileNames.getProtocol(url.toString());
      // A null protocol, or any protocol other than file, leaves hsFile null.
      if (protocol != null && protocol.equals("file")) {
         // We have a local file component.
         try {
            hsFile = new File(FileNames.stripFileProtocol(url.toString()));
            // A path that does not exist leaves hsFile null rather than holding a missing file.
            if (!hsFile.exists()) {
               hsFile = null;
            }
         } catch (Exception ex) {
            Session.logIgnoredException(ex);
            hsFile = null;
         }
      }
   }

   /**
    * For an FTP source hsFile stays null. getFile can then find a referenced file only from the
    * stored path in its three direct forms.
    */
   public HSInputStream(FTPFile file) throws IOException, MyException {
      super(file, buffSize);
   }

   /**
    * Queues an action whose target is a card id from the file. The target page may not exist yet,
    * so patchAnotherCardActions resolves the id after the card loop.
    */
   public void addAnotherPageAction(SiteAction action, int card) {
      anotherPageActions.addElement(
         new PatchActionInt(action, card));
   }
   
   /**
    * Records the page that a card id became. Duplicate card ids are all kept, and cardToPage
    * returns the first one.
    */
   public void addCardID(int hsID, long pageID) {
      cardIDs.addElement(new IDs(hsID, pageID));
   }

   /**
    * Linear search from the first pair. For example, with pairs (5,100) and (9,101), id 9 gives
    * 101, while id 7 matches nothing and falls back to the id of the site's first page.
    */
   private long cardToPage(SiteBase site, int id) {
      for (int i=0; i < cardIDs.size(); i++) {
         IDs ids = (IDs)cardIDs.elementAt(i);
         if (ids.hsID==id)
            return ids.mbID;
      }
      return site.getPage(0).getID();
   }

   /**
    * Expands one compressed block into dst starting at offset. Stored blocks are copied byte for
    * byte. Otherwise a 16-bit mask word, read low byte first, governs the next 16 tokens from its
    * lowest bit up. A 0 bit is one literal byte. A 1 bit is a two-byte back-reference: the high
    * nibble of the first byte and the whole second byte give a 12-bit distance, and 3 plus the low
    * nibble bytes are copied from that far back in dst. Writes past dst.length are dropped, but
    * offset still advances.
    */
   private void decompress(byte[] src, int src_len, byte[] dst, int offset) {
      if (src_len == 0)
         return;

      // Stored uncompressed
      if (src[0] == FLAG_COPY) {
         // Copies src_len minus the four header bytes. Both the source and the destination index
         // are bounds-checked, so a short array just truncates the copy.
         for (int i=0, length = src_len - FLAG_BYTES; i < length; i++) {
            if (offset+i < dst.length && FLAG_BYTES+i < src.length)
               dst[offset+i] = src[FLAG_BYTES+i];
         }
         return;
      }
      
      int srcOffset;

      // Fast loop. It runs only while at least 36 bytes remain, which always covers a full group
      // (2 mask bytes plus at most 16 two-byte references), so no per-token end check is needed.
      for (srcOffset = FLAG_BYTES; srcOffset<= src_len - 32 - FLAG_BYTES;) {
         int next_mask_word = src[srcOffset++] & 0xff;
         next_mask_word |= src[srcOffset++] << 8 & 0xff00;
         for (int cnt = 16; cnt-- != 0;) {
             if ((next_mask_word&0x1) != 0) {
                 int lenmt = src[srcOffset++];
                 // Example: bytes 0x21 0x05 at offset 600 give distance (0x20<<4)|0x05 = 517 and
                 // length 3+1 = 4, so dst[83..86] is copied to dst[600..603]. A distance of 1
                 // copies byte by byte and so repeats the previous byte. A distance reaching
                 // before dst[0] throws ArrayIndexOutOfBoundsException, which both image readers
                 // catch.
                 int p = offset - ((lenmt & 0xf0) << 4 | src[srcOffset++] & 0xff);
                 if (offset < dst.length) dst[offset] = dst[p++];
                 offset++;
                 if (offset < dst.length) dst[offset] = dst[p++];
                 offset++;
                 if (offset < dst.length) dst[offset] = dst[p++];
                 offset++;
                 lenmt &= 0xf;

                 while (lenmt-- != 0) {
                    if (offset < dst.length) dst[offset] = dst[p++];
                    offset++;
                 }

             } else {
                if (offset < dst.length) dst[offset] = src[srcOffset];
                offset++;
                srcOffset++;
             }
             next_mask_word >>= 1;
         }
      }

      // Tail loop with a per-token end check. It starts by reading a fresh mask word, which
      // matches the data because the fast loop consumes only whole 16-token groups.
      int i_mask_word = 0;
      int next_mask_word = 0;

      while (srcOffset < src_len) {
         if (--i_mask_word < 0) {
            next_mask_word = src[srcOffset++] & 0xff;
            next_mask_word |= src[srcOffset++] << 8 & 0xff00;
            i_mask_word = 15;
         }
         if ((next_mask_word&0x1) != 0) {
            int lenmt = src[srcOffset++];
            int p = offset - ((lenmt & 0xf0) << 4 | src[srcOffset++] & 0xff);
            if (offset < dst.length) dst[offset] = dst[p++];
            offset++;
            if (offset < dst.length) dst[offset] = dst[p++];
            offset++;
            if (offset < dst.length) dst[offset] = dst[p++];
            offset++;
            lenmt &= 0xf;

            while (lenmt-- != 0) {
               if (offset < dst.length) dst[offset] = dst[p++];
               offset++;
            }

         } else {
            if (offset < dst.length) dst[offset] = src[srcOffset];
            offset++;
            srcOffset++;
         }
         next_mask_word >>= 1;
      }
   }

   /**
    * Returns the first blob whose id and four-character type both match, or null. type must not be
    * null, since equals is called on it.
    */
   public HSBlob findBlob(int id, String type) {
      for (int i=0; i < blobs.size(); i++) {
         HSBlob blob = (HSBlob)blobs.elementAt(i);
         if (blob.getID()==id && type.equals(blob.getType()))
            return blob;
      }
      return null;
   }

   /**
    * Collects the Hlnk blobs whose field id equals id. Returns null rather than an empty array
    * when none match, so callers test for null. The cast holds because readBlobs creates every
    * Hlnk blob as an HSHyperTextBlob.
    */
   public HSHyperTextBlob[] findHyperTextBlobs(int id) {
      Vector v = new Vector();

      for (int i=0; i < blobs.size(); i++) {
         HSBlob blob = (HSBlob)blobs.elementAt(i);
         if (blob.getType().equals(hLnkType)) {
            if (id == ((HSHyperTextBlob)blob).getFieldID())
               v.addElement(blob);
         }
      }
      if (v.size()==0) {
         return null;
      } else {
         HSHyperTextBlob[] ba = new HSHyperTextBlob[v.size()];

         for (int i=0; i < ba.length; i++) {
            ba[i] = (HSHyperTextBlob)v.elementAt(i);
         }
         return ba;
      }
   }

   /**
    * Resolves a path stored as a Pascal string: a length byte at data[offset], then that many
    * bytes, one char each. It tries the path as stored, then with slashes, then in colon form,
    * then by bare name beside the stack or in the remembered folders, and finally by asking the
    * user. It returns null when every step fails or the user declines.
    */
   public File getFile(byte[] data, int offset) {
      StringBuffer str = new StringBuffer(data[offset] & 0xff);

      for (int i=1; i <= (data[offset] & 0xff); i++) {
         str.append((char)data[offset + i]);
      }

      String pathname = str.toString();
      File f = null;

      // Try it verbatim
      try {
         // Constructing a File never checks the disk. Each later step runs only if the steps
         // before it left no existing file.
         f = new File(pathname);
      } catch (Exception ex) {
         Session.logIgnoredException(ex);
         f = null;
      }

      // Try it with slashes
      if (f == null || ! f.exists()) {
         try {
            String name = FileNames.toUnixPath(pathname);
            f = new File(name);
         } catch (Exception ex) {
            Session.logIgnoredException(ex);
            f = null;
         }
      }

      // Try it as a Macintosh file
      if (f == null || ! f.exists()) {
         try {
            String name = pathname;
            // A colon path that does not already start with a colon gets one. For example,
            // "Disk:Stacks:a.txt" becomes ":Disk:Stacks:a.txt", and on OS X
            // ":Volumes:Disk:Stacks:a.txt", before it goes through toUnixPath.
            if (name.indexOf(':') >= 0 && name.charAt(0) != ':') {
               name = ':' + name;
               if (Platform.getOS() == Platform.osOSX)
                  name = ":Volumes" + name;
            }
            name = FileNames.toUnixPath(name);
            f = new File(name);
         } catch (Exception ex) {
            Session.logIgnoredException(ex);
            f = null;
         }
      }
      
      // Try it as a simple file name
      if (f == null || ! f.exists()) {
         try {
            // Keeps only the last element of the path and looks for it in the stack's folder, then
            // in each remembered folder, stopping at the first that exists. If none exists, f is
            // left at the last candidate and the exists check below rejects it.
            String name = FileNames.getName(FileNames.toUnixPath(pathname));
            f = new File(hsFile.getParent(), name);
            if (! f.exists()) {
               for (int i=0; i < searchDirectories.size(); i++) {
                  File dir = (File)searchDirectories.elementAt(i);
                  f = new File(dir, name);
                  if (f.exists()) {
                     break;
                  }
               }
            }
         } catch (Exception ex) {
            Session.logIgnoredException(ex);
            f = null;
         }
      }

      // Finally, ask
      if (f == null || ! f.exists()) {
         try {
            // The first button returns YES_OPTION and is the default. Only that answer opens a
            // file dialog, which starts in the stack's folder.
            String[] buttonLabels = {
               Local.get(dlgAllYesButton),
               Local.get(dlgAllNoButton)
            };
            Utils.showDialogPause();
            int result = JOptionPane.showOptionDialog(null,
                  Local.get(dlgFindFileMsg, pathname),
                  Local.get(dlgFindFileTitle),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE,
                  null,     //don't use a custom Icon
                  buttonLabels,  //the titles of buttons
                  buttonLabels[0]); //default button title
            if (result == JOptionPane.YES_OPTION) {
               f = null;
               String title = Local.get(dlgFindFileTitle2, pathname);
               Frame frame = null;
               // The site's dialog frame is used as the owner when an applet and a site exist.
               // Otherwise the Swing chooser gets a null owner and the AWT dialog gets a new
               // JFrame.
               if (WolfBase.getApplet() != null && WolfBase.getApplet().getSite() != null)
                  frame = WolfBase.getApplet().getSite().getFileDialogFrame();
               if (Platform.useSwingFileDialogs()) {
                  JFileChooser chooser = new JFileChooser(hsFile.getParent());
                  chooser.setDialogTitle(title);
                  Utils.addNewFolderListener(chooser);
                  Utils.showDialogPause();
                  if (chooser.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION) {
                     f = chooser.getSelectedFile();
                  }
               } else {
                  if (frame == null)
                     frame = new JFrame();
                  FileDialog dlg = new FileDialog(frame, title);
                  dlg.setDirectory(hsFile.getParent());
                  Utils.showDialogPause();
                  dlg.setVisible(true);
                  if (dlg.getFile() != null) {
                     File dir = new File(dlg.getDirectory());
                     f = new File(dir, dlg.getFile());
                     // Only the AWT branch remembers the chosen folder. Later files missing from
                     // this stack or later imports are then also looked up there by name without
                     // asking.
                     if (f.exists()) {
                        searchDirectories.addElement(dir);
                     }
                  } else {
                     f = null;
                  }
               }
            }

         } catch (Exception ex) {
            Session.logIgnoredException(ex);
            f = null;
         }
      }

      // Finally, give up
      if (f == null || ! f.exists())
         f = null;

      return f;
   }

   /**
    * File > Import HyperStudio: the stack chosen in a file dialog becomes a new project of the
    * stack's card size, one page per card.
    *
    * @param applet the program
    * @return the new project, not yet shown, or null when no stack was chosen. Its progress
    *    dialog stays open; the opener closes it after showing the project.
    * @throws MyException notHyperStudio when the file is not a stack, cantReadFrom when it
    *    can't be read
    */
   public static Site importStack(WolfBase applet) throws MyException {
      File file = chooseStack(applet.getFrame());
      // A cancelled dialog returns before any stream is opened.
      if (file == null)
         return null;

      HSInputStream stream;
      try {
         // Opening through a file: URL is what sets hsFile, so referenced files can be looked up
         // beside the stack.
         stream = new HSInputStream(file.toURI().toURL());
      } catch (IOException ex) {
         throw new MyException(ex, MyException.cantReadFrom, file.toString());
      }

      try {
         // A header that fails readStackHeader's checks is reported as notHyperStudio. Failures to
         // open or to read the cards are reported as cantReadFrom.
         stream.readStackHeader();
      } catch (IOException ex) {
         throw new MyException(ex, MyException.notHyperStudio, file.toString());
      }

      // The project takes its size from the header's card rectangle before any card is read.
      Site site = new Site(applet, stream.cardWidth, stream.cardHeight);
      try {
         stream.readStack(site);
      } catch (IOException ex) {
         // readStack opened the progress dialog, so each failure path closes it before rethrowing.
         site.progressClose();
         throw new MyException(ex, MyException.cantReadFrom, file.toString());
      } catch (MyException me) {
         site.progressClose();
         throw me;
      }
      return site;
   }

   /**
    * Asks for a stack file, starting in the document folder and filtered to stack files, and
    * returns null on cancel. The platform setting chooses between a Swing chooser and an AWT
    * FileDialog.
    */
   private static File chooseStack(Frame frame) {
      File file = null;
      String title = Local.get(mscImportHSTitle);
      FileFilter filter = FilterFactory.getHyperStudioFileFilter();

      if (Platform.useSwingFileDialogs()) {
         JFileChooser chooser = new JFileChooser(Platform.getDocumentFolder());
         chooser.setFileFilter(filter);
         chooser.setDialogTitle(title);
         Utils.showDialogPause();
         if (chooser.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
         }
      } else {
         if (frame == null)
            frame = new JFrame();
         FileDialog dlg = new FileDialog(frame, title);
         // The AWT branch casts the filter, so the factory's filter must also be a FilenameFilter
         // or this throws ClassCastException.
         dlg.setFilenameFilter((FilenameFilter)filter);
         dlg.setDirectory(Platform.getDocumentFolder());
         Utils.showDialogPause();
         dlg.setVisible(true);
         if (dlg.getFile() != null) {
            file = new File(dlg.getDirectory(), dlg.getFile());
         }
      }
      return file;
   }

   /**
    * Records that page takes the background and grouped objects of the card with file id id.
    * patchGroupPages copies them once every card exists.
    */
   public void groupedPage(int id, Page page) {
      groupedPages.addElement(new PageRegistration(id, page));
   }

   /**
    * Points each queued action at the page of its card id, using cardToPage's first-page fallback.
    * Every card must already have called addCardID, which readStack ensures by running this after
    * its card loop.
    */
   public void patchAnotherCardActions(SiteBase site) {
      for (int i=0; i < anotherPageActions.size(); i++) {
         PatchActionInt patch = (PatchActionInt)anotherPageActions.elementAt(i);
         patch.action.setMoveAction(SiteAction.ma_anotherPage, cardToPage(site, patch.value));
      }
   }

   /**
    * For each grouped page, finds the first registered card with the matching id, draws that
    * card's background image over the grouped page's background at 0,0, and marks the image dirty.
    * It then copies each grouped object of that card through the scrap text format. A grouped id
    * with no registered card copies nothing.
    */
   public void patchGroupPages(SiteBase site) {
      for (int p=0; p < groupedPages.size(); p++) {
         PageRegistration grouped = (PageRegistration)groupedPages.elementAt(p);

         for (int m=0; m < pages.size(); m++) {
            PageRegistration master = (PageRegistration)pages.elementAt(m);
            
            if (grouped.id == master.id) {
               // Copy the background
               Image masterImage = master.page.getBackgroundComponent().getWolfImage().getImage();
               WolfImage wolfImage = grouped.page.getBackgroundComponent().getWolfImage();
               Graphics g = wolfImage.getGraphics();
               g.drawImage(masterImage, 0, 0, wolfImage);
               wolfImage.setDirty(true);
               
               // Copy each grouped object
               PageObject[] objects = master.page.getItems(0);
               for (int i=0; i < objects.length; i++) {
                  try {
                     if (objects[i].isGrouped()) {
                        StringBuffer buffer = new StringBuffer(1024);
                        Vector images = new Vector();
                        objects[i].copyObject(buffer, images);
                        // The copy is built as an empty object on the grouped page and filled by
                        // pasteObject from the scrap text that copyObject wrote. It is added only
                        // when the paste succeeds.
                        PageObject pageObject = new PageObject(site, null, grouped.page, 0);
                        if (pageObject.pasteObject(new ScrapInputFrame(buffer, 0))) {
                           // A copied button's or graphic's hide/show names are looked up on the card it is copied to
                           if (pageObject.getKind() == PageObjectInterface.oButton || pageObject.getKind() == PageObjectInterface.oGraphic) {
                              HideShowActionEditor hide = (HideShowActionEditor)((PageButtonBase)pageObject.getObject()).getButtonActions().getActions().getAction("hide");
                              if (hide != null)
                                 hide.setPageID(grouped.page.getID());
                           }
                           // Inserted at index 1, whereas readCard appends each item at
                           // getObjectCount().
                           grouped.page.addPageObject(pageObject, 1);
                        }
                     }
                  } catch (MyException me) {
                     me.reportError();
                  } catch (ChecksumException ce) {
                     // Ignored
                  }
               }
               
               // Only the first matching card is used as the source.
               break;
            }
         }
      }
   }

   /**
    * Hlnk blobs with field id 0 are given to every text object on every page. Blobs with a field
    * id were attached to their own field in readTextItem. The local array hides the blobs field.
    */
   public void patchHyperTextLinks(SiteBase site) {
      HSHyperTextBlob[] blobs;

      if ((blobs = findHyperTextBlobs(0)) == null) {
         return;
      }

      for (int b=0; b < blobs.length; b++) {
         for (int p=0; p < site.getPageCount(); p++) {
            Page page = site.getPage(p);
            PageObject[] textFields = page.getItems(PageObjectInterface.oText);
            for (int f=0; f < textFields.length; f++) {
               ((PageText)textFields[f].getObject()).setHyperTextLinks(blobs[b]);
            }
         }
      }
   }

   /**
    * Reads up to numBlobs blob records starting at offsetToBlobs, choosing each class by its type
    * tag. It restores the file pointer afterwards, so a caller's position is left as it was.
    */
   public void readBlobs(int offsetToBlobs, int numBlobs) throws IOException {
      long pos = getFilePointer();
      seek(offsetToBlobs);

      // Stops early once fewer than 68 bytes remain before the end of the file, so a count larger
      // than the data does not read past the end.
      for (int i=0; i < numBlobs && (getFilePointer()+68) <= getEOF(); i++) {
         String type = HSBlob.getType(this);
         if (type.equals(actnType)) {
            blobs.addElement(new HSActnBlob(this, false));
         } else if (type.equals(sndType)) {
            blobs.addElement(new HSSndBlob(this));
         } else if (type.equals(fntLType)) {
            // Font blobs go into both lists, so readFont can search the fonts alone.
            HSFontBlob blob = new HSFontBlob(this);
            blobs.addElement(blob);
            fontBlobs.addElement(blob);
         } else if (type.equals(hLnkType)) {
            blobs.addElement(new HSHyperTextBlob(this));
         } else if (type.equals(iconType)) {
            blobs.addElement(new HSIconBlob(this));
         } else if (type.equals(midiType)) {
            blobs.addElement(new HSMidiBlob(this));
         } else {
            blobs.addElement(new HSBlob(this));
         }
      }

      seek(pos);
   }

   /**
    * Fills b completely with repeated reads. The loop ends when a read returns 0 or less, and a -1
    * means the data ran out before b was full, which throws.
    */
   public void readBytes(byte[] b) throws IOException {
      int off=0,len=b.length;
      int read;

      read = read(b,off,len);
      off+=read;
      len-=read;

      while (read > 0) {
         read = read(b,off,len);
         off+=read;
         len-=read;
      }
      if (read == -1)
         throw new IOException("EOF Reached");
   }

   /**
    * Decodes a card background of length bytes. LZW data is expanded into rows padded to four-byte
    * multiples and converted to ARGB by depth. JPEG data is written to a cache file and loaded
    * through the toolkit. Any other pack type gives an opaque white image.
    */
   public Image readBackgroundImage(int width, int height, int depth, int length,
         boolean isPadded, HSPalette palette, int packtype) throws MyException,
         java.io.IOException {

      int firstLong = 0;
      int firstRun = 0;
      int lastLong = 0;
      int lastRun = 0;

      if (packtype == PACKED_LZW_PLUS) {
         // PACKED_LZW_PLUS data starts with 16 extra bytes: a fill word and byte count for the
         // start of the image, then a fill word and byte count for its end. They are taken out of
         // length before the rest is read.
         firstLong = readMacLong();
         firstRun = readMacLong();
         lastLong = readMacLong();
         lastRun = readMacLong();
         length -= 16;
      }

      byte data[] = new byte[length];
      readBytes(data);

      if (packtype == PACKED_LZW || packtype == PACKED_LZW_PLUS) {
         int pixels[] = new int[width * height];

         // Row stride in bytes, rounded up to a multiple of 4. For example, depth 8 and width 101
         // give (808+31)/32*4 = 104.
         int dibWidth = (depth * width + 31) / 32 * 4;
         int dibSize = height * dibWidth;
         byte dibData[] = new byte[dibSize];
         
         int dstOffset = 0;

         // First lay down the first and last lines
         if (packtype == PACKED_LZW_PLUS) {
            // Repeats firstLong, high byte first, over the first firstRun bytes, four bytes at a
            // time. A run that is not a multiple of 4 is overrun: 6 writes 8 bytes, but
            // decompression starts at 6 and overwrites the extra.
            int offset = 0;
            int bc = firstRun;
            while (bc > 0) {
               dibData[offset++] = (byte)(firstLong >> 24);
               dibData[offset++] = (byte)(firstLong >> 16);
               dibData[offset++] = (byte)(firstLong >> 8);
               dibData[offset++] = (byte)(firstLong);
               bc -= 4;
            }
            
            // Fills the last run backwards from the final byte, low byte first, so read forwards
            // the buffer ends in lastLong's big-endian bytes.
            offset = dibData.length-1;
            bc = lastRun;
            while (bc > 0) {
               dibData[offset--] = (byte)(lastLong);
               dibData[offset--] = (byte)(lastLong >> 8);
               dibData[offset--] = (byte)(lastLong >> 16);
               dibData[offset--] = (byte)(lastLong >> 24);
               bc -= 4;
            }
            
            dstOffset = firstRun;
         }
         
         try {
            // When the data is padded, its last byte is left out of the length given to
            // decompress.
            decompress(data, length - (isPadded ? 1 : 0), dibData, dstOffset);
         } catch (ArrayIndexOutOfBoundsException ae) {
            Session.log(10, true, false,
                  "Decompression caused an array out of bounds error");
            Session.logIgnoredException(ae);
         }
         
         int dibOffset = 0;

         switch (depth) {
         case 4:
            // Two pixels per byte, with the high nibble as the first pixel. The buffer is read
            // straight through with no per-row stride.
            for (int i=0; i < pixels.length; i+=2) {
               pixels[i+1] = palette.getRGBA(dibData[dibOffset]&0xf);
               pixels[i] = palette.getRGBA((dibData[dibOffset++]>>4)&0xf);
            }
            break;
         case 8:
            for (int i=0; i < pixels.length; i++) {
               pixels[i] = palette.getRGBA(dibData[dibOffset++]&0xff);
            }
            break;
         case 16:
            // Two bytes per pixel in 5-5-5 RGB, high byte first, with the top bit unused. Red is
            // bits 14-10, green bits 9-5 split across both bytes, and blue bits 4-0. Each 5-bit
            // value is widened to 8 bits by copying its top three bits into its low three, so red
            // 0x1F gives 0xF8|0x07 = 0xFF.
            for (int i=0; i < pixels.length; i++) {
               int r = (dibData[dibOffset]<<1)&0xf8;
               r |= r >> 5;
               int g = (dibData[dibOffset++]<<6)&0xc0;
               g |= (dibData[dibOffset]>>2)&0x38;
               g |= g >> 5;
               int b = (dibData[dibOffset++]<<3)&0xf8;
               b |= b >> 5;
               pixels[i] = 0xff000000|r<<16|g<<8|b;
            }
            break;
         case 32:
            // Four bytes per pixel. The first byte is skipped and the next three are red, green
            // and blue. Every pixel is opaque.
            for (int i=0; i < pixels.length; i++) {
               dibOffset++;
               int r = dibData[dibOffset++]&0xff;
               int g = dibData[dibOffset++]&0xff;
               int b = dibData[dibOffset++]&0xff;
   
               pixels[i] = 0xff000000|r<<16|g<<8|b;
            }
            break;
         default:
            // For any other depth the pixels stay zero, which gives a fully transparent image.
            if (WolfBase.getDebug())
               System.out.println("HSInputStream.readImage: Unsupported image depth ("+depth+") in HSInputStream.readImage");
            break;
         }
         return Platform.createImage(width, height, pixels);

      } else if (packtype == PACKED_JPEG) {
         // The first four bytes give, high byte first, where the JPEG data starts. Everything from
         // there to the end is written out, so an offset of 8 in 5000 bytes writes 4992 bytes.
         int offset = (data[0]<<24) | ((data[1]&0xff)<<16) | ((data[2]&0xff)<<8) | (data[3]&0xff);
         length -= offset;
         
         // Every background reuses the same cache name. The MediaTracker wait finishes loading
         // each image before a later call can overwrite that file.
         String fileName = WolfBase.getCache().getCacheName("bkgd.jpg");
         File f = new File(fileName);
         FileOutputStream out = new FileOutputStream(f);
         out.write(data, offset, length);
         out.close();
         
         Image image = null;
         image = Toolkit.getDefaultToolkit().createImage(fileName);
         if (image != null) {
            MediaTracker tracker = new MediaTracker(new JLabel());
            tracker.addImage(image, 55);
            // An interrupted wait is logged, and the image is returned as it stands.
            try { tracker.waitForID(55); } catch (InterruptedException xx) { Session.logIgnoredException(xx); }
         }
         return image;
         
      } else {
         if (WolfBase.getDebug()) {
            System.out.println("HSInputStream.readImage: Unsupported image storage method: packtype = "+packtype);
         }
         int pixels[] = new int[width * height];
         for (int i=0; i < pixels.length; i++) {
            pixels[i] = 0xffffffff;
         }
         return Platform.createImage(width, height, pixels);
      }
   }

   /**
    * Reads a two-byte font number. It returns the name from the first font blob that knows the
    * number, then from the fixed table below, or else null, in which case readTextBlock leaves the
    * font family unset.
    */
   public String readFont() throws IOException {
      int fontNumber = readMacInt();

      for (int i=0; i < fontBlobs.size(); i++) {
         HSFontBlob blob = (HSFontBlob)fontBlobs.elementAt(i);
         String name = blob.getFontName(fontNumber);
         if (name != null) {
            return name;
         }
      }

      switch (fontNumber) {
      case 0x00:  return "SansSerif";
      case 0x02:  return "New York";
      case 0x03:  return "Geneva";
      case 0x04:  return "Monaco";
      case 0x14:  return "Times New Roman";
      case 0x15:  return "Helvetica";
      case 0x16:  return "Courier New";
      case 0x17:  return "Symbol";
      case 0x7f7:  return "Impact";
      case 0x7da:  return "Times New Roman";
      }
      
      return null;
   }

   /**
    * Decodes a graphic item's bitmap into ARGB pixels. With GR_LZW_COMPRESS, each row is a
    * separate compressed block, optionally followed by a one-bit mask. Otherwise, when a palette
    * is given, a run-length stream of palette indices is decoded. Both forms then go through the
    * border and transparency steps, and an image is always returned.
    */
   public Image readGraphicImage(int width, int height, int grflags, int transparency, int depth, 
                    int length, HSPalette palette, int mask_size, 
                    int border_width, int border_color) throws IOException {
      int dataOffset;

      int pixels[] = new int[width * height];
      byte data[] = new byte[length];

      readBytes(data);

      // Two row strides. For example, width 20 at depth 8 gives dibWidth (160+31)/32*4 = 20, the
      // stride of the decoded rows, and macWidth 8*((20+15)/16*2) = 32, the source row length in
      // the run-length form.
      int dibWidth = (depth * width + 31) / 32 * 4;
      int macWidth = depth * ((width + 15) / 16 * 2);

      if ((grflags & GR_LZW_COMPRESS) != 0) {
         int dibSize = height * dibWidth;
         byte dibData[] = new byte[dibSize];

         int ddindex = 0;
         int dataIndex = 0;
         for (int line=0; line < height; line++) {
            try {
               // Each row block begins with its four flag bytes, and the last two give the block's
               // total length, high byte first. For example, 01 00 01 2C is a stored block of 300
               // bytes, of which 296 are data. The block is copied out and expanded into its row
               // of dibData.
               int packWidth = ((data[dataIndex+2]&0xff)<<8)|(data[dataIndex+3]&0xff);
               byte data2[] = new byte[packWidth];
               for (int i=0; i < packWidth; i++) {
                  data2[i] = data[i+dataIndex];
               }
               decompress(data2, packWidth, dibData, ddindex);
               ddindex += dibWidth;
               dataIndex += packWidth;
            } catch (ArrayIndexOutOfBoundsException ae) {
               Session.log(10, true, false,
                        "Decompression caused an array out of bounds error");
               Session.logIgnoredException(ae);
            }
         }

         int dibOffset = 0;
         int pixelOffset = 0;

         switch (depth) {
         case 4:
            for (int row=0; row < height; row++) {
               // The high nibble is the left pixel. An odd width leaves the last low nibble of
               // each row unused.
               for (int col=0; col < width; col+=2) {
                  pixels[pixelOffset++] = palette.getRGBA((dibData[dibOffset+(col/2)]>>4)&0xf);
                  if (col+1 < width)
                     pixels[pixelOffset++] = palette.getRGBA(dibData[dibOffset+(col/2)]&0xf);
               }
               dibOffset += dibWidth;
            }
            break;
         case 8:
            if (palette != null) {
               for (int row=0; row < height; row++) {
                  for (int col=0; col < width; col++) {
                     pixels[pixelOffset++] = palette.getRGBA(dibData[dibOffset+col]&0xff);
                  }
                  dibOffset += dibWidth;
               }
            } else {
               // Without a palette, 8-bit pixels stay zero, which means fully transparent.
               System.out.println("HSInputStream.readGraphicImage: Unsupported image storage method: "+
                        "Depth is 8, but there is no palette.");
            }
            break;
         case 16:
            for (int row=0; row < height; row++) {
               for (int col=0; col < width; col++) {
                  // Uses the same 5-5-5 layout as backgrounds, but fills the low three bits with
                  // ones only when the lowest bit of the 5-bit value is set. So 0x1F becomes 0xFF,
                  // and 0x1E becomes 0xF0.
                  int r = (dibData[dibOffset+col*2]<<1)&0xf8;
                  if ((r&8) != 0) {
                     r |= 7;
                  }
                  int g = (dibData[dibOffset+col*2]<<6)&0xc0;
                  g |= (dibData[dibOffset+col*2+1]>>2)&0x38;
                  if ((g&8) != 0) {
                     g |= 7;
                  }
                  int b = (dibData[dibOffset+col*2+1]<<3)&0xf8;
                  if ((b&8) != 0) {
                     b |= 7;
                  }
                  pixels[pixelOffset++] = 0xff000000|r<<16|g<<8|b;
               }
               dibOffset += dibWidth;
            }
            break;
         case 32:
            for (int row=0; row < height; row++) {
               for (int col=0; col < width; col++) {
                  // Byte 0 of each group of four is ignored, and bytes 1-3 are red, green and
                  // blue.
                  int r = dibData[dibOffset+col*4+1]&0xff;
                  int g = dibData[dibOffset+col*4+2]&0xff;
                  int b = dibData[dibOffset+col*4+3]&0xff;

                  pixels[pixelOffset++] = 0xff000000|r<<16|g<<8|b;
               }
               dibOffset += dibWidth;
            }
            break;
         default:
            if (WolfBase.getDebug())
               System.out.println("HSInputStream.readImage: Unsupported image depth ("+depth+") in HSInputStream.readImage");
            break;
         }

         // Process the mask
         if (mask_size > 0) {
            int maskoffset = dataIndex + FLAG_BYTES*6;
            pixelOffset = 0;
            for (int row=0; row < height; row++) {
               int bitsleft = 0;  
               int mask = 0;

               for (int col=0; col < width; col++) {

                  if (bitsleft == 0) {
                     mask = (data[maskoffset]<<24) |
                            ((data[maskoffset+1]&0xff)<<16) | 
                            ((data[maskoffset+2]&0xff)<<8) | 
                            (data[maskoffset+3]&0xff);
                     maskoffset += 4;
                     bitsleft = 32;
                  }
                  if ((mask & 0x80000000) == 0) {
                     // set image's alpha to 0
                     pixels[pixelOffset] &= 0x00ffffff;
                  }
                  mask <<= 1;
                  bitsleft--;
                  pixelOffset++;
               }
            }
         }

      } else if (palette == null) {
         // No palette and no compression: all pixels stay transparent.
         if (WolfBase.getDebug())
            System.out.println("HSInputStream.readGraphicImage: Unsupported image storage method: Old formt with no palette.");
      } else {
         // RAW bitmap
         // First pass: uncompress
         int bytesUncmp = 0;
         dataOffset = 0;
         int pixelOffset = 0;
         int pWidth = 0;
         int imageSize = macWidth * height;
         
         // PackBits-style runs. A count byte n below 128 copies the next n+1 bytes literally, and
         // n above 128 repeats the next byte 257-n times, so 0xFD 0x07 gives four pixels of index
         // 7. pWidth tracks the column within each macWidth-byte source row, and bytes past width
         // are counted but not drawn. Decoding stops when imageSize bytes have been counted or the
         // data runs out.
         while (bytesUncmp < imageSize && dataOffset < data.length) {
            int pByte = data[dataOffset++]&0xff;
            if (pByte == 128) {
               // Counted, but no pixel is written
              bytesUncmp++;
            } else {
               if ((pByte&0x80) != 0) {
                  // RLE
                  for (int i=0; i < 257-pByte && bytesUncmp < imageSize; i++) {
                     if (pixelOffset < pixels.length && dataOffset < data.length) {
                        bytesUncmp++;
                        if (++pWidth <= dibWidth && pWidth <= width) {
                           pixels[pixelOffset++] = palette.getRGBA(data[dataOffset]&0xff);
                        }
                        if (pWidth >= macWidth) pWidth = 0;
                     }
                  }
                  // Bypass the byte to be repeated
                  dataOffset++;
               } else {
                  // Verbatim
                  for (int i=0; i <= pByte && bytesUncmp < imageSize; i++) {
                     if (pixelOffset < pixels.length) {
                        bytesUncmp++;
                        if (++pWidth <= dibWidth && pWidth <= width) {
                           if (dataOffset < data.length) {
                              pixels[pixelOffset++] = palette.getRGBA(data[dataOffset]&0xff);
                           }
                        }
                        dataOffset++;
                        if (pWidth >= macWidth) pWidth = 0;
                     }
                  }
               }
            }
         }

         if ((grflags & GR_IS_REGIONAL) != 0) {
            // The regional mask is located by counting back from the last byte of the data, one
            // row length per row. Its bits are then read as in the compressed form.
            int maskoffset = data.length - 1;
            maskoffset -= ((width / 8) + 3) / 4 * 4 * height;
            pixelOffset = 0;
            for (int row=0; row < height; row++) {
               int bitsleft = 0;  
               int mask = 0;
               
               for (int col=0; col < width; col++) {
                  
                  if (bitsleft == 0) {
                     mask = (data[maskoffset]<<24) |
                     ((data[maskoffset+1]&0xff)<<16) | 
                     ((data[maskoffset+2]&0xff)<<8) | 
                                             (data[maskoffset+3]&0xff);
                     maskoffset += 4;
                     bitsleft = 32;
                  }
                  if ((mask & 0x80000000) == 0) {
                     // set image's alpha to 0
                     pixels[pixelOffset] &= 0x00ffffff;
                  }
                  mask <<= 1;
                  bitsleft--;
                  pixelOffset++;
               }
            }
         }
      }

      // Border
      if (border_width > 0) {
         for (int r=0; r < height; r++) {
            for (int c=0; c < width; c++) {
               if ((pixels[r*width+c] & 0xff000000) != 0) {
                  boolean fill = false;
                  
                  // The image-edge test comes first, so the neighbour is indexed only when it lies
                  // inside the image. The same holds for the other three sides.
                  if (r==0) fill = true;
                  if (! fill && (pixels[(r-1)*width+c] & 0xff000000)==0)
                     fill = true;
                  if (fill) {
                     for (int fr=0; fr < border_width; fr++) {
                        for (int fc=-border_width+1; fc < border_width; fc++) {
                           if ((r+fr < height) && (c+fc >= 0) && (c+fc < width)) {
                              int alpha = pixels[(r+fr)*width+c+fc] & 0xff000000;
                              pixels[(r+fr)*width+c+fc] = alpha|(0xffffff&border_color);
                           }
                        }
                     }
                  }
                  
                  fill = false;
                  if (r==height-1) fill = true;
                  if (! fill && (pixels[(r+1)*width+c] & 0xff000000)==0)
                     fill = true;
                  if (fill) {
                     for (int fr=0; fr < border_width; fr++) {
                        for (int fc=-border_width+1; fc < border_width; fc++) {
                           if ((r-fr >= 0) && (c+fc >= 0) && (c+fc < width)) {
                              int alpha = pixels[(r-fr)*width+c+fc] & 0xff000000;
                              pixels[(r-fr)*width+c+fc] = alpha|(0xffffff&border_color);
                           }
                        }
                     }
                  }

                  fill = false;
                  if (c==0) fill = true;
                  if (! fill && (pixels[r*width+c-1] & 0xff000000)==0)
                     fill = true;
                  if (fill) {
                     for (int fc=0; fc < border_width; fc++) {
                        for (int fr=-border_width+1; fr < border_width; fr++) {
                           if ((c+fc < width) && (r+fr >= 0) && (r+fr < height)) {
                              int alpha = pixels[(r+fr)*width+c+fc] & 0xff000000;
                              pixels[(r+fr)*width+c+fc] = alpha|(0xffffff&border_color);
                           }
                        }
                     }
                  }
                  
                  fill = false;
                  if (c==width-1) fill = true;
                  if (! fill && (pixels[r*width+c+1] & 0xff000000)==0)
                     fill = true;
                  if (fill) {
                     for (int fc=0; fc < border_width; fc++) {
                        for (int fr=-border_width+1; fr < border_width; fr++) {
                           if ((c-fc >= 0) && (r+fr >= 0) && (r+fr < height)) {
                              int alpha = pixels[(r+fr)*width+c-fc] & 0xff000000;
                              pixels[(r+fr)*width+c-fc] = alpha|(0xffffff&border_color);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      
      // Transparency
      if (transparency != 0) {
         // transparency is a percentage, turned into alpha = (100-t)*256/100 clamped to 0..255. So
         // 25 gives 192 and 100 gives 0. Pixels that are already fully transparent stay so.
         int alpha = Math.min(0xff, Math.max(0x00, (100-transparency)*256/100))<<24;
         for (int i=0; i < pixels.length; i++) {
            if ((pixels[i] & 0xff000000) != 0)
               pixels[i] = alpha|(0x00ffffff&pixels[i]);
         }
      }

      Image image = Platform.createImage(width, height, pixels);

      return image;
   }

   /**
    * Big-endian signed 16 bits. Java evaluates the operands left to right, so the first byte read
    * is the high byte. The cast sign-extends, so FF FE gives -2.
    */
   public short readMacInt() throws IOException {
      return (short)((read() << 8) | (read()&0xff));
   }

   /**
    * Big-endian 32 bits: the first byte read becomes bits 31-24.
    */
   public int readMacLong() throws IOException {
      return (read() << 24) | ((read()<<16)&0xff0000) | 
             (read()<<8&0xff00) | (read()&0xff);
   }

   /**
    * Reads a Pascal string stored in a fixed field of length bytes, then skips the rest of the
    * field. For example, length 16 with a count of 5 reads 6 bytes and skips 10. A count of
    * length-1 or more skips nothing, and the stream ends count+1 bytes on.
    */
   public String readPString(int length) throws IOException {
      StringBuffer str = new StringBuffer(length - 1);
      int numChars = read()&0xff;
      for (int i=0; i < numChars; i++) {
         str.append((char)read());
      }
      if (numChars < length - 1)
         skip(length - numChars - 1);
      return str.toString();
   }

   /**
    * Four big-endian shorts: top, left, bottom, right. For example, 10, 20, 110, 220 gives x 20, y
    * 10, width 200 and height 100.
    */
   public Rectangle readRectangle() throws IOException {
      Rectangle rect = new Rectangle();
      rect.y = readMacInt();
      rect.x = readMacInt();
      rect.height = readMacInt() - rect.y;
      rect.width = readMacInt() - rect.x; 
      return rect;
   }

   /**
    * Reads the cards of the stack into the site, whose first page takes the first card, then
    * connects the links to cards, the groups and the hypertext links. readStackHeader comes
    * first.
    * <p>
    * A card record, in the form of the other items (type, 2, rectangle, size from the start of
    * the record):
    * <pre>
    *   0  2  CARD
    *   2  2  card id
    *   4  8  card rectangle
    *  12  4  size of the record with all its items
    *  16  2  id of the card whose background and grouped items this card shows too, or 0
    *  18  2  unused
    * </pre>
    * then its items up to the end of the record: the background (BKGD_STK, whose palette the
    * items after it use), graphics (GRAPHIC), buttons (BUTTON) and text items (TEXT_STACK);
    * other items are skipped.
    */
   public void readStack(SiteBase site) throws IOException, MyException {
      site.progressOpen(Local.get(dlgProgressImportHSTitle), true, true);
      site.progressSetMessage(Local.get(dlgProgressImportHS));
      // One step per card, plus one for each of the three patch passes.
      site.progressSetRange(numCards + 3);

      // Blobs are read first because, while cards are read, text items look up their hypertext
      // links and text runs look up their fonts.
      readBlobs(offsetToBlobs, numBlobs);

      seek(offsetToCards);
      for (int i=0; i < numCards; i++) {
         site.progressSetMessage(Local.get(dlgProgressImportHSCard, String.valueOf(i + 1)));
         Page page;
         // The site already has a first page, which the first card fills. Each later card gets a
         // new page inserted at index i.
         if (i == 0) {
            page = site.getPage(0);
         } else {
            page = site.createPage();
            site.addPage(page, i);
         }
         readCard(site, page);
         site.progressSetProgress(i + 1);
      }

      // The links to cards are connected before the grouped objects are copied, so the copies carry them.
      site.progressSetMessage(Local.get(dlgProgressImportHSConnectActions));
      patchAnotherCardActions(site);
      site.progressSetProgress(numCards + 1);

      site.progressSetMessage(Local.get(dlgProgressImportHSConvertGroup));
      patchGroupPages(site);
      site.progressSetProgress(numCards + 2);

      site.progressSetMessage(Local.get(dlgProgressImportHSConnectLinks));
      patchHyperTextLinks(site);
      site.progressSetProgress(numCards + 3);

      site.setDirty(true);
   }

   private void readCard(SiteBase site, Page page) throws IOException, MyException {
      // Reads the 20-byte card header in order. The rectangle and the last short are read only to
      // advance the pointer.
      long cardStart = getFilePointer();
      int type = readMacInt();
      int id = readMacInt();
      readRectangle();
      int size = readMacLong();
      int groupID = readMacInt();
      readMacInt();

      long cardEnd = cardStart + size;
      // A size smaller than the header, or one that runs past the end of the file, stops the
      // import. importStack reports the IOException as cantReadFrom.
      if (type != CARD || size < 20 || cardEnd > getEOF())
         throw new IOException("Invalid card record at " + cardStart);

      // The card id is recorded for links and as a possible group source. It is recorded as a
      // group target only when it names another card, so a card is never copied onto itself.
      addCardID(id, page.getID());
      registerPage(id, page);
      if (groupID != 0 && groupID != id)
         groupedPage(groupID, page);

      // Starts as null. Only a background item sets the palette, so items that come before the
      // background get null.
      HSPalette palette = null;
      // Each item needs its 16-byte header. Fewer leftover bytes end the loop, and the final seek
      // skips them.
      while (getFilePointer() + 16 <= cardEnd) {
         // The type and size are only peeked; each reader reads its item from the start.
         long itemStart = getFilePointer();
         int itemType = readMacInt();
         // Skipping 10 bytes passes the id and rectangle to reach the size field at byte 12.
         skip(10);
         int itemSize = readMacLong();
         seek(itemStart);
         // An item smaller than its own header, or one running past the card, stops the import.
         if (itemSize < 16 || itemStart + itemSize > cardEnd)
            throw new IOException("Invalid item size " + itemSize);

         switch (itemType) {
         case BKGD_STK:
            palette = page.getBackgroundComponent().importHyperStudio(this, depth);
            break;
         case GRAPHIC: {
            // init gives a 1x1 placeholder at 0,0 before the item's reader runs. The object is
            // then appended, so objects keep their file order.
            PageObject obj = new PageObject(site, null, page, PageObjectInterface.oGraphic);
            PageGraphic graphic = new PageGraphic(site, null, obj);
            obj.setObject(graphic, false);
            obj.setObjectID(site.getID());
            graphic.init("", 0, 0, 1, 1, false, false);
            graphic.importHyperStudio(this, palette, depth);
            page.addPageObject(obj, page.getObjectCount());
            break;
         }
         case BUTTON: {
            PageObject obj = new PageObject(site, null, page, PageObjectInterface.oButton);
            PageButton button = new PageButton(site, null, obj);
            obj.setObject(button, false);
            obj.setObjectID(site.getID());
            button.init("", 0, 0, 1, 1, false, false);
            button.importHyperStudio(this, palette);
            page.addPageObject(obj, page.getObjectCount());
            break;
         }
         case TEXT_STACK:
            readTextItem(site, page, palette);
            break;
         default:
            new HSSkipItem(this);
            break;
         }

         // The next item starts where this one's size says, whatever its reader took.
         seek(itemStart + itemSize);
      }
      // Skips any bytes left at the end of the card.
      seek(cardEnd);
   }

   /**
    * Reads the stack header at the start of the file (rectangles are top, left, bottom, right):
    * <pre>
    *   0  4  stackType
    *   4  8  card rectangle, which gives the project size
    *  12  4  size of the header: where the first card starts
    *  16  2  depth of the card images in bits (4, 8, 16 or 32)
    *  18  2  number of cards
    *  20  4  where the blobs start
    *  24  4  number of blobs
    * </pre>
    *
    * @throws IOException the file is not a stack
    */
   public void readStackHeader() throws IOException {
      seek(0);
      String type = HSBlob.getType(this);
      skip(4);
      Rectangle rect = readRectangle();
      offsetToCards = readMacLong();
      depth = readMacInt();
      numCards = readMacInt();
      offsetToBlobs = readMacLong();
      numBlobs = readMacLong();

      cardWidth = rect.width;
      cardHeight = rect.height;
      // Checked after all fields are read: the type tag, a positive card size, cards starting
      // after the fields read and within the file, and a non-negative blob offset and counts. Any
      // failure is reported only as not being a stack.
      if (!type.equals(stackType) || getFilePointer() > getEOF()
            || cardWidth <= 0 || cardHeight <= 0
            || offsetToCards < getFilePointer() || offsetToCards > getEOF()
            || numCards < 0 || offsetToBlobs < 0 || numBlobs < 0) {
         throw new IOException("Not a stack");
      }
   }

   /**
    * Three 16-bit channels, of which only the high byte is kept. For example, FF FF 80 00 00 00
    * gives (255, 128, 0).
    */
   public Color readRGB() throws IOException {
      int r, g, b;

      r = read()&0xff;  skip(1);
      g = read()&0xff;  skip(1);
      b = read()&0xff;  skip(1);
      return new Color(r, g, b);
   }

   /**
    * Reads a text block: two unused shorts, flags, the text length, and the total length from the
    * block start. Then comes the text, or a file path when isDiskBased, then the style runs, then
    * one pad byte when IS_PADDED is set. The pointer may stop short of blockStart+totalsize, which
    * readCard's seek to the item end covers.
    */
   public void readTextBlock(PageText textObj, boolean isDiskBased) throws IOException {
      long blockStart = getFilePointer();
      int flags, textsize, totalsize;
      
      readMacInt();
      readMacInt();
      flags = readMacLong();
      textsize = readMacLong();
      totalsize = readMacLong();
      
      if (textsize > 0) {
         StringBuffer text = new StringBuffer(textsize);
         
         if (!isDiskBased) {
            // Carriage returns become newlines and NUL chars are dropped, so the text can be
            // shorter than textsize.
            for (int i=0; i < textsize; i++) {
               char ch = (char)read();
               if (ch == '\r') ch = '\n';
               if (ch != 0) {
                  text.append(ch);
               }
            }
         } else {
            // The block holds a Pascal-string path resolved by getFile, which may ask the user. A
            // file that is not found gives empty text.
            byte data[] = new byte[textsize];
            readBytes(data);
            
            File fName = getFile(data, 0);
            
            if (fName != null) {
               InputStream fr = new BufferedInputStream(new FileInputStream(fName));
               try {
                  for (int b = fr.read(); b != -1; b=fr.read()) {
                     // Bytes of 0 are dropped and 13 becomes 10, as with inline text.
                     if (b > 0) {
                        if (b == 13) b = 10;
                        text.append((char)b);
                     }
                  }
               } finally {
                  fr.close();
               }
            }
         }
         
         textObj.setText(text.toString());
         
      }
      
      int numStyles = readMacInt();
      // Each style run is 20 bytes. Reading stops at the count or when the next run would pass
      // blockStart+totalsize.
      for (int i=0; i < numStyles && (getFilePointer()+20) <= blockStart+totalsize; i++) {
         int charOffset = readMacLong();
         
         readMacInt(); 
         readMacInt();
         String font = readFont();
         int fontStyle = readMacInt();
         int fontSize = readMacInt();
         Color color = readRGB();
         
         SimpleAttributeSet set = new SimpleAttributeSet();
         // A size of 0 or less becomes 12.
         if (fontSize <= 0) fontSize = 12;
         set.addAttribute(StyleConstants.FontSize, new Integer(fontSize));
         set.addAttribute(StyleConstants.Foreground, color);
         if (font != null)
            set.addAttribute(StyleConstants.FontFamily, font);
         set.addAttribute(StyleConstants.Bold, new Boolean((fontStyle & fontStyle_bold) != 0));
         set.addAttribute(StyleConstants.Italic, new Boolean((fontStyle & fontStyle_italic) != 0));
         set.addAttribute(StyleConstants.Underline, new Boolean((fontStyle & fontStyle_underline) != 0));
         try {
            // Each run styles the text from its own offset to the end, and later runs override
            // from their offsets on, so runs in ascending order give each one its span. A
            // selection error is logged and the run is skipped.
            textObj.setSelectionStart(charOffset);
            textObj.setSelectionEnd(Integer.MAX_VALUE);
            textObj.setCharacterAttributes(set, false);
         } catch (Exception ex) {
            Session.logIgnoredException(ex);
         }
      }
      
      if ((flags & IS_PADDED) != 0)
         skip(1);
   }

   /**
    * Reads a text item into a new text object on the page:
    * <pre>
    *   0  2  TEXT_STACK
    *   2  2  unused
    *   4  8  rectangle
    *  12  4  size of the item
    *  16  2  item status flags (itemstatflags_hidden, itemstatflags_locked; IS_DISK_BASED:
    *         the text block holds the path of a text file)
    *  18  2  text flags (textflags_frame)
    *  20  2  text colour, palette entry + 1
    *  22  2  background colour, palette entry + 1
    *  24  2  field id: the Hlnk blobs of this id are its hypertext links
    *  26 16  name
    *  42     text block
    * </pre>
    */
   private void readTextItem(SiteBase site, Page page, HSPalette palette) throws IOException, MyException {
      // The type and an unused short come first. The size is read only to advance, since readCard
      // seeks by it.
      readMacInt();
      readMacInt();
      Rectangle rect = readRectangle();
      readMacLong();
      int itemstatflags = readMacInt();
      int textflags = readMacInt();
      int textColor = readMacInt();
      int backColor = readMacInt();
      int fieldID = readMacInt();
      String name = readPString(16);

      PageObject obj = new PageObject(site, null, page, PageObjectInterface.oText);
      PageText text = new PageText(site, null, obj);
      obj.setObject(text, false);
      obj.setObjectID(site.getID());
      text.init(name, rect.x, rect.y, rect.width, rect.height, false, false);
      text.setOwnerObject(obj);

      if (palette != null) {
         // Stored colour numbers are one-based, so one is subtracted before the palette lookup.
         // Without a palette, the colours are left unset.
         text.setForeground(palette.getColor(textColor - 1));
         text.setBackground(palette.getColor(backColor - 1));
      }
      text.setDrawBorder((textflags & textflags_frame) != 0);

      // In this field, bit 64 (IS_DISK_BASED) means the text block holds a file path.
      readTextBlock(text, (itemstatflags & IS_DISK_BASED) != 0);

      // Field id 0 is left to patchHyperTextLinks. Other ids get every matching link here, which
      // is why the blobs must be read before the cards.
      if (fieldID != 0) {
         HSHyperTextBlob[] links = findHyperTextBlobs(fieldID);
         for (int i=0; links != null && i < links.length; i++) {
            text.setHyperTextLinks(links[i]);
         }
      }

      page.addPageObject(obj, page.getObjectCount());
      // Hidden and locked are applied after the object has been added to the page.
      obj.setHidden((itemstatflags & itemstatflags_hidden) != 0);
      obj.lock((itemstatflags & itemstatflags_locked) != 0);
   }

   /**
    * Little-endian signed 16 bits: the first byte read is the low byte.
    */
   public short readWinInt() throws IOException {
      return (short)((read()&0xff) | (read()<<8));
   }

   /**
    * Little-endian 32 bits: the fourth byte read becomes bits 31-24.
    */
   public int readWinLong() throws IOException {
      return (read()&0xff) | (read()<<8&0xff00) |
             (read()<<16&0xff0000) | (read()<<24);
   }

   /**
    * Records a card id with its page as a possible group source for patchGroupPages.
    */
   public void registerPage(int id, Page page) {
      pages.addElement(new PageRegistration(id, page));
   }
   
   /**
    * Adds a transition to action for a stored transition number and time. Number 3 adds nothing. A
    * time of 0 becomes 2000. Any other time is clamped below at 1 and multiplied by 1000/6, so 3
    * gives 500, 12 gives 2000, and -5 gives 166.
    */
   public void setTransition(SiteBase site, SiteAction action, int number, int time) throws MyException {
      if (number == 3)
         return;

      if (time == 0)
         time = 2000;
      else
         time = Math.max(1, time) * 1000/6;

      TransitionActionEditor tAction = new TransitionActionEditor(site, action);
      tAction.setEnabled(true);

      TransitionInterface transition = null;

      // Each number selects one transition editor and, for most, a sub-transition. Numbers not
      // listed fall back to dissolve, as 0 does.
      switch (number) {
      case 0:
      case 21:
      case 22:
      case 24:
      case 25:
      case 26:
      case 14:
      case 23:
      case 34:
         transition = new DissolveTransitionEditor(site, tAction);
         break;
      case 1:
      case 33:
      case 35:
      case 37:
         transition = new WipeTransitionEditor(site, tAction);
         transition.setSubTransition(1);
         break;
      case 2:
         transition = new WipeTransitionEditor(site, tAction);
         transition.setSubTransition(2);
         break;
      case 4:
         transition = new WipeTransitionEditor(site, tAction);
         transition.setSubTransition(3);
         break;
      case 5:
      case 28:
      case 6:
      case 27:
      case 30:
         transition =new BlendTransitionEditor(site, tAction);
         break;
      case 7:
      case 12:
         transition = new CheckerTransitionEditor(site, tAction);
         transition.setSubTransition(0);
         break;
      case 8:
         transition =new StripesTransitionEditor(site, tAction);
         transition.setSubTransition(2);
         break;
      case 9:
         transition =new StripesTransitionEditor(site, tAction);
         transition.setSubTransition(1);
         break;
      case 10:
         transition =new BlindsTransitionEditor(site, tAction);
         // Cases 10 and 13 cast to BlindsTransition and CheckerTransition to set a size of 8, so
         // those editors must extend those classes.
         transition.setSubTransition(BlindsTransition.TOP);
         ((BlindsTransition)transition).setSize(8);
         break;
      case 11:
      case 36:
         transition = new WipeTransitionEditor(site, tAction);
         transition.setSubTransition(0);
         break;
      case 13:
         transition = new CheckerTransitionEditor(site, tAction);
         transition.setSubTransition(0);
         ((CheckerTransition)transition).setSize(8);
         break;
      case 15:
         transition =new SplitTransitionEditor(site, tAction);
         transition.setSubTransition(0);
         break;
      case 16:
         transition = new SplitTransitionEditor(site, tAction);
         transition.setSubTransition(1);
         break;
      case 17:
         transition = new SplitTransitionEditor(site, tAction);
         transition.setSubTransition(2);
         break;
      case 18:
         transition = new SplitTransitionEditor(site, tAction);
         transition.setSubTransition(3);
         break;
      case 19:
      case 32:
         transition =new BoxTransitionEditor(site, tAction);
         transition.setSubTransition(BoxTransition.OUT);
         break;
      case 20:
         transition =new BoxTransitionEditor(site, tAction);
         transition.setSubTransition(BoxTransition.IN);
         break;
      case 29:
         transition =new CircleTransitionEditor(site, tAction);
         transition.setSubTransition(0);
         break;
      case 31:
         transition =new CircleTransitionEditor(site, tAction);
         transition.setSubTransition(1);
         break;
      default:
         transition =new DissolveTransitionEditor(site, tAction);
         break;
      }

      // Every branch gets its time here. The transition action is added to action only after it is
      // fully set up.
      transition.setTime(time);
      tAction.setTransition(transition);
      action.addAction(tAction);
   }
}
