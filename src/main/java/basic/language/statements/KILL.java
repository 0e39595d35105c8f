package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * KILL
 */
public class KILL extends Statement {
	private Node nameExpression;

	/**
	 * KILL
	 * 
	 * @param _nameExpression Node
	 */
	public KILL(Node _nameExpression) {
		nameExpression = _nameExpression;
	}

	/**
	 * clear
	 */
	public void clear() {
		nameExpression.clear();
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
		// Errors from evaluating the name or deleting go to e.onerr, and the statement it returns
		// runs next.
		try {
			e.setLabel(label);
			String name = nameExpression.getSVal(e);
			e.kill(name);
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
		return labelToString() + "KILL";
	}
}
