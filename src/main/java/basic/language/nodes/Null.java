package basic.language.nodes;

import basic.language.Environment;
import basic.language.RuntimeException;

/**
 * REPRESENTATION OF A Null OBJECT REFERENCE
 */
public class Null extends Node {
	/** The shared null node singleton
	 */
	private  static Null nullNode;

	/**
	 * TYPE_OBJECT with no object, so getOVal on this node returns null.
	 */
	public Null() {
		super();
		baseType   = TYPE_OBJECT;
		typeClass      = null;
		validValues = TYPE_OBJECT;
		oVal           = null;
	}
	/** Null has no active value to clear
	 */
	public void clear() {}
	/** Returns the shared Null node, creating it on first use.
	 * @return Null node representative of nothing
	 */
	public static Null getNode() {
		// Created on first request and shared afterwards.
		if (nullNode == null)
			nullNode = new Null();
		return nullNode;
	}

	/**
	 * There is nothing to evaluate; the fields set in the constructor stay fixed.
	 */
	protected void getReady(Environment caller) throws RuntimeException {}
}
