package Wolf.utils;

import FileFilters.ImageFileFilter;

import Paint.SimpleObserver;

import Wolf.WolfBase;
import Wolf.io.FileNames;

import com.apple.mrj.MRJFileUtils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import localization.Local;
import localization.LocalizationKeys;

/**
 * OS X flavour of the platform layer. It inherits from PlatformWindows and overrides folder
 * locations, the font list, clipboard image handling and menu behaviour.
 */
public class PlatformOSX extends PlatformWindows implements LocalPlatform, LocalizationKeys {
    /**
     * This is static but refreshed by a listener that each constructor registers, so every new
     * instance adds one more listener.
     */
    private static String menuTip1 = Local.get("mscMenuTip2");

    public PlatformOSX() {
        /* for the menu tip */
        Local.addLanguageChangeListener(new ChangeListener() {
            // Re-reads the tip on a language change so getMenuTip always returns text in the
            // current language.
            public void stateChanged(ChangeEvent e){
                menuTip1 = Local.get("mscMenuTip2");
            }
        });
    }

    /**
     * Tell whether a platform can hide menus when they are not active
     */
    public boolean canHideMenus(){
        // Version 10.1 and its point releases (10.1.x) return false. Every other version reports
        // that menus can be hidden.
        String version = Platform.getOSVersion();
        return !(version.equals("10.1") || version.startsWith("10.1."));

    }

    /**
     * Return the fully qualified name of the OSs document folder
     */
    public String getDocumentFolder(){
        // Built from user.home only; the folder is neither checked for existence nor created.
        return new File(System.getProperty("user.home"), "Documents").toString();
    }
    /**
     * Return a list of all fonts
     */
    public String [] getFontList(){
        // Result: unique family names plus any missing logical font names, sorted with String's
        // case-sensitive ordering. For example, families {"Helvetica", "Serif"} gain Dialog,
        // DialogInput, Monospaced and SansSerif, giving six sorted names.
        String fontNames [] = (String []) null;
        String  defaultFonts [] = {
            Font.DIALOG,
            Font.DIALOG_INPUT,
            Font.MONOSPACED,
            Font.SERIF,
            Font.SANS_SERIF};
        try {
        
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Font [] fonts= ge.getAllFonts();

            /* collect the family names, without duplicates */
            Vector goodFonts = new Vector();
            for (int i = 0; i < fonts.length; i++){
                String name = fonts[i].getFamily();
                if (!goodFonts.contains(name))
                    goodFonts.add(name);
            }

            fontNames = new String[goodFonts.size()];
            for (int i = 0; i < goodFonts.size(); i++)
                fontNames[i] = (String) goodFonts.elementAt(i);

            /* add the logical font names which are not already in the list */
            Vector neededDefaultFonts = new Vector();
            for (int d = 0; d < defaultFonts.length; d++){
                boolean needed = true;
                for (int f = 0; f < fontNames.length; f++){
                    if (defaultFonts[d].equals(fontNames[f])){
                        needed = false;
                        break;
                    }
                }
                if (needed)
                    neededDefaultFonts.add(defaultFonts[d]);
            }

            // Skipping the copy when nothing is missing avoids allocating a second array.
            if (neededDefaultFonts.size() > 0){
                String  fontNames2[] = new String[fontNames.length + neededDefaultFonts.size()];
                for (int i = 0; i < fontNames.length; i++)
                        fontNames2[i] = fontNames[i];
                for (int i =0; i < neededDefaultFonts.size(); i++)
                    fontNames2[i+fontNames.length] = (String) neededDefaultFonts.elementAt(i);
                fontNames = fontNames2;
            }

            Arrays.sort(fontNames);
        }catch (Throwable t){
            // On any failure only the five logical names are returned, in their declared order and
            // unsorted.
            fontNames = defaultFonts;
            MyException.reportError(t, null, MyException.noFonts);
        }
        return fontNames;
    }

