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
  * Same mapping as FnReal: codes 1, 2, 4 and 8 become 8, code 16 stays 16, and any other code
  * raises error 1.
  */
 protected void getBaseType(final Environment e) throws RuntimeException, CompilerException
 {
  switch (op.typeOf(e))
  {
   case 1:
   case 2:
   case 4:
   case 8:
    baseType = 8;
    break;
    
   case 16:
    baseType = 16;
    break;

   default:
    throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
  }
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  if (baseType == 0) getBaseType(e);

  switch (baseType)
  {
   case 8:
    // Computed in double and narrowed to float. Large results become float Infinity, for example
    // exp(100).
    fVal = (float)Math.exp((double)op.getFVal(e));
    break;

   case 16:
    dVal = Math.exp(op.getDVal(e));
    break;

   default:
    throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
  }

  validValues = baseType;
 }
}
