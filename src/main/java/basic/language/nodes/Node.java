package basic.language.nodes;

import basic.language.BASICClass;
import basic.language.BASICObject;
import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Subroutine;
import basic.language.Type;

/**
 * A Node in the expression evaluation tree, or the parse tree.
 *
 * This class is the root of all runtime expressions nodes, which are defined here.
 */
public abstract class Node {
	/** Base type codes, the values of Type's t_byte .. t_pointer */
	public static final int TYPE_UNSIGNEDBYTE = Type.t_byte;
	public static final int TYPE_INTEGER = Type.t_integer;
	public static final int TYPE_LONG = Type.t_long;
	public static final int TYPE_SINGLE = Type.t_float;
	public static final int TYPE_DOUBLE = Type.t_double;
	public static final int TYPE_STRING = Type.t_string;
	public static final int TYPE_OBJECT = Type.t_object;
	public static final int TYPE_SUBROUTINE = Type.t_sub;
	public static final int TYPE_POINTER = Type.t_pointer;
	/** The last value for this node in integer format */
	public int iVal;
	/** The last value for this node in long format */
	public long lVal;
	/** The last value for this node in single precision floating point format */
	public float fVal;
	/** The last value for this node in double precision floating point format */
	public double dVal;
	/** The last value for this node in BASIC object format */
	public BASICObject oVal = null;
	/** The last value for this node in BASIC L-Value for reference format */
	public LValue   pVal = null;
	/** The last value for this node in String format */
	public String   sVal = null;
	/** The last value for this node in BASIC subroutine format */
	public Subroutine subVal = null;
	/** the BASIC base type code for this node (TYPE_POINTER marks a reference) */
	public int baseType = 0;
	/** The BASIC user-defined type for this node */
	public BASICClass typeClass;
	/** Bit mask of the value formats that are currently valid for this node */
	public int validValues = 0;

	/**
	 * Resetting baseType to 0 makes operator nodes derive their type again on next use. The
	 * numeric fields keep their contents, but they count as stale once validValues is 0.
	 */
	public void clear() {
		sVal    = null;
		pVal    = null;
		baseType   = 0;
		validValues = 0;
	}

	/** Obtain the BASIC user-defined type for this node
	 *
	 * @return BASICClass description of this node if available
	 */
	public BASICClass getBASICClass() {
		return typeClass;
	}
	/** defer resolution of this node
	 *
	 * @param  caller calling environment
	 * @exception RuntimeException All runtime errors
	 * @exception CompilerException Compiler warnings and errors
	 */
	protected abstract void getReady(Environment caller) throws RuntimeException, CompilerException;

