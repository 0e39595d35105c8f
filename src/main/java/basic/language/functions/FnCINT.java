package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_cint"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnCINT extends OpUnop
{
 /**
  * Holds the operand's type apart from the fixed result type TYPE_INTEGER.
  */
 private int opBaseType = 0;
 
 public FnCINT(final Node op)
 {
  this.op = op;
  baseType = TYPE_INTEGER;
 }

 protected void getReady(final Environment e) throws basic.language.RuntimeException, CompilerException
 {
  if (opBaseType == 0)
  {
   // Captures what the inherited getBaseType leaves in baseType, before baseType is reset to
   // TYPE_INTEGER.
   getBaseType(e);
   opBaseType = baseType;
  } 

  switch (opBaseType)
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
   case TYPE_LONG:
    iVal = op.getIVal(e);
    break;
   case TYPE_SINGLE:
    // floor rounds toward negative infinity, so -2.5 gives -3. The int cast saturates at the int
    // limits and turns NaN into 0.
    iVal = (int)Math.floor(op.getFVal(e));
    break;
   case TYPE_DOUBLE:
    iVal = (int)Math.floor(op.getDVal(e));
    break;
   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }
  
  baseType = TYPE_INTEGER;
  validValues = TYPE_INTEGER;
 }
}
