package Wolf.actions;

import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.widgits.RealNumberField;

import BriteRia.ActionEditor;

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
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import localization.Local;
import localization.LocalizationKeys;

/**
 * ProjectAction objects define comportment for any input events on a custom
 * page or for a Web display. The complete ProjectAction is defined by a list of
 * sub actions which define the comportment more specifically. This class is
 * the editor for the TimerAction. The user selects either a delay after the
 * page completes its other actions, or a constant repeat rate.
 */

public class TimerActionEditor extends TimerAction implements ProjectActionEditor, LocalizationKeys {
	/**
	 * This stays null until getPanel runs, which is why setEnabled tests it before notifying.
	 */
	private ActionEditor dialog;
	/** Radio button for event occurrence after delay */
	JRadioButton arriving;
	/** Real number field for specifying the delay in seconds */
	private RealNumberField delayField;
	/** Enable project action checkbox */
	private JCheckBox enableCheckBox = new JCheckBox();
	/** Real number field for specifying the repeat rate in seconds */
	private RealNumberField rate;
	/** Radio button for periodic event occurrence  */
	JRadioButton repeat;

	/***
	 * Void constructor for TimerActionEditor
	 ***/
	public TimerActionEditor() {
	}

	/***
	 * Constructor for TimerActionEditor
	 * 
	 * @param project The {@link SiteBase} object upon which this {@link TimerActionEditor}
	 * is based.
	 ***/
	public TimerActionEditor(SiteBase project) {
		super(project);
	}

	/***
	 * Clone a new TimerActionEditor object
	 *
	 * @return Reference to the new TimerActionEditor object
	 ***/
	public Object clone() {
		TimerActionEditor that = (TimerActionEditor) super.clone();
		// The checkbox is replaced so the copy does not share it with this editor. It starts
		// unselected, so the next line selects it only when this editor is enabled.
		that.enableCheckBox = new JCheckBox();
		that.setEnabled(enableCheckBox.isSelected());
		return that;
	}

	/***
	 * Close the panel and save the data
	 *
	 * @return True if input panel is to be closed
	 ***/
	public boolean closePanel() {
		// getPanel must have run first, because the fields and buttons are created there.
		timerDelay = delayField.getValue();
		timerRate = rate.getValue();
		// Repeat wins over arriving. Mouse click is stored only when neither button is selected,
		// which getPanel never leaves.
		if (repeat.isSelected())
			timerKind = timer_repeat;
		else if (arriving.isSelected())
			timerKind = timer_arrive;
		else
			timerKind = timer_mouseClick;
		return true;
	}

