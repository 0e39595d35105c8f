package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * NAME
 */
public class NAME extends Statement {
	private Node oldName;
	private Node newName;

	/**
	 * NAME
	 * 
	 * @param _oldName Node
	 * @param _newName Node
	 */
	public NAME(Node _oldName, Node _newName) {
		oldName = _oldName;
		newName = _newName;
	}

	/**
	 * clear
	 */
	public void clear() {
		oldName.clear();
		newName.clear();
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
			// Both names are evaluated before e.name, so an evaluation error means e.name is never
			// called.
			String oldNameString = oldName.getSVal(e);
			String newNameString = newName.getSVal(e);
			e.name(oldNameString, newNameString);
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
		return labelToString() + "NAME";
	}
}
