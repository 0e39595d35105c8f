/*
 * Clipboard data flavor for styled text scraps whose representation class is this class itself,
 * loaded by name once and cached in a static field.
 */
package Wolf.scraps;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;

public class StyledDataFlavor extends DataFlavor implements Serializable {
	// Constants
	private static final long serialVersionUID = 42L;

	// Cached class object
	static Class styledClass;

	// Constructor
	public StyledDataFlavor() throws ClassNotFoundException {
		super(loadStyledClass(), "MediaBlender styled text scrap");
	}

	// Class methods
	private static Class loadStyledClass() throws ClassNotFoundException {
		Class c = styledClass;
		if (c != null)
			return c;

		try {
			c = Class.forName("Wolf.scraps.StyledDataFlavor");
		} catch (ClassNotFoundException e) {
			// Converted to an error, so the declared ClassNotFoundException is never thrown from
			// here.
			throw new NoClassDefFoundError(e.getMessage());
		}
		styledClass = c;
		return c;
	}
}
