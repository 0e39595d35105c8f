/*
 * Jumps by returning the statement that carries the target label as the next statement to run. A
 * lookup failure goes through e.onerr.
 */
package basic.language.statements;

import basic.language.Environment;
import basic.language.Label;
import basic.language.RuntimeException;

public class GOTO extends Statement
{
   /**
    * Inside this class, label refers to the target, so run passes the target label to setLabel.
    */
   private Label label;
   private Statement destination = null;

   public GOTO(Label label)
   {
      this.label = label;
   }

   public Statement run(Environment e) throws RuntimeException
   {
      try
      {
         e.setLabel(label);

         // Resolved on first execution and then cached; a missing label raises missingLabel on
         // every execution until it is found.
         if (destination == null)
         {
            destination = e.findLabel(label);

            if (destination == null)
               throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.missingLabel);
         }

         return destination;
      }
      catch(RuntimeException re)
      {
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      return labelToString() + "GOTO " + label.toString();
   }
}
