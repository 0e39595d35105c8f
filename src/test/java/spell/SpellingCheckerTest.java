package spell;

import static org.junit.Assert.*;

import Wolf.Gui;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Look-ups and suggestions in the shipped dictionary, media/dictionaries/Dict_en.bin, and the
 * checker's rules over a text.
 */
public class SpellingCheckerTest {
	static SpellingDictionary dictionary;

	@BeforeClass
	public static void openDictionary() throws Exception {
		// the dictionary is found under the program's code base
		Gui.startToMainWindow();
		dictionary = new SpellingDictionary("en", "");
	}

	static int lookUp(String word) throws Exception {
		return dictionary.hasWord(word.toCharArray(), word.length());
	}

	@Test
	public void wordsAreFoundWithTheirCase() throws Exception {
		assertEquals(SpellingDictionary.IN_DICTIONARY, lookUp("apple"));
		assertEquals(SpellingDictionary.IN_DICTIONARY, lookUp("spelling"));
		assertEquals(SpellingDictionary.NOT_IN_DICTIONARY, lookUp("aple"));
		// a proper noun only capitalised; a common word capitalised is found case converted
		assertEquals(SpellingDictionary.IN_DICTIONARY, lookUp("Paris"));
		assertEquals(SpellingDictionary.NOT_IN_DICTIONARY, lookUp("paris"));
		assertEquals(SpellingDictionary.CASECONVERTED, lookUp("Spelling"));
		// words of one and two letters come from their own lists
		assertEquals(SpellingDictionary.IN_DICTIONARY, lookUp("a"));
		assertEquals(SpellingDictionary.IN_DICTIONARY, lookUp("I"));
		assertEquals(SpellingDictionary.IN_DICTIONARY, lookUp("of"));
		assertEquals(SpellingDictionary.CASECONVERTED, lookUp("Of"));
		assertEquals(SpellingDictionary.NOT_IN_DICTIONARY, lookUp("qx"));
	}

	@Test
	public void aMisspellingIsOfferedTheRightWord() throws Exception {
		assertTrue(suggestions("aple").contains("apple"));
		assertTrue(suggestions("recieve").contains("receive"));
		// a capitalised misspelling gets capitalised suggestions
		assertTrue(suggestions("Aple").contains("Apple"));
	}

	static Vector suggestions(String word) throws Exception {
		SpellingSuggestion[] found = dictionary.getSuggestions(word.toCharArray(), word.length());
		assertNotNull(word, found);
		Vector words = new Vector();
		for (int i = 0; i < found.length; i++)
			words.addElement(found[i].getSuggestion());
		return words;
	}

	@Test
	public void theCheckerReportsEachKindOfProblem() throws Exception {
		SpellingChecker checker = new SpellingChecker("en", "");
		final Vector problems = new Vector();
		checker.addSpellingErrorListener(new SpellingErrorListener() {
			public boolean error(SpellingErrorEvent e) {
				problems.addElement(e.getMessage() + " " + e.getWord() + " " + e.getOffset());
				return true;
			}
		});
		checker.setText("I ate an aple in paris. the the end ,so.");
		checker.check();
		assertEquals("6 aple 9", problems.elementAt(0));
		assertEquals("6 paris 17", problems.elementAt(1));
		assertEquals("5 the 24", problems.elementAt(2));
		assertEquals("4 the 28", problems.elementAt(3));
		assertEquals("1  , 35", problems.elementAt(4));
		assertEquals(5, problems.size());

		// Ignore All and Add make a word pass
		checker.ignore("aple");
		checker.addWord("Zorblat");
		checker.setText("An aple for Zorblat.");
		assertFalse(checker.hasErrors());
	}

	@Test
	public void aSentenceEndingBeforeIHasItsSpace() throws Exception {
		SpellingChecker checker = new SpellingChecker("en", "");
		checker.setText("It is late. I am tired.");
		assertFalse(checker.hasErrors());
	}
}
