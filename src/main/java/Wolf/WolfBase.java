package Wolf;

import Paint.Paint_2;

import Wolf.io.Cache;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.io.ftp.Proxy;
import Wolf.scraps.WolfClipboard;
import Wolf.site.Site;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.PreferenceInterface;
import Wolf.utils.PreferenceManager;
import Wolf.utils.QuickTimeUtil;
import Wolf.utils.Registration;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.utils.WolfStreamHandlerFactory;
import Wolf.widgits.DialogTracker;

import FileFilters.FilterFactory;

import spell.SpellingChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

/**
 * The program as an applet: it owns the frame, the panels that show the project, the info bar,
 * the program-wide objects (cache, clipboard, proxy manager), the program's preferences, opening
 * and closing projects, presentation mode and quitting. WolfDevelopment adds the menus, the tool
 * palette and the editing dialogs.
 * @see WolfDevelopment
 */
public class WolfBase extends JApplet implements LocalizationKeys, PreferenceInterface {

	private static final long serialVersionUID = 42L;

	/**
	 * Version 4 behaviour: contextual menus on the page objects, and version 4 registration codes.
	 */
	public static final boolean IS_40 = true;

	/**
	 * Zip entries are read straight from their archive unless a caller asks for a cached copy.
	 */
	public static final boolean ALWAYS_CACHE_ZIP = false;

	/** The palette sits at the left of the page. */
	public static final int PALETTE_LEFT = 0;
	/** The palette sits at the right of the page. */
	public static final int PALETTE_RIGHT = 1;
	/** The palette has a window of its own. */
	public static final int PALETTE_FLOATING = 2;

	/** Text previews go through the sample texts in order. */
	public static final int SAMPLE_ALL = 0;
	/** Text previews pick a sample text at random. */
	public static final int SAMPLE_RANDOM = 1;
	/** Text previews always show the selected sample text. */
	public static final int SAMPLE_SELECTED = 2;

	/**
	 * The Recent menu keeps this many projects.
	 */
	private static final int maxRecent = 8;

	private static WolfBase applet = null;
	/**
	 * True until Main says otherwise, so a program started by a browser counts as an applet.
	 */
	private static boolean appletFlag = true;
	private static ImageIcon applicationIcon = null;
	private static Cache cache = null;
	private static WolfClipboard clipboard = null;
	private static boolean debug = false;
	private static Proxy proxyManager = null;
	/**
	 * -1 until useQuickTime first looks, then 0 or 1.
	 */
	private static int quickTime = -1;

	// Preferences, read and written through the PreferenceManager
	private static boolean mediaVerified = false;
	private static int palettePosition = PALETTE_LEFT;
	private static Vector recent = new Vector();
	private static int sampleIndex = 0;
	private static int sampleMode = SAMPLE_SELECTED;
	private static Vector sampleTexts = new Vector();
	private static boolean saveAllMedia = true;
	private static boolean showStoryboard = false;
	private static boolean showWelcome = true;

	protected Frame frame = null;
	protected Site site = null;
	protected WolfMenuBar menus = null;
	/**
	 * The tool palette; WolfDevelopment makes it and layoutPanels places it.
	 */
	protected JPanel palette = null;
	protected JPanel mainPanel;
	protected JPanel presentationPanel;

	private boolean crippled = false;
	private Color defaultBackground;
	private JLabel infoBar;
	private boolean infoShowing = true;
	private boolean initialized = false;
	private boolean openApplicationOrDocument = false;
	private boolean openDocumentHandlerState = false;
	private boolean openProjectOptions = true;
	private boolean paletteShowing = true;
	private JDialog paletteWindow = null;
	private PreferenceManager preferenceManager = null;
	private boolean presentationMode = false;
	private JScrollPane sitePane;

	/**
	 * Holds the main panel. In normal mode the main panel fills it; in presentation mode
	 * Platform.changeDisplayState places the main panel, so no layout manager may move it.
	 */
	class PresentationPanel extends JPanel {
		private static final long serialVersionUID = 42L;

