/*
 * Sends errors to a stack of handlers and queues messages for one shared error dialog. Loading the
 * class wraps System.out and System.err in ErrorFilter, so a Throwable passed to println reaches
 * catchError, and it registers two default handlers. showErrorDialog builds the panel once, queues
 * a message pair and schedules errorWatcher on the event thread. errorWatcher waits while
 * lockedErrorDialog is positive, then moves queued text into the text area and shows one modal
 * dialog at a time. WindowManager is reached by reflection to find a parent frame and to skip
 * dialogs while quitting.
 */
package com.t4l.error;

import com.t4l.UserCancelledException;
import com.t4l.awt.MiscAWT;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class ErrorManager {
	private static Vector errorHandlers = new Vector ();
	/**
	 * getStackTrace prints a trace into carbonCopy, reads the bytes back from byteStream, then
	 * empties it.
	 */
	private static ByteArrayOutputStream byteStream;
	private static PrintStream carbonCopy;
	private static Vector printedMessages;
	
	static Font defaultFont;
	static Frame errorFrame;
	static JPanel errorPanel;
	static JLabel warningLabel;
	static JTextArea textArea;
	static JLabel introLabel;
	/**
	 * Each entry is a String[2]: the message, and a warning line that is empty unless the error is
	 * fatal.
	 */
	static Vector errors;
	static Object errorDialogLock;
	static boolean showingError;
	/**
	 * While positive, queued errors wait instead of opening a dialog; it is public so other code
	 * can raise it.
	 */
	public static int lockedErrorDialog;
	static Runnable errorWatcher;
	private static Class windowManagerClass;
	private static Method isTryingToQuitMethod;
	private static Method getForemostMethod;
	
	static {
		// The instanceof checks keep an already wrapped stream from being wrapped twice.
		if (!(System.out instanceof ErrorFilter))
			System.setOut (new ErrorFilter (System.out));
			
		if (!(System.err instanceof ErrorFilter))
			System.setErr (new ErrorFilter (System.err));
	
		addErrorHandler (new DefaultErrorHandler ());
		// Added last, so catchError asks it first, and known harmless errors are consumed before
		// DefaultErrorHandler sees them.
		addErrorHandler (new IgnorableErrorHandler ());
		
		byteStream = new ByteArrayOutputStream ();
		carbonCopy = new PrintStream (byteStream);
	
		defaultFont = new Font ("Default", Font.PLAIN, 12);
	
		errorFrame = null;
		errors = new Vector ();
		errorDialogLock = new Object ();
		showingError = false;
		lockedErrorDialog = 0;
		
		errorWatcher = new Runnable () {
			// Fixed when the watcher is built during class loading, so the five-minute limit
			// counts from then, not from each call.
			final long start = System.currentTimeMillis ();
			
			// Runs this watcher again on the event thread while the lock is held.
			final Timer retry = new Timer (100, new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					run ();
				}
			});
			
			public void run () {
				// Rather than block the event thread, each pass while locked schedules a single
				// retry 100 ms later and returns; a quitting application clears the lock at once.
				while (lockedErrorDialog > 0) {
					if (isTryingToQuit ()) {
						lockedErrorDialog = 0;
					}
					
					// After the limit, each pass lowers the lock by one: a lock of 2 becomes 1,
					// then 0 on the next retry.
					if ((System.currentTimeMillis () - start) > 5 * 60000) {
						// stop waiting on the lock after five minutes
						lockedErrorDialog -= 1;
					}
						
					if (lockedErrorDialog > 0) {
						retry.setRepeats (false);
						retry.restart ();
						return;
					}
				}
				
				if (lockedErrorDialog < 0) {
					lockedErrorDialog = 0;
				}
				
				if (lockedErrorDialog == 0) {
					Frame frame = getForemostFrame ();
					
					// Falls back to one Frame that is created once and reused as the dialog
					// parent.
					if (frame == null) {
						if (errorFrame == null)
							errorFrame = new Frame ();
						
						frame = errorFrame;
					}

					// The outer loop picks up messages that arrived while the dialog was open; the
					// inner loop joins them and keeps the longest warning, so a fatal warning wins
					// over empty ones.
					while (errors.size () > 0) {
						StringBuffer sb = new StringBuffer ();
						
						while (errors.size () > 0) {
							String msg [] = (String []) errors.remove (0);

							sb.append (msg [0] + "\n");
						
							if (msg [1].length () > warningLabel.getText ().length ())
								warningLabel.setText (msg [1]);
						}
						
						textArea.setText (textArea.getText () + sb.toString () + "\n");
					
						// With a dialog already open, the new text joins its text area and no
						// second dialog opens.
						if (showingError)
							return;

						synchronized (errorDialogLock) {
							showingError = true;
							
							if (!isTryingToQuit ()) {
								try {
									float fontSize = 12;

									MiscAWT.setFontSize (errorPanel, fontSize, true);
								} catch (Throwable t) {}
									
								JOptionPane.showMessageDialog (frame, errorPanel, "Error",JOptionPane.ERROR_MESSAGE);
							
								// Cleared only after the dialog closes, so the next dialog shows
								// only newer errors.
								textArea.setText ("");
							}
							
							showingError = false;
						}
					}
				}
			}
		};
	}
	
	/**
	 * While true, showErrorDialog returns at once and queues nothing.
	 */
	private static boolean noDialogs = true;
	
	/**
	 * Calling this forces class loading, which installs the filters and handlers.
	 */
	public static void initialize () {
		// empty method so that the static block is executed
	}
	
	public static void addErrorHandler (ErrorHandler eh) {
		errorHandlers.add (eh);
	}

	public static void removeErrorHandler (ErrorHandler eh) {
		errorHandlers.remove (eh);
	}
	
	public static void catchError (Throwable t) {
		// ThreadDeath and UserCancelledException are dropped without any output.
		if (t instanceof ThreadDeath)
			return;
	
		if (t instanceof UserCancelledException)
			return;
		
		// the most recently added handler is asked first
		for (int i = errorHandlers.size () - 1; i >= 0; i--)
			if (((ErrorHandler) errorHandlers.elementAt (i)).handleThrowable (t))
				return;
			
		// Reached only when every handler returns false.
		System.err.println ("The ErrorManager wasn't correctly initialized, so the error " + t + " was not correctly reported.");
	}
	
	/**
	 * This method will generate a fake exception in order to generate the
	 * stack trace of the current call.
	 */
	public static String getStackTrace () {
		return getStackTrace (new Exception ("Stack Trace"));
	}
	
	/**
	 * Returns the message of the throwable followed by its stack trace.
	 */
	public static String getStackTrace (Throwable e) {
		String errorMsg = "";
		String stackTrace;
		
		// The shared byte buffer is locked so that concurrent traces do not interleave; the reset
		// afterwards leaves it empty for the next call.
		synchronized (carbonCopy) {
			errorMsg = e.getLocalizedMessage ();
			
			// Falls back from the localized message to toString, then to the class name.
			if ((errorMsg == null) || (errorMsg.equals ("")))
				errorMsg = e.toString ();
			
			if ((errorMsg == null) || (errorMsg.equals ("")))
				errorMsg = "Unknown error: " + e.getClass ().getName ();

			e.printStackTrace (carbonCopy);

			stackTrace = byteStream.toString ();
		
			byteStream.reset ();
		}
		
		return errorMsg + "\n" + stackTrace;
	}
	
	/**
	 * Prints the message and stack trace of the throwable to System.err.
	 */
	public static void println (Throwable e) {		
		System.err.println (getStackTrace (e));
	}
	
	/**
	 * Prints out a message but only once per message.
	 */
	public static boolean printOnce (Throwable t) {
		return printOnce (getStackTrace (t));
	}
	
	/**
	 * Prints out a message but only once per message.
	 */
	public static boolean printOnce (String msg) {
		if (printedMessages == null)
			printedMessages = new Vector ();

		// Matching is by exact string, and the list only grows.
		if (printedMessages.contains (msg))
			return false;
		
		printedMessages.add (msg);

		System.err.println (msg);
		
		return true;
	}
	
	public static void showErrorDialog (Throwable t, boolean fatal, boolean printTraceToo) {
		if (printTraceToo)
			println (t);
	
		String msg = t.getLocalizedMessage ();
		
		// A null localized message falls back to getMessage, then to toString.
		if (msg == null)
			msg = t.getMessage ();
		
		if (msg == null)
			msg = t.toString ();
	
		showErrorDialog (msg, fatal);
	}

	public static void showErrorDialog (String s) {
		showErrorDialog (s, false);
	}

	/**
	 * Reflection avoids a compile-time dependency on WindowManager. Any failure prints a notice
	 * once and returns null.
	 */
	private static Frame getForemostFrame () {
		try {
			// The class and method are looked up once and cached for later calls.
			if (getForemostMethod == null) {
				if (windowManagerClass == null)
					windowManagerClass = Class.forName ("com.t4l.window.WindowManager");
					
				getForemostMethod = windowManagerClass.getMethod ("getForemost");
			}

			Object obj = getForemostMethod.invoke (null);
			
			if (obj instanceof Frame)
				return (Frame) obj;
			else
				return null;
		} catch (Throwable ia) {
			printOnce ("The class com.t4l.window.WindowManager was not available.  Certain elements of the ErrorManager require this class to function.");
			
			return null;
		}
	}
	
	private static boolean isTryingToQuit () {
		try {
			if (isTryingToQuitMethod == null) {
				if (windowManagerClass == null)
					windowManagerClass = Class.forName ("com.t4l.window.WindowManager");
					
				isTryingToQuitMethod = windowManagerClass.getMethod ("isTryingToQuit");
			}
			
			Object obj = isTryingToQuitMethod.invoke (null);
			
			// Any result other than Boolean.FALSE counts as quitting; a null result throws and is
			// caught, giving false.
			if (obj.equals (Boolean.FALSE))
				return false;
			else
				return true;
		} catch (Throwable e) {
			printOnce ("The class com.t4l.window.WindowManager was not available.  Certain elements of the ErrorManager require this class to function.");
			
			return false;
		}
	}

	public static void showErrorDialog (String s, boolean fatal) {
		if (noDialogs)
			return;
	
		// The panel is built on the first call: intro label, a scrolling text area that takes
		// extra height, and a warning label.
		if (errorPanel == null) {
			errorPanel = new JPanel (new GridBagLayout ());
		
			textArea = new JTextArea (6, 30);
			textArea.setLineWrap (true);
			textArea.setWrapStyleWord (true);
			textArea.setEditable (false);
			textArea.setOpaque (false);
			textArea.setFont (defaultFont);
			textArea.setTabSize (2);
			textArea.setFont (new Font ("dialog", Font.PLAIN, 10));
		
			GridBagConstraints c = new GridBagConstraints ();
		
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			introLabel = new JLabel ("The following error[s] occurred:");
			errorPanel.add (introLabel, c);
			
			c.gridy = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.BOTH;
			errorPanel.add (new JScrollPane (textArea), c);
		
			c.gridy = 2;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			warningLabel = new JLabel ();
			errorPanel.add (warningLabel, c);
		}
		
		String msg [] = new String [2];
		
		msg [0] = s;
		
		if (fatal)
			msg [1] =  "Please save your work and exit the program.";
		else
			msg [1] = "";
			
		errors.add (msg);
		
		// Safe to call from any thread; each call schedules a pass, and later passes find the
		// queue empty and do nothing.
		SwingUtilities.invokeLater (errorWatcher);
	}
}
