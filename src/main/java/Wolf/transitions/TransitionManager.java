package Wolf.transitions;

import java.util.Vector;

	/** This class provides the static list of transition editors.
	 *
	 */

public abstract class TransitionManager {

	/**
	 * Callers all receive this same instance. The order is the order of the transition combo box.
	 */
	protected static Vector transitions = new Vector();
	private static boolean initialized = false;

	/** This static method returns a vector of the editor classes, filling it on first use.
	 */
	public static Vector getTransitions() {
		if (! initialized)
			initialize();
		return transitions;
	}

	/** This method fills the transition list vector with one editor of each kind.
	 */
	private static void initialize() {
		initialized = true;
		// The order of addition fixes the order of the combo box; each editor is created once, on
		// first use.
		transitions.addElement(new BarsTransitionEditor());
		transitions.addElement(new BlendTransitionEditor());
		transitions.addElement(new BlindsTransitionEditor());
		transitions.addElement(new BoxTransitionEditor());
		transitions.addElement(new CheckerTransitionEditor());
		transitions.addElement(new CircleTransitionEditor());
		transitions.addElement(new DissolveTransitionEditor());
		transitions.addElement(new RandomTransitionEditor());
		transitions.addElement(new SplitTransitionEditor());
		transitions.addElement(new StripesTransitionEditor());
		transitions.addElement(new WipeTransitionEditor());
	}

}
