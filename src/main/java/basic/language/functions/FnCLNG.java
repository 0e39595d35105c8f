package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_clng"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnCLNG extends OpUnop
{
 /**
  * Holds the operand's type apart from the fixed result type TYPE_LONG.
  */
 private int opBaseType = 0;
 
 public FnCLNG(final Node op)
 {
  this.op = op;
  baseType = TYPE_LONG;
 }

 protected void getReady(final Environment e) throws basic.language.RuntimeException, CompilerException
 {
  if (opBaseType == 0)
  {
   // Captures what the inherited getBaseType leaves in baseType, before baseType is reset to
   // TYPE_LONG.
   getBaseType(e);
   opBaseType = baseType;
  } 

  switch (opBaseType)
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
   case TYPE_LONG:
    lVal = op.getLVal(e);
    break;
   case TYPE_SINGLE:
    // floor then a long cast: -2.5 gives -3. Out-of-range values saturate, and NaN gives 0.
    lVal = (long)Math.floor(op.getFVal(e));
    break;
   case TYPE_DOUBLE:
    lVal = (long)Math.floor(op.getDVal(e));
    break;
   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }
  baseType = TYPE_LONG;
  validValues = TYPE_LONG;
 }
}
