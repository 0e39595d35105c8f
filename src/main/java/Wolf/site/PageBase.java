package Wolf.site;

import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.pageObjects.AbstractUndoableIDEdit;
import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.pageObjects.EventListener;
import Wolf.pageObjects.PageBackground;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.pageObjects.PageTextBase;
import Wolf.scraps.ChecksumException;
import Wolf.scraps.ObjectSelection;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.utils.Copyable;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;

import basic.language.CompilerException;
import basic.mbinterface.MBPageObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import localization.Local;
import localization.LocalizationKeys;

/**
 * A page keeps its objects in pageObjects in layer order, back to front. When a background exists
 * it sits at index 0 with kind 3, and the reordering methods keep other objects at index 1 and
 * above.
 */
public abstract class PageBase implements Writable, Copyable, LocalizationKeys
{
    // Nonzero while the page is busy, e.g. while reading its objects.
    protected int busy = 0;

    // Nonzero while showObjects is running.
    private int busyShowing = 0;
    private Object busyShowingLock = new Object();
    /**
     * May be null. Objects are then listed on the page but not added to any pane.
     */
    protected Container ownerPane;
    protected String pageName;
    protected long pageID;
    protected Vector pageObjects = new Vector();
    // If an object has the focus, it's PageTextBase component
    private PageTextBase focusObject = null;
    /**
     * True from the start of getPageImage until its painting runnable finishes;
     * waitWhileGettingImage blocks while it is set.
     */
    private boolean gettingImage = false;
    private Object gettingImageLock = new Object();
    // The underlying site.
    protected SiteBase site;
    /**
     * Undo gate. Edits are recorded only while this is negative. It starts at 0, so nothing is
     * recorded during construction, and the constructor's allowUndo brings it to -1. Each
     * blockUndo adds one and each allowUndo subtracts one but never goes below -1, so nested
     * blocks balance. Example: -1, block to 0, block to 1, allow to 0, allow back to -1, where
     * recording resumes.
     */
    private int undoCount = 0;

    /**
     * Creates a page within site.
     * 
     * @param site The site that will hold this page
     * @param pane The pane to hold the objects on the page
     * @param setup If things need to be initialized on this page
     */
    public PageBase(SiteBase site, Container pane, boolean setup)
            throws MyException
    {
        this.site = site;
        ownerPane = pane;

        // Create the first PageObject as the background.
        if (setup)
        {
            // A set-up page gets a new ID and name and a background object of kind 3 at index 0,
            // sized to the whole project.
            pageID = site.getID();
            pageName = getNewPageName();
            PageObject obj = new PageObject(site, ownerPane, this, PageObjectInterface.oBackground);
            PageBackground background = new PageBackground(site, 
                    ownerPane, obj);
            obj.setObject(background, true);
            background.init("background", 0, 0, site.getProjectWidth(), 
                    site.getProjectHeight());
            addPageObject(obj);
        }
        // Undo is enabled only after the background has been added, so creating the page never
        // leaves an undoable add for the background.
        this.allowUndo();
    }

    /**
     * Adds this page's objects into the container pane. If the pane is null,
     * they aren't added.
     * 
     * @param pane The pane to hold the objects on the page
     */
    public void addObjects(Container pane) throws MyException
    {
        PageObject obj;
        ownerPane = pane;
        int size = pageObjects.size();

        // Add in each object.
        for (int objectIndex = 0; objectIndex < size; objectIndex++)
        {
            obj = (PageObject) pageObjects.elementAt(objectIndex);
            if (pane != null)
            {
                // Each object is unlocked while it is added to the pane and then restored to its
                // former lock state.
                boolean locked = obj.isLocked();
                obj.lock(false);
                obj.addYourself(pane, pane == ownerPane);
                obj.lock(locked);
            }
        }
        // Set the layering of the various objects.
        layerActions(pane);
    }

    /**
     * Adds the pageobject, which would already exist on a different page, to
     * this page.
     * 
     * @param obj The object to add to this page.
     */
    public void addPageObject(PageObject obj) throws MyException
    {
        // Add on Undo possibility.
        this.addUndoAddRemoveObject(pageObjects.size(), true);
        // The size before the add is the index the new object takes, so the undo edit can find it
        // there.
        pageObjects.addElement(obj);
        // The lock state is restored after adding. Without a pane the object is only listed, not
        // shown or relayered.
        boolean locked = obj.isLocked();
        if (ownerPane != null)
        {
            obj.lock(false);
            obj.addYourself(ownerPane, true);
            obj.lock(locked);
            obj.showYourself();
            this.layerActions(ownerPane);
        }
    }

    /**
     * Adds the pageobject, which would already exist on a different page, to
     * this page at the given index, clamped to the valid range.
     * 
     * @param obj The object to add to this page.
     * @param index The index to insert the object at.
     */    
    public void addPageObject(PageObject obj, int index) throws MyException
    {
        // Example: with four objects, index -3 inserts at 0 and index 10 appends at 4. No pane,
        // undo or layering update is involved.
        pageObjects.insertElementAt(obj, 
                Math.min(pageObjects.size(), Math.max(0, index)));
    }

    /**
     * Adds the pageobject, which would already exist on a different page, to
     * this page.
     * 
     * @param obj The object to add to this page.
     */
    public void addPageObject2(PageObject obj, int index) throws MyException
    {
        if (index < 0)
            index = 0;
        if (index >= pageObjects.size())
            index = pageObjects.size() - 1;
        pageObjects.insertElementAt(obj, index);
        boolean locked = obj.isLocked();
        if (ownerPane != null)
        {
            obj.lock(false);
            obj.addYourself(ownerPane, true, index);
            obj.lock(locked);
            obj.showYourself();
            this.layerActions(ownerPane);
        }
    }

    /**
     * Add a undo/redo for an adding or remove of a page object
     * 
     * @param index The index in question.
     * @param added If the object was added (<code>true</code>) or removed
     *            (<code>false</code>)
     */
    public void addUndoAddRemoveObject(int index, boolean added)
    {
        // For a removal, the undo edit reads the object at index when it is built, so this must
        // run while the object is still in the list. For an add, index is the position the object
        // is about to take.
        if (undoCount < 0)
            site.addEdit(new UndoAddRemoveObject(this, site, this, index,
                    added));
    }

    /**
     * Add an undo/redo for a page object that moved from one position to
     * another
     * 
     * @param startIndex The original object position
     * @param endIndex The position ofter the move
     */
    public void addUndoReorder(int startIndex, int endIndex)
    {
        if (undoCount < 0)
        {
            if (startIndex != endIndex)
                site.addEdit(new UndoReorder(this, site, this, startIndex,
                        endIndex));
        }
    }

    /**
     * Returns which actions are playing.
     * 
     * @return The combined flags of the click actions that are playing.
     */
    public int actionsPlaying()
    {
        EventListener[] actions;
        int actionNumber;
        PageObject pageObject;
        int playing = 0;
        int size = pageObjects.size();

        for (int objectIndex = 0; objectIndex < size; objectIndex++)
        {
            pageObject = (PageObject) pageObjects.elementAt(objectIndex);
            actions = pageObject.getClickActions();
            // The flags are OR-ed together, so the result is the union of every action's playing
            // flags.
            for (actionNumber = 0; actionNumber < actions.length; actionNumber++)
                playing |= actions[actionNumber].actionsPlaying();
        }
        return playing;
    }

    /**
     * Allow something to be undoable
     */
    public void allowUndo()
    {
        if (undoCount >= 0)
            undoCount--;
    }

    /**
     * Block an undo item from being stored.
     */
    public void blockUndo()
    {
        undoCount++;
    }

    /**
     * Bring object forward one.
     * 
     * @param obj The object to bring forward.
     */
    public void bringForward(PageObject obj) throws MyException
    {
        int index = pageObjects.indexOf(obj);
        // Only an object below the frontmost one can move forward. The frontmost or an absent
        // object (index -1) stays put, but layerActions still runs.
        if (index >= 0 && index < pageObjects.size() - 1)
        {
            this.addUndoReorder(index, index + 1);
            obj.removeYourself(true);
            pageObjects.removeElement(obj);
            pageObjects.insertElementAt(obj, index + 1);
            obj.addYourself(ownerPane, true, index + 1);
            obj.showYourself();
            site.getSitePane().repaint();
            site.setDirty(true);
        }
        this.layerActions(ownerPane);
    }

