package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_csng"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnCSNG extends OpUnop
{
 /**
  * Holds the operand's type apart from the fixed result type TYPE_SINGLE.
  */
 private int opBaseType = 0;
 
 public FnCSNG(final Node op)
 {
  this.op = op;
  baseType = TYPE_SINGLE;
 }

 protected void getReady(final Environment e) throws basic.language.RuntimeException, CompilerException
 {
  if (opBaseType == 0)
  {
   // Captures what the inherited getBaseType leaves in baseType, before baseType is reset to
   // TYPE_SINGLE.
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
    // Every numeric operand type is read through getFVal, so double values lose precision here.
    fVal = op.getFVal(e);
    baseType = TYPE_SINGLE;
    validValues = TYPE_SINGLE;
    break;
   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }
 }
}
