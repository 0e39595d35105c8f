package Wolf.site;

import Wolf.pageObjects.PageBackground;
import Wolf.pageObjects.PageObject;
import Wolf.scraps.ChecksumException;
import Wolf.scraps.ScrapInputFrame;
import Wolf.utils.MyException;

import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * A page of a project. Its objects, their order and its file and scrap forms are kept by
 * PageBase; a page adds the editing of its background and the pasting of an object.
 */
public class Page extends PageBase
{
    /**
     * Creates a page within site.
     * 
     * @param site The site that will hold this page
     * @param pane The pane to hold the objects on the page; may be null while the page is not
     *            shown
     * @param setup If the page gets a new ID, name and background
     */
    public Page(SiteBase site, Container pane, boolean setup) throws MyException
    {
        super(site, pane, setup);
    }

    /**
     * Edits the background of this page in its BackgroundPicker.
     */
    public void editPageImage()
    {
        PageBackground background = getBackgroundComponent();
        if (background == null)
            return;
        try
        {
            if (background.edit(true))
            {
                site.setDirty(true);
                site.notifyPageChangeListeners();
            }
        }
        catch (MyException me)
        {
            me.reportError(site.getSitePane());
        }
    }

    /**
     * Pastes the object on the clipboard onto this page, in front of the other objects. The
     * object and its actions get new IDs.
     * 
     * @throws MyException The clipboard holds no object, or it could not be read.
     */
    public void paste() throws MyException
    {
        String scrap;
        try
        {
            Transferable contents = site.getClipboard().getContents(this);
            if (contents == null
                    || !contents.isDataFlavorSupported(DataFlavor.stringFlavor))
                throw new MyException(null, MyException.badScrap, "");
            scrap = (String) contents.getTransferData(DataFlavor.stringFlavor);
        }
        catch (MyException me)
        {
            throw me;
        }
        catch (Exception ex)
        {
            throw new MyException(ex, MyException.badScrap, "");
        }
        ScrapInputFrame in;
        try
        {
            in = new ScrapInputFrame(new StringBuffer(scrap), 0);
        }
        catch (ChecksumException ce)
        {
            throw new MyException(ce, MyException.badScrap, "");
        }
        if (!PageObject.getFrameID().equals(in.getFrameID()))
            throw new MyException(null, MyException.badScrap, in.getFrameID());
        PageObject obj = new PageObject(site, ownerPane, this, 0);
        if (!obj.pasteObject(in))
            throw new MyException(null, MyException.badScrap, in.getFrameID());
        addPageObject(obj);
        site.setDirty(true);
        site.notifyPageChangeListeners();
        if (site.getTool() == 2)
            site.select(obj, false);
    }

    /**
     * Returns the index of the page object in layer order, back to front.
     * 
     * @param obj The object to find.
     * @return Its index, or <code>-1</code> if it is not on this page.
     */
    public int getObjectIndex(PageObject obj)
    {
        return indexOf(obj);
    }
}
