package Wolf.pageObjects;

import Paint.Paint_2;

import Wolf.WolfBase;
import Wolf.WolfDevelopment;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.io.hyperStudio.HSInputStream;
import Wolf.io.hyperStudio.HSPalette;
import Wolf.scraps.ObjectSelection;
import Wolf.scraps.ScrapInputFrame;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DragTool;
import Wolf.widgits.WolfImage;

import BriteRia.ActionEditor;
import BriteRia.BackgroundPicker;
import BriteRia.VerifyMedia;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import localization.Local;

/**
 * the background of a page.
 */
public class PageBackground extends PageBackgroundBase
{
	private static final long serialVersionUID = 42L;
	protected Point lastPos = new Point(0, 0);

	protected Paint_2 paintTools = null;

	private boolean doingDragSelect = false;
	private Point endPoint;
	private Point startPoint;

	/**
	 * constructor
	 * @param site site background belongs to
	 * @param pane parent pane
	 * @param ownerObject PageObject that sort of owns this one
	 */
	public PageBackground(SiteBase site, Container pane, PageObject ownerObject)
	{
		super(site, pane, ownerObject);
		paintTools = new Paint_2(site);
		paintTools.setPane(pane);
	}


	/**
	 * go active (because infosite is selected)
	 * @param pane parent pane
	 * @param active if true, set up the paint tools for our image
	 * @throws MyException
	 */
	public void addYourself(Container pane, boolean active)
		throws MyException
	{
		super.addYourself(pane, active);
		// Starting point for the cursor until the first mouse motion arrives.
		lastPos = new Point(getWidth()/2, getHeight()/2);
		if (active)
			usePaintTools(pane);
	}


	/**
	 * cancel drag select operation
	 */
	private void cancelDragSelect()
	{
		if (doingDragSelect)
		{
			doingDragSelect = false;
			repaintSelectionRegion();
		}
	}


	/**
	 * determine whether we can copy an image
	 * @return true if we can copy an image
	 */
	public boolean canCopyImage()
	{
		if (paintTools == null)
			return false;

		return paintTools.canCopyObject();
	}


	/**
	 * check the cursor to make sure it is right for the current position of the mouse on the site
	 * @param p position
	 */
	public void checkCursor(Point p)
	{
		switch (site.getTool())
		{
			case 2:
				if (site.isWaitCursor())
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				else
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;

			// paint tools
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 17:
			{
				int paintTool = site.siteToPaintTool(site.getTool());
				if (site.isWaitCursor())
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				else
				if (paintTool == -1)
					setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				else
				{
					// A null point falls back to the last mouse position, which addYourself sets
					// to the centre of the background.
					if (p == null)
						p = lastPos;
					Cursor c = paintTools.getCursor(paintTool, p);
					// The cursor is set only when it differs, so repeated motion events do not
					// keep replacing an identical cursor.
					if (!c.equals(getCursor()))
						setCursor(c);
				}
				break;
			}

			case 18:
				if (site.isWaitCursor())
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				else
					setCursor(((SiteDevelopment)site).getDragCreateCursor());
				break;

			default:
				if (site.isWaitCursor())
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				else
				if (actions != null && actions.activeActions())
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				else
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
		}
	}


	/**
	 * clear the image
	 * @throws MyException
	 */
	public void clearImage() throws MyException
	{
		paintTools.clear();
	}


	/**
	 * continue a drag select
	 * @param p point
	 */
	private void continueDragSelect(Point p)
	{
		if (doingDragSelect)
		{
			// The old rectangle is repainted before endPoint moves and the new one after, so the
			// previous outline is erased and the new one is drawn.
			repaintSelectionRegion();
			endPoint = p;
			repaintSelectionRegion();
		}
	}


