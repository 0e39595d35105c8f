package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * The function <code>SPC(<i>n</i>)</code> is used in the 
 * <code>PRINT</code> statement to allow an output field to consist of 
 * <i>n</i> blanks. This function is similar to the <code>TAB</code> 
 * function, but it always inserts a fixed number of spaces.
 */
public class FnSPC extends Node {
	/**
	 * Package-private, unlike the operand field of FnTAB.
	 */
	Node op1;
/**
 * Build the node and its children.
 * @param	operand		the number of spaces to insert in the output stream
 */
public FnSPC (Node operand)  {
	op1 = operand;
}
/**
 * Clear all internal links in the node.
 */
public void clear() {
	super.clear();
	// The operand subtree is cleared too, so its links are dropped along with this node's.
	op1.clear();
}
/**
 * The SPC(<i>n</i>) function is allowed as an output field in statements 
 * <code>PRINT</code> and <code>PRINT USING</code>. It indicates that 
 * <i>n</i> spaces must be printed.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if evaluation errors occur
 */
protected void getBaseType (Environment e)
	throws RuntimeException {
	// The type is fixed at string whatever the operand type, so nothing is read from the
	// environment.
	baseType = TYPE_STRING;
}
/**
 * The SPC(<i>n</i>) function is allowed as an output field in statements 
 * <code>PRINT</code> and <code>PRINT USING</code>. It indicates that 
 * <i>n</i> spaces must be printed.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
protected void getReady (Environment e) 
	throws RuntimeException, CompilerException
{
	// A zero or negative count gives an empty string, since the loop body never runs; for example
	// SPC(-3) prints nothing.
	int n = op1.getIVal(e);
	// Reset first so that the spaces are not appended to the text of an earlier evaluation.
	sVal = "";
	for (int i = 0; i < n; i++)
		sVal += " ";
	// The result is always a string, so both fields are set to TYPE_STRING whatever type the count
	// expression had.
	validValues = TYPE_STRING;
	baseType = TYPE_STRING;
}
/**
 * The SPC(<i>n</i>) function is allowed as an output field in statements 
 * <code>PRINT</code> and <code>PRINT USING</code>. It indicates that 
 * <i>n</i> spaces must be printed. It always returns a string type.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if evaluation errors occur
 */
public int typeOf (Environment e) throws RuntimeException {
	// Constant, so the type is known without evaluating the count.
	return TYPE_STRING;
}
}
