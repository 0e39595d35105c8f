package Paint;

import Wolf.pageObjects.AbstractUndoableWolfEdit;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import localization.Local;
import localization.LocalizationKeys;

//==========================================================================================
/**
 * Defines an edit that paints a part of the canvas
 *
 **/
public class PaintUndo extends AbstractUndoableWolfEdit implements LocalizationKeys {

	private static final long serialVersionUID = 42L;
	private Graphics port1;
	private Graphics port2;
	private java.awt.Image image;
	private int left;
	private int top;
	private int left2;
	private int top2;
	private Container pane = null;
	private Image undoImage = null;
	private Image undoImage2 = null;
	private int width;
	private int height;
	private int width2;
	private int height2;

//------------------------------------------------------------------------------------------
/**
 * Constructs a PaintUndo, saving the given area of the source clipped to its bounds.
 *
 **/
public PaintUndo (SiteBase site, Container pane, BufferedImage source, Image image, int left, int top, int width, int height, Graphics port1, Graphics port2) throws MyException {

	super(site);
	// Clips the saved area to the source bounds. Width shrinks by the overhang before left moves,
	// so the right edge stays put. With minX 0, left -5 and width 20, the result is left 0 and
	// width 15.
	if (left < source.getMinX()) {
		width -= source.getMinX() - left;
		left = source.getMinX();
	}
	if (top < source.getMinY()) {
		height -= source.getMinY() - top;
		top = source.getMinY();
		}
	// Runs after the left clamp, so it measures from the adjusted left. With minX 0, source width
	// 100, left 90 and width 20, width becomes 10.
	if (left + width > source.getMinX() + source.getWidth()) {
		width = source.getMinX() + source.getWidth() - left;
		}
	if (top + height > source.getMinY() + source.getHeight()) {
		height = source.getMinY() + source.getHeight() - top;
		}
	this.pane = pane;
	this.image = image;
	this.port1 = port1;
	this.port2 = port2;
	this.left = left;
	this.top = top;
	this.width = width;
	this.height = height;
	// An area wholly outside the source leaves undoImage null. exchangeState then changes no
	// pixels.
	if (width > 0 && height > 0) {
		this.undoImage  = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Copies the clipped source rectangle to the origin of the buffer, so undoImage holds
		// exactly width by height pixels.
		undoImage.getGraphics().drawImage(source, 0, 0, width, height, left, top, left + width, top + height, null);
		}

	} // PaintUndo

//------------------------------------------------------------------------------------------
/**
 * Adds more area to be saved for a redo.
 *
 **/
public void addRect	(int left, int top, int width, int height) throws MyException {

	ImageObserver observer = new SimpleObserver();
	int imageWidth = image.getWidth(observer);
	int imageHeight = image.getHeight(observer);
	// Clamps against 0 and the size of image, not against the bounds of the source used by the
	// constructor.
	if (left < 0) {
		width += left;
		left = 0;
	}
	if (top < 0) {
		height += top;
		top = 0;
	}
	left2 = left;
	top2 = top;
	// With imageWidth 100, left 90 and width 20, width2 is 10.
	width2 = Math.min(width, imageWidth - left);
	height2 = Math.min(height, imageHeight - top);
	// When nothing is left after clipping, undoImage2 keeps its earlier value, which may be null.
	if (width2 > 0 && height2 > 0) {
		ImageGrabber grabber = new ImageGrabber(image, left, top, width2, height2);
		undoImage2 = grabber.getImage();
		}

	} // addRect

//------------------------------------------------------------------------------------------
public void finalize () throws Throwable {
	
	// Releases pixel data held by the images before collection.
	if (image != null) {
		image.flush();
		image = null;
	}
	if (undoImage != null) {
		undoImage.flush();
		undoImage = null;
	}
	if (undoImage2 != null) {
		undoImage2.flush();
		undoImage2 = null;
	}
	super.finalize();
	} // finalize

//------------------------------------------------------------------------------------------
public void exchangeState () throws MyException {

	// Swaps canvas pixels with the saved ones, so the same call serves both undo and redo. It does
	// nothing unless both image and undoImage are set.
	ImageObserver observer = new SimpleObserver();
	Image image2;
	if (image != null) {
		if (undoImage != null) {
			/* Save the undo info for redo and put the undo info in the image. */
			if (undoImage2 != null) {
				/* Save the undo info for redo. */
				ImageGrabber grabber = new ImageGrabber(image, left2, top2, width2, height2);
				// The current pixels are grabbed before the saved ones are drawn, so the next call
				// can put them back. If the grab fails, nothing is drawn and undoImage2 is kept.
				image2 = grabber.getImage();
				if (image2 != null) {
					/* Restore the saved image. */
					if (port1 != null)	port1.drawImage(undoImage2, left2, top2, observer);
					if (port2 != null)	port2.drawImage(undoImage2, left2, top2, observer);
					undoImage2 = image2;
				}
			}
			ImageGrabber grabber = new ImageGrabber(image, left, top, width, height);
			image2 = grabber.getImage();
			// As above, undoImage is replaced only when the grab succeeded.
			if (image2 != null) {
				/* Restore the saved image. */
				if (port1 != null)	port1.drawImage(undoImage, left, top, observer);
				if (port2 != null)	port2.drawImage(undoImage, left, top, observer);
				undoImage = image2;
			}
			// Swapping the two areas reverses the order they are drawn in on the next call. Where
			// they overlap, each call draws them in the opposite order to the previous one.
			if (undoImage2 != null) {
				/* Exchange the temporary redo info with the undo info. */
				image2 = undoImage;
				undoImage = undoImage2;
				undoImage2 = image2;
				int t = left;
				left = left2;
				left2 = t;
				t = top;
				top = top2;
				top2 = t;
				t = width;
				width = width2;
				width2 = t;
				t = height;
				height = height2;
				height2 = t;
			}
			if (pane != null) {
				pane.repaint();
			}
		}
	}
	// Called even when no pixels were exchanged.
	super.exchangeState();
	} // exchangeState

//------------------------------------------------------------------------------------------
/*
 * This method specifies the label for the action.  For example, if the
 * action was a "Cut", this method may return "cut".

 *
 * @return	the localized name of the action
 */
public String getPresentationName () {
	return Local.get("undoPainting");
	} // getPresentationName

//------------------------------------------------------------------------------------------
public void redo () {
	
	// A failed exchange is reported to the pane, and super.redo still runs afterwards.
	try {
		Session.log(10, true, true, "  Redo PaintUndo.redo");
		exchangeState();
	} catch (MyException me) {
		me.reportError(pane);
	}
	super.redo();
	
	} // redo

//------------------------------------------------------------------------------------------
public void undo () {
	
	// A failed exchange is reported to the pane, and super.undo still runs afterwards.
	try {
		Session.log(10, true, true, "  Undo PaintUndo.undo");
		exchangeState();
	} catch (MyException me) {
		me.reportError(pane);
	}
	super.undo();
	
	} // undo

} // PaintUndo class
