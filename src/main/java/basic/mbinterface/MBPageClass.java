package basic.mbinterface;

import Wolf.pageObjects.PageBackground;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.pageObjects.PageText;
import Wolf.site.PageBase;
import Wolf.utils.MyException;
import Wolf.widgits.WolfImage;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.ExternalObject;
import basic.language.Type;
import basic.language.classes.GraphicsClass;

import java.awt.Component;

/**
 * Script-visible class "PAGE", wrapping a PageBase. Each built-in below is created with this class
 * as owner; the instances are not kept here.
 */
public class MBPageClass extends MBClass {

/**
 * Created on the first getGraphics call and then shared by every page, so one GraphicsClass serves
 * all graphics objects handed out.
 */
private static GraphicsClass graphicsClass;


    
    /*!!Class
     <CLASS NAME="page">
     The page class gives scripts access to a page of the project. It is an interface to
     functions of the Wolf.site.PageBase class.
     !!*/

    public MBPageClass(MBClass parent) {
    super(parent);

    // Functions and subroutines
	new Page_actionsPlaying(this, this);
	new Page_deletePageObject(this, this);
        new Page_doMouseClick(this, this);
	new Page_getGraphics(this, this);
	new Page_getName(this, this);
	new Page_getPageObject(this, this);
	new Page_getPageObjectByIndex(this, this);
	new Page_getPageObjectCount(this, this);
	new Page_getPageText(this, this);
	new Page_getProject(this, this);
    }


    public String getName() {
	return "PAGE";
    }

    /**
     * Each call makes a new wrapper; the page is held, not copied.
     */
    public MBPageObject instantiate(PageBase page) {
	return new MBPageObject(this, page);
    }
    
    /*!!Function
      <FUNCTION NAME="actionsPlaying" RETURN="Yes" PARAMETERCOUNT="0" RETURNTYPE="Integer" CLASS="page">
      Returns the page's actions-playing state as an integer.
      !!*/
    
    private static class Page_actionsPlaying extends MBFunction {
	final MBPageClass pageClass;

	public Page_actionsPlaying(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "ACTIONSPLAYING");
	    this.pageClass = pageClass;
	}

