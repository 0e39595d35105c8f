/*
 * Lets the user edit a checkerboard transition. getPanel builds a panel with a duration field in
 * seconds, a cell-size field in pixels and two direction radio buttons, and setValues fills them
 * from the inherited transitionTime, size and direction. closePanel copies the widget values back
 * into those fields, which CheckerTransition.run and writeObject then use. copyObject and
 * pasteObject move the same three integers through a scrap buffer in matching order, and
 * readObject refreshes the widgets after parsing. Each edit re-enables the owner, which must be a
 * TransitionActionEditor.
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
import Wolf.widgits.WholeNumberField;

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

public class CheckerTransitionEditor extends CheckerTransition
	implements TransitionEditorInterface, LocalizationKeys {

	/**
	 * Shows the duration in seconds. closePanel converts it to the millisecond transitionTime.
	 */
	private RealNumberField rateField = new RealNumberField();
	/**
	 * Holds the checker cell size in pixels, which updatePage uses as the width of each cell.
	 */
	private WholeNumberField sizeField = new WholeNumberField();
	private JRadioButton topToBottomRadioButton = new JRadioButton(), leftToRightRadioButton = new JRadioButton();
	/**
	 * Stops repeated getPanel calls from adding duplicate listeners to the same widgets. clone
	 * resets it because the copy gets fresh widgets.
	 */
	private boolean listenersAdded;

	public CheckerTransitionEditor() {}

	public CheckerTransitionEditor(SiteBase site, TransitionAction owner) {
		super(site, owner);
	}

	/**
	 * Builds new widgets for the copy so the two editors never share Swing components, then copies
	 * across the current field values and button selections.
	 */
	public Object clone(){
		CheckerTransitionEditor that = (CheckerTransitionEditor)super.clone();
		that.rateField = new RealNumberField();
		that.sizeField = new WholeNumberField();
		that.topToBottomRadioButton = new JRadioButton();
		that.leftToRightRadioButton = new JRadioButton();
		that.listenersAdded = false;
		that.rateField.setValue(rateField.getValue());
		that.sizeField.setValue(sizeField.getValue());
		that.topToBottomRadioButton.setSelected(topToBottomRadioButton.isSelected());
		that.leftToRightRadioButton.setSelected(leftToRightRadioButton.isSelected());
		return that;
	}

	public boolean closePanel() {
		// Truncates to whole milliseconds, so 0.75 s gives 750.
		transitionTime = (int)(rateField.getValue() * 1000);
		// The size field's range starts at 1. A size of 0 would make the loops in updatePage step
		// by zero.
		size = sizeField.getValue();
		// With no button selected, direction keeps its previous value.
		if (topToBottomRadioButton.isSelected()) {
			direction = CheckerTransition.TOP;
		} else if (leftToRightRadioButton.isSelected()) {
			direction = CheckerTransition.LEFT;
    }
		return true;
	}

	/**
	 * Shortcut that places a component in a single grid cell.
	 */
	private GridBagConstraints constraints(
			int column, int row,
			int anchor,
			int left, int top, int right, int bottom) {
		return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
	}

	/**
	 * Components keep their preferred size and never stretch. The margins come in as left, top,
	 * right, bottom and are reordered into the top, left, bottom, right order that Insets takes.
	 */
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
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;
		return gb;
	}

	/**
	 * Writes transitionTime, size and direction in the order pasteObject reads them. Changing one
	 * side without the other would mix up the values.
	 */
	public void copyObject(StringBuffer out) {
		ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
		workFrame.writeInt(transitionTime);
		workFrame.writeInt(size);
		workFrame.writeInt(direction);
		workFrame.close();
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new CheckerTransitionEditor(site, owner);
	}

	/**
	 * Can run again on the same instance. New labels and layout panels wrap the same fields and
	 * buttons each time, so the values in them persist between calls.
	 */
	public JPanel getPanel(SiteBase site) {
		this.site = site;
		JLabel rateLabel1 = new JLabel();
		rateLabel1.setText(Local.get("tranAllRateLabel"));
		rateLabel1.setForeground(Color.black);
		rateLabel1.setToolTipText(Local.get("tranAllRateToolTip"));
		rateField.setRange(0.0d, Double.MAX_VALUE);
		rateField.setHorizontalAlignment(JFormattedTextField.RIGHT);
		rateField.setToolTipText(Local.get("tranAllRateToolTip"));
		rateField.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(rateField);
		// The guard applies only to the single listener registration that follows.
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
		JLabel sizeLabel1 = new JLabel();
		sizeLabel1.setText(Local.get("tranCheckerSizeLabel"));
		sizeLabel1.setForeground(Color.black);
		sizeLabel1.setToolTipText(Local.get("tranCheckerSizeToolTip"));
		// A minimum of 1 keeps the checker cells at least one pixel wide.
		sizeField.setRange(1, Integer.MAX_VALUE);
		sizeField.setHorizontalAlignment(JFormattedTextField.RIGHT);
		sizeField.setToolTipText(Local.get("tranCheckerSizeToolTip"));
		sizeField.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(sizeField);
		if (!listenersAdded)
		sizeField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		JLabel sizeLabel2 = new JLabel();
		sizeLabel2.setText(Local.get("tranCheckerSizeLabel2"));
		sizeLabel2.setForeground(Color.black);
		sizeLabel2.setToolTipText(Local.get("tranCheckerSizeToolTip"));
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		sizePanel.add(sizeLabel1);
		sizePanel.add(sizeField);
		sizePanel.add(sizeLabel2);
		topToBottomRadioButton.setText(Local.get("tranCheckerDownRadioButton"));
		if (!listenersAdded)
		topToBottomRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		leftToRightRadioButton.setText(Local.get("tranCheckerAcrossRadioButton"));
		if (!listenersAdded)
		leftToRightRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		// Set only after all four listeners are registered, so each widget gets exactly one
		// listener.
		listenersAdded = true;
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		// The two direction buttons stack in one column: top-to-bottom in row 0, left-to-right in
		// row 1.
		buttonPanel.add(topToBottomRadioButton, constraints(0, 0,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		buttonPanel.add(leftToRightRadioButton, constraints(0, 1,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		ButtonGroup directionGroup = new ButtonGroup();
		directionGroup.add(topToBottomRadioButton);
		directionGroup.add(leftToRightRadioButton);
		// Called once both buttons are grouped, so the one it selects replaces any earlier
		// selection.
		setValues();
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(ratePanel, constraints(0, 0,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		panel.add(sizePanel, constraints(0, 1,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		panel.add(buttonPanel, constraints(0, 2,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		return panel;
	}

	/**
	 * Reads the three integers in the same order copyObject writes them, then shows them in the
	 * widgets.
	 */
	public void pasteObject(ScrapInputFrame in) {
		transitionTime = in.readInt();
		size = in.readInt();
		direction = in.readInt();
		setValues();
	}

	public void readObject(InputFrame in) throws IOException {
		// CheckerTransition.readObject throws IOException if the time, size or dire entry is
		// missing. In that case the widgets are not updated.
		super.readObject(in);
		setValues();
	}

	public void setOwner(TransitionAction owner) {
		this.owner = owner;
	}

	public void setValues() {
		// For example, 2500 ms shows as 2.5 and 0 shows as 0.0.
		rateField.setValue((double)transitionTime / 1000);
		sizeField.setValue(size);
		// A direction other than TOP or LEFT selects no button, and closePanel then keeps the
		// stored value.
		switch (direction) {
			case CheckerTransition.TOP:
				topToBottomRadioButton.setSelected(true);
				break;
			case CheckerTransition.LEFT:
				leftToRightRadioButton.setSelected(true);
				break;
		}
	}

	/**
	 * Returns the localized title instead of the default object text.
	 */
	public String toString() {
		return Local.get("tranCheckerTitle");
	}

}
