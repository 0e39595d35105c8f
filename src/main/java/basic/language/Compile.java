/*
 * Compiles BASIC source text into a BASICClass by recursive descent over tokens from Scanner.
 * compile makes two passes over the same text. The first pass only declares every FUNCTION and SUB
 * name, so later code can refer to a routine defined further down. The second pass sends each
 * statement through statement() to a per-keyword parse method, and expression parsing runs from
 * expression() down to term() in order of operator precedence. All parse methods share the current
 * token t, the scanner and the active symbol table: each expects t to be the first token of its
 * construct and leaves t on the first token after it. Loops and IF/SELECT blocks are built as
 * NotifyStatement trees whose follow statement points at a trailing REM, which gives control a
 * place to land after the block.
 */
package basic.language;

import basic.language.classes.MainClass;
import basic.language.functions.FnABS;
import basic.language.functions.FnASC;
import basic.language.functions.FnATAN;
import basic.language.functions.FnCDBL;
import basic.language.functions.FnCHR;
import basic.language.functions.FnCINT;
import basic.language.functions.FnCLNG;
import basic.language.functions.FnCOS;
import basic.language.functions.FnCSNG;
import basic.language.functions.FnCurDir;
import basic.language.functions.FnDIR;
import basic.language.functions.FnEOF;
import basic.language.functions.FnERL;
import basic.language.functions.FnERR;
import basic.language.functions.FnEXP;
import basic.language.functions.FnHEX;
import basic.language.functions.FnINT;
import basic.language.functions.FnLEFT;
import basic.language.functions.FnLEN;
import basic.language.functions.FnLOC;
import basic.language.functions.FnLOF;
import basic.language.functions.FnLOG;
import basic.language.functions.FnMID;
import basic.language.functions.FnRIGHT;
import basic.language.functions.FnRND;
import basic.language.functions.FnSGN;
import basic.language.functions.FnSIN;
import basic.language.functions.FnSPC;
import basic.language.functions.FnSQR;
import basic.language.functions.FnSTR;
import basic.language.functions.FnTAB;
import basic.language.functions.FnTAN;
import basic.language.functions.FnVAL;
import basic.language.nodes.ArrayNode;
import basic.language.nodes.ArrayPointer;
import basic.language.nodes.Constant;
import basic.language.nodes.LValue;
import basic.language.nodes.MethodNode;
import basic.language.nodes.NamedNode;
import basic.language.nodes.Node;
import basic.language.nodes.NodeList;
import basic.language.nodes.Null;
import basic.language.nodes.OpAdd;
import basic.language.nodes.OpAnd;
import basic.language.nodes.OpDiv;
import basic.language.nodes.OpDot;
import basic.language.nodes.OpDotLValue;
import basic.language.nodes.OpEq;
import basic.language.nodes.OpExp;
import basic.language.nodes.OpGe;
import basic.language.nodes.OpGt;
import basic.language.nodes.OpLe;
import basic.language.nodes.OpLt;
import basic.language.nodes.OpMethod;
import basic.language.nodes.OpMul;
import basic.language.nodes.OpNe;
import basic.language.nodes.OpNegate;
import basic.language.nodes.OpNot;
import basic.language.nodes.OpOr;
import basic.language.nodes.OpSub;
import basic.language.nodes.VariableDeclaration;
import basic.language.statements.CALL;
import basic.language.statements.CHDIR;
import basic.language.statements.CLEAR;
import basic.language.statements.CLOSE;
import basic.language.statements.DATA;
import basic.language.statements.DIM;
import basic.language.statements.DO;
import basic.language.statements.END;
import basic.language.statements.FOR;
import basic.language.statements.GET;
import basic.language.statements.GOSUB;
import basic.language.statements.GOTO;
import basic.language.statements.IF;
import basic.language.statements.INPUT;
import basic.language.statements.Jump;
import basic.language.statements.KILL;
import basic.language.statements.LET;
import basic.language.statements.LOOP;
import basic.language.statements.MKDIR;
import basic.language.statements.NAME;
import basic.language.statements.NEXT;
import basic.language.statements.NotifyStatement;
import basic.language.statements.ON;
import basic.language.statements.ONERR;
import basic.language.statements.ON_GOSUB;
import basic.language.statements.ON_GOTO;
import basic.language.statements.OPEN;
import basic.language.statements.POP;
import basic.language.statements.PRINT;
import basic.language.statements.PUT;
import basic.language.statements.READ;
import basic.language.statements.REM;
import basic.language.statements.RESTORE;
import basic.language.statements.RESUME;
import basic.language.statements.RETURN;
import basic.language.statements.SEEK;
import basic.language.statements.SELECT;
import basic.language.statements.Statement;
import basic.language.statements.WEND;
import basic.language.statements.WHILE;

import java.text.StringCharacterIterator;
import java.util.Vector;

/**
  Compile is the compiler for the BASIC-Code language.  It produces BASICClass objects by way of the compile method from 
  source code.  Token kinds are the numeric codes returned by the scanner's tokens.
**/

public class Compile {
  /**
   * Target class that receives compiled statements and the FUNCTION/SUB declarations. compile sets
   * it, and function_, sub_ and lValue query and extend it.
   */
  private BASICClass prog;
  /**
   * Active scope for variable lookups. It starts as the program's field table, and function_ and
   * sub_ replace it with a new per-routine table whose parent argument is mainSymbols.
   */
  private SymbolTable symbols;
  /**
   * Root table created in the second pass of compile. It is passed to every newFunction and
   * newSubroutine call as the enclosing scope.
   */
  private SymbolTable mainSymbols;
  private Scanner scanner;
  /**
   * Single lookahead token shared by every parse method. Each method reads it to choose a branch
   * and advances it with scanner.nextToken or match.
   */
  private Token t;
  /**
   * Opaque object handed to scanner.checkForErrors after each pass. setReferenceObject must be
   * called before compile for it to be non-null.
   */
  private Object referenceObject;
  /**
   * Classes that type_ can name after AS. compile replaces this list with its argument, and
   * getClass scans it by name.
   */
  private Vector basicPackage = new Vector();
  /**
   * Set once the first FUNCTION or SUB has been compiled. From then on, compile reports error 26
   * for any top-level line that does not begin another routine or is not blank.
   */
  private boolean didMethod = false;
  /**
   * True while a FUNCTION or SUB body is being parsed, so a nested routine header reports error
   * 25. It is cleared in a finally block.
   */
  private boolean doingMethod = false;
  /**
   * Whether the previous statement ended at a line break rather than a colon. Labels and line
   * numbers are recognised only when this is true, and statementStartsWith only looks past labels
   * in that case.
   */
  private boolean lastWasEOL = true;

  /**
   * Internal codes used only inside expressionRelational, to carry the operator chosen while
   * scanning from the token switch to the node-building switch.
   */
  static final int op_lt = 0;
  static final int op_le = 1;
  static final int op_gt = 2;
  static final int op_ge = 3;
  static final int op_eq = 4;
  static final int op_ne = 5;

  /**
   * Holds one CASE value in select_. exp1 alone is a single value, both set is the range exp1 TO
   * exp2, and both null marks CASE ELSE.
   */
  private class CaseExpressions {
    Node exp1;
    Node exp2;
  }

  /**
   * Parses "CALL target". The target is parsed as a term, so a subroutine name with an optional
   * argument list becomes an OpMethod node.
   */
  private Statement call_ () {
    Statement s = null;
    Node sub;

    t = scanner.nextToken();
    sub = term();
    // Anything that does not produce a NamedNode, such as a literal or a parenthesised expression,
    // is reported as error 29. The CALL statement is still built around it.
    if (!(sub instanceof NamedNode))
      scanner.error(29);
    s = new CALL(sub);

    return(s);
  }

  private Statement chdir_ () {
    Node e;

    t = scanner.nextToken();
    e = expression();

    return(new CHDIR(e));
  }

  private Statement clear() {
    t = scanner.nextToken();

    return(new CLEAR());
  }

  /**
   * Parses "CLOSE" or "CLOSE #expr". Without the pound sign the channel stays null and CLOSE
   * receives no channel expression.
   */
  private Statement close_ () {
    Node e = null;

    t = scanner.nextToken();
    if (t.kindOf() == Sym.pound) {
      t = scanner.nextToken();
      e = expression();
    }

    return(new CLOSE(e));
  }

  /**
    Compile source code into the prog parameter passed in, or into a new MainClass when prog is null.
  **/

