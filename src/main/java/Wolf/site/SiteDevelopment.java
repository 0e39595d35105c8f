package Wolf.site;

import BriteRia.VerifyMedia;

import FileFilters.FileType;
import FileFilters.FilterFactory;

import Paint.Paint_2;

import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.io.ftp.FTPFile;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.pageObjects.AbstractUndoableIDEdit;
import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.pageObjects.PageButtonBase;
import Wolf.pageObjects.PageGraphic;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.pageObjects.PageText;
import Wolf.scraps.ChecksumException;
import Wolf.scraps.ObjectSelection;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.scraps.WolfClipboard;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.SwingWorker;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.DragTool;
import Wolf.widgits.ThumbnailTable;
import Wolf.widgits.WolfImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;

import localization.Local;
import localization.LocalizationKeys;

import spell.SpellingChecker;
import spell.SpellingDialog;
import spell.SpellingException;

/**
 * The editing side of a project: page and object clipboard commands, new pages and objects, the
 * drag-create settings, saving, printing, exporting, the storyboard and the progress dialog.
 * SiteBase holds the model; the page moves recorded here go through its page list primitives, and
 * the edits this class adds are undone through the inherited UndoManager.
 */
public class SiteDevelopment extends SiteBase implements LocalizationKeys
{
    /**
     * Serialization version.
     */
    final private static long serialVersionUID = 42;

    /**
     * Width of a storyboard thumbnail in pixels; the height follows the project's proportions.
     */
    private static final int STORYBOARD_WIDTH = 120;

    /*
     * None of the fields below has an initializer: SiteBase's constructor may already call
     * the progress members, and an initializer would run after it and undo that work.
     */

    /** The open progress dialog, or null. Only touched on the event dispatch thread. */
    private ProgressDialog progress;

    /** Listeners told when another page becomes the visible page. Created on first use. */
    private Vector visiblePageChangeListeners;

    /** The visible page when the visible page listeners last looked. */
    private Page lastVisiblePage;

    /** Shape code of buttons drawn with the drag tool (PageButtonBase shapes 1 to 7). */
    private int dragButtonShape;

    /** False when the drag settings still hold their defaults. */
    private boolean dragSettingsSet;

    /** Whether buttons drawn with the drag tool show their borders. */
    private boolean dragBorder;

    /** Whether buttons drawn with the drag tool start with a blank title. */
    private boolean noTitle;

    /** Whether a new object's editor opens as soon as it has been drawn. */
    private boolean dragEdit;

    /** Save Options: true once the options below have been set. */
    private boolean saveOptionsSet;

    /** Save Options: the project and its media in one zipped file. */
    private boolean singleFile;

    /** Save Options: copy every media file into the project's media. */
    private boolean saveMedia;

    /** Save Options: remove files from the media folder that nothing uses. */
    private boolean cleanMedia;

    /** The font attributes of the object last selected. */
    private SimpleAttributeSet fontAttributes;

    /** Set when the user stops a spelling check. */
    private boolean spellingCancelled;

    /** If the clipboard flags below are up to date; see checkScrap. */
    private boolean scrapKnown;

    /** If checkScrap listens to the clipboard. */
    private boolean scrapWatched;

    /** The window whose activation checkScrap listens to. */
    private Frame scrapFrame;

    /** What the clipboard holds: a page, an object, paint pixels, a picture, text. */
    private boolean scrapPage;
    private boolean scrapObject;
    private boolean scrapPaintImage;
    private boolean scrapImage;
    private boolean scrapText;

    /**
     * Creates a new, untitled project of the given size with one blank page.
     * 
     * @param applet The applet that shows the project
     * @param width The project width
     * @param height The project height
     */
    public SiteDevelopment(WolfBase applet, int width, int height)
            throws MyException
    {
        super(applet, width, height);
    }

    /**
     * Opens a saved project.
     * 
     * @param applet The applet that shows the project
     * @param project The project's URL (file: or ftp:)
     * @throws MyException The project could not be read
     */
    public SiteDevelopment(WolfBase applet, URL project) throws MyException
    {
        super(applet, project);
    }

    // ---------------------------------------------------------------------------------------
    // Pages

    /**
     * Adds a blank page after the visible page and shows it.
     */
    public void newPage() throws MyException
    {
        insertPage(createPage());
    }

    /**
     * Copies the visible page to the clipboard and deletes it.
     */
    public void cutPage() throws MyException
    {
        if (getPageCount() <= 1)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        copyPage();
        clearPage();
    }

    /**
     * Copies the visible page, with all of its objects, to the clipboard.
     */
    public void copyPage() throws MyException
    {
        Page page = getVisiblePage();
        // Text still being typed is part of the copy.
        page.flush(true);
        StringBuffer scrapString = new StringBuffer();
        // The checksum frame wraps the whole page frame.
        ScrapOutputFrame checksumFrame = new ScrapOutputFrame(scrapString);
        Vector files = new Vector();
        page.copyObject(scrapString, files);
        checksumFrame.close();
        ObjectSelection selection = new ObjectSelection();
        selection.setStringData(scrapString.toString(), files);
        getClipboard().setContents(selection, selection);
        checkMenus(false);
    }

    /**
     * Deletes the visible page. The last page of a project can't be deleted.
     */
    public void clearPage() throws MyException
    {
        if (getPageCount() <= 1)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        Page page = getVisiblePage();
        int index = getPageNumber(page) - 1;
        unselect();
        page.leavingPage();
        // The edit holds the page, so its IDs stay reserved while the page can come back.
        addEdit(new UndoAddRemovePage(this, page, index, false));
        blockUndo();
        try
        {
            removePage(index);
        }
        finally
        {
            allowUndo();
        }
        setDirty(true);
        checkMenus(false);
    }

    /**
     * Adds a copy of the visible page after it and shows the copy.
     */
    public void duplicatePage() throws MyException
    {
        Page page = getVisiblePage().clonePage();
        if (page == null)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        insertPage(page);
    }

    /**
     * Puts the page after the visible page, shows it and records the add for undo.
     * 
     * @param page The page, not yet in the site.
     */
    private void insertPage(Page page) throws MyException
    {
        int index = getPageNumber(getVisiblePage());
        unselect();
        blockUndo();
        try
        {
            addPage(page, index);
            gotoPageByIndex(index);
        }
        finally
        {
            allowUndo();
        }
        addEdit(new UndoAddRemovePage(this, page, index, true));
        setDirty(true);
        checkMenus(false);
    }

    /**
     * Pastes a page from the clipboard after the visible page. The page and its objects get new
     * IDs.
     */
    private void pastePage() throws MyException
    {
        String scrap = getScrapString();
        if (scrap == null)
            return;
        try
        {
            ScrapInputFrame in = new ScrapInputFrame(new StringBuffer(scrap), 0);
            Page page = new Page(this, getSitePane(), false);
            if (page.pasteObject(in))
                insertPage(page);
            else
                throw new MyException(null, MyException.badScrap);
        }
        catch (ChecksumException ex)
        {
            throw new MyException(ex, MyException.badScrap);
        }
    }

    /**
     * Moves a page to another place in the page order and records the move for undo.
     * 
     * @param from The page's index.
     * @param to The index it moves to.
     */
    void reorderPage(int from, int to) throws MyException
    {
        if (from == to)
            return;
        blockUndo();
        try
        {
            movePage(from, to);
        }
        finally
        {
            allowUndo();
        }
        addEdit(new UndoPageMove(this, from, to));
        setDirty(true);
        checkMenus(false);
    }

    // ---------------------------------------------------------------------------------------
    // Clipboard

    /**
     * @return The text on the clipboard, or null if it holds none.
     */
    private String getScrapString()
    {
        try
        {
            Transferable contents = getClipboard().getContents(null);
            if (contents == null
                    || !contents.isDataFlavorSupported(DataFlavor.stringFlavor))
                return null;
            return (String) contents.getTransferData(DataFlavor.stringFlavor);
        }
        catch (Exception ex)
        {
            Session.logIgnoredException(ex);
            return null;
        }
    }

