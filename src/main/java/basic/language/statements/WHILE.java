/*
 * Implements a WHILE loop through loop, which tests the condition and returns either the next
 * statement in the chain, which is the start of the body, or followStatement from NotifyStatement.
 * run calls loop on entry and WEND calls it on every pass, so the same test decides both the first
 * entry and each repeat.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

public class WHILE extends NotifyStatement {
//********************************************************************************
//                              Class Variables
//********************************************************************************
    private Node condition;

//********************************************************************************
//                              Constructor
//********************************************************************************
    public WHILE(Node c) {
        super();
        condition = c;
    }

//********************************************************************************
//                              clear
//********************************************************************************
    public void clear() {
        // Clears the condition expression, which must be non-null.
        condition.clear();
    }

//********************************************************************************
//                              loop
//********************************************************************************
    public Statement loop(Environment e) throws RuntimeException,CompilerException {
        // loop has no try block of its own; errors propagate to whichever run called it, so each
        // caller reports them with itself as the statement.
        boolean bExp = condition.getBVal(e);
        if (bExp) {
            return (Statement) nextElement();
        } else {
            // A condition that is false at entry skips the body entirely.
            return followStatement;
        }
    }

//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException,CompilerException {
        try {
            e.setLabel(label);
            // The WHILE's label is recorded only on entry; later passes through WEND record WEND's
            // label instead.
            return loop(e);
        } catch(RuntimeException re) {
            return e.onerr(re,this);
        }
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        return new StringBuffer(String.valueOf(labelToString())).append("WHILE").toString();
    }

}