	/** Resolve this node to BASIC boolean @false or @true
	 *
	 *  @param caller calling environment
	 *  @return boolean value of this node
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   boolean getBVal(Environment caller) throws RuntimeException, CompilerException {
		// TYPE_UNSIGNEDBYTE and TYPE_INTEGER both keep their value in iVal. Nothing is cached here,
		// so every call converts afresh.
		boolean val = false;
		// getReady runs on every read, before any cache check. Operator nodes recompute their
		// value there and set validValues back to baseType, which drops conversions from an
		// earlier evaluation.
		getReady(caller);
		// A reference is tested through the integer value of its target.
		if (baseType == TYPE_POINTER) val = pVal.getIVal(caller) != 0;
		else {
			switch (baseType) {
				case TYPE_UNSIGNEDBYTE : val = iVal != 0; break;
				case TYPE_INTEGER : val = iVal != 0; break;
				case TYPE_LONG : val = lVal != 0; break;
				case TYPE_SINGLE : val = fVal != 0; break;
				case TYPE_DOUBLE: val = dVal != 0; break;
				// TYPE_STRING, TYPE_OBJECT and TYPE_SUBROUTINE (string, object and subroutine
				// values) have no truth value and raise invalidType.
				default:
					 throw new RuntimeException(caller.getReferenceObject(),
							 					caller.getStart(),
												caller.getEnd(),
												RuntimeException.invalidType);
			}
		}
		return val;
	}
	/** Resolve this node to double float
	 *
	 *  @param caller calling environment
	 *  @return double floating  value of this node
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   double getDVal(Environment caller) throws RuntimeException, CompilerException {
		// The bits of validValues use the same codes as baseType, so bit TYPE_DOUBLE marks dVal as
		// current.
		// A conversion fills dVal once and sets its bit. Later reads skip the switch until the
		// mask is reset.
		getReady(caller);
		if (baseType  == TYPE_POINTER) {
			dVal = pVal.getDVal(caller);
			// Assigning, rather than or-ing, marks only dVal as current, because the other fields
			// were not fetched from the reference.
			validValues = TYPE_DOUBLE;
		} else if ((validValues & TYPE_DOUBLE) == 0) {
				switch (baseType) {
					case TYPE_UNSIGNEDBYTE: dVal = iVal; validValues |= TYPE_DOUBLE; break;
					case TYPE_INTEGER: dVal = iVal; validValues |= TYPE_DOUBLE; break;
					case TYPE_LONG: dVal = lVal; validValues |= TYPE_DOUBLE; break;
					case TYPE_SINGLE: dVal = fVal; validValues |= TYPE_DOUBLE; break;
					default:
						throw new RuntimeException(caller.getReferenceObject(),
								caller.getStart(),
												   caller.getEnd(),
												   RuntimeException.invalidType);
				}
		}
		return dVal;
	}
	/** Resolve this node to single float
	 *
	 *  @param caller calling environment
	 *  @return floating  value of this node
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   float getFVal(Environment caller) throws RuntimeException, CompilerException {
		getReady(caller);
		if (baseType  == TYPE_POINTER) {
			fVal = pVal.getFVal(caller);
			validValues = TYPE_SINGLE;
		} else if ((validValues & TYPE_SINGLE) == 0) {
				switch (baseType) {
					case TYPE_UNSIGNEDBYTE : fVal = iVal; validValues |= TYPE_SINGLE; break;
					case TYPE_INTEGER : fVal = iVal; validValues |= TYPE_SINGLE; break;
					case TYPE_LONG : fVal = lVal; validValues |= TYPE_SINGLE; break;
					// Narrowing a double to float may lose precision or become infinity. No range
					// check is made.
					case TYPE_DOUBLE: fVal = (float) dVal; validValues |= TYPE_SINGLE; break;
					default:
						throw new RuntimeException(caller.getReferenceObject(),
								caller.getStart(),
												   caller.getEnd(),
												   RuntimeException.invalidType);
				}
		}
		return fVal;
	}
	/** Resolve this node to integer
	 *
	 *  @param caller calling environment
	 *  @return integer value of this node
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   int    getIVal(Environment caller) throws RuntimeException, CompilerException {
		getReady(caller);
		if (baseType  == TYPE_POINTER) {
			iVal = pVal.getIVal(caller);
			validValues = TYPE_INTEGER;
		} else if ((validValues & TYPE_INTEGER) == 0) {
				switch (baseType) {
					// iVal already holds a TYPE_UNSIGNEDBYTE value, so only the bit is set.
					case TYPE_UNSIGNEDBYTE: validValues |= TYPE_INTEGER; break;
					case TYPE_LONG: {
													// Long values outside the int range raise
													// overflow instead of wrapping.
													if (lVal < (long) Integer.MIN_VALUE || 
														lVal > (long) Integer.MAX_VALUE)
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																				   caller.getEnd(),
																				   RuntimeException.overflow);
														iVal = (int)lVal;
														validValues |= TYPE_INTEGER; 
													}
													break;
					case TYPE_SINGLE: {
													  // The bounds allow half a unit beyond the int range
													  // before overflow. Math.floor rounds toward
													  // negative infinity, so 2.7 gives 2 and -2.5
													  // gives -3.
													  if (fVal < (double) Integer.MIN_VALUE - 0.5 || 
														  fVal > (double) Integer.MAX_VALUE + 0.5)
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																				   caller.getEnd(),
																				   RuntimeException.overflow);
														// A value between Integer.MIN_VALUE - 0.5 and
														// Integer.MIN_VALUE floors below the range, and the
														// int cast then saturates at Integer.MIN_VALUE.
														iVal = (int) Math.floor(fVal);
														validValues |= TYPE_INTEGER; 
													}
													break;
					case TYPE_DOUBLE: {
													  if (dVal < (double) Integer.MIN_VALUE - 0.5 || 
														  dVal > (double) Integer.MAX_VALUE + 0.5)
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																				   caller.getEnd(),
																				   RuntimeException.overflow);
														iVal = (int) Math.floor(dVal);
														validValues |= TYPE_INTEGER;
													}
													break;
					default:
						throw new RuntimeException(caller.getReferenceObject(),
								caller.getStart(),
												   caller.getEnd(),
												   RuntimeException.invalidType);
				}
		}
		return iVal;
	}
	/** Resolve this node to long
	 *
	 *  @param caller calling environment
	 *  @return long value of this node
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   long   getLVal(Environment caller) throws RuntimeException, CompilerException {
		getReady(caller);
		if (baseType  == TYPE_POINTER) {
			lVal = pVal.getLVal(caller);
			validValues = TYPE_LONG;
		} else if ((validValues & TYPE_LONG) == 0) {
				switch (baseType) {
					case TYPE_UNSIGNEDBYTE: lVal = iVal; validValues |= TYPE_LONG; break;
					case TYPE_INTEGER: lVal = iVal; validValues |= TYPE_LONG; break;
					case TYPE_SINGLE: {
													  // (double) Long.MAX_VALUE already rounds to 2^63, so
													  // adding 1 leaves the bound at 2^63. A value equal
													  // to it passes, and the long cast saturates to
													  // Long.MAX_VALUE. Flooring works as in getIVal.
													  if (fVal < (double) Long.MIN_VALUE || 
														  fVal > (double) Long.MAX_VALUE + 1)
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																				   caller.getEnd(),
																				   RuntimeException.overflow);
														lVal = (long) Math.floor(fVal);
														validValues |= TYPE_LONG; 
													}
													break;
					case TYPE_DOUBLE: {
													  if (dVal < (double) Long.MIN_VALUE || 
														  dVal > (double) Long.MAX_VALUE + 1)
														throw new RuntimeException(caller.getReferenceObject(),
																caller.getStart(),
																				   caller.getEnd(),
																				   RuntimeException.overflow);
														lVal = (long)Math.floor(dVal);
														validValues |= TYPE_LONG; 
													}
													break;
					default:
						throw new RuntimeException(caller.getReferenceObject(),
								caller.getStart(),
												   caller.getEnd(),
												   RuntimeException.invalidType);
				}
		}
		return lVal;
	}
	/** Resolve this node to object reference
	 *
	 *  @param caller calling environment
	 *  @return object reference
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   LValue getPVal(Environment caller) throws RuntimeException, CompilerException {
		getReady(caller);
		// Only a reference node yields an LValue. Any other type raises invalidType.
		if (baseType == TYPE_POINTER) return pVal;
		throw new RuntimeException(caller.getReferenceObject(),
				caller.getStart(),
								   caller.getEnd(),
								   RuntimeException.invalidType);
	}
	/** Resolve this node to STRING
	 *
	 *  @param caller calling environment
	 *  @return STRING value of this node
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   String getSVal(Environment caller) throws RuntimeException, CompilerException {
		getReady(caller);
		if (baseType  == TYPE_POINTER) {
			// A reference is followed one step further, through its target's getPVal, before the
			// string is read.
			return pVal.getPVal(caller).getSVal(caller);
		} else if (baseType != TYPE_STRING) {
			throw new RuntimeException(caller.getReferenceObject(),
					caller.getStart(),
									   caller.getEnd(),
									   RuntimeException.invalidType);
		} else {
			// An unset string reads as empty rather than null.
			if (sVal == null) return "";
			return sVal;
		}
	}

	/** Resolve this node to an object reference
	 *
	 *  @param caller calling environment
	 *  @return object reference for this node
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   BASICObject getOVal(Environment caller) throws RuntimeException, CompilerException {
		getReady(caller);
		if (baseType  == TYPE_POINTER) {
			return pVal.getPVal(caller).getOVal(caller);
		} else if (baseType != TYPE_OBJECT) {
			throw new RuntimeException(caller.getReferenceObject(),
					caller.getStart(),
									   caller.getEnd(),
									   RuntimeException.invalidType);
		} else {
			// May return null, as it does for the Null node.
			return oVal;
		}
	}

	/** Resolve this node to a subroutine
	 *
	 *  @param caller calling environment
	 *  @return subroutine for this node
	 *  @exception RuntimeException All runtime errors
	 *  @exception CompilerException Compiler warnings and errors
	 */
	public   Subroutine getSubVal(Environment caller) throws RuntimeException, CompilerException {
		getReady(caller);
		if (baseType  == TYPE_POINTER) {
			return pVal.getPVal(caller).getSubVal(caller);
		} else if (baseType != TYPE_SUBROUTINE) {
			throw new RuntimeException(caller.getReferenceObject(),
					caller.getStart(),
									   caller.getEnd(),
									   RuntimeException.invalidType);
		} else {
			return subVal;
		}
	}

	/** Set the type of this node
	 *
	 * @param	type	Type for this node
	 */
	public void setType(Type type) {
		// validValues is not changed here.
		baseType = type.kind;
		typeClass   = type.typeClass;
	}

	/** Get the base type of this node
	 *
	 * @param caller calling environment
	 */
	public int typeOf(Environment caller) throws RuntimeException, CompilerException {
		// Base nodes report the stored code without deriving it. Operator subclasses override this
		// to compute the code on first use.
		return baseType;
	}
}
