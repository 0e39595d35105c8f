/*
 * Holds one literal value fixed at construction, storing it in the Node field for its kind and
 * setting both baseType and validValues to that single kind. clear and getReady do nothing, since
 * a literal has no per-run state to reset or prepare.
 */
package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.Environment;
import basic.language.RuntimeException;

public class Constant extends Node {
    
    public Constant(float value) {
        baseType = TYPE_SINGLE;
        validValues = TYPE_SINGLE;
        fVal = value;
    }
    
    public Constant(double value) {
        baseType = TYPE_DOUBLE;
        validValues = TYPE_DOUBLE;
        dVal = value;
    }
    
    public Constant(int value) {
        baseType = TYPE_INTEGER;
        validValues = TYPE_INTEGER;
        iVal = value;
    }
    
    public Constant(long value) {
        baseType = TYPE_LONG;
        validValues = TYPE_LONG;
        lVal = value;
    }

    public Constant(String value) { 
        baseType = TYPE_STRING;
        validValues = TYPE_STRING;
        sVal = value;
    }
    
    public Constant(BASICObject value) { 
        baseType = TYPE_OBJECT;
        // value must not be null, since its class is read here for typeClass.
        typeClass = value.getThisClass();
        validValues = TYPE_OBJECT;
        oVal = value;
    }

    public void clear() {
    }

    protected void getReady(Environment e) throws RuntimeException {
    }

}
