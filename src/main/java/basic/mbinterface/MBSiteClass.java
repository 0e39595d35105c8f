/*
 * Exposes the running Wolf site to Wolf Basic scripts as a PROJECT class whose members are nested
 * subroutine and function objects for page lookup, navigation, deletion, text search and the dirty
 * flag. The constructor creates one instance of each member, passing this class as owner, and
 * keeps no reference to them. At evaluation every member reads the site from
 * WolfBase.getApplet().getSite() rather than from the passed thisObject, and functions hand back
 * their result by setting oVal, iVal or sVal together with baseType and validValues. FindText
 * keeps its search position in two static fields shared by all calls, so a call with flag bit 1
 * set resumes after the previous match.
 */
package basic.mbinterface;

import Wolf.WolfBase;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.pageObjects.PageText;
import Wolf.site.Page;
import Wolf.site.PageBase;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.ExternalObject;
import basic.language.Type;

import java.io.File;

import javax.swing.SwingUtilities;

//==========================================================================================
/**Represents a Wolf Basic PROJECT class.
 *
 *@see			Wolf.site.SiteBase
*/
public class MBSiteClass extends MBClass
{
	/**
	 * Each member receives this class twice, once as the owner given to its super constructor and
	 * once as its siteClass field; the created objects are discarded here.
	 */
	public MBSiteClass(final MBClass superClass)
	{
		super(superClass);
		new Project_deletePage(this,this);
		new Project_findText(this,this);
		new Project_getNamedPage(this,this);
		new Project_getPath(this,this);
		new Project_getPageByIndex(this,this);
		new Project_getPageCount(this,this);
		new Project_isDirty(this,this);
		new Project_moveFirst(this,this);
		new Project_moveLast(this,this);
		new Project_moveNext(this,this);
		new Project_movePage(this,this);
		new Project_movePrevious(this,this);
		new Project_setDirty(this,this);
	}

	/**
	 * The name scripts use for this class.
	 */
	@Override
	public String getName() { return "PROJECT";	}

	/**Instantiate an object for the given site.
	*
	*@param site the site to instantiate the object for
	*/
	public MBSiteObject instantiate(final SiteBase site)
	{
		// The site is passed on to MBSiteObject, whose constructor does not store it, and the
		// super object is null.
		return new MBSiteObject(this,null,site);
	}

	//======================================================================================
	/**Delete a page from the site.
	* Usage: ProjectDeletePage(P)
	*
	* @see Wolf.site.SiteBase#clearPage(int)
	*/
	private static class Project_deletePage extends MBSubroutine
	{
		private MBPageClass pageClass;
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_deletePage(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"DELETEPAGE");
			this.siteClass = mbsc;
			// Each page-taking subroutine builds its own MBPageClass. Type.t_object with this
			// typeClass makes P an object parameter of the page class.
			this.pageClass = new MBPageClass(null);
			Type type = new Type();
			type.kind = Type.t_object;
			type.typeClass = this.pageClass;
			addParameter("P",false,type,false);
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		throws CompilerException
		{
			try
			{
				final SiteBase site = WolfBase.getApplet().getSite();
				// The cast requires P to hold an MBPageObject; if its page is null nothing is
				// deleted and no error is reported.
				PageBase page = ((MBPageObject)getParameterOValue(e,"P")).getPage();
				// One is subtracted to turn the page number into the index clearPage takes, so a
				// page numbered 3 clears index 2.
				if(page != null)
					site.clearPage(site.getPageNumber(page) - 1);
			}
			catch(final basic.language.RuntimeException re)
			{
				// Script runtime errors are reported as script errors rather than passed up to the
				// interpreter.
				MyException.reportError(re,null,MyException.scriptError,re.toString());
			}
			catch(final MyException me) { me.reportError(); }
		}
	}

	/**
	 * Page index where the next FindText search starts; static, so it is shared by every call and
	 * survives between them.
	 */
	private static int	findPageIndex = 0;
	/**
	 * Index into the current page's text items where the next search starts; after a match it
	 * points one past the matched item.
	 */
	private static int	findObjectIndex = 0;

