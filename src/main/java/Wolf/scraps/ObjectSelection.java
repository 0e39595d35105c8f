/*
 * Clipboard payload holding one string that may carry a list of file paths, encoded as scrap
 * frames appended after the text. setStringData writes a "fils" frame holding one "file" frame per
 * path onto the end of the text. getFiles parses such a string back by locating the "fils" frame
 * from the start of the buffer and reading its "file" children in turn. The combined string is
 * offered as a Java string or as a UTF-16 byte stream.
 */
package Wolf.scraps;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class ObjectSelection implements Transferable, ClipboardOwner, 
		Serializable {
	// Constants
	private static final long serialVersionUID = 42L;
	private static final String filesKey = "fils";
	private static final String fileKey = "file";

	// Instance variables
	private String stringScrap;

	// Miscellaneous member functions
	static public Vector getFiles(String scrap) {
		Vector files = new Vector();
		try {
			ScrapInputFrame filesFrame = new ScrapInputFrame(
						new StringBuffer(scrap), 0);
			// Walks top-level frames from offset zero of the buffer, hopping by each frame's
			// stored length; null means no "fils" frame was met, which gives an empty list.
			filesFrame = filesFrame.findMasterFrame(filesKey);

			if (filesFrame == null)
				return files;

			boolean done = false;
			int index = 0;
			// Each pass rescans from the start of the "fils" data and skips index earlier "file"
			// frames, so paths come back in the order written; the first missing index ends the
			// loop.
			while (!done) {
				ScrapInputFrame fileFrame = 
						filesFrame.findFrame(fileKey, index++);
				if (fileFrame == null)
					done = true;
				else
					files.addElement(fileFrame.readString());
			}
			return files;
		} catch (ChecksumException e) {
			return files;
		}
	}

	// ClipboardOwner methods
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	// Transferable methods
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException {
		if (flavor.equals(DataFlavor.stringFlavor))
			return stringScrap;

		// Encoded with the UTF-16 charset, which writes a byte-order mark before big-endian code
		// units.
		if (flavor.equals(DataFlavor.plainTextFlavor))
			return new ByteArrayInputStream(
					stringScrap.getBytes(StandardCharsets.UTF_16));

		throw new UnsupportedFlavorException(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] flavors = {
				DataFlavor.stringFlavor,
				DataFlavor.plainTextFlavor
			};
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(DataFlavor.stringFlavor))
			return true;

		if (flavor.equals(DataFlavor.plainTextFlavor))
			return true;

		return false;
	}

	public void setImageData(Image scrap) {
		scrap.flush();
	}

	public void setStringData(String scrap, Vector files) {
		stringScrap = scrap;
		// With no paths the text is stored unchanged and carries no frames.
		if (files.size() > 0) {
			StringBuffer bufferedScrap = new StringBuffer(scrap);
			ScrapOutputFrame workFrame = 
					new ScrapOutputFrame(bufferedScrap, filesKey);
			// Each "file" frame is closed before the next opens so its length is patched in; the
			// outer "fils" frame is closed last so its length covers all of them.
			for (int i = 0; i < files.size(); i++) {
				String file = (String) files.elementAt(i);
				ScrapOutputFrame fileFrame = 
						new ScrapOutputFrame(bufferedScrap, fileKey);
				fileFrame.writeString(file);
				fileFrame.close();
			}
			workFrame.close();
			stringScrap = bufferedScrap.toString();
		}
	}
}
