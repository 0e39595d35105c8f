package Wolf.actions;

import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.io.ZipOutput;
import Wolf.io.ftp.FTPFileChooser;
import Wolf.scraps.ScrapInputFrame;
import Wolf.scraps.ScrapOutputFrame;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import BriteRia.ActionEditor;
import BriteRia.VerifyMedia;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Editor for the action that downloads a file from a URL.
 *
 * @see ProjectAction
 * @see DownloadAction
 */
public class DownloadActionEditor extends DownloadAction implements ProjectActionEditor, LocalizationKeys {

	/**
	 * Requesting dialog.
	 */
	private ActionEditor dialog;

	/**
	 * TRUE iff this action is enabled.
	 */
	private JCheckBox enableCheckBox = new javax.swing.JCheckBox();

	/**
	 * URL field for download action.
	 */
	private JTextField urlField;

	/**
	 * Constructor for object serialization.
	 */
	public DownloadActionEditor() { }

	/**
	 * Constructor for project.
	 *
	 * @param project Project this is associated with.
	 */
	protected DownloadActionEditor(SiteBase project) {
		super(project);
	}

	/**
	 * Open FTP File Chooser dialog box.
	 *
	 * @param e Button click event.
	 */
	public void buttonBrowseFTPActionPerformed(ActionEvent e) {
		// The action dialog is hidden while the FTP chooser is open and shown again afterwards,
		// whatever the outcome.
		dialog.setVisible(false);

		FTPFileChooser chooser = new FTPFileChooser(site.getFrame());
		Utils.showDialogPause();
		int returnVal = chooser.showOpenDialog(site.getSitePane());
		// Only APPROVE_OPTION counts as a selection. Any other value leaves fileURL and the
		// field unchanged.
		if(returnVal == FTPFileChooser.APPROVE_OPTION) {
			try {
				fileURL = new URL(chooser.getSelectedFile().toString());
				urlField.setText(fileURL.toString());
				setEnabled(true);
			} catch (Exception ex) {
				MyException.reportError(ex, dialog, MyException.fileNotFound, String.valueOf(chooser.getSelectedFile()));
			}
		}
		Utils.showDialogPause();

		dialog.setVisible(true);
	}

	/**
	 * Create a clone of this object
	 *
	 * @return a clone of this object.
	 */
	public Object clone() {
		// The clone gets its own check box, so toggling one copy's enabled state never affects the
		// other. The clone starts with this editor's current state.
		DownloadActionEditor that = (DownloadActionEditor)super.clone();
		that.enableCheckBox = new javax.swing.JCheckBox();
		that.setEnabled(enableCheckBox.isSelected());
		return that;
	}

	/**
	 * Pull settings from fields and put them in data.
	 *
	 * @return True if fields validated.
	 */
	public boolean closePanel() {
		// An empty field disables the action and clears the URL. Unparsable text is reported as
		// fileNotFound and returns false, leaving fileURL as it was.
		String urlString = urlField.getText();
		try {
			if (urlString.length() > 0)
				fileURL = new URL(urlString);
			else {
				setEnabled(false);
				fileURL = null;
			}
			return true;
		} catch (Exception ex) {
			MyException.reportError(ex, dialog, MyException.fileNotFound, urlString);
			return false;
		}
	}

	/**
	 * Create common GridBagConstraint.
	 *
	 * @param x Column.
	 * @param y Row.
	 * @param align Anchor.
	 * @param left Insets for layout.
	 * @param top Insets for layout.
	 * @param right Insets for layout.
	 * @param bottom Insets for layout.
	 *
	 * @return a new GridBagConstraint.
	 */
	private GridBagConstraints constraints(int x, int y, int align, int left, int top, int right, int bottom) {
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = x;
		gb.gridy = y;
		gb.gridwidth = 1;
		gb.gridheight = 1;
		gb.weightx = 0.0;
		gb.weighty = 0.0;
		gb.anchor = align;
		gb.fill = GridBagConstraints.NONE;
		// Insets takes (top, left, bottom, right), so the arguments are reordered here. For
		// example, constraints(0, 1, WEST, 0, 5, 0, 0) gives a 5-pixel top inset.
		gb.insets = new Insets(top, left, bottom, right);
		gb.ipadx =0;
		gb.ipady =0;
		return gb;
	}

	/**
	 * Copy object to scraps.
	 *
	 * @param out Buffer to write to.
	 * @param filesUsed Name of files we are storing in the site.
	 */
	public void copyObject (StringBuffer out, Vector filesUsed) {
		// fileURL must be non-null here. The URL text is written and also recorded in filesUsed.
		ScrapOutputFrame workFrame = new ScrapOutputFrame(out, key());
		workFrame.writeString(fileURL.toString());
		workFrame.close();
		filesUsed.addElement(fileURL.toString());
	}

	/**
	 * Create a new instance of action.
	 *
	 * @param project Project to associate this with.
	 * @param action  Action object used in constructor.
	 * @return a new instance of action.
	 */
	public ProjectAction getAction(SiteBase project, SiteAction action) {
		return new DownloadActionEditor(project);
	}

