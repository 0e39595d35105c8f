/*
 * Clipboard payload carrying the same selection as plain text and as a StyledScrap, filled by two
 * independent setters. Readers asking for the styled flavor get the StyledScrap object itself, and
 * text flavors get the string or its UTF-16 bytes. A value never set comes back as null.
 */
package Wolf.scraps;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class StyledSelection implements Transferable, ClipboardOwner, Serializable {
	// Constants
	private static final long serialVersionUID = 42L;

	// Instance variables
	private String stringScrap;
	private StyledScrap styledScrap;

	// Transferable methods
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException {
		if (flavor.equals(DataFlavor.stringFlavor))
			return stringScrap;

		if (flavor.equals(DataFlavor.plainTextFlavor))
			return stringScrap == null ? null
					: new ByteArrayInputStream(stringScrap.getBytes(StandardCharsets.UTF_16));

		if (flavor.equals(StyledScrap.styledFlavor))
			return styledScrap;

		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		// Listed richest first, as Transferable callers expect flavors ordered by preference.
		DataFlavor[] flavors = {StyledScrap.styledFlavor, DataFlavor.stringFlavor,
				DataFlavor.plainTextFlavor};
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(DataFlavor.stringFlavor))
			return true;

		if (flavor.equals(DataFlavor.plainTextFlavor))
			return true;

		if (flavor.equals(StyledScrap.styledFlavor))
			return true;

		return false;
	}

	/**
	 * Nothing is held that needs releasing on losing ownership.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	public void setStringData(String str) {
		stringScrap = str;
	}

	public void setStyledScrapData(StyledScrap scrap) {
		styledScrap = scrap;
	}
}
