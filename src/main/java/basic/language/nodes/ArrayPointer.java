package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Subroutine;
import basic.language.Type;

/**
 * A <code>ArrayPointer</code> defines a pointer to the whole array,
 * rather than to its elements.
 */

public class ArrayPointer extends LValue {

	/**
	 * The declaration is kept, not an element, so every access goes through the whole array.
	 */
	private ArrayDeclaration array; 	// the declaration of the array

/**
 * Build the node.
 * @param	array	the declaration of the array to point at
 */
public ArrayPointer (ArrayDeclaration array)  {
	this.array = array;
}
/**
 * Clears the link inside the node pointing to its symbol table entry.
 */
public void clear() {
	super.clear();
	// Clearing the pointer also clears the array it points at, through the declaration.
	array.clear();
}
/**
 * Obtains the array that this node points at.
 * @return	the array that this node points at
 */
public ArrayDeclaration getArray () {
	// Callers reach the array through this method; no element value is ever cached in the node.
	return array;
}
/**
 * The base type of an array pointer is the base type
 * of its array.
 * @return	the base type of the pointer, taken from the type
 * of its array
 */
public int getBaseType() {
	// The element type of the array, while typeOf reports the pointer type Type.t_array.
	return array.typeOf();
}
/**
 * Array pointers are always ready to be used.
 * @param	e			the environment on which to evaluate this expression
 */
protected void getReady (Environment e) {
}
/**
 * Resolves this pointer and sets the value provided that it
 * is allowed. In this case, it raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to store
 * @exception	RuntimeException	thrown always
 */
public void setDVal (Environment e, double newValue) 
	throws RuntimeException {
	// Every setter here fails with the same error code invalidType, setPVal included, unlike
	// ArrayNode whose setPVal uses noArrayOfPointer.
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
}
/**
 * Resolves this pointer and sets the value provided that it
 * is allowed. In this case, it raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to store
 * @exception	RuntimeException	thrown always
 */
public void setFVal (Environment e, float newValue) 
	throws RuntimeException {
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
}
/**
 * Resolves this pointer and sets the value provided that it
 * is allowed. In this case, it raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to store
 * @exception	RuntimeException	thrown always
 */
public void setIVal (Environment e, int newValue) 
	throws RuntimeException {
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
}
/**
 * Resolves this pointer and sets the value provided that it
 * is allowed. In this case, it raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to store
 * @exception	RuntimeException	thrown always
 */
public void setLVal (Environment e, long newValue) 
	throws RuntimeException {
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
}
/**
 * Resolves this pointer and sets the value provided that it
 * is allowed. In this case, it raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to store
 * @exception	RuntimeException	thrown always
 */
public void setOVal (Environment e, BASICObject newValue) 
	throws RuntimeException {
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
}
/**
 * Resolves this pointer and sets the value provided that it
 * is allowed. In this case, it raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newPointer	the value to store
 * @exception	RuntimeException	thrown always
 */
public void setPVal (Environment e, LValue newPointer) 
	throws RuntimeException {
	// Even assigning another pointer is rejected.
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
}
/**
 * Resolves this pointer and sets the value provided that it
 * is allowed. In this case, it raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to store
 * @exception	RuntimeException	thrown always
 */
public void setSVal (Environment e, String newValue) 
	throws RuntimeException {
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
}
/**
 * Resolves this pointer and sets the value provided that it
 * is allowed. In this case, it raises an exception.
 * @param	e			the environment on which to evaluate this expression
 * @param	newValue	the value to store
 * @exception	RuntimeException	thrown always
 */
public void setSubVal (Environment e, Subroutine newValue) 
	throws RuntimeException {
	throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
}
/** 
 * Resolves the type of this pointer. In this case, it is always
 * the array pointer type.
 * @param	e			the environment on which to evaluate this expression
 * @return	the value of variable type for the node
 */
public int typeOf (Environment e) {
	// Constant whatever the element type; getBaseType gives the element type instead.
	return Type.t_array;
}
}
