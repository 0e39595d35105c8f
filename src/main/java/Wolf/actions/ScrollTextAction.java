package Wolf.actions;

import Wolf.io.InputFrame;
import Wolf.io.ZipInput;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.pageObjects.PageText;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JViewport;
import javax.swing.Timer;

/**
 * The editing sibling of this class, ScrollTextActionEditor, must have identical
 * storage data when ever possible.
 */
public class ScrollTextAction extends AbstractProjectAction {

    /**
     * This field hides the inherited field of the same name. The project constructor and
     * ScrollTextActionEditor.getPanel assign only this one, and run and stopScrollActions
     * dereference it, so it must be set before either is called.
     */
    protected SiteBase site;

    /** Are we adjusting the up/down scroll bar in increments of 1 line at a time? */
    protected boolean scrollByLines = true;

    /** Reference to the PageText object that needs to be scrolled. */
    protected PageText scrollItem;

    /** ID in the project of the PageText object that needs to be scrolled. */
    protected long scrollItemID;

    /** Saved name for the PageText object that needs to be scrolled. Used for finding the effected object if necessary. */
    protected String scrollItemName;

    /** Speed of the scroll action in lines or pixels per second. */
    protected double scrollRate = 4; // lines or pixels per second.

    /** Do we force the PageText object to be scrolled to the top at the beginning of the scrolling action? */
    protected boolean scrollStartAtTop = true;

    /** Timer object used for scrolling. */
    protected Timer scrollTimer;

    public ScrollTextAction() {
        // Do nothing.
    }

    /**
     * Constructor used when initialized by a <code>WolfPlayer</code>.
     *
     * @param project The project that <code>ScrollTextAction</code> is used for.
     */
    protected ScrollTextAction(SiteBase project) {
        site = project;
    }

    /**
     * Gets a flag for the actions currently being played by this action.
     *
     * @return The flag of the playing action, or 0 if none is playing.
     */
    @Override
    public int actionsPlaying() {
        if (scrollTimer != null) {
            // Nonzero only while a timer exists. The timer is dropped when scrolling reaches the
            // bottom or is stopped, so finished scrolling reports 0.
            return PLAYING_SCROLL;
        }
        else {
            return 0;
        }
    }

