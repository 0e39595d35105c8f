/*
 * Graphic page object built on the button base. The constructor stores the site, owning pane and
 * owner object, and init forces the image button kind.
 */
package Wolf.pageObjects;

import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.awt.Container;

import javax.swing.text.SimpleAttributeSet;

public abstract class PageGraphicBase extends PageButtonBase {

	public PageGraphicBase(SiteBase site, Container ownerPane, PageObject ownerObject)
	{
		super();
		this.site = site;
		this.ownerPane = ownerPane;
		this.ownerObject = ownerObject;
	}

	/**
	 * Static, so the same frame identifier is shared by every instance, and getFrameIDLocal
	 * reaches it through an instance.
	 */
	public static String getFrameID()
	{
		return "graf";
	}

	public String getFrameIDLocal()
	{
		return getFrameID();
	}

	@Override
	public SimpleAttributeSet getFontAttributes()
	{
		return new SimpleAttributeSet();
	}

	@Override
	public void init(String fileName, int x, int y, int width, int height, boolean importZip, boolean startNow) throws MyException
	{
		super.init(fileName, x, y, width, height, importZip, startNow);

		// Set after super.init so the image kind replaces whatever kind the base setup chose.
		buttonKind = knImage;
	}

	@Override
	public boolean isGraphic()
	{
		return true;		
	}

	/**
	 * Ignores the requested kind, so the image kind set by init stays in force.
	 */
	@Override
	public void setButtonKind(int buttonKind)
	{
	}

}
