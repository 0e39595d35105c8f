/*
 * Negates its single operand in the type that OpUnop.getBaseType chose once. The result is written
 * to the field matching that type.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Negates a value.
 */

public class OpNegate extends OpUnop {


    public OpNegate (Node n1) {
	op = n1;
    }

    protected void getReady (Environment e) throws RuntimeException, CompilerException {
	if (baseType == 0)
	    getBaseType (e);
	switch (baseType) {
	case TYPE_UNSIGNEDBYTE:
	case TYPE_INTEGER:
	    // Negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE.
	    iVal = -op.getIVal (e);
	    break;
	case TYPE_LONG:
	    lVal = -op.getLVal (e);
	    break;
	case TYPE_SINGLE:
	    fVal = -op.getFVal (e);
	    break;
	case TYPE_DOUBLE:
	    dVal = -op.getDVal (e);
	    break;
	default:
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	}
	validValues = baseType;
    }
}
