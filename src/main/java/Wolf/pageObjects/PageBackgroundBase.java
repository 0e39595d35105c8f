package Wolf.pageObjects;

import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.Page;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.widgits.WolfImage;

import basic.language.CompilerException;
import basic.mbinterface.MBObject;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;

import localization.Local;

/**
 * The data of a page background: its colour, its image and the page actions. The background fills
 * the page behind every other object. PageBackground adds the painting and the editing.
 */
public abstract class PageBackgroundBase extends JComponent
	implements PageObjectInterface
{
	private static final long serialVersionUID = 42L;

	/**
	 * The page actions. They run when the page is shown and when the background is clicked.
	 */
	protected EventListener actions;

	/**
	 * Count of reads in progress; isBusy is true while it is above zero.
	 */
	protected int busy = 0;

	/**
	 * The page image, drawn over the background colour.
	 */
	protected WolfImage image;

	protected PageObject ownerObject;

	protected Container ownerPane;

	protected SiteBase site;

	/**
	 * Undo recording is on only while this count is negative. It starts at zero, so nothing is
	 * recorded until the allowUndo at the end of init.
	 */
	private int undoCount = 0;

	/**
	 * constructor
	 * @param site site background belongs to
	 * @param pane parent pane
	 * @param ownerObject PageObject that holds this background
	 */
	public PageBackgroundBase(SiteBase site, Container pane, PageObject ownerObject)
	{
		this.site = site;
		this.ownerPane = pane;
		this.ownerObject = ownerObject;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		setOpaque(true);
	}


	/**
	 * add an undo of the whole background to the site
	 */
	public void addUndo()
	{
		addUndo(null);
	}


	/**
	 * add an undo to the site; nothing is added while undo is blocked
	 * @param undo edit to add, or null for a snapshot of the background
	 */
	public void addUndo(AbstractUndoableIDEdit undo)
	{
		if (undoCount < 0)
		{
			if (undo == null)
				undo = new Undo(this, site, this);
			site.addEdit(undo);
		}
	}


	/**
	 * add the background to the pane, behind everything already there
	 * @param pane parent pane
	 * @param active true if the pane shows the page being edited
	 * @throws MyException
	 */
	public void addYourself(Container pane, boolean active)
		throws MyException
	{
		try
		{
			blockUndo();
			ownerPane = pane;
			if (image != null)
				image.setPane(pane);
			if (actions != null)
				actions.initActions(pane);
			// The last component is painted first, so the background goes to the end.
			pane.add(this);
		}
		finally
			{ allowUndo(); }
	}


	/**
	 * the background always goes behind the other objects, so the layer is ignored
	 * @param pane parent pane
	 * @param active true if the pane shows the page being edited
	 * @param z layer, ignored
	 * @throws MyException
	 */
	public void addYourself(Container pane, boolean active, int z)
		throws MyException
	{
		addYourself(pane, active);
	}


	/**
	 * turn undo recording back on after blockUndo
	 */
	public void allowUndo()
	{
		if (undoCount >= 0)
			undoCount--;
	}


	/**
	 * stop recording undos until allowUndo
	 */
	public void blockUndo()
	{
		undoCount++;
	}


	/**
	 * the background has no font of its own
	 * @return false
	 */
	public boolean canChangeFont()
	{ return false; }


	/**
	 * check the references of the page actions
	 */
	public void checkActionReferences()
	{
		if (actions != null)
			actions.checkActionReferences();
	}


	/**
	 * copy the background to a scrap
	 * @param out scrap buffer
	 * @param files media files of the scrap
	 * @throws MyException
	 */
	public void copyObject(StringBuffer out, Vector files)
		throws MyException
	{
		ScrapOutputFrame frame = new ScrapOutputFrame(out, getFrameID());

		ScrapOutputFrame workFrame = new ScrapOutputFrame(out, "bkcl");
		workFrame.writeColor(getBackground());
		workFrame.close();

		if (actions != null)
			actions.copyObject(out, files);
		if (image != null)
			image.copyObject(out, files);

		frame.close();
	}


	/**
	 * a read has finished; wake up anyone waiting for it
	 */
	protected synchronized void decrementBusy()
	{
		busy--;
		notifyAll();
	}


	/**
	 * true only for this very component
	 * @param component component to compare
	 * @return true if it is this background
	 */
	public boolean equals(JComponent component)
	{
		return component == this;
	}


	/**
	 * export the background as a layer holding the page image
	 * @param html HTML output
	 * @throws IOException
	 * @throws MyException
	 */
	public void exportHTML(ExportHTML html)
		throws IOException, MyException
	{
		try
		{
			blockUndo();
			int zIndex = html.getZIndex();
			ExportHTML.Tag divTag = html.multiLineTag("DIV", false);
			divTag.attribute("ID", getFrameID() + zIndex);
			divTag.attribute("STYLE",
				"position:absolute; " +
				"TOP:18px; " +
				"LEFT:19px; " +
				"WIDTH:" + getWidth() + "px; " +
				"HEIGHT:" + getHeight() + "px; " +
				"Z-INDEX:" + zIndex + ";");
			html.out.writeln(">");

			if (actions != null)
				actions.exportHTML(html);
			if (image != null)
				image.exportHTML(html);
			if (actions != null)
				actions.closeHTMLTags(html);
			divTag.end();

			if (actions != null)
				actions.exportHTMLActionObjects(html, 0);
		}
		finally
			{ allowUndo(); }
	}


	/**
	 * export the header entries of the page actions
	 * @param html HTML output
	 * @throws IOException
	 * @throws MyException
	 */
	public void exportHTMLHeader(ExportHTML html)
		throws IOException, MyException
	{
		if (actions != null)
			actions.exportHTMLHeader(html);
	}


	/**
	 * export the action objects that follow the page objects
	 * @param html HTML output
	 * @throws IOException
	 * @throws MyException
	 */
	public void exportHTMLPostObjects(ExportHTML html)
		throws IOException, MyException
	{
		if (actions != null)
			actions.exportHTMLActionObjects(html, 1);
	}


	/**
	 * export the action objects that come before the page objects
	 * @param html HTML output
	 * @throws IOException
	 * @throws MyException
	 */
	public void exportHTMLPreObjects(ExportHTML html)
		throws IOException, MyException
	{
		if (actions != null)
			actions.exportHTMLActionObjects(html, -1);
	}


	/**
	 * find the page object of an action component
	 * @param component component to look for
	 * @return page object, or null
	 */
	public PageObjectInterface findActionPageObject(JComponent component)
	{
		if (actions != null)
			return actions.findActionPageObject(component);
		return null;
	}


	/**
	 * the background is not flipped
	 */
	public void flipHorizontal()
	{
	}


	/**
	 * the background is not flipped
	 */
	public void flipVertical()
	{
	}


	/**
	 * release the image unless it has unsaved changes
	 */
	public void flushMedia()
	{
		if (image != null)
			image.flush();
	}


	/**
	 * the background is never rotated
	 * @return 0
	 */
	public double getAngle()
	{ return 0; }


	/**
	 * get the component that shows the background
	 * @return this
	 */
	public JComponent getBorderComponent()
	{ return this; }


	/**
	 * get the click actions
	 * @return the page actions, or an empty array
	 */
	public EventListener[] getClickActions()
	{
		if (actions == null)
			return new EventListener[0];
		return new EventListener[] { actions };
	}


	/**
	 * get the font attributes
	 * @return empty attributes
	 */
	public SimpleAttributeSet getFontAttributes()
	{ return new SimpleAttributeSet(); }


	/**
	 * get the frame tag of a background
	 * @return tag
	 */
	public static String getFrameID()
	{ return "bkgd"; }


	/**
	 * get the unrotated height
	 * @return height
	 */
	public int getHeight0()
	{ return getHeight(); }


	/**
	 * get the page actions
	 * @return page actions
	 */
	public EventListener getPageActions()
	{ return actions; }


	/**
	 * get the script object of this background
	 * @return script object, or null
	 */
	public MBObject getPageObjectObject()
		throws MyException, basic.language.RuntimeException, CompilerException
	{
		if (actions == null)
			return null;
		return actions.getPageObjectObject(ownerObject);
	}


	/**
	 * get the offset of the rotated component
	 * @return no offset
	 */
	public Point getRotationOffset()
	{ return new Point(0, 0); }


	/**
	 * get the size of the rotated component
	 * @return 0, the background does not rotate
	 */
	public int getRotationSize()
	{ return 0; }


	/**
	 * the background has no text
	 * @return empty string
	 */
	public String getText()
	{ return ""; }


	/**
	 * get the transition of the page actions to a page
	 * @param targetPage page moved to
	 * @param transitionTime time
	 * @param transitionType type
	 * @return transition, or null
	 */
	public TransitionAction getTransitionTo(Page targetPage, int transitionTime, int transitionType)
	{
		if (actions == null)
			return null;
		return actions.getTransitionTo(targetPage, transitionTime, transitionType);
	}


	/**
	 * get an undo holding the current state
	 * @return undo
	 */
	public AbstractUndoableIDEdit getUndo()
	{ return new Undo(this, site, this); }


	/**
	 * get the unrotated width
	 * @return width
	 */
	public int getWidth0()
	{ return getWidth(); }


	/**
	 * get the page image
	 * @return page image
	 */
	public WolfImage getWolfImage()
	{ return image; }


	/**
	 * set up a new background
	 * @param name object name
	 * @param x location
	 * @param y location
	 * @param width width
	 * @param height height
	 * @throws MyException
	 */
	public void init(String name, int x, int y, int width, int height)
		throws MyException
	{
		setName(name);
		setLocation(x, y);
		setSize(width, height);
		setBackground(Color.white);
		image = new WolfImage(site, ownerPane, width, height, false);
		// The page actions are kind 2; a new listener also registers an empty action with the site.
		actions = new EventListener(SiteAction.PAGE, site, ownerObject.getPage(), ownerObject, null, ownerPane, true);
		// A background already added to its pane set up the paint tools before it had an image.
		if (getParent() != null)
			usePaintTools(ownerPane);
		allowUndo();
	}


	/**
	 * is the action one of the page actions?
	 * @param action action to check
	 * @return true if used
	 */
	public boolean isActionUsed(SiteAction action)
	{
		if (actions == null)
			return false;
		return actions.isActionUsed(action);
	}


	/**
	 * is the background being read, or are its image or actions busy?
	 * @return true while busy
	 */
	public synchronized boolean isBusy()
	{
		if (busy > 0)
			return true;
		if (image != null && image.isBusy())
			return true;
		if (actions != null)
			return actions.isBusy();
		return false;
	}


	public boolean isFlippedHorizontal()
	{ return false; }


	public boolean isFlippedVertical()
	{ return false; }


	public boolean isGrouped()
	{ return false; }


	public boolean isHidden()
	{ return false; }


	/**
	 * is the ID used by the image or the actions?
	 * @param id ID to check
	 * @return true if used
	 */
	public boolean isIDInUse(long id)
	{
		if (image != null && image.isIDInUse(id))
			return true;
		if (actions != null)
			return actions.isIDInUse(id);
		return false;
	}


	public boolean isLocked()
	{ return false; }


	/**
	 * is the media file used by the image or the actions?
	 * @param fileName file name relative to the project
	 * @return true if used
	 */
	public boolean isMediaFileInUse(String fileName)
	{
		if (image != null && image.isMediaFileInUse(fileName))
			return true;
		if (actions != null)
			return actions.isMediaFileInUse(fileName);
		return false;
	}


	public boolean isRotatable()
	{ return false; }


	/**
	 * layer the components of the page actions
	 * @param pane parent pane
	 * @throws MyException
	 */
	public void layerActions(Container pane)
		throws MyException
	{
		if (actions != null)
			actions.layerActions(pane);
	}


	/**
	 * load the image and the media of the actions
	 * @param reload passed on to the image and actions
	 * @throws MyException
	 */
	public void loadMedia(boolean reload)
		throws MyException
	{
		try
		{
			blockUndo();
			if (image != null)
				image.loadMedia(reload);
			if (actions != null)
				actions.loadMedia(reload);
		}
		finally
			{ allowUndo(); }
	}


	/**
	 * the background cannot be locked
	 * @param lockIt ignored
	 */
	public void lock(boolean lockIt)
	{
	}


	/**
	 * draw the background colour and the page image
	 * @param g graphics
	 */
	protected void paintComponent(Graphics g)
	{
		Image pageImage = null;
		if (image != null)
			pageImage = image.getImage();
		if (pageImage == null)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		else
			g.drawImage(pageImage, 0, 0, this);
	}


	/**
	 * set up the background from a scrap
	 * @param in scrap frame of the background
	 * @return true if pasted
	 * @throws MyException
	 */
	public boolean pasteObject(ScrapInputFrame in)
		throws MyException
	{
		try
		{
			blockUndo();
			Color color = in.getColor("bkcl");
			if (color != null)
				setBackground(color);

			ScrapInputFrame workFrame = in.findFrame(EventListener.getFrameID());
			if (workFrame != null)
			{
				EventListener newActions = new EventListener(SiteAction.PAGE, site, ownerObject.getPage(), ownerObject, null, ownerPane, false);
				newActions.pasteObject(workFrame);
				replaceActions(newActions);
			}

			workFrame = in.findFrame(WolfImage.getFrameID());
			if (workFrame != null)
			{
				WolfImage newImage = new WolfImage(site, ownerPane, getWidth(), getHeight(), false);
				if (newImage.pasteObject(workFrame))
				{
					image = newImage;
					image.setDirty(true);
				}
			}
			repaint();
		}
		finally
			{ allowUndo(); }
		return true;
	}


	/**
	 * cache the image and the media of the actions
	 * @throws MyException
	 */
	public void preloadMedia()
		throws MyException
	{
		if (image != null)
			image.preloadMedia();
		if (actions != null)
			actions.preloadMedia();
	}


	/**
	 * print the background in the imageable area, scaled down if it does not fit
	 * @param g graphics
	 * @param pageFormat page format
	 */
	public void print(Graphics g, PageFormat pageFormat)
	{
		double scale = 1;
		if (pageFormat.getImageableWidth() < getWidth() || pageFormat.getImageableHeight() < getHeight())
			scale = Math.min(pageFormat.getImageableWidth() / getWidth(), pageFormat.getImageableHeight() / getHeight());
		g.translate((int)pageFormat.getImageableX(), (int)pageFormat.getImageableY());
		if (scale != 1)
			((Graphics2D)g).scale(scale, scale);
		print(g);
	}


	/**
	 * read the background from a project file
	 * @param in frame of the background
	 * @param zip project zip, or null
	 * @throws IOException
	 * @throws MyException
	 */
	public void readObject(InputFrame in, ZipInput zip)
		throws IOException, MyException
	{
		synchronized (this)
			{ busy++; }
		try
		{
			blockUndo();
			Color color = in.getColor("bkcl");
			if (color != null)
				setBackground(color);

			InputFrame workFrame = in.findFrame(EventListener.getFrameID());
			if (workFrame != null)
			{
				EventListener newActions = new EventListener(SiteAction.PAGE, site, ownerObject.getPage(), ownerObject, null, ownerPane, false);
				newActions.readObject(workFrame, zip);
				replaceActions(newActions);
			}

			workFrame = in.findFrame(WolfImage.getFrameID());
			if (workFrame != null)
			{
				if (image == null)
					image = new WolfImage(site, ownerPane, getWidth(), getHeight(), false);
				image.readObject(workFrame, zip);
				// As with buttons, images are read now only when the project loads everything at
				// once.
				if (site.loadMethod() == 1)
					image.loadMedia(true);
			}
		}
		finally
		{
			allowUndo();
			decrementBusy();
		}
	}


	/**
	 * PageBackground gives every mouse event to the mouse listeners itself before its own
	 * handling, so the event is not dispatched to them a second time here.
	 * @param e mouse event
	 */
	protected void processMouseEvent(MouseEvent e)
	{
	}


	/**
	 * PageBackground gives every mouse motion event to the listeners itself, so it is not
	 * dispatched to them a second time here.
	 * @param e mouse event
	 */
	protected void processMouseMotionEvent(MouseEvent e)
	{
	}


	/**
	 * rewrite references from one ID to another in the page actions
	 * @param oldID old ID
	 * @param newID new ID
	 */
	public void remap(long oldID, long newID)
	{
		if (actions != null)
			actions.remap(oldID, newID);
	}


	/**
	 * take the background off its pane
	 * @param flush true to release the actions and the image
	 * @throws MyException
	 */
	public void removeYourself(boolean flush)
		throws MyException
	{
		stopPageActions();
		if (actions != null)
		{
			if (flush)
				actions.flushActions();
			actions.removeActionComponents(flush);
		}
		if (ownerPane != null)
			ownerPane.remove(this);
		if (flush)
			flushMedia();
	}


	/**
	 * replace the listener without an undo, unregistering the one it replaces
	 * @param newActions new page actions
	 */
	private void replaceActions(EventListener newActions)
	{
		if (actions != null && actions != newActions)
		{
			actions.removeMouseListener(ownerObject, null);
			if (actions.getActions() != null)
				site.removeAction(actions.getActions().getID());
		}
		actions = newActions;
	}


	/**
	 * replace and initialize the page actions
	 * @param newActions new page actions
	 * @throws MyException
	 */
	public void setActions(EventListener newActions)
		throws MyException
	{
		addUndo();
		if (actions != newActions)
		{
			if (actions != null)
			{
				actions.removeActionComponents(true);
				actions.removeMouseListener(ownerObject, null);
				site.removeAction(actions.getActions().getID());
			}
			actions = newActions;
			if (actions != null)
			{
				actions.initActions(ownerPane);
				actions.addMouseListener(SiteAction.PAGE, ownerObject, ownerObject.getPage(), null);
				site.addAction(actions.getActions());
			}
		}
	}


	/**
	 * the background is never rotated
	 */
	public void setAngle(double angle, boolean start)
	{
	}


	/**
	 * the background is never hidden
	 */
	public void setHidden(boolean hidden)
	{
	}


	public void setOwnerObject(PageObject ownerObject)
	{
		this.ownerObject = ownerObject;
	}


	public void setPane(Container pane)
	{
		ownerPane = pane;
		if (image != null)
			image.setPane(pane);
	}


	/**
	 * resize the background and its image
	 * @param width new width
	 * @param height new height
	 */
	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		if (image != null && (image.getWidth() != width || image.getHeight() != height))
		{
			try
			{
				// WolfImage.setSize stretches the pixels in memory, so they are loaded first.
				image.getImage();
				image.setSize(width, height);
			}
			catch (MyException me)
				{ me.reportError(); }
		}
	}


	/**
	 * the background has no text
	 */
	public void setText(String text)
	{
	}


	/**
	 * replace the page image
	 * @param image new image
	 * @param paint true if the paint tools should use the image
	 * @throws MyException
	 */
	public void setWolfImage(WolfImage image, boolean paint)
		throws MyException
	{
		this.image = image;
		if (image != null)
			image.setPane(ownerPane);
		if (paint)
			usePaintTools(ownerPane);
		site.setDirty(true);
		repaint();
	}


	public void setZipFile(ZipInput zip)
	{
		if (image != null)
			image.setZipFile(zip);
		if (actions != null)
			actions.setZipFile(zip);
	}


	public void showYourself()
	{
		setVisible(true);
		repaint();
	}


	/**
	 * start the page actions
	 * @throws MyException
	 */
	public void start()
		throws MyException
	{
		if (actions != null)
			actions.start();
	}


	/**
	 * prepare the image and actions for a save
	 * @param newMediaFolder true if saving to a new media folder
	 */
	public void startSave(boolean newMediaFolder)
	{
		if (image != null)
			image.startSave(newMediaFolder);
		if (actions != null)
			actions.startSave(newMediaFolder);
	}


	public void stopPageActions()
		throws MyException
	{
		if (actions != null)
		{
			actions.stopPageActions();
			actions.stopTimedActions();
		}
	}


	public void stopScripts()
	{
		if (actions != null)
			actions.stopScripts();
	}


	public void stopScrollActions(PageObject object)
	{
		if (actions != null)
			actions.stopScrollActions(object);
	}


	public void stopSiteActions()
		throws MyException
	{
		if (actions != null)
			actions.stopSiteActions();
	}


	/**
	 * make sure the paint tools use the current image
	 * @param pane parent pane
	 */
	public abstract void usePaintTools(Container pane);


	/**
	 * write the background to a project file
	 * @param out output
	 * @param zip project zip, or null
	 * @param project project file
	 * @param copyMedia copy media
	 * @param export true if we are exporting
	 * @throws IOException
	 * @throws MyException
	 */
	public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export)
		throws IOException, MyException
	{
		Session.log(10, true, true, "  Enter PageBackgroundBase.writeObject");
		OutputFrame frame = new OutputFrame(out, getFrameID());

		OutputFrame workFrame = new OutputFrame(out, "bkcl");
		workFrame.writeColor(getBackground());
		workFrame.close();

		if (actions != null)
			actions.writeObject(out, zip, project, copyMedia, export);
		if (image != null)
			image.writeObject(out, zip, project, copyMedia, export);

		frame.close();
		Session.log(10, true, true, "  Exit PageBackgroundBase.writeObject");
	}


	/**
	 * undo of a change to the background: its colour, size, actions and image pixels
	 */
	protected static class Undo extends AbstractUndoableIDEdit
	{
		private static final long serialVersionUID = 42L;

		private EventListener actions;
		private Color backgroundColor;
		private int width, height;
		private Image pixels;
		private PageBackgroundBase owner;

		/**
		 * record the state of the background
		 * @param background background whose state is recorded
		 * @param site site of the background
		 * @param owner background the undo acts on
		 */
		public Undo(PageBackgroundBase background, SiteBase site, PageBackgroundBase owner)
		{
			super(site);
			this.owner = owner;

			backgroundColor = background.getBackground();
			if (background.actions == null)
				actions = null;
			else
				actions = (EventListener)background.actions.clone();
			width = background.getWidth();
			height = background.getHeight();
			pixels = copyPixels(background);
		}


		/**
		 * copy the pixels of the page image
		 * @param background background to copy
		 * @return copy, or null if there is no image
		 */
		private static Image copyPixels(PageBackgroundBase background)
		{
			if (background.image == null)
				return null;
			Image source = background.image.getImage();
			if (source == null)
				return null;
			int w = background.image.getWidth();
			int h = background.image.getHeight();
			if (w <= 0 || h <= 0)
				return null;
			Image copy = Platform.createImage(background, w, h);
			copy.getGraphics().drawImage(source, 0, 0, background);
			return copy;
		}


		public boolean actionUsed(SiteAction action)
		{
			return owner.isActionUsed(action);
		}


		/**
		 * exchange the recorded state with the current state of the background
		 * @throws MyException
		 */
		public void exchangeState()
			throws MyException
		{
			try
			{
				owner.blockUndo();

				Color tColor = owner.getBackground();
				if (!backgroundColor.equals(tColor))
				{
					owner.setBackground(backgroundColor);
					backgroundColor = tColor;
				}

				EventListener tActions = owner.actions;
				owner.setActions(actions);
				actions = tActions;

				// The size goes back before the pixels, so they are drawn at the size they had.
				int t1 = owner.getWidth();
				int t2 = owner.getHeight();
				Image tPixels = copyPixels(owner);
				if (t1 != width || t2 != height)
				{
					owner.setSize(width, height);
					width = t1;
					height = t2;
				}

				if (pixels != null && owner.image != null)
				{
					Graphics g = owner.image.getGraphics();
					if (g != null)
					{
						g.drawImage(pixels, 0, 0, owner);
						owner.image.setDirty(true);
					}
					pixels.flush();
				}
				pixels = tPixels;

				owner.usePaintTools(owner.ownerPane);
				owner.repaint();
				site.setDirty(true);
				site.notifyPageChangeListeners();
			}
			finally
				{ owner.allowUndo(); }
			super.exchangeState();
		}


		public String getPresentationName()
		{
			return Local.get("undoPageBackground");
		}


		public boolean idInUse(long id)
		{
			return owner.isIDInUse(id);
		}


		public void redo()
		{
			try
			{
				Session.log(10, true, true, "  Redo PageBackgroundBase.Undo.redo");
				exchangeState();
			}
			catch (MyException me)
				{ me.reportError(site.getSitePane()); }
			super.redo();
		}


		public void undo()
		{
			try
			{
				Session.log(10, true, true, "  Undo PageBackgroundBase.Undo.undo");
				exchangeState();
			}
			catch (MyException me)
				{ me.reportError(site.getSitePane()); }
			super.undo();
		}
	}
}