	/**
	 * copy the image
	 * @throws MyException
	 */
	public void copyImage() throws MyException
	{
		StringBuffer scrapString = new StringBuffer();
		Vector files = new Vector();
		// The paint tools fill scrapString and files; the clipboard is only set when some scrap
		// text was produced, and the image is flushed either way.
		Image image = paintTools.copyObject(scrapString, files);
		if (scrapString.length() > 0)
		{
			ObjectSelection selection = new ObjectSelection();
			selection.setStringData(scrapString.toString(), files);
			if (image != null)
				selection.setImageData(image);
			Clipboard clipboard = site.getClipboard();
			clipboard.setContents(selection, selection);
		}
		if (image != null)
			image.flush();
	}


	/**
	 * draw a drag select
	 * @param g graphics
	 */
	private void drawDragSelect(Graphics g)
	{
		if (doingDragSelect)
		{
			// The corners are normalized because the drag may run in any direction; width and
			// height are never negative.
			int x = Math.min(startPoint.x, endPoint.x);
			int y = Math.min(startPoint.y, endPoint.y);
			int width = Math.abs(startPoint.x - endPoint.x);
			int height = Math.abs(startPoint.y - endPoint.y);
			Utils.drawAntRect(g, 0, x, y, width, height);
		}
	}


	/**
	 * edit background object
	 * @param exists ignored
	 * @return true if edited
	 * @throws MyException if error occurs
	 */
	public boolean edit(boolean exists) throws MyException
	{
		BackgroundPicker picker = new BackgroundPicker(site, ownerPane, this);
		// The undo record is taken before the picker can change anything, but it is added only
		// when the picker closes with button 2.
		Undo undo = new PageBackgroundBase.Undo(this, site, this);
		// Undo is blocked while the picker dialog is open.
		blockUndo();

		try
		{
			picker.initComponents();
			Utils.setLocationRelativeTo(picker, ownerPane);
			Utils.showDialogPause();
			picker.setVisible(true);
		}
		catch (Exception ex)
		{
			throw new MyException(ex, MyException.oom);
		}
		repaint(0, 0, site.getProjectWidth(), site.getProjectHeight());
		allowUndo();
		site.enableStandardMenus();
		site.checkMenus(false);
		site.updatePageInfo();
		if (picker.getButton() == BackgroundPicker.b_OK)
			{ addUndo(undo);
			return true; }
		else
			return false;
	}


	/**
	 * edit page actions
	 * @throws MyException
	 */
	public void editActions() throws MyException
	{
		// edit my actions
		try
		{
			ActionEditor dialog = new ActionEditor(site);
			dialog.initComponents(actions);
			dialog.setLocation(site.getSitePane());
			Utils.showDialogPause();
			dialog.setVisible(true);
		}
		catch (MyException me)
		{
			throw me;
		}
		catch (Exception ex)
		{
			throw new MyException(ex, MyException.oom);
		}
	}


	/**
	 * edit project actions
	 * @throws MyException
	 */
	public void editProjectActions() throws MyException
	{
		// edit the project's actions
		try
		{
			ActionEditor dialog = new ActionEditor(site);
			dialog.initComponents(site.getSiteActions());
			dialog.setLocation(site.getSitePane());
			Utils.showDialogPause();
			dialog.setVisible(true);
		}
		catch (MyException me)
		{
			throw me;
		}
		catch (Exception ex)
		{
			throw new MyException(ex, MyException.oom);
		}
	}


	/**
	 * end a drag select
	 * @param p point
	 * @param add true if we are to add to a selection
	 * @throws MyException
	 */
	private void endDragSelect(Point p, boolean add) throws MyException
	{
		if (doingDragSelect)
		{
			// Leaves doingDragSelect set; processMouseEvent clears it through cancelDragSelect on
			// the same release.
			repaintSelectionRegion();
			site.select(startPoint, p, add);
		}
	}


