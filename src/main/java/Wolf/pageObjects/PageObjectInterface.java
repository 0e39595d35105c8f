/*
 * Common contract for every kind of object placed on a page, extending Writable. It covers
 * insertion into and removal from a Swing container, and the action and media lifecycle of load,
 * preload, start, stop and flush. It also covers ID remapping, editing, undo, rotation and
 * flipping, font and text access, HTML export hooks and printing. The o constants give the numeric
 * type codes from button to group selection.
 */
package Wolf.pageObjects;

import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.site.Page;
import Wolf.site.SiteAction;
import Wolf.utils.MyException;

import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBObject;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;

public interface PageObjectInterface extends Writable {

	// Page object types
	static final int	oButton			= 1;
	static final int	oText			= 2;
	static final int	oBackground		= 3;
	static final int	oSelection		= 4;
	static final int	oGraphic		= 5;
	static final int	oMovie			= 6;
	static final int	oGroup			= 7;
	/**
	 * The type codes run from 1 to 8 and each value is distinct.
	 */
	static final int	oGroupSelection	= 8;

	public abstract void addUndo() throws MyException;

	public abstract void addUndo(AbstractUndoableIDEdit undo) throws MyException;

	/**
	 * The mouse-listener methods, contains, getLocation, getX, getY, getSize and print(Graphics)
	 * share signatures with java.awt.Component, so a Component subclass can satisfy them through
	 * inherited methods.
	 */
	public abstract void addMouseListener(MouseListener mouseListener);

	public abstract void addMouseMotionListener(MouseMotionListener mouseMotionListener);

	/**
	 * In PageMovieBase the first form derives a depth from the layer flags and passes it to the
	 * second. The second inserts at the component count minus z, so a z equal to the count means
	 * the front.
	 */
	public abstract void addYourself(java.awt.Container p, boolean updateVisual) throws MyException;

	public abstract void addYourself(java.awt.Container p, boolean updateVisual, int z) throws MyException;

	public abstract void allowUndo();

	public abstract void blockUndo();

	public abstract boolean canChangeFont();

	public abstract void checkActionReferences();

	public abstract void checkCursor(java.awt.Point p);

	public abstract boolean contains(int x, int y);

	public abstract boolean edit(boolean temporary) throws MyException;

	public abstract void editActions() throws MyException;

	/**
	 * Takes a JComponent, so it overloads rather than overrides Object.equals; comparisons made
	 * through equals(Object) never reach it.
	 */
	public abstract boolean equals(JComponent o);

	public abstract void exportHTMLPostObjects(ExportHTML script) throws IOException, MyException;

	public abstract void exportHTMLPreObjects(ExportHTML script) throws IOException, MyException;

	public abstract PageObjectInterface findActionPageObject(JComponent c);

	public abstract void flipHorizontal() throws MyException;

	public abstract void flipVertical() throws MyException;

	public abstract void flushMedia();

	public abstract double getAngle();

	public abstract JComponent getBorderComponent();

	/**
	 * PageMovieBase returns an empty array, not null, when it has no actions.
	 */
	public abstract EventListener[] getClickActions();

	/**
	 * getWidth0 and getHeight0 sit alongside Component's getWidth and getHeight; PageMovieBase
	 * simply returns those values.
	 */
	public abstract int getHeight0();

	public abstract java.awt.Point getLocation();

	public abstract String getName();

	public abstract SimpleAttributeSet getFontAttributes();

	/**
	 * Declares basic.language.RuntimeException and CompilerException besides MyException, so
	 * callers must handle all three.
	 */
	public abstract MBObject getPageObjectObject() throws MyException, basic.language.RuntimeException, CompilerException;

	public abstract boolean getProportional();

	public abstract java.awt.Point getRotationOffset();

	public abstract int getRotationSize();

	public abstract java.awt.Dimension getSize();

	public abstract String getText();

	public abstract TransitionAction getTransitionTo(Page targetPage, int transitionTime, int transitionType);

	public abstract AbstractUndoableIDEdit getUndo() throws MyException;

	public abstract int getWidth0();

	public abstract int getX();

	public abstract int getY();

	public abstract void grabFocus();

	public abstract boolean isActionUsed(SiteAction action);

	public abstract boolean isBusy();

	public abstract boolean isFlippedHorizontal();

	public abstract boolean isFlippedVertical();

	public abstract boolean isGrouped();

	public abstract boolean isHidden();

	public abstract boolean isIDInUse(long oldID);

	public abstract boolean isLocked();

	/**
	 * PageMovieBase only records the given pane here.
	 */
	public abstract void layerActions(Container displayPane) throws MyException;

	public abstract boolean isMediaFileInUse(String fileName);

	public abstract boolean isRotatable();

	public abstract void lock(boolean lockIt) throws MyException;

	public abstract void loadMedia(boolean reload) throws MyException;

	public abstract void preloadMedia() throws MyException;

	public abstract void print(java.awt.Graphics g);

	public abstract void print(java.awt.Graphics g, java.awt.print.PageFormat pageFormat);

	public abstract void processContextualMenu(int x, int y) throws MyException;

	/**
	 * PageMovieBase forwards this remapping to its actions and does nothing when it has none.
	 */
	public abstract void remap(long oldID, long newID);

	public abstract void removeMouseListener(MouseListener mouseListener);

	public abstract void removeMouseMotionListener(MouseMotionListener mouseMotionListener);

	/**
	 * The cut flag separates a cut from a plain removal; PageMovieBase flushes its actions only
	 * when it is true.
	 */
	public abstract void removeYourself(boolean cut) throws MyException;

	public abstract void setAngle(double angle, boolean start);

	public abstract void setHidden(boolean hidden);

	public abstract void setName(String name);

	public abstract void setOwnerObject(PageObject ownerObject);

	public abstract void setPane(Container ownerPane);

	public abstract void setShowCaret(boolean showCaret);

	public abstract void setText(String text);

	public abstract void setZipFile(ZipInput zipFile);

	/**
	 * In PageMovieBase, tool 1 shows the object and any other tool hides it.
	 */
	public abstract void showYourself();

	public abstract void start() throws MyException;

	public abstract void startSave(boolean saveWithProject);

	public abstract void stopPageActions() throws MyException;

	public abstract void stopScripts();

	public abstract void stopScrollActions(PageObject object);

	public abstract void stopSiteActions() throws MyException;

	public abstract void updateUI();

	public abstract void verifyMedia(VerifyMedia verifyMedia);

}