  public BASICClass compile(String program, BASICClass prog, ExternalClass parent, Vector basicPackage) throws CompilerException {
    // A caller-supplied class marks script compilation, which restricts what may appear at top
    // level before the first routine. A null prog compiles a main program instead.
    boolean compilingScript = (prog != null);

    if (prog == null)
      prog = new MainClass();

    this.prog = prog;
    if (parent != null) {
      prog.setParentClass(parent);
    }

    this.basicPackage = basicPackage;

    // load in function and procedure names and prototypes first so names can be forward referenced

    scanner = new Scanner(new StringCharacterIterator(program));
    // First pass: walks the text line by line, looking only at the first keyword after any label.
    // The rest of each line is discarded by skipToEOL.
    t = scanner.nextToken();
    while (t.kindOf() != Sym.eof) {
      // Steps past a leading line number or "name:" label, so that "10 FUNCTION F" is still seen
      // as a function header.
      statement_start();

      if (t.kindOf() == Sym.FUNCTION) {
        t = scanner.nextToken();

        if (t.kindOf() == Sym.identifier) {
          // A second declaration of an existing name reports error 24. The new declaration is
          // still registered.
          if (prog.findFunction(t.nameOf()) != null) 
            scanner.error(24);
          prog.declareFunction(t);
        }
      } else if (t.kindOf() == Sym.SUB) {
        t = scanner.nextToken();

        if (t.kindOf() == Sym.identifier) {
          if (prog.findSubroutine(t.nameOf()) != null) 
            scanner.error(24);
          prog.declareSubroutine(t);
        }
      }
      skipToEOL();
      t = scanner.nextToken();
    }
    // Errors recorded by scanner.error during the first pass are collected here, before any
    // statement is compiled, so parsing itself keeps going after each error.
    scanner.checkForErrors(referenceObject);

    // Second pass: the program-level symbol table has no parent and also serves as the class's
    // field table.
    symbols = new SymbolTable(null);
    mainSymbols = symbols;
    prog.setFields(symbols);

    // A fresh scanner restarts at the first character, because the first pass consumed the whole
    // text.
    scanner = new Scanner(new StringCharacterIterator(program));
    t = scanner.nextToken();
    while (t.kindOf() != Sym.eof) {
      Statement n;
      Label label;

      label = statement_start();
      // After a routine, only another SUB or FUNCTION, a blank line or the end of input may start
      // a top-level line.
      if (didMethod && t.kindOf() != Sym.SUB && t.kindOf() != Sym.FUNCTION && t.kindOf() != Sym.eof &&
          t.kindOf() != Sym.eol) {
        scanner.error(26);
      } else if (!didMethod && compilingScript && t.kindOf() != Sym.SUB && t.kindOf() != Sym.FUNCTION && t.kindOf() != Sym.DIM &&
                 t.kindOf() != Sym.DATA && t.kindOf() != Sym.REM &&
                 t.kindOf() != Sym.eof &&
                 t.kindOf() != Sym.eol) {
        scanner.error(32);
      }
      // A SUB or FUNCTION adds its own statements to prog and returns null. Here n stays null
      // unless the line carried a label, in which case statement_end wraps the label in a REM.
      n = statement();
      statement_endMark();
      n = statement_end(n, label);
      prog.add(n);
    }
    scanner.checkForErrors(referenceObject);

    return(prog);
  }

  /**
   * DATA items are not tokenised. The raw characters from the current position to the end of the
   * line are kept as one string, which DATA receives with a single trailing space appended.
   */
  private Statement data() {
    StringBuffer bufferedChars = new StringBuffer(15);

    char ch = scanner.getCh();
    while (! scanner.isEOL(ch) && ch != '\uffff') {
      bufferedChars.append(ch);
      ch = scanner.nextCh();
    }
    bufferedChars.append(' ');
    t = scanner.nextToken();

    return(new DATA(bufferedChars.toString()));
  }

  /**
   * Parses "DIM a, b(10) AS INTEGER, ...". Each declaration becomes its own DIM statement, chained
   * onto the first one through add, and a null from dim_type is left out of the chain.
   */
  private Statement dim() {
    Statement s1;
    Statement s2;

    t = scanner.nextToken();

    s1 = dim_type();

    while (t.kindOf() == Sym.comma) {
      t = scanner.nextToken();
      s2 = dim_type();
      if (s2 != null) {
        if (s1 == null)
          s1 = s2;
        else
          s1.add(s2);
      }
    }

    return(s1);
  }

  /**
   * Parses one declared name with an optional subscript list and an optional AS type. A token that
   * is not an identifier produces null and consumes nothing.
   */
  private Statement dim_type () {
    Statement s = null;
    NodeList subscripts = null;
    Type type = new Type();

    if (t.kindOf() == Sym.identifier) {
      Token name;

      name = t;
      t = scanner.nextToken();
      if (t.kindOf() == Sym.lparen)
        subscripts = subscript();
      if (t.kindOf() == Sym.AS) {
        t = scanner.nextToken();
        type = type_();
      }
      // Subscripts decide between a scalar and an array declaration. Without an AS clause, the
      // Type default constructor supplies the kind.
      if (subscripts == null)
        s = new DIM(symbols.getScalarDeclaration(name.nameOf(), false), type);
      else
        s = new DIM(symbols.getArrayDeclaration(name.nameOf(), false, false), subscripts, type);
    }
    return(s);
  }

  /**
   * Either DO or LOOP may carry a condition of kind Sym.UNTIL or Sym.WHILE, and a missing one is
   * passed as null. LOOP gets the DO as its follow statement, and the trailing REM is the DO's
   * follow so leaving the loop lands after it.
   */
  private Statement do_() throws CompilerException {
    NotifyStatement doStatement = null;
    Token doKind = null;
    Node doExpression = null;
    Node loopExpression = null;
    Token loopKind = null;
    NotifyStatement loopStatement = null;
    Statement n = null;
    Label label;

    t = scanner.nextToken();

    if (t.kindOf() == Sym.UNTIL || t.kindOf() == Sym.WHILE) {
      doKind = t;
      t = scanner.nextToken();
      doExpression = expression();
    }

    doStatement = new DO(doKind, doExpression);
    // The DO header must end its line or statement before the body starts. statement_endMark also
    // sets lastWasEOL, which statement_block relies on to find the LOOP.
    statement_endMark();

    // The body runs until a statement starting with LOOP, even one preceded by a label, which is
    // why statementStartsWith looks past labels.
    doStatement.add(statement_block(Sym.LOOP, false));

    // Picks up a label written on the LOOP line, so statement_end can attach it to the LOOP
    // statement itself.
    label = statement_start();
    match(Sym.LOOP, 30);
    if (t.kindOf() == Sym.UNTIL || t.kindOf() == Sym.WHILE) {
      loopKind = t;
      t = scanner.nextToken();
      loopExpression = expression();
    }
    loopStatement = new LOOP(loopKind, loopExpression);
    doStatement.add(statement_end(loopStatement, label));
    // The LOOP statement's follow is the DO, which lets the runtime return to the loop head.
    loopStatement.setFollowStatement(doStatement);

    n = new REM();
    doStatement.add(n);
    doStatement.setFollowStatement(n);

    return(doStatement);
  }

  private Statement end() {
    t = scanner.nextToken();

    return(new END());
  }

  /**
   * Lowest precedence level, OR. The levels, loosest first, are OR, AND, relational, + and -, *
   * and /, ^, then term. "A OR B AND C" therefore groups as A OR (B AND C).
   */
  private Node expression() {
    Node n1;
    Node n2;

    n1 = expressionAnd();
    
    while (t.kindOf() == Sym.OR) {
      t = scanner.nextToken();
      n2 = expressionAnd();
      n1 = new OpOr(n1, n2);
    }

    return(n1);
  }

  private Node expressionAddop () {
    Node n1;
    Node n2;

    n1 = expressionMulop();
    
    // The loop builds left-associative trees. "1 - 2 - 3" becomes OpSub(OpSub(1, 2), 3), which
    // evaluates as -4 rather than 2.
    while (t.kindOf() == Sym.plus || t.kindOf() == Sym.minus) {
      Token op = t;

      t = scanner.nextToken();
      n2 = expressionMulop();
      if (op.kindOf() == Sym.plus)
        n1 = new OpAdd(n1, n2);
      else
        n1 = new OpSub(n1, n2);
    }

    return(n1);
  }

  private Node expressionAnd() {
    Node n1;
    Node n2;

    n1 = expressionRelational();
    
    while (t.kindOf() == Sym.AND) {
      t = scanner.nextToken();
      n2 = expressionRelational();
      n1 = new OpAnd(n1, n2);
    }

    return(n1);
  }

  private Node expressionExpop () {
    Node n1;
    Node n2;

    // ^ binds tighter than * and /. Because its operands are terms and unary minus is a term, "-2
    // ^ 2" parses as OpExp(OpNegate(2), 2).
    n1 = term();
    
    // Powers chain left to right as well, so "2 ^ 3 ^ 2" becomes OpExp(OpExp(2, 3), 2).
    while (t.kindOf() == Sym.power) {
      t = scanner.nextToken();
      n2 = term();
      n1 = new OpExp(n1, n2);
    }

    return(n1);
  }

  private Node expressionMulop () {
    Node n1;
    Node n2;

    n1 = expressionExpop();
    
    while (t.kindOf() == Sym.asterisk || t.kindOf() == Sym.slash) {
      Token op = t;

      t = scanner.nextToken();
      n2 = expressionExpop();
      if (op.kindOf() == Sym.asterisk)
        n1 = new OpMul(n1, n2);
      else
        n1 = new OpDiv(n1, n2);
    }

    return(n1);
  }

  /**
   * Only =, < and > can begin a relational operator. The two-character forms <=, >=, <> and >< are
   * assembled from two tokens in expressionRelational.
   */
  private boolean isRelational (int kind) {
    if (kind == Sym.eq ||
        kind == Sym.lt || kind == Sym.gt)
      return(true);

    return(false);
  }

