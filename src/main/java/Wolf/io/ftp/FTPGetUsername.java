/*
 * Resolves the login for an FTP host. The caller's username and password come first, and a
 * favorites entry for the host overrides each value it holds. Only when either value is still null
 * does a dialog, prefilled with host, username and password, ask the user. FTPManager.getClient
 * creates one when a login fails and it decides to prompt, then reads the result through
 * getUsername and getPassword. The nested dialog starts with exitButton at b_Cancel and only its
 * OK handler changes it, so the constructor treats every other way of closing as a cancel and
 * throws FTPCanceled.
 */
package Wolf.io.ftp;

import Wolf.WolfBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Utils;
import Wolf.widgits.DialogTracker;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

public class FTPGetUsername implements LocalizationKeys {
	// keep track of the password and username to look up again
	private String password;

	/**
	 * Holds the caller's value until favorites or the dialog replace it; it can still be null
	 * after construction if showing the dialog fails with something other than a cancel.
	 */
	private String username;

	/**
	 * Throws FTPCanceled only when the dialog is shown and closed without OK; any other exception
	 * is reported through MyException.reportError and the constructor returns with the values
	 * gathered so far.
	 */
	public FTPGetUsername(String host, String username, String password)
			throws FTPCanceled {

		FTPDialog dialog = new FTPDialog(this);

		this.username = username;
		this.password = password;

		// first check the favorites

		FTPFavorites favorites = FTPFileChooser.getFavorites();

		// getFavorites may return null, in which case the caller's values stand.
		if (favorites != null) {

			// Favorites are keyed by a site looked up from the host; a null site means there is no
			// entry for this host.
			String site = favorites.getSite(host);

			if (site != null) {

				if (favorites.getUsername(site) != null) {
					// The chained assignment also updates the parameter, which the both-known
					// check below reads; a favorite beats a value the caller passed, so caller
					// user X with stored user Y yields Y.
					this.username = username = favorites.getUsername(site);
				}

				if (favorites.getPassword(site) != null) {
					// A null favorite password keeps the caller's password, so the username can
					// come from favorites and the password from the caller.
					this.password = password = favorites.getPassword(site);
				}
			}
		}

		// nothing to ask when both are known
		if (username != null && password != null)
			return;

		// ask the user
		try {
			// Null arguments leave the matching text field empty.
			dialog.initComponents(host, username, password);
			Utils.showDialogPause();
			// setVisible blocks here until a handler hides the dialog; only then is the exit code
			// read.
			dialog.setVisible(true);
			// Cancel, the window close box and the cancel key binding all leave b_Cancel, so
			// anything but OK aborts the lookup.
			if (dialog.getButton() != FTPDialog.b_OK) {
				throw new FTPCanceled();
			}
			// Values come from the text fields, so an empty field yields an empty string, not
			// null.
			this.username = dialog.getUsername();
			this.password = dialog.getPassword();
		} catch (FTPCanceled fc) {
			// Rethrown before the generic handler so a cancel reaches the caller instead of being
			// reported as an error.
			throw fc;
		} catch (Exception ex) {
			// Other failures are only reported; username and password keep the values set before
			// the dialog.
			MyException.reportError(ex, null, MyException.oom);
		}
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	// //////////////////// inner class: FTPDialog ///////////////////////

	static class FTPDialog extends DialogTracker
	{
		private static final long	serialVersionUID	= 42L;

		// Codes for the button that closed the dialog
		public static final int		b_Cancel			= 1;

		/**
		 * exitButton stays b_Cancel unless OKActionPerformed stores this value.
		 */
		public static final int		b_OK				= 2;

		// Stores a code indicating the exit method for this dialog box.
		// Used to allow the client to query the user input and make changes.
		private int					exitButton;
		final FTPGetUsername		owner;
		/**
		 * Declared as JTextField but holds a JPasswordField, which masks what is typed;
		 * getPassword reads it through getText.
		 */
		private JTextField			passwordField;

		private JTextField			usernameField;

		public FTPDialog(FTPGetUsername owner)
		{
			// The second argument asks for a modal dialog, which the owner relies on: it reads the
			// result only after setVisible returns.
			super((Frame) null, true);

			this.owner = owner;

			// Default so that closing by any route other than OK reads as a cancel.
			exitButton = b_Cancel;
			passwordField = new JPasswordField();
			// Both entry fields are created here rather than in initComponents so their text can
			// still be read after the dialog is disposed.
			usernameField = new JTextField();
		}

		//-------------------------------------------------------------------------
		final void cancelActionPerformed(ActionEvent e)
		{
			// Leaves exitButton untouched, so the owner sees b_Cancel.
			setVisible(false);
			dispose();
		}

		/**
		 * Generate a constraints object.
		 */
		private GridBagConstraints constraints(
				int column, int row,
				int anchor,
				int left, int top, int right, int bottom)
		{
			// Single-cell shorthand spanning one column and one row.
			return constraints(column, row, 1, 1, anchor, left, top, right,
					bottom);
		} // ____________________________________________

		/**
		 * Generate a constraints object.
		 */
		private GridBagConstraints constraints(
				int column, int row, int gridWidth, int gridHeight,
				int anchor,
				int left, int top, int right, int bottom)
		{
			// Passes fill 0, which is GridBagConstraints.NONE, so components keep their preferred
			// size.
			return constraints(column, row, gridWidth, gridHeight, anchor, 0,
					left, top, right, bottom);
		} // ____________________________________________

		/**
		 * Generate a constraints object.
		 */
		private GridBagConstraints constraints(
				int column, int row, int gridWidth, int gridHeight,
				int anchor, int fill,
				int left, int top, int right, int bottom)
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
			// Insets takes top, left, bottom, right, so the parameters are reordered;
			// constraints(0, 1, EAST, 0, 5, 5, 0) gives 5 pixels above the row and 5 to the right
			// of the label.
			gb.insets = new Insets(top, left, bottom, right);
			gb.ipadx = 0;
			gb.ipady = 0;

			return gb;
		} // ____________________________________________

		//-------------------------------------------------------------------------
		/**
		 * Initialize GUI components.
		 */
		public void initComponents(String host, String username, String password)
				throws Exception
		{
			// One preferred size for all three fields keeps column 1 aligned; with zero weights
			// and no fill they never stretch past 290 by 20.
			final Dimension	rfTextPrefSize	= new Dimension(290, 20);

			// create text fields
			JLabel hostLabel;
			JTextField hostField;
			JLabel usernameLabel;
			JLabel passwordLabel;

			// create components
			hostLabel = new JLabel();
			hostLabel.setText(Local.get("dlgFTPGetNameHostLabel"));
			hostLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			hostField = new JTextField();
			hostField.setToolTipText(Local.get("dlgFTPGetNameHostToolTip"));
			hostField.setPreferredSize(rfTextPrefSize);
			Platform.addEditHotkeys(hostField);

			usernameLabel = new JLabel();
			usernameLabel.setText(Local.get("dlgFTPGetNameUserLabel"));
			usernameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			// The username and password fields already exist from the constructor; only their
			// tooltip, size and hotkeys are set here.
			usernameField.setToolTipText(Local.get("dlgFTPGetNameUserToolTip"));
			usernameField.setPreferredSize(rfTextPrefSize);
			Platform.addEditHotkeys(usernameField);

			passwordLabel = new JLabel();
			passwordLabel.setText(Local.get("dlgFTPGetNamePasswordLabel"));
			passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			passwordField.setToolTipText(Local
					.get("dlgFTPGetNamePasswordToolTip"));
			passwordField.setPreferredSize(rfTextPrefSize);
			Platform.addEditHotkeys(passwordField);

			// create entry panel
			JPanel mainPanel = new JPanel();
			mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
			mainPanel.setLayout(new GridBagLayout());
			// Labels go in column 0 anchored east and fields in column 1 anchored west, one row
			// per value; rows after the first get a 5-pixel top inset.
			mainPanel.add(hostLabel, constraints(0, 0, GridBagConstraints.EAST,
					0, 0, 5, 0));
			mainPanel.add(hostField, constraints(1, 0,
					GridBagConstraints.WEST, 0, 0, 0, 0));
			mainPanel.add(usernameLabel, constraints(0, 1,
					GridBagConstraints.EAST, 0, 5, 5, 0));
			mainPanel.add(usernameField, constraints(1, 1,
					GridBagConstraints.WEST, 0, 5, 0, 0));
			mainPanel.add(passwordLabel, constraints(0, 2,
					GridBagConstraints.EAST, 0, 5, 5, 0));
			mainPanel.add(passwordField, constraints(1, 2,
					GridBagConstraints.WEST, 0, 5, 0, 0));

			// create buttons
			JButton cancel = new JButton();
			cancel.setText(Local.get("dlgAllCancelButton"));
			cancel.setToolTipText(Local.get("dlgFTPGetNameCancelToolTip"));

			JButton OK = new JButton();
			OK.setText(Local.get("dlgAllOKButton"));
			OK.setToolTipText(Local.get("dlgFTPGetNameOKToolTip"));

			// Runs after the button texts are set, since the preferred sizes depend on the
			// localized labels.
			sameSize(OK, cancel); // ensure both buttons are the same size

			JPanel buttonPanel = new JPanel();
			// Right-aligned flow with cancel added first puts OK at the far right.
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
					Color.gray));
			buttonPanel.add(cancel);
			buttonPanel.add(OK);

