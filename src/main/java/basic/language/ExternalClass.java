package basic.language;

/**
 * An <code>ExternalClass</code> is a BASIC
 * class defined outside of the scope of a BASIC
 * program.  This allows built-in functions and
 * subroutines to be defined.  
 *
 * @see ExternalFunction
 * @see ExternalSubroutine
 */
public abstract class ExternalClass extends BASICClass {
    
    //** parent implemented here for use by subclasses
    protected ExternalClass parent;

    /**
     * This is the only constructor.
     *
     * @param parent the parent of this <code>ExternalClass</code>,
     * or <code>null</code> for top-level
     */
    public ExternalClass (ExternalClass parent) {
        super();
        this.parent = parent;
    }

    /**
     * Adds a parameter to the current method of this class,
     * if there is one.
     *
     * @param name the parameter name
     * @param isArray true if the parameter is an array
     * @param type the parameter type
     * @param byRef true to indicate that this argument is passed by reference
     */
    public void addParameter (String name,
			      boolean isArray,
			      Type type,
			      boolean byRef) {
        // Without a current method, the parameter is dropped silently.
        if (this.method != null) {
	    this.method.addParameter (name, isArray, type, byRef);
	}
    }

    /**
     * Returns true if this <code>ExternalClass</code> or one
     * of its parents has the name of the specified 
     * <code>BASICClass</code>.
     *
     * @param c the specified class
     * @return true if this is assignable to the specified class
     */
    public boolean assignableTo (BASICClass c) {
	// Assignability is decided by name only, walking up the parent chain. For a class C whose
	// parent is B, whose parent is A, C is assignable to C, B and A, but not to an unrelated
	// class. c must not be null.
	if (getName().equals (c.getName())) {
	    return true;
	}
	// A null parent ends the chain, so a top-level class matches only its own name.
	if (parent == null) {
	    return false;
	}
	return parent.assignableTo (c);
    }

    /**
     * Given a <code>Function</code> name, returns the
     * <code>Function</code> in this <code>ExternalClass</code>'s
     * scope, or null if the <code>Function</code> is
     * not defined in this class.
     *
     * @param name the <code>Function</code> name
     * @return the <code>Function</code>, or <code>null</code>
     * if not found
     */
    public Function findFunction (String name) {
	// The lookup is linear and the first entry with the name wins, so a later function with the
	// same name is never found. Each match is cast to Function.
	for (int i = 0; i < this.functions.size(); i++) {
	    Method m = (Method)this.functions.elementAt (i);
	    if (m.getName().equals (name)) {
		return (Function)m;
	    }
	}
	return null;
    }

    /**
     * Given a <code>Subroutine</code> name, returns the
     * <code>Subroutine</code> in this <code>ExternalClass</code>'s
     * scope, or null if the <code>Subroutine</code> is
     * not defined in this class.
     *
     * @param name the <code>Subroutine</code> name
     * @return the <code>Subroutine</code>, or <code>null</code>
     * if not found
     */
    public Subroutine findSubroutine (String name) {
	// The first subroutine with the name wins, as in findFunction, and the match is cast to
	// Subroutine.
	for (int i = 0; i < this.subroutines.size(); i++) {
	    Method m = (Method)this.subroutines.elementAt (i);
	    if (m.getName().equals (name)) {
		return (Subroutine)m;
	    }
	}
	return null;
    }

    /**
     * Adds a function to this class's function list.
     *
     * @param fn the <code>Function</code> to be added
     * @see #addParameter(String,boolean,Type,boolean)
     */
    public void newFunction (ExternalFunction fn) {
        // Functions are appended, which keeps the order that findFunction searches.
        functions.addElement (fn);
    }

    /**
     * Adds a subroutine to this class's subroutine list.
     *
     * @param sub the <code>Subroutine</code> to be added
     * @see #addParameter(String,boolean,Type,boolean)
     */
    public void newSubroutine (ExternalSubroutine sub) {
        subroutines.addElement (sub);
    }

    /**
     * Sets the current function's <code>Type</code>.
     *
     * @param type the <code>Type</code> to be
     * set for this function
     * @see #addParameter
     */
    public void setFunctionType (Type type) {
        ((Function)method).setType (type);
    }

}
