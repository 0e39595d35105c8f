package com.t4l.error;

/**
 * Takes care of errors that reach the ErrorManager.
 */
public interface ErrorHandler {
	/**
	 * Returns true if this handler dealt with the throwable, so no other handler is asked.
	 */
	public boolean handleThrowable(Throwable t);
}
