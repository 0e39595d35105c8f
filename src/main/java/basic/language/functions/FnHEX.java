/*
 * Formats a numeric operand as upper-case hexadecimal of fixed width. Integer and byte operands,
 * and real values inside the int range, get 8 digits, while long operands and larger real values
 * get 16. Real values outside the long range fail with overflow.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_hex$"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnHEX extends OpUnop
{
 public FnHEX(final Node op)
 {
  this.op = op;
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_STRING;
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  int max = 16;
  
  // The operand's type is asked on every evaluation and is not cached in baseType.
  switch (op.typeOf(e))
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
    // Negative ints come out in two's complement, so -1 gives "FFFFFFFF" with no sign.
    sVal = Integer.toHexString(op.getIVal(e)).toUpperCase();
    max = 8;
    break;
   case TYPE_LONG:
    sVal = Long.toHexString(op.getLVal(e)).toUpperCase();
    break;
   case TYPE_SINGLE:
   case TYPE_DOUBLE:    
    dVal = op.getDVal(e);
    // The range is checked on the double value before the operand is read as a long.
    if ((dVal < Long.MIN_VALUE)||(dVal > Long.MAX_VALUE))
     throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.overflow);

    lVal = op.getLVal(e);
    sVal = Long.toHexString(lVal).toUpperCase();
    // A real value of 3.0e9 lies above Integer.MAX_VALUE, so max stays 16 and the text is padded
    // to 16 digits.
    if ((lVal >= Integer.MIN_VALUE)&&(lVal <= Integer.MAX_VALUE)) max = 8;
    break;
   default:
    throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
  }
  
  // Output has exactly max digits. Longer text keeps its last max digits, and shorter text is
  // left-padded with zeros. For example, 255 as TYPE_INTEGER gives "000000FF".
  if (sVal.length() > max)
   sVal = sVal.substring(sVal.length()-max,sVal.length());
  else
   while (sVal.length() < max)
    sVal = new StringBuffer("0").append(sVal).toString();

  validValues = TYPE_STRING;
  baseType = TYPE_STRING;
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_STRING;
 }
}
