/*
 * Edits a wipe transition's duration and direction. getPanel builds a seconds field and four
 * direction radio buttons, then calls setValues to load the inherited transitionTime and direction
 * into them. closePanel copies the widget state back into those fields. copyObject writes the two
 * ints to a scrap, and pasteObject reads them back in the same order. readObject and pasteObject
 * both refresh the widgets afterwards. Each widget's listener calls setEnabled(true) on the owner,
 * which must be a TransitionActionEditor for the cast to succeed.
 */
package Wolf.transitions;

import Wolf.actions.TransitionAction;
import Wolf.actions.TransitionActionEditor;
import Wolf.io.InputFrame;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteBase;
import Wolf.utils.Platform;
import Wolf.widgits.RealNumberField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Editor for the wipe screen transition.
 */
public class WipeTransitionEditor extends WipeTransition implements
	TransitionEditorInterface, LocalizationKeys {

    private RealNumberField	rateField = new RealNumberField();
    private JRadioButton topToBottomRadioButton = new JRadioButton();
    private JRadioButton bottomToTopRadioButton = new JRadioButton();
    private JRadioButton leftToRightRadioButton = new JRadioButton();
    private JRadioButton rightToLeftRadioButton = new JRadioButton();
    /**
     * Set once getPanel has attached listeners, so later getPanel calls on the same widgets don't
     * attach duplicates; clone resets it because the copy gets fresh widgets with no listeners.
     */
    private boolean listenersAdded;

    public WipeTransitionEditor() {
	super();
    }

    public WipeTransitionEditor (SiteBase site, TransitionAction owner) {
	super(site, owner);
    }

    /**
     * Clone this object.
     */
    public Object clone() {
	// super.clone leaves the copy pointing at this editor's Swing widgets, so each one is replaced
	// and only its value or selection is carried over.
	WipeTransitionEditor that = (WipeTransitionEditor)super.clone();
	that.rateField = new RealNumberField();
	that.topToBottomRadioButton = new JRadioButton();
	that.bottomToTopRadioButton = new JRadioButton();
	that.leftToRightRadioButton = new JRadioButton();
	that.rightToLeftRadioButton = new JRadioButton();
	that.listenersAdded = false;

	that.rateField.setValue(rateField.getValue());
	that.topToBottomRadioButton.setSelected
	    (topToBottomRadioButton.isSelected());
	that.bottomToTopRadioButton.setSelected
	    (bottomToTopRadioButton.isSelected());
	that.leftToRightRadioButton.setSelected
	    (leftToRightRadioButton.isSelected());
	that.rightToLeftRadioButton.setSelected
	    (rightToLeftRadioButton.isSelected());

	return that;
    }

    /**
     * Called when the action panel is closed.
     */
    public boolean closePanel() {
	// Converts seconds in the field to milliseconds and truncates: 1.2345 gives 1234.5, cast to
	// 1234. If no button is selected, direction keeps its previous value.
	transitionTime = (int)(rateField.getValue() * 1000);
	if (topToBottomRadioButton.isSelected())
	    direction = WipeTransition.TOP_TO_BOTTOM;
	else if (bottomToTopRadioButton.isSelected())
	    direction = WipeTransition.BOTTOM_TO_TOP;
	else if (leftToRightRadioButton.isSelected())
	    direction = WipeTransition.LEFT_TO_RIGHT;
	else if (rightToLeftRadioButton.isSelected())
	    direction = WipeTransition.RIGHT_TO_LEFT;
	return true;
    }

    /**
     * Shorthand for a component occupying a single cell (width and height of 1).
     */
    private GridBagConstraints constraints
		(int column, int row, int anchor, int left, int top,
		 int right, int bottom)
    {
	return constraints(column, row, 1, 1, anchor, left, top,
			    right, bottom);
    }

    private GridBagConstraints constraints
		(int column, int row, int gridWidth, int gridHeight,
		 int anchor, int left, int top, int right,
		 int bottom)
    {

	GridBagConstraints gb = new GridBagConstraints();
	gb.gridx = column;
	gb.gridy = row;
	gb.gridwidth = gridWidth;
	gb.gridheight = gridHeight;
	gb.weightx = 0;
	gb.weighty = 0;
	gb.anchor = anchor;
	gb.fill = GridBagConstraints.NONE;
	// Insets takes top, left, bottom, right, while this method's parameters run left, top, right,
	// bottom, so they are reordered here.
	gb.insets = new Insets(top, left, bottom, right);
	gb.ipadx = 0;
	gb.ipady = 0;
	return gb;
    }

    /**
     * Copy the contents of an object into the buffer.
     */
    public void copyObject (StringBuffer out) {
	ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());

	// The write order, time then direction, must match the read order in pasteObject.
	workFrame.writeInt(transitionTime);
	workFrame.writeInt(direction);

	workFrame.close();
    }

    /**
     * Get the transition object.
     */
    public TransitionInterface getTransition(SiteBase site,
						TransitionAction owner) {
	return new WipeTransitionEditor(site, owner);
    }

    /**
     * Return the JPanel that will be used in the tranisiton view.
     */
    public JPanel getPanel(SiteBase site) {
        this.site = site;

	JLabel rateLabel1 = new JLabel();
	rateLabel1.setText(Local.get("tranAllRateLabel"));
	rateLabel1.setForeground(Color.black);
	rateLabel1.setToolTipText(Local.get("tranAllRateToolTip"));

	// Accepts zero and any positive duration in seconds.
	rateField.setRange(0, Double.MAX_VALUE);
	rateField.setHorizontalAlignment(SwingConstants.RIGHT);
	rateField.setToolTipText(Local.get("tranAllRateToolTip"));
	rateField.setPreferredSize(new Dimension(40, 20));
	Platform.addEditHotkeys(rateField);
	// Any key release in the rate field enables the owner editor, even if the value did not
	// change.
	if (!listenersAdded)
	rateField.addKeyListener(new KeyAdapter() {
	    public void keyReleased (KeyEvent e) {
		((TransitionActionEditor)owner).setEnabled(true);
	    }
	});

	JLabel rateLabel2 = new JLabel();
	rateLabel2.setText(Local.get("tranAllRateLabel2"));
	rateLabel2.setForeground(Color.black);
	rateLabel2.setToolTipText(Local.get("tranAllRateToolTip"));

	JPanel ratePanel = new JPanel();
	ratePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	ratePanel.add(rateLabel1);
	ratePanel.add(rateField);
	ratePanel.add(rateLabel2);

	topToBottomRadioButton.setText(Local.get("tranWipeTopBottomRadioButton"));
	if (!listenersAdded)
	topToBottomRadioButton.addActionListener(new ActionListener() {
	    public void actionPerformed (ActionEvent e) {
		((TransitionActionEditor)owner).setEnabled(true);
	    }
	});

	bottomToTopRadioButton.setText(Local.get("tranWipeBottomTopRadioButton"));
	if (!listenersAdded)
	bottomToTopRadioButton.addActionListener(new ActionListener() {
	    public void actionPerformed (ActionEvent e) {
		((TransitionActionEditor)owner).setEnabled(true);
	    }
	});

	leftToRightRadioButton.setText(Local.get("tranWipeLeftRightRadioButton"));
	if (!listenersAdded)
	leftToRightRadioButton.addActionListener(new ActionListener() {
	    public void actionPerformed (ActionEvent e) {
		((TransitionActionEditor)owner).setEnabled(true);
	    }
	});

	rightToLeftRadioButton.setText(Local.get("tranWipeRightLeftRadioButton"));
	if (!listenersAdded)
	rightToLeftRadioButton.addActionListener(new ActionListener() {
	    public void actionPerformed (ActionEvent e) {
		((TransitionActionEditor)owner).setEnabled(true);
	    }
	});
	// Set only after all four buttons and the field have been handled, so every guard in this call
	// sees the same value.
	listenersAdded = true;

	JPanel buttonPanel = new JPanel();
	buttonPanel.setLayout(new GridBagLayout());
	// Top-to-bottom sits centered on row 0 across two columns. Left-to-right and right-to-left
	// share row 1. Bottom-to-top is centered on row 2, giving a compass-like arrangement.
	buttonPanel.add (topToBottomRadioButton, constraints(0, 0, 2, 1, GridBagConstraints.CENTER,
	    0, 0, 0, 0));
	buttonPanel.add (leftToRightRadioButton, constraints(0, 1, GridBagConstraints.WEST, 0, 0,
	    0, 0));
	buttonPanel.add (rightToLeftRadioButton, constraints(1, 1, GridBagConstraints.WEST, 0, 0,
	    0, 0));
	buttonPanel.add (bottomToTopRadioButton, constraints(0, 2, 2, 1, GridBagConstraints.CENTER,
	    0, 0, 0, 0));

	// Grouping makes selecting one direction clear the other three.
	ButtonGroup directionGroup = new ButtonGroup();
	directionGroup.add(topToBottomRadioButton);
	directionGroup.add(bottomToTopRadioButton);
	directionGroup.add(leftToRightRadioButton);
	directionGroup.add(rightToLeftRadioButton);

	// Runs after the buttons are grouped, so selecting the stored direction deselects any
	// previously selected button.
	setValues();

	JPanel panel = new JPanel();
	panel.setLayout (new GridBagLayout());
	panel.add (ratePanel, constraints(0, 0, GridBagConstraints.WEST, 0, 0,
	    0, 0));
	panel.add (buttonPanel, constraints(0, 1, GridBagConstraints.WEST, 0, 0,
	    0, 0));

	return panel;
    }

    /**
     * Read in the contents of a frame.
     */
    public void pasteObject (ScrapInputFrame in) {
	// Reads the two ints in the order copyObject wrote them, then pushes them into the widgets.
	transitionTime = in.readInt();
	direction = in.readInt();
	setValues();
    }

    /**
     * Read object in from stream.
     */
    public void readObject (InputFrame in) throws IOException {
	super.readObject(in);
	// The superclass reads the stored fields, and setValues then brings any already built panel up
	// to date.
	setValues();
    }

    /**
     * Set the owner of the transition.
     */
    public void setOwner(TransitionAction owner) {
	this.owner = owner;
    }

    /**
     * Set the GUI values from the object's values.
     */
    public void setValues() {
	// Milliseconds to seconds, e.g. 1500 shows as 1.5. A direction matching none of the four cases
	// leaves the buttons as they are.
	rateField.setValue(transitionTime / (double)1000);
	switch (direction) {
	case WipeTransition.TOP_TO_BOTTOM:
	    topToBottomRadioButton.setSelected(true);
	    break;

	case WipeTransition.LEFT_TO_RIGHT:
	    leftToRightRadioButton.setSelected(true);
	    break;

	case WipeTransition.RIGHT_TO_LEFT:
	    rightToLeftRadioButton.setSelected(true);
	    break;

	case WipeTransition.BOTTOM_TO_TOP:
	    bottomToTopRadioButton.setSelected(true);
	    break;
	}
    }

    /**
     * Return the transition name.
     */
    public String toString() {
	// The localized name is what lists of transitions display for this editor.
	return Local.get("tranWipeTitle");
    }
}