	/**
	 * flush pending paint changes, marking the image and site dirty if the paint tools changed anything
	 * @param checkSpelling passed on to the paint tools' flush
	 */
	public void flush(boolean checkSpelling)
	{
		if (paintTools != null)
		{
			paintTools.flush(checkSpelling);
			// The image and the site are marked dirty only when an image exists and the paint
			// tools report a change.
			if (image != null)
				if (paintTools.isDirty())
				{
					image.setDirty(true);
					site.setDirty(true);
				}
		}

		DragTool.flush();
	}


	/**
	 * get the current font
	 * @return the current font
	 */
	public Font getPaintFont()
	{ return getPaintTool().getFont(); }


	/**
	 * get the current font foreground
	 * @return the current font foreground
	 */
	public Color getPaintFontForeground()
	{ return getPaintTool().getFontForeground(); }


	/**
	 * get our paint object
	 * @return our paint object
	 */
	public Paint_2 getPaintTool()
	{ return paintTools; }


	/**
	 * true if we are to be proportionally sized
	 * @return true if we are to be proportionally sized
	 */
	public boolean getProportional()
	{ return false; }


	/**
	 * import HyperStudio
	 * @param stream input stream from hyperstudio file
	 * @param depth image depth
	 * @return HSPalette read
	 * @throws IOException
	 * @throws MyException
	 */
	public HSPalette importHyperStudio(HSInputStream stream, int depth) throws IOException, MyException
	{
		HSPalette palette = null;
		// The busy count goes up under the object's lock here and always comes back down through
		// decrementBusy in the finally block, even when reading throws.
		synchronized (this)
		{ busy++; }
		try
		{
			// Undo stays blocked while the imported pixels are drawn into the image.
			blockUndo();
			long bkgd_start_pos = stream.getFilePointer();
			stream.readMacInt();
			int packtype = stream.readMacInt();
			stream.skip(6); // skip junk
			int flags = stream.readMacInt();
			int size = stream.readMacLong();
			int palSize = stream.readMacLong();
			stream.skip(4);

			if (palSize > 0)
				palette = new HSPalette(stream);

			long bkgd_data_start_pos = stream.getFilePointer();
			// Bytes left for the pixel data: the record size less the header and palette already
			// read. For a size of 4000 with 26 header bytes read, 3974 remain.
			long bkgd_data_size =  size - (bkgd_data_start_pos - bkgd_start_pos);

			try {

			// Rounds the row width up to a multiple of 16 pixels before decoding, since the stored
			// rows are read at that padded width; 500 becomes 512 and 512 stays 512. The height is
			// not padded.
			int width = (getWidth() + 15) / 16 * 16;
			// The 0x200 bit of the header flags goes to the reader as a boolean; the record's
			// packtype is passed on unchanged.
			Image hsImage = stream.readBackgroundImage(width, getHeight(), depth, (int)bkgd_data_size, ((flags & HSInputStream.IS_PADDED)!=0), palette, packtype);
			if (image != null)
			{
				Graphics g = image.getGraphics();
				if (g != null)
					g.drawImage(hsImage, 0, 0, this);
				image.setDirty(true);
			}

		         } catch (IOException ie) {
		           Session.logIgnoredException(ie);
			   // Moves the stream to the end of this background's data before rethrowing, so the
			   // stream is left past the whole record rather than partway into it.
			   stream.seek(bkgd_data_start_pos + bkgd_data_size);
			   throw ie;
		         } // catch

		}
		finally
		{ allowUndo(); decrementBusy(); }

		return palette;
	}


	/**
	 * paint the background onto the graphics object
	 * @param g graphics object
	 */
	public void paint(Graphics g) 
	{	super.paint(g);
		drawDragSelect(g);
		if (paintTools != null)
			paintTools.paint(g);
	}


	/**
	 * paste an image
	 * @param in input frame
	 * @throws MyException
	 */
	public void pasteImage(final ScrapInputFrame in)
		throws MyException
	{
		// The tool changes at once, but the paste runs later on the event thread, so errors are
		// reported there and never reach the caller.
		WolfBase.getApplet().setTool(13);
		final ScrapInputFrame finalImage = in;
		Runnable set = new Runnable()
		{
			public void run()
			{
				try
				{
					site.setDirty(true);
					paintTools.pasteObject(finalImage);
				}
				catch (MyException me)
					{ me.reportError(); }
			}
		};
		SwingUtilities.invokeLater(set);
	}


