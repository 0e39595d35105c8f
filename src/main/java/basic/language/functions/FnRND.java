package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_rnd"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnRND extends OpUnop
{
 public FnRND(final Node op)
 {
  this.op = op;
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_SINGLE;
 }

 /**
  * The operand is read through getFVal and the environment's result is narrowed to float. The type
  * is always TYPE_SINGLE.
  */
 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  baseType = TYPE_SINGLE;
  validValues = TYPE_SINGLE;  
  fVal = e.rnd(op.getFVal(e));
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_SINGLE;
 }
}
