package BriteRia;

import Wolf.pageObjects.PageButton;
import Wolf.pageObjects.PageObject;
import Wolf.site.SiteBase;

import java.awt.Container;

/**
 * A button shown inside a dialog to preview how a button will look. It belongs to no page: it
 * always behaves as under the browse tool, so it can be pressed and rolled over whatever tool
 * the site has, and it is never edited or dragged.
 */
public class PreviewButton extends PageButton {
    private static final long serialVersionUID = 42L;

    /**
     * Create a preview button. The owner object is usually null, since the preview is not on a
     * page; init must then be called with createActions false.
     */
    public PreviewButton(SiteBase site, Container pane, PageObject ownerObject) {
        super(site, pane, ownerObject);
    }

    /**
     * A preview is always active, as in display mode.
     */
    protected boolean isPreview() {
        return true;
    }
}