	/**
	 * Get panel with editing controls.
	 *
	 * @param project Project object.
	 * @param dialog Requesting dialog.
	 *
	 * @return Panel with controls.
	 */
	public JPanel getPanel(SiteBase project, ActionEditor dialog) {
		// The dialog must be stored before any setEnabled call that should notify it.
		this.site = project;
		this.dialog = dialog;

		enableCheckBox.setText(Local.get("actnAllEnableCheckBox"));
		enableCheckBox.setToolTipText(Local.get("actnAllEnableToolTip"));
		enableCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// A click on the check box changes its state without going through setEnabled, so
				// the dialog is notified here directly.
				DownloadActionEditor.this.dialog.enabledStatusChanged();
			}
		});

		JLabel urlLabel = new JLabel();
		urlLabel.setText(Local.get("actnDownloadURLLabel"));
		urlLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		urlField = new javax.swing.JTextField();
		urlField.setToolTipText(Local.get("actnDownloadURLToolTip"));
		urlField.setPreferredSize (new Dimension(260,20));
		Platform.addEditHotkeys(urlField);

		if (fileURL != null)
			urlField.setText(fileURL.toString());
		// Typing in the URL field enables the action.
		urlField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent e) {
				setEnabled(true);
			}
		});

		JPanel urlPanel = new JPanel();
		urlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		urlPanel.add(urlLabel);
		urlPanel.add(urlField);

		JButton buttonBrowseFTP = new javax.swing.JButton();
		buttonBrowseFTP.setText(Local.get("actnDownloadBrowseFTPButton"));
		buttonBrowseFTP.setToolTipText(Local.get("actnDownloadBrowseFTPToolTip"));
		buttonBrowseFTP.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DownloadActionEditor.this.buttonBrowseFTPActionPerformed(e);
			}
		});

		JPanel componentPanel = new JPanel();
		componentPanel.setLayout(new GridBagLayout());
		componentPanel.add(enableCheckBox, constraints(0, 0, GridBagConstraints.WEST, 0, 0, 0, 0));
		componentPanel.add(urlPanel, constraints(0, 1, GridBagConstraints.WEST, 0, 5, 0, 0));
		componentPanel.add(buttonBrowseFTP, constraints(0, 2, GridBagConstraints.WEST, 0, 5, 0, 0));

		JPanel panel = new JPanel();
		panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		panel.add(componentPanel);
		return panel;
	}

	/**
	 * Is this enabled?
	 *
	 * @retval true This action is enabled.
	 * @retval false This action is not enabled.
	 **/
	public boolean isEnabled() { return enableCheckBox.isSelected(); }

	/**
	 * Paste object from scraps.
	 *
	 * @param in Frame to read from.
	 *
	 * @retval true A valid object was read.
	 * @retval false EOF or not the right object.
	 */
	public boolean pasteObject(ScrapInputFrame in) {
		// A malformed URL returns false and keeps the previous fileURL. A successful paste enables
		// the action.
		String href = in.getString(key());
		if (href != null) {
			try {
				fileURL = new URL(href);
			} catch (MalformedURLException mx) {
				return false;
			}
			setEnabled(true);
			return true;
		} else
			return false;
	}

	/**
	 * Set enabled status.
	 *
	 * @param enabled TRUE to enable, FALSE to disable.
	 */
	public void setEnabled(boolean enabled) {
		// The check box is the only store of the enabled state. The dialog is notified only on a
		// real change, and not at all before getPanel has set it.
		if (enabled != enableCheckBox.isSelected()) {
			enableCheckBox.setSelected(enabled);
			if (dialog != null)
				dialog.enabledStatusChanged();
		}
	}

	/**
	 * Get name of action to display in lists.
	 *
	 * @return name of action to display in lists.
	 */
	public String toString() {
		return Local.get("actnDownloadTitle");
	}

	/**
	 * Verify any media and report errors to user.
	 *
	 * @param dialog Dialog box requesting verification.
	 */
	public void verifyMedia(VerifyMedia dialog) {
		Session.log(40, true, true, "DownloadActionEditor:verifyMedia:enter");
		dialog.setActionName(toString());
		fileURL = dialog.findMedia(fileURL, 6, null);
		// b_Delete disables the action and drops its URL. Setting the check box directly means the
		// dialog is not notified.
		if (dialog.getButton() == VerifyMedia.b_Delete) {
			enableCheckBox.setSelected(false);
			fileURL = null;
		}
		Session.log(40, true, true, "DownloadActionEditor:verifyMedia:exit");
	}

	/**
	 * Write object to file.
	 *
	 * @param out Output stream.
	 * @param zip Destination zip file.
	 * @param project Project file.
	 * @param copyMedia Copy media flag.
	 * @param export Export flag.
	 *
	 * @throws IOException on error.
	 * @throws MyException on error.
	 */
	public void writeObject(RandomAccessOutputStream out, ZipOutput zip, File project, boolean copyMedia, boolean export) throws IOException, MyException {
		Session.log(10, true, true, "  Enter DownloadActionEditor.writeObject");
		// A disabled action, or one without a URL, writes no frame, so readObject finds no "load"
		// frame and does not enable it.
		if (enableCheckBox.isSelected() && fileURL != null) {
			OutputFrame frame = new OutputFrame(out, key());
				// The "furl" frame nests inside the "load" frame, matching readObject. The inner
				// frame is closed before the outer one.
				OutputFrame workFrame = new OutputFrame(out, "furl");
				workFrame.writeString(fileURL.toString());
				workFrame.close();
			frame.close();
		}
		Session.log(10, true, true, "  Exit DownloadActionEditor.writeObject");
	}

}
