/*
 * Abstract base for nodes that can be assigned to. Subclasses implement one setter per value kind,
 * plus setPVal, which takes another LValue instead of a plain value, and setSubVal for
 * subroutines. Each setter receives the Environment and may raise either a RuntimeException or a
 * CompilerException.
 */
package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Subroutine;

public abstract class LValue extends Node {

    public abstract void setDVal(Environment e, double value)
                  throws RuntimeException, CompilerException;

    public abstract void setFVal(Environment e, float value)
                  throws RuntimeException, CompilerException;

    public abstract void setIVal(Environment e, int value)
                  throws RuntimeException, CompilerException;

    public abstract void setLVal(Environment e, long value)
                  throws RuntimeException, CompilerException;

    public abstract void setOVal(Environment e, BASICObject value)
                  throws RuntimeException, CompilerException;

    public abstract void setSVal(Environment e, String value) throws RuntimeException, CompilerException;

    public abstract void setPVal(Environment e, LValue ptr) throws RuntimeException, CompilerException;

    public abstract void setSubVal(Environment e, Subroutine value) throws RuntimeException,
        CompilerException;

}
