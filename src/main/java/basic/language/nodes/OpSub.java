/*
 * Subtracts the second operand from the first in the type chosen once by getBaseType. The
 * difference is stored in the matching value field, and validValues marks that field as holding
 * it.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Subtracts the second value from the first.
 */

public class OpSub extends OpBinop {


    public OpSub (Node n1, Node n2) {
	op1 = n1;
	op2 = n2;
    }

    protected void getReady (Environment e) throws RuntimeException, CompilerException {
	if (baseType == 0)
	    getBaseType (e);
	switch (baseType) {
	case TYPE_UNSIGNEDBYTE:
	case TYPE_INTEGER:
	    // Int subtraction wraps, so Integer.MIN_VALUE - 1 gives Integer.MAX_VALUE.
	    iVal = op1.getIVal (e)-op2.getIVal (e);
	    break;
	case TYPE_LONG:
	    lVal = op1.getLVal (e)-op2.getLVal (e);
	    break;
	case TYPE_SINGLE:
	    fVal = op1.getFVal (e)-op2.getFVal (e);
	    break;
	case TYPE_DOUBLE:
	    dVal = op1.getDVal (e)-op2.getDVal (e);
	    break;
	default:
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	}
	validValues = baseType;
    }
}
