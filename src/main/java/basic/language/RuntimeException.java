package basic.language;

import Wolf.WolfBase;

/**Represents a runtime error raised while a BASIC program runs.
 *
 * @see basic.language.BASICException#getErrorLocation(int)
 * @see #toString()
 */
public class RuntimeException extends BASICException {
  /**
   * Fixed so that serialized exceptions stay compatible across builds of this class.
   */
  private static final long serialVersionUID = 42L;

  /**Type mismatch.
*/
  public static final int invalidType=1;
  /**Integer overflow: a value is too large to store.
   */
  public static final int overflow=2;
  /**A label was not found.
   */
  public static final int missingLabel=3;
  /**RETURN or POP with no corresponding GOSUB.
   */
  public static final int noGosub=4;
  /**READ with no corresponding DATA.
   */
  public static final int noData=5;
  /**Mismatched quotes in a quoted string.
   */
  public static final int mismatchedQuotes=6;
  /**Bad input on INPUT or DATA; the value cannot be converted to the
   * appropriate type.
   */
  public static final int badData=7;
  /**A subroutine, function or field was not found.
   */
  public static final int missingSubroutine=8;
  /**Not enough parameters were passed.
   */
  public static final int tooFewParms=9;
  /**Too many parameters were passed.
   */
  public static final int tooManyParms=10;
  /**Arrays of pointers are not supported.
   */
  public static final int noArrayOfPointer=11;
  /**Values passed BYVAR must be assignable.
   */
  public static final int expectedVAR=12;
  /**An array index is out of bounds.
   */
  public static final int outOfBounds=13;
  /**Raised when a file number is out of range.
   * The range is 1..2147483647.
   */
  public static final int fileNumberOutOfRange=14;
  /**Raised when a buffer length is not greater than 0.
   */
  public static final int badBufferLength=15;
  /**Raised when a file is required to be open for APPEND or OUTPUT, but is
   * not.
   */
  public static final int notOpenForAPPEND=16;
  /**Raised when a file is not open.
   */
  public static final int fileNotOpen=17;
  /**Raised when an attempt was made to open a file already open.
   */
  public static final int fileAlreadyOpen=18;
  /**Raised when a file could not be opened.
   */
  public static final int cantOpen=19;
  /**Raised when a file was not open for input.
   */
  public static final int notOpenForInput=20;
  /**Raised if an error occurs during a read.
   */
  public static final int errorReading=21;
  /**Raised if an error occurs during a close.
   */
  public static final int errorClosing=22;
  /**Raised on an INPUT format error while reading a file.
   */
  public static final int invalidINPUT=23;
  /**Raised when a file was not open for output.
   */
  public static final int notOpenForOutput=24;
  /**Raised if an error occurs during a write.
   */
  public static final int errorWriting=25;
  /**Raised if a directory could not be created.
   */
  public static final int errorCreating=26;
  /**Raised if a directory does not exist.
   */
  public static final int dirNotFound=27;
  /**Raised if a file cannot be renamed.
   */
  public static final int cantRename=28;
  /**An attempt was made to access a file outside of the sandbox.
   */
  public static final int sandbox=29;
  /**The object variable is null.
   */
  public static final int nullPointer=30;
  /**Raised when a value cannot be printed.
   */
  public static final int cannotPrint=31;


  private ErrorLocation errorLocation;
  private int error;
  private String msg;

/**Creates a new RuntimeException.
 * @param referenceObject the object the error refers to
 * @param start the start of the error in code text
 * @param end the end of the error in code text
 * @param err the error value for this exception
 */
  public RuntimeException(Object referenceObject,int start,int end,int err) {
    super(referenceObject);
    error=err;
    errorLocation=new ErrorLocation();
    errorLocation.startCodeOffset=start;
    errorLocation.endCodeOffset=end;
    errorLocation.startErrorOffset=0;
    // The error range covers the whole message, so toString() must work here, before the
    // constructor returns.
    errorLocation.endErrorOffset=toString().length();
    // When the debug flag is on, prints where the exception was created.
    if (WolfBase.getDebug()) Thread.dumpStack();
  }

