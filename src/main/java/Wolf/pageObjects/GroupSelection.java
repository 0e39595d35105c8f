package Wolf.pageObjects;

import Wolf.WolfBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.PageObjectMouseAdapter;
import Wolf.utils.PageObjectMouseMotionAdapter;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This class implements the <CODE>PageObject</CODE> interface
 * for use as a selection box.  It implements the behavior
 * of a <CODE>PageGroup</CODE>, but it doesn't contain an
 * actual <CODE>JPanel</CODE> instance.
 *
 */

public class GroupSelection extends PageGroupBase implements LocalizationKeys,
		PageObjectInterface, SelectionInterface {

	private static final long serialVersionUID = 42L;

	/**
	 * Pairs a selected object with the index given to addSelection(), which is handed back to
	 * remove() when it is deselected.
	 */
	class IndexedPageObject {
		int index;
		PageObject obj;
		IndexedPageObject(PageObject obj, int index) {
			this.obj = obj;
			this.index = index;
		}
	}

	private final boolean proportional = true;

	// Map from PageObjects to PageObjectMouseAdapters
	private HashMap<PageObject, PageObjectMouseAdapter> adapterMap =
			new HashMap<PageObject, PageObjectMouseAdapter>();

	private int command;

	// An editor class for manipulating the Selection group
	private DragEditor editor = new DragEditor(true);

	private AbstractUndoableIDEdit groupUndo;

	// Map from PageObjects to PageObjectMouseMotionAdapters
	private HashMap<PageObject, PageObjectMouseMotionAdapter> motionAdapterMap =
			new HashMap<PageObject, PageObjectMouseMotionAdapter>();

	private boolean mouseDragged;

	// The PageObject that owns this grouped page
	private PageObject ownerObject;

	private static ImageIcon padlockIcon;

	// The page object that was pressed.  If the same object is
	// released without a drag then a click is assumed.
	private PageObject pressedObject;

	private Vector<IndexedPageObject> selections = new Vector<IndexedPageObject>();

	// This selection maintains a visible state separate from the
	// visible state for the canvas pane.
	private boolean visible = false;

	private boolean warned;

	protected int antOffset;
	private Timer antTimer = null;
	
	/**
	 * Constructs a new <CODE>GroupSelection</CODE>.
	 */

	public GroupSelection(SiteBase site, PageObject ownerObject, Container pane) {
		super(site, pane, null);
		this.ownerObject = ownerObject;
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	Adds an object to the page group.

	@throws Wolf.utils.MyException
	*/

	@Override
	public void add(PageObject obj) throws MyException {
		stopMarchingAnts();
		// Strip the padding before the group changes and put it back afterwards, so it is applied
		// exactly once. The first object finds an empty, undecorated group.
		if (group.size() > 0) {
			removeDecorationSize();
		}
		super.add(obj);
		// Add mouse and mouse motion adapters so the group
		// can process mouse events.
		PageObjectMouseAdapter adapter = new PageObjectMouseAdapter(obj) {
			@Override
			public void mouseClicked(MouseEvent e, PageObject obj) {
				e.consume();
			}
			@Override
			public void mouseEntered(MouseEvent e, PageObject obj) {
				e.consume();
			}
			@Override
			public void mouseExited(MouseEvent e, PageObject obj) {
				pageObjectMouseExited(e, obj);
				e.consume();
			}
			@Override
			public void mousePressed(MouseEvent e, PageObject obj) {
				pageObjectMousePressed(e, obj);
				e.consume();
			}
			@Override
			public void mouseReleased(MouseEvent e, PageObject obj) {
				pageObjectMouseReleased(e, obj);
				e.consume();
			}
		};
		// The same adapter goes on the object and, if distinct, on its border component. It is
		// kept in the maps so remove() can detach exactly these listeners.
		JComponent comp = (JComponent) obj.getObject();
		JComponent borderComp = obj.getBorderComponent();
		comp.addMouseListener(adapter);
		if (comp != borderComp) {
			borderComp.addMouseListener(adapter);
		}
		adapterMap.put(obj, adapter);
		PageObjectMouseMotionAdapter motionAdapter = new PageObjectMouseMotionAdapter(obj) {
			@Override
			public void mouseDragged(MouseEvent e, PageObject obj) {
				pageObjectMouseDragged(e, obj);
				e.consume();
			}
			@Override
			public void mouseMoved(MouseEvent e, PageObject obj) {
				pageObjectMouseMoved(e, obj);
				e.consume();
			}
		};
		comp.addMouseMotionListener(motionAdapter);
		if (comp != borderComp) {
			borderComp.addMouseMotionListener(motionAdapter);
		}
		motionAdapterMap.put(obj, motionAdapter);

		addDecorationSize();

		// If and only if the first object added to the group
		// then set the current drawing parameters to match the
		// object.
		if (group.size() == 1) {
			obj.blockUndo();
			switch (obj.getKind()) {
				case oButton:
					site.setObjectFillColor
							(((PageButton) obj.getObject()).getBackground ());
					site.setObjectLineColor
							(((PageButton) obj.getObject()).getForeground ());
					site.setObjectDefaultFont
							(((PageButton) obj.getObject()).getFont ());
					break;

				case oText:
					PageText textObj = (PageText) obj.getObject();
					Color backgroundColor = textObj.getBackground();
					if (textObj.isTransparentBackground()) {
						// Rebuilding the colour from RGB alone gives alpha 255, so the site's text
						// fill colour is always opaque, even for a transparent text box.
						backgroundColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(),
								backgroundColor.getBlue());
					}
					site.setTextFillColor (backgroundColor);
					site.setTextLineColor (textObj.getForeground (), false);
					site.setTextFont (textObj.getFont ());
					break;

			}
			obj.allowUndo();
		}
		site.checkMenus(false);
		
		startMarchingAnts();
	}

	/**
	 * Adjusts the page objects and this object to allow space for
	 * selection handles.
	 */

	protected void addDecorationSize() {
		// Grows the box by the handle padding: 5 px left, 15 px up, 11 px wider and 31 px taller,
		// the same 11 x 31 that getDecorationSize() reports. Children move by +5, +15 so they stay
		// put on the pane. Must stay the exact inverse of removeDecorationSize(); every call is
		// paired with one.
		setLocation(getX() - 5, getY() - 5 - 10);
		setSize(getWidth0() + 10 + 1, getHeight0() + 10 + 20 + 1, false);
		int count = group.size();
		for (int i = 0; i < count; i ++) {
			JComponent c = ((GroupedObject) group.elementAt(i)).obj.getBorderComponent();
			c.setLocation(c.getX() + 5, c.getY() + 5 + 10);
		}
	}

	/**
	 * Adds an object to the selection.  Objects added using this method
	 * can be removed using calls to <CODE>removeSelection()</CODE>.
	 *
	 * @see		#removeSelection
	 */

	public void addSelection(PageObject obj, int index) throws MyException {
		selections.addElement(new IndexedPageObject(obj, index));
		add(obj);
	}

	/**
	Checks whether any of the selections are locked.

	@return true if any of the selections is locked, false otherwise
	*/

	private boolean anyLocked() {
		// An empty selection has nothing locked.
		for (int i = 0; i < selections.size(); i ++) {
			if ((selections.elementAt(i).obj).isLocked ()) {
				return true;
			}
		}
		return false;
	}

	/**
	Checks whether all of the selections can be rotated.
	*/

	private boolean allRotatable() {
		// An empty selection counts as all rotatable.
		for (int i = 0; i < selections.size(); i ++) {
			if (!(selections.elementAt(i).obj).isRotatable()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	Returns true if each of the selections is a text box.
	*/
	
	public boolean areAllSelectionsText() {
		// An empty selection counts as all text; isSelectionText() returns false for it.
		GroupedObject[] objects = getGroupedObjects();
		for (int i = 0; i < objects.length; i ++) {
			if (objects[i].obj.getKind() != oText) {
				return false;
			}
		}
		return true;
	}

	public boolean canCopy() {
		if (isVisible() && selections.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * The selection itself has no font; canChangeSelectionFont() asks the group.
	 */
	public boolean canChangeFont() {
		return false;
	}
	
	public boolean canChangeSelectionFont() {
		return super.canChangeFont();
	}

	// Implements PageObjectInterface

	public boolean canEditObject() {
		return false;
	}

	/**
	Returns true if the group object can be locked.
	*/
	
	public boolean canLockObject() {
		// True while at least one object is still unlocked.
		for (int i = 0; i < selections.size(); i++) {
			if (!selections.elementAt(i).obj.isLocked ()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if the selection box can be rotated (it is visible and
	 * not empty, and all of its objects are unlocked and rotatable).
	 */

	public boolean canRotateObject() {
		if (isVisible() && selections.size() > 0 && !anyLocked() && allRotatable()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if at least one object in the group is locked.
	 */

	public boolean canUnlockObject() {
		for (int i = 0; i < selections.size(); i++) {
			if (selections.elementAt(i).obj.isLocked ()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the current site selection.
	 *
	 * @throws Wolf.utils.MyException
	 */

	public void clearSelection() throws MyException {
		System.out.println ("Implement clearSelection");
	}

	/**
	Checks for the position being within the limits of the selection
	rectangle. If the position is inside the rectangle then true is
	returned.
	<p>
	The implementation of this method checks vertical edge heights to
	see whether the pixel falls inside the small handle at the top
	centre, or else inside the body of the rectangle.
	<p>
	@param	x a horizontal position
	@param	y a vertical position
	@return true if the position falls on the handle or the body, false otherwise
	*/

	@Override
	public boolean contains(int x, int y) {
		boolean contains;
		// Top-centre handle: y from 0 to 7 and x within about 2.5 px of the centre. For width 111
		// that is x from 53 to 58. Below it is the body, from y 8 to height - 10.
		if (y >= 0 && y < 8 && x >= (getWidth() - 5) / 2 && x <= (getWidth() + 5) / 2) {
			contains = true;
		} else {
			contains = y >= 8 && y <= getHeight() - 10 && x >= 0 && x <= getWidth();
		}
		return contains;
	}

	/**
	 * Copies the selection objects onto the copy buffer.
	 *
	 * @throws Wolf.utils.MyException
	 */

	public void copySelection() throws MyException {
		System.out.println ("Implement copySelection");
	}

	// Implements PageObjectInterface

	public void editObject() throws MyException {
		System.out.println ("Implement editObject");
	}

	// Implements PageObjectInterface

	public void editObjectAction() throws MyException {
		System.out.println ("Implement editObjectAction");
	}

	// Implements PageObjectInterface

	public void flipObjectHorizontal() throws MyException {
		System.out.println ("Implement flipObjectHorizontal");
	}

	// Implements PageObjectInterface

	public void flipObjectVertical() throws MyException {
		System.out.println ("Implement flipObjectVertical");
	}

	/**
	 * Returns the size of the selection display decorations or handles.
	 * The dimension contains the total horizontal and vertical amount of
	 * space added around the rectangle of objects in the selection.
	 *
	 * @return	a <CODE>Dimension</CODE> indicating the size of the drawing handles
	 */

	protected Dimension getDecorationSize() {
		return new Dimension(11, 31);
	}

	/**
	 * Returns the object that supplies the font.
	 *
	 * @return	the font object
	 */

	public PageObject getFontObject() {
		System.out.println ("Implement getFontObject");
		return null;
	}

	/**
	 * Returns the font of the first selected object.
	 *
	 * @return the Font instance, or null if nothing is selected
	 */

	public Font getObjectFont() {
		// Font and colour queries use the first selected object only.
		if (selections.size() > 0) {
			return selections.get(0).obj.getObjectFont();
		} else {
			return null;
		}
	}

	/**
	 * Returns the text drawing color of the first selected object.
	 *
	 * @return	the text drawing color, or null if nothing is selected
	 */

	public Color getObjectFontForeground() {
		if (selections.size() > 0) {
			return selections.get(0).obj.getObjectFontForeground();
		} else {
			return null;
		}
	}

	/**
	 * Returns a list of the page objects contained in the selection.
	 *
	 * @return a list of <CODE>PageObject</CODE> instances
	 */

	public PageObject[] getSelections() {
		PageObject[] s = new PageObject[selections.size()];
		for (int i = 0; i < s.length; i ++) {
			s[i] = (selections.elementAt(i)).obj;
		}
		return s;
	}

	public boolean isBusy() {
		return false;
	}

	/**
	 * Returns true if any object in the site uses the media file.
	 *
	 * @param	name the media file name
	 *
	 * @return	true if the file is in use, false otherwise
	 */

	public boolean isMediaFileInUse(String name) {
		return false;
	}

	/**
	 * Returns true if the specified object is one of the objects
	 * directly contained in the selection.
	 *
	 * @param		obj a <CODE>PageObject</CODE> instance
	 * @return	true if the given object is contained within the selection, false otherwise
	 */

	public boolean isSelected(PageObject obj) {
		for (int i = 0; i < selections.size(); i ++) {
			if ((selections.elementAt(i).obj) == obj) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the selection contains at least one locked object.
	 *
	 * @return true if at least one object contained in the selection is locked, false otherwise
	 */

	public boolean isSelectionLocked() {
		return anyLocked();
	}

	/**
	 * Returns true if any object in the selection is a text box.
	 *
	 * @return true if at least one object contained in the selection is a text box, false otherwise
	 */

	public boolean isSelectionText() {
		GroupedObject[] objects = getGroupedObjects();
		for (int i = 0; i < objects.length; i ++) {
			if (objects[i].obj.getKind() == oText) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the selection box is visible.  The method
	 * returns false if it has been removed from it container.
	 *
	 * @return true if the selection is active, false if it has been removed
	 */

	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Locks or unlocks each object in the group depending on the <CODE>lock</CODE>
	 * parameter. This method leaves the selection box unaffected.
	 *
	 * @param	lock whether to apply locking to each object
	 */

	public void lockObject(boolean lock) throws MyException {
		GroupedObject[] objects = getGroupedObjects();
		// One combined edit for the whole group. Each object's own undo is blocked so lock()
		// records nothing separately.
		Undo undo = new Undo(this, site, this, Undo.LOCK);
		for (int i = 0; i < objects.length; i ++) {
			PageObject obj = objects[i].obj;
			obj.blockUndo();
			obj.lock(lock);
			obj.allowUndo();
			undo.add(obj);
		}
		site.addEdit(undo);
		site.checkMenus(false);
	}

	final void pageObjectMouseDragged(MouseEvent e, PageObject obj) {
		if (isLocked()) {
			// Beep once per press. The flag is reset in pageObjectMousePressed and
			// processMouseEvent.
			if (!warned) {
				warned = true;
				Toolkit.getDefaultToolkit().beep();
			}
		}
		else {
			// The group edit is created lazily on the first drag, so a press and release without
			// motion records nothing.
			if (groupUndo == null) {
				groupUndo = getUndo(MOVE);
			}
			editor.doMouseOperation(ownerPane, ownerObject, this, angle, width0, height0, e);
			updateUI();
			site.setDirty(true);
			mouseDragged = true;
		}
	}

	final void pageObjectMouseExited(MouseEvent e, PageObject obj) {
		pressedObject = null;
	}

	final void pageObjectMouseMoved(MouseEvent e, PageObject obj) {
		checkCursor(e.getPoint());
	}

	final void pageObjectMousePressed(MouseEvent e, PageObject obj) {
		pressedObject = obj;
		mouseDragged = false;
		warned = false;
		command = editor.startMouseOperation(this, angle, width0, height0, e, true);
		groupUndo = null;
		// Undo is blocked from press until a dragged release, so the drag steps do not each record
		// an edit.
		blockUndo();
	}

	final void pageObjectMouseReleased(MouseEvent e, PageObject obj) {
		// Only a release on the object that was pressed counts. Exiting the object clears
		// pressedObject, so press, exit, release does nothing. A release without a drag is treated
		// as a select click.
		if (pressedObject == obj) {
			if (mouseDragged) {
				allowUndo();
				if (mouseDragged && groupUndo != null) {
					site.addEdit(groupUndo);
				}
				site.notifyPageChangeListeners();
			} else {	// Otherwise it was a select or unselect
				try {
					site.select(obj, true);
				} catch (MyException me) {
					me.reportError(site.getSitePane());
				}
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		Platform.setAntialiased(g, true);
		((Graphics2D) g).setRenderingHint
				(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		((Graphics2D) g).setRenderingHint
				(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		((Graphics2D) g).setRenderingHint
				(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		((Graphics2D) g).setRenderingHint
				(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_ENABLE);
		if (angle != 0) {
			// Rotate about the centre of the unrotated width0 x height0 rectangle at the rotation
			// offset, then paint children relative to that offset.
			Point offset = getRotationOffset();
			int x0 = offset.x;
			int y0 = offset.y;
			((Graphics2D) g).rotate(-angle, x0 + width0 / 2, y0 + height0 / 2);
			g.translate(x0, y0);
	    }
		super.paint(g);
		if (anyLocked()) {
			// The padlock icon is static, shared by all selections and loaded on first need. If
			// loading fails it stays null and is retried on the next paint.
			if (padlockIcon == null) {
				try {
					padlockIcon = Utils.readResourceIcon("/images/padlock.gif");
				} catch (IOException e) {
					Session.logIgnoredException(e);
					padlockIcon = null;
				}
			}
			if (padlockIcon != null) {
				g.drawImage(padlockIcon.getImage(), 10, 10, this);
			}
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// antOffset moves the dashed outline each timer tick. Sub-boxes use the border components'
		// current, padding-shifted positions.
		DragEditor.paintSelectionBox(g, 0, 0, getWidth0(), getHeight0(),
				antOffset, allRotatable());
		int count = group.size();
		for (int i = 0; i < count; i ++) {
			JComponent c = ((GroupedObject) group.elementAt(i)).obj.getBorderComponent();
			int x = c.getX();
			int y = c.getY();
			int width = c.getWidth();
			int height = c.getHeight();
			DragEditor.paintSubselectionBox(g, x, y, width, height, antOffset);
		}
	}

	/**
	 * Swallows arrow, backspace and delete key presses while the
	 * selection is not empty.  Other key events go to the superclass.
	 */

	@Override
	protected void processKeyEvent(KeyEvent e) {
		// While the selection holds objects, up, down, left, right, backspace and delete presses
		// are swallowed. Typed and released events, and other keys, go to the superclass.
		if (group.size() <= 0 || e.getID () != KeyEvent.KEY_PRESSED) {
			super.processKeyEvent(e);
		} else {
			switch (e.getKeyCode ()) {
				case KeyEvent.VK_UP:
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_DELETE:
					break;
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_LEFT:
					break;
				default:
					super.processKeyEvent (e);
					break;
			}
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		// Popup triggers are ignored completely, including the superclass handling.
		if ((e.isPopupTrigger () && WolfBase.IS_40) || Utils.popupModifiersUsed (e)) {
			; // Does nothing
		} else {
			super.processMouseEvent (e);
			// Editing only happens with tool 2 and while this selection's own visible flag is set.
			if (site.getTool () == 2 && visible) {
				switch (e.getID()) {
					case MouseEvent.MOUSE_PRESSED:
						if (WolfBase.IS_40 && e.isAltDown ()) {
							editor.getCommand(this, angle, width0, height0, e.getPoint(), true);
						}
						blockUndo();
						// The first call, made with decoration in place, picks the command.
						// Command 10 needs no padding adjustment; every other command is restarted
						// in undecorated coordinates.
						command = editor.startMouseOperation(this, angle, width0, height0, e, true);
						// Command 10 skips the padding adjustment here, on release and on drag
						// alike.
						if (command == DragEditor.moRotate) {
							editor.startMouseOperation(this, angle, width0, height0, e, command);
						} else {
							// Run the operation against the undecorated geometry. The event point
							// is shifted to match, then shifted back so later listeners see the
							// original coordinates.
							removeDecorationSize();
							translateForDecorationSize(e, -1);
							editor.startMouseOperation(this, angle, width0, height0, e, command);
							translateForDecorationSize(e, 1);
							addDecorationSize();
						}
						mouseDragged = false;
						warned = false;
						break;

					case MouseEvent.MOUSE_RELEASED:
						// A locked selection skips the operation but still re-allows undo,
						// balancing the blockUndo() from the press.
						if (!anyLocked()) {
							if (command == DragEditor.moRotate) {
								editor.doMouseOperation(ownerPane, ownerObject, this, angle, width0, height0, e);
							} else {
								removeDecorationSize();
								translateForDecorationSize(e, -1);
								editor.doMouseOperation(ownerPane, ownerObject, this, angle, width0, height0, e);
								translateForDecorationSize(e, 1);
								addDecorationSize();
								// Only the decorated path keeps the box on the page.
								site.forceOnPage(this);
							}
							updateUI();
							site.setDirty(true);
							site.notifyPageChangeListeners();
							allowUndo();
						} else {
							allowUndo();
						}
						break;
				}
			}
		}
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		if (site.getTool () == 2 && visible) {
			switch (e.getID()) {
				case MouseEvent.MOUSE_MOVED:
					editor.setCommandCursor(this, angle, width0, height0, e.getPoint(), true);
					break;

				case MouseEvent.MOUSE_DRAGGED:
					if (anyLocked()) {
						if (!warned) {
							warned = true;
							Toolkit.getDefaultToolkit().beep();
						}
					} else {
						if (command == DragEditor.moRotate) {
							editor.doMouseOperation(ownerPane, ownerObject, this, angle, width0, height0, e);
						} else {
							removeDecorationSize();
							translateForDecorationSize(e, -1);
							editor.doMouseOperation(ownerPane, ownerObject, this, getAngle(), getWidth0(), getHeight0(), e);
							translateForDecorationSize(e, 1);
							addDecorationSize();
						}
						updateUI();
						site.setDirty(true);
						mouseDragged = true;
					}
					break;

				case MouseEvent.MOUSE_ENTERED:
				case MouseEvent.MOUSE_EXITED:
				case MouseEvent.MOUSE_CLICKED:
				default:
					break;
			}
		}
	}

	/**
	 * Prints the object to a graphics context associated with an open
	 * printer job.
	 *
	 * @param graphics a graphics context associated with a printer job
	 * @param pageFormat the print page format
	 */

	public void printObject(Graphics graphics, PageFormat pageFormat) {
		System.out.println ("Implement printObject");
	}

	/**
	 * Adjusts the object locations when removing selection handles.
	 */

	protected void removeDecorationSize() {
		// Exact inverse of addDecorationSize(). Calling it twice in a row, or on a box that was
		// never decorated, shifts and shrinks the box by another 5/15 and 11/31 px.
		setLocation(getX() + 5, getY() + 5 + 10);
		setSize(getWidth0() - 10 - 1, getHeight0() - 10 - 20 - 1, false);
		int count = group.size();
		for (int i = 0; i < count; i ++) {
			JComponent c = ((GroupedObject) group.elementAt(i)).obj.getBorderComponent();
			c.setLocation(c.getX() - 5, c.getY() - 5 - 10);
		}
	}

	/**
	 * Removes the given object from the selection.
	 * If the object isn't contained within the selection then
	 * this call has no effect.
	 *
	 * @param		obj a <CODE>PageObject</CODE> instance
	 */

	public void removeSelection(PageObject obj) throws MyException {
		for (int i = 0; i < selections.size(); i ++) {
			IndexedPageObject selection = selections.elementAt(i);
			if (selection.obj == obj) {
				// Only the first entry for the object is removed. Its stored index is passed on to
				// remove().
				selections.removeElement(selection);
				remove(obj, selection.index);
				break;
			}
		}
	}

	/**
	Removes the index'th child from the pageGroup.

	@param obj the object to remove
	@param index an integer giving the index of the object to remove
	@throws Wolf.utils.MyException
	@see #add(PageObject)
	*/

	@Override
	public void remove(PageObject obj, int index) throws MyException {
		stopMarchingAnts();
		// Padding is only stripped and restored when the box is not rotated.
		if (angle == 0) {
			removeDecorationSize();
		}
		super.remove(obj, index);
		// Remove mouse adapters added in add()
		PageObjectMouseAdapter adapter = adapterMap.get(obj);
		obj.getObject().removeMouseListener(adapter);
		obj.getBorderComponent().removeMouseListener(adapter);
		adapterMap.remove(obj);
		// Remove the mouse motion listeners added in add()
		PageObjectMouseMotionAdapter motionAdapter = motionAdapterMap.get(obj);
		obj.getObject().removeMouseMotionListener(motionAdapter);
		obj.getBorderComponent().removeMouseMotionListener(motionAdapter);
		motionAdapterMap.remove(obj);
		// The ants only restart, and padding only returns, while objects remain. An empty
		// selection stays still.
		if (group.size() > 0) {
			if (angle == 0) {
				addDecorationSize();
			}

			startMarchingAnts();
		}
		site.checkMenus(false);
	}

	@Override
	public void setVisible(boolean aFlag) {
		visible = aFlag;
		super.setVisible(aFlag);
		// Repaint the current bounds before adding or removing, so the area the box covers is
		// refreshed either way.
		ownerPane.repaint(getX(), getY(), getWidth(), getHeight());
		if (aFlag) {
			// Index 0 puts the box in front of the pane's other children.
			ownerPane.add(this, 0);
		} else {
			stopMarchingAnts();
			ownerPane.remove(this);
		}
		site.checkMenus(false);
	}

	/**
	 * Starts the anonymous inner class periphery animation timer.
	 * This timer is stopped by a call to stopMarchingAnts().
	 */

	private void startMarchingAnts() {
		GroupSelection thisSelection = this;
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				antOffset ++;
				thisSelection.repaint();
			}
		};
		// At most one timer runs; restarting replaces the old one.
		if (antTimer != null) {
			antTimer.stop();
		}
		// 125 ms per step, about 8 steps a second.
		antTimer = new Timer(128 - 3, listener);
		antTimer.start();
	}

	/**
	 * Stops the anonymous inner class that animates the selection.
	 */

	private void stopMarchingAnts() {
		if (antTimer != null) {
	   	antTimer.stop();
			antTimer = null;
		}
	}

	/**
	 * Translates the mouse point by the handle size in the given
	 * direction according to the operation code.  The point is moved
	 * inside the visible region of the object.
	 *
	 * @param		e a <CODE>MouseEvent</CODE> instance
	 * @param		direction an integer specifying a "translate to" or "translate from" operation
	 */

	public void translateForDecorationSize(MouseEvent e, int direction) {
		// Moves the point by the full decoration size for the edge or corner commands: 5 and 7 on
		// x, 3 and 9 on y, 6 on both. All other commands leave it alone. Direction -1 then +1
		// cancels out; e.g. command 6 turns (100,200) into (89,169) and back.
		switch (command) {
			case DragEditor.moDragTopRight:
				e.translatePoint(direction * 11 , 0);
				break;

			case DragEditor.moDragBottomLeft:
				e.translatePoint(0, direction * 31);
				break;

			case DragEditor.moDragRight:
				e.translatePoint(direction * 11 , 0);
				break;

			case DragEditor.moRotate:
				break;

			case DragEditor.moDragBottomRight:
				e.translatePoint(direction * 11, direction * 31);
				break;

			case DragEditor.moMove:
				break;

			case DragEditor.moDragBottom:
				e.translatePoint(0, direction * 31);
				break;

			case DragEditor.moDragLeft:
				break;

			case DragEditor.moDragTop:
				break;
		}
	}

	/**
	 * Unselects the selection object, but leaves the pageObjects in place.
	 *
	 * @see		#getSelections
	 * @throws	Wolf.utils.MyException
	 */

	public void unselect() throws MyException {
		// Removed from last to first, the reverse of the order they were added, each with the
		// index recorded by addSelection().
		for (int i = selections.size() - 1; i >= 0; i --) {
			IndexedPageObject obj = selections.elementAt(i);
			remove(obj.obj, obj.index);
		}
		selections.removeAllElements();
		setVisible(false);
		site.checkMenus(false);
	}

	protected static class Undo extends AbstractUndoableIDEdit {

		private static final long serialVersionUID = 42L;

		/** Can be either lock or unlock */
		final static int LOCK = 0;

		// The selection that this undo refers to
		final GroupSelection selection;

		private PageObject[] allObjects;
		private int kind;
		private Vector objects;

		/**
		 * Constructs a new group selection undo.
		 *
		 * @param		selection the selection that this undo refers to
		 * @param		site the site within which this operation took place
		 * @param		owner the selection whose objects are reselected on undo and redo
		 * @param		kind the type of edit
		 */

		public Undo(GroupSelection selection, SiteBase site, GroupSelection owner, int kind) {
			super(site);
			this.selection = selection;
			objects = new Vector();
			// Snapshot of the selection when the edit was made, used to reselect the same objects
			// on undo and redo.
			allObjects = owner.getSelections();
			this.kind = kind;
		}

		public void add(PageObject obj) {
			objects.add(obj);
		}
		
		/**
		 * Returns whether this <code>edit</code> undoes the specified action.
		 */
		
		@Override
		public boolean actionUsed(SiteAction action) {
			for (int i = 0; i < objects.size(); i ++){
				PageObject obj = (PageObject) objects.get(i);
				if (obj.isActionUsed(action)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Toggling the lock serves both undo and redo. Only LOCK changes state; other kinds just
		 * reselect. The first object replaces the selection and the rest are added to it.
		 */
		public void exchangeState() throws MyException {
			for (int i = 0; i < objects.size(); i ++) {
				PageObject obj = (PageObject) objects.get(i);
				obj.blockUndo ();
				switch (kind) {
					case LOCK:
						obj.lock(! obj.isLocked());
						break;
					default:
						break;
				}
				obj.allowUndo ();
			}
			super.exchangeState();
			site.select(allObjects[0], false);
			for (int i = 1; i < allObjects.length; i ++) {
				site.select(allObjects[i], true);
			}
		}

		@Override
		public String getPresentationName() {
			return Local.get("undoGroup");
		}
		
		/**
		 * Returns true if the specified ID is currently in use by the
		 * respective model objects.
		 *
		 * @param		id an integer ID
		 * @return	true if the ID is currently being used, false otherwise
		 */

		public boolean idInUse(long id) {
			for (int i = 0; i < objects.size(); i ++) {
				if (((PageObject) objects.get(i)).isIDInUse(id)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void redo() {
			try {
				Session.log(10, true, true, "  Redo GroupSelection.Undo.redo");
				exchangeState();
			} catch (MyException me) {
				me.reportError(site.getSitePane ());
			}
			// The superclass is called even if exchangeState() reported an error.
			super.redo();
		}
		
		@Override
		public void undo() {
			try {
				Session.log(10, true, true, "  Undo GroupSelection.Undo.undo");
				exchangeState();
			} catch (MyException me) {
				me.reportError(site.getSitePane ());
			}
			super.undo();
		}

	}

}
