/*
 * A named scalar variable node that hands value reads, writes, calls, clearing and type queries to
 * a Variable obtained from its SymbolTable. findReference looks the Variable up by name and
 * declared Type the first time it is needed and keeps it in the variable field until
 * resetReference clears it. Each forwarding method calls findReference first, so callers need no
 * separate setup step. getName, nameOf and toString return the stored name without any lookup, and
 * setMethod does nothing.
 */
package basic.language.nodes;

import basic.language.BASICClass;
import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Method;
import basic.language.RuntimeException;
import basic.language.Subroutine;
import basic.language.SymbolTable;
import basic.language.Type;

/**
 * This node is used when a variable name is first used and created.
 *
 * @see Variable
 */
public class VariableDeclaration extends LValue implements NamedNode {
    /**
     * The name of this symbol.
     */
    protected String name;
    /**
     * Supplies the Variable for this name and is queried only from findReference.
     */
    private SymbolTable symbolTable;
    /**
     * Starts as Type.t_none until setType replaces it. It is passed to getScalarDefinition only
     * when a lookup happens, so a type set after the Variable is cached takes effect only after
     * resetReference.
     */
    private Type type = new Type(Type.t_none);
    /*
     * This is the variable that we use to make all of the value() calls below.
     * It is looked up lazily by findReference().
     */
    private Variable variable;

    /**
     * Declare a variable with the given name in the given symbol table; the
     * definition is looked up on first use.
     */
    public VariableDeclaration(SymbolTable symbolTable, String name) {
        this.symbolTable = symbolTable;
        this.name = name;
        // Leaves variable null so that the first forwarding call performs the lookup.
        resetReference();
    }

    public void call(Environment e, BASICObject thisObject)
        throws RuntimeException, CompilerException {
        findReference();
        variable.call(e, thisObject);
    }

    public void clear() {
        findReference();
        variable.clear();
    }

    /**
     * Looks the name up only while variable is null. Later calls reuse the cached Variable, so the
     * symbol table is consulted again only after resetReference.
     */
    public void findReference() {
        if (variable == null) {
            variable = symbolTable.getScalarDefinition(name, type);
        }
    }

    public BASICClass getBASICClass() {
        findReference();
        return variable.getBASICClass();
    }

    public boolean getBVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getBVal(e);
    }

    public double getDVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getDVal(e);
    }

    public float getFVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getFVal(e);
    }

    public int getIVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getIVal(e);
    }

    public long getLVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getLVal(e);
    }

    /**
     * Returns the same cached scalar Variable as getVariable, not a separate array object.
     */
    public Variable getArray() {
        findReference();
        return variable;
    }

    /**
     * The Environment is ignored because the name is fixed at construction.
     */
    public String getName(Environment e) {
        return nameOf();
    }

    protected void getReady(Environment e) {
        findReference();
        variable.getReady(e);
    }

    public LValue getPVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getPVal(e);
    }

    public String getSVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getSVal(e);
    }

    public BASICObject getOVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getOVal(e);
    }

    public Subroutine getSubVal(Environment e)
        throws RuntimeException, CompilerException {
        findReference();
        return variable.getSubVal(e);
    }

    public Variable getVariable() {
        findReference();
        return variable;
    }

    protected void initialize(int type) {
        findReference();
        variable.initialize(type);
    }

    public String nameOf() {
        return name;
    }

    /**
     * Drops the cached Variable so the next forwarding call looks the name up again with the
     * current type field.
     */
    public void resetReference() {
        variable = null;
    }

    public void setDVal(Environment e, double value) throws RuntimeException {
        findReference();
        variable.setDVal(e, value);
    }

    public void setFVal(Environment e, float value) throws RuntimeException {
        findReference();
        variable.setFVal(e, value);
    }

    public void setIVal(Environment e, int value) throws RuntimeException {
        findReference();
        variable.setIVal(e, value);
    }

    public void setLVal(Environment e, long value) throws RuntimeException {
        findReference();
        variable.setLVal(e, value);
    }

    public void setMethod(Environment e, Method method) throws RuntimeException {
        // Nothing to do for a plain variable.
    }

    public void setOVal(Environment e, BASICObject value)
        throws RuntimeException {
        findReference();
        variable.setOVal(e, value);
    }

    public void setPVal(Environment e, LValue pointer)
        throws RuntimeException {
        findReference();
        variable.setPVal(e, pointer);
    }

    public void setSVal(Environment e, String value) throws RuntimeException {
        findReference();
        variable.setSVal(e, value);
    }

    public void setSubVal(Environment e, Subroutine value)
        throws RuntimeException {
        findReference();
        variable.setSubVal(e, value);
    }

    /**
     * Only stores the type for later lookups and does not affect a Variable that is already
     * cached.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public String toString() {
        return nameOf();
    }

    /**
     * Reports the type of the resolved Variable, not the value held in the type field.
     */
    public int typeOf(Environment e) throws RuntimeException {
        findReference();
        return variable.typeOf(e);
    }
}
