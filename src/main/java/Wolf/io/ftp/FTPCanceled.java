/*
 * Checked exception with no message; FTPFile.createNewFile catches it and returns false.
 */
package Wolf.io.ftp;

public class FTPCanceled extends Exception {

	private static final long serialVersionUID = 42L;
}
