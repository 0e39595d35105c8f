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
		int i1 = op1.typeOf(caller);
		// Reference operands are followed until a non-reference type is found.
		if (i1 == 512) {
			node1 = op1;
			while (i1 == 512) {
				node1 = node1.getPVal(caller);
				i1 = node1.typeOf(caller);
			}
		}
		Node    node2;
		int i2 = op2.typeOf(caller);
		if (i2 == 512) {
			node2 = op2;
			while (i2 == 512) {
				node2 = node2.getPVal(caller);
				i2 = node2.typeOf(caller);
			}
		}
		// Numeric pairs take the wider code: 2 with 4 gives 4, 4 with 8 gives 8, and anything with
		// 16 gives 16. Codes 1 and 2 together give 2. Codes 32 and 128 combine only with
		// themselves, and every other pairing raises error 1.
		switch (i1) { 
			case 1:
			case 2: {
												switch (i2) {
													case 1:
													case 2: {
																						baseType = 2;
																						break;
																					}
													case 4 :  baseType = 4;  break;
													case 8 :  baseType = 8;  break;
													case 16:  baseType = 16; break;
													default: 
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																caller.getEnd(),
																RuntimeException.invalidType);
												}
											}
											break;
			case 4:		switch (i2) {
													case 1:
													case 2:
													case 4 : baseType = 4;  break;
													case 8 : baseType = 8;  break;
													case 16: baseType = 16; break;
													default: 
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																caller.getEnd(),
																RuntimeException.invalidType);
												}
											break;
			case 8:		switch (i2) {
													case 2:
													case 1:
													case 8:
													case 4 : baseType = 8;  break;
													case 16: baseType = 16; break;
													default: 
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																caller.getEnd(),
																RuntimeException.invalidType);
												}
											break;
			case 16:		switch (i2) {
													case 2:
													case 1:
													case 8:
													case 4 :
													case 16: baseType = 16; break;
													default: 
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																caller.getEnd(),
																RuntimeException.invalidType);
												}
											break;
			case 32: if (i2 == 32) baseType = 32;
											else
											throw new RuntimeException(caller.getReferenceObject(),
													caller.getStart(),
													caller.getEnd(),
													RuntimeException.invalidType);
										   break;
			case 128:  if (i2 == 128)  baseType = 128;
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
