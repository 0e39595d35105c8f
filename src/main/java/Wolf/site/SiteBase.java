package Wolf.site;

import BriteRia.VerifyMedia;

import Paint.Paint_2;

import Wolf.Main;
import Wolf.WolfBase;
import Wolf.actions.SoundAction;
import Wolf.actions.TransitionAction;
import Wolf.io.ByteInputFrame;
import Wolf.io.Cache;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessByteStream;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.io.ftp.FTPFile;
import Wolf.io.ftp.FileFactory;
import Wolf.pageObjects.AbstractUndoableIDEdit;
import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.pageObjects.EventListener;
import Wolf.pageObjects.GroupSelection;
import Wolf.pageObjects.PageBackground;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.pageObjects.PageSelection;
import Wolf.pageObjects.SelectionInterface;
import Wolf.scraps.WolfClipboard;
import Wolf.transitions.TransitionInterface;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.WolfColorPalette;

import basic.language.CompilerException;
import basic.mbinterface.MBSiteObject;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import edu.stanford.ejalbert.BrowserLauncher;

import localization.Local;
import localization.LocalizationKeys;

/**
 * A project: its pages in order, the pane that shows the visible page, the project actions and
 * the register of every action, the tools, the selection, the undo history (the site is the
 * UndoManager every edit is added to) and the project file. The pages and the site-level frames
 * are read and written here, so the file format lives in one place.
 *
 * <p>A project file is one frame tagged "mbPR" holding, in order: "vers" (format version), "size"
 * (width, height), "pclr" (presentation colour), "jpeg" (save pictures as JPEG, 0 or 1), "load"
 * (load method), "idct" (the next ID to try), every "actn" frame (all actions come before any
 * page, since pages find their actions by ID), the project actions as an "lsnr" frame, the
 * "page" frames in page order and the "tnal" thumbnails. A single file is a zip whose entry
 * FileNames.zipProjectName holds that frame, with the media under "projectmedia/"; otherwise the
 * media sit in the folder "&lt;name&gt;media" beside the project file.
 */
public abstract class SiteBase extends UndoManager implements LocalizationKeys
{
    /**
     * Serialization version.
     */
    final private static long serialVersionUID = 42;

    /** The tag of the frame that holds a whole project (also its Mac file type). */
    private static final String projectFrameID = "mbPR";

    /** The version of the project frames this class writes. */
    private static final int fileVersion = 1;

    /**
     * The sizes offered by Welcome and ProjectOptions, in the order of their
     * dlgProjectOptionsSize1Label to dlgProjectOptionsSize7Label entries.
     */
    private static final Dimension[] standardSizes = { new Dimension(320, 240),
            new Dimension(480, 360), new Dimension(640, 480), new Dimension(800, 600),
            new Dimension(1024, 768), new Dimension(1280, 800), new Dimension(1280, 1024) };

    /** The index in standardSizes of a new project's size. */
    private static final int defaultSize = 2;

    /** The sample texts of the text previews; null until the preferences give them. */
    private static Vector sampleTexts;

    /** 0 shows the sample texts in turn, 1 one at random, 2 the one at sampleIndex. */
    private static int sampleMode;

    private static int sampleIndex;

    /** The next sample text shown in turn. */
    private static int nextSample;

    private static Random random = new Random();

    /** Used when no applet holds a clipboard, e.g. when a project is used on its own. */
    private static WolfClipboard ownClipboard;

    /** Used when no applet holds a cache. */
    private static Cache ownCache;

    /** The applet that shows this project; may be null. */
    protected WolfBase applet;

    /** The pages in page order. */
    protected Vector pages = new Vector();

    /** The page shown in the site pane, or null before the project starts. */
    protected Page visiblePage;

    /** IDs of the pages left, newest last, for backPage. */
    private Vector backHistory = new Vector();

    /** IDs of the pages backPage left, newest last, for forwardPage. */
    private Vector forwardHistory = new Vector();

    /** The component the visible page's objects are added to. */
    private SitePane sitePane;

    /** Laid over the page while a transition plays. */
    private TransitionPane transitionPane;

    /** The transition playing, or null. */
    private TransitionInterface runningTransition;

    /** Tells when the transition playing is over. */
    private ActionListener transitionDone;

    private int projectWidth;
    private int projectHeight;

    /** The small pictures of the pages, for the storyboard; kept in the project file. */
    private ThumbnailManager thumbnails;

    /** Every action of the project, found by ID while pages are read. */
    private Vector actions = new Vector();

    /** The project's own actions, run by a click on any object. */
    private EventListener siteActions;

    /** Sounds started by actions, stopped with the page or the project. */
    private Vector soundActions = new Vector();

    /** The next ID to try. */
    private long nextID = 1;
    private Object idLock = new Object();

    private boolean timerActionsEnabled = true;
    private boolean clickActionsEnabled = true;
    private boolean hypertextActionsEnabled = true;

    /** 1 browse, 2 arrow, 4 to 17 paint (siteToPaintTool), 18 drag-create. */
    private int tool = 1;

    /** Shows a single selected object. */
    private PageSelection pageSelection;

    /** Shows several selected objects. */
    private GroupSelection groupSelection;

    /** pageSelection or groupSelection while something is selected, else null. */
    private SelectionInterface selection;

    /** The object being made by the drag tool or a paste; null otherwise. */
    protected PageObject newObject;

    /** The drawing parameters for new objects, taken from the object last selected. */
    private Font objectDefaultFont;
    private Color objectFillColor = Color.white;
    private Color objectLineColor = Color.black;
    private Color textFillColor = Color.white;
    private Color textLineColor = Color.black;
    private Font textFont;

    /**
     * Undo gate, as in PageBase: edits are recorded only while it is negative. The constructor's
     * allowUndo brings it to -1; blockUndo adds one and allowUndo takes one off, never below -1.
     */
    private int undoCount = 0;

    private boolean dirty;

    /** Nonzero while waitCursor calls outnumber normalCursor calls. */
    private int waitCount;
    private Object cursorLock = new Object();

    private boolean presentationMode;
    private boolean menuBarShowing = true;
    private Color presentationColor = Color.black;

    private boolean saveAsJPEG;

    /** 1 loads every object's images when the project is read; 0 loads them on first use. */
    private int loadMethod;

    /** Where the project was opened or last saved; null while untitled. */
    private URL projectURL;
    private File projectFile;

    /** The file being written by writeProject; its media folder is the media folder meanwhile. */
    private File savingFile;

    /** The zip holding the project and its media, or null when the media are in a folder. */
    private ZipInput zipFile;

    private WolfColorPalette palette = new WolfColorPalette(5);

    private Vector pageChangeListeners = new Vector();
    private Vector pageAddRemoveListeners = new Vector();
    private Vector toolChangeListeners = new Vector();

    /**
     * Creates the parts every project has: the site pane, the project actions and the thumbnails.
     * 
     * @param applet The applet that shows the project; may be null
     * @param width The project width
     * @param height The project height
     * @param setup If the project actions are new; false when they are read
     */
    private SiteBase(WolfBase applet, int width, int height, boolean setup)
    {
        this.applet = applet;
        projectWidth = width;
        projectHeight = height;
        sitePane = new SitePane();
        transitionPane = new TransitionPane();
        siteActions = new EventListener(SiteAction.PROJECT, this, null, null, null, sitePane,
                setup);
        thumbnails = new ThumbnailManager(this);
    }

    /**
     * Creates a new, untitled project with one blank page. The page is shown by start().
     * 
     * @param applet The applet that shows the project; may be null
     * @param width The project width
     * @param height The project height
     */
    public SiteBase(WolfBase applet, int width, int height) throws MyException
    {
        this(applet, width, height, true);
        pages.addElement(createPage());
        // Undo is enabled only once the project is made, so making it leaves nothing to undo.
        allowUndo();
    }

    /**
     * Opens a saved project: a project file beside its media folder, or a single zipped file.
     * On success the progress dialog opened here stays open; the opener closes it after showing
     * the project.
     * 
     * @param applet The applet that shows the project; may be null
     * @param project A file: URL or an ftp: URL of the project
     * @throws MyException The project could not be read
     */
    public SiteBase(WolfBase applet, URL project) throws MyException
    {
        this(applet, getDefaultProjectWidth(), getDefaultProjectHeight(), false);
        readProject(project);
        allowUndo();
    }

    // ---------------------------------------------------------------------------------------
    // Project size, defaults and the hooks of the editing side

