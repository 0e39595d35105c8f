/*
 * Reads the common blob header (four-character type, id, 32-byte name, flags, size and next
 * offset) and gives the base way of skipping over a blob. Subclasses call readHeader and then
 * parse their own data. The stream constructor reads the data and discards it, keeping only the
 * position logic. getType peeks at the type of the coming blob without moving the stream.
 */
package Wolf.io.hyperStudio;

import java.io.IOException;

public class HSBlob {

    protected String type;
    protected int id;
    protected String name;
    protected int flags;
    protected int size;
    /**
     * Offset from the end of the header to the following blob; the constructors use it to
     * reposition the stream.
     */
    protected int next;

    public HSBlob() {
    }

    public HSBlob(HSInputStream stream) throws IOException {
        readHeader(stream);
        long blob_data_start_pos = stream.getFilePointer();
        // Caps size to the bytes left in the file. For example, with EOF at 1000 and data starting
        // at 900, a size of 200 becomes 100.
        if (size > (stream.getEOF() - blob_data_start_pos)) {
            size = (int) (stream.getEOF() - blob_data_start_pos);
        }
        if (size > 0) {
            byte[] blob_data = new byte[size];
            stream.readBytes(blob_data);
            stream.getFilePointer();
            // A next offset past EOF is replaced by EOF - 1 rather than seeking beyond the file.
            if ((blob_data_start_pos + next) > stream.getEOF()) {
                stream.seek(stream.getEOF() - 1);
            } else {
                stream.seek(blob_data_start_pos + next);
            }
        } else {
            stream.seek(blob_data_start_pos + next);
        }
    }

    public int getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads four bytes as characters and seeks back, so the stream is left where it was.
     */
    public static String getType(HSInputStream stream) throws IOException {
        long mark = stream.getFilePointer();
        String type = ((char) stream.read()) + ""
                + ((char) stream.read()) + ""
                + ((char) stream.read()) + ""
                + ((char) stream.read());
        stream.seek(mark);
        return type;
    }

    /**
     * The four type bytes are each cast straight to a char, one character per byte.
     */
    protected void readHeader(HSInputStream stream) throws IOException {
        type = ((char) stream.read()) + ""
                + ((char) stream.read()) + ""
                + ((char) stream.read()) + ""
                + ((char) stream.read());
        id = stream.readMacInt();
        stream.skip(2); // unknown
        name = stream.readPString(32);
        flags = stream.readMacLong();
        size = stream.readMacLong();
        next = stream.readMacLong();
        stream.skip(16);
    }

    /**
     * Formats as the type followed by the id in parentheses.
     */
    public String toString() {
        return type + "(" + id + ")";
    }
}
