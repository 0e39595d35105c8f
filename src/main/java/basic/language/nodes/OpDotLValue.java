package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Method;
import basic.language.RuntimeException;
import basic.language.Subroutine;

import java.util.Vector;

/** Representation of the dot operator "."
 */
public class OpDotLValue extends LValue implements NamedNode {
	/**	Left side of "."
	 */
	protected  Node op1;
	/**	Right side of "."
	 */
	protected  Node op2;
	/**
	 * Target field found by the last getReady. The setters write through it.
	 */
	private   LValue l_value;
	/** Set while the resolution from getBaseType waits for the read or assignment that follows */
	private boolean typed;
	/** Allocate the node and set the operands
	 *
	 * @param o1  left side of "."
	 * @param o2  right side of "."
	 */
	public OpDotLValue(Node o1, Node o2) {
		super();
		op1 = o1;
		op2 = o2;
	}
	@Override
	public void call(Environment caller, BASICObject object) throws RuntimeException, CompilerException {
	}
	/**
	 * Resolves the member first so op2 refers to the field node, then takes that node's type. The
	 * read or assignment that follows uses this resolution, so a function runs once.
	 */
	protected void getBaseType(Environment caller) throws RuntimeException, CompilerException {
		typed = false;
		getReady(caller);
		baseType = op2.typeOf(caller);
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
		if (o_val == null) throw new  RuntimeException(caller.getReferenceObject(),
														caller.getStart(),
														caller.getEnd(),
														RuntimeException.nullPointer,
														name);
		// Only functions are checked here, not subroutines or array fields. A function hides a
		// field of the same name.
		Method method = o_val.findFunction(name);
		if (method != null) {
			((NamedNode)op2).setMethod(caller,method);
			Vector parms = new Vector();
			for (int i=0; i<parms.size(); i++) 
				method.setParameter(caller,(Node)parms.elementAt(i));
			// The function is evaluated and its result copied into this node. l_value is cleared
			// on this path, so the node cannot be assigned to.
			((NamedNode)op2).call(caller,o_val);
			baseType   = op2.typeOf(caller);
			baseType   = op2.typeOf(caller);
			validValues = baseType;
			iVal           = op2.iVal ;
			lVal           = op2.lVal ;
			fVal           = op2.fVal ;
			dVal           = op2.dVal ;
			sVal           = op2.sVal ;
			oVal           = op2.oVal ;
			l_value = null;
			return;
		}
		// op2 is replaced by the field node. Later calls take the member name from that node's
		// getName and look the field up again on the current object.
		op2 = o_val.findScalarField(((NamedNode)op2).getName(caller));
		// A missing field raises missingSubroutine, without the member name.
		if (op2 == null) throw new  RuntimeException(caller.getReferenceObject(),
				                                     caller.getStart(),
				                                     caller.getEnd(),
												    RuntimeException.missingSubroutine);
		// The field must be an LValue; any other node type fails the cast.
		l_value = (LValue)op2;
	}
	private LValue assignable(Environment caller) throws RuntimeException {
		if (l_value == null) throw new RuntimeException(caller.getReferenceObject(),
				caller.getStart(),
				caller.getEnd(),
				RuntimeException.invalidType);
		return l_value;
	}
	/** Set the value of an expression with type double
	 *
	 *  @param caller   calling environment in which assignment takes place
	 *  @param value	value to assigned, i.e. with type double
	 *  @exception RuntimeException
	 */
	public void setDVal(Environment caller, double value) throws RuntimeException, CompilerException {
		// Resolves again before each assignment, unless typeOf has just resolved it, so the value
		// goes into the field of the object op1 held then. The other setters follow the same order.
		getReady(caller);
		assignable(caller).setDVal(caller,value);
	}
	/** Set the value of an expression with type float
	 *
	 *  @param caller   calling environment in which assignment takes place
	 *  @param value	value to assigned, i.e. with type float
	 *  @exception RuntimeException
	 */
	public void setFVal(Environment caller, float value) throws RuntimeException, CompilerException {
		getReady(caller);
		assignable(caller).setFVal(caller,value);
	}
	/** Set the value of an expression with type int
	 *
	 *  @param caller   calling environment in which assignment takes place
	 *  @param value	value to assigned, i.e. with type int
	 *  @exception RuntimeException
	 */
	public void setIVal(Environment caller,int value) throws RuntimeException, CompilerException {
		getReady(caller);
		assignable(caller).setIVal(caller,value);
	}
	/** Set the value of an expression with type long
	 *
	 *  @param caller   calling environment in which assignment takes place
	 *  @param value	value to assigned, i.e. with type long
	 *  @exception RuntimeException
	 */
	public void setLVal(Environment caller,long value) throws RuntimeException, CompilerException {
		getReady(caller);
		assignable(caller).setLVal(caller, value);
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
	/** Set the value of an expression with type object reference
	 *
	 *  @param caller   calling environment in which assignment takes place
	 *  @param value	value to assigned, i.e. with object reference type
	 *  @exception RuntimeException
	 */
	public void setOVal(Environment caller,BASICObject value) throws RuntimeException, CompilerException {
		getReady(caller);
		assignable(caller).setOVal(caller, value);
	}
	
	/** Set the value of an expression with type subroutine
	 *
	 *  @param caller   calling environment in which assignment takes place
	 *  @param value	value to assigned, i.e. with subroutine type
	 *  @exception RuntimeException
	 */
	public void setSubVal(Environment caller, Subroutine value) throws RuntimeException, CompilerException {
		getReady(caller);
		assignable(caller).setSubVal(caller, value);
	}
	/** Set the value of an L-Value with type L-Value reference
	 *
	 *  @param caller   calling environment in which assignment takes place
	 *  @param value	value to assigned, i.e. with object reference type
	 *  @exception RuntimeException
	 */
	public void setPVal(Environment caller,LValue value) throws RuntimeException, CompilerException {
		getReady(caller);
		assignable(caller).setPVal(caller, value);
	}
	/** Set the value of an expression with type String
	 *
	 *  @param caller   calling environment in which assignment takes place
	 *  @param value	value to assigned, i.e. with type String
	 *  @exception RuntimeException
	 */
	public void setSVal(Environment caller,String value) throws RuntimeException, CompilerException {
		getReady(caller);
		assignable(caller).setSVal(caller, value);
	}
	/**	Convert the contents of this expression from binary expression tree to typed string
	 * 
	 * @return string representation of this sub-tree
	 */
	public String toString() {
		return op1+"."+op2;
	}

	public int typeOf(Environment caller) throws RuntimeException, CompilerException {
		// The type is recomputed, and the member resolved again, on every call rather than cached;
		// the next read or assignment takes that resolution.
		getBaseType(caller);
		return baseType;
	}
}
