/*
 * Exception that carries an integer error code instead of a message. toString maps each known code
 * to a localized string through Local.get, and any other code falls back to dlgSpellError0.
 */
package spell;

import localization.Local;
import localization.LocalizationKeys;

public class SpellingException
	extends Exception
	implements LocalizationKeys {

	private static final long serialVersionUID= 42;
	public static final int BAD_DICTIONARY_VERSION= 1;
	public static final int ERROR_LOADING_MAIN= 2;

	public static final int MISSING_MAIN= 3;
	public static final int CANT_SAVE_USER_DICTIONARY= 4;
	
	private int error;

	public SpellingException(int error) {
		super();

		this.error= error;
	}

	/**
	 * Returns the localized text in place of the default class-name form, since the exception is
	 * built without a message.
	 */
	public String toString() {
		String message= Local.get("dlgSpellError0");
		switch (error) {
			case BAD_DICTIONARY_VERSION :
				message= Local.get("dlgSpellError1");
				break;

			case ERROR_LOADING_MAIN :
				message= Local.get("dlgSpellError2");
				break;

			case MISSING_MAIN :
				message= Local.get("dlgSpellError3");
				break;
			
			case CANT_SAVE_USER_DICTIONARY:
				message= Local.get("dlgSpellError4");
				break;

		}
		return message;
	}
}
