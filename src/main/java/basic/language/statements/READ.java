/*
 * Executes a BASIC READ: it takes the next chunk of text from the environment's data iterator,
 * parses it according to the type of its single target and stores it there, then continues with
 * the following statement in the chain. Failures in parsing or storing are handed to the
 * environment's error handling, and whatever statement it returns runs next.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Reader;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.LValue;

import java.text.CharacterIterator;

public class READ extends Statement {
//********************************************************************************
//                              Class Variables
//********************************************************************************
    private LValue l_value;

//********************************************************************************
//                              Constructor
//********************************************************************************
    public READ(LValue l_value) {
        super();
        this.l_value = l_value;
    }

//********************************************************************************
//                              clear
//********************************************************************************
    public void clear() {
        // Forwards clear to the target expression; there is no other state here to reset.
        l_value.clear();
    }

//********************************************************************************
//                              run
//********************************************************************************
    public Statement run(Environment e) throws RuntimeException,CompilerException {
        try {
            // Records this statement's label in the environment before any work, as the other
            // statements' run methods do.
            e.setLabel(label);
            CharacterIterator ci = e.getDataIterator();
            String chunk = Reader.readChunk(ci);
            // If the iterator now sits on a comma, that one character is skipped so the next READ
            // starts after it.
            if (ci.current() == ',') {
                ci.next();
            }
            // The target's type code picks the parser: t_byte, t_integer, t_long, t_float,
            // t_double, t_string. Any other type raises runtime error invalidType.
            switch(l_value.typeOf(e)) {
                case Type.t_byte: l_value.setIVal(e,Reader.readByte(e,chunk)); break;
                case Type.t_integer: l_value.setIVal(e,Reader.readInteger(e,chunk)); break;
                case Type.t_long: l_value.setLVal(e,Reader.readLong(e,chunk)); break;
                case Type.t_float: l_value.setFVal(e,Reader.readFloat(e,chunk)); break;
                case Type.t_double: l_value.setDVal(e,Reader.readDouble(e,chunk)); break;
                case Type.t_string: l_value.setSVal(e,Reader.readString(e,chunk,true)); break;
                default: throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
            }
            return (Statement) nextElement();
        } catch(RuntimeException re) {
            // Any RuntimeException from reading, parsing or storing goes to e.onerr with this
            // statement, and the statement it returns runs in place of the next one.
            return e.onerr(re,this);
        }
    }

//********************************************************************************
//                              toString
//********************************************************************************
    public String toString() {
        return new StringBuffer(String.valueOf(labelToString())).append("READ").toString();
    }

}
