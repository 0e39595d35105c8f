/*
 * Logical NOT: yields integer 1 when the operand is false and 0 when it is true, so its type is
 * always integer.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Negates a boolean value.
 */

public class OpNot extends OpUnop {


    public OpNot (Node n1) {
	op = n1;
    }

    protected void getBaseType (Environment e) throws RuntimeException {
	baseType = TYPE_INTEGER;
    }

    protected void getReady (Environment e) throws RuntimeException, CompilerException {
	if (op.getBVal (e))
	    iVal = 0;
	else
	    iVal = 1;
	baseType = TYPE_INTEGER;
	validValues = TYPE_INTEGER;
    }
}
