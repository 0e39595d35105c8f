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
  * Holds the operand's type apart from the fixed result type 2.
  */
 private int opBaseType = 0;
 
 public FnCINT(final Node op)
 {
  this.op = op;
  baseType = 2;
 }

 protected void getReady(final Environment e) throws basic.language.RuntimeException, CompilerException
 {
  if (opBaseType == 0)
  {
   // Captures what the inherited getBaseType leaves in baseType, before baseType is reset to 2.
   getBaseType(e);
   opBaseType = baseType;
  } 

  switch (opBaseType)
  {
   case 1:
   case 2:
   case 4:
    iVal = op.getIVal(e);
    break;
   case 8:
    // floor rounds toward negative infinity, so -2.5 gives -3. The int cast saturates at the int
    // limits and turns NaN into 0.
    iVal = (int)Math.floor(op.getFVal(e));
    break;
   case 16:
    iVal = (int)Math.floor(op.getDVal(e));
    break;
   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }
  
  baseType = 2;
  validValues = 2;
 }
}