    /**
     * @return The tag of the frame on the clipboard, or null if the clipboard holds no frame.
     */
    private String getScrapFrameID()
    {
        String scrap = getScrapString();
        // A frame has at least its tag and length.
        if (scrap == null || scrap.length() < 12)
            return null;
        try
        {
            return new ScrapInputFrame(new StringBuffer(scrap), 0).getFrameID();
        }
        catch (Exception ex)
        {
            Session.logIgnoredException(ex);
            return null;
        }
    }

    /**
     * @return If the clipboard holds a page.
     */
    public boolean scrapIsPage()
    {
        return PageBase.getFrameID().equals(getScrapFrameID());
    }

    /**
     * @return If the clipboard holds a page object.
     */
    public boolean scrapIsObject()
    {
        return PageObject.getFrameID().equals(getScrapFrameID());
    }

    /**
     * @return If the clipboard holds a piece of a page picture copied with the paint tools.
     */
    private boolean scrapIsPaintImage()
    {
        return Paint_2.getImageID().equals(getScrapFrameID());
    }

    /**
     * @return If the clipboard holds a picture from another program.
     */
    private boolean scrapIsImage()
    {
        try
        {
            return getClipboard().getContents(null) != null
                    && Platform.scrapIsImage();
        }
        catch (Exception ex)
        {
            Session.logIgnoredException(ex);
            return false;
        }
    }

    /**
     * @return If the clipboard holds text.
     */
    private boolean scrapIsText()
    {
        return getClipboard().getContents(null) != null && Platform.scrapIsText();
    }

    /**
     * @return The text object with the keyboard focus on the visible page, or null.
     */
    private PageObject getTextFocus()
    {
        Page page = getVisiblePage();
        if (page == null)
            return null;
        PageObject obj = page.getFocusObject();
        if (obj != null && obj.getKind() == PageObjectInterface.oText)
            return obj;
        return null;
    }

    /**
     * @return If the selected objects are what the edit commands act on.
     */
    private boolean editsObjects()
    {
        return getTool() == 2 && getSelectedObjects().length > 0;
    }

    /**
     * @return If the paint selection on the background is what the edit commands act on.
     */
    private boolean editsImage()
    {
        Page page = getVisiblePage();
        return page != null && siteToPaintTool(getTool()) != -1 && page.canCopyImage();
    }

    /**
     * @return If Cut can act.
     */
    public boolean canCut()
    {
        return canCopy();
    }

    /**
     * @return If Copy can act: objects are selected, part of the page picture is selected, or
     *     text is selected in a text object.
     */
    public boolean canCopy()
    {
        if (editsObjects() || editsImage())
            return true;
        PageObject focus = getTextFocus();
        return focus != null && focus.canCopySelection();
    }

    /**
     * @return If Paste can act on what the clipboard holds.
     */
    public boolean canPaste()
    {
        if (getVisiblePage() == null)
            return false;
        checkScrap();
        if (scrapPage || scrapObject || scrapPaintImage || scrapImage)
            return true;
        if (scrapText)
            return getTextFocus() != null || isTypeTool();
        return false;
    }

    /**
     * @return If Paste as Object can act: the clipboard holds an object or a picture.
     */
    public boolean canPasteObject()
    {
        if (getVisiblePage() == null)
            return false;
        checkScrap();
        return scrapObject || scrapPaintImage || scrapImage;
    }

    /**
     * Finds out what the clipboard holds for canPaste and canPasteObject, which the menus ask at
     * every change. Asking the system clipboard can take long, so the answer is kept until the
     * clipboard changes or the program's window comes back to the front, after the user may have
     * copied something in another program.
     */
    private void checkScrap()
    {
        if (!scrapWatched)
        {
            Clipboard clipboard = getClipboard();
            if (clipboard instanceof WolfClipboard)
                ((WolfClipboard) clipboard).addScrapChangedListener(new ChangeListener()
                {
                    public void stateChanged(ChangeEvent e)
                    {
                        scrapKnown = false;
                    }
                });
            scrapWatched = true;
        }
        if (scrapFrame == null && getFrame() != null)
        {
            scrapFrame = getFrame();
            scrapFrame.addWindowListener(new WindowAdapter()
            {
                public void windowActivated(WindowEvent e)
                {
                    scrapKnown = false;
                }
            });
        }
        if (!scrapKnown)
        {
            String frameID = getScrapFrameID();
            scrapPage = PageBase.getFrameID().equals(frameID);
            scrapObject = PageObject.getFrameID().equals(frameID);
            scrapPaintImage = Paint_2.getImageID().equals(frameID);
            scrapImage = scrapIsImage();
            scrapText = scrapIsText();
            scrapKnown = true;
        }
    }

    /**
     * @return If the paint text tool is the current tool.
     */
    private boolean isTypeTool()
    {
        return siteToPaintTool(getTool()) == Paint_2.toolType;
    }

    /**
     * Copies the selection to the clipboard and deletes it.
     */
    public void cut() throws MyException
    {
        if (!canCut())
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        copy();
        clear();
    }

    /**
     * Copies the selected object, the selected part of the page picture or the selected text to
     * the clipboard.
     */
    public void copy() throws MyException
    {
        Page page = getVisiblePage();
        if (editsObjects())
            page.copy(getSelectedObjects()[0]);
        else if (editsImage())
            page.copyImage();
        else
        {
            PageObject focus = getTextFocus();
            if (focus != null && focus.canCopySelection())
                focus.copy();
            else
                Toolkit.getDefaultToolkit().beep();
        }
        checkMenus(false);
    }

    /**
     * Deletes the selected objects, the selected part of the page picture or the selected text.
     */
    public void clear() throws MyException
    {
        Page page = getVisiblePage();
        if (editsObjects())
        {
            PageObject[] objects = getSelectedObjects();
            unselect();
            for (int i = 0; i < objects.length; i++)
            {
                // A locked object stays on the page.
                if (objects[i].isLocked())
                    Toolkit.getDefaultToolkit().beep();
                else
                    page.clear(objects[i]);
            }
            getSitePane().repaint();
            setDirty(true);
            notifyPageChangeListeners();
        }
        else if (editsImage())
        {
            page.clearImage();
            setDirty(true);
            notifyPageChangeListeners();
        }
        else
        {
            PageObject focus = getTextFocus();
            if (focus != null)
                focus.clear();
            else
                Toolkit.getDefaultToolkit().beep();
        }
        checkMenus(false);
    }

    /**
     * Pastes what the clipboard holds: a page after the visible page, an object onto the page,
     * text into the text object being edited or the paint text tool, a picture into the page
     * picture.
     */
    public void paste() throws MyException
    {
        Page page = getVisiblePage();
        PageObject focus = getTextFocus();
        if (scrapIsPage())
            pastePage();
        else if (scrapIsObject())
            page.paste();
        else if (scrapIsPaintImage())
            pastePaintImage(page);
        else if (scrapIsImage())
        {
            Image image = Platform.getImageFromScrap(getClipboard().getContents(null));
            if (image == null)
                throw new MyException(null, MyException.nullImageScrap);
            page.getBackgroundComponent().pasteImage(image);
        }
        else if (scrapIsText() && focus != null)
            focus.paste();
        else if (scrapIsText() && isTypeTool())
            page.getBackgroundComponent().pasteText();
        else
            Toolkit.getDefaultToolkit().beep();
        checkMenus(false);
    }

