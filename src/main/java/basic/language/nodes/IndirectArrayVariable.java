/*
 * Stands in for another ArrayVariable. Dimensioning, dumping, kind queries, setType and every
 * element read or write are forwarded to the target given by setArray, so the storage inherited by
 * this object is left untouched by them. setArray must run before any forwarded call, since only
 * clear tolerates a null target. nameOf, toString and getBASICClass are not overridden and report
 * this object's own name and class.
 */
package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Subroutine;
import basic.language.Type;

public class IndirectArrayVariable extends ArrayVariable {

    public IndirectArrayVariable(String name) {
        super(name);
    }

    public void clear() {
        // Clearing acts on the shared target, so anything else holding that target sees it emptied
        // too.
        if (array != null) array.clear();
    }
    
    public void dimArray(int[] subscripts) {
        array.dimArray(subscripts);
    }
    
    public void dump() {
        array.dump();
    }
    
    public double getDVal(Environment e, int[] s) throws RuntimeException {
        return array.getDVal(e, s);
    }
    
    public float getFVal(Environment e, int[] s) throws RuntimeException {
        return array.getFVal(e, s);
    }
    
    public int getIVal(Environment e, int[] s) throws RuntimeException {
        return array.getIVal(e, s);
    }
    
    public long getLVal(Environment e, int[] s) throws RuntimeException {
        return array.getLVal(e, s);
    }
    
    public BASICObject getOVal(Environment e, int[] s) throws RuntimeException {
        return array.getOVal(e, s);
    }
    
    public String getSVal(Environment e, int[] s) throws RuntimeException {
        return array.getSVal(e, s);
    }
    
    public Subroutine getSubVal(Environment e, int[] s) throws RuntimeException {
        return array.getSubVal(e, s);
    }
    
    public void setArray(ArrayVariable array) {
        // The reference is kept as given, so writes through this object change the target
        // directly.
        this.array = array;
    }
    
    public void setDVal(Environment e, double value, int[] s) throws RuntimeException {
        array.setDVal(e, value, s);
    }
    
    public void setFVal(Environment e, float value, int[] s) throws RuntimeException {
        array.setFVal(e, value, s);
    }
    
    public void setIVal(Environment e, int value, int[] s) throws RuntimeException {
        array.setIVal(e, value, s);
    }
    
    public void setLVal(Environment e, long value, int[] s) throws RuntimeException {
        array.setLVal(e, value, s);
    }
    
    public void setOVal(Environment e, BASICObject value, int[] s) throws RuntimeException {
        array.setOVal(e, value, s);
    }
    
    public void setSVal(Environment e, String value, int[] s) throws RuntimeException {
        array.setSVal(e, value, s);
    }
     
    public void setSubVal(Environment e, Subroutine value, int[] s) throws RuntimeException {
        array.setSubVal(e, value, s);
    }
     
    public void setType(Type type) {
        // Changes the target's kind, not this object's own baseType.
        array.setType(type);
    }
    
    public int typeOf() {
        return array.typeOf();
    }
    
    protected ArrayVariable array;
    
}
