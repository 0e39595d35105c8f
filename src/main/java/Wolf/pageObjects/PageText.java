package Wolf.pageObjects;

import Wolf.WolfBase;
import Wolf.actions.ScriptAction;
import Wolf.actions.TransitionAction;
import Wolf.codecs.JimiPNG;
import Wolf.io.ExportHTML;
import Wolf.io.Writable;
import Wolf.io.ZipInput;
import Wolf.io.ftp.FileFactory;
import Wolf.io.hyperStudio.HSActnBlob;
import Wolf.io.hyperStudio.HSHyperTextBlob;
import Wolf.scraps.Style;
import Wolf.scraps.StyledScrap;
import Wolf.scraps.StyledSelection;
import Wolf.site.Page;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.Copyable;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.TextPane;

import BriteRia.ActionEditor;
import BriteRia.Rotate;
import BriteRia.TextOptions;
import BriteRia.VerifyMedia;

import basic.language.CompilerException;
import basic.mbinterface.MBObject;
import basic.mbinterface.MBPageObjectClass;
import basic.mbinterface.MBPageObjectObject;
import basic.mbinterface.MBPageTextClass;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import localization.Local;

/**
* The runtime and development representation of a text object: it is typed
* into with the browse tool, moved and sized with the edit tool, and its
* linked words run their actions when they are clicked.
*
*/

