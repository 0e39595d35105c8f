package basic.language;

import basic.language.nodes.Variable;
import basic.language.nodes.VariableDeclaration;
import basic.language.statements.Statement;

/**This is a user-defined function written in BASIC. The return value is
 * held in a local variable with the same name as the function.
 * @see Subroutine
 */
public class Function extends Method {
  /**Creates a function with the specified name for eventual addition to an
   * object.
   * @param name the name of the method
   * @see #add(Statement s)
   */
  public Function(String name) {
    // Until setType() is called, the return type comes from the name alone.
    this.name=name;
    this.baseType=Type.typeFromName(name);
    this.functionType=new Type();
    // functionType and baseType start in agreement; setType() keeps them that way.
    this.functionType.kind=this.baseType;
  }

/**Executes this function with the specified environment and object that is
 * this. Afterwards the return value is held in this node's value fields.
 * @param e the environment to use during the function call
 * @param thisObject the object that is “this”
 * @throws RuntimeException if there are problems with the arguments
 * @throws CompilerException if a compiler error occurs
 */
  public void call(Environment e,BASICObject thisObject)
    throws RuntimeException, CompilerException {
    Statement s;

    //Sanity checks on parm count.
    if (nextParm!=parameters.size())
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.tooFewParms);

    // The return value lives in the local named like the function. It is typed before the body
    // runs, so assignments to the name inside the body store into it.
    VariableDeclaration vd=symbols.getScalarDeclaration(name,true);
    vd.setType(functionType);

    BASICObject parentObject=e.getThisObject();
    e.setThisObject(thisObject);
    Statement parentScope=e.getLabelStatement();
    Label parentLabel=e.getLabel();
    // The body runs with the object's first statement as its label scope; the caller's scope is
    // restored afterwards.
    e.setLabelStatement(thisObject.getFirstStatement());

    // The body ends when the statement chain runs out or an abort is flagged.
    for(s=getFirstStatement();s!=null && !e.doingAbort();s=s.run(e));
    e.setLabelStatement(parentScope);
    // The unlabelled statements of the body cleared the current label; the caller's line gets it
    // back, so an error later in that line gives its label as ERL.
    e.setLabel(parentLabel);
    e.setThisObject(parentObject);
    // The result is copied out of the local into this node's fields, where the caller reads it.
    Variable lvalue=vd.getVariable();
    iVal=lvalue.iVal; lVal=lvalue.lVal;
    fVal=lvalue.fVal; dVal=lvalue.dVal; sVal=lvalue.sVal; oVal=lvalue.oVal; baseType=lvalue.baseType;
    validValues=lvalue.validValues;
  }

  /**Establishes the scalar type of the return value. The name defines the
   * return value type as usual unless this routine is called; in this case
   * the type specified in the parameter becomes the type of the return
   * variable.
   * @param type the type of the return variable
   */
  public void setType(Type type) {
    functionType=type;
    baseType=type.kind;
  }
}
