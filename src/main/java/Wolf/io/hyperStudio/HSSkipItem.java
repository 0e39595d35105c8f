/*
 * Consumes an item that has no decoder, reading its remaining bytes and discarding them so the
 * stream lands on the next item; with debug enabled it prints the item's type.
 */
package Wolf.io.hyperStudio;

import Wolf.WolfBase;

import java.io.IOException;

public class HSSkipItem implements HSItem {
    public HSSkipItem(HSInputStream stream) throws IOException {
        long startMark = stream.getFilePointer();
        int type = stream.readMacInt();
        stream.skip(10);
        int size = stream.readMacLong();
        int dataSize = size - (int)(stream.getFilePointer() - startMark);
        // A size smaller than the header already read is reported as an error rather than causing
        // a negative-length array.
        if (dataSize < 0) {
            throw new IOException("Invalid item size " + size);
        }
        // The bytes are read only to advance the stream; the array is dropped afterwards.
        byte data[] = new byte[dataSize];
        stream.readBytes(data);
        if (WolfBase.getDebug()) {
            System.out.println("HSSkipItem: " +
                "skipping item whose type is " + type);
        }
    }
}
