package Wolf.utils;

import Wolf.WolfMenuBar;
import Wolf.site.SiteBase;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Platform specific methods.
 */
public interface LocalPlatform {

    /**
     * Returns true if the platform can hide menue items (for presentation mode).
     */
    boolean canHideMenus();

    /**
     * Change the state of the display (normal view, presentation view, ...)
     */
    void changeDisplayState (SiteBase site,
			     JFrame oldFrame,
			     JPanel topPanel,
			     JPanel borderPanel,
			     WolfMenuBar wma,
			     Color backgroundColor,
			     Color textColor,
			     boolean fullScreen,
			     boolean hideMenu,
			     boolean windowDecor,
			     boolean hideCursor,
			     boolean hideAllWindows);

    /**
     * Create an image that can be updated.
     */
    Image createImage (Component canvas, int width, int height);

    /**
     * Create an image from pixels.
     *
     * @param width		Total width of image.
     * @param height		Total height of image.
     * @param pixels		The pixels for the image.
     */
    Image createImage (int width, int height, int[] pixels);

    /**
     * Encode the image in Jpeg format. Disregard compressionLevel if not supported by platform.
     */
    void encodeJPEG (Image image, float compressionLevel, OutputStream out) throws IOException;

    /**
     * Get the a cursor for the given canvas.
     */
    Cursor getCustomCursor (Component canvas, int width, int height, Color backdropColor);

    /**
     * Get the a cursor for the given canvas.
     *
     * @param canvas		The jcomponent we are customizing.
     * @param wizardSize		Wizards size.
     * @param wizardTransparency The transparenc level that the wizard should use.
     */
    Cursor getCustomCursor (Component canvas, int wizardSize, double wizardTransparency);

    /**
     * Get the default document folder.
     */
    String getDocumentFolder();

    /**
     * Return a list of available fonts.
     */
    String[] getFontList();

    /**
     * Create an image from a scrap.
     */
    Image getImageFromScrap (Transferable scrap);

    /**
     * Get the foler to store logs. Create folder if necessary.
     */
    String getLogFolder();

    /**
     * Get the folder to store preferences.
     */
    String getPreferenceFolder();

    /**
     * Get the registration folder.
     */
    String getRegistrationFolder();

    /**
     * Convert an image to RGB format.
     */
    Image imageToRGB (Image image);

    /**
     * Returns true if this keystroke is the option key.
     */
    boolean isOptionKey (int keyCode);

    /**
     * Get total memory approximation in bytes (may not be an accurate fiqure).
     *
     * @return	The approximate number of bytes allocated to the application.
     */
    long maxMemory();

    /**
     * Display a page setup dialog.
     */
    void pageSetup();

    /**
     * Print the object.
     */
    void print (Component textPanel, Printable printObject, String jobName) throws MyException;

    /**
     * Quit the presentation mode.
     */
    void quitPresentationMode (boolean AWTvisible, boolean cursorFrame);

    /**
     * Returns true if the clipboard contains image data.
     */
    boolean scrapIsImage() throws MyException;

    /**
     * Returns true if the clipboard contains text data.
     */
    boolean scrapIsText();

    /**
     * Should we try to set the page to be antialiased.
     */
    void setAntialiased (Graphics g, boolean antialias);

    /**
     * Should we set the page text to be antialiased.
     */
    void setAntialiasedText (Graphics g, boolean antialias);

    /**
     * Set the presentation color.
     */
    void setPresentationColor (Color presentationColor);

    /**
     * Set the visible state of presentation mode.
     */
    void setPresentationVisible (boolean showPresenation);

    /**
     * Set/unset undecorated mode of a frame (if supported by the OS).
     */
    void setUndecorated (Frame frame, boolean undecorated);

    /**
     * Returns true if the platform should use the Swing dialogs.
     */
    boolean useSwingFileDialogs();
}
