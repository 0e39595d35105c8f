/*
 * Replaces a numeric operand by its sign, -1, 0 or 1, held in the value field for the operand's
 * own type code.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

public class FnSGN extends OpUnop
{
 public FnSGN(final Node op)
 {
  this.op = op;
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  // A baseType of 0 means it is unresolved, so the operand's type is looked up only on the first
  // evaluation.
  if (baseType == 0) getBaseType(e);

  switch (baseType)
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
    iVal = op.getIVal(e);
    // Zero fails both comparisons and stays 0.
    if (iVal < 0) iVal = -1;
    else
     if (iVal > 0) iVal = 1;
    break;

   case TYPE_LONG:
    lVal = op.getLVal(e);
    if (lVal < 0) lVal = -1;
    else
     if (lVal > 0) lVal = 1;
    break;

   case TYPE_SINGLE:
    fVal = op.getFVal(e);
    // NaN and -0.0 fail both comparisons, so they are returned unchanged, as in the double case
    // below.
    if (fVal < 0) fVal = -1;
    else
     if (fVal > 0) fVal = 1;
    break;

   case TYPE_DOUBLE:
    dVal = op.getDVal(e);
    if (dVal < 0) dVal = -1;
    else
     if (dVal > 0) dVal = 1;
    break;

   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }

  validValues = baseType;
 }
}
