package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/**
 * ABS keeps the operand's own type code. Each code has its own value field: TYPE_UNSIGNEDBYTE
 * and TYPE_INTEGER use iVal, TYPE_LONG uses lVal, TYPE_SINGLE uses fVal and TYPE_DOUBLE uses
 * dVal.
 */
public class FnABS extends OpUnop
{
 public FnABS (final Node op)
 {
  this.op = op;
 }

 protected void getReady (final Environment e) throws RuntimeException, CompilerException
 {
  // A baseType of 0 means the type is not resolved yet. It is resolved on the first call and
  // reused after that.
  if (baseType == 0) getBaseType(e);

  switch (baseType)
  {
   case TYPE_UNSIGNEDBYTE:
   case TYPE_INTEGER:
    iVal = Math.abs(op.getIVal(e));
    break;

   case TYPE_LONG:
    lVal = Math.abs(op.getLVal(e));
    break;

   case TYPE_SINGLE:
    fVal = Math.abs(op.getFVal(e));
    break;

   case TYPE_DOUBLE:
    dVal = Math.abs(op.getDVal(e));
    break;

   default:
    throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
  }

  // Marks the field just filled, using the same type code.
  validValues = baseType;
 }
}
