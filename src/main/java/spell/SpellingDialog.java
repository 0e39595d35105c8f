package spell;

import Wolf.WolfBase;
import Wolf.pageObjects.PageObject;
import Wolf.site.SiteBase;
import Wolf.site.SiteDevelopment;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Modal dialog that checks the spelling of a text with a SpellingChecker. The checker stops at
 * each problem; the dialog shows the word, why it was stopped at, suggestions and the text
 * around it, and goes on when the user ignores, adds or changes the word. After show returns,
 * getString gives the text with the changes made.
 * <p>
 * The checker works on the text as it was given. Changes go to a copy, and the difference in
 * length of the changes made so far maps the checker's offsets into the copy.
 */
public class SpellingDialog extends DialogTracker implements LocalizationKeys, SpellingErrorListener,
		SpellingDoneListener {
	private static final long serialVersionUID = 42L;

	private SpellingChecker checker;
	/**
	 * The text with the changes made so far.
	 */
	private StringBuffer text;
	/**
	 * Length of the copy minus length of the original, before the current word.
	 */
	private int delta = 0;
	/**
	 * The problem shown, or null while the checker runs.
	 */
	private SpellingErrorEvent current;
	private boolean checkItem;
	private boolean checkProject;
	/**
	 * Set by Check Item or Check Project: what to check once this text is done.
	 */
	private int nextCheck = 0;
	/**
	 * Set when the user stops checking: Cancel, closing the window, Check Item or Check Project.
	 */
	private boolean cancelled = false;
	/**
	 * Set when the checker has reached the end of the text.
	 */
	private boolean finished = false;

	private JLabel wordLabel = new JLabel();
	private JLabel messageLabel = new JLabel();
	private JTextField changeField = new JTextField();
	private JList suggestionsList = new JList();
	private JTextArea contextArea = new JTextArea();
	private JLabel pageLabel = new JLabel();
	private JLabel objectLabel = new JLabel();
	private JButton[] actionButtons;

	/**
	 * Builds the dialog and starts checking, so the first problem is shown when the dialog is.
	 *
	 * @param language The dictionary's language
	 * @param country The dictionary's country, or empty
	 * @param text The text to check
	 * @param checkItem Show the Check Item button, which goes on with the selected objects
	 * @param checkProject Show the Check Project button, which goes on with the whole project
	 */
	public SpellingDialog(String language, String country, String text, boolean checkItem, boolean checkProject)
			throws SpellingException, FileNotFoundException, IOException {
		super(getOwnerFrame(), true);
		this.text = new StringBuffer(text);
		this.checkItem = checkItem;
		this.checkProject = checkProject;
		checker = new SpellingChecker(language, country);
		checker.setText(text);
		checker.addSpellingErrorListener(this);
		checker.addSpellingDoneListener(this);
		try {
			initComponents();
		} catch (Exception e) {
			Session.logException(e);
		}
		checker.check();
		}

	private static Frame getOwnerFrame() {
		if (WolfBase.getApplet() != null)
			return WolfBase.getApplet().getFrame();
		return null;
		}

	void addButton_actionPerformed(ActionEvent e) {
		if (current != null) {
			checker.addWord(current.getWord());
			resume();
			}
		}

	/**
	 * Stops checking; the changes made so far are kept and the words added are saved.
	 */
	void cancelButton_actionPerformed(ActionEvent e) {
		cancelled = true;
		try {
			checker.cancel();
		} catch (SpellingException se) {
			MyException.reportError(se, getContentPane(), se.toString());
			}
		exit();
		}

	void changeAllButton_actionPerformed(ActionEvent e) {
		if (current != null) {
			String to = changeField.getText();
			checker.addChange(current.getWord(), to);
			replace(current, to);
			resume();
			}
		}

	void changeButton_actionPerformed(ActionEvent e) {
		if (current != null) {
			replace(current, changeField.getText());
			resume();
			}
		}

	/**
	 * Check Item and Check Project end this check, keeping its changes, and go on with the
	 * selected objects or the whole project once the caller has taken the text.
	 */
	void checkButton_actionPerformed(int what) {
		nextCheck = what;
		cancelButton_actionPerformed(null);
		}

	//Create a constraints item
	private GridBagConstraints constraints(int column, int row, int gridWidth,
			int gridHeight, int fill, int anchor, int left, int top, int right, int bottom)
		{
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = column;
		gb.gridy = row;
		gb.gridwidth = gridWidth;
		gb.gridheight = gridHeight;
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.anchor = anchor;
		gb.fill = fill;
		// Insets takes top, left, bottom, right, but this method takes left, top, right, bottom.
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;
		return gb;
		}

	/**
	 * The checker has reached the end of the text.
	 */
	public void done() {
		finished = true;
		exit();
		}

	/**
	 * Shows the dialog, unless the checker has already reached the end of the text.
	 */
	public void show() {
		if (!finished)
			super.show();
		}

	/**
	 * A problem: a word changed with Change All is changed and checking goes on; otherwise
	 * checking pauses and the problem is shown.
	 */
	public boolean error(SpellingErrorEvent e) {
		String to = null;
		if (e.getMessage() == SpellingErrorEvent.NOT_IN_DICTIONARY && e.getWord().length() > 0)
			to = checker.getChange(e.getWord());
		if (to != null) {
			replace(e, to);
			return true;
			}
		current = e;
		showError();
		return false;
		}

	/**
	 * Closes the dialog; the caller then reads getString. A Check Item or Check Project asked
	 * for runs after that.
	 */
	private void exit() {
		hide();
		dispose();
		Platform.restoreMenuHotkeys();
		if (nextCheck != 0) {
			final int what = nextCheck;
			nextCheck = 0;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					SiteBase site = WolfBase.getApplet().getSite();
					if (site instanceof SiteDevelopment) {
						PageObject[] objects = null;
						if (what == 1)
							objects = site.getSelectedObjects();
						try {
							((SiteDevelopment) site).checkSpelling(objects);
						} catch (MyException me) {
							me.reportError(site.getSitePane());
							}
						}
					}
				});
			}
		}

	/**
	 * The text with the changes made; never null.
	 */
	public String getString() {
		return text.toString();
		}

	/**
	 * Whether the user stopped checking (Cancel, Check Item or Check Project) rather than
	 * reaching the end of the text, so a caller checking several texts can stop too.
	 */
	public boolean isCancelled() {
		return cancelled;
		}

	void ignoreAllButton_actionPerformed(ActionEvent e) {
		if (current != null) {
			checker.ignore(current.getWord());
			resume();
			}
		}

	void ignoreButton_actionPerformed(ActionEvent e) {
		if (current != null)
			resume();
		}

	//***************************************************************************
	// Initialize the form
	//***************************************************************************

	private void initComponents() throws Exception {
		JLabel wordTitle = new JLabel(Local.get("dlgSpellWordLabel"));
		wordLabel.setFont(wordLabel.getFont().deriveFont(java.awt.Font.BOLD));
		messageLabel.setForeground(Color.darkGray);
		JLabel changeTitle = new JLabel(Local.get("dlgSpellChangeLabel"));
		changeField.setPreferredSize(new Dimension(220, changeField.getPreferredSize().height));
		Platform.addEditHotkeys(changeField);
		JLabel suggestionsTitle = new JLabel(Local.get("dlgSpellSuggestionsLabel"));
		suggestionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		suggestionsList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Object value = suggestionsList.getSelectedValue();
				if (value != null)
					changeField.setText(value.toString());
				}
			});
		// A double click changes the word to the suggestion.
		suggestionsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && suggestionsList.getSelectedValue() != null)
					changeButton_actionPerformed(null);
				}
			});
		JScrollPane suggestionsScroll = new JScrollPane(suggestionsList);
		suggestionsScroll.setPreferredSize(new Dimension(220, 110));
		JLabel contextTitle = new JLabel(Local.get("dlgSpellContextLabel"));
		contextArea.setEditable(false);
		contextArea.setLineWrap(true);
		contextArea.setWrapStyleWord(true);
		JScrollPane contextScroll = new JScrollPane(contextArea);
		contextScroll.setPreferredSize(new Dimension(220, 70));
		// The texts shown change with each word: fixed sizes keep the layout from collapsing.
		JComponent[] fixed = { wordLabel, messageLabel, changeField, suggestionsScroll, contextScroll, pageLabel,
				objectLabel };
		for (int i = 0; i < fixed.length; i++) {
			Dimension size = new Dimension(220, fixed[i].getPreferredSize().height);
			if (fixed[i] instanceof JScrollPane)
				size = fixed[i].getPreferredSize();
			else if (fixed[i] instanceof JLabel)
				size.height = changeField.getPreferredSize().height;
			fixed[i].setPreferredSize(size);
			fixed[i].setMinimumSize(size);
			}
		JLabel pageTitle = new JLabel(Local.get("dlgSpellPageLabel"));
		JLabel objectTitle = new JLabel(Local.get("dlgSpellPageObjectLabel"));

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new GridBagLayout());
		int n = GridBagConstraints.NONE;
		int w = GridBagConstraints.WEST;
		int ne = GridBagConstraints.NORTHEAST;
		leftPanel.add(wordTitle, constraints(0, 0, 1, 1, n, GridBagConstraints.EAST, 0, 0, 5, 5));
		leftPanel.add(wordLabel, constraints(1, 0, 1, 1, n, w, 0, 0, 0, 5));
		leftPanel.add(messageLabel, constraints(1, 1, 1, 1, n, w, 0, 0, 0, 5));
		leftPanel.add(changeTitle, constraints(0, 2, 1, 1, n, GridBagConstraints.EAST, 0, 0, 5, 5));
		leftPanel.add(changeField, constraints(1, 2, 1, 1, n, w, 0, 0, 0, 5));
		leftPanel.add(suggestionsTitle, constraints(0, 3, 1, 1, n, ne, 0, 0, 5, 5));
		leftPanel.add(suggestionsScroll, constraints(1, 3, 1, 1, n, w, 0, 0, 0, 5));
		leftPanel.add(contextTitle, constraints(0, 4, 1, 1, n, ne, 0, 0, 5, 5));
		leftPanel.add(contextScroll, constraints(1, 4, 1, 1, n, w, 0, 0, 0, 5));
		leftPanel.add(pageTitle, constraints(0, 5, 1, 1, n, GridBagConstraints.EAST, 0, 0, 5, 5));
		leftPanel.add(pageLabel, constraints(1, 5, 1, 1, n, w, 0, 0, 0, 5));
		leftPanel.add(objectTitle, constraints(0, 6, 1, 1, n, GridBagConstraints.EAST, 0, 0, 5, 0));
		leftPanel.add(objectLabel, constraints(1, 6, 1, 1, n, w, 0, 0, 0, 0));
		leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

		JButton changeButton = makeButton("dlgSpellChangeButton", "dlgSpellChangeToolTip", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeButton_actionPerformed(e);
				}
			});
		JButton changeAllButton = makeButton("dlgSpellChangeAllButton", "dlgSpellChangeAllToolTip",
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeAllButton_actionPerformed(e);
				}
			});
		JButton ignoreButton = makeButton("dlgSpellIgnoreButton", "dlgSpellIgnoreToolTip", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ignoreButton_actionPerformed(e);
				}
			});
		JButton ignoreAllButton = makeButton("dlgSpellIgnoreAllButton", "dlgSpellIgnoreAllToolTip",
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ignoreAllButton_actionPerformed(e);
				}
			});
		JButton addButton = makeButton("dlgSpellAddButton", "dlgSpellAddToolTip", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addButton_actionPerformed(e);
				}
			});
		JButton optionsButton = makeButton("dlgSpellOptionsButton", "dlgSpellOptionsToolTip", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionsButton_actionPerformed(e);
				}
			});
		JButton checkItemButton = makeButton("dlgSpellCheckItemButton", "dlgSpellCheckItemToolTip",
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkButton_actionPerformed(1);
				}
			});
		JButton checkProjectButton = makeButton("dlgSpellCheckProjectButton", "dlgSpellCheckProjectToolTip",
				new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkButton_actionPerformed(2);
				}
			});
		actionButtons = new JButton[] { changeButton, changeAllButton, ignoreButton, ignoreAllButton, addButton };

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new GridLayout(0, 1, 0, 5));
		rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 10));
		rightPanel.add(changeButton);
		rightPanel.add(changeAllButton);
		rightPanel.add(ignoreButton);
		rightPanel.add(ignoreAllButton);
		rightPanel.add(addButton);
		rightPanel.add(optionsButton);
		if (checkItem)
			rightPanel.add(checkItemButton);
		if (checkProject)
			rightPanel.add(checkProjectButton);
		JPanel rightTopPanel = new JPanel();
		rightTopPanel.setLayout(new BorderLayout());
		rightTopPanel.add(rightPanel, BorderLayout.NORTH);

		JButton cancelButton = new JButton();
		cancelButton.setText(Local.get("dlgAllCancelButton"));
		cancelButton.setToolTipText(Local.get("dlgSpellCancelToolTip"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
				}
			});

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		southPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(165, 163, 151)));
		southPanel.add(cancelButton, null);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(leftPanel, BorderLayout.CENTER);
		mainPanel.add(rightTopPanel, BorderLayout.EAST);
		mainPanel.add(southPanel, BorderLayout.SOUTH);

		ActionListener cancelKeyListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
				}
			};
		Platform.setStandardBindings(this, changeButton, cancelKeyListener);
		// Closing the window stops checking like Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelButton_actionPerformed(null);
				}
			});

		this.setTitle(Local.get("dlgSpellTitle"));
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.pack();
		this.pack();
		}

	private JButton makeButton(String textKey, String toolTipKey, ActionListener listener) {
		JButton button = new JButton(Local.get(textKey));
		button.setToolTipText(Local.get(toolTipKey));
		button.addActionListener(listener);
		return button;
		}

	/**
	 * The spelling options; the checker uses them from the next word on.
	 */
	void optionsButton_actionPerformed(ActionEvent e) {
		SpellingOptions options = new SpellingOptions();
		try {
			options.initComponents();
			options.setFlags(SpellingChecker.getFlags());
			options.setSpaces(SpellingChecker.getSpaces());
			options.setLocationRelativeTo(this);
			options.show();
			if (options.getButtonPressed() == SpellingOptions.OK) {
				SpellingChecker.setFlags(options.getFlags());
				SpellingChecker.setSpaces(options.getSpaces());
				}
		} catch (Exception ex) {
			MyException.reportError(ex, getContentPane(), MyException.oom);
			}
		}

	/**
	 * Changes the word of a problem in the copy. An empty change also takes the spaces before
	 * the word, so that removing a repeated word leaves one space.
	 */
	private void replace(SpellingErrorEvent e, String to) {
		int start = e.getOffset() + delta;
		int end = start + e.getWord().length();
		if (to.length() == 0) {
			while (start > 0 && Character.isWhitespace(text.charAt(start - 1)))
				start--;
			}
		text.replace(start, end, to);
		delta += to.length() - (end - start);
		}

	/**
	 * Lets the checker go on to the next problem or to the end.
	 */
	private void resume() {
		current = null;
		setButtonsEnabled(false);
		messageLabel.setText(Local.get("dlgSpellMsg7"));
		try {
			checker.resume();
		} catch (SpellingException se) {
			MyException.reportError(se, getContentPane(), se.toString());
			exit();
			}
		}

	private void setButtonsEnabled(boolean enabled) {
		for (int i = 0; i < actionButtons.length; i++)
			actionButtons[i].setEnabled(enabled);
		}

	/**
	 * Shows the current problem: the word, the reason, the suggestions, the text around it, and
	 * the page and object being checked.
	 */
	private void showError() {
		String word = current.getWord();
		wordLabel.setText(word.trim().length() == 0 ? "\"" + word + "\"" : word);
		int message = current.getMessage();
		messageLabel.setText(message >= 1 && message <= 6 ? Local.get("dlgSpellMsg" + message) : "");

		SpellingSuggestion[] suggestions = null;
		try {
			suggestions = checker.getSuggestions(current);
		} catch (IOException io) {
			Session.logIgnoredException(io);
			}
		if (suggestions == null)
			suggestions = new SpellingSuggestion[0];
		suggestionsList.setListData(suggestions);
		// A repeated word is changed to nothing; anything else to the best suggestion.
		if (message == SpellingErrorEvent.REPEATED)
			changeField.setText("");
		else if (suggestions.length > 0)
			suggestionsList.setSelectedIndex(0);
		else
			changeField.setText(word);

		int start = current.getOffset() + delta;
		contextArea.setText(text.toString());
		try {
			contextArea.getHighlighter().addHighlight(start, start + word.length(),
					DefaultHighlighter.DefaultPainter);
			contextArea.setCaretPosition(start);
		} catch (BadLocationException ble) {
			Session.logIgnoredException(ble);
			}

		String page = "";
		String object = "";
		SiteBase site = WolfBase.getApplet() != null ? WolfBase.getApplet().getSite() : null;
		if (site != null) {
			if (site.getVisiblePage() != null)
				page = site.getVisiblePage().getName();
			PageObject[] selected = site.getSelectedObjects();
			if (selected.length == 1)
				object = selected[0].getName();
			}
		pageLabel.setText(page);
		objectLabel.setText(object);
		setButtonsEnabled(true);
		changeField.requestFocus();
		}
	}
