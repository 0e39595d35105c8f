package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * REPRESENTATION OF A OpAdd OBJECT IN THE PARSE TREE
 *
 */
public class OpAdd extends OpBinop {
	/** Allocate the object and set the operands
	 *
	 * @param o1 First operand to add
	 * @param o2 Second operand to add
	 */
	public OpAdd(Node o1, Node o2) {
		op1 = o1;
		op2 = o2;
	}
	/** Evaluate the sum of the operands.
	 *
	 * @param caller  the calling environment in which this node is evaluated
	 */
	protected void getReady(Environment caller) throws RuntimeException, CompilerException {
		// The result type is derived once from the operands and kept until clear resets baseType
		// to 0.
		if (baseType == 0) getBaseType(caller);
		switch (baseType) {
			// TYPE_UNSIGNEDBYTE and TYPE_INTEGER both add as int. Int and long sums wrap on
			// overflow as in Java, and no range error is raised.
			case TYPE_UNSIGNEDBYTE : iVal = op1.getIVal(caller) + op2.getIVal(caller); break;
			case TYPE_INTEGER : iVal = op1.getIVal(caller) + op2.getIVal(caller); break;
			case TYPE_LONG : lVal = op1.getLVal(caller) + op2.getLVal(caller); break;
			case TYPE_SINGLE : fVal = op1.getFVal(caller) + op2.getFVal(caller); break;
			case TYPE_DOUBLE: dVal = op1.getDVal(caller) + op2.getDVal(caller); break;
			// TYPE_STRING concatenates, and an unset operand string reads as empty.
			case TYPE_STRING: sVal = op1.getSVal(caller) + op2.getSVal(caller); break;
			default:
				throw new RuntimeException(caller.getReferenceObject(),
						caller.getStart(),
										   caller.getEnd(),
										   RuntimeException.invalidType);
		}
		// Marks only the field of the result type as current, dropping conversions cached from the
		// previous evaluation.
		validValues = baseType;
	}
}