    /**
     * Bring object to front.
     * 
     * @param obj The object to bring to front.
     */
    public void bringToFront(PageObject obj) throws MyException
    {
        int index = pageObjects.indexOf(obj);
        if (index >= 0 && index < pageObjects.size() - 1)
        {
            this.addUndoReorder(index, pageObjects.size() - 1);
            obj.removeYourself(true);
            pageObjects.removeElement(obj);
            // After removeElement the list is one shorter, so inserting at size() appends.
            // Example: with five objects and obj at 2, the undo records 2 to 4, the removal leaves
            // four, and the insert at 4 makes obj last.
            pageObjects.insertElementAt(obj, pageObjects.size());
            obj.addYourself(ownerPane, true, pageObjects.size());
            obj.showYourself();
            site.getSitePane().repaint();
            site.setDirty(true);
        }
        this.layerActions(ownerPane);
    }

    /**
     * Bring object to front.
     * 
     * @param obj The object to bring to front.
     */
    public void bringToFront2(PageObject obj) throws MyException
    {
        // Same move as bringToFront, but it records no undo and does not mark the site dirty.
        int index = pageObjects.indexOf(obj);
        if (index >= 0 && index < pageObjects.size() - 1)
        {
            obj.removeYourself(true);
            pageObjects.removeElement(obj);
            pageObjects.insertElementAt(obj, pageObjects.size());
            obj.addYourself(ownerPane, true, pageObjects.size());
            obj.showYourself();
            site.getSitePane().repaint();
        }
        this.layerActions(ownerPane);
    }

    /**
     * @return If the current page can copy a section of the background or not.
     */
    public boolean canCopyImage()
    {
        if (getBackgroundComponent() != null)
            return getBackgroundComponent().canCopyImage();
        return false;
    }

    /**
     * Lets each object check the cursor at the mouse position.
     * 
     * @param p The mouse position.
     */
    public void checkCursor(Point p)
    {
        int size = pageObjects.size();
        for (int objectIndex = 0; objectIndex < size; objectIndex++)
            ((PageObject) pageObjects.elementAt(objectIndex)).checkCursor(p);
    }

    /**
     * Remove pageObject from the page.
     * 
     * @param obj The object to remove.
     */
    public void clear(PageObject obj) throws MyException
    {
        // The undo is recorded before removal because the edit captures the object at this index.
        // After removeElement the index would name a different object or none.
        this.addUndoAddRemoveObject(pageObjects.indexOf(obj), false);
        obj.removeYourself(true);
        pageObjects.removeElement(obj);
    }

    /**
     * Remove pageObject from the page. Does not create a new undoable for it.
     * 
     * @param obj The object to remove.
     */
    public void clear2(PageObject obj) throws MyException
    {
        obj.removeYourself(true);
        pageObjects.removeElement(obj);
    }

    /**
     * Remove the current page image.
     */
    public void clearImage() throws MyException
    {
        if (this.getBackgroundComponent() != null)
            this.getBackgroundComponent().clearImage();
    }

    /**
     * Returns a copy of the current page.
     * 
     * @return The clone of this page.
     */
    public Page clonePage() throws MyException
    {
        // Null value, since it may not clone.
        Page theClone = null;
        // Pending entries are flushed first so text still being edited is part of the copy.
        flush(true);
        StringBuffer scrapString = new StringBuffer();
        Vector files = new Vector();
        this.copyObject(scrapString, files);
        // The dirty flag is saved and restored so that cloning alone does not mark the site as
        // changed.
        boolean localDirty = site.isDirty();
        // Create the clone on the site without setting it up.
        theClone = new Page(site, site.getSitePane(), false);
        try
        {
            // The result is null when the paste fails or the scrap fails its checksum.
            if (!theClone.pasteObject(new ScrapInputFrame(scrapString, 0)))
                theClone = null;
        }
        catch (ChecksumException ex)
        {
            theClone = null;
        }
        site.setDirty(localDirty);
        return theClone;
    }

    /**
     * Copy a specific pageObject into a selection.
     * 
     * @param obj The pageObject to be copied.
     */
    public void copy(PageObject obj) throws MyException
    {
        StringBuffer scrapString = new StringBuffer();
        // The checksum frame is opened before the object is written and closed after it, so it
        // wraps the object's whole data in the scrap string.
        ScrapOutputFrame checksumFrame = new ScrapOutputFrame(scrapString);
        Vector files = new Vector();

        obj.copyObject(scrapString, files);
        checksumFrame.close();
        ObjectSelection selection = new ObjectSelection();
        selection.setStringData(scrapString.toString(), files);

        Clipboard clipboard = site.getClipboard();
        clipboard.setContents(selection, selection);
    }

    /**
     * Copy a section of the current background image.
     */
    public void copyImage() throws MyException
    {
        if (this.getBackgroundComponent() != null)
            this.getBackgroundComponent().copyImage();
    }

    /**
     * Copy this page into a string to be pasted elsewhere.
     * 
     * @param out Where to store the object.
     * @param files Where used files are stored.
     */
    public void copyObject(StringBuffer out, Vector files) throws MyException
    {
        // The page frame stays open until every object is written, so it encloses the "id  " frame
        // and all object frames.
        ScrapOutputFrame pageFrame = new ScrapOutputFrame(out, getFrameID());
        ScrapOutputFrame workFrame = new ScrapOutputFrame(out, "id  ");
        workFrame.writeLong(this.getID());
        workFrame.close();

        for (int i = 0; i < this.pageObjects.size(); i++)
            ((PageObject) this.pageObjects.elementAt(i)).copyObject(out, 
                    files);
        pageFrame.close();
    }

    /**
     * Releases one busy hold and wakes up anyone waiting.
     */
    protected synchronized void decrementBusy()
    {
        // Pairs with incrementBusy and with the busy count raised in readObject. notifyAll wakes
        // threads waiting on this page's monitor.
        busy--;
        notifyAll();
    }

    /**
     * Edits the background of the current page.
     */
    public abstract void editPageImage();

    /**
     * Exports the HTML for every object on this page into the html object.
     * 
     * @param html The HTML exporting object.
     */
    public void exportHTML(ExportHTML html) throws IOException, MyException
    {
        PageObject obj;
        int top;
        int left;
        Dimension size;

        // The object at index 0 is exported first and without the on-page test. The loop below
        // starts at 1 so it is not exported twice.
        if (pageObjects.size() > 0)
            ((PageObject) pageObjects.elementAt(0)).exportHTML(html);
        // All pre-object hooks run before any object body is exported.
        for (int i = 0; i < pageObjects.size(); i++)
            ((PageObject) pageObjects.elementAt(i)).exportHTMLPreObjects(
                    html);

        // First export all of the objects that are on this page.
        for (int i = 1; i < pageObjects.size(); i++)
        {
            // If this isn't on the page, then ignore.
            obj = (PageObject) pageObjects.elementAt(i);

            // Get the top and the left of the object.
            top = obj.getY();
            left = obj.getX();

            // Find the bottom and right of the object.
            size = obj.getSize();

            // If the entire object is off the page, then don't show it.
            if (top < site.getProjectHeight()
                    && left < site.getProjectWidth()
                    && top + size.height >= 0
                    && left + size.width >= 0)
                obj.exportHTML(html);
        }
        // Post-object hooks run after every object body, in layer order.
        for (int i = 0; i < pageObjects.size(); i++)
            ((PageObject) pageObjects.elementAt(i)).exportHTMLPostObjects(
                    html);
    }

    /**
     * Exports the HTML header for every object on this page into the html
     * object.
     * 
     * @param html The HTML exporting object.
     */
    public void exportHTMLHeader(ExportHTML html) throws IOException,
            MyException
    {
        for (int i = 0; i < pageObjects.size(); i++)
            ((PageObject) pageObjects.elementAt(i)).exportHTMLHeader(html);
    }

    /**
     * Find a page object from a graphics component.
     * 
     * @param comp The graphics component.
     * @return The page object being searched for, or null if not found.
     */
    public PageObjectInterface findActionPageObject(JComponent comp)
    {
        PageObjectInterface actionObject;
        int objectIndex;
        int size = pageObjects.size();

        // Go through object by object. return the first page object to
        // match.
        for (objectIndex = size - 1; objectIndex >= 0; objectIndex--)
        {
            actionObject = ((PageObject) pageObjects.elementAt(objectIndex))
                    .findActionPageObject(comp);
            if (actionObject != null)
                return actionObject;
        }
        return null;
    }

