package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * REPRESENTATION OF A OpDiv OBJECT IN THE PARSE TREE
 *
 */
public class OpDiv extends OpBinop {
	/** Allocate the node and set the operands
	 *
	 * @param o1 Operand 1 of the divide operation
	 * @param o2 Operand 2 of the divide operation
	 */
	public OpDiv(Node o1, Node o2) {
		op1 = o1;
		op2 = o2;
	}
	/* (non-Javadoc)
	 * @see basic.language.nodes.OpBinop#getBaseType(basic.language.Environment)
	 */
	protected void getBaseType(Environment caller) throws RuntimeException, CompilerException {
		// Division always yields a floating result: TYPE_SINGLE, or TYPE_DOUBLE when either operand
		// is TYPE_DOUBLE. For example, 7 / 2 gives 3.5, not 3.
		switch (op1.typeOf(caller)) {
			case TYPE_UNSIGNEDBYTE:
			case TYPE_INTEGER:
			case TYPE_SINGLE:
			// Each inner case returns or throws, so control never falls through into case
			// TYPE_DOUBLE.
			case TYPE_LONG: switch (op2.typeOf(caller)) {
											case TYPE_UNSIGNEDBYTE:
											case TYPE_INTEGER:
											case TYPE_SINGLE:
											case TYPE_LONG : baseType = TYPE_SINGLE;  return;
											case TYPE_DOUBLE: baseType = TYPE_DOUBLE; return;
											default: 
												throw new RuntimeException(caller.getReferenceObject(),
														caller.getStart(),
														caller.getEnd(),
														RuntimeException.invalidType);
										}
			case TYPE_DOUBLE:		switch (op2.typeOf(caller)) {
												case TYPE_INTEGER:
												case TYPE_UNSIGNEDBYTE:
												case TYPE_SINGLE:
												case TYPE_LONG :
												case TYPE_DOUBLE: baseType = TYPE_DOUBLE; return;
												default: 
													throw new RuntimeException(caller.getReferenceObject(),
															caller.getStart(),
															caller.getEnd(),
															RuntimeException.invalidType);
											}
			default:
				throw new RuntimeException(caller.getReferenceObject(),
						caller.getStart(),
										   caller.getEnd(),
										   RuntimeException.invalidType);
		}
	}
	/** Evaluate the quotient of the operands.
	 *
	 * @param caller          the environment use to resolve the value of this expression
	 */
	protected void getReady(Environment caller) throws RuntimeException, CompilerException {
		if (baseType == 0) getBaseType(caller);
		switch (baseType) {
			// Floating division by zero gives infinity or NaN, as in Java. No error is raised
			// here.
			case TYPE_SINGLE : fVal = op1.getFVal(caller) / op2.getFVal(caller); break;
			case TYPE_DOUBLE: dVal = op1.getDVal(caller) / op2.getDVal(caller); break;
			default:
				throw new RuntimeException(caller.getReferenceObject(),
						caller.getStart(),
										   caller.getEnd(),
										   RuntimeException.invalidType);
		}
		// Only the field of the result type is marked current.
		validValues = baseType;
	}
}
