package Wolf.actions;

import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.pageObjects.PageObject;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;
import Wolf.widgits.RealNumberField;
import Wolf.widgits.WholeNumberField;

import BriteRia.ActionEditor;
import BriteRia.LocationPicker;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Editor for the animation action: the object to move, the path it follows (drawn in a
 * LocationPicker), how fast it goes, how often it repeats and in which direction.
 */

public class AnimationActionEditor extends AnimationAction implements ProjectActionEditor, LocalizationKeys {

	/**
	 * Entry of the object list: shown by name, holding the object's ID.
	 */
	private static class ItemInfo {
		long id;
		String name;

		public String toString() {
			return name;
		}
	}

	private JRadioButton backwardButton;
	/** This stays null until getPanel runs, which is why setEnabled tests it before notifying. */
	private ActionEditor dialog;
	private JCheckBox enableCheckBox = new JCheckBox();
	private JRadioButton forwardButton;
	private JRadioButton forwardReverseButton;
	private JCheckBox hideAfterCheckBox;
	private JComboBox itemCombo;
	private JRadioButton pageChangeButton;
	private JRadioButton playTimeButton;
	private RealNumberField playTimeField;
	private RealNumberField rateField;
	private JRadioButton repeatButton;
	private WholeNumberField repeatField;
	private JCheckBox returnToStartCheckBox;
	private JRadioButton reverseForwardButton;
	private JRadioButton speedButton;
	private JRadioButton timeButton;
	private RealNumberField timeField;

	public AnimationActionEditor() {
	}

	public AnimationActionEditor(SiteBase site) {
		super(site);
	}

	/**
	 * An ID that is not on the visible page is looked up as an old ID, as pasted objects get new
	 * ones. An object on another page is left alone.
	 */
	public void checkActionReferences() {
		if (id != -1 && site.findPageObject(-1, id) == null) {
			PageObject pageObject = site.findPageObjectByOldID(-1, id);
			if (pageObject != null)
				id = pageObject.getID();
		}
	}

	public Object clone() {
		AnimationActionEditor that = (AnimationActionEditor) super.clone();
		// The clone gets its own check box and path, so the two copies share neither.
		that.enableCheckBox = new JCheckBox();
		that.dialog = null;
		that.setEnabled(enableCheckBox.isSelected());
		if (path != null) {
			that.path = new PathPoint[path.length];
			for (int i = 0; i < path.length; i++) {
				that.path[i] = new PathPoint();
				that.path[i].x = path[i].x;
				that.path[i].y = path[i].y;
				that.path[i].time = path[i].time;
			}
		}
		return that;
	}

	public boolean closePanel() {
		// getPanel must have run first, because the fields and buttons are created there.
		ItemInfo item = (ItemInfo) itemCombo.getSelectedItem();
		if (item != null)
			id = item.id;
		// An empty or zero field keeps the value it had.
		if (rateField.getValue() > 0)
			rate = rateField.getValue();
		if (timeField.getValue() > 0)
			time = timeField.getValue();
		if (repeatField.getValue() > 0)
			repeat = repeatField.getValue();
		if (playTimeField.getValue() > 0)
			rTime = playTimeField.getValue();

		// Flags are rebuilt from the widgets, one choice from each group.
		flags = 0;
		if (hideAfterCheckBox.isSelected())
			flags |= hideWhenDone;
		if (returnToStartCheckBox.isSelected())
			flags |= returnToStart;
		if (timeButton.isSelected())
			flags |= playTime;
		else
			flags |= playSpeed;
		if (playTimeButton.isSelected())
			flags |= repeatTime;
		else if (pageChangeButton.isSelected())
			flags |= repeatForever;
		else
			flags |= repeatRepeat;
		if (backwardButton.isSelected())
			flags |= backwards;
		else if (forwardReverseButton.isSelected())
			flags |= loop;
		else if (reverseForwardButton.isSelected())
			flags |= backwards|loop;

		// An action without an object or a path cannot run, so it is switched off.
		if (isEnabled() && (id == -1 || path == null))
			enableCheckBox.setSelected(false);
		return true;
	}

