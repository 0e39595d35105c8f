package basic.language.functions;

import Wolf.utils.Session;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/**
 * The <code>VAL</code> function converts a string to a number. The
 * result is always a FLOAT64.
 */
public class FnVAL extends OpUnop {
/**
 * Build the node.
 * @param	operand	the operand of the function
 */
public FnVAL (Node operand) {
	super();
	op = operand;
}
/**
 * The base type of a VAL node is 8-byte floating point number.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if an evaluation error occurs
 */
protected void getBaseType (Environment e)
	throws RuntimeException {
	baseType = TYPE_DOUBLE;
}
/**
 * Convert the operand of this node to a floating point quantity.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if an evaluation error occurs
 * @exception	CompilerException	thrown if an evaluation error occurs
 */
protected void getReady (Environment e) 
	throws RuntimeException, CompilerException {
	// The type is set here on every evaluation, so getBaseType need not have run first.
	baseType = TYPE_DOUBLE;
	validValues = baseType;
	try {
		// Double.valueOf trims surrounding blanks and accepts Java floating syntax such as "1e5",
		// "NaN" or "Infinity".
		dVal = Double.valueOf(op.getSVal(e)).doubleValue();
	} catch (NumberFormatException nf) {
		// Text that does not parse, e.g. "12abc" or an empty string, is logged and yields 0
		// instead of raising a runtime error.
		Session.logIgnoredException(nf);
		dVal = 0.0d;
	}
}
/**
 * The <code>VAL</code> function yields a DOUBLE result.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if an evaluation error occurs
 */
public int typeOf (Environment e)
	throws RuntimeException {
	return TYPE_DOUBLE;
}
}
