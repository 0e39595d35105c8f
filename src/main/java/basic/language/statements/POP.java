package basic.language.statements;

import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * POP
 */
public class POP extends Statement {
	/**
	 * run
	 * 
	 * @param e Environment
	 * @return Statement
	 * @exception RuntimeException
	 */
	public Statement run(Environment e) throws RuntimeException {
		try {
			e.setLabel(label);
			// Discards the latest gosub return point without jumping and then continues with the
			// next statement.
			e.gosubPop();
			return (Statement) nextElement();
		} catch (RuntimeException re) {
			return e.onerr(re, this);
		}
	}
	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString() {
		return labelToString() + "POP";
	}
}