    /**
     * @return The sizes a project can be made in; index 7 of the size menus is "custom".
     */
    public static Dimension[] getStandardProjectSizes()
    {
        Dimension[] sizes = new Dimension[standardSizes.length];
        for (int i = 0; i < sizes.length; i++)
            sizes[i] = new Dimension(standardSizes[i]);
        return sizes;
    }

    /**
     * @return The width of a new project.
     */
    public static int getDefaultProjectWidth()
    {
        return standardSizes[defaultSize].width;
    }

    /**
     * @return The height of a new project.
     */
    public static int getDefaultProjectHeight()
    {
        return standardSizes[defaultSize].height;
    }

    public int getProjectWidth()
    {
        return projectWidth;
    }

    public int getProjectHeight()
    {
        return projectHeight;
    }

    /**
     * Changes the size of every page; objects spilling past the new edges move back onto the
     * page.
     * 
     * @param width The new width
     * @param height The new height
     */
    public void setProjectSize(int width, int height) throws MyException
    {
        if (width == projectWidth && height == projectHeight)
            return;
        projectWidth = width;
        projectHeight = height;
        for (int i = 0; i < pages.size(); i++)
            ((Page) pages.elementAt(i)).setProjectSize(width, height);
        sitePane.setSize(width, height);
        sitePane.revalidate();
        sitePane.repaint();
        setDirty(true);
        notifyPageChangeListeners();
        checkMenus(false);
    }

    /**
     * Saves the project where it was opened or last saved.
     * 
     * @return True if saved, false if the user cancelled
     */
    public abstract boolean save() throws MyException;

    /**
     * Opens the progress dialog of a long job.
     * 
     * @param title The dialog's title
     * @param showMessage If the dialog shows a message line
     * @param showBar If the dialog shows a progress bar
     */
    public abstract void progressOpen(String title, boolean showMessage, boolean showBar);

    /**
     * @param range The value at which the progress bar is full
     */
    public abstract void progressSetRange(int range);

    /**
     * @param message The message the progress dialog shows
     */
    public abstract void progressSetMessage(String message);

    /**
     * @param value How far the job has gone, up to the range
     */
    public abstract void progressSetProgress(int value);

    /**
     * Closes the progress dialog, if one is open.
     */
    public abstract void progressClose();

    // ---------------------------------------------------------------------------------------
    // Pages

    /**
     * @return A new blank page of the project size with a new ID and name, not yet in the site
     *     and not in the pane.
     */
    public Page createPage() throws MyException
    {
        Page page = new Page(this, null, true);
        // Loading and letting go of the new background's picture leaves it a solid colour, so the
        // page can be written before it is ever shown.
        PageBackground background = page.getBackgroundComponent();
        background.loadMedia(false);
        background.flushMedia();
        return page;
    }

    public int getPageCount()
    {
        return pages.size();
    }

    /**
     * @param index The page's index, from 0
     * @return The page, or null if there is none at that index
     */
    public Page getPage(int index)
    {
        if (index < 0 || index >= pages.size())
            return null;
        return (Page) pages.elementAt(index);
    }

    /**
     * @param pageID The page's ID
     * @return The page, or null if no page has the ID
     */
    public Page getPageByID(long pageID)
    {
        for (int i = 0; i < pages.size(); i++)
        {
            Page page = (Page) pages.elementAt(i);
            if (page.getID() == pageID)
                return page;
        }
        return null;
    }

    /**
     * @param name The page's name
     * @param checkCase If the case of the letters matters
     * @return The first page with the name, or null
     */
    public Page getPageByName(String name, boolean checkCase) throws MyException
    {
        for (int i = 0; i < pages.size(); i++)
        {
            Page page = (Page) pages.elementAt(i);
            String pageName = page.getName();
            if (pageName != null
                    && (checkCase ? pageName.equals(name) : pageName.equalsIgnoreCase(name)))
                return page;
        }
        return null;
    }

    /**
     * @param page A page of the project
     * @return Its page number, from 1; 0 if the page is not in the project
     */
    public int getPageNumber(PageBase page)
    {
        return pages.indexOf(page) + 1;
    }

    /**
     * @return The page shown in the site pane.
     */
    public Page getVisiblePage()
    {
        return visiblePage;
    }

    /**
     * Puts a page into the page order. The visible page stays; nothing is recorded for undo.
     * 
     * @param page The page, not yet in the site
     * @param index Its index, from 0
     */
    public void addPage(Page page, int index) throws MyException
    {
        index = Math.max(0, Math.min(index, pages.size()));
        pages.insertElementAt(page, index);
        notifyPageAddRemoveListeners();
    }

    /**
     * Takes a page out of the page order. If it is the visible page, a neighbour is shown first.
     * Nothing is recorded for undo.
     * 
     * @param index The page's index, from 0
     */
    public void removePage(int index) throws MyException
    {
        Page page = getPage(index);
        if (page == null)
            return;
        if (page == visiblePage)
        {
            Page neighbour = getPage(index + 1 < pages.size() ? index + 1 : index - 1);
            if (neighbour != null)
                showPage(neighbour, null, false);
            else
                hidePage();
        }
        pages.removeElementAt(index);
        notifyPageAddRemoveListeners();
        checkMenus(false);
    }

    /**
     * Moves a page to another place in the page order. Nothing is recorded for undo.
     * 
     * @param from The page's index
     * @param to The index it moves to
     */
    public void movePage(int from, int to) throws MyException
    {
        Page page = getPage(from);
        if (page == null || from == to)
            return;
        pages.removeElementAt(from);
        pages.insertElementAt(page, Math.max(0, Math.min(to, pages.size())));
        notifyPageAddRemoveListeners();
        checkMenus(false);
    }

    /**
     * Deletes a page; the last page of a project stays.
     * 
     * @param index The page's index, from 0
     */
    public void clearPage(int index) throws MyException
    {
        Page page = getPage(index);
        if (page == null)
            return;
        if (pages.size() <= 1)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if (page == visiblePage)
        {
            unselect();
            page.leavingPage();
        }
        removePage(index);
        setDirty(true);
    }

    /**
     * Draws a page at the project size. Works for any page, on any thread.
     * 
     * @param index The page's index, from 0
     * @return The picture of the page, or null if there is no such page
     */
    public Image getPageImage(int index)
    {
        final Page page = getPage(index);
        if (page == null)
            return null;
        final Image[] image = new Image[1];
        try
        {
            runOnEventThread(new Work()
            {
                public void run() throws MyException
                {
                    if (page == visiblePage)
                        image[0] = paintPane();
                    else
                        image[0] = paintPage(page);
                }
            });
        }
        catch (MyException me)
        {
            Session.logIgnoredException(me);
        }
        return image[0];
    }

