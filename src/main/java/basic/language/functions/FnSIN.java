package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * The <code>SIN</code> function calculates the sine of its argument.
 * The result is of the same data type as the operand of the function: real 
 * or double precision real.
 */
public class FnSIN extends FnReal {
/**
 * Build the node.
 * @param	operand	the operand of the function
 */
public FnSIN (Node operand) {
	super();
	op = operand;
}
/**
 * Calculate the sine of the operand of this node.
 * @param	e			the environment on which to evaluate the expression
 * @exception	RuntimeException	thrown if an evaluation error occurs
 * @exception	CompilerException	thrown if an evaluation error occurs
 */
protected void getReady (Environment e) 
	throws RuntimeException, CompilerException
{
	// A base type of zero means it has not been resolved yet, so it is taken from the operand
	// before the branch on single or double precision.
	if (baseType == 0)
		getBaseType(e);
	switch (baseType) {
		case TYPE_SINGLE:
			// Math.sin works in double, so the result is narrowed back to float and a single
			// precision operand keeps a single precision result.
			fVal = (float)Math.sin(op.getFVal(e));
			break;
		case TYPE_DOUBLE:
			dVal = Math.sin(op.getDVal(e));
			break;
		default:
			// Only TYPE_SINGLE and TYPE_DOUBLE are handled; any other operand type, such as a
			// string, is an error and is not converted.
			throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
	}
	// Records which cached value field now holds the result.
	validValues = baseType;
}
}
