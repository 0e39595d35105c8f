package basic.language.functions;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.Label;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

/*

<method> <token id="fn_erl"/>

*/

public class FnERL extends Node
{
 public FnERL()
 {
 }

 protected void getBaseType(final Environment e) throws RuntimeException
 {
  baseType = TYPE_INTEGER;
 }

 /**
  * Takes no operand. The type is fixed at TYPE_INTEGER.
  */
 protected void getReady(final Environment e) throws RuntimeException, CompilerException
 {
  Label label;
  
  baseType = TYPE_INTEGER;
  validValues = TYPE_INTEGER;

  label = e.getErrorLabel();
  // With no label for the error the result is 0 instead of failing.
  if (label == null) iVal = 0;
  else iVal = label.getNumber();
 }

 public int typeOf(final Environment e) throws RuntimeException
 {
  return TYPE_INTEGER;
 }
}
