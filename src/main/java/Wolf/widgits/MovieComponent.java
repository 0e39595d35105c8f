/*
 * Base for movie display components that can attach a MovieController strip below the movie and
 * pass frame changes to it. Showing the controller grows the component to fit both and, when the
 * controller is wider, shifts it left by offsetH so the movie stays in place; getMovie sizes,
 * getMovieOffsetH and setLocation undo that change for callers. Subclasses supply playback and
 * call notifyStartListeners and notifyDoneListeners.
 */
package Wolf.widgits;

import Wolf.site.SiteBase;
import Wolf.utils.MovieDoneListener;
import Wolf.utils.MyException;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Abstract base for components that display a movie. MovieComponent can show
 * a MovieController below the movie and notifies listeners when the movie
 * starts and finishes.
 */
public abstract class MovieComponent extends JComponent {
	public static final int f_controller = 1;
	public static final int f_lasfFrame = 2;
	public static final int f_loop = 4;
	public static final int f_firstFrame = 8;
	/**
	 * Sign bit that setFlags always adds, marking that flags were assigned through it even when
	 * every other bit is zero.
	 */
	public static final int f_set = 0x80000000;
	/**
	 * Covers the two layer bits 16 and 32: a value of 0 means over, 16 under and 32 with.
	 */
	public static final int mask_layer = 48;
	public static final int f_layerUnder = 16;
	public static final int f_layerOver = 0;
	public static final int f_layerWith = 32;

	/**
	 * Non-null exactly while the controller is shown; most size and offset methods switch on this.
	 */
	protected MovieController controller;
	private Vector doneListeners = new Vector();
	protected int flags;
	/**
	 * How far the component has been moved left so a wider controller is centred under the movie;
	 * it is used only while a controller exists.
	 */
	private int offsetH;
	/**
	 * Movie size saved when the controller is added, and restored when it is removed.
	 */
	private int originalHeight;
	private int originalWidth;
	private SiteBase site;
	private Vector startListeners = new Vector();

	public MovieComponent(SiteBase site) {
		this.site = site;
		setOpaque(false);
	}

	/**
	 * Adds a doneListener, which is notified when the movie is done.
	 * 
	 * @param listener
	 *            The MovieDoneListener to receive done events.
	 */
	public void addDoneListener(MovieDoneListener listener) {
		doneListeners.addElement(listener);
	}

	/**
	 * Adds a startListener, which is notified when the movie starts.
	 * 
	 * @param listener
	 *            The ActionListener to receive start events.
	 */
	public void addStartListener(ActionListener listener) {
		startListeners.addElement(listener);
	}

	public void flush() {
		showController(false);
	}

	public void frameChange(int current, int duration) {
		if (controller != null) {
			controller.frameChange(current, duration);
		}
	}

	public abstract int getDuration();

	/**
	 * While the controller is shown the component is taller, so the saved movie height is returned
	 * instead.
	 */
	public int getMovieHeight() {
		if (controller == null) {
			return getHeight();
		} else {
			return originalHeight;
		}
	}

	public int getMovieOffsetH() {
		if (controller == null) {
			return 0;
		} else {
			return offsetH;
		}
	}
	public int getMovieWidth() {
		if (controller == null) {
			return getWidth();
		} else {
			return originalWidth;
		}
	}

	public void init() {
		showController((flags & f_controller) != 0);
	}

	protected void notifyDoneListeners(boolean ok) {
		for (int ii = 0; ii < doneListeners.size(); ii++) {
			MovieDoneListener listener = (MovieDoneListener) doneListeners
				.elementAt(ii);
			listener.movieDone(ok);
		}
	}

	/**
	 * Notifies all startListeners, passing a null event.
	 */
	protected void notifyStartListeners() {
		for (int ii = 0; ii < startListeners.size(); ii++) {
			ActionListener listener = (ActionListener) startListeners
				.elementAt(ii);
			listener.actionPerformed(null);
		}
	}

	public abstract void pause() throws MyException;

	public abstract void play(boolean withSound) throws MyException;

	/**
	 * Replaces all flags and then shows or hides the controller to match the controller bit.
	 */
	public void setFlags(int f) {
		flags = f | f_set;
		showController((flags & f_controller) != 0);
	}

	/**
	 * Callers give the movie's position; with a controller the component is placed offsetH further
	 * left to keep the movie there.
	 */
	public void setLocation(int x, int y) {
		if (controller == null) {
			super.setLocation(x, y);
		} else {
			super.setLocation(x - offsetH, y);
		}
	}

	public abstract void setFrame(int frame) throws MyException;

	/**
	 * Each branch acts only on a change, so calling it twice with the same value does nothing the
	 * second time.
	 */
	protected void showController(boolean show) {
		if (!show) {
			if (controller != null) {
				remove(controller);
				// Cleared before the setLocation below, so that call goes straight to the
				// superclass with no offset taken away.
				controller = null;
				setSize(originalWidth, originalHeight);

				if (offsetH != 0) {
					Point where = getLocation();
					setLocation(where.x + offsetH, where.y);
				}
			}
		} else {
			if (controller == null) {
				controller = new MovieController(site, this);
				originalWidth = getWidth();
				originalHeight = getHeight();
				setSize(Math
					.max(originalWidth, controller.getPreferedWidth()),
					originalHeight + controller.getPreferedHeight());

				// Example: movie 100 wide and controller 160 wide gives offsetH 30, a component
				// 160 wide with the controller at x 0, and the component moved 30 to the left.
				if (originalWidth > controller.getPreferedWidth()) {
					offsetH = 0;
					controller.setLocation((originalWidth - controller
						.getPreferedWidth()) / 2, originalHeight);
				} else {
					offsetH = (controller.getPreferedWidth() - originalWidth) / 2;
					controller.setLocation(0, originalHeight);
					Point where = getLocation();
					// Calls the superclass directly, since the overridden setLocation would
					// subtract offsetH a second time.
					super.setLocation(where.x - offsetH, where.y);
				}

				controller.setVisible(true);
				add(controller);
			}
		}
	}

	public abstract void stop() throws MyException;
}
