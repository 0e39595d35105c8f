/*
 * Coordinates a set of paint tools over one image: it holds a shared instance of each tool, the id
 * of the current tool, and a shared line color, fill color and line width, and it routes mouse,
 * key, paint, cursor, copy and paste calls to whichever tool is current. Setters push colors,
 * width, pane, graphics ports and the image down to the tools that use them, then notify
 * registered listeners. Tools request undo records with a rectangle; a PaintUndo is added to the
 * site's undo manager only while no block is active. Switching to a different tool flushes the old
 * tool's pending work first.
 */
package Paint;

import Wolf.scraps.ScrapInputFrame;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;

public class Paint_2 {

	/**
	 * Tool ids run from 100 to 112. These are the values stored in tool and switched on by every
	 * dispatch method below.
	 */
	public static final int toolBrush = 100;
	public static final int toolDropper = 101;
	public static final int toolEraser = 102;
	public static final int toolFill = 103;
	public static final int toolLasso = 104;
	public static final int toolLine = 105;
	public static final int toolOval = 106;
	public static final int toolPencil = 107;
	public static final int toolPaintSelect = 108;
	public static final int toolSpray = 109;
	public static final int toolBox = 110;
	public static final int toolType = 111;
	public static final int toolPolygon = 112;

	/**
	 * The tools are static, so every Paint_2 instance shares them and their state. Only dropper is
	 * recreated, by each constructor, because it is built with a Paint_2 reference.
	 */
	private static Box box = new Box();
	private static Brush brush = new Brush();
	private static Dropper dropper;
	private static Eraser eraser = new Eraser();
	private static Fill fill = new Fill();
	private static Lasso lasso = new Lasso();
	private static Line line = new Line();
	private static Oval oval = new Oval();
	private static Pencil pencil = new Pencil();
	private static PaintPolygon polygon = new PaintPolygon();
	private static Spray spray = new Spray();
	private static Type type = new Type();
	private static Select select = new Select();

	private static URL codeBase;
	/**
	 * Set by edits and pastes, cleared by setImage, and read through isDirty.
	 */
	private boolean dirty = false;

	private static Color fillColor = Color.white;
	private static Vector<ChangeListener> fillColorListeners = new Vector<>();

	private BufferedImage image = null;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Before-image for the next undo record. It is filled by recordImage and used by undo only
	 * while undoSet is true. setImage reallocates it when the image size changes.
	 */
	private BufferedImage undoImage;
	private boolean undoSet = false;

	private static Color lineColor = Color.black;
	private static Vector<ChangeListener> lineColorListeners = new Vector<>();
	private static int lineWidth = 1;

	private Container pane = null;
	private Graphics port1 = null;
	private Graphics port2 = null;
	private SiteBase site;

	private static Vector<ChangeListener> toolChangeListeners = new Vector<>();
	private static int tool = toolPencil;

	/**
	 * Count of blockUndo calls not yet matched by allowUndo. undo records an edit only when this
	 * is exactly zero.
	 */
	private int undoCount;
	private UndoManager undoManager;

	/**
	 * The site also serves as the undo manager. setLineWidth re-sends the current shared width, so
	 * the width-dependent tool classes start with it.
	 */
	public Paint_2(SiteBase site) {
		this.site = site;
		undoManager = site;
		dropper = new Dropper(this);
		setLineWidth(lineWidth);
	}

	public static void addFillColorListener(ChangeListener l) {
		fillColorListeners.addElement(l);
	}

	public static void addLineColorListener(ChangeListener l) {
		lineColorListeners.addElement(l);
	}

	public static void addToolChangeListener(ChangeListener l) {
		toolChangeListeners.addElement(l);
	}

