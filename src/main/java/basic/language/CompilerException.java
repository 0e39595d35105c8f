/*
 * Holds a compile error message together with the source ranges where errors occurred, and picks
 * the stored range that best matches a given offset.
 */
package basic.language;

import java.util.Vector;

public class CompilerException extends BASICException {
	private static final long serialVersionUID = 42L;
	private String message;
	private Vector errorLocations = new Vector();

	CompilerException(Object referenceObject) {
		super(referenceObject);
	}

	public void addErrorLocation(ErrorLocation location) {
		errorLocations.addElement(location);
	}
	/**
	 * Returns the first range that contains offset. Failing that, it returns a later-starting
	 * range that begins before offset, or else the first stored range. It returns null when there
	 * are no ranges.
	 */
	public ErrorLocation getErrorLocation(int offset) {
		if (errorLocations.size() == 0)
			return null;
		ErrorLocation next, best = (ErrorLocation)errorLocations.elementAt(0);
		if (best.startErrorOffset <= offset && best.endErrorOffset >= offset)
			return best;
		for (int i=1; i<errorLocations.size(); i++) {
			next = (ErrorLocation)errorLocations.elementAt(i);
			if (next.startErrorOffset <= offset && next.endErrorOffset >= offset)
				return next;
			if (best.startErrorOffset < next.startErrorOffset && next.startErrorOffset < offset)
				best = next;
		}
		return best;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Gives the message set by setMessage, which is null until it is set.
	 */
	public String toString() {
		return message;
	}
}
