package Wolf.widgits;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * A simple class that tracks instances of dialogs and makes it possible to
 * check if there are dialogs, or modal dialogs, open. Disposing a dialog
 * removes it from the tracked set.
 */
public class DialogTracker extends JDialog {

	private static final long serialVersionUID = 42L;
	/**
	 * Shared by every instance. Each access locks on the vector itself, so the constructors,
	 * dispose and the static queries stay consistent across threads.
	 */
	private static Vector dialogs;
	
	static {
		dialogs = new Vector();
	}
	
	public DialogTracker() {
		super();
		
		synchronized (dialogs) {
			dialogs.add(this);
		}
	}
	
	public DialogTracker(Frame frame) {
		super(frame);

		synchronized (dialogs) {
			dialogs.add(this);
		}
	}

	public DialogTracker(Frame frame, boolean modal) {
		super(frame, modal);

		synchronized (dialogs) {
			dialogs.add(this);
		}
	}

	public DialogTracker(Dialog frame, boolean modal) {
		super(frame, modal);

		synchronized (dialogs) {
			dialogs.add(this);
		}
	}

	public DialogTracker(Frame frame, String title, boolean hasMessage) {
		super(frame, title, hasMessage);

		synchronized (dialogs) {
			dialogs.add(this);
		}
	}

	public static boolean dialogsOpen() {
		synchronized (dialogs) {
			return (dialogs.size() > 0);
		}
	}

	/**
	 * Only dispose removes an entry, so a dialog that is merely hidden still counts as open.
	 */
	public void dispose() {
		synchronized (dialogs) {
			dialogs.remove(this);
		}

		super.dispose();
	}

	public static boolean modalDialogsOpen() {
		synchronized (dialogs) {
			for (int ii = 0; ii < dialogs.size(); ii++) {
				// The cast holds because only this class's constructors add entries.
				JDialog dlg = (JDialog) dialogs.elementAt(ii);
				if (dlg.isModal()) {
					return true;
				}
			}

			return false;
		}
	}
}
