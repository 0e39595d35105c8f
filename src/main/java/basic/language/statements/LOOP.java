package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Sym;
import basic.language.Token;
import basic.language.nodes.Node;

/**
 * LOOP
 */
public class LOOP extends NotifyStatement {
	private Node condition;
	private Token kind;

	/**
	 * LOOP
	 * 
	 * @param _kind Token
	 * @param exp Node
	 */
	public LOOP(Token _kind, Node exp) {
		kind = _kind;
		condition = exp;
	}

	/**
	 * clear
	 */
	public void clear() {
		if (condition != null) condition.clear();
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
			// Without a kind, LOOP always jumps back. With kind Sym.WHILE it exits when the
			// condition is false. With any other kind it exits when the condition is true.
			if (kind != null) {
				if (kind.kind == Sym.WHILE) {
					if (!condition.getBVal(e)) return (Statement) nextElement();
				} else 	if (condition.getBVal(e))
					return (Statement) nextElement();
			}
			return followStatement;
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
		String line = labelToString() + "LOOP";
		if (kind != null) line += " " + condition;
		return line;
	}
}