  private Node expressionRelational() {
    Node n1;
    Node n2;
    // Placeholder value; the switch below always overwrites it, because isRelational admits only
    // the three kinds that switch handles.
    int op = op_eq;


    n1 = expressionAddop();

    while (isRelational(t.kindOf())) {
      switch (t.kindOf()) {
        case Sym.eq: t = scanner.nextToken(); op = op_eq; break;
        // After "<", one further token decides: "<=" gives op_le, "<>" gives op_ne, and anything
        // else is left unconsumed as the right operand of a plain "<".
        case Sym.lt:
          t = scanner.nextToken();
          if (t.kindOf() == Sym.eq) {
            t = scanner.nextToken(); op = op_le;
          } else if (t.kindOf() == Sym.gt) {
            t = scanner.nextToken(); op = op_ne;
          } else
            op = op_lt;
          break;
        // Mirrors the "<" case: ">=" gives op_ge, "><" is also taken as not-equal, and otherwise
        // the operator is ">".
        case Sym.gt:
          t = scanner.nextToken();
          if (t.kindOf() == Sym.eq) {
            t = scanner.nextToken(); op = op_ge;
          } else if (t.kindOf() == Sym.lt) {
            t = scanner.nextToken(); op = op_ne;
          } else
            op = op_gt;
          break;
      }
      // Relational operators chain left to right, so "A < B = C" builds OpEq(OpLt(A, B), C).
      n2 = expressionAddop();
      switch (op) {
        case op_eq: n1 = new OpEq(n1, n2); break;
        case op_ne: n1 = new OpNe(n1, n2); break;
        case op_lt: n1 = new OpLt(n1, n2); break;
        case op_le: n1 = new OpLe(n1, n2); break;
        case op_gt: n1 = new OpGt(n1, n2); break;
        case op_ge: n1 = new OpGe(n1, n2); break;
      }
    }

    return(n1);
  }


  /**
   * The control variable must be a plain name (error 11). The step expression after Sym.STEP is
   * optional, and the two FOR constructors cover both cases.
   */
  private Statement for_() throws CompilerException {
    NotifyStatement s;
    VariableDeclaration controlVariable = null;
    Node e1;
    Node e2;
    Node e3;
    Token next;

    // Parses "FOR v = e1 TO e2 [STEP e3]", the body, and the closing NEXT. On a bad control
    // variable it returns null without consuming the rest of the line.
    t = scanner.nextToken();
    if (t.kindOf() != Sym.identifier)  {
      scanner.error(11);
      return(null);
    }

    // The control variable is looked up or created as a scalar in the active scope before its
    // start expression is parsed.
    controlVariable = symbols.getScalarDeclaration(t.nameOf(), true);

    t = scanner.nextToken();

    match(Sym.eq, 8);

    e1 = expression();

    match(Sym.TO, 9);
    
    e2 = expression();

    if (t.kindOf() ==  Sym.STEP) {
      t = scanner.nextToken();
      e3 = expression();
      s = new FOR(controlVariable, e1, e2, e3);
    } else {
      s = new FOR(controlVariable, e1, e2);
    }

    // The header must end with a line break or colon before the body, whose parse ends at the
    // first statement that starts with NEXT.
    statement_endMark();
    s.add(statement_block(Sym.NEXT, false));

    {
      Label label;

      label = statement_start();
      next = t;
      match(Sym.NEXT, 15);
      // The NEXT statement holds a reference back to its FOR and receives any label that was on
      // the NEXT line.
      s.add(statement_end(new NEXT(s), label));
    }
    {
      Statement n;
      n = new REM();
      s.add(n);
      // The REM appended after NEXT is the loop's follow, the statement control reaches when the
      // loop exits.
      s.setFollowStatement(n);
      
      // An optional variable name written after NEXT is consumed.
      if (t.kindOf() == Sym.identifier)
        t = scanner.nextToken();

      // "NEXT I, J": push NEXT back so the following variable closes the outer loop
      if (t.kindOf() == Sym.comma) {
        // Trace "NEXT I, J": the inner loop has just consumed NEXT and I, and t is the comma.
        // Putting NEXT back and turning t into a colon makes the caller's statement_endMark read
        // NEXT again mid-line. The outer FOR then matches that NEXT and consumes J.
        scanner.putBack(next);
        t = new Token(Sym.colon);
      }
    }

    return(s);
  }

  /**
   * Compiles a whole FUNCTION block: header, parameters, optional AS type, and body up to END
   * FUNCTION. The statements go straight into prog, and null is returned to the caller.
   */
  private Statement function_() throws CompilerException {
    Type type;
    Statement n;
    Label label;
    boolean done;

    if (doingMethod) 
      scanner.error(25);
    // didMethod stays set after this routine ends, while doingMethod is reset in the finally
    // block.
    doingMethod = true;
    didMethod = true;

    try {
      t = scanner.nextToken();
      if (t.kindOf() == Sym.identifier) {
        // Opens a new scope for the function. Parameter and local declarations go into the
        // returned table until the next routine replaces it.
        symbols = prog.newFunction(t, mainSymbols);

        t = scanner.nextToken();

        parameter_definition_list();

        if (t.kindOf() == Sym.AS) {
          t = scanner.nextToken();
          type = type_();
          prog.setFunctionType(type);
        }

        // The header has to end the line. Otherwise error 7 is reported and the rest of the line
        // is dropped.
        if (t.kindOf() == Sym.eol) {
          t = scanner.nextToken();
          lastWasEOL = true;
        } else if (t.kindOf() != Sym.eof) {
          scanner.error(7);
          skipToEOL();
        }

        done = false;
        while (!done) {
          label = statement_start();
          // Running out of input inside the body reports error 28 and ends the loop without
          // calling endFunction.
          if (t.kindOf() == Sym.eof) {
            done = true;
            scanner.error(28);
          } else if (t.kindOf() == Sym.END) {
            // END is only the function's end when FUNCTION follows it. Otherwise the peeked token
            // is put back so the line compiles as an ordinary END statement.
            Token t2;
            t2 = scanner.nextToken();
            if (t2.kindOf() == Sym.FUNCTION) {
              done = true;
              t = scanner.nextToken();
              // A label on the END FUNCTION line survives as a labelled REM. With no label,
              // statement_end returns null.
              prog.add(statement_end(null, label));
              prog.endFunction();
            } else
              scanner.putBack(t2);
          }
          if (!done) {
            n = statement();
            statement_endMark();
            n = statement_end(n, label);
            prog.add(n);
          }

        }
      }
    } finally {
      doingMethod = false;
    }

    return(null);
  }

  /**
   * Parses "GET [#channel, [position],] variable". Both commas are required after a channel, so
   * "GET #1,,X" leaves the position null.
   */
  private Statement get_ () {
    LValue lvalue;
    Token name;
    Node channel = null;
    Node position = null;

    t = scanner.nextToken();

    if (t.kindOf() == Sym.pound) {
      t = scanner.nextToken();
      channel = expression();
      match(Sym.comma, 20);
      if (t.kindOf() != Sym.comma)
        position = expression();
      match(Sym.comma, 20);
    }
    
    // The target's first token is taken as a name without checking its kind. lValue then decides
    // between a scalar, an array element and a member chain.
    name = t;
    t = scanner.nextToken();

    lvalue = lValue(name);

    return(new GET(channel, position, lvalue));
  }



  /**
   * Linear search of basicPackage by exact, case-sensitive name. The first match wins, and null
   * means no class has that name.
   */
  private BASICClass getClass (String name) {
    for (int i = 0; i < basicPackage.size(); i++) {
      BASICClass theClass = (BASICClass)basicPackage.elementAt(i);

      if (theClass.getName().equals(name))
        return(theClass);
    }

    return(null);
  }

  private Statement gosub_ () {
    t = scanner.nextToken();

    // label() accepts a line number or a name and reports error 12 otherwise.
    return(new GOSUB(label()));
  }

  private Statement goto_ () {
    t = scanner.nextToken();

    return(new GOTO(label()));
  }

