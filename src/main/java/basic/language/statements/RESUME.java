/*
 * Asks the environment for a statement to resume at through onerGetResume and continues there;
 * when that returns null, execution falls through to the statement after this one. No exception is
 * caught here, so errors go straight to the caller.
 */
package basic.language.statements;

import basic.language.Environment;
import basic.language.RuntimeException;

public class RESUME extends Statement {
//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException {
        e.setLabel(label);
        Statement s = e.onerGetResume();
        if (s == null) {
            s = (Statement) nextElement();
        }
        return s;
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        return new StringBuffer(String.valueOf(labelToString())).append("RESUME").toString();
    }
}
