/*
 * Forwards all output unchanged to the wrapped stream. It also hands any Throwable printed through
 * println(Object) to ErrorManager.catchError.
 */
package com.t4l.error;

import java.io.PrintStream;

class ErrorFilter extends PrintStream {
	PrintStream original;

	public ErrorFilter (PrintStream parent) {
		super (parent);
		
		original = parent;
	}

	public void print (String s) {
		original.print (s);
	}
	
	public void println (String s) {
		original.println (s);
	}

	public void println (Object obj) {
		original.println (obj);

		if (obj instanceof Throwable)
			ErrorManager.catchError ((Throwable) obj);
	}
	
	public void print (Object obj) {
		// A null object, or one whose toString returns null, prints the text "null".
		if ((obj == null) || (obj.toString () == null))
			original.print ("null");
		else
			original.print (obj);
	}
}
