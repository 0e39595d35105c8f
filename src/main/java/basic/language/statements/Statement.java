/*
 * Base for every executable statement. Statements form a singly linked chain through
 * nextStatement, and the Enumeration methods expose that chain, so nextElement yields the
 * statement that follows. Each subclass's run does its work and returns the statement to execute
 * next, which lets branches return any statement rather than only the successor. The count field
 * numbers statements for display, and labelToString builds the prefix that the toString methods
 * here start with.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Label;
import basic.language.RuntimeException;

import java.util.Enumeration;

public abstract class Statement implements Enumeration {
//********************************************************************************
//                              Class Variables
//********************************************************************************
    public int count;
    /**
     * Flags a DATA statement; isData returns it, and nothing in this class sets it.
     */
    public boolean isThisAData = false;
    /**
     * Optional label; null means the statement has none and its display gets blank padding
     * instead.
     */
    protected Label label = null;
    /**
     * Following statement in the chain, or null at the end.
     */
    private Statement nextStatement;

//********************************************************************************
//                              Constructor
//********************************************************************************
    public Statement() {
    }

//********************************************************************************
//                              add
//********************************************************************************
    public void add(Statement statement) {
        // Appends at the tail by recursing down the chain, so adding to a chain of n statements
        // takes n calls and as many stack frames.
        if (nextStatement == null) {
            nextStatement = statement;
        } else {
            nextStatement.add(statement);
        }
    }

//********************************************************************************
//                              addLabel
//********************************************************************************
    public void addLabel(Label label) {
        this.label = label;
    }

//********************************************************************************
//                              clear
//********************************************************************************
    public void clear() {
    }

//********************************************************************************
//                              countToString
//********************************************************************************
    public String countToString() {
        // Formats count as S plus at least four digits: count 7 gives "S0007", and count 12345
        // gives "S12345" with no truncation.
        String str = Integer.toString(count);
        while (str.length() < 4) {
            str = new StringBuffer(String.valueOf('0')).append(str).toString();
        }
        str = new StringBuffer(String.valueOf('S')).append(str).toString();
        return str;
    }

    public Label getLabel() {
        return label;
    }

//********************************************************************************
//                              hasMoreElements
//********************************************************************************
    public boolean hasMoreElements() {
        if (nextStatement != null)
            return true;
        else
            return false;
    }

//********************************************************************************
//                              isData
//********************************************************************************
    public boolean isData() {
        return isThisAData;
    }

//********************************************************************************
//                              labelToString
//********************************************************************************
    public String labelToString() {
        String str;
        // Ten spaces stand in for a missing label, so count 7 with no label gives "S0007" followed
        // by ten spaces before the keyword.
        if (label == null) {
            str = new StringBuffer(String.valueOf(countToString())).append("          ").toString();
        } else {
            // With a label the prefix is the id, a space, the label text and a trailing space.
            str = new StringBuffer(String.valueOf(countToString())).append(" ").append(label.toString()).toString();
            str = new StringBuffer(String.valueOf(str)).append(" ").toString();
        }
        return str;
    }

//********************************************************************************
//                              nextElement
//********************************************************************************
    public Object nextElement() {
        // Returns the successor without advancing anything, so repeated calls give the same
        // statement; null marks the end of the chain.
        return nextStatement;
    }

//********************************************************************************
//                              run
//********************************************************************************
    public abstract Statement run(Environment e) throws RuntimeException,CompilerException;

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        // Fallback text for subclasses that do not override toString.
        return new StringBuffer(String.valueOf(labelToString())).append("Unknown").toString();
    }

}
