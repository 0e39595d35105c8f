/*
 * Turns BASIC source text read through a CharacterIterator into Tokens one at a time, and collects
 * the compile errors found along the way. The field ch holds the character at the iterator's
 * current index, which gives one character of lookahead. The constructor primes it, and each
 * branch of nextToken advances past what it consumes. Callers pull tokens with nextToken, may push
 * up to three back with putBack, and record problems with error. At the end they call
 * checkForErrors, which turns each recorded error into an echoed source line with a caret and
 * throws CompilerException.
 */
package basic.language;

import Wolf.WolfBase;

import java.text.CharacterIterator;

public class Scanner {
public static final 
  int MIN_INT = 0x80000000;  // minimum integer value
public static final 
  int MAX_INT = 0x7FFFFFFF;  // maximum integer value 
public static final 
  long MIN_LONG = 0x8000000000000000L;  // minimum long value
public static final 
  long MAX_LONG = 0x7FFFFFFFFFFFFFFFL;  // maximum long value
/**
 * Hex constants with exactly SHORT_HEXDIGITS, INT_HEXDIGITS or LONG_HEXDIGITS digits and a top
 * digit of 8 or more are read by nextToken as negative two's-complement values.
 */
public static final 
  int SHORT_HEXDIGITS = 4;  // number of hex digits in short values
public static final 
  int INT_HEXDIGITS = 8;  // number of hex digits in integer values 
public static final 
  int LONG_HEXDIGITS = 16;  // number of hex digits in long values
/**
 * Capacity of errors; once it is full, the last slot is reused for the "further errors supressed"
 * notice.
 */
private static final int maxErrors = 25;
/**
 * The character at text's current index that no token has consumed yet; nextToken tests it before
 * deciding which branch to take.
 */
private char ch = ' ';
private CompilerError[] errors;
private int numErrors;
/**
 * Slot 0 is returned next and null marks an empty slot; nextToken empties these slots before it
 * reads any more text.
 */
private Token[] putBackBuffer = new Token[3];
private CharacterIterator text;
/**
 * Iterator index where the most recently scanned token began, used by error(int) for its caret;
 * tokens handed back from putBackBuffer leave it unchanged.
 */
private int tokeLoc; 
/**
 * One recorded error: err indexes errorMessages, offset is where the caret goes, and offset2 is
 * the iterator index at the time error was called.
 */
private class CompilerError {
  int err;
  int offset;
  int offset2;
  }

/**
 * Indexed by the err code passed to error, and the trailing number on each line is that index, so
 * new messages go at the end to keep existing codes pointing at the same text.
 */
private static final String errorMessages[] = {
  "out of memory",                          //  0
  "illegal character",                      //  1
  "value is too large or small to represent", // 2
  "string constant does not end with \"",    // 3
  "statement expected",                      // 4
  "further errors supressed",                // 5
  "')' expected",                            // 6
  "end of line expected",                    // 7
  "= expected",                              // 8
  "TO expected",                             // 9
  "THEN expected",                           // 10
  "identifier expected",                     // 11
  "line number or label expected",           // 12
  "END IF expected",                         // 13
  "WEND expected",                           // 14
  "NEXT expected",                           // 15
  "'(' expected",                            // 16
  "GOTO or GOSUB expected",                  // 17
  "GOTO expected",                           // 18
  "value expected",                          // 19
  "',' expected",                            // 20
  "CASE expected",                           // 21
  "END SELECT expected",                     // 22
  
  "END SUB expected",                        // 23
  "duplicate subroutine or function name",   // 24
  "SUB or FUNCTION cannot be nested",        // 25
  "statements cannot follow SUB or FUNCTION",// 26
  "type expected",                           // 27
  "END FUNCTION expected",                   // 28
  "subroutine not found",                    // 29
  "LOOP expected",                           // 30
  "'.' expected",                            // 31
  "only DIM, REM, SUB or FUNCTION can appear here",    // 32
  "class name expected",                     // 33
  "FOR expected",                            // 34
  "OUTPUT, INPUT, APPEND, RANDOM or BINARY expected",         // 35
  "AS expected",                             // 36
  "'#' expected",                            // 37
  "LEN required for RANDOM files"            // 38
  };

public Scanner (CharacterIterator text) {
  this.text = text;
  errors = new CompilerError[maxErrors];
  numErrors = 0;
  ch = text.first();
  }

/**
 * Returns normally only when nothing was recorded. A source line is echoed only when an error lies
 * past the end of the last echoed line, so several errors on one line share one echo, each with
 * its own caret line.
 */
public void checkForErrors(Object referenceObject) throws CompilerException {
  if (numErrors != 0) {
    CompilerException ce = new CompilerException(referenceObject);
    StringBuffer errorMessage = new StringBuffer(numErrors * 40);
    // Starting at -1 makes the first line search begin at index 0.
    int endLine = -1;
    int startLine = 0;
    for (int i=0; i<numErrors; i++) {
      ErrorLocation err = new ErrorLocation();  
      err.startErrorOffset = errorMessage.length();
      if (endLine < errors[i].offset) {
        do {
          startLine = endLine + 1;
          endLine++;
          ch=text.setIndex(endLine);
          while (ch != '\n' && ch != '\uffff') {ch=text.next();}
          endLine = text.getIndex();
          } while (endLine < errors[i].offset);
        // Copies the characters from startLine to endLine - 1, so the line's own '\n' is not
        // copied, and DONE is never appended on the last line.
        ch = text.setIndex(startLine);
        errorMessage.append(ch);
        for (int j=startLine+1; j<endLine; j++) {
          ch=text.next();
          if (ch != '\uffff') errorMessage.append(ch);
          }
        // A blank line copies just its '\n', so a newline is added only when the last copied
        // character is not one.
        if (ch!= '\n') errorMessage.append('\n');
        }
      // Pads to the error's column within the echoed line; in the example above, 6 - 4 = 2 spaces
      // put the '^' just after "B=".
      for (int j=0; j<errors[i].offset - startLine; j++) errorMessage.append(' ');
      errorMessage.append('^');
      errorMessage.append(' ');
      errorMessage.append(errorMessages[errors[i].err]);
      errorMessage.append('\n');
      // The start and end error offsets bracket this error's part of the message, including any
      // echoed line, and the code offsets give its span in the source.
      err.endErrorOffset = errorMessage.length();
      err.startCodeOffset = errors[i].offset;
      err.endCodeOffset = errors[i].offset2;
      ce.addErrorLocation(err);
      // The whole accumulated text is set again on each pass, so the thrown exception carries the
      // full message.
      ce.setMessage(errorMessage.toString());
      }
    throw ce;
    }
  }

/**
 * Points the caret at the start of the most recently scanned token.
 */
public void error(int err) {
  error(err,tokeLoc);
  }

public void error(int err, int errorOffset) {
  if (WolfBase.getDebug()) {
    System.out.println("Scanner.error: " + errorMessages[err]);
    Thread.dumpStack();
    }
  if (numErrors < maxErrors) {
    errors[numErrors] = new CompilerError();
    errors[numErrors].err = err;
    errors[numErrors].offset = errorOffset;
    // The current iterator index records how far scanning had got, so offset to offset2 spans the
    // problem.
    errors[numErrors].offset2 = text.getIndex();
    numErrors++;
  } else if (numErrors == maxErrors) {
    // numErrors stays at maxErrors, so each later call repeats only this overwrite, and the caret
    // stays at the offset of the entry it replaces.
    errors[24].err = 5;   // further errors supressed
    }
  }

public char getCh() {
  return ch;
  }

public boolean isEOL(char ch) {
  if (ch == '\n' || ch == '\r') return (true);
  else return (false);
  }

private boolean isInIdentifier(char ch) {
  // The apostrophe is accepted inside an identifier, but isStartIdentifier does not let one begin
  // with it.
  if (Character.isLetter(ch) || Character.isDigit(ch) || ch == '_' || ch == '\'') return (true);
  else return (false);
  }

private boolean isPeriod() {
  /* Try to differentiate between a period and a decimal point.  
     If the character after the period (or after a following "D" or "E")
     is a digit or a sign, the period is taken to be a decimal point.
     The iterator is restored to the period afterwards.
     */
  if (ch != '.') return false;
  char ch1 = nextCh();
  // nextCh has also loaded ch, so this tests the character right after the period.
  if ((ch == 'd') || (ch == 'D') || (ch == 'e') || (ch == 'E')) {
    // ch1 becomes the character after the D or E, and the iterator steps back onto it. Example:
    // ".E5" gives ch1 '5', so the period is a decimal point, while "X.Y" gives 'Y', so it is a
    // period.
    ch1 = nextCh();
    text.previous();
  }
  // One step back reloads the field ch with the period. The index ends on the
  // period in both branches.
  ch = text.previous();
  // A sign also counts, so ".+" goes to the numeric branch.
  if ((ch1 == '-') || (ch1 == '+') || (Character.isDigit(ch1))) {
    return false;
    }
  else return true;
  }


private boolean isStartIdentifier(char ch) {
  if (Character.isLetter(ch) || ch == '_') return (true);
  else return (false);
  }

private boolean isTypeChar(char ch) {
  // These suffixes are taken as the last character of an identifier, so in "A$" or "N!" they never
  // reach the '$' or '!' branches of nextToken.
  if (ch == '~' || ch == '%' || ch == '&' || ch == '!' || ch == '#' || ch == '$') return (true);
  else return (false);
  }

public char nextCh() {
  ch = text.next();
  return ch;
  }

/**
 * Never returns null: the loop repeats after illegal characters and REM comments. At end of text
 * the eof branch does not advance, so every later call also returns eof.
 */
public Token nextToken() {
  Token t = null;
  if (putBackBuffer[0] != null) {
     t = putBackBuffer[0];
     putBackBuffer[0] = putBackBuffer[1];
     putBackBuffer[1] = putBackBuffer[2];
     putBackBuffer[2] = null;
     return t;
     }
  while (t == null) {
    // Line ends are not skipped here because they become eol tokens; "\r\n" gives two of them.
    while (Character.isWhitespace(ch) && !isEOL(ch)) {
      nextCh();
      }
    tokeLoc = text.getIndex();
    if (isStartIdentifier(ch)) {   // identifier or reserved word
      StringBuffer bufferedChars = new StringBuffer(Sym.maxWordSize);
      while (isInIdentifier(ch)) {
        // Identifier text is stored in upper case, so reserved words match in any case.
        bufferedChars.append(Character.toUpperCase(ch));
        nextCh();
        }
      if (isTypeChar(ch)) {        // make any trailing type-modifier char UC
          bufferedChars.append(Character.toUpperCase(ch));
          nextCh();
          }
      // The suffix is part of chars, so "STR$" is compared as "STR$", not as "STR".
      String chars = bufferedChars.toString();
      boolean isReservedWord = false;
      // Character.getNumericValue gives 10 for 'A' up to 35 for 'Z', so i is the letter's position
      // 0..25; '_' gives -1, so an identifier starting with '_' skips the lookup.
      int i = Character.getNumericValue(bufferedChars.charAt(0)) - 
                Character.getNumericValue('A');
      if (i >= 0 && i <= 25) {
        // Only words sharing the first letter are tried. Example: "GOTO" has i = 6, startChar[6] =
        // GET and startChar[7] = HEX, so indices 40 to 42 are compared and index 42 yields the
        // code GOTO.
        int startI = Sym.startChar[i] - Sym.firstReservedWord;
        int endI = Sym.startChar[i+1] - Sym.firstReservedWord;
        for (i=startI; i<endI; i++) {      // reserved words starting with this letter
          if (chars.equals(Sym.reservedWords[i])) {
            isReservedWord = true; 
            t = new Token(Sym.firstReservedWord + i);
            }
          }
        }
      if (!isReservedWord) t = new Token(Sym.identifier, chars);
      }
    else if (isPeriod()) {
      nextCh();
      t = new Token(Sym.period); 
    } else if (Character.isDigit(ch) || ch == '.') { // numeric constant
      StringBuffer bufferedChars = new StringBuffer();
      boolean isReal = false;
      boolean isDouble = false;
      while (Character.isDigit(ch)) {bufferedChars.append(ch); nextCh();}
      if (ch == '.') {isReal = true;  
        bufferedChars.append('.'); nextCh();
        while (Character.isDigit(ch)) {bufferedChars.append(ch); nextCh();}
        }
      // D marks double precision and is rewritten as E, which Double.valueOf accepts. An exponent
      // without digits gets "0", so "1E" parses as 1E0.
      char ch2 = Character.toUpperCase(ch);
      if (ch2 == 'E' || ch2 == 'D') {
        if (ch2 == 'D') {isDouble = true; ch2 = 'E';}
        isReal = true;
        bufferedChars.append(ch2); nextCh();
        if (ch == '-' || ch == '+') {bufferedChars.append(ch); nextCh();}
        if (Character.isDigit(ch)) while (Character.isDigit(ch)) {bufferedChars.append(ch); nextCh();}
        else bufferedChars.append('0');
        }
      if (isReal) {
        double dval = 0.0;
        try {
          Double d = Double.valueOf(bufferedChars.toString());
          dval = d.doubleValue();
        } catch(NumberFormatException n) {
          // The token is still produced, carrying 0.0.
          error(2, tokeLoc);
          }
        if (isDouble) t = new Token(Sym.double_real, dval);
        else t = new Token(Sym.single_real, dval);
      } else {
        long ival = 0;
        try {
          // Values in int range become integer tokens and larger ones long_integer, e.g.
          // "3000000000". Digits beyond long range fall back to Double and become double_real.
          ival = Long.parseLong(bufferedChars.toString());
          if (ival >= MIN_INT && ival <= MAX_INT) t = new Token(Sym.integer, (int)ival);
          else t = new Token(Sym.long_integer, ival);
        } catch(NumberFormatException n) {
          try {
            Double d = Double.valueOf(bufferedChars.toString());
            t = new Token(Sym.double_real, d.doubleValue());
          } catch(NumberFormatException n2) {
            error(2, tokeLoc);
            }
          }
        }
      } else if (ch == '$') {
        // A '$' at the start of a token begins a hexadecimal constant; with no hex digits after it
        // the value is 0.
        long ival = 0;
        boolean isNegative = false;
        nextCh();
        StringBuffer bufferedChars = new StringBuffer();
        while (Character.digit(ch, 16) >= 0) {bufferedChars.append(ch); nextCh();}
        if (bufferedChars.length() == 0) bufferedChars.append('0');
        int length = bufferedChars.length();
        // For these lengths the top bit is taken as the sign. It is cleared here, so that
        // parseLong cannot overflow on 16 digits, and restored below by sign extension.
        if ((length == SHORT_HEXDIGITS || length == INT_HEXDIGITS || length == LONG_HEXDIGITS)
              && (Character.digit(bufferedChars.charAt(0),16) >= 8)) {
          bufferedChars.setCharAt(0,Character.forDigit(Character.digit(bufferedChars.charAt(0),16) - 8,16));
          isNegative = true;
          }
        try {
          ival = Long.parseLong(bufferedChars.toString(),16); 
        } catch (NumberFormatException n) {
          error(2, tokeLoc);
          }
        // Sets every bit from the cleared sign bit upward. Example: "$FFFF" parses as 7FFF =
        // 32767, and OR with all ones shifted left by 15 gives -1; "$8000" gives -32768.
        if (isNegative) ival |= (0xFFFFFFFFFFFFFFFFL << ((length * 4) - 1));
        // The digit count matters too: "$0000000001" has 10 digits, so it becomes long_integer 1
        // even though the value fits an int.
        if (ival >= MIN_INT && ival <= MAX_INT && length <= INT_HEXDIGITS) t = new Token(Sym.integer, (int)ival);
        else t = new Token(Sym.long_integer, ival);
      } else if (ch == '"') { // string constant
        StringBuffer bufferedChars = new StringBuffer();
        // Each pass reads up to a quote. A quote right after the closing one is kept as a literal
        // '"' and starts another pass, so "say ""hi""" yields say "hi".
        while (ch == '"') {
          nextCh();
          // The text stops at a line end, end of text or NUL without consuming it; error 3 is then
          // recorded, but the partial text is still returned.
          while (ch != '"' && ch != '\0' && ch != '\uffff' && !isEOL(ch)) {
            bufferedChars.append(ch);
            nextCh();
            }
          if (ch == '"') {
            nextCh();
          } else {
            error(3);
            }
          if (ch == '"') bufferedChars.append(ch);
          }
        t = new Token(Sym.string, bufferedChars.toString());
      } else if (ch == '!') {nextCh(); t = new Token(Sym.REM);   // '!' starts a comment like REM
      } else if (ch == ':') {nextCh(); t = new Token(Sym.colon);
      } else if (ch == ';') {nextCh(); t = new Token(Sym.semicolon);
      } else if (ch == '+') {nextCh(); t = new Token(Sym.plus);
      } else if (ch == '-') {nextCh(); t = new Token(Sym.minus); 
      } else if (ch == '*') {nextCh(); t = new Token(Sym.asterisk);
      } else if (ch == '/') {nextCh(); t = new Token(Sym.slash); 
      } else if (ch == '^') {nextCh(); t = new Token(Sym.power);
      } else if (ch == '<') {nextCh(); t = new Token(Sym.lt);   
      } else if (ch == '>') {nextCh(); t = new Token(Sym.gt);
      } else if (ch == '=') {nextCh(); t = new Token(Sym.eq);   
      } else if (ch == '@') {nextCh(); t = new Token(Sym.at);   
      } else if (ch == '(') {nextCh(); t = new Token(Sym.lparen); 
      } else if (ch == ')') {nextCh(); t = new Token(Sym.rparen);
      } else if (ch == '#') {nextCh(); t = new Token(Sym.pound);
      } else if (ch == ',') {nextCh(); t = new Token(Sym.comma);
      } else if (isEOL(ch)) {nextCh(); t = new Token(Sym.eol);   
      } else if (ch == '\uffff') {t = new Token(Sym.eof);   
      } else {error(1, text.getIndex()); nextCh();}    // illegal character
    // Both the word REM and '!' discard the rest of the line but not its line end, so the next
    // pass returns eol.
    if (t != null && t.kindOf() == Sym.REM) {   // skip 'REM' comments
      while (!isEOL(ch) && ch != '\uffff') nextCh();
      t = null;
      }
    }
  return t;
  }

/**
 * Tokens come back most recent first. The buffer holds three, so a fourth put-back drops the oldest.
 */
public void putBack(Token t) {
  putBackBuffer[2] = putBackBuffer[1];
  putBackBuffer[1] = putBackBuffer[0];
  putBackBuffer[0] = t;
  }
}