	public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
	    // In this file the result code is t_integer for integer results, t_string for strings and
	    // t_object for objects. baseType and validValues are always set to the same code.
	    PageBase page = ((MBPageObject)thisObject).getPage();
	    iVal = page.actionsPlaying();
	    baseType = Type.t_integer;
	    validValues = Type.t_integer;
	}
    }

    
    
    /*!!Subroutine
     <FUNCTION NAME="deletePageObject" RETURN="No" PARAMETERCOUNT="1" CLASS="page">
     This subroutine removes the object passed as a parameter from the page and repaints the page.
     
     <PARAMETER NAME="OBJ">The object to remove from the page.</PARAMETER>
     !!*/

    private static class Page_deletePageObject extends MBSubroutine {
	private MBPageObjectClass pageObjectClass;
	final MBPageClass pageClass;

	public Page_deletePageObject(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "DELETEPAGEOBJECT");
	    this.pageClass = pageClass;
	    // A separate page object class instance made only to type the OBJ parameter as a page
	    // object (Type.t_object).
	    pageObjectClass = new MBPageObjectClass(null);
	    Type type = new Type();
	    type.kind = Type.t_object;
	    type.typeClass = pageObjectClass;
	    addParameter("OBJ", false, type, false);
	}

	public void eval(ExternalObject thisObject, Environment e) throws CompilerException, basic.language.RuntimeException {
	    try {
		PageBase page = ((MBPageObject)thisObject).getPage();
		ExternalObject bObj = (ExternalObject)getParameterOValue(e, "OBJ");
		// The argument may belong to a class derived from the page object class, such as a page
		// text. This gets its page-object part before the cast.
		bObj = bObj.getInstance(MBPageObjectClass.getStaticName());
		PageObject obj = ((MBPageObjectObject)bObj).getPageObject();
		// A wrapper that holds no page object is a script runtime error (nullPointer) rather than a
		// silent no-op.
		if (obj == null) {
		    throw new basic.language.RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), basic.language.RuntimeException.nullPointer);
		}
		page.clear(obj);
		page.repaint();
	    } catch (MyException me) {
		me.reportError();
	    }
	}
    }

    
    /*!!Subroutine
      <FUNCTION NAME="doMouseClick" RETURN="No" PARAMETERCOUNT="0" CLASS="page">
      This simulates a mouse click by running the first click action of the page's background object.
      !!*/

    private static class Page_doMouseClick extends MBSubroutine {
	final MBPageClass pageClass;

	public Page_doMouseClick(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "DOMOUSECLICK");
	    this.pageClass = pageClass;
	}

	/**
	 * Requires the background to have at least one click action. Only the first one is run, and it
	 * gets a null event.
	 */
	public void eval(ExternalObject thisObject, Environment e) {
	    ((MBPageObject)thisObject).getPage().getBackgroundObject().getClickActions()[0].runMouseClickedAction(null);
	}
    }


    /*!!Function
      <FUNCTION NAME="getGraphics" RETURN="Yes" PARAMETERCOUNT="0" RETURNTYPE="Object" CLASS="page">
      Returns a graphics object for the page's background, built from the background component and its image.
      !!*/

    private static class Page_getGraphics extends MBFunction {
	final MBPageClass pageClass;

	public Page_getGraphics(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "GETGRAPHICS");
	    this.pageClass = pageClass;
	}

	public void eval(ExternalObject thisObject, Environment e) {
	    // The background's object must be a PageBackground, which is also the AWT Component the
	    // graphics object draws on.
	    PageBackground obj = (PageBackground)((MBPageObject)thisObject).getPage().getBackgroundObject().getObject();
	    Component c = obj;
	    WolfImage image = obj.getWolfImage();
	    // Lazy creation of the shared graphics class (see the field).
	    if (graphicsClass == null) {
		graphicsClass = new GraphicsClass(null);
	    }
	    oVal = graphicsClass.instantiate(c, image);
	    baseType = Type.t_object;
	    validValues = Type.t_object;
	}
    }
    

    /*!!Function
      <FUNCTION NAME="getName" RETURN="Yes" RETURNTYPE="String" CLASS="page">
      Returns the name of the page.
      !!*/

    private static class Page_getName extends MBFunction {
	final MBPageClass pageClass;

	public Page_getName(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "GETNAME");
	    this.pageClass = pageClass;
	}

	public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
	    sVal = ((MBPageObject)thisObject).getPage().getName();
	    baseType = Type.t_string;
	    validValues = Type.t_string;
	}
    }

    
    /*!!Function
     <FUNCTION NAME="getPageObject" RETURN="Yes" RETURNTYPE="Object" PARAMETERCOUNT="1">
     This function returns the page object on the page with the name passed in as a parameter,
     or null if there is none.

     <PARAMETER NAME="NAME">The name of the object to search for.</PARAMETER>
     !!*/

    private static class Page_getPageObject extends MBFunction {
	final MBPageClass pageClass;

	public Page_getPageObject(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "GETPAGEOBJECT");
	    this.pageClass = pageClass;
	    addParameter("NAME", false, Type.stringType, false);
	}

	public void eval(ExternalObject thisObject, Environment e) throws CompilerException, basic.language.RuntimeException {
	    PageObject obj = ((MBPageObject)thisObject).getPage().getPageObject(getParameterSValue(e, "NAME"));
	    MBObject o_pageObject = null;
	    // The result is null when no object has that name. It is also null when making the wrapper
	    // fails; that failure is reported, not thrown.
	    if (obj != null) {
		try {
		    o_pageObject = obj.getPageObjectObject();
		} catch (MyException me) {
		    me.reportError();
		    o_pageObject = null;
		}
	    }
	    oVal = o_pageObject;
	    baseType = Type.t_object;
	    validValues = Type.t_object;
	}
    }

    
    /*!!Function
      <FUNCTION NAME="getPageText" RETURN="Yes" PARAMETERCOUNT="1" RETURNTYPE="Object" CLASS="page">
      Returns the page text object with the given name, or null if there is none.
      
      <PARAMETER NAME="NAME">The name of the page text object.</PARAMETER>
      !!*/
    
    private static class Page_getPageText extends MBFunction {
	final MBPageClass pageClass;
	
	public Page_getPageText(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "GETPAGETEXT");
	    this.pageClass = pageClass;
	    addParameter("NAME", false, Type.stringType, false);
	}
	
	public void eval(ExternalObject thisObject, Environment e) throws CompilerException, basic.language.RuntimeException {
	    PageText obj = null;
	    // The object of any match is cast to PageText.
	    PageObject pageObject = ((MBPageObject)thisObject).getPage().findPageObject(PageObjectInterface.oText, getParameterSValue(e, "NAME"));
	    if (pageObject != null) {
		obj = (PageText)pageObject.getObject();
	    }
	    MBObject o_pageText = null;
	    if (obj != null) {
		try {
		    o_pageText = obj.getPageObjectObject();
		} catch (MyException me) {
		    me.reportError();
		    o_pageText = null;
		}
	    }
	    oVal = o_pageText;
	    baseType = Type.t_object;
	    validValues = Type.t_object;
	}
    }

    
    /*!!Function
     <FUNCTION NAME="getPageObjectByIndex" RETURN="Yes" RETURNTYPE="Object" PARAMETERCOUNT="1">
     This function is the same as getPageObject() except the object is specified by its zero-based
     position in the list of objects on the page. An index outside the list is clamped to the nearest valid index.
     
     <PARAMETER NAME="INDEX">The position of the object in the list of objects on the page.</PARAMETER>
     !!*/

    private static class Page_getPageObjectByIndex extends MBFunction {
	final MBPageClass pageClass;

	public Page_getPageObjectByIndex(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "GETPAGEOBJECTBYINDEX");
	    this.pageClass = pageClass;
	    addParameter("INDEX", false, Type.integerType, false);
	}

	public void eval(ExternalObject thisObject, Environment e) throws CompilerException, basic.language.RuntimeException {
	    PageBase page = ((MBPageObject)thisObject).getPage();
	    int index = getParameterIValue(e, "INDEX");
	    // Out-of-range indexes are clamped. With 5 objects, 7 becomes 4 and -2 becomes 0. With no
	    // objects the bound is -1, so the index becomes 0.
	    index = Math.max(0, Math.min(page.getObjectCount() - 1,  index));
	    PageObject obj = page.findPageObjectByIndex(index);
	    MBObject o_pageObject = null;
	    // Null from the lookup or a failed wrapper both give the script null.
	    if (obj != null) {
		try {
		    o_pageObject = obj.getPageObjectObject();
		} catch (MyException me) {
		    me.reportError();
		    o_pageObject = null;
		}
	    }
	    oVal = o_pageObject;
	    baseType = Type.t_object;
	    validValues = Type.t_object;
	}
    }

    
    /*!!Function
      <FUNCTION NAME="getPageObjectCount" RETURN="Yes" PARAMETERCOUNT="0" RETURNTYPE="Integer" CLASS="page">
      Returns the number of objects on the page.
      !!*/
    
    private static class Page_getPageObjectCount extends MBFunction {
	final MBPageClass pageClass;
	
	public Page_getPageObjectCount(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "GETPAGEOBJECTCOUNT");
	    this.pageClass = pageClass;
	}
	
	public void eval(ExternalObject thisObject, Environment e) throws CompilerException, basic.language.RuntimeException {
	    iVal = ((MBPageObject)thisObject).getPage().getObjectCount();
	    baseType = Type.t_integer;
	    validValues = Type.t_integer;
	}
    }

    
    /*!!Function
      <FUNCTION NAME="getProject" RETURN="Yes" RETURNTYPE="OBJECT" RETURNCLASS="MBSiteObject" PARAMETERCOUNT="0" CLASS="page">
      Returns the site object of which this page is a part.
      !!*/
    
    private static class Page_getProject extends MBFunction {
	final MBPageClass pageClass;

	public Page_getProject(MBPageClass pageClass, MBPageClass owner) {
	    super(owner, "GETPROJECT");
	    this.pageClass = pageClass;
	}

	public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
	    // The project is reached through the page's site (see MBPageObject.getObject_Project).
	    oVal = ((MBPageObject)thisObject).getObject_Project();
	    baseType = Type.t_object;
	    validValues = Type.t_object;
	}
    }

}
