/*
 * Builds and runs a modal dialog where the user picks which spelling checks are on and whether one
 * or two spaces follow a sentence. The caller must call initComponents to build the layout, then
 * setFlags and setSpaces to load the current settings, and then show the dialog. Closing it
 * through OK or Cancel hides and disposes it. The caller then reads getButtonPressed and, on OK,
 * getFlags and getSpaces. The flag bits map one-to-one onto SpellingChecker constants.
 */
package spell;

import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import localization.Local;
import localization.LocalizationKeys;

public class SpellingOptions extends DialogTracker implements LocalizationKeys {
	private static final long serialVersionUID = 42L;
	/**
	 * Values reported by getButtonPressed; only the OK handler changes the initial CANCEL.
	 */
	public static final int CANCEL=0;
	public static final int OK=1;

	/**
	 * Starts as CANCEL, so closing through the Cancel button still reports CANCEL to the caller.
	 */
	private int buttonPressed=CANCEL;
	private JCheckBox capitalizationCheckBox = new JCheckBox();
	private JCheckBox capitalsCheckBox = new JCheckBox();
	private JCheckBox namesCheckBox = new JCheckBox();
	private JCheckBox numbersCheckBox = new JCheckBox();
	/**
	 * Paired with twoRadioButton in a ButtonGroup inside initComponents, so at most one of the two
	 * is selected.
	 */
	private JRadioButton oneRadioButton = new JRadioButton();
	private JCheckBox paintedTextCheckBox = new JCheckBox();
	private JCheckBox punctuationCheckBox = new JCheckBox();
	private JCheckBox repeatedCheckBox = new JCheckBox();
	private JCheckBox textItemCheckBox = new JCheckBox();
	private JRadioButton twoRadioButton = new JRadioButton();

	/**
	 * Leaves buttonPressed untouched, so the caller sees whatever value it already held.
	 */
	void cancelButton_actionPerformed(ActionEvent e) {
		exit();
		}

	//***************************************************************************
	// Other Methods
	//***************************************************************************

	//Create a constraints item for a single cell with no fill
	private GridBagConstraints constraints(int column, int row, int anchor,
			int left, int top, int right, int bottom)
		{
		// Shorthand for a 1x1 cell with no fill, e.g. constraints(0, 2, WEST, 5, 0, 5, 5) places a
		// component in the first column, third row, hugging the left edge.
		return constraints(column, row, 1, 1, GridBagConstraints.NONE, anchor,
				left, top, right, bottom);
		}

	//Create a constraints item
	private GridBagConstraints constraints(int column, int row, int gridWidth,
			int gridHeight, int fill, int anchor, int left, int top, int right, int bottom)
		{
		// All weights stay zero, so extra dialog space is not spread across cells and each
		// component keeps its preferred size.
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = column;
		gb.gridy = row;
		gb.gridwidth = gridWidth;
		gb.gridheight = gridHeight;
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.anchor = anchor;
		gb.fill = fill;
		// Arguments arrive as left, top, right, bottom but Insets takes top, left, bottom, right,
		// so they are reordered here.
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;
		return gb;
		}

	/**
	 * Because the dialog is modal, hiding it lets the caller that showed it carry on and read the
	 * results.
	 */
	private void exit() {
		hide();
		dispose();
		}
	public int getButtonPressed() {
		return buttonPressed;
		}
	/**
	 * Adds one SpellingChecker bit per checked box, e.g. only Capitalization and Names checked
	 * gives f_Capitalization | f_Names, and none checked gives 0.
	 */
	public int getFlags() {
		int flags = 0;
		if (capitalizationCheckBox.isSelected()) flags |= SpellingChecker.f_Capitalization;
		if (punctuationCheckBox.isSelected()) flags |= SpellingChecker.f_Punctuation;
		if (repeatedCheckBox.isSelected()) flags |= SpellingChecker.f_Repeated;
		if (capitalsCheckBox.isSelected()) flags |= SpellingChecker.f_Capitals;
		if (numbersCheckBox.isSelected()) flags |= SpellingChecker.f_Numbers;
		if (textItemCheckBox.isSelected()) flags |= SpellingChecker.f_TextItems;
		if (namesCheckBox.isSelected()) flags |= SpellingChecker.f_Names;
		if (paintedTextCheckBox.isSelected()) flags |= SpellingChecker.f_PaintedText;
		return flags;
		}
	/**
	 * Returns 2 only when the second radio button is selected, otherwise 1.
	 */
	public int getSpaces() {
		if (twoRadioButton.isSelected()) return 2;
			else return 1;
		}

