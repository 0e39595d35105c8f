/*
 * Movie component that plays the page-object role inside a Swing container. It hands action
 * handling, media loading, ID remapping and stopping to an optional EventListener, and answers
 * most editing, rotation, flip, undo, text and export queries with fixed values or no-ops.
 * addYourself inserts it at a depth derived from the layer bits of flags and registers a tool
 * listener with the site. removeYourself stops actions, detaches the component and unregisters
 * that listener, so the two calls must be paired. showYourself and the tool listener share
 * visibility state through hiddenByTool.
 */
package Wolf.pageObjects;

import Wolf.actions.TransitionAction;
import Wolf.io.ExportHTML;
import Wolf.io.InputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.site.Page;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.widgits.MovieComponent;

import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBObject;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;

public abstract class PageMovieBase extends MovieComponent implements PageObjectInterface {

	/**
	 * Optional action handler; every delegating method checks it for null first, so an object
	 * without actions just skips those steps.
	 */
	protected EventListener	actions;
	/**
	 * True while the component is hidden because of the current site tool, so the listener
	 * restores only what it hid itself.
	 */
	private boolean			hiddenByTool	= false;
	protected PageObject	ownerObject;
	protected Container		ownerPane;
	protected SiteBase		site;
	/**
	 * Non-null only between addYourself and removeYourself, so it also marks that the object is
	 * currently added.
	 */
	private ChangeListener		toolChangeListener		= null;

	public PageMovieBase(SiteBase site, Container ownerPane, PageObject ownerObject)
	{
		super(site);
		this.site = site;
		this.ownerPane = ownerPane;
		this.ownerObject = ownerObject;
	}

	/**
	 * Undo is inert here: addUndo, allowUndo and blockUndo do nothing and getUndo returns null.
	 */
	@Override
	public void addUndo()
	{
	}

	@Override
	public void addUndo(AbstractUndoableIDEdit	undo)
	{
	}

	@Override
	public void addYourself(Container ownerPane, boolean newObject) throws MyException
	{
		// If no layer bit matches, z stays 0 and the three-argument form appends the object at the
		// end of the component list.
		int z = 0;

		this.ownerPane = ownerPane;

		// Layer bits of the flags select the insertion depth
		switch (flags & mask_layer)
		{
			// Example: with 5 components z becomes 5, and the three-argument form inserts at 5 - 5
			// = 0, the front of Swing's paint order.
			case f_layerOver:
				z = ownerPane.getComponentCount();
				break;

			case f_layerUnder:
				// Requires ownerObject, its page and that page's background object. With 5
				// components and a layer index of 2, z is 3 and the insertion index becomes 5 - 3
				// = 2.
				z = ownerPane.getComponentCount() - ownerObject.getPage().getBackgroundObject().getLayerIndex();
				break;

			case f_layerWith:
				// Without an owner object the object goes to the front, as with f_layerOver.
				if (ownerObject != null)
				{
					z = ownerPane.getComponentCount() - ownerObject.getLayerIndex();
				} else
				{
					z = ownerPane.getComponentCount();
				}
				break;
		}

		addYourself(ownerPane, newObject, z);
	}

