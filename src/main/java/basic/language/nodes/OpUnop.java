/*
 * Base for one-operand nodes. It holds the operand, clears it together with this node, and derives
 * the result type from the operand once, caching it in baseType.
 */
package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * Base for all of the unary operations.
 */

public abstract class OpUnop extends Node {

    public Node op;


    public OpUnop () {
	super ();
    }
    public void clear () {
	super.clear ();
	// The null check lets clear run on a node whose operand was never set.
	if (op != null)
	    op.clear ();
    }
    protected void getBaseType (Environment e) throws RuntimeException, CompilerException {
	// Unsigned bytes widen to integer; strings, objects and other types throw invalidType.
	switch (op.typeOf (e)) {
	case TYPE_UNSIGNEDBYTE:
	case TYPE_INTEGER:
	    baseType = TYPE_INTEGER;
	    break;
	case TYPE_LONG:
	    baseType = TYPE_LONG;
	    break;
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
    }
    public int typeOf (Environment e) throws RuntimeException, CompilerException {
	if (baseType == 0)
	    getBaseType (e);
	return baseType;
    }
}
