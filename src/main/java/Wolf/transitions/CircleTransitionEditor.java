/*
 * Adds a Swing settings panel and clipboard copy and paste to the circle transition, working on
 * the same time and direction fields that the transition runs and saves. getPanel builds the
 * controls and fills them through setValues, and closePanel copies them back into the fields.
 * readObject and pasteObject both load the fields first and then call setValues, so the controls
 * show what was just loaded. Any change in the controls calls setEnabled(true) on the owner, which
 * getPanel casts to TransitionActionEditor.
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
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Editor for CircleTransition. The panel shows transitionTime in seconds, stores it in
 * milliseconds, and sets direction to 0 (out) or 1 (in).
 */
public class CircleTransitionEditor extends CircleTransition
	implements TransitionEditorInterface, LocalizationKeys {

	private RealNumberField rateField = new RealNumberField();
	private JRadioButton outRadioButton = new JRadioButton(), inRadioButton = new JRadioButton();
	/**
	 * Set by the first getPanel call, so later calls reuse the same controls without adding a
	 * second listener to each; clone resets it because the copy gets new controls.
	 */
	private boolean listenersAdded;

	public CircleTransitionEditor() {}

	public CircleTransitionEditor(SiteBase site, TransitionAction owner) {
		super(site, owner);
	}

	public Object clone(){
		// super.clone already drops the running transition state; the copy then gets its own
		// controls holding the same values, so editing one panel leaves the other's widgets alone.
		CircleTransitionEditor that = (CircleTransitionEditor)super.clone();
		that.rateField = new RealNumberField();
		that.outRadioButton = new JRadioButton();
		that.inRadioButton = new JRadioButton();
		that.listenersAdded = false;
		that.rateField.setValue(rateField.getValue());
		that.outRadioButton.setSelected(outRadioButton.isSelected());
		that.inRadioButton.setSelected(inRadioButton.isSelected());
		return that;
	}

	public boolean closePanel() {
		// Seconds become milliseconds, truncated: 1.25 gives 1250, and 0.0005 gives 0. The method
		// returns true in every case.
		transitionTime = (int)(rateField.getValue() * 1000);
		if (outRadioButton.isSelected()) {
			direction = CircleTransition.OUT;
		} else if (inRadioButton.isSelected()) {
			direction = CircleTransition.IN;
    }
		return true;
	}

	private GridBagConstraints constraints(
			int column, int row,
			int anchor,
			int left, int top, int right, int bottom) {
		// Shorthand for a control that takes a single cell.
		return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
	}

	private GridBagConstraints constraints(
			int column, int row,
			int gridWidth, int gridHeight,
			int anchor,
			int left, int top, int right, int bottom) {
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = column;
		gb.gridy = row;
		gb.gridwidth = gridWidth;
		gb.gridheight = gridHeight;
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.anchor = anchor;
		gb.fill = GridBagConstraints.NONE;
		// Insets takes top, left, bottom, right, so the arguments are reordered from this method's
		// left, top, right, bottom.
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;
		return gb;
	}

	public void copyObject(StringBuffer out) {
		// Writes time, then direction, under key(); pasteObject reads them back in that same
		// order.
		ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
		workFrame.writeInt(transitionTime);
		workFrame.writeInt(direction);
		workFrame.close();
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new CircleTransitionEditor(site, owner);
	}

	public JPanel getPanel(SiteBase site) {
		this.site = site;
		JLabel rateLabel1 = new JLabel();
		rateLabel1.setText(Local.get("tranAllRateLabel"));
		rateLabel1.setForeground(Color.black);
		rateLabel1.setToolTipText(Local.get("tranAllRateToolTip"));
		// The field refuses negative times and has no practical upper bound.
		rateField.setRange(0.0d, Double.MAX_VALUE);
		rateField.setHorizontalAlignment(JFormattedTextField.RIGHT);
		rateField.setToolTipText(Local.get("tranAllRateToolTip"));
		rateField.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(rateField);
		if (!listenersAdded)
		rateField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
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
		outRadioButton.setText(Local.get("tranAllOutRadioButton"));
		if (!listenersAdded)
		outRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		inRadioButton.setText(Local.get("tranAllInRadioButton"));
		if (!listenersAdded)
		inRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		listenersAdded = true;
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		// In goes in column 1 and out in column 0, so out shows first whatever the order of
		// adding.
		buttonPanel.add(inRadioButton, constraints(1, 0,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		buttonPanel.add(outRadioButton, constraints(0, 0,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		// The group makes the two buttons exclusive.
		ButtonGroup directionGroup = new ButtonGroup();
		directionGroup.add(outRadioButton);
		directionGroup.add(inRadioButton);
		// Called after the group exists, so selecting one button clears the other.
		setValues();
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(ratePanel, constraints(0, 0,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		panel.add(buttonPanel, constraints(0, 1,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		return panel;
	}

	public void pasteObject(ScrapInputFrame in) {
		// Same order as copyObject writes them.
		transitionTime = in.readInt();
		direction = in.readInt();
		setValues();
	}

	public void readObject(InputFrame in) throws IOException {
		// If super.readObject throws because time or dire is missing, setValues is skipped and the
		// controls keep their old values.
		super.readObject(in);
		setValues();
	}

	public void setOwner(TransitionAction owner) {
		this.owner = owner;
	}

	public void setValues() {
		// For example, 2500 ms shows as 2.5.
		rateField.setValue((double)transitionTime / 1000);
		// Any direction other than OUT or IN selects no button, and closePanel then leaves it
		// unchanged.
		switch (direction) {
			case CircleTransition.OUT:
				outRadioButton.setSelected(true);
				break;
			case CircleTransition.IN:
				inRadioButton.setSelected(true);
				break;
		}
	}

	public String toString() {
		return Local.get("tranCircleTitle");
	}

}