    /**
     * Pastes a piece of page picture copied with the paint tools into the page picture.
     * 
     * @param page The page to paste onto.
     */
    private void pastePaintImage(Page page) throws MyException
    {
        try
        {
            ScrapInputFrame in = new ScrapInputFrame(new StringBuffer(getScrapString()), 0);
            page.getBackgroundComponent().pasteImage(in);
        }
        catch (ChecksumException ex)
        {
            throw new MyException(ex, MyException.badScrap);
        }
    }

    /**
     * Pastes the clipboard as an object of its own: an object as a new object on the page, a
     * picture as a new graphic.
     */
    public void pasteObject() throws MyException
    {
        Page page = getVisiblePage();
        if (scrapIsObject())
            page.paste();
        else if (scrapIsPaintImage())
        {
            try
            {
                // The frame holds the width, the height and the file of the pixels.
                ScrapInputFrame in = new ScrapInputFrame(
                        new StringBuffer(getScrapString()), 0);
                int width = in.readInt();
                int height = in.readInt();
                int[] pixels = Paint_2.readPixelArray(in.readString());
                pasteGraphic(page, Platform.createImage(width, height, pixels), width,
                        height);
            }
            catch (ChecksumException ex)
            {
                throw new MyException(ex, MyException.badScrap);
            }
        }
        else if (scrapIsImage())
        {
            Image image = Platform.getImageFromScrap(getClipboard().getContents(null));
            if (image == null)
                throw new MyException(null, MyException.nullImageScrap);
            pasteGraphic(page, image, image.getWidth(null), image.getHeight(null));
        }
        else
            Toolkit.getDefaultToolkit().beep();
        checkMenus(false);
    }

    /**
     * Adds a graphic showing the picture in the middle of the page.
     * 
     * @param page The page to add the graphic to.
     * @param image The picture.
     * @param width The picture's width.
     * @param height The picture's height.
     */
    private void pasteGraphic(Page page, Image image, int width, int height)
            throws MyException
    {
        // The graphic keeps its picture as a file, which needs the picture's size at once.
        Image picture = Platform.createImage(getSitePane(), width, height);
        picture.getGraphics().drawImage(image, 0, 0, null);
        PageObject obj = new PageObject(this, getSitePane(), page, PageObjectInterface.oGraphic);
        PageGraphic graphic = new PageGraphic(this, getSitePane(), obj);
        obj.setObject(graphic, true);
        setNewObject(obj);
        try
        {
            graphic.init(page.getUntitledName(),
                    Math.max(0, (getProjectWidth() - width) / 2),
                    Math.max(0, (getProjectHeight() - height) / 2), width, height, false, true);
            graphic.setNormalImage(picture);
            page.addPageObject(obj);
        }
        finally
        {
            setNewObject(null);
        }
        setDirty(true);
        notifyPageChangeListeners();
        if (getTool() == 2)
            select(obj, false);
    }

    // ---------------------------------------------------------------------------------------
    // New objects and the drag tool

    /**
     * Starts making a new object on the visible page. Buttons (1) and text objects (2) are drawn
     * with the drag tool; a graphic (5) is made from the pictures chosen in its editor.
     * 
     * @param kind The kind of object.
     */
    public void newObject(int kind) throws MyException
    {
        Page page = getVisiblePage();
        if (kind == PageObjectInterface.oGraphic)
        {
            newGraphic(page);
            return;
        }
        DragTool.create(this, page, kind);
        setTool(18);
    }

    /**
     * Makes a new graphic: its editor opens at once, and the graphic is placed in the middle of
     * the page at the size of its picture.
     * 
     * @param page The page to add the graphic to.
     */
    private void newGraphic(Page page) throws MyException
    {
        PageObject obj = new PageObject(this, getSitePane(), page, PageObjectInterface.oGraphic);
        PageGraphic graphic = new PageGraphic(this, getSitePane(), obj);
        obj.setObject(graphic, true);
        setNewObject(obj);
        try
        {
            graphic.init(page.getUntitledName(), getProjectWidth() / 2,
                    getProjectHeight() / 2, 10, 10, true, true);
            if (graphic.created())
            {
                graphic.setLocation(Math.max(0, (getProjectWidth() - graphic.getWidth()) / 2),
                        Math.max(0, (getProjectHeight() - graphic.getHeight()) / 2));
                page.addPageObject(obj);
                setDirty(true);
                notifyPageChangeListeners();
            }
            else
                obj.removeYourself(true);
        }
        finally
        {
            setNewObject(null);
        }
        getSitePane().repaint();
    }

    /**
     * Notes the object being made, or null once it is made.
     * 
     * @param obj The object being made.
     */
    public void setNewObject(PageObject obj)
    {
        newObject = obj;
    }

