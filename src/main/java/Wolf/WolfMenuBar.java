/*
 * Builds the application's Swing menu bar from localized strings and turns every menu click into a
 * call on the main window, the open project, its visible page or the selected page objects. Each
 * item gets a Command listener that passes a command number, plus an optional argument, to
 * doCommand. doCommand handles the commands that need no project and hands the rest to
 * doProjectCommand. After every command, and whenever the clipboard reports a change, checkMenus
 * runs on the event thread. It enables items and sets check marks and swap names from the
 * project's state, so the menus follow what the last command did. rebuild throws the menus away
 * and calls build again after a language change.
 */
package Wolf;

import BriteRia.Rotate;
import BriteRia.TextStyle;
import BriteRia.VerifyMedia;

import Paint.Paint_2;

import Wolf.alerts.MemoryMonitor;
import Wolf.io.ExportHTML;
import Wolf.io.ExportWebReady;
import Wolf.io.hyperStudio.HSInputStream;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.site.PageBase;
import Wolf.site.Site;
import Wolf.site.SiteBase;
import Wolf.transitions.TransitionInterface;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Utils;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Color;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyleConstants;

import localization.Local;
import localization.LocalizationKeys;

/**
 * The program's menus, built from the menu* keys with the menuAcc* accelerators: File, Edit,
 * Font, Go, Objects, Project and Help. Each item runs the program's, the project's or a page
 * object's own method; checkMenus enables the items for the project, its selection and its tool.
 */
public class WolfMenuBar implements LocalizationKeys {

	// File
	static final int FILE_NEW = 1;
	static final int FILE_OPEN = 2;
	static final int FILE_OPEN_FTP = 3;
	static final int FILE_RECENT = 4;
	static final int FILE_CLOSE = 5;
	static final int FILE_SAVE = 6;
	static final int FILE_SAVE_AS = 7;
	static final int FILE_SAVE_AS_FTP = 8;
	static final int FILE_SAVE_OPTIONS = 9;
	static final int FILE_IMPORT_HS = 10;
	static final int FILE_EXPORT_HTML = 11;
	static final int FILE_EXPORT_HTML_FTP = 12;
	static final int FILE_EXPORT_WEB_READY = 13;
	static final int FILE_EXPORT_WEB_READY_FTP = 14;
	static final int FILE_EXPORT_ALL_PAGES = 15;
	static final int FILE_EXPORT_CURRENT_PAGE = 16;
	static final int FILE_PROXY_SETTINGS = 17;
	static final int FILE_PAGE_SETUP = 18;
	static final int FILE_PRINT_PAGE = 19;
	static final int FILE_PRINT_PROJECT = 20;
	static final int FILE_PRINT_SELECTION = 21;
	static final int FILE_QUIT = 22;
	// Edit
	static final int EDIT_UNDO = 30;
	static final int EDIT_REDO = 31;
	static final int EDIT_CUT = 32;
	static final int EDIT_COPY = 33;
	static final int EDIT_PASTE = 34;
	static final int EDIT_PASTE_OBJECT = 35;
	static final int EDIT_DELETE = 36;
	static final int EDIT_CUT_PAGE = 37;
	static final int EDIT_COPY_PAGE = 38;
	static final int EDIT_DELETE_PAGE = 39;
	static final int EDIT_DUPLICATE_PAGE = 40;
	static final int EDIT_PALETTE_OPTIONS = 41;
	static final int EDIT_SPELLING = 42;
	static final int EDIT_PREFERENCES = 43;
	// Font
	static final int FONT_FAMILY = 50;
	static final int FONT_SIZE = 51;
	static final int FONT_JUSTIFICATION = 52;
	static final int FONT_PLAIN = 53;
	static final int FONT_BOLD = 54;
	static final int FONT_ITALIC = 55;
	static final int FONT_UNDERLINE = 56;
	static final int FONT_STYLE_PICKER = 57;
	static final int FONT_HYPERLINK = 58;
	static final int FONT_EDIT_HYPERLINK = 59;
	static final int FONT_DELETE_HYPERLINK = 60;
	// Go
	static final int GO_BACK = 70;
	static final int GO_FORWARD = 71;
	static final int GO_FIRST = 72;
	static final int GO_PREVIOUS = 73;
	static final int GO_NEXT = 74;
	static final int GO_LAST = 75;
	static final int GO_JUMP = 76;
	// Objects
	static final int OBJECTS_NEW_BUTTON = 80;
	static final int OBJECTS_NEW_GRAPHIC = 81;
	static final int OBJECTS_NEW_TEXT = 82;
	static final int OBJECTS_EDIT = 83;
	static final int OBJECTS_EDIT_ACTION = 84;
	static final int OBJECTS_FLIP_HORIZONTAL = 85;
	static final int OBJECTS_FLIP_VERTICAL = 86;
	static final int OBJECTS_ROTATE = 87;
	static final int OBJECTS_LOCK = 88;
	static final int OBJECTS_UNLOCK = 89;
	static final int OBJECTS_BACK = 90;
	static final int OBJECTS_BACKWARD = 91;
	static final int OBJECTS_FORWARD = 92;
	static final int OBJECTS_FRONT = 93;
	// Project
	static final int PROJECT_NEW_PAGE = 100;
	static final int PROJECT_ADD_BACKGROUND = 101;
	static final int PROJECT_ABOUT_PAGE = 102;
	static final int PROJECT_ABOUT_PROJECT = 103;
	static final int PROJECT_STORYBOARD = 104;
	static final int PROJECT_SELECT_BROWSE = 105;
	static final int PROJECT_SELECT_EDIT = 106;
	static final int PROJECT_NEXT_OBJECT = 107;
	static final int PROJECT_STOP_SCRIPTS = 108;
	static final int PROJECT_PRESENTATION = 109;
	static final int PROJECT_VERIFY_MEDIA = 110;
	/**
	 * The View and Actions items share the Project range with no gap, so the whole block runs from
	 * 100 to 118. Every value must stay unique, because the switches and the item table are both
	 * keyed on these numbers.
	 */
	static final int VIEW_ALL = 111;
	static final int VIEW_PALETTE = 112;
	static final int VIEW_INFO = 113;
	static final int VIEW_MENU = 114;
	static final int ACTIONS_ALL = 115;
	static final int ACTIONS_TIMER = 116;
	static final int ACTIONS_CLICK = 117;
	static final int ACTIONS_HYPERTEXT = 118;
	// Help
	static final int HELP_ABOUT_SYSTEM = 120;
	static final int HELP_HELP = 121;
	static final int HELP_NEWS = 122;
	static final int HELP_RECIPES = 123;
	static final int HELP_TEST_ERRORS = 124;
	static final int HELP_PICS = 125;
	static final int HELP_MEMORY_MONITOR = 126;
	static final int HELP_ABOUT = 127;

	/**
	 * The font sizes of Font > Size, matching the menuFontSize keys.
	 */
	private static final int[] fontSizes = {9, 10, 12, 14, 18, 24, 36, 48, 72};

