/*
 * Builds the authoring program on top of WolfBase. In init, a second launch sends its project path
 * through the single-launch server and exits. Otherwise init does the base start-up, builds the
 * menus and the Palette, and lets openFirstProject choose the opening project. Each command that
 * replaces the project (Open, Open using FTP, a URL in Recent, Close) first asks
 * site.checkForSave, and those that build a Site here pass the current tool on to it. Palette
 * buttons run through PaletteListener by kind and index, and update() reads the state back from
 * the site and Paint_2. PreferencesDialog edits a copy of the sample texts and writes every
 * preference only on OK.
 */
package Wolf;

import BriteRia.ColorPicker;
import BriteRia.JumpToPage;
import BriteRia.ProjectOptions;
import BriteRia.Welcome;

import FileFilters.FilterFactory;

import Paint.Paint_2;

import Wolf.io.ftp.FTPFileChooser;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.site.Site;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.SingleLaunchApplication;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;
import Wolf.widgits.DragTool;
import Wolf.widgits.NamedToggleButton;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import localization.Local;

/**
 * The authoring program: to WolfBase it adds the single-launch server, the registration check,
 * the menus, the tool palette, the Welcome window and the project and preferences dialogs.
 */
public class WolfDevelopment extends WolfBase {

	private static final long serialVersionUID = 42L;

	/**
	 * The splash window, hidden in init once the base start-up is over; it may be null.
	 */
	private JFrame loading;
	/**
	 * When it is present, init uses it to tell a first launch from a second one and later hands it
	 * this program.
	 */
	private SingleLaunchApplication server;
	/**
	 * Kept with its own type so that checkPalette and the listeners can reach Palette methods;
	 * init also stores the same object in the base field palette. It is null until init builds it.
	 */
	private Palette toolPalette = null;

	/**
	 * @param loading the splash window shown while the program starts, or null
	 * @param server the single-launch server, or null
	 */
	public WolfDevelopment(JFrame loading, SingleLaunchApplication server) {
		super();
		this.loading = loading;
		this.server = server;
	}

	/**
	 * Brings the palette in line with the project's tool, line width, colours and pages; the
	 * menus call this whenever they are checked.
	 */
	public void checkPalette() {
		// Menus can be checked before init has built the palette, so a null palette is skipped.
		if (toolPalette != null)
			toolPalette.update();
	}

	/**
	 * Fills the registration hook; this version has no check.
	 */
	protected void checkRegistration(Frame frame) {
	}

	/**
	 * Closes the project, which may be saved first, and offers the Welcome choices again.
	 */
	public void closeProject() throws MyException {
		// A false answer from checkForSave leaves the current project open and does not show
		// Welcome.
		if (site != null && ! site.checkForSave(true))
			return;
		closeSite();
		welcome();
	}

	/**
	 * About Project: the project's size, presentation colour and actions, through
	 * BriteRia.ProjectOptions.
	 */
	public void editProject() throws MyException {
		// With no project there is nothing to describe, so no dialog is shown.
		if (site == null)
			return;
		ProjectOptions dialog = new ProjectOptions(site, site.getSitePane(), true);
		try {
			// A MyException passes through unchanged, and any other failure is wrapped as
			// internalError, so callers only ever deal with MyException.
			dialog.initComponents();
		} catch (MyException me) {
			throw me;
		} catch (Exception e) {
			throw new MyException(e, MyException.internalError);
		}
		Utils.setLocationRelativeTo(dialog, site.getSitePane());
		Utils.showDialogPause();
		dialog.setVisible(true);
		// Only OK applies the dialog; any other button leaves the project exactly as it was.
		if (dialog.getButton() != ProjectOptions.b_OK)
			return;
		// The frame is refitted only when the size really changed, because fitFrame sizes the
		// frame to the project.
		if (dialog.sizeChanged()) {
			site.setProjectSize(dialog.getSiteSize().width, dialog.getSiteSize().height);
			fitFrame();
		}
		if (dialog.actionsEdited())
			site.setSiteActions(dialog.getActions());
		// The presentation colour is written on every OK, changed or not. In presentation mode
		// Platform also gets it, so the new colour shows at once.
		site.setPresentationColor(dialog.getPresentationColor());
		if (isPresentationMode())
			Platform.setPresentationColor(dialog.getPresentationColor());
		// Every OK marks the project dirty, even one that changed nothing.
		site.setDirty(true);
		if (menus != null)
			menus.checkMenus(site);
	}

