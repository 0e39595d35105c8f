package basic.language;

import Wolf.io.FileNames;

import basic.language.statements.DATA;
import basic.language.statements.OPEN;
import basic.language.statements.Statement;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.CharacterIterator;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * An <code>Environment</code> holds the environment 
 * information used while executing a BASIC program:  
 * the I/O streams, the working directory and sandbox,
 * and the state of the program (GOSUB stack,
 * current DATA statement, error handler, etc.).
 *
 * @see BASICStream
 */
public class Environment {

    private File dir; // Present working directory files
    /**
     * The array starts empty so that dir(null) before any listing returns "".
     */
    private String[] dirNames = new String[0];  // Names of files in dir
    private int dirOffset = 0;  // Offset into dirNames
    private File sandbox; // Maximum sandbox for file access
    private boolean sandboxSet = false; // true if sandbox has been set

    private HashMap streamHash;
    private volatile boolean abort; // Set from another thread (Stop Scripts) than the script that reads it
    
    private int mostRecentError;  // Set when an error handler is entered
    private Label mostRecentLabel; // Last-executed label
    private Label errorLabel; // Label in effect when the error handler was entered
    /**
     * This is set by onerr and consumed by the next setLabel call.
     */
    private boolean onerrInhibit;  // Halt label setting (to preserve ONERR)
    /**
     * Holds the handler's first label until a null label moves it into mostRecentLabel.
     */
    private Label onerrLabel; // Inhibited label
    private Statement onerrHandler; // Error handler
    private Statement onerrResume; // Where to resume from error handler
    
    private Stack gosubStack;
    private DATA currentDataStatement;
    private int end;
    private Statement labelStatement;
    private Random random;
    private float randomValue;
    private Object referenceObject;
    private int start;
    private BASICObject thisObject;

    /**
     * Sets up the <code>Environment</code> object.  Note that
     * the environment's "this object" (the BASIC program/class)
     * is set separately.
     *
     * @param stdout the static standard output stream; 
     * <code>null</code> means use <code>System.out</code>
     */
    public Environment (PrintStream stdout) {
	this.streamHash = new HashMap();
	this.abort = false;
	this.onerrInhibit = false;
	this.onerrLabel = null;
	this.onerrHandler = null;
	this.onerrResume = null;
	this.mostRecentError = 0;
	this.mostRecentLabel = null;
        this.gosubStack = new Stack();
        this.currentDataStatement = null;
        this.random = null;
        this.randomValue = 0.0F;
	// A null stdout falls back to System.out.
	if (stdout == null) {
	    stdout = System.out;
	}
	// Channel -1 always holds the standard stream. Because of this, open() on -1 fails with
	// fileAlreadyOpen, and close(-1) means "close all files" rather than closing this stream.
	streamHash.put (new Integer(-1), new BASICStream (this, stdout));
        // The working directory starts as the absolute form of the process's current directory;
        // setSandbox later replaces it.
        dir = new File(new File("").getAbsolutePath());
    }

    /**
     * Sets up the <code>Environment</code> object.  Note that
     * the environment's "this object" (the BASIC program/class)
     * is set separately.
     *
     * @param stdio the static standard I/O
     */
    public Environment (BASICIOStreamInterface stdio) {
	this.streamHash = new HashMap();
	this.abort = false;
	this.onerrInhibit = false;
	this.onerrLabel = null;
	this.onerrHandler = null;
	this.onerrResume = null;
	this.mostRecentError = 0;
	this.mostRecentLabel = null;
        this.gosubStack = new Stack();
        this.currentDataStatement = null;
        this.random = null;
        this.randomValue = 0.0F;
	streamHash.put (new Integer(-1), new BASICStream (this, stdio));
        dir = new File(new File("").getAbsolutePath());

    }

