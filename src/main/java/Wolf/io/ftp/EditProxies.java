package Wolf.io.ftp;

import Wolf.WolfBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Modal dialog for turning the proxy on or off and entering its host. After it closes, callers
 * read getButton, getUseProxies and getHost.
 */
public class EditProxies extends DialogTracker implements LocalizationKeys {

	private static final long serialVersionUID = 42L;

	/** Constant representing the cancel button. */
	public static final int b_Cancel = 1;

	/** Constant representing the ok button. */
	public static final int b_OK = 2;

	/**
	 * The exitButton. <BR>
	 * Default value: b_Cancel
	 */
	private int exitButton = b_Cancel;

	/** Default ok button */
	private JButton okButton = new JButton();

	/** Default cancel button */
	private JButton cancelButton = new JButton();

	JCheckBox useProxiesCheckBox = new JCheckBox();

	private JLabel proxyLabel = new JLabel();

	private JTextField proxyTextField = new JTextField();

	public EditProxies(Frame owner) {
		// Modal dialog
		super(owner, true);
	}

	/**
	 * Every close path hides, disposes and restores the menu hotkeys. Cancel leaves exitButton at
	 * b_Cancel.
	 */
	public void cancelButtonActionPerformed(ActionEvent e) {
		hide();
		setVisible(false);
		dispose();
		Platform.restoreMenuHotkeys();
	}

	/**
	 * Shortcut for a component that occupies a single cell.
	 */
	private GridBagConstraints constraints(int column, int row, int anchor,
			int left, int top, int right, int bottom) {
		return constraints(column, row, 1, 1, anchor, left, top, right, bottom);
	}

	/**
	 * Zero weights and fill NONE keep each component at its preferred size. Margins are passed as
	 * left, top, right, bottom, but Insets takes top, left, bottom, right.
	 */
	private GridBagConstraints constraints(int column, int row, int gridWidth,
			int gridHeight, int anchor, int left, int top, int right, int bottom) {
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
	 * get status of the exit button
	 * 
	 * @return Returns exit button number (b_Cancel or b_OK)
	 */
	public int getButton() {
		return exitButton;
	}

	/**
	 * An empty field is reported as null, so callers test a single value.
	 */
	public String getHost() {
		String text = proxyTextField.getText();

		if (text == null || text.length() == 0) {
			return null;
		}

		return text;
	}

	public boolean getUseProxies() {
		return useProxiesCheckBox.isSelected();
	}

	public void initComponents(boolean useProxies, String host) throws Exception {
		/* Set the field captions and tooltip text */

		// Use Proxies check box
		useProxiesCheckBox.setText(Local.get("dlgProxiesUseProxiesCheckBox"));
		useProxiesCheckBox.setSelected(useProxies);

		// Proxy label
		proxyLabel.setText(Local.get("dlgProxiesProxyLabel"));

		Platform.addEditHotkeys(proxyTextField);

		proxyTextField.setToolTipText(Local.get("dlgProxiesProxyToolTip"));

		// Setting the minimum size as well as the preferred size stops GridBagLayout from
		// collapsing the field when space is short.
		Dimension proxySize = new Dimension(200, 20);
		proxyTextField.setMinimumSize(proxySize);
		proxyTextField.setPreferredSize(proxySize);

		proxyTextField.addKeyListener(new KeyAdapter() {
			/**
			 * Event-handler for a 'keyReleased'-event of the proxyTextField.
			 * This will select the
			 * <code>useProxiesCheckBox</code>.
			 * 
			 * @see KeyListener#keyReleased
			 */
			public void keyReleased(KeyEvent e) {
				// Typing in the host field switches proxies on, so editing the host implies using
				// it.
				useProxiesCheckBox.setSelected(true);
			}
		});

		// A null host leaves the field empty.
		if (host != null) {
			proxyTextField.setText(host);
		}

		/* Setup Panels */

		// Create main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		// The check box spans both columns above the label and field row. Its 10-pixel bottom
		// inset separates the two rows.
		mainPanel.add(useProxiesCheckBox, constraints(0, 0,
				2, 1, GridBagConstraints.WEST, 0, 0,
				0, 10));
		mainPanel.add(proxyLabel, constraints(0, 1, GridBagConstraints.EAST, 0,
				0, 5, 0));
		mainPanel.add(proxyTextField, constraints(1, 1, GridBagConstraints.WEST,
				0, 0, 0, 0));

		mainPanel.setBorder(new EmptyBorder(10, 10, 5, 5));

		/* Setup buttons */

		okButton.setText(Local.get("dlgAllOKButton"));
		okButton.setToolTipText(Local.get("dlgProxiesOKToolTip"));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(e);
			}
		});

		cancelButton.setText(Local.get("dlgAllCancelButton"));
		cancelButton.setToolTipText(Local.get("dlgProxiesCancelToolTip"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		});

		// This must run after the button texts are set, because the preferred sizes depend on the
		// text.
		sameSize(cancelButton, okButton);

		// Setup listeners for escape key
		ActionListener cancelKeyListener = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(e);
			}
		};

		// Setup return and escape keys for dialog
		Platform.setStandardBindings(this, okButton, cancelKeyListener);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
				Color.gray));

		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);

		/* Set window options */

		setTitle(Local.get("dlgProxiesTitle"));

		// Setup the two main panels on the content pane
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});

		// If we can access the Java application frame, use its icon
		Frame frame = JOptionPane.getFrameForComponent(this);
		if (frame != null && Platform.getOS() == Platform.osWindows) {
			frame.setIconImage(WolfBase.getApplicationIcon().getImage());
		}

		// Pack the dialog
		pack();
		pack();
	}

	/**
	 * With proxies on and no host, needHost is reported and the dialog stays open with exitButton
	 * unchanged. Only this path sets b_OK.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		if (getUseProxies() && getHost() == null) {
			MyException.reportError(null, this, MyException.needHost);
			return;
		}

		exitButton = b_OK;
		hide();
		setVisible(false);
		dispose();
		Platform.restoreMenuHotkeys();
	}

	/**
	 * Resize the two components to have the same size.
	 * 
	 * @param c1 Component #1 to be resized
	 * @param c2 Component #2 to be resized
	 */
	private void sameSize(JComponent c1, JComponent c2) {
		// Width and height are maximised separately. For example, 80x25 and 60x27 both become
		// 80x27.
		int width = Math.max(c1.getPreferredSize().width, c2.getPreferredSize().width);
		int height = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
		Dimension size = new Dimension(width, height);
		c1.setPreferredSize(size);
		c2.setPreferredSize(size);
	}

	/**
	 * Closing from the window frame counts as cancel, because exitButton is left untouched.
	 */
	final void thisWindowClosing(WindowEvent e) {
		setVisible(false);
		dispose();
		Platform.restoreMenuHotkeys();
	}
}
