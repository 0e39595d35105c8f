package Wolf.actions;

import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.ZipInput;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.awt.event.MouseEvent;
import java.io.IOException;

/**
 * Hide or show a PageObject on a page at run time.
 *
 * @see ProjectAction
 */
public class HideShowAction extends AbstractProjectAction {

	// Hide/Show options.
	public static final int NONE = 0;
	/**
	 * These codes are stored as ints in the file and tested in run; NONE entries are skipped.
	 */
	public static final int HIDE = 1;
	public static final int SHOW = 2;
	public static final int FLIP = 3;

	/**
	 * Saved page object.
	 */
	protected class HSPageObject implements Cloneable {
		/**
		 * Hide/Show action.
		 */
		int action;

		/**
		 * Unique PageObject ID.
		 */
		long id;

		/**
		 * Page object kind. Used to resolve the object when its unique identifier
		 * is unknown.
		 */
		int kind;

		/**
		 * Name to resolve object if its unique identifier is unknown.
		 */
		String name;

		/**
		 * ID of the page the name is resolved on, or -1 for the visible page.
		 */
		long pageID = -1;

		/**
		 * Clone this object.
		 *
		 * @return a clone of this object.
		 */
		public Object clone() {
			// The fields are primitives and a String, so a shallow copy is enough. Because this
			// class implements Cloneable, Object.clone does not throw here.
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	/**
	 * Saved page objects.
	 */
	protected HSPageObject pageObjects[];

	/**
	 * TRUE when page object IDs for this action have not been resolved.
	 * This can happen when this action is run before a page object is defined.
	 */
	protected boolean resolutionNeeded = false;

	/**
	 * Constructor for object serialization.
	 */
	public HideShowAction() {
	}

	/**
	 * Constructor for project.
	 *
	 * @param project Project this is associated with.
	 */
	protected HideShowAction(SiteBase project) {
		this.site = project;
	}

	/**
	 * Write action to HTML file.
	 *
	 * @param html  Class that generates HTML output.
	 * @throws IOException on error.
	 */
	public void exportHTML(ExportHTML html) throws IOException {
		html.warning(ExportHTML.hideShowUnsupported);
	}

	/**
	 * Write action to HTML file header.
	 *
	 * @param html  Class that generates HTML output.
	 * @throws IOException on error.
	 * @throws MyException on error.
	 */
	public void exportHTMLHeader(ExportHTML html) throws IOException, MyException {
		html.warning(ExportHTML.hideShowUnsupported);
	}

	/**
	 * Create a new instance of action.
	 *
	 * @param project Project this is associated with.
	 * @param action  Action object used in constructor.
	 * @return a new instance of action.
	 */
	@Override
	public ProjectAction getAction(SiteBase project, SiteAction action) {
		return new HideShowAction(project);
	}

	/**
	 * Get key associated with class used to load it.
	 *
	 * @return key associated with class used to load it.
	 */
	public String key() {
		return "hide";
	}

	/**
	 * Read object from file.
	 *
	 * @param in Input stream to read from.
	 * @throws IOException on error.
	 */
	public void readObject(InputFrame in, ZipInput zip) throws IOException {
		InputFrame workFrame;
		if ((workFrame = in.findFrame(key())) != null) {
			// A count of zero or less leaves pageObjects unchanged but still enables the action.
			// Each entry is read as an int action, a skipped long and a long ID. kind is not read,
			// and name is always null.
			int pageObjectCount = workFrame.readInt();
			if (pageObjectCount > 0) {
				pageObjects = new HSPageObject [pageObjectCount];
				for(int p = 0; p < pageObjectCount; ++p) {
					pageObjects[p] = new HSPageObject();
					pageObjects[p].action = workFrame.readInt();
					// Stored value preceding the ID is skipped.
					workFrame.readLong().longValue();
					pageObjects[p].id = workFrame.readLong();
					pageObjects[p].name = null;
				}
			}
			setEnabled(true);
		}
	}

	/**
	 * Try to resolve page object IDs if we have not tried already. This can happen
	 * if we are loading the site and this action is run before the page object is loaded.
	 */
	public void resolvePageObjectIDs() {
		// The flag is cleared before the lookup, so resolution is tried at most once. Only entries
		// whose ID is -1 are looked up, by kind and name, on their page.
		if (resolutionNeeded) {
			resolutionNeeded = false;
			if (pageObjects != null)
				for(int p = 0; p < pageObjects.length; ++p)
					if (pageObjects[p].id == -1) {
						PageObject obj = site.findPageObject(pageObjects[p].pageID, pageObjects[p].kind, pageObjects[p].name, false);
						if (obj != null)
							pageObjects[p].id = obj.getID();
					}
		}
	}

	/**
	 * Run action.
	 *
	 * @param e          Mouse event.
	 * @param kind       Kind of event.
	 * @param page       Page this occurs on.
	 * @param pageObject Page Object this occurs on.
	 * @throws MyException on error.
	 */
	public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) throws MyException {
		// With no stored entries, running does nothing.
		if (pageObjects != null) {
			resolvePageObjectIDs();

			for(int p = 0; p < pageObjects.length; ++p) {
				if (pageObjects[p].action != NONE) {
					PageObject object = site.findPageObject(-1, pageObjects[p].id);
					// Objects that cannot be found are skipped silently. Action codes outside
					// HIDE, SHOW and FLIP match no case and are ignored.
					if (object != null) {
						switch(pageObjects[p].action) {
							case HIDE:
								object.setHidden(true);
								break;
							case SHOW:
								object.setHidden(false);
								break;
							case HideShowAction.FLIP:
								object.setHidden(!object.isHidden());
								break;
						}
					}
				}
			}
		}
	}

}
