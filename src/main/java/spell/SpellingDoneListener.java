/*
 * Callback interface with a single no-argument done notification.
 */
package spell;

public interface SpellingDoneListener {
	public void done();
}
