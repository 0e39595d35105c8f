/*
 * Computes the natural exponential of a numeric operand in float or double precision, chosen from
 * the operand's type. getBaseType resolves baseType from the operand, and getReady reads the
 * operand in that precision and sets validValues to the same code.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

public class FnEXP extends FnReal
{
 public FnEXP(final Node op)
 {
  this.op = op;
 }

 /**
  * Same mapping as FnReal: TYPE_UNSIGNEDBYTE, TYPE_INTEGER, TYPE_LONG and TYPE_SINGLE become
  * TYPE_SINGLE, TYPE_DOUBLE stays TYPE_DOUBLE, and any other code raises invalidType.
  */
 protected void getBaseType(final Environment e) throws RuntimeException, CompilerException
 {
  switch (op.typeOf(e))
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
   case TYPE_LONG:
   case TYPE_SINGLE:
    baseType = TYPE_SINGLE;
    break;
    
   case TYPE_DOUBLE:
    baseType = TYPE_DOUBLE;
    break;

   default:
    throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
  }
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  // A baseType of 0 means it is not resolved yet, so the operand's type is looked up only on the
  // first evaluation.
  if (baseType == 0) getBaseType(e);

  switch (baseType)
  {
   case TYPE_SINGLE:
    // For TYPE_SINGLE the exponential is computed in double and narrowed to float. exp(100), about
    // 2.7e43, is beyond the float range and becomes infinity.
    fVal = (float)Math.exp((double)op.getFVal(e));
    break;

   case TYPE_DOUBLE:
    dVal = Math.exp(op.getDVal(e));
    break;

   default:
    throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
  }

  validValues = baseType;
 }
}
