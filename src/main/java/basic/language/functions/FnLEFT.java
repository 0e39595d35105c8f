/*
 * Returns the first n characters of a string operand as TYPE_STRING, where n comes from the
 * numeric second operand.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpBinop;

/*

<method> <token id="fn_left$"/> <left_bracket/> <string/> <comma/> <number/> <right_bracket/>

*/

public class FnLEFT extends OpBinop
{
 public FnLEFT(final Node op1,final Node op2)
 {
  this.op1 = op1;
  this.op2 = op2;
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_STRING;
 }

 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  String s;
  long length;
  
  s = op1.getSVal(e);
  length = op2.getLVal(e);
  // Clamping to the string length first means a count of 10 on "abc" yields "abc".
  if (length > s.length()) length = s.length();
  // A zero or negative count gives the empty string. Past this test length lies between 1 and the
  // string length, so the int clamp below leaves it as it is.
  if (length <= 0) sVal = "";
  else sVal = s.substring(0,(int)Math.min((long)Integer.MAX_VALUE,Math.max((long)Integer.MIN_VALUE,length)));

  validValues = TYPE_STRING;
  baseType = TYPE_STRING;
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_STRING;
 }
}
