/*
 * Represents a call to a Method: it holds the argument expressions and copies the callee's result
 * into this node. The target is given at construction or bound later through setMethod, which is
 * needed when the node was built from a name only. Each evaluation resets the callee's parameters
 * and evaluates every argument through setParameter. It then pushes the arguments as a frame on
 * the callee's symbol table, runs the callee, copies all of its result fields, and pops the frame.
 */
package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.ExternalFunction;
import basic.language.Method;
import basic.language.RuntimeException;

import java.util.Vector;

/**
 * A call to a method.
 */

public class OpMethod extends Node 
            implements MethodNode, NamedNode {

    private String name;

    /**
     * Argument expressions, in call order.
     */
    private Vector parms = new Vector();

    private Method subVal;              // Can be null.

    public OpMethod (Method n1) {
	subVal = n1;
    }

    public OpMethod (String name) {
	super();
	this.name = name;
    }

    public void addParameter(Node expr) {
	parms.addElement(expr);
    }

    public void call (Environment e, BASICObject thisObject) throws RuntimeException, CompilerException {
	// The lock spans parameter setup through the frame pop. Two callers of the same Method
	// therefore cannot mix their parameters or read each other's results.
	synchronized (subVal) {
	    subVal.resetParameters();
	    Vector parameters = new Vector();
	    for (int i = 0; i < parms.size (); i++)
		parameters.addElement (subVal.setParameter (e, (Node)parms.elementAt (i)));
	    subVal.getSymbolTable ().pushFrame (parameters);
	    subVal.call (e, thisObject);
	    baseType = subVal.typeOf (e);
	    validValues = baseType;
	    iVal = subVal.iVal;
	    lVal = subVal.lVal;
	    fVal = subVal.fVal;
	    dVal = subVal.dVal;
	    sVal = subVal.sVal;
	    oVal = subVal.oVal;
	    // The frame is popped only after the results have been copied out of the callee.
	    subVal.getSymbolTable ().popFrame ();
	}
    }
    public void clear () {
	for (int i = 0; i < parms.size (); i++)
	    ((Node)parms.elementAt (i)).clear ();
	super.clear ();
    }
    protected void getBaseType (Environment e) throws RuntimeException, CompilerException {
	// A FUNCTION of the script has its type before it runs; the program's functions set theirs
	// only when evaluated, so only they are called here.
	if (subVal instanceof ExternalFunction)
	    getReady (e);
	else
	    baseType = subVal.typeOf (e);
    }
    public String getName (Environment e) {
	return name;
    }
    public Vector getParameters () {
	return parms;
    }
    public void getReady (Environment e) throws RuntimeException, CompilerException {
	synchronized (subVal) {
	subVal.resetParameters();
	Vector parameters = new Vector();
	for (int i = 0; i < parms.size (); i++)
	    parameters.addElement (subVal.setParameter (e, (Node)parms.elementAt (i)));
	subVal.getSymbolTable ().pushFrame (parameters);
	// Same steps as call, except that the receiver object is taken from the environment.
	subVal.call (e, e.getThisObject ());
	baseType = subVal.typeOf (e);
	validValues = baseType;
	iVal = subVal.iVal;
	lVal = subVal.lVal;
	fVal = subVal.fVal;
	dVal = subVal.dVal;
	sVal = subVal.sVal;
	oVal = subVal.oVal;
	subVal.getSymbolTable ().popFrame ();
	}
    }
    public void setMethod (Environment e, Method method) {
	subVal = method;
    }
    public String toString () {
	if (subVal != null)
	    return subVal.toString ();
	else
	    return name;
    }
    public int typeOf (Environment e) throws RuntimeException, CompilerException {
	if (baseType == 0)
            getBaseType (e);
	return baseType;
    }
}
