/*
 * Closes a WHILE loop: on each run it hands control back to its WHILE's loop method, which
 * re-tests the condition and returns either the first body statement or the WHILE's
 * followStatement.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

public class WEND extends Statement {
//********************************************************************************
//                              Class Variables
//********************************************************************************
    private WHILE whileStatement;

//********************************************************************************
//                              Constructor
//********************************************************************************
    public WEND(Statement w) {
        super();
        // The argument is cast here, so passing anything but a WHILE fails at construction with
        // ClassCastException.
        whileStatement = (WHILE) w;
    }

//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException,CompilerException {
        try {
            e.setLabel(label);
            return whileStatement.loop(e);
        } catch(RuntimeException re) {
            // A condition error raised while re-testing is reported with this WEND, not the WHILE,
            // as the current statement.
            return e.onerr(re,this);
        }
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        return new StringBuffer(String.valueOf(labelToString())).append("WEND").toString();
    }

}