  /**
   * Parses all IF forms: block IF with ELSE IF and ELSE, single-line IF with an optional ELSE, "IF
   * c THEN <line>" and "IF c GOTO label". Every exit path is routed through followEnd to one
   * trailing REM.
   */
  private Statement if_ () throws CompilerException {
    NotifyStatement s;
    NotifyStatement follow = null;
    Vector followEnd = new Vector();
    Node condition;
    Statement n = null;
    Statement s2;
    Token then;
    Label label;
    

    t = scanner.nextToken();

    condition = expression();

    if (t.kindOf() == Sym.THEN) {
      then = t;
      t = scanner.nextToken();

      // Block form: THEN with nothing after it on the line. Each branch ends in a Jump collected
      // in followEnd, and every jump and the last unmatched condition are later pointed at the REM
      // after the closing END plus Sym.IF.
      if (t.kindOf() == Sym.eol || t.kindOf() == Sym.eof) {
        boolean foundError = false;
        boolean done;

        // follow tracks the most recent IF whose false branch still needs a target. Each ELSE IF
        // or ELSE redirects it to the next branch.
        s = new IF(condition);
        follow = s;
        statement_endMark();

        // The THEN block ends at a statement starting with END or ELSE.
        s.add(statement_block(Sym.END, Sym.ELSE, false));

        {
          label = statement_start();
          done = false;
          while (!done) {
            if (t.kindOf() == Sym.ELSE) {
              t = scanner.nextToken();
              // ELSE IF: a Jump closes the branch before it so that branch skips to the end. A new
              // IF becomes the previous condition's false target, and its own block follows.
              if (t.kindOf() == Sym.IF) {
                NotifyStatement jmp;

                jmp = (NotifyStatement)statement_end(new Jump(), label);
                s.add(jmp);
                followEnd.addElement(jmp);

                t = scanner.nextToken();
                s2 = new IF(expression());
                s.add(s2);
                follow.setFollowStatement(s2);
                follow = (NotifyStatement)s2;

                match(Sym.THEN, 10);
                statement_endMark();
                s2.add(statement_block(Sym.END, Sym.ELSE, false));
                label = statement_start();
              } else {
                NotifyStatement jmp;

                statement_endMark();
                jmp = (NotifyStatement)statement_end(new Jump(), label);
                s.add(jmp);
                followEnd.addElement(jmp);

                s2 = statement_block(Sym.END, false);
                if (s2 == null)
                  s2 = new REM();
                s.add(s2);
                follow.setFollowStatement(s2);
                follow = null;
                label = statement_start();
                done = true;
              }
            } else
              done = true;
          }

          // The block has to close with END followed by IF. Any other ending reports error 13, and
          // any label on the closing line is still kept.
          if (t.kindOf() != Sym.END) {
            foundError = true;
          } else {
            t = scanner.nextToken();
            if (t.kindOf() == Sym.IF)
              t = scanner.nextToken();
            else
              foundError = true;
          }
          if (foundError)
            scanner.error(13);
          n = statement_end(null, label);
        }
        // Without a final ELSE, the last condition's false branch has to go to the end as well, so
        // it joins the jumps in followEnd.
        if (follow != null)
          followEnd.addElement(follow);
      } else if (t.kindOf() == Sym.integer || t.kindOf() == Sym.long_integer) {
        // "IF ... THEN <line number>" acts as a GOTO
        scanner.putBack(t);
        // The line number is put back and t becomes the THEN token, so goto_'s first nextToken
        // returns the number. For example, "IF X THEN 100" compiles as IF X with a GOTO 100 body.
        t = then;
        s = new IF(condition);
        followEnd.addElement(s);

        s.add(goto_());
        skipToEOL();
      } else {
        // Single-line form. lastWasEOL is cleared because later statements on this line are
        // mid-line, and no label may appear in them.
        s = new IF(condition);
        follow = s;
        lastWasEOL = false;

        s.add(if_statement_block());
        // With an ELSE on the same line, the IF's false branch is the else part, and the Jump
        // after the THEN part skips over it. The Jump then becomes the entry sent to the end.
        if (t.kindOf() == Sym.ELSE) {
          t = scanner.nextToken();
          NotifyStatement jmp;
    
          jmp = new Jump();
          s.add(jmp);
          
          s2 = if_statement_block();
          if (s2 == null)
            s2 = new REM();
          follow.setFollowStatement(s2);
          s.add(s2);

          follow = jmp;
        }
        followEnd.addElement(follow);
      }
    } else if (t.kindOf() == Sym.GOTO) {
      s = new IF(condition);
      followEnd.addElement(s);

      s.add(goto_());
      skipToEOL();
    } else {
      scanner.error(10);
      skipToEOL();
      return(null);
    }

    // In the single-line and GOTO forms no end statement exists yet, so a fresh REM serves as the
    // common landing point.
    if (n == null)
      n = new REM();
    s.add(n);

    // noop statement follows control statements

    for (int i = 0; i < followEnd.size(); i++) {
      follow = (NotifyStatement)followEnd.elementAt(i);
      follow.setFollowStatement(n);
    }

    return(s);
  }

  /**
   * Collects statements joined by Sym.colon on one line. It stops at the end of the line, at end of
   * input, or at Sym.ELSE, so a single-line ELSE ends the THEN part.
   */
  private Statement if_statement_block () throws CompilerException {
    // Statements joined by colons are chained onto the first one through add, and a null (empty)
    // statement is left out of the chain. Returns null when nothing precedes the line end or ELSE.
    Statement last = null;
    Statement s = null;
    Statement ns;
    boolean done = false;

    while (!done) {
      if (t.kindOf() == Sym.eol || t.kindOf() == Sym.eof || t.kindOf() == Sym.ELSE) {
        done = true;
      } else {
        ns = statement();

        // Any token other than a colon after a statement ends the block without being consumed,
        // leaving it for the caller, for example an ELSE.
        if (t.kindOf() == Sym.colon) {
          statement_endMark();
        } else
          done = true;

        if (ns != null) {
          if (s == null)
            s = ns;
          else 
            last.add(ns);
          last = ns;
        }
      }
    }

    return(s);
  }

  /**
   * Parses "INPUT [#channel,] [prompt;] target, target...". lineInput is passed through unchanged
   * to INPUT.
   */
  private Statement input(boolean lineInput) {
    LValue lValue;
    Vector l_values = new Vector();
    Token name;
    Node channel = null;
    Node expr;
    Node prompt;

    t = scanner.nextToken();

    // After a channel, a comma is required (error 20) before the prompt or the first target.
    if (t.kindOf() == Sym.pound) {
      t = scanner.nextToken();
      channel = expression();
      match(Sym.comma, 20);
    }

    // The first expression is a prompt when Sym.semicolon follows it; otherwise it must itself be
    // an assignable target (error 11).
    expr = expression();
    
    if (t.kindOf() == Sym.semicolon) {
      prompt = expr;

      t = scanner.nextToken();
      if (t.kindOf() == Sym.identifier) {
        name = t;
        t = scanner.nextToken();

        lValue = lValue(name);
        l_values.addElement(lValue);
      } else {
        scanner.error(11);
        skipToEOL();
      }
    } else {
      // Without a prompt, the first expression is itself the first target and has to be
      // assignable. Error 11 is reported, but the node is still added.
      if (!(expr instanceof LValue))
        scanner.error(11);
      prompt = null;
      l_values.addElement(expr);
    }

    // Each further target after a comma has to start with a name. Otherwise error 11 is reported
    // and the line is abandoned.
    while (t.kindOf() == Sym.comma) {
      t = scanner.nextToken();
      if (t.kindOf() == Sym.identifier) {
       name = t;
        t = scanner.nextToken();

      lValue = lValue(name);
      l_values.addElement(lValue);
      } else {
        scanner.error(11);
        skipToEOL();
      }
    }

    return(new INPUT(channel, lineInput, prompt, l_values));
  }

  private Statement kill_ () {
    Node nameExpression;

    t = scanner.nextToken();
    nameExpression = expression();

    return(new KILL(nameExpression));
  }

  /**
   * Accepts a line number of kind Sym.integer, a long line number clamped to int range like
   * statement_start does, or a name; anything else reports error 12 and returns null.
   */
  private Label label () {
    Label label = null;

    if (t.kindOf() == Sym.integer) {
      label = new Label(t.intValueOf());
      t = scanner.nextToken();
    } else if (t.kindOf() == Sym.long_integer) {
      // Clamps instead of wrapping: a line number of 3000000000 becomes Integer.MAX_VALUE,
      // 2147483647. A plain cast would wrap it to a negative value.
      label = new Label((int)Math.min(Integer.MAX_VALUE, Math.max(Integer.MIN_VALUE,  t.longValueOf())));
      t = scanner.nextToken();
    } else if (t.kindOf() == Sym.identifier) {
        label = new Label(t.nameOf());
        t = scanner.nextToken();
    } else
      scanner.error(12);

    return(label);
  }

  private Statement let_ () {
    t = scanner.nextToken();

    return(let2_());
  }

  /**
   * Assignment without the LET keyword, reached from statement() when a line starts with a name.
   * The target is resolved by lValue before the "=" is matched (error 8).
   */
  private Statement let2_ () {
    Token name;
    LValue lvalue;
    Node rvalue;

    name = t;
    t = scanner.nextToken();
    lvalue = lValue(name);
    match(Sym.eq, 8);
    rvalue = expression();

    return(new LET(lvalue, rvalue));
  }

  private Statement line_input() {
    t = scanner.nextToken();

    // input starts by advancing one token, so it steps over the word after LINE before parsing the
    // channel and targets.
    return(input(true));
  }

  /**
   * For a function name, a bare name resolves to a scalar of that name rather than a call. With
   * arguments, it must be followed by at least one dotted member (error 31), and the chain becomes
   * an OpDotLValue. Other names become an array element when Sym.lparen follows, or a scalar
   * otherwise.
   */
  private LValue lValue (Token name) {
    LValue lvalue = null;
    Function f;

    // Routine names are checked first, so a name assigned inside or outside the function body is
    // treated by the rules below rather than as a plain variable.
    f = prog.findFunction(name.nameOf());
    if (f != null) {
      if (t.kindOf() == Sym.period || t.kindOf() == Sym.lparen) {
        Node n1;
        Node n2;
        Token name2;

        n1 = new OpMethod(f);

        parameter_list((OpMethod)n1);
        // An assignable call result has to be followed by at least one member. "F(1) = 2" reports
        // error 31, while "F(1).X = 2" is accepted.
        if (t.kindOf() != Sym.period)
          scanner.error(31);

        while (t.kindOf() == Sym.period) {
          t = scanner.nextToken();
          if (t.kindOf() != Sym.identifier) {
            scanner.error(11);
            skipToEOL();
          } else {
            name2 = t;
            t = scanner.nextToken();
            n2 = new OpMethod(name2.nameOf());
            parameter_list((OpMethod)n2);
            n1 = new OpDotLValue(n1, n2);
          }
        }
        // The OpDotLValue chain nests left to right: "F.A.B" becomes OpDotLValue(OpDotLValue(F,
        // A), B).
        lvalue = (LValue)n1;
      } else
        lvalue = symbols.getScalarDeclaration(name.nameOf(), false);
    } else {
      if (t.kindOf() == Sym.lparen) {
        // Array targets are resolved through getArrayDeclaration before their subscripts are
        // parsed, and scalars through getScalarDeclaration.
        lvalue = new ArrayNode(symbols.getArrayDeclaration(name.nameOf(), true, false), subscript());
      } else
        lvalue = symbols.getScalarDeclaration(name.nameOf(), true);
    }

    return(lvalue);
  }

