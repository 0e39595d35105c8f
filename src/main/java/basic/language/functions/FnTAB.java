package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * The function <code>TAB(<i>n</i>)</code> is used in the 
 * <code>PRINT</code> statement to move the output to column <i>n</i> by
 * inserting blanks. This function is similar to the <code>SPC</code> 
 * function, but the number of spaces depends on the current output column.
 */
public class FnTAB extends Node {
	/**
	 * channel stays null when no channel was given.
	 */
	private Node op1, channel;
/**
 * Build the node and its children.
 * @param	channel		the output channel number or <code>null</code> to print on screen
 * @param	operand		the column to move the output to
 */
public FnTAB (Node channel, Node operand)  {
	// A null channel means output goes to the screen.
	this.channel = channel;
	op1 = operand;
}
/**
 * Clear all internal links in the node.
 */
public void clear() {
	super.clear();
	// Both the column expression and any channel expression are cleared here.
	op1.clear();
	if (channel != null)
		channel.clear();
}
/**
 * The TAB(<i>n</i>) function is allowed as an output field in statements 
 * <code>PRINT</code> and <code>PRINT USING</code>. It indicates that spaces
 * must be printed until the output column reaches position <i>n</i>.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if evaluation errors occur
 */
protected void getBaseType (Environment e)
	throws RuntimeException {
	// The type is fixed at string whatever the operand type.
	baseType = TYPE_STRING;
}
/**
 * The TAB(<i>n</i>) function is allowed as an output field in statements 
 * <code>PRINT</code> and <code>PRINT USING</code>. It indicates that spaces
 * must be printed until the output column reaches position <i>n</i>.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
protected void getReady (Environment e) 
	throws RuntimeException, CompilerException {
	// -1 is passed on when no channel expression was given, the case documented as printing on
	// screen.
	int chan = -1;
	if (channel != null)
		chan = channel.getIVal(e);
	// The number of blanks comes from the environment, which tracks the current output column for
	// the channel; this node does no column arithmetic of its own. A zero or negative count gives
	// an empty string.
	int n = e.tabCount(chan, op1.getIVal(e));
	// Reset first so that the blanks are not appended to the text of an earlier evaluation.
	sVal = "";
	for (int i = 0; i < n; i++)
		sVal += " ";
	// The result is always a string, whatever type the column expression had.
	validValues = TYPE_STRING;
	baseType = TYPE_STRING;
}
/**
 * The TAB(<i>n</i>) function is allowed as an output field in statements 
 * <code>PRINT</code> and <code>PRINT USING</code>. It indicates that spaces
 * must be printed until the output column reaches position <i>n</i>.
 * It always returns a string type.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if evaluation errors occur
 */
public int typeOf (Environment e) throws RuntimeException {
	return TYPE_STRING;
}
}
