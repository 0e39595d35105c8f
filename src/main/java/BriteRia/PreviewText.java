package BriteRia;

import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageText;
import Wolf.site.SiteBase;

import java.awt.Container;

/**
 * A text shown in a dialog to preview its options and style. It behaves as a text does with the
 * browse tool whatever the tool, and belongs to no page.
 */
public class PreviewText extends PageText {
	private static final long serialVersionUID = 42L;

	/**
	 * The page object is null: a preview is not on a page.
	 */
	public PreviewText(SiteBase site, Container pane, PageObject ownerObject) {
		super(site, pane, ownerObject);
	}

	protected boolean isPreview() {
		return true;
	}
}
