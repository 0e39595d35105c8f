package basic.language.statements;

import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Jump
 */
public class Jump extends NotifyStatement {
	/**
	 * run
	 * 
	 * @param e Environment
	 * @return Statement
	 * @exception RuntimeException
	 */
	public Statement run(Environment e) throws RuntimeException {
		// Always transfers to the statement given through setFollowStatement, never to the next
		// element.
		e.setLabel(label);
		return followStatement;
	}
	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString() {
		return labelToString() + "Jump " + followStatement.countToString();
	}
}
