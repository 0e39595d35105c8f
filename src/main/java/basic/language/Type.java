/*
 * Describes a BASIC value type as a kind code with optional class and pointed-to type, and derives
 * a variable's kind from its name. Each kind constant is a distinct single bit from 0x01 to 0x400,
 * with t_none as 0.
 */
package basic.language;

public class Type {
  public static final int t_none = 0x00;
  public static final int t_byte = 0x01;
  public static final int t_integer = 0x02;
  public static final int t_long = 0x04;
  public static final int t_float = 0x08;
  public static final int t_double = 0x10;
  public static final int t_string = 0x20;
  public static final int t_record = 0x40;
  public static final int t_object = 0x80;
  public static final int t_sub = 0x100;
  public static final int t_pointer = 0x200;
  public static final int t_array = 0x400;
  public static final Type doubleType = new Type(t_double);
  public static final Type integerType = new Type(t_integer);
  public static final Type stringType = new Type(t_string);
  public int kind = t_none;
  public BASICClass typeClass;
  public Type pointerType;
  public Type() {}
  public Type(int basetype) {
    this.kind = basetype;
  }
  // The type is taken from the name's trailing suffix character; no suffix means float
  public static int typeFromName(String name) {
    // Null and empty names also give t_float. Example: "COUNT%" gives t_integer, while "X" gives
    // t_float.
    if (name == null)
      return t_float;
    int length = name.length();
    if (length < 1)
      return t_float;
    switch(name.charAt(length-1)) {
      case '~':
        return t_byte;
      case '$':
        return t_string;
      case '%':
        return t_integer;
      case '!':
        return t_float;
      case '&':
        return t_long;
      case '#':
        return t_double;
      default:
        return t_float;
    }
  }
}