  /**
   * Consumes t only when it has the expected kind. On a mismatch it reports err and leaves t in
   * place, so the caller carries on parsing from the unexpected token.
   */
  private void match (int kind, int err) {
    if (kind == t.kindOf())
      t = scanner.nextToken();
    else
      scanner.error(err);
  }

  private Statement mkdir_() {
    Node nameExpression;

    t = scanner.nextToken();
    nameExpression = expression();

    return(new MKDIR(nameExpression));
  }

  private Statement name_() {
    Node currentName;
    Node newName;

    t = scanner.nextToken();
    currentName = expression();
    // "NAME old AS new". A missing AS reports error 36 and the second expression is parsed from
    // the current token anyway.
    match(Sym.AS, 36);
    newName = expression();
  
    return(new NAME(currentName, newName));
  }

  /**
   * The REM that carries a label when a line holds no statement, as statement_end uses it.
   */
  private Statement nullStatement() {
    return(new REM());
  }

  /**
   * Sym.ERROR right after ON switches to the ON ERROR form. Otherwise the expression selects one of
   * a comma-separated list of labels.
   */
  private Statement on_ () {
    ON s = null;
    Node e;
    boolean done;

    // ON ERROR is detected one token after ON, before any expression is parsed.
    t = scanner.nextToken();
    if (t.kindOf() == Sym.ERROR)
      return(on_error());

    e = expression();

    if (t.kindOf() == Sym.GOTO) {
      t = scanner.nextToken();
      s = new ON_GOTO(e);
    } else if (t.kindOf() == Sym.GOSUB) {
      t = scanner.nextToken();
      s = new ON_GOSUB(e);
    } else {
      scanner.error(17);
      skipToEOL();
      return(null);
    }

    done = false;
    // At least one label is always read. Labels separated by commas are added in source order, and
    // the first non-comma ends the list.
    while (!done) {
      s.addDestinationLabel(label());
      if (t.kindOf() == Sym.comma)
        t = scanner.nextToken();
      else
        done = true;
    }

    return(s);
  }

  /**
   * "ON ERROR GOTO label". A missing GOTO reports error 18 and the label is read anyway.
   */
  private Statement on_error () {
    t = scanner.nextToken();

    match(Sym.GOTO, 18);

    return(new ONERR(label()));
  }

  /**
   * ioKind defaults to OPEN.OUTPUT and becomes OPEN.INPUT for Sym.INPUT. Named modes map OUTPUT,
   * APPEND, RANDOM and BINARY to OPEN.OUTPUT, OPEN.APPEND, OPEN.RANDOM and OPEN.BINARY. An unknown
   * name reports error 35 but is still consumed.
   */
  private Statement open_() {
    Node nameExpression;
    int ioKind;
    Node channel;
    Node bufferLength = null;

    t = scanner.nextToken();
    nameExpression = expression();

    match(Sym.FOR, 34);
    
    // With no mode word after FOR, OUTPUT is kept as the mode, and error 35 reports the missing
    // mode.
    ioKind = OPEN.OUTPUT;
    if (t.kindOf() == Sym.INPUT) {
      ioKind = OPEN.INPUT;
      t = scanner.nextToken();
    } else if (t.kindOf() == Sym.identifier) {
      if (t.nameOf().equals("OUTPUT"))
        ioKind = OPEN.OUTPUT;
      else if (t.nameOf().equals("APPEND"))
        ioKind = OPEN.APPEND;
      else if (t.nameOf().equals("RANDOM"))
        ioKind = OPEN.RANDOM;
      else if (t.nameOf().equals("BINARY"))
        ioKind = OPEN.BINARY;
      else
        scanner.error(35);
      t = scanner.nextToken();
    } else
      scanner.error(35);

    // "AS #" has to come before the channel expression. These errors are 36 and 37.
    match(Sym.AS, 36);
    match(Sym.pound, 37);
    channel = expression();
 
    // random access files require a record length
    if (t.kindOf() == Sym.LEN) {
      t = scanner.nextToken();
      bufferLength = expression();
    } else if (ioKind == OPEN.RANDOM) {
      scanner.error(38);
    }

    return(new OPEN(nameExpression, ioKind, channel, bufferLength));
  }

  /**
   * An argument of the form "(A())" has its brackets taken off first, so it still reaches
   * parameter_expression and can pass a whole array.
   */
  private void parameter (MethodNode s) {
    // Trace "F((A()))": t is the outer "(" and the next three tokens are A, "(", ")". That "(" is
    // consumed, parameter_expression returns an ArrayPointer for A, and the closing ")" is matched
    // with error 6.
    if (t.kindOf() == Sym.lparen && bracketsWholeArray()) {
      t = scanner.nextToken();
      s.addParameter(parameter_expression());
      match(Sym.rparen, 6);
    } else {
      s.addParameter(parameter_expression());
    }
  }

  /**
   * Peeks, without consuming, whether the tokens after the current bracket are a name followed by
   * an empty bracket pair.
   */
  private boolean bracketsWholeArray () {
    Token[] peeked = new Token[3];
    int[] kinds = {Sym.identifier, Sym.lparen, Sym.rparen};
    int n = 0;
    boolean matches = true;

    // Reads at most three tokens and stops at the first mismatch, so n counts exactly the tokens
    // that were read.
    while (matches && n < 3) {
      peeked[n] = scanner.nextToken();
      matches = (peeked[n].kindOf() == kinds[n]);
      n++;
    }
    // Tokens are put back in reverse order so the scanner gives them out again in their original
    // order, the last one pushed being returned first.
    while (n > 0)
      scanner.putBack(peeked[--n]);

    return(matches);
  }

  /**
   * Sym.BYREF marks the parameter by reference and Sym.BYVAL is skipped. "name()" declares an array
   * parameter. Without an explicit type clause, the type comes from the name through
   * Type.typeFromName.
   */
  private void parameter_definition () {
    Token name;
    boolean isArray;
    boolean byref;
    Type type;

    byref = false;

    // BYVAL is accepted but changes nothing, because byref already defaults to false.
    if (t.kindOf() == Sym.BYVAL) {
      t = scanner.nextToken();
    } else if (t.kindOf() == Sym.BYREF) {
      t = scanner.nextToken();
      byref = true;
    }

    if (t.kindOf() != Sym.identifier) {
      scanner.error(11);
    } else {
      type = new Type();
      name = t;
      t = scanner.nextToken();
      isArray = false;

      // "name()" marks an array parameter. Any content between the brackets reports error 6.
      if (t.kindOf() == Sym.lparen) {
        isArray = true;
        t = scanner.nextToken();
        match(Sym.rparen, 6);
      }

      if (t.kindOf() == Sym.AS) {
        t = scanner.nextToken();
        type = type_();
      } else {
        // Without AS, the kind comes from the spelling of the name itself.
        type.kind = Type.typeFromName(name.nameOf());
      }

      // The parameter is added to whichever routine prog most recently opened with newFunction or
      // newSubroutine, so this must run after that call.
      prog.addParameter(name.nameOf(), isArray, type, byref);
    }
  }

  private void parameter_definition_list () {
    boolean done;
    
    // A routine header without "(" has no parameters, and t is left untouched.
    if (t.kindOf() != Sym.lparen) {
      return;
    } else {
      done = false;
      while (!done) {
        // Each pass steps over "(" or "," before reading the next definition. A token other than
        // ")" or "," reports error 6 and drops the rest of the line.
        t = scanner.nextToken();
        parameter_definition();
        if (t.kindOf() == Sym.rparen) {
          done = true;
          t = scanner.nextToken();
        } else if (t.kindOf() != Sym.comma) {
          done = true;
          scanner.error(6);
          skipToEOL();
        }
      }
    }
  }

  private Node parameter_expression () {
    Token name;
    Token lBrace;
 
    if (t.kindOf() == Sym.identifier) {
      name = t;
      t = scanner.nextToken();
      if (t.kindOf() == Sym.lparen) {
        lBrace = t;
        t = scanner.nextToken();
        // "name()" passes the whole array
        if (t.kind == Sym.rparen) {
          t = scanner.nextToken();
          return(new ArrayPointer(symbols.getArrayDeclaration(name.nameOf(), true, false)));
        } else {
          // "(" is put back last, so it is read first: with t set to the name, expression() reads
          // name, "(" and then the subscript tokens in their original order.
          scanner.putBack(t);
          scanner.putBack(lBrace);
          t = name;
          return(expression());
        }
      } else {
        scanner.putBack(t);
        t = name;
        return(expression());
      }
    } else {
      return(expression());
    }
  }

