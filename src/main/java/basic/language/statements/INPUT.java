/*
 * Reads one line of input, from the console or from a numbered file channel, and splits it into
 * comma-separated fields. The fields are assigned in order to the target variables, each converted
 * by that variable's runtime type. The offset field is a cursor shared by the read helpers. run
 * sets it to 0 after each line is read, and each helper takes one field and moves the cursor past
 * it. Any RuntimeException goes to e.onerr.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.LValue;
import basic.language.nodes.Node;

import java.awt.Toolkit;
import java.util.Vector;

/*
 * INPUT
 */
public class INPUT extends Statement {
	/**
	 * Null means the console, which run encodes as channel -1.
	 */
	private Node channel;
	/**
	 * When true, a string target takes everything from the cursor to the end of the line, commas
	 * included.
	 */
	private boolean lineInput;
	private Vector l_values;
	/**
	 * Index in the current line where the next field starts.
	 */
	private int offset;
	private Node prompt;

	/**
	 * INPUT
	 * 
	 * @param _channel Node
	 * @param _lineInput boolean
	 * @param _prompt Node
	 * @param _l_values Vector
	 */
	public INPUT(Node _channel, boolean _lineInput, Node _prompt, Vector _l_values) {
		channel = _channel;
		lineInput = _lineInput;
		prompt = _prompt;
		l_values = _l_values;
	}

	/**
	 * clear
	 */
	public void clear() {
		if (channel != null) channel.clear();
		if (prompt != null) prompt.clear();
		for (int i = 0; i < l_values.size(); i++) {
			Node node = (Node) l_values.elementAt(i);
			node.clear();
		}
	}

	/**
	 * Takes the text from offset up to the next comma, then moves offset past that comma and any
	 * spaces after it. For example, "12, abc" returns "12" and sets offset to 4. With no comma
	 * left, it returns the rest and sets offset to the line end. Further calls then return "",
	 * which the numeric parsers reject with NumberFormatException, so a missing field goes to the
	 * retry or invalidINPUT path.
	 */
	private String getChunk(String line) {
		String val = line.substring(offset);
		int index = val.indexOf(',');
		if (index < 0) {
			offset = line.length();
			return val;
		} else {
			offset += index + 1;
			while (offset < line.length() && Character.isSpaceChar(line.charAt(offset))) offset++;
		}
		return val.substring(0, index);
	}

	/**
	 * Truncates rather than rounds, for example "3.7E2" gives "3".
	 */
	private String getIntegerChunk(String line) {
		String val = getRealChunk(line);
		int index = val.indexOf('.');
		if (index >= 0) val = val.substring(0, index);
		index = val.indexOf('E');
		if (index >= 0) val = val.substring(0, index);
		return val;
	}
	private String getRealChunk(String line) {
		// Accepts both D and E as the exponent letter, so "1d5" becomes "1E5".
		return getChunk(line).toUpperCase().replace('D', 'E');
	}

	private double readDouble(String line) throws NumberFormatException {
		String chunk = getRealChunk(line);
		return Double.valueOf(chunk);
	}
	private float readFloat(String line) throws NumberFormatException {
		String chunk = getRealChunk(line);
		return Float.valueOf(chunk);
	}
	private int readInteger(String line) throws NumberFormatException {
		String chunk = getIntegerChunk(line);
		return Integer.valueOf(chunk);
	}
	private long readLong(String line) throws NumberFormatException {
		String chunk = getIntegerChunk(line);
		return Long.valueOf(chunk);
	}
	private String readString(String line) {
		if (lineInput) {
			String val = line.substring(offset);
			offset = line.length();
			return val;
		}
		return getChunk(line);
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
			// -1 selects the console in e.print and e.lineInput.
			int channelNumber = -1;
			if (channel != null) {
				channelNumber = channel.getIVal(e);
				if (channelNumber < 1) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.fileNumberOutOfRange);
			}
			String promptString = null;
			// The console gets "?" by default, and an explicit prompt replaces it. A file read
			// prints a prompt only if one is given, and it goes to the console.
			if (channelNumber == -1) promptString = "?";
			if (prompt != null) promptString = prompt.getSVal(e);

			if (promptString != null) e.print(-1, promptString);
			String line = e.lineInput(channelNumber);
			// The cursor must be reset for each new line before the first field is read.
			offset = 0;
			for (int i = 0; i < l_values.size(); i++) {
				LValue lValue = (LValue) l_values.elementAt(i);
				boolean done = false;
				while (!done) {
					try {
						switch (lValue.typeOf(e)) {
							case Type.t_byte :
							case Type.t_integer :
								lValue.setIVal(e, readInteger(line));
								break;
							case Type.t_long :
								lValue.setLVal(e, readLong(line));
								break;
							case Type.t_float :
								lValue.setFVal(e, readFloat(line));
								break;
							case Type.t_double :
								lValue.setDVal(e, readDouble(line));
								break;
							case Type.t_string :
								lValue.setSVal(e, readString(line));
								break;
							default :
								// Other type codes cannot be read and raise invalidType.
								throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
						}
						done = true;
					} catch (NumberFormatException ne) {
						// At the console a bad value beeps and rereads a whole new line for the
						// current variable only; earlier variables keep what they were given. On a
						// file channel it is invalidINPUT.
						if (channelNumber == -1) {
							Toolkit.getDefaultToolkit().beep();
							e.print(-1, "Invalid entry. Reenter: ");
							// The new line replaces the old one, so any variables after this one
							// also read from it, continuing after this field.
							line = e.lineInput(channelNumber);
							offset = 0;
						} else throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidINPUT, e.getFileName(channelNumber));
					}
				}
			}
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
		return labelToString() + "INPUT";
	}
}
