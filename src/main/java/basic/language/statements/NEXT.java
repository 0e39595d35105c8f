package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * NEXT
 */
public class NEXT extends Statement {
	private FOR forStatement;

	/**
	 * NEXT
	 * 
	 * @param _forStatement Statement
	 */
	public NEXT(Statement _forStatement) {
		// The cast means anything other than a FOR fails here, at construction, not at run time.
		forStatement = (FOR) _forStatement;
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
			// FOR.loop decides whether control returns to the loop body or continues past the
			// loop.
			return forStatement.loop(e);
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
		return labelToString() + "NEXT";
	}
}