	//======================================================================================
	/**Find text objects on the current site.
	* Usage: x = ProjectFindText(Text, Flags)
	*/
	static class Project_findText extends MBFunction
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_findText(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"FINDTEXT");
			this.siteClass = mbsc;
			addParameter("TARGET",false,Type.stringType,false);
			addParameter("FLAGS",false,Type.integerType,false);
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		throws CompilerException,basic.language.RuntimeException
		{
			// Init: flag bit 1 continues the previous search, flag bit 2 makes it case sensitive
			final int flags = getParameterIValue(e,"FLAGS");
			// Without bit 1 the search restarts at page 0, item 0. For example, flags 0 gives a
			// fresh case-insensitive search and flags 3 a continued case-sensitive one.
			if((flags&1) == 0)
			{
				findPageIndex = 0;
				findObjectIndex = 0;
			}
			String target =getParameterSValue(e,"TARGET");
			final boolean caseSensitive = ((flags&2) != 0);
			// Both the target and each text are upper-cased, so the comparison ignores case.
			if(!caseSensitive)
				target = target.toUpperCase();

			// Find text
			int foundIndex = -1;
			PageText pageText = null;
			final SiteBase site = WolfBase.getApplet().getSite();
			// An empty target skips the search entirely, leaving the saved position as it is and
			// returning null.
			if(target.length() > 0)
			{
				// The starting position is remembered so the wrap-around pass can stop just before
				// it.
				int startPageIndex = findPageIndex;
				int startObjectIndex = findObjectIndex;
				int numPages = site.getPageCount();
				// First pass: from the saved position to the end of the site. When an item
				// matches, the inner loop exits with findObjectIndex still on that item.
				while(foundIndex < 0 && findPageIndex < numPages)
				{
					final Page page = site.getPage(findPageIndex);
					PageObject[] textObjects = page.getItems(PageObjectInterface.oText);
					while(foundIndex < 0 && findObjectIndex < textObjects.length)
					{
						// The cast requires every item returned by getItems(oText) to hold a PageText.
						pageText = (PageText)textObjects[findObjectIndex].getObject();
						String text = pageText.getText();
						if(!caseSensitive)
							text = text.toUpperCase();
						foundIndex = text.indexOf(target);
						if(foundIndex < 0)
							findObjectIndex++;
					}
					// The page is exhausted, so the search moves to item 0 of the next page.
					if(foundIndex < 0)
					{
						findPageIndex++;
						findObjectIndex = 0;
					}
				}
				// Nothing was found before the end, so the search wraps to the first page and
				// covers only what the first pass skipped.
				if(foundIndex < 0)
				{
					findPageIndex = 0;
					findObjectIndex = 0;

					// Wrap around and search up to the starting position
					while(foundIndex < 0 && findPageIndex <= startPageIndex && findPageIndex < numPages)
					{
						final Page page = site.getPage(findPageIndex);
						PageObject[] textObjects = page.getItems(PageObjectInterface.oText);
						// On pages before the start page every item is searched; on the start page
						// only items before startObjectIndex are searched, because the first pass
						// already checked the rest.
						while(foundIndex < 0
							&& ((findPageIndex < startPageIndex && findObjectIndex < textObjects.length)
							||
							(findPageIndex == startPageIndex && findObjectIndex < startObjectIndex
								&& findObjectIndex < textObjects.length)))
						{
							pageText = (PageText)textObjects[findObjectIndex].getObject();
							String text = pageText.getText();
							if(!caseSensitive)
								text = text.toUpperCase();
							foundIndex = text.indexOf(target);
							if(foundIndex < 0)
								findObjectIndex++;
						}
						// If nothing matches anywhere, the indices are left after the start page,
						// and a later continued search begins there.
						if(foundIndex < 0)
						{
							findPageIndex++;
							findObjectIndex = 0;
						}
					}
				}
			}

			// Return result
			if(foundIndex >= 0)
			{
				try
				{
					// Advancing past the matched item makes a continued search move on to the next
					// text object rather than return the same one.
					findObjectIndex++;
					// Displays the page holding the match before its text is selected.
					site.gotoPageByIndex(findPageIndex);

					// The function's value is the page-object wrapper of the matched text.
					oVal = pageText.getPageObjectObject();
					final PageText finalPageText = pageText;
					final int finalFoundIndex = foundIndex;
					final int length = target.length();
					// The selection is applied later on the Swing event thread. Example: for the
					// text "Hello world" and the target "world" without case sensitivity,
					// foundIndex is 6 and characters 6 to 11 are selected.
					Runnable select = new Runnable()
					{ @Override
					  public void run()
						{
							try
							{
								finalPageText.grabFocus();
								finalPageText.setSelectionStart(finalFoundIndex);
								finalPageText.setSelectionEnd(finalFoundIndex + length);
							}
							catch(Throwable ignore)
							{ Session.logIgnoredException(ignore); }
						}
					};
					SwingUtilities.invokeLater(select);
				}
				catch(final MyException me)
				{
					// If the page cannot be shown, the error is reported against the site pane and
					// null is returned, although findObjectIndex has already moved past the match.
					me.reportError(site.getSitePane());
					oVal = null;
				}
			}
			else
				oVal = null;

			// Result type code paired with oVal. The other functions use t_integer with iVal and
			// t_string with sVal, always setting baseType and validValues to the same code.
			baseType = Type.t_object;
			validValues = Type.t_object;
		}
	}

	//======================================================================================
	/**Get the page with the specified name.
	* Usage: P = ProjectGetNamedPage(N)
	*/
	private static class Project_getNamedPage extends MBFunction
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_getNamedPage(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"GETNAMEDPAGE");
			this.siteClass = mbsc;
			addParameter("NAME",false,Type.stringType,false);
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		throws CompilerException
		{
			try
			{
				String name = getParameterSValue(e,"NAME");
				Page page = WolfBase.getApplet().getSite().getPageByName(name,false);
				// A page that is not found yields a null object rather than an error.
				if(page == null)
					oVal = null;
				else
					oVal = page.getPageObject();
				// The result type is set only when no exception was thrown above.
				baseType = Type.t_object;
				validValues = Type.t_object;
			}
			catch(final basic.language.RuntimeException re)
			{
				MyException.reportError(re,null,MyException.scriptError,re.toString());
			}
			catch(final MyException me) { me.reportError(); }
		}
	}

	//======================================================================================
	/**Get the page at the specified index.
	* Usage: P = ProjectGetPageByIndex(I)
	*/
	private static class Project_getPageByIndex extends MBFunction
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_getPageByIndex(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"GETPAGEBYINDEX");
			this.siteClass = mbsc;
			addParameter("INDEX",false,Type.integerType,false);
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		throws CompilerException,basic.language.RuntimeException
		{
			final SiteBase site = WolfBase.getApplet().getSite();
			int index = getParameterIValue(e,"INDEX");
			// The index is clamped into the page range. With 5 pages, 9 becomes 4 and -2 becomes
			// 0; with no pages the clamp yields 0.
			index = Math.max(0,Math.min(site.getPageCount() - 1,index));

			PageBase page = site.getPage(index);
			MBPageObject o_pageObject = null;
			// A null page gives a null object result.
			if(page != null)
				o_pageObject = page.getPageObject();

			oVal = o_pageObject;
			baseType = Type.t_object;
			validValues = Type.t_object;
		}
	}

	//======================================================================================
	/**Get the number of pages in the site.
	* Usage: P = ProjectGetPageCount()
	*/
	private static class Project_getPageCount extends MBFunction
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_getPageCount(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"GETPAGECOUNT");
			this.siteClass = mbsc;
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		throws CompilerException,basic.language.RuntimeException
		{
			final SiteBase site = WolfBase.getApplet().getSite();
			// The page count is returned as an integer.
			iVal = site.getPageCount();
			baseType = Type.t_integer;
			validValues = Type.t_integer;
		}
	}

	//======================================================================================
	/**Returns the path of the currently open site file, or an empty string if there is none.
	 * Usage: s = ProjectGetPath()
	*/
	private static class Project_getPath extends MBFunction
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_getPath(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"GETPATH");
			this.siteClass = mbsc;
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		{
			// With no open file the result is the empty string; otherwise it is the File's path as
			// given by toString.
			File f = WolfBase.getApplet().getSite().getFile();
			if(f == null)
				sVal = "";
			else
				sVal = f.toString();
			baseType = Type.t_string;
			validValues = Type.t_string;
		}
	}

	//======================================================================================
	/**See if the site is modified.
	* Usage: ProjectIsDirty
	*
	* @see Wolf.site.SiteBase#isDirty()
	*/
	private static class Project_isDirty extends MBFunction
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_isDirty(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"ISDIRTY");
			this.siteClass = mbsc;
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		{
			// The dirty flag is returned as the integer 1 or 0.
			if(WolfBase.getApplet().getSite().isDirty())
				iVal = 1;
			else
				iVal = 0;
			baseType = Type.t_integer;
			validValues = Type.t_integer;
		}
	}

	//======================================================================================
	/**Move to the first page of the site.
	* Usage: ProjectMoveFirst
	*
	* @see Wolf.site.SiteBase#firstPage
	*/
	private static class Project_moveFirst extends MBSubroutine
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_moveFirst(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"MOVEFIRST");
			this.siteClass = mbsc;
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		{
			// Navigation failures are reported here and are not raised to the script.
			try { WolfBase.getApplet().getSite().firstPage(null); }
			catch(final MyException me) { me.reportError(); }
		}
	}

	//======================================================================================
	/**Move to the last page of the site.
	* Usage: ProjectMoveLast
	*
	* @see Wolf.site.SiteBase#lastPage
	*/
	private static class Project_moveLast extends MBSubroutine
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_moveLast(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"MOVELAST");
			this.siteClass = mbsc;
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		{
			try { WolfBase.getApplet().getSite().lastPage(null); }
			catch(final MyException me) { me.reportError(); }
		}
	}

	//======================================================================================
	/**Move to the next page in the site.
	* Usage: ProjectMoveNext
	*
	* @see Wolf.site.SiteBase#nextPage
	*/
	private static class Project_moveNext extends MBSubroutine
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_moveNext(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"MOVENEXT");
			this.siteClass = mbsc;
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		{
			try { WolfBase.getApplet().getSite().nextPage(null); }
			catch(final MyException me) { me.reportError(); }
		}
	}

	//======================================================================================
	/**Show the specified page.
	* Usage: ProjectMovePage(P)
	*
	* @see Wolf.site.SiteBase#gotoPageByID
	*/
	private static class Project_movePage extends MBSubroutine
	{
		private MBPageClass pageClass;
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_movePage(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"MOVEPAGE");
			this.siteClass = mbsc;
			// As in DeletePage, this subroutine builds its own MBPageClass with a null superclass
			// so that P is typed as a page object.
			this.pageClass = new MBPageClass(null);
			Type type = new Type();
			type.kind = Type.t_object;
			type.typeClass = this.pageClass;
			addParameter("P",false,type,false);
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		throws CompilerException
		{
			try
			{
				final SiteBase site = WolfBase.getApplet().getSite();
				// The cast requires P to hold an MBPageObject. The page is shown by its ID rather
				// than by its position, and a null page does nothing.
				PageBase page = ((MBPageObject)getParameterOValue(e,"P")).getPage();
				if(page != null)
					site.gotoPageByID(page.getID(),null);
			}
			catch(final basic.language.RuntimeException re)
			{
				MyException.reportError(re,null,MyException.scriptError,re.toString());
			}
			catch(final MyException me) { me.reportError(); }
		}
	}

	//======================================================================================
	/**Move to the previous page in the site.
	* Usage: ProjectMovePrevious
	*
	* @see Wolf.site.SiteBase#previousPage
	*/
	private static class Project_movePrevious extends MBSubroutine
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_movePrevious(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"MOVEPREVIOUS");
			this.siteClass = mbsc;
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		{
			try { WolfBase.getApplet().getSite().previousPage(null); }
			catch(final MyException me) { me.reportError(); }
		}
	}

	//======================================================================================
	/**Set the dirty status of the site.
	* Usage: ProjectSetDirty(Dirty)
	*
	* @see Wolf.site.SiteBase#setDirty(boolean)
	*/
	private static class Project_setDirty extends MBSubroutine
	{
		@SuppressWarnings("hiding")
		final MBSiteClass siteClass;

		public Project_setDirty(final MBSiteClass mbsc,final MBSiteClass owner)
		{
			super(owner,"SETDIRTY");
			this.siteClass = mbsc;
			addParameter("DIRTY",false,Type.integerType,false);
		}

		@Override
		public void eval(final ExternalObject thisObject,final Environment e)
		throws CompilerException
		{
			try
			{
				final int dirty = getParameterIValue(e,"DIRTY");
				// Any nonzero value marks the site dirty, so both -1 and 2 give true, and 0 clears
				// the flag.
				WolfBase.getApplet().getSite().setDirty(dirty != 0);
			}
			catch(final basic.language.RuntimeException re)
			{
				MyException.reportError(re,null,MyException.scriptError,re.toString());
			}
		}
	}
}