	/**
	 * Matches one blockUndo: the counter is lowered only while it is not negative, and then the
	 * current tool is told. Only the tool current at the time of the call hears about it, so block
	 * and allow should happen under the same tool.
	 */
	public void allowUndo() {
		if (undoCount >= 0) {
			undoCount--;
		}
		switch (tool) {
		case toolBrush:
			brush.allowUndo();
			break;
		case toolDropper:
			dropper.allowUndo();
			break;
		case toolEraser:
			eraser.allowUndo();
			break;
		case toolFill:
			fill.allowUndo();
			break;
		case toolLasso:
			lasso.allowUndo();
			break;
		case toolLine:
			line.allowUndo();
			break;
		case toolOval:
			oval.allowUndo();
			break;
		case toolPencil:
			pencil.allowUndo();
			break;
		case toolPaintSelect:
			select.allowUndo();
			break;
		case toolSpray:
			spray.allowUndo();
			break;
		case toolBox:
			box.allowUndo();
			break;
		case toolType:
			type.allowUndo();
			break;
		case toolPolygon:
			polygon.allowUndo();
			break;
		}
	}

	/**
	 * Each call raises undoCount, so undo returns null until a matching allowUndo. For example,
	 * two blocks need two allows before records resume.
	 */
	public void blockUndo() {
		undoCount++;
		switch (tool) {
		case toolBrush:
			brush.blockUndo();
			break;
		case toolDropper:
			dropper.blockUndo();
			break;
		case toolEraser:
			eraser.blockUndo();
			break;
		case toolFill:
			fill.blockUndo();
			break;
		case toolLasso:
			lasso.blockUndo();
			break;
		case toolLine:
			line.blockUndo();
			break;
		case toolOval:
			oval.blockUndo();
			break;
		case toolPencil:
			pencil.blockUndo();
			break;
		case toolPaintSelect:
			select.blockUndo();
			break;
		case toolSpray:
			spray.blockUndo();
			break;
		case toolBox:
			box.blockUndo();
			break;
		case toolType:
			type.blockUndo();
			break;
		case toolPolygon:
			polygon.blockUndo();
			break;
		}
	}

	/**
	 * Only the lasso and select tools can hold a copyable selection; every other tool answers
	 * false.
	 */
	public boolean canCopyObject() {
		switch (tool) {
		case toolLasso:
			return lasso.canCopyObject();
		case toolPaintSelect:
			return select.canCopyObject();
		default:
			return false;
		}
	}

	/**
	 * Only lasso and select respond; with any other tool current, this does nothing.
	 */
	public void clear() throws MyException {
		switch (tool) {
		case toolLasso:
			lasso.clear(this);
			break;
		case toolPaintSelect:
			select.clear(this);
			break;
		}
	}

	/**
	 * Returns the selection image from lasso or select, which also receive out and files to write
	 * into. Any other tool gives null.
	 */
	public Image copyObject(StringBuffer out, Vector files)
			throws MyException {
		switch (tool) {
		case toolLasso:
			return lasso.copyObject(out, files);
		case toolPaintSelect:
			return select.copyObject(out, files);
		default:
			return null;
		}
	}

	/**
	 * Any exception while building or showing the dialog is rethrown as MyException with the oom
	 * code.
	 */
	public void editOptions(SiteBase site, Container pane) throws MyException {
		try {
			PaintOptions dlg = new PaintOptions(site, Paint_2.codeBase, this);
			dlg.initComponents();
			if (pane != null) {
				Utils.setLocationRelativeTo(dlg, pane);
			}
			Utils.showDialogPause();
			dlg.setVisible(true);
		} catch (Exception e) {
			throw new MyException(e, MyException.oom);
		}
	}

	/**
	 * The order matters. Pending text or selection is flushed first, so it is part of the image
	 * before the whole image rectangle is recorded for undo. Only then is the eraser applied.
	 */
	public void erase(Color color) throws MyException {
		flush(true);
		undo(0, 0, imageWidth, imageHeight);
		eraser.erase(this, color);
	}