	/**
	 * Starts the authoring program: a second copy hands its project to the first and ends;
	 * otherwise the base start-up, registration, the menus and palette, and the first project.
	 */
	public void init() {
		// When the server is not running in this copy, the PROJECT parameter goes out through
		// server.sendFile, made absolute or as an empty string when absent, and the process exits
		// before any window is built.
		if (server != null && ! server.serverRunning()) {
			String project = getParameter("PROJECT");
			server.sendFile(project == null ? "" : new File(project).getAbsolutePath());
			System.exit(0);
		}
		// The player flag is set before super.init, so the base start-up already runs with it.
		Platform.setPlayer(isPlayer());
		super.init();
		// The server receives this program only after the base start-up has finished.
		if (server != null)
			server.setApplication(this);
		// The splash goes before the first dialog can show.
		if (loading != null)
			loading.setVisible(false);
		// The hook is protected and empty here, so a subclass can put its own check at this point
		// in the start-up.
		checkRegistration(getFrame());

		// The menus are built before the palette, and the palette is stored in the base field
		// before layoutPanels so the layout includes it.
		menus = new WolfMenuBar(this);
		setMenuBar();
		toolPalette = new Palette();
		palette = toolPalette;
		layoutPanels();
		// A language change rebuilds the menus, puts the rebuilt bar back on the frame, and resets
		// the palette tool tips and the title, so every visible text follows the new language.
		Local.addLanguageChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				menus.rebuild();
				setMenuBar();
				toolPalette.setToolTips();
				updateTitle();
			}
		});
		Platform.installPrefsShortcut();
		if (Platform.getOS() == Platform.osOSX) {
			// Built by name, so only OS X ever loads the Apple classes.
			try {
				// Any Throwable, including a class that cannot be found or built, is only logged,
				// so start-up continues without the desktop hooks.
				Class.forName("Wolf.DesktopInterface1_4_1").newInstance();
			} catch (Throwable t) {
				Session.logIgnoredException(t);
			}
		}

		// The program counts as initialized only after the first project, or the Welcome choice,
		// has been handled.
		openFirstProject();
		setInitialized(true);
	}

	/**
	 * This program edits projects; the player is another program.
	 */
	public static boolean isPlayer() {
		// The method is static so it can be called before any instance exists.
		return false;
	}

	/**
	 * A new untitled project of the given size, in place of the current one.
	 */
	public void newProject(int width, int height) throws MyException {
		// The tool is read before the old site is replaced; -1 means there was no project, and
		// then the new site keeps its own starting tool.
		int tool = site == null ? -1 : site.getTool();
		Site newSite = new Site(this, width, height);
		// setSite installs the new site and startSite then starts it; the tool is applied only
		// after both have run.
		setSite(newSite, false);
		startSite();
		if (tool >= 0)
			newSite.setTool(tool);
	}

	/**
	 * The start-up project: the PROJECT parameter's file, or the Welcome choices, or a new
	 * project of the default size when the preferences skip Welcome.
	 */
	protected void openFirstProject() {
		// A PROJECT parameter that is empty counts as absent.
		String project = getParameter("PROJECT");
		try {
			if (project != null && project.length() > 0) {
				try {
					open(new File(project), true);
				} catch (MyException me) {
					// A failed open is reported, and its message must be closed before start-up
					// goes on to Welcome. The project stays open only when site ended up non-null.
					me.reportError(getFrame());
					waitForMessage(me);
				}
				if (site != null)
					return;
			}
			// On OS X the desktop says first whether it starts the program with a document.
			if (Platform.getOS() == Platform.osOSX) {
				// The wait polls every 100 ms for at most 2000 ms, so it checks about 20 times. An
				// interrupt ends it early, and start-up continues either way.
				long end = System.currentTimeMillis() + 2000;
				while (! getOpenApplicationOrDocument() && System.currentTimeMillis() < end) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			// When getOpenProjectOptions is false, start-up opens nothing further.
			if (! getOpenProjectOptions())
				return;
			if (getShowWelcome())
				welcome();
			else
				newProject(SiteBase.getDefaultProjectWidth(), SiteBase.getDefaultProjectHeight());
		} catch (MyException me) {
			// A MyException from Welcome or from the new default project is reported to the frame,
			// and start-up still finishes.
			me.reportError(getFrame());
		}
	}

	/**
	 * Open: a project file chosen in a file dialog, in place of the current project.
	 *
	 * @return true when a project was opened
	 */
	public boolean openProject() throws MyException {
		// Nothing is asked or opened when the user declines to leave the current project.
		if (site != null && ! site.checkForSave(true))
			return false;
		File file = chooseProject();
		if (file == null)
			return false;
		// The tool is read before load replaces the site, then passed to showSite; it is -1 when
		// no project was open.
		int tool = site == null ? -1 : site.getTool();
		showSite(load(file, false), tool);
		return true;
	}

	/**
	 * Open using FTP: a project chosen on an FTP server, in place of the current project.
	 *
	 * @return true when a project was opened
	 */
	public boolean openProjectFTP() throws MyException {
		if (site != null && ! site.checkForSave(true))
			return false;
		FTPFileChooser chooser = new FTPFileChooser(getFrame());
		chooser.addChoosableFileFilter(FilterFactory.getFTPProjectFileFilter());
		if (chooser.showOpenDialog(getContentPane()) != FTPFileChooser.APPROVE_OPTION)
			return false;
		URL url;
		try {
			// The chooser's selected file is turned into a URL through its string form. A string
			// that is not a valid URL becomes fileNotFound, carrying that text.
			url = new URL(chooser.getSelectedFile().toString());
		} catch (Exception e) {
			throw new MyException(e, MyException.fileNotFound, chooser.getSelectedFile().toString());
		}
		int tool = site == null ? -1 : site.getTool();
		showSite(new Site(this, url), tool);
		return true;
	}

	/**
	 * Opens a project of the Recent menu.
	 *
	 * @param name the project's URL, as the Recent list keeps it
	 */
	public void openRecent(String name) throws MyException {
		// A name that is not a valid URL becomes fileNotFound with the name, before the current
		// project is touched.
		URL url;
		try {
			url = new URL(name);
		} catch (Exception e) {
			throw new MyException(e, MyException.fileNotFound, name);
		}
		// A file URL is opened as a local file through open; other protocols build a Site straight
		// from the URL below.
		if (url.getProtocol().equals("file")) {
			try {
				open(new File(url.toURI()), true);
			} catch (MyException me) {
				throw me;
			} catch (Exception e) {
				// Failures of toURI or of the File built from it, other than MyException, are
				// reported as fileNotFound with the Recent name.
				throw new MyException(e, MyException.fileNotFound, name);
			}
			return;
		}
		int tool = -1;
		if (site != null) {
			// checkForSave is asked here only for non-file URLs, and a refusal keeps the current
			// project.
			if (! site.checkForSave(true))
				return;
			tool = site.getTool();
		}
		showSite(new Site(this, url), tool);
	}

	/**
	 * The file dialog of Open, or null when cancelled.
	 */
	private File chooseProject() throws MyException {
		File file = null;
		String title = Local.get("mscOpeningProjectTitle");
		FileFilter filter = FilterFactory.getProjectFileFilter();
		// Platform decides between the Swing chooser and the native AWT dialog; both start in the
		// document folder and use the same filter.
		if (Platform.useSwingFileDialogs()) {
			JFileChooser chooser = new JFileChooser(Platform.getDocumentFolder());
			chooser.setFileFilter(filter);
			chooser.setDialogTitle(title);
			Utils.addNewFolderListener(chooser);
			Utils.showDialogPause();
			if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION)
				file = chooser.getSelectedFile();
		} else {
			java.awt.FileDialog chooser = new java.awt.FileDialog(getFrame(), title);
			// The project filter must also be a java.io.FilenameFilter, or this cast throws.
			chooser.setFilenameFilter((java.io.FilenameFilter) filter);
			chooser.setDirectory(Platform.getDocumentFolder());
			Utils.showDialogPause();
			chooser.setVisible(true);
			// The AWT dialog returns a null file name on cancel, which leaves file null.
			if (chooser.getFile() != null)
				file = new File(chooser.getDirectory(), chooser.getFile());
		}
		// A typed name can pass by the dialog's filter.
		if (file != null && ! filter.accept(file))
			throw new MyException(null, MyException.invalidFileType, file.toString());
		// Null here means the dialog was cancelled.
		return file;
	}

	/**
	 * Edit > Preferences.
	 */
	public void preferences() throws MyException {
		// The dialog applies its own changes on OK, so nothing is done here after it closes.
		PreferencesDialog dialog = new PreferencesDialog(getFrame());
		try {
			dialog.initComponents();
		} catch (Exception e) {
			throw new MyException(e, MyException.internalError);
		}
		Utils.setLocationRelativeTo(dialog, getFrame());
		Utils.showDialogPause();
		dialog.setVisible(true);
	}

	/**
	 * The Welcome window: New (closing it counts as New), Open or Open using FTP. A cancelled
	 * or failed open shows Welcome again.
	 */
	public void welcome() throws MyException {
		// Each pass builds a fresh Welcome dialog. The loop ends only when a project has been
		// opened or created, or when initComponents fails.
		while (true) {
			Welcome dialog = new Welcome(this);
			try {
				dialog.initComponents();
			} catch (Exception e) {
				throw new MyException(e, MyException.internalError);
			}
			Utils.setLocationRelativeTo(dialog, getFrame());
			Utils.showDialogPause();
			dialog.setVisible(true);
			try {
				switch (dialog.getButton()) {
					case Welcome.b_Open:
						// openProject returns false on cancel or refusal to save, which leads back
						// to Welcome.
						if (openProject())
							return;
						break;
					case Welcome.b_OpenFTP:
						if (openProjectFTP())
							return;
						break;
					// Any other button, closing the window included, creates a new project with
					// the width and height the Welcome dialog reports.
					default:
						newProject(dialog.getWidth(), dialog.getHeight());
						return;
				}
			} catch (MyException me) {
				// The project could not be read: say so, then Welcome again once the message is
				// closed, so that Welcome doesn't block it. The wait runs the events meanwhile.
				report(me);
				waitForMessage(me);
			}
		}
	}

	/**
	 * Waits until the error message of me is closed. Off the event thread it only sleeps: the
	 * message's own modal loop runs the events, and a loop entered here could run inside it and
	 * keep it from returning.
	 */
	private void waitForMessage(final MyException me) {
		// Off the event thread, the loop polls every 100 ms until the message is closed; an
		// interrupt returns at once.
		if (! EventQueue.isDispatchThread()) {
			while (me.isDialogOpen()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
			return;
		}
		// On the event thread, the secondary loop blocks this call but keeps dispatching events,
		// so the message stays usable.
		final SecondaryLoop wait = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		// The Swing Timer fires on the event thread every 100 ms and ends the secondary loop once
		// the message is closed. With a message that is already closed, the wait lasts about one
		// tick.
		Timer closed = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (! me.isDialogOpen())
					wait.exit();
			}
		});
		closed.start();
		wait.enter();
		// The timer is stopped as soon as the loop returns, so it does not keep firing.
		closed.stop();
	}

	/**
	 * The tool palette: Browse, Arrow, the paint tools, the drag-created objects, line widths,
	 * fill and line colours, and the page moves.
	 */
	class Palette extends JPanel implements ChangeListener {
		private static final long serialVersionUID = 42L;

		/**
		 * toolKeys, toolIcons, toolCodes and objectKinds are parallel arrays of 18 entries each,
		 * so the same index must mean the same button in all four.
		 */
		private final String[] toolKeys = {"paletteBrowseToolTip", "paletteArrowToolTip",
				"paletteBrushToolTip", "paletteDropperToolTip", "paletteEraseToolTip",
				"paletteFloodToolTip", "paletteLassoToolTip", "paletteLineToolTip",
				"paletteOvalToolTip", "palettePencilToolTip", "paletteSelectToolTip",
				"paletteSprayToolTip", "paletteBoxToolTip", "paletteTypeToolTip",
				"palettePolygonToolTip", "paletteButtonToolTip", "paletteGraphicToolTip",
				"paletteTextToolTip"};
		private final String[] toolIcons = {"browse", "arrow", "brush", "dropper", "erase",
				"flood", "lasso", "line", "oval", "pencil", "select", "spray", "box", "type",
				"polygon", "button", "graphic", "text"};
		/**
		 * What each tool button chooses: the site tools 1 and 2, a paint tool of Paint_2, or
		 * (0) an object drawn with the drag-create tool.
		 */
		private final int[] toolCodes = {1, 2, Paint_2.toolBrush, Paint_2.toolDropper,
				Paint_2.toolEraser, Paint_2.toolFill, Paint_2.toolLasso, Paint_2.toolLine,
				Paint_2.toolOval, Paint_2.toolPencil, Paint_2.toolPaintSelect, Paint_2.toolSpray,
				Paint_2.toolBox, Paint_2.toolType, Paint_2.toolPolygon, 0, 0, 0};
		/**
		 * The kind of object each drag-create button draws.
		 */
		private final int[] objectKinds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				PageObjectInterface.oButton, PageObjectInterface.oGraphic, PageObjectInterface.oText};
		/**
		 * moveKeys and moveIcons are parallel arrays, in the order that move() switches on: first,
		 * previous, next, last, back, forward, jump, page image.
		 */
		private final String[] moveKeys = {"paletteMoveFirstToolTip", "paletteMovePreviousToolTip",
				"paletteMoveNextToolTip", "paletteMoveLastToolTip", "paletteMoveBackToolTip",
				"paletteMoveForwardToolTip", "paletteJumpToolTip", "palettePageToolTip"};
		private final String[] moveIcons = {"first", "previous", "next", "last", "back",
				"forward", "jump", "page"};

		/**
		 * The ButtonGroups keep at most one tool and one width selected; update() can clear either
		 * one.
		 */
		private ButtonGroup tools = new ButtonGroup();
		private ButtonGroup widths = new ButtonGroup();
		private AbstractButton[] toolButtons = new AbstractButton[toolKeys.length];
		/**
		 * Six width buttons, one for each line width from 1 to 6.
		 */
		private AbstractButton[] widthButtons = new AbstractButton[6];
		private AbstractButton[] moveButtons = new AbstractButton[moveKeys.length];
		private JButton fillButton;
		private JButton lineButton;

		Palette() {
			JPanel toolPanel = gridPanel();
			for (int i = 0; i < toolKeys.length; i++) {
				// Each tool button's listener carries kind 0 and the button's index into the
				// parallel arrays.
				toolButtons[i] = new NamedToggleButton(paletteIcon(toolIcons[i]), "");
				toolButtons[i].addActionListener(new PaletteListener(0, i));
				tools.add(toolButtons[i]);
				toolPanel.add(fit(toolButtons[i]));
			}

			JPanel widthPanel = gridPanel();
			for (int i = 0; i < widthButtons.length; i++) {
				// Button i shows and sets the width i + 1, so index 0 means width 1.
				widthButtons[i] = new NamedToggleButton(lineIcon(i + 1), Integer.toString(i + 1));
				widthButtons[i].addActionListener(new PaletteListener(1, i + 1));
				widths.add(widthButtons[i]);
				widthPanel.add(fit(widthButtons[i]));
			}

			JPanel colorPanel = gridPanel();
			fillButton = new JButton(new SwatchIcon(true));
			// The colour buttons use kind 2, with index 0 for the fill colour and 1 for the line
			// colour.
			fillButton.addActionListener(new PaletteListener(2, 0));
			colorPanel.add(fit(fillButton));
			lineButton = new JButton(new SwatchIcon(false));
			lineButton.addActionListener(new PaletteListener(2, 1));
			colorPanel.add(fit(lineButton));

			JPanel movePanel = gridPanel();
			for (int i = 0; i < moveKeys.length; i++) {
				moveButtons[i] = new JButton(paletteIcon(moveIcons[i]));
				moveButtons[i].addActionListener(new PaletteListener(3, i));
				movePanel.add(fit(moveButtons[i]));
			}

			JPanel column = new JPanel();
			column.setLayout(new BoxLayout(column, BoxLayout.Y_AXIS));
			column.add(toolPanel);
			column.add(widthPanel);
			column.add(colorPanel);
			column.add(movePanel);
			setLayout(new BorderLayout());
			// A one-pixel grey line on the left and right sets the palette off from the panels
			// beside it.
			setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.gray));
			add(column, BorderLayout.NORTH);
			setToolTips();

			// The palette listens for Paint_2 colour changes so that it can repaint its swatches.
			Paint_2.addFillColorListener(this);
			Paint_2.addLineColorListener(this);
			// The first update runs in the constructor; without a project it disables every
			// button.
			update();
		}

		private AbstractButton fit(AbstractButton button) {
			button.setMargin(new Insets(2, 2, 2, 2));
			button.setFocusable(false);
			return button;
		}

		private JPanel gridPanel() {
			// Two columns, with as many rows as needed: 18 tools give 9 rows, 6 widths 3, 2
			// colours 1, and 8 moves 4.
			JPanel panel = new JPanel(new GridLayout(0, 2, 2, 2));
			panel.setBorder(new EmptyBorder(4, 4, 4, 4));
			return panel;
		}

		/**
		 * A line of the given width over the button's number.
		 */
		private ImageIcon lineIcon(int width) {
			BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.black);
			// The bar is drawn from y = 7 - width / 2 downwards, for width rows. Width 1 fills row
			// 7 only; width 6 fills rows 4 to 9, in the upper half of the icon.
			g.fillRect(3, 7 - width / 2, 18, width);
			g.dispose();
			return new ImageIcon(image);
		}

		/**
		 * The icon /images/palette/name.gif, or an empty one when it can't be read.
		 */
		private ImageIcon paletteIcon(String name) {
			try {
				return Utils.readResourceIcon("/images/palette/" + name + ".gif");
			} catch (Exception e) {
				Session.logIgnoredException(e);
				// The fallback is a transparent 24 by 24 image, so a missing icon keeps the
				// button's size.
				return new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB));
			}
		}

		/**
		 * The site tool (4 to 17) that gives this Paint_2 tool, or -1.
		 */
		private int paintToSiteTool(int paintTool) {
			// The search asks the site for the paint tool of each site tool from 4 to 17, and the
			// first match wins. It needs a site, which the listener guarantees.
			for (int tool = 4; tool <= 17; tool++) {
				if (site.siteToPaintTool(tool) == paintTool)
					return tool;
			}
			return -1;
		}

		/**
		 * This also runs again after a language change. The width keys are built from the number,
		 * so width 3 reads paletteLine3ToolTip.
		 */
		void setToolTips() {
			for (int i = 0; i < toolButtons.length; i++)
				toolButtons[i].setToolTipText(Local.get(toolKeys[i]));
			for (int i = 0; i < widthButtons.length; i++)
				widthButtons[i].setToolTipText(Local.get("paletteLine" + (i + 1) + "ToolTip"));
			fillButton.setToolTipText(Local.get("paletteFillColorToolTip"));
			lineButton.setToolTipText(Local.get("paletteLineColorToolTip"));
			for (int i = 0; i < moveButtons.length; i++)
				moveButtons[i].setToolTipText(Local.get(moveKeys[i]));
		}

		/**
		 * The colours changed in Paint_2.
		 */
		public void stateChanged(ChangeEvent e) {
			// SwatchIcon reads the Paint_2 colours each time it paints, so a repaint is enough to
			// show a new colour.
			fillButton.repaint();
			lineButton.repaint();
		}

		/**
		 * Selects the buttons of the project's tool and line width; the page moves need a
		 * second page.
		 */
		void update() {
			// With no project, every button is disabled and no tool stays selected.
			boolean enabled = site != null;
			for (int i = 0; i < toolButtons.length; i++)
				toolButtons[i].setEnabled(enabled);
			for (int i = 0; i < widthButtons.length; i++)
				widthButtons[i].setEnabled(enabled);
			fillButton.setEnabled(enabled);
			lineButton.setEnabled(enabled);
			for (int i = 0; i < moveButtons.length; i++)
				moveButtons[i].setEnabled(enabled);
			if (site == null) {
				tools.clearSelection();
				return;
			}
			// The first seven page moves, up to Jump, need more than one page. The page-image
			// button, index 7, stays enabled whenever there is a project.
			boolean pages = site.getPageCount() > 1;
			for (int i = 0; i < 7; i++)
				moveButtons[i].setEnabled(pages);

			// Tool 18 selects the drag-create button whose objectKind matches DragTool's kind.
			// Tools 1 and 2 match toolCodes directly. Any other tool is mapped to its Paint_2 tool
			// and matched among the paint buttons only.
			int tool = site.getTool();
			int selected = -1;
			for (int i = 0; i < toolButtons.length && selected < 0; i++) {
				if (tool == 18) {
					if (objectKinds[i] == DragTool.getObjectKind())
						selected = i;
				} else if (tool == 1 || tool == 2) {
					if (toolCodes[i] == tool)
						selected = i;
				} else if (objectKinds[i] == 0 && toolCodes[i] == site.siteToPaintTool(tool))
					selected = i;
			}
			if (selected >= 0)
				toolButtons[selected].setSelected(true);
			else
				tools.clearSelection();
			// A line width outside 1 to 6, for example 8, leaves no width button selected.
			int width = Paint_2.getLineWidth();
			if (width >= 1 && width <= widthButtons.length)
				widthButtons[width - 1].setSelected(true);
			else
				widths.clearSelection();
		}

		void toolChosen(int index) throws MyException {
			// A drag-create button asks the site for a new object of its kind instead of changing
			// the tool.
			if (objectKinds[index] != 0)
				site.newObject(objectKinds[index]);
			else if (toolCodes[index] == 1 || toolCodes[index] == 2)
				setTool(toolCodes[index]);
			else {
				// A paint tool that no site tool from 4 to 17 gives back leaves the tool
				// unchanged.
				int tool = paintToSiteTool(toolCodes[index]);
				if (tool > 0)
					setTool(tool);
			}
		}

		void colorChosen(boolean fill) throws MyException {
			// The picker opens on the current colour and gets a title that depends on which colour
			// is being edited.
			ColorPicker picker = new ColorPicker(site);
			try {
				if (fill)
					picker.initComponents(Local.get("paletteFillColorTitle"), Paint_2.getFillColor());
				else
					picker.initComponents(Local.get("paletteLineColorTitle"), Paint_2.getLineColor());
			} catch (Exception e) {
				throw new MyException(e, MyException.internalError);
			}
			Utils.setLocationRelativeTo(picker, site.getSitePane());
			Utils.showDialogPause();
			picker.setVisible(true);
			// Only OK writes the colour back to Paint_2.
			if (picker.getButton() == ColorPicker.b_OK) {
				if (fill)
					Paint_2.setFillColor(picker.getColor());
				else
					Paint_2.setLineColor(picker.getColor());
			}
		}

		void move(int index) throws MyException {
			// The index follows moveKeys. The six plain moves pass null to the site, 6 opens the
			// Jump dialog, and 7 edits the page image.
			switch (index) {
				case 0:
					site.firstPage(null);
					break;
				case 1:
					site.previousPage(null);
					break;
				case 2:
					site.nextPage(null);
					break;
				case 3:
					site.lastPage(null);
					break;
				case 4:
					site.backPage(null);
					break;
				case 5:
					site.forwardPage(null);
					break;
				case 6:
					jump();
					break;
				case 7:
					site.editPageImage();
					break;
			}
		}
	}

	/**
	 * Go > Jump: a page chosen by number.
	 */
	public void jump() throws MyException {
		if (site == null)
			return;
		// A dialog result of -1 means no page was chosen. Otherwise the number counts from 1 and
		// is turned into a 0-based index, so page 3 goes to index 2.
		JumpToPage dialog = new JumpToPage(site);
		try {
			dialog.initComponents();
		} catch (Exception e) {
			throw new MyException(e, MyException.internalError);
		}
		Utils.setLocationRelativeTo(dialog, site.getSitePane());
		Utils.showDialogPause();
		dialog.setVisible(true);
		// The dialog gives the page number, from 1.
		if (dialog.getIndex() != -1)
			site.gotoPageByIndex(dialog.getIndex() - 1);
	}

	/**
	 * Runs a palette button: kind 0 a tool, 1 a line width, 2 a colour (0 fill, 1 line), 3 a
	 * page move.
	 */
	class PaletteListener implements ActionListener {
		private int kind;
		private int index;

		PaletteListener(int kind, int index) {
			this.kind = kind;
			this.index = index;
		}

		public void actionPerformed(ActionEvent e) {
			// Clicks are ignored while no project is open.
			if (site == null)
				return;
			try {
				switch (kind) {
					case 0:
						toolPalette.toolChosen(index);
						break;
					case 1:
						// For width buttons the index already is the width, from 1 to 6.
						Paint_2.setLineWidth(index);
						break;
					case 2:
						toolPalette.colorChosen(index == 0);
						break;
					case 3:
						toolPalette.move(index);
						break;
				}
			} catch (Exception ex) {
				report(ex);
			}
			if (menus != null)
				menus.checkMenus(site);
		}
	}

	/**
	 * The palette's colour buttons: a square of the fill colour, or a frame of the line colour.
	 */
	static class SwatchIcon implements Icon {
		private boolean fill;

		SwatchIcon(boolean fill) {
			this.fill = fill;
		}

		public int getIconHeight() {
			return 24;
		}

		public int getIconWidth() {
			return 24;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The fill square covers 18 by 18 pixels from offset 3, and drawRect with 17 outlines
			// exactly those 18 pixels.
			if (fill) {
				g.setColor(Paint_2.getFillColor());
				g.fillRect(x + 3, y + 3, 18, 18);
				g.setColor(Color.gray);
				g.drawRect(x + 3, y + 3, 17, 17);
			} else {
				// A copy of the Graphics holds the 4-pixel stroke, so the stroke does not carry
				// over to the component's own painting.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setColor(Paint_2.getLineColor());
				g2.setStroke(new BasicStroke(4));
				// The stroke is centred on a 14-pixel frame at offset 5, so it covers about pixels
				// 3 to 21, the same area as the fill square.
				g2.drawRect(x + 5, y + 5, 14, 14);
				g2.dispose();
			}
		}
	}

	/**
	 * The preferences: language, palette position, Welcome at start, verifying media, the
	 * storyboard on opening, the default save option and the sample texts of text previews.
	 */
	class PreferencesDialog extends DialogTracker {
		private static final long serialVersionUID = 42L;

		private JComboBox language = new JComboBox();
		private JRadioButton left = new JRadioButton();
		private JRadioButton right = new JRadioButton();
		private JRadioButton floating = new JRadioButton();
		private JCheckBox welcome = new JCheckBox();
		private JCheckBox verify = new JCheckBox();
		private JCheckBox storyboard = new JCheckBox();
		private JRadioButton saveAll = new JRadioButton();
		private JRadioButton saveCurrent = new JRadioButton();
		private JRadioButton all = new JRadioButton();
		private JRadioButton random = new JRadioButton();
		private JRadioButton selected = new JRadioButton();
		private JTextArea sample = new JTextArea(6, 30);
		private JLabel sampleNumber = new JLabel();
		/**
		 * samples is a clone of the stored list, so a cancelled dialog leaves the stored texts
		 * unchanged.
		 */
		private Vector samples;
		private int sampleIndex;
		/**
		 * The item that was selected when the dialog opened; apply compares against it by
		 * identity.
		 */
		private Object initialLanguage = null;

		PreferencesDialog(Frame frame) {
			super(frame, true);
			samples = (Vector) getSampleTexts().clone();
			// The stored index is clamped into the list. With 3 texts and a stored index of 7 it
			// becomes 2; with an empty list it becomes 0.
			sampleIndex = Math.max(0, Math.min(getSampleIndex(), samples.size() - 1));
		}

		private GridBagConstraints row(int y) {
			GridBagConstraints gb = new GridBagConstraints();
			gb.gridx = 0;
			gb.gridy = y;
			gb.anchor = GridBagConstraints.WEST;
			gb.insets = new Insets(0, 5, 5, 5);
			return gb;
		}

		private JButton button(String key, String toolTipKey, ActionListener listener) {
			JButton button = new JButton(Local.get(key));
			button.setToolTipText(Local.get(toolTipKey));
			button.addActionListener(listener);
			return button;
		}

		private JRadioButton radio(JRadioButton radio, String key, String toolTipKey, ButtonGroup group) {
			radio.setText(Local.get(key));
			radio.setToolTipText(Local.get(toolTipKey));
			group.add(radio);
			return radio;
		}

		void initComponents() throws Exception {
			// General
			Vector languages = Local.getLanguages();
			Local.Language current = Local.getCurrentLanguage();
			int languageIndex = -1;
			for (int i = 0; i < languages.size(); i++) {
				Local.Language lang = (Local.Language) languages.elementAt(i);
				language.addItem(lang);
				// An exact match wins; otherwise the first entry with the same language code is
				// chosen.
				if (lang.equals(current) || (languageIndex < 0 && lang.language != null && lang.language.equals(current.language)))
					languageIndex = i;
			}
			if (languageIndex >= 0)
				language.setSelectedIndex(languageIndex);
			// This is read after the selection is made, so it holds the entry shown at first.
			initialLanguage = language.getSelectedItem();
			language.setToolTipText(Local.get("dlgPrefs3LanguageToolTip"));
			JPanel languagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			languagePanel.add(new JLabel(Local.get("dlgPrefs3LanguageLabel") + " "));
			languagePanel.add(language);

			ButtonGroup positions = new ButtonGroup();
			JPanel palettePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			palettePanel.add(new JLabel(Local.get("dlgPrefs3PaletteLabel") + " "));
			palettePanel.add(radio(left, "dlgPrefs3LeftRadioButton", "dlgPrefs3LeftRadioButtonToolTip", positions));
			palettePanel.add(radio(right, "dlgPrefs3RightRadioButton", "dlgPrefs3RightRadioButtonToolTip", positions));
			palettePanel.add(radio(floating, "dlgPrefs3LocalRadioButton", "dlgPrefs3LocalRadioButtonToolTip", positions));
			// Each radio button is selected only when the stored position matches it.
			left.setSelected(getPalettePosition() == PALETTE_LEFT);
			right.setSelected(getPalettePosition() == PALETTE_RIGHT);
			floating.setSelected(getPalettePosition() == PALETTE_FLOATING);

			welcome.setText(Local.get("dlgPrefs3WelcomeCheckBox"));
			welcome.setToolTipText(Local.get("dlgPrefs3WelcomeCheckBoxToolTip"));
			welcome.setSelected(getShowWelcome());
			verify.setText(Local.get("dlgPrefs3VerifyCheckBox"));
			verify.setToolTipText(Local.get("dlgPrefs3VerifyCheckBoxToolTip"));
			verify.setSelected(isMediaVerifiedOnLoadAndSave());
			storyboard.setText(Local.get("dlgPrefs3StoryBoardCheckBox"));
			storyboard.setToolTipText(Local.get("dlgPrefs3StoryBoardCheckBoxToolTip"));
			storyboard.setSelected(getShowStoryboard());

			JPanel generalPanel = new JPanel(new GridBagLayout());
			generalPanel.setBorder(new EmptyBorder(10, 5, 5, 5));
			generalPanel.add(languagePanel, row(0));
			generalPanel.add(palettePanel, row(1));
			generalPanel.add(welcome, row(2));
			generalPanel.add(verify, row(3));
			generalPanel.add(storyboard, row(4));

			// Save options
			ButtonGroup saveGroup = new ButtonGroup();
			radio(saveAll, "dlgPrefs3SaveAllRadioButton", "dlgPrefs3SaveAllToolTip", saveGroup);
			radio(saveCurrent, "dlgPrefs3SaveCurrentRadioButton", "dlgPrefs3SaveCurrentToolTip", saveGroup);
			saveAll.setSelected(getSaveAllMedia());
			saveCurrent.setSelected(! getSaveAllMedia());
			JPanel savePanel = new JPanel(new GridBagLayout());
			savePanel.setBorder(new EmptyBorder(10, 5, 5, 5));
			savePanel.add(saveAll, row(0));
			savePanel.add(saveCurrent, row(1));

			// Sample texts
			sample.setLineWrap(true);
			sample.setWrapStyleWord(true);
			Platform.addEditHotkeys(sample);
			JPanel sampleButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			sampleButtons.add(button("dlgPrefs3PreviousButton", "dlgPrefs3PreviousToolTip", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showSample(sampleIndex - 1);
				}
			}));
			sampleButtons.add(button("dlgPrefs3NextButton", "dlgPrefs3NextToolTip", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showSample(sampleIndex + 1);
				}
			}));
			sampleButtons.add(button("dlgPrefs3NewButton", "dlgPrefs3NewToolTip", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The text being edited is kept before an empty one is added, and the new last
					// entry is then shown.
					keepSample();
					samples.addElement("");
					showSample(samples.size() - 1);
					sample.requestFocus();
				}
			}));
			sampleButtons.add(button("dlgPrefs3DeleteButton", "dlgPrefs3DeleteToolTip", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Deleting index 2 of 3 texts shows index min(2, 1) = 1. Deleting the only
					// text leaves an empty list, which showSample shows as disabled.
					int index = sampleIndex;
					if (index < samples.size())
						samples.removeElementAt(index);
					// The deleted text is not kept into its neighbour.
					sampleIndex = -1;
					showSample(Math.min(index, samples.size() - 1));
				}
			}));
			ButtonGroup modes = new ButtonGroup();
			JPanel modePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			modePanel.add(radio(all, "dlgPrefs3AllRadioButton", "dlgPrefs3AllRadioButtonToolTip", modes));
			modePanel.add(radio(random, "dlgPrefs3RandomRadioButton", "dlgPrefs3RandomToolTip", modes));
			modePanel.add(radio(selected, "dlgPrefs3SelectedRadioButton", "dlgPrefs3SelectedToolTip", modes));
			all.setSelected(getSampleMode() == SAMPLE_ALL);
			random.setSelected(getSampleMode() == SAMPLE_RANDOM);
			selected.setSelected(getSampleMode() == SAMPLE_SELECTED);

			JPanel sampleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			sampleLabelPanel.add(new JLabel(Local.get("dlgPrefs3SampleLabel")));
			sampleLabelPanel.add(sampleNumber);
			JPanel sampleTop = new JPanel(new BorderLayout(0, 5));
			sampleTop.add(sampleLabelPanel, BorderLayout.NORTH);
			sampleTop.add(new JScrollPane(sample), BorderLayout.CENTER);
			JPanel sampleBottom = new JPanel(new BorderLayout(0, 5));
			sampleBottom.add(sampleButtons, BorderLayout.NORTH);
			sampleBottom.add(modePanel, BorderLayout.SOUTH);
			JPanel samplePanel = new JPanel(new BorderLayout(0, 5));
			samplePanel.setBorder(new EmptyBorder(10, 5, 5, 5));
			samplePanel.add(sampleTop, BorderLayout.CENTER);
			samplePanel.add(sampleBottom, BorderLayout.SOUTH);
			// The text area is still empty: nothing to keep yet.
			int first = sampleIndex;
			sampleIndex = -1;
			showSample(first);

			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(Local.get("dlgPrefs3TabGeneral"), generalPanel);
			tabs.addTab(Local.get("dlgPrefs3TabSaveOptions"), savePanel);
			tabs.addTab(Local.get("dlgPrefs3TabSampleText"), samplePanel);

			JButton cancel = new JButton(Local.get("dlgAllCancelButton"));
			ActionListener cancelListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			};
			cancel.addActionListener(cancelListener);
			JButton OK = new JButton(Local.get("dlgAllOKButton"));
			OK.setToolTipText(Local.get("dlgPrefs3OKToolTip"));
			OK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					apply();
					close();
				}
			});
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
			buttonPanel.add(cancel);
			buttonPanel.add(OK);

			setTitle(Local.get("dlgPrefs3Title"));
			getContentPane().setLayout(new BorderLayout(5, 5));
			getContentPane().add(tabs, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					close();
				}
			});
			pack();
			Platform.setStandardBindings(this, OK, cancelListener);
		}

		/**
		 * Keeps the text being edited in its place in the list.
		 */
		private void keepSample() {
			// -1 and any index past the end keep nothing, which is how the delete and first-show
			// paths skip the keep step.
			if (sampleIndex >= 0 && sampleIndex < samples.size())
				samples.setElementAt(sample.getText(), sampleIndex);
		}

		private void showSample(int index) {
			keepSample();
			if (samples.size() == 0) {
				sampleIndex = 0;
				sample.setText("");
				sample.setEnabled(false);
				sampleNumber.setText("");
				return;
			}
			// The index wraps in both directions: Previous from 0 with 4 texts gives (-1 + 4) % 4
			// = 3, and Next from 3 gives (4 + 4) % 4 = 0.
			sampleIndex = (index + samples.size()) % samples.size();
			sample.setEnabled(true);
			sample.setText((String) samples.elementAt(sampleIndex));
			sample.setCaretPosition(0);
			sampleNumber.setText((sampleIndex + 1) + " / " + samples.size());
		}

		void apply() {
			// The text being edited is kept first so that it is saved as well.
			keepSample();
			// When neither left nor right is selected, floating is stored.
			if (left.isSelected())
				setPalettePosition(PALETTE_LEFT);
			else if (right.isSelected())
				setPalettePosition(PALETTE_RIGHT);
			else
				setPalettePosition(PALETTE_FLOATING);
			setShowWelcome(welcome.isSelected());
			setMediaVerifiedOnLoadAndSave(verify.isSelected());
			setShowStoryboard(storyboard.isSelected());
			setSaveAllMedia(saveAll.isSelected());
			int mode = SAMPLE_SELECTED;
			if (all.isSelected())
				mode = SAMPLE_ALL;
			else if (random.isSelected())
				mode = SAMPLE_RANDOM;
			// Empty texts are left out.
			for (int i = samples.size() - 1; i >= 0; i--) {
				if (((String) samples.elementAt(i)).trim().length() == 0) {
					samples.removeElementAt(i);
					if (sampleIndex >= i && sampleIndex > 0)
						sampleIndex--;
				}
			}
			setSampleTexts(samples, mode, sampleIndex);
			Local.Language lang = (Local.Language) language.getSelectedItem();
			// Only a different item from the one shown at first changes the language.
			if (lang != null && lang != initialLanguage)
				Local.setLanguage(lang);
		}

		/**
		 * Cancel, OK and the window's close box all end here, which also restores the menu
		 * hotkeys.
		 */
		void close() {
			setVisible(false);
			dispose();
			Platform.restoreMenuHotkeys();
		}
	}

}
