/*
 * Passes every byte through to another stream, except that a 'P' written as the very first byte
 * goes out as 'O'; XMLZipInputStream turns a leading 'O' back into 'P' on reading.
 */
package Wolf.io;

import java.io.IOException;
import java.io.OutputStream;

public class XMLZipOutputStream extends OutputStream {
    int written=0;
    OutputStream out;
    boolean changeOutput=true;
    
    public XMLZipOutputStream(OutputStream out) {
        this.out=out;
    }
    
    public void close() throws IOException { out.close(); }
    public void flush() throws IOException { out.flush(); }
    public void write(byte[] b, int off, int len) throws IOException {
        // The written count limits the swap to offset zero, and the swap edits the caller's array
        // in place; changeOutput starts true.
        if (changeOutput && written==0 && b[off]=='P')b[off]='O';
        out.write(b,off,len); 
        written+=len;
    }
    public void write(byte[] b) throws IOException {
        if (changeOutput && written==0 && b.length>=1 && b[0]=='P')b[0]='O';
        out.write(b);
        written+=b.length;
    }
    public void write(int i) throws IOException {
        if (changeOutput && written==0 && i=='P') {
            out.write('O')  ;
            written++;
        } else {
            out.write(i);
            written++;
        }
    }
}
