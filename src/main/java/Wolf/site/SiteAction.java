package Wolf.site;

import FileFilters.FilterFactory;

import Wolf.actions.ActionManager;
import Wolf.actions.ProjectAction;
import Wolf.actions.ScriptAction;
import Wolf.actions.SoundAction;
import Wolf.actions.TimerAction;
import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.transitions.TransitionInterface;
import Wolf.utils.Copyable;
import Wolf.utils.MyException;
import Wolf.utils.Session;
import Wolf.utils.SwingWorker;

import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBPageObject;
import basic.mbinterface.MBPageObjectObject;
import basic.mbinterface.MBSiteObject;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.Timer;

import localization.Local;
import localization.LocalizationKeys;

/**
 * <p>Contains the actions/behaviors that can be applied to any given object.
 */

public class SiteAction implements Cloneable, Writable, Copyable, LocalizationKeys
{
    /**
     * True while run's worker is executing; clone and cloneNew reset it.
     */
    boolean busy = false;

    Vector projectActions = new Vector();  // the list of actions in this object
    SiteBase site;                        // The site file
    /**
     * At most one timer exists. start replaces it, and stopTimedActions and stopSiteActions stop
     * it.
     */
    private Timer timer;                  // The timer for this action
    private long objectID;                // The ID of the object containing this action

    /**
     * Set by exportHTMLATag and ended and cleared by closeHTMLTags.
     */
    private ExportHTML.Tag aTag;          // The A tag for the object being moved to.
    private int htmlLayerIndex;

    // Move actions
    int moveAction = ma_none;           // The kind of move, if this object causes a move
    /**
     * Only meaningful with ma_anotherPage. moveFile goes with ma_anotherSite and urlString with
     * ma_URL, though after pasting an ma_anotherSite move urlString also holds the project text.
     */
    long moveID;                        // The ID of the target for the move
    URL moveFile;                       // The file of the project to move to
    String urlString;                   // The URL of the Web site

    // Types of objects that can trigger an action.
    public static final int PROJECT = 1;
    public static final int PAGE = 2;
    public static final int PAGE_OBJECT = 3;

    // Types of actions that can be triggered.  moveAction.
    public static final int ma_none = 0;
    public static final int ma_previous = 1;
    public static final int ma_next = 2;
    public static final int ma_first = 3;
    public static final int ma_last = 4;
    public static final int ma_anotherPage = 5;
    public static final int ma_anotherSite = 6;
    public static final int ma_URL = 7;
    public static final int ma_back = 8;

    /**
     * <p>Create an new action.
     *
     * @param site The Wolf site file
     * @param setup True - A new object is created, False - an existing object is to be read.
     */

    public SiteAction(SiteBase site, boolean setup)
    {
        this.site = site;
        // With setup false, the ID stays 0 and the action is not registered. readObject later sets
        // the ID, and pasteObject both sets it and registers.
        if (setup)
        {
            objectID = site.getID();
            site.addAction(this);
        }
    }

    /**
     * <p>Create a new action as a move to a URL
     *
     * @param site The Wolf site file
     * @param file The URL to move to.
     */

    public SiteAction(SiteBase site, URL file)
    {
        this.site = site;
        // moveFile and urlString both hold the target here, but for ma_URL the rest of the class
        // reads only urlString.
        objectID = site.getID();
        site.addAction(this);
        setMoveAction(ma_URL, file);
        setURLString(file.toString());
    }

    /**
     * <p>Returns the combined flags of the actions in this set that are currently playing.
     */

    public int actionsPlaying()
    {
        // Flags from all actions are ORed together; the result is 0 when the list is empty.
        int flags = 0;
        for (int i=0; i<projectActions.size(); i++)
        {
            flags |= ((ProjectAction) projectActions.elementAt(i)).actionsPlaying();
        }
        return flags;
    }

    /**
     * <p>Returns true if there are any actions at all associated with this object.
     * Even if a script is disable, it is reported as being there in order to
     * activate all overlays while the project is editing so the script can be changed.
     */

    public boolean activeActions()
    {
        if (moveAction == ma_none && projectActions.size() == 0)
        {
            return false;
        }
        return true;
    }

    /**
     * <p>Add an action to this action set.
     *
     * @param action The action to add.
     */

    public void addAction(ProjectAction action)
        throws MyException
    {
        // Removing first keeps at most one action per key, so getAction and the typed getters find
        // the only match.
        removeAction(action.key());
        projectActions.addElement(action);
    }

    /**
     * <p>Notify all actions that may point to other objects that those objects are to
     * cause them to run.  The objects may not yet have been loaded.  So when the action
     * needs to actually reference them, the actual object pointer can be obtained.
     */

