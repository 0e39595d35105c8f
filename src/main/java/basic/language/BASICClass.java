package basic.language;

import basic.language.statements.Statement;

import java.util.Vector;

/**
 * Implements the BASIC classes
 */
public abstract class BASICClass implements Cloneable {
    /** field declarations */
    protected SymbolTable fields;
    /** function declarations */
    protected Vector functions = new Vector();
    /** current method under compiling (or null if none) */
    protected Method method = null;
    /** subroutine declaractions */
    protected Vector subroutines = new Vector();
    /** class vector (dynamic) */
    private static Vector classes = new Vector();
    /** last added statement */
    private Statement lastStatement = null;
    /** parent class */
    private BASICClass parent = null;
    /** classes program */
    private Statement prog = null;
    /** reference object (for listing etc) */
    private Object referenceObject;

    /**
     * While a function or subroutine is open, statements go into it; otherwise they are chained
     * onto the class program, and the first one becomes prog. Null is ignored.
     */
    public void add(Statement s) {
        if (s != null) {
            if (method != null)
                method.add(s);
            else {
                if (lastStatement != null)
                    lastStatement.add(s);
                else
                    prog = s;
                lastStatement = s;
            }
        }
    }

    /**
     * add an external class
     * 
     * @param ec the external class
     */
    public static void addClass(ExternalClass ec) {
        // The list is static, so every BASIC instance shares it; duplicates are not checked.
        classes.addElement(ec);
    }

    public void addParameter(String name, boolean isArray, Type type, boolean byref) {
        if (method != null)
            method.addParameter(name, isArray, type, byref);
    }

    public boolean assignableTo(BASICClass lValue) {
        // Only the class names are compared.
        if (getName().equals(lValue.getName()))
            return true;
        // do one better -- make sure the class is either the same or a super object of the lvalue
        // unimplemented...
        return false;
    }

    public Object clone() {
        try {
            // super.clone() makes a shallow copy, so the clone shares the method vectors and the
            // symbol table. Because the class implements Cloneable, the null branch is not
            // reached.
            return super.clone();
        } catch (CloneNotSupportedException cne) {
            return null;
        }
    }

    public void declareFunction(Token name) {
        functions.addElement(new Function(name.nameOf()));
    }

    public void declareSubroutine(Token name) {
        subroutines.addElement(new Subroutine(name.nameOf()));
    }

    public void endFunction() {
        endSubroutine();
    }

    public void endSubroutine() {
        method = null;
    }

    public Function findFunction(String name) {
        for (int i = 0; i < functions.size(); i++) {
            Method m = (Method) functions.elementAt(i);
            Class c = m.getClass();
            // Requires the exact class Function; otherwise the search goes on up the parent chain,
            // and null means no class in the chain declares the name.
            if ((c == Function.class) && m.getName().equals(name))
                return (Function) m;
        }
        if (parent != null)
            return parent.findFunction(name);
        return null;
    }

    public Subroutine findSubroutine(String name) {
        for (int i = 0; i < subroutines.size(); i++) {
            Method m = (Method) subroutines.elementAt(i);
            Class c = m.getClass();
            if ((c == Subroutine.class) && m.getName().equals(name))
                return (Subroutine) m;
        }
        if (parent != null)
            return parent.findSubroutine(name);
        return null;
    }

    public SymbolTable getFields() {
        return fields;
    }

    public Statement getFirstStatement() {
        return prog;
    }

    public abstract String getName();

    /**
     * get the reference object
     * 
     * @return the reference object
     */
    public Object getReferenceObject() {
        return referenceObject;
    }

    public BASICObject instantiate() {
        return new BASICObject(this);
    }

    public SymbolTable newFunction(Token name, SymbolTable parent) {
        // The name must have been declared earlier with declareFunction; otherwise findFunction
        // returns null and the next line throws NullPointerException.
        method = findFunction(name.nameOf());
        method.createSymbolTable(parent);
        return method.getSymbolTable();
    }

    public SymbolTable newSubroutine(Token name, SymbolTable parent) {
        method = findSubroutine(name.nameOf());
        method.createSymbolTable(parent);
        return method.getSymbolTable();
    }

    /**
     * execute the program starting with the first statement
     * 
     * @param e the execution environment
     * @throws RuntimeException runtime exceptions
     * @throws CompilerException compier exceptions (interpreter only)
     */
    public void run(Environment e) throws RuntimeException, CompilerException {
        Statement s;
        // Clears abort, then follows the statements each run returns until null or an abort.
        e.setAbort(false);
        // run the program statement
        for (s = prog; s != null && !e.doingAbort();)
            s = s.run(e);
    }

    public void setFields(SymbolTable symbols) {
        fields = symbols;
    }

    /**
     * Valid only between newFunction and endFunction, while method holds a Function.
     */
    public void setFunctionType(Type type) {
        ((Function) method).setType(type);
    }

    /**
     * set a parent class (for use in compiling)
     * 
     * @param ec the parent class
     */
    public void setParentClass(BASICClass ec) {
        parent = ec;
    }

    /**
     * set the reference object
     * 
     * @param o the reference object
     */
    public void setReferenceObject(Object o) {
        referenceObject = o;
    }
}
