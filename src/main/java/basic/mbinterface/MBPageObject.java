package basic.mbinterface;

import Wolf.site.PageBase;

import basic.language.CompilerException;

/**
 * This class is the object for the page class
 */
public class MBPageObject extends MBObject {

    /**
     * The page data
     */
    private PageBase page;


    /**
     * A page wrapper has no super object.
     */
    public MBPageObject(MBPageClass thisClass, PageBase page) {
	super(thisClass, null);
	this.page = page;
    }


    /**
     * Follows the page to its site and returns that site's script object.
     */
    public MBSiteObject getObject_Project() throws CompilerException {
	return page.getSite().getSiteObject();
    }
    

    /**
     * Gets the page
     *
     * @return the page
     */
    public PageBase getPage() {
	return page;
    }


    /**
     * Lets an existing wrapper be pointed at another page.
     */
    public void setPage(PageBase page) {
	this.page = page;
    }

}
