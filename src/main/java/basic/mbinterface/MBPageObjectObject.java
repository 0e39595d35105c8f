/*
 * Holds the page object that a script-side object stands for, lets callers read or replace it, and
 * reaches the script object of the page holding it.
 */
package basic.mbinterface;

import Wolf.pageObjects.PageObject;

import basic.language.CompilerException;

public class MBPageObjectObject extends MBObject {

    private  PageObject pageObject;
    
    public MBPageObjectObject(MBPageObjectClass thisClass, PageObject pageObject) throws CompilerException {
	super(thisClass, null);
	this.pageObject = pageObject;
    }

    /**
     * Goes through the wrapped page object's page, so the page object must be non-null here.
     */
    public MBPageObject getObject_Page() throws CompilerException {
	return pageObject.getPage().getPageObject();
    }

    public PageObject getPageObject() {
	return pageObject;
    }

    public void setPageObject(PageObject pageObject) {
	this.pageObject = pageObject;
    }
}
