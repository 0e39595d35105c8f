/*
 * Reads each public constant of LocalizationKeys by reflection and uses it as a key. Checks that
 * Local gives every key a nonempty text, fills placeholders from its arguments in order, and lists
 * the bundle's single language.
 */
package localization;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;

/**
 * The localization.mb bundle read through Local.
 */
public class LocalTest {

	@Test
	public void everyKeyHasAText() throws Exception {
		Field[] keys = LocalizationKeys.class.getFields();
		// getFields sees only public fields, so without this lower bound a class whose constants
		// were not public would pass with an empty loop.
		assertTrue(keys.length > 1000);
		for (int i = 0; i < keys.length; i++) {
			String key = (String) keys[i].get(null);
			assertTrue(key, Local.get(key).length() > 0);
			if (key.startsWith("menuAcc"))
				assertTrue(key, Local.getCh(key) != ' ');
		}
	}

	@Test
	public void placeholdersAreReplacedInOrder() {
		assertEquals("The trial period ends in 12 days.", Local.get("dlgTrialDaysMsg", "12"));
		String s = Local.get("dlgNameMsg", "Alpha", "Beta");
		// Any wording passes, as long as Alpha comes before Beta and no '#' is left in the text.
		assertTrue(s, s.indexOf("Alpha") >= 0 && s.indexOf("Beta") > s.indexOf("Alpha") && s.indexOf('#') < 0);
	}

	@Test
	public void theBundlesLanguageIsListed() {
		Vector languages = Local.getLanguages();
		assertEquals(1, languages.size());
		assertEquals("en", ((Local.Language) languages.elementAt(0)).language);
	}
}
