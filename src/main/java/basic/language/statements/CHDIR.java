/*
 * Evaluates its expression as a string and passes it to the Environment's chdir, then continues
 * with the next statement. A RuntimeException from either step is handed to e.onerr, whose result
 * becomes the next statement.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

public class CHDIR extends Statement
{
   private Node nameExpression;

   public CHDIR(Node nameExpression)
   {
      this.nameExpression = nameExpression;
   }

   public void clear()
   {
      nameExpression.clear();
   }

   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      try
      {
         e.setLabel(label);
         String name = nameExpression.getSVal(e);
         e.chdir(name);
         return (Statement)nextElement();
      }
      catch(RuntimeException re)
      {
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      return labelToString() + "CHDIR";
   }
}
