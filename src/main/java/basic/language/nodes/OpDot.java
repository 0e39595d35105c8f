package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Method;
import basic.language.RuntimeException;

import java.util.Vector;

/** Representation of the dot operator "."
 */
public class OpDot extends OpBinop implements NamedNode {
	/** Set while the values from getBaseType's evaluation wait for their read */
	private boolean typed;
	/** Allocate the node and set the operands
	 *
	 * @param o1  left side of "."
	 * @param o2  right side of "."
	 */
	public OpDot(Node o1, Node o2) {
		op1 = o1;
		op2 = o2;
	}
	@Override
	public void call(Environment caller, BASICObject thisObject) throws RuntimeException, CompilerException {
		BASICObject o_val = op1.getOVal(caller);
		if (!(op2 instanceof NamedNode)) throw new  RuntimeException(caller.getReferenceObject(),
				caller.getStart(),
				                                                   caller.getEnd(),
												                   RuntimeException.invalidType);
		String name = ((NamedNode)op2).getName(caller);
		Node operand = null;
		/*
		 * A null object reference, i.e. declared but not assigned value
		 */
		if (o_val == null) throw new  RuntimeException(caller.getReferenceObject(),
														caller.getStart(),
														caller.getEnd(),
														RuntimeException.nullPointer,
														((NamedNode)op2).getName(caller));
		// Functions are looked up before subroutines, so a function wins when both share a name.
		Method method = o_val.findFunction(name);
		if (method == null) method = o_val.findSubroutine(name);
		if (method != null) {
				((NamedNode)op2).setMethod(caller,method);
				((NamedNode)op2).call(caller,o_val);
				operand = op2;
		} else {
			throw new  RuntimeException(caller.getReferenceObject(),
					caller.getStart(),
					                           caller.getEnd(),
												RuntimeException.missingSubroutine,
												((NamedNode)op2).getName(caller));
		}
		// Only the field matching the result type is marked valid.
		baseType   = operand.typeOf(caller);
		validValues = baseType;
		iVal           = operand.iVal ;
		lVal           = operand.lVal ;
		fVal           = operand.fVal ;
		dVal           = operand.dVal ;
		sVal           = operand.sVal ;
		oVal           = operand.oVal ;
	}
	/**
	 * Deriving the type evaluates the whole member access, including any method call. The read
	 * that follows takes that result, so a call runs once.
	 */
	protected void getBaseType(Environment caller) throws RuntimeException, CompilerException {
		typed = false;
		getReady(caller);
		typed = true;
	}
	/** Obtain the name of variable for assignment type operations
	 *
	 * @return identifier name of the left operand
	 */
	public String getName(Environment caller) throws RuntimeException {
		// Reports the name of the left operand, not of the member.
		if (!(op1 instanceof NamedNode)) throw new RuntimeException(caller.getReferenceObject(),
				caller.getStart(),
				                                                   caller.getEnd(),
												                   RuntimeException.invalidType);
		return ((NamedNode)op1).getName(caller);
	}
	protected void getReady(Environment caller) throws RuntimeException, CompilerException {
		if (typed) {
			typed = false;
			return;
		}
		BASICObject o_val = op1.getOVal(caller);
		if (!(op2 instanceof NamedNode)) throw new  RuntimeException(caller.getReferenceObject(),
				caller.getStart(),
				                                                   caller.getEnd(),
												                   RuntimeException.invalidType);
		String name = ((NamedNode)op2).getName(caller);
		Node operand = null;
		if (o_val == null) throw new  RuntimeException(caller.getReferenceObject(),
														caller.getStart(),
														caller.getEnd(),
														RuntimeException.nullPointer,
														name);
		// Lookup order is function, subroutine, array field when op2 carries subscripts, then
		// scalar field. A method therefore hides a field of the same name.
		Method method = o_val.findFunction(name);
		if (method == null) method = o_val.findSubroutine(name);
		if (method != null) {
				((NamedNode)op2).setMethod(caller,method);
				((NamedNode)op2).call(caller,o_val);
				operand = op2;
		} else if (op2 instanceof OpMethod && ((OpMethod)op2).getParameters().size() > 0) {
			ArrayDeclaration array = o_val.findArrayField(((NamedNode)op2).getName(caller));
			if (array == null) throw new RuntimeException(caller.getReferenceObject(),
					                                     caller.getStart(),
				                                         caller.getEnd(),
								                         RuntimeException.missingSubroutine,
								                         name);
			// A new array node is built on every evaluation, with op2's parameters as its
			// subscripts.
			NodeList  subscripts = new NodeList();
			Vector parameters = ((OpMethod)op2).getParameters();
			for (int i=0; i<parameters.size(); i++) subscripts.add((Node)parameters.elementAt(i));
			operand = new basic.language.nodes.ArrayNode(array,subscripts);
			((basic.language.nodes.ArrayNode)operand).getReady(caller);
		} else {
			operand = o_val.findScalarField(((NamedNode)op2).getName(caller));
			// A missing field raises missingSubroutine with the member name.
			if (operand == null) throw new  RuntimeException(caller.getReferenceObject(),
					caller.getStart(),
					                                                   caller.getEnd(),
													                   RuntimeException.missingSubroutine,
																		((NamedNode)op2).getName(caller));
		}
		baseType   = operand.typeOf(caller);
		validValues = baseType;
		iVal           = operand.iVal ;
		lVal           = operand.lVal ;
		fVal           = operand.fVal ;
		dVal           = operand.dVal ;
		sVal           = operand.sVal ;
		oVal           = operand.oVal ;
	}
	/** Set the method used by this node if it is a function
	 * 
	 * @param caller	the calling environment
	 * @param m			the method
	 * @exception RuntimeException	if the left operand is not a named node
	 */
	public void setMethod(Environment caller, Method m) throws RuntimeException  {
		// The method is bound to the left operand's node.
		if (!(op1 instanceof NamedNode)) throw new RuntimeException(caller.getReferenceObject(),
				caller.getStart(),
				                                                   caller.getEnd(),
												                   RuntimeException.invalidType);
		((NamedNode)op1).setMethod(caller,m);
	}
	/**	Convert the contents of this expression from binary expression tree to typed string
	 * 
	 * @return string representation of this sub-tree
	 */
	public String toString() {
		return op1+"."+op2;
	}
}
