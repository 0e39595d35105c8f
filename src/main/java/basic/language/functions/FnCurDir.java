package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/*

<method> <token id="fn_curdir$"/> <left_bracket/> <right_bracket/>

*/

public class FnCurDir extends Node
{
 public FnCurDir()
 {
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_STRING;
 }

 /**
  * Takes no operand. The value comes straight from the environment, and the type is fixed at
  * TYPE_STRING.
  */
 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  sVal = e.curdir();
  
  validValues = TYPE_STRING;
  baseType = TYPE_STRING;
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_STRING;
 }
}
