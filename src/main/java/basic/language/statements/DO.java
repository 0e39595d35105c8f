/*
 * Acts as the head of a DO loop. With a condition token it tests the condition each time it runs
 * and returns followStatement to leave the loop; otherwise it goes on into the next statement.
 * Errors from the condition go through e.onerr.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Sym;
import basic.language.Token;
import basic.language.nodes.Node;

public class DO extends NotifyStatement
{
   private Node condition;
   private Token kind;

   public DO(Token kind, Node exp)
   {
      this.kind = kind;
      condition = exp;
   }

   public void clear()
   {
      if(condition != null)
         condition.clear();
   }

   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      try
      {
         e.setLabel(label);

         // A null kind means no condition was given. The condition is then neither evaluated nor
         // printed, and may be null.
         if(kind != null)
         {
            // Token Sym.WHILE leaves the loop once the condition is false,
            // any other kind leaves it once the condition is true.
            if(kind.kind == Sym.WHILE)
            {
               if(!condition.getBVal(e))
                  return followStatement;
            }
            else
            {
               if(condition.getBVal(e))
                  return followStatement;
            }
         }
         return (Statement)nextElement();
      }
      catch(RuntimeException re)
      {
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      String line = labelToString() + "DO";

      // Only the condition text is added, not whether it came with WHILE or another token.
      if(kind != null)
         line += " " + condition;

      return line;
   }
}
