package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.nodes.Node;

/**
 * FnReal maps integer operands to TYPE_SINGLE, so only TYPE_SINGLE and TYPE_DOUBLE reach this
 * switch.
 */
public class FnATAN extends FnReal
{
 public FnATAN(final Node op)
 {
  this.op = op;
 }
 
 protected void getReady(final Environment e) throws basic.language.RuntimeException, CompilerException
 {
  if (baseType == 0) getBaseType(e);

  switch (baseType)
  {
   case TYPE_SINGLE:
    // The arctangent is computed in double and narrowed to float for TYPE_SINGLE.
    fVal = (float)Math.atan((double)op.getFVal(e));
    break;

   case TYPE_DOUBLE:
    dVal = Math.atan(op.getDVal(e));
    break;

   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }

  validValues = baseType;
 }
}