    /**
     * Find a page object from a graphics component.
     * 
     * @param comp The graphics component.
     * @return The page object being searched for, or null if not found.
     */
    public PageObject findPageObject(JComponent comp)
    {
        int objectIndex;
        int size = pageObjects.size();

        // Go through object by object. return the first page object to
        // match.
        for (objectIndex = size - 1; objectIndex >= 0; objectIndex--)
            if (((PageObject) pageObjects.elementAt(objectIndex))
                    .equals(comp))
                return (PageObject) pageObjects.elementAt(objectIndex);
        return null;
    }

    /**
     * Find what object contains the point location.
     * 
     * @param x The global x coordinate.
     * @param y The global y coordinate.
     */
    public PageObject findPageObject(int x, int y)
    {
        PageObject object;
        int objectNumber, startObject;
        startObject = pageObjects.size() - 1;

        // Searches from front to back, so where objects overlap, the topmost one containing the
        // point wins. Only kinds 1, 2 and 5 count, so the background never matches.
        for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
        {
            object = (PageObject) pageObjects.elementAt(objectNumber);
            if (object.containsGlobal(x, y))
            {
                if (isPageObject(object))
                    return (PageObject) pageObjects.elementAt(objectNumber);
            }
        }
        return null;
    }

    /**
     * Returns the PageObject by name.
     * 
     * @param kind The kind to find.
     * @param item The object to find. A null or empty item returns the
     *            rearmost object of the kind.
     * @return The PageObject that has this name.
     */
    public PageObject findPageObject(int kind, String item)
    {
        return findPageObject(kind, item, true);
    }

    /**
     * Returns the PageObject by name.
     * 
     * @param kind The kind to find, or -1 for any kind.
     * @param item The object to find. A null or empty item returns the
     *            rearmost object of the kind.
     * @param checkCase If the case of the object should matter when checking.
     * @return The PageObject that has this name and kind.
     */
    public PageObject findPageObject(int kind, String item,
            boolean checkCase)
    {
        PageObject object;
        int objectNumber, startObject;
        String name;
        // Named lookups run from the front object backwards and return the first match. Without a
        // name the search runs from index 0 upwards, so the rearmost object of the kind is
        // returned; with kind -1 that is whatever sits at index 0.
        startObject = pageObjects.size() - 1;

        // Match by name when a name is given.
        if (item != null && item.length() != 0)
        {
            // When case does not matter, both the wanted name and each object's name are
            // lower-cased before comparing.
            if (!checkCase)
                item = item.toLowerCase();
            for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
            {
                object = (PageObject) pageObjects.elementAt(objectNumber);
                name = object.getName();
                if (!checkCase)
                    name = name.toLowerCase();
                if ((kind == -1 || kind == object.getKind())
                        && (item == null || item.equals(name)))
                    return object;
            }
            return null;
        }

        // Otherwise take the rearmost object of the kind.
        for (objectNumber = 0; objectNumber <= startObject; 
                objectNumber++)
        {
            object = (PageObject) pageObjects.elementAt(objectNumber);
            if (kind == -1 || kind == object.getKind())
                return object;
        }
        return null;
    }

    /**
     * Get a page object based on it's ID.
     * 
     * @param itemID The object's id.
     * @return The PageObject that has this name.
     */
    public PageObject findPageObject(long itemID)
    {
        PageObject object;
        int objectNumber, startObject;
        startObject = pageObjects.size() - 1;

        for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
        {
            object = (PageObject) pageObjects.elementAt(objectNumber);
            if (object.getID() == itemID)
                return object;
        }
        return null;
    }

    /**
     * Get a page object based on it's index.
     * 
     * @param index Its index on the page.
     * @return The PageObject that has this index.
     */
    public PageObject findPageObjectByIndex(int index)
    {
        return (PageObject) pageObjects.elementAt(index);
    }

    /**
     * Get a page object based on it's ID, after the new page has been created.
     * 
     * @param itemID The object's id.
     * @return The PageObject that has this id.
     */
    public PageObject findPageObjectByOldID(long itemID)
    {
        PageObject object;
        int objectNumber, startObject;
        startObject = pageObjects.size() - 1;

        for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
        {
            object = (PageObject) pageObjects.elementAt(objectNumber);
            if (object.getOldID() == itemID)
                return object;
        }
        return null;
    }

    /**
     * Flush page information. For a page, it is the entire page.
     */
    public void flush(boolean checkSpelling)
    {
        if (this.getBackgroundComponent() != null)
            this.getBackgroundComponent().flush(checkSpelling);
    }

    /**
     * Remove all media for the next leaving a page.
     */
    public void flushMedia()
    {
        PageObject obj;
        int size = pageObjects.size();

        for (int objectIndex = 0; objectIndex < size; objectIndex++)
        {
            obj = (PageObject) pageObjects.elementAt(objectIndex);
            obj.flushMedia();
        }
    }

    /**
     * @return The background object for this page.
     */
    public PageBackground getBackgroundComponent()
    {
        if (getBackgroundObject() != null)
        {
            return (PageBackground) getBackgroundObject().getObject();
        }
        return null;
    }

    /**
     * @return The background object for this page.
     */
    public PageObject getBackgroundObject()
    {
        PageObject background = null;
        // Index 0 is treated as the background only when its kind is 3. Otherwise the page has no
        // background and callers get null.
        if (pageObjects != null && pageObjects.size() > 0
                && ((PageObject) pageObjects.elementAt(0)).getKind() == PageObjectInterface.oBackground)
        {
            background = (PageObject) pageObjects.elementAt(0);
        }
        return background;
    }

    /**
     * Looks through all of the pageObjects, and looks for button images
     * already added.
     * 
     * @param imageList The vector that contains the button image names.
     */
    public void getButtonImagesInUse(Vector imageList)
    {
        for (int i = 0; i < pageObjects.size(); i++)
            ((PageObject) pageObjects.elementAt(i))
                    .getButtonImagesInUse(imageList);
    }

    /**
     * Returns the object that has the focus.
     * 
     * @return The pageObject that has the focus. If two have the focus, it does
     *         not matter which one it returns.
     */
    public PageObject getFocusObject()
    {
        PageObject obj;
        int i;
        int size = pageObjects.size();
        // An object that reports hasFocus wins. Otherwise the recorded focusObject is used only if
        // it still equals an object on this page, so a stale focus gives null.
        for (i = 0; i < size; i++)
        {
            obj = (PageObject) pageObjects.elementAt(i);
            if (obj.hasFocus())
                return obj;
        }
        if (focusObject != null)
        {
            for (i = 0; i < size; i++)
            {
                obj = (PageObject) pageObjects.elementAt(i);
                if (obj.equals(focusObject))
                    return obj;
            }
            return null;
        }
        return null;
    }

    /**
     * Get the ID for identifying this PageObject if saved.
     * 
     * @return The ID assigned to this object.
     */
    public static String getFrameID()
    {
        return "page";
    }

    /**
     * Get the id of this page.
     * 
     * @return The id of this page.
     */
    public long getID()
    {
        return pageID;
    }

    /**
     * Returns a list of the names of all objects on the page. Only does objects
     * of the same kind; kind 0 matches the kinds 1, 2 and 5.
     * 
     * @param kind The kind of objects to look for
     * @return The list of names, which may be empty, but not <code>null</code>
     */
    public String[] getItemNames(int kind)
    {
        int objectNumber, startObject;
        int found = 0;
        int objectKind;
        startObject = pageObjects.size() - 1;
        // Two passes over the list: the first counts matches to size the array exactly, and the
        // second fills it. Both run front to back, so the frontmost name comes first. Kind 0
        // stands for kinds 1, 2 and 5 together.
        for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
        {
            objectKind = ((PageObject) pageObjects.elementAt(objectNumber))
                    .getKind();
            if ((kind == objectKind)
                    || (kind == 0 && (objectKind == PageObjectInterface.oButton
                            || objectKind == PageObjectInterface.oText
                            || objectKind == PageObjectInterface.oGraphic)))
            {
                found++;
            }
        }
        String[] names = new String[found];
        found = 0;
        for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
        {
            objectKind = ((PageObject) pageObjects.elementAt(objectNumber))
                    .getKind();
            if ((kind == objectKind)
                    || (kind == 0 && (objectKind == PageObjectInterface.oButton
                            || objectKind == PageObjectInterface.oText
                            || objectKind == PageObjectInterface.oGraphic)))
            {
                names[found++] = ((PageObject) pageObjects.elementAt(
                        objectNumber)).getName();
            }
        }
        return names;
    }