    /**
     * @param page A page of the project
     * @return The transition an object of any page plays when it moves to that page, or null
     */
    public TransitionAction getTransitionTo(Page page)
    {
        int toIndex = pages.indexOf(page);
        for (int i = 0; i < pages.size(); i++)
        {
            TransitionAction transition = ((Page) pages.elementAt(i)).getTransitionTo(page,
                    toIndex, i);
            if (transition != null)
                return transition;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Objects of the visible page

    /**
     * @param page A page index, or -1 for the visible page
     * @param itemID The object's ID
     * @return The object, or null
     */
    public PageObject findPageObject(int page, long itemID)
    {
        Page p = page == -1 ? visiblePage : getPage(page);
        if (p == null)
            return null;
        return p.findPageObject(itemID);
    }

    /**
     * @param pageID A page ID, or -1 for the visible page
     * @param kind The object kind, or -1 for any
     * @param name The object's name
     * @return The object, or null
     */
    public PageObject findPageObject(long pageID, int kind, String name)
    {
        return findPageObject(pageID, kind, name, true);
    }

    /**
     * @param pageID A page ID, or -1 for the visible page
     * @param kind The object kind, or -1 for any
     * @param name The object's name
     * @param checkCase If the case of the letters matters
     * @return The object, or null
     */
    public PageObject findPageObject(long pageID, int kind, String name, boolean checkCase)
    {
        Page p = pageID == -1 ? visiblePage : getPageByID(pageID);
        if (p == null)
            return null;
        return p.findPageObject(kind, name, checkCase);
    }

    /**
     * @param page A page index, or -1 for the visible page
     * @param itemID The ID the object had before it was pasted
     * @return The object, or null
     */
    public PageObject findPageObjectByOldID(int page, long itemID)
    {
        Page p = page == -1 ? visiblePage : getPage(page);
        if (p == null)
            return null;
        return p.findPageObjectByOldID(itemID);
    }

    /**
     * @param kind The kind of objects; 0 for buttons, text and graphics
     * @return The visible page's objects of that kind, frontmost first
     */
    public PageObject[] getItems(int kind)
    {
        if (visiblePage == null)
            return new PageObject[0];
        return visiblePage.getItems(kind);
    }

    /**
     * @param kind The kind of objects; 0 for buttons, text and graphics
     * @return The names of the visible page's objects of that kind, frontmost first
     */
    public String[] getItemNames(int kind)
    {
        if (visiblePage == null)
            return new String[0];
        return visiblePage.getItemNames(kind);
    }

    /**
     * @return The object being made, or null
     */
    public PageObject getNewObject()
    {
        return newObject;
    }

    /**
     * Moves a component back onto the page where it spills past an edge.
     * 
     * @param comp The component of an object or of the selection
     */
    public void forceOnPage(JComponent comp)
    {
        int x = comp.getX();
        int y = comp.getY();
        if (x + comp.getWidth() > projectWidth)
            x = projectWidth - comp.getWidth();
        if (y + comp.getHeight() > projectHeight)
            y = projectHeight - comp.getHeight();
        x = Math.max(0, x);
        y = Math.max(0, y);
        if (x != comp.getX() || y != comp.getY())
            comp.setLocation(x, y);
    }

    // ---------------------------------------------------------------------------------------
    // Moving between pages

    /**
     * Starts the project: shows its first page and, with the browse tool, starts its actions.
     */
    public void start() throws MyException
    {
        if (visiblePage == null && pages.size() > 0)
            showPage(getPage(0), null, false);
        if (tool == 1)
            siteActions.start();
    }

    public void firstPage(TransitionInterface transition) throws MyException
    {
        firstPage(transition, true);
    }

    /**
     * @param transition Played between the pages; may be null
     * @param remember If the page left is kept for backPage
     */
    public void firstPage(TransitionInterface transition, boolean remember)
            throws MyException
    {
        showPage(getPage(0), transition, remember);
    }

    public void lastPage(TransitionInterface transition) throws MyException
    {
        lastPage(transition, true);
    }

    /**
     * @param transition Played between the pages; may be null
     * @param remember If the page left is kept for backPage
     */
    public void lastPage(TransitionInterface transition, boolean remember)
            throws MyException
    {
        showPage(getPage(pages.size() - 1), transition, remember);
    }

    public void nextPage(TransitionInterface transition) throws MyException
    {
        nextPage(transition, true);
    }

    /**
     * Shows the next page; the last page is followed by the first.
     * 
     * @param transition Played between the pages; may be null
     * @param remember If the page left is kept for backPage
     */
    public void nextPage(TransitionInterface transition, boolean remember)
            throws MyException
    {
        int index = pages.indexOf(visiblePage) + 1;
        if (index >= pages.size())
            index = 0;
        showPage(getPage(index), transition, remember);
    }

    public void previousPage(TransitionInterface transition) throws MyException
    {
        previousPage(transition, true);
    }

    /**
     * Shows the previous page; the first page is preceded by the last.
     * 
     * @param transition Played between the pages; may be null
     * @param remember If the page left is kept for backPage
     */
    public void previousPage(TransitionInterface transition, boolean remember)
            throws MyException
    {
        int index = pages.indexOf(visiblePage) - 1;
        if (index < 0)
            index = pages.size() - 1;
        showPage(getPage(index), transition, remember);
    }

    /**
     * Shows the page shown before the visible one. Pages deleted since are skipped.
     * 
     * @param transition Played between the pages; may be null
     */
    public void backPage(TransitionInterface transition) throws MyException
    {
        while (backHistory.size() > 0)
        {
            Long pageID = (Long) backHistory.lastElement();
            backHistory.removeElementAt(backHistory.size() - 1);
            Page page = getPageByID(pageID.longValue());
            if (page != null && page != visiblePage)
            {
                if (visiblePage != null)
                    forwardHistory.addElement(new Long(visiblePage.getID()));
                showPage(page, transition, false);
                return;
            }
        }
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Shows again the page that backPage left.
     * 
     * @param transition Played between the pages; may be null
     */
    public void forwardPage(TransitionInterface transition) throws MyException
    {
        while (forwardHistory.size() > 0)
        {
            Long pageID = (Long) forwardHistory.lastElement();
            forwardHistory.removeElementAt(forwardHistory.size() - 1);
            Page page = getPageByID(pageID.longValue());
            if (page != null && page != visiblePage)
            {
                if (visiblePage != null)
                    backHistory.addElement(new Long(visiblePage.getID()));
                showPage(page, transition, false);
                return;
            }
        }
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * @param pageID The ID of the page to show
     * @param transition Played between the pages; may be null
     */
    public void gotoPageByID(long pageID, TransitionInterface transition) throws MyException
    {
        Page page = getPageByID(pageID);
        if (page == null)
            throw new MyException(null, Local.get("errE3"));
        showPage(page, transition, true);
    }

    /**
     * @param index The index of the page to show, from 0
     */
    public void gotoPageByIndex(int index) throws MyException
    {
        Page page = getPage(index);
        if (page == null)
            throw new MyException(null, Local.get("errE16"));
        showPage(page, null, true);
    }

    /**
     * Opens another project in place of this one.
     * 
     * @param project The other project's URL
     * @param askToSave If the changes to this project may be saved first
     * @param keepTool If the other project starts with this project's tool; else it is browsed
     */
    public void gotoProject(URL project, boolean askToSave, boolean keepTool)
            throws MyException
    {
        final WolfBase wolf = applet != null ? applet : WolfBase.getApplet();
        if (wolf == null || project == null)
            return;
        if (askToSave && !checkForSave(true))
            return;
        final int newTool = keepTool ? tool : 1;
        final boolean presentation = isPresentationMode();
        stopSiteActions();
        final Site site = new Site(wolf, project);
        try
        {
            runOnEventThread(new Work()
            {
                public void run() throws MyException
                {
                    wolf.setSite(site, presentation);
                    wolf.startSite();
                    site.setTool(newTool);
                }
            });
        }
        finally
        {
            site.progressClose();
        }
    }

    /**
     * Opens a web page in the browser.
     * 
     * @param url The page
     */
    public void openWebPage(URL url) throws MyException
    {
        if (url == null)
            return;
        setToolTipInfo(Local.get("mscOpeningWebPage"));
        try
        {
            WolfBase wolf = applet != null ? applet : WolfBase.getApplet();
            if (WolfBase.isApplet() && wolf != null)
                wolf.getAppletContext().showDocument(url, Local.get("mscWebPageTitle"));
            else
            {
                String name = url.toString();
                // The launcher is given a plain path for a file.
                if ("file".equals(FileNames.getProtocol(name)))
                    name = FileNames.stripProtocol(name);
                BrowserLauncher.openURL(name);
            }
        }
        catch (Exception ex)
        {
            throw new MyException(ex, MyException.cantLaunch, url.toString());
        }
        finally
        {
            setToolTipInfo("");
        }
    }

    /**
     * Ends the program, asking first about unsaved changes.
     */
    public void quit() throws MyException
    {
        WolfBase wolf = applet != null ? applet : WolfBase.getApplet();
        if (wolf != null)
            wolf.quit(false);
    }

    /**
     * Makes a page the visible page: the page left stops its actions and leaves the pane, the
     * page shown loads its media and, with the browse tool, starts. The transition, if any,
     * plays from a picture of the page left to a picture of the page shown.
     * 
     * @param page The page to show
     * @param transition Played between the pages; may be null
     * @param remember If the page left is kept for backPage
     */
    protected void showPage(final Page page, final TransitionInterface transition,
            boolean remember) throws MyException
    {
        if (page == null || page == visiblePage)
            return;
        if (remember && visiblePage != null)
        {
            backHistory.addElement(new Long(visiblePage.getID()));
            forwardHistory.removeAllElements();
        }
        runOnEventThread(new Work()
        {
            public void run() throws MyException
            {
                switchPage(page, transition);
            }
        });
        notifyPageChangeListeners();
        checkMenus(false);
    }

    /**
     * The work of showPage, on the event dispatch thread.
     */
    private void switchPage(Page page, TransitionInterface transition) throws MyException
    {
        stopTransition();
        Image fromImage = null;
        if (transition != null && visiblePage != null)
            fromImage = paintPane();
        leavePage();
        // The picture of the page left covers the pane while the next page is put together.
        if (fromImage != null)
        {
            transitionPane.setCover(fromImage);
            sitePane.add(transitionPane, 0);
        }
        visiblePage = page;
        page.addObjects(sitePane);
        page.loadMedia(tool == 1);
        page.showObjects();
        if (fromImage != null)
        {
            // The page's objects were added above the cover: it goes back on top.
            sitePane.setComponentZOrder(transitionPane, 0);
            transitionPane.setVisible(false);
            Image toImage = paintPane();
            transitionPane.setVisible(true);
            playTransition(transition, fromImage, toImage);
        }
        sitePane.repaint();
        if (tool == 1)
            page.start();
    }

    /**
     * Stops the visible page and takes it out of the pane.
     */
    private void leavePage() throws MyException
    {
        Page page = visiblePage;
        if (page == null)
            return;
        unselect();
        page.leavingPage();
        page.stopSiteActions();
        for (int i = 0; i < soundActions.size(); i++)
            ((SoundAction) soundActions.elementAt(i)).stopPageActions();
        page.removeObjects(true, null);
    }

    /**
     * Takes the visible page out of the pane, leaving no page visible.
     */
    private void hidePage() throws MyException
    {
        runOnEventThread(new Work()
        {
            public void run() throws MyException
            {
                stopTransition();
                leavePage();
                visiblePage = null;
                sitePane.repaint();
            }
        });
    }

    /**
     * Plays a transition over the site pane.
     */
    private void playTransition(final TransitionInterface transition, Image fromImage,
            Image toImage) throws MyException
    {
        runningTransition = transition;
        transitionPane.setCover(null);
        transitionDone = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                endTransition();
            }
        };
        transition.addDoneListener(transitionDone);
        try
        {
            transition.run(transitionPane, fromImage, toImage);
        }
        catch (MyException me)
        {
            endTransition();
            throw me;
        }
    }

    /**
     * Stops the transition playing, if any.
     */
    private void stopTransition()
    {
        if (runningTransition != null)
        {
            runningTransition.stop();
            endTransition();
        }
    }

    /**
     * Takes the transition's pane off the page once the transition is over.
     */
    private void endTransition()
    {
        if (runningTransition != null && transitionDone != null)
            runningTransition.removeDoneListener(transitionDone);
        runningTransition = null;
        transitionDone = null;
        transitionPane.setCover(null);
        if (transitionPane.getParent() != null)
        {
            sitePane.remove(transitionPane);
            sitePane.repaint();
        }
    }

    /**
     * Draws the site pane as it shows now, without text carets. Runs on the event dispatch
     * thread.
     */
    private Image paintPane()
    {
        Image image = Platform.createImage(sitePane, projectWidth, projectHeight);
        Graphics g = image.getGraphics();
        showCarets(visiblePage, false);
        try
        {
            sitePane.paint(g);
        }
        finally
        {
            showCarets(visiblePage, true);
            g.dispose();
        }
        return image;
    }

    /**
     * Draws a page that is not in the pane. Runs on the event dispatch thread.
     */
    private Image paintPage(Page page)
    {
        Image image = Platform.createImage(sitePane, projectWidth, projectHeight);
        Graphics g = image.getGraphics();
        showCarets(page, false);
        try
        {
            page.loadMedia(false);
            page.paint(g);
        }
        catch (MyException me)
        {
            Session.logIgnoredException(me);
        }
        finally
        {
            showCarets(page, true);
            g.dispose();
        }
        // A page that is not shown keeps only the media it keeps after being left.
        if (loadMethod != 1)
            page.flushMedia();
        return image;
    }

    private static void showCarets(Page page, boolean show)
    {
        if (page == null)
            return;
        for (int i = 0; i < page.pageObjects.size(); i++)
            ((PageObject) page.pageObjects.elementAt(i)).setShowCaret(show);
    }

    // ---------------------------------------------------------------------------------------
    // IDs and actions

    /**
     * @return An ID that no page, object, action or undoable edit of the project uses.
     */
    public long getID()
    {
        synchronized (idLock)
        {
            long id;
            do
            {
                id = nextID++;
            }
            while (isIDInUse(id));
            return id;
        }
    }

    /**
     * @param id An ID
     * @return If a page, an object, an action or an undoable edit uses it
     */
    private boolean isIDInUse(long id)
    {
        for (int i = 0; i < pages.size(); i++)
            if (((Page) pages.elementAt(i)).isIDInUse(id))
                return true;
        for (int i = 0; i < actions.size(); i++)
            if (((SiteAction) actions.elementAt(i)).isIDInUse(id))
                return true;
        return AbstractUndoableIDEdit.isIDInUse(id);
    }

    /**
     * Registers an action; one with the same ID takes the place of the one registered.
     * 
     * @param action The action
     */
    public void addAction(SiteAction action)
    {
        if (actions.contains(action))
            return;
        removeAction(action.getID());
        actions.addElement(action);
    }

    /**
     * Unregisters the actions with the ID.
     * 
     * @param id The action's ID
     */
    public void removeAction(long id)
    {
        for (int i = actions.size() - 1; i >= 0; i--)
            if (((SiteAction) actions.elementAt(i)).getID() == id)
                actions.removeElementAt(i);
    }

    /**
     * @param id An action's ID
     * @return The registered action, or null
     */
    public SiteAction findAction(Long id)
    {
        for (int i = 0; i < actions.size(); i++)
        {
            SiteAction action = (SiteAction) actions.elementAt(i);
            if (action.getID() == id.longValue())
                return action;
        }
        return null;
    }

    /**
     * Notes a sound that plays, so it stops with the page or the project.
     * 
     * @param action The sound's action
     */
    public void registerAction(SoundAction action)
    {
        if (!soundActions.contains(action))
            soundActions.addElement(action);
    }

    /**
     * @return The project's own actions.
     */
    public EventListener getSiteActions()
    {
        return siteActions;
    }

    /**
     * Puts new project actions in place, e.g. from ProjectOptions.
     * 
     * @param newActions Listener whose actions replace the project's
     */
    public void setSiteActions(EventListener newActions) throws MyException
    {
        siteActions.setActions(newActions.getActions(), sitePane);
        setDirty(true);
    }

    /**
     * @return The registered actions that a page, the project or an undoable edit uses.
     */
    public Vector getSiteActionsInUse()
    {
        return getActionsInUse(true);
    }

    /**
     * @param withUndo If actions used only by undoable edits count
     * @return The registered actions in use
     */
    private Vector getActionsInUse(boolean withUndo)
    {
        Vector used = new Vector();
        for (int i = 0; i < actions.size(); i++)
        {
            SiteAction action = (SiteAction) actions.elementAt(i);
            boolean inUse = siteActions.isActionUsed(action);
            for (int p = 0; !inUse && p < pages.size(); p++)
                inUse = ((Page) pages.elementAt(p)).isActionUsed(action);
            if (!inUse && withUndo)
                inUse = AbstractUndoableIDEdit.isActionUsed(action);
            if (inUse)
                used.addElement(action);
        }
        return used;
    }

    /**
     * @return The project object of the scripts.
     * @throws CompilerException The project's script could not be compiled
     */
    public MBSiteObject getSiteObject() throws CompilerException
    {
        return siteActions.getSiteObject(this);
    }

    public boolean getTimerActionsEnabled()
    {
        return timerActionsEnabled;
    }

    public void setTimerActionsEnabled(boolean enabled)
    {
        timerActionsEnabled = enabled;
        checkMenus(false);
    }

    public boolean getClickActionsEnabled()
    {
        return clickActionsEnabled;
    }

    public void setClickActionsEnabled(boolean enabled)
    {
        clickActionsEnabled = enabled;
        checkMenus(false);
    }

    public boolean getHypertextActionsEnabled()
    {
        return hypertextActionsEnabled;
    }

    public void setHypertextActionsEnabled(boolean enabled)
    {
        hypertextActionsEnabled = enabled;
        checkMenus(false);
    }

    /**
     * Stops every action running: those of the visible page, the project's and the sounds.
     */
    public void stopSiteActions() throws MyException
    {
        if (visiblePage != null)
            visiblePage.stopSiteActions();
        siteActions.stopSiteActions();
        for (int i = 0; i < soundActions.size(); i++)
            ((SoundAction) soundActions.elementAt(i)).stopSiteActions();
        soundActions.removeAllElements();
    }

    /**
     * Stops the scripts running.
     */
    public void stopScripts()
    {
        if (visiblePage != null)
            visiblePage.stopScripts();
        siteActions.stopScripts();
    }

    // ---------------------------------------------------------------------------------------
    // Tools

    public int getTool()
    {
        return tool;
    }

    public void setTool(int newTool) throws MyException
    {
        setTool(newTool, true);
    }

    /**
     * Changes the tool. Leaving the browse tool stops the actions; the arrow shows hidden
     * objects; a paint tool goes to the page's paint tools.
     * 
     * @param newTool 1 browse, 2 arrow, 4 to 17 paint, 18 drag-create
     * @param start If the actions start when the browse tool is chosen
     */
    public void setTool(int newTool, boolean start) throws MyException
    {
        if (newTool == tool)
            return;
        int oldTool = tool;
        Page page = visiblePage;
        if (page != null)
            page.flush(true);
        if (newTool != 2)
            unselect();
        if (oldTool == 1)
            stopSiteActions();
        tool = newTool;
        int paintTool = siteToPaintTool(newTool);
        if (paintTool != -1 && page != null && page.getBackgroundComponent() != null)
            page.getBackgroundComponent().getPaintTool().setTool(paintTool);
        if (page != null)
            page.showObjects();
        notifyToolChangeListeners();
        if (newTool == 1 && start)
        {
            if (page != null)
            {
                page.loadMedia(true);
                page.start();
            }
            siteActions.start();
        }
        sitePane.repaint();
        checkMenus(false);
    }

    /**
     * @param siteTool A site tool
     * @return The Paint_2 tool of a paint tool, or -1
     */
    public int siteToPaintTool(int siteTool)
    {
        switch (siteTool)
        {
        case 4:
            return Paint_2.toolBox;
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            // Brush, dropper, eraser, fill, lasso, line, oval, pencil, select, spray.
            return Paint_2.toolBrush + siteTool - 5;
        case 16:
            return Paint_2.toolType;
        case 17:
            return Paint_2.toolPolygon;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------
    // Selection

    /**
     * Selects an object. Adding an object already selected takes it out of the selection.
     * 
     * @param obj The object; null, or the page's background, takes everything out of the
     *            selection
     * @param add If the object is added to the objects already selected
     */
    public void select(PageObject obj, boolean add) throws MyException
    {
        if (obj == null || obj.getKind() == PageObjectInterface.oBackground)
        {
            if (!add)
                unselect();
            return;
        }
        if (!add || selection == null)
        {
            unselect();
            getPageSelection().select(obj);
            selection = pageSelection;
        }
        else if (selection == pageSelection)
        {
            PageObject[] selected = pageSelection.getSelections();
            if (selected.length == 0 || selected[0] == obj)
            {
                unselect();
                if (selected.length == 0)
                    select(obj, false);
                return;
            }
            pageSelection.unselect();
            GroupSelection group = getGroupSelection();
            group.addSelection(selected[0], visiblePage.indexOf(selected[0]));
            group.addSelection(obj, visiblePage.indexOf(obj));
            group.setVisible(true);
            selection = group;
        }
        else if (groupSelection.isSelected(obj))
        {
            groupSelection.removeSelection(obj);
            if (groupSelection.getSelections().length == 0)
                unselect();
        }
        else
            groupSelection.addSelection(obj, visiblePage.indexOf(obj));
        checkMenus(false);
    }

    /**
     * Selects the object a component belongs to.
     * 
     * @param comp The component of an object of the visible page
     * @param add If the object is added to the objects already selected
     */
    public void select(JComponent comp, boolean add) throws MyException
    {
        PageObject obj = visiblePage == null ? null : visiblePage.findPageObject(comp);
        if (obj != null)
            select(obj, add);
    }

    /**
     * Selects the objects a rectangle dragged on the page touches.
     * 
     * @param start Where the drag started
     * @param end Where it ended
     * @param add If the objects are added to the objects already selected
     */
    public void select(Point start, Point end, boolean add) throws MyException
    {
        if (!add)
            unselect();
        if (visiblePage == null)
            return;
        Rectangle area = new Rectangle(Math.min(start.x, end.x), Math.min(start.y, end.y),
                Math.abs(start.x - end.x), Math.abs(start.y - end.y));
        PageObject[] objects = visiblePage.getItems(0);
        // Back to front, the order the objects were put on the page.
        for (int i = objects.length - 1; i >= 0; i--)
        {
            if (area.intersects(objects[i].getRectangle())
                    && (selection == null || !selection.isSelected(objects[i])))
                select(objects[i], true);
        }
    }

    /**
     * Takes everything out of the selection.
     */
    public void unselect()
    {
        SelectionInterface current = selection;
        selection = null;
        if (current != null)
        {
            try
            {
                current.unselect();
            }
            catch (MyException me)
            {
                me.reportError(sitePane);
            }
            checkMenus(false);
        }
    }

    /**
     * @return The selected objects; empty, never null, when nothing is selected.
     */
    public PageObject[] getSelectedObjects()
    {
        if (selection == null)
            return new PageObject[0];
        return selection.getSelections();
    }

    /**
     * @return What shows the selection, or null when nothing is selected.
     */
    public SelectionInterface getSelectionObject()
    {
        return selection;
    }

    /**
     * @return The selection of one object. Its drag editor sizes the selection box through the
     *     PageObject that holds it.
     */
    private PageSelection getPageSelection() throws MyException
    {
        if (pageSelection == null)
        {
            PageObject owner = new PageObject(this, sitePane, null, 0);
            pageSelection = new PageSelection((SiteDevelopment) this, owner, sitePane);
            owner.setObject(pageSelection, false);
        }
        return pageSelection;
    }

    /**
     * @return The selection of several objects, held by a PageObject as getPageSelection's is.
     */
    private GroupSelection getGroupSelection() throws MyException
    {
        if (groupSelection == null)
        {
            PageObject owner = new PageObject(this, sitePane, null, 0);
            groupSelection = new GroupSelection(this, owner, sitePane);
            owner.setObject(groupSelection, false);
        }
        return groupSelection;
    }

    public Font getSelectedObjectFont()
    {
        if (selection == null)
            return null;
        return selection.getObjectFont();
    }

    public Color getSelectedObjectFontForeground()
    {
        if (selection == null)
            return null;
        return selection.getObjectFontForeground();
    }

    public void setSelectedObjectFontFamily(String family) throws MyException
    {
        if (selection != null)
        {
            selection.setObjectFontFamily(family);
            selectionChanged();
        }
    }

    public void setSelectedObjectFontSize(int size) throws MyException
    {
        if (selection != null)
        {
            selection.setObjectFontSize(size);
            selectionChanged();
        }
    }

    public void setSelectedObjectFontStyle(int style, boolean set) throws MyException
    {
        if (selection != null)
        {
            selection.setObjectFontStyle(style, set);
            selectionChanged();
        }
    }

    public void setSelectedObjectFontJustification(int justification)
    {
        if (selection != null)
        {
            selection.setObjectFontJustification(justification);
            selectionChanged();
        }
    }

    /**
     * After the selected objects changed: the page has changed, and the selection is redrawn.
     */
    private void selectionChanged()
    {
        selection.repaint();
        setDirty(true);
        notifyPageChangeListeners();
        checkMenus(false);
    }

    public Font getObjectDefaultFont()
    {
        return objectDefaultFont;
    }

    public void setObjectDefaultFont(Font font)
    {
        objectDefaultFont = font;
    }

    public Color getObjectFillColor()
    {
        return objectFillColor;
    }

    public void setObjectFillColor(Color color)
    {
        objectFillColor = color;
    }

    public Color getObjectLineColor()
    {
        return objectLineColor;
    }

    public void setObjectLineColor(Color color)
    {
        objectLineColor = color;
    }

    public Color getTextFillColor()
    {
        return textFillColor;
    }

    public void setTextFillColor(Color color)
    {
        textFillColor = color;
    }

    public Color getTextLineColor()
    {
        return textLineColor;
    }

    /**
     * @param color The text colour for new text objects
     * @param chosen True when the user chose it, so the menus follow it
     */
    public void setTextLineColor(Color color, boolean chosen)
    {
        textLineColor = color;
        if (chosen)
            checkMenus(false);
    }

    public Font getTextFont()
    {
        return textFont;
    }

    public void setTextFont(Font font)
    {
        textFont = font;
    }

    /**
     * Sets the sample texts of the text previews, as the preferences keep them.
     * 
     * @param texts The texts, as Strings
     * @param mode 0 all in turn, 1 one at random, 2 the one at index
     * @param index The text used by mode 2
     */
    public static void setSampleTexts(Vector texts, int mode, int index)
    {
        sampleTexts = texts;
        sampleMode = mode;
        sampleIndex = index;
    }

    /**
     * @return The text a text preview shows, from the sample texts of the preferences.
     */
    public String getSampleText()
    {
        Vector texts = sampleTexts;
        if (texts == null || texts.size() == 0)
        {
            texts = new Vector();
            for (int i = 1; i <= 6; i++)
                texts.addElement(Local.get("quote" + i));
        }
        int index;
        switch (sampleMode)
        {
        case WolfBase.SAMPLE_RANDOM:
            index = random.nextInt(texts.size());
            break;
        case WolfBase.SAMPLE_SELECTED:
            index = Math.max(0, Math.min(sampleIndex, texts.size() - 1));
            break;
        default:
            index = nextSample++ % texts.size();
            break;
        }
        return (String) texts.elementAt(index);
    }

    // ---------------------------------------------------------------------------------------
    // Undo

    /**
     * Stops edits from being recorded until allowUndo.
     */
    public void blockUndo()
    {
        undoCount++;
    }

    /**
     * Ends a blockUndo.
     */
    public void allowUndo()
    {
        if (undoCount >= 0)
            undoCount--;
    }

    /**
     * Records an edit, unless undo is blocked; an edit not recorded is let go.
     * 
     * @param edit The edit
     * @return If the edit was recorded
     */
    public synchronized boolean addEdit(UndoableEdit edit)
    {
        if (undoCount >= 0)
        {
            edit.die();
            return false;
        }
        boolean added = super.addEdit(edit);
        if (edit instanceof AbstractUndoableWolfEdit)
            ((AbstractUndoableWolfEdit) edit).added();
        checkMenus(false);
        return added;
    }

    public synchronized void undo() throws CannotUndoException
    {
        super.undo();
        undone();
    }

    public synchronized void redo() throws CannotRedoException
    {
        super.redo();
        undone();
    }

    /**
     * After an undo or a redo.
     */
    private void undone()
    {
        setDirty(true);
        notifyPageChangeListeners();
        checkMenus(false);
    }

    /**
     * Forgets every edit, and the IDs the edits kept.
     */
    public synchronized void discardAllEdits()
    {
        super.discardAllEdits();
        AbstractUndoableIDEdit.discardAllEdits();
        checkMenus(false);
    }

    // ---------------------------------------------------------------------------------------
    // Listeners and the menus

    public void addPageChangeListener(ChangeListener listener)
    {
        pageChangeListeners.addElement(listener);
    }

    public void removePageChangeListener(ChangeListener listener)
    {
        pageChangeListeners.removeElement(listener);
    }

    /**
     * Tells the page change listeners that the visible page, or what it shows, changed.
     */
    public void notifyPageChangeListeners()
    {
        // Before the project starts no page shows, so nothing shown has changed.
        if (visiblePage != null)
            notify(pageChangeListeners);
    }

    public void addPageAddRemoveListener(ChangeListener listener)
    {
        pageAddRemoveListeners.addElement(listener);
    }

    public void removePageAddRemoveListener(ChangeListener listener)
    {
        pageAddRemoveListeners.removeElement(listener);
    }

    /**
     * Tells the page add/remove listeners that the pages or their order changed.
     */
    protected void notifyPageAddRemoveListeners()
    {
        notify(pageAddRemoveListeners);
    }

    public void addToolChangeListener(ChangeListener listener)
    {
        toolChangeListeners.addElement(listener);
    }

    public void removeToolChangeListener(ChangeListener listener)
    {
        toolChangeListeners.removeElement(listener);
    }

    protected void notifyToolChangeListeners()
    {
        notify(toolChangeListeners);
    }

    private void notify(Vector listeners)
    {
        ChangeEvent event = new ChangeEvent(this);
        // A copy, since a listener may remove itself.
        Object[] list = listeners.toArray();
        for (int i = 0; i < list.length; i++)
            ((ChangeListener) list[i]).stateChanged(event);
    }

    /**
     * Brings the menus up to date with the selection, the tool, the page and the undo history.
     * 
     * @param all Unused; every item is checked
     */
    public void checkMenus(boolean all)
    {
        WolfBase wolf = WolfBase.getApplet();
        if (wolf != null && wolf.getMenuObject() != null && wolf.getSite() == this)
            wolf.getMenuObject().checkMenus(this);
    }

    /**
     * After a dialog: the menu hotkeys come back and the menus are checked.
     */
    public void enableStandardMenus()
    {
        Platform.restoreMenuHotkeys();
        checkMenus(false);
    }

    /**
     * Redraws the visible page.
     */
    public void refresh()
    {
        sitePane.revalidate();
        sitePane.repaint();
    }

    /**
     * After the visible page's name or background changed.
     */
    public void updatePageInfo()
    {
        notifyPageChangeListeners();
        checkMenus(false);
    }

    /**
     * Edits the visible page's background.
     */
    public void editPageImage()
    {
        if (visiblePage != null)
            visiblePage.editPageImage();
    }

    /**
     * Shows a line of information in the applet's info bar.
     * 
     * @param info The text; "" clears it
     */
    public void setToolTipInfo(String info)
    {
        WolfBase wolf = WolfBase.getApplet();
        if (wolf != null)
            wolf.setToolTipInfo(info);
    }

    // ---------------------------------------------------------------------------------------
    // Cursors, window and presentation mode

    public boolean isWaitCursor()
    {
        synchronized (cursorLock)
        {
            return waitCount > 0;
        }
    }

    /**
     * Shows the wait cursor until the matching normalCursor.
     */
    public void waitCursor()
    {
        synchronized (cursorLock)
        {
            waitCount++;
            if (waitCount == 1)
                sitePane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * Ends a waitCursor.
     */
    public void normalCursor()
    {
        synchronized (cursorLock)
        {
            if (waitCount > 0)
                waitCount--;
            if (waitCount == 0)
                sitePane.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * @return The component that shows the visible page at the project size.
     */
    public Container getSitePane()
    {
        return sitePane;
    }

    /**
     * @return The frame of the program, or the frame holding the site pane; may be null.
     */
    public Frame getFrame()
    {
        WolfBase wolf = applet != null ? applet : WolfBase.getApplet();
        if (wolf != null && wolf.getFrame() != null)
            return wolf.getFrame();
        Window window = SwingUtilities.getWindowAncestor(sitePane);
        if (window instanceof Frame)
            return (Frame) window;
        return null;
    }

    /**
     * @return The frame file dialogs open over.
     */
    public Frame getFileDialogFrame()
    {
        return getFrame();
    }

    /**
     * @return The colours of the colour pickers.
     */
    public WolfColorPalette getPalette()
    {
        return palette;
    }

    public boolean isPresentationMode()
    {
        return presentationMode;
    }

    public void setPresentationMode(boolean presentation)
    {
        presentationMode = presentation;
    }

    public boolean isMenuBarShowing()
    {
        return menuBarShowing;
    }

    public void setMenuBarShowing(boolean showing)
    {
        menuBarShowing = showing;
    }

    public Color getPresentationColor()
    {
        return presentationColor;
    }

    /**
     * @param color The colour around the page in presentation mode; kept in the project
     */
    public void setPresentationColor(Color color)
    {
        if (!color.equals(presentationColor))
        {
            presentationColor = color;
            setDirty(true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Project state

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        boolean changed = this.dirty != dirty;
        this.dirty = dirty;
        if (changed)
            checkMenus(false);
    }

    public ThumbnailManager getThumbnailManager()
    {
        return thumbnails;
    }

    public boolean getSaveAsJPEG()
    {
        return saveAsJPEG;
    }

    public void setSaveAsJPEG(boolean jpeg)
    {
        saveAsJPEG = jpeg;
    }

    /**
     * @return 1 if every object's images are loaded as the project is read, else 0
     */
    public int loadMethod()
    {
        return loadMethod;
    }

    public Cache getCache()
    {
        if (WolfBase.getCache() != null)
            return WolfBase.getCache();
        if (ownCache == null)
            ownCache = new Cache();
        return ownCache;
    }

    public Clipboard getClipboard()
    {
        if (WolfBase.getClipboard() != null)
            return WolfBase.getClipboard();
        if (ownClipboard == null)
            ownClipboard = new WolfClipboard("site");
        return ownClipboard;
    }

    /**
     * @return The applet's code base, or the program's when there is no applet.
     */
    public URL getCodeBase()
    {
        WolfBase wolf = applet != null ? applet : WolfBase.getApplet();
        if (wolf != null && wolf.getCodeBase() != null)
            return wolf.getCodeBase();
        return Main.getCodeBase();
    }

    /**
     * @return The project's URL, or null while untitled.
     */
    public URL getURL()
    {
        return projectURL;
    }

    /**
     * Makes the URL the project's place, e.g. after a save.
     * 
     * @param url A file: or ftp: URL
     */
    public void setURL(URL url)
    {
        projectURL = url;
        projectFile = url == null ? null : toFile(url);
    }

    /**
     * @return The project file, or null while untitled or when the project is on an FTP server.
     */
    public File getFile()
    {
        if (projectFile == null || projectFile.getClass() == FTPFile.class)
            return null;
        return projectFile;
    }

    /**
     * @return The file whose media folder is the project's media folder: the file being written
     *     during a save, else the project file; null while untitled.
     */
    private File getMediaFile()
    {
        return savingFile != null ? savingFile : projectFile;
    }

    /**
     * @return The folder of the project file; the documents folder while untitled.
     */
    public String getProjectBase()
    {
        File file = getMediaFile();
        if (file == null)
        {
            File documents = FileNames.getDocumentPath();
            return documents != null ? documents.toString() : System.getProperty("user.dir");
        }
        return FileNames.getPath(file.toString());
    }

    /**
     * @return The media folder beside the project file, "&lt;name&gt;media". While untitled it is
     *     named after the untitled project in the documents folder.
     */
    public String getMediaFolderName()
    {
        File file = getMediaFile();
        String name;
        if (file == null)
            name = FileNames.concatPath(getProjectBase(), Local.get("mscUntitledProjectName"));
        else
            name = FileNames.stripTypeExtension(file.toString());
        return name + FileNames.mediaFolder;
    }

    /**
     * @return The zip holding the project's media, or null when they are in a folder.
     */
    public ZipInput getZipFile()
    {
        return zipFile;
    }

    /**
     * @param url A file: or ftp: URL
     * @return The file it names: an FTPFile for ftp:
     */
    private static File toFile(URL url)
    {
        if ("file".equals(url.getProtocol()))
        {
            try
            {
                return new File(url.toURI());
            }
            catch (Exception ex)
            {
                return new File(FileNames.removeEsc(FileNames.stripProtocol(url.toString())));
            }
        }
        return FileFactory.newFile(url.toString());
    }

    /**
     * Asks whether to save the changes, if there are any.
     * 
     * @param cancel If the question has a Cancel button
     * @return False if the user cancelled or the save did not happen
     */
    public boolean checkForSave(boolean cancel) throws MyException
    {
        if (visiblePage != null)
            visiblePage.flush(true);
        if (!dirty)
            return true;
        String[] options;
        if (cancel)
            options = new String[] { Local.get("dlgAllYesButton"), Local.get("dlgAllNoButton"),
                    Local.get("dlgAllCancelButton") };
        else
            options = new String[] { Local.get("dlgAllYesButton"), Local.get("dlgAllNoButton") };
        Utils.showDialogPause();
        int answer = JOptionPane.showOptionDialog(sitePane, Local.get("dlgCheckForSaveText"),
                Local.get("dlgCheckForSaveTitle"), JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if (answer == 0)
            return save();
        // Without a Cancel button, closing the question gives up the changes.
        return answer == 1 || (!cancel && answer == JOptionPane.CLOSED_OPTION);
    }

    // ---------------------------------------------------------------------------------------
    // Reading and writing

    /**
     * Reads a project into this new site.
     * 
     * @param project A file: or ftp: URL of a project file or a single file
     */
    private void readProject(URL project) throws MyException
    {
        File file = toFile(project);
        progressOpen(Local.get("dlgProgressReadingTitle"), true, true);
        progressSetMessage(Local.get("dlgProgressReading"));
        boolean read = false;
        ZipInput zip = null;
        try
        {
            RandomAccessByteStream data;
            if (file.getClass() == FTPFile.class)
            {
                data = new RandomAccessByteStream((FTPFile) file);
                if (isZipped(data.getByteArray()))
                {
                    // A zip is read through a local copy.
                    File local = File.createTempFile("project", ".prj");
                    local.deleteOnExit();
                    OutputStream out = new FileOutputStream(local);
                    try
                    {
                        out.write(data.getByteArray());
                    }
                    finally
                    {
                        out.close();
                    }
                    zip = new ZipInput(local);
                }
            }
            else
            {
                byte[] head = new byte[4];
                InputStream in = new FileInputStream(file);
                try
                {
                    in.read(head);
                }
                finally
                {
                    in.close();
                }
                if (isZipped(head))
                {
                    zip = new ZipInput(file);
                    data = null;
                }
                else
                {
                    in = new FileInputStream(file);
                    try
                    {
                        data = new RandomAccessByteStream(in);
                    }
                    finally
                    {
                        in.close();
                    }
                }
            }
            if (zip != null)
            {
                if (WolfBase.ALWAYS_CACHE_ZIP)
                    getCache().cacheAll(zip);
                data = zip.getStream(FileNames.zipProjectName);
            }
            projectURL = project;
            projectFile = file;
            zipFile = zip;
            readProject(data, zip);
            if (WolfBase.isMediaVerifiedOnLoadAndSave())
            {
                VerifyMedia verify = new VerifyMedia(this);
                try
                {
                    verify.initComponents();
                }
                catch (Exception ex)
                {
                    throw new MyException(ex, MyException.internalError);
                }
                verify.verify(false);
            }
            read = true;
        }
        catch (IOException ie)
        {
            throw new MyException(ie, MyException.cantReadFrom, project.toString());
        }
        finally
        {
            if (!read)
            {
                if (zip != null)
                    zip.close();
                progressClose();
            }
        }
        WolfBase wolf = applet != null ? applet : WolfBase.getApplet();
        if (wolf != null)
            wolf.addRecent(project);
    }

    /**
     * @param head The first bytes of a file
     * @return If they start a zip ("PK", or "OK" as ZipOutput writes it)
     */
    private static boolean isZipped(byte[] head)
    {
        return head.length >= 2 && (head[0] == 'P' || head[0] == 'O') && head[1] == 'K';
    }

    /**
     * Reads the project frame.
     * 
     * @param data The project frame's bytes
     * @param zip The zip of the media, or null
     */
    private void readProject(RandomAccessByteStream data, ZipInput zip)
            throws IOException, MyException
    {
        byte[] bytes = data.getByteArray();
        if (bytes.length < 12
                || !projectFrameID.equals(new String(bytes, 0, 4, "ISO-8859-1")))
            throw new MyException(null, MyException.invalidFileType, projectURL.toString());
        data.seek(0);
        InputFrame projectFrame = new ByteInputFrame(data);
        Integer version = projectFrame.getInt("vers");
        if (version == null || version.intValue() > fileVersion)
            throw new MyException(null, MyException.badVersion);

        InputFrame frame = projectFrame.findFrame("size");
        if (frame == null)
            throw new IOException();
        projectWidth = frame.readInt().intValue();
        projectHeight = frame.readInt().intValue();
        sitePane.setSize(projectWidth, projectHeight);
        Color color = projectFrame.getColor("pclr");
        if (color != null)
            presentationColor = color;
        Integer value = projectFrame.getInt("jpeg");
        saveAsJPEG = value != null && value.intValue() != 0;
        value = projectFrame.getInt("load");
        loadMethod = value != null ? value.intValue() : 0;
        Long id = projectFrame.getLong("idct");
        if (id != null)
            nextID = id.longValue();

        // Every action is read before the pages, which find their actions by ID.
        progressSetMessage(Local.get("dlgProgressReadingActions"));
        for (int i = 0; (frame = projectFrame.findFrame(SiteAction.getFrameID(), i)) != null;
                i++)
        {
            SiteAction action = new SiteAction(this, false);
            action.readObject(frame, zip);
            addAction(action);
        }
        frame = projectFrame.findFrame(EventListener.getFrameID());
        if (frame != null)
            siteActions.readObject(frame, zip);
        else
            siteActions = new EventListener(SiteAction.PROJECT, this, null, null, null, sitePane,
                    true);

        int count = 0;
        while (projectFrame.findFrame(PageBase.getFrameID(), count) != null)
            count++;
        progressSetRange(count);
        for (int i = 0; i < count; i++)
        {
            progressSetMessage(Local.get("dlgProgressReadingPage", String.valueOf(i + 1)));
            Page page = new Page(this, sitePane, false);
            page.readObject(projectFrame.findFrame(PageBase.getFrameID(), i), zip);
            pages.addElement(page);
            progressSetProgress(i + 1);
        }
        if (pages.size() == 0)
            pages.addElement(createPage());

        progressSetMessage(Local.get("dlgProgressReadingThumbnails"));
        frame = projectFrame.findFrame(ThumbnailManager.getFrameID());
        if (frame != null)
            thumbnails.readObject(frame, zip);

        for (int i = 0; i < actions.size(); i++)
            ((SiteAction) actions.elementAt(i)).checkActionReferences();
        if (zip != null)
        {
            for (int i = 0; i < pages.size(); i++)
                ((Page) pages.elementAt(i)).setZipFile(zip);
            siteActions.setZipFile(zip);
        }
        discardAllEdits();
        dirty = false;
    }

    /**
     * Writes the project. The project keeps its URL and dirty state; the caller changes them.
     * 
     * @param file The file to write; it may be an FTPFile
     * @param singleFile True for one zipped file holding the media, false for a project file
     *     beside its media folder
     * @param copyMedia True to copy every media file into the project's media, false to keep
     *     links to media outside it
     */
    public void writeProject(File file, boolean singleFile, boolean copyMedia)
            throws MyException
    {
        // A zip is always made anew, and a project going to another place gets new media.
        boolean newMediaFolder = singleFile || zipFile != null || !file.equals(projectFile);
        // A zip keeps no links into a media folder.
        if (singleFile)
            copyMedia = true;
        // The file the bytes go to first. A zip being read can't be written over until the new
        // one is complete, and a zip on an FTP server is made here and sent; the local copy
        // stays, as the media are read from it.
        File target = file;
        boolean upload = singleFile && file.getClass() == FTPFile.class;
        if (singleFile && zipFile != null && file.equals(projectFile) && !upload)
            target = new File(file.getPath() + ".tmp");
        progressOpen(Local.get("dlgProgressWriting"), true, true);
        progressSetRange(pages.size() + 2);
        savingFile = file;
        ZipOutput zip = null;
        OutputStream out = null;
        try
        {
            if (upload)
            {
                target = File.createTempFile("project", ".prj");
                target.deleteOnExit();
            }
            if (visiblePage != null)
                visiblePage.flush(true);
            Vector used = getActionsInUse(false);
            for (int i = 0; i < pages.size(); i++)
                ((Page) pages.elementAt(i)).startSave(newMediaFolder);
            for (int i = 0; i < used.size(); i++)
                ((SiteAction) used.elementAt(i)).startSave(newMediaFolder);

            if (singleFile)
                zip = new ZipOutput(new BufferedOutputStream(
                        FileFactory.newOutputStream(target)));
            RandomAccessByteStream data = new RandomAccessByteStream();
            RandomAccessOutputStream stream = new RandomAccessOutputStream(data);
            OutputFrame projectFrame = new OutputFrame(stream, projectFrameID);
            OutputFrame frame = new OutputFrame(stream, "vers");
            stream.writeInt(fileVersion);
            frame.close();
            frame = new OutputFrame(stream, "size");
            stream.writeInt(projectWidth);
            stream.writeInt(projectHeight);
            frame.close();
            frame = new OutputFrame(stream, "pclr");
            frame.writeColor(presentationColor);
            frame.close();
            frame = new OutputFrame(stream, "jpeg");
            stream.writeInt(saveAsJPEG ? 1 : 0);
            frame.close();
            frame = new OutputFrame(stream, "load");
            stream.writeInt(loadMethod);
            frame.close();
            frame = new OutputFrame(stream, "idct");
            stream.writeLong(nextID);
            frame.close();

            progressSetMessage(Local.get("dlgProgressWritingActions"));
            for (int i = 0; i < used.size(); i++)
                ((SiteAction) used.elementAt(i)).writeObject(stream, zip, file, copyMedia,
                        false);
            siteActions.writeObject(stream, zip, file, copyMedia, false);
            progressSetProgress(1);

            for (int i = 0; i < pages.size(); i++)
            {
                progressSetMessage(Local.get("dlgProgressWritingPage", String.valueOf(i + 1)));
                ((Page) pages.elementAt(i)).writeObject(stream, zip, file, copyMedia, false);
                progressSetProgress(i + 2);
            }

            progressSetMessage(Local.get("dlgProgressWritingThumbnails"));
            thumbnails.writeObject(stream, zip, file, copyMedia, false);
            projectFrame.close();

            progressSetMessage(Local.get("dlgProgressWritingProject"));
            if (zip != null)
            {
                zip.putNextEntry(new ZipEntry(FileNames.zipProjectName));
                zip.write(data.getByteArray());
                zip.closeEntry();
                zip.close();
                zip = null;
            }
            else
            {
                out = FileFactory.newOutputStream(target);
                out.write(data.getByteArray());
                out.close();
                out = null;
            }
            progressSetProgress(pages.size() + 2);
            if (upload)
                copyFile(target, file);
            else if (target != file)
            {
                file.delete();
                if (!target.renameTo(file))
                    throw new IOException(target.toString());
            }
        }
        catch (IOException ie)
        {
            throw new MyException(ie, MyException.cantWriteTo, file.toString());
        }
        finally
        {
            savingFile = null;
            try
            {
                if (zip != null)
                    zip.close();
                if (out != null)
                    out.close();
            }
            catch (IOException ignore)
            {
                Session.logIgnoredException(ignore);
            }
            progressClose();
        }
        // The objects' media now point into the new zip, or into the new media folder.
        if (singleFile)
        {
            ZipInput oldZip = zipFile;
            zipFile = new ZipInput(upload ? target : file);
            for (int i = 0; i < pages.size(); i++)
                ((Page) pages.elementAt(i)).setZipFile(zipFile);
            siteActions.setZipFile(zipFile);
            if (oldZip != null)
                oldZip.close();
        }
        else
        {
            if (zipFile != null)
                zipFile.close();
            zipFile = null;
        }
    }

    /**
     * Copies a local file to a file that may be on an FTP server.
     */
    private static void copyFile(File source, File dest) throws IOException
    {
        InputStream in = new FileInputStream(source);
        OutputStream out = null;
        try
        {
            out = FileFactory.newOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        }
        finally
        {
            in.close();
            if (out != null)
                out.close();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Threads

    /**
     * Work done on the event dispatch thread that may fail.
     */
    private static interface Work
    {
        public void run() throws MyException;
    }

    /**
     * Does the work on the event dispatch thread and waits for it.
     * 
     * @param work The work
     * @throws MyException The work failed
     */
    private static void runOnEventThread(final Work work) throws MyException
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            work.run();
            return;
        }
        final MyException[] error = new MyException[1];
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        work.run();
                    }
                    catch (MyException me)
                    {
                        error[0] = me;
                    }
                }
            });
        }
        catch (InterruptedException ie)
        {
            throw new MyException(ie, MyException.interrupted);
        }
        catch (InvocationTargetException ite)
        {
            throw new MyException(ite.getCause(), MyException.internalError);
        }
        if (error[0] != null)
            throw error[0];
    }

    // ---------------------------------------------------------------------------------------
    // Panes

    /**
     * Holds the visible page's objects at their places; as large as the project, also in a
     * scroll pane larger than the page.
     */
    private class SitePane extends JPanel implements Scrollable
    {
        /**
         * Serialization version.
         */
        final private static long serialVersionUID = 42;

        SitePane()
        {
            super(null);
            setOpaque(true);
            setBackground(Color.white);
            setSize(projectWidth, projectHeight);
        }

        public Dimension getPreferredSize()
        {
            return new Dimension(projectWidth, projectHeight);
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visible, int orientation,
                int direction)
        {
            return 10;
        }

        public int getScrollableBlockIncrement(Rectangle visible, int orientation,
                int direction)
        {
            return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
        }

        public boolean getScrollableTracksViewportWidth()
        {
            return false;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }
    }

    /**
     * Laid over the page while a transition plays; it shows the page left until the transition
     * puts its own pictures in it.
     */
    private class TransitionPane extends JPanel
    {
        /**
         * Serialization version.
         */
        final private static long serialVersionUID = 42;

        private Image cover;

        TransitionPane()
        {
            super(null);
            setOpaque(false);
        }

        void setCover(Image image)
        {
            cover = image;
            setBounds(0, 0, projectWidth, projectHeight);
        }

        protected void paintComponent(Graphics g)
        {
            if (cover != null)
                g.drawImage(cover, 0, 0, this);
        }
    }
}
