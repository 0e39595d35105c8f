package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * MKDIR
 */
public class MKDIR extends Statement {
	private Node nameExpression;

	/**
	 * MKDIR
	 * 
	 * @param _nameExpression Node
	 */
	public MKDIR(Node _nameExpression) {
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
		// Errors from evaluating the name or creating the directory go to e.onerr, and its result
		// runs next.
		try {
			e.setLabel(label);
			String name = nameExpression.getSVal(e);
			e.mkdir(name);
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
		return labelToString() + "MKDIR";
	}
}