	//***************************************************************************
	// Initialize the form
	//***************************************************************************

	public void initComponents() throws Exception {
		// The left column stacks the first checkbox group above the spacing choice, the right
		// column holds the second checkbox group, and OK and Cancel run along the bottom.
		textItemCheckBox.setToolTipText(Local.get("dlgSpellPrefsTextItemToolTip"));
		textItemCheckBox.setText(Local.get("dlgSpellPrefsTextItemCheckBox"));
		namesCheckBox.setToolTipText(Local.get("dlgSpellPrefsNamesToolTip"));
		namesCheckBox.setText(Local.get("dlgSpellPrefsNamesCheckBox"));
		paintedTextCheckBox.setToolTipText(Local.get("dlgSpellPrefsPaintedTextToolTip"));
		paintedTextCheckBox.setText(Local.get("dlgSpellPrefsPaintedTextCheckBox"));

		JPanel checkWhatPanel = new JPanel();
		checkWhatPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
			Local.get("dlgSpellPrefsCheckWhatTitle")));
		checkWhatPanel.setLayout(new GridBagLayout());
		checkWhatPanel.add(textItemCheckBox, constraints(0, 0, GridBagConstraints.WEST, 5, 5, 5, 0));
		checkWhatPanel.add(namesCheckBox, constraints(0, 1, GridBagConstraints.WEST, 5, 0, 5, 0));
		checkWhatPanel.add(paintedTextCheckBox, constraints(0, 2, GridBagConstraints.WEST, 5, 0, 5, 5));

		oneRadioButton.setToolTipText(Local.get("dlgSpellPrefsOneToolTip"));
		// One space is the default and is selected before joining the group, so the group records
		// it as the selection. A two-space choice made before this point would be cleared when the
		// group is built, so setSpaces must come after initComponents.
		oneRadioButton.setSelected(true);
		oneRadioButton.setText(Local.get("dlgSpellPrefsOneRadioButton"));
		twoRadioButton.setToolTipText(Local.get("dlgSpellPrefsTwoToolTip"));
		twoRadioButton.setText(Local.get("dlgSpellPrefsTwoRadioButton"));

		ButtonGroup spacesButtonGroup = new ButtonGroup();
		spacesButtonGroup.add(oneRadioButton);
		spacesButtonGroup.add(twoRadioButton);

		JPanel spacePanel = new JPanel();
		spacePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
			Local.get("dlgSpellPrefsSpaceTitle")));
		spacePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
		spacePanel.add(oneRadioButton);
		spacePanel.add(twoRadioButton);

		JPanel leftPanel = new JPanel();
		leftPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		leftPanel.setLayout(new GridBagLayout());
		leftPanel.add(checkWhatPanel, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
		// HORIZONTAL fill stretches the spacing panel to the width of the checkbox panel above it.
		leftPanel.add(spacePanel, constraints(0, 1, 1, 1, GridBagConstraints.HORIZONTAL,
			GridBagConstraints.WEST, 0, 0, 0, 0));

		capitalizationCheckBox.setToolTipText(Local.get("dlgSpellPrefsCapitalizationToolTip"));
		capitalizationCheckBox.setText(Local.get("dlgSpellPrefsCapitalizationCheckBox"));
		punctuationCheckBox.setToolTipText(Local.get("dlgSpellPrefsPunctuationToolTip"));
		punctuationCheckBox.setText(Local.get("dlgSpellPrefsPunctuationCheckBox"));
		repeatedCheckBox.setToolTipText(Local.get("dlgSpellPrefsRepeatedToolTip"));
		repeatedCheckBox.setText(Local.get("dlgSpellPrefsRepeatedCheckBox"));
		capitalsCheckBox.setToolTipText(Local.get("dlgSpellPrefsCapitalsToolTip"));
		capitalsCheckBox.setText(Local.get("dlgSpellPrefsCapitalsCheckBox"));
		numbersCheckBox.setToolTipText(Local.get("dlgSpellPrefsNumbersToolTip"));
		numbersCheckBox.setText(Local.get("dlgSpellPrefsNumbersCheckBox"));

		JPanel checkPanel = new JPanel();
		checkPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
			Local.get("dlgSpellPrefsCheckWhat2Title")));
		checkPanel.setLayout(new GridBagLayout());
		checkPanel.add(capitalizationCheckBox, constraints(0, 0, GridBagConstraints.WEST, 5, 5, 5, 0));
		checkPanel.add(punctuationCheckBox, constraints(0, 1, GridBagConstraints.WEST, 5, 0, 5, 0));
		checkPanel.add(repeatedCheckBox, constraints(0, 2, GridBagConstraints.WEST, 5, 0, 5, 0));
		checkPanel.add(capitalsCheckBox, constraints(0, 3, GridBagConstraints.WEST, 5, 0, 5, 0));
		checkPanel.add(numbersCheckBox, constraints(0, 4, GridBagConstraints.WEST, 5, 0, 5, 5));

		JPanel rightPanel = new JPanel();
		rightPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 10));
		rightPanel.setLayout(new GridBagLayout());
		rightPanel.add(checkPanel, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridBagLayout());
		// NORTH anchoring keeps both columns top-aligned when one group is taller than the other.
		centerPanel.add(leftPanel, constraints(0, 0, GridBagConstraints.NORTH, 0, 0, 0, 0));
		centerPanel.add(rightPanel, constraints(1, 0, GridBagConstraints.NORTH, 0, 0, 0, 0));


		JButton okButton = new JButton();
		okButton.setText(Local.get("dlgAllOKButton"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
				}
			});

		JButton cancelButton = new JButton();
		cancelButton.setText(Local.get("dlgAllCancelButton"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
				}
			});

		// Runs after the localized texts are set, because each button's preferred size depends on
		// its text.
		sameSize(okButton, cancelButton);

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		southPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(165, 163, 151)));
		// Cancel is added before OK, so the right-aligned row puts OK at the far right.
		southPanel.add(cancelButton, null);
		southPanel.add(okButton, null);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		mainPanel.add(southPanel, BorderLayout.SOUTH);

		// Modal so that showing the dialog blocks until exit() hides it.
		this.setModal(true);
		this.setTitle(Local.get("dlgSpellPrefsTitle"));
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.pack();
		this.pack();
	}
	void okButton_actionPerformed(ActionEvent e) {
		buttonPressed=OK;
		exit();
		}
	/**
	 * Gives both components the larger width and larger height of the pair, e.g. 60x25 and 80x23
	 * both become 80x25.
	 */
	private void sameSize(JComponent c1, JComponent c2) {
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
		Dimension size = new Dimension(width, height);
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
		}
	/**
	 * Mirrors getFlags by checking each box whose bit is set and clearing the rest, e.g. 0 clears
	 * every box. Bits that match no checkbox are ignored.
	 */
	public void setFlags(int flags) {
		capitalizationCheckBox.setSelected((flags & SpellingChecker.f_Capitalization) != 0);
		punctuationCheckBox.setSelected((flags & SpellingChecker.f_Punctuation) != 0);
		repeatedCheckBox.setSelected((flags & SpellingChecker.f_Repeated) != 0);
		capitalsCheckBox.setSelected((flags & SpellingChecker.f_Capitals) != 0);
		numbersCheckBox.setSelected((flags & SpellingChecker.f_Numbers) != 0);
		textItemCheckBox.setSelected((flags & SpellingChecker.f_TextItems) != 0);
		namesCheckBox.setSelected((flags & SpellingChecker.f_Names) != 0);
		paintedTextCheckBox.setSelected((flags & SpellingChecker.f_PaintedText) != 0);
		}
	/**
	 * Any value other than 2, such as 0 or 3, selects the one-space button.
	 */
	public void setSpaces(int spaces) {
		if (spaces == 2) twoRadioButton.setSelected(true);
		else oneRadioButton.setSelected(true);
		}
	}