	/**
	 * Insets takes (top, left, bottom, right), unlike this method's parameter order.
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
	 * The order must match pasteObject: id, flags, repeat, rate, repeat time, time, then the path
	 * as a count and x, y, time for each point.
	 */
	public void copyObject(StringBuffer out, Vector files) {
		ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
		workFrame.writeLong(id);
		workFrame.writeInt(flags);
		workFrame.writeInt(repeat);
		workFrame.writeDouble(rate);
		workFrame.writeDouble(rTime);
		workFrame.writeDouble(time);
		if (path == null)
			workFrame.writeInt(0);
		else {
			workFrame.writeInt(path.length);
			for (int i = 0; i < path.length; i++) {
				workFrame.writeInt(path[i].x);
				workFrame.writeInt(path[i].y);
				workFrame.writeInt(path[i].time);
			}
		}
		workFrame.close();
	}

	public ProjectAction getAction(SiteBase site, SiteAction action) {
		return new AnimationActionEditor(site);
	}

	public JPanel getPanel(SiteBase site, ActionEditor editor) {
		this.site = site;
		dialog = editor;
		enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
		enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
		enableCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.enabledStatusChanged();
			}
		});
		// Any choice made in the panel enables the action.
		ActionListener enabler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabled(true);
			}
		};

		// Tab 1 "Path": the object, its path and what happens at the end.
		JLabel itemLabel = new JLabel(Local.get("actnAnimationItemLabel"));
		itemCombo = new JComboBox();
		itemCombo.setToolTipText(Local.get("actnAnimationItemToolTip"));
		// The objects of the visible page, where the action finds its object when it runs.
		PageObject[] objects = site.getItems(0);
		for (int i = 0; i < objects.length; i++) {
			ItemInfo item = new ItemInfo();
			item.id = objects[i].getID();
			item.name = objects[i].getName();
			if (item.name == null)
				item.name = Long.toString(item.id);
			itemCombo.addItem(item);
			if (item.id == id)
				itemCombo.setSelectedIndex(i);
		}
		if (id == -1 && itemCombo.getItemCount() > 0)
			itemCombo.setSelectedIndex(0);
		itemCombo.addActionListener(enabler);
		JButton pathButton = new JButton(Local.get("actnAnimationPathButton"));
		pathButton.setToolTipText(Local.get("actnAnimationPathToolTip"));
		pathButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pathButtonActionPerformed(e);
			}
		});
		hideAfterCheckBox = new JCheckBox(Local.get("actnAnimationHideAfterCheckBox"));
		hideAfterCheckBox.setToolTipText(Local.get("actnAnimationHideAfterToolTip"));
		hideAfterCheckBox.addActionListener(enabler);
		returnToStartCheckBox = new JCheckBox(Local.get("actnAnimationReturnToStartCheckBox"));
		returnToStartCheckBox.setToolTipText(Local.get("actnAnimationReturnToStartToolTip"));
		returnToStartCheckBox.addActionListener(enabler);
		JPanel itemPanel = new JPanel();
		itemPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		itemPanel.add(itemLabel);
		itemPanel.add(itemCombo);
		JPanel viewPanel = new JPanel();
		viewPanel.setLayout(new GridBagLayout());
		viewPanel.add(itemPanel, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
		viewPanel.add(pathButton, constraints(0, 1, GridBagConstraints.WEST, 10, 5, 0, 0));
		viewPanel.add(hideAfterCheckBox, constraints(0, 2, GridBagConstraints.WEST, 5, 10, 0, 0));
		viewPanel.add(returnToStartCheckBox, constraints(0, 3, GridBagConstraints.WEST, 5, 0, 0, 0));

		// Tab 2 "Speed": the recorded speed times a rate, or the whole path in a given time.
		speedButton = new JRadioButton(Local.get("actnAnimationSpeedRadioButton"));
		speedButton.setToolTipText(Local.get("actnAnimationSpeedToolTip"));
		rateField = numberField(Local.get("actnAnimationSpeedToolTip"), speedButton);
		timeButton = new JRadioButton(Local.get("actnAnimationTimeRadioButton"));
		timeButton.setToolTipText(Local.get("actnAnimationTimeToolTip"));
		timeField = numberField(Local.get("actnAnimationTimeToolTip"), timeButton);
		ButtonGroup speedGroup = new ButtonGroup();
		speedGroup.add(speedButton);
		speedGroup.add(timeButton);
		JPanel speedPanel = new JPanel();
		speedPanel.setLayout(new GridBagLayout());
		addRow(speedPanel, 0, speedButton, rateField, Local.get("actnAnimationSpeedLabel"), enabler);
		addRow(speedPanel, 1, timeButton, timeField, Local.get("actnAnimationTimeLabel"), enabler);

		// Tab 3 "Repeat": a number of passes, a time, or until the page changes.
		repeatButton = new JRadioButton(Local.get("actnAnimationRepeatRadioButton"));
		repeatButton.setToolTipText(Local.get("actnAnimationRepeatToolTip"));
		repeatField = new WholeNumberField();
		repeatField.setRange(0, Integer.MAX_VALUE);
		repeatField.setHorizontalAlignment(JTextField.RIGHT);
		repeatField.setToolTipText(Local.get("actnAnimationRepeatToolTip"));
		repeatField.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(repeatField);
		selectOnKey(repeatField, repeatButton);
		playTimeButton = new JRadioButton(Local.get("actnAnimationPlayTimeRadioButton"));
		playTimeButton.setToolTipText(Local.get("actnAnimationPlayTimeToolTip"));
		playTimeField = numberField(Local.get("actnAnimationPlayTimeToolTip"), playTimeButton);
		pageChangeButton = new JRadioButton(Local.get("actnAnimationPageChangeRadioButton"));
		pageChangeButton.setToolTipText(Local.get("actnAnimationPageChangeToolTip"));
		pageChangeButton.addActionListener(enabler);
		ButtonGroup repeatGroup = new ButtonGroup();
		repeatGroup.add(repeatButton);
		repeatGroup.add(playTimeButton);
		repeatGroup.add(pageChangeButton);
		JPanel repeatPanel = new JPanel();
		repeatPanel.setLayout(new GridBagLayout());
		addRow(repeatPanel, 0, repeatButton, repeatField, Local.get("actnAnimationRepeatLabel"), enabler);
		addRow(repeatPanel, 1, playTimeButton, playTimeField, Local.get("actnAnimationPlayTimeLabel"), enabler);
		repeatPanel.add(pageChangeButton, constraints(0, 2, GridBagConstraints.WEST, 0, 0, 0, 0));

		// Tab 4 "Direction"
		forwardButton = new JRadioButton(Local.get("actnAnimationForwardRadioButton"));
		forwardButton.setToolTipText(Local.get("actnAnimationForwardToolTip"));
		backwardButton = new JRadioButton(Local.get("actnAnimationBackwardRadioButton"));
		backwardButton.setToolTipText(Local.get("actnAnimationBackwardToolTip"));
		forwardReverseButton = new JRadioButton(Local.get("actnAnimationForwardReverseRadioButton"));
		forwardReverseButton.setToolTipText(Local.get("actnAnimationForwardReverseToolTip"));
		reverseForwardButton = new JRadioButton(Local.get("actnAnimationReverseForwardRadioButton"));
		reverseForwardButton.setToolTipText(Local.get("actnAnimationReverseForwardToolTip"));
		JRadioButton[] directions = {forwardButton, backwardButton, forwardReverseButton, reverseForwardButton};
		ButtonGroup directionGroup = new ButtonGroup();
		JPanel directionPanel = new JPanel();
		directionPanel.setLayout(new GridBagLayout());
		for (int i = 0; i < directions.length; i++) {
			directions[i].addActionListener(enabler);
			directionGroup.add(directions[i]);
			directionPanel.add(directions[i], constraints(0, i, GridBagConstraints.WEST, 0, 0, 0, 0));
		}

		JTabbedPane tabPane = new JTabbedPane();
		tabPane.add(Local.get("actnAnimationViewTab"), tab(viewPanel));
		tabPane.add(Local.get("actnAnimationSpeedTab"), tab(speedPanel));
		tabPane.add(Local.get("actnAnimationRepeatTab"), tab(repeatPanel));
		tabPane.add(Local.get("actnAnimationDirectionTab"), tab(directionPanel));

		JPanel componentPanel = new JPanel();
		componentPanel.setLayout(new GridBagLayout());
		componentPanel.add(enableCheckBox, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
		componentPanel.add(tabPane, constraints(0, 1, GridBagConstraints.WEST, 0, 5, 0, 0));
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(componentPanel);

		// set the values; setValue is not typing, so the enabled state stays as loaded.
		hideAfterCheckBox.setSelected((flags & hideWhenDone) != 0);
		returnToStartCheckBox.setSelected((flags & returnToStart) != 0);
		if ((flags & playTime) != 0)
			timeButton.setSelected(true);
		else
			speedButton.setSelected(true);
		if ((flags & repeatTime) != 0)
			playTimeButton.setSelected(true);
		else if ((flags & repeatForever) != 0)
			pageChangeButton.setSelected(true);
		else
			repeatButton.setSelected(true);
		switch (flags & (backwards|loop)) {
			case backwards:
				backwardButton.setSelected(true);
				break;
			case loop:
				forwardReverseButton.setSelected(true);
				break;
			case backwards|loop:
				reverseForwardButton.setSelected(true);
				break;
			default:
				forwardButton.setSelected(true);
		}
		rateField.setValue(rate);
		timeField.setValue(time);
		repeatField.setValue(repeat);
		playTimeField.setValue(rTime);
		return panel;
	}

	/**
	 * One row of a tab: a radio button, its field and the unit after it.
	 */
	private void addRow(JPanel panel, int row, JRadioButton button, JComponent field, String unit, ActionListener enabler) {
		button.addActionListener(enabler);
		panel.add(button, constraints(0, row, GridBagConstraints.WEST, 0, 0, 0, 0));
		panel.add(field, constraints(1, row, GridBagConstraints.WEST, 5, 0, 0, 0));
		panel.add(new JLabel(unit), constraints(2, row, GridBagConstraints.WEST, 5, 0, 0, 0));
	}

	public boolean isEnabled() {
		return enableCheckBox.isSelected();
	}

	/**
	 * A field for a positive number of seconds or a rate; typing in it selects its button.
	 */
	private RealNumberField numberField(String toolTip, JRadioButton button) {
		RealNumberField field = new RealNumberField();
		field.setRange(0.0, Double.MAX_VALUE);
		field.setHorizontalAlignment(JTextField.RIGHT);
		field.setToolTipText(toolTip);
		field.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(field);
		selectOnKey(field, button);
		return field;
	}

	public boolean pasteObject(ScrapInputFrame in) {
		// read our frame
		if (in.findFrame(key()) != null) {
			// This must read in the order copyObject writes.
			id = in.readLong();
			flags = in.readInt();
			repeat = in.readInt();
			rate = in.readDouble();
			rTime = in.readDouble();
			time = in.readDouble();
			int length = in.readInt();
			path = null;
			if (length > 0) {
				path = new PathPoint[length];
				for (int i = 0; i < length; i++) {
					path[i] = new PathPoint();
					path[i].x = in.readInt();
					path[i].y = in.readInt();
					path[i].time = in.readInt();
				}
			}
			setEnabled(true);
			return true;
		}
		return false;
	}

	/**
	 * Opens the path picker on the chosen object. The path drawn there replaces the old one only
	 * when the picker is closed with OK.
	 */
	private void pathButtonActionPerformed(ActionEvent event) {
		ItemInfo item = (ItemInfo) itemCombo.getSelectedItem();
		if (item == null) {
			MyException.reportError(null, dialog, MyException.missingAnimationObject);
			return;
		}
		id = item.id;
		LocationPicker picker = new LocationPicker(dialog, site, LocationPicker.lpPath);
		picker.setPath(path);
		picker.setPathPreviewID(id);
		dialog.setVisible(false);
		try {
			picker.initComponents(site.getSitePane());
			Utils.showDialogPause();
			picker.setVisible(true);
			if (picker.getButton() == LocationPicker.b_OK) {
				PathPoint[] newPath = picker.getPath();
				if (newPath != null) {
					path = newPath;
					setEnabled(true);
				}
			}
		} catch (Exception ex) {
			// On failure the editor reopens without the paint tools call that follows.
			MyException.reportError(ex, dialog, MyException.oom);
			Utils.showDialogPause();
			dialog.setVisible(true);
			return;
		}
		site.getVisiblePage().getBackgroundComponent().usePaintTools(site.getSitePane());
		Utils.showDialogPause();
		dialog.setVisible(true);
	}

	public void remap(long oldID, long newID) {
		if (id == oldID)
			id = newID;
	}

	/**
	 * Typing in the field enables the action and selects the field's button.
	 */
	private void selectOnKey(JTextField field, final JRadioButton button) {
		field.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				setEnabled(true);
				button.setSelected(true);
			}
		});
	}

	public void setEnabled(boolean enabled) {
		// The dialog is notified only on a real change, and only once getPanel has supplied a
		// dialog.
		if (enabled != enableCheckBox.isSelected()) {
			enableCheckBox.setSelected(enabled);
			if (dialog != null)
				dialog.enabledStatusChanged();
		}
	}

	private JPanel tab(JPanel content) {
		JPanel tabPanel = new JPanel();
		tabPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		tabPanel.add(content);
		return tabPanel;
	}

	public String toString() {
		return Local.get("actnAnimationTitle");
	}

	/**
	 * Writes the "anim" frame that AnimationAction.readObject reads: the object's ID, the path as
	 * a count then x, y and the time since the previous point as shorts, and the settings.
	 */
	public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export)
			throws IOException, MyException {
		Session.log(10, true, true, "  Enter AnimationActionEditor.writeObject");
		// A disabled action, or one without a path, writes nothing.
		if (enableCheckBox.isSelected() && path != null) {
			OutputFrame animFrame = new OutputFrame(out, key());
			OutputFrame workFrame = new OutputFrame(out, "id  ");
			out.writeLong(id);
			workFrame.close();
			workFrame = new OutputFrame(out, "path");
			out.writeInt(path.length);
			for (int i = 0; i < path.length; i++) {
				out.writeShort(path[i].x);
				out.writeShort(path[i].y);
				out.writeShort(path[i].time);
			}
			workFrame.close();
			workFrame = new OutputFrame(out, "flgs");
			out.writeInt(flags);
			workFrame.close();
			workFrame = new OutputFrame(out, "rept");
			out.writeInt(repeat);
			workFrame.close();
			workFrame = new OutputFrame(out, "rate");
			out.writeDouble(rate);
			workFrame.close();
			workFrame = new OutputFrame(out, "rtim");
			out.writeDouble(rTime);
			workFrame.close();
			workFrame = new OutputFrame(out, "time");
			out.writeDouble(time);
			workFrame.close();
			animFrame.close();
		}
		Session.log(10, true, true, "  Exit AnimationActionEditor.writeObject");
	}
}
