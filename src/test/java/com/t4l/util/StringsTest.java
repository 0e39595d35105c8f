package com.t4l.util;

import static org.junit.Assert.*;

import java.util.ListResourceBundle;
import java.util.Locale;
import org.junit.Test;

/**
 * Looks strings up through Strings.
 */
public class StringsTest {

	public static class Words extends ListResourceBundle {
		protected Object[][] getContents() {
			return new Object[][] { { "saved", "Saved ^1 of ^2" } };
		}
	}

	/** A bundle set by name stays in use when the locale changes. */
	@Test
	public void aNewLocaleKeepsTheBundle() {
		Strings s = new Strings();
		s.setResourceBundle("com.t4l.util.StringsTest$Words");
		s.setLocale(Locale.FRENCH);
		assertEquals("Saved 3 of 5", s.get("saved", "3", "5"));
	}
}