    /**
     * Returns a list of the objects on the page.
     * 
     * @param kind The kind of objects to look for
     * @return The list of pageObjects, which may be empty, but not 
     *    <code>null</code>
     */
    public PageObject[] getItems(int kind)
    {
        int objectNumber, startObject;
        int found = 0;
        int objectKind;
        startObject = pageObjects.size() - 1;

        // Same two passes as getItemNames, so the array is exactly sized and ordered frontmost
        // first.
        for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
        {
            objectKind = ((PageObject) pageObjects.elementAt(objectNumber))
                    .getKind();
            if ((kind == objectKind)
                    || (kind == 0 && (objectKind == PageObjectInterface.oButton
                            || objectKind == PageObjectInterface.oText
                            || objectKind == PageObjectInterface.oGraphic)))
            {
                found++;
            }
        }

        PageObject[] items = new PageObject[found];

        found = 0;
        for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
        {
            objectKind = ((PageObject) pageObjects.elementAt(objectNumber))
                    .getKind();
            if ((kind == objectKind)
                    || (kind == 0 && (objectKind == PageObjectInterface.oButton
                            || objectKind == PageObjectInterface.oText
                            || objectKind == PageObjectInterface.oGraphic)))
            {
                items[found++] = (PageObject) pageObjects.elementAt(objectNumber);
            }
        }
        return items;
    }

    /**
     * Get the name of this page.
     * 
     * @return The name of this page.
     */
    public String getName()
    {
        return pageName;
    }

    /**
     * Get a new name is unique and untitled.
     * 
     * @return a unique name that is untitled for the page.
     */
    public String getNewPageName()
    {
        // Get count of pages.
        int pageCount = site.getPageCount();

        // Need a counter, which is initialized to current size.
        int nameCounter = pageCount;

        // Is name unique?
        boolean uniqueName = true;

        // The current name being checked.
        String name = null;

        // Counting starts one past the page count, so with three pages the first candidate uses 4.
        // It rises until no page has the name. At most pageCount names can collide, so the loop
        // ends within pageCount + 1 tries.
        do
        {
            uniqueName = true;
            nameCounter++;
            name = Local.get("mscUntitledPageName", String.valueOf(
                    nameCounter));
            for (int pageCounter = 0; pageCounter < pageCount; pageCounter++)
            {
                Page page = site.getPage(pageCounter);
                if (name.equals(page.getName()))
                {
                    uniqueName = false;
                    break;
                }
            }
        }
        while (!uniqueName);
        return name;
    }

    /**
     * Returns the current object's number of page objects.
     * 
     * @return The number of objects on the page.
     */
    public int getObjectCount()
    {
        return pageObjects.size();
    }

    /**
     * Returns the font of the current object.
     * 
     * @return The font of the current object.
     */
    public Font getObjectFont()
    {
        PageObject obj = this.getFocusObject();

        if (obj != null)
            return obj.getObjectFont();
        return site.getSelectedObjectFont();
    }

    /**
     * Returns the font foreground of the current object.
     * 
     * @return The font foreground of the current object.
     */
    public Color getObjectFontForeground()
    {
        PageObject obj = this.getFocusObject();

        if (obj != null)
            return obj.getObjectFontForeground();
        return site.getSelectedObjectFontForeground();
    }

    /**
     * Returns the current page's image.
     * 
     * @return The current page's image.
     */
    public Image getPageImage()
    {
        return getPageImage(ownerPane);
    }

    /**
     * Returns the current page's image for the passed pane.
     * 
     * @return The current page's image.
     */
    public synchronized Image getPageImage(Container container)
    {
        final Image page = Platform.createImage(container, 
                site.getProjectWidth(), site.getProjectHeight());

        try
        {
            // Waits until any showObjects call has finished. showObjects notifies this page's
            // monitor when it lowers its counter.
            while (this.isBusyShowing())
                wait();
        }
        catch (InterruptedException ie)
        {
        	Session.logIgnoredException(ie);
        }
        // Set before the runnable is posted, so waitWhileGettingImage cannot see false before the
        // painting has run.
        synchronized (gettingImageLock)
        {
            gettingImage = true;
        }
        
        final Container finalContainer = container;

        // Paint the page on the event queue.
        Runnable set = new Runnable()
        {
            public synchronized void run()
            {
                try
                {
                	// Hide the carets.
                    for (int i = 0; i < pageObjects.size(); i++)
                        ((PageObject) pageObjects.elementAt(i)).
                            setShowCaret(false);
                    // Paint the container into the image.
                    finalContainer.paint(page.getGraphics());
                    // Polls, as showObjects does: nothing notifies this runnable's monitor.
                    while (isBusy())
                        wait(10);
                    // Show the carets again.
                    for (int i = 0; i < pageObjects.size(); i++)
                        ((PageObject) pageObjects.elementAt(i)).
                            setShowCaret(true);
                }
                catch (Exception e)
                {
                	Session.logIgnoredException(e);
                }
                finally
                {
                	// Always clears the flag and wakes the waiting caller, even when painting
                	// throws, so getPageImage does not stay blocked after a failed paint.
                	notGettingImage();
                }
            }
        };
        // The painting runs on the event dispatch thread while this thread waits until the
        // runnable clears gettingImage. This method must therefore not be called from the event
        // dispatch thread, since the runnable could not run while that thread waits.
        SwingUtilities.invokeLater(set);
        // Wait until it hits the notify for it to complete after it copied
        // the image to escape the drawing.
        waitWhileGettingImage();
        return page;
    }

    /**
     * Returns the playing page object.
     * 
     * @return The page object. May be <code>null</code> if there is no
     *     background or it has no actions.
     * @throws CompilerException Could not compile the page.
     */
    public MBPageObject getPageObject() throws CompilerException
    {
        EventListener[] actions;

        if (getBackgroundObject() == null)
            return null;
        // Only the background's first click action supplies the playing page object.
        actions = getBackgroundObject().getClickActions();
        if (actions == null || actions.length == 0)
            return null;
        return actions[0].getPageObject(this);
    }

    /**
     * Find a page object based on its name.
     * 
     * @param name The name of the object to be found.
     * @return The object that has the name requested, or <code>null</code> if
     *     not found.
     */
    public PageObject getPageObject(String name)
    {
        PageObject obj;
        int i;
        // The match is case-insensitive because both names are upper-cased.
        name = name.toUpperCase();
        for (i = 0; i < pageObjects.size(); i++)
        {
            obj = (PageObject) pageObjects.elementAt(i);
            if (obj.getName().toUpperCase().equals(name))
                return obj;
        }
        return null;
    }

    /**
     * Gets the site for the current page.
     * 
     * @return The site that holds this page.
     */
    public SiteBase getSite()
    {
        return site;
    }

    /**
     * Returns the transition from this page to the parameter page. May be null
     * if no object has a transition to it.
     * 
     * @param nextPage The page to transition to.
     * @param toIndex The index transitioned to.
     * @param fromIndex The index transitioned from.
     * @return The transition to make.
     */
    public TransitionAction getTransitionTo(Page nextPage,
            int toIndex, int fromIndex) 
    {
        // The first transition found in layer order, back to front, is used.
        for (int i = 0; i < pageObjects.size(); i++)
        {
            PageObject o = (PageObject) pageObjects.elementAt(i);
            TransitionAction transition = o.getTransitionTo(nextPage, 
                    toIndex, fromIndex);
            if (transition != null)
                return transition;
        }
        return null;
    }
    
