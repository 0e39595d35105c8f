package basic.language;

import basic.language.nodes.ArrayPointer;
import basic.language.nodes.IndirectArrayVariable;
import basic.language.nodes.LValue;
import basic.language.nodes.Node;
import basic.language.nodes.Variable;
import basic.language.nodes.VariableDeclaration;
import basic.language.statements.Statement;

import java.util.Vector;

/**Describes Subroutine and Function objects. Functions and subs can:
<ul><li>have statements added using {@link #add(Statement s) add(s)}
 * <li>have parameters added using {@link #addParameter(String name, boolean
 * isArray, Type type, boolean byRef) addParameter(name,isArray,type,byRef)}
 * <li>have a symbol table created to hold local symbols using {@link
 * #createSymbolTable(SymbolTable parent) createSymbolTable(symbolTable)}
 * <li>be called with {@link #call(Environment e,BASICObject thisObject)
 * call(e,object)}
 * <li>have their first statement obtained using
 * {@link #getFirstStatement()}
 * </ul>
 *
 * @see Function
 * @see Subroutine
 */
abstract public class Method extends basic.language.nodes.Node {
  /**The functionType of the method.
   */
  protected Type functionType;

  /**Contains a linked list of statements in the sub.
   */
  private Statement prog=null, lastStatement=null;

  /**The symbol table created by createSymbolTable.
   */
  protected SymbolTable masterSymbols=new SymbolTable(null);

  /**The symbol table holding the parameters and locals of this Method.
   */
  protected SymbolTable symbols=new SymbolTable(null);

  /**Index of the next parameter to set using setParameter.
   */
  protected int nextParm=0;

  /**The name of the method, also used for the local variable holding the
   * method return value.
   */
  protected String name;

  /**The parameters
   */
  protected Vector parameters=new Vector();

  /**Adds a statement to the end of this function.
   * @param s the Statement being appended to this
   */
  public void add(Statement s) {
    // A null statement is ignored. Otherwise s is linked after the current tail and becomes the
    // new tail.
    if (s!=null) {
      if (lastStatement!=null) lastStatement.add(s);
      else prog=s;
      lastStatement=s;
    }
  }

  /**Adds a parameter to the parameter list and declares it in the symbol
   * table.
   * @param name the name of the parameter
   * @param isArray true if this parameter is an array
   * @param type the data type of this parameter
   * @param byRef true if the parameter is passed by reference
   */
  public void addParameter(String name,boolean isArray,Type type,boolean byRef) {
    // Parameter order is call order: setParameter() takes them by index.
    parameters.addElement(new Parameter(name,isArray,type,byRef));
    //Make a place for the passed vars.
    if (isArray) symbols.getArrayDeclaration(name,false,true);
    else symbols.getScalarDeclaration(name,false);
  }

  /**Creates the symbol table for this method's local symbols.
   * @param parent the parent of the new symbol table
   */
  public void createSymbolTable(SymbolTable parent) {
    // From here on, symbols and masterSymbols are the same table. Before this they are two
    // separate empty tables with no parent.
    symbols=new SymbolTable(parent);
    masterSymbols=symbols;
  }

  /**Executes the function with the specified environment and object.
   * @param e the environment to use during this call
   * @param thisObject the object which is this
   * @throws RuntimeException if a runtime error occurs
   * @throws CompilerException if a compiler error occurs
   */
  abstract public void call(Environment e,BASICObject thisObject)
    throws RuntimeException, CompilerException;

  /**Retrieves the first statement executed by this method.
   * @return the first statement
   */
  public Statement getFirstStatement() {
    return prog;
  }

/****
 * Gets the name of this method.
 * @return the name of the method
 */
  public String getName() {
    return name;
  }

/***
 * Gets the value of the specified parameter as a double.
 * The parameter is looked up in the symbol table associated with this method.
 * @param e the environment for which to get the value
 * @param name the name of the parameter whose value should be returned
 * @return the value of the parameter
 * @throws RuntimeException if the parameter cannot be evaluated
 * @throws CompilerException if a compiler error occurs
 */
  public double getParameterDValue(Environment e,String name)
    throws RuntimeException, CompilerException {
    // name must be a declared scalar parameter of this method. The same lookup serves every
    // getParameter*Value() variant.
    LValue lvalue=symbols.getScalarDeclaration(name,true);
    return lvalue.getDVal(e);
  }

/***
 * Gets the value of the specified parameter as an integer.
 * The parameter is looked up in the symbol table associated with this method.
 * @param e the environment for which to get the value
 * @param name the name of the parameter whose value should be returned
 * @return the value of the parameter
 * @throws RuntimeException if the parameter cannot be evaluated
 * @throws CompilerException if a compiler error occurs
 */
  public int getParameterIValue(Environment e,String name)
    throws RuntimeException, CompilerException {
    LValue lvalue=symbols.getScalarDeclaration(name,true);
    return lvalue.getIVal(e);
  }

/***
 * Gets the value of the specified parameter as an object.
 * The parameter is looked up in the symbol table associated with this method.
 * @param e the environment for which to get the value
 * @param name the name of the parameter whose value should be returned
 * @return the value of the parameter
 * @throws RuntimeException if the object cannot be evaluated
 * @throws CompilerException if a compiler error occurs
 */
  public BASICObject getParameterOValue(Environment e,String name)
    throws RuntimeException, CompilerException {
    LValue lvalue=symbols.getScalarDeclaration(name,true);
    return lvalue.getOVal(e);
  }

/**Gets the value of the specified parameter as a string.
 * The parameter is looked up in the symbol table associated with this method.
 * @param e the environment for which to get the value
 * @param name the name of the parameter whose value should be returned
 * @return the value of the parameter
 * @throws RuntimeException if the string cannot be
 * evaluated
 * @throws CompilerException if a compiler error occurs
 */
  public String getParameterSValue(Environment e,String name)
    throws RuntimeException, CompilerException {
    LValue lvalue=symbols.getScalarDeclaration(name,true);
    return lvalue.getSVal(e);
  }

