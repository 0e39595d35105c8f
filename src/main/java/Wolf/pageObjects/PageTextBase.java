package Wolf.pageObjects;

import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipInput;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.RotatablePanel;
import Wolf.widgits.TextMetrics;
import Wolf.widgits.TextPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import localization.Local;

/**
* The data side of a text object: its styled text, hyperlinks, frame,
* scroll bar, background, rotation and flips, and how they are read,
* written and copied.  The text pane is the view of a scroll pane, which
* sits in a rotatable panel; that panel is the component placed on the
* page, so the location and size of the object are those of the panel.
*
* @see PageText
*/

public abstract class PageTextBase extends TextPane
{
	/* Use an identifier for serialization.   DO NOT CHANGE THIS VALUE OR IT WILL
	   CAUSE ANY EXISTING SERIALIZED COPIES OF THIS CLASS TO BECOME INVALID. */
	static final private long serialVersionUID = 42L;

	/**
	* The character attribute whose values are the IDs (Long) of the site
	* actions that run when the characters are clicked.
	*/
	public static final Object hyperLink = "hyperLink";

	/**
	* Bits of the stored flags.
	*/
	private static final int flBorder = 0x1;
	private static final int flScrollBar = 0x2;
	private static final int flTransparent = 0x4;
	private static final int flAntialiased = 0x8;
	private static final int flHidden = 0x10;
	private static final int flLocked = 0x20;
	private static final int flFlipH = 0x40;
	private static final int flFlipV = 0x80;
	private static final int flGrouped = 0x100;

	/**
	* Bits of the stored style of a run of characters.
	*/
	private static final int stBold = 0x1;
	private static final int stItalic = 0x2;
	private static final int stUnderline = 0x4;

	//---------- instance variables --------------------------------

	/**
	* The site that the text belongs to.
	*/
	protected SiteBase site;

	/**
	* The pane to which the text is added.
	*/
	protected Container ownerPane;

	/**
	* The page object that contains this text.
	*/
	protected PageObject ownerObject;

	/**
	* Events that belong to the text object. This may be null.
	*/
	protected EventListener actions;

	/**
	* Count of read or paint operations that are in progress.
	*/
	protected int busy = 0;

	/**
	* The name of the object.
	*/
	protected String objectName;

	/**
	* Has this page object been successfully created.
	*/
	protected boolean successfulCreation = true;

	/**
	* The component placed on the page: it rotates and flips the scroll pane.
	*/
	protected RotatablePanel borderPanel;

	/**
	* The scroll pane that shows the text.
	*/
	protected JScrollPane scrollPane;

	/**
	* Dark and light colors of the frame.
	*/
	protected Color borderDark = Color.gray;
	protected Color borderLight = Color.white;

	/**
	* State flags of the object.
	*/
	protected boolean drawBorder = true;
	protected boolean vScroll = false;
	protected boolean transparent = false;
	protected boolean antialiased = true;
	protected boolean hidden = false;
	protected boolean locked = false;
	protected boolean grouped = false;
	protected boolean flipH = false;
	protected boolean flipV = false;

	/**
	* 1: the text can be changed while the project is played; 2: only in the
	* authoring program; 3: never typed into.
	*/
	protected int readFlags = 1;

	/**
	* Undoable edits are only added while this count is below zero. Blocking
	* increments it and allowing decrements it.
	*/
	private int undoCount = 0;

	/**
	* Set once the components exist, so the overridden setters called while
	* the text pane is constructed change nothing else.
	*/
	private boolean ready = false;


