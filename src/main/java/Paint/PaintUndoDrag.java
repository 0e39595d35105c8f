/*
 * Records a move of a selection by the offset dx, dy so it can be replayed or reversed. Redo moves
 * the selection, then calls exchangeState on each absorbed PaintUndoEndDrag in arrival order. Undo
 * exchanges them in reverse order, puts back a lasso's saved outline, and moves the selection by
 * the negated offset. A MyException is reported on the site pane, and the superclass undo or redo
 * still runs.
 */
package Paint;

import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;
import Wolf.widgits.MyPolygon;

import java.util.Vector;

import javax.swing.undo.UndoableEdit;

import localization.Local;
import localization.LocalizationKeys;

public class PaintUndoDrag extends AbstractUndoableWolfEdit implements LocalizationKeys {

	private static final long serialVersionUID = 42L;

	private int dx;
	private int dy;
	private MyPolygon lasso;
	private MyPolygon scaledLasso;
	/**
	 * PaintUndoEndDrag edits accepted by addEdit, kept in arrival order for the loops in redo and
	 * undo.
	 */
	private Vector endDrags = new Vector();
	private Select selection;

//------------------------------------------------------------------------------------------
public PaintUndoDrag (SiteBase site, Select selection, int dx, int dy) throws MyException {

	super(site);
	this.selection = selection;
	this.dx = dx;
	this.dy = dy;

	} // PaintUndoDrag

//------------------------------------------------------------------------------------------
public PaintUndoDrag (SiteBase site, Select selection, int dx, int dy, MyPolygon lasso, MyPolygon scaledLasso) throws MyException {

	this(site, selection, dx, dy);
	this.lasso = (MyPolygon) lasso.clone();
	this.scaledLasso = (MyPolygon) scaledLasso.clone();

	} // PaintUndoDrag

//------------------------------------------------------------------------------------------
public boolean addEdit(UndoableEdit anEdit) {
        // Only end-drag edits are absorbed; returning false leaves any other edit to be kept as
        // its own entry.
        if (anEdit instanceof PaintUndoEndDrag) {
            endDrags.add(anEdit);
	    return true;
	}
	return false;
	 } // addEdit

//------------------------------------------------------------------------------------------
public String getPresentationName () {
        return Local.get("undoPaintDragSelection");
	} // getPresentationName

//------------------------------------------------------------------------------------------
public void redo () {

	try {
		Session.log(10, true, true, "  Redo PaintUndoDrag.redo");
		selection.moveSelection(dx, dy);
		for (int i = 0; i < endDrags.size(); i++) {
			PaintUndoEndDrag endDrag = (PaintUndoEndDrag) endDrags.elementAt(i);
			endDrag.exchangeState();
		}
	} catch (MyException me) {
		me.reportError(site.getSitePane());
	}
	super.redo();

	} // redo

//------------------------------------------------------------------------------------------
public void undo () {

	try {

		Session.log(10, true, true, "  Undo PaintUndoDrag.undo");
		for (int i = endDrags.size() - 1; i >= 0; i--) {
			PaintUndoEndDrag endDrag = (PaintUndoEndDrag) endDrags.elementAt(i);
			endDrag.exchangeState();
		}
		// For a Lasso the saved polygons are passed back; they are null if the four-argument
		// constructor built this edit.
		if (selection instanceof Lasso) {
			((Lasso) selection).setSelectionBounds(lasso, scaledLasso);
		}
		// Negating the stored offset reverses redo's move; for example dx 5, dy -3 moves the
		// selection by -5, 3.
		selection.moveSelection(-dx, -dy);
	} catch (MyException me) {
		me.reportError(site.getSitePane());
	}
	super.undo();

	} // undo

} // PaintUndoDrag
