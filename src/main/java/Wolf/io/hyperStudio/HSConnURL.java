package Wolf.io.hyperStudio;

import java.io.IOException;

public class HSConnURL implements HSItem {

    private String url;
    
    public HSConnURL(HSInputStream stream) throws IOException {
        stream.readMacInt(); // type = 61, 0x3D
        stream.skip(10); // next, prev, id, parent

        int size = stream.readMacLong(); // blob size
        stream.skip(16); // name & remark

        // The 32 header bytes count toward size, so size - 32 bytes of text follow.
        size = size - 32; // - base "blob size"
        
        // read all the remaining bytes, keeping the URL characters
        // that come before the first null
        boolean endFound = false;
        long remaining = Math.max(0, stream.getEOF() - stream.getFilePointer());
        StringBuffer name = new StringBuffer((int) Math.min(Math.max(size, 0), remaining));
        // All size bytes are read, even after the null, so the stream ends at the item's end;
        // reading stops early at end of file. A negative size reads nothing.
        for (int c = 0; c < size; c++) {
            int b = stream.read();
            if (b < 0) {
                break;
            }
            char ch = (char) (b & 0xff);
            if (ch == 0) {
                endFound = true;
            }
            if (!endFound) {
                name.append(ch);
            }

        }

        url = name.toString();
    }

	public String getURL() {
		return url;
	}
}
