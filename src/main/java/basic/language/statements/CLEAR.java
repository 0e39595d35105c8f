/*
 * Runs the Environment's clear and moves on to the next statement. There is no onerr handler here,
 * so a RuntimeException reaches the caller.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;

public class CLEAR extends Statement
{
   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      e.setLabel(label);
      e.clear();
      return (Statement)nextElement();
   }

   public String toString()
   {
      return labelToString() + "CLEAR";
   }
}
