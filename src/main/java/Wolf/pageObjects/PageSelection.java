package Wolf.pageObjects;

import Wolf.WolfBase;
import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.scraps.ChecksumException;
import Wolf.scraps.ScrapInputFrame;
import Wolf.site.Page;
import Wolf.site.SiteAction;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBObject;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.undo.UndoableEdit;

/**
 * Selection box drawn over a single selected page object. It implements the page object interface
 * mostly as no-ops, moves and resizes the object with the mouse and arrow keys, and animates a
 * marching-ants border while visible. Its bounds are the box itself when the angle is 0, and a
 * square of side getRotationSize() otherwise.
 */
public class PageSelection extends JComponent implements PageObjectInterface, SelectionInterface
{
	private static final long serialVersionUID = 42L;
	private double angle; // the angle of the rotated object
	private JComponent comp; // the current component of the unrotated selected object on the page
	private DragEditor editor = new DragEditor(false); // the editor for mouse actions on the selection box
	private int command; // the current command of the selection editor
	private DragEditor compEditor = new DragEditor(false); // the editor for mouse actions on the selected object
	private int height0; // the current untransformed height of the selection box
	private int width0; // the current untransformed width of the selection box
	private static ImageIcon padlockIcon; // image icon used to display locked fields while editing
	private boolean mouseDragged; // flag indicates if mouse is dragging the object
	private PageObject ownerObject; // the current owner object (if any main object = null)
	private Container ownerPane; // the current visual on which the selection box will be drawn
	private SiteDevelopment site; // the current site being edited
	private PageObject pageObject; // the current page object being selected
	private UndoableEdit undo; // the current undo object for the selection
	private boolean visible = false; // flag indicates if the selection box is displayed
	private boolean warned; // flag indicates if warning has been issued about locked objects
	protected int antOffset;

	// timer that animates the marching ants of the selection box
	private Timer antTimer = null;
	
	/**
	 *  Constructor
	 */
	public PageSelection(SiteDevelopment site, PageObject ownerObject, Container pane)
	{
		this.site = site;
		ownerPane = pane;
		this.ownerObject = ownerObject;
		// Enabling these events makes the process*Event overrides receive input even though no
		// listeners are registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK|AWTEvent.KEY_EVENT_MASK);
		// ownerPane must be non-null here, because setVisible repaints it and removes this
		// component from it.
		setVisible(false);
		setOpaque(false);
	}

	/**
	 * @see PageObjectInterface#addYourself(Container, boolean)
	 */
	public void addYourself(Container pane, boolean active) throws MyException
	{
	}

	/**
	 * @see PageObjectInterface#addYourself(Container, boolean, int)
	 */
	public void addYourself(Container pane, boolean active, int start) throws MyException
	{
	}

	/**
	 * Add an undo object.
	 */
	public void addUndo()
	{
	}

	/**
	 * Add an undo edit performed in the edit field.
	 */
	public void addUndo(AbstractUndoableIDEdit undo)
	{
	}

	/**
	 * @see PageObjectInterface#allowUndo()
	 */
	public void allowUndo()
	{
	}

	/**
	 *  Test if all selected objects are text fields.
	 */
	public boolean areAllSelectionsText()
	{
		return isSelectionText();
	}

	/**
	 * @see PageObjectInterface#blockUndo()
	 */
	public void blockUndo()
	{
	}

	public boolean canChangeFont()
	{
		return false;
	}

