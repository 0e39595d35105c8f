/*
 * Registers an error handler with e.onerrSet, then continues with the next statement. The label is
 * resolved on the first run and cached in destination. Later runs reuse it without calling
 * findLabel again. A label that cannot be found raises missingLabel.
 */
package basic.language.statements;

import basic.language.Environment;
import basic.language.Label;
import basic.language.RuntimeException;

/*
 * ONERR
 */
public class ONERR extends Statement {
	private Label label;
	private Statement destination = null;

	/**
	 * ONERR
	 * 
	 * @param l Label
	 */
	public ONERR(Label l) {
		label = l;
	}

	/**
	 * run
	 * 
	 * @param e Environment
	 * @return Statement
	 * @exception RuntimeException
	 */
	public Statement run(Environment e) throws RuntimeException {
		if (destination == null) {
			e.setLabel(label);
			destination = e.findLabel(label);
			if (destination == null) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.missingLabel);
		}
		e.onerrSet(destination);
		return (Statement) nextElement();
	}
	public String toString() {
		return labelToString() + "ONERR";
	}
}
