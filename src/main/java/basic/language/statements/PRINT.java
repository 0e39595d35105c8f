/*
 * Prints a list of operands to the console or to a numbered file channel. The operands are values,
 * SPC and TAB calls, commas and semicolons, added by the add methods in source order. run walks
 * them in that order. Values are turned into text by getOperand, a comma calls e.printToTab, and a
 * semicolon prints nothing but suppresses the final newline when it comes last. Float and double
 * formatting switches to scientific notation outside a fixed range. The DecimalFormat objects are
 * created on first use and kept in static fields shared by every PRINT.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.functions.FnSPC;
import basic.language.functions.FnTAB;
import basic.language.nodes.Node;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * PRINT
 */
public class PRINT extends Statement {
	/**
	 * Null means the console, channel -1.
	 */
	private Node channel;
	private Vector operands = new Vector();
	/**
	 * The four formats are created on first use and shared by all instances.
	 */
	private static DecimalFormat doubleFormat;
	private static DecimalFormat doubleScientific;
	private static DecimalFormat floatFormat;
	private static DecimalFormat floatScientific;

	/**
	 * PRINT
	 * 
	 * @param _channel Node
	 */
	public PRINT(Node _channel) {
		channel = _channel;
	}
	/**
	 * addComma
	 */
	public void addComma() {
		operands.addElement(new PrintOperand(PrintOperand.po_comma));
	}
	/**
	 * addOperand
	 * 
	 * @param op Node
	 */
	public void addOperand(Node op) {
		operands.addElement(new PrintOperand(op));
	}
	/**
	 * addSemicolon
	 */
	public void addSemicolon() {
		operands.addElement(new PrintOperand(PrintOperand.po_semicolon));
	}
	/**
	 * addSpc
	 * 
	 * @param spc FnSPC
	 */
	public void addSpc(FnSPC spc) {
		operands.addElement(new PrintOperand(spc, PrintOperand.po_spc));
	}
	/**
	 * addTab
	 * 
	 * @param tab FnTAB
	 */
	public void addTab(FnTAB tab) {
		operands.addElement(new PrintOperand(tab, PrintOperand.po_tab));
	}
	/**
	 * clear
	 */
	public void clear() {
		int count = operands.size();
		for (int i = 0; i < count; i++) {
			PrintOperand op = (PrintOperand) operands.elementAt(i);
			// Only po_node operands are cleared; SPC and TAB operands are skipped.
			if (op.kind == PrintOperand.po_node) op.node.clear();
		}
	}

	private String getOperand(Environment e, Node node) throws RuntimeException, CompilerException {
		String s = null;
		// Any type without a case leaves s null, and run reports that as cannotPrint.
		switch (node.typeOf(e)) {
			case Type.t_byte :
			case Type.t_integer :
				s = Integer.toString(node.getIVal(e));
				break;
			case Type.t_long :
				s = Long.toString(node.getLVal(e));
				break;
			case Type.t_float :
				float f = node.getFVal(e);
				if (Float.isNaN(f) || Float.isInfinite(f)) {
					s = Float.toString(f);
				} else if (Math.abs(f) < 0.01 || Math.abs(f) > 100000000.0) {
					if (floatScientific == null) floatScientific = new DecimalFormat("0.000000E0");
					s = floatScientific.format(f);
					// Zero falls below 0.01, so it would print as "0.000000E0". It is shown as "0"
					// instead.
					if (s.equals("0.000000E0")) s = "0";
				} else {
					// Prints up to six decimals and drops trailing zeros, so 12.5 prints as
					// "12.5".
					if (floatFormat == null) floatFormat = new DecimalFormat("0.######");
					s = floatFormat.format(f);
				}
				break;
			case Type.t_double :
				double d = node.getDVal(e);
				if (Double.isNaN(d) || Double.isInfinite(d)) {
					s = Double.toString(d);
				} else if (Math.abs(d) < 0.01 || Math.abs(d) > 10000000000000.0) {
					if (doubleScientific == null) doubleScientific = new DecimalFormat("0.00000000E0");
					s = doubleScientific.format(d);
					if (s.equals("0.00000000E0")) s = "0";
				} else {
					if (doubleFormat == null) doubleFormat = new DecimalFormat("0.############");
					s = doubleFormat.format(d);
				}
				break;
			case Type.t_string :
				s = node.getSVal(e);
				break;
			case Type.t_pointer :
				// t_pointer prints whatever the referenced node yields.
				s = getOperand(e, node.getPVal(e));
				break;
		}
		return s;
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
		// Records whether the last operand handled was a semicolon, which decides the trailing
		// newline.
		boolean lastWasSemicolon = false;
		String s = null;
		try {
			e.setLabel(label);
			int channelNumber = -1;
			if (channel != null) {
				channelNumber = channel.getIVal(e);
				if (channelNumber < 1) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.fileNumberOutOfRange);
			}
			int count = operands.size();
			for (int i = 0; i < count; i++) {
				PrintOperand op = (PrintOperand) operands.elementAt(i);
				switch (op.kind) {
					case PrintOperand.po_node :
					// SPC and TAB operands are evaluated through getOperand like any value, and
					// the string their function node returns is printed.
					case PrintOperand.po_spc :
					case PrintOperand.po_tab :
						lastWasSemicolon = false;
						s = getOperand(e, op.node);
						if (s != null) e.print(channelNumber, s); else
							throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.cannotPrint);
						break;
					case PrintOperand.po_comma :
						lastWasSemicolon = false;
						e.printToTab(channelNumber);
						break;
					case PrintOperand.po_semicolon :
						lastWasSemicolon = true;
						break;
				}
			}
			// A PRINT with no operands prints only a newline.
			if (!lastWasSemicolon) e.println(channelNumber);
			// Runs on every PRINT, even when a trailing semicolon suppressed the newline.
			e.nextRecord(channelNumber);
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
		return labelToString() + "PRINT";
	}
	/**
	 * PrintOperand
	 */
	private class PrintOperand {
		/**
		 * Kind codes. Only po_node, po_spc and po_tab carry a node.
		 */
		static final int po_node = 1, po_comma = 2, po_semicolon = 3, po_spc = 4, po_tab = 5;
		public int kind;
		public Node node;

		/**
		 * PrintOperand
		 * 
		 * @param n Node
		 */
		PrintOperand(Node n) {
			kind = po_node;
			node = n;
		}
		/**
		 * PrintOperand
		 * 
		 * @param symbol int
		 */
		PrintOperand(int symbol) {
			// Used for comma and semicolon operands, so node stays null.
			kind = symbol;
		}
		/**
		 * PrintOperand
		 * 
		 * @param n Node
		 * @param symbol int
		 */
		PrintOperand(Node n, int symbol) {
			kind = symbol;
			node = n;
		}
	}
}
