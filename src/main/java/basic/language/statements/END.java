/*
 * Records its label and returns null instead of a next statement, so no statement follows it.
 */
package basic.language.statements;

import basic.language.Environment;
import basic.language.RuntimeException;

public class END extends Statement
{
   public Statement run(Environment e) throws RuntimeException
   {
      e.setLabel(label);
      return null;
   }

   public String toString()
   {
      return labelToString() + "END";
   }
}