		PresentationPanel() {
			super(null);
		}

		public Dimension getPreferredSize() {
			if (isPreferredSizeSet())
				return super.getPreferredSize();
			return mainPanel.getPreferredSize();
		}

		public void doLayout() {
			if (! presentationMode)
				mainPanel.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * The applet is the one getApplet returns from here on.
	 */
	public WolfBase() {
		super();
		applet = this;
	}

	/**
	 * Adds a project to the top of the Recent menu, as the site does after it opens or saves
	 * one. The frame title follows the project's new name.
	 */
	public void addRecent(URL url) {
		if (url == null)
			return;
		String name = url.toString();
		recent.removeElement(name);
		recent.insertElementAt(name, 0);
		while (recent.size() > maxRecent)
			recent.removeElementAt(recent.size() - 1);
		PreferenceManager.setDirty(true);
		if (menus != null)
			menus.updateRecent();
		updateTitle();
	}

	/**
	 * Shows the About dialog.
	 */
	public void about() throws MyException {
		AboutDialog dialog = new AboutDialog(getFrame());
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
	 * Shows the About This System dialog, with the facts an error report needs.
	 */
	public void aboutSystem() throws MyException {
		AboutSystemDialog dialog = new AboutSystemDialog(getFrame());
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
	 * A project can be opened from outside (a second launch, the desktop) once start-up is over
	 * and while no modal dialog is up.
	 */
	public boolean canOpen() {
		return initialized && ! DialogTracker.modalDialogsOpen();
	}

	/**
	 * Stops the current project's actions and takes it out of the window.
	 */
	protected void closeSite() {
		if (site == null)
			return;
		try {
			site.stopSiteActions();
		} catch (Exception e) {
			Session.logIgnoredException(e);
		}
		site = null;
		sitePane.setViewportView(null);
		updateTitle();
		if (menus != null)
			menus.checkMenus(null);
	}

	/**
	 * Registration failed in a browser: nothing may be edited, so the menus and the palette go.
	 */
	public void cripple() {
		crippled = true;
		if (frame instanceof JFrame)
			((JFrame) frame).setJMenuBar(null);
		setJMenuBar(null);
		layoutPanels();
	}

	/**
	 * Packs the frame around the project and keeps it on the screen. Presentation mode sizes the
	 * frame itself.
	 */
	protected void fitFrame() {
		if (frame == null || presentationMode)
			return;
		frame.pack();
		Rectangle bounds = getScreenBounds();
		Dimension size = frame.getSize();
		size.width = Math.min(size.width, bounds.width);
		size.height = Math.min(size.height, bounds.height);
		frame.setSize(size);
		if (! frame.isShowing())
			frame.setLocation(bounds.x + (bounds.width - size.width) / 2, bounds.y + (bounds.height - size.height) / 2);
		frame.validate();
	}

	public static WolfBase getApplet() {
		return applet;
	}

	/**
	 * The program's icon, or an empty icon when /images/appicon.jpg can't be read.
	 */
	public static ImageIcon getApplicationIcon() {
		if (applicationIcon == null) {
			try {
				applicationIcon = Utils.readResourceIcon("/images/appicon.jpg");
			} catch (Exception e) {
				Session.logIgnoredException(e);
			}
			if (applicationIcon == null)
				applicationIcon = new ImageIcon();
		}
		return applicationIcon;
	}

	public static Cache getCache() {
		return cache;
	}

	public static WolfClipboard getClipboard() {
		return clipboard;
	}

	public static boolean getDebug() {
		return debug;
	}

	/**
	 * The frame that holds the program, found when the applet starts; presentation mode moves
	 * the panels but keeps the frame.
	 */
	public Frame getFrame() {
		if (frame == null) {
			Container parent = getParent();
			while (parent != null && ! (parent instanceof Frame))
				parent = parent.getParent();
			return (Frame) parent;
		}
		return frame;
	}

	public WolfMenuBar getMenuObject() {
		return menus;
	}

	public static int getPalettePosition() {
		return palettePosition;
	}

	public String getPreferenceID() {
		return "appl";
	}

	/**
	 * The frame's height before a project is shown: the default project's, with room for the
	 * menu and info bars, within the screen.
	 */
	public int getPreferredFrameHeight() {
		return Math.min(getScreenBounds().height, SiteBase.getDefaultProjectHeight() + 100);
	}

	/**
	 * The frame's width before a project is shown: the default project's, with room for the
	 * palette, within the screen.
	 */
	public int getPreferredFrameWidth() {
		return Math.min(getScreenBounds().width, SiteBase.getDefaultProjectWidth() + 100);
	}

	public static Proxy getProxyManager() {
		return proxyManager;
	}

	/**
	 * The projects of the Recent menu, newest first, as URL strings.
	 */
	public static Vector getRecent() {
		return recent;
	}

	public static int getSampleIndex() {
		return sampleIndex;
	}

	public static int getSampleMode() {
		return sampleMode;
	}

	/**
	 * The sample texts, as Strings; the preferences dialog edits a copy.
	 */
	public static Vector getSampleTexts() {
		return sampleTexts;
	}

	/**
	 * Whether a project saves a copy of every media file unless its save options say otherwise.
	 */
	public static boolean getSaveAllMedia() {
		return saveAllMedia;
	}

	/**
	 * The usable part of the screen.
	 */
	protected static Rectangle getScreenBounds() {
		try {
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		} catch (Exception e) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			return new Rectangle(0, 0, screen.width, screen.height);
		}
	}

	public static boolean getShowStoryboard() {
		return showStoryboard;
	}

	public static boolean getShowWelcome() {
		return showWelcome;
	}

	public Site getSite() {
		return site;
	}

	/**
	 * Starts the program: the session log, the code base for the paint tools, the zip: and ftp:
	 * URLs, the clipboard, the cache, the proxy manager, the preferences and the window's panels.
	 * WolfDevelopment goes on with registration, the menus and the first project.
	 */
	public void init() {
		frame = getFrame();
		Session.startSession(null, debug ? 40 : 10);
		Paint_2.setCodeBase(getCodeBase());
		try {
			URL.setURLStreamHandlerFactory(new WolfStreamHandlerFactory());
		} catch (Throwable t) {
			// A browser keeps its own factory; the factory can be set only once in a program.
			Session.logIgnoredException(t);
		}
		clipboard = new WolfClipboard(Local.get("mainAppName"));
		cache = new Cache();
		Cache.clean();
		proxyManager = new Proxy();
		// Loading these classes registers their preferences; Local and Proxy are loaded already.
		// Objects registered after startup are never read.
		FTPFileChooser.getFavorites();
		SpellingChecker.getFlags();
		PreferenceManager.addPreferenceListener(this);
		preferenceManager = new PreferenceManager();
		preferenceManager.startup();
		// The sample texts start as the quotes, as the site's do.
		if (sampleTexts.size() == 0) {
			for (int i = 1; i <= 6; i++)
				sampleTexts.addElement(Local.get("quote" + i));
		}
		SiteBase.setSampleTexts(sampleTexts, sampleMode, sampleIndex);
		if (Platform.maxMemory() < Platform.minRAM())
			new MyException(null, MyException.lom).reportError(frame);

		infoBar = new JLabel(" ");
		infoBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray), new EmptyBorder(2, 5, 2, 5)));
		sitePane = new JScrollPane();
		sitePane.setBorder(null);
		mainPanel = new JPanel(new BorderLayout());
		defaultBackground = mainPanel.getBackground();
		presentationPanel = new PresentationPanel();
		presentationPanel.add(mainPanel);
		// A frame holds the panels itself, as Platform.changeDisplayState lays them out, so the
		// shortcuts of its menu bar are found from the page.
		Container content = frame instanceof JFrame ? ((JFrame) frame).getContentPane() : getContentPane();
		content.removeAll();
		content.setLayout(new BorderLayout());
		content.add(presentationPanel, BorderLayout.CENTER);
		layoutPanels();

