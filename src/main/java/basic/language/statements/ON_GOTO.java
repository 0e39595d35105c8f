package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * ON_GOTO
 */
public class ON_GOTO extends ON {
	/**
	 * ON_GOTO
	 * 
	 * @param exp Node
	 */
	public ON_GOTO(Node exp) {
		dExp = exp;
	}

	/**
	 * run
	 * 
	 * @param e Environment
	 * @return Statement
	 * @exception RuntimeException
	 * @exception CompilerException
	 */
	public Statement run(Environment e) throws RuntimeException, CompilerException {
		try {
			e.setLabel(label);
			// An out-of-range index falls through to the next statement. A missing label goes
			// through e.onerr as missingLabel.
			return getDestination(e);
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
		return labelToString() + "ON GOTO";
	}
}
