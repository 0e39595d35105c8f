package Wolf.io.ftp;

import java.io.IOException;

/**
 * Generic class for throwing ftp exceptions
 */
public class FTPException extends IOException {

	private static final long serialVersionUID = 42L;

	/**
	 * Constructor
	 * 
	 * @param msg Message
	 */
	public FTPException(String msg) {
		super(msg);
	}
}
