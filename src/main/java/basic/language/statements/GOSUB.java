package basic.language.statements;

import basic.language.Environment;
import basic.language.Label;
import basic.language.RuntimeException;

public class GOSUB extends Statement
{
   private Label label;
   private Statement destination = null;

   public GOSUB(Label label)
   {
      this.label = label;
   }

   public Statement run(Environment e) throws RuntimeException
   {
      try
      {
         e.setLabel(label);
         // The return point is pushed before the label is resolved, so it is already on the stack
         // even when missingLabel follows.
         e.gosubPush((Statement)nextElement());

         // The target is looked up on first execution and then cached in this statement.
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
      return labelToString() + "GOSUB " + label.toString();
   }
}
