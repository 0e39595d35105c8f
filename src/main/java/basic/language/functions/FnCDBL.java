package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_cdbl"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnCDBL extends OpUnop
{
 /**
  * Holds the operand's type separately, because baseType is reused for the fixed result type
  * TYPE_DOUBLE.
  */
 private int opBaseType = 0;
 
 public FnCDBL(final Node op)
 {
  this.op = op;
  baseType = TYPE_DOUBLE;
 }

 protected void getReady(final Environment e) throws basic.language.RuntimeException, CompilerException
 {
  if (opBaseType == 0)
  {
   // Captures what the inherited getBaseType leaves in baseType. baseType is then forced back to
   // TYPE_DOUBLE.
   getBaseType(e);
   opBaseType = baseType;
  } 

  switch (opBaseType)
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
   case TYPE_LONG:
   case TYPE_SINGLE:
   case TYPE_DOUBLE:
    baseType = TYPE_DOUBLE;
    validValues = TYPE_DOUBLE;
    // Every numeric operand type is read through getDVal.
    dVal = op.getDVal(e);
    break;
   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }
 }
}
