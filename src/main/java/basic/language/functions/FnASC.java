package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_asc"/> <left_bracket/> <string/> <right_bracket/>

*/

public class FnASC extends OpUnop
{
 public FnASC(final Node op)
 {
  this.op = op;
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_INTEGER;
 }

 /**
  * Returns the first char's UTF-16 code.
  */
 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  String s;

  s = op.getSVal(e);
  // An empty string gives 0 instead of letting charAt throw.
  if (s.length() == 0) iVal = 0;
  else iVal = (int)s.charAt(0);

  baseType = TYPE_INTEGER;
  validValues = TYPE_INTEGER;
 }

 /**
  * The result type is always TYPE_INTEGER, whatever the operand type is.
  */
 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_INTEGER;
 }
}
