/*
 * Closes one file channel, passing -1 to the Environment's close when no channel expression is
 * given, then continues with the next statement. A RuntimeException from any step goes through
 * e.onerr.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.nodes.Node;

public class CLOSE extends Statement
{
   private Node channel;

   public CLOSE(Node channel)
   {
      this.channel = channel;
   }

   public void clear()
   {
      // The channel expression is optional, so it is cleared only when present.
      if (channel != null)
         channel.clear();
   }

   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      try
      {
         e.setLabel(label);
         // -1 is passed to close when no channel is given. An explicit channel must be 1 or more,
         // otherwise fileNumberOutOfRange is raised.
         int channelNumber = -1;

         if (channel != null)
         {
            channelNumber = channel.getIVal(e);
            if (channelNumber < 1)
               throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.fileNumberOutOfRange);
         }

         // A given channel reaches close only after it has passed the check above, for example
         // channel 3. Channel 0 is rejected before close is called.
         e.close(channelNumber);
         
         return (Statement)nextElement();
      }
      catch(RuntimeException re)
      {
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      return labelToString() + "CLOSE";
   }
}
