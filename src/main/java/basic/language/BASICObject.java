package basic.language;

import basic.language.nodes.ArrayDeclaration;
import basic.language.nodes.VariableDeclaration;
import basic.language.statements.Statement;

/**
 * Implements an instance of a BASIC program
 */
public class BASICObject {
    /** the class of this object */
    protected BASICClass thisClass;
    /** field declarations */
    protected SymbolTable fields;
    /** external super-class object */
    protected BASICObject parent = null;

    /**
     * construct the object
     * 
     * @param cls the object class
     */
    public BASICObject(BASICClass cls) {
        // fields gets the clone of the class's symbol table, or stays null when the class has
        // none.
        thisClass = cls;
        if (cls.getFields() != null)
            fields = (SymbolTable) cls.getFields().clone();
    }

    public ArrayDeclaration findArrayField(String name) {
        // Looks up the object's own fields first, then the parent chain; null if nothing matches.
        if (fields != null) {
            ArrayDeclaration v = fields.getArrayDeclaration(name, true, false);
            if (v != null)
                return v;
        }
        if (parent != null)
            return parent.findArrayField(name);
        return null;
    }

    public Function findFunction(String name) {
        return thisClass.findFunction(name);
    }

    public VariableDeclaration findScalarField(String name) {
        if (fields != null) {
            VariableDeclaration v = fields.getScalarDeclaration(name, true);
            if (v != null)
                return v;
        }
        if (parent != null)
            return parent.findScalarField(name);
        return null;
    }

    public Subroutine findSubroutine(String name) {
        return thisClass.findSubroutine(name);
    }

    public SymbolTable getFields() {
        return fields;
    }

    public Statement getFirstStatement() {
        return thisClass.getFirstStatement();
    }

    public BASICObject getSuperObject() {
        return null;
    }

    public BASICClass getThisClass() {
        return thisClass;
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
        // Same loop as BASICClass.run, taking the statements from this object's class.
        e.setAbort(false);
        // run the program statement
        for (s = getFirstStatement(); s != null && !e.doingAbort();)
            s = s.run(e);
    }
}
