/*
 * Maps BASIC names to declarations and to runtime variables for one scope, with scopes chained
 * through a parent. Declaration lookups can walk up the parent chain and create a missing entry in
 * this table; definition lookups stay in this table and create on first use. pushFrame and
 * popFrame must be called in pairs, swapping the definition tables in and out through the two
 * stacks.
 */
package basic.language;

import basic.language.nodes.ArrayDeclaration;
import basic.language.nodes.ArrayVariable;
import basic.language.nodes.IndirectArrayDeclaration;
import basic.language.nodes.IndirectArrayVariable;
import basic.language.nodes.Variable;
import basic.language.nodes.VariableDeclaration;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

public class SymbolTable {
  /**
   * Array name to declaration; these tables survive pushFrame and popFrame, unlike the definition
   * tables.
   */
  private Hashtable arrayDeclarationTable = new Hashtable();
  /**
   * Array name to the ArrayVariable holding values in the current frame; replaced on pushFrame and
   * restored on popFrame.
   */
  private Hashtable arrayDefinitionTable = new Hashtable();
  /**
   * Saved arrayDefinitionTable instances, one per open frame, pushed and popped together with
   * variableStack.
   */
  private Stack arrayStack = new Stack();
  private SymbolTable parent;
  private Hashtable declarationTable = new Hashtable();
  private Hashtable definitionTable = new Hashtable();
  private Stack variableStack = new Stack();
  
