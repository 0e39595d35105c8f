package basic.language;

import java.text.CharacterIterator;

/**
 * Contains routines to read BASIC values.
 */
public class Reader {
  /**
   * A "$" after leading white space selects hexadecimal: " $1A" gives 26 and "$FF" gives 255.
   * Other input goes to Long.parseLong unchanged.
   */
  public static long parseBASICInt(String str)
    throws NumberFormatException {
    long ival=0; int i;

    //Remove initial white space and find $.
    for(i=0;i<str.length() && Character.isWhitespace(str.charAt(i));++i);
    if (i<str.length() && str.charAt(i)=='$') {
      str=str.substring(i+1);
      ival=Long.parseLong(str,16);
    } else ival=Long.parseLong(str);
    return ival;
  }

  /**
   * Reads up to the next comma or the end of the text and returns it trimmed. The iterator is left
   * on the comma, not past it.
   */
  public static String readChunk(CharacterIterator ci)
  throws RuntimeException {
    StringBuffer sb=new StringBuffer(80);
    for(char ch=ci.current();ch!=',' && ch!=CharacterIterator.DONE;
      ch=ci.next()) {
      sb.append(ch);
    }
    return sb.toString().trim();
  }

  public static int readByte(Environment e,String str)
  throws RuntimeException {
    long ival;

    try {ival=parseBASICInt(stripLeadingPlus(str));}
    catch (NumberFormatException n) {
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.badData);
    }
    // The value must fit in an int, even though only its low eight bits are kept.
    if (ival<Integer.MIN_VALUE || ival>Integer.MAX_VALUE) {
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.overflow);
    }
    // Keeps the low eight bits: 300 gives 44 and -1 gives 255.
    return ((int)ival)&0xff;
  }

  public static double readDouble(Environment e,String str)
  throws RuntimeException {
    Double d;
    StringBuffer sb=new StringBuffer(str);
    for(int i=0;i<sb.length();++i) {
      // Accepts D as an exponent marker: "1.5D3" is read as 1.5E3, which is 1500.0.
      if (sb.charAt(i)=='d' || sb.charAt(i)=='D') sb.setCharAt(i,'E');
    }
    try {d=Double.valueOf(stripLeadingPlus(sb.toString()));}
    catch (NumberFormatException n) {
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.badData);
    }
    return d.doubleValue();
  }

  public static float readFloat(Environment e,String str)
  throws RuntimeException {
    // Parsed as a double and narrowed to float, with no overflow error.
    return (float)readDouble(e,str);
  }

  public static int readInteger(Environment e,String str)
  throws RuntimeException {
    long ival;

    try {ival=parseBASICInt(stripLeadingPlus(str));}
    catch (NumberFormatException n) {
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.badData);
    }
    if (ival<Integer.MIN_VALUE || ival>Integer.MAX_VALUE) {
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.overflow);
    }
    return (int)ival;
  }

  public static long readLong(Environment e, String str)
  throws RuntimeException {
    long ival;
    try {ival=parseBASICInt(stripLeadingPlus(str));}
    catch (NumberFormatException n) {
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.badData);
    }
    // Values outside the long range fail in parseLong and are reported as badData, not overflow.
    return ival;
  }

/**Performs typical processing of a chunk for string. Strings are
 * processed as described below if stringProcessingEnabled is true. If not,
 * the string is returned as a literal.
 * <p>
 * String processing involves examining the field to remove enclosing quotes
 * and insure contained quotes are in pairs and replace pairs with singles.
 * <p>
 * @param e the environment used for error reporting
 * @param str the string chunk to convert into a string
 * @param stringProcessingEnabled when false, strings are not delimited, so the
 * chunk is returned without modification
 * @return the string corresponding to str, or str itself if string
 * processing is disabled
 * @throws RuntimeException thrown on an invalid string
 */
  public static String readString(Environment e,String str,boolean stringProcessingEnabled)
  throws RuntimeException {
    // Only text that starts with a quote is unquoted. Other text, including "", is returned as is.
    if (!stringProcessingEnabled ||
        !(str.length()>0 && str.charAt(0)=='"')) return str;

    // A lone quote is rejected, and so is text without a closing quote.
    if (str.length()<2 || str.charAt(str.length()-1)!='"')
      throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.mismatchedQuotes);

    //Create a trimmed string.
    StringBuffer sb=new StringBuffer(str.length());
    int max=str.length()-1;
    // Scans between the outer quotes. A doubled quote yields one quote: "a""b" gives a"b. A single
    // inner quote, or one just before the closing quote, is an error.
    for(int i=1;i<max;++i) {
      if (str.charAt(i)=='"') {
        //Ensure literal.
        if (++i==max || str.charAt(i)!='"') {
          //An unpaired quote inside the string.
          throw new RuntimeException(e.getReferenceObject(),e.getStart(),e.getEnd(),RuntimeException.mismatchedQuotes);
        }
      }
      sb.append(str.charAt(i));
    }
    return sb.toString();
  }

  /**Strips all leading plus signs before the string is parsed as a number.
   * @param str the str to strip the plus sign from
   * @return the modified string
   */
  public static String stripLeadingPlus(String str) {
    // Strips every leading plus sign: "++5" becomes "5".
    if (str.length()>0 && str.charAt(0)=='+')
      return stripLeadingPlus(str.substring(1));
    return str;
  }
}