		if (frame != null) {
			frame.setIconImage(getApplicationIcon().getImage());
			if (frame instanceof JFrame)
				((JFrame) frame).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					// A floating palette shows once the frame does.
					layoutPanels();
				}

				public void windowClosing(WindowEvent e) {
					try {
						quit(false);
					} catch (MyException me) {
						me.reportError(frame);
					}
				}
			});
		}
	}

	/**
	 * Makes sure the frame is not a button in the task bar before a dialog shows over it.
	 */
	public void insureNotIconified() {
		if (frame != null && (frame.getExtendedState() & Frame.ICONIFIED) != 0)
			frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
	}

	public static boolean isApplet() {
		return appletFlag;
	}

	public boolean isInfoShowing() {
		return infoShowing;
	}

	/**
	 * True once start-up is over and the first project (if any) is showing.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Whether projects are checked for missing media files when they are opened and saved.
	 */
	public static boolean isMediaVerifiedOnLoadAndSave() {
		return mediaVerified;
	}

	public boolean isPaletteShowing() {
		return paletteShowing;
	}

	public boolean isPresentationMode() {
		return presentationMode;
	}

	/**
	 * Puts the palette, the page and the info bar into the main panel. Presentation mode shows
	 * the page alone; a floating palette has a window of its own beside the frame.
	 */
	protected void layoutPanels() {
		if (mainPanel == null)
			return;
		mainPanel.removeAll();
		mainPanel.add(sitePane, BorderLayout.CENTER);
		if (infoShowing && ! presentationMode)
			mainPanel.add(infoBar, BorderLayout.SOUTH);
		if (palette != null) {
			boolean show = paletteShowing && ! presentationMode && ! crippled;
			if (palettePosition == PALETTE_FLOATING) {
				if (paletteWindow == null) {
					paletteWindow = new JDialog(frame, false);
					// The page keeps the keyboard when a palette button is clicked.
					paletteWindow.setFocusableWindowState(false);
					paletteWindow.setResizable(false);
					paletteWindow.getContentPane().add(palette);
					paletteWindow.pack();
					if (frame != null)
						paletteWindow.setLocation(Math.max(0, frame.getX() - paletteWindow.getWidth()), frame.getY());
				}
				paletteWindow.setVisible(show && frame != null && frame.isShowing());
			} else {
				if (paletteWindow != null) {
					paletteWindow.getContentPane().remove(palette);
					paletteWindow.dispose();
					paletteWindow = null;
				}
				if (show)
					mainPanel.add(palette, palettePosition == PALETTE_RIGHT ? BorderLayout.EAST : BorderLayout.WEST);
			}
		}
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Reads a project.
	 *
	 * @param file the project file
	 * @param checkType true when the file comes from outside the program's own file dialogs, so
	 *     its type is checked first
	 * @return the project, not yet shown
	 */
	public Site load(File file, boolean checkType) throws MyException {
		if (checkType && ! FilterFactory.getProjectFileFilter().accept(file))
			throw new MyException(null, MyException.invalidFileType, file.getPath());
		if (! file.isFile())
			throw new MyException(null, MyException.fileNotFound, file.getPath());
		URL url;
		try {
			url = file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new MyException(e, MyException.fileNotFound, file.getPath());
		}
		return new Site(this, url);
	}

	/**
	 * Opens a project in place of the current one, which may be saved first; the new project
	 * keeps the current tool.
	 *
	 * @param file the project file
	 * @param checkType true when the file comes from outside the program's own file dialogs
	 */
	public void open(File file, boolean checkType) throws MyException {
		int tool = 1;
		if (site != null) {
			if (! site.checkForSave(true))
				return;
			tool = site.getTool();
		}
		showSite(load(file, checkType), tool);
	}

	/**
	 * Shows a project just read: it replaces the current one, starts, and shows its storyboard
	 * when the preferences ask for it.
	 *
	 * @param tool the tool it starts with, or -1 for its own
	 */
	protected void showSite(Site newSite, int tool) throws MyException {
		try {
			setSite(newSite, false);
			startSite();
			if (tool >= 0)
				newSite.setTool(tool);
		} finally {
			newSite.progressClose();
		}
		if (showStoryboard)
			newSite.storyboard();
	}

	/**
	 * The player has no preferences of its own; WolfDevelopment shows the preferences dialog.
	 */
	public void preferences() throws MyException {
	}

	/**
	 * Ends the program, after the project has been saved or its changes given up.
	 *
	 * @param force true to end without asking about unsaved changes
	 */
	public void quit(boolean force) throws MyException {
		if (! force && site != null && ! site.checkForSave(true))
			return;
		closeSite();
		if (preferenceManager != null)
			preferenceManager.shutdown();
		try {
			QuickTimeUtil.stopQT();
		} catch (Throwable t) {
			Session.logIgnoredException(t);
		}
		Session.endSession();
		System.exit(0);
	}

	/**
	 * Parts are read in the order writePreference writes them.
	 */
	public void readPreference(InputFrame in) throws IOException, MyException {
		showWelcome = in.readInt().intValue() != 0;
		mediaVerified = in.readInt().intValue() != 0;
		showStoryboard = in.readInt().intValue() != 0;
		saveAllMedia = in.readInt().intValue() != 0;
		palettePosition = in.readInt().intValue();
		sampleMode = in.readInt().intValue();
		sampleIndex = in.readInt().intValue();
		int count = in.readInt().intValue();
		sampleTexts.removeAllElements();
		for (int i = 0; i < count; i++)
			sampleTexts.addElement(in.readString());
		count = in.readInt().intValue();
		recent.removeAllElements();
		for (int i = 0; i < count; i++)
			recent.addElement(in.readString());
	}

	public static void setAppletFlag(boolean flag) {
		appletFlag = flag;
	}

	/**
	 * Start-up is over; projects handed over from outside may now open.
	 */
	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void setInfoShowing(boolean show) {
		infoShowing = show;
		layoutPanels();
	}

	/**
	 * Attaches the menu bar to the frame, where Platform.changeDisplayState looks for it.
	 */
	protected void setMenuBar() {
		if (menus == null || crippled)
			return;
		if (frame instanceof JFrame)
			((JFrame) frame).setJMenuBar(menus.getJMenuBar());
		else
			setJMenuBar(menus.getJMenuBar());
	}

	public static void setMediaVerifiedOnLoadAndSave(boolean verify) {
		mediaVerified = verify;
		PreferenceManager.setDirty(true);
	}

	/**
	 * Set while a document handed over by the desktop is being opened.
	 */
	public void setOpenDocumentHandlerState(boolean state) {
		openDocumentHandlerState = state;
	}

	/**
	 * Set when the desktop starts the program or hands it a document.
	 */
	public void setOpenApplicationOrDocument(boolean open) {
		openApplicationOrDocument = open;
	}

	/**
	 * Whether start-up offers its project choices (Welcome, or a new project); false when the
	 * desktop hands over a document to open instead.
	 */
	public void setOpenProjectOptions(boolean open) {
		openProjectOptions = open;
	}

	/**
	 * Whether start-up should offer its own project choices.
	 */
	protected boolean getOpenProjectOptions() {
		return openProjectOptions && ! openDocumentHandlerState;
	}

	protected boolean getOpenApplicationOrDocument() {
		return openApplicationOrDocument;
	}

	public void setPalettePosition(int position) {
		if (position != palettePosition) {
			palettePosition = position;
			PreferenceManager.setDirty(true);
			layoutPanels();
			fitFrame();
		}
	}

	public void setPaletteShowing(boolean show) {
		paletteShowing = show;
		layoutPanels();
	}

	/**
	 * Enters or leaves presentation mode, or shows or hides the menu bar in it. The site keeps
	 * the flags; Platform.changeDisplayState rebuilds the frame.
	 *
	 * @param presentation true for presentation mode
	 * @param menuBarShowing whether the menu bar shows; normal mode always shows it
	 */
	public void setPresentationMode(boolean presentation, boolean menuBarShowing) {
		if (site == null || ! (frame instanceof JFrame))
			return;
		if (! presentation)
			menuBarShowing = true;
		boolean oldPresentation = presentationMode;
		boolean oldMenuBarShowing = oldPresentation ? site.isMenuBarShowing() : true;
		if (oldPresentation == presentation && oldMenuBarShowing == menuBarShowing)
			return;
		presentationMode = presentation;
		site.setPresentationMode(presentation);
		site.setMenuBarShowing(menuBarShowing);
		layoutPanels();
		if (presentation) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			mainPanel.setSize(Math.min(site.getProjectWidth(), screen.width), Math.min(site.getProjectHeight(), screen.height));
		} else {
			presentationPanel.setPreferredSize(null);
			mainPanel.setSize(mainPanel.getPreferredSize());
		}
		Platform.changeDisplayState(site, (JFrame) frame, mainPanel, presentationPanel, menus, site.getPresentationColor(), defaultBackground, oldPresentation, oldMenuBarShowing, presentation, menuBarShowing, true);
		if (menus != null)
			menus.checkMenus(site);
	}

	/**
	 * Keeps the sample texts with the preferences and hands them to the site, which gives them
	 * to the text previews.
	 */
	public static void setSampleTexts(Vector texts, int mode, int index) {
		sampleTexts = texts;
		sampleMode = mode;
		sampleIndex = index;
		SiteBase.setSampleTexts(sampleTexts, sampleMode, sampleIndex);
		PreferenceManager.setDirty(true);
	}

	public static void setSaveAllMedia(boolean saveAll) {
		saveAllMedia = saveAll;
		PreferenceManager.setDirty(true);
	}

	public static void setShowStoryboard(boolean show) {
		showStoryboard = show;
		PreferenceManager.setDirty(true);
	}

	/**
	 * Whether the Welcome window opens at start-up.
	 */
	public void setShowWelcome(boolean show) {
		showWelcome = show;
		PreferenceManager.setDirty(true);
	}

	/**
	 * Shows a project in the window in place of the current one, which is stopped.
	 *
	 * @param newSite the project, or null for none
	 * @param presentation true to show it in presentation mode
	 */
	public void setSite(Site newSite, boolean presentation) {
		if (site != null && site != newSite) {
			if (presentationMode)
				setPresentationMode(false, true);
			closeSite();
		}
		site = newSite;
		if (site != null)
			sitePane.setViewportView(site.getSitePane());
		else
			sitePane.setViewportView(null);
		updateTitle();
		if (menus != null)
			menus.checkMenus(site);
		fitFrame();
		if (site != null && presentation)
			setPresentationMode(true, false);
	}

	/**
	 * The tool of the current project: 1 browse, 2 arrow, 4 to 17 paint, 18 drag-create.
	 */
	public void setTool(int tool) {
		if (site == null)
			return;
		try {
			site.setTool(tool);
		} catch (Exception e) {
			report(e);
		}
	}

	/**
	 * Shows a line of information in the info bar; null or "" clears it.
	 */
	public void setToolTipInfo(String info) {
		if (infoBar != null)
			infoBar.setText(info == null || info.length() == 0 ? " " : info);
	}

	/**
	 * Shows the current project's first page.
	 */
	public void startSite() throws MyException {
		if (site == null)
			return;
		site.start();
		if (menus != null)
			menus.checkMenus(site);
	}

	/**
	 * Brings the program in front of the other windows, as a second launch asks.
	 */
	public void toFront() {
		insureNotIconified();
		if (frame != null)
			frame.toFront();
	}

	/**
	 * Puts the project's name into the frame's title.
	 */
	public void updateTitle() {
		if (frame == null)
			return;
		String title = Local.get("mainAppName");
		if (site != null)
			title = site.getTitle() + " - " + title;
		if (! title.equals(frame.getTitle()))
			frame.setTitle(title);
	}

	/**
	 * QuickTime for Java exists only on OS X and Windows; elsewhere, and where it is not
	 * installed, sound and movies go through JMF.
	 */
	public static boolean useQuickTime() {
		if (quickTime < 0) {
			quickTime = 0;
			if (Platform.getOS() != Platform.osUnknown) {
				try {
					if (QuickTimeUtil.getQTVersion() > 0)
						quickTime = 1;
				} catch (Throwable t) {
					Session.logIgnoredException(t);
				}
			}
		}
		return quickTime == 1;
	}

	/**
	 * Reports a failed command: a MyException as itself, anything else as an internal error.
	 */
	public void report(Exception e) {
		MyException me;
		if (e instanceof MyException)
			me = (MyException) e;
		else
			me = new MyException(e, MyException.internalError);
		if (site != null)
			me.reportError(site.getSitePane());
		else
			me.reportError(frame);
	}

	public void writePreference(RandomAccessOutputStream out) throws IOException, MyException {
		OutputFrame frame = new OutputFrame(out, getPreferenceID());

		out.writeInt(showWelcome ? 1 : 0);
		out.writeInt(mediaVerified ? 1 : 0);
		out.writeInt(showStoryboard ? 1 : 0);
		out.writeInt(saveAllMedia ? 1 : 0);
		out.writeInt(palettePosition);
		out.writeInt(sampleMode);
		out.writeInt(sampleIndex);
		out.writeInt(sampleTexts.size());
		for (int i = 0; i < sampleTexts.size(); i++)
			frame.writeString((String) sampleTexts.elementAt(i));
		out.writeInt(recent.size());
		for (int i = 0; i < recent.size(); i++)
			frame.writeString((String) recent.elementAt(i));

		frame.close();
	}

	/**
	 * The About dialog: the program's name, version and build, a quote, the copyright lines and
	 * whether this copy is registered.
	 */
	static class AboutDialog extends DialogTracker {
		private static final long serialVersionUID = 42L;

		AboutDialog(Frame frame) {
			super(frame, true);
			setResizable(false);
		}

		void initComponents() throws Exception {
			JLabel icon = new JLabel(getApplicationIcon());
			icon.setBorder(new EmptyBorder(10, 10, 10, 10));

			JLabel name = new JLabel(Local.get("mainAppName"));
			name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));
			JLabel version = new JLabel(Local.get("mainAppVersion") + "  " + Local.get("dlgAboutBuild"));
			JLabel quote = new JLabel(Local.get("quote" + (1 + (int) (Math.random() * 6))));
			quote.setFont(quote.getFont().deriveFont(Font.ITALIC));
			JLabel registration;
			if (Registration.registered())
				registration = new JLabel(Local.get("dlgAboutRegistration") + " " + Registration.getCode());
			else
				registration = new JLabel(Local.get("dlgAboutUnregistered"));

			JPanel textPanel = new JPanel();
			textPanel.setBorder(new EmptyBorder(10, 0, 10, 10));
			textPanel.setLayout(new GridBagLayout());
			GridBagConstraints gb = new GridBagConstraints();
			gb.gridx = 0;
			gb.anchor = GridBagConstraints.WEST;
			gb.insets = new Insets(0, 0, 5, 0);
			textPanel.add(name, gb);
			textPanel.add(version, gb);
			gb.insets = new Insets(5, 0, 10, 0);
			textPanel.add(quote, gb);
			gb.insets = new Insets(0, 0, 0, 0);
			textPanel.add(new JLabel(Local.get("dlgAboutC1")), gb);
			textPanel.add(new JLabel(Local.get("dlgAboutC2")), gb);
			textPanel.add(new JLabel(Local.get("dlgAboutC3")), gb);
			gb.insets = new Insets(10, 0, 0, 0);
			textPanel.add(registration, gb);

			JButton OK = new JButton(Local.get("dlgAllOKButton"));
			ActionListener close = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					dispose();
					Platform.restoreMenuHotkeys();
				}
			};
			OK.addActionListener(close);
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
			buttonPanel.add(OK);

			setTitle(Local.get("dlgAboutTitle"));
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(icon, BorderLayout.WEST);
			getContentPane().add(textPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					setVisible(false);
					dispose();
					Platform.restoreMenuHotkeys();
				}
			});
			pack();
			Platform.setStandardBindings(this, OK, close);
		}
	}

	/**
	 * About This System: the system, Java, media player and memory, which can be copied or
	 * saved for an error report.
	 */
	static class AboutSystemDialog extends DialogTracker {
		private static final long serialVersionUID = 42L;

		private JTextArea info = new JTextArea();

		AboutSystemDialog(Frame frame) {
			super(frame, true);
		}

		/**
		 * The facts, one a line, with the errInfo labels.
		 */
		static String getSystemInfo() {
			Runtime rt = Runtime.getRuntime();
			long free = rt.freeMemory();
			long total = rt.totalMemory();
			StringBuffer text = new StringBuffer();

			text.append(Local.get("mainAppName") + " " + Local.get("mainAppVersion") + " " + Local.get("dlgAboutBuild") + "\n");
			text.append(Local.get("errInfoOS") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")\n");
			text.append(Local.get("errInfoJava") + " " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")\n");
			String qt = null;
			if (useQuickTime()) {
				try {
					qt = Local.get("errInfoQTJava") + " " + QuickTimeUtil.getQTVersionString();
				} catch (Throwable t) {
					Session.logIgnoredException(t);
				}
			}
			if (qt == null)
				qt = Local.get("errInfoQTJavaNotInstalled");
			text.append(qt + "\n");
			text.append(Local.get("errInfoTotalMemory") + " " + ((total + 1023L) / 1024L) + "K\n");
			text.append(Local.get("errInfoFreeMemory") + " " + ((free + 1023L) / 1024L) + "K\n");
			text.append(Local.get("errInfoMemoryUsed") + " " + ((total - free + 1023L) / 1024L) + "K\n");
			return text.toString();
		}

		void initComponents() throws Exception {
			JLabel prompt = new JLabel(Local.get("dlgAboutSystemPrompt"));
			prompt.setBorder(new EmptyBorder(0, 0, 5, 0));
			info.setText(getSystemInfo());
			info.setEditable(false);
			info.setRows(8);
			info.setColumns(45);
			JPanel infoPanel = new JPanel(new BorderLayout());
			infoPanel.setBorder(new EmptyBorder(10, 10, 5, 10));
			infoPanel.add(prompt, BorderLayout.NORTH);
			infoPanel.add(new JScrollPane(info), BorderLayout.CENTER);

			JButton copy = new JButton(Local.get("dlgAboutSystemCopyButton"));
			copy.setToolTipText(Local.get("dlgAboutSystemCopyToolTip"));
			copy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StringSelection text = new StringSelection(info.getText());
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
				}
			});
			JButton save = new JButton(Local.get("dlgAboutSystemSaveButton"));
			save.setToolTipText(Local.get("dlgAboutSystemSaveToolTip"));
			save.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveInfo();
				}
			});
			JButton OK = new JButton(Local.get("dlgAllOKButton"));
			ActionListener close = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					dispose();
					Platform.restoreMenuHotkeys();
				}
			};
			OK.addActionListener(close);
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
			buttonPanel.add(copy);
			buttonPanel.add(save);
			buttonPanel.add(OK);

			setTitle(Local.get("dlgAboutSystemTitle"));
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(infoPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					setVisible(false);
					dispose();
					Platform.restoreMenuHotkeys();
				}
			});
			pack();
			Platform.setStandardBindings(this, OK, close);
		}

		void saveInfo() {
			JFileChooser chooser = new JFileChooser(Platform.getDocumentFolder());
			chooser.setDialogTitle(Local.get("dlgAboutSystemSaveTitle"));
			Utils.showDialogPause();
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			File file = chooser.getSelectedFile();
			try {
				FileWriter out = new FileWriter(file);
				try {
					out.write(info.getText());
				} finally {
					out.close();
				}
			} catch (IOException e) {
				MyException.reportError(e, this, MyException.cantWriteTo, file.getPath());
			}
		}
	}

}
