package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/*

<method> <token id="fn_err"/> <left_bracket/> <right_bracket/>

*/

public class FnERR extends Node
{
 public FnERR()
 {
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_INTEGER;
 }

 /**
  * Takes no operand. Returns the environment's error value as TYPE_INTEGER.
  */
 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  baseType = TYPE_INTEGER;
  validValues = TYPE_INTEGER;
  iVal = e.getError();
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_INTEGER;
 }
}
