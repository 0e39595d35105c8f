/*
 * Carries one lexical token: a kind code plus a single payload chosen by the constructor used,
 * either text, int, long or double. The other payload fields keep their Java defaults, so the
 * getters return those for the wrong token kind. toString turns a token into readable text for its
 * kind.
 */
package basic.language;

public class Token {
  /**
   * Public and mutable; kindOf returns this same field.
   */
  public int kind=0;
  private String chars=null;
  private int ival;
  private long lval;
  private double rval;
  /**
   * Only kind is set here, so every payload getter returns 0, 0L, 0.0 or null.
   */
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
  public String nameOf() {
    return chars;
  }
  /**
   * Reads the same field as nameOf, so identifiers and strings share one text slot.
   */
  public String stringValueOf() {
    return chars;
  }
  /**
   * Kinds not listed here, including Sym.long_integer, yield an empty string.
   */
  public String toString() {
    String tokenName = "";
    switch(kind) {
    case Sym.eof:
      tokenName = "end of file";
      break;
    case Sym.identifier:
      // StringBuffer.append of a null String writes "null", so an identifier built without text
      // prints "identifier: null".
      tokenName = new StringBuffer("identifier: ").append(chars).toString();
      break;
    case Sym.integer:
      tokenName = new StringBuffer("integer: ").append(ival).toString();
      break;
    // Sym.single_real and Sym.double_real both print rval.
    case Sym.single_real:
      tokenName = new StringBuffer("real: ").append(rval).toString();
      break;
    case Sym.double_real:
      tokenName = new StringBuffer("double: ").append(rval).toString();
      break;
    case Sym.string:
      tokenName = new StringBuffer("string: \"").append(chars).append("\"").toString();
      break;
    case Sym.eol:
      tokenName = "end of line";
      break;
    case Sym.exc:
      tokenName = "!";
      break;
    case Sym.colon:
      tokenName = ":";
      break;
    case Sym.plus:
      tokenName = "+";
      break;
    case Sym.minus:
      tokenName = "-";
      break;
    case Sym.asterisk:
      tokenName = "*";
      break;
    case Sym.slash:
      tokenName = "/";
      break;
    case Sym.lt:
      tokenName = "<";
      break;
    case Sym.gt:
      tokenName = ">";
      break;
    case Sym.eq:
      tokenName = "=";
      break;
    case Sym.at:
      tokenName = "@";
      break;
    case Sym.lparen:
      tokenName = "(";
      break;
    case Sym.rparen:
      tokenName = ")";
      break;
    case Sym.comma:
      tokenName = ",";
      break;
    // Reserved-word kinds are offset by Sym.firstReservedWord into Sym.reservedWords, so 271 reads
    // index 71.
    case Sym.PRINT:
      tokenName = Sym.reservedWords[kind-Sym.firstReservedWord];
      break;
    default:
      break;
    }
    return tokenName;
  }
}
