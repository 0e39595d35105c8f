/*
 * Computes exponentiation with Math.pow, in single or double precision depending on the operand
 * types. getBaseType chooses the result type once, and getReady reuses it on later evaluations
 * while baseType stays nonzero. validValues then marks which value field holds the result.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Raises the first value to the power of the second.  The result is always a
 * double or a float.
 */

public class OpExp extends OpBinop {


    public OpExp (Node n1, Node n2) {
	op1 = n1;
	op2 = n2;
    }

    /**
     * Always Float or Double
     */
    protected void getBaseType (Environment e) throws RuntimeException, CompilerException {
	// Any double operand makes the result double. Every other numeric pair gives single, even two
	// integers, so 2 ^ 3 yields fVal 8.0. Strings, objects and other types throw invalidType.
	switch (op1.typeOf (e)) {
	case TYPE_UNSIGNEDBYTE:
	case TYPE_INTEGER:
	case TYPE_LONG:
	case TYPE_SINGLE:
	    switch (op2.typeOf (e)) {
	    case TYPE_UNSIGNEDBYTE:
	    case TYPE_INTEGER:
	    case TYPE_LONG:
	    case TYPE_SINGLE:
		baseType = TYPE_SINGLE;
		break;
	    case TYPE_DOUBLE:
		baseType = TYPE_DOUBLE;
		break;
	    default:
		throw new RuntimeException (e.getReferenceObject (),
					    e.getStart (), e.getEnd (),
					    RuntimeException.invalidType);
	    }
	    break;
	case TYPE_DOUBLE:
	    switch (op2.typeOf (e)) {
	    case TYPE_UNSIGNEDBYTE:
	    case TYPE_INTEGER:
	    case TYPE_LONG:
	    case TYPE_SINGLE:
	    case TYPE_DOUBLE:
		baseType = TYPE_DOUBLE;
		break;
	    default:
		throw new RuntimeException (e.getReferenceObject (),
					    e.getStart (), e.getEnd (),
					    RuntimeException.invalidType);
	    }
	    break;
	default:
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	}
    }
    protected void getReady (Environment e) throws RuntimeException, CompilerException {
	if (baseType == 0)
	    getBaseType (e);
	switch (baseType) {
	case TYPE_SINGLE:
	    // Operands are read as float, widened for Math.pow, and the result is narrowed back to
	    // float.
	    fVal = (float)Math.pow ((double)op1.getFVal (e), (double)op2.getFVal (e));
	    break;
	case TYPE_DOUBLE:
	    dVal = Math.pow (op1.getDVal (e), op2.getDVal (e));
	    break;
	default:
	    throw new RuntimeException (e.getReferenceObject (),
					e.getStart (), e.getEnd (),
					RuntimeException.invalidType);
	}
	validValues = baseType;
    }
}
