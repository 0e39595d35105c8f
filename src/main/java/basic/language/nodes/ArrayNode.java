package basic.language.nodes;

import basic.language.BASICClass;
import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Subroutine;

/**
 * A <code>ArrayNode</code> defines a variable being a part
 * of an array, i.e. with an index appended. The variable will
 * be resolved to an array when the expression is evaluated.
 */
public class ArrayNode extends LValue {
	private ArrayDeclaration array;
	private int[] indexes;
	/**
	 * The subscript expressions; indexes holds their values from the most recent resolve and is
	 * overwritten on every access.
	 */
	protected NodeList subscripts;
/**
 * Build the node.
 * @param	array		the ArrayDeclaration of the array
 * to operate on
 * @param	subscripts	the subscripts used
 */
public ArrayNode (ArrayDeclaration array, NodeList subscripts)  {
	this.array = array;
	this.subscripts = subscripts;
}
/**
 * Clears the link inside the node.
 */
public void clear () {
	super.clear();
	// The call reaches the shared ArrayDeclaration, which resolves its array and clears it as
	// well.
	array.clear();
	subscripts.clear();
}
/**
 * Reads the array element selected by the subscripts. The base type
 * depends on the type of the array when the expression is evaluated.
 * @param	e			the environment on which to evaluate this expression
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
protected void getReady (Environment e) 
	throws RuntimeException, CompilerException {
	// Subscripts are evaluated again on every read, so they follow the current values of the index
	// expressions.
	index(e);
	// The element type is read from the array at run time, not fixed when the node is built.
	switch (array.typeOf()) {
		case TYPE_UNSIGNEDBYTE:
		case TYPE_INTEGER:
			// TYPE_UNSIGNEDBYTE and TYPE_INTEGER are both read through getIVal and reported as
			// TYPE_INTEGER.
			baseType = TYPE_INTEGER;
			validValues = baseType;
			iVal = array.getIVal(e, indexes);
			break;
		case TYPE_LONG:
			baseType = TYPE_LONG;
			validValues = baseType;
			lVal = array.getLVal(e, indexes);
			break;
		case TYPE_SINGLE:
			baseType = TYPE_SINGLE;
			validValues = baseType;
			fVal = array.getFVal(e, indexes);
			break;
		case TYPE_DOUBLE:
			baseType = TYPE_DOUBLE;
			validValues = baseType;
			dVal = array.getDVal(e, indexes);
			break;
		case TYPE_STRING:
			baseType = TYPE_STRING;
			validValues = baseType;
			sVal = array.getSVal(e, indexes);
			break;
		case TYPE_OBJECT:
			baseType = TYPE_OBJECT;
			validValues = baseType;
			oVal = array.getOVal(e, indexes);
			break;
		case TYPE_SUBROUTINE:
			baseType = TYPE_SUBROUTINE;
			validValues = baseType;
			subVal = array.getSubVal(e, indexes);
			break;
		default:
	}
}
private void index(Environment e) throws RuntimeException, CompilerException {
	// Turns each subscript expression into an int for the array lookup.
	indexes = subscripts.resolve(e);
}
/**
 * Obtains the class associated with the array elements 
 * @return	the array's BASICClass
 */
public BASICClass getBASICClass () {
	// Delegates to the declaration, which resolves the array if needed.
	return array.getBASICClass();
}
/**
 * Sets the value of the array element, provided the type matches.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to be stored
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
public void setDVal (Environment e, double newValue) 
	throws RuntimeException, CompilerException {
	// Each store evaluates the subscripts afresh; the array decides whether the value's type
	// matches the element type.
	index(e);
	array.setDVal(e, newValue, indexes);
}
/**
 * Sets the value of the array element, provided the type matches.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to be stored
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
public void setFVal (Environment e, float newValue) 
	throws RuntimeException, CompilerException {
	index(e);
	array.setFVal(e, newValue, indexes);
}
/**
 * Sets the value of the array element, provided the type matches.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to be stored
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
public void setIVal (Environment e, int newValue) 
	throws RuntimeException, CompilerException {
	index(e);
	array.setIVal(e, newValue, indexes);
}
/**
 * Sets the value of the array element, provided the type matches.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to be stored
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
public void setLVal (Environment e, long newValue) 
	throws RuntimeException, CompilerException {
	index(e);
	array.setLVal(e, newValue, indexes);
}
/**
 * Sets the value of the array element, provided the type matches.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to be stored
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
public void setOVal (Environment e, BASICObject newValue) 
	throws RuntimeException, CompilerException {
	index(e);
	array.setOVal(e, newValue, indexes);
}
/**
 * Pointers cannot be stored in array elements; this always raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newPointer	the value to be stored
 * @exception	RuntimeException	thrown always
 */
public void setPVal (Environment e, LValue newPointer) 
	throws RuntimeException {
	// The subscripts are not evaluated before the error is raised.
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.noArrayOfPointer);
}
/**
 * Sets the value of the array element, provided the type matches.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to be stored
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
public void setSVal (Environment e, String newValue) 
	throws RuntimeException, CompilerException {
	index(e);
	array.setSVal(e, newValue, indexes);
}
/**
 * Sets the value of the array element, provided the type matches.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to be stored
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
public void setSubVal (Environment e, Subroutine newValue) 
	throws RuntimeException, CompilerException {
	index(e);
	array.setSubVal(e, newValue, indexes);
}
/**
 * Detects the data type of the array's elements.
 * @param	e			the environment on which to evaluate this expression
 * @return	the type of the array elements
 * @exception	RuntimeException	thrown if evaluation errors occur
 * @exception	CompilerException	thrown if evaluation errors occur
 */
public int typeOf (Environment e) 
	throws RuntimeException, CompilerException {
	// Reports the element type without evaluating the subscripts.
	return array.typeOf();
}
}