	/**
	 * The style flags of PageBase.setFontStyle: bold, italic, underline.
	 */
	private static final int styleBold = 1;
	private static final int styleItalic = 2;
	private static final int styleUnderline = 4;

	/**
	 * The items that only work on a project, which checkMenus enables with one.
	 */
	private static final int[] projectCommands = {FILE_CLOSE, FILE_SAVE, FILE_SAVE_AS,
			FILE_SAVE_AS_FTP, FILE_SAVE_OPTIONS, FILE_EXPORT_HTML, FILE_EXPORT_HTML_FTP,
			FILE_EXPORT_WEB_READY, FILE_EXPORT_WEB_READY_FTP, FILE_EXPORT_ALL_PAGES, FILE_EXPORT_CURRENT_PAGE, FILE_PRINT_PAGE, FILE_PRINT_PROJECT,
			FILE_PRINT_SELECTION, EDIT_COPY_PAGE, EDIT_DUPLICATE_PAGE, EDIT_PALETTE_OPTIONS,
			EDIT_SPELLING, FONT_PLAIN, FONT_BOLD, FONT_ITALIC, FONT_UNDERLINE, FONT_STYLE_PICKER,
			OBJECTS_NEW_BUTTON,
			OBJECTS_NEW_GRAPHIC, OBJECTS_NEW_TEXT, PROJECT_NEW_PAGE, PROJECT_ADD_BACKGROUND,
			PROJECT_ABOUT_PAGE, PROJECT_ABOUT_PROJECT, PROJECT_STORYBOARD, PROJECT_SELECT_BROWSE,
			PROJECT_SELECT_EDIT, PROJECT_NEXT_OBJECT, PROJECT_STOP_SCRIPTS, PROJECT_PRESENTATION,
			PROJECT_VERIFY_MEDIA, VIEW_ALL, VIEW_PALETTE, VIEW_INFO, ACTIONS_ALL, ACTIONS_TIMER, ACTIONS_CLICK,
			ACTIONS_HYPERTEXT};

	private WolfDevelopment wolf;
	private JMenuBar menuBar = new JMenuBar();
	/**
	 * Maps an Integer command number to its JMenuItem, but only for items added without an
	 * argument. The font family, font size, justification and recent items share one command
	 * number each, so they are not looked up here. getItem returns null for them, and enable skips
	 * null.
	 */
	private Hashtable items = new Hashtable();
	/**
	 * Holds the accelerator each edit item was built with, keyed by the item. restoreEditHotkeys
	 * uses it to give back what removeEditHotkeys took away. build clears and refills it each
	 * time.
	 */
	private Hashtable editKeys = new Hashtable();
	/**
	 * A single instance serves two roles: it is the clipboard's change listener, and it is the
	 * Runnable that doCommand queues after every command.
	 */
	private MenuCheck menuCheck = new MenuCheck();
	/**
	 * The platform's menu shortcut modifier, such as Command on OS X and Control on most other
	 * systems. add combines it with any extra modifier.
	 */
	private int accelerator = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	/**
	 * These menus and items are kept in fields so that updateRecent and checkMenus can reach them
	 * after build. build assigns all of them before its final checkMenus call, which dereferences
	 * them.
	 */
	private JMenu recentMenu;
	private JMenu fontFamilyMenu;
	private JMenu fontSizeMenu;
	private JMenu justificationMenu;
	private JCheckBoxMenuItem boldItem;
	private JCheckBoxMenuItem italicItem;
	private JCheckBoxMenuItem underlineItem;
	private JNameSwapMenuItem presentationItem;
	private JNameSwapMenuItem viewAllItem;
	private JNameSwapMenuItem viewPaletteItem;
	private JNameSwapMenuItem viewInfoItem;
	private JNameSwapMenuItem viewMenuItem;
	private JNameSwapMenuItem actionsAllItem;
	private JNameSwapMenuItem actionsTimerItem;
	private JNameSwapMenuItem actionsClickItem;
	private JNameSwapMenuItem actionsHypertextItem;

	/**
	 * A Swing menu item that shows one of two names, as a Show/Hide or Enter/Exit pair does:
	 * the first name while its state is false, the second while it is true. Each click flips
	 * the state.
	 */
	public static class JNameSwapMenuItem extends JMenuItem {
		private static final long serialVersionUID = 42L;

		private String name;
		private String swapName;
		private boolean state = false;

		/**
		 * The item starts with state false, so it first shows name. The swap listener is attached
		 * here, before add attaches the Command listener.
		 */
		public JNameSwapMenuItem(String name, String swapName) {
			super(name);
			this.name = name;
			this.swapName = swapName;
			addActionListener(new JNameSwapListener(this));
		}

		public boolean getState() {
			return state;
		}

		/**
		 * Only the state and the label change here; no action event is fired. checkMenus uses this
		 * to show the real state whatever the last click did.
		 */
		public void setState(boolean state) {
			this.state = state;
			setText(state ? swapName : name);
		}
	}

	/**
	 * The AWT twin of JNameSwapMenuItem, for AWT menus.
	 */
	public static class NameSwapMenuItem extends MenuItem {
		private static final long serialVersionUID = 42L;

		private String name;
		private String swapName;
		private boolean state = false;

		public NameSwapMenuItem(String name, String swapName) {
			super(name);
			this.name = name;
			this.swapName = swapName;
			addActionListener(new NameSwapListener(this));
		}

		public boolean getState() {
			return state;
		}

		public void setState(boolean state) {
			this.state = state;
			setLabel(state ? swapName : name);
		}
	}

	/**
	 * Runs one menu command, with the font, size or project of its item.
	 */
	class Command implements ActionListener {
		/**
		 * argument is null for plain items. It is a String for a font family or a recent entry,
		 * and an Integer for a font size or a justification. doProjectCommand casts it to match.
		 */
		private int command;
		private Object argument;

		Command(int command, Object argument) {
			this.command = command;
			this.argument = argument;
		}

		public void actionPerformed(ActionEvent e) {
			doCommand(command, argument);
		}
	}

	/**
	 * Checks the menus again once an item's listeners have all run, and when the clipboard
	 * changes.
	 */
	class MenuCheck implements Runnable, ChangeListener {
		public void run() {
			checkMenus(wolf.getSite());
		}

		/**
		 * stateChanged queues run with invokeLater instead of calling it, so the check happens
		 * later on the event thread.
		 */
		public void stateChanged(ChangeEvent e) {
			SwingUtilities.invokeLater(this);
		}
	}

	/**
	 * build must run first, because it creates the items that checkMenus touches. If there is no
	 * clipboard, no listener is registered, and clipboard changes refresh the menus only through
	 * the next command.
	 */
	public WolfMenuBar(WolfDevelopment wolf) {
		this.wolf = wolf;
		build();
		if (WolfBase.getClipboard() != null)
			WolfBase.getClipboard().addScrapChangedListener(menuCheck);
	}

