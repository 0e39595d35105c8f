package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/**
 * OPEN
 */
public class OPEN extends Statement {
	/**
	 * These io kinds are passed unchanged to e.open.
	 */
	public static final int OUTPUT = 1, INPUT = 2, APPEND = 3, RANDOM = 4, BINARY = 5;
	private Node nameExpression;
	private int ioKind;
	private Node channel;
	private Node bufferLength;

	/**
	 * OPEN
	 * 
	 * @param _nameExpression Node
	 * @param _ioKind int
	 * @param _channel Node
	 * @param _bufferLength Node
	 */
	public OPEN(Node _nameExpression, int _ioKind, Node _channel, Node _bufferLength) {
		nameExpression = _nameExpression;
		ioKind = _ioKind;
		channel = _channel;
		bufferLength = _bufferLength;
	}

	/**
	 * clear
	 */
	public void clear() {
		nameExpression.clear();
		channel.clear();
		if (bufferLength != null) bufferLength.clear();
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
			String name = nameExpression.getSVal(e);
			int channelNumber = channel.getIVal(e);
			// Channel numbers start at 1; anything lower is fileNumberOutOfRange.
			if (channelNumber < 1) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.fileNumberOutOfRange);
			// -1 stands for no length given. An explicit length must be at least 1, otherwise it
			// is badBufferLength.
			int buffer = -1;
			if (bufferLength != null) {
				buffer = bufferLength.getIVal(e);
				if (buffer < 1) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.badBufferLength);
			}
			// All validation finishes before e.open is called.
			e.open(name, ioKind, channelNumber, buffer);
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
		return labelToString() + "OPEN";
	}
}
