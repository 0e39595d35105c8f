package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.nodes.Node;

public class FnCOS extends FnReal
{
 public FnCOS(final Node op)
 {
  this.op = op;
 }

 protected void getReady(final Environment e) throws basic.language.RuntimeException, CompilerException
 {
  if (baseType == 0) getBaseType(e);

  switch (baseType)
  {
   case TYPE_SINGLE:
    // The cosine is computed in double and narrowed to float for TYPE_SINGLE.
    fVal = (float)Math.cos((double)op.getFVal(e));
    break;

   case TYPE_DOUBLE:
    // TYPE_DOUBLE keeps the full double result.
    dVal = Math.cos(op.getDVal(e));
    break;

   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }

  validValues = baseType;
 }
}
