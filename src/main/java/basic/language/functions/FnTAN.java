package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * The <code>TAN</code> function calculates the tangent of its argument.
 * The result is of the same data type as the operand of the function: real 
 * or double precision real.
 */
public class FnTAN extends FnReal {
/**
 * Build the node.
 * @param	operand	the operand of the function
 */
public FnTAN (Node operand) {
	super();
	op = operand;
}
/**
 * Calculate the tangent of the operand of this node.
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
			// Narrowing to float turns results beyond the float range into infinity, which can
			// happen close to odd multiples of pi/2.
			fVal = (float)Math.tan(op.getFVal(e));
			break;
		case TYPE_DOUBLE:
			dVal = Math.tan(op.getDVal(e));
			break;
		default:
			// Only TYPE_SINGLE and TYPE_DOUBLE are handled; any other operand type is an error.
			throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
	}
	validValues = baseType;
}
}
