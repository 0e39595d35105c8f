package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.OpUnop;

/**
 * Base class for real-valued functions. Integer operands are promoted, so the result is only ever
 * TYPE_SINGLE or TYPE_DOUBLE.
 */
public abstract class FnReal extends OpUnop
{
 protected void getBaseType(final Environment e) throws RuntimeException, CompilerException
 {
  switch (op.typeOf(e))
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
   case TYPE_LONG:
   case TYPE_SINGLE:
    baseType = TYPE_SINGLE;
    break;
    
   case TYPE_DOUBLE:
    baseType = TYPE_DOUBLE;
    break;

   // Any type code other than TYPE_UNSIGNEDBYTE, TYPE_INTEGER, TYPE_LONG, TYPE_SINGLE or
   // TYPE_DOUBLE raises invalidType.
   default:
    throw new basic.language.RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),basic.language.RuntimeException.invalidType);
  }
 }
}
