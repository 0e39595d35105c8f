/*
 * Evaluates a less-than test between two operands and stores 1 or 0 in iVal. The first evaluation
 * calls getBaseType and saves the operand type in compareType. Later evaluations reuse it even
 * though baseType was switched to TYPE_INTEGER.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Does comparison based on the less-than operator.
 */

public class OpLt extends OpBinop {

    /**
     * 0 until the operand type is first determined.
     */
    int compareType;

    public OpLt (Node n1, Node n2) {
	op1 = n1;
	op2 = n2;
    }

    protected void getReady (Environment e) throws RuntimeException, CompilerException {
	boolean result = false;
        if (compareType == 0) {
	    getBaseType (e);
	    compareType = baseType;
	}
	switch (compareType) {
	case TYPE_UNSIGNEDBYTE:
	case TYPE_INTEGER:
	    result = op1.getIVal (e) < op2.getIVal (e);
	    break;
	case TYPE_LONG:
	    result = op1.getLVal (e) < op2.getLVal (e);
	    break;
	case TYPE_SINGLE:
	    result = op1.getFVal (e) < op2.getFVal (e);
	    break;
	case TYPE_DOUBLE:
	    result = op1.getDVal (e) < op2.getDVal (e);
	    break;
	case TYPE_STRING:
	    // compareTo is negative when the first string sorts first, so "apple" < "banana".
	    result = op1.getSVal(e).compareTo(op2.getSVal(e)) < 0;
	    break;
	default:
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	}
	baseType = TYPE_INTEGER;
	validValues = TYPE_INTEGER;
	if (result)
	    iVal = 1;
	else
	    iVal = 0;
    }
    public int typeOf (Environment e) {
	baseType = TYPE_INTEGER;
	return baseType;
    }
}