	/**
	 * Only lasso, select and type keep unflushed work. Each is flushed with its own ports, and
	 * checkSpelling reaches only the type tool.
	 */
	public void flush(boolean checkSpelling) {
		switch (tool) {
		case toolLasso:
			lasso.flush(this, lasso.getPort1(), lasso.getPort2());
			break;
		case toolPaintSelect:
			select.flush(this, select.getPort1(), select.getPort2());
			break;
		case toolType:
			type.flush(this, type.getPort1(), type.getPort2(), checkSpelling);
			break;
		}
	}

	public boolean getBoxDrawFilled() {
		return Box.getDrawFilled();
	}

	public boolean getBoxDrawFromCenter() {
		return Box.getDrawFromCenter();
	}

	/**
	 * Switches on the tool argument, not on the current tool. Line, oval, box and polygon have no
	 * case, so they get the crosshair cursor, as does any unknown id.
	 */
	public Cursor getCursor(int tool, Point p) {
		switch (tool) {
		case Paint_2.toolBrush:
			return brush.getCursor(p);
		case Paint_2.toolDropper:
			return dropper.getCursor(p);
		case Paint_2.toolEraser:
			return eraser.getCursor(p);
		case Paint_2.toolFill:
			return fill.getCursor(p);
		case Paint_2.toolLasso:
			return lasso.getCursor(p);
		case Paint_2.toolPencil:
			return pencil.getCursor(p);
		case Paint_2.toolPaintSelect:
			return select.getCursor(p);
		case Paint_2.toolSpray:
			return spray.getCursor(p);
		case Paint_2.toolType:
			return type.getCursor(p);
		}
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public boolean getFillColorFlag() {
		return Dropper.getFillColorFlag();
	}

	public Font getFont() {
		return Type.getFont();
	}

	public Color getFontForeground() {
		return lineColor;
	}

	public static String getImageID() {
		return Select.getImageID();
	}

	public static Color getLineColor() {
		return lineColor;
	}

	public static int getLineWidth() {
		return lineWidth;
	}

	public boolean getOvalDrawFilled() {
		return Oval.getDrawFilled();
	}

	public boolean getOvalDrawFromCenter() {
		return Oval.getDrawFromCenter();
	}

	public int getSelectedBrush() {
		return Brush.getBrush();
	}

	public SiteBase getSite() {
		return site;
	}

	public static int getTool() {
		return tool;
	}

	// True if any pixel on the outer edge of the image is fully transparent.
	public boolean hasBorderTransparency(int[] pixels, int width, int height) {
		// Expects pixels in row-major order, with at least width*height entries and height of at
		// least 1; alpha is the top byte. The first loop tests the top and bottom rows: for width
		// 3 and height 3 it checks indices 0-2 and 6-8. The second loop then adds only the side
		// pixels 3 and 5 of the middle row, skipping the corners already seen.
		for (int i = 0; i < width; i++) {
			if ((pixels[i] & 0xff000000) == 0) {
				return true;
			}
			if ((pixels[i + (height - 1) * width] & 0xff000000) == 0) {
				return true;
			}
		}
		for (int i = 1; i < height - 1; i++) {
			if ((pixels[i * width] & 0xff000000) == 0) {
				return true;
			}
			if ((pixels[i * width + width - 1] & 0xff000000) == 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isAntialiased() {
		return Type.isAntialiased();
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Draws the in-progress preview of the current tool. Brush, dropper, eraser and fill have no
	 * case, so nothing is drawn for them.
	 */
	public void paint(Graphics g) {
		switch (tool) {
		case toolLasso:
			lasso.paint(g);
			break;
		case toolLine:
			line.paint(g);
			break;
		case toolOval:
			oval.paint(g);
			break;
		case toolPencil:
			pencil.paint(g);
			break;
		case toolPaintSelect:
			select.paint(g);
			break;
		case toolSpray:
			spray.paint(g);
			break;
		case toolBox:
			box.paint(g);
			break;
		case toolType:
			type.paint(g);
			break;
		case toolPolygon:
			polygon.paint(g);
			break;
		}
	}

	/**
	 * When another tool was current, the switch to select flushes that tool's pending work before
	 * the image arrives.
	 */
	public boolean pasteImage(Image pastedImage) throws MyException {
		setTool(Paint_2.toolPaintSelect);
		setDirty(true);
		return select.pasteImage(pastedImage);
	}

	/**
	 * Reads width, then height, then a file name, in that fixed order. A block whose border has
	 * any fully transparent pixel goes to the lasso; otherwise it goes to the rectangular select
	 * tool. Dirty is set before any read, so it stays set even if reading fails.
	 */
	public boolean pasteObject(ScrapInputFrame in) throws MyException {
		setDirty(true);
		int width = in.readInt();
		int height = in.readInt();
		int[] pixels = readPixelArray(in.readString());
		if (hasBorderTransparency(pixels, width, height)) {
			setTool(Paint_2.toolLasso);
			return lasso.pasteObject(pixels, width, height);
		} else {
			setTool(Paint_2.toolPaintSelect);
			return select.pasteObject(pixels, width, height);
		}
	}

	/**
	 * Ignored unless the type tool is current.
	 */
	public void pasteText(Clipboard clipboard) throws MyException {
		if (tool == toolType) {
			type.pasteText(this, clipboard);
		}
	}

	/**
	 * Only lasso, select and type take key events.
	 */
	public void processKeyEvent(KeyEvent e) throws MyException {
		switch (tool) {
		case toolLasso:
			lasso.processKeyEvent(this, e);
			break;
		case toolPaintSelect:
			select.processKeyEvent(this, e);
			break;
		case toolType:
			type.processKeyEvent(this, e);
			break;
		}
	}

	public void processMouseEvent(MouseEvent e) throws MyException {
		switch (tool) {
		case toolBrush:
			brush.processMouseEvent(this, e);
			break;
		case toolDropper:
			dropper.processMouseEvent(this, e);
			break;
		case toolEraser:
			eraser.processMouseEvent(this, e);
			break;
		case toolFill:
			fill.processMouseEvent(this, e);
			break;
		case toolLasso:
			lasso.processMouseEvent(this, e);
			break;
		case toolLine:
			line.processMouseEvent(this, e);
			break;
		case toolOval:
			oval.processMouseEvent(this, e);
			break;
		case toolPencil:
			pencil.processMouseEvent(this, e);
			break;
		case toolPaintSelect:
			select.processMouseEvent(this, e);
			break;
		case toolSpray:
			spray.processMouseEvent(this, e);
			break;
		case toolBox:
			box.processMouseEvent(this, e);
			break;
		case toolType:
			type.processMouseEvent(this, e);
			break;
		case toolPolygon:
			polygon.processMouseEvent(this, e);
			break;
		}
	}

	/**
	 * Fill has no case here, so motion is ignored while it is current.
	 */
	public void processMouseMotionEvent(MouseEvent e) throws MyException {
		switch (tool) {
		case toolBrush:
			brush.processMouseMotionEvent(this, e);
			break;
		case toolDropper:
			dropper.processMouseMotionEvent(this, e);
			break;
		case toolEraser:
			eraser.processMouseMotionEvent(this, e);
			break;
		case toolLasso:
			lasso.processMouseMotionEvent(this, e);
			break;
		case toolLine:
			line.processMouseMotionEvent(this, e);
			break;
		case toolOval:
			oval.processMouseMotionEvent(this, e);
			break;
		case toolPencil:
			pencil.processMouseMotionEvent(this, e);
			break;
		case toolPaintSelect:
			select.processMouseMotionEvent(this, e);
			break;
		case toolSpray:
			spray.processMouseMotionEvent(this, e);
			break;
		case toolBox:
			box.processMouseMotionEvent(this, e);
			break;
		case toolType:
			type.processMouseMotionEvent(this, e);
			break;
		case toolPolygon:
			polygon.processMouseMotionEvent(this, e);
			break;
		}
	}

	/**
	 * The file holds one int count followed by that many ints, all big-endian as DataInputStream
	 * reads them. A missing file maps to fileNotFound. Any other read error, including a file
	 * shorter than its count, maps to cantReadFrom. Both carry the name.
	 */
	public static int[] readPixelArray(String name) throws MyException {
		try (DataInputStream dataStream = new DataInputStream(
				new BufferedInputStream(new FileInputStream(name)))) {
			int length = dataStream.readInt();
			int[] pixels = new int[length];
			for (int i = 0; i < length; i++) {
				pixels[i] = dataStream.readInt();
			}
			dataStream.close();
			return pixels;
		} catch (FileNotFoundException nfe) {
			throw new MyException(nfe, MyException.fileNotFound, name);
		} catch (IOException ioe) {
			throw new MyException(ioe, MyException.cantReadFrom, name);
		}
	}

	/**
	 * Delegates to the current tool; an unknown id gives false.
	 */
	public boolean recentChange() {
		switch (tool) {
		case toolBrush:
			return brush.recentChange();
		case toolDropper:
			return dropper.recentChange();
		case toolEraser:
			return eraser.recentChange();
		case toolFill:
			return fill.recentChange();
		case toolLasso:
			return lasso.recentChange();
		case toolLine:
			return line.recentChange();
		case toolOval:
			return oval.recentChange();
		case toolPencil:
			return pencil.recentChange();
		case toolPaintSelect:
			return select.recentChange();
		case toolSpray:
			return spray.recentChange();
		case toolBox:
			return box.recentChange();
		case toolType:
			return type.recentChange();
		case toolPolygon:
			return polygon.recentChange();
		}
		return false;
	}

	/**
	 * Only the type tool can hold unflushed characters.
	 */
	public boolean hasUnflushedCharacters() {
		if (tool == toolType) {
			return type.hasUnflushedCharacters();
		}
		return false;
	}

	public boolean recentKeyChange() {
		switch (tool) {
		case toolBrush:
			return brush.recentKeyChange();
		case toolDropper:
			return dropper.recentKeyChange();
		case toolEraser:
			return eraser.recentKeyChange();
		case toolFill:
			return fill.recentKeyChange();
		case toolLasso:
			return lasso.recentKeyChange();
		case toolLine:
			return line.recentKeyChange();
		case toolOval:
			return oval.recentKeyChange();
		case toolPencil:
			return pencil.recentKeyChange();
		case toolPaintSelect:
			return select.recentKeyChange();
		case toolSpray:
			return spray.recentKeyChange();
		case toolBox:
			return box.recentKeyChange();
		case toolType:
			return type.recentKeyChange();
		case toolPolygon:
			return polygon.recentKeyChange();
		}
		return false;
	}

	/**
	 * Requires that setImage has received a non-null image, so that undoImage exists. Copies the
	 * whole current image, so the next undo record uses this copy as its before-image instead of
	 * the live image.
	 */
	public void recordImage() {
		undoSet = true;
		undoImage.getGraphics().drawImage(image, 0, 0, null);
	}

	public static void removeFillColorListener(ChangeListener l) {
		fillColorListeners.removeElement(l);
	}

	public static void removeLineColorListener(ChangeListener l) {
		lineColorListeners.removeElement(l);
	}

	public static void removeToolChangeListener(ChangeListener l) {
		toolChangeListeners.removeElement(l);
	}

	public void setAntialias(boolean antialias) throws MyException {
		type.setAntialias(antialias);
	}

	public void setBoxDrawFilled(boolean drawFilled) {
		Box.setDrawFilled(drawFilled);
	}

	public void setBoxDrawFromCenter(boolean drawFromCenter) {
		Box.setDrawFromCenter(drawFromCenter);
	}

	public static void setCodeBase(URL cb) {
		codeBase = cb;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * color must not be null, since equals is called on it. Nothing happens when the color is
	 * unchanged. Otherwise the four fill-using tool classes are updated before the listeners run,
	 * and each listener gets a ChangeEvent whose source is the new color.
	 */
	public static void setFillColor(Color color) {
		if (!color.equals(fillColor)) {
			fillColor = color;
			Box.setFillColor(color);
			Fill.setFillColor(color);
			Oval.setFillColor(color);
			PaintPolygon.setFillColor(color);
			for (int i = 0; i < fillColorListeners.size(); i++) {
				ChangeListener l = fillColorListeners.elementAt(i);
				l.stateChanged(new ChangeEvent(fillColor));
			}
		}
	}

	public void setFillColorFlag(boolean flag) {
		Dropper.setFillColorFlag(flag);
	}

	public void setFont(Font f) throws MyException {
		type.setFont(f);
	}

	public void setFontFamily(String fontFamily) throws MyException {
		Font f = Type.getFont();
		f = new Font(fontFamily, f.getStyle(), f.getSize());
		type.setFont(f);
	}

	/**
	 * The text color is the shared line color, so this also updates every line-colored tool and
	 * fires the line color listeners.
	 */
	public void setFontForeground(Color c) throws MyException {
		setLineColor(c);
	}

	public void setFontSize(int fontSize) throws MyException {
		Font f = Type.getFont();
		f = new Font(f.getName(), f.getStyle(), fontSize);
		type.setFont(f);
	}

	/**
	 * Only the bold (1) and italic (2) bits of fontStyle are kept. For example, current style 1
	 * with fontStyle 2 and onOff true gives 3; then fontStyle 1 with onOff false gives 3 & ~1 = 2.
	 */
	public void setFontStyle(int fontStyle, boolean onOff) throws MyException {
		fontStyle &= 0x03;
		Font f = Type.getFont();
		int style = f.getStyle();
		if (onOff) {
			style |= fontStyle;
		} else {
			style &= ~fontStyle;
		}
		f = new Font(f.getName(), style, f.getSize());
		type.setFont(f);
	}

	/**
	 * image must be a BufferedImage or null, since it is cast. The snapshot buffer is replaced
	 * only when it is absent or of a different size, so same-sized images reuse it. A null image
	 * leaves the old size and buffer in place. Loading any image clears dirty.
	 */
	public void setImage(Image image) {
		ImageObserver thisImage = new SimpleObserver();
		dropper.setImage(image);
		fill.setImage(image);
		lasso.setImage(image);
		select.setImage(image);
		type.setImage(image);
		this.image = (BufferedImage) image;
		if (image != null) {
			imageWidth = image.getWidth(thisImage);
			imageHeight = image.getHeight(thisImage);
			if (undoImage == null || imageWidth != undoImage.getWidth()
					|| imageHeight != undoImage.getHeight()) {
				undoImage = new BufferedImage(imageWidth, imageHeight,
						BufferedImage.TYPE_INT_ARGB);
			}
		}
		setDirty(false);
	}

	/**
	 * Follows the same change-only rule as setFillColor. The new color reaches seven tool classes
	 * plus the shared type instance before the listeners run.
	 */
	public static void setLineColor(Color color) {
		if (!color.equals(lineColor)) {
			lineColor = color;
			Box.setLineColor(color);
			Brush.setLineColor(color);
			Line.setLineColor(color);
			Oval.setLineColor(color);
			Pencil.setLineColor(color);
			PaintPolygon.setLineColor(color);
			Spray.setLineColor(color);
			type.setLineColor(color);
			for (int i = 0; i < lineColorListeners.size(); i++) {
				ChangeListener l = lineColorListeners.elementAt(i);
				l.stateChanged(new ChangeEvent(lineColor));
			}
		}
	}

	/**
	 * Unlike the color setters, this always pushes the width, even when it is unchanged, and fires
	 * no listeners.
	 */
	public static void setLineWidth(int width) {
		lineWidth = width;
		Box.setLineWidth(width);
		Line.setLineWidth(width);
		Box.setLineWidth(width);
		PaintPolygon.setLineWidth(width);
	}

	/**
	 * Maps a tool id to an options tab index: brush 0, box 1, oval 2, type 3, dropper 4, eraser 5,
	 * and every other id 6.
	 */
	public static void setOptionTool(int tool) {
		switch (tool) {
		case Paint_2.toolBrush:
			PaintOptions.setTab(0);
			break;
		case Paint_2.toolBox:
			PaintOptions.setTab(1);
			break;
		case Paint_2.toolOval:
			PaintOptions.setTab(2);
			break;
		case Paint_2.toolType:
			PaintOptions.setTab(3);
			break;
		case Paint_2.toolDropper:
			PaintOptions.setTab(4);
			break;
		case Paint_2.toolEraser:
			PaintOptions.setTab(5);
			break;
		default:
			PaintOptions.setTab(6);
			break;
		}
	}

	public void setOvalDrawFilled(boolean drawFilled) {
		Oval.setDrawFilled(drawFilled);
	}

	public void setOvalDrawFromCenter(boolean drawFromCenter) {
		Oval.setDrawFromCenter(drawFromCenter);
	}

	/**
	 * Every tool except dropper receives the pane.
	 */
	public void setPane(Container pane) {
		this.pane = pane;
		box.setPane(pane);
		brush.setPane(pane);
		eraser.setPane(pane);
		fill.setPane(pane);
		lasso.setPane(pane);
		line.setPane(pane);
		oval.setPane(pane);
		pencil.setPane(pane);
		polygon.setPane(pane);
		select.setPane(pane);
		spray.setPane(pane);
		type.setPane(pane);
	}

	/**
	 * Antialiasing is turned off on the shared Graphics before the tools get it; a null port is
	 * passed on unchanged. Dropper is not given a port.
	 */
	public void setPort1(Graphics port) {
		if (port != null) {
			Platform.setAntialiased(port, false);
		}
		this.port1 = port;
		box.setPort1(port);
		brush.setPort1(port);
		eraser.setPort1(port);
		fill.setPort1(port);
		lasso.setPort1(port);
		line.setPort1(port);
		oval.setPort1(port);
		pencil.setPort1(port);
		polygon.setPort1(port);
		select.setPort1(port);
		spray.setPort1(port);
		type.setPort1(port);
	}

	public void setPort2(Graphics port) {
		if (port != null) {
			Platform.setAntialiased(port, false);
		}
		this.port2 = port;
		box.setPort2(port);
		brush.setPort2(port);
		eraser.setPort2(port);
		fill.setPort2(port);
		lasso.setPort2(port);
		line.setPort2(port);
		oval.setPort2(port);
		pencil.setPort2(port);
		polygon.setPort2(port);
		select.setPort2(port);
		spray.setPort2(port);
		type.setPort2(port);
	}

	public void setSelectedBrush(int brush) {
		Brush.setBrush(brush);
	}

	/**
	 * Nothing happens when newTool is already current. Otherwise the outgoing tool is flushed with
	 * spell checking while tool still names it, because flush dispatches on tool. Then the
	 * listeners are notified and can read the new id from getTool.
	 */
	public void setTool(int newTool) throws MyException {
		if (newTool != tool) {
			flush(true);
			tool = newTool;
			for (int i = 0; i < toolChangeListeners.size(); i++) {
				ChangeListener l = toolChangeListeners.elementAt(i);
				l.stateChanged(new ChangeEvent(lineColor));
			}
		}
	}

	public PaintUndo undo(Rectangle r) throws MyException {
		return undo(r.x, r.y, r.width, r.height);
	}

	public PaintUndo undo(int x, int y, int width, int height)
			throws MyException {
		// While blocked, no record is made and null is returned.
		if (undoCount == 0) {
			// The before-image is the snapshot from recordImage if one was taken since the last
			// record; otherwise it is the live image itself.
			BufferedImage undo = image;
			if (undoSet) {
				undo = undoImage;
			}
			PaintUndo pu = new PaintUndo(site, this.pane, undo, image, x, y,
					width, height, this.port1, this.port2);
			undoManager.addEdit(pu);
			// Clearing the flag means each snapshot serves only one record.
			undoSet = false;
			return pu;
		}
		return null;
	}

}