  /** Hook for preparing the method before evaluation; does nothing by default.
   */
  protected void getReady(Environment e) {}

  /**Gets a reference to the symbol table for this method.
   * @return the symbol table with local variables
   */
  public SymbolTable getSymbolTable() {
    return symbols;
  }

  /**Resets the parameters before use with setParameter. This should be called
   * before {@link #setParameter(Environment e,Node value) setParameter} are
   * called to set parameter values.
   */
  public void resetParameters() {nextParm=0;}

  /**Creates the variable for the next parameter of the call from the
   * given value.
   * @param e the environment to use for evaluating value
   * @param value the Node providing the parameter's value
   * @return the variable created for the parameter
   * @throws RuntimeException if a parameter is not permitted or has the wrong type
   * @throws CompilerException if a compiler error occurs
   */
   public Object setParameter(Environment e,Node value)
    throws RuntimeException, CompilerException {
    // An argument beyond the declared count fails here. Missing arguments are only detected later,
    // in call().
    if (nextParm>=parameters.size())
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.tooManyParms);
    Parameter parm=(Parameter)parameters.elementAt(nextParm++);
    Object variable=null;
    if (parm.isArray()) {
      // Checks for Type.t_array before the cast to ArrayPointer, so other values report a type
      // mismatch instead of failing the cast.
      if (value.typeOf(e)!=Type.t_array)
        throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
      IndirectArrayVariable avalue=new IndirectArrayVariable(parm.getName());
      avalue.setArray(((ArrayPointer)value).getArray().getArray());
      // The element type must match exactly; array arguments get no conversion.
      if (((ArrayPointer)value).getBaseType()!=avalue.typeOf())
        throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
      variable=avalue;
    } else {
      //Create a local variable to hold the parameter.
      LValue lvalue=new Variable(parm.getName());
      if (parm.isByRef()) {
        //Make the parameter a pointer to the parameter type.
        Type refType=new Type(); refType.kind=Type.t_pointer;
        refType.pointerType=parm.getType();
        lvalue.setType(refType);

        //Copy the reference provided.
        while (value.typeOf(e)==Type.t_pointer) //Follow pointers to the value
          value=value.getPVal(e);
        // By-reference arguments must have exactly the declared kind; there is no conversion.
        if (value.typeOf(e)!=refType.pointerType.kind) //Check type
          throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
        // Only assignable values can be passed by reference; for example, a literal raises
        // expectedVAR.
        if (!(value instanceof LValue))
          throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.expectedVAR);
        // A declaration is not stored as the target; the pointer refers to the Variable it holds.
        if (value instanceof VariableDeclaration)
          lvalue.setPVal(e,((VariableDeclaration)value).getVariable());
        else lvalue.setPVal(e,(LValue)value); //Copy the pointer
      } else {
        // By value: the argument is read through the getter for the parameter's kind, into a fresh
        // variable.
        lvalue.setType(parm.getType());
        //Load each type
        switch (lvalue.typeOf(e)) {
          // Type.t_byte and Type.t_integer are both stored through the int field.
          case Type.t_byte: case Type.t_integer: lvalue.setIVal(e,value.getIVal(e)); break;
          case Type.t_long: lvalue.setLVal(e,value.getLVal(e)); break;
          case Type.t_float: lvalue.setFVal(e,value.getFVal(e)); break;
          case Type.t_double: lvalue.setDVal(e,value.getDVal(e)); break;
          case Type.t_string: lvalue.setSVal(e,value.getSVal(e)); break;
          // Type.t_record copies no value.
          case Type.t_record: break;
          case Type.t_object: lvalue.setOVal(e,value.getOVal(e)); break;
          // Any other kind, including pointer or array kinds, cannot be passed by value.
          default:
           throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.invalidType);
        }
      }
      variable=lvalue;
    }
    return variable;
  }
}
