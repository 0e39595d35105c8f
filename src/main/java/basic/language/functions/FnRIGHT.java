/*
 * Returns the last n characters of a string operand as TYPE_STRING, where n comes from the numeric
 * second operand.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;
import basic.language.nodes.OpBinop;

/*

<method> <token id="fn_right$"/> <left_bracket/> <string/> <comma/> <number/> <right_bracket/>

*/

public class FnRIGHT extends OpBinop
{
 public FnRIGHT(final Node op1,final Node op2)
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
  long fst,lst,length;
  
  s = op1.getSVal(e);
  length = op2.getLVal(e);
  // A negative count is treated as 0, which gives an empty result because fst then equals lst.
  if (length < 0) length = 0;
  lst = s.length();
  // For RIGHT$("HELLO",3), lst is 5 and fst is 2, which gives "LLO". A count of 9 makes fst -4,
  // which is clamped to 0 and returns the whole string.
  fst = lst-length;
  if (fst < 0) fst = 0;
  // An empty source string gives an empty result directly.
  if (lst == 0) sVal = "";
  else sVal = s.substring((int)Math.min((long)Integer.MAX_VALUE,Math.max((long)Integer.MIN_VALUE,fst)),
                          (int)Math.min((long)Integer.MAX_VALUE,Math.max((long)Integer.MIN_VALUE,lst)));
                          

  validValues = TYPE_STRING;
  baseType = TYPE_STRING;
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_STRING;
 }
}
