/*
 * Callback receiving a change type, position and word when a word changes.
 */
package spell;

public interface SpellingWordChangeListener {
	void wordChanged(int type, int postion, String word);
	}