	/***
	 * Return a GridBagConstraints record
	 * 
	 * @param column The X position within column
	 * @param row The Y position within row
	 * @param anchor The anchor position
	 * @params left Space in pixels on the left
	 * @params top Space in pixels on the top
	 * @params right Space in pixels on the right
	 * @params bottom Space in pixels on the bottom
	 * @return a GridBagConstraints record
	 ***/
	private GridBagConstraints constraints(int column, int row, int anchor, int left, int top, int right, int bottom) {
		// Note that Insets takes (top, left, bottom, right), unlike this method's parameter order.
		// For example, constraints(0, 1, WEST, 5, 10, 0, 0) gives a left inset of 5 and a top
		// inset of 10.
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

	//==================================================================
	// copyObject(), used to copy objects when the user specifies folder
	// management of actions.
	//==================================================================
	/***
	 * Copy this object to a String buffer
	 * 
	 * @param out StringBuffer output stream for XML scrap
	 * @param files Used to settle name uniqueness
	 ***/
	public void copyObject(StringBuffer out, Vector files) {
		ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
		// The order must match readObject and pasteObject: kind, rate, delay.
		workFrame.writeInt(timerKind);
		workFrame.writeDouble(timerRate);
		workFrame.writeDouble(timerDelay);
		workFrame.close();
	}

	/***
	 * Return a new instance of the action object, which is edited by the
	 * user to define the action. The {@link SiteBase} object for the project is passed
	 * to implemented actions such as sayIt sound for the text source. The
	 * {@link SiteAction} object is for the page action hosting this action.
	 * 
	 * @param project Reference to the {@link SiteBase} object on which the action is stated
	 * @param action Reference to the {@link SiteAction} for this action
	 * 
	 * @return New instance of a TimerActionEditor object
	 ***/
	public ProjectAction getAction(SiteBase project, SiteAction action) {
		return new TimerActionEditor(project);
	}

	/***
	 * Return show panel for editing actions
	 * 
	 * @param site Reference to the {@link SiteBase} object on which the action is stated
	 * @param editor Reference to the {@link ActionEditor} dialog
	 * @return Panel to be displayed in the {@link ActionEditor} dialog
	 ***/
	public JPanel getPanel(SiteBase site, ActionEditor editor) {
		// save reference to site from which action is invoked
		this.site = site;
		// save reference to parent dialog
		dialog = editor;
		enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
		enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
		// User clicks reach the dialog here. Changes made in code go through setEnabled.
		enableCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// notify the dialog that the action checkbox has changed
				dialog.enabledStatusChanged();
			}
		});
		JLabel caption = new JLabel();
		caption.setText(Local.get("actnTimerCaptionLabel"));
		// we define the radio buttons for the timer kinds
		arriving = new JRadioButton();
		arriving.setToolTipText(Local.get("actnTimerArrivingToolTip"));
		// Choosing a timer kind also enables the action.
		arriving.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabled(true);
			}
		});
		// field is used for time entry
		delayField = new RealNumberField();
		// Delay and rate accept any non-negative number of seconds.
		delayField.setRange(0.0, Double.MAX_VALUE);
		delayField.setHorizontalAlignment(JTextField.RIGHT);
		delayField.setToolTipText(Local.get("actnTimerDelayToolTip"));
		// The fields are fixed at 40 by 20 pixels, enough for a few digits.
		delayField.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(delayField);
		// editing the field enables the action and selects the delay kind
		delayField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				setEnabled(true);
				arriving.setSelected(true);
			}
		});
		JLabel delay = new JLabel();
		delay.setText(Local.get("actnTimerDelayLabel"));
		delay.setForeground(Color.black);
		delay.setToolTipText(Local.get("actnTimerDelayToolTip"));
		JPanel arrivePanel = new JPanel();
		arrivePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		arrivePanel.add(arriving);
		arrivePanel.add(delayField);
		arrivePanel.add(delay);
		repeat = new JRadioButton();
		repeat.setText(Local.get("actnTimerRepeatRadioButton"));
		repeat.setToolTipText(Local.get("actnTimerRepeatToolTip"));
		repeat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabled(true);
			}
		});
		rate = new RealNumberField();
		rate.setRange(0.0, Double.MAX_VALUE);
		rate.setHorizontalAlignment(JTextField.RIGHT);
		rate.setToolTipText(Local.get("actnTimerRepeatToolTip"));
		rate.setPreferredSize(new Dimension(40, 20));
		Platform.addEditHotkeys(rate);
		// editing the field enables the action and selects the repeat kind
		rate.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				setEnabled(true);
				repeat.setSelected(true);
			}
		});
		JLabel seconds = new JLabel();
		seconds.setText(Local.get("actnTimerRepeatLabel"));
		seconds.setForeground(Color.black);
		seconds.setToolTipText(Local.get("actnTimerRepeatToolTip"));
		JPanel repeatPanel = new JPanel();
		repeatPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		repeatPanel.add(repeat);
		repeatPanel.add(rate);
		repeatPanel.add(seconds);
		// establish a button group for the timer kind radio buttons
		ButtonGroup timerKindGroup = new ButtonGroup();
		timerKindGroup.add(arriving);
		timerKindGroup.add(repeat);
		// set the layout
		JPanel componentPanel = new JPanel();
		componentPanel.setLayout(new GridBagLayout());
		// Rows 0 to 3 hold the checkbox, caption, delay line and repeat line.
		componentPanel.add(enableCheckBox, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
		componentPanel.add(caption, constraints(0, 1, GridBagConstraints.WEST, 5, 10, 0, 0));
		componentPanel.add(arrivePanel, constraints(0, 2, GridBagConstraints.WEST, 5, 10, 0, 0));
		componentPanel.add(repeatPanel, constraints(0, 3, GridBagConstraints.WEST, 5, 0, 0, 0));
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(componentPanel);
		// set the values
		switch (timerKind) {
		case timer_repeat:
			repeat.setSelected(true);
			break;
		case timer_arrive:
		case timer_mouseClick:
		default:
			arriving.setSelected(true);
		}
		// The fields are filled after their listeners are attached. setValue is not typing, so the
		// kind and enabled state stay as loaded.
		delayField.setValue(timerDelay);
		rate.setValue(timerRate);
		return panel;
	}

	/***
	 * Return the enable action status
	 *
	 * @return Returns true if action is enabled.
	 ***/
	public boolean isEnabled() {
		return enableCheckBox.isSelected();
	}

	//==================================================================
	// pasteObject(), used to paste objects ito folder management.
	//==================================================================
	/***
	 * Write from a previous paste
	 * @param in XML InputScrap
	 * @return Returns true on successful completion
	 ***/
	public boolean pasteObject(ScrapInputFrame in) {
		// read our frame
		if (in.findFrame(key()) != null) {
			// This must read in the order copyObject writes: kind, rate, delay.
			timerKind = in.readInt();
			timerRate = in.readDouble();
			timerDelay = in.readDouble();
			this.setEnabled(true);
			return true;
		}
		// Without a timer frame, the settings are left unchanged and the paste reports failure.
		return false;
	}

	/***
	 * Set the enabled status of this action
	 * 
	 * @param enabled If true, then enable the action
	 ***/
	public void setEnabled(boolean enabled) {
		// The dialog is notified only on a real change, and only once getPanel has supplied a
		// dialog.
		if (enabled != enableCheckBox.isSelected()) {
			enableCheckBox.setSelected(enabled);
			if (dialog != null) dialog.enabledStatusChanged();
		}
	}

	/***
	 * Set the timer delay period in seconds
	 * 
	 * @param delay Time between action and launching the timer
	 ***/
	public void setTimerDelay(double delay) {
		// No range check is made here, unlike the delay field's lower limit of 0.
		timerDelay = delay;
	}

	/***
	 * Set the timer delay kind
	 * 
	 * @param kind Type of timmer delay
	 ***/
	public void setTimerKind(int kind) {
		// Any int is stored. getPanel shows every value other than timer_repeat as arriving.
		timerKind = kind;
	}

	/***
	 * Set the timer repeat rate in seconds
	 * 
	 * @param rate Repeat rate of timer click
	 ***/
	public void setTimerRate(double rate) {
		timerRate = rate;
	}

	//==================================================================
	// Implementation of project action interface
	//==================================================================
	/***
	 * Returns the title for this action object which is displayed
	 * in the list of available actions on the Web page editor popup menu.
	 * 
	 * @return Title of object
	 ***/
	public String toString() {
		return Local.get("actnTimerTitle");
	}

	/***
	 * Write this object to the session file
	 *
	 * @param out For recieving object
	 * @param zip Reference to {@link ZipOutput} object
	 * @param project Project file
	 * @param copyMedia True if all project media is to be copied to project file
	 * @param export True if export is being is used to generate more portable links
	 * @exception IOException For File I/O errors
	 * @exception MyException For internal errors
	 ***/
	public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export)
			throws IOException, MyException {
		Session.log(10, true, true, "  Enter TimerActionEditor.writeObject");
		// the timer settings are only written when the action is enabled
		if (enableCheckBox.isSelected()) {
			OutputFrame workFrame = new OutputFrame(out, key());
			// The values go straight to the stream between opening and closing the frame, in the
			// same order as copyObject.
			out.writeInt(timerKind);
			out.writeDouble(timerRate);
			out.writeDouble(timerDelay);
			workFrame.close();
		}
		Session.log(10, true, true, "  Exit TimerActionEditor.writeObject");
	}

}
