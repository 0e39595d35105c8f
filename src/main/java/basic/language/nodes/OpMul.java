/*
 * Multiplies two operand nodes in the type chosen once by getBaseType. The product goes into the
 * value field matching that type, and validValues marks that field as holding the result.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Multiplies the first value by the second.
 */

public class OpMul extends OpBinop {


    public OpMul (Node n1, Node n2) {
	op1 = n1;
	op2 = n2;
    }

    protected void getReady (Environment e) throws RuntimeException, CompilerException {
	if (baseType == 0)
	    getBaseType (e);
	switch (baseType) {
	case TYPE_UNSIGNEDBYTE:
	case TYPE_INTEGER:
	    // Java int arithmetic wraps on overflow, so 65536 * 65536 gives 0 here.
	    iVal = op1.getIVal (e)*op2.getIVal (e);
	    break;
	case TYPE_LONG:
	    lVal = op1.getLVal (e)*op2.getLVal (e);
	    break;
	case TYPE_SINGLE:
	    fVal = op1.getFVal (e)*op2.getFVal (e);
	    break;
	case TYPE_DOUBLE:
	    dVal = op1.getDVal (e)*op2.getDVal (e);
	    break;
	default:
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	}
	validValues = baseType;
    }
}
