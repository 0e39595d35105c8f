/*
 * Runs the head of a counted loop and each of its later steps. run, through runDereferenced,
 * stores the start value in the control variable and caches the end and step in the fields for its
 * type: long for byte, integer and long, or float, or double. It also records the direction in
 * stepUp and skips to followStatement if the start is already past the end. loop, through
 * loopDereferenced, adds the cached step, stores the result, and returns either the next statement
 * to run the body again or followStatement to leave. loop depends on fields set by run, so run
 * must have executed first; pointer control variables are followed in both paths.
 */
package basic.language.statements;

import basic.language.CompilerException;
import basic.language.Environment;
import basic.language.RuntimeException;
import basic.language.Type;
import basic.language.nodes.Node;
import basic.language.nodes.VariableDeclaration;

public class FOR extends NotifyStatement
{
   private VariableDeclaration controlVariable;
   private Node endValue;
   private Node startValue;
   /**
    * Null means no step was given, in which case runDereferenced uses a step of 1 going up.
    */
   private Node stepSize = null;
   /**
    * True only for a positive or absent step. A zero or negative step counts as going down, so the
    * loop then ends only when the value falls below the end.
    */
   private boolean stepUp;
   /**
    * Only the end and step pair that matches the control variable's type is set by run. The other
    * pairs keep whatever values they had before.
    */
   private long    iEnd;
   private float   fEnd;
   private double  dEnd;
   private long    iStep;
   private float   fStep;
   private double  dStep;

   public FOR(VariableDeclaration cv, Node sv, Node ev)
   {
      controlVariable = cv;
      endValue = ev;
      startValue = sv;
   }

   public FOR(VariableDeclaration cv, Node sv, Node ev, Node ss)
   {
      controlVariable = cv;
      endValue = ev;
      startValue = sv;
      stepSize = ss;
   }

   public void clear()
   {
      controlVariable.clear();
      endValue.clear();
      startValue.clear();
      if(stepSize != null)
         stepSize.clear();
   }

   /**
    * Advances the control variable by the step and decides whether the loop
    * body runs again.
    */
   public Statement loop(Environment e) throws RuntimeException, CompilerException
   {
      return loopDereferenced(e, controlVariable);
   }

   /**
    * Unlike runDereferenced, this method has no onerr handler, so a RuntimeException raised here
    * reaches the caller of loop.
    */
   public Statement loopDereferenced(Environment e, 
                                     VariableDeclaration controlVariable) throws RuntimeException, CompilerException
   {
      long iCV = 1;
      float fCV = 1;
      double dCV = 1;

      int baseType = controlVariable.typeOf(e);
      switch(baseType)
      {
         case Type.t_byte:
         case Type.t_integer:
         case Type.t_long:
            // t_byte, t_integer and t_long share long arithmetic. Only t_long is stored with
            // setLVal; the others are cast to int, which keeps only the low 32 bits.
            iCV = controlVariable.getLVal(e) + iStep;
            if(baseType == Type.t_long)
               controlVariable.setLVal(e, iCV);
            else
               controlVariable.setIVal(e, (int)iCV); 

            // Example: with step 2 and end 5, a value of 4 becomes 6, which is above 5, so the
            // switch is left and followStatement is returned. A value of 3 becomes 5, and equality
            // still runs the body.
            if(stepUp)
            {
               if(iCV > iEnd)
                  break;
               else
                  return(Statement)nextElement();
            }
            else
            {
               // Example: with step -1 and end 1, a value of 2 becomes 1 and the body runs again;
               // 1 then becomes 0, which is below 1, so the loop ends.
               if(iCV < iEnd)
                  break;
               else
                  return(Statement)nextElement();
            }

         case Type.t_float:
            // Repeated float addition can pick up rounding error; adding 0.1 ten times need not
            // give exactly 1.0, and that decides whether the last pass runs.
            fCV = controlVariable.getFVal(e) + fStep;
            controlVariable.setFVal(e, fCV);

            if(stepUp)
            {
               if(fCV > fEnd)
                  break;
               else
                  return(Statement)nextElement();
            }
            else
            {
               if(fCV < fEnd)
                  break;
               else
                  return(Statement)nextElement();
            }

         case Type.t_double:
            dCV = controlVariable.getDVal(e) + dStep;
            controlVariable.setDVal(e, dCV);

            if(stepUp)
            {
               if(dCV > dEnd)
                  break;
               else
                  return(Statement)nextElement();
            }
            else
            {
               if(dCV < dEnd)
                  break;
               else
                  return(Statement)nextElement();
            }

         // t_pointer is followed through getPVal, and the step is applied to the variable it
         // yields; that value must be a VariableDeclaration or the cast fails.
         case Type.t_pointer:
            return loopDereferenced(e, (VariableDeclaration)controlVariable.getPVal(e));

         }
      // Reached when the new value has passed the end, and also for any control variable type with
      // no case above, which leaves the loop.
      return followStatement;
   }

