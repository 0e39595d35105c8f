package Wolf.scraps;

import Wolf.utils.Session;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.Timer;
import javax.swing.event.ChangeListener;

/**
 * Local clipboard kept in step with the system clipboard, which may be absent (null).
 */
public class WolfClipboard extends Clipboard implements ClipboardOwner {
	// Constants
	private static final long serialVersionUID = 42L;

	// Instance variables
	private Transferable lastSystemContents;
	private Vector scrapChangeListeners = new Vector();
	private Timer timer;
	private ClipboardOwner owner;
	private Clipboard systemClipboard;

	// Class methods
	public WolfClipboard(String name) {
		super(name);

		// Get the system clipboard, if there is one
		try {
			systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (Exception e) {
			Session.logIgnoredException(e);
			systemClipboard = null;
		}
	}

	// Methods allowing inherited classes
	// to perform cleanup before being garbage collected.
	public void finalize() throws Throwable {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		scrapChangeListeners = null;
		super.finalize();
	}

	// Methods implemented
	public void addScrapChangedListener(ChangeListener l) {
		scrapChangeListeners.addElement(l);
	}

	public Transferable getContents(Object requestor) {
		try {
			// See if system clipboard has been modified
			// since this clipboard was last used
			if (systemClipboard != null && systemClipboard.getContents(this) != lastSystemContents) {
				// System clipboard was modified elsewhere, so its contents are used instead
				lostOwnership(this, contents);
				return systemClipboard.getContents(requestor);
			}
		} catch (OutOfMemoryError ignore) {
			Session.logIgnoredException(ignore);
		}

		// Otherwise use this clipboard's contents
		if (contents != null)
			return contents;
		else
			return null;
	}

	// Local methods
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		if (owner != null)
			owner.lostOwnership(clipboard, contents);
		this.contents = null;
	}

	private void notifyScrapChangeListeners() {
		for (int i = 0; i < scrapChangeListeners.size(); i++) {
			ChangeListener l = (ChangeListener) scrapChangeListeners.elementAt(i);
			// Listeners receive a null event.
			l.stateChanged(null);
		}
	}

	public void removeScrapChangedListener(ChangeListener l) {
		scrapChangeListeners.removeElement(l);
	}

	/**
	 * Contents are stored locally, then pushed to the system clipboard. What the system then
	 * reports is recorded so getContents can detect later outside changes.
	 */
	public void setContents(Transferable contents, ClipboardOwner owner) {
		if (this.owner != null)
			this.owner.lostOwnership(this, this.contents);
		this.owner = owner;
		this.contents = contents;

		// Update contents of system clipboard and note new contents
		if (systemClipboard != null) {
			systemClipboard.setContents(contents, owner);
			lastSystemContents = systemClipboard.getContents(this);
		}
		notifyScrapChangeListeners();
	}
}