  public SymbolTable(SymbolTable parent) {
    this.parent = parent;
  }
  private void addArray(ArrayDeclaration arrayDeclaration) {
    arrayDeclarationTable.put(arrayDeclaration.nameOf(), arrayDeclaration);
  }
  private void addVariable(VariableDeclaration declaration) {
    declarationTable.put(declaration.nameOf(), declaration);
  }
  /**
   * Calls clear on every value of the two declaration tables; definition tables and frame stacks
   * are left as they are.
   */
  public void clear() {
    for(final Enumeration keys = arrayDeclarationTable.keys();keys.hasMoreElements();) {
      final ArrayVariable arrayVariable = (ArrayVariable)arrayDeclarationTable.get(keys.nextElement());
      arrayVariable.clear();
    }
    for(final Enumeration keys = declarationTable.keys();keys.hasMoreElements();) {
      final Variable variable = (Variable)declarationTable.get(keys.nextElement());
      variable.clear();
    }
  }
  /**
   * The copy has no parent and shares the same declaration objects; definitions and frame stacks
   * are not copied, so it starts with no variables and no open frames.
   */
  public Object clone() {
    SymbolTable newSymbolTable = new SymbolTable(null);
    for(Enumeration keys = arrayDeclarationTable.keys();keys.hasMoreElements();) {
      ArrayDeclaration arrayDeclaration = (ArrayDeclaration)arrayDeclarationTable.get(keys.nextElement());
      newSymbolTable.addArray(arrayDeclaration);
    }
    for(Enumeration keys = declarationTable.keys();keys.hasMoreElements();) {
      VariableDeclaration declaration = (VariableDeclaration)declarationTable.get(keys.nextElement());
      newSymbolTable.addVariable(declaration);
    }
    return newSymbolTable;
  }
  /**
   * Walks this table and then each ancestor, returning null if none has the name; it never creates
   * an entry.
   */
  private ArrayDeclaration findArrayDeclaration(String name) {
    ArrayDeclaration arrayDeclaration = (ArrayDeclaration)arrayDeclarationTable.get(name);
    if (arrayDeclaration == null && parent != null)
      arrayDeclaration = parent.findArrayDeclaration(name);
    return arrayDeclaration;
  }
  private VariableDeclaration findScalarDeclaration(String name) {
    VariableDeclaration declaration = (VariableDeclaration)declarationTable.get(name);
    if (declaration == null && parent != null)
      declaration = parent.findScalarDeclaration(name);
    return declaration;
  }
  /**
   * A missing name is created in this table, never in the parent, and indirect only matters then.
   * Example: with searchParent false, a name declared only in the parent gets a new local
   * declaration that hides the parent's.
   */
  public ArrayDeclaration getArrayDeclaration(String name, boolean searchParent, boolean indirect) {
    ArrayDeclaration arrayDeclaration = (ArrayDeclaration) arrayDeclarationTable.get(name);
    if (arrayDeclaration == null && searchParent && parent != null)
      arrayDeclaration = parent.findArrayDeclaration(name);
    if (arrayDeclaration == null) {
      if (indirect)
        arrayDeclaration = new IndirectArrayDeclaration(this, name);
      else
        arrayDeclaration = new ArrayDeclaration(this, name);
      addArray(arrayDeclaration);
    }
    return arrayDeclaration;
  }
  /**
   * Looks only at the current frame, never the parent. type is applied only on creation, so a
   * later call with another type returns the first variable unchanged.
   */
  public ArrayVariable getArrayDefinition(String name, boolean indirect, Type type) {
    ArrayVariable arrayVariable = (ArrayVariable)arrayDefinitionTable.get(name);
    if (arrayVariable == null) {
      if (indirect)
        arrayVariable = new IndirectArrayVariable(name);
      else
        arrayVariable = new ArrayVariable(name);
      if (type != null) {
        arrayVariable.setType(type);
      }
      arrayDefinitionTable.put(arrayVariable.nameOf(), arrayVariable);
    }
    return arrayVariable;
  }
  /**
   * Shares arrayDefinitionTable with getArrayDefinition, so a name already bound to a plain
   * ArrayVariable makes this cast throw ClassCastException.
   */
  public IndirectArrayVariable getIndirectArrayDefinition(String name, Type type) {
    IndirectArrayVariable indirectArray = (IndirectArrayVariable)arrayDefinitionTable.get(name);
    if (indirectArray == null) {
      indirectArray = new IndirectArrayVariable(name);
      if (type != null)
        indirectArray.setType(type);
      arrayDefinitionTable.put(indirectArray.nameOf(), indirectArray);
    }
    return indirectArray;
  }
  public VariableDeclaration getScalarDeclaration(String name, boolean searchParent) {
    VariableDeclaration declaration = (VariableDeclaration)declarationTable.get(name);
    if (declaration == null && searchParent && parent != null)
      declaration = parent.findScalarDeclaration(name);
    if (declaration == null) {
      declaration = new VariableDeclaration(this, name);
      declarationTable.put(declaration.nameOf(), declaration);
    }
    return declaration;
  }
  public Variable getScalarDefinition(String name, Type type) {
    Variable variable = (Variable)definitionTable.get(name);
    if (variable == null) {
      variable = new Variable(name);
      if (type != null)
        variable.setType(type);
      definitionTable.put(variable.nameOf(), variable);
    }
    return variable;
  }
  public SymbolTable getParent() {
    return parent;
  }
  /**
   * Without a matching pushFrame, Stack.pop throws EmptyStackException. Only this table's
   * declarations are reset, after the tables are restored.
   */
  public void popFrame() {
    arrayDefinitionTable = (Hashtable)arrayStack.pop();
    definitionTable = (Hashtable)variableStack.pop();
    for(Enumeration declarations = declarationTable.elements();declarations.hasMoreElements();) {
      VariableDeclaration declaration = (VariableDeclaration)declarations.nextElement();
      declaration.resetReference();
    }
    for(Enumeration declarations = arrayDeclarationTable.elements();declarations.hasMoreElements();) {
      ArrayDeclaration declaration = (ArrayDeclaration)declarations.nextElement();
      declaration.resetReference();
    }
  }
  /**
   * Each call gets empty definition tables, so recursive calls do not share variables. Parameters
   * are bound by their own names: Variable to the scalar table, anything else cast to
   * ArrayVariable. Example: [Variable A%, ArrayVariable B] gives definitionTable {A%} and
   * arrayDefinitionTable {B}; a repeated name keeps the later one.
   */
  public void pushFrame(Vector parameters) {
    arrayStack.push(arrayDefinitionTable);
    arrayDefinitionTable = new Hashtable();
    variableStack.push(definitionTable);
    definitionTable = new Hashtable();
    for(Enumeration declarations = declarationTable.elements();declarations.hasMoreElements();) {
      VariableDeclaration declaration = (VariableDeclaration)declarations.nextElement();
      declaration.resetReference();
    }
    for(Enumeration declarations = arrayDeclarationTable.elements();declarations.hasMoreElements();) {
      ArrayDeclaration declaration = (ArrayDeclaration)declarations.nextElement();
      declaration.resetReference();
    }
    for(Iterator iter = parameters.iterator();iter.hasNext();) {
      Object parameter = iter.next();
      if (parameter instanceof Variable)
        definitionTable.put(((Variable)parameter).nameOf(), parameter);
      else
        arrayDefinitionTable.put(((ArrayVariable)parameter).nameOf(), parameter);
    }
  }
  public void setParent(SymbolTable parent) {
    this.parent = parent;
  }
}
