package basic.mbinterface;

import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageText;
import Wolf.utils.MyException;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.ExternalObject;
import basic.language.Type;

import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * This class is the meta object for the pagetext class
 */
public class MBPageTextClass extends MBClass {


 /**
  * The parent is the page object class, so a page text is also a page object. Its page object
  * functions and flags live in that part.
  */
 public MBPageTextClass(MBPageObjectClass parent) {
    super(parent);

    // Functions
    new PageText_getReadOnly(this, this);
    new PageText_getSelectedText(this, this);

    // Subroutines
    new PageText_scroll(this, this);
    new PageText_setReadOnly(this, this);
}

    public String getName() {
	return "PAGETEXT";
    }

    /**
     * superObject is the page-object part that getInstance later returns for this object.
     */
    public MBPageTextObject instantiate(PageText pageText, MBPageObjectObject superObject) throws CompilerException {
	MBPageTextObject obj = new MBPageTextObject(this, superObject, pageText);
	return obj;
    }


    
    /*!!Function
     <FUNCTION NAME="getReadOnly" RETURN="Yes" PARAMETERCOUNT="0" RETURNTYPE="Integer" CLASS="pagetext">
     This function returns the read only flags of the page text object.
     !!*/
    
    private static class PageText_getReadOnly extends MBFunction {
	final MBPageTextClass pageTextClass;
	
	public PageText_getReadOnly(MBPageTextClass pageTextClass, MBPageTextClass owner) {
	    super(owner, "GETREADONLY");
	    this.pageTextClass = pageTextClass;
	}
	
	public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
	    // The read flags are kept on the page object, so they are read through the page-object
	    // part, not the page text wrapper.
	    ExternalObject eObj = thisObject.getInstance(MBPageObjectClass.getStaticName());
	    PageObject obj = ((MBPageObjectObject)eObj).getPageObject();
	    iVal = obj.getReadFlags();
	    baseType = Type.t_integer;
	    validValues = Type.t_integer;
	}
    }

    
    /*!!Function
     <FUNCTION NAME="getSelectedText" RETURN="YES" PARAMETERCOUNT="0" RETURNTYPE="String" CLASS="pagetext">
     This function returns the text which is currently selected within the page text object.
     !!*/
    
    private static class PageText_getSelectedText extends MBFunction {
	final MBPageTextClass pageTextClass;
	
	public PageText_getSelectedText(MBPageTextClass pageTextClass, MBPageTextClass owner) {
	    super(owner, "GETSELECTEDTEXT");
	    this.pageTextClass = pageTextClass;
	}
	
	public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
	    ExternalObject eObj = thisObject.getInstance(MBPageObjectClass.getStaticName());
	    PageObject obj = ((MBPageObjectObject)eObj).getPageObject();
	    int selStart = obj.getSelectionStart();
	    int selEnd = obj.getSelectionEnd();
	    // Needs 0 <= start <= end <= text length. Equal start and end give an empty string.
	    sVal = obj.getText().substring(selStart, selEnd);
	    baseType = Type.t_string;
	    validValues = Type.t_string;
	}
    }

    
    /*!!Subroutine
      <FUNCTION NAME="scroll" RETURN="No" PARAMETERCOUNT="2" CLASS="pagetext">
      Scrolls the page text object vertically. Action 0 scrolls to the top, action 1 scrolls
      by a number of lines and action 2 scrolls by a number of pixels. The resulting position
      is kept within the scrollable range.
      
      <PARAMETER NAME="ACTION">The type of scroll action: 0, 1 or 2.</PARAMETER>
      <PARAMETER NAME="COUNT">The number of lines or the number of pixels to scroll. It is not
      used when scrolling to the top.</PARAMETER>
      !!*/

    private static class PageText_scroll extends MBSubroutine {
	final MBPageTextClass pageTextClass;

	public PageText_scroll(MBPageTextClass pageTextClass, MBPageTextClass owner) {
	    super(owner, "SCROLL");
	    this.pageTextClass = pageTextClass;
	    addParameter("ACTION", false, Type.integerType, false);
	    addParameter("COUNT", false, Type.integerType, false);
	}

	public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
	    try {
		int action = getParameterIValue(e, "ACTION");
		int count = getParameterIValue(e, "COUNT");
		PageText pageText = ((MBPageTextObject)thisObject).getPageText();
		JViewport viewport = pageText.getViewport();
		Point pos = viewport.getViewPosition();
		// Any other action leaves the position as it is, apart from the range check below.
		switch (action) {
		case 0: // scroll to top
		    pos.y = 0;
		    break;
		    
		case 1: // scroll by lines
		    // In Swing, orientation 1 is vertical and direction 1 is downward, so one line is the
		    // downward unit. A negative count moves up by that same unit.
		    pos.y += count * pageText.getScrollableUnitIncrement(viewport.getViewRect(), SwingConstants.VERTICAL, 1);
		    break;
		    
		case 2: // scroll by pixels
		    pos.y += count;
		    break;
		}
		// The largest top position is the text height minus the viewport height. With 500 and 200
		// it is 300, so y = 350 becomes 300.
		if (pos.y > pageText.getHeight() - viewport.getHeight()) {
		    pos.y = pageText.getHeight() - viewport.getHeight();
		}
		if (pos.y < 0) {
		    pos.y = 0;
		}
		viewport.setViewPosition(pos);
	    } catch (basic.language.RuntimeException re) {
		// Errors reading the parameters are reported with MyException.scriptError, not thrown to
		// the script.
		MyException.reportError(re, null, MyException.scriptError, re.toString());
	    }
	}
    }

    
    /*!!Subroutine
      <FUNCTION NAME="setReadOnly" RETURN="No" PARAMETERCOUNT="1" CLASS="pagetext">
      Sets the read only flags of the page text object. A value outside 1 to 3 is reported
      as an error and leaves the flags unchanged.

      <PARAMETER NAME="FLAG">The read only flags; must be 1, 2 or 3.</PARAMETER>
      !!*/

    private static class PageText_setReadOnly extends MBSubroutine {
	final MBPageTextClass pageTextClass;

	public PageText_setReadOnly(MBPageTextClass pageTextClass, MBPageTextClass owner) {
	    super(owner, "SETREADONLY");
	    this.pageTextClass = pageTextClass;
	    addParameter("FLAG", false, Type.integerType, false);
	}

	public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
	    try {
		int flag = getParameterIValue(e, "FLAG");
		// Only 1, 2 or 3 are accepted. Anything else is reported and leaves the flags unchanged.
		if (flag < 1 || flag > 3) {
		    MyException.reportError(null, null, MyException.scriptError, "The parameter for setReadOnly must be 1, 2 or 3");
		} else {
		    ExternalObject eObj = thisObject.getInstance(MBPageObjectClass.getStaticName());
		    PageObject obj = ((MBPageObjectObject)eObj).getPageObject();
		    obj.setReadFlags(flag);
		}
	    } catch (basic.language.RuntimeException re) {
		MyException.reportError(re, null, MyException.scriptError, re.toString());
	    }
	}
    }

}
