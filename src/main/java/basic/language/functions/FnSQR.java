package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * The <code>SQR</code> function calculates the square root of its argument.
 * The result is of the same data type as the operand of the function: real 
 * or double precision real.
 */
public class FnSQR extends FnReal {
/**
 * Build the node.
 * @param	operand	the operand of the function
 */
public FnSQR (Node operand) {
	super();
	op = operand;
}
/**
 * Calculate the square root of the operand of this node.
 * @param	e			the environment on which to evaluate the expression
 * @exception	RuntimeException	thrown if an evaluation error occurs
 * @exception	CompilerException	thrown if an evaluation error occurs
 */
protected void getReady (Environment e) 
	throws RuntimeException, CompilerException 
{
	// A base type of zero means it has not been resolved yet, so it is taken from the operand
	// before the branch on precision.
	if (baseType == 0)
		getBaseType(e);
	switch (baseType) {
		case TYPE_SINGLE:
			// Math.sqrt returns NaN for a negative operand rather than throwing, so SQR(-4) yields
			// NaN and raises no runtime error.
			fVal = (float)Math.sqrt(op.getFVal(e));
			break;
		case TYPE_DOUBLE:
			dVal = Math.sqrt(op.getDVal(e));
			break;
		default:
			// Only TYPE_SINGLE and TYPE_DOUBLE are handled; any other operand type is an error and
			// is not converted.
			throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
	}
	// Records which cached value field now holds the result.
	validValues = baseType;
}
}
