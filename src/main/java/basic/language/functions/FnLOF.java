package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_lof"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnLOF extends OpUnop
{
 public FnLOF(final Node op)
 {
  this.op = op;
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_INTEGER;
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  // The operand is evaluated as an int and passed to the environment. The result type is fixed at
  // TYPE_INTEGER.
  iVal = e.lof(op.getIVal(e));
  validValues = TYPE_INTEGER;
  baseType = TYPE_INTEGER;
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_INTEGER;
 }
}