  /**Creates a new RuntimeException.
   * @param referenceObject the object the error refers to
   * @param start the start of the error in code text
   * @param end the end of the error in code text
   * @param err the error value for this exception
   * @param msg additional text for the message, such as a file name
   */
  public RuntimeException(Object referenceObject,int start,int end,int err,String msg) {
    super(referenceObject);
    error=err;
    // msg is set before toString() so the measured message length includes it.
    this.msg=msg;
    errorLocation=new ErrorLocation();
    errorLocation.startCodeOffset=start;
    errorLocation.endCodeOffset=end;
    errorLocation.startErrorOffset=0;
    errorLocation.endErrorOffset=toString().length();
    if (WolfBase.getDebug()) Thread.dumpStack();
  }

  /**Returns the errorLocation for this error.
   * @param startLine not used
   * @see basic.language.BASICException#getErrorLocation(int)
   */
  public ErrorLocation getErrorLocation(int startLine) {
    return errorLocation;
  }

  /**Returns the error associated with this exception. Typically this is a
   * constant like missingLabel
   * @return the error associated with this exception
   */
  public int getError() {
    return error;
  }

/**Returns a string representation of this exception.
 * @return the string representation of this exception
 */
  public String toString() {
    String s=null;
    switch (error) {
      case invalidType: s="Type mismatch"; break;
      case overflow: s="Integer overflow"; break;
      case missingLabel: s="Label not found"; break;
      case noGosub: s="RETURN or POP with no corresponding GOSUB"; break;
      case noData: s="READ with no corresponding DATA"; break;
      case mismatchedQuotes: s="Mismatched quotes"; break;
      case badData: s="Bad input on INPUT or DATA"; break;
      // Codes that name a file or routine read msg, so they need the five-argument constructor.
      case missingSubroutine: s=new StringBuffer("Subroutine, function or field not found: ").append(msg).toString(); break;
      case tooFewParms: s="Not enough parameters"; break;
      case tooManyParms: s="Too many parameters"; break;
      case noArrayOfPointer: s="Arrays of pointers are not supported"; break;
      case expectedVAR: s="Values passed BYVAR must be assignable"; break;
      case outOfBounds: s="The array index is out of bounds"; break;
      case fileNumberOutOfRange: s="File number must be in the range 1..2147483647"; break;
      case badBufferLength: s="The length of a file buffer must be greater than 0"; break;
      case notOpenForAPPEND: s=new StringBuffer("The file ").append(msg).append(" is not open for APPEND or OUTPUT").toString(); break;
      case fileNotOpen: s=new StringBuffer("The file ").append(msg).append(" is not open").toString(); break;
      case fileAlreadyOpen: s=new StringBuffer("The file ").append(msg).append(" is already open").toString(); break;
      case cantOpen: s=new StringBuffer("Could not open ").append(msg).toString(); break;
      case notOpenForInput: s=new StringBuffer("The file ").append(msg).append(" is not open for input").toString(); break;
      case errorReading: s=new StringBuffer("Error while reading ").append(msg).toString(); break;
      case errorClosing: s=new StringBuffer("Error closing ").append(msg).toString(); break;
      case invalidINPUT: s=new StringBuffer("INPUT format error while reading ").append(msg).toString(); break;
      case notOpenForOutput: s=new StringBuffer("The file ").append(msg).append(" is not open for output").toString(); break;
      case errorWriting: s=new StringBuffer("Error while writing to ").append(msg).toString(); break;
      case errorCreating: s=new StringBuffer("Could not create the directory ").append(msg).toString(); break;
      case dirNotFound: s=new StringBuffer("The directory ").append(msg).append(" does not exist").toString(); break;
      // String.valueOf keeps a null msg from failing in the StringBuffer constructor; it is
      // rendered as "null" instead.
      case cantRename: s=new StringBuffer(String.valueOf(msg)).append(" could not be renamed").toString(); break;
      case sandbox: s=new StringBuffer("An attempt was made to access the file ").append(msg).append(", which is outside of the sandbox.").toString(); break;
      case nullPointer: s="Null object: An attempt was made to access an object that does not exist."; break;
      case cannotPrint: s="This value cannot be printed."; break;
      default: break;
    }
    return new StringBuffer("Runtime error: ").append(s).toString();
  }
}
