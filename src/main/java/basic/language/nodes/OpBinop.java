package basic.language.nodes;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * REPRESENTATION OF A OpBinop OBJECT IN THE PARSE TREE
 *
 */
public abstract class OpBinop extends Node {
	/** binary operand 1 for this node */
	public  Node        op1;
	/** binary operand 2 for this node */
	public  Node        op2;

	/** Clear the node
	 */
	public void clear() {
		// Clears the whole subtree, so every operator in it re-derives its type and value.
		super.clear();
		op1.clear();
		op2.clear();
	}

	/** Recursively determine the base type of an expression node
	 */
	protected void getBaseType(Environment caller) throws RuntimeException, CompilerException {
		// Promotes the two operand types to a common result type.
		Node    node1;
		int type1 = op1.typeOf(caller);
		// Reference operands are followed until a non-reference type is found.
		if (type1 == TYPE_POINTER) {
			node1 = op1;
			while (type1 == TYPE_POINTER) {
				node1 = node1.getPVal(caller);
				type1 = node1.typeOf(caller);
			}
		}
		Node    node2;
		int type2 = op2.typeOf(caller);
		if (type2 == TYPE_POINTER) {
			node2 = op2;
			while (type2 == TYPE_POINTER) {
				node2 = node2.getPVal(caller);
				type2 = node2.typeOf(caller);
			}
		}
		// Numeric pairs take the wider code: TYPE_INTEGER with TYPE_LONG gives TYPE_LONG, TYPE_LONG
		// with TYPE_SINGLE gives TYPE_SINGLE, and anything with TYPE_DOUBLE gives TYPE_DOUBLE.
		// TYPE_UNSIGNEDBYTE and TYPE_INTEGER together give TYPE_INTEGER. TYPE_STRING and
		// TYPE_OBJECT combine only with themselves, and every other pairing raises invalidType.
		switch (type1) { 
			case TYPE_UNSIGNEDBYTE:
			case TYPE_INTEGER: {
												switch (type2) {
													case TYPE_UNSIGNEDBYTE:
													case TYPE_INTEGER: {
																						baseType = TYPE_INTEGER;
																						break;
																					}
													case TYPE_LONG :  baseType = TYPE_LONG;  break;
													case TYPE_SINGLE :  baseType = TYPE_SINGLE;  break;
													case TYPE_DOUBLE:  baseType = TYPE_DOUBLE; break;
													default: 
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																caller.getEnd(),
																RuntimeException.invalidType);
												}
											}
											break;
			case TYPE_LONG:		switch (type2) {
													case TYPE_UNSIGNEDBYTE:
													case TYPE_INTEGER:
													case TYPE_LONG : baseType = TYPE_LONG;  break;
													case TYPE_SINGLE : baseType = TYPE_SINGLE;  break;
													case TYPE_DOUBLE: baseType = TYPE_DOUBLE; break;
													default: 
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																caller.getEnd(),
																RuntimeException.invalidType);
												}
											break;
			case TYPE_SINGLE:		switch (type2) {
													case TYPE_INTEGER:
													case TYPE_UNSIGNEDBYTE:
													case TYPE_SINGLE:
													case TYPE_LONG : baseType = TYPE_SINGLE;  break;
													case TYPE_DOUBLE: baseType = TYPE_DOUBLE; break;
													default: 
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																caller.getEnd(),
																RuntimeException.invalidType);
												}
											break;
			case TYPE_DOUBLE:		switch (type2) {
													case TYPE_INTEGER:
													case TYPE_UNSIGNEDBYTE:
													case TYPE_SINGLE:
													case TYPE_LONG :
													case TYPE_DOUBLE: baseType = TYPE_DOUBLE; break;
													default: 
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																caller.getEnd(),
																RuntimeException.invalidType);
												}
											break;
			case TYPE_STRING: if (type2 == TYPE_STRING) baseType = TYPE_STRING;
											else
											throw new RuntimeException(caller.getReferenceObject(),
													caller.getStart(),
													caller.getEnd(),
													RuntimeException.invalidType);
										   break;
			case TYPE_OBJECT:  if (type2 == TYPE_OBJECT)  baseType = TYPE_OBJECT;
											else
											throw new RuntimeException(caller.getReferenceObject(),
													caller.getStart(),
													caller.getEnd(),
													RuntimeException.invalidType);
										    break;
			default: throw new RuntimeException(caller.getReferenceObject(),
										caller.getStart(),
						                caller.getEnd(),
						                RuntimeException.invalidType);
		}
	} 
	/** Obtain the base type of this node, determining it on first use
	 *
	 * @return base type of this node
	 */
	public int typeOf(Environment caller) throws RuntimeException, CompilerException {
		// The type is derived on first use and cached until clear resets it.
		if (baseType == 0) getBaseType(caller);
		return baseType;
	}
}
