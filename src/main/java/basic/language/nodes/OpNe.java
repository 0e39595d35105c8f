/*
 * Evaluates an inequality test between two operands and stores 1 or 0 in iVal as an integer. The
 * operand type comes from getBaseType on the first evaluation and is cached in compareType, since
 * baseType is overwritten with TYPE_INTEGER at the end of each evaluation.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Does comparison based on the inequality.
 */

public class OpNe extends OpBinop {


    /**
     * Operand type used for the comparison, 0 until the first evaluation.
     */
    int compareType;

    public OpNe (Node n1, Node n2) {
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
	    result = op1.getIVal (e) != op2.getIVal (e);
	    break;
	case TYPE_LONG:
	    result = op1.getLVal (e) != op2.getLVal (e);
	    break;
	case TYPE_SINGLE:
	    result = op1.getFVal (e) != op2.getFVal (e);
	    break;
	case TYPE_DOUBLE:
	    result = op1.getDVal (e) != op2.getDVal (e);
	    break;
	case TYPE_STRING:
	    // Strings differ by content. Objects below differ by reference, so two distinct objects
	    // count as unequal.
	    result = !op1.getSVal(e).equals(op2.getSVal(e));
	    break;
	case TYPE_OBJECT:
	    result = op1.getOVal(e) != op2.getOVal(e);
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