	/**
	 * paste an image
	 * @param im image to paste
	 */
	public void pasteImage(final Image im)
	{
		WolfBase.getApplet().setTool(13);
		final Image finalImage = im;
		Runnable set = new Runnable()
		{
			public void run()
			{
				try
				{
					site.setDirty(true);
					site.notifyPageChangeListeners();
					if (image != null)
						image.setDirty(true);
					paintTools.pasteImage(finalImage);
				}
				catch (MyException me)
					{ me.reportError(); }
			}
		};
		SwingUtilities.invokeLater(set);
	}


	/**
	 * paste an object, return true if it was pasted
	 * @param in input frame
	 * @return true if it was pasted
	 * @throws MyException
	 */
	public boolean pasteObject(ScrapInputFrame in) throws MyException
	{
		boolean result = super.pasteObject(in);
		if (result && image != null)
		{
			// A successful paste may replace the image, so the paint tools are pointed at the new
			// image's graphics and pixels.
			paintTools.setPort2(image.getGraphics());
			paintTools.setImage(image.getImage());
			}
		return result;
	}


	/**
	 * paste text
	 * @throws MyException
	 */
	public void pasteText() throws MyException
	{ paintTools.pasteText(site.getClipboard()); }


	/**
	 * process contextual menu event for infosite
	 * @param x mouse location
	 * @param y mouse location
	 * @throws MyException
	 */
	public void processContextualMenu(int x, int y) throws MyException
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem menuItem;

