package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * REPRESENTATION OF A OpAnd OBJECT IN THE PARSE TREE
 *
 */
public class OpAnd extends OpBinop {
	/** Allocate the object and set the operands
	 *
	 * @param o1  Operand 1 for this node
	 * @param o2  Operand 2 for this node
	 *
	 */
	public OpAnd(Node o1, Node o2) {
		op1 = o1;
		op2 = o2;
	}
	/* (non-Javadoc)
	 * @see basic.language.nodes.OpBinop#getBaseType(basic.language.Environment)
	 */
	protected void getBaseType(Environment caller) throws RuntimeException {
		// The result is always TYPE_INTEGER, so typeOf never inspects the operands.
		baseType = TYPE_INTEGER;
	}

	/** Evaluate the logical AND of the operands.
	 *
	 * @param caller          the environment use to resolve the value of this expression
	 */
	protected void getReady(Environment caller) throws RuntimeException, CompilerException {
		// && skips op2 when op1 is false, so op2's side effects and type errors occur only when
		// op1 is true. The result is 1 or 0.
		if (op1.getBVal(caller) == true && op2.getBVal(caller) == true) iVal =  1;
		else iVal = 0;
		baseType   = TYPE_INTEGER;
		validValues = TYPE_INTEGER;
	}
}
