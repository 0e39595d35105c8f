package com.t4l.debug;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A modal dialog that asks for a password.  show() returns when the user closes it;
 * getPassword() then gives what was typed, or "" if the dialog was cancelled.
 */
public class PasswordDialog extends JDialog {
	private JPasswordField field = new JPasswordField(15);
	private String password = "";

	public PasswordDialog(JFrame owner) {
		super(owner, "Password", true);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel("Password:"), BorderLayout.WEST);
		panel.add(field, BorderLayout.CENTER);

		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				password = new String(field.getPassword());
				setVisible(false);
			}
		});
		// Enter in the field means OK.
		field.addActionListener(ok.getActionListeners()[0]);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				password = "";
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancel);
		buttons.add(ok);
		panel.add(buttons, BorderLayout.SOUTH);

		getContentPane().add(panel);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Returns the password typed, or "" if the dialog was cancelled or closed.
	 */
	public String getPassword() {
		return password;
	}
}
