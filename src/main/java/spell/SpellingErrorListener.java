/*
 * Callback interface that receives a SpellingErrorEvent and returns a boolean.
 */
package spell;

public interface SpellingErrorListener {
	public boolean error(SpellingErrorEvent e);
}
