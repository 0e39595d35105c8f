package basic.language;

import basic.language.statements.Statement;

/**Description: External functions allow implementing functionality using a class.
 * External functions must be extended when used. Subclasses implement
 * eval(), read their parameters with getParameterIValue() etc. and set
 * the return value fields.
  * @see ExternalClass
  */
public abstract class ExternalFunction extends Function {
  /**Contains the class in which this function is defined.
   */
  public ExternalClass owner;

  protected abstract void eval(ExternalObject thisObject, Environment e)
    throws RuntimeException, CompilerException;

  /**Creates an external function and registers it with its owner class.
   * @param owner the class in which this function appears
   * @param name the name of the function
   */
  public ExternalFunction(ExternalClass owner, String name) {
    // The owner's newFunction() runs before this.owner is assigned, so it sees this function with
    // a null owner.
    super(name);
    owner.newFunction(this);
    this.owner = owner;
  };

  /**
   * Leaves owner null and does not register with any class.
   */
  public ExternalFunction(String name) {super(name);};

  public void call(Environment e,BASICObject thisObject)
    throws RuntimeException, CompilerException {
    //Sanity checks on parm count.
    if (nextParm!=parameters.size())
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.tooFewParms);

    // Clears the return fields, so a value eval() never sets comes back as zero, "" or null.
    iVal=0; lVal=0; fVal=(float)0.0; dVal=0.0; sVal=""; oVal=null;
    // Both fields take the declared return kind before eval() runs.
    baseType=functionType.kind;
    validValues=functionType.kind;

    BASICObject parentObject=e.getThisObject();
    e.setThisObject(thisObject);
    Statement parentScope=e.getLabelStatement();
    e.setLabelStatement(thisObject.getFirstStatement());

    //eval() assumes that the local context has been established
    //and handles setting the return values.
    eval((ExternalObject)thisObject,e);
    // Restored in reverse order of saving, after eval() returns normally.
    e.setLabelStatement(parentScope);
    e.setThisObject(parentObject);
  }
}
