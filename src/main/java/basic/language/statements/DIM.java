/*
 * Applies the declared Type to either a scalar or an array declaration as soon as the statement is
 * built. When run, it sizes an array from its evaluated subscripts and then continues with the
 * next statement. Errors during sizing go through e.onerr.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.ArrayDeclaration;
import basic.language.nodes.NodeList;
import basic.language.nodes.VariableDeclaration;

public class DIM extends Statement
{
   private ArrayDeclaration array;
   private NodeList subscripts;
   private VariableDeclaration var;

   /**
    * The scalar form applies its type here rather than at run time, so running it does nothing
    * beyond setting the label.
    */
   public DIM(VariableDeclaration var, Type type)
   {
      var.setType(type);
      this.var = var;
   }
   
   public DIM(ArrayDeclaration array, NodeList subscripts, Type type)
   {
      array.setType(type);
      this.array = array;
      this.subscripts = subscripts;
   }

   public void clear()
   {
      if(array != null)
         array.clear();
      if(var != null)
         var.clear();
      if(subscripts != null)
         subscripts.clear();
   }

   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      try
      {
         e.setLabel(label);

         // Only the array form does work at run time. subscripts is set whenever array is, because
         // both are assigned by the same constructor.
         if (array != null)
            array.dimArray(subscripts.resolve(e));

         return (Statement)nextElement();
      }
      catch(RuntimeException re)
      {
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      return labelToString() + "DIM";
   }
}
