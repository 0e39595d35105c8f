package basic.language;

import Wolf.WolfBase;
import Wolf.utils.Session;

import basic.language.classes.DateClass;
import basic.language.classes.GraphicsClass;
import basic.language.classes.MouseEventClass;
import basic.language.statements.CALL;
import basic.language.statements.Statement;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Implements the BASIC running facility.
 */
public class BASIC {
    /** executiom enviornment */
    private Environment e = null;
    /** current operating program */
    private BASICObject program = null;
    /** post-compile parent class (will be resolved at run-time) */
    private ExternalClass parent = null;
    /** reference object (for listing etc) */
    private Object referenceObject;
    /** external classes added by the host, handed to each compile with the package */
    private Vector classes = new Vector();

    /**
     * construct a BASIC object
     * 
     * @param stdout the output stream (or <code>null</code> for none)
     */
    public BASIC(PrintStream stdout) {
        initializeEnvironment(stdout);
    }

    /**
     * construct a BASIC object that also executes a program
     * 
     * @param program the program code
     * @param stdout the output stream (or <code>null</code> for none)
     */
    public BASIC(String program, PrintStream stdout) {
        // Compiles and runs at once; errors are printed to the environment, not thrown.
        initializeEnvironment(stdout);
        run(program);
    }

    /**
     * construct a BASIC object
     * 
     * @param stdio IO stream for both input and output
     */
    public BASIC(BASICIOStreamInterface stdio) {
        initializeEnvironment(stdio);
    }

    /**
     * construct a BASIC object that also executes a program
     * 
     * @param program the program code
     * @param stdio IO stream for both input and output
     */
    public BASIC(String program, BASICIOStreamInterface stdio) {
        initializeEnvironment(stdio);
        run(program);
    }

    /**
     * add an external class (class contains only native methods)
     * 
     * @param ec the external class
     */
    public void addClass(ExternalClass ec) {
        classes.addElement(ec);
    }    

    /**
     * call a program instance (back from a <code>call</code> statement)
     * 
     * @param prog the program
     * @param call the call statement
     * @throws CompilerException compiler exceptions
     * @throws RuntimeException runtime exceptions
     */
    public void call(BASICObject prog, CALL call) throws CompilerException, RuntimeException {
        // Makes prog the current program and points the environment at its first statement before
        // the call statement resumes; it is skipped while an abort is pending.
        program = prog;
        e.setThisObject(program);
        e.setLabelStatement(program.getFirstStatement());
        if (!e.doingAbort())
            call.run(e);
    }

    /**
     * compile a BASIC program
     * 
     * @param program the program source code
     * @param prog the previous BASICClass if it exists (otherwise set to <code>null</code>)
     * @param basicPackage package of native BASIC library classes (imported through scripts with the <code>import</code> statement)
     * @throws CompilerException on compiler errors
     */
    public void compile(String program, BASICClass prog, Vector basicPackage)
            throws CompilerException {
        // add mandatory classes
        basicPackage.addElement(new DateClass(null));
        // These are appended on every call, so a Vector that is reused gains another copy of each
        // class every time.
        basicPackage.addElement(new GraphicsClass(null));
        basicPackage.addElement(new MouseEventClass(null));
        basicPackage.addAll(classes);
        
        Compile compiler = new Compile();
        if (prog != null) {
            // The reference object is handed to both the previous class and the compiler before
            // compiling, so listings and errors can refer to it.
            prog.setReferenceObject(referenceObject);
        }
        compiler.setReferenceObject(referenceObject);
        // program changes only if compilation succeeds; on a CompilerException the previous
        // program stays.
        this.program = compiler.compile(program, prog, parent, basicPackage).instantiate();
    }

    /**
     * execute a BASIC program
     */
    public void execute() {
        // Clears any earlier abort and starts at the first statement. Compile and runtime errors
        // are logged and printed to stream -1 rather than thrown.
        try {
            BASICObject prog = program;
            e.setThisObject(program);
            e.setLabelStatement(program.getFirstStatement());
            e.setAbort(false);
            prog.run(e);
        } catch (CompilerException ce) {
            Session.logException(ce);
            try {
                e.printlnNewln(-1, ce.toString());
            } catch (RuntimeException re) {}
        } catch (RuntimeException re) {
            // The stack trace is printed only in debug mode; the error is logged either way.
            if (WolfBase.getDebug())
                re.printStackTrace();
            Session.logException(re);
            try {
                e.printlnNewln(-1, re.toString());
            } catch (RuntimeException e) {}
        }
        try {
            // Stream -1 is always closed after a run, even after an error; failures from closing
            // are ignored.
            e.close(-1);
        } catch (Throwable t) {}
    }

    public Environment getEnvironment() {
        return e;
    }

    /**
     * set up internal structures and the environment
     * 
     * @param stdout print stream
     */
    private void initializeEnvironment(PrintStream stdout) {
        e = new Environment(stdout);
    }

    /**
     * set up internal structures and the environment
     * 
     * @param stdio IO stream for both input and output
     */
    private void initializeEnvironment(BASICIOStreamInterface stdio) {
        e = new Environment(stdio);
    }

    /**
     * print the program listing to the print stream
     */
    public void print() {
        try {
            // Numbers the statements first, so each statement's toString can use its count.
            setCounts();
            for (Statement prog = program.getFirstStatement(); prog != null; prog = (Statement) prog
                    .nextElement())
                e.printlnNewln(-1, prog.toString());
            e.println(-1);
        } catch (RuntimeException re) {
            Session.logIgnoredException(re);
        }
    }

    /**
     * compile and execute immediate (eval) code
     */
    public void run(String program) {
        try {
            // Each immediate run gets a fresh package vector, so the mandatory classes appear only
            // once.
            compile(program, null, new Vector<Object>());
            execute();
        } catch (CompilerException ce) {
            Session.logIgnoredException(ce);
            try {
                e.printlnNewln(-1, ce.toString());
            } catch (RuntimeException e) {}
        }
    }

    /**
     * set the program running abort state
     * 
     * @param flag true if abort is set
     */
    public void setAbort(boolean flag) {
        if (e != null)
            e.setAbort(flag);
    }

    /**
     * set the statement counts in the program (used for making program listings)
     */
    public void setCounts() {
        int count = 1;
        // Counts start at 1 and follow chain order: three statements get 1, 2 and 3.
        for (Statement prog = program.getFirstStatement(); prog != null; prog = (Statement) prog
                .nextElement())
            prog.count = count++;
    }

    /**
     * set a parent class for the currently-compiling object (used by system scripts)
     * 
     * @param ec the parent class
     */
    public void setParentClass(ExternalClass ec) {
        parent = ec;
    }    

    public void setReferenceObject(Object o) {
        referenceObject = o;
    }

    /**
     * set sandbox for security permissions
     * 
     * @param sandbox sandbox (<code>null</code> for unrestricted permissions).
     */
    public void setSandbox(File sandbox) {
        e.setSandbox(sandbox);
    }
}
