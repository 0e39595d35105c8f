/*
 * Reads one value from a file channel into an LValue, picking the Environment read method from the
 * target's current type. run evaluates the optional channel and position, passes -1 for any that
 * are absent, and rejects a given channel below 1. It then calls get, which follows pointer
 * targets until it reaches a non-pointer one. Errors go through e.onerr.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.LValue;
import basic.language.nodes.Node;

public class GET extends Statement
{
   private Node channel;
   private Node position;
   private LValue value;

   public GET(Node channel, Node position, LValue value)
   {
      this.channel = channel;
      this.position = position;
      this.value = value;
   }

   public void clear()
   {
      if(channel != null)
         channel.clear();
      if(position != null)
         position.clear();
      // Unlike the optional channel and position, value is cleared without a null check.
      value.clear();
   }

   /**
    * Dispatches on the target's type and reads with the matching Environment getter. t_byte and
    * t_integer are both stored with setIVal. Unlisted types read nothing and leave the target
    * unchanged.
    */
   private void get(Environment e, int channel, int position, LValue value)
      throws RuntimeException, CompilerException
   {
      switch(value.typeOf(e))
      {
         case Type.t_byte:
            value.setIVal(e, e.getByte(channel, position));
            break;

         case Type.t_integer:
            value.setIVal(e, e.getInt(channel, position));
            break;

         case Type.t_long:
            value.setLVal(e, e.getLong(channel, position));
            break;

         case Type.t_float:
            value.setFVal(e, e.getFloat(channel, position));
            break;

         case Type.t_double:
            value.setDVal(e, e.getDouble(channel, position));
            break;

         case Type.t_string:
            value.setSVal(e, e.getString(channel, position));
            break;

         case Type.t_pointer:
            get(e, channel, position, value.getPVal(e));
            break;

         default:
            break;
      }
   }

   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      try
      {
         e.setLabel(label);

         // With no channel, -1 is passed; a given channel below 1 raises fileNumberOutOfRange
         // before anything is read.
         int channelNumber = -1;
         if (channel != null)
         {
            channelNumber = channel.getIVal(e);

            if (channelNumber < 1)
               throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.fileNumberOutOfRange);
         }

         // A given position is passed on without any range check here.
         int pos = -1;
         if(position != null)
            pos = position.getIVal(e);

         get(e, channelNumber, pos, value);
         
         return (Statement)nextElement();
      }
      catch(RuntimeException re)
      {
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      return labelToString() + "GET";
   }
}
