package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The <code>STR$</code> function converts a number to a string.
 */
public class FnSTR extends OpUnop {
/**
 * Build the node.
 * @param	operand	the operand of the function
 */
public FnSTR (Node operand) {
	super();
	op = operand;
}
/**
 * The <code>STR$</code> function has a string result type.
 * @param	e			the environment on which to evaluate the expression
 * @exception	RuntimeException	thrown if an evaluation error occurs
 */
protected void getBaseType (Environment e)
	throws RuntimeException 
{
	baseType = TYPE_STRING;
}
/**
 * Convert the operand of the function to a string.
 * @param	e			the environment on which to evaluate the expression
 * @exception	RuntimeException	thrown if an evaluation error occurs
 * @exception	CompilerException	thrown if an evaluation error occurs
 */
protected void getReady (Environment e) 
	throws RuntimeException, CompilerException
{
	// The switch is on the operand's type rather than this node's, because the result is always a
	// string.
	switch (op.typeOf(e)) {
		// TYPE_UNSIGNEDBYTE and TYPE_INTEGER are both read through getIVal and printed as plain
		// integers.
		case TYPE_UNSIGNEDBYTE:
		case TYPE_INTEGER:
			sVal = Integer.toString(op.getIVal(e));
			break;
		case TYPE_LONG:
			sVal = Long.toString(op.getLVal(e));
			break;
		case TYPE_SINGLE:
			float f = op.getFVal(e);
			// Zero is special-cased so it prints as "0" instead of "0.0"; -0.0f also compares
			// equal here and prints "0".
			if (f == 0.0f) {
				sVal = "0";
				break;
			}
			// Magnitudes below 0.1 or from 1e8 upward use scientific form with six fraction
			// digits, e.g. 0.05 becomes "5.000000E-2". NumberFormat.getInstance uses the default
			// locale, so the decimal separator may differ from a dot.
			if (Math.abs(f) < 0.1f || Math.abs(f) >= 1.0e8f) {
				DecimalFormat fmt = (DecimalFormat)NumberFormat.getInstance();
				fmt.applyPattern("0.000000E0");
				sVal = fmt.format(f);
			} else
				sVal = Float.toString(f);
			break;
		case TYPE_DOUBLE:
			double d = op.getDVal(e);
			if (d == 0.0) {
				sVal = "0";
				break;
			}
			// Double precision switches to scientific form only from 1e13, and the exponent letter
			// E becomes D, e.g. 1.5e20 gives "1.5D20"; the # digits drop trailing zeros.
			if (Math.abs(d) < 0.1d || Math.abs(d) >= 1.0e13d) {
				DecimalFormat fmt = (DecimalFormat)NumberFormat.getInstance();
				fmt.applyPattern("0.#################E0");
 				sVal = fmt.format(d).replace('E', 'D');
			} else
				sVal = Double.toString(op.getDVal(e));
			break;
		default:
			// Any other operand type, for example a string, is an error.
			throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
	}
	validValues = TYPE_STRING;
	baseType = TYPE_STRING;
}
/**
 * The <code>STR$</code> function has a string result.
 * @param	e			the environment on which to evaluate the expression
 * @exception	RuntimeException	thrown if an evaluation error occurs
 */
public int typeOf (Environment e) throws RuntimeException {
	return TYPE_STRING;
}
}