  private void parameter_list (MethodNode s) {
    boolean done;

    // Without "(", the method gets no arguments and nothing is consumed.
    if (t.kindOf() != Sym.lparen) {
      return;
    } else {
      done = false;
      while (!done) {
        t = scanner.nextToken();
        parameter(s);
        // Arguments are read until one is not followed by a comma. The closing ")" is then matched
        // with error 6.
        done = t.kindOf() != Sym.comma;
      }
      match(Sym.rparen, 6);
    }
  }


  private Statement pop_() {
    t = scanner.nextToken();

    return(new POP());
  }

  /**
   * Parses "PRINT [#channel[,]] items". A channel followed by the end of the line is allowed. Any
   * other token there except a comma reports error 20.
   */
  private Statement print() {
    PRINT s;
    Node e;
    Node channel = null;

    t = scanner.nextToken();

    if (t.kindOf() == Sym.pound) {
      t = scanner.nextToken();
      channel = expression();
      if (t.kindOf() == Sym.comma)
        t = scanner.nextToken();
      else if (t.kindOf() != Sym.eol && t.kindOf() != Sym.eof)
        scanner.error(20);
    }

    s = new PRINT(channel);

    // Comma and semicolon are kept as print items, so their position among operands is preserved.
    // Sym.colon ends PRINT so another statement can follow on the line, and Sym.ELSE so that a
    // single-line IF can go on to its ELSE.
    while (t.kindOf() != Sym.eof && t.kindOf() != Sym.eol && t.kindOf() != Sym.colon && t.kindOf() != Sym.ELSE) {
      switch (t.kindOf()) {
        case Sym.comma:
          s.addComma();
          t = scanner.nextToken();
          break;

        case Sym.semicolon:
          s.addSemicolon();
          t = scanner.nextToken();
          break;

        case Sym.SPC:
          t = scanner.nextToken();
          match(Sym.lparen, 16);
          s.addSpc(new FnSPC(expression()));
          match(Sym.rparen, 6);
          break;

        case Sym.TAB:
          t = scanner.nextToken();
          match(Sym.lparen, 16);
          // TAB receives the channel, so a TAB for a channel is built with that same channel,
          // while SPC receives only its count.
          s.addTab(new FnTAB(channel, expression()));
          match(Sym.rparen, 6);
          break;

        default:
          e = expression();
          s.addOperand(e);
        break;
      }
    }

    return(s);
  }

  /**
   * Parses "PUT #channel, [position], variable". Unlike GET, the channel is required, with error
   * 37 for a missing "#".
   */
  private Statement put_ () {
    Node channel;
    Node position = null;
    LValue value;
    Token name;

    t = scanner.nextToken();

    match(Sym.pound, 37);
    channel = expression();

    match(Sym.comma, 20);

    // An empty position between the two commas leaves position null.
    if (t.kindOf() != Sym.comma)
      position = expression();
    match(Sym.comma, 20);
    
    name = t;
    t = scanner.nextToken();

    value = lValue(name);

    return(new PUT(channel, position, value));
  }

  /**
   * Each comma-separated target becomes its own READ statement, chained onto the first in source
   * order.
   */
  private Statement read_() {
    Statement s = null;
    Statement ns;
    boolean done;
    LValue lValue;
    Token name;

    t = scanner.nextToken();
    done = false;
    while (!done) {
      // Each target's first token is consumed as a name without a kind check, and lValue resolves
      // it.
      name = t;
      t = scanner.nextToken();
      lValue = lValue(name);
      ns = new READ(lValue);
      if (s == null)
        s = ns;
      else
        s.add(ns);

      if (t.kindOf() == Sym.comma)
        t = scanner.nextToken();
      else
        done = true;
    }

    return(s);
  }

  private Statement restore_() {
    t = scanner.nextToken();

    return(new RESTORE());
  }

  private Statement resume_() {
    t = scanner.nextToken();

    return(new RESUME());
  }

  private Statement return_() {
    t = scanner.nextToken();

    return(new RETURN());
  }

  private Statement seek_ () {
    Node channel;
    Node position;

    t = scanner.nextToken();

    // SEEK needs "#channel, position". Errors 37 and 20 cover the missing pound sign and comma.
    match(Sym.pound, 37);
    channel = expression();
    match(Sym.comma, 20);
    
    position = expression();
  
    return(new SEEK(channel, position));
  }

  /**
   * After SELECT, Sym.CASE must come before the tested expression. Each CASE gathers one or more
   * values or ranges, and all of them share the one body that follows. Sym.ELSE after CASE is the
   * catch-all, which also ends the case list.
   */
  private Statement select_ () throws CompilerException {
    SELECT s = null;
    boolean done;
    boolean doneCase;
    Vector cases = new Vector();
    Vector followEnd = new Vector();
    CaseExpressions caseExp;
    Statement ns;
    Label label;
    NotifyStatement jmp;

    // Parses "SELECT CASE expr", the CASE arms, and END SELECT. Each arm's body ends with a Jump
    // that, like the SELECT itself, is pointed at the trailing REM.
    t = scanner.nextToken();
    match(Sym.CASE, 21);

    s = new SELECT(expression());

    statement_endMark();

    // A label before the first CASE is kept and attached to that CASE's placeholder statement.
    label = statement_start();
    if (t.kindOf() != Sym.CASE)
      scanner.error(21);
    doneCase = false;
    while (!doneCase) {
      if (t.kindOf() == Sym.CASE) {
        t = scanner.nextToken();

        // Trace "CASE 1, 3 TO 5": this collects (1, null) and (3, 5), and both are later bound to
        // the same body.
        if (t.kindOf() != Sym.ELSE) {
          done = false;
          while (!done) {
            caseExp = new CaseExpressions();

            caseExp.exp1 = expression();
            // "a" followed by Sym.TO and "b" gives a range pair; a lone value leaves exp2 null.
            if (t.kindOf() == Sym.TO) {
              t = scanner.nextToken();
              caseExp.exp2 = expression();
            } else
              caseExp.exp2 = null;
            cases.addElement(caseExp);
            if (t.kindOf() == Sym.comma)
              t = scanner.nextToken();
            else
              done = true;
          }
        } else {
          // CASE ELSE adds one entry with both expressions null and ends the arm list, so only END
          // SELECT may follow its body.
          t = scanner.nextToken();
          doneCase = true;
          caseExp = new CaseExpressions();
          caseExp.exp1 = null;
          caseExp.exp2 = null;
          cases.addElement(caseExp);
        }

        // The statement that carries a CASE-line label goes before the body, so jumping to the
        // label enters the arm.
        statement_endMark();
        ns = statement_end(null, label);
        if (ns != null)
          s.add(ns);

        // The body runs until the next CASE or END. An empty body becomes a REM, so addCase always
        // receives a statement.
        ns = statement_block(Sym.CASE, Sym.END, false);
        if (ns == null)
          ns = new REM();
        s.add(ns);

        jmp = new Jump();
        s.add(jmp);
        followEnd.addElement(jmp);
    
        // Draining cases after each arm keeps earlier values from being bound again to a later
        // body.
        while (cases.size() > 0) {
          caseExp = (CaseExpressions)cases.elementAt(0);
          cases.removeElementAt(0);

          s.addCase(caseExp.exp1, caseExp.exp2, ns);
        }
        label = statement_start();
      } else
        doneCase = true;
    }

    // The closing words are matched one at a time, each with error 22. A label on the END SELECT
    // line goes on the REM that every arm jumps to.
    match(Sym.END, 22);
    match(Sym.SELECT, 22);
    ns = statement_end(new REM(), label);
    s.add(ns);

    for (int i = 0; i < followEnd.size(); i++) {
      jmp = (NotifyStatement)followEnd.elementAt(i);
      jmp.setFollowStatement(ns);
    }
    // The SELECT's own follow is the same REM, which is where control goes when no CASE matches.
    s.setFollowStatement(ns);

    return(s);
  }

  /**
   * Must be called before compile for the value to reach checkForErrors.
   */
  public void setReferenceObject(Object o) {
    referenceObject = o;
  }

  /**
   * Stops on the end-of-line token without consuming it, so the caller's statement_endMark or
   * nextToken still sees the line break.
   */
  private void skipToEOL () {
    while (t.kindOf() != Sym.eof && t.kindOf() != Sym.eol)
      t = scanner.nextToken();
  }

