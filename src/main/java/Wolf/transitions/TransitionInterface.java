package Wolf.transitions;

import Wolf.actions.TransitionAction;
import Wolf.io.InputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * A page transition: it draws the next page's image over the current one in a pane, on a timer,
 * and tells its done listeners when the new image is fully shown. A transition is saved as a frame
 * tagged with key() inside its TransitionAction's frame. Transitions are Cloneable, so
 * BaseTransition.clone() can copy them.
 */
public interface TransitionInterface extends Cloneable {

	/**
	 * Adds a listener that is called with a null event when a run has finished or been stopped.
	 * @param l the listener
	 */
	public void addDoneListener(ActionListener l);

	/**
	 * Copies the settings; the copy has no run in progress and no done listeners.
	 * @return the copy
	 */
	public Object clone();

	/**
	 * Gets the number of the matching revealTrans filter of an exported HTML page (24 is a
	 * blendTrans, a negative number writes no transition).
	 * @return the number
	 */
	public int getHTMLNumber();

	/**
	 * Gets the length of the transition.
	 * @return the time in milliseconds
	 */
	public int getTime();

	/**
	 * Gets a new transition of the same kind, with default settings.
	 * @param site the project
	 * @param owner the action that holds the transition
	 * @return the new transition
	 */
	public TransitionInterface getTransition(SiteBase site, TransitionAction owner);

	/**
	 * Returns true when no run is in progress.
	 */
	public boolean isDone();

	/**
	 * Gets the four-letter tag of this kind of transition in saved files and scraps.
	 * @return the tag
	 */
	public String key();

	/**
	 * Gets how often a random transition picks this kind: the number of its variants, or 0 if it
	 * is never picked.
	 * @return the weight
	 */
	public int randomWeight();

	/**
	 * Reads the settings from the frame tagged with key().
	 * @param in the frame
	 * @throws IOException if a setting is missing
	 */
	public void readObject(InputFrame in) throws IOException;

	/**
	 * Removes a done listener.
	 * @param l the listener
	 */
	public void removeDoneListener(ActionListener l);

	/**
	 * Starts the transition: a panel showing the from image is added to the pane, and the to image
	 * is drawn into the from image over the transition time. Any run in progress is stopped first.
	 * @param pane the pane that shows the page
	 * @param from the image of the page being left; it is drawn into
	 * @param to the image of the page being shown
	 * @throws MyException if the images cannot be read
	 */
	public void run(Container pane, Image from, Image to) throws MyException;

	/**
	 * Sets the variant of the transition, such as its direction.
	 * @param transition the variant number
	 */
	public void setSubTransition(int transition);

	/**
	 * Sets the length of the transition.
	 * @param time the time in milliseconds
	 */
	public void setTime(int time);

	/**
	 * Ends a run in progress, removes its panel and tells the done listeners.
	 */
	public void stop();

	/**
	 * Writes the settings as a frame tagged with key().
	 * @param out the output
	 * @throws IOException on a write error
	 * @throws MyException on a frame error
	 */
	public void writeObject(RandomAccessOutputStream out) throws IOException, MyException;
}
