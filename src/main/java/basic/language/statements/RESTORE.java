/*
 * Calls the environment's restore and then continues with the next statement. It takes no operand
 * and has no try block, so a RuntimeException from restore reaches the caller directly instead of
 * going through e.onerr.
 */
package basic.language.statements;

import basic.language.Environment;
import basic.language.RuntimeException;

public class RESTORE extends Statement {
//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException {
        e.setLabel(label);
        e.restore();
        return (Statement) nextElement();
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        return new StringBuffer(String.valueOf(labelToString())).append("RESTORE").toString();
    }
}