    /**
     * Returns a new name available on the page.
     * 
     * @return a new name for a page item.
     */
    public String getUntitledName()
    {
        String proposedName = null;
        int startIndex = 0;

        boolean uniqueName = false;

        // Numbers start at 1 and rise until no object on the page has the name. The comparison is
        // case-sensitive, and the loop ends within object count + 1 tries.
        while (!uniqueName)
        {
            uniqueName = true;
            startIndex++;
            proposedName = new StringBuffer(String.valueOf(
                    Local.get("mscUntitledObjectName")))
                .append(startIndex).toString();
            for (int index = 0; index < pageObjects.size(); index++)
            {
                if (proposedName.equals(
                        ((PageObject) pageObjects.elementAt(index)).
                        getName()))
                {
                    uniqueName = false;
                    break;
                }
            }
        }
        return proposedName;
    }

    /**
     * Marks the page as busy.
     */
    public synchronized void incrementBusy()
    {
        busy++;
    }

    /**
     * Returns the index of the page object.
     * 
     * @param obj The object to find the index of.
     * @return The index of the object, or <code>-1</code> if not found.
     */
    public int indexOf(PageObject obj)
    {
        return pageObjects.indexOf(obj);
    }

    /**
     * Initialize the page ID from the site.
     */
    public void initPageID()
    {
        pageID = site.getID();
        // Unlike getNewPageName, the untitled name here is built from the ID itself.
        pageName = Local.get("mscUntitledPageName", String.valueOf(pageID));
    }

    /**
     * Lets the page know if an action is used by any object on this page.
     * 
     * @param action The action in question.
     * @return If the action is used on this page.
     */
    public boolean isActionUsed(SiteAction action)
    {
        PageObject obj;

        for (int i = 0; i < pageObjects.size(); i++)
        {
            obj = (PageObject) pageObjects.elementAt(i);
            if (obj.isActionUsed(action))
                return true;
        }
        return false;
    }

