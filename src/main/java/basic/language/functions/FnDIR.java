/*
 * Returns the environment's dir result as a TYPE_STRING value, with or without a string operand,
 * and fixes the type whatever the operand is.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

public class FnDIR extends OpUnop
{
 public FnDIR(final Node op)
 {
  this.op = op;
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_STRING;
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  // With no operand node, null is passed to e.dir and nothing is evaluated. Otherwise the
  // operand's string value is passed.
  if (op == null) sVal = e.dir(null);
  else sVal = e.dir(op.getSVal(e));
  
  validValues = TYPE_STRING;
  baseType = TYPE_STRING;
 }

 /**
  * The result type is always TYPE_STRING.
  */
 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_STRING;
 }
}
