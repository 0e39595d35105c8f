/*
 * Holds one declared parameter's name, type, array flag and by-reference flag; Method.addParameter
 * stores these in order, and setParameter reads them to bind each argument.
 */
package basic.language;

class Parameter {
  private Type type;
  private boolean isArray, byref;
  private String name;

  public Parameter(String name,boolean isArray,Type type, boolean byref) {
    this.name=name; this.isArray=isArray; this.type=type; this.byref=byref;
  }
  public String getName() {
    return name;
  };
  public Type getType() {return type;};
  public boolean isArray() {return isArray;};
  /**
   * When true, setParameter binds a pointer to the caller's variable instead of copying its value.
   */
  public boolean isByRef() {return byref;}
}