    /**
     * @return The cursor shown over the page while drawing a new object.
     */
    public Cursor getDragCreateCursor()
    {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    /**
     * Gives the drag settings their defaults the first time they are read.
     */
    private void checkDragSettings()
    {
        if (!dragSettingsSet)
        {
            dragSettingsSet = true;
            dragButtonShape = PageButtonBase.shSquare;
            dragBorder = true;
            noTitle = false;
            dragEdit = true;
        }
    }

    /**
     * @return The shape of buttons drawn with the drag tool: 1 rounded, 2 square, 3 outline,
     *     4 lasso, 5 flood, 6 oval, 7 polygon.
     */
    public int getDragButtonShape()
    {
        checkDragSettings();
        return dragButtonShape;
    }

    /**
     * @param shape The shape of buttons drawn with the drag tool.
     */
    public void setDragButtonShape(int shape)
    {
        checkDragSettings();
        dragButtonShape = shape;
    }

    /**
     * @return If buttons drawn with the drag tool show their borders.
     */
    public boolean getDragBorder()
    {
        checkDragSettings();
        return dragBorder;
    }

    /**
     * @param border If buttons drawn with the drag tool show their borders.
     */
    public void setDragBorder(boolean border)
    {
        checkDragSettings();
        dragBorder = border;
    }

    /**
     * @return If buttons drawn with the drag tool start with a blank title.
     */
    public boolean getNoTitle()
    {
        checkDragSettings();
        return noTitle;
    }

    /**
     * @param blank If buttons drawn with the drag tool start with a blank title.
     */
    public void setNoTitle(boolean blank)
    {
        checkDragSettings();
        noTitle = blank;
    }

    /**
     * @return If a new object's editor opens as soon as it has been drawn.
     */
    public boolean getDragEdit()
    {
        checkDragSettings();
        return dragEdit;
    }

    /**
     * @param edit If a new object's editor opens as soon as it has been drawn.
     */
    public void setDragEdit(boolean edit)
    {
        checkDragSettings();
        dragEdit = edit;
    }

    /**
     * Whether to open the editor of an object just drawn. Holding the option key while drawing
     * does the opposite of the setting.
     * 
     * @param e The event that finished the drawing; may be null.
     * @return If the editor opens.
     */
    public boolean getDragEdit(MouseEvent e)
    {
        boolean option = e != null && Platform.isOptionKey(e.getModifiers());
        return getDragEdit() != option;
    }

    /**
     * Adds a listener told when another page becomes the visible page.
     * 
     * @param listener The listener.
     */
    public void addVisiblePageChangeListener(ChangeListener listener)
    {
        if (visiblePageChangeListeners == null)
        {
            visiblePageChangeListeners = new Vector();
            lastVisiblePage = getVisiblePage();
            // Moves to another page fire the page change listeners, and removing the visible page
            // fires the add/remove listeners; either may leave another page visible.
            ChangeListener watcher = new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    checkVisiblePage();
                }
            };
            addPageChangeListener(watcher);
            addPageAddRemoveListener(watcher);
        }
        visiblePageChangeListeners.addElement(listener);
    }

    /**
     * Tells the visible page listeners if the visible page has changed.
     */
    private void checkVisiblePage()
    {
        Page page = getVisiblePage();
        if (page != lastVisiblePage)
        {
            lastVisiblePage = page;
            ChangeEvent event = new ChangeEvent(this);
            for (int i = 0; i < visiblePageChangeListeners.size(); i++)
                ((ChangeListener) visiblePageChangeListeners.elementAt(i))
                        .stateChanged(event);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Selection and fonts

    /**
     * Selects the frontmost object at a point of the visible page.
     * 
     * @param x The x coordinate on the page.
     * @param y The y coordinate on the page.
     * @param add If the object is added to the objects already selected.
     */
    public void select(int x, int y, boolean add) throws MyException
    {
        Page page = getVisiblePage();
        PageObject obj = page == null ? null : page.findPageObject(x, y);
        if (obj != null)
            select(obj, add);
        else if (!add)
            unselect();
    }

    /**
     * Takes the font attributes of the object just selected, for the Font menu.
     * 
     * @param attributes The object's font attributes.
     */
    public void updateFontAttributes(SimpleAttributeSet attributes)
    {
        fontAttributes = attributes == null ? null : new SimpleAttributeSet(attributes);
        checkMenus(false);
    }

    /**
     * @return The font attributes of the object last selected, or null.
     */
    public SimpleAttributeSet getFontAttributes()
    {
        return fontAttributes;
    }

    // ---------------------------------------------------------------------------------------
    // Spelling

    /**
     * Checks the spelling of the objects, or of every object in the project. Text objects and
     * object names are checked as the spelling options say; a misspelling opens the spelling
     * dialog.
     * 
     * @param objects The objects to check, or null for the whole project.
     */
    public void checkSpelling(PageObject[] objects) throws MyException
    {
        Local.Language lang = Local.getCurrentLanguage();
        int flags = SpellingChecker.getFlags();
        boolean found = false;
        spellingCancelled = false;
        try
        {
            SpellingChecker checker = new SpellingChecker(lang.language, lang.country);
            if (objects == null)
            {
                // Whole project, page by page, back to front.
                for (int p = 0; p < getPageCount() && !spellingCancelled; p++)
                {
                    Page page = getPage(p);
                    for (int i = 0; i < page.getObjectCount() && !spellingCancelled; i++)
                        found |= checkSpelling(checker, lang, flags,
                                page.findPageObjectByIndex(i));
                }
            }
            else
            {
                for (int i = 0; i < objects.length && !spellingCancelled; i++)
                    found |= checkSpelling(checker, lang, flags, objects[i]);
            }
        }
        catch (SpellingException se)
        {
            throw new MyException(se, se.toString());
        }
        catch (FileNotFoundException fe)
        {
            throw new MyException(fe, MyException.dictionaryNotFound);
        }
        catch (IOException ie)
        {
            throw new MyException(ie, MyException.cantReadDictionary);
        }
        if (!found)
        {
            String[] options = { Local.get("dlgAllOKButton") };
            Utils.showDialogPause();
            JOptionPane.showOptionDialog(getSitePane(), Local.get("dlgSpellNoErrorMsg"),
                    Local.get("dlgSpellNoErrorTitle"), JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        }
    }

    /**
     * Checks one object's text and name.
     * 
     * @return If a misspelling was found.
     */
    private boolean checkSpelling(SpellingChecker checker, Local.Language lang, int flags,
            PageObject obj) throws SpellingException, IOException, MyException
    {
        int kind = obj.getKind();
        boolean found = false;
        if (kind == PageObjectInterface.oText && (flags & SpellingChecker.f_TextItems) != 0)
        {
            String text = obj.getText();
            String corrected = checkSpelling(checker, lang, obj, text);
            if (corrected != null)
            {
                found = true;
                if (!corrected.equals(text))
                    replaceText(obj, text, corrected);
            }
        }
        if ((kind == PageObjectInterface.oButton || kind == PageObjectInterface.oText
                || kind == PageObjectInterface.oGraphic) && (flags & SpellingChecker.f_Names) != 0
                && !spellingCancelled)
        {
            String name = obj.getName();
            String corrected = checkSpelling(checker, lang, obj, name);
            if (corrected != null)
            {
                found = true;
                if (!corrected.equals(name))
                {
                    obj.setName(corrected);
                    setDirty(true);
                }
            }
        }
        return found;
    }

    /**
     * Checks a piece of text and, if it has a misspelling, shows the object's page and opens the
     * spelling dialog on the text.
     * 
     * @return The corrected text, or null if the text has no misspelling.
     */
    private String checkSpelling(SpellingChecker checker, Local.Language lang,
            PageObject obj, String text) throws SpellingException, IOException, MyException
    {
        if (text == null || text.length() == 0)
            return null;
        checker.setText(text);
        if (!checker.hasErrors())
            return null;
        if (obj.getPage() != getVisiblePage())
            gotoPageByIndex(getPageNumber(obj.getPage()) - 1);
        // The dialog names the object selected.
        if (getTool() == 2)
            select(obj, false);
        SpellingDialog dialog = new SpellingDialog(lang.language, lang.country, text, false,
                false);
        Utils.setLocationRelativeTo(dialog, getSitePane());
        Utils.showDialogPause();
        dialog.show();
        // A cancelled check keeps the changes made so far and checks nothing more.
        if (dialog.isCancelled())
            spellingCancelled = true;
        return dialog.getString();
    }

    /**
     * Replaces only the part of a text object's text that differs, so the styles of the rest of
     * the text stay.
     */
    private void replaceText(PageObject obj, String text, String corrected)
    {
        int start = 0;
        int max = Math.min(text.length(), corrected.length());
        while (start < max && text.charAt(start) == corrected.charAt(start))
            start++;
        int end = text.length();
        int newEnd = corrected.length();
        while (end > start && newEnd > start
                && text.charAt(end - 1) == corrected.charAt(newEnd - 1))
        {
            end--;
            newEnd--;
        }
        obj.setSelection(start, end);
        ((PageText) obj.getObject()).replaceSelection(corrected.substring(start, newEnd), true);
        setDirty(true);
        notifyPageChangeListeners();
    }

    // ---------------------------------------------------------------------------------------
    // Progress

    /**
     * Runs the work on the event dispatch thread, at once when already there.
     */
    private static void onEventThread(Runnable work)
    {
        if (SwingUtilities.isEventDispatchThread())
            work.run();
        else
            SwingUtilities.invokeLater(work);
    }

    /**
     * Opens the progress dialog. It doesn't block; the work goes on while it shows.
     * 
     * @param title The dialog's title.
     * @param showMessage If the dialog shows a message line.
     * @param showBar If the dialog shows a progress bar.
     */
    public void progressOpen(final String title, final boolean showMessage,
            final boolean showBar)
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                if (progress != null)
                    progress.dispose();
                progress = new ProgressDialog(getFrame(), title, showMessage, showBar);
                progress.setLocationRelativeTo(getFrame());
                progress.setVisible(true);
            }
        });
    }

    /**
     * @param range The value at which the progress bar is full.
     */
    public void progressSetRange(final int range)
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                if (progress != null)
                    progress.bar.setMaximum(range);
            }
        });
    }

    /**
     * @param message The message the progress dialog shows.
     */
    public void progressSetMessage(final String message)
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                if (progress != null)
                    progress.message.setText(message);
            }
        });
    }

    /**
     * @param value How far the work has gone, up to the range.
     */
    public void progressSetProgress(final int value)
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                if (progress != null)
                    progress.bar.setValue(value);
            }
        });
    }

    /**
     * Closes the progress dialog, if one is open.
     */
    public void progressClose()
    {
        onEventThread(new Runnable()
        {
            public void run()
            {
                if (progress != null)
                {
                    progress.setVisible(false);
                    progress.dispose();
                    progress = null;
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Saving

    /**
     * @return The project's name for the frame title: its file name, or the untitled name.
     */
    public String getTitle()
    {
        URL url = getURL();
        if (url != null)
        {
            String name = FileNames.getName(url);
            if (name != null && name.length() > 0)
            {
                try
                {
                    return URLDecoder.decode(name, "UTF-8");
                }
                catch (Exception ex)
                {
                    return name;
                }
            }
        }
        return Local.get("mscUntitledProjectName");
    }

    /**
     * Gives the save options their defaults the first time they are read: a project opened from
     * a single file is saved as a single file, and media are saved as the preferences say.
     */
    private void checkSaveOptions()
    {
        if (!saveOptionsSet)
        {
            saveOptionsSet = true;
            singleFile = getZipFile() != null;
            saveMedia = WolfBase.getSaveAllMedia();
            cleanMedia = false;
        }
    }

    /**
     * Saves the project where it was opened or last saved; an untitled project asks for a file.
     * 
     * @return True if saved, false if the user cancelled.
     */
    public boolean save() throws MyException
    {
        URL url = getURL();
        if (url != null && "ftp".equals(url.getProtocol()))
        {
            writeFTP(new FTPFile(url.toString()));
            return true;
        }
        File file = getFile();
        if (file == null)
            return saveAs();
        write(file);
        return true;
    }

    /**
     * Asks for a file and saves the project there.
     * 
     * @return True if saved, false if the user cancelled.
     */
    public boolean saveAs() throws MyException
    {
        File file = getFile();
        String name = file != null ? file.getName() : getTitle() + FileType.prjExtension;
        file = chooseSaveFile(Local.get("dlgSaveTitle"), name, true);
        if (file == null)
            return false;
        if (!file.getName().toLowerCase().endsWith(FileType.prjExtension))
            file = new File(file.getPath() + FileType.prjExtension);
        if (!confirmReplace(file))
            return false;
        write(file);
        return true;
    }

    /**
     * Asks for a file on an FTP server and saves the project there as a single file.
     * 
     * @return True if saved, false if the user cancelled.
     */
    public boolean saveAsFTP() throws MyException
    {
        FTPFileChooser chooser = new FTPFileChooser(getFileDialogFrame());
        chooser.addChoosableFileFilter(FilterFactory.getFTPProjectFileFilter());
        Utils.showDialogPause();
        // Only a return value of 2 counts as a chosen destination.
        if (chooser.showSaveDialog(getSitePane()) != FTPFileChooser.APPROVE_OPTION)
            return false;
        FTPFile file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(FileType.prjExtension))
            file = new FTPFile(file.getPath() + FileType.prjExtension);
        writeFTP(file);
        return true;
    }

    /**
     * Writes the project to a local file with the current save options, then makes that file
     * the project's place.
     * 
     * @param file The project file.
     */
    private void write(File file) throws MyException
    {
        checkSaveOptions();
        verifyMedia();
        waitCursor();
        try
        {
            writeProject(file, singleFile, saveMedia);
            saved(file.toURI().toURL());
            if (cleanMedia && !singleFile)
                cleanMediaFolder();
        }
        catch (IOException ie)
        {
            throw new MyException(ie, MyException.cantWriteTo, file.toString());
        }
        finally
        {
            normalCursor();
        }
    }

    /**
     * Writes the project as a single file onto the FTP server, then makes that file the
     * project's place.
     * 
     * @param file The project file on the server.
     */
    private void writeFTP(FTPFile file) throws MyException
    {
        verifyMedia();
        waitCursor();
        try
        {
            // A project on a server has no media folder beside it.
            writeProject(file, true, true);
            saved(file.toURL());
        }
        catch (IOException ie)
        {
            throw new MyException(ie, MyException.cantWriteTo, file.toString());
        }
        finally
        {
            normalCursor();
        }
    }

    /**
     * Looks for every media file before a save, if the preferences ask for it; the user can find
     * or drop the missing ones.
     */
    private void verifyMedia() throws MyException
    {
        if (!WolfBase.isMediaVerifiedOnLoadAndSave())
            return;
        VerifyMedia verify = new VerifyMedia(this);
        try
        {
            verify.initComponents();
        }
        catch (Exception ex)
        {
            throw new MyException(ex, MyException.oom);
        }
        verify.verify(false);
    }

    /**
     * Makes the URL the project's place after a save.
     */
    private void saved(URL url)
    {
        setURL(url);
        setDirty(false);
        if (WolfBase.getApplet() != null)
            WolfBase.getApplet().addRecent(url);
        checkMenus(false);
    }

    /**
     * Deletes the files in the project's media folder that no page and no project action uses.
     * Folders in it, such as the page pictures, are kept.
     */
    private void cleanMediaFolder()
    {
        File[] files = new File(getMediaFolderName()).listFiles();
        if (files == null)
            return;
        for (int f = 0; f < files.length; f++)
        {
            if (files[f].isDirectory())
                continue;
            // Media are named by their path or by their URL, with or without escapes.
            String name = FileNames.getRelativePath(this, files[f]);
            String urlName = name;
            try
            {
                urlName = FileNames.getRelativePath(this, files[f].toURI().toURL());
            }
            catch (IOException ie)
            {
                Session.logIgnoredException(ie);
            }
            if (!isMediaFileInUse(name) && !isMediaFileInUse(urlName))
                files[f].delete();
        }
    }

    /**
     * @param name A media file's name relative to the project.
     * @return If a page or a project action uses the file.
     */
    private boolean isMediaFileInUse(String name)
    {
        if (getSiteActions() != null && getSiteActions().isMediaFileInUse(name))
            return true;
        for (int p = 0; p < getPageCount(); p++)
            if (getPage(p).isMediaFileInUse(name))
                return true;
        return false;
    }

    /**
     * Shows the Save Options dialog and keeps its choices.
     */
    public void saveOptions()
    {
        checkSaveOptions();
        SaveOptions dialog = new SaveOptions(this);
        dialog.initComponents();
        Utils.setLocationRelativeTo(dialog, getSitePane());
        Utils.showDialogPause();
        dialog.setVisible(true);
        if (dialog.getButton() == SaveOptions.b_OK)
        {
            singleFile = dialog.singleFileBox.isSelected();
            saveMedia = dialog.saveMediaBox.isSelected();
            cleanMedia = dialog.cleanMediaBox.isSelected();
            // Saving pictures as JPEG is part of the project itself.
            if (dialog.saveAsJPEGBox.isSelected() != getSaveAsJPEG())
            {
                setSaveAsJPEG(dialog.saveAsJPEGBox.isSelected());
                setDirty(true);
            }
            checkMenus(false);
        }
    }

    /**
     * Asks for a file to save to.
     * 
     * @param title The dialog's title.
     * @param name The name first offered.
     * @param project If the project filter is shown.
     * @return The file, or null if cancelled.
     */
    private File chooseSaveFile(String title, String name, boolean project)
    {
        Frame frame = getFileDialogFrame();
        File file = null;
        if (Platform.useSwingFileDialogs())
        {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(title);
            if (project)
                chooser.setFileFilter(FilterFactory.getProjectFileFilter());
            File current = getFile();
            if (current != null)
                chooser.setCurrentDirectory(current.getParentFile());
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), name));
            Utils.addNewFolderListener(chooser);
            Utils.setReadOnlyFolders(true);
            Utils.showDialogPause();
            if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION)
                file = chooser.getSelectedFile();
            Utils.setReadOnlyFolders(false);
        }
        else
        {
            FileDialog chooser = new FileDialog(frame, title, FileDialog.SAVE);
            chooser.setFile(name);
            chooser.setVisible(true);
            Utils.showDialogPause();
            if (chooser.getFile() != null)
                file = new File(FileNames.concatPath(chooser.getDirectory(), chooser.getFile()));
        }
        return file;
    }

    /**
     * Asks before an existing file is replaced; the Mac's own dialog has asked already.
     * 
     * @return If the file may be written.
     */
    private boolean confirmReplace(File file)
    {
        if (Platform.getOS() == Platform.osOSX || !Platform.useSwingFileDialogs() || !file.exists())
            return true;
        String[] options = { Local.get("dlgAllYesButton"), Local.get("dlgAllNoButton") };
        Utils.showDialogPause();
        int option = JOptionPane.showOptionDialog(getFileDialogFrame(),
                Local.get("dlgAllSaveReplaceMsg", file.getName()),
                Local.get("dlgAllSaveReplaceTitle"), JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        return option == 0;
    }

    // ---------------------------------------------------------------------------------------
    // Storyboard

    /**
     * Shows the storyboard: a picture of every page, which can be dragged into another order,
     * and a page to go to.
     */
    public void storyboard() throws MyException
    {
        Storyboard dialog = new Storyboard(this);
        dialog.initComponents();
        Utils.setLocationRelativeTo(dialog, getSitePane());
        Utils.showDialogPause();
        dialog.setVisible(true);
        if (dialog.gotoIndex >= 0)
            gotoPageByIndex(dialog.gotoIndex);
        checkMenus(false);
    }

    // ---------------------------------------------------------------------------------------
    // Printing and exporting

    /**
     * Shows the page setup dialog for printing.
     */
    public void pageSetup()
    {
        Platform.pageSetup();
    }

    /**
     * Prints the visible page.
     */
    public void printPage() throws MyException
    {
        printPages(new int[] { getPageNumber(getVisiblePage()) - 1 });
    }

    /**
     * Prints every page of the project, one page a sheet.
     */
    public void printProject() throws MyException
    {
        int[] pages = new int[getPageCount()];
        for (int i = 0; i < pages.length; i++)
            pages[i] = i;
        printPages(pages);
    }

    /**
     * Prints the text selected in a text object, or else each selected object on a sheet of its
     * own.
     */
    public void printSelection() throws MyException
    {
        PageObject focus = getTextFocus();
        if (focus != null && focus.canCopySelection())
        {
            focus.printSelection();
            return;
        }
        final PageObject[] objects = getSelectedObjects();
        if (objects.length == 0)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        Platform.print(getSitePane(), new Printable()
        {
            public int print(Graphics g, PageFormat format, int pageIndex)
            {
                if (pageIndex >= objects.length)
                    return NO_SUCH_PAGE;
                objects[pageIndex].print(g, format);
                return PAGE_EXISTS;
            }
        }, getTitle());
    }

    /**
     * Draws the pages on a worker thread, then prints them, each scaled to fit a sheet.
     * 
     * @param pages The indexes of the pages to print.
     */
    private void printPages(final int[] pages)
    {
        final Image[] images = new Image[pages.length];
        unselect();
        progressOpen(Local.get("dlgProgressPrintingTitle"), true, true);
        progressSetRange(pages.length);
        SwingWorker worker = new SwingWorker()
        {
            public Object construct()
            {
                try
                {
                    for (int i = 0; i < pages.length; i++)
                    {
                        progressSetMessage(Local.get("dlgProgressRendering",
                                Integer.toString(pages[i] + 1)));
                        images[i] = getPageImage(pages[i]);
                        progressSetProgress(i + 1);
                    }
                }
                finally
                {
                    progressClose();
                }
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            Platform.print(getSitePane(), new PagePrinter(images), getTitle());
                        }
                        catch (MyException me)
                        {
                            me.reportError(getSitePane());
                        }
                        for (int i = 0; i < images.length; i++)
                            images[i].flush();
                    }
                });
                return null;
            }
        };
        worker.start();
    }

    /**
     * Saves the visible page, or every page, as JPEG pictures. All pages go into a chosen
     * folder, named from dlgExportPageName with their page numbers.
     * 
     * @param allPages If every page is saved.
     */
    public void exportPageImages(boolean allPages) throws MyException
    {
        final int[] pages;
        final File[] files;
        if (allPages)
        {
            File folder = null;
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(Local.get("dlgExportPagesTitle"));
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            Utils.addNewFolderListener(chooser);
            Utils.showDialogPause();
            if (chooser.showSaveDialog(getFileDialogFrame()) == JFileChooser.APPROVE_OPTION)
                folder = chooser.getSelectedFile();
            if (folder == null)
                return;
            folder.mkdirs();
            pages = new int[getPageCount()];
            files = new File[pages.length];
            for (int i = 0; i < pages.length; i++)
            {
                pages[i] = i;
                files[i] = new File(folder, Local.get("dlgExportPageName",
                        Integer.toString(i + 1)));
            }
        }
        else
        {
            int index = getPageNumber(getVisiblePage()) - 1;
            File file = chooseSaveFile(Local.get("dlgExportPageTitle"),
                    Local.get("dlgExportPageName", Integer.toString(index + 1)), false);
            if (file == null || !confirmReplace(file))
                return;
            pages = new int[] { index };
            files = new File[] { file };
        }
        unselect();
        progressOpen(Local.get("dlgProgressSaveImagesTitle"), true, true);
        progressSetRange(pages.length);
        SwingWorker worker = new SwingWorker()
        {
            public Object construct()
            {
                int i = 0;
                try
                {
                    for (i = 0; i < pages.length; i++)
                    {
                        progressSetMessage(Local.get("dlgProgressSaveImages",
                                Integer.toString(pages[i] + 1)));
                        Image image = getPageImage(pages[i]);
                        WolfImage.writeImageJPEG(image, null, files[i], null,
                                WolfImage.NORMALQUALITY);
                        image.flush();
                        progressSetProgress(i + 1);
                    }
                }
                catch (IOException ie)
                {
                    MyException.reportError(ie, getSitePane(), MyException.cantWriteTo,
                            files[i].toString());
                }
                catch (MyException me)
                {
                    me.reportError(getSitePane());
                }
                finally
                {
                    progressClose();
                }
                return null;
            }
        };
        worker.start();
    }

    // ---------------------------------------------------------------------------------------
    // Nested classes

    /**
     * Prints page pictures, one a sheet, scaled down to fit the printable area and centred.
     */
    static class PagePrinter implements Printable
    {
        private Image[] images;

        PagePrinter(Image[] images)
        {
            this.images = images;
        }

        public int print(Graphics g, PageFormat format, int pageIndex)
        {
            if (pageIndex >= images.length)
                return NO_SUCH_PAGE;
            Image image = images[pageIndex];
            int width = image.getWidth(null);
            int height = image.getHeight(null);
            // Scaled down only; a page smaller than the sheet prints at its own size.
            double scale = Math.min(1.0, Math.min(format.getImageableWidth() / width,
                    format.getImageableHeight() / height));
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(format.getImageableX()
                    + (format.getImageableWidth() - width * scale) / 2,
                    format.getImageableY()
                    + (format.getImageableHeight() - height * scale) / 2);
            g2.scale(scale, scale);
            g2.drawImage(image, 0, 0, null);
            return PAGE_EXISTS;
        }
    }

    /**
     * The progress dialog: a message line and a progress bar. It doesn't block, and closing it
     * is left to progressClose.
     */
    static class ProgressDialog extends DialogTracker
    {
        final private static long serialVersionUID = 42;

        final JLabel message = new JLabel(" ");

        final JProgressBar bar = new JProgressBar();

        ProgressDialog(Frame frame, String title, boolean showMessage, boolean showBar)
        {
            super(frame, false);
            setTitle(title);
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            message.setPreferredSize(new Dimension(300, 20));
            bar.setPreferredSize(new Dimension(300, 16));
            JPanel mainPanel = new JPanel();
            mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            mainPanel.setLayout(new BorderLayout(5, 5));
            if (showMessage)
                mainPanel.add(message, BorderLayout.NORTH);
            if (showBar)
                mainPanel.add(bar, BorderLayout.CENTER);
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            pack();
        }
    }

    /**
     * The Save Options dialog: one file, pictures as JPEG, media saved with the project, unused
     * media removed.
     */
    static class SaveOptions extends DialogTracker
    {
        final private static long serialVersionUID = 42;

        /** Cancel button ID */
        public static final int b_Cancel = 1;

        /** OK button ID */
        public static final int b_OK = 2;

        private int exitButton = b_Cancel;

        private SiteDevelopment site;

        final JCheckBox singleFileBox = new JCheckBox();

        final JCheckBox saveAsJPEGBox = new JCheckBox();

        final JCheckBox saveMediaBox = new JCheckBox();

        final JCheckBox cleanMediaBox = new JCheckBox();

        SaveOptions(SiteDevelopment site)
        {
            super(site.getFrame(), true);
            this.site = site;
        }

        int getButton()
        {
            return exitButton;
        }

        void initComponents()
        {
            singleFileBox.setText(Local.get("dlgSaveOptionsSingleFileCheckBox"));
            singleFileBox.setToolTipText(Local.get("dlgSaveOptionsSingleFileToolTip"));
            singleFileBox.setSelected(site.singleFile);
            saveAsJPEGBox.setText(Local.get("dlgSaveOptionsSaveAsJPGCheckBox"));
            saveAsJPEGBox.setToolTipText(Local.get("dlgSaveOptionsSaveAsJPGToolTIp"));
            saveAsJPEGBox.setSelected(site.getSaveAsJPEG());
            saveMediaBox.setText(Local.get("dlgSaveOptionsSaveMediaCheckBox"));
            saveMediaBox.setToolTipText(Local.get("dlgSaveOptionsSaveMediaToolTIp"));
            saveMediaBox.setSelected(site.saveMedia);
            cleanMediaBox.setText(Local.get("dlgSaveOptionsCleanMediaCheckBox"));
            cleanMediaBox.setToolTipText(Local.get("dlgSaveOptionsCleanMediaToolTip"));
            cleanMediaBox.setSelected(site.cleanMedia);
            // A single file holds only the media its pages use, so there is no folder to clean.
            cleanMediaBox.setEnabled(!site.singleFile);
            singleFileBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    cleanMediaBox.setEnabled(!singleFileBox.isSelected());
                }
            });

            JPanel mainPanel = new JPanel();
            mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            mainPanel.setLayout(new GridLayout(4, 1, 0, 5));
            mainPanel.add(singleFileBox);
            mainPanel.add(saveAsJPEGBox);
            mainPanel.add(saveMediaBox);
            mainPanel.add(cleanMediaBox);

            JButton cancel = new JButton();
            cancel.setText(Local.get("dlgAllCancelButton"));
            cancel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    cancelActionPerformed(e);
                }
            });

            JButton OK = new JButton();
            OK.setText(Local.get("dlgAllOKButton"));
            OK.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    OKActionPerformed(e);
                }
            });
            sameSize(OK, cancel);

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
            buttonPanel.add(cancel);
            buttonPanel.add(OK);

            setTitle(Local.get("dlgPrefs3TabSaveOptions"));
            getContentPane().setLayout(new BorderLayout(5, 5));
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    cancelActionPerformed(null);
                }
            });

            pack();
            pack();

            ActionListener cancelKeyListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    cancelActionPerformed(e);
                }
            };
            Platform.setStandardBindings(this, OK, cancelKeyListener);
        }

        void cancelActionPerformed(ActionEvent e)
        {
            setVisible(false);
            dispose();
            Platform.restoreMenuHotkeys();
        }

        void OKActionPerformed(ActionEvent e)
        {
            exitButton = b_OK;
            setVisible(false);
            dispose();
            Platform.restoreMenuHotkeys();
        }
    }

    /**
     * Gives both components the larger preferred width and height.
     */
    static void sameSize(JComponent c1, JComponent c2)
    {
        int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
        int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
        Dimension size = new Dimension(width, height);
        c1.setPreferredSize(size);
        c2.setPreferredSize(size);
    }

    /**
     * The storyboard: a table of page pictures. Dragging a picture onto another place moves its
     * page there; Go To, a double click or Enter closes the storyboard and shows the selected
     * page.
     */
    static class Storyboard extends DialogTracker
    {
        final private static long serialVersionUID = 42;

        private SiteDevelopment site;

        private ThumbnailTable table = new ThumbnailTable();

        /** One cell a page, in page order. */
        private Vector cells = new Vector();

        private int thumbWidth;

        private int thumbHeight;

        /** The index of the cell where a drag started, or -1. */
        private int dragStart = -1;

        /** The page to show once the storyboard closes, or -1. */
        int gotoIndex = -1;

        /** Set when the storyboard closes, so the picture loader stops. */
        private boolean closed;

        Storyboard(SiteDevelopment site)
        {
            super(site.getFrame(), true);
            this.site = site;
        }

        void initComponents() throws MyException
        {
            thumbWidth = STORYBOARD_WIDTH;
            thumbHeight = Math.max(1, STORYBOARD_WIDTH * site.getProjectHeight()
                    / Math.max(1, site.getProjectWidth()));
            for (int i = 0; i < site.getPageCount(); i++)
            {
                JLabel cell = new JLabel(new BlankIcon(thumbWidth, thumbHeight));
                cell.putClientProperty(Page.class, site.getPage(i));
                cell.setHorizontalTextPosition(SwingConstants.CENTER);
                cell.setVerticalTextPosition(SwingConstants.BOTTOM);
                cell.setBorder(BorderFactory.createLineBorder(Color.lightGray, 2));
                cells.addElement(cell);
            }
            fillTable();
            table.setSelectedIndex(site.getPageNumber(site.getVisiblePage()) - 1);
            showSelection();
            table.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // The table has taken the press as its selection already.
                    dragStart = table.getIndex(e.getPoint());
                    showSelection();
                }

                public void mouseReleased(MouseEvent e)
                {
                    int index = table.getIndex(e.getPoint());
                    if (dragStart >= 0 && index >= 0 && index != dragStart)
                        movePage(dragStart, index);
                    dragStart = -1;
                }

                public void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() > 1 && table.getSelectedIndex() >= 0)
                        gotoActionPerformed(null);
                }
            });

            JScrollPane scroller = new JScrollPane(table);
            scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            JLabel sample = (JLabel) cells.elementAt(0);
            Dimension cellSize = sample.getPreferredSize();
            int columns = Math.min(4, cells.size());
            int rows = Math.min(3, (cells.size() + columns - 1) / columns);
            scroller.setPreferredSize(new Dimension(columns * (cellSize.width + 10)
                    + scroller.getVerticalScrollBar().getPreferredSize().width + 4,
                    rows * (cellSize.height + 10) + 4));

            JButton close = new JButton();
            close.setText(Local.get("dlgStoryboardCloseButton"));
            close.setToolTipText(Local.get("dlgStoryboardCloseToolTip"));
            close.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    closeActionPerformed(e);
                }
            });

            JButton go = new JButton();
            go.setText(Local.get("dlgStoryboardGotoButton"));
            go.setToolTipText(Local.get("dlgStoryboardGotoToolTip"));
            go.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    gotoActionPerformed(e);
                }
            });
            sameSize(go, close);

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
            buttonPanel.add(close);
            buttonPanel.add(go);

            setTitle(Local.get("dlgStoryboardTitle"));
            getContentPane().setLayout(new BorderLayout(5, 5));
            getContentPane().add(scroller, BorderLayout.CENTER);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            // The arrow keys move the selection.
            bindKey(KeyEvent.VK_LEFT, new Runnable()
            {
                public void run() { table.moveSelectionLeft(); showSelection(); }
            });
            bindKey(KeyEvent.VK_RIGHT, new Runnable()
            {
                public void run() { table.moveSelectionRight(); showSelection(); }
            });
            bindKey(KeyEvent.VK_UP, new Runnable()
            {
                public void run() { table.moveSelectionUp(); showSelection(); }
            });
            bindKey(KeyEvent.VK_DOWN, new Runnable()
            {
                public void run() { table.moveSelectionDown(); showSelection(); }
            });

            addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    closeActionPerformed(null);
                }
            });

            pack();
            pack();

            ActionListener cancelKeyListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    closeActionPerformed(e);
                }
            };
            Platform.setStandardBindings(this, go, cancelKeyListener);

            loadPictures();
        }

        /**
         * Binds a key of the dialog to the work.
         */
        private void bindKey(int key, final Runnable work)
        {
            String name = "storyboard" + key;
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(key, 0), name);
            getRootPane().getActionMap().put(name, new AbstractAction()
            {
                final private static long serialVersionUID = 42;

                public void actionPerformed(ActionEvent e)
                {
                    work.run();
                }
            });
        }

        /**
         * Puts the cells into the table in page order, numbered.
         */
        private void fillTable()
        {
            for (int i = 0; i < cells.size(); i++)
            {
                JLabel cell = (JLabel) cells.elementAt(i);
                cell.setText(Integer.toString(i + 1));
                cell.setSize(cell.getPreferredSize());
                table.setValueAt(cell, i);
            }
        }

        /**
         * Frames the selected cell; the table itself doesn't mark it.
         */
        private void showSelection()
        {
            for (int i = 0; i < cells.size(); i++)
            {
                JLabel cell = (JLabel) cells.elementAt(i);
                Color color = i == table.getSelectedIndex() ? Color.darkGray : Color.lightGray;
                cell.setBorder(BorderFactory.createLineBorder(color, 2));
            }
        }

        /**
         * Draws the page pictures on a worker thread, since a page is drawn on the event thread
         * while the worker waits.
         */
        private void loadPictures()
        {
            final Vector pages = new Vector();
            for (int i = 0; i < cells.size(); i++)
                pages.addElement(cells.elementAt(i));
            SwingWorker worker = new SwingWorker()
            {
                public Object construct()
                {
                    for (int i = 0; i < pages.size() && !closed; i++)
                    {
                        final JLabel cell = (JLabel) pages.elementAt(i);
                        Page page = (Page) cell.getClientProperty(Page.class);
                        try
                        {
                            final Image image = site.getThumbnailManager().getThumbnail(
                                    page.getID(), thumbWidth, thumbHeight);
                            if (image != null)
                            {
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        cell.setIcon(new ImageIcon(image));
                                    }
                                });
                            }
                        }
                        catch (MyException me)
                        {
                            Session.logIgnoredException(me);
                        }
                    }
                    return null;
                }
            };
            worker.start();
        }

        /**
         * Moves a page and its cell.
         */
        private void movePage(int from, int to)
        {
            try
            {
                site.reorderPage(from, to);
                Object cell = cells.elementAt(from);
                cells.removeElementAt(from);
                cells.insertElementAt(cell, to);
                fillTable();
                table.setSelectedIndex(to);
                showSelection();
            }
            catch (MyException me)
            {
                me.reportError(this);
            }
        }

        void closeActionPerformed(ActionEvent e)
        {
            closed = true;
            setVisible(false);
            dispose();
            Platform.restoreMenuHotkeys();
        }

        void gotoActionPerformed(ActionEvent e)
        {
            gotoIndex = table.getSelectedIndex();
            closeActionPerformed(e);
        }
    }

    /**
     * An empty grey frame shown until a page picture is drawn.
     */
    static class BlankIcon implements Icon
    {
        private int width;

        private int height;

        BlankIcon(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        public int getIconWidth()
        {
            return width;
        }

        public int getIconHeight()
        {
            return height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            g.setColor(Color.white);
            g.fillRect(x, y, width, height);
            g.setColor(Color.lightGray);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

    /**
     * This undoable keeps track of a page that has been added or deleted.
     */
    protected static class UndoAddRemovePage extends AbstractUndoableIDEdit
    {
        /**
         * Serialization version.
         */
        final private static long serialVersionUID = 42;

        /** The page in question. */
        private Page page;

        /** The page's index while it is in the site. */
        private int pageIndex;

        /** If the page is in the site now. */
        private boolean inSite;

        /** If the edit added the page (true) or deleted it (false). */
        final private boolean added;

        /**
         * Create a new undoable add or delete of a page.
         * 
         * @param site The governing site
         * @param page The page
         * @param index The page's index in the site
         * @param added If it was added (true) or deleted (false)
         */
        public UndoAddRemovePage(SiteDevelopment site, Page page, int index, boolean added)
        {
            super(site);
            this.page = page;
            pageIndex = index;
            this.added = added;
            inSite = added;
        }

        /**
         * The action is in use while the deleted page is held here.
         * 
         * @param action The action in question.
         * @return If the page held here uses it.
         */
        public boolean actionUsed(SiteAction action)
        {
            return !inSite && page.isActionUsed(action);
        }

        /**
         * Takes the page out of the site or puts it back.
         */
        public void exchangeState() throws MyException
        {
            SiteDevelopment s = (SiteDevelopment) site;
            s.unselect();
            s.blockUndo();
            try
            {
                if (inSite)
                {
                    page.leavingPage();
                    s.removePage(pageIndex);
                }
                else
                {
                    s.addPage(page, pageIndex);
                    s.gotoPageByIndex(pageIndex);
                }
            }
            finally
            {
                s.allowUndo();
            }
            inSite = !inSite;
            s.setDirty(true);
            super.exchangeState();
        }

        /**
         * @return The name of what was done.
         */
        public String getPresentationName()
        {
            if (added)
                return Local.get("undoAddPage");
            return Local.get("undoRemovePage");
        }

        /**
         * The IDs of the deleted page stay in use while it is held here.
         * 
         * @param ID The ID in question.
         * @return If the page held here uses it.
         */
        public boolean idInUse(long ID)
        {
            return !inSite && page.isIDInUse(ID);
        }

        /**
         * Redo the add or delete.
         */
        public void redo()
        {
            try
            {
                Session.log(10, true, true, "  Redo UndoAddRemovePage.redo");
                exchangeState();
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
            super.redo();
        }

        /**
         * Undo the add or delete.
         */
        public void undo()
        {
            try
            {
                Session.log(10, true, true, "  Undo UndoAddRemovePage.undo");
                exchangeState();
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
            super.undo();
        }
    }

    /**
     * This undoable keeps track of a page moved to another place in the page order.
     */
    protected static class UndoPageMove extends AbstractUndoableWolfEdit
    {
        /**
         * Serialization version.
         */
        final private static long serialVersionUID = 42;

        /** The index the page moved from. */
        private int startIndex;

        /** The index the page moved to. */
        private int endIndex;

        /**
         * Create a new undoable page move.
         * 
         * @param site The governing site
         * @param startIndex The page's index before the move
         * @param endIndex The page's index after the move
         */
        public UndoPageMove(SiteDevelopment site, int startIndex, int endIndex)
        {
            super(site);
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        /**
         * Move the page back and swap the indexes, so the next exchange reverses this one.
         */
        public void exchangeState() throws MyException
        {
            site.blockUndo();
            try
            {
                ((SiteDevelopment) site).movePage(endIndex, startIndex);
            }
            finally
            {
                site.allowUndo();
            }
            int t = startIndex;
            startIndex = endIndex;
            endIndex = t;
            site.setDirty(true);
            super.exchangeState();
        }

        /**
         * @return The name of what was done.
         */
        public String getPresentationName()
        {
            return Local.get("undoPageMove");
        }

        /**
         * Redo the move.
         */
        public void redo()
        {
            try
            {
                Session.log(10, true, true, "  Redo UndoPageMove.redo");
                exchangeState();
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
            super.redo();
        }

        /**
         * Undo the move.
         */
        public void undo()
        {
            try
            {
                Session.log(10, true, true, "  Undo UndoPageMove.undo");
                exchangeState();
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
            super.undo();
        }
    }
}
