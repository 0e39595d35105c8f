/*
 * Leaves a subroutine by popping the environment's GOSUB record: the statement gosubPop returns is
 * the next one to run. A RuntimeException from the pop is handed to e.onerr along with this
 * statement, and its result is returned instead.
 */
package basic.language.statements;

import basic.language.Environment;
import basic.language.RuntimeException;

public class RETURN extends Statement {
//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException {
        try {
            e.setLabel(label);
            return e.gosubPop();
        } catch(RuntimeException re) {
            return e.onerr(re,this);
        }
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        return new StringBuffer(String.valueOf(labelToString())).append("RETURN").toString();
    }

}
