package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Label;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

import java.util.Vector;

/**
 * ON
 */
public abstract class ON extends Statement {
	protected Node dExp;
	private Vector labels = new Vector();

	public void addDestinationLabel(Label l) {
		labels.addElement(l);
	}
	protected Statement getDestination(Environment e) throws RuntimeException, CompilerException {
		try {
			// The expression is 1-based. Zero, a negative value or one past the label count
			// continues with the next statement. A listed label that cannot be found gives
			// missingLabel.
			Statement s = e.findLabel((Label) labels.elementAt(dExp.getIVal(e) - 1));
			if (s == null) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.missingLabel);
			return s;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return (Statement) nextElement();
		}
	}
	public String toString() {
		return labelToString() + "ON";
	}
}
