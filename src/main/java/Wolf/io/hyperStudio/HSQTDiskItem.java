/*
 * Reads a movie item record: a bounding rectangle, a flag word and trailing bytes describing a
 * file. getURL turns those bytes into a file: URL on first use.
 */
package Wolf.io.hyperStudio;

import Wolf.utils.Session;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.URL;

public class HSQTDiskItem implements HSItem {

    /**
     * Bit masks to test against the value from getFlags.
     */
    public static final int ERAESE_WHEN_DONE = 0x0008;
    public static final int PLAY_OVER_OBJECTS = 0x0010;
    public static final int SHOW_CONTROLLER = 0x0001;
    public static final int LOOP = 0x0020;
    public static final int SHOW_1ST_FRAME = 0x0004;

    private byte[] data;
    private int flags;
    private File pathName;
    private Rectangle rect;
    /**
     * Kept so getURL can resolve the path from the data after construction.
     */
    private HSInputStream stream;

    public HSQTDiskItem (HSInputStream stream) throws IOException {
	this.stream = stream;
	long startMark = stream.getFilePointer();
	stream.readMacInt();
	stream.skip(2);
	rect = stream.readRectangle();
	int size = stream.readMacLong();
	stream.skip(2);
	flags = stream.readMacInt();
	stream.skip(12);

	int dataSize = size - (int) (stream.getFilePointer() - startMark);
	if (dataSize < 0 || dataSize > stream.getEOF() - stream.getFilePointer())
	    throw new IOException("Invalid QuickTime item size: " + dataSize);
	data = new byte[dataSize];
	stream.readBytes(data);
    }

    public int getFlags () {
	return flags;
    }

    public Rectangle getRectangle () {
	return rect;
    }

    public URL getURL () {
	// The path is resolved once and cached. If building the URL fails, the failure is logged and
	// null is returned.
	if (pathName == null)
	    pathName = stream.getFile(data, 0);
	try {
	    return new URL(new StringBuffer("file:").append(pathName).toString());
	} catch (Exception ignore) {
	    Session.logIgnoredException(ignore);
	    return null;
	}
    }

}
