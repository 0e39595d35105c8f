package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.Copyable;
import Wolf.utils.MyException;

import BriteRia.VerifyMedia;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JComponent;

/**************************************************************************
*            This is the interface implemented by all actions.           *
**************************************************************************/

public interface ProjectAction extends Cloneable, Writable, Copyable
{
    /**
     * Bit values returned by actionsPlaying. Each constant is a distinct bit, so several can be
     * combined with bitwise OR and tested with a bitwise AND. 0 means nothing is playing.
     * MovieAction returns PLAYING_MOVIE while its movie is running and 0 otherwise. A new constant
     * should take the next unused bit.
     */
    public static final int   PLAYING_ANIMATION = 1;
    public static final int   PLAYING_MOVIE     = 2;
    public static final int   PLAYING_SCROLL    = 4;
    public static final int   PLAYING_SOUND     = 8;

    //  Methods............................................................................................................

    public int actionsPlaying();
    /* Determine if one of the actions is playing right now.
    */

    public void checkActionReferences();
    /* Verify all links to other objects are valid.
    */

    public Object clone();
    /* Clone this object.
    */

    public void closeHTMLTags(ExportHTML html) throws IOException;
    /* Close HTML that may have been opened by the header.
    */

    public void exportHTML(ExportHTML html) throws IOException;
    /* Export the HTML segment for this action.

       Parameters:
          html       - The output file.
    */

    public void exportHTMLActionObjects(ExportHTML html, int actionOffset) throws IOException, MyException;
    /* Export any objects required by the HTML export.

       Parameters:
           html         - The output file.
           actionOffset - The action identifier.
    */

    public void exportHTMLHeader(ExportHTML html) throws IOException, MyException;
    /* Export the HTML header for this action.

       Parameters:
          html       - The output file.
    */

    public void exportHTMLHeader(ExportHTML html, SiteAction action) throws IOException, MyException;
    /* Export the HTML header for this action.

       Parameters:
          html       - The output file.
    */

    public PageObjectInterface findActionPageObject(JComponent comp);
    /* Check if the active object of this action is the given component
    */

    public void flush();
    /* Flush the action. If extra memory was used, this gets rid of it.
    */

    public ProjectAction getAction(SiteBase project, SiteAction action);
    /* Get the appropriate action for this object.

       Parameters:
           project - The parent project.
           action  - The element invoking the action.
    */

    public void init(PageObject object, Container pane) throws MyException;
    /* Perform initialization on the object.

       Parameters:
           object - The parent object.
           pane   - The parent pane.
    */

    public boolean isBusy();
    /* See if the action is busy.
    */

    public boolean isEnabled();
    /* See if the action is enabled.
    */

    public boolean isMediaFileInUse(String name);
    /* Determine if the given file name is in use by this action.

       Parameters:
           name - The full path name of the file.
    */

    public String key();
    /* Return the key used to identify this object.
    */

    public void layer(Container pane) throws MyException;
    /* Reparent the element for the new pane.

       Parameters:
          pane - The new container.
    */

    public void loadMedia(boolean loadAllMedia) throws MyException;
    /* Load media for the action.

       Parameters:
           loadAllMedia - Load all media if true.
    */

    public void preloadMedia() throws MyException;
    /* Verify that all media is loaded.
    */

    public void remap(long oldID, long newID);
    /* Remap the given ID to another one.

       Parameters:
           oldID - The old ID.
           newID - The new ID.
    */

    public void removeActionComponents(boolean flush) throws MyException;
    /* Remove the components that are added to the page.

       Parameters:
           flush - Flush the item after remove.
    */

    public void removeYourself() throws MyException;
    /* Remove the you from the page.
    */

    public void run(MouseEvent e, int drawingPass, PageBase page, PageObject owner) throws MyException;
    /* Execute the action.

       Parameters:
           e           - The event that caused this action.
           drawingPass - The current drawing pass.
           page        - The parent page for the action.
           owner       - The PageObject that owns this action.
    */

    public boolean saveChanges();
    /* Save any changes made to the action.
    */

    public void saved();
    /* The page has been saved successfully.
    */

    public void setEnabled(boolean status);
    /* Enable/disable this action.

       Parameters:
           status  - true to turn it on, false to turn it off.
    */

    public void setZipFile(ZipInput zipInput);
    /* Set the zip file path.
    */

    public void startSave(boolean unused);
    /* Start the process of saving.
    */

    public void stopPageActions() throws MyException;
    /* Stop actions on the page.
    */

    public void stopSiteActions();
    /* Stop site actions as the site is shutting down.
    */

    public void stopScrollActions(PageObject pageObject);
    /* Stop scrolling actions.
    */

    public void stopScripts();
    /* Stop sound or any other action performed by scripts.
    */

    public void verifyMedia(VerifyMedia verify);
    /* Check the objects within an action to find references to resources that have not yet been loaded into the site.

       Parameters:
           verify - A locator to locate resources that need to be loaded.
    */
}
