/*
 * Moves the file position of a channel. The channel expression is evaluated and range-checked, the
 * position expression is evaluated, and e.seek performs the move before control passes on. Errors
 * from evaluation, the range check or the seek all go through e.onerr.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

public class SEEK extends Statement {
//********************************************************************************
//                              Class Variables
//********************************************************************************
    private Node channel;
    /**
     * Expression for the target position, read through getIVal; whatever int it yields is passed
     * to e.seek without a check here.
     */
    private Node position;

//********************************************************************************
//                              Constructor
//********************************************************************************
    public SEEK(Node n1,Node n2) {
        super();
        channel = n1;
        position = n2;
    }

//********************************************************************************
//                              clear
//********************************************************************************
    public void clear() {
        // Both expressions are cleared, so both must be non-null.
        channel.clear();
        position.clear();
    }

//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException,CompilerException {
        try {
            e.setLabel(label);
            int channelNumber = channel.getIVal(e);
            // Channel numbers start at 1. Zero or a negative number raises fileNumberOutOfRange
            // before the position is evaluated, so the position expression never runs in that case.
            if (channelNumber < 1) {
                throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.fileNumberOutOfRange);
            } else {
                int position = this.position.getIVal(e);
                // With channel 2 and position 100 the call is e.seek(2,100), and the next
                // statement in the chain follows.
                e.seek(channelNumber,position);
                return (Statement) nextElement();
            }
        } catch(RuntimeException re) {
            // The error handler receives this statement and picks what runs next.
            return e.onerr(re,this);
        }
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        return new StringBuffer(String.valueOf(labelToString())).append("SEEK").toString();
    }

}
