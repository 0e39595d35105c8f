package basic.language;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements Wolfram BASIC IO stream iteo file storage
 */
public class BASICIOStream implements BASICIOStreamInterface {
    /**
     * Holds the whole file in memory; the file on disk is rewritten only by close().
     */
    private static final int buffSize = 4096;
    private byte[] buffer;
    private int eof;
    private File file;
    private int mark;
    private boolean random;
    private int recordEnd;
    private int recordSize;

    /**
     * construct a BASICIOStream
     * 
     * @param file theo file
     * @param recordSize the size of random-access records (<=0 if sequential)
     * @throws IOException on IO errors
     */
    public BASICIOStream(File file, int recordSize)
            throws IOException {
        this.file = file;
        this.recordSize = recordSize;
        random = recordSize > 0;
        // recordEnd is the byte offset where the current record stops; reads and writes stop there
        // in random mode.
        recordEnd = recordSize;
        try {
            buffer = new byte[buffSize];
        } catch (OutOfMemoryError oe) {
            throw new IOException("Out of memory");
        }
        if (file.exists()) {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len = in.read(buffer);
            while (len >= 0) {
                out.write(buffer, 0, len);
                len = in.read(buffer);
            }
            in.close();
            out.close();
            buffer = out.toByteArray();
            eof = buffer.length;
        }
        else
            eof = 0;
        mark = 0;
    }

    /**
     * close theo stream
     */
    public void close() throws IOException {
        // Replaces the file with the first eof bytes of the buffer.
        if (file.exists())
            file.delete();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        out.write(buffer, 0, eof);
        out.close();
    }

    /**
     * insure enough space is available for i/o operations
     * 
     * @param space the number of required available bytes
     * @throws IOException on IO errors
     */
    private void insureSpace(int space)
            throws IOException {
        if (buffer.length - mark >= space)
            return;
        try {
            // Grows by at least buffSize: with length 4096, mark 4096 and space 1, the new length
            // is 8192. Only bytes before eof are copied.
            byte[] newBuffer = new byte[buffer.length
                    + Math.max(buffSize, space)];
            for (int i = 0; i < eof; i++)
                newBuffer[i] = buffer[i];
            buffer = newBuffer;
        } catch (OutOfMemoryError oe) {
            throw new IOException("Out of memory");
        }
    }

    public int loc() {
        if (random)
            return (recordEnd - 1) / recordSize;
        else
            return mark;
    }

    public int lof() {
        if (random)
            return eof / recordSize;
        else
            return eof;
    }

    public void mark(int m)
            throws IOException {
        if (random)
            m *= recordSize;
        if (m > eof) {
            // space is measured from the current mark
            insureSpace(m - mark + Math.max(1, recordSize));
            for (int i = eof; i < m; i++)
                buffer[i] = 0;
        }
        mark = m;
        eof = Math.max(mark, eof);
        recordEnd = mark + recordSize;
    }

    /**
     * advance to the next record (random-access only)
     * 
     * @throws IOException on IO error
     */
    public void nextRecord()
            throws IOException {
        // Pads the rest of the record with zeros. In sequential mode recordEnd is not beyond mark,
        // so only recordEnd is reset.
        if (mark < recordEnd) {
            insureSpace(recordEnd - mark);
            while (mark < recordEnd)
                buffer[mark++] = 0;
            eof = Math.max(eof, mark);
        }
        recordEnd = mark + recordSize;
    }

    public void print(String s)
            throws IOException {
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            write(ch >> 8);
            write(ch);
        }
    }
    
    public void println() throws IOException {
        write(0);
        write(10);
    }

    public int read() {
        if (random && mark == recordEnd)
            return -1;
        if (mark >= eof)
            return -1;
        else
            return buffer[mark++] & 0xff;
    }

    public int readCh() {
        int b1 = read();
        int b2 = read();
        // Big-endian: the high byte comes first. -1 is returned only when the second byte is
        // missing.
        if (b2 == -1)
            return -1;
        else
            return b1 << 8 | b2;
    }

    /**
     * write 8-bit byte to the stream
     * 
     * @param b the byte
     * @throws IOException on IO error
     */
    public void write(int b)
            throws IOException {
        // Writes past the end of a record are dropped without error.
        if (random && mark == recordEnd)
            return;
        insureSpace(1);
        buffer[mark++] = (byte) b;
        eof = Math.max(eof, mark);
    }

    /**
     * write 2-byte character to the stream
     * 
     * @param ch the character
     * @throws IOException on IO error
     */
    public void writeCh(int ch)
            throws IOException {
        write(ch >> 8);
        write(ch);
    }
}