  /**
   * Sym.KILL and Sym.RMDIR both compile to KILL, and Sym.STOP compiles to END. A blank line
   * (Sym.eol) yields null. An unknown start reports error 4 and skips the rest of the line.
   */
  private Statement statement () throws CompilerException {
    Statement s;

    // Dispatch is by the first token only. A name starts an assignment through let2_, and a CALL
    // statement is needed to invoke a subroutine.
    switch (t.kindOf()) {
      case Sym.CALL: s = call_(); break;
      case Sym.CHDIR: s = chdir_(); break;
      case Sym.CLEAR: s = clear(); break;
      case Sym.CLOSE: s = close_(); break;
      case Sym.DATA: s = data(); break;
      case Sym.DIM: s = dim(); break;
      case Sym.DO: s = do_(); break;
      case Sym.END: s = end(); break;
      case Sym.FOR: s = for_(); break;
      case Sym.FUNCTION: s = function_(); break;
      case Sym.GET: s = get_(); break;
      case Sym.GOSUB: s = gosub_(); break;
      case Sym.GOTO: s = goto_(); break;
      case Sym.IF: s = if_(); break;
      case Sym.INPUT: s = input(false); break;
      case Sym.identifier: s = let2_(); break;
      case Sym.KILL: s = kill_(); break;
      case Sym.LET: s = let_(); break;
      case Sym.LINE: s = line_input(); break;
      case Sym.MKDIR: s = mkdir_(); break;
      case Sym.NAME: s = name_(); break;
      case Sym.ON: s = on_(); break;
      case Sym.OPEN: s = open_(); break;
      case Sym.POP: s = pop_(); break;
      case Sym.PRINT: s = print(); break;
      case Sym.PUT: s = put_(); break;
      case Sym.READ: s = read_(); break;
      case Sym.RESTORE: s = restore_(); break;
      case Sym.RESUME: s = resume_(); break;
      case Sym.RETURN: s = return_(); break;
      case Sym.RMDIR: s = kill_(); break;
      case Sym.SEEK: s = seek_(); break;
      case Sym.eol: s = null; break;
      case Sym.SELECT: s = select_(); break;
      case Sym.STOP: s = stop_(); break;
      case Sym.SUB: s = sub_(); break;
      case Sym.WHILE: s = while_(); break;
      default:
        s = null;
        scanner.error(4);
        // The offending line is skipped up to its end, so parsing resumes at the next line.
        while (t.kindOf() != Sym.eof && t.kindOf() != Sym.eol)
          t = scanner.nextToken();
        break;
    }

    return(s);
  }

  private Statement statement_block (int stop, boolean stopAtEOL) throws CompilerException {
    // Delegates with a second stop kind of 0, so only stop and end of input end the block.
    return(statement_block(stop, 0, stopAtEOL));
  }

  /**
   * Collects statements until one begins with stop or stop2, or the input ends. The stopping token
   * is left unconsumed for the caller, which then reads the closing keyword itself.
   */
  private Statement statement_block (int stop, int stop2, boolean stopAtEOL) throws CompilerException {
    Statement last = null;
    Statement s = null;
    Statement ns;
    Label label;
    boolean done = false;

    while (!done) {
      // statementStartsWith looks past a label, so in "20 NEXT" the NEXT ends the FOR body even
      // though t is the line number.
      if (statementStartsWith() == stop || statementStartsWith() == stop2 || t.kindOf() == Sym.eof) {
        done = true;
      } else {
        // When stopAtEOL is set, the block also ends once a statement has ended with a line break
        // rather than a colon.
        if (stopAtEOL && lastWasEOL) {
          done = true;
        } else {
          label = statement_start();
          ns = statement();
          statement_endMark();
  
          // A labelled empty line becomes a labelled REM here, so it can still be a jump target
          // inside the block.
          ns = statement_end(ns, label);
          if (ns != null) {
            if (s == null)
              s = ns;
            else 
              last.add(ns);
            last = ns;
          }
        }
      }
    }

    return(s);
  }

  /**
   * Attaches label to s. When s is null the label goes on a new REM, so a line number on a blank
   * line is not lost. An unlabelled null comes back as null.
   */
  private Statement statement_end (Statement s, Label label) throws CompilerException {
    if (label != null) {
      if (s == null)
        s = nullStatement();
      s.addLabel(label);
      label =null;
    }

    return(s);
  }

  /**
   * Ends a statement. A line break sets lastWasEOL and a colon clears it, which decides whether
   * the next statement may carry a label.
   */
  private void statement_endMark () throws CompilerException {
    if (t.kindOf() == Sym.eol) {
      t = scanner.nextToken();
      lastWasEOL = true;
    } else if (t.kindOf() == Sym.colon) {
      t = scanner.nextToken();
      lastWasEOL = false;
    } else if (t.kindOf() != Sym.eof) {
      // At the end of input nothing is consumed and lastWasEOL is left unchanged. Any other token
      // reports error 7 and is not consumed.
      scanner.error(7);
    }
  }

  /**
   * Labels are recognised only at the start of a line: a line number of kind Sym.integer or
   * Sym.long_integer, or a name followed by Sym.colon. A name not followed by Sym.colon is pushed
   * back so it can start a LET or a call. Extra Sym.colon separators after the label are skipped.
   */
  private Label statement_start () throws CompilerException {
    Label label = null;

    // Mid-line statements after a colon never get a label, so "PRINT 1: 20 PRINT 2" does not treat
    // 20 as a line number.
    if (lastWasEOL) {
      if (t.kindOf() == Sym.integer) {
        label = new Label(t.intValueOf());
        t = scanner.nextToken();
      } else if (t.kindOf() == Sym.long_integer) {
        label = new Label((int)Math.min(Integer.MAX_VALUE, Math.max(Integer.MIN_VALUE,  t.longValueOf())));
        t = scanner.nextToken();
      } else if (t.kindOf() == Sym.identifier) {
        Token name;

        name = t;
        t = scanner.nextToken();
        if (t.kindOf() == Sym.colon) {
          label = new Label(name.nameOf());
          t = scanner.nextToken();
        } else {
          // Trace "X = 1": X is read, "=" is seen, and "=" is put back with t set to X again, so
          // let2_ starts from the name.
          scanner.putBack(t);
          t = name;
        }
      }
      // Extra colons after a label, or an empty statement at the start of a line, are skipped so
      // the statement keyword becomes t.
      while (t.kindOf() == Sym.colon)
        t = scanner.nextToken();
    }

    return(label);
  }

  /**
   * Returns the kind of the statement's first real token without consuming anything. A leading
   * line number, or a name followed by Sym.colon, is looked past; any peeked tokens are pushed back
   * last-read first. Mid-line (lastWasEOL false) no label can appear, so the current kind is
   * returned directly.
   */
  private int statementStartsWith () throws CompilerException {
    int startsWith;

    // look past a leading line number or label without consuming tokens
    if (!lastWasEOL) {
      // After a colon no label can come first, so the current token kind is returned.
      return(t.kindOf());
    } else if (t.kindOf() == Sym.integer || t.kindOf() == Sym.long_integer) {
      // With a line number, the kind of the next token is the answer. That token is put back, so
      // nothing is consumed.
      Token firstToken = scanner.nextToken();
      
      startsWith = firstToken.kindOf();
      scanner.putBack(firstToken);
    } else if (t.kindOf() == Sym.identifier) {
      Token secondToken;
      Token firstToken;

      startsWith = Sym.identifier;
      // Trace "L: WEND": the colon and WEND are peeked, WEND's kind is returned, and the two
      // tokens are put back WEND first so they come out in source order.
      firstToken = scanner.nextToken();
      if (firstToken.kindOf() == Sym.colon) {
        secondToken = scanner.nextToken();
        startsWith = secondToken.kindOf();
        scanner.putBack(secondToken);
      }
      scanner.putBack(firstToken);
    } else
      startsWith = t.kindOf();

    return(startsWith);
  }

  /**
   * STOP compiles to the same END statement as END.
   */
  private Statement stop_() {
    t = scanner.nextToken();

    return(new END());
  }

  /**
   * Same structure as function_, closed by END followed by Sym.SUB. End of input before that
   * reports error 23.
   */
  private Statement sub_() throws CompilerException {
    Statement n;
    boolean done;
    Label label;
    Token t2;

    // A SUB header inside a FUNCTION or another SUB reports error 25, and compiling goes on
    // regardless.
    if (doingMethod) 
      scanner.error(25);
    doingMethod = true;
    didMethod = true;

    try {
      t = scanner.nextToken();
      if (t.kindOf() == Sym.identifier) {
        // Opens a new scope for the subroutine, as function_ does. SUB has no AS type clause, and
        // the header ends right after the parameter list.
        symbols = prog.newSubroutine(t, mainSymbols);

        t = scanner.nextToken();

        parameter_definition_list();

        if (t.kindOf() == Sym.eol) {
          t = scanner.nextToken();
          lastWasEOL = true;
        } else if (t.kindOf() != Sym.eof) {
          scanner.error(7);
          skipToEOL();
        }

        done = false;
        while (!done) {
          label = statement_start();
          if (t.kindOf() == Sym.eof) {
            done = true;
            scanner.error(23);
          } else if (t.kindOf() == Sym.END) {
            // END is taken as the end of the subroutine only when SUB follows it. Otherwise the
            // peeked token is put back and END compiles as a statement.
            t2 = scanner.nextToken();
            if (t2.kindOf() == Sym.SUB) {
              done = true;
              t = scanner.nextToken();
              prog.add(statement_end(null, label));
              prog.endSubroutine();
            } else
              scanner.putBack(t2);
          }
          if (!done) {
            n = statement();
            statement_endMark();
            n = statement_end(n, label);
            prog.add(n);
          }
        }
      }
    } finally {
      doingMethod = false;
    }

    return(null);
  }

