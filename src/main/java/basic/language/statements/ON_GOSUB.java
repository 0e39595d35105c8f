package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * ON_GOSUB
 */
public class ON_GOSUB extends ON {
	/**
	 * ON_GOSUB
	 * 
	 * @param exp Node
	 */
	public ON_GOSUB(Node exp) {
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
			// The return point is pushed only when the index selects a label; an out-of-range
			// value falls through without touching the gosub stack.
			Statement next = (Statement) nextElement();
			Statement dest = getDestination(e);
			if (dest != next) {
				e.gosubPush(next);
			}
			return dest;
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
		return labelToString() + "ON GOSUB";
	}
}
