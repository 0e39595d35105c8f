package basic.language;

/**
 * Only the value field that matches the constructor used is meaningful; the others stay 0 or null.
 */
public class Token {
  public int kind=0;
  private String chars=null;
  private int ival;
  private long lval;
  private double rval;
  public Token(int kind) {
    this.kind = kind;
  }
  public Token(int kind, String chars) {
    this.kind = kind;
    this.chars = chars;
  }
  public Token(int kind, int ival) {
    this.kind = kind;
    this.ival = ival;
  }
  public Token(int kind, long lval) {
    this.kind = kind;
    this.lval = lval;
  }
  public Token(int kind, double rval) {
    this.kind = kind;
    this.rval = rval;
  }
  public double doubleValueOf() {
    return rval;
  }
  public int intValueOf() {
    return ival;
  }
  public int kindOf() {
    return kind;
  }
  public long longValueOf() {
    return lval;
  }
  /**
   * Identifiers and string literals both keep their text in chars, so this returns the same as
   * stringValueOf.
   */
  public String nameOf() {
    return chars;
  }
  public String stringValueOf() {
    return chars;
  }
  /**
   * Kinds not listed here, including 3, yield an empty string.
   */
  public String toString() {
    String tokenName = "";
    switch(kind) {
    case 0:
      tokenName = "end of file";
      break;
    case 1:
      tokenName = new StringBuffer("identifier: ").append(chars).toString();
      break;
    case 2:
      tokenName = new StringBuffer("integer: ").append(ival).toString();
      break;
    // Kinds 4 and 5 both print rval.
    case 4:
      tokenName = new StringBuffer("real: ").append(rval).toString();
      break;
    case 5:
      tokenName = new StringBuffer("double: ").append(rval).toString();
      break;
    case 6:
      tokenName = new StringBuffer("string: \"").append(chars).append("\"").toString();
      break;
    case 7:
      tokenName = "end of line";
      break;
    case 100:
      tokenName = "!";
      break;
    case 101:
      tokenName = ":";
      break;
    case 102:
      tokenName = "+";
      break;
    case 103:
      tokenName = "-";
      break;
    case 104:
      tokenName = "*";
      break;
    case 105:
      tokenName = "/";
      break;
    case 106:
      tokenName = "<";
      break;
    case 107:
      tokenName = ">";
      break;
    case 108:
      tokenName = "=";
      break;
    case 109:
      tokenName = "@";
      break;
    case 110:
      tokenName = "(";
      break;
    case 111:
      tokenName = ")";
      break;
    case 113:
      tokenName = ",";
      break;
    // Reserved-word kinds are offset by 200 into Sym.reservedWords, so 271 reads index 71.
    case 271:
      tokenName = Sym.reservedWords[kind-200];
      break;
    default:
      break;
    }
    return tokenName;
  }
}
