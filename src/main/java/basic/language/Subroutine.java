/*
 * Runs a SUB body as a call: the Environment's current object and label scope are swapped for this
 * subroutine's, its statements run as a chain, and both are restored afterwards.
 */
package basic.language;

import basic.language.statements.Statement;

public class Subroutine extends Method {

 public Subroutine(String name) {
  this.name = name;
  baseType = Type.t_sub;
  validValues = Type.t_sub;
  }
  
 public void call(Environment e, BASICObject thisObject) throws RuntimeException, CompilerException {
  // Every parameter must have been supplied before the call; otherwise tooFewParms is raised.
  if (nextParm != parameters.size()) throw new RuntimeException(e.getReferenceObject(), e.getStart(), e.getEnd(), RuntimeException.tooFewParms);
  BASICObject parentObject = e.getThisObject();
  e.setThisObject(thisObject);
  Statement parentScope = e.getLabelStatement();
  e.setLabelStatement(getFirstStatement());
  // Each run returns the next statement; null ends the body and an abort stops it early.
  Statement s = getFirstStatement();
  while (s != null && !e.doingAbort()) {
    s = s.run(e);
    }
  e.setLabelStatement(parentScope);
  e.setThisObject(parentObject);
  baseType = Type.t_sub;
  validValues = Type.t_sub;
  }
}
