/*
 * Extracts a substring from a string operand, using a 1-based start position and an optional
 * length, and returns it as TYPE_STRING. One constructor serves the two-argument form and one the
 * three-argument form. In the shorter form op3 is null, which clear and getReady both check for.
 */
package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/*

<method> <token id="fn_mid"/> <left_bracket/> <string/> <comma/> <number/> <right_bracket/>
<method> <token id="fn_mid"/> <left_bracket/> <string/> <comma/> <number/> <comma/> <number/> <right_bracket/>

*/

public class FnMID extends Node
{
 private Node op1;
 private Node op2;
 private Node op3;

 public FnMID(final Node op1,final Node op2)
 {
  this.op1 = op1;
  this.op2 = op2;
  this.op3 = null;
 }

 public FnMID(final Node op1,final Node op2,final Node op3)
 {
  this.op1 = op1;
  this.op2 = op2;
  this.op3 = op3;
 }

 /**
  * Resets this node and then each operand node, and skips op3 when it is absent.
  */
 public void clear()
 {
  super.clear();
  op1.clear();
  op2.clear();
  if (op3 != null) op3.clear();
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
  length = s.length();
  // The 1-based start becomes a 0-based index clamped to the range 0 to length.
  fst = op2.getLVal(e)-1;
  if (fst < 0) fst = 0;
  if (fst > length) fst = length;

  if (op3 == null) lst = length;
  else
  {
   // For MID$("HELLO",2,3), fst is 1 and lst is 4, which gives "ELL".
   lst = fst+op3.getLVal(e);
   if (lst > length) lst = length;
  }
  
  // This test catches a start past the end and a zero or negative count, and both give the empty
  // string.
  if (fst >= lst) sVal = "";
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
