package com.t4l.error;

/**
 * The handler asked last: it prints the error and its stack trace and shows it in the
 * error dialog.
 */
public class DefaultErrorHandler implements ErrorHandler {

	public DefaultErrorHandler () {
	}

	/**
	 * Always returns true.
	 */
	public boolean handleThrowable (Throwable t) {
		ErrorManager.showErrorDialog (t, false, true);

		return true;
	}
}
