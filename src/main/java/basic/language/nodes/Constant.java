package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * A literal value. baseType and validValues are always the same single kind, set by the
 * constructor.
 */
public class Constant extends Node {
    
    public Constant(float value) {
        baseType = 8;
        validValues = 8;
        fVal = value;
    }
    
    public Constant(double value) {
        baseType = 16;
        validValues = 16;
        dVal = value;
    }
    
    public Constant(int value) {
        baseType = 2;
        validValues = 2;
        iVal = value;
    }
    
    public Constant(long value) {
        baseType = 4;
        validValues = 4;
        lVal = value;
    }

    public Constant(String value) { 
        baseType = 32;
        validValues = 32;
        sVal = value;
    }
    
    /**
     * The class comes from the value, so the value must not be null.
     */
    public Constant(BASICObject value) { 
        baseType = 128;
        typeClass = value.getThisClass();
        validValues = 128;
        oVal = value;
    }

    public void clear() {
    }

    /**
     * Nothing to prepare, because the value is fixed when the node is built.
     */
    protected void getReady(Environment e) throws RuntimeException {
    }

}
