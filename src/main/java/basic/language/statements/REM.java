/*
 * Does nothing at run time except record its label and hand control to the next statement, so a
 * REM line takes one step in the chain and can still carry a label.
 */
package basic.language.statements;

import basic.language.Environment;
import basic.language.RuntimeException;

public class REM extends Statement {
//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException {
        e.setLabel(label);
        return (Statement) nextElement();
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        return new StringBuffer(String.valueOf(labelToString())).append("REM").toString();
    }

}
