/*
 * Makes on-screen page objects scriptable by giving the scripting language a PAGEOBJECT class
 * whose functions read a page object's state and whose subroutines change it. The constructor
 * builds one nested function or subroutine object per script operation, each given this class as
 * owner and an upper-case script name. Every eval finds the page object the same way: it asks
 * thisObject for its instance under getStaticName, casts that to MBPageObjectObject and takes its
 * PageObject. Functions hand back results through the inherited value fields plus baseType and
 * validValues. Setters read their parameters straight away but apply the change later through
 * SwingUtilities.invokeLater, so the effect may not yet be visible to the next script statement.
 */
package basic.mbinterface;

import Wolf.WolfBase;
import Wolf.pageObjects.EventListener;
import Wolf.pageObjects.PageObject;
import Wolf.utils.MyException;
import Wolf.utils.Utils;
import Wolf.widgits.Rotatable;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.ExternalObject;
import basic.language.Type;
import basic.language.classes.MouseEventClass;
import basic.language.classes.MouseEventObject;

import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Script-side class for page objects; the nested classes below are the operations a script can
 * call on a PAGEOBJECT value.
 */
public class MBPageObjectClass extends MBClass {

	/**
	 * Creates one instance of every operation, each taking this class as both the outer reference
	 * and the owner; parent is passed straight to MBClass.
	 */
	public MBPageObjectClass(MBClass parent) {
		super(parent);
		new PageObject_actionsPlaying(this, this);
		new PageObject_doClick(this, this);
		new PageObject_doMouseClick(this, this);
		new PageObject_flipHorizontal(this,this);
		new PageObject_flipVertical(this,this);
		new PageObject_getAngle(this, this);
		new PageObject_getHeight(this, this);
		new PageObject_getName(this, this);
		new PageObject_getPage(this, this);
		new PageObject_getText(this, this);
		new PageObject_getWidth(this, this);
		new PageObject_getX(this, this);
		new PageObject_getY(this, this);
		new PageObject_isFlippedHorizontal(this, this);
		new PageObject_isFlippedVertical(this, this);
		new PageObject_isLocked(this, this);
		new PageObject_isVisible(this, this);
		new PageObject_setAngle(this, this);
		new PageObject_setLocked(this, this);
		new PageObject_setName(this, this);
		new PageObject_setPosition(this, this);
		new PageObject_setRectangle(this, this);
		new PageObject_setSize(this, this);
		new PageObject_setText(this, this);
		new PageObject_setVisible(this, this);
		new PageObject_showMessage(this, this);
	}

	/**
	 * Returns the same name as getStaticName, which is also the key every eval below uses to find
	 * the page-object part of thisObject.
	 */
	public String getName() {
		return getStaticName();
	}

	public static String getStaticName() {
		return "PAGEOBJECT";
	}

	/**
	 * Wraps the given PageObject in a new MBPageObjectObject tied to this class; each call makes a
	 * fresh wrapper, so two calls on the same PageObject give two distinct script objects.
	 */
	public MBPageObjectObject instantiate(PageObject pageObject) throws CompilerException {
		MBPageObjectObject obj = new MBPageObjectObject(this,pageObject);
		return obj;
	}

