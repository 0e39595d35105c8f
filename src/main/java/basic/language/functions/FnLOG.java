/*
 * Computes the natural logarithm of a numeric operand in float or double precision, as picked by
 * FnReal's type mapping, and records that type in validValues.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.nodes.Node;

public class FnLOG extends FnReal
{
 public FnLOG(final Node op)
 {
  this.op = op;
 }

 protected void getReady(final Environment e) throws basic.language.RuntimeException, CompilerException
 {
  if (baseType == 0) getBaseType(e);

  switch (baseType)
  {
   case TYPE_SINGLE:
    // Math.log gives NaN for negative operands and negative infinity for 0, and these results are
    // passed through unchanged.
    fVal = (float)Math.log((double)op.getFVal(e));
    break;

   case TYPE_DOUBLE:
    dVal = Math.log(op.getDVal(e));
    break;

   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }

  validValues = baseType;
 }
}
