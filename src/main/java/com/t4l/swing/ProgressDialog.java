package com.t4l.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * The dialog that holds a ProgressMonitor.  Once shown it stays up for at least the minimum
 * display time, so a quick job does not just flash it; a request to hide it sooner is carried
 * out when that time is over.
 */
public class ProgressDialog extends JDialog {
	long minimumDisplayTime;
	long shownAt;
	Timer hideTimer;

	/**
	 * @param monitor the monitor the dialog shows; the monitor puts itself into the dialog.
	 * @param owner the frame the dialog belongs to, or null.
	 * @param name the dialog's title.
	 * @param minimumDisplayTime how long, in milliseconds, the dialog stays up at least.
	 */
	public ProgressDialog(ProgressMonitor monitor, JFrame owner, String name, long minimumDisplayTime) {
		super(owner, name, false);
		this.minimumDisplayTime = minimumDisplayTime;
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	public void setVisible(boolean b) {
		if (b) {
			if (hideTimer != null) hideTimer.stop();
			if (!isVisible()) shownAt = System.currentTimeMillis();
			super.setVisible(true);
			return;
		}
		long left = shownAt + minimumDisplayTime - System.currentTimeMillis();
		if (!isVisible() || left <= 0) {
			super.setVisible(false);
			return;
		}
		if (hideTimer == null) {
			hideTimer = new Timer((int) left, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ProgressDialog.super.setVisible(false);
				}
			});
			hideTimer.setRepeats(false);
		} else hideTimer.setInitialDelay((int) left);
		hideTimer.restart();
	}
}