		// cut page
		menuItem = new JMenuItem(Local.get("menuEditCutPage"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{ ((SiteDevelopment)site).cutPage(); }
					catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				}
			}
		);
		popup.add(menuItem);

		// copy page
		menuItem = new JMenuItem(Local.get("menuEditCopyPage"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{ ((SiteDevelopment)site).copyPage(); }
					catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				}
			}
		);
		popup.add(menuItem);

		// clear page
		menuItem = new JMenuItem(Local.get("menuEditDeletePage"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{ ((SiteDevelopment)site).clearPage(); }
					catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				}
			}
		);
		popup.add(menuItem);

		// duplicate page
		menuItem = new JMenuItem(Local.get("menuEditDuplicatePage"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{ ((SiteDevelopment)site).duplicatePage(); }
					catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				}
			}
		);
		popup.add(menuItem);

		JSeparator separator = new JSeparator();
		separator.setEnabled(false);
		popup.add(separator);

		// edit page
		menuItem = new JMenuItem(Local.get("menuProjectAboutPage"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ site.editPageImage(); }
			}
		);
		popup.add(menuItem);

		// edit project
		menuItem = new JMenuItem(Local.get("menuProjectAboutProject"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{ ((WolfDevelopment)WolfBase.getApplet()).editProject(); }
					catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				}
			}
		);
		popup.add(menuItem);

		// edit page actions
		menuItem = new JMenuItem(Local.get("menuContextEditPageActions"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{ editActions(); }
					catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				}
			}
		);
		popup.add(menuItem);

		// edit project actions
		menuItem = new JMenuItem(Local.get("menuContextEditProjectActions"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{ editProjectActions(); }
					catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				}
			}
		);
		popup.add(menuItem);

		// edit spelling
		menuItem = new JMenuItem(Local.get("menuEditSpelling"));
		menuItem.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{ ((SiteDevelopment)site).checkSpelling(null); }
					catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				}
			}
		);
		popup.add(menuItem);

		popup.show(this, x, y);
		// The popup does not block, so with tool 2 the owner object is selected while the menu is
		// still showing.
		if (site.getTool() == 2)
			site.select(ownerObject, false);
	}


	/**
	 * process key event
	 * @param e key event
	 */
	protected void processKeyEvent(KeyEvent e)
	{
		switch (site.getTool())
		{
			case 9:
			case 13:
			case 16:
			{
				paintTools.setPort1(getGraphics());
				try
				{
					if (paintTools != null)
					{
						paintTools.processKeyEvent(e);
						// A key that changed the painted text marks the site, the page listeners
						// and the image as changed, the same way a mouse release does.
						if (getPaintTool().recentKeyChange())
						{
							site.notifyPageChangeListeners();
							site.setDirty(true);
							if (image != null)
								image.setDirty(true);
						}
						site.checkMenus(false);
						super.processKeyEvent(e);
					}
				}
				catch (MyException me)
					{ me.reportError(site.getSitePane()); }
			}
			break;

			default:
				super.processKeyEvent(e);
				break;
		}
	}


	/**
	 * process mouse event
	 * @param e mouse event
	 */
	public void processMouseEvent(MouseEvent e)
	{
		// all mouse listeners listen first
		MouseListener[] listeners = getMouseListeners();
		// Registered mouse listeners see the event before the popup or tool handling, and any
		// listener that consumes it stops the rest of this method.
		for (int i = 0; i < listeners.length; i++)
		{
			switch (e.getID())
			{
				case MouseEvent.MOUSE_CLICKED:		listeners[i].mouseClicked(e);			break;
				case MouseEvent.MOUSE_PRESSED:		listeners[i].mousePressed(e);			break;
				case MouseEvent.MOUSE_RELEASED:	listeners[i].mouseReleased(e);			break;
				case MouseEvent.MOUSE_ENTERED:	listeners[i].mouseEntered(e);			break;
				case MouseEvent.MOUSE_EXITED:		listeners[i].mouseExited(e);			break;
				default: break;
			}
			if (e.isConsumed())
				return;
		}

		// check for contextual menu
		if (e.isPopupTrigger() && WolfBase.IS_40)
		{
			try
				{ processContextualMenu(e.getX(), e.getY()); }
			catch (MyException me)
				{ me.reportError(site.getSitePane()); }
			if (e.getID() == MouseEvent.MOUSE_RELEASED)
				cancelDragSelect();
			e.consume();
		}
		else
		if (!Utils.popupModifiersUsed(e))
		{
			super.processMouseEvent(e);
			if (site.isPresentationMode()
				&& !site.isMenuBarShowing()
				&&  Platform.getOS() == Platform.osOSX)
			{
				String osVersion = Platform.getOSVersion();
				// The offset is applied to every event except the press, and only in presentation
				// mode with the menu bar hidden.
				if (osVersion != null && osVersion.matches("10\\.1(\\..*)?") && e.getID() != MouseEvent.MOUSE_PRESSED)
					e.translatePoint(0, 22);		// offset events on mac 10.1
			}

			switch (site.getTool())
			{
				case 1:
				{
					if (e.getID() == MouseEvent.MOUSE_CLICKED && Platform.isOptionKey(e.getModifiers()))
					{
						try
							{ editActions(); }
						catch (MyException me)
							{ me.reportError(site.getSitePane()); }
						e.consume();
					}
					break;
				}

				case 2:
				{
					if (e.getID() == MouseEvent.MOUSE_CLICKED)
					{
						try
						{
							if (e.getClickCount() == 1)
							{
								if (Platform.isOptionKey(e.getModifiers()))
									editActions();
								else
								if (WolfBase.IS_40)
									((SiteDevelopment)site).select((PageObject)null, false);
							}
							else
							if (e.getClickCount() > 1)
								edit(true);
						}
						catch (MyException me)
							{ me.reportError(site.getSitePane()); }
					}
					else
					if (WolfBase.IS_40 && e.getID() == MouseEvent.MOUSE_PRESSED)
						startDragSelect(e.getPoint());
					else
					if (WolfBase.IS_40 && e.getID() == MouseEvent.MOUSE_RELEASED)
						try
						{ endDragSelect(e.getPoint(), e.isShiftDown()); }
						catch (MyException me)
						{ me.reportError(site.getSitePane()); }
					break;
				}

				// paint tools
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 16:
				case 17:
				{
					// let paint tool do it
					if (e.getID() == MouseEvent.MOUSE_PRESSED)
						paintTools.setPort1(getGraphics());
					try
					{
						paintTools.processMouseEvent(e);
						site.checkMenus(false);
					}
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }

					// flush the page for button-up
					if (e.getID() == MouseEvent.MOUSE_RELEASED)
					{
						// The site, the page listeners and the image are marked changed only when
						// the stroke that ended actually changed something.
						if (getPaintTool().recentChange())
						{
							site.notifyPageChangeListeners();
							site.setDirty(true);
							if (image != null)
								image.setDirty(true);
						}
					}
					// Focus is taken only when there is no frame or the frame already has focus,
					// so a paint stroke does not pull focus from another window.
					if (site.getFrame() == null || site.getFrame().isFocused())
						grabFocus();		// for keystrokes
					break;
				}

				case 18:
					DragTool.processMouseEvent(e);
					break;

				default:
					break;
			}
			if (e.getID() == MouseEvent.MOUSE_CLICKED)
				grabFocus();

			// Every release ends a drag select, including one begun under another tool.
			if (e.getID() == MouseEvent.MOUSE_RELEASED)
				cancelDragSelect();
		}
	}


	/**
	 * process mouse motion event
	 * @param e mouse event
	 */
	public void processMouseMotionEvent(MouseEvent e)
	{
		// all mouse listeners listen first
		MouseMotionListener[] listeners = getMouseMotionListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			switch (e.getID())
			{
				case MouseEvent.MOUSE_MOVED:		listeners[i].mouseMoved(e);		break;
				case MouseEvent.MOUSE_DRAGGED:	listeners[i].mouseDragged(e);	break;
				default: break;
			}
			if (e.isConsumed())
				return;
		}

		// Recorded after the listeners so checkCursor can fall back to it when no point is given.
		lastPos = e.getPoint();		// remember last cursor point
		switch (site.getTool())
		{
			case 2:
			{
				if (e.getID() == MouseEvent.MOUSE_MOVED)
					checkCursor(e.getPoint());
				// Called for both moves and drags; it does nothing unless a drag select is in
				// progress.
				continueDragSelect(e.getPoint());
				break;
			}

			// paint tools
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 17:
			{
				try
				{
					// On this platform and Java version, the component graphics is handed to the
					// paint tools again before each motion event.
					if (Platform.getOS() == Platform.osOSX && Platform.getJavaVersion() >= 10400)
						paintTools.setPort1(getGraphics());
					paintTools.processMouseMotionEvent(e);
				}
				catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				checkCursor(e.getPoint());
				break;
			}

			case 18:
				checkCursor(e.getPoint());
				DragTool.processMouseMotionEvent(e);
				break;

			default:
				if (e.getID() == MouseEvent.MOUSE_MOVED)
					checkCursor(e.getPoint());
				super.processMouseMotionEvent(e);
				break;
		}
	}


	/**
	 * go inactive (because infosite is deselected)
	 * @param flush true if should flush, false if we are going away forever
	 * @throws MyException
	 */
	public void removeYourself(boolean flush)
		throws MyException
	{
		super.removeYourself(flush);
		// The paint tools are flushed with spelling checked and then dropped only when flushing;
		// otherwise they are kept as they are.
		if (flush && paintTools != null)
		{
			paintTools.flush(true);
			paintTools = null;
		}
	}


	/**
	 * repaint the selection region
	 */
	private void repaintSelectionRegion()
	{
		if (doingDragSelect)
		{
			int x = Math.min(startPoint.x, endPoint.x);
			int y = Math.min(startPoint.y, endPoint.y);
			int width = Math.abs(startPoint.x - endPoint.x);
			int height = Math.abs(startPoint.y - endPoint.y);
			// Widens the area by one pixel on the left and top and two on the right and bottom so
			// the whole outline is redrawn. A start of (10,20) and an end of (5,30) give
			// repaint(4,19,8,13).
			repaint(x - 1, y - 1, width + 3, height + 3);
		}
	}


	/**
	 * set the font family
	 * @param family new font family
	 * @throws MyException
	 */
	public void setFontFamily(String family) throws MyException
	{ getPaintTool().setFontFamily(family); }


	/**
	 * set the foreground color for text
	 * @param c new foreground color
	 * @throws MyException
	 */
	public void setFontForeground(Color c) throws MyException
	{ getPaintTool().setFontForeground(c); }


	/**
	 * set the font size for text
	 * @param size new font size
	 * @throws MyException
	 */
	public void setFontSize(int size) throws MyException
	{ getPaintTool().setFontSize(size); }


	/**
	 * set the font style for text
	 * @param style style bit from Font
	 * @param set true if on, false if off
	 * @throws MyException
	 */
	public void setFontStyle(int style, boolean set) throws MyException
	{ getPaintTool().setFontStyle(style, set); }


	/**
	 * set true to show text caret
	 * @param flag true to show text caret
	 */
	public void setShowCaret(boolean flag)
	{
	}


	/**
	 * set the background image
	 * @param image image to set
	 * @param paint true if the paint tools should use the image
	 * @throws MyException
	 */
	public void setWolfImage(WolfImage image, boolean paint)
		throws MyException
	{
		if (paint)
		{
			// Paint tools are created on demand when the image is to be painted.
			if (paintTools == null)
				paintTools = new Paint_2(site);
			usePaintTools(ownerPane);
		}
		super.setWolfImage(image, paint);
	}


	/**
	 * start a drag select operation
	 * @param p point at start of drag select
	 */
	private void startDragSelect(Point p)
	{
		// Clears any unfinished drag first so its outline is erased before startPoint and endPoint
		// are replaced.
		cancelDragSelect();

		doingDragSelect = true;
		startPoint = p;
		endPoint = p;

		repaintSelectionRegion();
	}


	/**
	 * make sure paint tools are set to use our image
	 * @param pane parent pane
	 */
	public void usePaintTools(Container pane)
	{
		if (paintTools == null)
		{
			paintTools = new Paint_2(site);
			paintTools.setPane(pane);
		}
		if (pane != null)
			paintTools.setPane(pane);

		// Port 1 is the component's own graphics and port 2 the image's. A null image clears both
		// the port and the image in the paint tools.
		paintTools.setPort1(getGraphics());
		if (image == null)
		{
			paintTools.setPort2(null);
			paintTools.setImage(null);
		}
		else
		{
			paintTools.setPort2(image.getGraphics());
			paintTools.setImage(image.getImage());
		}
	}


	/**
	 * verify media for final verify (replace) broken media, broken sounds
	 * @param dialog verify media dialog
	 */
	public void verifyMedia(VerifyMedia dialog)
	{
		dialog.setObjectName("");
		if (image != null)
			image.verifyMedia(dialog);
		actions.verifyMedia(dialog);
	}


	/**
	 * write object to file
	 * @param out random access output stream
	 * @param zip zipped image output stream
	 * @param project project folder
	 * @param copyMedia copy media
	 * @param export true if we are exporting
	 * @throws IOException
	 * @throws MyException
	 */
	public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export)
		throws IOException, MyException
	{
		Session.log(10, true, true, "  Enter PageBackground.writeObject");
		if (image != null)
		{
			// Unflushed paint edits mark the image dirty before the page is written, so they are
			// saved with it.
			if (paintTools != null && paintTools.isDirty())
				image.setDirty(true);
		}

		super.writeObject(out, zip, project, copyMedia, export);	// write page
		Session.log(10, true, true, "  Exit PageBackground.writeObject");
	}
}
