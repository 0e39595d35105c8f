package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.NamedNode;
import basic.language.nodes.Node;

public class CALL extends Statement
{
   private Node subNode;

   public CALL(Node subNode)
   {
      this.subNode = subNode;
   }

   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      try
      {
         e.setLabel(label);

         // Only named nodes can be called; anything else raises invalidType before any call is
         // made.
         if(!(subNode instanceof NamedNode))
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);

         ((NamedNode)subNode).call(e, e.getThisObject());

         // Checked after the call has run. A type other than Type.t_sub raises invalidType, which
         // goes through onerr like any other failure.
         if(subNode.typeOf(e) != Type.t_sub)
            throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);

         return (Statement)nextElement();
      }
      catch(RuntimeException re)
      {
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      return labelToString() + "CALL ...";
   }
}