    /**
     * Returns a <code>BASICStream</code>, verifying
     * that the stream exists and is of an I/O kind
     * that allows input, throwing an exception
     * otherwise.
     *
     * @param channelNumber 
     * @return the specified <code>BASICStream</code>
     * @throws RuntimeException if the channel is not 
     * opened for input or does not exist.
     */
    public BASICStream checkInputStream(int channelNumber)
        throws RuntimeException {
        boolean error = true;
	BASICStream stream = 
	    (BASICStream)streamHash.get (new Integer(channelNumber));
	if (stream != null) {
            // Only I/O kinds OPEN.BINARY, OPEN.RANDOM and OPEN.INPUT may be read. Any other kind,
            // or a channel that is not open, gives notOpenForInput with the channel number as text.
            if (stream.getIOKind() == OPEN.BINARY ||
                    stream.getIOKind() == OPEN.RANDOM ||
                    stream.getIOKind() == OPEN.INPUT) {
                error = false;
            }
	}
        if (error) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.notOpenForInput,
                 Integer.toString(channelNumber));
        }
	return stream;
    }

    /**
     * Checks if this <code>File</code> is in the
     * current sandbox.  Throws a <code>RuntimeException</code>
     * if not.
     *
     * @throws RuntimeException if this <code>File</code>
     * is not in the sandbox (to prevent non-trusted scripts
     * from accessing or modifying files outside of the sandbox)
     */
    public void checkSandbox (File file)
        throws RuntimeException {
        // Paths are checked only after setSandbox has been called; before that every path passes.
        // After setSandbox(null) every path fails. An IOException while building canonical paths
        // also counts as outside, so the result is RuntimeException.sandbox in each case.
        if (sandboxSet) {
            boolean inside;
            try {
                inside = sandbox != null && isWithin (sandbox, file);
            } catch (IOException ie) {
                inside = false;
            }
            if (!inside) {
                throw new RuntimeException 
                    (getReferenceObject(),
                     getStart(),
                     getEnd(),
                     RuntimeException.sandbox,
                     file.toString()); 
            }
         }
     }

    /**
     * Returns true if <code>file</code> is <code>base</code> or
     * lies below it, comparing canonical paths.
     */
    private static boolean isWithin (File base, File file)
        throws IOException {
        // Both sides are compared as canonical paths, so symbolic links and ".." segments are
        // resolved before the prefix test.
        String basePath = base.getCanonicalPath();
        String filePath = new File (FileNames.resolveDotDot
                                    (file.getAbsolutePath()))
            .getCanonicalPath();
        // The base itself is tested first, because once the separator is appended the base path no
        // longer starts with basePath.
        if (filePath.equals (basePath)) {
            return true;
        }
        // The separator is appended so that a sibling sharing a prefix is rejected: base "/a/b"
        // must not accept "/a/bc/x". A base that already ends with the separator, such as a root,
        // is left as it is.
        if (!basePath.endsWith (File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith (basePath);
    }

    /**
     * Initializes all variables, resets DATA statements,
     * etc.  Uses the program's linked list of statements.
     */
    public void clear() {
        // restore() runs first so that the next read begins at the first DATA statement. Then
        // every statement in the program's list clears its own state. thisObject must be set
        // before this is called.
        restore();
        Statement prog = thisObject.getFirstStatement();
        while (prog != null) {
            prog.clear();
            prog = (Statement)prog.nextElement();
        }
    }

    /**
     * Closes the I/O stream (file) with <code>channelNumber</code>,
     * or, if this is -1, then closes all files.  Throws an
     * exception if the stream is not open.
     *
     * @param channelNumber the specified stream
     * @throws RuntimeException if the stream is not open
     */
    public void close (int channelNumber) 
	throws RuntimeException {
	if (channelNumber == -1) {
	    // The keys are copied first because removing entries from streamHash while iterating its
	    // key set would throw ConcurrentModificationException.
	    Set keySet = streamHash.keySet();
	    Vector keys = new Vector();
	    for (Iterator i = keySet.iterator(); i.hasNext();) {
		keys.addElement (i.next());
	    }
	    for (int index = 0; index < keys.size(); index++) {
		Integer key = (Integer)keys.elementAt (index);
		// Only channels 0 and up are closed. The standard stream on channel -1 stays open and
		// stays in the map, so output still works after close(-1).
		if (key.intValue() >= 0) {
		    BASICStream stream = 
			(BASICStream)streamHash.get (key);
		    stream.close();
		    streamHash.remove(key);
		}
	    }
	} else {
	    Integer key = new Integer(channelNumber);
	    BASICStream stream = 
		(BASICStream)streamHash.get (key);
	    if (stream == null) {
		throw new RuntimeException
		    (getReferenceObject(),
		     getStart(),
		     getEnd(),
		     RuntimeException.fileNotOpen,
		     Integer.toString(channelNumber));
	    }
	    stream.close();
	    streamHash.remove(key);
	}
    }

    /**
     * Changes the present working directory (PWD) to
     * the specified <code>String</code>.
     *
     * @param name the new PWD
     * @throws RuntimeException if the change is not allowable,
     * perhaps due to security constraints, or the requested
     * PWD does not exist
     */
    public void chdir (String name)
        throws RuntimeException {
        // getFile applies the sandbox check. A name that does not exist, or that is a plain file,
        // gives dirNotFound and leaves the directory unchanged.
        File f = getFile (name);
        if (f.isDirectory()) {
            dir = f;
        } else {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.dirNotFound,
                 name);
        }
    }

    /**
     * Returns the present working directory (PWD).
     *
     * @return the PWD
     */
    public String curdir() {
        return dir.toString();
    }

    /**
     * Call repeatedly to get file names in the present
     * working directory, following a call with a filespec.  
     * Returns the empty <code>String</code> for no more.
     *
     * @param filespec to allow file protection checking.
     * For repeated calls, pass <code>null</code>
     * @return the next relative file name
     * @throws RuntimeException if the <code>filespec</code>
     * is specified and is not in the sandbox
     */
    public String dir (String filespec) 
        throws RuntimeException {
        File f = null;
        // A filespec whose last element is "*" loads the listing of its parent directory and
        // returns the first entry. Any other filespec returns only its own name and leaves the
        // stored listing untouched.
        if (filespec != null) {
            f = getFile (filespec);
            if (f.getName().equals ("*")) {
                dirNames = new File(f.getParent()).list();
                if (dirNames == null) {
                    dirNames = new String[0];
                }
                dirOffset = 0;
                filespec = null;
            } else {
                filespec = f.getName().toString();
            }
        }
        // A null filespec returns the next stored name, or "" once all names have been handed out.
        // Each returned name is sandbox-checked through getFile.
        if (filespec == null) {
            if (dirOffset >= dirNames.length) {
                return "";
            }
            filespec = dirNames[dirOffset++];
        }
        checkSandbox (getFile (filespec));
        return filespec;
    }

    /**
     * Returns true if an abort has been requested.
     *
     * @return true if an abort has been requested
     */
    public boolean doingAbort() {
	return abort;
    }

    /**
     * Returns the end-of-file status of the specified stream.
     *
     * @param channelNumber the stream
     * @return the stream's end-of-file status
     * @throws RuntimeException if an I/O error occurs
     * @throws RuntimeException if the specified stream
     * is not opened
     */
    public int eof (int channelNumber) 
	throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	// A missing channel gives fileNotOpen, and an IOException while testing end-of-file gives
	// errorWriting.
	try {
	    return stream.eof();
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Searches from the label statement of this program for 
     * the specified <code>Label</code>.
     *
     * @param label the label
     * @return the label's statement, or null if the specified 
     * label is not in this program's statement list
     */
    public Statement findLabel (Label label) {
        // The search runs forward from labelStatement only, so labels before it are not found.
        // label must not be null, since equals is called on it.
        Statement line = labelStatement;
	while (line != null) {
	    if (label.equals (line.getLabel())) {
		return line;
	    }
	    line = (Statement)line.nextElement();
	}
	return null;
    }

    /**
     * Given a subroutine name, returns the subroutine in this
     * environment's class scope.
     *
     * @param name the subroutine name
     * @return the subroutine, or null if not found
     */
    public Subroutine findSubroutine (String name) {
        return thisObject.findSubroutine (name);
    }

    /**
     * Returns the <code>byte</code> at seek position
     * <code>position</code> of the file specified by the 
     * channel number <code>channelNumber</code>.  Throws an 
     * exception if the specified stream does not exist, was 
     * not opened for input, or an I/O error occurs.
     *
     * @param channelNumber the stream number
     * @param position the seek position (in bytes)
     * @throws RuntimeException if the stream does not exist
     * or was not opened for input
     * @throws RuntimeException if an I/O error occurs
     */
    public int getByte (int channelNumber, 
                        int position)
        throws RuntimeException {
        try {
            // A missing or non-readable channel gives notOpenForInput from checkInputStream, and a
            // read failure gives errorReading. The other get methods and lineInput follow the same
            // pattern.
            BASICStream stream = checkInputStream (channelNumber);
            return stream.getByte (position);
        } catch (IOException ie) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorReading,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Gets the iterator of the active DATA statement, moving
     * on to the next DATA statement (restarting at the first
     * one if needed) when the current one is exhausted.  Throws
     * an exception if the program has no DATA statements.
     *
     * @return a <code>CharacterIterator</code>
     * positioned at the next piece of data
     * @throws RuntimeException if no DATA statements are found 
     */
    public CharacterIterator getDataIterator() 
	throws RuntimeException {
	// The first read looks for the program's first DATA statement. If there is none,
	// currentDataStatement stays null and noData follows.
	if (currentDataStatement == null) {
	    nextDataStatement(true);
	} 
        if (currentDataStatement == null) {
	    throw new RuntimeException 
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.noData);
        }
        // An exhausted statement is passed to nextDataStatement. Afterwards, the iterator of
        // whatever statement is then current is rewound to its first item.
        if (currentDataStatement.getIterator().current() == 
	    CharacterIterator.DONE) {
            nextDataStatement(true);
	    currentDataStatement.getIterator().first();
	}

	return currentDataStatement.getIterator();
    }

    /**
     * Returns the <code>double</code> at seek position
     * <code>position</code> of the file specified by the 
     * channel number <code>channelNumber</code>.  Throws
     * an exception if the specified stream does not exist,
     * was not opened for input, or an I/O error occurs.
     *
     * @param channelNumber the stream number
     * @param position the seek position (in bytes)
     * @throws RuntimeException if the stream does not exist
     * or was not opened for input
     * @throws RuntimeException if an I/O error occurs
     */
    public double getDouble (int channelNumber, 
                           int position)
        throws RuntimeException {
        try {
            BASICStream stream = checkInputStream (channelNumber);
            return stream.getDouble (position);
        } catch (IOException ie) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorReading,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Returns the ending character index of the current source
     * code element.
     *
     * @return the ending character index
     */
    public int getEnd() {
        return end;
    }

    /**
     * Returns the most recent error code (from a call to 
     * <code>RuntimeException.getError</code>).
     *
     * @return the most recent error code
     */
    public int getError() {
        return mostRecentError;
    }

    /**
     * Returns the label in effect when the most recent
     * error handler was entered, or <code>null</code>.
     *
     * @return the label of the most recent error
     */
    public Label getErrorLabel() {
        return errorLabel;
    }

    /**
     * Resolves a file name against the present working
     * directory and checks it against the sandbox.
     *
     * @param name relative or absolute file name
     * @return the resolved <code>File</code>
     * @throws RuntimeException if the file is not in the sandbox
     */
    public File getFile (String name)
        throws RuntimeException {
        // Relative names resolve against the present working directory, not the process directory.
        // Every file operation that goes through here is sandbox-checked.
        File f = new File (name);
        if (!f.isAbsolute()) {
            f = new File (dir, name);
        }
        checkSandbox (f); 
        return f;
    }

    /**
     * Returns the <code>BASICStream</code>'s file name
     * for the specified stream, as added by OPEN.
     *
     * @param channelNumber the <code>BASICStream</code>'s channel number
     */
    public String getFileName(int channelNumber) throws RuntimeException {
        BASICStream stream = 
            (BASICStream)streamHash.get(new Integer(channelNumber));
        if (stream == null) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.fileNotOpen,
                 Integer.toString(channelNumber));
        }
        return stream.getFileName();
    }

    /**
     * Returns the <code>float</code> at seek position
     * <code>position</code> of the file specified by the 
     * channel number <code>channelNumber</code>.  Throws
     * an exception if the specified stream does not exist,
     * was not opened for input, or an I/O error occurs.
     *
     * @param channelNumber the stream number
     * @param position the seek position (in bytes)
     * @throws RuntimeException if the stream does not exist
     * or was not opened for input
     * @throws RuntimeException if an I/O error occurs
     */
    public float getFloat (int channelNumber, 
                           int position)
        throws RuntimeException {
        try {
            BASICStream stream = checkInputStream (channelNumber);
            return stream.getFloat (position);
        } catch (IOException ie) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorReading,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Returns the <code>int</code> at seek position
     * <code>position</code> of the file specified by the 
     * channel number <code>channelNumber</code>.  Throws
     * an exception if the specified stream does not exist,
     * was not opened for input, or an I/O error occurs.
     *
     * @param channelNumber the stream number
     * @param position the seek position (in bytes)
     * @throws RuntimeException if the stream does not exist
     * or was not opened for input
     * @throws RuntimeException if an I/O error occurs
     */
    public int getInt (int channelNumber, 
                       int position)
        throws RuntimeException {
        try {
            BASICStream stream = checkInputStream (channelNumber);
            return stream.getInt (position);
        } catch (IOException ie) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorReading,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Returns the most recent executed label, or
     * <code>null</code> if no label has been
     * encountered.
     *
     * @return the most recently executed label.
     */
    public Label getLabel() {
        return mostRecentLabel;
    }

    public Statement getLabelStatement() {
        return labelStatement;
    }

    /**
     * Returns the <code>long</code> at seek position
     * <code>position</code> of the file specified by the 
     * channel number <code>channelNumber</code>.  Throws
     * an exception if the specified stream does not exist,
     * was not opened for input, or an I/O error occurs.
     *
     * @param channelNumber the stream number
     * @param position the seek position (in bytes)
     * @throws RuntimeException if the stream does not exist
     * or was not opened for input
     * @throws RuntimeException if an I/O error occurs
     */
    public long getLong (int channelNumber, 
                         int position)
        throws RuntimeException {
        try {
            BASICStream stream = checkInputStream (channelNumber);
            return stream.getLong (position);
        } catch (IOException ie) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorReading,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Returns the <code>Object</code> set via
     * <code>setReferenceObject</code>.
     *
     * @return the object
     * @see #setReferenceObject(Object)
     */
    public Object getReferenceObject() {
        return referenceObject;
    }

    /**
     * Returns the starting character index of the current source
     * code element.
     *
     * @return the starting character index
     */
    public int getStart() {
        return start;
    }

    /**
     * Returns the <code>String</code> at seek position
     * <code>position</code> of the file specified by the 
     * channel number <code>channelNumber</code>.  Throws
     * an exception if the specified stream does not exist,
     * was not opened for input, or an I/O error occurs.
     *
     * @param channelNumber the stream number
     * @param position the seek position (in bytes)
     * @throws RuntimeException if the stream does not exist
     * or was not opened for input
     * @throws RuntimeException if an I/O error occurs
     */
    public String getString (int channelNumber, 
                             int position)
        throws RuntimeException {
        try {
            BASICStream stream = checkInputStream (channelNumber);
            return stream.getString (position);
        } catch (IOException ie) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorReading,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Returns the `this object' of this environment (i.e.,
     * the program being run).
     */
    public BASICObject getThisObject() {
	return thisObject;
    }

    /**
     * Returns the <code>Statement</code> on the top
     * of the GOSUB stack, and removes that element
     * from the stack.  Throws an exception if the
     * stack is empty.
     *
     * @return the <code>Statement</code> on the top
     * of the stack
     * @throws RuntimeException if the stack is empty
     */
    public Statement gosubPop()
        throws RuntimeException {
        try {
            // Popping an empty GOSUB stack gives noGosub instead of letting EmptyStackException
            // escape.
            return (Statement)gosubStack.pop();
        } catch (EmptyStackException e) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.noGosub);
        }
    }

    /**
     * Pushes the specified <code>Statement</code>
     * onto the GOSUB stack.
     *
     * @param s a <code>Statement</code> with a label
     * (to be used later as a return point).
     */
    public void gosubPush (Statement s) {
        gosubStack.push (s);
    }

    /**
     * Kills (deletes) the specified file.
     *
     * @param name the file to be deleted
     * @throws RuntimeException if the file is not in the sandbox
     */
    public void kill (String name)
        throws RuntimeException {
        File f = getFile(name);
        f.delete();
    }

    /**
     * Returns a line of input from the specified stream.
     *
     * @param channelNumber the channel (file) from which to read a
     * line of input
     * @return the <code>String</code> representing the line
     * @throws RuntimeException if the channel specified was not
     * opened (if the specified stream does not exist)
     * @throws RuntimeException if the stream was not open for
     * input
     */
    public String lineInput (int channelNumber) 
	throws RuntimeException {
        try {
	    BASICStream stream = checkInputStream (channelNumber);
            return stream.lineInput();
        } catch (IOException ie) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorReading,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Returns the location (byte count) of the next byte
     * to be read or written for the specified <code>BASICStream</code>.
     *
     * @return the location of the next byte to be read or written
     * @throws RuntimeException if the <code>BASICStream</code>
     * is not open
     */
    public int loc(int channelNumber)
        throws RuntimeException {
        BASICStream stream =
            (BASICStream)streamHash.get(new Integer(channelNumber));
        if (stream == null) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.fileNotOpen,
                 Integer.toString(channelNumber));
        }
        return stream.loc();
    }

    /** 
     * Returns the length of the file associated with the 
     * specified <code>BASICStream</code>.
     *
     * @return the length (or the number of bytes in the
     * file or stream) of the associated file or stream
     * @throws RuntimeException if the stream is not open
     * @throws RuntimeException if an I/O error occurs
     */
    public int lof (int channelNumber)
        throws RuntimeException {
        BASICStream stream = 
            (BASICStream)streamHash.get (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
        try {
            return stream.lof();
        } catch (IOException ie) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorWriting,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Creates a new directory, if such a directory does not
     * already exist (if the directory already exists, does
     * nothing).
     *
     * @param name the new directory name
     * @throws RuntimeException if the directory cannot be created
     */
    public void mkdir (String name)
        throws RuntimeException {
        File f = getFile (name);
        // An existing directory is accepted silently. File.mkdir creates only the last path
        // element, so a missing parent, or a plain file with this name, gives errorCreating.
        if (f.isDirectory()) {
            return;
        }
        if (!f.mkdir()) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorCreating,
                 name);
        }
    }

    /**
     * Renames (MOVEs) the file specified by the first
     * <code>String</code> to the filename specified by
     * the second <code>String</code>.
     *
     * @param oldName the current name of the file
     * @param newName the new name
     * @throws RuntimeException if the file cannot be renamed
     */
    public void name (String oldName,
                      String newName)
        throws RuntimeException {
        File f = getFile (oldName);
        // Both names pass the sandbox check before anything moves. A rename that File.renameTo
        // refuses gives cantRename, reported with the old name.
        if (!f.renameTo (getFile (newName))) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.cantRename,
                 oldName);
        }
    }

    /**
     * Gets the next <code>DATA</code> statement from the 
     * <code>Statement</code> list of the program
     * being executed.  If no additional <code>DATA</code>
     * statements exist, <code>null</code> will be returned.
     *
     * @param restart if true and no further DATA statements are found,
     * restart at begin; otherwise, return <code>null</code>.  If there
     * are no DATA statements at all in the program, <code>null</code>
     * is returned.
     * @return the next <code>DATA</code> statement, or <code>null
     * </code> if no more DATA statements are available
     */
    public Statement nextDataStatement (boolean restart)
        throws RuntimeException {
        Statement s;
        boolean startedFromFirst;
	// With no current statement the search starts at the program's first statement; otherwise it
	// starts just after the current one.
	if (currentDataStatement == null) {
	    s = thisObject.getFirstStatement();
            startedFromFirst = true;
	} else {
	    s = (Statement)currentDataStatement.nextElement();
            startedFromFirst = false;
	}
	while (s != null && !s.isThisAData) {
	    s = (Statement)s.nextElement();
	}
	if (s == null) {
            // Reaching the end after starting from the first statement means the program has no
            // DATA statements at all, so currentDataStatement is kept null.
            if (startedFromFirst) {
		currentDataStatement = null;
                return null;
            }
            if (restart) {
                currentDataStatement = null;
                return nextDataStatement (false);
            }
            return null;
	}
	((DATA)s).getIterator().first();
	currentDataStatement = (DATA)s;
	return currentDataStatement;
    }

    /**
     * Moves to the next record of a <code>BASICStream</code>
     * of I/O kind OPEN.RANDOM.  Does nothing if the stream does not
     * exist or is of another kind.
     * 
     * @param channelNumber the channel number
     * @throws RuntimeException if an I/O error occurs
     */
    public void nextRecord (int channelNumber)
        throws RuntimeException {
	try {
	    BASICStream stream = 
		(BASICStream)streamHash.get (new Integer(channelNumber));
	    // Only OPEN.RANDOM streams move to a next record. An unknown channel or a stream of another
	    // kind is ignored without error.
	    if (stream != null && 
                stream.getIOKind() == OPEN.RANDOM) {
                BASICIOStreamInterface io = stream.getIOStream();
		io.nextRecord();
	    }
	} catch (IOException ie) {
	    throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.errorWriting,
                 Integer.toString(channelNumber));
        }
    }

    /**
     * Enters the error handler set via <code>onerrSet</code>,
     * remembering the specified <code>Statement</code> to
     * resume at.  Rethrows the exception if no handler is set.
     *
     * @param e the <code>RuntimeException</code> 
     * representing the error
     * @param s the <code>Statement</code> to resume at
     * @return the error handler <code>Statement</code>
     * @throws RuntimeException <code>e</code>, if no handler is set
     */
    public Statement onerr (RuntimeException e, 
                     Statement s) 
        throws RuntimeException {
        if (onerrHandler != null) {
            // The resume point and error code are recorded before the handler is returned.
            // onerrInhibit makes the handler's first label bypass mostRecentLabel, as described in
            // setLabel. With no handler, the same exception is rethrown unchanged.
            onerrResume = s;
            mostRecentError = e.getError();
            errorLabel = mostRecentLabel;
            onerrInhibit = true;
            return onerrHandler;
        }
        throw e;
    }

    /**
     * Returns the statement being handled, allowing
     * resumption of normal processing flow once an
     * error handler finishes. 
     *
     * @return the pending <code>Statement</code> to resume after
     * an error handler exits normally.
     */
    public Statement onerGetResume() 
        throws RuntimeException {
	// The resume point is handed out once; a second call returns null until onerr records a new
	// one.
	Statement s = onerrResume;
	onerrResume = null;
	return s;
    }

    /**
     * Sets up an error handler to be entered if an error occurs.
     *
     * @param s the error handler <code>Statement</code> to be
     * set
     */
    public void onerrSet (Statement s) {
        // Passing null removes the handler, after which onerr rethrows every error.
        onerrHandler = s;
    }

    /**
     * Opens the specified file path for <code>ioKind</code> file I/O
     * on the specified channel.
     *
     * @param path relative or absolute
     * @param bufferLength buffer size in bytes
     * @throws RuntimeException if the channel is already in use
     * or the path is not in the sandbox
     */
    public void open (String path,
		      int ioKind,
		      int channelNumber,
		      int bufferLength)
	throws RuntimeException {
	// The in-use check runs before getFile, so an occupied channel gives fileAlreadyOpen even for a
	// path outside the sandbox. A free channel still needs the path to pass the sandbox check
	// before the stream is built.
	BASICStream out = (BASICStream)streamHash.get 
	    (new Integer(channelNumber));
	if (out != null) {
	    throw new RuntimeException 
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileAlreadyOpen,
		 Integer.toString(channelNumber));
	}
	out = new BASICStream (this, 
			       getFile (path),
			       ioKind, 
			       channelNumber, 
			       bufferLength);
	// The stream is registered only after its construction returns, so a failure while opening
	// leaves the channel free.
	streamHash.put (new Integer(channelNumber), out);
    }

    /**
     * Prints the <code>String</code> to the specified stream.
     *
     * @param channelNumber the channel number
     * @param s the <code>String</code> to be printed
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void print (int channelNumber, String s)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	// A channel not in the map gives fileNotOpen, the same code close, eof, loc and lof use.
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	// An OPEN.INPUT stream is rejected with notOpenForOutput before any output is attempted, and an
	// IOException from the stream becomes errorWriting. The println, printToTab, put, seek and
	// tabCount methods apply the same checks in the same order.
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.print (s);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Ends the current line of the specified stream.
     *
     * @param channelNumber the channel number
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void println (int channelNumber)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.println();
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Prints the <code>String</code> as a line to the 
     * specified stream.
     *
     * @param channelNumber the channel number
     * @param s the <code>String</code> to be printed
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void printlnNewln (int channelNumber, String s)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.printlnNewln (s);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Advances the output of the specified stream to the
     * next tab position.
     *
     * @param channelNumber the channel number
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void printToTab (int channelNumber)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.printToTab();
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Puts a byte at the specified seek position.
     *
     * @param channelNumber 
     * @param position the seek position
     * @param b the byte to be put
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void put (int channelNumber,
		     int position,
		     byte b)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.put (position, b);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Puts a <code>double</code> at the specified seek position.
     *
     * @param channelNumber 
     * @param position the seek position
     * @param d the <code>double</code> to be put
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void put (int channelNumber,
		     int position,
		     double d)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.put (position, d);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Puts a <code>float</code> at the specified seek position.
     *
     * @param channelNumber 
     * @param position the seek position
     * @param f the <code>float</code> to be put
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void put (int channelNumber,
		     int position,
		     float f)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.put (position, f);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Puts an <code>int</code> at the specified seek position.
     *
     * @param channelNumber 
     * @param position the seek position
     * @param i the <code>int</code> to be put
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void put (int channelNumber,
		     int position,
		     int i)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.put (position, i);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Puts a <code>long</code> at the specified seek position.
     *
     * @param channelNumber 
     * @param position the seek position
     * @param l the <code>long</code> to be put
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void put (int channelNumber,
		     int position,
		     long l)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.put (position, l);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Puts a <code>String</code> at the specified seek position.
     *
     * @param channelNumber 
     * @param position the seek position
     * @param s the <code>String</code> to be put
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void put (int channelNumber,
		     int position,
		     String s)
        throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.put (position, s);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Resets all initialized DATA statements to
     * uninitialized status.
     */
    public void restore() {
        // Setting this to null makes the next read search again from the program's first
        // statement.
        currentDataStatement = null;
    }

    /**
     * With a negative argument, seeds the random
     * number generator from the provided 
     * <code>float</code>, giving a repeatable
     * pseudo-random sequence.
     *
     * @param parm <code>&lt; 0.0</code> to reseed
     * and return the first number of the new sequence; 
     * <code>== 0.0</code> to return the last random number; 
     * <code>&gt; 0.0</code> for a new random number
     * @return the current random number
     */
    public float rnd (float parm) {
        // The generator is created on first use by Random's default constructor and keeps that
        // seed until a negative argument reseeds it.
        if (random == null) {
            random = new Random();
        }
        // A negative argument reseeds from the float's bit pattern, so the same negative value
        // always restarts the same sequence; rnd(-1) called twice returns the same number. Zero
        // returns the last value, which is 0.0 before any draw. A positive argument draws the next
        // value. NaN fails both tests and so acts like zero.
        if (parm < 0.0F) {
            random.setSeed (Float.floatToIntBits (parm));
            randomValue = random.nextFloat();
        } else if (parm > 0.0) {
            randomValue = random.nextFloat();
        }
        return randomValue;
    }

    /**
     * Seeks to the specified position in the specified file.
     * Throws a <code>RuntimeException</code> if an I/O error occurs.
     *
     * @param channelNumber 
     * @param position the seek position
     * @throws RuntimeException if the specified stream does not
     * exist
     * @throws RuntimeException if the stream was opened for
     * input only
     * @throws RuntimeException if an I/O error occurs
     */
    public void seek (int channelNumber, 
		      int position) 
	throws RuntimeException {
	BASICStream stream = 
	    (BASICStream)streamHash.get
	    (new Integer(channelNumber));
	if (stream == null) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.fileNotOpen,
		 Integer.toString(channelNumber));
	}
	if (stream.getIOKind() == OPEN.INPUT) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.notOpenForOutput,
		 Integer.toString(channelNumber));
	}
	try {
	    stream.seek (position);
	} catch (IOException ie) {
	    throw new RuntimeException
		(getReferenceObject(),
		 getStart(),
		 getEnd(),
		 RuntimeException.errorWriting,
		 Integer.toString(channelNumber));
	}
    }

    /**
     * Sets or clears the abort request flag.
     */
    public void setAbort (boolean abort) {
        this.abort = abort;
    }

    /**
     * Sets the current label to the specified
     * <code>Label</code>.  Note that this might
     * not always change the current label, 
     * especially if an error handler is being
     * entered.  Instead, the label seen might
     * be the label in effect before the error
     * handler is invoked.
     *
     * @param label the new current label
     */
    public void  setLabel (Label label) {
        // This is a three-way state for error handlers. After onerr sets onerrInhibit, the next
        // label seen is the handler's own, and it is parked in onerrLabel. mostRecentLabel keeps
        // the label that was running when the error occurred. A later null label moves the parked
        // label into mostRecentLabel and clears it. Example: running at L10, an error enters a
        // handler at L900. setLabel(L900) leaves getLabel() returning L10, and setLabel(null) then
        // makes it L900.
        if (onerrInhibit) {
            // The inhibit is consumed by exactly one setLabel call, whatever label that call
            // passes.
            onerrInhibit = false;
            onerrLabel = label;
        } else if (label != null) {
            mostRecentLabel = label;
        } else {
            mostRecentLabel = onerrLabel;
            onerrLabel = null;
        }
    }

    /**
     * Sets the <code>Statement</code> from which
     * labels are searched.
     */
    public void setLabelStatement (Statement s) {
        labelStatement = s;
    }

    /**
     * Sets the starting and ending character locations 
     * of the current execution context's source code 
     * element.
     *
     * @param start the first relevant character index
     * @param end the last relevant character index.
     */
    public void setOffset (int start, 
			   int end) {
	// start and end are attached to every RuntimeException this class throws. They must be updated
	// before each source element runs for errors to point at the right place.
	this.start = start;
	this.end = end;
    }

    /**
     * Sets the object passed as the reference object of the
     * <code>RuntimeException</code>s thrown from this environment.
     * <code>null</code> is a valid argument.
     */
    public void setReferenceObject (Object referenceObject) {
        this.referenceObject = referenceObject;
    }

    /**
     * Sets the sandbox in which file path resolution 
     * will be limited, for security purposes.  This also
     * sets the present working directory (PWD).
     *
     * @param sandbox where to limit file access; <code>null</code>
     * means no file access
     */
    public void setSandbox (File sandbox) {
        // The sandbox also becomes the working directory, so relative names resolve inside it.
        // sandboxSet stays true from here on, and no method in this class turns checking off
        // again.
        this.sandbox = sandbox;
        dir = sandbox;
        sandboxSet = true;
    }

    /**
     * Sets the current `this object' (i.e., program being run).
     *
     * @param thisObject the new `this object'
     */
    public void setThisObject (BASICObject thisObject) {
	this.thisObject = thisObject;
    }

    /**
     * Returns the number of tab characters that should be printed
     * so that the cursor now at column <code>column</code> will be 
     * placed at the next tab column.
     *
     * @param channelNumber the stream
     * @param column the column last printed at
     * @throws RuntimeException if channel was not opened or 
     * the stream was opened for input only 
     */
    public int tabCount(int channelNumber, int column)
        throws RuntimeException {
        BASICStream stream =
            (BASICStream)streamHash.get(new Integer(channelNumber));
        // tabCount needs an open channel that is not OPEN.INPUT, just as print does; the column
        // arithmetic is done by the stream.
        if (stream == null) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.fileNotOpen,
                 Integer.toString(channelNumber));
        }
        if (stream.getIOKind() == OPEN.INPUT) {
            throw new RuntimeException
                (getReferenceObject(),
                 getStart(),
                 getEnd(),
                 RuntimeException.notOpenForOutput,
                 Integer.toString(channelNumber));
        }
        return stream.tabCount(column);
    }

}