public class PageText extends PageTextBase
	implements PageObjectInterface, Writable, Copyable
{
	/* Use an identifier for serialization.   DO NOT CHANGE THIS VALUE OR IT WILL
	   CAUSE ANY EXISTING SERIALIZED COPIES OF THIS CLASS TO BECOME INVALID. */
	static final private long serialVersionUID = 42L;

	//---------- instance variables --------------------------------

	private int command;
	private DragEditor editor;
	protected Point lastPos;
	private boolean mouseDragged;
	private long pressedLink;
	private UndoableEdit undo;
	private boolean warned;
	private ChangeListener toolChangeListener = null;


	public PageText(SiteBase site, Container pane, PageObject ownerObject)
	{
		super(site, pane, ownerObject);
		this.editor = new DragEditor(false);
		this.lastPos = new Point(0, 0);

		toolChangeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
				{ toolChanged(); }
		};
	}


	/**
	* Link the selected characters. With no action given, the actions of the
	* new link are chosen in the action editor.
	*/
	public void addHypertextLink(SiteAction action)
	{
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start == end)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		try
		{
			if (action == null)
			{
				EventListener listener = newLinkListener();
				if (!editLink(listener))
				{
					site.removeAction(listener.getActions().getID());
					return;
				}
				action = listener.getActions();
			}
			setLink(start, end, action.getID());
		}
		catch (MyException me)
			{ me.reportError(site.getSitePane()); }
	}


	public void addYourself(Container pane, boolean allowDelete) throws MyException
	{
		addYourself(pane, allowDelete, pane.getComponentCount());
	}


	/**
	* Put the text on the pane; depth counts from the back.
	*/
	public void addYourself(Container pane, boolean allowDelete, int depth)
		throws MyException
	{
		try
		{
			blockUndo();
			if (!isPreview())
			{
				// Registered once however often the text is added; removeYourself takes it away.
				site.removeToolChangeListener(toolChangeListener);
				site.addToolChangeListener(toolChangeListener);
			}

			if (this.actions != null)
				this.actions.initActions(pane);
			Vector links = getLinkActions();
			for (int i = 0; i < links.size(); i++)
				((SiteAction)links.elementAt(i)).initActions(this.ownerObject, pane);

			if (this.borderPanel.getParent() != null)
				this.borderPanel.getParent().remove(this.borderPanel);
			int index = pane.getComponentCount() - depth;
			if (index < 0)
				index = 0;

			this.ownerPane = pane;
			this.borderPanel.setVisible(false);
			pane.add(this.borderPanel, index);
			this.scrollPane.validate();
			updateOpacity();
			setEditable(!getReadOnly());
			this.lastPos = new Point(getWidth() / 2, getHeight() / 2);
		}
		finally
		{
			allowUndo();
		}
	}


	public boolean canChangeFont()
	{
		return true;
	}


	/**
	* Can the selected characters be copied or linked?
	*/
	public boolean canCopySelection()
	{
		return (getSelectionStart() != getSelectionEnd());
	}


	/**
	* Is the caret or selection in a link whose actions can be edited?
	*/
	public boolean canEditHyperlink()
	{
		long id = getSelectedLink();
		return (id != 0 && site.findAction(new Long(id)) != null);
	}


	public void checkActionReferences()
	{
		if (this.actions != null)
			this.actions.checkActionReferences();
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).checkActionReferences();
	}


	/**
	* Checks the cursor for a point of the text.
	*/
	public void checkCursor(Point pp)
	{
		int tool = getEventTool();

		if (pp == null)
			pp = this.lastPos;

		switch (tool)
		{
		case 2:
			setCursor(null);
			if (site.isWaitCursor())
				this.borderPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
				this.editor.setCommandCursor(this.borderPanel, getAngle(), getWidth0(), getHeight0(),
					viewToBorder(pp), isRotatable());
			break;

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
					setObjectCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				else if (paintTool == -1)
					setObjectCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				else
				{
					Point p = viewToBorder(pp);
					p.translate(this.borderPanel.getX(), this.borderPanel.getY());
					setObjectCursor(site.getVisiblePage().getBackgroundComponent().getPaintTool().getCursor(paintTool, p));
				}
			}
			break;

		case 18:
			if (site.isWaitCursor())
				setObjectCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else
				setObjectCursor(((SiteDevelopment)site).getDragCreateCursor());
			break;

		default:
			if (!isPreview() && site.isWaitCursor())
				setObjectCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			else if (getLinkAt(pp) != 0 && !isPreview() && site.getHypertextActionsEnabled())
				setObjectCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else if (!getReadOnly())
				setObjectCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			else if ((this.actions != null) && (this.actions.activeActions()))
				setObjectCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else
				setObjectCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			break;
		}
	}


	/**
	* Copy the selected characters with their styles to the clipboard.
	*/
	public void copy()
	{
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start == end)
			return;

		StyledSelection selection = new StyledSelection();
		selection.setStringData(getText(start, end));
		selection.setStyledScrapData(getStyledScrap(start, end));
		site.getClipboard().setContents(selection, selection);
	}


	/**
	* Has this page object been successfully created.
	*/
	public boolean created()
	{
		return (this.successfulCreation);
	}


	/**
	* Remove the link the caret or selection is in.
	*/
	public void deleteHypertextLink()
	{
		long id = getSelectedLink();
		if (id == 0)
			return;

		/* The whole link goes, not only the selected part of it. */
		int start = getSelectionStart();
		int end = Math.max(getSelectionEnd(), start + 1);
		while (start > 0 && getLinkID(start - 1) == id)
			start--;
		while (end < getLength() && getLinkID(end) == id)
			end++;
		setLink(start, Math.min(end, getLength()), 0);
	}


	/**
	* Returns true only when the text options dialog closes with OK. A locked
	* text just beeps and returns false.
	*/
	public boolean edit(boolean changing) throws MyException
	{
		if (isLocked())
		{
			Toolkit.getDefaultToolkit().beep();
			return (false);
		}

		TextOptions options = new TextOptions(site, this);

		/* The undo record holds the state before editing; it is added only on OK. */
		Undo undo = new Undo(this, this.site);

		blockUndo();
		try
		{
			options.initComponents(!changing);
			Utils.setLocationRelativeTo(options, site.getSitePane());
			Utils.showDialogPause();

			/* Display the dialog. */
			options.setVisible(true);
		}
		catch (Exception ex)
			{ throw new MyException(ex, MyException.oom); }
		finally
			{ allowUndo(); }

		site.enableStandardMenus();
		site.checkMenus(false);
		showYourself();

		if (options.getButton() == TextOptions.b_OK)
		{
			addUndo(undo);
			site.refresh();
			if (site.getTool() == 2 && this.ownerObject != null)
				site.select(this.ownerObject, false);
			return (true);
		}

		site.refresh();
		return (false);
	}


	/**
	* Edits the actions for the text.
	*/
	public void editActions() throws MyException
	{
		try
		{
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
	* Edit the actions of the link the caret or selection is in.
	*/
	public void editHypertextLink() throws MyException
	{
		long id = getSelectedLink();
		SiteAction link = (id == 0) ? null : site.findAction(new Long(id));
		if (link == null)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		EventListener listener = newLinkListener();
		listener.setActions(link, this.ownerPane);
		if (editLink(listener))
		{
			site.setDirty(true);
			site.notifyPageChangeListeners();
		}
	}


	/**
	* Edit the actions of a link in the action editor.
	*
	* @return Was the editor closed with OK?
	*/
	private boolean editLink(EventListener listener) throws MyException
	{
		try
		{
			ActionEditor dialog = new ActionEditor(this.site);
			dialog.initComponents(listener);

			dialog.setLocation(site.getSitePane());
			Utils.showDialogPause();

			dialog.setVisible(true);
			return (dialog.getButton() == ActionEditor.b_OK);
		}
		catch (MyException me)
			{ throw me; }
		catch (Exception ex)
			{ throw new MyException(ex, MyException.oom); }
	}


	/**
	* Is the component part of this text?
	*/
	public boolean equals(JComponent source)
	{
		return (source == this || source == this.scrollPane || source == this.borderPanel);
	}


	/**
	* Export the text as a division of styled paragraphs, or as a picture
	* when it is rotated or flipped.
	*/
	public void exportHTML(ExportHTML html)
		throws IOException, MyException
	{
		JComponent c = getBorderComponent();
		if (c.getWidth() <= 0 || c.getHeight() <= 0)
			return;

		try
		{
			blockUndo();

			int zIndex = html.getZIndex();
			ExportHTML.Tag divTag = html.multiLineTag("DIV", false);
			divTag.attribute("ID", getFrameID() + zIndex);
			String style = "position:absolute; " +
				"TOP:" + (18 + c.getY()) + "px; " +
				"LEFT:" + (19 + c.getX()) + "px; " +
				"WIDTH:" + c.getWidth() + "px; " +
				"HEIGHT:" + c.getHeight() + "px; " +
				"Z-INDEX:" + zIndex + ";";
			if (this.hidden)
				style += " VISIBILITY:hidden;";

			if (isTransformed())
			{
				divTag.attribute("STYLE", style);
				html.out.writeln(">");
				exportHTMLImage(html, zIndex);
				html.warning(ExportHTML.rotatedTextAsImage);
			}
			else
			{
				style += this.vScroll ? " OVERFLOW:auto;" : " OVERFLOW:hidden;";
				if (!this.transparent)
					style += " BACKGROUND-COLOR:" + html.getColor(getBackground()) + ";";
				if (this.drawBorder)
					style += " BORDER:1px solid " + html.getColor(this.borderDark) + ";";
				divTag.attribute("STYLE", style);
				html.out.writeln(">");
				if (!this.vScroll && getHeight() > getViewport().getHeight())
					html.warning(ExportHTML.unscrollableTextResized);

				if (this.actions != null)
					this.actions.exportHTML(html);
				exportHTMLText(html);
				if (this.actions != null)
					this.actions.closeHTMLTags(html);
			}
			divTag.end();

			if (this.actions != null)
				this.actions.exportHTMLActionObjects(html, 0);
		}
		finally
		{
			allowUndo();
		}
	}


	/**
	* Export the actions that go into the header, and the styles of the text.
	*/
	public void exportHTMLHeader(ExportHTML html)
		throws IOException, MyException
	{
		JComponent c = getBorderComponent();
		if (c.getWidth() <= 0 || c.getHeight() <= 0)
			return;

		if (this.actions != null)
			this.actions.exportHTMLHeader(html);
		if (!isTransformed())
		{
			Run[] runs = getRuns();
			for (int i = 0; i < runs.length; i++)
			{
				AttributeSet attr = getExportAttributes(runs[i]);
				html.addTextStyle(attr);
				html.addTextAlignmentStyle(attr);
			}
		}
	}


	/**
	* Export the text drawn as it is shown, as a picture.
	*/
	private void exportHTMLImage(ExportHTML html, int zIndex)
		throws IOException
	{
		JComponent c = getBorderComponent();
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		setShowCaret(false);
		c.paint(g);
		setShowCaret(true);
		g.dispose();

		File file = html.getMediaFile("text" + zIndex + ".png");
		OutputStream out = FileFactory.newOutputStream(file);
		try
			{ new JimiPNG().putImage(image, out); }
		finally
			{ out.close(); }

		ExportHTML.Tag imageTag = html.singleLineTag("IMG", false);
		imageTag.attribute("SRC", html.getMediaName(file));
		imageTag.attribute("WIDTH", Integer.toString(c.getWidth()));
		imageTag.attribute("HEIGHT", Integer.toString(c.getHeight()));
		imageTag.attribute("BORDER", "0");
		html.out.writeln(">");
	}


	public void exportHTMLPostObjects(ExportHTML html)
		throws IOException, MyException
	{
		if (this.actions != null)
			this.actions.exportHTMLActionObjects(html, 1);
	}


	public void exportHTMLPreObjects(ExportHTML html)
		throws IOException, MyException
	{
		if (this.actions != null)
			this.actions.exportHTMLActionObjects(html, -1);
	}


	/**
	* Export the paragraphs of the text, each run in a styled span and each
	* link in an anchor.
	*/
	private void exportHTMLText(ExportHTML html)
		throws IOException, MyException
	{
		String text = getText(0, getLength());
		Run[] runs = getRuns();
		int pos = 0;
		while (true)
		{
			int end = text.indexOf('\n', pos);
			if (end < 0)
				end = text.length();

			Run first = runs[0];
			for (int i = 0; i < runs.length; i++)
				if (runs[i].start <= pos)
					first = runs[i];
			ExportHTML.Tag paragraph = html.multiLineTag("DIV", false);
			paragraph.attribute("CLASS", html.getTextAlignmentStyle(getExportAttributes(first)));
			html.out.writeln(">");

			StringBuffer line = new StringBuffer();
			for (int i = 0; i < runs.length; i++)
			{
				int s = Math.max(pos, runs[i].start);
				int e = Math.min(end, runs[i].end);
				if (s >= e)
					continue;
				String move = null;
				if (runs[i].link != 0)
				{
					SiteAction link = site.findAction(new Long(runs[i].link));
					if (link != null)
						move = link.getHTMLMoveName(html);
				}
				if (move != null)
					line.append("<A HREF=\"").append(move).append("\">");
				line.append("<SPAN CLASS=\"").append(html.getTextStyle(getExportAttributes(runs[i]))).append("\">");
				line.append(toHTML(text.substring(s, e)));
				line.append("</SPAN>");
				if (move != null)
					line.append("</A>");
			}
			if (line.length() == 0)
				line.append("&nbsp;");
			html.writeln(line.toString());
			paragraph.end();

			if (end >= text.length())
				break;
			pos = end + 1;
		}
	}


	public PageObjectInterface findActionPageObject(JComponent compare)
	{
		PageObjectInterface found = null;
		if (this.actions != null)
			found = this.actions.findActionPageObject(compare);
		Vector links = getLinkActions();
		for (int i = 0; found == null && i < links.size(); i++)
			found = ((SiteAction)links.elementAt(i)).findActionPageObject(compare);
		return (found);
	}


	/**
	* Flip this text horizontally.
	*/
	public void flipHorizontal()
		throws MyException
	{
		addUndo();
		this.flipH = !this.flipH;
		this.borderPanel.setFlipHorizontal(this.flipH);
		// Mirroring reverses the direction of a rotation.
		if (getAngle() != 0)
			this.borderPanel.setAngle(Utils.reduceAngle(-getAngle()));
		checkForRotateErrors();
		site.setDirty(true);
	}


	/**
	* Flip this text vertically.
	*/
	public void flipVertical()
		throws MyException
	{
		addUndo();
		this.flipV = !this.flipV;
		this.borderPanel.setFlipVertical(this.flipV);
		if (getAngle() != 0)
			this.borderPanel.setAngle(Utils.reduceAngle(-getAngle()));
		checkForRotateErrors();
		site.setDirty(true);
	}


	/**
	* A text keeps no media of its own to flush.
	*/
	public void flushMedia()
	{
	}


	public EventListener[] getClickActions()
	{
		if (this.actions == null)
			return new EventListener[0];
		EventListener listeners[] =
		{
			this.actions
		};
		return listeners;
	}


	/**
	* The tool that decides what the mouse does: a preview always behaves
	* as with the browse tool.
	*/
	private int getEventTool()
	{
		if (isPreview())
			return (1);
		return (site.getTool());
	}


	/**
	* Return the attributes of a run as the exported styles need them.
	*/
	private AttributeSet getExportAttributes(Run run)
	{
		SimpleAttributeSet attr = new SimpleAttributeSet(run.getAttributes());
		attr.addAttributes(run.getParagraphAttributes());
		return (attr);
	}


	public boolean getFlipHorizontal()
	{
		return (this.flipH);
	}


	public boolean getFlipVertical()
	{
		return (this.flipV);
	}


	/**
	* Returns the attributes the selected characters share, or those the
	* whole text shares when it is changed as an object.
	*/
	public SimpleAttributeSet getFontAttributes()
	{
		return (new SimpleAttributeSet(getObjectAttributes()));
	}


	/**
	* Return the ID of the link at a character, or 0.
	*/
	private long getLinkID(int pos)
	{
		Object id = getCharacterAttributes(pos, 1).getAttribute(hyperLink);
		if (id instanceof Long)
			return (((Long)id).longValue());
		return (0);
	}


	/**
	* Return the ID of the link under a point of the text, or 0.
	*/
	private long getLinkAt(Point p)
	{
		int pos = viewToModel(p);
		if (pos < 0 || pos >= getLength() || "\n".equals(getText(pos, pos + 1)))
			return (0);
		// A point past the end of a line lands on its last character.
		Rectangle here = modelToView(pos);
		Rectangle next = modelToView(pos + 1);
		if (here == null || next == null || (next.y == here.y && next.x < p.x))
			return (0);
		return (getLinkID(pos));
	}


	/**
	* Returns the name of this text.
	*/
	public String getName()
	{
		return (this.objectName);
	}


	/**
	* The attributes of the selection, or of the whole text when it is
	* changed as an object.
	*/
	private AttributeSet getObjectAttributes()
	{
		if (applyToAll())
			return (getCharacterAttributes(0, getLength()));
		return (getCharacterAttributes());
	}


	/**
	* Returns the font of the selected characters, underlined when they are.
	*/
	public Font getObjectFont()
	{
		AttributeSet attr = getObjectAttributes();
		Font font = getFont();
		String family = attr.isDefined(StyleConstants.FontFamily) ? StyleConstants.getFontFamily(attr) : font.getName();
		int size = attr.isDefined(StyleConstants.FontSize) ? StyleConstants.getFontSize(attr) : font.getSize();
		int style = 0;
		if (attr.isDefined(StyleConstants.Bold) ? StyleConstants.isBold(attr) : font.isBold())
			style |= Font.BOLD;
		if (attr.isDefined(StyleConstants.Italic) ? StyleConstants.isItalic(attr) : font.isItalic())
			style |= Font.ITALIC;
		font = new Font(family, style, size);
		if (StyleConstants.isUnderline(attr))
		{
			Hashtable underline = new Hashtable();
			underline.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			font = font.deriveFont(underline);
		}
		return (font);
	}


	/**
	* Returns the color of the selected characters.
	*/
	public Color getObjectFontForeground()
	{
		AttributeSet attr = getObjectAttributes();
		if (attr.isDefined(StyleConstants.Foreground))
			return (StyleConstants.getForeground(attr));
		return (getForeground());
	}


	/**
	* Scripts reach the text through a PAGETEXT object, whose page object part
	* holds the text's actions.
	*/
	public MBObject getPageObjectObject()
		throws MyException, basic.language.RuntimeException, CompilerException
	{
		MBPageObjectObject superObject = null;
		if (this.actions != null)
			superObject = this.actions.getPageObjectObject(this.ownerObject);
		if (superObject == null)
			superObject = ScriptAction.getEmptyPageObjectObject(this.ownerObject);
		MBPageTextClass textClass = new MBPageTextClass((MBPageObjectClass)superObject.getThisClass());
		return (textClass.instantiate(this, superObject));
	}


	/**
	* A text is sized freely.
	*/
	public boolean getProportional()
	{
		return (false);
	}


	/**
	* Return the ID of the link the caret or the whole selection is in, or 0.
	*/
	private long getSelectedLink()
	{
		Object id = getCharacterAttributes().getAttribute(hyperLink);
		if (id instanceof Long)
			return (((Long)id).longValue());
		return (0);
	}


	/**
	* Return a scrap of the characters from start to end with their styles.
	*/
	private StyledScrap getStyledScrap(int start, int end)
	{
		StyledScrap scrap = new StyledScrap(getText(start, end));
		Run[] runs = getRuns();
		for (int i = 0; i < runs.length; i++)
		{
			int s = Math.max(start, runs[i].start);
			int e = Math.min(end, runs[i].end);
			if (s < e)
			{
				Style style = new Style(runs[i].getAttributes(), s - start);
				style.extendOffset(e - start - 1);
				scrap.addCharacterElement(style);
				style = new Style(runs[i].getParagraphAttributes(), s - start);
				style.extendOffset(e - start - 1);
				scrap.addParagraphElement(style);
			}
		}
		return (scrap);
	}


	/**
	* Return all of the text.
	*/
	public String getText()
	{
		return (getText(0, getLength()));
	}


	/**
	* Retrieve the actions that belong to the text.
	*/
	public EventListener getTextActions()
	{
		return (this.actions);
	}


	public TransitionAction getTransitionTo(Page destinationPage, int type, int effect)
	{
		if (this.actions == null)
			return (null);
		return (this.actions.getTransitionTo(destinationPage, type, effect));
	}


	public AbstractUndoableIDEdit getUndo()
	{
		return (new Undo(this, this.site));
	}


	/**
	* Initialize the name, location, size, colors and font of the text.
	*
	* @param viewName The name of the text.
	* @param x Initial horizontal location.
	* @param y Initial vertical location.
	* @param w Width.
	* @param h Height.
	* @param newTemplate Should the text options be edited now?
	* @param createActions Are we creating the actions?
	*/
	public void init(String viewName, int x, int y, int w, int h, boolean newTemplate, boolean createActions)
		throws MyException
	{
		// init runs with undo blocked, so none of these setters records an edit. The allowUndo at
		// the end turns recording on.
		this.objectName = viewName;
		setLocation(x, y);
		setSize(w, h);
		setFocusTraversalKeysEnabled(false);

		Color fill = site.getTextFillColor();
		setBackground((fill != null) ? fill : Color.white);
		Color color = site.getTextLineColor();
		setForeground((color != null) ? color : Color.black);
		Font font = site.getTextFont();
		setFont((font != null) ? font : new Font("SansSerif", Font.PLAIN, 12));

		if (createActions)
			this.actions = new EventListener(SiteAction.PAGE_OBJECT, this.site, this.ownerObject.getPage(), this.ownerObject, null,
				this.ownerPane, true);
		else
			this.actions = null;

		if (newTemplate)
		{
			// When the first edit fails, the text is hidden, and created() reports the failure.
			this.successfulCreation = edit(false);
			if (!this.successfulCreation)
				this.borderPanel.setVisible(false);
		}
		else
			this.successfulCreation = true;

		allowUndo();
	}


	/**
	* Put the styled text of a scrap into a text pane in place of its selection.
	*/
	private void insertScrap(TextPane target, StyledScrap scrap)
	{
		int start = target.getSelectionStart();
		target.replaceSelection(scrap.getText(), true);
		for (int i = 0; i < scrap.characterSize(); i++)
		{
			Style style = scrap.characterElementAt(i);
			SimpleAttributeSet attr = new SimpleAttributeSet(style.getAttributeSet());
			// Links of another project, or of actions no longer there, are dropped.
			Object id = attr.getAttribute(hyperLink);
			if (!(id instanceof Long) || site.findAction((Long)id) == null)
				attr.addAttribute(hyperLink, new Long(0));
			target.setCharacterAttributes(start + style.getOffset(), style.getSize(), attr, false);
		}
		for (int i = 0; i < scrap.paragraphSize(); i++)
		{
			Style style = scrap.paragraphElementAt(i);
			target.setParagraphAttributes(start + style.getOffset(), style.getSize(), style.getAttributeSet(), false);
		}
	}


	public boolean isActionUsed(SiteAction action)
	{
		if (this.actions != null && this.actions.isActionUsed(action))
			return (true);
		return (getLinkActions().contains(action));
	}


	public boolean isIDInUse(long key)
	{
		if (this.actions != null && this.actions.isIDInUse(key))
			return (true);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			if (((SiteAction)links.elementAt(i)).isIDInUse(key))
				return (true);
		return (false);
	}


	public boolean isMediaFileInUse(String key)
	{
		if (this.actions != null && this.actions.isMediaFileInUse(key))
			return (true);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			if (((SiteAction)links.elementAt(i)).isMediaFileInUse(key))
				return (true);
		return (false);
	}


	public boolean isRotatable()
	{
		return (true);
	}


	public void layerActions(Container actionPane)
		throws MyException
	{
		if (this.actions != null)
			this.actions.layerActions(actionPane);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).layerActions(actionPane);
	}


	public void loadMedia(boolean preload)
		throws MyException
	{
		if (this.actions != null)
			this.actions.loadMedia(preload);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).loadMedia(preload);
	}


	/**
	* The text has been locked or unlocked.
	*/
	public void lock(boolean locked)
		throws MyException
	{
		if (locked != this.locked)
		{
			Undo undo = new Undo(this, this.site);
			this.locked = locked;
			site.checkMenus(false);
			addUndo(undo);
		}
	}


	/**
	* A listener for the actions of a link: it holds a new action and does
	* not listen to clicks on the text, which run the link only on its
	* characters.
	*/
	private EventListener newLinkListener()
	{
		PageBase page = (this.ownerObject != null) ? this.ownerObject.getPage() : null;
		EventListener listener = new EventListener(SiteAction.PAGE_OBJECT, this.site, page, this.ownerObject, null, this.ownerPane, true);
		listener.removeMouseListener(this.ownerObject, null);
		return (listener);
	}


	/**
	* Paste the text of the clipboard, with its styles if it has them.
	*/
	public void paste()
	{
		if (getReadOnly())
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		Transferable contents = site.getClipboard().getContents(null);
		if (contents == null)
			return;

		try
		{
			if (contents.isDataFlavorSupported(StyledScrap.styledFlavor))
			{
				StyledScrap scrap = (StyledScrap)contents.getTransferData(StyledScrap.styledFlavor);
				if (scrap != null)
				{
					// The text and its styles are recorded in one edit, so Redo gives back the styles
					// with the text, as Undo takes them away with it.
					CompoundEdit edit = new CompoundEdit();
					site.addEdit(edit);
					try
					{
						insertScrap(this, scrap);
					}
					finally
					{
						edit.end();
						site.checkMenus(false);
					}
					return;
				}
			}
		}
		catch (Exception ignored)
		{
			Session.logIgnoredException(ignored);
		}

		try
		{
			String text = (String)contents.getTransferData(DataFlavor.stringFlavor);
			if (text != null)
				replaceSelection(text.replace("\r\n", "\n").replace('\r', '\n'), true);
		}
		catch (Exception ignored)
		{
			Session.logIgnoredException(ignored);
		}
	}


	public void preloadMedia()
		throws MyException
	{
		if (this.actions != null)
			this.actions.preloadMedia();
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).preloadMedia();
	}


	/**
	* Print the text centered in the imageable area of the page, scaled down
	* if it does not fit.
	*/
	public void print(Graphics g, PageFormat pageFormat)
	{
		JComponent c = getBorderComponent();
		double scale = 1;
		if (pageFormat.getImageableWidth() < c.getWidth() || pageFormat.getImageableHeight() < c.getHeight())
			scale = Math.min(pageFormat.getImageableWidth() / c.getWidth(),
				pageFormat.getImageableHeight() / c.getHeight());

		Graphics2D g2 = (Graphics2D)g.create();
		g2.translate(
			(int)pageFormat.getImageableX() + (int)(pageFormat.getImageableWidth() - c.getWidth() * scale) / 2,
			(int)pageFormat.getImageableY() + (int)(pageFormat.getImageableHeight() - c.getHeight() * scale) / 2);
		g2.scale(scale, scale);
		setShowCaret(false);
		c.print(g2);
		setShowCaret(true);
		g2.dispose();
	}


	/**
	* Print the selected characters with their styles, on as many sheets as
	* they need.
	*/
	public void printSelection() throws MyException
	{
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start == end)
			return;

		final TextPane printed = new TextPane();
		printed.setShowCaret(false);
		printed.setBackground(Color.white);
		insertScrap(printed, getStyledScrap(start, end));

		Platform.print(site.getSitePane(), new Printable()
		{
			public int print(Graphics g, PageFormat format, int pageIndex)
			{
				int width = (int)format.getImageableWidth();
				int height = (int)format.getImageableHeight();
				if (printed.getWidth() != width)
				{
					// The lines are broken at the width of the sheet when the text is first drawn.
					printed.setBounds(0, 0, width, height);
					BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
					Graphics sg = scratch.getGraphics();
					printed.paint(sg);
					sg.dispose();
					printed.setBounds(0, 0, width, Math.max(height, printed.getPreferredSize().height));
				}
				int top = 0;
				for (int i = 0; i < pageIndex && top < printed.getHeight(); i++)
					top = sheetEnd(top, height);
				if (top >= printed.getHeight())
					return (NO_SUCH_PAGE);

				Graphics2D g2 = (Graphics2D)g.create();
				g2.translate(format.getImageableX(), format.getImageableY() - top);
				g2.clipRect(0, top, width, sheetEnd(top, height) - top);
				printed.paint(g2);
				g2.dispose();
				return (PAGE_EXISTS);
			}

			/**
			* The end of the sheet that starts at top: the top of the first line
			* that does not fit on it whole.
			*/
			private int sheetEnd(int top, int height)
			{
				int end = top + height;
				if (end >= printed.getHeight())
					return (end);
				Rectangle line = printed.modelToView(printed.viewToModel(new Point(0, end + 1)));
				return (line.y > top ? line.y : end);
			}
		}, getName());
	}


	/**
	* Processes a pop-up trigger event.
	*/
	public void processContextualMenu(int x, int y) throws MyException
	{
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
						PageObject[] obj = new PageObject[1];
						obj[0] = ownerObject;
						((SiteDevelopment)site).checkSpelling(obj);
					}
					catch (MyException me)
						{ me.reportError(site.getSitePane()); }
				}
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get(this.drawBorder ? "menuContextHideBorder" : "menuContextShowBorder"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ setDrawBorder(!drawBorder); changed(); }
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get(this.vScroll ? "menuContextHideScrollBar" : "menuContextShowScrollBar"));
			// A rotated or flipped text cannot scroll.
			menuItem.setEnabled(!isTransformed());
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ setVScrollPolicy(!vScroll); changed(); }
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get(this.transparent ? "menuContextOpaqueBackground"
				: "menuContextTransparentBackground"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ setTransparentBackground(!transparent); changed(); }
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get("menuObjectsFlipHorizontal"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ try { flipHorizontal(); reselect(); } catch (MyException me) { me.reportError(site.getSitePane()); } }
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get("menuObjectsFlipVertical"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
					{ try { flipVertical(); reselect(); } catch (MyException me) { me.reportError(site.getSitePane()); } }
			});
			popup.add(menuItem);

			menuItem = new JMenuItem(Local.get("menuObjectsRotate"));
			menuItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						Rotate dialog = new Rotate(site, getAngle());
						dialog.initComponents();
						Utils.setLocationRelativeTo(dialog, site.getSitePane());
						Utils.showDialogPause();
						dialog.setVisible(true);

						if (dialog.getButton() == Rotate.b_OK)
						{
							setAngle(dialog.getAngle(), true);
							reselect();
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
		// The ordering items appear only for unlocked texts on pages with more than two objects.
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

		popup.show(this.borderPanel, x, y);

		// show does not block, so selection happens while the popup is open.
		if (site.getTool() == 2)
			site.select(this.ownerObject, false);
	}


	/**
	* The text becomes the object the font commands act on while it has the
	* focus, and stops being it when something else on the page takes the focus.
	*/
	protected void processFocusEvent(FocusEvent e)
	{
		super.processFocusEvent(e);
		if (isPreview() || this.ownerObject == null || this.ownerObject.getPage() == null)
			return;

		PageBase page = this.ownerObject.getPage();
		if (e.getID() == FocusEvent.FOCUS_GAINED)
			page.setFocusObject(this);
		else if (!e.isTemporary() && e.getOppositeComponent() != null
			&& SwingUtilities.isDescendingFrom(e.getOppositeComponent(), site.getSitePane()))
			page.setFocusObject(null);
		site.checkMenus(false);
	}


	/**
	* Keys type into the text only with the browse tool.
	*/
	protected void processKeyEvent(KeyEvent e)
	{
		boolean typing = getEventTool() == 1;
		if (!typing)
			setEditable(false);
		try
		{
			super.processKeyEvent(e);
		}
		finally
		{
			if (!typing)
				setEditable(!getReadOnly());
		}
		// Typing reaches the menus through the undo list; a move of the caret does it here.
		if (e.getID() == KeyEvent.KEY_RELEASED && e.isActionKey() && !isPreview())
			site.checkMenus(false);
	}


	/**
	* Processes a mouse event.
	*/
	protected void processMouseEvent(MouseEvent e)
	{
		int tool = getEventTool();

		/* With the browse tool the text pane calls the listeners itself. For the other
		   tools they come first, and if any of them consume the event, it stops here. */
		if (tool != 1)
		{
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
		}

		/* Show the contextual menu for a pop-up trigger. */
		if (e.isPopupTrigger() && WolfBase.IS_40 && !isPreview())
		{
			Point p = viewToBorder(e.getPoint());
			try
				{ processContextualMenu(p.x, p.y); }
			catch (MyException me)
				{ me.reportError(this.site.getSitePane()); }

			e.consume();
			return;
		}
		else if (Utils.popupModifiersUsed(e))
		{
			/* Pop-up modifiers are held; do nothing. */
			return;
		}

		switch (tool)
		{
		case 1:
			if (e.getID() == MouseEvent.MOUSE_PRESSED)
			{
				setEditable(!getReadOnly());
				if (!hasFocus())
					requestFocus();
				this.pressedLink = isPreview() ? 0 : getLinkAt(e.getPoint());
			}

			super.processMouseEvent(e);

			if (e.getID() == MouseEvent.MOUSE_RELEASED && !isPreview())
			{
				/* A click on a link, not a drag across it, runs its actions. */
				long link = this.pressedLink;
				this.pressedLink = 0;
				if (link != 0 && getLinkAt(e.getPoint()) == link && getSelectionStart() == getSelectionEnd())
					runLink(link, e);
				site.checkMenus(false);
			}
			else if (e.getID() == MouseEvent.MOUSE_CLICKED && !isPreview() && Platform.isOptionKey(e.getModifiers()))
			{
				try
					{ editActions(); }
				catch (MyException me)
					{ me.reportError(site.getSitePane()); }
				e.consume();
			}
			break;

		case 2:
			{
				MouseEvent be = toBorderEvent(e);
				switch (e.getID())
				{
				case MouseEvent.MOUSE_PRESSED:
					this.mouseDragged = false;
					this.warned = false;
					this.command = this.editor.startMouseOperation(this.borderPanel, getAngle(), getWidth0(), getHeight0(),
						be, isRotatable());
					this.undo = getUndo();
					blockUndo();
					break;

				case MouseEvent.MOUSE_RELEASED:
					if (!isLocked())
					{
						this.editor.doMouseOperation(this.ownerPane, this.ownerObject, this.borderPanel, getAngle(),
							getWidth0(), getHeight0(), be);
						site.forceOnPage(this.borderPanel);
						this.scrollPane.validate();
						allowUndo();
						// A press and release with no drag adds no undo step.
						if (this.mouseDragged && (this.undo != null))
							site.addEdit(this.undo);
						if (this.command == DragEditor.moRotate)
							checkForRotateErrors();
						site.notifyPageChangeListeners();
					}
					else
						allowUndo();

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
			}
			break;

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
			{
				// The point is moved into the background component's coordinates before forwarding.
				MouseEvent be = toBorderEvent(e);
				be.translatePoint(this.borderPanel.getX(), this.borderPanel.getY());
				this.site.getVisiblePage().getBackgroundComponent().processMouseEvent(be);
			}
			break;

		default:
			break;
		}
	}


	/**
	* Processes a mouse motion event.
	*/
	protected void processMouseMotionEvent(MouseEvent e)
	{
		int tool = getEventTool();

		if (tool != 1)
		{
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
		}

		// Recorded after the listeners, so a consumed event leaves the last position unchanged.
		this.lastPos = e.getPoint();

		switch (tool)
		{
		case 1:
			super.processMouseMotionEvent(e);
			if (e.getID() == MouseEvent.MOUSE_MOVED)
				checkCursor(e.getPoint());
			break;

		case 2:
			switch (e.getID())
			{
			case MouseEvent.MOUSE_MOVED:
				checkCursor(e.getPoint());
				break;

			case MouseEvent.MOUSE_DRAGGED:
				if (!isLocked())
				{
					this.editor.doMouseOperation(this.ownerPane, this.ownerObject, this.borderPanel, getAngle(),
						getWidth0(), getHeight0(), toBorderEvent(e));
					site.setDirty(true);
					// Tells the release handler that a drag happened, so it records an undo step.
					this.mouseDragged = true;
				}
				else if (!this.warned)
				{
					// Dragging a locked text beeps once per press; warned is reset on the next press.
					this.warned = true;
					Toolkit.getDefaultToolkit().beep();
				}
				break;

			default:
				break;
			}
			break;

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
			{
				MouseEvent be = toBorderEvent(e);
				be.translatePoint(this.borderPanel.getX(), this.borderPanel.getY());
				this.site.getVisiblePage().getBackgroundComponent().processMouseMotionEvent(be);

				/* Change the cursor appropriately. */
				checkCursor(e.getPoint());
			}
			break;

		default:
			break;
		}
	}


	public void remap(long toID, long mask)
	{
		if (this.actions != null)
			this.actions.remap(toID, mask);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).remap(toID, mask);
	}


	/**
	* The text is removed from its pane.
	*/
	public void removeYourself(boolean restore)
		throws MyException
	{
		stopPageActions();
		if (this.actions != null)
		{
			if (restore)
				this.actions.flushActions();
			this.actions.removeActionComponents(restore);
		}
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).removeActionComponents(restore);

		if (this.borderPanel.getParent() != null)
			this.borderPanel.getParent().remove(this.borderPanel);
		if (!isPreview())
			site.removeToolChangeListener(toolChangeListener);
	}


	/**
	* Select the text again after a change to its shape, so the selection
	* box follows it.
	*/
	private void reselect() throws MyException
	{
		if (site.getTool() == 2)
		{
			site.select(this.ownerObject, false);
			site.getSelectionObject().repaint();
		}
		else
			this.borderPanel.repaint();
	}


	/**
	* Run the actions of a link that was clicked.
	*/
	private void runLink(long id, MouseEvent e)
	{
		if (!site.getHypertextActionsEnabled())
			return;
		SiteAction link = site.findAction(new Long(id));
		if (link != null)
			link.run(e, SiteAction.PAGE_OBJECT, this.ownerObject.getPage(), this.ownerObject);
	}


	/**
	* Tell the site that an option has changed.
	*/
	private void changed()
	{
		site.setDirty(true);
		site.notifyPageChangeListeners();
	}


	public void setFontBackground(Color c)
	{
		setBackground(c);
	}


	/**
	* Set the font family of the selected characters, or of the whole text
	* when it is changed as an object.
	*/
	public void setFontFamily(String family)
	{
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attr, family);
		applyCharacterAttributes(attr);
		if (applyToAll())
			setComponentFont(new Font(family, getFont().getStyle(), getFont().getSize()));
	}


	public void setFontForeground(Color c)
	{
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, c);
		applyCharacterAttributes(attr);
		if (applyToAll())
			setComponentForeground(c);
	}


	/**
	* Set the alignment of the paragraphs of the selection, or of the whole text.
	*/
	public void setFontJustification(int alignment)
	{
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setAlignment(attr, alignment);
		if (applyToAll())
			setParagraphAttributes(0, getLength(), attr, true);
		else
			setParagraphAttributes(attr, true);
	}


	public void setFontSize(int size)
	{
		SimpleAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setFontSize(attr, size);
		applyCharacterAttributes(attr);
		if (applyToAll())
			setComponentFont(getFont().deriveFont((float)size));
	}


	/**
	* Set or clear a style of the selected characters, or of the whole text.
	*
	* @param attribute 1 bold, 2 italic, 4 underline.
	* @param set True if the style should be set.
	*/
	public void setFontStyle(int attribute, boolean set)
	{
		SimpleAttributeSet attr = new SimpleAttributeSet();
		int flag = 0;
		switch (attribute)
		{
		case 1:
			StyleConstants.setBold(attr, set);
			flag = Font.BOLD;
			break;
		case 2:
			StyleConstants.setItalic(attr, set);
			flag = Font.ITALIC;
			break;
		case 4:
			StyleConstants.setUnderline(attr, set);
			break;
		}
		applyCharacterAttributes(attr);
		if (applyToAll() && flag != 0)
		{
			int style = getFont().getStyle();
			setComponentFont(getFont().deriveFont(set ? (style | flag) : (style & ~flag)));
		}
	}


	/**
	* Hide the text. A hidden text is still shown outside the browse tool.
	*/
	public void setHidden(boolean newHidden)
	{
		if (this.hidden != newHidden)
		{
			addUndo();
			this.hidden = newHidden;
			this.borderPanel.setVisible(!(site.getTool() == 1 && this.hidden));
		}
	}


	/**
	* Link the imported stack's tagged words of this text to the action of
	* the stack's hypertext entry.
	*/
	public void setHyperTextLinks(HSHyperTextBlob blob)
	{
		String tag = blob.getTag();
		HSActnBlob actionBlob = blob.getActionBlob();
		if (tag == null || tag.length() == 0 || actionBlob == null)
			return;

		String text = getText();
		int index = text.indexOf(tag);
		if (index < 0)
			return;

		try
		{
			blockUndo();
			SiteAction link = new SiteAction(this.site, true);
			actionBlob.setActions(this.site, link);
			while (index >= 0)
			{
				setLink(index, index + tag.length(), link.getID());
				index = text.indexOf(tag, index + tag.length());
			}
		}
		catch (MyException me)
			{ me.reportError(); }
		finally
			{ allowUndo(); }
	}


	/**
	* Give characters a link, or none with an ID of 0. Linking is not typing,
	* so it works on texts that cannot be typed into.
	*/
	private void setLink(int start, int end, long id)
	{
		SimpleAttributeSet attr = new SimpleAttributeSet();
		attr.addAttribute(hyperLink, new Long(id));
		setEditable(true);
		setCharacterAttributes(start, end - start, attr, true);
		setEditable(!getReadOnly());
		site.setDirty(true);
		site.notifyPageChangeListeners();
		site.checkMenus(false);
	}


	/**
	* Set the name of the text.
	*/
	public void setName(String name)
	{
		if (this.site == null)
		{
			super.setName(name);
			return;
		}
		addUndo();
		if (name != null)
			this.objectName = name;
		site.setDirty(true);
		site.notifyPageChangeListeners();
	}


	/**
	* Set the cursor of the text, and of its panel while the panel takes its events.
	*/
	private void setObjectCursor(Cursor cursor)
	{
		setCursor(cursor);
		if (isTransformed())
			this.borderPanel.setCursor(cursor);
	}


	public void setOwnerObject(PageObject ownerObject)
	{
		this.ownerObject = ownerObject;
	}


	public void setPane(Container c)
	{
		this.ownerPane = c;
	}


	/**
	* Replace all of the text. A text that was empty takes the font and color
	* of the object.
	*/
	public void setText(String text)
	{
		if (text == null)
			text = "";
		boolean wasEmpty = getLength() == 0;
		selectAll();
		replaceSelection(text, true);
		if (wasEmpty && text.length() > 0)
		{
			SimpleAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setFontFamily(attr, getFont().getName());
			StyleConstants.setFontSize(attr, getFont().getSize());
			StyleConstants.setBold(attr, getFont().isBold());
			StyleConstants.setItalic(attr, getFont().isItalic());
			StyleConstants.setForeground(attr, getForeground());
			setCharacterAttributes(0, getLength(), attr, false);
		}
		setCaretPosition(0);
	}


	public void setZipFile(ZipInput newZip)
	{
		if (this.actions != null)
			this.actions.setZipFile(newZip);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).setZipFile(newZip);
	}


	/**
	* Show the text unless it is hidden; hidden texts are shown outside the browse tool.
	*/
	public void showYourself()
	{
		this.borderPanel.setVisible(!this.hidden || isPreview() || site.getTool() != 1);
		this.borderPanel.repaint();
	}


	/**
	* Start the actions of the text.
	*/
	public void start()
		throws MyException
	{
		setEditable(!getReadOnly());
		if (this.actions != null)
			this.actions.start();
	}


	/**
	* A text has no media of its own to prepare for saving; the site prepares
	* the actions.
	*/
	public void startSave(boolean newMediaFolder)
	{
	}


	public void stopPageActions()
		throws MyException
	{
		if (this.actions != null)
		{
			this.actions.stopPageActions();
			this.actions.stopTimedActions();
		}
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).stopPageActions();
	}


	public void stopScripts()
	{
		if (this.actions != null)
			this.actions.stopScripts();
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).stopScripts();
	}


	public void stopScrollActions(PageObject localObject)
	{
		if (this.actions != null)
			this.actions.stopScrollActions(localObject);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).stopScrollActions(localObject);
	}


	public void stopSiteActions()
		throws MyException
	{
		if (this.actions != null)
			this.actions.stopSiteActions();
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).stopSiteActions();
	}


	/**
	* Make an event on the text into one on its panel, as the panel is seen.
	*/
	private MouseEvent toBorderEvent(MouseEvent e)
	{
		Point p = viewToBorder(e.getPoint());
		return (new MouseEvent(this.borderPanel, e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y,
			e.getClickCount(), e.isPopupTrigger(), e.getButton()));
	}


	/**
	* Write characters for HTML.
	*/
	private static String toHTML(String text)
	{
		StringBuffer html = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&':
				html.append("&amp;");
				break;
			case '<':
				html.append("&lt;");
				break;
			case '>':
				html.append("&gt;");
				break;
			case '"':
				html.append("&quot;");
				break;
			default:
				if (c > 127)
					html.append("&#").append((int)c).append(';');
				else
					html.append(c);
				break;
			}
		}
		return (html.toString());
	}


	private void toolChanged()
	{
		// Hidden texts are shown under every tool except the browse tool.
		showYourself();
		setEditable(!getReadOnly());
		repaint();
	}


	public void verifyMedia(VerifyMedia dialog)
	{
		if (this.actions != null)
			this.actions.verifyMedia(dialog);
		Vector links = getLinkActions();
		for (int i = 0; i < links.size(); i++)
			((SiteAction)links.elementAt(i)).verifyMedia(dialog);
	}
}
