package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * <p>
 * Keeps the Strings for the DATA statement.
 * </p>
 */
public class DATA extends Statement {

	/**
	 * Iterator over the text of this DATA statement.
	 */
	StringCharacterIterator data;

	/**
	 * Create a DATA statement holding the given text.
	 * 
	 * @param data
	 */
	public DATA(String data) {
		// One iterator exists per statement, and getIterator() returns it itself, so its read
		// position is shared by every caller.
		this.data = new StringCharacterIterator(data);
		// Marks this statement as a DATA statement for code that walks the statement list.
		isThisAData = true;
	}

	/**
	 * Get the iterator currently on the data space
	 */
	public CharacterIterator getIterator() {
		return data;
	}

	/**
	 * DATA statements do nothing when run; execution moves on to the next
	 * statement.
	 */
	public Statement run(Environment e) throws RuntimeException, CompilerException {
		e.setLabel(label);
		return (Statement) nextElement();
	}

	/**
	 * Provide a toString() of this statement.
	 * 
	 * @return A String in the canonical form for representing this DATA
	 *         statement.
	 */
	public String toString() {
		return labelToString() + "DATA";
	}
}