    public void checkActionReferences()
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).checkActionReferences();
        }
    }

    /**
     * <p>Clones this SiteAction for use in cloning objects.
     */

    public Object clone()
    {
        // The copy keeps this objectID and is not registered with the site. cloneNew is the
        // variant that takes a new ID and registers.
        try
        {
            SiteAction copy = (SiteAction) super.clone();
            // super.clone copies field references. The action list is therefore replaced with
            // clones so the two sets stay independent, and busy is reset so a copy made during a
            // run can still be triggered.
            copy.projectActions = new Vector();
            copy.busy = false;
            for (int i=0; i<projectActions.size(); i++)
            {
                copy.projectActions.addElement(((ProjectAction) projectActions.elementAt(i)).clone());
            }
            return copy;
        }
        catch (CloneNotSupportedException ce)
        {
            // Not reached while the class implements Cloneable.
            return null;
        }
    }

    /**
     * <p>Clone this SiteAction with a new ID as an object is copied.
     */

    public SiteAction cloneNew()
    {
        try
        {
            SiteAction act = (SiteAction) super.clone();
            act.projectActions = new Vector();
            act.busy = false;
            for (int i=0; i<projectActions.size(); i++)
            {
                act.projectActions.addElement(((ProjectAction) projectActions.elementAt(i)).clone());
            }
            // Unlike clone, the copy gets a new ID and is registered with the site.
            act.objectID = site.getID();
            site.addAction(act);
            return act;
        }
        catch (CloneNotSupportedException ce)
        {
            return null;
        }
    }

    /**
     * <p>Close the HTML tags used by this script.
     */

    public void closeHTMLTags(ExportHTML out)
        throws IOException
    {
        // aTag is cleared after ending, so a second call does not end it again.
        if (aTag != null)
        {
            aTag.end();
            aTag = null;
        }
        // Actions are closed in the reverse of the order in which exportHTML wrote them.
        for (int i=projectActions.size() - 1; i>= 0; i--)
        {
            ((ProjectAction) projectActions.elementAt(i)).closeHTMLTags(out);
        }
    }

    /**
     * <p>Copy this SiteAction when an object is copied.
     */

    public void copyObject(StringBuffer text, Vector mediaFiles)
        throws MyException
    {
        // Same layout as the file, except there is no "id  " frame; pasteObject assigns a new ID
        // instead.
        ScrapOutputFrame actionFrame = new ScrapOutputFrame(text, getFrameID());
        ScrapOutputFrame frame = new ScrapOutputFrame(text, "aknd");
        frame.writeInt(moveAction);
        frame.close();

        if (moveAction == ma_anotherPage)
        {
            frame = new ScrapOutputFrame(text, "mvid");
            frame.writeLong(moveID);
            frame.close();
        }

        if (moveAction == ma_anotherSite)
        {
            frame = new ScrapOutputFrame(text, "purl");
            // moveFile must be non-null whenever the move is ma_anotherSite.
            frame.writeString(moveFile.toString());
            frame.close();
        }

        if (moveAction == ma_URL)
        {
            frame = new ScrapOutputFrame(text, "mstr");
            frame.writeString(urlString);
            frame.close();
        }

        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            action.copyObject(text, mediaFiles);
        }
        actionFrame.close();
    }

    /**
     * <p>Export this page object.
     */

    public void exportHTML(ExportHTML out)
        throws IOException, MyException
    {
        exportHTML(out, null, null, null, null);
    }

    /**
     * <p>Export this page object using the specified images for normal, selected,
     * and highlighted buttons.
     */

    public void exportHTML(ExportHTML out, String groupName, File normImage, File downImage, File rollImage)
        throws IOException, MyException
    {
        // An A tag is written when there is a link target or any button image. A sound is attached
        // to it only when there is no TimerAction, that is, timer kind 0.
        String name = getHTMLMoveName(out);
        URL soundFile = getSoundURL();
        int timerKind = getTimerKind();
        if (name != null || normImage != null || downImage != null || rollImage != null)
        {
            URL file = null;
            if (timerKind == 0)
            {
                file = soundFile;
            }
            exportHTMLATag(out, name, file, groupName, normImage, downImage, rollImage);
        }
        else
        {
            // With no link and no images, a sound alone still gets an A tag so that clicking plays
            // it.
            if (soundFile != null && timerKind == 0)
            {
                exportHTMLATag(out, null, soundFile, null, null, null, null);
            }
        }
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).exportHTML(out);
        }
    }

    /**
     * <p>Export any HTML tags and layers used by individual actions.
     */

    public void exportHTMLActionObjects(ExportHTML out, int kind)
        throws IOException, MyException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).exportHTMLActionObjects(out, kind);
        }
    }

    /**
     * <p>Write the A tag and any appropriate attributes.  This tag will contain all actions
     * but the timed move.
     */

    private void exportHTMLATag(ExportHTML out, String name, URL file, String groupName, File normImage, File downImage, File rollImage)
        throws IOException, MyException
    {
        aTag = out.multiLineTag("A", false);
        // An HREF takes the place of the click sound. The file argument is used only when there is
        // no move name.
        if (name != null)
        {
            aTag.attribute("HREF", name);
            // Links to an outside URL open in a new window.
            if (moveAction == ma_URL)
            {
                aTag.attribute("TARGET", "_blank");
            }
            aTag.attribute("TITLE", name);
        }
        else
        {
            if (file != null)
            {
                int layer = getHTMLLayerIndex();
                // For example, a layer index of 12 gives playSound('sound12').
                aTag.attribute("onclick", "playSound('sound" + layer + "')");
            }
        }

        if (groupName != null)
        {
            aTag.attribute("NAME", "name." + groupName);
        }
        String normName = null;
        if (normImage != null)
        {
            normName = "swapImage('onmouseout','" + groupName + "','" + out.getMediaName(normImage) + "')";
            aTag.noQuoteAttribute("onmouseout", normName);
        }
        String rollName = null;
        if (rollImage != null)
        {
            rollName = "swapImage('onmouseover','" + groupName + "','" + out.getMediaName(rollImage) + "')";
            aTag.noQuoteAttribute("onmouseover", rollName);
        }
        if (downImage != null)
        {
            String name2 = "swapImage('onmousedown','" + groupName + "','" + out.getMediaName(downImage) + "')";
            aTag.noQuoteAttribute("onmousedown", name2);
            // After mouse-up the button returns to the rollover image, or to the normal image when
            // there is no rollover. With neither, no onmouseup is written.
            if (rollImage == null)
            {
                rollImage = normImage;
            }
            if (rollImage != null)
            {
                name2 = "swapImage('onmouseup','" + groupName + "','" + out.getMediaName(rollImage) + "')";
                aTag.noQuoteAttribute("onmouseup", name2);
            }
        }
        // Finishes the opening A tag; closeHTMLTags writes its end.
        out.out.writeln(">");
    }

    /**
     * <p>Write the code that needs to appear in HEAD. The javascript functions
     * have already been written, and the layer has been started. This includes
     * the META code needed to take a timed move.
     */

    public void exportHTMLHeader(ExportHTML out)
        throws IOException, MyException
    {
        // The layer index is captured here and read later by exportHTMLATag to name the sound to
        // play. The header must therefore be exported before exportHTML.
        htmlLayerIndex = out.getZIndex();
        int timerKind = getTimerKind();
        // Both timer kinds become a META refresh built from the delay, not the rate. The delay is
        // truncated to whole seconds, so 2.7 with a target named page2.html gives
        // "2;URL=page2.html". A move with no HTML name writes no refresh.
        if (timerKind == TimerAction.timer_arrive || timerKind == TimerAction.timer_repeat)
        {
            String name = getHTMLMoveName(out);
            if (name != null)
            {
                ExportHTML.Tag tag = out.singleLineTag("META", false);
                tag.attribute("HTTP-EQUIV", "Refresh");
                tag.attribute("CONTENT", Integer.toString((int) getTimerDelay()) + ";URL=" + name);
                out.out.writeln(">");
            }
        }
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).exportHTMLHeader(out, this);
        }
    }

    /**
     * <p>Find the object inside this script.  If the object is not here, return null;
     */

    public PageObjectInterface findActionPageObject(JComponent component)
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            PageObjectInterface object = ((ProjectAction) projectActions.elementAt(i)).findActionPageObject(component);
            if (object != null)
            {
                return object;
            }
        }
        return null;
    }

    /**
     * <p>Remove all data and swing stuff.  The actions may be disabled
     * but left in for possible later use.
     */

    public void flushActions()
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).flush();
        }
    }

    /**
     * <p>Return the action that has a specified key.  null is returned
     * if the action is not found.
     *
     * @param key The ID of the action.
     * @return The action
     */

    public ProjectAction getAction(String key)
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            // key must not be null; the first match is returned.
            if (key.equals(((ProjectAction) projectActions.elementAt(i)).key()))
            {
                return ((ProjectAction) projectActions.elementAt(i));
            }
        }
        return null;
    }

    /**
     * <p>Get the frame ID for the Actn frame.
     */

    public static String getFrameID()
    {
        // Outer frame enclosing all frames of one action set, in both the file and the scrap.
        return "actn";
    }

    /**
     * <p>Find the first activated action.
     */

    public String getFirstEnabledAction()
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            if (action.isEnabled())
            {
                return action.key();
            }
        }
        return null;
    }

    /**
     * <p>The HTML layer index used to play the sound of objects using this action.
     */

    public int getHTMLLayerIndex()
    {
        return htmlLayerIndex;
    }

    /**
     * <p>Get the name used by HTML exporting.
     */

    public String getHTMLMoveName(ExportHTML out)
        throws MyException
    {
        String name = null;
        switch (moveAction)
        {
        case ma_previous:
            name = out.getPreviousPageName();
            break;
        case ma_next:
            name = out.getNextPageName();
            break;
        case ma_first:
            name = out.getFirstPageName();
            break;
        case ma_last:
            name = out.getLastPageName();
            break;
        case ma_anotherPage:
            name = out.getAnotherPageName(moveID);
            break;
        case ma_anotherSite:
            name = out.getURL(moveFile.toString(), true);
            break;
        case ma_URL:
            name = out.getURL(urlString, false);
            break;
        // ma_back has no HTML form. A warning is issued and null is returned, so no HREF or
        // refresh is written. ma_none also yields null.
        case ma_back:
            out.warning(ExportHTML.backActionUsed);
            break;
        }
        return name;
    }

    /**
     * <p>Return the ID identifying the object that incorporates this action.
     *
     * @return The ID of the containing object.
     */

    public long getID()
    {
        return objectID;
    }

    /**
     * <p>Return the action that causes this object to be moved, or ma_none of no
     * action.  ma_back is not allowed with objects and is reported as an error
     * when objects are exported to HTML.
     *
     * @return The move action.
     */

    public int getMoveAction()
    {
        return moveAction;
    }

    /**
     * <p>Return the ID identifying the page this object is to move to.  The value
     * is only valid if getMoveAction reports the object is to move to a specific
     * page.
     *
     * @return The ID of the page that this object moves to.
     */

    public long getMoveID()
    {
        return moveID;
    }

    /**
     * <p>Return the URL of the project to be moved to.  This value is only valid if
     * getMoveAction returns a value of ma_anotherSite.
     */

    public URL getMoveURL()
    {
        return moveFile;
    }

    /**
     * <p>Get the MScript page object class
     *
     * @param page The page
     * @return The page class
     */

    public MBPageObject getPageObject(PageBase page)
        throws CompilerException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            // Only the first ScriptAction is used. With none, the empty object from ScriptAction
            // stands in.
            if (ScriptAction.staticKey().equals(action.key()))
            {
                return ((ScriptAction) action).getPageClass(page);
            }
        }
        return ScriptAction.getEmptyPageObject(page);
    }

    /**
     * <p>Get the MScript page object object class
     *
     * @param pageObject The page object
     * @return The page object class
     */

    public MBPageObjectObject getPageObjectObject(PageObject pageObject)
        throws MyException, CompilerException, basic.language.RuntimeException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            if (ScriptAction.staticKey().equals(action.key()))
            {
                return ((ScriptAction) action).getPageObjectClass(null, pageObject);
            }
        }
        return ScriptAction.getEmptyPageObjectObject(pageObject);
    }

    /**
     * <p>Get the MScript site object class
     *
     * @param site The site
     * @return The page object class
     */

    public MBSiteObject getSiteObject(SiteBase site)
        throws CompilerException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            if (ScriptAction.staticKey().equals(action.key()))
            {
                return ((ScriptAction) action).getProjectClass();
            }
        }
        return ScriptAction.getEmptyProjectObject(site);
    }

    /**
     * <p>Get the SoundAction for this object or page.  Return null if there is no such action.
     */

    public SoundAction getSoundAction()
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            if (SoundAction.staticKey().equals(action.key()))
            {
                return (SoundAction) action;
            }
        }
        return null;
    }

    /**
     * <p>Get the file associated with the sound for this SiteAction.  Return null
     * if there is no such action.
     */

    public URL getSoundURL()
    {
        SoundAction sound = getSoundAction();
        if (sound != null)
        {
            return sound.getSoundURL();
        }
        return null;
    }

    /**
     * <p>Get the TimerAction for this object or page.  Return null if there is no such action.
     */

    public TimerAction getTimerAction()
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            if (TimerAction.staticKey().equals(action.key()))
            {
                return (TimerAction) action;
            }
        }
        return null;
    }

    /**
     * <p>Get the timer delay associated with this object or page.  This will be 0 if there
     * is no TimerAction.
     */

    public double getTimerDelay()
    {
        double result = 0.0d;
        TimerAction action = getTimerAction();
        if (action != null)
        {
            result = action.getTimerDelay();
        }
        return result;
    }

    /**
     * <p>Get the timer kind associated with this object or page.  This will be 0 if there
     * is no TimerAction.
     */

    public int getTimerKind()
    {
        int result = 0;
        TimerAction action = getTimerAction();
        if (action != null)
        {
            result = action.getTimerKind();
        }
        return result;
    }

    /**
     * <p>Get the timer rate associated with this object or page.  This will be 0 if there
     * is no TimerAction.
     */

    public double getTimerRate()
    {
        double result = 0.0d;
        TimerAction action = getTimerAction();
        if (action != null)
        {
            result = action.getTimerRate();
        }
        return result;
    }

    /**
     * <p>Return the TransitionAction that handles transitioning to the page under
     * consideration.  Return null if there is no matching TransitionAction.
     */

    public TransitionAction getTransitionTo(Page page, int newPage, int curPage)
    {
        TransitionAction tran = (TransitionAction) getAction("tran");
        if (tran != null)
        {
            switch (moveAction)
            {
            case ma_previous:
                // && binds tighter than ||. Page numbers are zero-based indexes, and previous
                // wraps around: with 5 pages, going from page 0 to page 4 counts as previous.
                if (newPage + 1 == curPage || newPage == site.getPageCount() - 1 && curPage == 0)
                {
                    return tran;
                }
                break;

            case ma_next:
                // Next wraps the same way: going from page 4 of 5 to page 0 counts as next.
                if (newPage == curPage + 1 || newPage == 0 && curPage == site.getPageCount() - 1)
                {
                    return tran;
                }
                break;

            case ma_first:
                if (newPage == 0)
                {
                    return tran;
                }
                break;

            case ma_last:
                if (newPage == site.getPageCount() - 1)
                {
                    return tran;
                }
                break;

            // Matches by page ID, not index. ma_back, ma_anotherSite and ma_URL never get a
            // transition from here.
            case ma_anotherPage:
                if (moveID == page.getID())
                {
                    return tran;
                }
                break;
            }
        }
        return null;
    }

    /**
     * <p>Return the URL to go to if this page or object is clicked on.
     */

    public String getURLString()
    {
        return urlString;
    }

    /**
     * <p>Perform all initialization necessary before running a project.
     * The owner is always filled in.
     *
     * @param owner The object or null to which this action is tied.
     * @param parent The Swing container which contains this object's contents
     */

    public void initActions(PageObject owner, Container parent)
        throws MyException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).init(owner, parent);
        }
    }

    /**
     * <p>Return true if any action is busy.
     */

    public synchronized boolean isBusy()
    {
        // Asks only the actions; the busy field set by run is not consulted.
        for (int i=0; i<projectActions.size(); i++)
        {
            if (((ProjectAction) projectActions.elementAt(i)).isBusy())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Returns true if any data in this object uses the specified ID.  Normally,
     * the specified ID should belong to this object.
     *
     * @param id The ID to check
     * @return true if the ID is in use, false if not.
     */

    public boolean isIDInUse(long id)
    {
        // Only the owning object's ID counts; moveID is not checked.
        if (id == objectID)
        {
            return true;
        }
        return false;
    }

    /**
     * <p>Return true if any of the SiteActions indicate that the specified file is used by the action.
     *
     * @param localFile The file name.
     */

    public boolean isMediaFileInUse(String localFile)
    {
        if (moveFile != null)
        {
            // Move targets are compared as paths relative to the site, so a target file counts as
            // media in use.
            if (localFile.equals(FileNames.getRelativePath(site, moveFile)))
            {
                return true;
            }
        }

        if (urlString != null)
        {
            if (localFile.equals(FileNames.getRelativePath(site, urlString)))
            {
                return true;
            }
        }

        for (int i=0; i<projectActions.size(); i++)
        {
            if (((ProjectAction) projectActions.elementAt(i)).isMediaFileInUse(localFile))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Arrange the components in the specified Container as specified by this SiteAction.
     *
     * @param parent The parent of the components to be layered.
     */

    public void layerActions(Container parent)
        throws MyException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).layer(parent);
        }
    }

    /**
     * <p>Instantiates the media for this sprite.  If loadAll is true, media used only at run time is
     * instantiated as well as design time media.
     *
     * @param loadAll True if all media is to be loaded, or false if only edit time media is to be loaded.
     */

    public void loadMedia(boolean loadAll)
        throws MyException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).loadMedia(loadAll);
        }
    }

    /**
     * <p>Give this action a new ID from the site and register it with the site.
     */

    public void newID()
    {
        objectID = site.getID();
        site.addAction(this);
    }

    /**
     * Read this action object and all sub-objects using the specified scrap frame
     * The specified frame identifies the object being read.
     *
     * @param in The scrap input stream
     * @return true if the object is valid
     */

    public boolean pasteObject(ScrapInputFrame in)
        throws MyException
    {
        Integer intval;
        intval = in.getInt("aknd");
        // Without "aknd" the scrap is not an action, and false is returned before anything is
        // changed.
        if (intval == null)
        {
            return false;
        }
        moveAction = intval.intValue();
        // A scrap carries no ID, so a pasted action always takes a fresh one from the site.
        objectID = site.getID();

        Long longval;
        if (moveAction == ma_anotherPage)
        {
            longval = in.getLong("mvid");
            if (longval == null)
            {
                return false;
            }
            moveID = longval.longValue();
        }

        if (moveAction == ma_anotherSite)
        {
            try
            {
                // For a move to another project, the text is kept in urlString as well as turned
                // into moveFile. A missing "purl" is reported and leaves moveFile as it was. A
                // malformed one is reported and sets moveFile to null. In both cases the paste
                // still returns true.
                urlString = in.getString("purl");
                if (urlString == null)
                {
                    MyException.reportError(null, null, MyException.badScrap, Local.get("errE12"));
                }
                else
                {
                    moveFile = FileNames.toURL(urlString);
                }
            }
            catch (MalformedURLException mu)
            {
                MyException.reportError(mu, null, MyException.badScrap, Local.get("errE13", urlString));
                moveFile = null;
            }
        }

        if (moveAction == ma_URL)
        {
            urlString = in.getString("mstr");
        }

        ProjectAction action;
        ScrapInputFrame frame;
        // Actions are rebuilt in ActionManager's order and only for keys that have a frame,
        // whatever order they were written in.
        Vector actions = ActionManager.getActions();
        for (int i=0; i<actions.size(); i++)
        {
            action = (ProjectAction) actions.elementAt(i);
            frame = in.findFrame(action.key());
            if (frame != null)
            {
                ProjectAction act = action.getAction(site, this);
                act.pasteObject(in);
                projectActions.addElement(act);
            }
        }

        // Registration happens only on success. The early false returns leave this action
        // unregistered, with moveAction possibly already changed.
        site.addAction(this);
        return true;
    }

    /**
     * <p>Preload the media for this sprite.  This is used when the project editor optimizes
     * its media.
     */

    public void preloadMedia()
        throws MyException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).preloadMedia();
        }
    }

    /**
     * <p>Read this SiteAction from a file.
     *
     * @param in The file
     * @param zipFile If not doing zip files, it is undefined.  If doing zip files, it is
     *    the zip file currently being used.
     */

    public void readObject(InputFrame in, ZipInput zipFile)
        throws IOException, MyException
    {
        Integer intval;
        intval = in.getInt("aknd");
        if (intval == null)
        {
            // The required frames are "aknd", "id  " and, for ma_anotherPage, "mvid". Each one
            // throws a bare IOException when absent.
            throw new IOException();  // Action Kind
        }
        moveAction = intval.intValue();

        Long longval;
        // Frame names are four characters, so "id  " is padded with two spaces.
        longval = in.getLong("id  ");
        if (longval == null)
        {
            throw new IOException();  // ID
        }
        // Unlike pasteObject, the stored ID is kept, and this method does not register the action
        // with the site.
        objectID = longval.longValue();

        if (moveAction == ma_anotherPage)
        {
            longval = in.getLong("mvid");
            if (longval == null)
            {
                throw new IOException(); // Move page id
            }
            moveID = longval.longValue();
        }

        if (moveAction == ma_anotherSite)
        {
            // An "mfil" frame, when present, takes precedence over "purl".
            String slocation = in.getString("mfil");
            if (slocation != null)
            {
                moveFile = FileNames.toURL(slocation);
            }
            else
            {
                moveFile = in.getURL(site, zipFile, "purl");
            }
        }

        if (moveAction == ma_URL)
        {
            // Kept as a full path string resolved against the site, because run, export and save
            // all work from urlString.
            URL file = in.getURL(site, zipFile, "mstr");
            urlString = FileNames.getFullPath(site, file).toString();
        }

        ProjectAction action;
        InputFrame frame;
        Vector actions = ActionManager.getActions();
        for (int i=0; i<actions.size(); i++)
        {
            action = (ProjectAction) actions.elementAt(i);
            frame = in.findFrame(action.key());
            if (frame != null)
            {
                ProjectAction act = action.getAction(site, this);
                act.readObject(in, zipFile);
                projectActions.addElement(act);
            }
        }
    }

    /**
     * <p>Remap a project action whethern because a media file is being copied with a project
     * or because its ID is being replaced.
     *
     * @param oldID The ID being replaced.
     * @param newID The replacement ID.
     */

    public void remap(long oldID, long newID)
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).remap(oldID, newID);
        }
    }

    /**
     * <p>This removes the GUI components from actions when entering or leaving edit mode.
     * This <b>must</b> be done this way to insure items are removed and added both from the
     * components and from the eventing bus in both cases.
     *
     * @param toBeAdded - true if this item  will be added, false if it is being returned to the pool
     */

    public void removeActionComponents(boolean toBeAdded)
        throws MyException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).removeActionComponents(toBeAdded);
        }
    }

    /**
     * <p>Remove the specified action, but leave the others.
     */

    public void removeAction(String key)
        throws MyException
    {
        // Walks backwards so that removing an element does not shift an unvisited one into the
        // current index. Each match removes itself and is flushed before it leaves the list.
        for (int i=projectActions.size() - 1; i>=0; i--)
        {
            if (key.equals(((ProjectAction) projectActions.elementAt(i)).key()))
            {
                ((ProjectAction) projectActions.elementAt(i)).removeYourself();
                ((ProjectAction) projectActions.elementAt(i)).flush();
                projectActions.removeElementAt(i);
            }
        }
    }

    /**
     * <p>Run the event.
     *
     * @param e The associated event.
     */

    public void run(final MouseEvent e, final int kind, final PageBase page, final PageObject pageObject)
    {
        // A trigger that arrives while the previous run is still in its worker is ignored. This
        // includes ticks from a repeating timer.
        if (busy)
        {
            return;
        }
        // The save check runs on the calling thread before any worker exists. Declining it skips
        // the actions as well as the move.
        try
        {
            // A move to another project is abandoned if the current project is not saved first.
            if (moveAction == ma_anotherSite && !site.checkForSave(true))
            {
                return;
            }
        }
        catch (MyException me)
        {
            me.reportError();
            return;
        }

        SwingWorker worker = new SwingWorker()
        {
            public Object construct()
            {
                try
                {
                    // Every action runs in list order before the move, so their effects take place
                    // on the current page and the move always comes last.
                    for (int i=0; i<projectActions.size(); i++)
                    {
                        ((ProjectAction) projectActions.elementAt(i)).run(e, kind, page, pageObject);
                    }
                    // The transition comes from the "tran" action. Without one, the page moves are
                    // made with a null transition; ma_anotherSite and ma_URL never use it.
                    TransitionAction tran = (TransitionAction) getAction("tran");
                    TransitionInterface transition = null;
                    if (tran != null)
                    {
                        transition = tran.getTransition();
                    }

                    switch (moveAction)
                    {
                    case ma_previous:
                        site.previousPage(transition);
                        break;
                    case ma_next:
                        site.nextPage(transition);
                        break;
                    case ma_first:
                        site.firstPage(transition);
                        break;
                    case ma_last:
                        site.lastPage(transition);
                        break;
                    case ma_anotherPage:
                        site.gotoPageByID(moveID, transition);
                        break;
                    case ma_anotherSite:
                        site.gotoProject(moveFile, false, false);
                        break;
                    case ma_URL:
                        try
                        {
                            site.openWebPage(FileNames.toURL(urlString));
                        }
                        catch (MalformedURLException me)
                        {
                            // Wrapped so it reaches the reportError below; nothing outside the
                            // worker receives exceptions from it.
                            throw new MyException(me, MyException.cantLaunch, urlString);
                        }
                        break;
                    case ma_back:
                        site.backPage(transition);
                        break;
                    }
                }
                catch (MyException me)
                {
                    me.reportError();
                }
                finally
                {
                    // Cleared even when an action or the move throws, so one failed run does not
                    // block every later trigger.
                    busy = false;
                }
                return null;
            }
        };
        // busy is set after the worker is built but before it starts. If it were set after start,
        // the worker's finally block could clear it first and leave it stuck at true. While it is
        // true, further triggers are dropped, not queued.
        busy = true;
        worker.start();
    }

    /**
     * <p>Set the action that causes this object to be moved.  If this uses a fileID that is in the script, setMoveAction
     * MUST be invoked after the script has been read in.
     *
     * @param action The action to use.
     */

    public void setMoveAction(int action)
    {
        moveAction = action;
    }

    /**
     * <p>Set the action that causes this object to be moved.  If this uses a fileID that is in the script, setMoveAction
     * MUST be invoked after the script has been read in.
     *
     * @param action The action to use.
     * @param id The ID of the page to move to.
     */

    public void setMoveAction(int action, long id)
    {
        moveAction = action;
        moveID = id;
    }

    /**
     * <p>Set the action that causes this object to be moved.  If this uses a fileID that is in the script, setMoveAction
     * MUST be invoked after the script has been read in.
     *
     * @param action The action to use.
     * @param file The file to move to.
     */

    public void setMoveAction(int action, URL file)
    {
        moveAction = action;
        moveFile = file;
    }

    /**
     * <p>Set the URL to go to if this page or object is clicked on. This will be null if not set yet.
     */

    public void setURLString(String string)
    {
        urlString = string;
    }

    /**
     * <p>Set the ZIPFile for this class.
     *
     * @param zipFile The zip file.
     */

    public void setZipFile(ZipInput zipFile)
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).setZipFile(zipFile);
        }
    }

    /**
     * <p>Start the event.
     *
     * @param e The associated event.
     */

    public void start(MouseEvent e, int kind, PageBase page, PageObject pageObject)
        throws MyException
    {
        // Kind 1 is a one-shot after the delay and kind 2 repeats at the rate. Any other kind,
        // including 0 when there is no TimerAction, starts nothing.
        int timerKind = getTimerKind();
        switch (timerKind)
        {
        case TimerAction.timer_arrive:
            {
                double delay = getTimerDelay();
                // A zero delay runs at once without creating a timer, still subject to the site's
                // timer-action switch.
                if (delay == 0)
                {
                    if (site.getTimerActionsEnabled())
                    {
                        run(e, kind, page, pageObject);
                    }
                }
                else
                {
                    ActionListener listener = new ArriveListener(e, kind, page, pageObject);
                    // Only one timer is held. The previous one is stopped before being replaced so
                    // it does not keep firing unreferenced.
                    if (timer != null)
                    {
                        timer.stop();
                    }
                    // Seconds to milliseconds, truncated: a 1.5 second delay gives 1500, and
                    // 0.0004 gives 0.
                    timer = new Timer((int) (delay * 1000d), listener);
                    timer.start();
                }
            }
            break;

        case TimerAction.timer_repeat:
            {
                ActionListener listener = new RepeatListener(e, kind, page, pageObject);
                if (timer != null)
                {
                    timer.stop();
                }
                // The rate is in seconds per tick, so 0.25 gives a 250 ms period.
                timer = new Timer((int) (getTimerRate() * 1000d), listener);
                timer.start();
            }
            break;
        }
    }

    /**
     * <p>Prepare the site action to save.
     *
     * @param move true - there is to be a changed media folder, false - there is no changed media folder.
     */

    public void startSave(boolean move)
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).startSave(move);
        }
    }

    /**
     * <p>Stop a page scripts..
     */

    public void stopPageActions()
        throws MyException
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).stopPageActions();
        }
    }

    /**
     * <p>Stop scripts.
     */

    public void stopScripts()
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).stopScripts();
        }
    }

    /**
     * <p>Stop the scrolling for the specified object on this page.
     *
     * @param po The other object to exclude.
     */

    public void stopScrollActions(PageObject po)
    {
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).stopScrollActions(po);
        }
    }

    /**
     * <p>Stop site actions.
     */

    public void stopSiteActions()
        throws MyException
    {
        stopPageActions();
        // Stops a pending arrival timer or a repeating timer so it no longer fires after the page
        // is left.
        if (timer != null)
        {
            timer.stop();
        }
        for (int i=0; i<projectActions.size(); i++)
        {
            ((ProjectAction) projectActions.elementAt(i)).stopPageActions();
        }
    }

    /**
     * <p>Stop page timer actions.
     */

    public void stopTimedActions()
        throws MyException
    {
        if (timer != null)
        {
            timer.stop();
        }
    }

    /**
     * <p>Verify media for this SiteAction.
     *
     * @param verifyMedia The data needed to verify media and the template function written by this module.
     */

    public void verifyMedia(VerifyMedia verifyMedia)
    {
        Session.log(40, true, true, "SiteAction:verifyMedia:enter");
        if (moveAction == ma_anotherSite)
        {
            verifyMedia.setActionName(Local.get("dlgActionAnotherProjectRadioButton"));
            // If the verifier reports b_Delete, the move is dropped: the action becomes ma_none
            // and its target is cleared.
            moveFile = verifyMedia.findMedia(moveFile, 7, FilterFactory.getProjectFileFilter());
            if (verifyMedia.getButton() == VerifyMedia.b_Delete)
            {
                moveAction = ma_none;
                moveFile = null;
            }
        }
        if (moveAction == ma_URL)
        {
            verifyMedia.setActionName(Local.get("dlgActionGotoURLRadioButton"));
            urlString = verifyMedia.findMedia(urlString, 2, FilterFactory.getProjectFileFilter());
            if (verifyMedia.getButton() == VerifyMedia.b_Delete)
            {
                moveAction = ma_none;
                urlString = null;
            }
        }        

        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            action.verifyMedia(verifyMedia);
        }
        // Reset so that later verification is not labelled with this action's name.
        verifyMedia.setActionName("");
        Session.log(40, true, true, "SiteAction:verifyMedia:exit");
    }

    /**
     * <p>Write this SiteAction to a File.
     *
     * @param out The file
     * @param zipOut If not doing Zip files, it is undefined.  If doing Zip files, it is
     *    the Zip file currently being used.
     * @param projectFile The current project file (with name & extension)
     * @param copyMedia True if media is to be copied
     * @param export True if this is a project export
     */

    public void writeObject(RandomAccessOutputStream out, ZipOutput zipOut, File projectFile, boolean copyMedia, boolean export)
        throws IOException, MyException
    {
        Session.log(10, true, true, "  Enter SiteAction.writeObject");
        // The "actn" frame encloses "aknd", "id  ", then "mvid", "purl" or "mstr" depending on the
        // move kind, then each action's own frames. It is closed last so it spans all of them.
        OutputFrame actionFrame = new OutputFrame(out, getFrameID());
        OutputFrame frame = new OutputFrame(out, "aknd");
        out.writeInt(moveAction);
        frame.close();

        frame = new OutputFrame(out, "id  ");
        out.writeLong(objectID);
        frame.close();

        if (moveAction == ma_anotherPage)
        {
            frame = new OutputFrame(out, "mvid");
            out.writeLong(moveID);
            frame.close();
        }

        if (moveAction == ma_anotherSite)
        {
            actionFrame.putURL(site, projectFile, zipOut, "purl", moveFile, false, false, null);
        }

        if (moveAction == ma_URL)
        {
            frame = new OutputFrame(out, "mstr");
            try
            {
                // Text that is not an absolute URL, or any failure while writing it as one, falls
                // back to writing the raw string.
                URL url = new URL(urlString);
                frame.writeURL(site, projectFile, zipOut, url, false, false, null);
            }
            catch (Exception anye)
            {
                frame.writeString(urlString);
            }
            frame.close();
        }

        for (int i=0; i<projectActions.size(); i++)
        {
            ProjectAction action = (ProjectAction) projectActions.elementAt(i);
            action.writeObject(out, zipOut, projectFile, copyMedia, export);
        }
        actionFrame.close();
        Session.log(10, true, true, "  Exit SiteAction.writeObject");
    }

    private abstract class PageObjectActionListener
        implements ActionListener
    {
        public MouseEvent mouseEvent;
        public int kind;
        public PageBase page;
        public PageObject pageObject;

        PageObjectActionListener(MouseEvent e, int k, PageBase ps, PageObject po)
        {
            mouseEvent = e;
            kind = k;
            page = ps;
            pageObject = po;
        }

        public abstract void actionPerformed(ActionEvent evt);
    }

    private class ArriveListener
        extends PageObjectActionListener
    {
        ArriveListener(MouseEvent e, int k, PageBase ps, PageObject po)
        {
            super(e, k, ps, po);
        }
        public void actionPerformed(ActionEvent evt)
        {
            // A Swing Timer repeats by default, so stopping it on the first tick makes the arrival
            // timer fire once.
            if (timer != null)
            {
                timer.stop();
            }
            // Enablement is checked when the timer fires, not when it was started. Turning timer
            // actions off in between suppresses the run.
            if (site.getTimerActionsEnabled())
            {
                run(mouseEvent, kind, page, pageObject);
            }
        }
    }

    private class RepeatListener
        extends PageObjectActionListener
    {
        RepeatListener(MouseEvent e, int k, PageBase ps, PageObject po)
        {
            super(e, k, ps, po);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // Keeps firing at the timer rate until stopTimedActions or stopSiteActions stops the
            // timer. Ticks that land while a run is busy are dropped by run.
            if (site.getTimerActionsEnabled())
            {
                run(mouseEvent, kind, page, pageObject);
            }
        }
    }
}
