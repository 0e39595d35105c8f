/*
 * Drives a page button in both editing and browsing: it picks the mouse cursor, routes mouse
 * events according to the site's current tool, runs the options and action dialogs, builds a
 * contextual menu, and converts a HyperStudio button record into this object. The tool listener is
 * registered when the button is added to a pane and removed in removeYourself, so the hidden flag
 * takes effect only under tool 1. Under tool 2, a press, any drags and the release share the
 * fields command, undo, mouseDragged and warned. Together they make one DragEditor operation and
 * at most one undo entry. Under the paint and create tools, events are shifted into page
 * coordinates and handed to the visible page's background component.
 */
package Wolf.pageObjects;

import Paint.PaintImage;

import Wolf.WolfBase;
import Wolf.actions.MovieActionEditor;
import Wolf.actions.SoundActionEditor;
import Wolf.actions.TimerActionEditor;
import Wolf.io.hyperStudio.HSAnimItem;
import Wolf.io.hyperStudio.HSBtnNewRgn;
import Wolf.io.hyperStudio.HSConnStk;
import Wolf.io.hyperStudio.HSConnURL;
import Wolf.io.hyperStudio.HSIconBlob;
import Wolf.io.hyperStudio.HSInputStream;
import Wolf.io.hyperStudio.HSNBAItem;
import Wolf.io.hyperStudio.HSPalette;
import Wolf.io.hyperStudio.HSQTDiskItem;
import Wolf.io.hyperStudio.HSScriptItem;
import Wolf.io.hyperStudio.HSSkipItem;
import Wolf.io.hyperStudio.HSSoundDiskItem;
import Wolf.io.hyperStudio.HSSoundItem;
import Wolf.scraps.ChecksumException;
import Wolf.scraps.ScrapInputFrame;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.MovieComponent;
import Wolf.widgits.Region;

import BriteRia.ActionEditor;
import BriteRia.ButtonOptions;
import BriteRia.Rotate;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoableEdit;

import localization.Local;

/**
* The runtime and development representation of a button.
*
*/

public class PageButton extends PageButtonBase
{
	/* Use an identifier for serialization.   DO NOT CHANGE THIS VALUE OR IT WILL
	   CAUSE ANY EXISTING SERIALIZED COPIES OF THIS CLASS TO BECOME INVALID. */
	static final private long serialVersionUID = 42L;

	//---------- instance variables --------------------------------	
	
	private final boolean proportional = true;

	/**
	 * Drag operation chosen by DragEditor.startMouseOperation on a press; the release reads it to
	 * decide whether the size must be recomputed.
	 */
	private int command;
	/**
	 * One DragEditor serves both cursor selection in checkCursor and the press, drag and release
	 * operations.
	 */
	private DragEditor editor;
	/**
	 * Non-null only while edit has its dialog open; getName reads the dialog's name through it
	 * during that time.
	 */
	private ButtonOptions options;
	/**
	 * Last mouse position in this component's coordinates, used by checkCursor when it is given
	 * null; addYourself resets it to the centre.
	 */
	protected Point lastPos;
	/**
	 * Cleared on each press and set by each unlocked drag; the release records the undo only when
	 * it is true, so a plain click adds no undo entry.
	 */
	private boolean mouseDragged;
	/**
	 * Undo record captured at the press and added to the site on the release.
	 */
	private UndoableEdit undo;
	/**
	 * Makes the beep for dragging a locked button sound once per press instead of on every drag
	 * event.
	 */
	private boolean warned;
	/**
	 * Created only by the three-argument constructor; it stays null when the no-argument
	 * constructor is used.
	 */
	private ChangeListener toolChangeListener = null;


	/**
	* Constructs an empty button.
	*/
	public PageButton() { this.editor = new DragEditor(true); this.lastPos = new Point(0, 0); }


