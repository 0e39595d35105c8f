/*
 * Edits a StripesTransition through a Swing panel. getPanel builds the duration, cell size and
 * corner widgets and fills them from the inherited transitionTime, size and direction through
 * setValues. closePanel writes the widget values back into those fields. Until one of these two
 * methods runs, the widgets and the fields can disagree. copyObject and pasteObject move the three
 * values through scrap frames, and readObject loads them from storage and then refreshes the
 * widgets; each widget listener re-enables the owning TransitionActionEditor.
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

/**
 * Editor for StripesTransition. It edits the duration in seconds, the cell size in pixels, and the
 * corner the stripes start from.
 */
public class StripesTransitionEditor extends StripesTransition
	implements TransitionEditorInterface, LocalizationKeys {

	/**
	 * The widgets are created once for each editor and reused by every getPanel call, so values
	 * typed into them survive rebuilding the panel.
	 */
	private RealNumberField rateField = new RealNumberField();
	private WholeNumberField sizeField = new WholeNumberField();
	private JRadioButton topLeftRadioButton = new JRadioButton(), topRightRadioButton = new JRadioButton();
	private JRadioButton bottomLeftRadioButton = new JRadioButton(), bottomRightRadioButton = new JRadioButton();
	/**
	 * Guards getPanel so a second call does not stack a second copy of each listener on the same
	 * widgets.
	 */
	private boolean listenersAdded;

	public StripesTransitionEditor() {}

	/**
	 * The owner given here is the object every widget listener casts to TransitionActionEditor.
	 */
	public StripesTransitionEditor(SiteBase site, TransitionAction owner) {
		super(site, owner);
	}

	/**
	 * Copies the field values and button states onto the clone's own widgets so its panel matches.
	 */
	public Object clone(){
		StripesTransitionEditor that = (StripesTransitionEditor)super.clone();
		// Fresh widgets, so edits on the clone's panel never change this editor's widgets.
		that.rateField = new RealNumberField();
		that.sizeField = new WholeNumberField();
		that.topLeftRadioButton = new JRadioButton();
		that.topRightRadioButton = new JRadioButton();
		that.bottomLeftRadioButton = new JRadioButton();
		that.bottomRightRadioButton = new JRadioButton();
		// The new widgets carry no listeners, so the clone's first getPanel call must add them.
		that.listenersAdded = false;
		// Values come from the widgets, not from the fields, so edits not yet stored by closePanel
		// carry over to the clone.
		that.rateField.setValue(rateField.getValue());
		that.sizeField.setValue(sizeField.getValue());
		that.topLeftRadioButton.setSelected(topLeftRadioButton.isSelected());
		that.topRightRadioButton.setSelected(topRightRadioButton.isSelected());
		that.bottomLeftRadioButton.setSelected(bottomLeftRadioButton.isSelected());
		that.bottomRightRadioButton.setSelected(bottomRightRadioButton.isSelected());
		return that;
	}

	public boolean closePanel() {
		// Seconds to milliseconds, truncated; for example 2.25 becomes 2250.
		transitionTime = (int)(rateField.getValue() * 1000);
		// StripesTransition.updatePage raises a cell size below one to one pixel, so a stored 0
		// still draws.
		size = sizeField.getValue();
		// If no button is selected, direction keeps its previous value.
		if (topLeftRadioButton.isSelected()) {
			direction = StripesTransition.TOP_LEFT;
		} else if (topRightRadioButton.isSelected()) {
			direction = StripesTransition.TOP_RIGHT;
		} else if (bottomLeftRadioButton.isSelected()) {
			direction = StripesTransition.BOTTOM_LEFT;
		} else if (bottomRightRadioButton.isSelected()) {
			direction = StripesTransition.BOTTOM_RIGHT;
		}
		return true;
	}

	private GridBagConstraints constraints(
			int column, int row,
			int anchor,
			int left, int top, int right, int bottom) {
		// Single-cell form: spans one column and one row.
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
		// No weight and no fill, so each component keeps its preferred size and extra space is not
		// handed to it.
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.anchor = anchor;
		gb.fill = GridBagConstraints.NONE;
		// Parameters arrive as left, top, right, bottom, but Insets takes top, left, bottom,
		// right.
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;
		return gb;
	}

	/**
	 * The write order time, size, direction must match the read order in pasteObject.
	 */
	public void copyObject(StringBuffer out) {
		// key() is not overridden here, so the scrap frame carries the "strp" key that
		// StripesTransition uses for stored frames.
		ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
		workFrame.writeInt(transitionTime);
		workFrame.writeInt(size);
		workFrame.writeInt(direction);
		workFrame.close();
	}

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		// The new editor starts from default settings, such as 64-pixel cells from the top-left
		// corner, and does not copy this editor's values.
		return new StripesTransitionEditor(site, owner);
	}

	public JPanel getPanel(SiteBase site) {
		this.site = site;
		JLabel rateLabel1 = new JLabel();
		rateLabel1.setText(Local.get("tranAllRateLabel"));
		rateLabel1.setForeground(Color.black);
		rateLabel1.setToolTipText(Local.get("tranAllRateToolTip"));
		// Zero is accepted here; StripesTransition then shows the whole page at once.
		rateField.setRange(0.0d, Double.MAX_VALUE);
		rateField.setHorizontalAlignment(JFormattedTextField.RIGHT);
		rateField.setToolTipText(Local.get("tranAllRateToolTip"));
		rateField.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(rateField);
		// Any key release re-enables the owner. The cast requires owner to be a
		// TransitionActionEditor.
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
		// FlowLayout.LEFT keeps the label, field and unit label on one left-aligned row.
		JPanel ratePanel = new JPanel();
		ratePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		ratePanel.add(rateLabel1);
		ratePanel.add(rateField);
		ratePanel.add(rateLabel2);
		JLabel sizeLabel1 = new JLabel();
		sizeLabel1.setText(Local.get("tranStripesSizeLabel"));
		sizeLabel1.setForeground(Color.black);
		sizeLabel1.setToolTipText(Local.get("tranStripesSizeToolTip"));
		// Cells are at least one pixel on a side.
		sizeField.setRange(1, Integer.MAX_VALUE);
		sizeField.setHorizontalAlignment(JFormattedTextField.RIGHT);
		sizeField.setToolTipText(Local.get("tranStripesSizeToolTip"));
		sizeField.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(sizeField);
		// Same re-enable listener as rateField, so typing a new size also marks the action as
		// changed.
		if (!listenersAdded)
		sizeField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		JLabel sizeLabel2 = new JLabel();
		sizeLabel2.setText(Local.get("tranStripesSizeLabel2"));
		sizeLabel2.setForeground(Color.black);
		sizeLabel2.setToolTipText(Local.get("tranStripesSizeToolTip"));
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		sizePanel.add(sizeLabel1);
		sizePanel.add(sizeField);
		sizePanel.add(sizeLabel2);
		topLeftRadioButton.setText(Local.get("tranStripesTopLeftRadioButton"));
		if (!listenersAdded)
		topLeftRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		topRightRadioButton.setText(Local.get("tranStripesTopRightRadioButton"));
		if (!listenersAdded)
		topRightRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		bottomLeftRadioButton.setText(Local.get("tranStripesBottomLeftRadioButton"));
		if (!listenersAdded)
		bottomLeftRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		bottomRightRadioButton.setText(Local.get("tranStripesBottomRightRadioButton"));
		if (!listenersAdded)
		bottomRightRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((TransitionActionEditor)owner).setEnabled(true);
			}
		});
		// Set only after all six listeners are attached, so every later getPanel call skips adding
		// them.
		listenersAdded = true;
		JPanel buttonPanel = new JPanel();
		// A two by two grid, one cell for each corner.
		buttonPanel.setLayout(new GridBagLayout());
		// The buttons sit where their corners are.
		buttonPanel.add(topLeftRadioButton, constraints(0, 0,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		buttonPanel.add(topRightRadioButton, constraints(1, 0,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		buttonPanel.add(bottomLeftRadioButton, constraints(0, 1,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		buttonPanel.add(bottomRightRadioButton, constraints(1, 1,
			GridBagConstraints.WEST, 0, 0, 0, 0));
		ButtonGroup directionGroup = new ButtonGroup();
		directionGroup.add(topLeftRadioButton);
		directionGroup.add(topRightRadioButton);
		directionGroup.add(bottomLeftRadioButton);
		directionGroup.add(bottomRightRadioButton);
		// This runs only after the buttons are grouped, so selecting one clears the others.
		setValues();
		// The rate row, size row and corner grid stack in column 0, all anchored west.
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
	 * Reads in the order copyObject writes, then refreshes the widgets from the new values.
	 */
	public void pasteObject(ScrapInputFrame in) {
		// The three reads must keep the write order of copyObject, or time, size and direction
		// land in the wrong fields.
		transitionTime = in.readInt();
		size = in.readInt();
		direction = in.readInt();
		setValues();
	}

	/**
	 * If super.readObject throws, setValues is skipped and the widgets keep their old values.
	 */
	public void readObject(InputFrame in) throws IOException {
		// StripesTransition.readObject throws IOException if any of the "time", "size" or "dire"
		// frames is missing.
		super.readObject(in);
		setValues();
	}

	public void setOwner(TransitionAction owner) {
		this.owner = owner;
	}

	public void setValues() {
		// Milliseconds to seconds; casting before dividing keeps the fraction, so 2250 shows as
		// 2.25 rather than 2.
		rateField.setValue((double)transitionTime / 1000);
		// The size needs no conversion because both the field and the widget hold whole pixels.
		sizeField.setValue(size);
		// A direction other than the four corners selects no button, and closePanel then leaves
		// it unchanged.
		switch (direction) {
			case StripesTransition.TOP_LEFT:
				topLeftRadioButton.setSelected(true);
				break;
			case StripesTransition.TOP_RIGHT:
				topRightRadioButton.setSelected(true);
				break;
			case StripesTransition.BOTTOM_LEFT:
				bottomLeftRadioButton.setSelected(true);
				break;
			case StripesTransition.BOTTOM_RIGHT:
				bottomRightRadioButton.setSelected(true);
				break;
		}
	}

	/**
	 * The title comes from localization, so the name shown follows the current language.
	 */
	public String toString() {
		return Local.get("tranStripesTitle");
	}

}