	/**
	 * The central helper used by every item. It attaches the Command, sets an optional
	 * accelerator, appends the item to menu, and records it under its command number. For example,
	 * Redo is added with the SHIFT_MASK modifier, so its stroke is the menuAccEditRedo character
	 * with the shortcut modifier plus Shift.
	 */
	private JMenuItem add(JMenu menu, JMenuItem item, int command, Object argument, String accKey, int modifiers) {
		item.addActionListener(new Command(command, argument));
		if (accKey != null)
			item.setAccelerator(KeyStroke.getKeyStroke(Local.getCh(accKey), accelerator | modifiers));
		menu.add(item);
		// Items that carry an argument share a command number with their siblings. Storing them
		// would let each one overwrite the previous entry, so they stay out of the table.
		if (argument == null)
			items.put(new Integer(command), item);
		return item;
	}

	private JMenuItem add(JMenu menu, String key, int command, String accKey) {
		return add(menu, new JMenuItem(Local.get(key)), command, null, accKey, 0);
	}

	private JNameSwapMenuItem addSwap(JMenu menu, String key, String swapKey, int command, String accKey) {
		JNameSwapMenuItem item = new JNameSwapMenuItem(Local.get(key), Local.get(swapKey));
		add(menu, item, command, null, accKey, 0);
		return item;
	}