  /**
   * Parses "(e1, e2, ...)" into a NodeList in source order. It returns null and consumes nothing
   * when t is not "(".
   */
  private NodeList subscript() {
    NodeList s = null;

    if (t.kindOf() == Sym.lparen) {
      t = scanner.nextToken();
      s = new NodeList();
      s.add(expression());
      while (t.kindOf() == Sym.comma) {
        t = scanner.nextToken();
        s.add(expression());
      }
      match(Sym.rparen, 6);
    }

    return(s);
  }

  /**
   * Parses the tightest-binding operands: built-in functions, routine calls, variables, literals,
   * parenthesised expressions and unary operators. Most built-ins need "(" (error 16) and ")"
   * (error 6) around their arguments.
   */
  private Node term () {
    Node n = null;
    Node n2, p1, p2;
    Subroutine s;
    Function f;
    Token name;
    Token name2;

    switch (t.kindOf()) {
      case Sym.ABS:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnABS(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.ASC:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnASC(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.ATAN:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnATAN(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.CDBL:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnCDBL(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.CHR:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnCHR(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.CINT:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnCINT(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.CLNG:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnCLNG(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.COS:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnCOS(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.CSNG:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnCSNG(expression());
        match(Sym.rparen, 6);
        break;

      // CURDIR takes no argument list and consumes only its keyword.
      case Sym.CURDIR:
        t = scanner.nextToken();

        n = new FnCurDir();
        break;

      // DIR may appear with or without an argument in brackets. Without one, FnDIR receives null.
      case Sym.DIR:
        t = scanner.nextToken();

        if (t.kindOf() == Sym.lparen) {
          t = scanner.nextToken();
          n = new FnDIR(expression());
          match(Sym.rparen, 6);
        } else {
          n = new FnDIR(null);
        }
        break;

      case Sym.EOF:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnEOF(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.EXP:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnEXP(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.HEX:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnHEX(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.INT:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnINT(expression());
        match(Sym.rparen, 6);
        break;

      // A subroutine name is checked before a function name, and only a non-subroutine operand may
      // be followed by a dotted member chain. ERR and ERL, when not methods, are the error number
      // and line. Other names become array elements when Sym.lparen follows, otherwise scalars.
      case Sym.identifier:
        name = t;
        t = scanner.nextToken();
        // A subroutine call gets its argument list but no member chain, so "S.X" leaves the period
        // for the caller.
        s = prog.findSubroutine(name.nameOf());
        if (s != null) {
          n = new OpMethod(s);
          parameter_list((OpMethod)n);
        } else {
          f = prog.findFunction(name.nameOf());
          if (f != null) {
            n = new OpMethod(f);
            parameter_list((OpMethod)n);
          } else if (name.nameOf().equals("ERR")) {
            // ERR and ERL become these function nodes only when no routine of that name exists,
            // because routine lookups come first.
            n = new FnERR();
          } else if (name.nameOf().equals("ERL")) {
            n = new FnERL();
          } else if (t.kindOf() == Sym.lparen) {
            n = new ArrayNode(symbols.getArrayDeclaration(name.nameOf(), true, false), subscript());
          } else {
            n = symbols.getScalarDeclaration(name.nameOf(), true);
          }

          // Each ".member(args)" wraps the left operand: "A.B(1).C" becomes OpDot(OpDot(A, B(1)),
          // C). Members are named OpMethods resolved by name, not against prog.
          while (t.kindOf() == Sym.period) {
            t = scanner.nextToken();
            if (t.kindOf() != Sym.identifier) {
              scanner.error(11);
              skipToEOL();
            } else {
              name2 = t;
              t = scanner.nextToken();
              n2 = new OpMethod(name2.nameOf());
              parameter_list((OpMethod)n2);
              n = new OpDot(n, n2);
            }
          }
        }
        break;

      case Sym.LEFT:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        p1 = expression();
        match(Sym.comma, 20);
        n = new FnLEFT(p1, expression());
        match(Sym.rparen, 6);
        break;

      case Sym.LEN:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnLEN(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.LOC:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnLOC(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.LOF:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnLOF(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.LOG:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnLOG(expression());
        match(Sym.rparen, 6);
        break;

      // MID takes two or three arguments, and the presence of a second comma picks the FnMID
      // constructor.
      case Sym.MID:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        p1 = expression();
        match(Sym.comma, 20);
        p2 = expression();
        if (t.kindOf() == Sym.comma) {
          t = scanner.nextToken();
          n = new FnMID(p1, p2, expression());
        } else {
          n = new FnMID(p1, p2);
        }
        match(Sym.rparen, 6);
        break;

      // Unary minus takes only a term, so "-A + B" is OpAdd(OpNegate(A), B) and "-A ^ 2" negates A
      // before raising it to the power.
      case Sym.minus:
        t = scanner.nextToken();
        n = new OpNegate(term());
        break;

      // NOT also binds to a single term, so "NOT A = B" parses as (NOT A) = B rather than NOT (A =
      // B).
      case Sym.NOT:
        t = scanner.nextToken();
        n = new OpNot(term());
        break;

      case Sym.NULL:
        t = scanner.nextToken();
        // Null supplies the NULL value node through its own getNode method.
        n = Null.getNode();
        break;

      case Sym.RIGHT:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        p1 = expression();
        match(Sym.comma, 20);
        n = new FnRIGHT(p1, expression());
        match(Sym.rparen, 6);
        break;

      case Sym.RND:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnRND(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.SGN:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnSGN(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.SIN:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnSIN(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.SQR:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnSQR(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.STR:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnSTR(expression());
        match(Sym.rparen, 6);
        break;

      // Literals build a Constant from the token value before advancing, because advancing
      // replaces t.
      case Sym.string:
        n = new Constant(t.stringValueOf());
        t = scanner.nextToken();
        break;

      case Sym.integer:
        n = new Constant(t.intValueOf());
        t = scanner.nextToken();
        break;

      case Sym.long_integer:
        n = new Constant(t.longValueOf());
        t = scanner.nextToken();
        break;

      // Sym.single_real literals are narrowed to float, and Sym.double_real keeps double precision.
      case Sym.single_real:
        // The cast to float drops precision beyond single precision, while double_real below keeps
        // the full double.
        n = new Constant((float)t.doubleValueOf());
        t = scanner.nextToken();
        break;

      case Sym.double_real:
        n = new Constant(t.doubleValueOf());
        t = scanner.nextToken();
        break;

      case Sym.lparen:
        t = scanner.nextToken();
        n = expression();
        match(Sym.rparen, 6);
        break;

      // Unary plus produces no node and returns the operand unchanged.
      case Sym.plus:
        t = scanner.nextToken();
        n = term();
        break;

      case Sym.TAN:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnTAN(expression());
        match(Sym.rparen, 6);
        break;

      case Sym.VAL:
        t = scanner.nextToken();
        match(Sym.lparen, 16);
        n = new FnVAL(expression());
        match(Sym.rparen, 6);
        break;

      // Error 19 for a token that cannot start an operand. That token is consumed to guarantee
      // progress, and null is returned.
      default:
        scanner.error(19);
        t = scanner.nextToken();
        break;
    }

    return(n);
  }

  /**
   * An unknown token leaves kind Type.t_none and reports error 27. A class name not found in the
   * package reports error 33 and is not consumed.
   */
  private Type type_ () {
    // t_none is set first so that every failure path returns a Type of no kind.
    Type type = new Type();
    type.kind = Type.t_none;
    BASICClass typeClass;

    switch (t.kindOf()) {
      case Sym.BYTE:
        t = scanner.nextToken();
        type.kind = Type.t_byte;
        break;

      case Sym.DOUBLE:
        type.kind = Type.t_double;
        t = scanner.nextToken();
        break;

      case Sym.INTEGER:
        type.kind = Type.t_integer;
        t = scanner.nextToken();
        break;

      case Sym.LONG:
        type.kind = Type.t_long;
        t = scanner.nextToken();
        break;

      case Sym.SINGLE:
        type.kind = Type.t_float;
        t = scanner.nextToken();
        break;

      case Sym.STRING:
        type.kind = Type.t_string;
        t = scanner.nextToken();
        break;

      // Class types are resolved at compile time against basicPackage. A class name missing from
      // that list reports error 33 rather than being resolved later.
      case Sym.identifier:
        // a class name from the package
        typeClass = getClass(t.nameOf());
        if (typeClass == null) {
          scanner.error(33);
        } else {
          type.kind = Type.t_object;
          type.typeClass = typeClass;

          t = scanner.nextToken();
        }
        break;

      default:
        scanner.error(27);
        break;
    }

    return(type);
  }

  /**
   * Parses "WHILE cond", the body up to WEND, and the closing WEND. Like DO, it ends with a REM
   * that serves as the loop's exit target.
   */
  private Statement while_ () throws CompilerException {
    Statement n;
    NotifyStatement s;
    Node condition;
    Label label;

    t = scanner.nextToken();
    condition = expression();

    s = new WHILE(condition);
    statement_endMark();
    s.add(statement_block(Sym.WEND, false));

    // A label on the WEND line goes on the WEND statement, which also holds a reference back to
    // its WHILE.
    label = statement_start();
    match(Sym.WEND, 14);
    s.add(statement_end(new WEND(s), label));

    n = new REM();
    s.add(n);
    // The follow REM is added after WEND, so leaving the loop continues with the statement after
    // the block.
    s.setFollowStatement(n);

    return(s);
  }
}
