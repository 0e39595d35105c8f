/*
 * Logical OR of two operands, yielding integer 1 or 0.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Returns an or of two values.
 */

public class OpOr extends OpBinop {


    public OpOr (Node n1, Node n2) {
	op1 = n1;
	op2 = n2;
    }

    protected void getBaseType (Environment e) throws RuntimeException {
	baseType = TYPE_INTEGER;
    }

    protected void getReady (Environment e) throws RuntimeException, CompilerException {
	// Java's || short-circuits, so op2 is not evaluated when op1 is true. Any side effects in op2,
	// such as a function call, are then skipped.
	if (op1.getBVal (e) || op2.getBVal (e))
	    iVal = 1;
	else
	    iVal = 0;
	baseType = TYPE_INTEGER;
	validValues = TYPE_INTEGER;
    }
}
