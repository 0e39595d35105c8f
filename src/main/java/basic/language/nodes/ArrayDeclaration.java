package basic.language.nodes;

import basic.language.BASICClass;
import basic.language.BASICObject;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Subroutine;
import basic.language.SymbolTable;
import basic.language.Type;

/**
 * ArrayDeclaration refers to an array by name. The array itself
 * is looked up in the symbol table when it is first needed, and
 * all element accesses are forwarded to it.
 */

public class ArrayDeclaration {
	/**
	 * Used as the lookup key in the symbol table.
	 */
	protected String name; 	// the name of this array declaration
	/**
	 * Type(0) is kept until setType is called; findReference passes it on to the array it finds.
	 */
	protected Type type = new Type(Type.t_none); // the type of this declaration
	protected SymbolTable symbolTable; // the symbol table where to look for the
									// array
	protected ArrayVariable array; // the array storing data
/**
 * Build the ArrayDeclaration.
 * @param	table 			the symbol table where to look for instances
 * @param	name			the name of the array
 */
public ArrayDeclaration (SymbolTable table, String name) {
	symbolTable = table;
	this.name = name;
	// The symbol table is not consulted here; the lookup waits until the array is first used.
	resetReference();
}
/**
 * Clear the array associated with this declaration.
 */
public void clear () {
	// Every accessor resolves the reference first, because array is null before the first lookup
	// and again after resetReference.
	findReference();
	array.clear();
}
/**
 * Defines the array associated with this declaration.
 * @param	subscripts		the size of each dimension of the array
 */
public void dimArray (int[] subscripts) {
	findReference();
	array.dimArray(subscripts);
}
/**
 * Forces a dump of the array associated with this declaration.
 */
public void dump() {
	findReference();
	array.dump();
}
/**
 * Resolves the reference to the symbol table entry for this
 * nodes.
 */
public void findReference () {
	if (array == null) {
		// The lookup runs only while nothing is cached, so later changes to the symbol table entry
		// are not seen until resetReference is called.
		array = symbolTable.getArrayDefinition(name, false, type);
		// The declaration's type is applied to the array it finds, whether or not that array had a
		// type before.
		array.setType(type);
	}
}
/**
 * Obtains the array associated with this declaration.
 * @return	the array associated with this declaration
 */
public ArrayVariable getArray () {
	// Resolves first, so the caller receives the cached array and not null.
	findReference();
	return array;
}
/**
 * Obtains the class associated with the array elements 
 * @return	the BASICClass for the array elements
 */
public BASICClass getBASICClass() {
	// The element class comes from the resolved array, not from this declaration.
	findReference();
	return array.getBASICClass();
}
/**
 * Reads the value of an array element, returned as a 64-bit float.
 * @param	env				the environment when evaluating
 * @param	subscripts		the subscripts of the element to retrieve
 * @return	the element retrieved
 * @exception	RuntimeException  thrown when the wrong array 
 * element is accessed
 */
public double getDVal (Environment env, int[] subscripts) 
	throws RuntimeException {
	findReference();
	return array.getDVal(env, subscripts);
}
/**
 * Reads the value of an array element, returned as a 32-bit float.
 * @param	env				the environment when evaluating
 * @param	subscripts		the subscripts of the element to retrieve
 * @return	the element retrieved
 * @exception	RuntimeException  thrown when the wrong array 
 * element is accessed
 */
public float getFVal (Environment env, int[] subscripts) 
	throws RuntimeException {
	findReference();
	return array.getFVal(env, subscripts);
}
/**
 * Reads the value of an array element, returned as a 16-bit integer.
 * @param	env				the environment when evaluating
 * @param	subscripts		the subscripts of the element to retrieve
 * @return	the element retrieved
 * @exception	RuntimeException  thrown when the wrong array 
 * element is accessed
 */
public int getIVal (Environment env, int[] subscripts) 
	throws RuntimeException {
	findReference();
	return array.getIVal(env, subscripts);
}
/**
 * Reads the value of an array element, returned as a 32-bit integer.
 * @param	env				the environment when evaluating
 * @param	subscripts		the subscripts of the element to retrieve
 * @return	the element retrieved
 * @exception	RuntimeException  thrown when the wrong array 
 * element is accessed
 */
public long getLVal (Environment env, int[] subscripts) 
	throws RuntimeException {
	findReference();
	return array.getLVal(env, subscripts);
}
/**
 * Reads the value of an array element, returned as a BASICObject.
 * @param	env				the environment when evaluating
 * @param	subscripts		the subscripts of the element to retrieve
 * @return	the element retrieved
 * @exception	RuntimeException  thrown when the wrong array 
 * element is accessed
 */
public BASICObject getOVal (Environment env, int[] subscripts) 
	throws RuntimeException {
	findReference();
	return array.getOVal(env, subscripts);
}
/**
 * Reads the value of an array element, returned as a string.
 * @param	env				the environment when evaluating
 * @param	subscripts		the subscripts of the element to retrieve
 * @return	the element retrieved
 * @exception	RuntimeException  thrown when the wrong array 
 * element is accessed
 */
public String getSVal (Environment env, int[] subscripts) 
	throws RuntimeException {
	findReference();
	return array.getSVal(env, subscripts);
}
/**
 * Reads the value of an array element, returned as a subroutine.
 * @param	env				the environment when evaluating
 * @param	subscripts		the subscripts of the element to retrieve
 * @return	the element retrieved
 * @exception	RuntimeException  thrown when the wrong array 
 * element is accessed
 */
public Subroutine getSubVal (Environment env, int[] subscripts) 
	throws RuntimeException {
	findReference();
	return array.getSubVal(env, subscripts);
}
/**
 * Obtain the name of the array associated with this declaration
 * @return	the name of the array
 */
public String nameOf () {
	return name;
}
/**
 * Reset the reference to the array associated with this declaration.
 */
public void resetReference () {
	// Makes the next access look the name up again in the symbol table.
	array = null;
}
/**
 * Stores a 64-bit float value in an array element.
 * @param	env				the environment when evaluating
 * @param	newvalue		the value to store as FLOAT64
 * @param	subscripts		the subscripts of the element to set
 * @exception	RuntimeException	thrown when the wrong array element
 * type is accessed
 */
public void setDVal (Environment env, double newvalue, int[] subscripts) 
	throws RuntimeException {
	findReference();
	array.setDVal(env, newvalue, subscripts);
}
/**
 * Stores a 32-bit float value in an array element.
 * @param	env				the environment when evaluating
 * @param	newvalue		the value to store as FLOAT32
 * @param	subscripts		the subscripts of the element to set
 * @exception	RuntimeException	thrown when the wrong array element
 * type is accessed
 */
public void setFVal (Environment env, float newvalue, int[] subscripts) 
	throws RuntimeException {
	findReference();
	array.setFVal(env, newvalue, subscripts);
}
/**
 * Stores a 16-bit integer value in an array element.
 * @param	env				the environment when evaluating
 * @param	newvalue		the value to store as INT16
 * @param	subscripts		the subscripts of the element to set
 * @exception	RuntimeException	thrown when the wrong array element
 * type is accessed
 */
public void setIVal (Environment env, int newvalue, int[] subscripts) 
	throws RuntimeException {
	findReference();
	array.setIVal(env, newvalue, subscripts);
}
/**
 * Stores a 32-bit integer value in an array element.
 * @param	env				the environment when evaluating
 * @param	newvalue		the value to store as INT32
 * @param	subscripts		the subscripts of the element to set
 * @exception	RuntimeException	thrown when the wrong array element
 * type is accessed
 */
public void setLVal (Environment env, long newvalue, int[] subscripts) 
	throws RuntimeException {
	findReference();
	array.setLVal(env, newvalue, subscripts);
}
/**
 * Stores a BASICObject in an array element.
 * @param	env				the environment when evaluating
 * @param	newvalue		the value to store as OBJECT
 * @param	subscripts		the subscripts of the element to set
 * @exception	RuntimeException	thrown when the wrong array element
 * type is accessed
 */
public void setOVal (Environment env, BASICObject newvalue, int[] subscripts) 
	throws RuntimeException {
	findReference();
	array.setOVal(env, newvalue, subscripts);
}
/**
 * Stores a string value in an array element.
 * @param	env				the environment when evaluating
 * @param	newvalue		the value to store as STRING
 * @param	subscripts		the subscripts of the element to set
 * @exception	RuntimeException	thrown when the wrong array element
 * type is accessed
 */
public void setSVal (Environment env, String newvalue, int[] subscripts) 
	throws RuntimeException {
	findReference();
	array.setSVal(env, newvalue, subscripts);
}
/**
 * Stores a subroutine in an array element.
 * @param	env				the environment when evaluating
 * @param	newvalue		the value to store as SUBROUTINE
 * @param	subscripts		the subscripts of the element to set
 * @exception	RuntimeException	thrown when the wrong array element
 * type is accessed
 */
public void setSubVal (Environment env, Subroutine newvalue, int[] subscripts) 
	throws RuntimeException {
	findReference();
	array.setSubVal(env, newvalue, subscripts);
}
/**
 * Defines the type of values used in the array associated
 * with this declaration.
 * @param	newtype		the type for the array elements
 */
public void setType (Type newtype) {	
	// Kept here so a later lookup can apply it, even if no array has been resolved yet.
	type = newtype;
	// If the array is not resolved yet, the type is only stored and is applied by the next
	// findReference.
	if (array != null)
		array.setType(newtype);
}
/**
 * Obtains the type of values used in the array associated
 * with this declaration.
 * @return	the type of the array elements
 */
public int typeOf () {	
	// Asking for the type resolves the reference, so it can trigger the symbol table lookup.
	findReference();
	return array.typeOf();
}
}
