/*
 * Records the deletion of a dragged selection image so undo can bring it back. Undo gives the
 * saved image and its position x, y back to the selection through resetDragImage, using the form
 * that also takes the saved outlines when the selection is a Lasso. Redo clears the selection
 * again. Neither undo nor redo calls the superclass version, and the edit reports itself as not
 * significant.
 */
package Paint;

import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;
import Wolf.widgits.MyPolygon;

import java.awt.Image;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import localization.Local;
import localization.LocalizationKeys;

public class PaintUndoDragDelete extends AbstractUndoableWolfEdit implements LocalizationKeys {

	private static final long serialVersionUID = 42L;

	private MyPolygon lasso;
	private MyPolygon scaledLasso;
	private Paint_2 paint;
	private Image dragImage;
	private int x;
	private int y;
	private Select select;

//------------------------------------------------------------------------------------------
public PaintUndoDragDelete (SiteBase site, Paint_2 paint, Select select, Image dragImage, int x, int y) throws MyException {

	super(site);
	this.select = select;
	this.paint = paint;
	this.dragImage = dragImage;
	this.x = x;
	this.y = y;

	} // PaintUndoDragDelete

//------------------------------------------------------------------------------------------
public PaintUndoDragDelete (SiteBase site, Paint_2 paint, Select select, Image dragImage, int x, int y,
		MyPolygon lasso, MyPolygon scaledLasso) throws MyException {

	this(site, paint, select, dragImage, x, y);
	// Only this constructor sets the outlines; after the six-argument one they stay null, and a
	// Lasso would then receive nulls on undo.
	this.lasso = (MyPolygon) lasso.clone();
	this.scaledLasso = (MyPolygon) scaledLasso.clone();

	} // PaintUndoDragDelete

//------------------------------------------------------------------------------------------
public void finalize () throws Throwable {
	
	// Flushing releases the resources held for the saved image before the reference is dropped.
	if (dragImage != null) {
		dragImage.flush();
		dragImage = null;
	}
	super.finalize();
	} // finalize

//------------------------------------------------------------------------------------------
public void die() {
	super.die();
	} // die

//------------------------------------------------------------------------------------------
/* Not counted as a separate step in the undo list. */
public boolean isSignificant() {
	
	// Under the javax.swing.undo contract, an UndoManager undoes and redoes an insignificant edit
	// together with an adjacent significant one.
	return false;
	
	} // isSignificant

//------------------------------------------------------------------------------------------
public String getPresentationName () {
	return Local.get("undoPaintDeleteSelection");
	} // getPresentationName

//------------------------------------------------------------------------------------------
public void redo () throws CannotRedoException {

	Session.log(10, true, true, "  Redo PaintUndoDragDelete.redo");
	// Redo repeats the deletion; the saved drag image stays stored for a later undo.
	select.clearSelection();

	} // redo

//------------------------------------------------------------------------------------------
public void undo () throws CannotUndoException {

	Session.log(10, true, true, "  Undo PaintUndoDragDelete.undo");
	if (select instanceof Lasso) {
		((Lasso) select).resetDragImage(paint, dragImage, x, y, lasso, scaledLasso);
	}
	else {
		select.resetDragImage(paint, dragImage, x, y);
	}

	} // undo

} // PaintUndoDragDelete
