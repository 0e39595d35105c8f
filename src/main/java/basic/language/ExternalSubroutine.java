package basic.language;

import basic.language.statements.Statement;

/**Describes the behavior of external subs. This class provides basic
 * functionality.
 * <p>
 * Subclasses must provide an implementation of eval(). During the eval()
 * routine, the subclass must call getParameterIValue() etc. to obtain values
 * of the parameters.
 */
abstract public class ExternalSubroutine extends Subroutine {
  protected ExternalClass owner;

  abstract protected void eval(ExternalObject thisObject, Environment e)
    throws RuntimeException, CompilerException;

  public ExternalSubroutine(ExternalClass owner,String name) {
    super(name);
    owner.newSubroutine(this);
    this.owner=owner;
  };

  /**
   * Only the parameter-count check differs from Function.call(); no return fields are cleared.
   */
  public void call(Environment e,BASICObject thisObject)
    throws RuntimeException, CompilerException {
    //Sanity checks on parm count.
    if (nextParm!=parameters.size())
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.tooFewParms);

    // Saves the caller's this and label scope, which are restored once eval() returns.
    BASICObject parentObject=e.getThisObject();
    e.setThisObject(thisObject);
    Statement parentScope=e.getLabelStatement();
    e.setLabelStatement(thisObject.getFirstStatement());

    // thisObject must be an ExternalObject, or this cast fails.
    eval((ExternalObject)thisObject,e);
    e.setLabelStatement(parentScope);
    e.setThisObject(parentObject);
    // Set after eval(), so this kind replaces whatever eval() stored.
    baseType=Type.t_sub;
    validValues=Type.t_sub;
  }
}