   /**
    * Initializes the control variable, end value and step, and skips the loop
    * body if the start value is already past the end.
    */
   public Statement run(Environment e) throws RuntimeException, CompilerException
   {
      return runDereferenced(e, controlVariable);
   }

   public Statement runDereferenced(Environment e, 
                                    VariableDeclaration controlVariable) throws RuntimeException, CompilerException
   {
      long iCV = 1;
      float fCV = 1;
      double dCV = 1;

      try
      {
         e.setLabel(label);

         int baseType = controlVariable.typeOf(e);
         switch(baseType)
         {
            case Type.t_byte:
            case Type.t_integer:
            case Type.t_long:               
               // The start value is read as a long even for byte and integer loops. For those
               // types it is cast to int before storing, while the check below uses the uncast
               // long.
               iCV = startValue.getLVal(e);
               if(baseType == Type.t_long)
                  controlVariable.setLVal(e, iCV);
               else
                  controlVariable.setIVal(e, (int)iCV);
               // The end and step are evaluated once at loop entry, so changes made to them inside
               // the body do not alter this loop.
               iEnd = endValue.getLVal(e);
               if(stepSize == null)
               {
                  stepUp = true;
                  iStep = 1;
               }
               else
               {
                  iStep = stepSize.getLVal(e);
                  stepUp = (iStep > 0);
               }
               // Example: FOR with start 5, end 1 and no step goes up, and since 5 > 1 the body is
               // skipped at once.
               if(stepUp)
               {
                  if(iCV > iEnd)
                     return followStatement;
               }
               else
               {
                  if(iCV < iEnd)
                     return followStatement;
               }
               break;

            case Type.t_float:
               fCV = startValue.getFVal(e);
               controlVariable.setFVal(e, fCV);
               fEnd = endValue.getFVal(e);
               if(stepSize == null)
               {
                  stepUp = true;
                  fStep = 1;
               }
               else
               {
                  fStep = stepSize.getFVal(e);
                  stepUp = (fStep > 0);
               }
               if(stepUp)
               {
                  if(fCV > fEnd)
                     return followStatement;
               }
               else
               {
                  if(fCV < fEnd)
                     return followStatement;
               }
               break;

            case Type.t_double:
               dCV = startValue.getDVal(e);
               controlVariable.setDVal(e, dCV);
               dEnd = endValue.getDVal(e);
               if(stepSize == null)
               {
                  stepUp = true;
                  dStep = 1;
               }
               else
               {
                  dStep = stepSize.getDVal(e);
                  stepUp = (dStep > 0);
               }
               if(stepUp)
               {
                  if(dCV > dEnd)
                     return followStatement;
               }
               else
               {
                  if(dCV < dEnd)
                     return followStatement;
               }
               break;

            case Type.t_pointer:
           	// Uses the same pointer following as loopDereferenced, and the recursive call sets the
           	// label again. If the pointer yields something other than a VariableDeclaration, the
           	// cast fails.
           	return runDereferenced(e, (VariableDeclaration)controlVariable.getPVal(e));

            // Types without a numeric loop raise invalidType.
            default:
               throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.invalidType);
         }

         return(Statement)nextElement();
      }
      catch(RuntimeException re)
      {
         // Errors, including invalidType from the default case, go to onerr, whose returned
         // statement becomes the next one.
         return e.onerr(re, this);
      }
   }

   public String toString()
   {
      return labelToString() + "FOR";
   }
}