	/**
	 * Return nonzero if the actions associated with a <code>PageObject</code> are playing
	 */
	private static class PageObject_actionsPlaying extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_actionsPlaying(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "ACTIONSPLAYING");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			// The instance found under this class's name is cast to MBPageObjectObject, so a
			// thisObject without a page-object part fails here before any action is read.
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Cleared first because the loop only ORs into it; with no click actions the result
			// stays 0.
			this.iVal = 0;
			EventListener[] actions = obj.getClickActions();
			// Results are bitwise ORed, so any nonzero action makes the result nonzero; actions
			// returning 0 and 2 give 2, and actions returning 1 and 2 give 3.
			for (int i=0; i<actions.length; i++) {
				this.iVal |= actions[i].actionsPlaying();
			}
			// Every integer result in this class sets both fields to t_integer, every string result
			// to t_string, the double result to t_double and the object result to t_object.
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * The system runs the click actions for a page object
	 */
	private static class PageObject_doClick extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_doClick(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "DOCLICK");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Each click action is run in array order with a null mouse event, so actions that
			// need coordinates or a click count have none to read.
			EventListener[] actions = obj.getClickActions();
			for (int i=0; i<actions.length; i++) {
				actions[i].runMouseClickedAction(null);
			}
		}
	};

	/**
	 * The system runs the click actions for a page object with the given mouse event
	 */
	private static class PageObject_doMouseClick extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_doMouseClick(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "DOMOUSECLICK");
			this.outer = mbpoc;
			// The parameter type is an object type whose class is a new MouseEventClass, so E is
			// declared as a script mouse event rather than any object.
			Type type = new Type(Type.t_object);
			type.typeClass = new MouseEventClass(null);
			this.addParameter("E", false, type, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Stays null if anything in the try block fails, in which case the actions run exactly
			// as with DOCLICK.
			MouseEvent mouseEvent = null;
			try {
				// Any exception from reading or casting E, or from building the event, is
				// swallowed by the empty catch below rather than reported.
				MouseEventObject meo = (MouseEventObject)this.getParameterOValue(e, "E");
				// The AWT event takes its source from the site pane, its time, x, y and click
				// count from the script event, no modifiers, and is not a popup trigger.
				mouseEvent = new MouseEvent(WolfBase.getApplet().getSite().getSitePane(), MouseEvent.MOUSE_CLICKED, meo.getWhen(), 0, meo.getX(), meo.getY(), meo.getClickCount(), false);
			}
			catch(Exception e1) {};
			// Every click action gets the same event object, built once above.
			EventListener[] actions = obj.getClickActions();
			for (int i=0; i<actions.length; i++) {
				actions[i].runMouseClickedAction(mouseEvent);
			}
		}
	};

	/**
	 * The system flips a page object horizontally
	 */
	private static class PageObject_flipHorizontal extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_flipHorizontal(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "FLIPHORIZONTAL");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			// Unlike the setters below, the flip runs at once on the calling thread, not through
			// invokeLater.
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				obj.flipHorizontal();
			}
			catch (MyException me) {
				me.reportError();
			}
		}
	};

	/**
	 * The system flips a page object vertically
	 */
	private static class PageObject_flipVertical extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_flipVertical(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "FLIPVERTICAL");
			this.outer = mbpoc;
		}

		/**
		 * Same pattern as FLIPHORIZONTAL: immediate call, with MyException reported rather than
		 * thrown.
		 */
		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				obj.flipVertical();
			}
			catch (MyException me) {
				me.reportError();
			}
		}
	};

	/**
	 * Return the angle of the object
	 */
	private static class PageObject_getAngle extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_getAngle(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "GETANGLE");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// The only operation in this class that returns a double.
			this.dVal = obj.getAngle();
			this.baseType = Type.t_double;
			this.validValues = Type.t_double;
		}
	};

	/**
	 * Return the height the object
	 */
	private static class PageObject_getHeight extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_getHeight(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "GETHEIGHT");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Height is taken from the border component cast to Rotatable, using getHeight0 rather
			// than the component's own getHeight; a border component that is not Rotatable throws
			// ClassCastException.
			this.iVal = ((Rotatable)obj.getBorderComponent()).getHeight0();
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * Return the name of the object
	 */
	private static class PageObject_getName extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_getName(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "GETNAME");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Returns the page object's current name, which SETNAME changes only once its queued
			// update has run.
			this.sVal = obj.getName();
			this.baseType = Type.t_string;
			this.validValues = Type.t_string;
		}
	};

	/**
	 * Return the <code>Page</code> object that this object is on
	 */
	private static class PageObject_getPage extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_getPage(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "GETPAGE");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			// Casts thisObject itself, without the getInstance lookup the other operations use, so
			// thisObject must already be an MBPageObjectObject.
			this.oVal = ((MBPageObjectObject)thisObject).getObject_Page();
			this.baseType = Type.t_object;
			this.validValues = Type.t_object;
		}
	};

	/**
	 * Return the <code>text</code> associated with the page object
	 */
	private static class PageObject_getText extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_getText(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "GETTEXT");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Reads the text directly; a SETTEXT issued just before may still be queued, so the
			// old text can come back.
			this.sVal = obj.getText();
			this.baseType = Type.t_string;
			this.validValues = Type.t_string;
		}
	};

	/**
	 * Return the width the object
	 */
	private static class PageObject_getWidth extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_getWidth(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "GETWIDTH");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Width comes from getWidth0 on the Rotatable border component, mirroring GETHEIGHT.
			this.iVal = ((Rotatable)obj.getBorderComponent()).getWidth0();
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * Return the X position of the object
	 */
	private static class PageObject_getX extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_getX(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "GETX");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Position is the border component's x coordinate, the same value SETPOSITION and
			// SETRECTANGLE write with setLocation.
			this.iVal = obj.getBorderComponent().getX();
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * Return the Y position of the object
	 */
	private static class PageObject_getY extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_getY(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "GETY");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Reads the border component's y coordinate, paired with GETX.
			this.iVal = obj.getBorderComponent().getY();
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * Return true if the object is flipped horizontally
	 */
	private static class PageObject_isFlippedHorizontal extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_isFlippedHorizontal(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "ISFLIPPEDHORIZONTAL");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// The boolean is turned into 1 or 0 because results here are integers, not booleans.
			if (obj.isFlippedHorizontal()) {
				this.iVal = 1;
			}
			else {
				this.iVal = 0;
			}
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * Return true if the object is flipped vertically
	 */
	private static class PageObject_isFlippedVertical extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_isFlippedVertical(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "ISFLIPPEDVERTICAL");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Gives 1 when flipped vertically and 0 otherwise, like ISFLIPPEDHORIZONTAL.
			if (obj.isFlippedVertical()) {
				this.iVal = 1;
			}
			else {
				this.iVal = 0;
			}
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * Return the locked state of the object
	 */
	private static class PageObject_isLocked extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_isLocked(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "ISLOCKED");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// 1 when locked, 0 when not.
			if (!obj.isLocked()) {
				this.iVal = 0;
			}
			else {
				this.iVal = 1;
			}
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * Return true if the object is visible
	 */
	private static class PageObject_isVisible extends MBFunction {
		final MBPageObjectClass outer;

		public PageObject_isVisible(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "ISVISIBLE");
			this.outer = mbpoc;
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			ExternalObject eObj = thisObject.getInstance(getStaticName());
			PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
			// Inverts the hidden flag: hidden gives 0 and shown gives 1, the reverse of the value
			// SETVISIBLE takes.
			if (obj.isHidden()) {
				this.iVal = 0;
			}
			else {
				this.iVal = 1;
			}
			this.baseType = Type.t_integer;
			this.validValues = Type.t_integer;
		}
	};

	/**
	 * The system sets the angle of the object
	 */
	static class PageObject_setAngle extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_setAngle(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SETANGLE");
			this.outer = mbpoc;
			// The one double parameter in this class, read with getParameterDValue.
			this.addParameter("ANGLE", false, Type.doubleType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				final PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				// Parameters are read now on the calling thread and captured as final locals,
				// because the Runnable runs later and can only use effectively final values.
				final double angle = this.getParameterDValue(e, "ANGLE");
				// The change is queued on the Swing event thread; eval returns before it happens,
				// so a GETANGLE straight after may still return the old angle.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						obj.setAngle(angle, false);
					}
				});
			} catch (basic.language.RuntimeException re) {
				// Failures while reading parameters are reported with MyException.scriptError, the
				// same code every setter here uses.
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

	/**
	 * The system sets the name of the object
	 */
	static class PageObject_setName extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_setName(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SETNAME");
			this.outer = mbpoc;
			// One string parameter, read before the update is queued.
			this.addParameter("NAME", false, Type.stringType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				final PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				final String name = this.getParameterSValue(e, "NAME");
				// The rename is deferred like every setter here, so a GETNAME directly after can
				// still return the old name.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						obj.setName(name);
					}
				});
			} catch (basic.language.RuntimeException re) {
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

	/**
	 * The system sets the position of the object
	 */
	static class PageObject_setPosition extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_setPosition(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SETPOSITION");
			this.outer = mbpoc;
			// Declared in order X then Y; eval reads them by name.
			this.addParameter("X", false, Type.integerType, false);
			this.addParameter("Y", false, Type.integerType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				final PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				final int x = this.getParameterIValue(e, "X");
				final int y = this.getParameterIValue(e, "Y");
				// Only the location changes; size is left as it is, and no updateUI or updateSize
				// follows as in SETRECTANGLE.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						obj.getBorderComponent().setLocation(x, y);
					}
				});
			} catch (basic.language.RuntimeException re) {
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

	/**
	 * The system sets the position and size of the object
	 */
	static class PageObject_setRectangle extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_setRectangle(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SETRECTANGLE");
			this.outer = mbpoc;
			// Four integer parameters, X, Y, WIDTH and HEIGHT, in that order.
			this.addParameter("X", false, Type.integerType, false);
			this.addParameter("Y", false, Type.integerType, false);
			this.addParameter("WIDTH", false, Type.integerType, false);
			this.addParameter("HEIGHT", false, Type.integerType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				final PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				// All four values are read before queuing, so a failure on any one queues nothing
				// and is reported below.
				final int x = this.getParameterIValue(e, "X");
				final int y = this.getParameterIValue(e, "Y");
				final int width = this.getParameterIValue(e, "WIDTH");
				final int height = this.getParameterIValue(e, "HEIGHT");
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							// Size is set before location, and both before updateUI and
							// updateSize, so the refreshes see the final bounds.
							obj.getBorderComponent().setSize(width, height);
							obj.getBorderComponent().setLocation(x, y);
							obj.updateUI();
							obj.updateSize();
						}
						catch(MyException me) {
							me.reportError();
						}
					}
				});
			} catch (basic.language.RuntimeException re) {
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

	/**
	 * The system sets the size of the object
	 */
	static class PageObject_setSize extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_setSize(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SETSIZE");
			this.outer = mbpoc;
			// Declared in order WIDTH then HEIGHT.
			this.addParameter("WIDTH", false, Type.integerType, false);
			this.addParameter("HEIGHT", false, Type.integerType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				final PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				final int width = this.getParameterIValue(e, "WIDTH");
				final int height = this.getParameterIValue(e, "HEIGHT");
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							// Same steps as SETRECTANGLE without the setLocation, so the object
							// keeps its position.
							obj.getBorderComponent().setSize(width, height);
							obj.updateUI();
							obj.updateSize();
						}
						catch(MyException me) {
							me.reportError();
						}
					}
				});
			} catch (basic.language.RuntimeException re) {
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

	/**
	 * The system sets the text of the object
	 */
	static class PageObject_setText extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_setText(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SETTEXT");
			this.outer = mbpoc;
			// One string parameter holding the new text.
			this.addParameter("TEXT", false, Type.stringType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				final PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				final String text = this.getParameterSValue(e, "TEXT");
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// set the text with read flags 1, then restore the previous flags
						int flags = obj.getReadFlags();
						obj.setReadFlags(1);
						obj.setText(text);
						// Restores the flags saved above, so only this one setText runs with flags
						// 1.
						obj.setReadFlags(flags);
					}
				});
			} catch (basic.language.RuntimeException re) {
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

	/**
	 * The system sets the locked state of the object
	 */
	static class PageObject_setLocked extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_setLocked(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SETLOCKED");
			this.outer = mbpoc;
			// Integer parameter read as a flag: zero unlocks, anything else locks.
			this.addParameter("LOCK", false, Type.integerType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				final PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				// Read on the calling thread; a bad LOCK is reported through the catch below and
				// nothing is queued.
				final int lock = this.getParameterIValue(e, "LOCK");
				// Locking is deferred, so ISLOCKED may still report the old state right after this
				// call.
				SwingUtilities.invokeLater (new Runnable() {
					public void run() {
						try {
							// LOCK of 0 unlocks the object; any other value locks it.
							obj.lock(lock != 0);
						}
						catch(MyException me) {
							me.reportError();
						}
					}
				});
			} catch (basic.language.RuntimeException re) {
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

	/**
	 * The system sets the visibility of the object
	 */
	static class PageObject_setVisible extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_setVisible(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SETVISIBLE");
			this.outer = mbpoc;
			// Integer parameter read as a flag.
			this.addParameter("VISIBLE", false, Type.integerType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				final PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				final int visible = this.getParameterIValue(e, "VISIBLE");
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// VISIBLE of 0 hides the object; any other value, for example 1 or -1,
						// shows it.
						obj.setHidden(visible == 0);
					}
				});
			} catch (basic.language.RuntimeException re) {
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

	/**
	 * The system displays a message to the user<br>
	 * <br>Note: the type can be ERROR, INFORMATION, QUESTION, or WARNING;
	 * any other type shows a plain message<br>
	 */
	private static class PageObject_showMessage extends MBSubroutine {
		final MBPageObjectClass outer;

		public PageObject_showMessage(MBPageObjectClass mbpoc, MBPageObjectClass owner) {
			super(owner, "SHOWMESSAGE");
			this.outer = mbpoc;
			// Three string parameters: the message text, the window title and the message kind.
			this.addParameter("MESSAGE", false, Type.stringType, false);
			this.addParameter("TITLE", false, Type.stringType, false);
			this.addParameter("TYPE", false, Type.stringType, false);
		}

		public void eval(ExternalObject thisObject, Environment e) throws CompilerException {
			try {
				ExternalObject eObj = thisObject.getInstance(getStaticName());
				PageObject obj = ((MBPageObjectObject) eObj).getPageObject();
				String message = this.getParameterSValue(e, "MESSAGE");
				String title = this.getParameterSValue(e, "TITLE");
				String type = this.getParameterSValue(e, "TYPE");
				// Upper-casing makes the match case-insensitive, so "warning" and "Warning" both
				// pick WARNING_MESSAGE.
				type = type.toUpperCase();
				// Left at PLAIN_MESSAGE for any unrecognised type, so no icon is shown.
				int messageType = JOptionPane.PLAIN_MESSAGE;
				if (type.equals("ERROR")) {
					messageType = JOptionPane.ERROR_MESSAGE;
				}
				else if (type.equals("INFORMATION")) {
					messageType = JOptionPane.INFORMATION_MESSAGE;
				}
				else if (type.equals("WARNING")) {
					messageType = JOptionPane.WARNING_MESSAGE;
				}
				else if (type.equals("QUESTION")) {
					messageType = JOptionPane.QUESTION_MESSAGE;
				}
				// Called just before the dialog opens on every run, not only for some message
				// types.
				Utils.showDialogPause();
				// Shown straight away rather than through invokeLater; showMessageDialog is modal
				// and returns only once the user dismisses it, so the script waits here.
				JOptionPane.showMessageDialog(obj.getSite().getSitePane(), message, title, messageType);
			} catch (basic.language.RuntimeException re) {
				// A failure reading any of the three parameters skips the dialog and is reported
				// with the same scriptError code as the setters.
				MyException.reportError(re, null, MyException.scriptError, re.toString());
			}
		}
	};

}
