/*
 * Turns a numeric operand into a one-character string, and reports TYPE_STRING as both its base
 * type and its result type.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpUnop;

/*

<method> <token id="fn_chr$"/> <left_bracket/> <number/> <right_bracket/>

*/

public class FnCHR extends OpUnop
{
 public FnCHR(final Node op)
 {
  this.op = op;
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_STRING;
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  // The long value is narrowed to char, which keeps only its low 16 bits, so 65 and 65601 (65536 +
  // 65) both yield "A".
  final Character ch = new Character((char)op.getLVal(e));
  
  sVal = ch.toString();
  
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