    /**
     * Only the first flavor with the PICT MIME type is used. Returns null when there is none, or
     * when reading or decoding throws, including a ClassCastException if the data is not a
     * ByteArrayInputStream.
     */
    public Image getImageFromScrap(Transferable scrap){
        String macMimeType = "image/x-pict; class=java.io.InputStream";
        DataFlavor [] flavors = scrap.getTransferDataFlavors();
        try{
            for (int i = 0; i < flavors.length; i++){
                if (macMimeType.equals(flavors[i].getMimeType())){
                        // QuickTime must be running before the PICT bytes can be decoded. It is
                        // deliberately left running afterwards.
                        QuickTimeUtil.startQT(); // start QT, and keep it running
                        ByteArrayInputStream stream;
                        stream = (ByteArrayInputStream) scrap.getTransferData(flavors[i]);
                        /* decode the pict data in the ByteArrayInputStream using QuickTime */
                        return QT6_1ImageFromPict.getImageFromPictInputStream(stream);
                }
            }
        }catch (Exception ignore){
            Session.logIgnoredException(ignore);
        }
        return (Image) null;

    };
    /**
     * Return the fully qualified name of the OSs log file folder
     */
    public String getLogFolder(){
        try{
            // The log folder is a "Logs" sibling of the preferences folder, with an application
            // subfolder inside it. Each mkdir creates one level, and its result is not checked.
            File dir = MRJFileUtils.findFolder(MRJFileUtils.kPreferencesFolderType);
            dir = new File(dir.getParentFile(), "Logs");

            if (!dir.exists())
                dir.mkdir();
            dir = new File(dir, "Tech4Learning");
            if (!dir.exists())
                dir.mkdir();
            System.out.println(dir);
                return dir.toString();
        }catch (Throwable ignore){
            // If the MRJ lookup or folder creation throws, this falls back to the applet's code
            // base with the protocol stripped.
            return FileNames.stripProtocol(WolfBase.getApplet().getCodeBase().toString());
        }
    }
    /**
     * return a string appropriate to the getMenuTip type
     */
    protected String getMenuTip(){
        return menuTip1;
    }
    /**
     * Return the fully qualified name of the OSs preference folder
     */
    public String getPreferenceFolder(){
        try{
            // The application subfolder lives directly inside the preferences folder. It is
            // created if absent, with the same code-base fallback on failure.
            File dir = MRJFileUtils.findFolder(MRJFileUtils.kPreferencesFolderType);
            dir = new File(dir, "Tech4Learning");
            if (!dir.exists())
                dir.mkdir();
            return dir.toString();
        }catch (Throwable ignore){
            return FileNames.stripProtocol(WolfBase.getApplet().getCodeBase().toString());
        }
    }
    /**
     * return the path to the folder holding the registration data
     */
    public String getRegistrationFolder(){
        try{
            // This is a fixed system-wide path rather than a per-user one. mkdir failing returns
            // false rather than throwing, so the path is returned even if the folder does not
            // exist.
            File dir = new File("/Library/Preferences/Tech4Learning");
            if (!dir.exists())
                dir.mkdir();
           return dir.toString();
        }catch (Throwable ignore){
            return FileNames.stripProtocol(WolfBase.getApplet().getCodeBase().toString());
        }
    }

    /**
     * Copy the image into an RGB image and wait until it is ready.
     */
    public Image imageToRGB(Image image){
        // The image's size must already be known: getWidth and getHeight return -1 otherwise, and
        // the BufferedImage constructor then throws. TYPE_INT_RGB drops any alpha channel.
        ImageObserver observer = new SimpleObserver();
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        Image newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        newImage.getGraphics().drawImage(image, 0, 0, observer);
        // MediaTracker needs a component, so the applet's frame is used. If the wait is
        // interrupted, the image is returned without waiting further.
        MediaTracker tracker = new MediaTracker(WolfBase.getApplet().getFrame());
        tracker.addImage(newImage, 0);
        try{
            tracker.waitForID(0);
        }catch (InterruptedException e){
              Session.logIgnoredException(e);
        }
        return newImage;
    }

    /**
     * Does nothing on OSX
     */
    public void installPrefsShortcut() {}

    /**
     * return true if the key modifiers show that the Option key is down
     */
    public boolean isOptionKey(int modifiers){
        // Only the Alt mask of the modifiers is tested; all other bits are ignored.
        if ((modifiers & InputEvent.ALT_MASK) != 0)
            return true;
        return false;
    }

    /**
     * Convenience method for testing if the clipboard contains an OSX pict
     * which is special cased in Wolf.  See {@link #getImageFromScrap getImageFromScrap}
     */
    public boolean scrapIsImage() throws MyException{
          /* determine if there is an image or a bunch of files on the clipboard
           * have the app shift techniques based on this
           */
        String macMimeType = "image/x-pict; class=java.io.InputStream";
        Clipboard clipboard = WolfBase.getClipboard();
        // A PICT flavor alone does not decide the answer. The string flavor is also consulted, to
        // tell Finder file lists from real pictures.
        Transferable scrap = clipboard.getContents(null);

        if (scrap != null) {
            DataFlavor [] flavors = scrap.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++){
                if (macMimeType.equals(flavors[i].getMimeType())){
                    try{
                        // A null string, or a failure to get one, counts as an image. Otherwise
                        // the text is judged by its file-name extension through ImageFileFilter.
                        String scrapString = (String) scrap.getTransferData(DataFlavor.stringFlavor);
                        if (scrapString == null)
                            return true; // probably a pict or a set of files from the Mac Finder
                        return ImageFileFilter.isImageName(scrapString);
                    }catch (IOException e){
                        return true; // it is a pict
                    }catch (UnsupportedFlavorException e){
                        return true; // it is a pict
                    }
                }
            }
        }
        return false;
    }

    /**
     * return true if the application should use Java Swing dialogs and menus
     */
    public boolean useSwingFileDialogs(){
        // Always false on OS X, so the native file dialogs are used.
        return false;
    };

}
