/*
 * Reads a sound item that refers to a file on disk, keeping the reference bytes raw and resolving
 * them to a `file:` URL on first request. The stream is kept so that `getFile` can turn those
 * bytes into a path later.
 */
package Wolf.io.hyperStudio;

import Wolf.utils.Session;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class HSSoundDiskItem implements HSItem {
    private HSInputStream stream;
    private byte[] data;
    private File pathName;
    public HSSoundDiskItem(HSInputStream stream) throws IOException {
        this.stream = stream;
        long startMark = stream.getFilePointer();
        stream.readMacInt();
        stream.skip(10);
        int size = stream.readMacLong();
        stream.skip(2);
        stream.readMacInt();
        stream.skip(12);
        // Everything after the fixed fields is the file reference; a size smaller than the fields
        // already read is rejected.
        int dataSize = size - (int)(stream.getFilePointer() - startMark);
        if (dataSize < 0) {
            throw new IOException("Invalid item size " + size);
        }
        data = new byte[dataSize];
        stream.readBytes(data);
    }
    public URL getURL() {
        // The path is resolved once and cached for later calls.
        if (pathName == null) {
            pathName = stream.getFile(data, 0);
        }
        try {
            return new URL("file:" + pathName);
        }
        catch (Exception ignore) {
            Session.logIgnoredException(ignore);
        }
        return null;
    }
}
