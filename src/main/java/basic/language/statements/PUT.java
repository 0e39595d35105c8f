package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.LValue;
import basic.language.nodes.Node;

/**
 * PUT
 */
public class PUT extends Statement {
	private Node channel;
	private Node position;
	private LValue value;

	/**
	 * PUT
	 * 
	 * @param _channel Node
	 * @param _position Node
	 * @param _value LValue
	 */
	public PUT(Node _channel, Node _position, LValue _value) {
		channel = _channel;
		position = _position;
		value = _value;
	}

	/**
	 * clear
	 */
	public void clear() {
		if (channel != null) channel.clear();
		if (position != null) position.clear();
		value.clear();
	}

	private void put(Environment e, int channel, int position, Node value) throws RuntimeException, CompilerException {
		// The type code picks the e.put overload. Type codes not listed here write nothing and
		// raise no error.
		switch (value.typeOf(e)) {
			case Type.t_byte :
				// t_byte is narrowed to a byte, keeping only the low 8 bits: 300 is written as 44.
				e.put(channel, position, (byte) value.getIVal(e));
				break;
			case Type.t_integer :
				e.put(channel, position, value.getIVal(e));
				break;
			case Type.t_long :
				e.put(channel, position, value.getLVal(e));
				break;
			case Type.t_float :
				e.put(channel, position, value.getFVal(e));
				break;
			case Type.t_double :
				e.put(channel, position, value.getDVal(e));
				break;
			case Type.t_string :
				e.put(channel, position, value.getSVal(e));
				break;
			case Type.t_pointer :
				// t_pointer resolves to the referenced node and writes that node's value.
				put(e, channel, position, value.getPVal(e));
				break;
		}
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
			int channelNumber = -1;
			if (channel != null) {
				channelNumber = channel.getIVal(e);
				if (channelNumber < 1) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.fileNumberOutOfRange);
			}
			// -1 means no position was given. The channel also stays -1 when none is given.
			int pos = -1;
			if (position != null) pos = position.getIVal(e);
			put(e, channelNumber, pos, value);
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
		return labelToString() + "PUT";
	}
}
