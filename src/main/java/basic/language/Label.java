package basic.language;

/**Represents labels which are used to select the line where execution should
 * continue, for example in response to GOTO and GOSUB statements.
 * A label is either numeric or named.
 */
public class Label {
  static final int l_numeric=1, l_named=2;
  private int kind;
  private String name;
  private int number=0;

  public Label(String name) {
    this.name=name; kind=l_named;
  }
  public Label(int number) {
    this.number=number; kind=l_numeric;
  }

  /**
   * Labels of different kinds are never equal, so the label "10" and the number 10 differ.
   */
  public boolean equals(Label l) {
    if (l==null) return false;
    if (l.getKind()!=kind) return false;
    if (kind==l_named) return name.equals(l.getName());
    else {
      if (number==l.getNumber()) return true;
      else return false;
    }
  }
  public int getKind() {
    return kind;
  }
  public String getName() {
    return name;
  }
  public int getNumber() {
    return number;
  }
  public String toString() {
    String str;
    if (kind==l_named) str=name;
    else str=Integer.toString(number);
    while (str.length()<8) str=new StringBuffer(" ").append(str).toString();
    return str;
  }
}