			// layout window
			setTitle(Local.get("dlgFTPGetNameTitle"));
			getContentPane().setLayout(new BorderLayout(5, 5));
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			// listen for window closing events
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e)
				{
					// Closing the window goes through the same hide-and-dispose as Cancel, leaving
					// b_Cancel.
					thisWindowClosing(e);
				}
			});

			// define the behavior of the buttons
			cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					cancelActionPerformed(e);
				}
			});

			OK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					OKActionPerformed(e);
				}
			});

			// Listen for window close events so that we do the right thing
			addWindowListener(new WindowAdapter() {
				// Each registered window listener calls thisWindowClosing, which only hides and
				// disposes, so exitButton stays b_Cancel.
				public void windowClosing(WindowEvent e)
				{
					thisWindowClosing(e);
				}
			});

			// set the java icon
			Frame frame = JOptionPane.getFrameForComponent(this);
			// The application icon is set only when Platform.getOS() returns osWindows.
			if (frame != null
					&& Platform.getOS() == Platform.osWindows) {
				// The icon is set on the frame JOptionPane finds for this dialog, not on the
				// dialog itself.
				frame.setIconImage(WolfBase.getApplicationIcon().getImage());
			}

			// fill in initial values
			if (host != null)
				hostField.setText(host);
			// The prefilled password is shown masked in the password field.
			if (username != null)
				usernameField.setText(username);
			if (password != null)
				passwordField.setText(password);

			ActionListener cancelKeyListener = new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					cancelActionPerformed(e);
				}
			};
			// Cancelling through these bindings goes via cancelActionPerformed, so it too leaves
			// exitButton at b_Cancel.
			Platform.setStandardBindings(this, OK, cancelKeyListener);

			// compute the preferred window size
			pack(); // with preferred subwindow sizes
			pack();
			// called twice to get accurate component sizes

			// compute location of window to be moved to the center of the
			// parent.
			Utils
					.setLocationRelativeTo(this, JOptionPane
							.getFrameForComponent(this));

		} // ____________________________________________

		//-------------------------------------------------------------------------
		public int getButton()
		{
			// b_OK only after the OK button; b_Cancel for every other close, and also before the
			// dialog is shown.
			return exitButton;

		} // ____________________________________________

		//-------------------------------------------------------------------------
		public String getPassword()
		{
			// An empty field yields an empty string here, never null.
			return passwordField.getText();

		} // ____________________________________________

		//-------------------------------------------------------------------------
		public String getUsername()
		{
			return usernameField.getText();

		} // ____________________________________________

		/**
		 * The only place exitButton becomes b_OK; it is set before hiding so the owner's check
		 * after setVisible sees it.
		 */
		final void OKActionPerformed(ActionEvent e)
		{
			exitButton = b_OK;
			setVisible(false);
			dispose();
		}

		//-------------------------------------------------------------------------
		/**
		 * Set the two components to be the same preferred size as the larger
		 * component.
		 */
		private void sameSize(JComponent c1, JComponent c2)
		{
			// default size is larger of the two
			int width = Math.max(c1.getPreferredSize().width, c2
					.getPreferredSize().width);
			int height = Math.max(c1.getPreferredSize().height, c2
					.getPreferredSize().height);

			// For example, OK preferred at 50x25 and Cancel at 75x25 leave both at 75x25.
			Dimension size = new Dimension(width, height);
			c1.setPreferredSize(size);
			c2.setPreferredSize(size);

		} // ____________________________________________

		/**
		 * Same effect as Cancel: exitButton is left as it was.
		 */
		final void thisWindowClosing(WindowEvent e)
		{
			setVisible(false);
			dispose();
		}
	};
}
