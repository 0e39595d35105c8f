/*
 * Runs a SELECT CASE block: the selector is evaluated once, then the clauses are tried in the
 * order addCase stored them, and the first match returns its statement as the next to run. Case
 * bounds are evaluated one clause at a time, so clauses after the match are never evaluated. When
 * nothing matches, control goes to followStatement, which comes from NotifyStatement. Runtime
 * errors in any evaluation go to e.onerr.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.Node;

import java.util.Vector;

public class SELECT extends NotifyStatement {
//********************************************************************************
//                              caseRecord
//********************************************************************************
    private class caseRecord {
        /**
         * One CASE clause: a single value or lower bound, an optional upper bound, and the
         * statement to jump to when it matches.
         */
        Node exp1;
        Node exp2;
        Statement s;

    }
//********************************************************************************
//                              Class Variables
//********************************************************************************
    private Node condition;
    /**
     * Case clauses in source order; order matters because the first match wins and a CASE ELSE
     * matches as soon as it is reached.
     */
    private Vector cases = new Vector();
//********************************************************************************
//                              Constructor
//********************************************************************************
    public SELECT(Node c) {
        super();
        condition = c;
    }

//********************************************************************************
//                              addCase
//********************************************************************************
    public void addCase(Node exp1,Node exp2,Statement s) {
        // Appends to the end, so clauses are tested in the order the parser adds them.
        caseRecord caseExp = new caseRecord();
        caseExp.exp1 = exp1;
        caseExp.exp2 = exp2;
        caseExp.s = s;
        cases.addElement(caseExp);
    }

//********************************************************************************
//                              clear
//********************************************************************************
    public void clear() {
        condition.clear();
        for(int i=0;i<cases.size();i++) {
            caseRecord caseExp = (caseRecord) cases.elementAt(i);
            // exp1 is null for CASE ELSE, exp2 is null without TO
            if (caseExp.exp1 != null) {
                caseExp.exp1.clear();
            }
            if (caseExp.exp2 != null) {
                caseExp.exp2.clear();
            }
        }
    }

//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException,CompilerException {
        try {
            e.setLabel(label);
            // Holders for the selector and bounds in each of the three comparison families; only
            // one family is used per run.
            long iSelExp;
            long iExp1;
            long iExp2;
            double dSelExp;
            double dExp1;
            double dExp2;
            String sSelExp;
            String sExp1;
            String sExp2;

            // The selector's type decides how cases are compared: t_byte, t_integer and t_long as
            // long, t_float and t_double as double, t_string as string. A selector of any other
            // type matches no case, not even CASE ELSE, and goes straight to followStatement.
            switch (condition.typeOf(e)) {
                case Type.t_byte:
                case Type.t_integer:
                case Type.t_long:
                    // Byte and integer selectors are widened to long, and each bound is read
                    // through getLVal too, so mixed byte, integer and long values compare as plain
                    // longs.
                    iSelExp = condition.getLVal(e);
                    for(int i=0;i<cases.size();i++) {
                        caseRecord caseExp = (caseRecord) cases.elementAt(i);
                        if (caseExp.exp1 == null) {
                            // CASE ELSE matches unconditionally here; a CASE ELSE placed before
                            // other clauses hides them.
                            return caseExp.s;
                        } else {
                            iExp1 = caseExp.exp1.getLVal(e);
                            if (caseExp.exp2 == null) {
                                if (iSelExp == iExp1){
                                    return caseExp.s;
                                }
                            } else {
                                iExp2 = caseExp.exp2.getLVal(e);
                                // Ranges are inclusive at both ends: with selector 5, CASE 1 TO 5
                                // matches, while CASE 6 TO 2 matches nothing because no value is
                                // both at least 6 and at most 2.
                                if ( (iExp1 <= iSelExp) && (iSelExp <= iExp2) ) {
                                    return caseExp.s;
                                }
                            }
                        }
                    }
                    break;
                case Type.t_float:
                case Type.t_double:
                    // Float and double selectors and bounds are both compared as doubles.
                    dSelExp = condition.getDVal(e);
                    for(int i=0;i<cases.size();i++) {
                        caseRecord caseExp = (caseRecord) cases.elementAt(i);
                        if (caseExp.exp1 == null) {
                            return caseExp.s;
                        } else {
                            dExp1 = caseExp.exp1.getDVal(e);
                            if (caseExp.exp2 == null) {
                                // Single values use exact == on doubles, so a computed 0.1+0.2
                                // does not equal a bound written as 0.3.
                                if (dSelExp == dExp1){
                                    return caseExp.s;
                                }
                            } else {
                                dExp2 = caseExp.exp2.getDVal(e);
                                if ( (dExp1 <= dSelExp) && (dSelExp <= dExp2) ) {
                                    return caseExp.s;
                                }
                            }
                        }
                    }
                    break;
                case Type.t_string:
                    sSelExp = condition.getSVal(e);
                    for(int i=0;i<cases.size();i++) {
                        caseRecord caseExp = (caseRecord) cases.elementAt(i);
                        if (caseExp.exp1 == null) {
                            return caseExp.s;
                        } else {
                            sExp1 = caseExp.exp1.getSVal(e);
                            if (caseExp.exp2 == null) {
                                // Single string values must match character for character, with no
                                // case folding.
                                if (sSelExp.equals(sExp1)){
                                    return caseExp.s;
                                }
                            } else {
                                sExp2 = caseExp.exp2.getSVal(e);
                                // String ranges use compareTo, which orders by character code and
                                // is case-sensitive: "B" lies in "A" TO "C", but "b" does not,
                                // because 'b' sorts after 'C'.
                                if ( (sExp1.compareTo(sSelExp) <= 0) && (sSelExp.compareTo(sExp2) <= 0) ) {
                                    return caseExp.s;
                                }
                            }
                        }
                    }
                    break;
            }
            // Reached when the search finds no match in any family.
            return followStatement;
        } catch(RuntimeException re) {
            // An error in the selector or any bound abandons the search, and e.onerr chooses the
            // next statement.
            return e.onerr(re,this);
        }
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        // Lists the clauses for display with the fixed placeholders exp1 and exp2 rather than the
        // expressions' text, each followed by the target statement's id; a ranged clause jumping
        // to statement 12 prints as "CASE exp1 TO exp2: S0012", and a CASE ELSE also prints as
        // CASE exp1.
        String str = new StringBuffer(String.valueOf(labelToString())).append("SELECT CASE\n").toString();
        for(int i=0;i<cases.size();i++) {
            caseRecord caseExp = (caseRecord) cases.elementAt(i);
            str = new StringBuffer(String.valueOf(str)).append("               CASE exp1").toString();
            if (caseExp.exp2 != null) {
                str = new StringBuffer(String.valueOf(str)).append(" TO exp2").toString();
            }
            str = new StringBuffer(String.valueOf(str)).append(": ").append(caseExp.s.countToString()).toString();
            str = new StringBuffer(String.valueOf(str)).append("\n").toString();
        }
        str = new StringBuffer(String.valueOf(str)).append("               END SELECT\n").toString();
        return str;
    }
}