    /**
     * Is the page or any of its objects busy.
     * 
     * @return if the page or any of the objects is busy.
     */
    public synchronized boolean isBusy()
    {
        // The page counts as busy while its own counter is positive or while any object reports
        // busy.
        if (busy > 0)
        {
            return true;
        }
        int size = pageObjects.size();
        for (int i = size - 1; i >= 0; i--)
        {
            if (((PageObject) pageObjects.elementAt(i)).isBusy())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Are the page objects being shown.
     * 
     * @return if showObjects is in progress.
     */
    private synchronized boolean isBusyShowing()
    {
        if (busyShowing > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Check to see if the object is at the front of a page.
     * 
     * @param obj The object to check.
     * @return If the object is at the front of stack.
     */
    public boolean isFrontmostObject(PageObject obj)
    {
        int index = pageObjects.indexOf(obj);
        // An absent object (-1) is reported as frontmost, as is the last one in the list.
        if (index >= 0 && index < pageObjects.size() - 1)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns if the ID is in use already or not.
     * 
     * @param ID The ID in question.
     * @return If the ID is in use already or not.
     */
    public boolean isIDInUse(long ID)
    {
        if (ID == pageID)
            return true;
        for (int i = 0; i < pageObjects.size(); i++)
        {
            if (((PageObject) pageObjects.elementAt(i)).isIDInUse(ID))
                return true;
        }
        return false;
    }

    /**
     * Returns if the media file is in use for site or not.
     * 
     * @param name The name to check for.
     * @return If the media file is in use for site or not.
     */
    public boolean isMediaFileInUse(String name)
    {
        for (int i = 0; i < pageObjects.size(); i++)
        {
            if (((PageObject) pageObjects.elementAt(i)).isMediaFileInUse(name))
                return true;
        }
        return false;
    }

    /**
     * Determine whether this object should be found by a find.
     * 
     * @param object The object to check.
     * @return If this object should be found by a find.
     */
    private boolean isPageObject(PageObject object)
    {
        if (object != null)
        {
            switch (object.getKind())
            {
            case PageObjectInterface.oButton:
            case PageObjectInterface.oText:
            case PageObjectInterface.oGraphic:
                return true;
            }
        }
        return false;
    }

    /**
     * Check to see if the object is at the back of a page.
     * 
     * @param obj The object to check.
     * @return If the object is at the back of stack.E.g. just above the
     *         background.
     */
    public boolean isRearmostObject(PageObject obj)
    {
        // Index 0 or 1 counts as rearmost because nothing may go behind the background. An absent
        // object (-1) is also reported as rearmost.
        if (pageObjects.indexOf(obj) <= 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Fixes the actions for layering.
     *  
     * @param pane The pane to track layering.
     */
    public void layerActions(Container pane) throws MyException
    {
    	// Go through each layer.
        for (int i = 0; i < pageObjects.size(); i++)
            ((PageObject) pageObjects.elementAt(i)).layerActions(pane);
    }

    /**
     * Leaving this page, so flush all entered values.
     */
    public void leavingPage()
    {
        this.flush(true);
    }

    /**
     * Loads the media for the current page when called. Allows the preloading
     * to be completed.
     */
    public void loadMedia(boolean showImage) throws MyException
    {
        PageObject obj;
        int size = pageObjects.size();
        for (int objectIndex = 0; objectIndex < size; objectIndex++)
        {
            obj = (PageObject) pageObjects.elementAt(objectIndex);
            obj.loadMedia(showImage);
        }
    }

    /**
     * Start preloading all of the media for the current page.
     */
    public void preloadMedia() throws MyException
    {
        PageObject obj;
        int size = pageObjects.size();
        for (int objectIndex = 0; objectIndex < size; objectIndex++)
        {
            obj = (PageObject) pageObjects.elementAt(objectIndex);
            obj.preloadMedia();
        }
    }

    /**
     * Wake up anyone waiting for creating the Image.
     */
    private synchronized void notGettingImage()
    {
        gettingImage = false;

        notifyAll();
    }

    /**
     * Finds out if this object has another object on top of it.
     * 
     * @param objectID The id of the object to check.
     * @return If an object above it overlaps it.
     */
    public boolean overlap(long objectID)
    {
        PageObject object;
        int objectNumber, startObject;
        Rectangle r1, r2;

        startObject = pageObjects.size() - 1;
        for (objectNumber = startObject; objectNumber >= 0; objectNumber--)
        {
            object = (PageObject) pageObjects.elementAt(objectNumber);
            if (object.getID() == objectID)
            {
                r1 = object.getRectangle();
                // Only objects above it, later in the list, are checked. Objects below it never
                // count as overlapping.
                for (int i = objectNumber + 1; i <= startObject; i++)
                {
                    r2 = ((PageObject) pageObjects.elementAt(i)).getRectangle();
                    if (r1.intersects(r2))
                        return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Paint this page on the graphics pane.
     * 
     * @param g The graphics on which paint the page.
     */
    public void paint(Graphics g)
    {
        AffineTransform transform = null;
        Graphics2D g2 = null;

        try
        {
            // If g is not a Graphics2D, the cast fails and transform stays null. Each object's
            // offset is then undone with a reverse translate instead of restoring the transform.
            g2 = (Graphics2D) g;
            transform = g2.getTransform();
        }
        catch (Throwable thr)
        { }

        int object;
        JComponent comp;
        PageObject objectComponent;
        int size = pageObjects.size();
        int x, y;
        // Painted in list order, back to front, so later objects cover earlier ones. Each is drawn
        // at its own position via translate.
        for (object = 0; object < size; object++)
        {
        	objectComponent = (PageObject) pageObjects.elementAt(object);
            comp = objectComponent.getBorderComponent();
            x = comp.getX();
            y = comp.getY();
            g.translate(x, y);

            comp.paint(g);
            if (transform != null)
                g2.setTransform(transform);
            else
                g.translate(-x, -y);
        }
    }

    /**
     * Does the paste for this page object. The type of paste must be called
     * from the type that calls it.
     * 
     * @throws MyException There was an error.
     */
    public abstract void paste() throws MyException;

    /**
     * Replaces this page's objects with the ones in the scrap.
     * 
     * @param in The objects
     * @return if the paste was successful.
     */
    public boolean pasteObject(ScrapInputFrame in) throws MyException
    {
        ScrapInputFrame pageObjectFrame;
        PageObject pageObject;
        boolean done = false;
        Vector oldIDs = new Vector();
        Vector newIDs = new Vector();
        long oldID, newID;

        // Get this page's ID.
        pageID = site.getID();
        pageObjects.removeAllElements();

        // Object frames are numbered from 0. The loop stops at the first missing index, so any
        // later frames are not read.
        for (int index = 0; !done; index = index + 1)
        {
            if ((pageObjectFrame = in.findFrame(PageObject.getFrameID(), 
                    index)) != null)
            {
                pageObject = new PageObject(site, ownerPane, this, 0);
                // A failed object paste returns false at once, and objects read before it stay in
                // the list.
                if (!pageObject.pasteObject(pageObjectFrame))
                    return false;
                pageObjects.addElement(pageObject);
                // Sync the old ID to the new ID.
                oldIDs.addElement(new Long(pageObject.getOldID()));
                newIDs.addElement(new Long(pageObject.getID()));
            }
            else
                done = true;
        }

        // Remap each page object based on new counter.
        for (int id = 0; id < oldIDs.size(); id++)
        {
            oldID = ((Long) oldIDs.elementAt(id)).longValue();
            newID = ((Long) newIDs.elementAt(id)).longValue();
            // Go through each layer.
            for (int obj = 0; obj < pageObjects.size(); obj++)
            {
                pageObject = (PageObject) pageObjects.elementAt(obj);
                pageObject.remap(oldID, newID);
            }
        }

        // The page gets a new name even though its contents are identical.
        pageName = getNewPageName();
        return true;
    }

    /**
     * Reads the information about this item from this file.
     * 
     * @param in The input stream.
     * @param zip The input zip stream
     * @throws IOException There was a file problem.
     * @throws MyException One of the parameters is not valid for this call.
     */
    public void readObject(InputFrame in, ZipInput zip) throws IOException, 
            MyException
    {
        InputFrame pageObjectFrame;
        PageObject pageObject;

        boolean done = false;

        // The page is marked busy for the whole read, so isBusy, showObjects and getPageImage hold
        // off until the objects are in place. The finally block releases it even when reading
        // throws.
        synchronized (this)
        {
            busy++;
        }
        try
        {
            // Get this page's ID.
            Long l = in.getLong("id  ");
            // The "id  " frame is required. A page without it is rejected with an IOException
            // before any objects are touched.
            if (l == null)
                throw new IOException();
            pageID = l.longValue();
            pageName = in.getString("name");
            // The name is optional. writeObject omits it when it is null, and a missing name is
            // replaced with a fresh untitled one.
            if (pageName == null)
                pageName = this.getNewPageName();
            pageObjects.removeAllElements();
            for (int index = 0; !done; index = index + 1)
            {
                if ((pageObjectFrame = in.findFrame(PageObject.getFrameID(), 
                        index)) != null)
                {
                    pageObject = new PageObject(site, ownerPane, this, 0);
                    pageObject.readObject(pageObjectFrame, zip);
                    pageObjects.addElement(pageObject);
                }
                else
                    done = true;
            }
        }
        finally
        {
            this.decrementBusy();
        }
    }

    /**
     * Removes this page's objects from the pane.
     * 
     * @param flush Passed on to each object's removeYourself.
     * @param keepComp This component (or <code>null</code>) is kept in the
     *    pane
     */
    public void removeObjects(boolean flush, Component keepComp)
            throws MyException
    {
        int size = pageObjects.size();
        for (int objIndex = 0; objIndex < size; objIndex++)
        {
            ((PageObject) pageObjects.elementAt(objIndex))
                    .removeYourself(flush);
        }
        // The pane's components are stripped only when this page is the one shown. getComponents
        // returns an array, so removing inside the loop skips nothing, and keepComp stays.
        if (site.getVisiblePage() == this)
        {
            // Go through each component and remove it, except in keepComp
            Component[] components = this.ownerPane.getComponents();
            for (int compNum = 0; compNum < components.length; compNum++)
            {
                if (components[compNum] != keepComp)
                {
                    this.ownerPane.remove(components[compNum]);
                }
            }
        }
    }

    /**
     * Repaints the full page.
     */
    public void repaint()
    {
        ownerPane.repaint(0, 0, site.getProjectWidth(), site.getProjectHeight());
    }

    /**
     * Send object backward one.
     * 
     * @param obj The object to send backward.
     */
    public void sendBackward(PageObject obj) throws MyException
    {
        int index = pageObjects.indexOf(obj);
        // Index 0 holds the background, so an object moves back only while it is above index 1. It
        // never passes the background.
        if (index > 1)
        {
            this.addUndoReorder(index, index - 1);
            obj.removeYourself(true);
            pageObjects.removeElement(obj);
            pageObjects.insertElementAt(obj, index - 1);
            obj.addYourself(ownerPane, true, index - 1);
            obj.showYourself();
            site.getSitePane().repaint();
            site.setDirty(true);
        }
        this.layerActions(ownerPane);
    }

    /**
     * Send object to back.
     * 
     * @param obj The object to send to back.
     */
    public void sendToBack(PageObject obj) throws MyException
    {
        int index = pageObjects.indexOf(obj);
        if (index > 1)
        {
            // Position 1 is the rearmost place an object can take, just above the background.
            this.addUndoReorder(index, 1);
            obj.removeYourself(true);
            pageObjects.removeElement(obj);
            pageObjects.insertElementAt(obj, 1);
            obj.addYourself(ownerPane, true, 1);
            obj.showYourself();
            site.getSitePane().repaint();
            site.setDirty(true);
        }
        this.layerActions(ownerPane);
    }

    /**
     * Indicate which object has the focus.
     * 
     * @param object The PageTextBase that has the focus. May be 
     *    <code>null</code> if no such value exists.
     */
    public void setFocusObject(PageTextBase object)
    {
        focusObject = object;
    }

    /**
     * Sets the font background color for the focused item.
     * 
     * @param col The new background color.
     */
    public void setFontBackground(Color col)
    {
        PageObject focus = this.getFocusObject();
        if (focus != null)
            focus.setFontBackground(col);
    }

    /**
     * Sets the font color for the focused item.
     * 
     * @param col The new foreground color.
     */
    public void setFontForeground(Color col)
    {
        PageObject focus = this.getFocusObject();
        if (focus != null)
            focus.setFontForeground(col);
    }

    /**
     * Sets the font family for the next item.
     * 
     * @param family The new font family.
     */
    public void setFontFamily(String family) throws MyException
    {
        // Tool value 16 sends the change to the background and tool value 2 to the selected
        // objects. Otherwise the focused object takes it and its resulting font becomes the
        // default for new objects; with no focus, the selected-objects setting changes.
        if (site.getTool() == 16)
        {
            if (this.getBackgroundComponent() != null)
                this.getBackgroundComponent().setFontFamily(family);
        }
        else if (site.getTool() == 2)
        {
            site.setSelectedObjectFontFamily(family);
        }
        else
        {
            PageObject obj = this.getFocusObject();
            if (obj != null)
            {
                obj.setFontFamily(family);
                if (obj.getFont() != null)
                    site.setObjectDefaultFont(obj.getFont());
            }
            else
                site.setSelectedObjectFontFamily(family);	
        }
    }

    /**
     * Sets the justification for the selected items or, if none are
     * selected, the focused item.
     * 
     * @param alignment The new justification.
     */
    public void setFontJustification(int alignment)
    {
        // A selection takes precedence over the focused object.
        if (site.getSelectedObjects().length > 0)
            site.setSelectedObjectFontJustification(alignment);
        else
        {
            PageObject obj = this.getFocusObject();
            if (obj != null)
                obj.setFontJustification(alignment);
        }
    }

    /**
     * Sets the font size for the next item.
     * 
     * @param size The new font size.
     */
    public void setFontSize(int size) throws MyException
    {
        // Routed by tool exactly as in setFontFamily.
        if (site.getTool() == 16)
        {
            if (this.getBackgroundComponent() != null)
                this.getBackgroundComponent().setFontSize(size);
        }
        else if (site.getTool() == 2)
        {
            site.setSelectedObjectFontSize(size);
        }
        else
        {
            PageObject obj = this.getFocusObject();
            if (obj != null)
            {
                obj.setFontSize(size);
                if (obj.getFont() != null)
                    site.setObjectDefaultFont(obj.getFont());
            }
            else
                site.setSelectedObjectFontSize(size);
        }
    }

    /**
     * Sets the font style for the next item. Put into effect for the
     * background, the selected items, the focused item or the new object
     * default, depending on the tool.
     * 
     * @param fontStretch The style to change.
     * @param set If the pass font item should be set or cleared.
     */
    public void setFontStyle(int fontStretch, boolean set)
            throws MyException
    {
        // Routed by tool exactly as in setFontFamily.
        if (site.getTool() == 16)
        {
            if (this.getBackgroundComponent() != null)
                this.getBackgroundComponent().setFontStyle(fontStretch, set);
        }
        else if (site.getTool() == 2)
        {
            site.setSelectedObjectFontStyle(fontStretch, set);
        }
        else
        {
            PageObject obj = this.getFocusObject();
            if (obj != null)
            {
                obj.setFontStyle(fontStretch, set);
                if (obj.getFont() != null)
                    site.setObjectDefaultFont(obj.getFont());
            }
            else
                site.setSelectedObjectFontStyle(fontStretch, set);
        }
    }

    /**
     * Move the object to index.
     * 
     * @param obj The object to move.
     * @param index The index to move to.
     */
    public void setIndex(PageObject obj, int index) throws MyException
    {
    	// Fix the index if it's not valid.
        if (index < 0)
            index = 0;
        // The clamp uses the size before removal. Since the removal shortens the list by one, size
        // - 1 is still a valid insert position. Example: with five objects, index 9 becomes 4, and
        // inserting at 4 after the removal appends. No undo is recorded and the site is not marked
        // dirty.
        if (index >= pageObjects.size())
            index = pageObjects.size() - 1;
        // Remove the object.
        obj.removeYourself(true);
        pageObjects.removeElement(obj);
        // Insert the object.
        pageObjects.insertElementAt(obj, index);
        obj.addYourself(ownerPane, true, index);
        obj.showYourself();
        site.getSitePane().repaint();
        // Fix the actions.
        this.layerActions(ownerPane);
    }

    /**
     * Sets the name of the page
     * 
     * @param name Name of the page to set.
     */
    public void setName(String name)
    {
        pageName = name;
        site.setDirty(true);
    }

    /**
     * Set the pane on the page and on each of its objects.
     * 
     * @param pane The pane for the page.
     */
    public void setPane(Container pane)
    {
        PageObject obj;
        ownerPane = pane;

        for (int i = 0; i < pageObjects.size(); i++)
        {
            obj = (PageObject) pageObjects.elementAt(i);
            obj.setPane(pane);
        }
    }

    /**
     * Recalculates positions on the page for the new project size.
     * 
     * @param projectWidth The new project width
     * @param projectHeight The new project height
     */
    public void setProjectSize(int projectWidth, int projectHeight)
            throws MyException
    {
        // Requires a background object, which is resized to the full project before the other
        // objects are moved.
        Dimension size;
        Point location;
        PageObject object;
        int x, y;

        // Get the object and set the size.
        getBackgroundObject().setSize(projectWidth, projectHeight);

        for (int i = 0; i < pageObjects.size(); i++)
        {
            object = (PageObject) pageObjects.elementAt(i);
            size = object.getSize();
            location = object.getLocation();
            x = location.x;
            y = location.y;

            // If there is a change, then fix the position so the object stays
            // on the page for the whole site.

            // If spills off the edge.
            if (x + size.width > projectWidth)
            {
                // Objects spilling past the right edge are pulled left to end at it, and one wider
                // than the project is pinned at 0. Example: with width 640, an object at x 600 and
                // width 100 moves to 540; with width 700 it goes to 0. Objects left of or above
                // the page are not moved.
                x = projectWidth - size.width;
                if (x < 0)
                    x = 0;
            }

            // If spills off the edge.
            if (y + size.height > projectHeight)
            {
                y = projectHeight - size.height;
                if (y < 0)
                    y = 0;
            }
            // setLocation is called only for objects whose position changed.
            if (x != location.x || y != location.y)
                object.setLocation(x, y);
        }
    }

    /**
     * Sets the zip file used to read the media data from if using a ZIP.
     * 
     * @param file The zip file.
     */
    public void setZipFile(ZipInput file)
    {
        PageObject obj;

        for (int i = 0; i < pageObjects.size(); i++)
        {
            obj = (PageObject) pageObjects.elementAt(i);
            obj.setZipFile(file);
        }
    }

    /**
     * Show each of the objects once the page is no longer busy.
     */
    public synchronized void showObjects()
    {
        try
        {
            // Raising busyShowing makes getPageImage wait. The loop below polls every 10 ms until
            // neither the page nor any object is busy, letting go of the page's monitor meanwhile so
            // that decrementBusy can run.
            synchronized (busyShowingLock)
            {
                busyShowing++;
            }

            // Block while the page object is working.
            while (this.isBusy())
            {
                wait(10);
            }
            int size = pageObjects.size();
            for (int i = 0; i < size; i++)
            {
                ((PageObject) pageObjects.elementAt(i)).showYourself();
            }
        }
        catch (InterruptedException ie)
        {
        	Session.logIgnoredException(ie);
        }
        finally
        {
            // The counter is lowered and waiters on this page's monitor are woken; the monitor is
            // held because the method is synchronized. An interrupt ends the wait early and skips
            // showing.
            synchronized (busyShowingLock)
            {
                busyShowing--;
                notifyAll();
            }
        }
    }

    /**
     * Start the play of each object on this page.
     */
    public void start() throws MyException
    {
        // Objects are started only when the tool value is 1; with any other tool nothing runs.
        if (site.getTool() == 1)
        {
            int size = pageObjects.size();
            for (int i = 0; i < size; i++)
            {
                PageObject obj = (PageObject) pageObjects.elementAt(i);
                obj.start();
            }
        }
    }

    /**
     * Prepare each object on this page to be saved.
     * 
     * @param newMediaFolder Passed on to each object's startSave.
     */
    public void startSave(boolean newMediaFolder)
    {
    	// Go through all of the objects.
        for (int i = 0; i < pageObjects.size(); i++)
        {
            PageObject obj = (PageObject) pageObjects.elementAt(i);
            obj.startSave(newMediaFolder);
        }
    }

    /**
     * Stop any page actions that are running.
     */
    public void stopPageActions() throws MyException
    {
        PageObject obj;

        int size = pageObjects.size();
        for (int objectIndex = 0; objectIndex < size; objectIndex++)
        {
            obj = (PageObject) pageObjects.elementAt(objectIndex);
            obj.stopPageActions();
        }
    }

    /**
     * Stops any playing scripts.
     */
    public void stopScripts()
    {
        int objectIndex;

        int size = pageObjects.size();
        for (objectIndex = 0; objectIndex < size; objectIndex++)
        {
            ((PageObject) pageObjects.elementAt(objectIndex)).stopScripts();
        }
    }

    /**
     * Stop any page actions that are running, associated with this object.
     * 
     * @param pageObj The object that is responsible for this scrolling.
     */
    public void stopScrollActions(PageObject pageObj)
    {
        PageObject obj;

        int size = pageObjects.size();
        for (int objectIndex = 0; objectIndex < size; objectIndex++)
        {
            obj = (PageObject) pageObjects.elementAt(objectIndex);
            obj.stopScrollActions(pageObj);
        }
    }

    /**
     * Stop any site actions that are running.
     */
    public void stopSiteActions() throws MyException
    {
        PageObject obj;

        int size = pageObjects.size();
        for (int objectIndex = 0; objectIndex < size; objectIndex++)
        {
            obj = (PageObject) pageObjects.elementAt(objectIndex);
            obj.stopSiteActions();
        }
    }

    /**
     * Wait while getting image.
     */
    private synchronized void waitWhileGettingImage()
    {
        try
        {
            while (gettingImage)
                wait();
        }
        catch (InterruptedException ie)
        {
        	Session.logIgnoredException(ie);
        }
    }

    /**
     * Writes the information about this page and its objects to this file.
     * 
     * @param out The output stream.
     * @param zip The output zip stream.
     * @param project The project file.
     * @param copyMedia Passed on to each object's writeObject.
     * @param export Passed on to each object's writeObject.
     * @throws IOException There was a file problem.
     * @throws MyException The object was invalid for this call.
     */
    public void writeObject(RandomAccessOutputStream out, ZipOutput zip,
            File project, boolean copyMedia, boolean export) 
            throws IOException, MyException
    {
        Session.log(10, true, true, "  Enter PageBase.writeObject");
        OutputFrame pageFrame = new OutputFrame(out, getFrameID());
        // The ID is written through out while the "id  " frame is open, so it lands inside that
        // frame. readObject looks it up by the same tag.
        OutputFrame workFrame = new OutputFrame(out, "id  ");
        // Write the page ID.
        out.writeLong(this.getID());
        workFrame.close();

        // Write the page name.
        if (pageName != null)
        {
            workFrame = new OutputFrame(out, "name");
            workFrame.writeString(pageName);
            workFrame.close();
        }
        // Objects are written in layer order, back to front, and readObject appends them in the
        // same order, so layering survives a save.
        for (int i = 0; i < pageObjects.size(); i++)
            ((PageObject) pageObjects.elementAt(i)).writeObject(out, zip,
                project, copyMedia, export);
        // Closed last so the page frame encloses the id, name and object frames.
        pageFrame.close();
        Session.log(10, true, true, "  Exit PageBase.writeObject");
    }

    /**
     * This undoable keeps track of a page object that has been either deleted or
     * created.
     */
    protected static class UndoAddRemoveObject extends AbstractUndoableIDEdit
    {
        /**
         * Serialization version.
         */
        final private static long serialVersionUID = 42;

        /** The index of the object in question. */
        private int objectIndex;

        /** The object in question. */
        private PageObject pageObject;

        /** The page in question. */
        private PageBase page;

        /**
         * Should it have been added (true) or deleted (false)
         */
        private boolean added;
        
        /**
         * The page whose layering is redone after each undo or redo. PageBase passes itself both
         * here and as page.
         */
        final private PageBase outer;

        /**
         * Create a new undoable addRemoveSite
         * 
         * @param pageBase The page whose actions are relayered
         * @param site The governing site
         * @param page The governing page
         * @param index The index of the page object
         * @param added If it was added (true) or deleted (false)
         */
        public UndoAddRemoveObject(PageBase pageBase, SiteBase site, PageBase page,
                int index, boolean added)
        {
            super(site);
            outer = pageBase;
            this.page = page;
            objectIndex = index;
            this.added = added;

            // A removal must capture the object now, while it is still at objectIndex. An add
            // looks the object up only when it is undone.
            if (!added)
                pageObject = (PageObject) page.pageObjects.elementAt(
                        objectIndex);
        }

        /**
         * Action not used.
         * 
         * @param action The action
         * @return Always false.
         */
        public boolean actionUsed(SiteAction action)
        {
            return false;
        }

        /**
         * Make the exchange for either the undo or redo.
         */
        public void exchangeState() throws MyException
        {
            // Undo is blocked on the page so the list changes made here are not recorded as new
            // edits. allowUndo at the end releases it.
            page.blockUndo();
            if (added)
            {
                // Undoing an add removes whatever is at objectIndex and keeps a reference so a
                // redo can put it back.
                pageObject = (PageObject) page.pageObjects
                        .elementAt(objectIndex);
                pageObject.removeYourself(true);
                page.pageObjects.removeElement(pageObject);
                page.site.getSitePane().repaint();
            }
            else
            {
                // The index is clamped to the current end in case the list has shrunk since the
                // edit was recorded.
                if (objectIndex > page.pageObjects.size())
                    objectIndex = page.pageObjects.size();
                page.pageObjects.insertElementAt(pageObject, objectIndex);
                // Only the page shown has its objects in the site pane.
                if (page.site.getVisiblePage() == page)
                {
                    pageObject.addYourself(page.site.getSitePane(), true,
                            objectIndex);
                    pageObject.showYourself();
                }
                // The reference is dropped once the object is back on the page. While it is held,
                // idInUse reports that object's IDs.
                pageObject = null;
            }
            page.site.unselect();
            // Flipping added makes the next exchange the reverse of this one.
            added = !added;
            page.allowUndo();
            super.exchangeState();
        }

        /**
         * Get the redo string containing the name of what was done.
         * 
         * @return The string containing what is redone.
         */
        public String getRedoPresentationName()
        {
            // The names read the flag as it stands after the last exchange. After an add is
            // undone, added is false, so redo offers the add again.
            if (!added)
                return Local.get("redoAddPageObject");
            return Local.get("redoRemovePageObject");
        }

        /**
         * Get the undo string containing the name of what was done.
         * 
         * @return The string containing what is undone.
         */
        public String getUndoPresentationName()
        {
            if (added)
                return Local.get("undoAddPageObject");
            return Local.get("undoRemovePageObject");
        }

        /**
         * Returns if this undo page involves this ID.
         * 
         * @param ID The ID in question.
         * @return if this undo page involves this ID.
         */
        public boolean idInUse(long ID)
        {
            // Only a removed object is held here, so only its IDs count as in use while this edit
            // can restore it.
            if (this.pageObject != null)
                return this.pageObject.isIDInUse(ID);
            return false;
        }

        /**
         * Redo this last undo
         */
        public void redo()
        {
            try
            {
                Session.log(10, true, true, "  Redo UndoAddRemoveObject."
                        + "redo");
                exchangeState();
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
            // super.redo runs even when the exchange failed; the failure is only reported.
            // Layering is redone afterwards because the object order has changed.
            super.redo();
            try
            {
                outer.layerActions(outer.ownerPane);
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
        }

        /**
         * Undo the adding or removing of the page object.
         */
        public void undo()
        {
            try
            {
                Session.log(10, true, true, "  Undo UndoAddRemoveObject."
                        + "undo");
                exchangeState();
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
            // As with redo, super.undo and the relayering run even if the exchange reported an
            // error.
            super.undo();
            try
            {
                outer.layerActions(outer.ownerPane);
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
        }
    }

    /**
     * This undoable keeps track of the resorting that occurred in a page.
     */
    protected static class UndoReorder extends AbstractUndoableWolfEdit
    {
        /**
         * Serialization version.
         */
        final private static long serialVersionUID = 42;

        /** The start index of the object in question. */
        private int startIndex;

        /** The end index of the object in question. */
        private int endIndex;

        /** The page in question. */
        private PageBase page;
        
        /**
         * The page whose layering is redone after each undo or redo. PageBase passes itself both
         * here and as page.
         */
        private final PageBase outer;

        /**
         * Create a new undoable reordering
         * @param reorderBase The page whose actions are relayered
         * @param startIndex The start location of the undo
         * @param endIndex The end location of the undo
         */
        public UndoReorder(PageBase reorderBase, SiteBase site, PageBase page, int startIndex,
                int endIndex)
        {
            super(site);
            outer = reorderBase;
            this.page = page;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }

        /**
         * Move the object back to its other position and swap the indexes.
         */
        public void exchangeState() throws MyException
        {
            // Undo is blocked on the site rather than the page while the object is moved back.
            site.blockUndo();
            // The moved object is now at endIndex. It goes back to startIndex, and the indexes are
            // swapped so the next exchange reverses this one. Example: a move recorded as 2 to 4
            // is undone by moving index 4 to 2 and storing 4 to 2. Redo then moves it from 2 to 4.
            PageObject pageObject = (PageObject) page.pageObjects
                    .elementAt(endIndex);
            pageObject.removeYourself(true);
            page.pageObjects.removeElement(pageObject);
            page.pageObjects.insertElementAt(pageObject, startIndex);
            if (page.site.getVisiblePage() == page)
            {
                pageObject.addYourself(page.site.getSitePane(), true, startIndex);
                pageObject.showYourself();
            }
            page.site.getSitePane().repaint();
            int t = startIndex;
            startIndex = endIndex;
            endIndex = t;
            site.allowUndo();
            super.exchangeState();
        }

        /**
         * Get the string containing the name of what was done.
         * 
         * @return The string containing what was done.
         */
        public String getPresentationName()
        {
            return Local.get("undoReorderingPageObject");
        }

        /**
         * Redo this last undo
         */
        public void redo()
        {
            try
            {
                Session.log(10, true, true, "  Redo UndoReorder.redo");
                exchangeState();
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
            super.redo();
            try
            {
                outer.layerActions(outer.ownerPane);
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
        }

        /**
         * Undo this reordering.
         */
        public void undo()
        {
            try
            {
                Session.log(10, true, true, "  Undo UndoReorder.undo");
                exchangeState();
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
            super.undo();
            try
            {
                outer.layerActions(outer.ownerPane);
            }
            catch (MyException me)
            {
                me.reportError(site.getSitePane());
            }
        }
    }
}
