/*
 * Records the lifting of a selection off the canvas, holding the image at x, y that undo paints
 * back and the image picked up for dragging. Undo only draws that saved image onto port at x, y.
 * Redo calls dropSelection and paints the area white: for a rectangular selection it fills a
 * rectangle the size of the saved image, and for a lasso it calls Lasso's clear with the scaled
 * outline. Redo then restores the lasso's outlines and picks the drag image up again.
 */
package Paint;

import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;
import Wolf.widgits.MyPolygon;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import localization.Local;
import localization.LocalizationKeys;

public class PaintUndoSelection extends AbstractUndoableWolfEdit implements LocalizationKeys {

	private static final long serialVersionUID = 42L;

	private MyPolygon lasso;
	private MyPolygon scaledLasso;
	private Paint_2 paint;
	private Graphics port;
	private Image selection;
	/**
	 * Handed to pickUpDragImage on redo; finalize flushes it.
	 */
	private Image dragImage;
	private int x;
	private int y;
	private Select select;

//------------------------------------------------------------------------------------------
public PaintUndoSelection (SiteBase site, Paint_2 paint, Select select, Graphics port, int x, int y, Image selection, Image dragImage) throws MyException {

	super(site);
	this.paint = paint;
	this.select = select;
	this.port = port;
	this.x = x;
	this.y = y;
	this.selection = selection;
	this.dragImage = dragImage;

	} // PaintUndoSelection

//------------------------------------------------------------------------------------------
public PaintUndoSelection (SiteBase site, Paint_2 paint, Select select, Graphics port, int x, int y, Image selection, Image dragImage,
		MyPolygon lasso, MyPolygon scaledLasso) throws MyException {

	this(site, paint, select, port, x, y, selection, dragImage);
	// The outlines are stored only by this constructor; a null scaledLasso is what later selects
	// the rectangular path in redo.
	this.lasso = (MyPolygon) lasso.clone();
	this.scaledLasso = (MyPolygon) scaledLasso.clone();

	} // PaintUndoSelection

//------------------------------------------------------------------------------------------
public void finalize () throws Throwable {
	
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
	
	return false;
	
	} // isSignificant

//------------------------------------------------------------------------------------------
public String getPresentationName () {
	return Local.get("undoPaintSelection");
	} // getPresentationName

//------------------------------------------------------------------------------------------
public void redo () throws CannotRedoException {

	Session.log(10, true, true, "  Redo PaintUndoSelection.redo");
	select.dropSelection();
	port.setColor(Color.white);
	// In the other branch select must be a Lasso, since it is cast without a check.
	if (scaledLasso == null) {
		SimpleObserver observer = new SimpleObserver();
		// For example, a 40 by 30 saved image at x 10, y 20 whitens the rectangle from 10, 20 to
		// 50, 50. While the size is unknown, getWidth returns -1 and fillRect then paints nothing.
		int width = selection.getWidth(observer);
		int height = selection.getHeight(observer);
		port.fillRect(x, y, width, height);
	}
	else {
		((Lasso) select).clear(port, scaledLasso);
		((Lasso) select).setSelectionBounds(lasso, scaledLasso);
	}
	// A null replaced image is passed here, unlike PaintUndoEndDrag, which passes its saved one.
	select.pickUpDragImage(paint, port, null, dragImage, x, y);

	} // redo

//------------------------------------------------------------------------------------------
public void undo () throws CannotUndoException {

	Session.log(10, true, true, "  Undo PaintUndoSelection.undo");
	SimpleObserver observer = new SimpleObserver();
	port.drawImage(selection, x, y, observer);

	} // undo

} // PaintUndoSelection
