/*
 * Records a change of a selection's bounds from x1, y1, width1, height1 to x2, y2, width2,
 * height2. Redo applies the new bounds, then calls exchangeState on each absorbed PaintUndoEndDrag
 * in arrival order. Undo runs those exchanges first and then applies the old bounds, so each
 * direction mirrors the other. A MyException stops the remaining steps and is reported on the site
 * pane, after which the superclass undo or redo still runs.
 */
package Paint;

import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.util.Vector;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import localization.Local;
import localization.LocalizationKeys;

public class PaintUndoResizeSelection extends AbstractUndoableWolfEdit implements LocalizationKeys {

	private static final long serialVersionUID = 42L;

	private Select select;
	/**
	 * End-drag edits accepted by addEdit, in arrival order.
	 */
	private Vector endDrags = new Vector();
	/**
	 * Bounds before the resize, applied by undo.
	 */
	private int x1;
	private int y1;
	private int width1;
	private int height1;
	/**
	 * Bounds after the resize, applied by redo.
	 */
	private int x2;
	private int y2;
	private int width2;
	private int height2;

//------------------------------------------------------------------------------------------
public PaintUndoResizeSelection (SiteBase site, Select select, 
		int x1, int y1, int width1, int height1,
		int x2, int y2, int width2, int height2) throws MyException {

	super(site);
	this.select = select;
	this.x1 = x1;
	this.y1 = y1;
	this.width1 = width1;
	this.height1 = height1;
	this.x2 = x2;
	this.y2 = y2;
	this.width2 = width2;
	this.height2 = height2;

	} // PaintUndoResizeSelection

//------------------------------------------------------------------------------------------
public boolean addEdit (UndoableEdit anEdit) {

	// Any other edit type is refused, so the caller keeps it as a separate entry.
	if (anEdit instanceof PaintUndoEndDrag) {
		endDrags.add(anEdit);
		return true;
	}
	return false;

	} // addEdit

//------------------------------------------------------------------------------------------
public String getPresentationName () {
	return Local.get("undoPaintResizeSelection");
	} // getPresentationName

//------------------------------------------------------------------------------------------
public void redo () throws CannotRedoException {

	try {
		Session.log(10, true, true, "  Redo PaintUndoResizeSelection.redo");
		select.resizeSelection(x2, y2, width2, height2);
		for (int i = 0; i < endDrags.size(); i++) {
			PaintUndoEndDrag endDrag = (PaintUndoEndDrag) endDrags.elementAt(i);
			endDrag.exchangeState();
		}
	} catch (MyException me) {
		me.reportError(site.getSitePane());
	}

	// Runs even when a failure was reported above.
	super.redo();

	} // redo

//------------------------------------------------------------------------------------------
public void undo () throws CannotUndoException {

	try {
		Session.log(10, true, true, "  Undo PaintUndoResizeSelection.undo");
		// Undo exchanges the end drags first and then restores the original bounds. This loop
		// walks the list in reverse insertion order.
		for (int i = endDrags.size() - 1; i >= 0; i--) {
			PaintUndoEndDrag endDrag = (PaintUndoEndDrag) endDrags.elementAt(i);
			endDrag.exchangeState();
		}

		// The old bounds come last, after every end drag has been exchanged back.
		select.resizeSelection(x1, y1, width1, height1);
	} catch (MyException me) {
		me.reportError(site.getSitePane());
	}

	super.undo();

	} // undo

} // PaintUndoResizeSelection
