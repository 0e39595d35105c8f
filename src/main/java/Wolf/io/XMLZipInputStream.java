package Wolf.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reverses XMLZipOutputStream: a leading 'O' byte is returned as 'P', so ZipInputStream sees the
 * normal "PK" signature. The read counter makes sure only the very first byte of the stream is
 * changed.
 */
public class XMLZipInputStream extends InputStream {
    int read=0;
    int lastMarkedRead=0;
    InputStream in;

    public XMLZipInputStream(InputStream in) {
        this.in=in;
    }

    public int available() throws IOException { return in.available(); }
    public void close() throws IOException { in.close(); }
    /**
     * Saves the count so that reset can bring it back. After a reset to the start, the first byte
     * gets swapped again.
     */
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        lastMarkedRead=read;
    }
    public boolean markSupported() { return in.markSupported(); }
    public int read() throws IOException { 
        if (read==0) { // Check first read for O for Zip
            int i=in.read(); if (i!=-1) read++;
            if (i==(int)'O')
                return (int)'P';
            else {
                return i;
            }
        }
        int i=in.read(); if (i!=-1) read++;
        return i; 
    }
    
    public int read(byte[] b, int off, int len) throws IOException { 
        int thisRead=read;
        int i=in.read(b,off,len); if (i!=-1) read+=i;
        if (thisRead==0 && i>=1) { // Check first read for O for Zip
            // 'O' + 1 is 'P'.
            if (b[off]==(byte)'O') b[off]++; // Swap O for P for Zip
        }
        return i;
    }
    
    public int read(byte[] b) throws IOException { 
        int thisRead=read;
        int i=in.read(b); if (i!=-1) read+=i;
        if (thisRead==0 && i>=1) { // Check first read for O for Zip
            if (b[0]==(byte)'O') b[0]++;  // Swap O for P for Zip
        }
        return i;
    }
    public synchronized void reset() throws IOException { 
        if (markSupported()) read=lastMarkedRead;
        in.reset(); 
    }
    public long skip(long n) throws IOException { 
        long l=in.skip(n);
        // Skipped bytes count too, so skipping the first byte turns the swap off.
        read+=l; 
        return l;
    }
    
}
