package com.t4l;

/**
 * Thrown when the user stops an operation, for example with the cancel button of a
 * progress dialog.  ErrorManager never reports it.
 */
public class UserCancelledException extends RuntimeException {

	public UserCancelledException() {
		super("The operation was cancelled.");
	}
}
