/*
 * Runs BASIC programs through the interpreter and compares what they print with expected strings,
 * covering statements, expressions, built-in functions, subs and arrays, DATA, error handling and
 * files. Each test gets a fresh temporary sandbox directory. run builds a new interpreter that
 * prints into a byte buffer, points it at the sandbox and runs the joined lines as one program.
 * The last interpreter stays in the basic field, so a test can call compile or setAbort on it
 * directly.
 */
package basic.language;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs BASIC programs through basic.language.BASIC and checks what they print.
 */
public class BASICTest {
	private File sandbox;
	private BASIC basic;

	@Before
	public void makeSandbox() throws Exception {
		// A new directory for each test keeps the files of one test apart from those of another.
		sandbox = Files.createTempDirectory("sandbox").toFile();
	}

	/** Runs the lines as one program in the sandbox and returns its output. */
	private String run(String... lines) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		basic = new BASIC(new PrintStream(out, true));
		basic.setSandbox(sandbox);
		basic.run(String.join("\n", lines) + "\n");
		// Carriage returns are dropped, so the expected strings need only \n on any platform.
		return out.toString().replace("\r", "");
	}

	@Test
	public void statementsAndControlFlow() {
		assertEquals("7 abc\n3.5\n", run("a = 7: b$ = \"abc\"", "PRINT a; \" \"; b$", "PRINT 7 / 2"));
		assertEquals("x\n", run("PRINT \"x\";", "PRINT"));
		// TAB(8) moves to column 8, counting from 1, so six spaces follow the 1.
		assertEquals("1      2\n", run("PRINT 1; TAB(8); 2"));
		// A comma moves to the next 16-column zone, which puts b at column 17.
		assertEquals("a               b\n", run("PRINT \"a\", \"b\""));
		assertEquals("two\nelse\n", run("x = 2", "IF x = 1 THEN", "PRINT \"one\"", "ELSE IF x = 2 THEN", "PRINT \"two\"",
			"ELSE", "PRINT \"other\"", "END IF", "IF x > 5 THEN y = 1 ELSE y = 0", "IF y = 1 THEN PRINT \"big\" ELSE PRINT \"else\""));
		assertEquals("10 7 4 1 |11 12 21 22 \n", run("FOR i = 10 TO 1 STEP -3: PRINT i; \" \";: NEXT i", "PRINT \"|\";",
			"FOR i = 1 TO 2", "FOR j = 1 TO 2", "PRINT i * 10 + j; \" \";", "NEXT j", "NEXT i", "PRINT"));
		// After DO UNTIL brings i to 0, the post-test DO ... LOOP WHILE runs until i is 2, and the
		// pre-test DO WHILE then stops at 3.
		assertEquals("3 0 2 3\n", run("i = 0", "WHILE i < 3: i = i + 1: WEND", "PRINT i; \" \";",
			"DO UNTIL i = 0: i = i - 1: LOOP", "PRINT i; \" \";", "DO", "i = i + 1", "LOOP WHILE i < 2", "PRINT i; \" \";",
			"DO WHILE i < 3: i = i + 1: LOOP", "PRINT i"));
		assertEquals("low\nmid\nb\nnone\n", run("FOR v = 1 TO 4", "SELECT CASE v", "CASE 1", "PRINT \"low\"",
			"CASE 2 TO 2", "PRINT \"mid\"", "CASE 3", "s$ = \"b\"", "SELECT CASE s$", "CASE \"a\"", "PRINT \"a\"",
			"CASE \"b\"", "PRINT \"b\"", "END SELECT", "CASE ELSE", "PRINT \"none\"", "END SELECT", "NEXT v"));
		// Numbered lines and labels ending in a colon are both jump targets. ON 2 GOSUB takes the
		// second target, 200, and RETURN comes back to the statement after it.
		assertEquals("3 g200 back sub1\n", run("n = 0", "10 n = n + 1", "IF n < 3 THEN GOTO 10", "PRINT n;",
			"ON 2 GOSUB 100, 200", "PRINT \" back\";", "GOSUB sub1", "END", "100 PRINT \" g100\";: RETURN",
			"200 PRINT \" g200\";: RETURN", "sub1:", "PRINT \" sub1\"", "RETURN"));
	}

	@Test
	public void expressionsAndBuiltInFunctions() {
		// 2 ^ 3 ^ 2 gives 64, so ^ groups from the left as (2 ^ 3) ^ 2 rather than giving 512.
		assertEquals("14 20 5 64 9 -2\n", run("PRINT 2 + 3 * 4; \" \"; (2 + 3) * 4; \" \"; 10 - 2 - 3; \" \"; 2 ^ 3 ^ 2; \" \"; -3 * -3; \" \"; -2"));
		// True prints as 1. NOT 0 is 1 and 6 AND 3 is 1, not the bitwise 2, so the logic operators
		// work on truth values.
		assertEquals("11110 010 11\n", run("PRINT \"a\" = \"a\"; \"a\" <> \"b\"; \"b\" > \"a\"; 3 >= 3; 2 <= 1; \" \"; 1 AND 0; 1 OR 0; NOT 1; \" \"; NOT 0; 6 AND 3"));
		assertEquals("10 10000000000 3 4.5 0.333333333333 xy1\n", run("i% = 5: l& = 100000: s! = 1.5: d# = 1",
			"PRINT i% * 2; \" \"; l& * l&; \" \"; s! * 2; \" \"; d# * 4.5; \" \"; d# / 3; \" \"; \"x\" + \"y\" + STR(1)"));
		// String positions count from 1: MID(s$, 2, 3) is ell, MID without a length runs to the
		// end, and HEX pads to eight digits.
		assertEquals("he|llo|ell|llo|0|3|97|B|3.5|42|000000FF\n", run("s$ = \"hello\"", "PRINT LEFT(s$, 2); \"|\"; RIGHT(s$, 3); \"|\"; "
			+ "MID(s$, 2, 3); \"|\"; MID(s$, 3); \"|\"; LEN(\"\"); \"|\"; LEN(\"abc\"); \"|\"; ASC(\"a\"); \"|\"; CHR(66); \"|\"; "
			+ "STR(3.5); \"|\"; VAL(\"42\"); \"|\"; HEX(255)"));
		// INT rounds down, so INT(-2.5) is -3, and the three SGN results print run together as
		// -101.
		assertEquals("2.5 -3 2 -101 1.414214 2.718282 2 3.141593 1 1\n", run("PRINT ABS(-2.5); \" \"; INT(-2.5); \" \"; INT(2.9); \" \"; "
			+ "SGN(-3); SGN(0); SGN(5); \" \"; SQR(2); \" \"; EXP(1); \" \"; LOG(EXP(2)); \" \"; ATAN(1) * 4; \" \"; COS(0); \" \"; CINT(1.7)"));
		assertEquals("1\n", run("r = RND(1)", "PRINT r >= 0 AND r < 1"));
	}

	@Test
	public void subsFunctionsAndArrays() {
		assertEquals("120 cba\n", run("PRINT fact(5); \" \"; rev$(\"abc\")", "END", "FUNCTION fact(n)", "IF n <= 1 THEN", "fact = 1",
			"ELSE", "fact = n * fact(n - 1)", "END IF", "END FUNCTION", "FUNCTION rev$(s$)", "r$ = \"\"",
			"FOR i = LEN(s$) TO 1 STEP -1: r$ = r$ + MID(s$, i, 1): NEXT i", "rev$ = r$", "END FUNCTION"));
		// k is BYREF, so incrementing it raises the caller's c to 1, while m is passed by value
		// and d stays 0.
		assertEquals("hi bob 1 0\n", run("c = 0: d = 0", "CALL greet(\"bob\", c, d)", "PRINT \" \"; c; \" \"; d", "END",
			"SUB greet(n$, BYREF k, m)", "PRINT \"hi \"; n$;", "k = k + 1", "m = 5", "END SUB"));
		// DIM bounds are inclusive, giving m the indices 0–2 by 0–3. fill writes 1 to 4 into the
		// caller's own a(), and these sum to 10.
		assertEquals("6 2 abc 10\n", run("DIM m(2, 3)", "FOR i = 0 TO 2: FOR j = 0 TO 3: m(i, j) = i * j: NEXT j: NEXT i",
			"DIM n$(2)", "n$(0) = \"a\": n$(1) = \"b\": n$(2) = \"c\"", "DIM a(3)", "CALL fill(a())",
			"PRINT m(2, 3); \" \"; m(1, 2); \" \"; n$(0) + n$(1) + n$(2); \" \"; a(0) + a(1) + a(2) + a(3)", "END",
			"SUB fill(x())", "FOR i = 0 TO 3: x(i) = i + 1: NEXT i", "END SUB"));
	}

	@Test
	public void dataReadAndErrors() throws Exception {
		assertEquals("1 two 4.5 1\n", run("DATA 1, \"two\"", "DATA 4.5", "READ a, b$, c", "RESTORE", "READ d",
			"PRINT a; \" \"; b$; \" \"; c; \" \"; d"));
		assertEquals("Runtime error: READ with no corresponding DATA\n", run("READ a"));
		// a(5) lies past a(3), so control goes to fix, which sets i to 2. RESUME then retries the
		// failing assignment, which now stores a(2) = 7.
		assertEquals("before\nhandled\nafter 7\n", run("ON ERROR GOTO fix", "DIM a(3)", "i = 5", "PRINT \"before\"", "a(i) = 7",
			"PRINT \"after \"; a(i)", "END", "fix:", "PRINT \"handled\"", "i = 2", "RESUME"));
		assertTrue(run("PRINT \"a\"", "x = 1 +").contains("^ value expected"));
		try {
			basic.compile("PRINT 1\nx = (2\n", null, new Vector());
			fail("no compiler error");
		} catch (CompilerException ce) {
			ErrorLocation loc = ce.getErrorLocation(0);
			assertTrue(ce.toString().contains("x = (2"));
			// The offset counts from the start of the whole source. The second line starts at 8,
			// and 8 + 6 = 14 is just past (2, where the closing bracket is missing.
			assertEquals(14, loc.startCodeOffset);
		}
	}

	@Test
	public void anEmptyElseGoesOnAfterEndIf() {
		assertEquals("after\n", run("x = 1", "IF x = 2 THEN", "PRINT \"two\"", "ELSE", "END IF", "PRINT \"after\""));
	}

	@Test
	public void aBracketedArgumentMayGoOnWithAnOperator() {
		// (2 + 3) * 4 must pass 20 rather than stop at the closing bracket, and (a()) passes the
		// whole array.
		assertEquals("20\n7\n", run("DIM a(3)", "a(3) = 7", "CALL show((2 + 3) * 4)", "CALL last((a()))", "END",
			"SUB show(v)", "PRINT v", "END SUB", "SUB last(x())", "PRINT x(3)", "END SUB"));
	}

	@Test
	public void readPastTheLastDataStartsAgainAtTheFirst() {
		assertEquals("1 2 3 1\n", run("DATA 1, 2", "DATA 3", "READ a, b, c, d", "PRINT a; \" \"; b; \" \"; c; \" \"; d"));
	}

	@Test
	public void aFileReadsBackItsBytesAndEndsWithAnError() {
		// CHR(233) comes back as the single byte 233. The second LINE INPUT reads past the end,
		// and the handler labelled 9 prints the error code.
		assertEquals("233\n21\n", run("OPEN \"t.txt\" FOR OUTPUT AS #1", "PRINT #1, CHR(233)", "CLOSE #1", "ON ERROR GOTO 9",
			"OPEN \"t.txt\" FOR INPUT AS #1", "LINE INPUT #1, a$", "PRINT ASC(a$)", "LINE INPUT #1, b$", "END", "9 PRINT ERR"));
	}

	@Test
	public void errAndErlGiveTheErrorAndItsLine() {
		assertEquals("1 50\n", run("ON ERROR GOTO 100", "50 x = \"a\"", "END", "100 PRINT ERR; \" \"; ERL"));
	}

	@Test
	public void erlIsTheErrorLineThroughoutTheHandler() {
		assertEquals("20 20 20\n", run("ON ERROR GOTO 900", "20 x = \"a\"", "END", "900 PRINT ERL; \" \";", "PRINT ERL; \" \";",
			"910 PRINT ERL"));
	}

	@Test
	public void erlIsTheErrorLineAfterAFunctionRanInIt() {
		String handler = "900 PRINT ERR; \" \"; ERL";
		assertEquals("13 20\n", run("ON ERROR GOTO 900", "DIM a(2)", "20 a(f(5)) = 1", "END", handler, "FUNCTION f(n)", "f = n",
			"END FUNCTION"));
		// mkd assigns nothing, so .getYear is reached on no object.
		assertEquals("30 30\n", run("ON ERROR GOTO 900", "30 m = mkd.getYear", "END", handler, "FUNCTION mkd AS Date",
			"END FUNCTION"));
	}

	@Test
	public void aNullObjectThroughADotIsError30() {
		String message = "Runtime error: Null object: An attempt was made to access an object that does not exist.\n";
		assertEquals(message, run("DIM d AS Date", "PRINT d.getYear"));
		assertEquals("30\n", run("ON ERROR GOTO 9", "DIM d AS Date", "PRINT d.getYear", "END", "9 PRINT ERR"));
	}

	@Test
	public void aClassAddedByTheHostIsATypeInTheProgram() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		basic = new BASIC(new PrintStream(out, true));
		basic.addClass(new basic.mbinterface.MBMediaBlenderClass(null));
		basic.run("DIM m AS MediaBlender\nPRINT 1\n");
		assertEquals("1\n", out.toString().replace("\r", ""));
	}

	@Test
	public void filesStayInTheSandbox() throws Exception {
		// Records in the RANDOM file count from 1 and each is 8 bytes, so writing record 2 gives
		// LOF 16. EOF prints -1 once the last line has been read.
		assertEquals("line one|42|third|-1\nmoved.txt\n1234 2.5 2\n", run("OPEN \"t.txt\" FOR OUTPUT AS #1",
			"PRINT #1, \"line one\"", "PRINT #1, 42", "CLOSE #1", "OPEN \"t.txt\" FOR APPEND AS #2", "PRINT #2, \"third\"", "CLOSE #2",
			"OPEN \"t.txt\" FOR INPUT AS #1", "LINE INPUT #1, a$", "INPUT #1, n", "LINE INPUT #1, c$",
			"PRINT a$; \"|\"; n; \"|\"; c$; \"|\"; EOF(1)", "CLOSE #1", "MKDIR \"sub\"", "NAME \"t.txt\" AS \"sub/moved.txt\"",
			"PRINT DIR(\"sub/*\")", "OPEN \"r.dat\" FOR RANDOM AS #3 LEN 8", "x% = 1234: y# = 2.5", "PUT #3, 2, y#", "PUT #3, 1, x%",
			"GET #3, 1, a%", "GET #3, 2, b#", "PRINT a%; \" \"; b#; \" \"; LOF(3)", "CLOSE #3"));
		assertEquals("line one\n42\nthird\n", new String(Files.readAllBytes(new File(sandbox, "sub/moved.txt").toPath())));
		assertEquals(16, new File(sandbox, "r.dat").length());
		// This file lies beside the sandbox. It is reached once through ../ and once by absolute
		// path, and neither open may create it.
		File outside = new File(sandbox.getParentFile(), sandbox.getName() + "-outside.txt");
		String refused = "Runtime error: An attempt was made to access the file ";
		assertTrue(run("OPEN \"../" + outside.getName() + "\" FOR OUTPUT AS #1").startsWith(refused));
		assertTrue(run("OPEN \"" + outside + "\" FOR OUTPUT AS #1", "PRINT \"not here\"").startsWith(refused));
		run("KILL \"sub/moved.txt\"");
		assertFalse(outside.exists());
		assertFalse(new File(sandbox, "sub/moved.txt").exists());
	}

	/**
	 * The timeout ends the test if the abort never stops the endless loop.
	 */
	@Test(timeout = 20000)
	public void anAbortStopsARunningLoop() throws Exception {
		basic = new BASIC(new PrintStream(new ByteArrayOutputStream()));
		basic.compile("i = 0\nDO\ni = i + 1\nLOOP\n", null, new Vector());
		Thread loop = new Thread() {
			public void run() {
				basic.execute();
			}
		};
		loop.start();
		// The pause lets the loop start; it must still be running before the abort can prove
		// anything.
		Thread.sleep(300);
		assertTrue(loop.isAlive());
		basic.setAbort(true);
		loop.join(5000);
		assertFalse(loop.isAlive());
	}
}