	/**
	* Builds the text, the scroll pane around it and the panel that holds it.
	*/
	public PageTextBase(SiteBase site, Container pane, PageObject ownerObject)
	{
		super();
		this.site = site;
		this.ownerPane = pane;
		this.ownerObject = ownerObject;

		scrollPane = new JScrollPane()
		{
			/**
			* While the text is rotated or flipped, the scroll pane and the text leave their
			* mouse events to the panel, which passes them on in the text's coordinates.
			*/
			public boolean contains(int x, int y)
			{
				return (!(ready && isTransformed()) && super.contains(x, y));
			}
		};
		scrollPane.setViewport(new TextViewport());
		scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		scrollPane.setViewportView(this);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		// The panel sizes the scroll pane without a layout, so it is laid out again here.
		scrollPane.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
				{ scrollPane.validate(); }
		});
		borderPanel = new RotatablePanel(scrollPane);

		addUndoableEditListener(new UndoableEditListener()
		{
			public void undoableEditHappened(UndoableEditEvent e)
				{ textEdited(e.getEdit()); }
		});

		ready = true;
		updateBorder();
		updateOpacity();
	}


	/**
	* Add an undo object to the undo queue to save the current state of the text.
	*/
	public void addUndo()
	{
		addUndo(null);
	}


	/**
	* Add an undo object to the undo queue. Nothing is added while undoing is blocked.
	*/
	public void addUndo(AbstractUndoableIDEdit addUndo)
	{
		if (this.undoCount < 0)
		{
			if (addUndo == null)
				addUndo = new Undo(this, this.site);
			site.addEdit(addUndo);
		}
	}


	/**
	* Enable undoing of user actions and typing.
	*/
	public void allowUndo()
	{
		if (this.undoCount >= 0)
			this.undoCount--;
		super.allowUndo();
	}


	/**
	* Block undoing of user actions and typing until allowUndo is called.
	*/
	public void blockUndo()
	{
		this.undoCount++;
		super.blockUndo();
	}


	/**
	* Apply character attributes to the selection, or to the whole text when
	* the text is changed as an object.
	*/
	protected void applyCharacterAttributes(AttributeSet attr)
	{
		if (applyToAll())
			setCharacterAttributes(0, getLength(), attr, true);
		else
			setCharacterAttributes(attr, true);
	}


	/**
	* Style changes go to the whole text unless it is typed into with the
	* browse tool.
	*/
	protected boolean applyToAll()
	{
		return !isPreview() && site.getTool() != 1;
	}


	/**
	* When a text is rotated or flipped, its scroll bar cannot work and it can
	* no longer be scrolled, so the scroll bar is hidden and the text shown
	* from its top; both come back when it is straightened.
	*/
	public void checkForRotateErrors()
	{
		boolean transformed = isTransformed();
		scrollPane.setVerticalScrollBarPolicy(this.vScroll && !transformed
			? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
			: ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.validate();
		if (transformed)
			getViewport().setViewPosition(new Point(0, 0));
		updateOpacity();
		borderPanel.repaint();
	}


	/**
	* Copy the text, its styles, links and options to the scrap.
	*/
	public void copyObject(StringBuffer o, Vector files)
		throws MyException
	{
		ScrapOutputFrame f = new ScrapOutputFrame(o, getFrameID());
		ScrapOutputFrame workFrame;

		workFrame = new ScrapOutputFrame(o, "bkcl");
		workFrame.writeColor(getBackground());
		workFrame.close();

		workFrame = new ScrapOutputFrame(o, "fgcl");
		workFrame.writeColor(getForeground());
		workFrame.close();

		workFrame = new ScrapOutputFrame(o, "font");
		workFrame.writeFont(getFont());
		workFrame.close();

		if (this.actions != null)
			this.actions.copyObject(o, files);

		workFrame = new ScrapOutputFrame(o, "angl");
		workFrame.writeDouble(getAngle());
		workFrame.close();

		workFrame = new ScrapOutputFrame(o, "flgs");
		workFrame.writeInt(getFlags());
		workFrame.close();

		workFrame = new ScrapOutputFrame(o, "rdfl");
		workFrame.writeInt(this.readFlags);
		workFrame.close();

		workFrame = new ScrapOutputFrame(o, "text");
		workFrame.writeString(getText(0, getLength()));
		workFrame.close();

		Run[] runs = getRuns();
		for (int i = 0; i < runs.length; i++)
		{
			workFrame = new ScrapOutputFrame(o, "run ");
			workFrame.writeInt(runs[i].start);
			workFrame.writeString(runs[i].family);
			workFrame.writeInt(runs[i].size);
			workFrame.writeInt(runs[i].style);
			workFrame.writeColor(runs[i].color);
			workFrame.writeInt(runs[i].alignment);
			workFrame.writeLong(runs[i].link);
			workFrame.close();
		}

		/* The actions of the links travel with the scrap under their old IDs. */
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
		{
			SiteAction link = (SiteAction)links.elementAt(i);
			workFrame = new ScrapOutputFrame(o, "hlnk");
			ScrapOutputFrame idFrame = new ScrapOutputFrame(o, "id  ");
			idFrame.writeLong(link.getID());
			idFrame.close();
			link.copyObject(o, files);
			workFrame.close();
		}

		f.close();
	}


	/**
	* An operation has completed. We decrement the busy count and then notify
	* threads that are waiting for us to complete.
	*/
	synchronized protected void decrementBusy()
	{
		this.busy--;
		notifyAll();
	}


	/**
	* Return the component of the object which is placed on the page.
	*/
	public JComponent getBorderComponent()
	{
		return (this.borderPanel);
	}


	/**
	* Return the rotation angle.
	*/
	public double getAngle()
	{
		return (this.borderPanel.getAngle());
	}


	/**
	* Return the stored form of the state flags.
	*/
	private int getFlags()
	{
		int flags = 0;
		if (this.drawBorder)
			flags |= flBorder;
		if (this.vScroll)
			flags |= flScrollBar;
		if (this.transparent)
			flags |= flTransparent;
		if (this.antialiased)
			flags |= flAntialiased;
		if (this.hidden)
			flags |= flHidden;
		if (this.locked)
			flags |= flLocked;
		if (this.flipH)
			flags |= flFlipH;
		if (this.flipV)
			flags |= flFlipV;
		if (this.grouped)
			flags |= flGrouped;
		return (flags);
	}


	/**
	* Return the four ASCII character frame ID of text objects.
	*/
	public static String getFrameID()
	{
		return "ptxt";
	}


	/**
	* This method returns the height of the object before it was rotated.
	*/
	public int getHeight0()
	{
		return (this.borderPanel.getHeight0());
	}


	/**
	* Return the site actions of the links in the text, each once.
	*/
	protected Vector getLinkActions()
	{
		Vector links = new Vector();
		Vector ids = new Vector();
		for (int i = 0; i < getNumMetrics(); i++)
		{
			long id = getMetric(i).hyperLinkID;
			if (id != 0 && !ids.contains(new Long(id)))
			{
				ids.addElement(new Long(id));
				SiteAction link = this.site.findAction(new Long(id));
				if (link != null)
					links.addElement(link);
			}
		}
		return (links);
	}


	/**
	* Return the dark border color of the frame.
	*/
	public Color getBorderDark()
	{
		return (this.borderDark);
	}


	/**
	* Return the light border color of the frame.
	*/
	public Color getBorderLight()
	{
		return (this.borderLight);
	}


	/**
	* Is a frame drawn around the text?
	*/
	public boolean getDrawBorder()
	{
		return (this.drawBorder);
	}


	/**
	* Return the read flags: 1 the text can be changed while the project is
	* played, 2 only in the authoring program, 3 never.
	*/
	public int getReadFlags()
	{
		return (this.readFlags);
	}


	/**
	* Can the text not be typed into now?
	*/
	public boolean getReadOnly()
	{
		switch (this.readFlags)
		{
		case 1:
			return (false);
		case 2:
			return (Platform.isPlayer());
		default:
			return (true);
		}
	}


	/**
	* Return the offset of the rotated panel from the unrotated position.
	*/
	public Point getRotationOffset()
	{
		return (this.borderPanel.getRotationOffset());
	}


	/**
	* Return the size of the panel while the text is rotated.
	*/
	public int getRotationSize()
	{
		return (this.borderPanel.getRotationSize());
	}


	/**
	* Return the runs of characters that share one style, in text order.
	*/
	protected Run[] getRuns()
	{
		Vector found = new Vector();
		for (int i = 0; i < getNumMetrics(); i++)
		{
			TextMetrics metric = getMetric(i);
			// Empty runs left by editing are skipped; an empty text keeps its first, whose style
			// new text takes.
			if (metric.end <= metric.start && (getLength() > 0 || i > 0))
				continue;
			Run run = new Run();
			run.start = metric.start;
			run.end = metric.end;
			run.alignment = metric.alignment;
			run.link = metric.hyperLinkID;
			if (getLength() == 0)
			{
				// What will be typed into an empty text takes the font and color of the object.
				run.family = getFont().getName();
				run.size = getFont().getSize();
				run.style = (getFont().isBold() ? stBold : 0) | (getFont().isItalic() ? stItalic : 0);
				run.color = getForeground();
			}
			else
			{
				run.family = (metric.font != null) ? metric.font.getName() : getFont().getName();
				run.size = metric.size;
				if (metric.bold)
					run.style |= stBold;
				if (metric.italic)
					run.style |= stItalic;
				if (metric.underline)
					run.style |= stUnderline;
				run.color = (metric.color != null) ? metric.color : getForeground();
			}
			found.addElement(run);
		}
		Run[] runs = new Run[found.size()];
		found.copyInto(runs);
		return (runs);
	}


	/**
	* Return the viewport that scrolls the text.
	*/
	public JViewport getViewport()
	{
		return (this.scrollPane.getViewport());
	}


	/**
	* Is the vertical scroll bar shown?
	*/
	public boolean getVScrollPolicy()
	{
		return (this.vScroll);
	}


	/**
	* This method returns the width of the object before it was rotated.
	*/
	public int getWidth0()
	{
		return (this.borderPanel.getWidth0());
	}


	/**
	* Is the text drawn with smooth edges?
	*/
	public boolean isAntialiased()
	{
		return (this.antialiased);
	}


	/**
	* Is the object or one of its actions busy?
	*/
	synchronized public boolean isBusy()
	{
		if (this.busy > 0)
			return (true);
		if (this.actions != null && this.actions.isBusy())
			return (true);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			if (((SiteAction)links.elementAt(i)).isBusy())
				return (true);
		return (false);
	}


	public boolean isFlippedHorizontal()
	{
		return (this.flipH);
	}


	public boolean isFlippedVertical()
	{
		return (this.flipV);
	}


	public boolean isGrouped()
	{
		return (this.grouped);
	}


	public boolean isHidden()
	{
		return (this.hidden);
	}


	public boolean isLocked()
	{
		return (this.locked);
	}


	/**
	* Is this a preview of a text rather than an object of a page?
	*/
	protected boolean isPreview()
	{
		return (false);
	}


	/**
	* Does the page show through the text?
	*/
	public boolean isTransparentBackground()
	{
		return (this.transparent);
	}


	/**
	* Is the text rotated or flipped?
	*/
	protected boolean isTransformed()
	{
		return (this.borderPanel.getAngle() != 0 || this.flipH || this.flipV);
	}


	/**
	* Map a point of the page panel, as it is seen, to the text.
	*/
	protected Point borderToView(Point p)
	{
		double x = p.x;
		double y = p.y;
		double angle = this.borderPanel.getAngle();
		if (angle != 0)
		{
			// The panel draws the text rotated by -angle about its center.
			Point o = this.borderPanel.getRotationOffset();
			double cx = o.x + this.borderPanel.getWidth0() / 2.0;
			double cy = o.y + this.borderPanel.getHeight0() / 2.0;
			double dx = x - cx;
			double dy = y - cy;
			x = cx + dx * Math.cos(angle) - dy * Math.sin(angle);
			y = cy + dx * Math.sin(angle) + dy * Math.cos(angle);
		}
		if (this.flipH)
			x = this.borderPanel.getWidth() - x;
		if (this.flipV)
			y = this.borderPanel.getHeight() - y;
		return (SwingUtilities.convertPoint(this.borderPanel, new Point((int)Math.round(x), (int)Math.round(y)), this));
	}


	/**
	* Map a point of the text to the page panel, as it is seen.
	*/
	protected Point viewToBorder(Point p)
	{
		Point q = SwingUtilities.convertPoint(this, p, this.borderPanel);
		double x = q.x;
		double y = q.y;
		if (this.flipH)
			x = this.borderPanel.getWidth() - x;
		if (this.flipV)
			y = this.borderPanel.getHeight() - y;
		double angle = this.borderPanel.getAngle();
		if (angle != 0)
		{
			Point o = this.borderPanel.getRotationOffset();
			double cx = o.x + this.borderPanel.getWidth0() / 2.0;
			double cy = o.y + this.borderPanel.getHeight0() / 2.0;
			double dx = x - cx;
			double dy = y - cy;
			x = cx + dx * Math.cos(angle) + dy * Math.sin(angle);
			y = cy - dx * Math.sin(angle) + dy * Math.cos(angle);
		}
		return (new Point((int)Math.round(x), (int)Math.round(y)));
	}


	/**
	* Draw the text with or without smooth edges.
	*/
	protected void paintComponent(Graphics g)
	{
		Platform.setAntialiasedText(g, this.antialiased);
		super.paintComponent(g);
	}


	/**
	* Paste the text, its styles, links and options from the scrap. The
	* actions of the links are pasted under new IDs.
	*/
	public boolean pasteObject(ScrapInputFrame newObject)
		throws MyException
	{
		try
		{
			blockUndo();
			setEditable(true);

			Color color = newObject.getColor("fgcl");
			if (color != null)
				setComponentForeground(color);

			Font font = newObject.getFont("font");
			if (font != null)
				setComponentFont(font);

			ScrapInputFrame workFrame = newObject.findFrame(EventListener.getFrameID());
			if (workFrame != null)
			{
				this.actions = new EventListener(SiteAction.PAGE_OBJECT, this.site, this.ownerObject.getPage(), this.ownerObject, null,
					this.ownerPane, false);
				this.actions.pasteObject(workFrame);
			}
			if (this.actions == null || this.actions.getActions() == null)
				this.actions = new EventListener(SiteAction.PAGE_OBJECT, this.site, this.ownerObject.getPage(), this.ownerObject, null,
					this.ownerPane, true);

			/* The link actions get new IDs, so the runs are mapped to them. */
			Hashtable newIDs = new Hashtable();
			for (int i = 0; (workFrame = newObject.findFrame("hlnk", i)) != null; i++)
			{
				Long oldID = workFrame.getLong("id  ");
				ScrapInputFrame actionFrame = workFrame.findFrame(SiteAction.getFrameID());
				if (oldID != null && actionFrame != null)
				{
					SiteAction link = new SiteAction(this.site, false);
					if (link.pasteObject(actionFrame))
					{
						link.remap(this.ownerObject.getOldID(), this.ownerObject.getID());
						newIDs.put(oldID, new Long(link.getID()));
					}
				}
			}

			String text = newObject.getString("text");
			Vector runs = new Vector();
			for (int i = 0; (workFrame = newObject.findFrame("run ", i)) != null; i++)
			{
				Run run = new Run();
				run.start = workFrame.readInt();
				run.family = workFrame.readString();
				run.size = workFrame.readInt();
				run.style = workFrame.readInt();
				run.color = workFrame.readColor();
				run.alignment = workFrame.readInt();
				Long newID = (Long)newIDs.get(new Long(workFrame.readLong()));
				run.link = (newID != null) ? newID.longValue() : 0;
				runs.addElement(run);
			}
			setStyledText(text, runs);

			Integer i = newObject.getInt("rdfl");
			if (i != null)
				this.readFlags = i.intValue();

			i = newObject.getInt("flgs");
			if (i != null)
				setFlags(i.intValue());

			color = newObject.getColor("bkcl");
			if (color != null)
				setBackgroundColor(color);

			Double d = newObject.getDouble("angl");
			if (d != null)
				this.borderPanel.setAngle(d.doubleValue());
			checkForRotateErrors();
		}
		finally
		{
			setEditable(!getReadOnly());
			allowUndo();
		}
		return (true);
	}


	/**
	* Events the rotatable panel passes on while the text is rotated or
	* flipped. The panel has removed its rotation offset and, when rotated,
	* added the scroll position; the event is handled as one on the text.
	*/
	public void processMouseEventE(MouseEvent e)
	{
		MouseEvent te = toViewEvent(e);
		processMouseEvent(te);
		if (te.isConsumed())
			e.consume();
	}


	/**
	* Motion events the rotatable panel passes on while the text is rotated or
	* flipped.
	*/
	public void processMouseMotionEventE(MouseEvent e)
	{
		MouseEvent te = toViewEvent(e);
		processMouseMotionEvent(te);
		if (te.isConsumed())
			e.consume();
	}


	/**
	* Read the text, its styles, links and options.
	*/
	public void readObject(InputFrame newObject, ZipInput zipInput)
		throws IOException, MyException
	{
		synchronized (this)
		{
			this.busy++;
		}

		try
		{
			blockUndo();
			setEditable(true);

			Color color = newObject.getColor("fgcl");
			if (color != null)
				setComponentForeground(color);

			Font font = newObject.getFont("font");
			if (font != null)
				setComponentFont(font);

			/* A text read from a project always gets actions. */
			InputFrame workFrame = newObject.findFrame(EventListener.getFrameID());
			if (workFrame != null)
			{
				this.actions = new EventListener(SiteAction.PAGE_OBJECT, this.site, this.ownerObject.getPage(), this.ownerObject, null,
					this.ownerPane, false);
				this.actions.readObject(workFrame, zipInput);
			}
			else
				this.actions = new EventListener(SiteAction.PAGE_OBJECT, this.site, this.ownerObject.getPage(), this.ownerObject, null,
					this.ownerPane, true);

			String text = newObject.getString("text");
			Vector runs = new Vector();
			for (int i = 0; (workFrame = newObject.findFrame("run ", i)) != null; i++)
			{
				Run run = new Run();
				run.start = workFrame.readInt().intValue();
				run.family = workFrame.readString();
				run.size = workFrame.readInt().intValue();
				run.style = workFrame.readInt().intValue();
				run.color = workFrame.readColor();
				run.alignment = workFrame.readInt().intValue();
				run.link = workFrame.readLong().longValue();
				runs.addElement(run);
			}
			setStyledText(text, runs);

			Integer i = newObject.getInt("rdfl");
			if (i != null)
				this.readFlags = i.intValue();

			i = newObject.getInt("flgs");
			if (i != null)
				setFlags(i.intValue());

			color = newObject.getColor("bkcl");
			if (color != null)
				setBackgroundColor(color);

			Double d = newObject.getDouble("angl");
			if (d != null)
				this.borderPanel.setAngle(d.doubleValue());
			checkForRotateErrors();
		}
		finally
		{
			setEditable(!getReadOnly());
			allowUndo();
			decrementBusy();
		}
	}


	/**
	* Repaint through the panel while the text is rotated or flipped, since
	* only the panel knows where the text is drawn.
	*/
	public void repaint(long tm, int x, int y, int width, int height)
	{
		if (this.ready && isTransformed())
			this.borderPanel.repaint();
		else
			super.repaint(tm, x, y, width, height);
	}


	/**
	* Replace and initialize the actions of the text.
	*/
	public void setActions(EventListener newActions)
		throws MyException
	{
		addUndo();
		if (this.actions != newActions)
		{
			if (this.actions != null)
			{
				this.actions.removeActionComponents(true);
				this.actions.removeMouseListener(this.ownerObject, null);
				site.removeAction(this.actions.getActions().getID());
			}

			this.actions = newActions;

			if (this.actions != null)
			{
				if (this.ownerPane != null)
					this.actions.initActions(this.ownerPane);
				this.actions.addMouseListener(SiteAction.PAGE_OBJECT, this.ownerObject, this.ownerObject.getPage(), null);
				site.addAction(this.actions.getActions());
			}
		}
	}


	/**
	* Set the rotation angle.
	*/
	public void setAngle(double angle, boolean undo)
	{
		if (undo)
			addUndo();
		this.borderPanel.setAngle(angle);
		checkForRotateErrors();
		site.setDirty(true);
	}


	/**
	* Should the text be drawn with smooth edges?
	*/
	public void setAntialiasedText(boolean antialiased)
	{
		if (antialiased != this.antialiased)
		{
			addUndo();
			this.antialiased = antialiased;
			repaint();
		}
	}


	/**
	* Set the background color of the text. The frame colors follow it.
	*/
	public void setBackground(Color c)
	{
		if (!this.ready)
		{
			super.setBackground(c);
			return;
		}
		addUndo();
		setBackgroundColor(c);
	}


	/**
	* Set the background color without recording an undo.
	*/
	private void setBackgroundColor(Color c)
	{
		Color opaque = new Color(c.getRed(), c.getGreen(), c.getBlue());
		this.borderDark = opaque.darker();
		this.borderLight = opaque.brighter();
		// A transparent text keeps its color but lets the page show through.
		if (this.transparent)
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 0);
		else
			c = opaque;
		super.setBackground(c);
		getViewport().setBackground(c);
		updateBorder();
		repaint();
	}


	/**
	* Set the dark color of the frame.
	*/
	public void setBorderDark(Color c)
	{
		this.borderDark = c;
		updateBorder();
	}


	/**
	* Set the light color of the frame.
	*/
	public void setBorderLight(Color c)
	{
		this.borderLight = c;
		updateBorder();
	}


	/**
	* Set the font of the component, which new text takes, without changing
	* the text.
	*/
	protected void setComponentFont(Font font)
	{
		super.setFont(font);
	}


	/**
	* Set the color of the component, which new text takes, without changing
	* the text.
	*/
	protected void setComponentForeground(Color c)
	{
		super.setForeground(c);
	}


	/**
	* Should a frame be drawn around the text?
	*/
	public void setDrawBorder(boolean drawBorder)
	{
		if (drawBorder != this.drawBorder)
		{
			addUndo();
			this.drawBorder = drawBorder;
			updateBorder();
		}
	}


	/**
	* Set the state flags from their stored form.
	*/
	private void setFlags(int flags)
	{
		this.drawBorder = (flags & flBorder) != 0;
		this.vScroll = (flags & flScrollBar) != 0;
		this.transparent = (flags & flTransparent) != 0;
		this.antialiased = (flags & flAntialiased) != 0;
		this.hidden = (flags & flHidden) != 0;
		this.locked = (flags & flLocked) != 0;
		this.grouped = (flags & flGrouped) != 0;
		this.flipH = (flags & flFlipH) != 0;
		this.flipV = (flags & flFlipV) != 0;
		this.borderPanel.setFlipHorizontal(this.flipH);
		this.borderPanel.setFlipVertical(this.flipV);
		updateBorder();
	}


	/**
	* Set the font of the selection, or of the whole text when it is changed
	* as an object; new text takes it too.
	*/
	public void setFont(Font font)
	{
		super.setFont(font);
		if (this.ready && font != null)
		{
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attr, font.getName());
			StyleConstants.setFontSize(attr, font.getSize());
			StyleConstants.setBold(attr, font.isBold());
			StyleConstants.setItalic(attr, font.isItalic());
			applyCharacterAttributes(attr);
		}
	}


	/**
	* Set the color of the selection, or of the whole text when it is changed
	* as an object; new text takes it too.
	*/
	public void setForeground(Color c)
	{
		super.setForeground(c);
		if (this.ready && c != null)
		{
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setForeground(attr, c);
			applyCharacterAttributes(attr);
		}
	}


	/**
	* The object is placed on the page by its panel, so its location is the
	* panel's.
	*/
	public void setLocation(int x, int y)
	{
		this.borderPanel.setLocation(x, y);
	}


	/**
	* Set the read flags and record an undo.
	*/
	public void setReadFlags(int flags)
	{
		setReadFlags(flags, true);
	}


	/**
	* Set the read flags.
	*
	* @param flags 1 the text can be changed while the project is played, 2
	*	only in the authoring program, 3 never.
	* @param undo Should an undo be recorded?
	*/
	public void setReadFlags(int flags, boolean undo)
	{
		if (undo && flags != this.readFlags)
			addUndo();
		this.readFlags = flags;
		setEditable(!getReadOnly());
	}


	/**
	* The object is sized by its panel; width and height are the unrotated size.
	*/
	public void setSize(int width, int height)
	{
		this.borderPanel.setSize(width, height);
		this.scrollPane.validate();
	}


	/**
	* The viewport sizes the text itself; this leaves the object alone.
	*/
	public void setSize(Dimension d)
	{
		setBounds(getX(), getY(), d.width, d.height);
	}


	/**
	* Replace the text and give its runs their styles.
	*/
	private void setStyledText(String text, Vector runs)
	{
		if (text == null)
			text = "";
		selectAll();
		replaceSelection(text, false);
		for (int i = 0; i < runs.size(); i++)
		{
			Run run = (Run)runs.elementAt(i);
			int end = (i + 1 < runs.size()) ? ((Run)runs.elementAt(i + 1)).start : text.length();
			setCharacterAttributes(run.start, Math.max(0, end - run.start), run.getAttributes(), false);
			if (end > run.start)
				setParagraphAttributes(run.start, end - run.start, run.getParagraphAttributes(), false);
		}
		select(0, 0);
	}


	/**
	* Should the page show through the text?
	*/
	public void setTransparentBackground(boolean transparent)
	{
		if (transparent != this.transparent)
		{
			addUndo();
			this.transparent = transparent;
			setBackgroundColor(getBackground());
			updateOpacity();
		}
	}


	/**
	* Move the text in its viewport.
	*/
	void setViewLocation(int x, int y)
	{
		super.setLocation(x, y);
	}


	/**
	* Show or hide the vertical scroll bar.
	*/
	public void setVScrollPolicy(boolean vScroll)
	{
		if (vScroll != this.vScroll)
		{
			addUndo();
			this.vScroll = vScroll;
			checkForRotateErrors();
		}
	}


	/**
	* A text edit is recorded on the site unless undoing is blocked.
	*/
	private void textEdited(UndoableEdit edit)
	{
		if (this.undoCount < 0)
		{
			site.addEdit(new TextEdit(edit));
			site.setDirty(true);
			site.notifyPageChangeListeners();
		}
	}


	/**
	* Make an event of the rotatable panel into one on the text.
	*/
	private MouseEvent toViewEvent(MouseEvent e)
	{
		Point p = e.getPoint();
		if (this.borderPanel.getAngle() != 0)
		{
			// Undo what the panel did to the point, to get the point as seen.
			Point o = this.borderPanel.getRotationOffset();
			p.translate(o.x, o.y - getViewport().getViewPosition().y);
		}
		p = borderToView(p);
		return (new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y, e.getClickCount(),
			e.isPopupTrigger(), e.getButton()));
	}


	/**
	* Draw the frame with the frame colors, or no frame.
	*/
	protected void updateBorder()
	{
		if (this.drawBorder)
			this.scrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(this.borderDark), BorderFactory.createLineBorder(this.borderLight)));
		else
			this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
		this.scrollPane.repaint();
	}


	/**
	* The text and its scroll pane are opaque unless the page shows through
	* or they are drawn rotated or flipped by the panel.
	*/
	protected void updateOpacity()
	{
		boolean opaque = !this.transparent && !isTransformed();
		setOpaque(opaque);
		getViewport().setOpaque(opaque);
		this.scrollPane.setOpaque(opaque);
		this.borderPanel.setOpaque(!this.transparent && this.borderPanel.getAngle() == 0);
	}


	/**
	* Write the text, its styles, links and options.
	*/
	public void writeObject(RandomAccessOutputStream outputStream,
		ZipOutput zipOutput,
		File project,
		boolean copyMedia,
		boolean export)
		throws IOException, MyException
	{
		Session.log(10, true, true, "  Enter PageTextBase.writeObject");
		OutputFrame newObject = new OutputFrame(outputStream, getFrameID());
		OutputFrame workFrame;

		workFrame = new OutputFrame(outputStream, "bkcl");
		workFrame.writeColor(getBackground());
		workFrame.close();

		workFrame = new OutputFrame(outputStream, "fgcl");
		workFrame.writeColor(getForeground());
		workFrame.close();

		workFrame = new OutputFrame(outputStream, "font");
		workFrame.writeFont(getFont());
		workFrame.close();

		if (this.actions != null)
			this.actions.writeObject(outputStream, zipOutput, project, copyMedia, export);

		workFrame = new OutputFrame(outputStream, "angl");
		outputStream.writeDouble(getAngle());
		workFrame.close();

		workFrame = new OutputFrame(outputStream, "flgs");
		outputStream.writeInt(getFlags());
		workFrame.close();

		workFrame = new OutputFrame(outputStream, "rdfl");
		outputStream.writeInt(this.readFlags);
		workFrame.close();

		workFrame = new OutputFrame(outputStream, "text");
		workFrame.writeString(getText(0, getLength()));
		workFrame.close();

		/* The actions of the links are written by the site, which finds them in use here. */
		Run[] runs = getRuns();
		for (int i = 0; i < runs.length; i++)
		{
			workFrame = new OutputFrame(outputStream, "run ");
			outputStream.writeInt(runs[i].start);
			workFrame.writeString(runs[i].family);
			outputStream.writeInt(runs[i].size);
			outputStream.writeInt(runs[i].style);
			workFrame.writeColor(runs[i].color);
			outputStream.writeInt(runs[i].alignment);
			outputStream.writeLong(runs[i].link);
			workFrame.close();
		}

		newObject.close();
		Session.log(10, true, true, "  Exit PageTextBase.writeObject");
	}


	/**
	* A run of characters that share one style.
	*/
	protected static class Run
	{
		int start;

		int end;

		String family;

		int size;

		int style;

		Color color;

		int alignment;

		long link;

		/**
		* Return the character attributes of the run.
		*/
		AttributeSet getAttributes()
		{
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attr, Utils.mapFont(family));
			StyleConstants.setFontSize(attr, size);
			StyleConstants.setBold(attr, (style & stBold) != 0);
			StyleConstants.setItalic(attr, (style & stItalic) != 0);
			StyleConstants.setUnderline(attr, (style & stUnderline) != 0);
			StyleConstants.setForeground(attr, color);
			attr.addAttribute(hyperLink, new Long(link));
			return (attr);
		}

		/**
		* Return the paragraph attributes of the run.
		*/
		AttributeSet getParagraphAttributes()
		{
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setAlignment(attr, alignment);
			return (attr);
		}
	}


	/**
	* Text changes recorded on the site under the name of text changes.
	*/
	protected static class TextEdit extends AbstractUndoableEdit
	{
		private static final long serialVersionUID = 42L;

		private UndoableEdit edit;

		public TextEdit(UndoableEdit edit)
		{
			this.edit = edit;
		}

		/**
		* Typing joins the previous text change where the text can join it.
		*/
		public boolean addEdit(UndoableEdit anEdit)
		{
			if (anEdit instanceof TextEdit)
				return (this.edit.addEdit(((TextEdit)anEdit).edit));
			return (false);
		}

		public void die()
		{
			this.edit.die();
			super.die();
		}

		public String getPresentationName()
		{
			return Local.get("undoText");
		}

		public boolean isSignificant()
		{
			return (this.edit.isSignificant());
		}

		public void redo() throws CannotRedoException
		{
			super.redo();
			this.edit.redo();
		}

		public void undo() throws CannotUndoException
		{
			super.undo();
			this.edit.undo();
		}
	}


	/**
	* The state of a text object that an undo exchanges.
	*/
	private static class State
	{
		private EventListener actions;
		private Color background;
		private Color borderDark, borderLight;
		private Color foreground;
		private Font font;
		private Object metrics;
		private double angle;
		private int x, y, width0, height0;
		private int flags;
		private int readFlags;
		private String name;

		State(PageTextBase owner)
		{
			actions = (owner.actions == null) ? null : (EventListener)owner.actions.clone();
			background = owner.getBackground();
			borderDark = owner.borderDark;
			borderLight = owner.borderLight;
			foreground = owner.getForeground();
			font = owner.getFont();
			metrics = owner.getFontUndoMetrics();
			angle = owner.getAngle();
			x = owner.borderPanel.getX();
			y = owner.borderPanel.getY();
			width0 = owner.getWidth0();
			height0 = owner.getHeight0();
			flags = owner.getFlags();
			readFlags = owner.readFlags;
			name = owner.objectName;
		}

		/**
		* Put this state into the text.
		*/
		void apply(PageTextBase owner)
			throws MyException
		{
			owner.setEditable(true);
			owner.setFlags(flags);
			owner.setBackgroundColor(background);
			owner.borderDark = borderDark;
			owner.borderLight = borderLight;
			owner.updateBorder();
			owner.setComponentForeground(foreground);
			owner.setComponentFont(font);
			owner.undoFontMetricChanges(metrics);
			owner.setActions(actions);
			owner.borderPanel.setAngle(angle);
			owner.borderPanel.setSize(width0, height0);
			owner.borderPanel.setLocation(x, y);
			owner.scrollPane.validate();
			owner.readFlags = readFlags;
			owner.objectName = name;
			owner.setEditable(!owner.getReadOnly());
			owner.checkForRotateErrors();
		}
	}


	/**
	* This class provides an undo capability for the options, position, size,
	* rotation and styles of a text object.
	*/
	protected static class Undo extends AbstractUndoableIDEdit
	{
		private static final long serialVersionUID = 42L;

		private PageTextBase owner;

		private State state;

		public Undo(PageTextBase owner, SiteBase site)
		{
			super(site);
			this.owner = owner;
			this.state = new State(owner);
		}

		public boolean actionUsed(SiteAction action)
		{
			if (this.state.actions != null && this.state.actions.isActionUsed(action))
				return (true);
			return (this.owner.isActionUsed(action));
		}

		/**
		* Exchange the saved state with the current state of the text.
		*/
		public void exchangeState()
			throws MyException
		{
			try
			{
				this.owner.blockUndo();
				State current = new State(this.owner);
				this.state.apply(this.owner);
				this.state = current;
				this.owner.showYourself();
				if (site.getTool() == 2 && this.owner.ownerObject != null)
					site.select(this.owner.ownerObject, false);
			}
			finally
			{
				this.owner.allowUndo();
			}
			super.exchangeState();
		}

		public String getPresentationName()
		{
			return Local.get("undoText");
		}

		public boolean idInUse(long id)
		{
			if (this.state.actions != null && this.state.actions.isIDInUse(id))
				return (true);
			return (this.owner.isIDInUse(id));
		}

		public void redo()
		{
			try
			{
				Session.log(10, true, true, "  Redo PageTextBase.Undo.redo");
				exchangeState();
			}
			catch (MyException me)
			{
				me.reportError(site.getSitePane());
			}
			super.redo();
		}

		public void undo()
		{
			try
			{
				Session.log(10, true, true, "  Undo PageTextBase.Undo.undo");
				exchangeState();
			}
			catch (MyException me)
			{
				me.reportError(site.getSitePane());
			}
			super.undo();
		}
	}


	/**
	* A viewport that moves the text without going through its setLocation,
	* which places the whole object.
	*/
	private static class TextViewport extends JViewport
	{
		private static final long serialVersionUID = 42L;

		public void setViewPosition(Point p)
		{
			Component view = getView();
			if (view instanceof PageTextBase)
			{
				if (view.getX() != -p.x || view.getY() != -p.y)
				{
					((PageTextBase)view).setViewLocation(-p.x, -p.y);
					revalidate();
					fireStateChanged();
				}
			}
			else
				super.setViewPosition(p);
		}
	}

	//---------- members each text object provides --------------------------------

	public abstract boolean isActionUsed(SiteAction action);

	public abstract boolean isIDInUse(long id);

	public abstract void showYourself();
}