	@Override
	public void addYourself(Container ownerPane, boolean newObject, int z) throws MyException
	{
		// An existing listener means the object is still added, so it is removed first, which also
		// stops its page actions; this avoids a second pane entry and a duplicate listener
		// registration.
		if (this.toolChangeListener != null)
		{
			removeYourself(false);
		}
		this.ownerPane = ownerPane;
		if (actions != null)
		{
			actions.initActions(ownerPane);
		}
		// Turns the depth back into an index; a z larger than the current count gives a negative
		// result, which is clamped to 0, the front.
		z = ownerPane.getComponentCount() - z;
		if (z < 0)
		{
			z = 0;
		}
		// Added hidden; showYourself later decides whether it becomes visible for the current
		// tool.
		init();
		setVisible(false);
		this.ownerPane.add(this, z);

		if (toolChangeListener == null)
		{
			// No listener; create one
			toolChangeListener = new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					// Runs on each site tool change; both branches test hiddenByTool, so repeated
					// events with the same tool change nothing.
					if (site.getTool() == 2)
					{
						// Hide the component while this tool is selected
						if (!hiddenByTool)
						{
							hiddenByTool = true;
							setVisible(false);
						}
					} else
					{
						if (hiddenByTool)
						{
							// Remember when we were hidden by a tool
							// so that we can return it to normal
							hiddenByTool = false;

							// Only shown again when one of the 0xa flag bits is set
							if ((flags & 0xa) != 0)
							{
								setVisible(true);
							}
						}
					}
				}
			};
		}
		// Registered on every call; removeYourself unregisters and clears it, which keeps one
		// registration per add.
		site.addToolChangeListener(toolChangeListener);
	}

	@Override
	public void allowUndo() {}

	@Override
	public void blockUndo() {}

	@Override
	public boolean canChangeFont()
	{
		return false;
	}

	@Override
	public void checkActionReferences()
	{
		if (actions != null)
		{
			actions.checkActionReferences();
		}
	}

	@Override
	public void checkCursor(Point p)
	{
	}

	@Override
	public boolean edit(boolean temporary) throws MyException
	{
		return false;
	}

	@Override
	public void editActions() throws MyException {
	}

	/**
	 * An overload, not an override of Object.equals: it reports identity only, and collections
	 * calling equals(Object) do not use it.
	 */
	@Override
	public boolean equals(JComponent component)
	{
		if (component == this)
		{
			return true;
		} else
		{
			return false;
		}
	}

	public void exportHTML(ExportHTML script) throws IOException
	{
	}

	public void exportHTMLHeader(ExportHTML script) throws IOException, MyException
	{
	}

	@Override
	public void exportHTMLPostObjects(ExportHTML script) throws IOException, MyException
	{
	}

	@Override
	public void exportHTMLPreObjects(ExportHTML script) throws IOException, MyException
	{
	}

	@Override
	public PageObjectInterface findActionPageObject(JComponent context)
	{
		if (actions != null)
		{
			return actions.findActionPageObject(context);
		} else
		{
			return null;
		}
	}

	@Override
	public void flipHorizontal()
	{
	}

	@Override
	public void flipVertical()
	{
	}

	@Override
	public void flushMedia()
	{
	}

	/**
	 * Rotation is not supported: the angle, rotation offset and rotation size are all zero, and
	 * setAngle ignores its input.
	 */
	@Override
	public double getAngle()
	{
		return 0;
	}

	@Override
	public JComponent getBorderComponent()
	{
		return this;
	}

	/**
	 * Returns an empty array rather than null, so callers can loop over the result without a null
	 * check.
	 */
	@Override
	public EventListener[] getClickActions()
	{
		if (actions == null)
		{
			return new EventListener[0];
		} else
		{
			return new EventListener[]{actions};
		}
	}

	@Override
	public SimpleAttributeSet getFontAttributes()
	{
		return new SimpleAttributeSet();
	}

	@Override
	public int getHeight0()
	{
		return getHeight();
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public MBObject getPageObjectObject() throws MyException, basic.language.RuntimeException, CompilerException
	{
		// Null when there are no actions; otherwise the actions build the object for ownerObject.
		if (actions == null)
		{
			return null;
		}
		return actions.getPageObjectObject(ownerObject);
	}

	@Override
	public boolean getProportional()
	{
		return true;
	}

	@Override
	public Point getRotationOffset()
	{
		return new Point(0, 0);
	}

	@Override
	public int getRotationSize()
	{
		return 0;
	}

	/**
	 * Returns null; the actual dimensions come from getWidth0 and getHeight0, which read getWidth
	 * and getHeight.
	 */
	@Override
	public Dimension getSize()
	{
		return null;
	}

	@Override
	public String getText()
	{
		return "";
	}

	@Override
	public TransitionAction getTransitionTo(Page page, int direction, int speed)
	{
		return null;
	}

	@Override
	public AbstractUndoableIDEdit getUndo()
	{
		return null;
	}

	@Override
	public int getWidth0()
	{
		return getWidth();
	}

	@Override
	public void grabFocus()
	{
	}

	@Override
	public boolean isActionUsed(SiteAction action)
	{
		return false;
	}

	/**
	 * Busy state, media-file use and setMovie are left to subclasses.
	 */
	@Override
	public abstract boolean isBusy();

	@Override
	public boolean isLocked()
	{
		return false;
	}

	@Override
	public boolean isFlippedHorizontal()
	{
		return false;
	}

	@Override
	public boolean isFlippedVertical()
	{
		return false;
	}

	@Override
	public boolean isGrouped()
	{
		return false;
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	@Override
	public boolean isIDInUse(long ID)
	{
		return false;
	}

	@Override
	public abstract boolean isMediaFileInUse(String fileName);

	@Override
	public boolean isRotatable()
	{
		return false;
	}

	@Override
	public void loadMedia(boolean reload) throws MyException
	{
		if (actions != null)
		{
			actions.loadMedia(reload);
		}
	}

	@Override
	public void lock(boolean lockIt)
	{
	}

	@Override
	public void layerActions(Container displayPane) throws MyException
	{
		// Only records the display pane; no action layering happens here.
		ownerPane = displayPane;
	}

	@Override
	public void preloadMedia() throws MyException
	{
		if (actions != null)
		{
			actions.preloadMedia();
		}
	}

	@Override
	public void processContextualMenu(int x, int y)
	{
	}

	@Override
	public void print(Graphics g, PageFormat pf)
	{
	}

	@Override
	public void readObject(InputFrame frame, ZipInput zipFile) throws IOException, MyException
	{
	}

	@Override
	public void remap(long oldID, long newID)
	{
		if (actions != null)
		{
			actions.remap(oldID, newID);
		}
	}

	@Override
	public synchronized void removeYourself(boolean cut) throws MyException
	{
		// Actions are stopped before their components are removed, and flushActions runs only for
		// a cut.
		stopPageActions();

		if (actions != null)
		{
			actions.removeActionComponents(cut);
			if (cut)
			{
				actions.flushActions();
			}
		}
		setVisible(false);
		// The pane removal is skipped when no pane was set. The listener is unregistered and
		// cleared so that the next addYourself builds and registers a fresh one.
		if (ownerPane != null)
		{
			ownerPane.remove(this);
		}
		if (toolChangeListener != null)
		{
			site.removeToolChangeListener(toolChangeListener);
			toolChangeListener = null;
		}
	}

	@Override
	public void setAngle(double angle, boolean start)
	{
	}

	@Override
	public void setHidden(boolean hidden)
	{
	}

	public abstract void setMovie(URL movieURL) throws MyException;

	@Override
	public void setName(String name)
	{
	}

	@Override
	public void setOwnerObject(PageObject ownerObject)
	{
		this.ownerObject = ownerObject;
	}

	@Override
	public void setPane(Container ownerPane)
	{
		this.ownerPane = ownerPane;
	}

	@Override
	public void setShowCaret(boolean showCaret)
	{
	}

	@Override
	public void setText(String text)
	{
	}

	@Override
	public void setZipFile(ZipInput zipFile)
	{
		// Passed to the actions only; this class keeps no zip reference of its own.
		if (actions != null)
		{
			actions.setZipFile(zipFile);
		}
	}

	@Override
	public void showYourself()
	{
		// Tool 1 shows the object and clears hiddenByTool. Any other tool hides it and sets
		// hiddenByTool, so the tool listener can restore it on a later switch to a tool other than
		// 2, subject to its flag test.
		if (site.getTool() == 1)
		{
			hiddenByTool = false;
			setVisible(true);
		} else
		{
			hiddenByTool = true;
			setVisible(false);
		}
		repaint();
	}

	@Override
	public void start() throws MyException
	{

	}

	@Override
	public void startSave(boolean saveWithProject)
	{		
	}

	@Override
	public void stopPageActions() throws MyException
	{
		// Stops both the page and the timed actions of the handler; removeYourself calls this
		// before detaching.
		if (actions != null)
		{
			actions.stopPageActions();
			actions.stopTimedActions();
		}
	}

	@Override
	public void stopScripts()
	{
		if (actions != null)
		{
			actions.stopScripts();
		}
	}

	@Override
	public void stopScrollActions(PageObject object)
	{
	}

	@Override
	public void stopSiteActions() throws MyException
	{		
		if (actions != null)
		{
			actions.stopSiteActions();
		}
	}

	@Override
	public void updateUI()
	{
	}

	@Override
	public void verifyMedia(VerifyMedia verifyMedia)
	{
	}

	/**
	 * Both readObject and writeObject are empty here, so this base writes and reads no data of its
	 * own.
	 */
	@Override
	public void writeObject(RandomAccessOutputStream file, ZipOutput zipFile, File projectFile, boolean dummy, boolean exportCopy) throws IOException,
			MyException
	{
	}
}
