/*
 * Holds a named variable's current value and type. The type stays 0 until first use, when getReady
 * derives it from the name through Type.typeFromName, or until setType assigns one; initialize
 * then zeroes the value field for that type. Each typed setter first triggers this lazy typing,
 * then rejects a value of a different kind, and records the valid field in validValues.
 */
package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Method;
import basic.language.RuntimeException;
import basic.language.Subroutine;
import basic.language.Type;

/**
 * Defines a variable on the heap that can be read and written to by
 * the user program.
 */

public class Variable extends LValue implements NamedNode {

    protected String name;


    /**
     * Creates a variable with no value; its type is taken from the
     * name when it is first used.
     */
    public Variable (String name) {
	super ();
	this.name = name;
	// Zero marks the variable as untyped; getReady tests for it.
	baseType = 0;
	validValues = 0;
    }
    public void call (Environment e, BASICObject thisObject) throws RuntimeException, CompilerException {
    }
    public String getName(Environment e) {
	return nameOf();
    }
    protected void getReady (Environment e) {
	// Runs only once: after initialization baseType is nonzero, so later reads and writes keep the
	// stored value.
	if (baseType == 0)
	    initialize (Type.typeFromName (name));
    }
    /**
     * Resets the value for the given type to zero or null, discarding whatever was stored. Types
     * not listed, such as TYPE_POINTER, only set baseType and validValues.
     */
    protected void initialize (int type) {
	baseType = type;
	validValues = baseType;
	switch (baseType) {
	case TYPE_UNSIGNEDBYTE:
	case TYPE_INTEGER:
	    iVal = 0;
	    break;
	case TYPE_LONG:
	    lVal = 0;
	    break;
	case TYPE_SINGLE:
	    fVal = (float)0.0;
	    break;
	case TYPE_DOUBLE:
	    dVal = 0.0;
	    break;
	case TYPE_STRING:
	    sVal = null;
	    break;
	case TYPE_OBJECT:
	    oVal = null;
	    break;
	case TYPE_SUBROUTINE:
	    subVal = null;
	    break;
	}
    }
    public String nameOf () {
	return name;
    }
    public void setDVal (Environment e, double value) throws RuntimeException {
	getReady (e);
	if (baseType == TYPE_DOUBLE)
	    validValues = TYPE_DOUBLE;
	else
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	dVal = value;
    }
    public void setFVal (Environment e, float value) throws RuntimeException {
	getReady (e);
	if (baseType == TYPE_SINGLE)
	    validValues = TYPE_SINGLE;
	else
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	fVal = value;
    }
    public void setIVal (Environment e, int value) throws RuntimeException {
	getReady (e);
	if ((baseType == TYPE_INTEGER) || (baseType == TYPE_UNSIGNEDBYTE))
	    if (baseType == TYPE_UNSIGNEDBYTE)
		validValues = (TYPE_INTEGER | TYPE_UNSIGNEDBYTE);
	    else
		validValues = TYPE_INTEGER;
	else
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	// An unsigned byte keeps only the low 8 bits, so 300 stores 44 and -1 stores 255.
	if (baseType == TYPE_UNSIGNEDBYTE)
	    iVal = value & 0xff;
	else
	    iVal = value;
    }
    public void setLVal (Environment e, long value) throws RuntimeException {
	getReady (e);
	if (baseType == TYPE_LONG)
	    validValues = TYPE_LONG;
	else
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	lVal = value;
    }
    public void setMethod (Environment e, Method method)  throws RuntimeException  {
    }
    public void setOVal (Environment e, BASICObject value) throws RuntimeException {
	getReady (e);
	// The variable is retyped to TYPE_OBJECT before the check. An object can therefore be stored
	// in any variable, replacing its earlier type.
	baseType = TYPE_OBJECT;
	if (baseType == TYPE_OBJECT)
	    validValues = TYPE_OBJECT;
	else
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	oVal = value;
    }
    public void setPVal (Environment e, LValue value) throws RuntimeException {
	getReady (e);
	if (baseType == TYPE_POINTER)
	    validValues = TYPE_POINTER;
	else
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	pVal = value;
    }
    public void setSVal (Environment e, String value) throws RuntimeException {
	getReady (e);
	if (baseType == TYPE_STRING)
	    validValues = TYPE_STRING;
	else
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	sVal = value;
    }
    public void setSubVal (Environment e, Subroutine value) throws RuntimeException {
	getReady (e);
	// As in setOVal, any variable becomes a subroutine variable when one is assigned.
	baseType = TYPE_SUBROUTINE;
	if (baseType == TYPE_SUBROUTINE)
	    validValues = TYPE_SUBROUTINE;
	else
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	subVal = value;
    }
    public void setType (Type type) {
        // Setting a type also clears the current value, since initialize resets it.
        initialize (type.kind);
	typeClass = type.typeClass;
    }
    public String toString () {
	return nameOf ();
    }
    public int typeOf (Environment e) throws RuntimeException {
	// Reading the type triggers lazy typing, so an unused variable still reports the type derived
	// from its name.
	getReady (e);
	return baseType;
    }
}
