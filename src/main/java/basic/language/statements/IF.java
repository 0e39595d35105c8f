/*
 * Evaluates its condition and goes on to the next statement when it is true, or returns
 * followStatement when it is false. Errors from the condition go through e.onerr.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

public class IF extends NotifyStatement
{
   private Node condition;

   public IF(Node c)
   {
      condition = c;
   }

   public void clear()
   {
      condition.clear();
   }

   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      try
      {
         e.setLabel(label);

         if(condition.getBVal(e))
            return(Statement)nextElement();
         else
            return followStatement;
      }
      catch(RuntimeException re)
      {
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      // Prints the jump target through followStatement.countToString, so followStatement must be
      // set before toString is called.
      return labelToString() + "IF condition ELSE Jump " + followStatement.countToString();
   }
}