	/**
	 * Makes the menus in the current language.
	 */
	private void build() {
		// mac chooses the OS X-only accelerators for Close, Quit and Help.
		boolean mac = Platform.getOS() == Platform.osOSX;

		JMenu file = new JMenu(Local.get("menuFile"));
		add(file, "menuFileNew", FILE_NEW, "menuAccFileNew");
		add(file, "menuFileOpen", FILE_OPEN, "menuAccFileOpen");
		add(file, "menuFileOpenUsingFTP", FILE_OPEN_FTP, null);
		recentMenu = new JMenu(Local.get("menuFileRecent"));
		file.add(recentMenu);
		// recentMenu has to exist before updateRecent fills it.
		updateRecent();
		add(file, "menuFileClose", FILE_CLOSE, mac ? "menuAccFileCloseMac" : null);
		file.addSeparator();
		add(file, "menuFileSave", FILE_SAVE, "menuAccFileSave");
		add(file, "menuFileSaveAs", FILE_SAVE_AS, null);
		add(file, "menuFileSaveAsFTP", FILE_SAVE_AS_FTP, null);
		add(file, "menuFileSaveOptions", FILE_SAVE_OPTIONS, null);
		file.addSeparator();
		add(file, "menuFileImportHS", FILE_IMPORT_HS, null);
		JMenu export = new JMenu(Local.get("menuFileExport"));
		add(export, "menuFileExportHTML", FILE_EXPORT_HTML, null);
		add(export, "menuFileExportHTMLFTP", FILE_EXPORT_HTML_FTP, null);
		add(export, "menuFileExportWebReady", FILE_EXPORT_WEB_READY, null);
		add(export, "menuFileExportWebReadyusingFTP", FILE_EXPORT_WEB_READY_FTP, null);
		export.addSeparator();
		add(export, "menuFileExportAllPages", FILE_EXPORT_ALL_PAGES, null);
		add(export, "menuFileExportCurrentPage", FILE_EXPORT_CURRENT_PAGE, null);
		file.add(export);
		add(file, "menuFileProxySettings", FILE_PROXY_SETTINGS, null);
		file.addSeparator();
		add(file, "menuFilePageSetup", FILE_PAGE_SETUP, null);
		JMenu print = new JMenu(Local.get("menuFilePrint"));
		add(print, "menuFilePrintPage", FILE_PRINT_PAGE, "menuAccFilePrintPage");
		add(print, "menuFilePrintProject", FILE_PRINT_PROJECT, null);
		add(print, "menuFilePrintSelection", FILE_PRINT_SELECTION, null);
		file.add(print);
		file.addSeparator();
		// On Windows the item is labelled Exit and has no accelerator. Other systems get Quit,
		// which has an accelerator only on OS X.
		if (Platform.getOS() == Platform.osWindows)
			add(file, "menuFileExit", FILE_QUIT, null);
		else
			add(file, "menuFileQuit", FILE_QUIT, mac ? "menuAccFileQuitMac" : null);

		JMenu edit = new JMenu(Local.get("menuEdit"));
		add(edit, "menuEditUndo", EDIT_UNDO, "menuAccEditUndo");
		add(edit, new JMenuItem(Local.get("menuEditRedo")), EDIT_REDO, null, "menuAccEditRedo", InputEvent.SHIFT_MASK);
		edit.addSeparator();
		add(edit, "menuEditCut", EDIT_CUT, "menuAccEditCut");
		add(edit, "menuEditCopy", EDIT_COPY, "menuAccEditCopy");
		add(edit, "menuEditPaste", EDIT_PASTE, "menuAccEditPaste");
		add(edit, "menuEditPasteObject", EDIT_PASTE_OBJECT, "menuAccEditPasteObject");
		add(edit, "menuEditDelete", EDIT_DELETE, null);
		edit.addSeparator();
		add(edit, "menuEditCutPage", EDIT_CUT_PAGE, null);
		add(edit, "menuEditCopyPage", EDIT_COPY_PAGE, null);
		add(edit, "menuEditDeletePage", EDIT_DELETE_PAGE, null);
		add(edit, "menuEditDuplicatePage", EDIT_DUPLICATE_PAGE, null);
		edit.addSeparator();
		add(edit, "menuEditPaletteOptions", EDIT_PALETTE_OPTIONS, null);
		add(edit, "menuEditSpelling", EDIT_SPELLING, null);
		add(edit, "menuEditPreferences", EDIT_PREFERENCES, null);
		// The accelerators are snapshotted after the six edit items exist; getItem would return
		// null for them any earlier. build clears the table first, so a rebuild keeps only the new
		// items.
		editKeys.clear();
		int[] editCommands = {EDIT_UNDO, EDIT_REDO, EDIT_CUT, EDIT_COPY, EDIT_PASTE, EDIT_PASTE_OBJECT};
		for (int i = 0; i < editCommands.length; i++) {
			JMenuItem item = getItem(editCommands[i]);
			editKeys.put(item, item.getAccelerator());
		}

		JMenu font = new JMenu(Local.get("menuFont"));
		fontFamilyMenu = new JMenu(Local.get("menuFontFont"));
		// If the platform returns no font list, the Font submenu stays empty.
		String[] families = Platform.getFontList();
		for (int i = 0; families != null && i < families.length; i++)
			add(fontFamilyMenu, new JMenuItem(families[i]), FONT_FAMILY, families[i], null, 0);
		font.add(fontFamilyMenu);
		fontSizeMenu = new JMenu(Local.get("menuFontSize"));
		for (int i = 0; i < fontSizes.length; i++)
			add(fontSizeMenu, new JMenuItem(Local.get("menuFontSize" + fontSizes[i])), FONT_SIZE, new Integer(fontSizes[i]), null, 0);
		font.add(fontSizeMenu);
		justificationMenu = new JMenu(Local.get("menuFontJustification"));
		add(justificationMenu, new JMenuItem(Local.get("menuFontJustificationLeft")), FONT_JUSTIFICATION, new Integer(StyleConstants.ALIGN_LEFT), null, 0);
		add(justificationMenu, new JMenuItem(Local.get("menuFontJustificationCenter")), FONT_JUSTIFICATION, new Integer(StyleConstants.ALIGN_CENTER), null, 0);
		add(justificationMenu, new JMenuItem(Local.get("menuFontJustificationRight")), FONT_JUSTIFICATION, new Integer(StyleConstants.ALIGN_RIGHT), null, 0);
		font.add(justificationMenu);
		JMenu style = new JMenu(Local.get("menuFontStyle"));
		add(style, "menuFontStylePlain", FONT_PLAIN, null);
		// Check-box items hold the bold, italic and underline marks. Swing toggles a mark before
		// the Command runs, and checkMenus later resets it from the page's font.
		boldItem = new JCheckBoxMenuItem(Local.get("menuFontStyleBold"));
		add(style, boldItem, FONT_BOLD, null, null, 0);
		italicItem = new JCheckBoxMenuItem(Local.get("menuFontStyleItalic"));
		add(style, italicItem, FONT_ITALIC, null, null, 0);
		underlineItem = new JCheckBoxMenuItem(Local.get("menuFontStyleUnderline"));
		add(style, underlineItem, FONT_UNDERLINE, null, null, 0);
		style.addSeparator();
		add(style, "menuFontStylePicker", FONT_STYLE_PICKER, null);
		font.add(style);
		font.addSeparator();
		add(font, "menuFontHyperlink", FONT_HYPERLINK, null);
		add(font, "menuFontEditHyperlink", FONT_EDIT_HYPERLINK, null);
		add(font, "menuFontDeleteHyperlink", FONT_DELETE_HYPERLINK, null);

		JMenu go = new JMenu(Local.get("menuGo"));
		add(go, "menuGoBack", GO_BACK, "menuAccGoBack");
		add(go, "menuGoForward", GO_FORWARD, "menuAccGoForward");
		go.addSeparator();
		add(go, "menuGoFirst", GO_FIRST, "menuAccGoFirst");
		add(go, "menuGoPrevious", GO_PREVIOUS, "menuAccGoPrevious");
		add(go, "menuGoNext", GO_NEXT, "menuAccGoNext");
		add(go, "menuGoLast", GO_LAST, "menuAccGoLast");
		go.addSeparator();
		add(go, "menuGoJump", GO_JUMP, "menuAccGoJump");

		JMenu objects = new JMenu(Local.get("menuObjects"));
		add(objects, "menuObjectsNewButton", OBJECTS_NEW_BUTTON, "menuAccObjectsNewButton");
		add(objects, "menuObjectsNewGraphic", OBJECTS_NEW_GRAPHIC, "menuAccObjectsNewGraphic");
		add(objects, "menuObjectsNewText", OBJECTS_NEW_TEXT, "menuAccObjectsNewText");
		objects.addSeparator();
		add(objects, "menuObjectsEdit", OBJECTS_EDIT, null);
		add(objects, "menuObjectsEditAction", OBJECTS_EDIT_ACTION, null);
		objects.addSeparator();
		add(objects, "menuObjectsFlipHorizontal", OBJECTS_FLIP_HORIZONTAL, null);
		add(objects, "menuObjectsFlipVertical", OBJECTS_FLIP_VERTICAL, null);
		add(objects, "menuObjectsRotate", OBJECTS_ROTATE, null);
		add(objects, "menuObjectsLock", OBJECTS_LOCK, null);
		add(objects, "menuObjectsUnlock", OBJECTS_UNLOCK, null);
		objects.addSeparator();
		add(objects, "menuObjectsBack", OBJECTS_BACK, "menuAccObjectsBack");
		add(objects, "menuObjectsBackward", OBJECTS_BACKWARD, null);
		add(objects, "menuObjectsForward", OBJECTS_FORWARD, "menuAccObjectsForward");
		add(objects, "menuObjectsFront", OBJECTS_FRONT, null);

		JMenu project = new JMenu(Local.get("menuProject"));
		add(project, "menuProjectNewPage", PROJECT_NEW_PAGE, "menuAccProjectNewPage");
		add(project, "menuProjectAddaBackground", PROJECT_ADD_BACKGROUND, null);
		add(project, "menuProjectAboutPage", PROJECT_ABOUT_PAGE, null);
		add(project, "menuProjectAboutProject", PROJECT_ABOUT_PROJECT, null);
		add(project, "menuProjectStoryboard", PROJECT_STORYBOARD, null);
		project.addSeparator();
		add(project, "menuProjectSelectBrowse", PROJECT_SELECT_BROWSE, null);
		add(project, "menuProjectSelectEdit", PROJECT_SELECT_EDIT, null);
		add(project, "menuProjectNextObject", PROJECT_NEXT_OBJECT, null);
		add(project, "menuProjectStopScripts", PROJECT_STOP_SCRIPTS, null);
		project.addSeparator();
		// addSwap items show their first key's text while their state is false. checkMenus sets
		// that state from the window and the project.
		presentationItem = addSwap(project, "menuProjectEnterPresentation", "menuProjectExitPresentation", PROJECT_PRESENTATION, "menuAccProjectEnterPresentation");
		add(project, "menuProjectVerifyMedia", PROJECT_VERIFY_MEDIA, null);
		JMenu view = new JMenu(Local.get("menuProjectView"));
		viewAllItem = addSwap(view, "menuProjectViewShowAll", "menuProjectViewHideAll", VIEW_ALL, null);
		viewPaletteItem = addSwap(view, "menuProjectViewShowPalette", "menuProjectViewHidePalette", VIEW_PALETTE, "menuAccProjectViewShowPalette");
		viewInfoItem = addSwap(view, "menuProjectViewShowInfo", "menuProjectViewHideInfo", VIEW_INFO, "menuAccProjectViewShowInfo");
		viewMenuItem = addSwap(view, "menuProjectViewShowMenu", "menuProjectViewHideMenu", VIEW_MENU, "menuAccProjectViewShowMenu");
		project.add(view);
		JMenu actions = new JMenu(Local.get("menuProjectActions"));
		actionsAllItem = addSwap(actions, "menuProjectActionsEnableAll", "menuProjectActionsDisableAll", ACTIONS_ALL, null);
		actionsTimerItem = addSwap(actions, "menuProjectActionsEnableTimer", "menuProjectActionsDisableTimer", ACTIONS_TIMER, null);
		actionsClickItem = addSwap(actions, "menuProjectActionsEnableClick", "menuProjectActionsDisableClick", ACTIONS_CLICK, null);
		actionsHypertextItem = addSwap(actions, "menuProjectActionsEnableHypertext", "menuProjectActionsDisableHypertext", ACTIONS_HYPERTEXT, null);
		project.add(actions);

		JMenu help = new JMenu(Local.get("menuHelp"));
		add(help, "menuHelpHelp", HELP_HELP, mac ? "menuAccHelpHelpOSX" : "menuAccHelpHelp");
		add(help, "menuHelpNews", HELP_NEWS, null);
		add(help, "menuHelpRecipes4Success", HELP_RECIPES, null);
		add(help, "menuHelpPics4Learning", HELP_PICS, null);
		help.addSeparator();
		add(help, "menuHelpMemoryMonitor", HELP_MEMORY_MONITOR, null);
		add(help, "menuHelpTestErrors", HELP_TEST_ERRORS, null);
		add(help, "menuHelpAboutSystem", HELP_ABOUT_SYSTEM, null);
		add(help, "menuHelpAbout", HELP_ABOUT, null);

		menuBar.add(file);
		menuBar.add(edit);
		menuBar.add(font);
		menuBar.add(go);
		menuBar.add(objects);
		menuBar.add(project);
		menuBar.add(help);
		// This first check disables project items when no project is open and sets the swap names.
		checkMenus(wolf.getSite());
	}

