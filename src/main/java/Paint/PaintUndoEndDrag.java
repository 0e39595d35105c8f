/*
 * Records the drop of a dragged image at x, y, holding the drag image and the image it replaced.
 * The real work is in exchangeState, which passes both images, the perm graphics and the position
 * to the selection's pickUpDragImage. PaintUndoDrag and PaintUndoResizeSelection absorb these
 * edits and call exchangeState from both their undo and redo loops. This edit's own undo and redo
 * only log, and they throw once die has run.
 */
package Paint;

import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import localization.Local;
import localization.LocalizationKeys;

public class PaintUndoEndDrag extends AbstractUndoableWolfEdit implements LocalizationKeys {

	private static final long serialVersionUID = 42L;

	private int x;
	private int y;
	private Paint_2 paint;
	private Select select;
	/**
	 * Graphics handed to pickUpDragImage on each exchange.
	 */
	private Graphics perm;
	private Image replacedImage;
	private Image dragImage;
	/**
	 * Set only by die; once true, undo and redo throw instead of returning.
	 */
	private boolean added = false;

//------------------------------------------------------------------------------------------
public PaintUndoEndDrag (SiteBase site, Paint_2 paint, Select select, Graphics perm,
		int x, int y, Image replacedImage, Image dragImage) throws MyException {

	super(site);
	this.select = select;
	this.paint = paint;
	this.perm = perm;
	this.x = x;
	this.y = y;
	this.replacedImage = replacedImage;
	this.dragImage = dragImage;

	} // PaintUndoEndDrag

//------------------------------------------------------------------------------------------
public void finalize () throws Throwable {
	
	if (replacedImage != null) {
		replacedImage.flush();
		replacedImage = null;
	}
	if (dragImage != null) {
		dragImage.flush();
		dragImage = null;
	}
	super.finalize();
	} // finalize

//------------------------------------------------------------------------------------------
public void die() {
	added = true;
	super.die();
	} // die

//------------------------------------------------------------------------------------------
public void exchangeState () throws MyException {
	
	// The same arguments are passed on every call, whichever direction the owning edit is going.
	select.pickUpDragImage(paint, perm, replacedImage, dragImage, x, y);
	super.exchangeState();
	
	} // exchangeState


//------------------------------------------------------------------------------------------
/* Not counted as a separate step in the undo list. */
public boolean isSignificant() {
	
	return false;
	
	} // isSignificant

//------------------------------------------------------------------------------------------
public String getPresentationName () {
	return Local.get("undoPaintDragSelection");
	} // getPresentationName

//------------------------------------------------------------------------------------------
public void redo () throws CannotRedoException {

	Session.log(10, true, true, "  Redo PaintUndoEndDrag.redo");
	// Without the flag, redo does nothing here; the drop is replayed only when an owning edit
	// calls exchangeState.
	if (added) {
		throw(new CannotRedoException());
	}

	} // redo

//------------------------------------------------------------------------------------------
public void undo () throws CannotUndoException {

	Session.log(10, true, true, "  Undo PaintUndoEndDrag.undo");
	// Likewise, undo performs no drawing itself.
	if (added) {
		throw(new CannotUndoException());
	}

	} // undo

} // PaintUndoEndDrag
