package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.OpUnop;

/**
 * Base class for real-valued functions. Integer operands are promoted, so the result is only ever
 * type 8 or 16.
 */
public abstract class FnReal extends OpUnop
{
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

   // Any type code other than 1, 2, 4, 8 or 16 raises error 1.
   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }
 }
}