	/**
	 * Enables the items for the current project, its selection, tool, pages and undo state,
	 * and shows the state of the name-swap items. The site calls this whenever they change.
	 */
	public void checkMenus(SiteBase siteBase) {
		// The project is read from wolf.getSite(). With no project, open is false and every
		// project-dependent item is disabled.
		Site site = wolf.getSite();
		boolean open = site != null;
		boolean presentation = wolf.isPresentationMode();

		// The project commands are switched together on whether a project is open. The finer
		// checks below then set the items that depend on the selection, pages or focus.
		for (int i = 0; i < projectCommands.length; i++)
			enable(projectCommands[i], open);
		fontFamilyMenu.setEnabled(open);
		fontSizeMenu.setEnabled(open);
		justificationMenu.setEnabled(open);
		// Show/Hide Menu is available only with a project, in presentation mode, and when the
		// platform can hide menus.
		enable(VIEW_MENU, open && presentation && Platform.canHideMenus());
		wolf.updateTitle();
		wolf.checkPalette();

		// Starting from an empty array lets the loops and the counts below work unchanged when no
		// project is open.
		PageObject[] selected = new PageObject[0];
		PageBase page = null;
		PageObject focus = null;
		if (open) {
			selected = site.getSelectedObjects();
			page = site.getVisiblePage();
			if (page != null)
				focus = page.getFocusObject();
		}
		// locked and unlocked can both end up true. For example, with two objects selected and one
		// of them locked, both Lock and Unlock are enabled, but Edit and Rotate are not, because
		// they need exactly one selected object.
		boolean one = selected.length == 1;
		boolean locked = false;
		boolean unlocked = false;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i].isLocked())
				locked = true;
			else
				unlocked = true;
		}

		JMenuItem undo = getItem(EDIT_UNDO);
		JMenuItem redo = getItem(EDIT_REDO);
		// An available undo shows the project's own description of the step. Otherwise the item is
		// disabled and shows the localized "can't undo" text. Redo follows the same pattern.
		if (open && site.canUndo()) {
			undo.setEnabled(true);
			undo.setText(site.getUndoPresentationName());
		} else {
			undo.setEnabled(false);
			undo.setText(Local.get("menuEditCantUndo"));
		}
		if (open && site.canRedo()) {
			redo.setEnabled(true);
			redo.setText(site.getRedoPresentationName());
		} else {
			redo.setEnabled(false);
			redo.setText(Local.get("menuEditCantRedo"));
		}
		enable(EDIT_CUT, open && site.canCut());
		enable(EDIT_COPY, open && site.canCopy());
		enable(EDIT_PASTE, open && site.canPaste());
		enable(EDIT_PASTE_OBJECT, open && site.canPasteObject());
		// Delete is enabled under the same condition as Cut.
		enable(EDIT_DELETE, open && site.canCut());
		// True only when a project has at least two pages. Cut Page, Delete Page and every Go item
		// depend on it.
		boolean pages = open && site.getPageCount() > 1;
		enable(EDIT_CUT_PAGE, pages);
		enable(EDIT_DELETE_PAGE, pages);

		// The Bold, Italic and Underline check marks copy the page's current object font. With no
		// page or no font, all three are cleared. Underline counts only when the font's UNDERLINE
		// attribute equals UNDERLINE_ON.
		Font objectFont = page == null ? null : page.getObjectFont();
		boldItem.setSelected(objectFont != null && objectFont.isBold());
		italicItem.setSelected(objectFont != null && objectFont.isItalic());
		underlineItem.setSelected(objectFont != null && TextAttribute.UNDERLINE_ON.equals(objectFont.getAttributes().get(TextAttribute.UNDERLINE)));
		// Making a hyperlink needs a focused text object that can copy its selection. Editing or
		// deleting a link needs a focused object that reports canEditHyperlink.
		enable(FONT_HYPERLINK, focus != null && focus.getKind() == PageObjectInterface.oText && focus.canCopySelection());
		enable(FONT_EDIT_HYPERLINK, focus != null && focus.canEditHyperlink());
		enable(FONT_DELETE_HYPERLINK, focus != null && focus.canEditHyperlink());

		enable(GO_BACK, pages);
		enable(GO_FORWARD, pages);
		enable(GO_FIRST, pages);
		enable(GO_PREVIOUS, pages);
		enable(GO_NEXT, pages);
		enable(GO_LAST, pages);
		enable(GO_JUMP, pages);

		enable(OBJECTS_EDIT, one && unlocked);
		enable(OBJECTS_EDIT_ACTION, one && unlocked);
		enable(OBJECTS_FLIP_HORIZONTAL, unlocked);
		enable(OBJECTS_FLIP_VERTICAL, unlocked);
		enable(OBJECTS_ROTATE, one && unlocked);
		enable(OBJECTS_LOCK, unlocked);
		enable(OBJECTS_UNLOCK, locked);
		// The layering items need exactly one unlocked selected object and at least three objects
		// on the page. Checking one and page != null first keeps selected[0] and page from being
		// read when they do not exist. An object already at the back disables Back and Backward,
		// and one at the front disables Forward and Front.
		boolean order = one && unlocked && page != null && page.getObjectCount() > 2;
		enable(OBJECTS_BACK, order && ! page.isRearmostObject(selected[0]));
		enable(OBJECTS_BACKWARD, order && ! page.isRearmostObject(selected[0]));
		enable(OBJECTS_FORWARD, order && ! page.isFrontmostObject(selected[0]));
		enable(OBJECTS_FRONT, order && ! page.isFrontmostObject(selected[0]));

		presentationItem.setState(presentation);
		viewPaletteItem.setState(wolf.isPaletteShowing());
		viewInfoItem.setState(wolf.isInfoShowing());
		// Show All swaps to Hide All only while both the palette and the info window are showing.
		viewAllItem.setState(wolf.isPaletteShowing() && wolf.isInfoShowing());
		viewMenuItem.setState(open && presentation && site.isMenuBarShowing());
		boolean timer = open && site.getTimerActionsEnabled();
		boolean click = open && site.getClickActionsEnabled();
		boolean hypertext = open && site.getHypertextActionsEnabled();
		actionsTimerItem.setState(timer);
		actionsClickItem.setState(click);
		actionsHypertextItem.setState(hypertext);
		// Enable All swaps to Disable All only when all three action kinds are enabled.
		actionsAllItem.setState(timer && click && hypertext);
	}

	/**
	 * Runs a menu command and reports what fails.
	 */
	void doCommand(int command, Object argument) {
		Site site = wolf.getSite();
		try {
			// The cases here work with or without a project. Every other command falls to default,
			// which does nothing when no project is open.
			switch (command) {
				case FILE_NEW:
				case FILE_CLOSE:
					wolf.closeProject();
					break;
				case FILE_OPEN:
					wolf.openProject();
					break;
				case FILE_OPEN_FTP:
					wolf.openProjectFTP();
					break;
				case FILE_RECENT:
					wolf.openRecent((String) argument);
					break;
				case FILE_IMPORT_HS:
					importStack(site);
					break;
				case FILE_PROXY_SETTINGS:
					WolfBase.getProxyManager().edit(wolf.getFrame(), wolf.getContentPane());
					break;
				case FILE_PAGE_SETUP:
					// With a project, page setup goes through the site; otherwise the
					// platform-wide setup is used.
					if (site != null)
						site.pageSetup();
					else
						Platform.pageSetup();
					break;
				case FILE_QUIT:
					wolf.quit(false);
					break;
				case EDIT_PREFERENCES:
					wolf.preferences();
					break;
				case HELP_ABOUT_SYSTEM:
					wolf.aboutSystem();
					break;
				case HELP_HELP:
					// The help addresses come from the localized strings, so each language can
					// point to its own pages.
					openURL(Local.get("mscHelpURL"));
					break;
				case HELP_NEWS:
					openURL(Local.get("mscNewsURL"));
					break;
				case HELP_RECIPES:
					openURL(Local.get("mscRecipes4SuccessURL"));
					break;
				case HELP_PICS:
					openURL(Local.get("mscPics4LearningURL"));
					break;
				case HELP_TEST_ERRORS:
					MyException.testErrors();
					break;
				case HELP_MEMORY_MONITOR:
					// The memory monitor dialog is created, placed relative to the main frame, and
					// shown after Utils.showDialogPause.
					MemoryMonitor monitor = new MemoryMonitor();
					monitor.initComponents();
					Utils.setLocationRelativeTo(monitor, wolf.getFrame());
					Utils.showDialogPause();
					monitor.setVisible(true);
					break;
				case HELP_ABOUT:
					wolf.about();
					break;
				default:
					if (site != null)
						doProjectCommand(site, command, argument);
					break;
			}
		} catch (Exception e) {
			// Any exception from a command is passed to wolf.report instead of escaping the
			// listener. The menu check below still runs.
			wolf.report(e);
		}
		// The name-swap items flip themselves after this; the check puts them right.
		SwingUtilities.invokeLater(menuCheck);
	}

	/**
	 * Runs a command that works on the project.
	 */
	private void doProjectCommand(Site site, int command, Object argument) throws Exception {
		// The page and the selection are read once, before the command runs. page can be null, and
		// the cases that may run without a page test it first.
		PageBase page = site.getVisiblePage();
		PageObject[] selected = site.getSelectedObjects();
		switch (command) {
			// File
			case FILE_SAVE:
				site.save();
				break;
			case FILE_SAVE_AS:
				site.saveAs();
				break;
			case FILE_SAVE_AS_FTP:
				site.saveAsFTP();
				break;
			case FILE_SAVE_OPTIONS:
				site.saveOptions();
				break;
			case FILE_EXPORT_HTML:
				new ExportHTML(site, false);
				break;
			case FILE_EXPORT_HTML_FTP:
				new ExportHTML(site, true);
				break;
			case FILE_EXPORT_WEB_READY:
				new ExportWebReady(site, false);
				break;
			case FILE_EXPORT_WEB_READY_FTP:
				new ExportWebReady(site, true);
				break;
			case FILE_EXPORT_ALL_PAGES:
				site.exportPageImages(true);
				break;
			case FILE_EXPORT_CURRENT_PAGE:
				site.exportPageImages(false);
				break;
			case FILE_PRINT_PAGE:
				site.printPage();
				break;
			case FILE_PRINT_PROJECT:
				site.printProject();
				break;
			case FILE_PRINT_SELECTION:
				site.printSelection();
				break;

			// Edit
			case EDIT_UNDO:
				if (site.canUndo())
					site.undo();
				break;
			case EDIT_REDO:
				if (site.canRedo())
					site.redo();
				break;
			case EDIT_CUT:
				site.cut();
				break;
			case EDIT_COPY:
				site.copy();
				break;
			case EDIT_PASTE:
				site.paste();
				break;
			case EDIT_PASTE_OBJECT:
				site.pasteObject();
				break;
			case EDIT_DELETE:
				site.clear();
				break;
			case EDIT_CUT_PAGE:
				site.cutPage();
				break;
			case EDIT_COPY_PAGE:
				site.copyPage();
				break;
			case EDIT_DELETE_PAGE:
				site.clearPage();
				break;
			case EDIT_DUPLICATE_PAGE:
				site.duplicatePage();
				break;
			case EDIT_PALETTE_OPTIONS:
				// The paint option tool is set from the project's current tool before the
				// background's paint tool opens its options editor.
				Paint_2.setOptionTool(site.siteToPaintTool(site.getTool()));
				if (page != null && page.getBackgroundComponent() != null)
					page.getBackgroundComponent().getPaintTool().editOptions(site, site.getSitePane());
				break;
			case EDIT_SPELLING:
				// With nothing selected, null is passed instead of an empty array.
				site.checkSpelling(selected.length > 0 ? selected : null);
				break;

			// Font
			case FONT_FAMILY:
				// The casts match the arguments given in build: a String family, an Integer size,
				// and an Integer StyleConstants alignment.
				page.setFontFamily((String) argument);
				break;
			case FONT_SIZE:
				page.setFontSize(((Integer) argument).intValue());
				break;
			case FONT_JUSTIFICATION:
				page.setFontJustification(((Integer) argument).intValue());
				break;
			case FONT_PLAIN:
				// Plain clears the three style flags (1, 2 and 4) one at a time.
				page.setFontStyle(styleBold, false);
				page.setFontStyle(styleItalic, false);
				page.setFontStyle(styleUnderline, false);
				break;
			case FONT_BOLD:
				// By the time the Command runs, the check box already shows its new state, so
				// isSelected holds the value to apply.
				page.setFontStyle(styleBold, boldItem.isSelected());
				break;
			case FONT_ITALIC:
				page.setFontStyle(styleItalic, italicItem.isSelected());
				break;
			case FONT_UNDERLINE:
				page.setFontStyle(styleUnderline, underlineItem.isSelected());
				break;
			case FONT_STYLE_PICKER:
				stylePicker(site, page);
				break;
			case FONT_HYPERLINK:
				if (page.getFocusObject() != null)
					page.getFocusObject().addHypertextLink();
				break;
			case FONT_EDIT_HYPERLINK:
				if (page.getFocusObject() != null)
					page.getFocusObject().editHypertextLink();
				break;
			case FONT_DELETE_HYPERLINK:
				if (page.getFocusObject() != null)
					page.getFocusObject().deleteHypertextLink();
				break;

			// Go
			case GO_BACK:
				// The cast picks the TransitionInterface overload that receives null.
				site.backPage((TransitionInterface) null);
				break;
			case GO_FORWARD:
				site.forwardPage((TransitionInterface) null);
				break;
			case GO_FIRST:
				site.firstPage((TransitionInterface) null);
				break;
			case GO_PREVIOUS:
				site.previousPage((TransitionInterface) null);
				break;
			case GO_NEXT:
				site.nextPage((TransitionInterface) null);
				break;
			case GO_LAST:
				site.lastPage((TransitionInterface) null);
				break;
			case GO_JUMP:
				wolf.jump();
				break;

			// Objects
			case OBJECTS_NEW_BUTTON:
				site.newObject(PageObjectInterface.oButton);
				break;
			case OBJECTS_NEW_GRAPHIC:
				site.newObject(PageObjectInterface.oGraphic);
				break;
			case OBJECTS_NEW_TEXT:
				site.newObject(PageObjectInterface.oText);
				break;
			case OBJECTS_EDIT:
				// Edit, Edit Actions, Rotate and the layering commands act only on a single
				// selected object. Flip, Lock and Unlock act on every selected object.
				if (selected.length == 1)
					selected[0].edit(true);
				break;
			case OBJECTS_EDIT_ACTION:
				if (selected.length == 1)
					selected[0].editActions();
				break;
			case OBJECTS_FLIP_HORIZONTAL:
				for (int i = 0; i < selected.length; i++)
					selected[i].flipHorizontal();
				break;
			case OBJECTS_FLIP_VERTICAL:
				for (int i = 0; i < selected.length; i++)
					selected[i].flipVertical();
				break;
			case OBJECTS_ROTATE:
				if (selected.length == 1)
					rotate(site, selected[0]);
				break;
			case OBJECTS_LOCK:
				for (int i = 0; i < selected.length; i++)
					selected[i].lock(true);
				break;
			case OBJECTS_UNLOCK:
				for (int i = 0; i < selected.length; i++)
					selected[i].lock(false);
				break;
			case OBJECTS_BACK:
				if (selected.length == 1)
					page.sendToBack(selected[0]);
				break;
			case OBJECTS_BACKWARD:
				if (selected.length == 1)
					page.sendBackward(selected[0]);
				break;
			case OBJECTS_FORWARD:
				if (selected.length == 1)
					page.bringForward(selected[0]);
				break;
			case OBJECTS_FRONT:
				if (selected.length == 1)
					page.bringToFront(selected[0]);
				break;

			// Project
			case PROJECT_NEW_PAGE:
				site.newPage();
				break;
			case PROJECT_ADD_BACKGROUND:
				if (page.getBackgroundComponent() != null)
					page.getBackgroundComponent().edit(false);
				break;
			case PROJECT_ABOUT_PAGE:
				site.editPageImage();
				break;
			case PROJECT_ABOUT_PROJECT:
				wolf.editProject();
				break;
			case PROJECT_STORYBOARD:
				site.storyboard();
				break;
			case PROJECT_SELECT_BROWSE:
				// Browse sets tool 1 and Edit sets tool 2. rotate tests for tool 2, and
				// selectNextObject switches to it.
				wolf.setTool(1);
				break;
			case PROJECT_SELECT_EDIT:
				wolf.setTool(2);
				break;
			case PROJECT_NEXT_OBJECT:
				selectNextObject(site, page, selected);
				break;
			case PROJECT_STOP_SCRIPTS:
				site.stopScripts();
				break;
			case PROJECT_VERIFY_MEDIA:
				VerifyMedia verify = new VerifyMedia(site);
				verify.initComponents();
				verify.verify(true);
				break;
			case PROJECT_PRESENTATION:
				// Presentation mode is toggled. The second argument stays false here; VIEW_MENU
				// passes its own value.
				wolf.setPresentationMode(! wolf.isPresentationMode(), false);
				break;
			case VIEW_ALL:
				// Hides both windows only when both are showing; otherwise shows both. For
				// example, with the palette shown and the info window hidden, show is true and
				// both end up shown.
				boolean show = ! (wolf.isPaletteShowing() && wolf.isInfoShowing());
				wolf.setPaletteShowing(show);
				wolf.setInfoShowing(show);
				break;
			case VIEW_PALETTE:
				wolf.setPaletteShowing(! wolf.isPaletteShowing());
				break;
			case VIEW_INFO:
				wolf.setInfoShowing(! wolf.isInfoShowing());
				break;
			case VIEW_MENU:
				// The menu bar's visibility is flipped by re-entering presentation mode with the
				// opposite value. Outside presentation mode, nothing happens.
				if (wolf.isPresentationMode())
					wolf.setPresentationMode(true, ! site.isMenuBarShowing());
				break;
			case ACTIONS_ALL:
				// Same rule as View All: the three action kinds are disabled only if all of them
				// are on; otherwise all three are turned on.
				boolean enable = ! (site.getTimerActionsEnabled() && site.getClickActionsEnabled() && site.getHypertextActionsEnabled());
				site.setTimerActionsEnabled(enable);
				site.setClickActionsEnabled(enable);
				site.setHypertextActionsEnabled(enable);
				break;
			case ACTIONS_TIMER:
				site.setTimerActionsEnabled(! site.getTimerActionsEnabled());
				break;
			case ACTIONS_CLICK:
				site.setClickActionsEnabled(! site.getClickActionsEnabled());
				break;
			case ACTIONS_HYPERTEXT:
				site.setHypertextActionsEnabled(! site.getHypertextActionsEnabled());
				break;
		}
	}

	/**
	 * Does nothing for a command that has no table entry, such as the argument-carrying items.
	 */
	private void enable(int command, boolean enabled) {
		JMenuItem item = getItem(command);
		if (item != null)
			item.setEnabled(enabled);
	}

	private JMenuItem getItem(int command) {
		return (JMenuItem) items.get(new Integer(command));
	}

	/**
	 * The menu bar that the frame shows.
	 */
	public JMenuBar getJMenuBar() {
		return menuBar;
	}

	/**
	 * Import HyperStudio: a stack chosen in a file dialog becomes a new project in place of the
	 * current one, which may be saved first.
	 */
	private void importStack(Site site) throws MyException {
		// tool stays -1 when no project is open. Otherwise the current tool is carried over to the
		// imported project. If the user cancels saving the current project, the import stops
		// before any file dialog appears.
		int tool = -1;
		if (site != null) {
			if (! site.checkForSave(true))
				return;
			tool = site.getTool();
		}
		Site stack = HSInputStream.importStack(wolf);
		// A null result, for example a cancelled dialog, leaves the current project showing.
		if (stack != null)
			wolf.showSite(stack, tool);
	}

	/**
	 * Opens a web page in the browser, or through the applet context in a browser.
	 */
	private void openURL(String url) throws MyException {
		try {
			// As an applet, the page opens through the applet context in a new window named
			// "_blank". Otherwise BrowserLauncher starts the system browser. Any failure,
			// including a malformed address, is rethrown as a MyException with cantLaunch and the
			// address.
			if (WolfBase.isApplet())
				wolf.getAppletContext().showDocument(new URL(url), "_blank");
			else
				BrowserLauncher.openURL(url);
		} catch (Exception e) {
			throw new MyException(e, MyException.cantLaunch, url);
		}
	}

	/**
	 * Makes the menus again, in the language just chosen.
	 */
	public void rebuild() {
		// The bar and the item table are emptied before build, so no old item is left behind or
		// looked up. revalidate and repaint make the frame show the new menus.
		menuBar.removeAll();
		items.clear();
		build();
		menuBar.revalidate();
		menuBar.repaint();
	}

	/**
	 * Takes the edit items' accelerators away while a text field owns the edit keys (OS X).
	 */
	public void removeEditHotkeys() {
		// Nulling the accelerators leaves editKeys untouched, so restoreEditHotkeys can give them
		// back later. Calling restoreEditHotkeys twice in a row is harmless.
		java.util.Enumeration keys = editKeys.keys();
		while (keys.hasMoreElements())
			((JMenuItem) keys.nextElement()).setAccelerator(null);
	}

	/**
	 * Gives the edit items their accelerators back.
	 */
	public void restoreEditHotkeys() {
		java.util.Enumeration keys = editKeys.keys();
		while (keys.hasMoreElements()) {
			JMenuItem item = (JMenuItem) keys.nextElement();
			item.setAccelerator((KeyStroke) editKeys.get(item));
		}
	}

	/**
	 * Rotate: the angle chosen in BriteRia.Rotate.
	 */
	private void rotate(Site site, PageObject object) throws Exception {
		// The dialog opens with the object's current angle. The new angle is applied only when OK
		// was pressed. In tool 2 the object is selected again and its selection outline repainted,
		// so the outline matches the rotated object.
		Rotate dialog = new Rotate(site, object.getAngle());
		dialog.initComponents();
		Utils.setLocationRelativeTo(dialog, site.getSitePane());
		Utils.showDialogPause();
		dialog.setVisible(true);
		if (dialog.getButton() == Rotate.b_OK) {
			object.setAngle(dialog.getAngle(), true);
			if (site.getTool() == 2) {
				site.select(object, false);
				site.getSelectionObject().repaint();
			}
		}
	}

	/**
	 * Select Next Object: the object after the selected one on the page (the first after the
	 * last), with the arrow tool.
	 */
	private void selectNextObject(Site site, PageBase page, PageObject[] selected) throws Exception {
		if (page == null)
			return;
		int count = page.getObjectCount();
		// The search starts after the last selected object, or at -1 when nothing is selected, so
		// the first candidate is index 0. For example, with count 4 and the last selected object
		// at index 2, the indices tried are 3, 0, 1 and 2; the selected object itself is reached
		// last.
		int start = selected.length > 0 ? page.indexOf(selected[selected.length - 1]) : -1;
		// With no objects, count is 0 and the loop does not run, so the modulo never divides by
		// zero. If every object is a background, nothing is selected.
		for (int i = 1; i <= count; i++) {
			PageObject object = page.findPageObjectByIndex((start + i + count) % count);
			// The page's background is no object to select.
			if (object.getKind() != PageObjectInterface.oBackground) {
				wolf.setTool(2);
				site.select(object, false);
				return;
			}
		}
	}

	/**
	 * Text Style: the font, size, style and colours chosen in BriteRia.TextStyle go to the
	 * selection or the text being typed, as the Font menu's own items do.
	 */
	private void stylePicker(Site site, PageBase page) throws Exception {
		// The starting font is the page's object font, then the project's default font, and
		// finally plain SansSerif 12. The foreground defaults to black, and the background always
		// starts white.
		Font font = page.getObjectFont();
		if (font == null)
			font = site.getObjectDefaultFont();
		if (font == null)
			font = new Font("SansSerif", Font.PLAIN, 12);
		Color foreground = page.getObjectFontForeground();
		if (foreground == null)
			foreground = Color.black;
		TextStyle dialog = new TextStyle(site);
		dialog.initComponents();
		dialog.setStyle(font, foreground, Color.white);
		Utils.setLocationRelativeTo(dialog, site.getSitePane());
		Utils.showDialogPause();
		dialog.setVisible(true);
		// Nothing changes unless OK was pressed. After that, only the properties the dialog
		// reports as selected are applied. A style change sets bold and italic from the chosen
		// font and leaves underline as it is.
		if (dialog.getButton() != TextStyle.b_OK)
			return;
		font = dialog.getTextFont();
		if (dialog.selectedFamily())
			page.setFontFamily(font.getFamily());
		if (dialog.selectedSize())
			page.setFontSize(font.getSize());
		if (dialog.selectedStyle()) {
			page.setFontStyle(styleBold, font.isBold());
			page.setFontStyle(styleItalic, font.isItalic());
		}
		if (dialog.selectedForeground())
			page.setFontForeground(dialog.getTextForeground());
		if (dialog.selectedBackground())
			page.setFontBackground(dialog.getTextBackground());
	}

	/**
	 * Fills File > Recent from the program's list, newest first.
	 */
	public void updateRecent() {
		// Every entry is added under FILE_RECENT with its full name as the argument, so openRecent
		// receives the full name while the menu shows a short label.
		recentMenu.removeAll();
		Vector recent = WolfBase.getRecent();
		for (int i = 0; i < recent.size(); i++) {
			String name = (String) recent.elementAt(i);
			String label = name;
			try {
				// A file address is shown as just its file name, and any other address as its host
				// followed by its path. If the name cannot be parsed as an address, the catch
				// keeps the full name as the label.
				URL url = new URL(name);
				if (url.getProtocol().equals("file"))
					label = new File(url.toURI()).getName();
				else
					label = url.getHost() + url.getPath();
			} catch (Exception e) {
				// The address itself is shown.
			}
			add(recentMenu, new JMenuItem(label), FILE_RECENT, name, null, 0);
		}
		// With an empty list the submenu is disabled instead of opening empty.
		recentMenu.setEnabled(recent.size() > 0);
	}

}
