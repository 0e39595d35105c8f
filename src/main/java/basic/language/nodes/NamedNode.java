package basic.language.nodes;

import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Method;
import basic.language.RuntimeException;

/**
 * Implemented by nodes which can go to the right of a selection ("a.b")
 */
public interface NamedNode {
    public void setMethod(Environment e, Method m) throws RuntimeException;
    /**
     * May raise CompilerException as well as RuntimeException during execution.
     */
    public void call(Environment e, BASICObject source) throws RuntimeException, CompilerException;
    public String getName(Environment e) throws RuntimeException;
}
