/*
 * Checked exception raised when a checksum-wrapped scrap frame fails verification against its
 * stored sum.
 */
package Wolf.scraps;

public class ChecksumException extends Exception {
	// Constants
	private static final long serialVersionUID = 42L;

	public ChecksumException(String message) {
		super(message);
	}
}
