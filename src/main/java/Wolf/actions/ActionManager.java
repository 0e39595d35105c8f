package Wolf.actions;

import java.util.Vector;

	/** This class provides the static list of action editors.
	 *
	 */

public abstract class ActionManager {

	/**
	 * Callers all receive this same instance, so a change made through getActions() is seen by
	 * every caller.
	 */
	protected static Vector actions = new Vector();
	private static boolean initialized = false;

	/** This static method returns a vector of the editor classes, filling it on first use.
	 */
	public static Vector getActions() {
		if (! initialized)
			initialize();
		return actions;
	}

	/** This method fills the action list vector with one editor of each kind.
	 */
	private static void initialize() {
		initialized = true;
		// The order of addition fixes the order of editors in the list; each editor is created
		// once, on first use.
		actions.addElement(new AnimationActionEditor());
		actions.addElement(new DownloadActionEditor());
		actions.addElement(new HideShowActionEditor());
		actions.addElement(new RunActionEditor());
		actions.addElement(new MovieActionEditor());
		actions.addElement(new SoundActionEditor());
		actions.addElement(new TimerActionEditor());
		actions.addElement(new QuitActionEditor());
		actions.addElement(new ScrollTextActionEditor());
		actions.addElement(new ScriptActionEditor());
		actions.addElement(new StopActionEditor());
		actions.addElement(new TransitionActionEditor());
	}

}
