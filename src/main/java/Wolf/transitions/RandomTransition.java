package Wolf.transitions;

import Wolf.actions.TransitionAction;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

/**
 * Plays another kind of transition, picked anew on every run. Each kind is picked in proportion
 * to its randomWeight(), and then one of its variants at random, so every variant of every kind is
 * equally likely. The transition played takes this one's time.
 */
public class RandomTransition extends BaseTransition
	implements TransitionInterface {

	private TransitionInterface current;  // The transition being played, or null
	protected TransitionAction owner;
	private Random random = new Random();
	protected SiteBase site;

	public RandomTransition() {}

	protected RandomTransition(SiteBase site, TransitionAction owner) {
		this.site = site;
		this.owner = owner;
	}

	/**
	 * The clone has no transition playing.
	 */
	public Object clone() {
		RandomTransition that = (RandomTransition)super.clone();
		that.current = null;
		that.random = new Random();
		return that;
	}

	/**
	 *  Gets the number that represents this transition in an
	 *  ordinary HTML page: 23, random.
	 *  @return an integer
	 */
	public int getHTMLNumber() { return 23; }

	public TransitionInterface getTransition(SiteBase site, TransitionAction owner){
		return new RandomTransition(site, owner);
	}

	/**
	 * Returns true when no picked transition is playing.
	 */
	public boolean isDone() {
		return current == null || current.isDone();
	}

	public String key() { return "rand"; }

	/**
	 * Never picked by itself.
	 */
	public int randomWeight() { return 0; }

	public void readObject(InputFrame in) throws IOException {
		// Only "time" is stored. A missing key throws IOException.
		Integer i = in.getInt("time");
		if (i == null) {
			throw new IOException();
		}
		transitionTime = i.intValue();
	}

	/**
	 *  Picks a transition and starts it with the specified page backgrounds.
	 *  @param pane           The page's background
	 *  @param image1         Image of the first page
	 *  @param image2         Image of the next page
	 *  @exception MyException If anything went wrong
	 */
	public void run(Container pane, Image image1, Image image2) throws MyException {
		// Tears down any transition still running before another is picked.
		stop();
		Vector kinds = TransitionManager.getTransitions();
		int total = 0;
		for (int i = 0; i < kinds.size(); i++)
			total += Math.max(0, ((TransitionInterface)kinds.elementAt(i)).randomWeight());
		int pick = random.nextInt(total);
		TransitionInterface kind = null;
		for (int i = 0; i < kinds.size(); i++) {
			kind = (TransitionInterface)kinds.elementAt(i);
			int weight = Math.max(0, kind.randomWeight());
			if (pick < weight) {
				// The remainder picks the variant: weight is the number of variants.
				final TransitionInterface transition = kind.getTransition(site, owner);
				transition.setSubTransition(pick);
				transition.setTime(transitionTime);
				transition.addDoneListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (current == transition) {
							current = null;
							notifyDoneListeners();
						}
					}
				});
				current = transition;
				transition.run(pane, image1, image2);
				return;
			}
			pick -= weight;
		}
	}

	/**
	 * Does nothing because the random transition doesn't have a sub-transition.
	 */
	public void setSubTransition(int transition) {}

	/**
	 * Stops the transition being played, which tells the done listeners.
	 */
	public void stop() {
		if (current != null)
			current.stop();
	}

	public void writeObject(RandomAccessOutputStream out)
		throws IOException, MyException {

		Session.log(10, true, true, "  Enter RandomTransition.writeObject");
		// A "rand" frame holding the int frame "time".
		OutputFrame wipeFrame = new OutputFrame(out, key());
		OutputFrame workFrame = new OutputFrame(out, "time");
		out.writeInt(transitionTime);
		workFrame.close();
		wipeFrame.close();
		Session.log(10, true, true, "  Exit RandomTransition.writeObject");
	}

}