    /**
     * Gets a new project action for a WolfPlayer instance.
     *
     * @param project    Current project.
     * @param action     This editing version of the action.
     */
    @Override
    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new ScrollTextAction(project);
    }

    /**
     * Gets the key used to load and store this object.
     */
    @Override
    public String key() {
        return "scnm";
    }

    /**
     * Reads this object from a file.
     *
     * @param in Input file frame.
     * @param zip Zip file that contains the project to load.
     * @throws java.io.IOException
     */
    @Override
    public void readObject(InputFrame in, ZipInput zip) throws IOException {
        InputFrame workFrame;

        // With no name frame the action stays as it was: fields keep their defaults and the action
        // is not enabled.
        if (in.findFrame(key()) == null) {
            return;
        }
        scrollItemName = in.getString(key());
        // The ID frame is optional. Without it scrollItemID stays 0 and run looks the target up by
        // name.
        Long l = in.getLong("txid");
        if (l != null) {
            scrollItemID = l;
        }

        workFrame = in.findFrame("scpm");
        if (workFrame != null) {
            scrollRate = workFrame.readDouble();

            // Flag bits: 1 means scroll by lines, 2 means start at top, so 3 sets both. The double
            // must be read before the int, matching the write order.
            int i = workFrame.readInt();
            scrollByLines = (i & 1) != 0;
            scrollStartAtTop = (i & 2) != 0;
        }
        setEnabled(true);
    }

    /**
     * Scrolls a text object.
     *
     * @param page The page this action is set to.
     */
    @Override
    public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) {
        // An earlier timer is stopped first, so running again restarts the scroll instead of
        // adding a second timer.
        if (scrollTimer != null) {
            scrollTimer.stop();
            scrollTimer = null;
        }
        // When the event comes from the target itself, scrolling only proceeds for read-only text.
        // Any earlier scroll has already been stopped above.
        if (pageObject != null && pageObject.getID() == scrollItemID) {
            if (!pageObject.getReadOnly()) {
                return;
            }
        }
        PageObject scrollObject;
        // An ID of 0 means the target is only known by name. The found ID is cached so later runs
        // use the ID lookup.
        if (scrollItemID == 0) {
            scrollObject = site.findPageObject(-1L, PageObjectInterface.oText, scrollItemName);
            if (scrollObject != null) {
                scrollItemID = scrollObject.getID();
            }
        }
        else {
            scrollObject = site.findPageObject(-1, scrollItemID);
        }
        if (scrollObject != null) {
            // The cast requires the found object to wrap a PageText; any other type throws
            // ClassCastException here.
            scrollItem = (PageText) scrollObject.getObject();

            if (scrollStartAtTop) {
                scrollToTop();
            }

            ActionListener listener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // When runScroll reports the end, the timer stops and is cleared so
                    // actionsPlaying drops to 0.
                    if (!runScroll()) {
                        scrollTimer.stop();
                        scrollTimer = null;
                    }
                }
            };

            // The delay is 1000 / rate milliseconds, so a rate of 4 gives 250 ms per step. Rates
            // above 1000 truncate to 0. A rate of 0 yields infinity, which the int cast turns into
            // Integer.MAX_VALUE.
            scrollTimer = new Timer((int) (1000 / scrollRate), listener);
            scrollTimer.start();
        }
    }

    /**
     * Only called by timer.
     */
    private boolean runScroll() {
        boolean result = true;

        if (scrollItem != null) {
            JViewport viewport = scrollItem.getViewport();
            Point pos = viewport.getViewPosition();

            if (scrollByLines) {
                // One step equals the text's unit increment for a downward scroll (direction 1).
                pos.y += scrollItem.getScrollableUnitIncrement(viewport.getViewRect(), 1, 1);
            }
            else {
                // In pixel mode each tick moves one pixel, so the rate is pixels per second.
                pos.y++;
            }

            // The bottom limit is content height minus viewport height, e.g. 500 - 200 = 300.
            // Landing exactly on it keeps the timer running; the next tick overshoots, clamps and
            // ends it.
            if (pos.y > scrollItem.getHeight() - viewport.getHeight()) {
                pos.y = scrollItem.getHeight() - viewport.getHeight();
                result = false;
            }

            viewport.setViewPosition(pos);
        }
        else {
            result = false;
        }

        return result;
    }

    private void scrollToTop() {
        if (scrollItem != null) {
            JViewport viewport = scrollItem.getViewport();
            Point pos = viewport.getViewPosition();

            // Only the vertical position is reset; the horizontal offset is kept.
            pos.y = 0;

            viewport.setViewPosition(pos);
        }
    }

    /**
     * Stops all tasks or actions associated with the page and its objects.
     * This method is called to stop the page when any page action occurs.
     */
    @Override
    public void stopPageActions() throws MyException {
        if (scrollTimer != null) {
            scrollTimer.stop();
            scrollTimer = null;
        }
    }

    /**
     * Stops any scrolling for this object.
     *
     * @param obj PageObject to stop all scroll actions for.
     */
    public void stopScrollActions(PageObject obj) {
        PageObject scrollObject;
        if (scrollItemID == 0) {
            scrollObject = site.findPageObject(-1L, PageObjectInterface.oText, scrollItemName);
            if (scrollObject != null) {
                scrollItemID = scrollObject.getID();
            }
        }
        else {
            scrollObject = site.findPageObject(-1, scrollItemID);
        }
        // Matching uses object identity with the resolved target, and only the timer is stopped;
        // the text position is left where it is.
        if (scrollObject != null && scrollObject == obj) {
            if (scrollTimer != null) {
                scrollTimer.stop();
                scrollTimer = null;
            }
        }
    }

}
