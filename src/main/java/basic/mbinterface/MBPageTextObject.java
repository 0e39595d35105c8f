package basic.mbinterface;

import Wolf.pageObjects.PageText;

import basic.language.CompilerException;

/**
 * This class is the object for the page text class
 */
public class MBPageTextObject extends MBObject {

    private PageText pageText;

    /**
     * superObject is the page-object part that getInstance returns; pageText is used by scroll.
     */
    public MBPageTextObject(MBPageTextClass thisClass, MBObject superObject, PageText pageText) throws CompilerException {
	super(thisClass, superObject);
	this.pageText = pageText;
    }

    
    public PageText getPageText() {
	return pageText;
    }

}
