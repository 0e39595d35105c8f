package basic.language.statements;

import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.LValue;
import basic.language.nodes.Node;

/**
 * LET
 */
public class LET extends Statement {
	private LValue l_value;
	private Node r_value;

	/**
	 * LET
	 * 
	 * @param _l_value LValue
	 * @param _r_value Node
	 */
	public LET(LValue _l_value, Node _r_value) {
		l_value = _l_value;
		r_value = _r_value;
	}

	/**
	 * assign
	 * 
	 * @param e Environment
	 * @param l_value LValue
	 * @param r_value Node
	 * @exception RuntimeException
	 * @exception CompilerException
	 */
	public void assign(Environment e, LValue l_value, Node r_value) throws RuntimeException, CompilerException {
		// The target's type code picks the getter, so the right-hand side is converted to the
		// target's type.
		switch (l_value.typeOf(e)) {
			case Type.t_byte :
			case Type.t_integer :
				l_value.setIVal(e, r_value.getIVal(e));
				break;
			case Type.t_long :
				l_value.setLVal(e, r_value.getLVal(e));
				break;
			case Type.t_float :
				l_value.setFVal(e, r_value.getFVal(e));
				break;
			case Type.t_double :
				l_value.setDVal(e, r_value.getDVal(e));
				break;
			case Type.t_string :
				l_value.setSVal(e, r_value.getSVal(e));
				break;
			case Type.t_object :
				BASICObject obj = r_value.getOVal(e);
				l_value.setOVal(e, obj);
				// The class check runs after the store, so invalidType leaves the object already
				// assigned. A null object skips the check.
				if (l_value != null && obj != null) if (!obj.getThisClass().assignableTo(l_value.getBASICClass()))
					throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
				break;
			case Type.t_record :
				// t_record assigns nothing.
				break;
			case Type.t_pointer :
				// t_pointer resolves to another l-value through getPVal and assigns to that one.
				assign(e, l_value.getPVal(e), r_value);
				break;
			default :
				throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
		}
	}
	/**
	 * clear
	 */
	public void clear() {
		l_value.clear();
		r_value.clear();
	}
	/**
	 * run
	 * 
	 * @param e Environment
	 * @return Statement
	 * @exception RuntimeException
	 * @exception CompilerException
	 */
	public Statement run(Environment e) throws RuntimeException, CompilerException {
		try {
			e.setLabel(label);
			assign(e, l_value, r_value);
			return (Statement) nextElement();
		} catch (RuntimeException re) {
			return e.onerr(re, this);
		}
	}
	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString() {
		return labelToString() + "LET";
	}
}
