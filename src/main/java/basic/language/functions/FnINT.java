/*
 * Rounds a numeric operand down to a whole number and keeps its type code. Integer types pass
 * through unchanged, and real types are floored in their own precision.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_int"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnINT extends OpUnop
{
 public FnINT(final Node op)
 {
  this.op = op;
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  // A baseType of 0 means it is unresolved, so the inherited getBaseType runs only on the first
  // evaluation.
  if (baseType == 0) getBaseType(e);

  switch (baseType)
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
    iVal = op.getIVal(e);
    break;

   case TYPE_LONG:
    lVal = op.getLVal(e);
    break;

   case TYPE_SINGLE:
    // Math.floor rounds toward negative infinity, so -2.5 gives -3, not -2.
    fVal = (float)Math.floor(op.getFVal(e));
    break;

   case TYPE_DOUBLE:
    dVal = Math.floor(op.getDVal(e));
    break;

   default:
    throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
  }

  validValues = baseType;
 }
}