	/**
	 * The listener made here is what addYourself registers with the site and removeYourself
	 * unregisters.
	 */
	public PageButton(SiteBase site, Container pane, PageObject ownerObject)
	{
		super(site, pane, ownerObject);
		this.editor = new DragEditor(true);
		this.lastPos = new Point(0, 0);

		// Each tool change calls toolChanged, which re-applies the rule that hidden buttons are
		// invisible only under tool 1.
		toolChangeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
				{ toolChanged(); }
		};
	}


	public void addYourself(Container pane, boolean allowDelete) throws MyException
	{
		// Registered on every add and removed in removeYourself, so each add is expected to be
		// paired with a remove.
		site.addToolChangeListener(toolChangeListener);

		// Centres lastPos so a checkCursor call before any mouse motion uses a real point; for an
		// 80 by 30 button that is (40, 15).
		this.lastPos = new Point(getWidth() / 2, getHeight() / 2);
		super.addYourself(pane, allowDelete);
	}


	/**
	 * Same as the two-argument form, but also passes the stacking depth to the superclass.
	 */
	public void addYourself(Container pane, boolean allowDelete, int depth)
		throws MyException
	{
		site.addToolChangeListener(toolChangeListener);

		this.lastPos = new Point(getWidth() / 2, getHeight() / 2);
		super.addYourself(pane, allowDelete, depth);
	}


	public boolean canChangeFont()
	{
		return true;
	}


	/**
	* Checks the cursor.
	*/
	public void checkCursor(Point pp)
	{
		int tool = site.getTool();

		// In preview the button behaves as under tool 1, whatever tool is selected;
		// processMouseEvent and processMouseMotionEvent apply the same rule.
		if (isPreview())
			tool = 1;

		// A null point falls back to the last known mouse position.
		if (pp == null)
			pp = this.lastPos;

		switch (tool)
		{
		// Under tool 2 the cursor shows the DragEditor command that a press at pp would start,
		// given the current angle and the unrotated size.
		case 2:
			if (site.isWaitCursor())
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
				editor.setCommandCursor(this, this.angle, this.width0, this.height0, pp, isRotatable());
			break;
	
		// For these tools the cursor comes from the background's paint tool; a site tool that maps
		// to paint tool -1 gets a crosshair instead.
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
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
				else if (paintTool == -1)
					setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				else
					setCursor(site.getVisiblePage().getBackgroundComponent().getPaintTool().getCursor(paintTool, pp));
			}
			break;

		// Tool 18 assumes the site is a SiteDevelopment, since the cast would fail otherwise.
		case 18:
			if (site.isWaitCursor())
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
				setCursor(((SiteDevelopment)site).getDragCreateCursor());
			break;

		// Tool 1, preview and any unlisted tool show a hand only when the button has active
		// actions; otherwise the default arrow.
		default:
			if (site.isWaitCursor())
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else if ((this.actions != null) && (this.actions.activeActions()))
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			break;
		}
	}


	/**
	* A button is always proportional.
	*/
	public boolean getProportional()
	{
		// Always true, because the field is final and initialised to true.
		return (this.proportional);
	}


	/**
	 * Returns true only when the dialog closes with OK; a locked button beeps and returns false
	 * without opening anything.
	 */
	public boolean edit(boolean changing) throws MyException
	{
		if (isLocked())
		{
			Toolkit.getDefaultToolkit().beep();
			return (false);
		}


		try
		{
			// The undo record is built before the dialog exists so it holds the state, and the
			// name, before editing. It is added only if the dialog is confirmed.
			Undo undo = new Undo(this, this.site, this);

			// Stored before the dialog opens, so getName reports the name being typed while the
			// dialog is up.
			this.options = new ButtonOptions(site, this);

			if (!changing)
				setVisible(false);

			// Undo recording is blocked while the dialog changes the button, so the only entry is
			// the one Undo built above, added on OK.
			blockUndo();
			try
			{
				options.initComponents(changing);
				if (!changing)
					setVisible(false);

				Utils.setLocationRelativeTo(options, ownerPane);
				Utils.showDialogPause();

				/* Display the dialog. */
				this.options.setVisible(true);
			}
			catch (Exception ex)
				{ throw new MyException(ex, MyException.oom); }

			// Reapplies opacity after the dialog, which may have changed the settings it depends
			// on.
			setOpacity();
			allowUndo();

			site.enableStandardMenus();
			site.checkMenus(false);
			// Same visibility rule as toolChanged: visible unless tool 1 is active and the button
			// is hidden.
			setVisible(site.getTool() != 1 || !this.hidden);

			// Cancel only refreshes, and the pre-edit Undo is dropped.
			if (this.options.getButton() == ButtonOptions.b_OK)
			{
				addUndo(undo);
				site.refresh();
				site.select(this, false);
				this.options = null;
				return (true);
			}


			site.refresh();
		}
		finally
		{
			// Cleared on every exit path, including exceptions, so getName goes back to the stored
			// name.
			options = null;
		}

		return (false);
	}


	/**
	* Edits the actions for the button.
	*/
	public void editActions() throws MyException
	{
		try
		{
			// The dialog edits this.actions directly; nothing in this method commits or rolls it
			// back.
			ActionEditor dialog = new ActionEditor(this.site);
			dialog.initComponents(this.actions);

			dialog.setLocation(site.getSitePane());
			Utils.showDialogPause();

			dialog.setVisible(true);
		}
		catch (MyException me)
			{ throw me; }
		catch (Exception ex)
			{ throw new MyException(ex, MyException.oom); }
	}


	/**
	* Returns the name of this button.  While the button options dialog is
	* open, the name as currently set in the dialog is returned.
	*/
	public String getName()
	{
		// While edit's dialog is open, the dialog's current name takes precedence over the stored
		// name.
		if (options != null)
			return (this.options.getName());

		return (super.getName());
	}


	/**
	* Reads a HyperStudio button and its attached items from the stream.
	*/
	public void importHyperStudio(HSInputStream stream, HSPalette palette)
		throws IOException, MyException
	{
		// The busy count is raised under the object's lock and lowered in the finally block, so an
		// exception during import does not leave it raised.
		synchronized (this)
		{
			busy++;
		}

		try
		{
			// Setters called during import must not create undo entries; the finally block
			// re-enables recording.
			blockUndo();

			// startPos together with the record size read below gives the end of this button's
			// record, which bounds the item loop.
			long startPos = stream.getFilePointer();
			// The header fields must be read in exactly this order, because every read advances
			// the file pointer; the values not assigned are read only to move past them.
			stream.readMacInt();
			stream.readMacInt();
			Rectangle rect = stream.readRectangle();
			int size = stream.readMacLong();
			int linkToCard = stream.readMacInt();
			int transition = stream.readMacInt();
			int actionFlag = stream.readMacInt();
			int itemStatFlags = stream.readMacInt();
			int delayTime = stream.readMacInt();
			int autoActFlag = stream.readMacInt();
			String name = stream.readPString(32);
			int kind = stream.readMacInt();
			stream.readMacInt();
			int hsFlags = stream.readMacInt();
			int textColor = stream.readMacInt();
			int backColor = stream.readMacInt();
			stream.readMacInt();
			stream.skip(2L);
			stream.readMacInt();
			int transSpeed = stream.readMacInt();
			int iconID = stream.readMacInt();
			stream.readMacInt();
			stream.readMacInt();
			String fontName = stream.readFont();
			int fontSize = stream.readMacInt();
			int fontAttributes = stream.readMacInt();
			stream.skip(46L);

			/* Show the name as the button text only if requested. */
			if ((hsFlags & 8) != 0)
				setText(name);
			else
				setText("");

			// An empty name keeps the existing objectName instead of blanking it.
			if (name.length() > 0)
				objectName = name;

			setLocation(rect.x, rect.y);
			setSize(rect.width, rect.height);

			// Palette indices in the record are one-based; for example, colour 1 maps to palette
			// entry 0.
			if (palette != null)
			{
				setBackground(palette.getColor(backColor - 1));
				setForeground(palette.getColor(textColor - 1));
			}

			// Only bits 1 and 2 of the font attributes are mapped, to bold and italic; other style
			// bits are dropped.
			int attributes = 0;
			if ((fontAttributes & 1) != 0)
				attributes |= Font.BOLD;
			if ((fontAttributes & 2) != 0)
				attributes |= Font.ITALIC;

			// A size of 0 or less would make an unusable font, so 12 points is used instead.
			if (fontSize < 1)
				fontSize = 12;

			Font font = new Font(fontName, attributes, fontSize);
			setFont(font);

			// A fresh EventListener replaces any existing actions, and every action imported below
			// is added to its SiteAction.
			actions = new EventListener(SiteAction.PAGE_OBJECT, site, ownerObject.getPage(), ownerObject, null, ownerPane, true);
			SiteAction action = actions.getActions();

			// Link codes: -1 next, -2 previous, -4 back, and a positive value names a page. Other
			// values set no move here; -6 is handled only when a CONN_STK_ITEM appears later.
			if (linkToCard == -1)
			{
				action.setMoveAction(SiteAction.ma_next);
				stream.setTransition(site, action, transition, transSpeed);
			}
			else if (linkToCard == -2)
			{
				action.setMoveAction(SiteAction.ma_previous);
				stream.setTransition(site, action, transition, transSpeed);
			}
			else if (linkToCard == -4)
			{
				action.setMoveAction(SiteAction.ma_back);
				stream.setTransition(site, action, transition, transSpeed);
			}
			else if (linkToCard > 0)
			{
				stream.addAnotherPageAction(action, linkToCard);
				stream.setTransition(site, action, transition, transSpeed);
			}

			// A delay of 4096 or more is read as tenths of a second above 4096; for example 4126
			// gives 3.0 seconds, while 300 stays 300. Flag 1 makes a one-shot delay, and any other
			// non-zero flag makes a repeating rate.
			if (autoActFlag != 0)
			{
				TimerActionEditor timer = new TimerActionEditor(site);
				double time = delayTime;
				if (time >= 4096.0)
					time = Math.max(0.0, (delayTime - 4096) / 10.0);

				if (autoActFlag == 1)
				{
					timer.setTimerKind(1);
					timer.setTimerDelay(time);
				}
				else
				{
					timer.setTimerKind(2);
					timer.setTimerRate(time);
				}
				timer.setEnabled(true);
				action.addAction(timer);
			}

			// Bit 4 of kind makes the button invisible; kinds 0 and 1 get rounded corners; other
			// kinds keep the current shape.
			if ((kind & 4) != 0)
				setButtonKind(knInvisible);
			else if (kind == 0 || kind == 1)
				setButtonShape(shRounded);

			setCropImage(false);
			// The highlight image is used unless bit 4 of hsFlags is set.
			setHighlightImage((hsFlags & 4) == 0);
			setHidden((itemStatFlags & HSInputStream.itemstatflags_hidden) != 0);
			lock((itemStatFlags & HSInputStream.itemstatflags_locked) != 0);
			if ((itemStatFlags & 0x10) != 0)
				grouped = true;

			/* Render the icon and/or the text into an image button. */
			if (iconID != 0 || (hsFlags & 8) != 0 && (kind & 4) != 0)
			{
				Image image = null;
				Graphics g = null;
				// An offscreen image is needed when text will be drawn, or when the kind is
				// visible and its background must be painted. An invisible kind with only an icon
				// uses the icon image directly.
				if ((hsFlags & 8) != 0 && name.length() > 0 || (kind & 4) == 0)
				{
					image = Platform.createImage(ownerPane, rect.width, rect.height);
					g = image.getGraphics();
				}

				int textWidth = 0;
				int textHeight = 0;
				// Only the ascent is used as the text height, so descenders are not counted in the
				// layout below.
				if ((hsFlags & 8) != 0 && name.length() > 0)
				{
					FontMetrics metrics = g.getFontMetrics(font);
					textWidth = metrics.stringWidth(name);
					textHeight = metrics.getAscent();
				}

				Image blobImage = null;
				HSIconBlob blob = null;
				if (iconID != 0)
				{
					// A missing blob leaves blobImage null, and the code then falls through to the
					// text-only drawing.
					blob = (HSIconBlob)stream.findBlob(iconID, "Icon");
					if (blob != null)
						blobImage = blob.getImage();
				}

				// Invisible kinds get no background fill or outline, only the icon and/or the
				// name.
				if ((kind & 4) != 0)
				{
					if (blobImage != null)
					{
						if (textHeight != 0)
						{
							// The spare height is split into three equal gaps. For height 60, a
							// 32-pixel icon and a 10-pixel ascent, space is 6: the icon is drawn
							// at y 6 and the text baseline falls at 12 + 32 + 10 = 54.
							int space = (rect.height - blob.getHeight() - textHeight) / 3;
							g.drawImage(blobImage, (rect.width - blob.getWidth()) / 2, space, blob.getWidth(),
								blob.getHeight(), this);
							g.setColor(getForeground());
							g.drawString(name, (rect.width - textWidth) / 2, space * 2 + blob.getHeight() + textHeight);
							normalImage = new PaintImage(site.getCache(), this, image);
						}
						else
							normalImage = new PaintImage(site.getCache(), this, blobImage);
					}
					else
					{
						// g is still null here when no name was measured; an image is created so
						// normalImage is always assigned.
						if (g == null)
						{
							image = Platform.createImage(ownerPane, rect.width, rect.height);
							g = image.getGraphics();
						}
						g.setColor(getForeground());
						// The text baseline is placed at (height - ascent) / 2; for height 30 and
						// ascent 10 it lands at y 10.
						g.drawString(name, (rect.width - textWidth) / 2, (rect.height - textHeight) / 2);
						normalImage = new PaintImage(site.getCache(), this, image);
					}
				}
				else
				{
					// Visible kinds get a background fill with a black outline, drawn one pixel
					// inside the image so the outline fits. Kinds 0 and 1 use 12-pixel corner arcs
					// to match the rounded shape set above.
					g.setColor(getBackground());
					if (kind != 0 && kind != 1)
					{
						g.fillRect(0, 0, rect.width - 1, rect.height - 1);
						g.setColor(Color.black);
						g.drawRect(0, 0, rect.width - 1, rect.height - 1);
					}
					else
					{
						g.fillRoundRect(0, 0, rect.width - 1, rect.height - 1, 12, 12);
						g.setColor(Color.black);
						g.drawRoundRect(0, 0, rect.width - 1, rect.height - 1, 12, 12);
					}

					if (blobImage != null)
					{
						if (textHeight != 0)
						{
							int space = (rect.height - blob.getHeight() - textHeight) / 3;
							g.drawImage(blobImage, (rect.width - blob.getWidth()) / 2, space, blob.getWidth(),
								blob.getHeight(), this);
							g.setColor(getForeground());
							g.drawString(name, (rect.width - textWidth) / 2, space * 2 + blob.getHeight() + textHeight);
						}
						else
						{
							g.drawImage(blobImage, (rect.width - blob.getWidth()) / 2,
								(rect.height - blob.getHeight()) / 2, blob.getWidth(), blob.getHeight(), this);
						}
					}
					else
					{
						g.setColor(getForeground());
						g.drawString(name, (rect.width - textWidth) / 2, (rect.height - textHeight) / 2);
					}
					normalImage = new PaintImage(site.getCache(), this, image);
				}

				// Marks the new image as dirty and records its URL, then switches to the image
				// kind so the button draws this image.
				normalImage.setDirty(true);
				normalURL = normalImage.getURL();
				setButtonKind(knImage);
			}

			/* Read the items attached to the button. */
			long dataStartPos = stream.getFilePointer();
			// Items follow the fixed header up to startPos + size. If the header already used the
			// whole record, no items are read.
			long dataSize = size - (dataStartPos - startPos);
			if (dataSize > 0L)
			{
				long dataEnd = startPos + size;
				while (stream.getFilePointer() < dataEnd)
				{
					// Each item's type is peeked and the stream rewound, because every item
					// constructor reads its own record from the start.
					long itemPos = stream.getFilePointer();
					int itemType = stream.readMacInt();
					stream.seek(itemPos);

					switch (itemType)
					{
					case HSInputStream.NBA_ITEM:
						{
							HSNBAItem nba = new HSNBAItem(stream);
							nba.setAction(site, action);
						}
						break;

					case HSInputStream.ANIM_STK_ITEM:
						{
							HSAnimItem animation = new HSAnimItem(stream);
							animation.setAnimation(action);
						}
						break;

					case HSInputStream.CONN_STK_ITEM:
						{
							HSConnStk connStkItem = new HSConnStk(stream);
							// A stack connection is used only when the link code was -6, and only
							// when it yields a URL.
							if (linkToCard == -6)
							{
								URL destUrl = connStkItem.getURL();
								if (destUrl != null)
									action.setMoveAction(SiteAction.ma_anotherSite, destUrl);
							}
						}
						break;

					case HSInputStream.CONN_URL_ITEM:
						{
							HSConnURL connURLItem = new HSConnURL(stream);
							// Bit 0x40 of the action flags decides whether a URL item becomes a
							// URL move action.
							if ((actionFlag & 0x40) == 64)
							{
								String destUrl = connURLItem.getURL();
								if (destUrl != null)
								{
									action.setMoveAction(SiteAction.ma_URL);
									action.setURLString(destUrl);
								}
							}
						}
						break;

					case HSInputStream.SCRIPT_ITEM:
						{
							HSScriptItem script = new HSScriptItem(stream);
							script.setAction(site, action);
						}
						break;

					// Sounds from disk and sound resources both become enabled SoundActionEditor
					// actions, but only when a URL could be obtained.
					case HSInputStream.SND_DSK_ITEM:
						{
							HSSoundDiskItem diskSound = new HSSoundDiskItem(stream);
							URL soundURL = diskSound.getURL();
							if (soundURL != null)
							{
								SoundActionEditor soundAction = (SoundActionEditor) new SoundActionEditor().getAction(site, action);
								soundAction.setEnabled(true);
								soundAction.setSoundURL(soundURL);
								action.addAction(soundAction);
							}
						}
						break;

					case HSInputStream.SND_RES_ITEM:
						{
							HSSoundItem sound = new HSSoundItem(stream);
							URL soundURL = sound.getSoundURL();
							if (soundURL != null)
							{
								SoundActionEditor soundAction = (SoundActionEditor) new SoundActionEditor().getAction(site, action);
								soundAction.setEnabled(true);
								soundAction.setSoundURL(soundURL);
								action.addAction(soundAction);
							}
						}
						break;

					case HSInputStream.QT_DSK_ITEM:
						{
							HSQTDiskItem movie = new HSQTDiskItem(stream);
							URL movieURL = movie.getURL();
							if (movieURL != null)
							{
								MovieActionEditor movieAction = (MovieActionEditor) new MovieActionEditor().getAction(site, action);
								movieAction.setEnabled(true);
								movieAction.setMovieURL(movieURL);
								Rectangle r = movie.getRectangle();
								movieAction.setLocation(r.x, r.y);

								/* Translate the HyperStudio movie flags. */
								int movieFlags = 0;
								// HyperStudio movie bits map to MovieComponent flags; bits 8 and
								// 0x10 work inverted, so a clear bit sets f_lasfFrame and
								// f_layerUnder respectively.
								int movieHsFlags = movie.getFlags();
								if ((movieHsFlags & 8) == 0)
									movieFlags |= MovieComponent.f_lasfFrame;
								if ((movieHsFlags & 1) != 0)
									movieFlags |= MovieComponent.f_controller;
								if ((movieHsFlags & 0x20) != 0)
									movieFlags |= MovieComponent.f_loop;
								if ((movieHsFlags & 4) != 0)
									movieFlags |= MovieComponent.f_firstFrame;
								if ((movieHsFlags & 0x10) == 0)
									movieFlags |= MovieComponent.f_layerUnder;
								movieAction.setFlags(movieFlags);
								action.addAction(movieAction);
							}
						}
						break;

					case HSInputStream.BTN_NEW_RGN_ITEM:
						{
							HSBtnNewRgn newRgnItem = new HSBtnNewRgn(stream);
							Region region = newRgnItem.getRegion();
							// The region becomes a flood shape, offset by the button's location,
							// only when there is no icon. The size is taken from the region's
							// bounds in either case.
							if (iconID == 0)
							{
								region.translate(rect.x, rect.y);
								setButtonShape(shFlood);
								setButtonRegion(region);
							}
							Rectangle bounds = region.getBounds();
							setSize(bounds.width, bounds.height);
						}
						break;

					default:
						if (WolfBase.getDebug())
							System.out.println("PageButton: Skipping button object; otype = " + itemType);
						// Unknown item types are read through HSSkipItem so the loop stays aligned
						// on the next item.
						new HSSkipItem(stream);
						break;
					}
				}
			}
		}
		finally
		{
			// Runs even after an IOException, so undo recording and the busy count are always
			// restored.
			allowUndo();
			decrementBusy();
		}
	}


	/**
	* Processes a pop-up trigger event.
	*/
	public void processContextualMenu(int x, int y) throws MyException
	{
		// Items that modify the button are added only when it is unlocked; Copy and Lock/Unlock
		// are always offered.
		JPopupMenu popup = new JPopupMenu();
		JMenuItem menuItem = null;
		JSeparator separator;
		
		if (!isLocked())
		{
			menuItem = new JMenuItem(Local.get("menuEditCut"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// Cut is a copy followed by a clear, then the selection is emptied because
						// the object is gone.
						ownerObject.getPage().copy(ownerObject);
						ownerObject.getPage().clear(ownerObject);
						site.select((PageObject)null, false);
					}
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }
				}
			});
			popup.add(menuItem);
		}

		menuItem = new JMenuItem(Local.get("menuEditCopy"));
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
					{ ownerObject.getPage().copy(ownerObject); }
				catch (MyException me)
					{ me.reportError(site.getSitePane()); }
			}
		});
		popup.add(menuItem);

		if (!isLocked())
		{
			menuItem = new JMenuItem(Local.get("menuEditDelete"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						ownerObject.getPage().clear(ownerObject);
						site.select((PageObject)null, false);
					}
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }
				}
			});
			popup.add(menuItem);
		}

		separator = new JSeparator();
		separator.setEnabled(false);
		popup.add(separator);

		if (!isLocked())
		{
			menuItem = new JMenuItem(Local.get("menuContextEdit"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
						{ edit(true); }
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }
				}
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get("menuContextEditActions"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
						{ editActions(); }
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }
				}
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get("menuEditSpelling"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// checkSpelling takes an array, so the owner is wrapped as a single
						// element.
						PageObject[] obj = new PageObject[1];
						obj[0] = ownerObject;
						((SiteDevelopment)site).checkSpelling(obj);
					}
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }
				}
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get("menuObjectsFlipHorizontal"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ try { flipHorizontal(); } catch (MyException me) { me.reportError(site.getSitePane()); } }
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get("menuObjectsFlipVertical"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ try { flipVertical(); } catch (MyException me) { me.reportError(site.getSitePane()); } }
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get("menuObjectsRotate"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// On OK the angle is applied. Under tool 2 the object is reselected and
						// the selection object repainted so its handles follow the new angle;
						// otherwise only the button repaints.
						Rotate dialog = new Rotate(site, getAngle());
						dialog.initComponents();
						Utils.setLocationRelativeTo(dialog, site.getSitePane());
						Utils.showDialogPause();
						dialog.setVisible(true);

						if (dialog.getButton() == Rotate.b_OK)
						{
							setAngle(dialog.getAngle(), false);
							if (site.getTool() == 2)
							{
								site.select(ownerObject, false);
								site.getSelectionObject().repaint();
							}
							else
								repaint();
						}
					}
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }
					catch (Exception ex)
					{
						MyException me = new MyException(ex, MyException.oom);
						me.reportError(site.getSitePane());
					}
				}
			});
			
			popup.add(menuItem);
		}

		// Exactly one of Unlock or Lock is offered, depending on the current state.
		if (isLocked())
		{
			menuItem = new JMenuItem(Local.get("menuObjectsUnlock"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ try { lock(false); } catch (MyException me) { me.reportError(site.getSitePane()); } }
			});
		}
		else
		{
			menuItem = new JMenuItem(Local.get("menuObjectsLock"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ try { lock(true); } catch (MyException me) { me.reportError(site.getSitePane()); } }
			});
		}
		popup.add(menuItem);

		PageBase page = this.ownerObject.getPage();
		int objectCount = page.getObjectCount();
		// Layer commands appear only for an unlocked button on a page with more than two objects.
		// Back items are omitted when the button is already rearmost, forward items when it is
		// frontmost.
		if (!isLocked() && (objectCount > 2))
		{
			separator = new JSeparator();
			separator.setEnabled(false);
			popup.add(separator);

			if (!page.isRearmostObject(this.ownerObject))
			{
				menuItem = new JMenuItem(Local.get("menuObjectsBack"));
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
						{ try { ownerObject.getPage().sendToBack(ownerObject); } catch (MyException me) { me.reportError(site.getSitePane()); } }
				});
				popup.add(menuItem);

				menuItem = new JMenuItem(Local.get("menuObjectsBackward"));
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
						{ try { ownerObject.getPage().sendBackward(ownerObject); } catch (MyException me) { me.reportError(site.getSitePane()); } }
				});
				popup.add(menuItem);
			}

			if (!page.isFrontmostObject(this.ownerObject))
			{
				menuItem = new JMenuItem(Local.get("menuObjectsForward"));
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
						{ try { ownerObject.getPage().bringForward(ownerObject); } catch (MyException me) { me.reportError(site.getSitePane()); } }
				});
				popup.add(menuItem);

				menuItem = new JMenuItem(Local.get("menuObjectsFront"));
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
						{ try { ownerObject.getPage().bringToFront(ownerObject); } catch (MyException me) { me.reportError(site.getSitePane()); } }
				});
				popup.add(menuItem);
			}
		}

		// JPopupMenu.show returns without waiting for a choice, so under tool 2 the selection
		// below is made while the menu is still open.
		popup.show(this, x, y);

		if (site.getTool() == 2)
			site.select(this.ownerObject, false);
	}


	/**
	* Processes a mouse event.
	*/
	protected void processMouseEvent(final MouseEvent e)
	{
		/* Call any listener's method first, and only here, as super would
		   call it again.  If any of them consume the event, stop processing it here. */
		MouseListener[] listeners = getMouseListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			switch (e.getID())
			{
			case MouseEvent.MOUSE_CLICKED:	listeners[i].mouseClicked(e);	break;
			case MouseEvent.MOUSE_ENTERED:	listeners[i].mouseEntered(e);	break;
			case MouseEvent.MOUSE_EXITED:	listeners[i].mouseExited(e);	break;
			case MouseEvent.MOUSE_PRESSED:	listeners[i].mousePressed(e);	break;
			case MouseEvent.MOUSE_RELEASED:	listeners[i].mouseReleased(e);	break;
			default:										break;
			}

			if (e.isConsumed())
				return;
		}


		/* Show the contextual menu for a pop-up trigger. */
		if (e.isPopupTrigger() && WolfBase.IS_40)
		{
			try
				{ processContextualMenu(e.getX(), e.getY()); }
			catch (MyException me)
				{ me.reportError(this.site.getSitePane()); }

			e.consume();
		}
		else if (Utils.popupModifiersUsed(e))
		{
			/* Pop-up modifiers are held; do nothing. */
		}
		else
		{
			int tool = this.site.getTool();

			if (isPreview())
				tool = 1;

			switch (tool)
			{
			// Under tool 1, an option-click opens the action editor; all other events fall through
			// unhandled.
			case 1:
				if ((e.getID() == MouseEvent.MOUSE_CLICKED) && Platform.isOptionKey(e.getModifiers()))
				{
					try
						{ editActions(); }
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }
					e.consume();
				}
				break;


			case 2:
				switch (e.getID())
				{
				// A press resets the per-gesture flags and fixes the command for the whole
				// gesture. Undo recording stays blocked until the release.
				case MouseEvent.MOUSE_PRESSED:
					this.mouseDragged = false;
					this.warned = false;
					this.command = this.editor.startMouseOperation(this, this.angle, this.width0, this.height0, e, isRotatable());
					// The undo type must match the alt-drag copy below, because that code casts
					// undo to UndoDragCopy.
					if (WolfBase.IS_40 && e.isAltDown() && DragEditor.moMove == this.command)
					{
						undo = new UndoDragCopy(this, site, this);
					}
					else
					{
						undo = getUndo();
					}
					blockUndo();

					/* Alt-drag moves a copy of the object. */
					if (WolfBase.IS_40 && e.isAltDown() && DragEditor.moMove == this.command)
					{
						try
						{
							StringBuffer scrapString = new StringBuffer();
							Vector files = new Vector();
							this.ownerObject.copyObject(scrapString, files);

							ScrapInputFrame in = new ScrapInputFrame(scrapString, 0);
							PageObject newPageObject = new PageObject(site, site.getSitePane(), site.getVisiblePage(), 0);
							if (newPageObject.pasteObject(in))
							{
								PageBase page = site.getVisiblePage();
								UndoDragCopy undo2 = (UndoDragCopy)undo;
								undo2.setIndex(page.indexOf(this.ownerObject));
								undo2.setAddedObject(newPageObject);
								page.addPageObject2(newPageObject, page.indexOf(this.ownerObject));
								page.bringToFront2(this.ownerObject);
							}
						}
						catch (ChecksumException ignore)
						{
							Session.logIgnoredException(ignore);
						}
						catch (MyException me)
						{
							me.reportError(site.getSitePane());
						}
					}
					break;

				// Under unlocked conditions the release finishes the DragEditor operation, keeps
				// the button on the page, and re-adds undo only if a drag actually happened. A
				// locked button just re-enables undo.
				case MouseEvent.MOUSE_RELEASED:
					if (!isLocked())
					{
						this.editor.doMouseOperation(
							this.ownerPane, this.ownerObject, this, this.angle, this.width0, this.height0, e);
						site.forceOnPage(this);
						setOpacity();
						updateUI();

						/* Resizing commands need the size updated. */
						switch (this.command)
						{
						// The drag commands change the size; every other command leaves it alone.
						case DragEditor.moDragTopLeft:
						case DragEditor.moDragBottomLeft:
						case DragEditor.moDragLeft:
						case DragEditor.moDragTopRight:
						case DragEditor.moDragBottomRight:
						case DragEditor.moDragRight:
						case DragEditor.moDragTop:
						case DragEditor.moDragBottom:
							try
								{ updateSize(); }
							catch (MyException me)
								{ me.reportError(site.getSitePane()); }
							break;
						default:
							break;
						}

						allowUndo();
						if (this.mouseDragged && (this.undo != null))
							site.addEdit(this.undo);
						site.notifyPageChangeListeners();
					}
					else
						allowUndo();

					// Shift extends the current selection instead of replacing it.
					try
						{ site.select(this.ownerObject, e.isShiftDown()); }
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }

					/* Option-click opens the action editor. */
					if (Platform.isOptionKey(e.getModifiers()))
					{
						try
							{ editActions(); }
						catch (MyException me)
							{ me.reportError(site.getSitePane()); }
						e.consume();
					}
					break;

				default:
					break;
				}
				break;

			// The point is shifted into page coordinates before the background handles it; a click
			// at (5, 5) on a button at (100, 40) becomes (105, 45).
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
			case 18:
				e.translatePoint(getX(), getY());
				this.site.getVisiblePage().getBackgroundComponent().processMouseEvent(e);
				break;

			default:
				break;
			}
		}
	}


	/**
	* Processes a mouse motion event.
	*/
	protected void processMouseMotionEvent(MouseEvent e)
	{
		/* Call any listener's method first.  If any of them consume the
		   event, stop processing it here. */
		MouseMotionListener[] listeners = getMouseMotionListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			switch (e.getID())
			{
			case MouseEvent.MOUSE_DRAGGED:	listeners[i].mouseDragged(e);	break;
			case MouseEvent.MOUSE_MOVED:	listeners[i].mouseMoved(e);		break;
			default:										break;
			}
			
			if (e.isConsumed())
				return;
		}

		// Recorded only when no listener consumed the event; checkCursor later falls back to it.
		this.lastPos = e.getPoint();

		int tool = this.site.getTool();

		if (isPreview())
			tool = 1;

		switch (tool)
		{
		// Motion is forwarded in page coordinates, and checkCursor then receives that translated
		// point.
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
			e.translatePoint(getX(), getY());
			this.site.getVisiblePage().getBackgroundComponent().processMouseMotionEvent(e);

			/* Change the cursor appropriately. */
			checkCursor(e.getPoint());
			break;

		case 18:
			e.translatePoint(getX(), getY());
			this.site.getVisiblePage().getBackgroundComponent().processMouseMotionEvent(e);

			/* Change the cursor appropriately. */
			checkCursor(e.getPoint());
			break;

		case 2:
			switch (e.getID())
			{
			case MouseEvent.MOUSE_MOVED:
				 checkCursor(e.getPoint());
				break;

			// An unlocked drag applies the operation and marks the site dirty. A locked drag beeps
			// once per press, because warned is reset only in the press handling.
			case MouseEvent.MOUSE_DRAGGED:
				if (!isLocked())
				{
					this.editor.doMouseOperation(
						this.ownerPane, this.ownerObject, this, this.angle, this.width0, this.height0, e);
					updateUI();
					site.setDirty(true);
					this.mouseDragged = true;
				}
				else if (!this.warned)
				{
					this.warned = true;
					Toolkit.getDefaultToolkit().beep();
				}
				break;

			default:
				break;
			}
			break;

		default:
			super.processMouseEvent(e);

			// For the remaining tools, only a move refreshes the cursor.
			if (e.getID() == MouseEvent.MOUSE_MOVED)
				this.checkCursor(e.getPoint());
			break;
		}
	}

	/**
	 * The listener is removed after the superclass removal; it is the counterpart of the
	 * registration in addYourself.
	 */
	public void removeYourself(boolean deselect) throws MyException
	{
		super.removeYourself(deselect);
		site.removeToolChangeListener(toolChangeListener);
	}

	/**
	 * Hidden buttons disappear only under tool 1; every other tool shows them so they can still be
	 * edited.
	 */
	private void toolChanged()
	{
		setVisible(site.getTool() != 1 || !this.hidden);
	}
}
