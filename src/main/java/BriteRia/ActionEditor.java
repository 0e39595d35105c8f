/*
 * A dialog for editing a copy of an EventListener's SiteAction. The copy holds one move action,
 * chosen with radio buttons, and a set of per-kind action editors, picked in a combo box.
 * initComponents clones the listener's actions and adds a default entry for each registered kind
 * the clone lacks. It then builds the UI and reselects the last used entry. Choosing an entry
 * swaps the panel in the "do this" area. OK saves enabled entries, drops disabled ones and hands
 * the copy to the listener. Cancel and window close discard the copy unless an enabled editor
 * reports changes to keep, in which case the OK path runs instead.
 */
package BriteRia;

import Wolf.WolfBase;
import Wolf.actions.ActionManager;
import Wolf.actions.ProjectActionEditor;
import Wolf.io.FileNames;
import Wolf.pageObjects.EventListener;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

public class ActionEditor extends DialogTracker implements LocalizationKeys {
	private static final long serialVersionUID = 42L;
	/**
	 * Values returned by getButton. exitButton starts as b_Cancel and becomes b_OK only at the
	 * very end of buttonOKActionPerformed.
	 */
	public final static int b_Cancel = 1;
	public final static int b_OK = 2;
	/**
	 * Cleared by setControls while it clicks radio buttons, so the handlers only update the
	 * selection and open no pickers.
	 */
	private boolean allowActions;
	private SiteAction currentAction;
	private int exitButton;
	/**
	 * Index into ActionManager.getActions() of the entry last shown. It is static, so every
	 * ActionEditor shares it, and -1 means no dialog has chosen one yet.
	 */
	private static int lastAction = -1;
	private EventListener listener;
	/**
	 * Static position where the last dialog was closed, saved by thisWindowClosing and reused by
	 * setLocation(Component).
	 */
	private static Point location;
	private ButtonGroup moveActionGroup;
	private SiteBase site;
	private JComboBox actionComboBox;
	private JPanel doThisPanel;
	private JRadioButton radioGotoAnotherPage,
			radioGotoFirstPage,
			radioGotoPreviousPage,
			radioGotoNextPage,
			radioGotoLastPage,
			radioBackPage,
			radioGotoAnotherSite,
			radioGotoURL,
			radioGotoNoneOfThese;
	/**
	 * Entry whose panel is currently shown in doThisPanel, or null before the first setActionPanel
	 * call.
	 */
	private ProjectActionEditor actionEditor;
	/**
	 * Panel returned by actionEditor.getPanel. The local actionPanel in initComponents is a
	 * different panel that holds the combo box.
	 */
	private JPanel actionPanel;
	/**
	 * Combo index of the panel now shown. It starts at -1, so the first setActionPanel call always
	 * builds a panel.
	 */
	private int actionIndex;
	/**
	 * Draws each combo entry itself, with a cross in front of enabled entries. One instance serves
	 * every cell: getListCellRendererComponent stores the entry and colours, then returns this.
	 */
	static class ComboBoxRenderer extends JComponent implements ListCellRenderer {
		private static final long serialVersionUID = 42L;
		private final Font font;
		ProjectActionEditor value;
		final ActionEditor editor;
		ComboBoxRenderer(ActionEditor editor){
			super();
			this.editor = editor;
			this.font = new Font("Dialog", Font.PLAIN, 12);
		}
		/**
		 * The cast relies on the combo holding only ProjectActionEditor items, which is all
		 * initComponents adds.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			this.value = (ProjectActionEditor)value;
			return this;
		}
		/**
		 * The text starts at x = ascent, which leaves a square gap for the cross, and its baseline
		 * is centred vertically. With height 20, ascent 12 and descent 3, the baseline is
		 * (20-12-3)/2+12 = 14. The cross runs from x 3 to 9 and from y 7 to 13.
		 */
		public void paintComponent(Graphics g) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(getForeground());
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			int h1 = metrics.getAscent();
			int v1 = (getHeight() - metrics.getAscent() - metrics.getDescent()) / 2 + metrics.getAscent();
			// enabled actions are marked with a cross in front of the name
			if (value.isEnabled()) {
				int h2 = 3;
				int h3 = metrics.getAscent() - 3;
				int v2 = (getHeight() - (h3 - h2)) / 2;
				int v3 = v2 + (h3 - h2);
				g.drawLine(h2, v2, h3, v3);
				g.drawLine(h2, v3, h3, v2);
			}
			g.drawString(value.toString(), h1, v1);
		}
		/**
		 * Measures with a Graphics taken from the site pane and disposes it afterwards. The width
		 * is ascent plus text width, matching the gap left for the cross. It reads value, so the
		 * entry must have been set by getListCellRendererComponent first.
		 */
		public Dimension getPreferredSize() {
			Graphics g = editor.site.getSitePane().getGraphics();
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			Dimension size = new Dimension(metrics.getAscent() + metrics.stringWidth(value.toString()), metrics.getHeight());
			g.dispose();
			return size;
		}
	}
	/**
	 * Only stores defaults. initComponents must run before the dialog is used, because listener
	 * and currentAction stay null until then.
	 */
	public ActionEditor(SiteBase site) {
		super(site.getFrame(), true);
		this.actionIndex = -1;
		this.allowActions = true;
		this.exitButton = b_Cancel;
		this.site = site;
	}
	/**
	 * An index of -1 (nothing selected) is ignored. Otherwise the panel is switched and the index
	 * is remembered for the next dialog.
	 */
	private void actionComboBoxActionPerformed(ActionEvent e) {
		try {
			int index = actionComboBox.getSelectedIndex();
			Session.log(30, false, false, new StringBuffer("ActionEditor:select action:index = ").append(index).toString());
			if (index >= 0) {
				setActionPanel(index);
				lastAction = index;
			}
		} catch (MyException me) {
			me.reportError();
		}
	}
	/**
	 * If an enabled editor reports changes worth saving, cancel behaves like OK instead of
	 * discarding the edits.
	 */
	private void buttonCancelActionPerformed(ActionEvent e) {
		if (saveChanges())
			buttonOKActionPerformed(e);
		else {
			Session.log(30, false, false, "ActionEditor:cancel");
			thisWindowClosing(null);
		}
	}
	/**
	 * If the shown panel refuses to close, the method returns and the dialog stays open with
	 * exitButton unchanged. Otherwise every registered kind is checked: enabled entries are marked
	 * saved, disabled ones are removed from the copy, and the copy replaces the listener's
	 * actions. A MyException is reported, but the dialog still closes and the site is still marked
	 * dirty.
	 */
	final void buttonOKActionPerformed(ActionEvent e) {
		Session.log(30, false, false, "ActionEditor:OK");
		try {
			if ((actionEditor == null) || actionEditor.closePanel()) {
				Vector actions = ActionManager.getActions();
				for (int i = 0; i < actions.size(); i++) {
					ProjectActionEditor actionStub = (ProjectActionEditor)actions.elementAt(i);
					ProjectActionEditor action = (ProjectActionEditor)currentAction.getAction(actionStub.key());
					if (action != null) {
						if (action.isEnabled())
							action.saved();
						else
							currentAction.removeAction(action.key());
					}
				}
				listener.setActions(currentAction, listener.getPanel());
			} else
				return;
		} catch (MyException me) {
			me.reportError();
		}
		hide();
		site.setDirty(true);
		site.notifyPageChangeListeners();
		thisWindowClosing(null);
		exitButton = b_OK;
	}
	/**
	 * Builds a single-cell, unweighted, non-filling cell. Note that Insets takes (top, left,
	 * bottom, right), while this method takes left, top, right, bottom.
	 */
	private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = column;
		gb.gridy = row;
		gb.gridwidth = 1;
		gb.gridheight = 1;
		gb.weightx = 0;
		gb.weighty = 0;
		gb.anchor = anchor;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;
		return gb;
	}
	/**
	 * Repaints the combo so the crosses follow each entry's enabled state.
	 */
	public void enabledStatusChanged() {
		actionComboBox.repaint();
	}
	public int getButton() {
		return exitButton;
	}
	public SiteAction getSiteAction() {
		return currentAction;
	}
	/**
	 * Edits a clone of the listener's SiteAction, so nothing reaches the listener until OK. The
	 * loop adds a default entry for each kind missing from the clone. Combo index i therefore
	 * always matches ActionManager index i, which setActionPanel, saveChanges and lastAction all
	 * rely on.
	 */
	public void initComponents(EventListener listener) throws Exception {
		Vector actions;
		this.listener = listener;
		listener.removeActionComponents(true);
		currentAction = (SiteAction)listener.getActions().clone();
		radioGotoAnotherPage = new JRadioButton();
		radioGotoAnotherPage.setText(Local.get("dlgActionAnotherPageRadioButton"));
		radioGotoAnotherPage.setToolTipText(Local.get("dlgActionAnotherPageToolTip"));
		radioGotoAnotherPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:goto another project");
				radioGotoAnotherPageActionPerformed(e);
			}
		});
		radioGotoFirstPage = new JRadioButton();
		radioGotoFirstPage.setText(Local.get("dlgActionFirstPageRadioButton"));
		radioGotoFirstPage.setToolTipText(Local.get("dlgActionFirstPageToolTip"));
		radioGotoFirstPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:goto first");
				radioGotoFirstPageActionPerformed(e);
			}
		});
		radioGotoPreviousPage = new JRadioButton();
		radioGotoPreviousPage.setText(Local.get("dlgActionPreviousPageRadioButton"));
		radioGotoPreviousPage.setToolTipText(Local.get("dlgActionPreviousPageToolTip"));
		radioGotoPreviousPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:goto previous");
				radioGotoPreviousPageActionPerformed(e);
			}
		});
		radioGotoNextPage = new JRadioButton();
		radioGotoNextPage.setText(Local.get("dlgActionNextPageRadioButton"));
		radioGotoNextPage.setToolTipText(Local.get("dlgActionNextPageToolTip"));
		radioGotoNextPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:goto next");
				radioGotoNextPageActionPerformed(e);
			}
		});
		radioGotoLastPage = new JRadioButton();
		radioGotoLastPage.setText(Local.get("dlgActionLastPageRadioButton"));
		radioGotoLastPage.setToolTipText(Local.get("dlgActionLastPageToolTip"));
		radioGotoLastPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				radioGotoLastPageActionPerformed(e);
				Session.log(20, false, true, "ActionEditor:goto last");
			}
		});
		radioGotoAnotherSite = new JRadioButton();
		radioGotoAnotherSite.setText(Local.get("dlgActionAnotherProjectRadioButton"));
		radioGotoAnotherSite.setToolTipText(Local.get("dlgActionAnotherProjectToolTip"));
		radioGotoAnotherSite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:another site");
				radioGotoAnotherSiteActionPerformed(e);
			}
		});
		radioBackPage = new JRadioButton();
		radioBackPage.setText(Local.get("dlgActionBackPageRadioButton"));
		radioBackPage.setToolTipText(Local.get("dlgActionBackPageToolTip"));
		radioBackPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:back page");
				radioBackPageActionPerformed(e);
			}
		});
		radioGotoURL = new JRadioButton();
		radioGotoURL.setText(Local.get("dlgActionGotoURLRadioButton"));
		radioGotoURL.setToolTipText(Local.get("dlgActionGotoURLToolTip"));
		radioGotoURL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:goto url");
				radioGotoURLActionPerformed(e);
			}
		});
		radioGotoNoneOfThese = new JRadioButton();
		radioGotoNoneOfThese.setText(Local.get("dlgActionGotoNoneRadioButton"));
		radioGotoNoneOfThese.setToolTipText(Local.get("dlgActionGotoNoneToolTip"));
		radioGotoNoneOfThese.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:goto none");
				radioGotoNoneOfTheseActionPerformed(e);
			}
		});
		// The group keeps at most one move action selected at a time.
		moveActionGroup = new ButtonGroup();
		moveActionGroup.add(radioGotoAnotherPage);
		moveActionGroup.add(radioGotoFirstPage);
		moveActionGroup.add(radioGotoPreviousPage);
		moveActionGroup.add(radioGotoNextPage);
		moveActionGroup.add(radioGotoLastPage);
		moveActionGroup.add(radioBackPage);
		moveActionGroup.add(radioGotoAnotherSite);
		moveActionGroup.add(radioGotoURL);
		moveActionGroup.add(radioGotoNoneOfThese);

		JPanel gotoButtonPanel = new JPanel();
		gotoButtonPanel.setLayout(new GridBagLayout());
		gotoButtonPanel.add(radioGotoAnotherPage, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
		gotoButtonPanel.add(radioGotoFirstPage, constraints(0, 1, GridBagConstraints.WEST, 0, 0, 0, 0));
		gotoButtonPanel.add(radioGotoPreviousPage, constraints(0, 2, GridBagConstraints.WEST, 0, 0, 0, 0));
		gotoButtonPanel.add(radioGotoNextPage, constraints(0, 3, GridBagConstraints.WEST, 0, 0, 0, 0));
		gotoButtonPanel.add(radioGotoLastPage, constraints(0, 4, GridBagConstraints.WEST, 0, 0, 0, 0));
		gotoButtonPanel.add(radioBackPage, constraints(0, 5, GridBagConstraints.WEST, 0, 0, 0, 0));
		gotoButtonPanel.add(radioGotoAnotherSite, constraints(0, 6, GridBagConstraints.WEST, 0, 0, 0, 0));
		gotoButtonPanel.add(radioGotoURL, constraints(0, 7, GridBagConstraints.WEST, 0, 0, 0, 0));
		gotoButtonPanel.add(radioGotoNoneOfThese, constraints(0, 8, GridBagConstraints.WEST, 0, 0, 0, 0));

		JPanel gotoPanel = new JPanel();
		gotoPanel.setLayout(new FlowLayout());
		gotoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), Local.get("dlgActionGotoLabel")));
		gotoPanel.add(gotoButtonPanel);
		actionComboBox = new JComboBox();
		actionComboBox.setRenderer(new ComboBoxRenderer(this));
		Session.log(40, true, true, "ActionEditor 1");
		actions = ActionManager.getActions();
		for (int i = 0; i < actions.size(); i++) {
			ProjectActionEditor actionStub = (ProjectActionEditor)actions.elementAt(i);
			ProjectActionEditor action = (ProjectActionEditor)currentAction.getAction(actionStub.key());
			if (action == null) {
				action = (ProjectActionEditor)actionStub.getAction(site, currentAction);
				currentAction.addAction(action);
			}
			Session.log(40, true, true, new StringBuffer("ActionEditor 2: ").append(action).toString());
			// Items are added before the combo listener is attached, so filling the combo does not
			// call setActionPanel.
			actionComboBox.addItem(action);
		}
		Session.log(40, true, true, "ActionEditor 3");
		actionComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:select action");
				actionComboBoxActionPerformed(e);
			}
		});
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		actionPanel.add(actionComboBox);
		doThisPanel = new JPanel();
		doThisPanel.setLayout(new BorderLayout());
		doThisPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), Local.get("dlgActionDoThisLabel")));
		doThisPanel.add(actionPanel, "North");
		JPanel borderPanel = new JPanel();
		borderPanel = new JPanel();
		borderPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		borderPanel.setLayout(new BorderLayout());
		borderPanel.add(gotoPanel, "West");
		borderPanel.add(doThisPanel, "Center");
		JButton buttonCancel = new JButton();
		buttonCancel.setText(Local.get("dlgAllCancelButton"));
		buttonCancel.setToolTipText(Local.get("dlgActionCancelToolTip"));
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:cancel");
				buttonCancelActionPerformed(e);
			}
		});
		JButton buttonOK = new JButton();
		buttonOK.setText(Local.get("dlgAllOKButton"));
		buttonOK.setToolTipText(Local.get("dlgActionOKToolTip"));
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:ok");
				buttonOKActionPerformed(e);
			}
		});
		sameSize(buttonCancel, buttonOK);
		// The cancel key goes through the same save-or-discard decision as the Cancel button.
		ActionListener cancelKeyListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Session.log(20, false, true, "ActionEditor:cancel key");
				buttonCancelActionPerformed(e);
			}
		};
		Platform.setStandardBindings(this, buttonOK, cancelKeyListener);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		buttonPanel.add(buttonCancel);
		buttonPanel.add(buttonOK);
		setTitle(Local.get("dlgActionTitle"));
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(borderPanel, "Center");
		getContentPane().add(buttonPanel, "South");
		// Closing the window uses the same decision as Cancel: keep the edits if an enabled editor
		// has changes, otherwise discard them.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (saveChanges())
					buttonOKActionPerformed(null);
				else {
					Session.log(20, false, true, "ActionEditor:close");
					thisWindowClosing(e);
				}
			}
		});
		// Marks the radio button for the copy's move action while the handlers are suppressed.
		setControls();
		Session.log(40, true, true, "ActionEditor 4");
		// Reuses the shared lastAction if set. Otherwise it picks the first enabled entry, or
		// index 0 if none matches. The selection is made after the combo listener is attached, so
		// it reaches setActionPanel and shows that entry's panel.
		if (lastAction != -1)
			actionComboBox.setSelectedIndex(lastAction);
		else {
			lastAction = 0;
			String key = currentAction.getFirstEnabledAction();
			if (key != null)
				for (int i = 0; i < actions.size(); i++) {
					ProjectActionEditor action = (ProjectActionEditor)actions.elementAt(i);
					if (key.equals(action.key())) {
						lastAction = i;
						break;
					}
				}
			actionComboBox.setSelectedIndex(lastAction);
		}
		Frame frame = JOptionPane.getFrameForComponent(this);
		if (frame != null)
			if (Platform.getOS() == Platform.osWindows)
				frame.setIconImage(WolfBase.getApplicationIcon().getImage());
		pack();
		pack();
		Session.log(40, true, true, "ActionEditor 5");
	}
	/**
	 * Each radio handler checks allowActions, so clicks made by setControls leave currentAction
	 * untouched.
	 */
	private void radioBackPageActionPerformed(ActionEvent e) {
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:back page");
			currentAction.setMoveAction(SiteAction.ma_back);
		}
	}
	/**
	 * Hides this dialog and turns off the site's timer actions while the page chooser is open; the
	 * finally block restores them. The chooser starts on the current page only if the move action
	 * is already "another page". A result of -1 means nothing was picked, so setControls reselects
	 * the radio for the unchanged move action. The chooser is centred horizontally and sits 10 px
	 * above the pane's bottom edge. For example, a pane at 0,0 of size 800x600 and a dialog of
	 * 300x200 give a location of 250,390.
	 */
	private void radioGotoAnotherPageActionPerformed(ActionEvent e) {
		long initialPage;
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:another page");
			setVisible(false);
			boolean enabled = site.getTimerActionsEnabled();
			site.setTimerActionsEnabled(false);
			if (currentAction.getMoveAction() == SiteAction.ma_anotherPage)
				initialPage = currentAction.getMoveID();
			else
				initialPage = -1;
			try {
				PageChooser dialog = new PageChooser(site, initialPage);
				dialog.initComponents();
				Container sitePane = site.getSitePane();
				Rectangle d = dialog.getBounds();
				Rectangle s = sitePane.getBounds();
				dialog.setLocation(s.x + (s.width - d.width)/2, s.y + s.height - 10 - d.height);
				Utils.showDialogPause();
				dialog.setVisible(true);
				if (dialog.getSelectedPage() != -1)
					currentAction.setMoveAction(SiteAction.ma_anotherPage, dialog.getSelectedPage());
				else
					setControls();
			} catch (MyException my) {
				my.reportError();
			} catch (Exception ex) {
				MyException.reportError(ex, this, MyException.oom);
			} finally {
				site.setTimerActionsEnabled(enabled);
			}
			Utils.showDialogPause();
			setVisible(true);
		}
	}
	/**
	 * Starts the project picker from the current move URL, if any. OK with no URL switches to
	 * "none of these" through doClick, which runs that handler because allowActions is true here.
	 * A URL that cannot be converted is reported as file not found, with the picker's text.
	 */
	private void radioGotoAnotherSiteActionPerformed(ActionEvent e) {
		String url;
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:another project");
			setVisible(false);
			if (currentAction.getMoveURL() == null)
				url = null;
			else
				url = currentAction.getMoveURL().toString();
			ProjectPicker dialog = new ProjectPicker(this, site, url);
			try {
				dialog.initComponents();
				Utils.setLocationRelativeTo(dialog, site.getSitePane());
				Utils.showDialogPause();
				dialog.setVisible(true);
				if (dialog.getButton() == ProjectPicker.b_OK)
					if (dialog.getURL() == null)
						radioGotoNoneOfThese.doClick();
					else
						currentAction.setMoveAction(SiteAction.ma_anotherSite, FileNames.toURL(dialog.getURL()));
			} catch (MalformedURLException badUrl) {
				MyException.reportError(badUrl, this, MyException.fileNotFound, dialog.getURL());
			} catch (Exception ex) {
				MyException.reportError(ex, this, MyException.oom);
			}
			Utils.showDialogPause();
			setVisible(true);
		}
	}
	private void radioGotoFirstPageActionPerformed(ActionEvent e) {
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:first page");
			currentAction.setMoveAction(SiteAction.ma_first);
		}
	}
	private void radioGotoNextPageActionPerformed(ActionEvent e) {
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:next page");
			currentAction.setMoveAction(SiteAction.ma_next);
		}
	}
	private void radioGotoLastPageActionPerformed(ActionEvent e) {
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:last page");
			currentAction.setMoveAction(SiteAction.ma_last);
		}
	}
	private void radioGotoPreviousPageActionPerformed(ActionEvent e) {
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:previous page");
			currentAction.setMoveAction(SiteAction.ma_previous);
		}
	}
	private void radioGotoURLActionPerformed(ActionEvent e) {
		String url;
		String protocol;
		URLPicker dialog = new URLPicker(site, currentAction.getURLString());
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:goto url");
			setVisible(false);
			try {
				dialog.initComponents();
				Utils.setLocationRelativeTo(dialog, site.getSitePane());
				Utils.showDialogPause();
				dialog.setVisible(true);
				if (dialog.getButton() == URLPicker.b_OK) {
					url = dialog.getURL();
					if (url != null) {
						protocol = FileNames.getProtocol(url);
						// no protocol given: strip leading slashes and guess mail or web address
						if ((protocol == null) || (protocol.length() == 0)) {
							while ((url.length() > 0) && (url.charAt(0) == '/'))
								url = url.substring(1);
							if (url.indexOf('@') >= 0)
								url = new StringBuffer("mailto:").append(url).toString();
							else
								url = new StringBuffer("http://").append(url).toString();
						}
					}
					currentAction.setURLString(url);
					if (dialog.getURL() == null)
						radioGotoNoneOfThese.doClick();
					else
						currentAction.setMoveAction(SiteAction.ma_URL);
				}
			} catch (Exception ex) {
				MyException.reportError(ex, this, MyException.oom);
			}
			Utils.showDialogPause();
			setVisible(true);
		}
	}
	private void radioGotoNoneOfTheseActionPerformed(ActionEvent e) {
		if (allowActions) {
			Session.log(30, false, false, "ActionEditor:goto none");
			currentAction.setMoveAction(SiteAction.ma_none);
		}
	}
	/**
	 * Gives both buttons the larger of their preferred widths and heights, so the two match.
	 */
	private void sameSize(JComponent c1, JComponent c2) {
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
		Dimension size = new Dimension(width, height);
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
	}
	/**
	 * Returns true as soon as one enabled entry reports changes to save. Disabled entries are
	 * never asked. Cancel and window close use the result to choose between the OK path and
	 * discarding.
	 */
	final boolean saveChanges() {
		Vector actions = ActionManager.getActions();
		for (int i = 0; i < actions.size(); i++) {
			ProjectActionEditor actionStub = (ProjectActionEditor)actions.elementAt(i);
			ProjectActionEditor action = (ProjectActionEditor)currentAction.getAction(actionStub.key());
			if ((action != null) && action.isEnabled() && action.saveChanges())
				return true;
		}
		return false;
	}
	/**
	 * Does nothing and returns true when index is already shown. If the current panel refuses to
	 * close, nothing changes and false is returned. index must be valid for
	 * ActionManager.getActions(). The new panel is enlarged to at least 320x240, so a 400x180
	 * panel becomes 400x240.
	 */
	public boolean setActionPanel(int index) throws MyException {
		int minPanelHeight = 240;
		int minPanelWidth = 320;
		boolean result = true;
		if (index != actionIndex) {
			if (actionEditor != null) {
				result = actionEditor.closePanel();
				if (result) {
					doThisPanel.remove(actionPanel);
					actionEditor = null;
				}
			}
			if (result) {
				Vector actions = ActionManager.getActions();
				ProjectActionEditor actionStub = (ProjectActionEditor)actions.elementAt(index);
				if (currentAction != null)
					actionEditor = (ProjectActionEditor)currentAction.getAction(actionStub.key());
				if (actionEditor == null) {
					actionEditor = (ProjectActionEditor)actionStub.getAction(site, currentAction);
					currentAction.addAction(actionEditor);
				}
				actionPanel = actionEditor.getPanel(site, this);
				Dimension size = actionPanel.getPreferredSize();
				if ((size.width < minPanelWidth) || (size.height < minPanelHeight)) {
					if (size.width < minPanelWidth)
						size.width = minPanelWidth;
					if (size.height < minPanelHeight)
						size.height = minPanelHeight;
					actionPanel.setPreferredSize(size);
				}
				doThisPanel.add(actionPanel, java.awt.BorderLayout.CENTER);
				actionPanel.setVisible(true);
				actionIndex = index;
				pack();
				pack();
			}
		}
		return result;
	}
	public void setControls() {
		// suppress the radio button handlers while selecting the current move action
		allowActions = false;
		// Any other code leaves the group selection as it was.
		switch (currentAction.getMoveAction()) {
			case SiteAction.ma_none:
				radioGotoNoneOfThese.doClick();
				break;
			case SiteAction.ma_previous:
				radioGotoPreviousPage.doClick();
				break;
			case SiteAction.ma_next:
				radioGotoNextPage.doClick();
				break;
			case SiteAction.ma_first:
				radioGotoFirstPage.doClick();
				break;
			case SiteAction.ma_last:
				radioGotoLastPage.doClick();
				break;
			case SiteAction.ma_anotherPage:
				radioGotoAnotherPage.doClick();
				break;
			case SiteAction.ma_anotherSite:
				radioGotoAnotherSite.doClick();
				break;
			case SiteAction.ma_URL:
				radioGotoURL.doClick();
				break;
			case SiteAction.ma_back:
				radioBackPage.doClick();
				break;
		}
		// Handlers run normally again once the selection matches currentAction.
		allowActions = true;
	}
	/**
	 * The first dialog is placed relative to comp. Later ones reopen where the previous dialog was
	 * closed.
	 */
	public void setLocation(Component comp) {
		if (location == null) {
			Utils.setLocationRelativeTo(this, comp);
		} else
			setLocation(location);
	}
	/**
	 * Matches by display name and changes only the shared lastAction, so it takes effect at the
	 * next initComponents. An unknown name leaves lastAction as it was, and name must not be null.
	 */
	public void setSelectedAction(String name) {
		Vector actions = ActionManager.getActions();
		for (int i = 0; i < actions.size(); i++) {
			ProjectActionEditor action = (ProjectActionEditor)actions.elementAt(i);
			if (name.equals(action.toString())) {
				lastAction = i;
				break;
			}
		}
	}
	/**
	 * The single closing path for Cancel, OK and window close. It remembers the position, closes
	 * the shown panel without checking the result, hides the dialog and disposes it.
	 */
	final void thisWindowClosing(WindowEvent e) {
		location = getLocation();
		if (actionEditor != null)
			actionEditor.closePanel();
		setVisible(false);
		dispose();
	}
}
