/*
 * Returns the character count of a string operand as TYPE_LONG, whatever the operand's type.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_len"/> <left_bracket/> <string/> <right_bracket/>

*/

public class FnLEN extends OpUnop
{
 public FnLEN(final Node op)
 {
  this.op = op;
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_LONG;
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  // The length is stored as TYPE_LONG in lVal.
  lVal = op.getSVal(e).length();
  // An empty string gives 0. Both validValues and baseType record TYPE_LONG, the code whose value
  // field is lVal.
  validValues = TYPE_LONG;
  baseType = TYPE_LONG;
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_LONG;
 }
}
