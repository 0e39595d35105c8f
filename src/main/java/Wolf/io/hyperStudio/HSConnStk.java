/*
 * Reads a link-to-stack item and keeps the stack path from its data, turned into a file URL on
 * request. The item's data is the part of its declared size after the 32-byte header. A path with
 * extension "stk" is rebuilt ending in ".prt".
 */
package Wolf.io.hyperStudio;

import Wolf.io.FileNames;
import Wolf.utils.Session;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class HSConnStk implements HSItem {

    private File pathName;

    public HSConnStk(HSInputStream stream) throws IOException {

        long startMark = stream.getFilePointer();

        // read HSObject
        stream.readMacInt(); // type = 60, 0x3C
        stream.skip(10); // next, prev, id, parent
        int size = stream.readMacLong();
        stream.skip(16); // name & remark
        // Subtracts the 32 header bytes just read. For example, size 100 gives 68 data bytes; a
        // negative count or one running past EOF is rejected.
        int dataSize = size - (int) (stream.getFilePointer() - startMark);
        if (dataSize < 0 || dataSize > stream.getEOF() - stream.getFilePointer()) {
            throw new IOException("Invalid stack connection size: " + size);
        }

        byte[] data = new byte[dataSize];
        stream.readBytes(data);
        
        // The path is decoded from the data at offset 0 and may be null.
        pathName = stream.getFile(data, 0); // HSFile12 pathName
        
        // if it has the extension .stk, replace it with .prt
        if(pathName != null) {
        	String extension = FileNames.getExtension(pathName.toString());
        	if((extension != null) && extension.equals("stk")) {
        		pathName = new File(FileNames.stripTypeExtension(pathName.toString()) + ".prt");
        	}
        }
    }

    /**
     * Returns null after logging when the URL cannot be built, including when pathName is null,
     * since the resulting NullPointerException is caught here.
     */
    public URL getURL() {
 		try {
 			return new URL("file", null, pathName.toString());
 		} catch (Exception e) {
        	Session.logIgnoredException(e);
 			return null;
 		}
    }

}
