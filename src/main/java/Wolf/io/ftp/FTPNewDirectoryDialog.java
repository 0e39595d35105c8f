package Wolf.io.ftp;

import Wolf.WolfBase;
import Wolf.utils.Platform;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Dialog box for creating a new directory.
 */
//***********************************************************************************
public class FTPNewDirectoryDialog extends DialogTracker implements LocalizationKeys
{
	private static final long	serialVersionUID	= 42L;
	/**
	 * Null when the dialog was cancelled, closed, failed, or the name was blank.
	 */
	private String				result;
	private JTextField			nameField			= new JTextField();

	// --------------------------------------------------------------------------
	/**
	 * Constructor.
	 */
	public FTPNewDirectoryDialog()
	{
		// Modal, so setVisible(true) in getDirectoryName blocks until the dialog is hidden.
		super((Frame) null, true);
	}

	// --------------------------------------------------------------------------
	/**
	 * Process cancel button.
	 */
	private void cancelActionPerformed(ActionEvent e)
	{
		// Cancelling always yields null, even after an earlier OK.
		result = null;
		hide();
		setVisible(false);
		dispose();
	}

	// --------------------------------------------------------------------------
	/**
	 * Generate a constraints object.
	 */
	private GridBagConstraints constraints(
			int column, int row,
			int anchor,
			int left, int top, int right, int bottom)
	{
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = column;
		gb.gridy = row;
		gb.gridwidth = 1;
		gb.gridheight = 1;
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.anchor = anchor;
		gb.fill = GridBagConstraints.NONE;
		// Insets order differs from the parameter order. For example, constraints(0, 0, EAST, 0,
		// 0, 5, 0) gives a 5-pixel gap on the right.
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx = 0;
		gb.ipady = 0;

		return gb;
	} // ____________________________________________

	// --------------------------------------------------------------------------
	/**
	 * Get the contents of a text field.
	 */
	private String getContents(JTextField field)
	{
		String pathname;

		// get pathname
		pathname = field.getText();
		// A null text leaves the result null.
		if (pathname == null)
			;
		else {
			// Surrounding whitespace is dropped and blank input becomes null. For example, "  docs
			// " gives "docs" and "   " gives null.
			pathname = pathname.trim();

			// if empty text box return nothing
			if (pathname.length() == 0) {
				pathname = null;
			}
		}

		return pathname;
	} // ____________________________________________

	// --------------------------------------------------------------------------
	/**
	 * Display the dialog box. Ask the user to enter a directory name and return
	 * the response. Return null if the user cancels the dialog or an error was
	 * detected.
	 */
	public String getDirectoryName(Component parent)
	{
		try {
			initComponents(true);

			// compute location of window to be moved to the center of the
			// parent.

			Utils.setLocationRelativeTo(this, parent);

			// put up the modal dialog
			Utils.showDialogPause();
			// Returns only after OK, Cancel or closing the window has set result and hidden the
			// dialog.
			setVisible(true);
			// this blocks

		} catch (Exception ex) {
			// Any setup failure is treated as a cancel.
			result = null;
		}

		// check result
		if (result != null && result.length() == 0) {
			// Guards the rule that an empty name is never returned.
			result = null;
		}

		return result;

	} // ____________________________________________

	// --------------------------------------------------------------------------
	/**
	 * Initialize GUI components.
	 */
	private void initComponents(boolean open) throws Exception
	{
		// create text fields
		JLabel label;

		// create components
		label = new JLabel();
		label.setText(Local.get("dlgFTPNewNameLabel"));
		label.setHorizontalAlignment(SwingConstants.RIGHT);

		nameField.setToolTipText(Local.get("dlgFTPNewNameToolTip"));
		nameField.setPreferredSize(new Dimension(240, 20));
		Platform.addEditHotkeys(nameField);

		// create entry panel
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.add(label, constraints(0, 0, GridBagConstraints.EAST,
				0, 0, 5, 0));
		mainPanel.add(nameField, constraints(1, 0,
				GridBagConstraints.WEST, 0, 0, 0, 0));

		// create buttons
		JButton cancel = new JButton();
		cancel.setText(Local.get("dlgAllCancelButton"));
		cancel.setToolTipText(Local.get("dlgFTPNewCancelToolTip"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				cancelActionPerformed(e);
			}
		});

		JButton OK = new JButton();
		OK.setText(Local.get("dlgAllOKButton"));
		OK.setToolTipText(Local.get("dlgFTPNewOKToolTip"));
		OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OKActionPerformed();
			}
		});

		// Sizes come from the localized button texts.
		sameSize(OK, cancel); // ensure both buttons are the same size

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		buttonPanel.add(cancel);
		buttonPanel.add(OK);

		// layout window
		setTitle(Local.get("dlgFTPNewTitle"));
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// listen for window closing events
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				thisWindowClosing(e);
			}
		});

		// set the java icon
		Frame frame = JOptionPane.getFrameForComponent(this);
		if (frame != null
				&& Platform.getOS() == Platform.osWindows) {
			frame.setIconImage(WolfBase.getApplicationIcon().getImage());
		}

		// compute the preferred window size
		pack(); // with preferred subwindow sizes
		pack();
		// called twice to get accurate component sizes

	} // ____________________________________________

	// --------------------------------------------------------------------------
	/**
	 * Pass results back to program.
	 */
	private void OKActionPerformed()
	{
		// The name is read before the dialog is disposed.
		result = getContents(nameField);
		hide();
		setVisible(false);
		dispose();
	}

	// --------------------------------------------------------------------------
	/**
	 * Set the two components to be the same preferred size as the larger
	 * component.
	 */
	private void sameSize(JComponent c1, JComponent c2)
	{
		// default size is larger of the two
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);

		Dimension size = new Dimension(width, height);
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);

	} // ____________________________________________

	// --------------------------------------------------------------------------
	/**
	 * Respond to window closing event.
	 */
	final void thisWindowClosing(WindowEvent e)
	{
		// Closing the window counts as a cancel.
		result = null;
		setVisible(false);
		dispose();
	}
}