	/**
	 *  This instructs the calling menu manager whether the font of the currently selected fields can
	 * be changed.
	 */
	public boolean canChangeSelectionFont()
	{
		if (pageObject != null)
		{
			// button or text field
			if (pageObject.getKind() == oButton || pageObject.getKind() == oText)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * @see SelectionInterface#canCopy()
	 */
	public boolean canCopy()
	{
		if (isVisible() && pageObject != null)
		{
			return true;
		}
		return false;
	}

	/**
	 *  This instructs the calling menu manager whether the current object selection can be edited.
	 */
	public boolean canEditObject()
	{
		if (isVisible() && pageObject != null && !pageObject.isLocked())
			return true;
		return false;
	}

	/**
	 *  This instructs the calling menu manager whether the current object selection can be locked.
	 */
	public boolean canLockObject()
	{
		if (isVisible() && pageObject != null && !pageObject.isLocked())
			return true;
		return false;
	}

	/**
	 *  Check if object can be rotated.
	 */
	public boolean canRotateObject()
	{
		if (isVisible() && pageObject != null && !pageObject.isLocked() && pageObject.isRotatable())
		{
			return true;
		}
		return false;
	}

	/**
	 *  This instructs the calling menu manager whether the current object selection can be unlocked.
	 * For the object to be unlocked the selection must be locked.
	 */
	public boolean canUnlockObject()
	{
		if (isVisible() && pageObject != null && pageObject.isLocked())
			return true;
		return false;
	}

	/**
	 * Check if action references are valid. NOP.
	 */
	public void checkActionReferences()
	{
	}

	public void checkCursor(Point p)
	{
	}

	public void clearSelection() throws MyException
	{
		if (pageObject != null && isVisible())
		{
			// A locked object is only beeped at and stays on the page.
			if (pageObject.isLocked())
				Toolkit.getDefaultToolkit().beep();
			else
			{
				site.getVisiblePage().clear(pageObject);
				unselect();
				site.setDirty(true);
				site.notifyPageChangeListeners();
			}
		}
	}

	public boolean contains(int x, int y)
	{
		// Return true if the x,y is on the rotate button or in the rectangle

		if (y >= 0 && y < 8 && // x, y is on rotate button
				x >= (getWidth() - 5) / 2 && x <= (getWidth() + 5) / 2)
			return true;

		if (y >= 8 && y <= getHeight() - 10 && // x, y in in rectangle
				x >= 0 && x <= getWidth())
			return true;

		return false;
	}

	public void copySelection() throws MyException
	{
		if (pageObject != null && isVisible())
		{
			site.getVisiblePage().copy(pageObject);
		}
	}

	/**
	 * Not used. NOP
	 */
	public boolean edit(boolean ignore) throws MyException
	{
		return false;
	}

	/**
	 * Not used. NOP
	 */
	public void editActions() throws MyException
	{
	}

	/**
	 *  Edit the properties of the current selection.
	 */
	public void editObject() throws MyException
	{
		if (pageObject != null && isVisible())
		{
			pageObject.edit(true);
		}
	}

	/**
	 *  Edit the actions associated with the current selection.
	 */
	public void editObjectAction() throws MyException
	{
		if (pageObject != null && isVisible())
		{
			pageObject.editActions();
		}
	}

	/**
	 * Return true if the comp passed is this component.
	 */
	public boolean equals(JComponent comp)
	{
		if (comp == this)
			return true;
		return false;
	}

	/**
	 * Not used. NOP
	 */
	public void exportHTML(ExportHTML html) throws IOException
	{
	}

	/**
	 * Not used. NOP
	 */
	public void exportHTMLHeader(ExportHTML html) throws IOException, MyException
	{
	}

	/**
	 * Not used. NOP
	 */
	public void exportHTMLPostObjects(ExportHTML html) throws IOException, MyException
	{
	}

	/**
	 * Not used. NOP
	 */
	public void exportHTMLPreObjects(ExportHTML html) throws IOException, MyException
	{
	}

	/**
	 * Not used. NOP
	 */
	public PageObjectInterface findActionPageObject(JComponent comp)
	{
		return null;
	}

	public void flipHorizontal()
	{
		// Mirroring negates the angle. An unrotated box stays at 0 and keeps its plain bounds.
		if (angle != 0)
			setAngle(Utils.reduceAngle(-angle), false);
	}

	/**
	 *  Flip the selected object.
	 */
	public void flipObjectHorizontal() throws MyException
	{
		if (pageObject != null && isVisible())
		{
			pageObject.flipHorizontal();
			flipHorizontal();
			repaint();
			if (pageObject.getKind() == oText)
				((PageTextBase)pageObject.getObject()).checkForRotateErrors();
		}
	}

	/**
	 *  Flip the selected object.
	 */
	public void flipObjectVertical() throws MyException
	{
		if (pageObject != null && isVisible())
		{
			pageObject.flipVertical();
			flipVertical();
			repaint();
			if (pageObject.getKind() == oText)
				((PageTextBase)pageObject.getObject()).checkForRotateErrors();
		}
	}

	public void flipVertical()
	{
		if (angle != 0)
			setAngle(Utils.reduceAngle(-angle), false);
	}

	/**
	 *  This is not used.
	 */
	public void flushMedia()
	{
	}

	/**
	 * Return the angle of rotation.
	 */
	public double getAngle()
	{
		return angle;
	}

	/**
	 * @see PageObjectInterface#getBorderComponent()
	 */
	public JComponent getBorderComponent()
	{
		return this;
	}

	/**
	 * @see PageObjectInterface#getClickActions()
	 * NOP
	 */
	public EventListener[] getClickActions()
	{
		return new EventListener[0];
	}

	public SimpleAttributeSet getFontAttributes()
	{
		return new SimpleAttributeSet();
	}

	/**
	 * Return the PageObject to use to get the object font attributes.
	 */
	public PageObject getFontObject()
	{
		return pageObject;
	}

	/**
	 * Return the current height.
	 */
	public int getHeight0()
	{
		return height0;
	}

	/**
	 * Return the object angle.
	 */
	public double getObjectAngle()
	{
		double angle = 0;
		if (pageObject != null)
			angle = pageObject.getAngle();
		return angle;
	}

	/**
	 * Get the font of the object.
	 */
	public Font getObjectFont()
	{
		if (pageObject != null)
			return pageObject.getObjectFont();
		return null;
	}

	/**
	 * Get the font color of the object.
	 */
	public Color getObjectFontForeground()
	{
		if (pageObject != null)
			return pageObject.getObjectFontForeground();
		return null;
	}

	/**
	 * @see PageObjectInterface#getPageObjectObject()
	 */
	public MBObject getPageObjectObject() throws MyException, basic.language.RuntimeException, CompilerException
	{
		return null;
	}

	public boolean getProportional()
	{
		return true;
	}

	/**
	 * Return the current rotation offset.
	 */
	public Point getRotationOffset()
	{
		int size2 = getRotationSize();
		// Offset that centres the unrotated box inside the rotation square. For a 30x40 box the
		// square is 50, so the offset is (10, 5).
		return new Point((size2 - width0) / 2, (size2 - height0) / 2);
	}

	/**
	 * Return the size of a square that bounds the object, untransformed.
	 */
	public int getRotationSize()
	{
		// Side of a square that holds the box at any angle, so its diagonal rounded up. For 30x40
		// the diagonal is 50, giving 50.99 and then 50. For 31x41 the diagonal is about 51.4,
		// giving 52. A fractional part below .01 is rounded down instead.
		return (int)(.99 + Math.sqrt(width0 * width0 + height0 * height0));
	}

	/**
	 * Simply returns the current selection.
	 */
	public PageObject[] getSelections()
	{
		// With no selection this returns an empty array, never null.
		if (pageObject == null)
			return new PageObject[0];
		PageObject[] objects =
		{ pageObject };
		return objects;
	}

	/**
	 * @see PageObjectInterface#getText()
	 */
	public String getText()
	{
		return "";
	}

	/**
	 * This is a NOP for this class.
	 */
	public TransitionAction getTransitionTo(Page targetPage, int toIndex, int fromIndex)
	{
		return null;
	}

	/**
	 * Get undo. Returns null.
	 */
	public AbstractUndoableIDEdit getUndo()
	{
		return null;
	}

	/**
	 * Return untransformed width of the selection box.
	 */
	public int getWidth0()
	{
		return width0;
	}

	/**
	 * Check if an action is used. Return false.
	 */
	public boolean isActionUsed(SiteAction action)
	{
		return false;
	}

	/**
	 *  This query the current editing state of the object. For text fields this tells
	 * the calling actor/manager that the field is in the process of accepting input. In
	 * this case this instructs the manager that the current page object selection is not 
	 * busy so this returns false.
	 */
	public boolean isBusy()
	{
		return false;
	}

	/**
	 *  This tests if the component is focusable, which is the case while an object is selected.
	 */
	public boolean isFocusable()
	{
		// Focusable only with a selection, so arrow and delete keys reach this component only
		// while an object is selected.
		if (pageObject != null)
			return true;
		return false;
	}

	/**
	 * Return false.
	 */
	public boolean isFlippedHorizontal()
	{
		return false;
	}

	/**
	 * Return false.
	 */
	public boolean isFlippedVertical()
	{
		return false;
	}

	/**
	 * @see PageObjectInterface#isGrouped()
	 */
	public boolean isGrouped()
	{
		return false;
	}

	/**
	 * Test if hidden.
	 */
	public boolean isHidden()
	{
		return false;
	}

	/**
	 * Check if an ID is in use. Return false.
	 */
	public boolean isIDInUse(long fileno)
	{
		return false;
	}

	/**
	 * Check if locked. Return false.
	 */
	public boolean isLocked()
	{
		return false;
	}

	/**
	 * Check if media file is in use. Return false.
	 */
	public boolean isMediaFileInUse(String fileName)
	{
		return false;
	}

	/**
	 * Return false. This is not opaque
	 */
	public boolean isOpaque()
	{
		return false;
	}

	/**
	 * Return false.
	 */
	public boolean isRotatable()
	{
		return false;
	}

	/**
	 *  This tests the passed object to see if it is the current selection.
	 */
	public boolean isSelected(PageObject pO)
	{
		if (pageObject == pO)
			return true;
		return false;
	}

	/**
	 *  The selection is locked.
	 */
	public boolean isSelectionLocked()
	{
		if (pageObject != null)
			return pageObject.isLocked();
		return false;
	}

	/**
	 *  This instructs the calling actor/manager as to whether there is currently a text field
	 * object that is involved in a text selection. This is used to enable text cut/copy/paste.
	 *  A selection represents a block of selectable text within a field or multiple fields that
	 * have been selected. For text fields that are being edited or are currently only in a selected
	 * state this provides status to the calling actor/manager that the selection is active.
	 */
	public boolean isSelectionText()
	{
		if (pageObject != null)
		{
			if (pageObject.getKind() == oText)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Is the selection visible.
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 *  This performs any layering actions that are necessary after the object is created. This
	 * may involve positioning the object and values to be displayed for the object on the page.
	 */
	public void layerActions(Container pane) throws MyException
	{
		ownerPane = pane;
	}

	/**
	 *  This is not used.
	 */
	public void loadMedia(boolean force) throws MyException
	{
	}

	/**
	 * @see PageObjectInterface#lock(boolean)
	 * NOP
	 */
	public void lock(boolean lock)
	{
	}

	/**
	 *  Lock current object.
	 */
	public void lockObject(boolean lock) throws MyException
	{
		if (pageObject != null && isVisible())
		{
			pageObject.lock(lock);
			repaint();
		}
	}

	public void preloadMedia() throws MyException
	{
	}

	/**
	 * @see PageObjectInterface#print(Graphics, PageFormat)
	 * NOP
	 */
	public void print(Graphics g, PageFormat format)
	{
	}

	/**
	 * @see SelectionInterface#printObject(Graphics, PageFormat)
	 */
	public void printObject(Graphics g, PageFormat format)
	{
		if (pageObject != null)
			pageObject.print(g, format);
	}

	protected void paintBorder(Graphics g)
	{
	}

	/**
	 *  This paints the selection/marching ants if the current selection is active.
	 */
	protected void paintComponent(Graphics g)
	{
		if (isVisible() && pageObject != null)
		{
			Platform.setAntialiased(g,true);
			int xo = 0; // xo is the x origin of the box
			int yo = 0; // yo is the y origin of the box
			if (angle != 0)
			{
				Point offset = getRotationOffset();
				xo = offset.x;
				yo = offset.y;
				((Graphics2D)g).rotate(-angle, xo + width0 / 2, yo + height0 / 2);
			}
			DragEditor.paintSelectionBox(g, xo, yo, width0, height0, antOffset, pageObject.isRotatable());
			if (pageObject.isLocked())
			{
				if (padlockIcon == null)
				{
					try
					{
						// load the icon as a resource so it is found inside the jar
						padlockIcon = Utils.readResourceIcon("/images/padlock.gif");
					} catch (IOException e)
					{
						Session.logIgnoredException(e);
						padlockIcon = null;
					}
				}
				if (padlockIcon != null)
				{
					g.drawImage(padlockIcon.getImage(),10,10,this);
				}
			}
		}
	}

	/**
	 * Handle the delete and arrow keys for the selected object.
	 */
	protected void processKeyEvent(KeyEvent e)
	{
		// Only key presses with a selection are handled. Releases, typed keys and presses with no
		// selection go to the default handling.
		if (pageObject == null || e.getID() != KeyEvent.KEY_PRESSED)
		{
			super.processKeyEvent(e);
			return;
		}

		switch (e.getKeyCode())
		{
			case KeyEvent.VK_LEFT:
				if (pageObject.isLocked())
					Toolkit.getDefaultToolkit().beep();
				else
				{
					try
					{
						// Undo state is captured before the move but recorded only if the object
						// actually moves, so a blocked key press adds no undo entry.
						undo = pageObject.getUndo();
					} catch (MyException me)
					{
						me.reportError(site.getSitePane());
					}
					Point loc = comp.getLocation();
					Dimension size = comp.getSize();
					// Stops moving left once only about 5 px of the object's width would remain on
					// the pane.
					if (loc.x > 5 - size.width)
					{
						// The object and the box move by the same pixel, so the box stays aligned
						// without a full select().
						comp.setLocation(loc.x - 1, loc.y);
						loc = getLocation();
						setLocation(loc.x - 1, loc.y);
						if (undo != null)
						{
							site.addEdit(undo);
							undo = null;
						}
						site.setDirty(true);
						site.notifyPageChangeListeners();
					}
				}
				e.consume();
				break;

			case KeyEvent.VK_UP:
				if (pageObject.isLocked())
					Toolkit.getDefaultToolkit().beep();
				else
				{
					try
					{
						undo = pageObject.getUndo();
					} catch (MyException me)
					{
						me.reportError(site.getSitePane());
					}
					Point loc = comp.getLocation();
					Dimension size = comp.getSize();
					// Same limit as the left arrow, applied upward using the object's height.
					if (loc.y > 5 - size.height)
					{
						comp.setLocation(loc.x, loc.y - 1);
						loc = getLocation();
						setLocation(loc.x, loc.y - 1);
						if (undo != null)
						{
							site.addEdit(undo);
							undo = null;
						}
						site.setDirty(true);
						site.notifyPageChangeListeners();
					}
				}
				e.consume();
				break;

			case KeyEvent.VK_RIGHT:
				if (pageObject.isLocked())
					Toolkit.getDefaultToolkit().beep();
				else
				{
					try
					{
						undo = pageObject.getUndo();
					} catch (MyException me)
					{
						me.reportError(site.getSitePane());
					}
					Point loc = comp.getLocation();
					Dimension size = comp.getSize();
					// The right and down limits use the site pane's size instead of the object's.
					// The object can go until its left or top edge is 5 px from the far side.
					size = site.getSitePane().getSize();
					if (loc.x < size.width - 5)
					{
						comp.setLocation(loc.x + 1, loc.y);
						loc = getLocation();
						setLocation(loc.x + 1, loc.y);
						if (undo != null)
						{
							site.addEdit(undo);
							undo = null;
						}
						site.setDirty(true);
						site.notifyPageChangeListeners();
					}
				}
				e.consume();
				break;

			case KeyEvent.VK_DOWN:
				if (pageObject.isLocked())
					Toolkit.getDefaultToolkit().beep();
				else
				{
					try
					{
						undo = pageObject.getUndo();
					} catch (MyException me)
					{
						me.reportError(site.getSitePane());
					}
					Point loc = comp.getLocation();
					Dimension size = comp.getSize();
					size = site.getSitePane().getSize();
					if (loc.y < size.height - 5)
					{
						comp.setLocation(loc.x, loc.y + 1);
						loc = getLocation();
						setLocation(loc.x, loc.y + 1);
						if (undo != null)
						{
							site.addEdit(undo);
							undo = null;
						}
						site.setDirty(true);
						site.notifyPageChangeListeners();
					}
				}
				e.consume();
				break;

			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_DELETE:
				if (pageObject.isLocked())
					Toolkit.getDefaultToolkit().beep();
				else
				{
					try
					{
						undo = pageObject.getUndo();
					} catch (MyException me)
					{
						me.reportError(site.getSitePane());
					}
					try
					{
						// The object is cleared from the page before unselect() drops the
						// reference to it.
						site.getVisiblePage().clear(pageObject);
					} catch (MyException me)
					{
						me.reportError();
					}
					unselect();
					site.setDirty(true);
					site.notifyPageChangeListeners();
					// Focus returns to the page background so later keys do not reach a hidden
					// selection.
					site.getVisiblePage().getBackgroundObject().grabFocus();
				}
				e.consume();
				break;

			default:
				super.processKeyEvent(e);
		}
	}

	/**
	 * Process a contextual menu trigger
	 * 
	 * @param x
	 *            position on the component
	 * @param y
	 *            position on the component
	 * @throws MyException
	 */
	public void processContextualMenu(int x, int y) throws MyException
	{
		// Requires a current selection: pageObject is used without a null check.
		pageObject.processContextualMenu(x, y);
	}

	protected void processMouseEvent(MouseEvent e)
	{
		// Contextual menus are handled only when WolfBase.IS_40 is set. Consuming the event stops
		// it from also starting a drag.
		if (e.isPopupTrigger() && WolfBase.IS_40)
		{
			try
			{
				processContextualMenu(e.getX(), e.getY());
			} catch (MyException me)
			{
				me.reportError(site.getSitePane());
			}
			e.consume();
			return;
		}

		// Popup-modifier clicks end here, before the superclass dispatch and all editing.
		if (Utils.popupModifiersUsed(e))
			return;

		super.processMouseEvent(e);
		// Editing applies only with tool 2 and while the box is shown.
		if (site.getTool() != 2 || !visible)
			return;
		switch (e.getID())
		{
			case MouseEvent.MOUSE_CLICKED:
				command = DragEditor.moNone;
				try
				{
					if (e.getClickCount() == 1) // single click
					{
						if (Platform.isOptionKey(e.getModifiers()))
							pageObject.editActions();
						else
							site.select(e.getX() + getX(), e.getY() + getY(), false);
					}
					else if (e.getClickCount() > 1)
					{
						pageObject.edit(true);
						// Editing may hide the selection, so it is shown again afterwards.
						setVisible(true);
					}
				} catch (MyException me)
				{
					me.reportError(site.getSitePane());
				}
				break;

			case MouseEvent.MOUSE_PRESSED:
				// alt-press duplicates the object through a scrap copy
				try
				{
					if (WolfBase.IS_40 && e.isAltDown())
					{
						// Alt-press on command 1 copies the object through a scrap string and
						// pastes it as a new object on the visible page. A checksum failure in the
						// paste is logged and ignored.
						if (DragEditor.moMove == editor.getCommand(this, angle, width0, height0, e.getPoint(), pageObject.isRotatable()))
						{
							StringBuffer scrapString = new StringBuffer();
							Vector files = new Vector();
							pageObject.copyObject(scrapString, files);
							ScrapInputFrame in = new ScrapInputFrame(scrapString, 0);
							PageObject newPageObject = new PageObject(site, site.getSitePane(), site.getVisiblePage(), 0);
							if (newPageObject.pasteObject(in))
							{
								site.getVisiblePage().addPageObject(newPageObject);
								site.select(newPageObject, false);
							}
						}
						else
							undo = pageObject.getUndo();
					}
					else
					{
						undo = pageObject.getUndo();
					}
				} catch (ChecksumException ignore)
				{
					Session.logIgnoredException(ignore);
				} catch (MyException me)
				{
					me.reportError(site.getSitePane());
				}
				// Undo recording is blocked for the whole drag and allowed again on release. This
				// keeps the intermediate steps out of the undo history.
				pageObject.blockUndo();
				command = editor.startMouseOperation(this, angle, width0, height0, e, pageObject.isRotatable()); // start the editor
				// The object editor receives the command chosen by the box editor, so both carry
				// out the same operation.
				compEditor.startMouseOperation(comp, pageObject.getAngle(), pageObject.getWidth0(), pageObject.getHeight0(),
						e, command);
				// Reset on every press. Release records undo only if a drag followed, and the lock
				// warning is issued once per press.
				mouseDragged = false; // flag indicates if mouse dragged the object
				warned = false; // flag indicates if warning about lock has been issued
				break;

			case MouseEvent.MOUSE_RELEASED:
				if (!pageObject.isLocked())
				{
					editor.doMouseOperation(ownerPane, ownerObject, this, angle, width0, height0, e);
					site.forceOnPage(pageObject.getBorderComponent()); // force on page
					if (command == DragEditor.moRotate)
					{
						pageObject.setAngle(angle, false); // set the angle
					}
					else
					{
						compEditor.doMouseOperation(ownerPane, pageObject, comp, pageObject.getAngle(), pageObject
								.getWidth0(), pageObject.getHeight0(), e);
					}
					pageObject.updateUI();
					// The drag commands change the size, so the object recomputes its content after
					// the change.
					switch (command) // update sizeable objects on size change
					{
						case DragEditor.moDragTopLeft:
						case DragEditor.moDragBottomLeft:
						case DragEditor.moDragLeft:
						case DragEditor.moDragTopRight:
						case DragEditor.moDragBottomRight:
						case DragEditor.moDragRight:
						case DragEditor.moDragTop:
						case DragEditor.moDragBottom:
							try
							{
								pageObject.updateSize();
							} catch (MyException pe)
							{
                                pe.reportError(site.getSitePane());
                            }
							break;
					}
					if (command == DragEditor.moRotate && pageObject.getKind() == oText)
						((PageTextBase)pageObject.getObject()).checkForRotateErrors();
					site.setDirty(true);
					site.notifyPageChangeListeners();
					pageObject.allowUndo();
					if (mouseDragged && undo != null)
						site.addEdit(undo);
				}
				else
					pageObject.allowUndo();
				// Reselecting re-syncs the box size, position and angle with the object's final
				// geometry.
				select(pageObject);
				break;
		}
	}

	/**
	 * Motion events are not passed to the superclass, so mouse-motion listeners on this component
	 * receive none.
	 */
	protected void processMouseMotionEvent(MouseEvent e)
	{
		if (site.getTool() != 2 || !visible)
			return;
		switch (e.getID())
		{
			case MouseEvent.MOUSE_MOVED:
				editor.setCommandCursor(this, angle, width0, height0, e.getPoint(), pageObject.isRotatable());
				break;

			case MouseEvent.MOUSE_DRAGGED:
				// A locked object ignores the drag. It beeps only once per press.
				if (pageObject.isLocked())
				{
					if (!warned)
					{
						warned = true;
						Toolkit.getDefaultToolkit().beep();
					}
					break;
				}
				if (command == DragEditor.moRotate)
				{
					editor.doMouseOperation(ownerPane, ownerObject, this, angle, width0, height0, e);
					// While rotating, the box's angle is pushed to the object on every drag step
					// so both turn together.
					pageObject.setAngle(angle, false);
				}
				else
				{
					compEditor.doMouseOperation(ownerPane, pageObject, comp, pageObject.getAngle(), pageObject.getWidth0(), pageObject
							.getHeight0(), e);
					// Same margin formula as in select(), so the box follows the object while it
					// is being resized or moved.
					height0 = pageObject.getHeight0() + 2 * 15 + 1;
					width0 = pageObject.getWidth0() + 2 * 5 + 1;
					setSize(width0, height0);
					if (angle == 0.0)
					{
						setLocation(comp.getX() - 5, comp.getY() - 5 - 10);
					} else
					{
						// Same centring of the box square over the object square as in select().
						int offset = (getRotationSize() - pageObject.getRotationSize() + 1) / 2;
						setLocation(comp.getX() - offset, comp.getY() - offset);
					}
				}
				pageObject.updateUI();
				site.setDirty(true);
				// Read on release to decide whether an undo entry is added.
				mouseDragged = true; // signal that the object has been dragged
				break;
		}
	}

	/**
	 * @see PageObjectInterface#readObject(InputFrame, ZipInput)
	 * NOP
	 */
	public void readObject(InputFrame in, ZipInput zipInput) throws IOException, MyException
	{
	}

	public void remap(long oldFileNo, long newFileNo)
	{
	}

	public synchronized void removeYourself(boolean stopMarquee) throws MyException
	{
	}

	/**
	 *  This instructs the selection engine to select the passed object by displaying the selection
	 * highlighted box.
	 */
	public void select(PageObject pO)
	{
		editor.setProportional(pO.getProportional()); // pick the method of size editing
		compEditor.setProportional(pO.getProportional()); // pick the method of size editing

		setEnabled(true);
		pageObject = pO; // store the page object
		comp = pageObject.getBorderComponent(); // get the basic component
		setAngle(pageObject.getAngle(), false); // set the angle
		// The box is the object plus 5 px left and right (plus 1), and 15 px above and below (plus
		// 1). The extra top space holds the rotate button that contains() tests for. For a 100x50
		// object the box is 111x81, placed 5 px left and 15 px above the object.
		height0 = pageObject.getHeight0() + 2 * 15 + 1;
		width0 = pageObject.getWidth0() + 2 * 5 + 1;
		setSize(width0, height0); // set the size of the selection component
		if (angle != 0.0)
		{
			// When rotated, both this box and the object occupy squares. Half the difference
			// between the two sides centres one on the other. The +1 rounds odd differences up.
			int offset = (getRotationSize() - pageObject.getRotationSize() + 1) / 2; // offset from left corner
			setLocation(comp.getX() - offset, comp.getY() - offset); // set the location
		} else
		{
			setLocation(comp.getX() - 5, comp.getY() - 5 - 10);
		}
		setVisible(true);
		// The component is focusable only with an object selected, so the focus request follows
		// the assignment above.
		requestFocus();
		site.checkMenus(false);
		// Font attributes are passed on only for buttons (kind 1) and text fields (kind 2).
		if (pO.getKind() == oButton || pO.getKind() == oText)
		{
			site.updateFontAttributes(pO.getFontAttributes());
		}
		// Undo stays blocked until allowUndo below, while the site's colour and font controls are
		// updated from the object.
		pO.blockUndo(); // so no undo is stored while selection properties processed
		switch (pO.getKind())
		{
			case oButton:
				site.setObjectFillColor(((PageButton)pO.getObject()).getBackground());
				site.setObjectLineColor(((PageButton)pO.getObject()).getForeground());
				site.setObjectDefaultFont(((PageButton)pO.getObject()).getFont());
				break;

			case oText:
				PageText textObj = (PageText)pO.getObject();
				Color backgroundColor = textObj.getBackground();
				if (textObj.isTransparentBackground())
				{
					// Rebuilding the colour from RGB alone makes it fully opaque, so the fill
					// colour handed to the site carries no transparency.
					backgroundColor = new Color(backgroundColor.getRed(),backgroundColor.getGreen(),
												backgroundColor.getBlue());
				}
				site.setTextFillColor(backgroundColor);
				site.setTextLineColor(textObj.getForeground(),false);
				site.setTextFont(textObj.getFont());
				break;
		}
		pO.allowUndo();
		// start the marching ants
		startMarchingAnts();
	}

	/**
	 *  This sets the rotation angle of the selection box and adjusts its size and position
	 * to fit the rotated box.
	 */
	public void setAngle(double a, boolean notify)
	{
		// take into account changes in origin
		Point offset = getRotationOffset();
		Point location = getLocation();
		// Bounds change only when the box goes between rotated and unrotated. Moving from one
		// non-zero angle to another keeps the same square.
		if (a != 0 && angle == 0.0) // is now rotated and wasn't before
		{
			setLocation(location.x - offset.x, location.y - offset.y);
			int size2 = getRotationSize();
			// Uses super.setSize because this class's own setSize stores its arguments into
			// width0/height0. That would overwrite the untransformed box size with the square's
			// size, and the next getRotationSize would grow again.
			super.setSize(size2, size2);
		} else if (a == 0.0 && angle != 0) // isn't rotated and was before
		{
			setLocation(location.x + offset.x, location.y + offset.y);
			// Restores the unrotated bounds from the stored untransformed size. The overridden
			// setSize would give the same result here, but going through super keeps
			// width0/height0 untouched.
			super.setSize(width0, height0); // must use super's setSize()
		}
		angle = a;
		repaint();
	}

	/**
	 * @see PageObjectInterface#setHidden(boolean)
	 * NOP
	 */
	public void setHidden(boolean hidden)
	{
	}

	/**
	 *  This allows the calling actor to set the rotation angle of the currently selected object.
	 */
	public void setObjectAngle(double a) throws MyException
	{
		if (pageObject != null && isVisible())
		{
			pageObject.setAngle(a, true);
			repaint();
			if (pageObject.getKind() == oText)
				((PageTextBase)pageObject.getObject()).checkForRotateErrors();
			site.select(pageObject, false);
		}
	}

	/**
	 *  This instructs the selected button to change its fill color and force that color over
	 * any default color.
	 */
	public void setObjectFillColor(Color newColor)
	{
		if (pageObject != null)
		{
			if (pageObject.isLocked())
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			if (pageObject.getKind() == oButton)
			{
				((PageButtonBase)pageObject.getObject()).setBackground(newColor);
			}
		}
	}

	/**
	 *  This instructs the selected object to adjust its font type for the object accordingly.
	 * This will adjust current page object font styles for objects that can display text.
	 */
	public void setObjectFontFamily(String family) throws MyException
	{
		if (pageObject != null)
		{
			pageObject.setFontFamily(family);
			if (pageObject.getFont() != null)
				site.setObjectDefaultFont(pageObject.getFont());
		}
	}

	/**
	 * Set the font justification for the current object.
	 */
	public void setObjectFontJustification(int justification)
	{
		if (pageObject != null)
		{
			pageObject.setFontJustification(justification);
		}
	}

	/**
	 *  This instructs the selected object to adjust its font size for the object accordingly.
	 * This will adjust current page object font styles for objects that can display text.
	 */
	public void setObjectFontSize(int size) throws MyException
	{
		if (pageObject != null)
		{
			pageObject.setFontSize(size);
		}
	}

	/**
	 *  This instructs the selected object to adjust its font style for the object accordingly.
	 * This will adjust current page object font styles for objects that can display text.
	 */
	public void setObjectFontStyle(int flag, boolean set) throws MyException
	{
		if (pageObject != null)
		{
			pageObject.setFontStyle(flag, set);
			if (pageObject.getFont() != null)
				site.setObjectDefaultFont(pageObject.getFont());
		}
	}

	/**
	 *  This instructs the selected button to change its line color and force that color over
	 * any default color.
	 */
	public void setObjectLineColor(Color newColor)
	{
		if (pageObject != null)
		{
			if (pageObject.isLocked())
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			if (pageObject.getKind() == oButton)
			{
				((PageButtonBase)pageObject.getObject()).setForeground(newColor);
			}
		}
	}

	public void setOwnerObject(PageObject ownerObject)
	{
		this.ownerObject = ownerObject;
	}

	public void setPane(Container currentPane)
	{
		ownerPane = currentPane;
	}

	/**
	 * Not used. NOP
	 */
	public void setShowCaret(boolean showCaret)
	{
	}

	/**
	 * Set the rotatable width and height.
	 */
	public void setSize(int width, int height)
	{
		// Stores the requested size as the untransformed size. When rotated, the real component
		// bounds become the enclosing square so the painted box can turn freely inside it.
		height0 = height;
		width0 = width;
		if (angle == 0.0)
			super.setSize(width, height);
		else
			super.setSize(getRotationSize(), getRotationSize());
	}

	/**
	 * Set the size.
	 */
	public void setSize(Dimension size)
	{
		// Same rule as setSize(int, int): keep the untransformed size, and use square bounds while
		// rotated.
		height0 = size.height;
		width0 = size.width;
		if (angle == 0.0)
			super.setSize(width0, height0);
		else
			super.setSize(getRotationSize(), getRotationSize());
	}

	/**
	 * @see PageObjectInterface#setText(String)
	 * NOP
	 */
	public void setText(String text)
	{
	}

	/**
	 *  This instructs the selected text field to change it's fill color.
	 */
	public void setTextFillColor(Color newColor)
	{
		if (pageObject != null)
		{
			if (pageObject.isLocked())
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			if (pageObject.getKind() == oText)
			{
				((PageTextBase)pageObject.getObject()).setBackground(newColor);
			}
		}
	}

	/**
	 *  This instructs the selected text field to change it's line color.
	 */
	public void setTextLineColor(Color newColor)
	{
		if (pageObject != null)
		{
			if (pageObject.isLocked())
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			if (pageObject.getKind() == oText)
			{
				((PageTextBase)pageObject.getObject()).setForeground(newColor);
			}
		}
	}

	/**
	 *  This should only be called from select and unselect.
	 */
	public void setVisible(boolean visible)
	{
		// Repaints the old area before adding or removing, so no stale box remains on the pane.
		this.visible = visible;
		super.setVisible(visible);
		ownerPane.repaint(getX(), getY(), getWidth(), getHeight());
		if (visible)
		{
			// Index 0 puts the selection on top of the pane's other components, so it receives the
			// mouse first.
			ownerPane.add(this, 0);
		} else
		{
			// stop the marching ants if we are disappearing
			stopMarchingAnts();
			ownerPane.remove(this);
		}
		site.checkMenus(false);
	}

	public void setZipFile(ZipInput readZipFile)
	{
	}

	/**
	 * @see PageObjectInterface#showYourself()
	 * NOP
	 */
	public void showYourself()
	{
	}

	/**
	 * @see PageObjectInterface#start()
	 */
	public void start() throws MyException
	{
	}

	private void startMarchingAnts()
	{
		PageSelection thisSelection = this;
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				antOffset++;
				thisSelection.repaint();
			}
		};
		// Stops any previous timer so that repeated select() calls do not stack several timers.
		if (antTimer != null)
			antTimer.stop();
		// 125 ms per tick is eight steps of the ant pattern per second.
		antTimer = new Timer(125,listener);
		antTimer.start();
	}

	/**
	 * Save state information. NOP
	 */
	public void startSave(boolean isSaving)
	{
	}

	private void stopMarchingAnts()
	{
		if (antTimer != null)
		{
			antTimer.stop();
			antTimer = null;
		}
	}

	/**
	 * @see PageObjectInterface#stopPageActions()
	 */
	public void stopPageActions() throws MyException
	{
	}

	/**
	 * @see PageObjectInterface#stopScripts()
	 */
	public void stopScripts()
	{
	}

	/**
	 * @see PageObjectInterface#stopScrollActions(PageObject)
	 */
	public void stopScrollActions(PageObject pageObject)
	{
	}

	/**
	 * @see PageObjectInterface#stopSiteActions()
	 */
	public void stopSiteActions() throws MyException
	{
	}

	/**
	 * @see SelectionInterface#unselect()
	 */
	public void unselect()
	{
		// Focus is handed on before the component is removed from the pane.
		stopMarchingAnts();
		if (hasFocus())
		{
			transferFocus();
		}
		setVisible(false);
		pageObject = null;
		comp = null;
		site.checkMenus(false);
	}

	/**
	 * NOP
	 */
	public void verifyMedia(VerifyMedia verify)
	{
		return;
	}

	/**
	 * @see PageObjectInterface#writeObject(RandomAccessOutputStream, ZipOutput, File, boolean, boolean)
	 * NOP
	 */
	public void writeObject(RandomAccessOutputStream out, ZipOutput zipOutput, File projectFile, boolean copyMedia, boolean export)
			throws IOException, MyException
	{
	}
}
