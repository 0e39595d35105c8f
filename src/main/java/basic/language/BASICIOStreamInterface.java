package basic.language;

import java.io.IOException;

/**
 * Contract for BASIC streams. Characters travel as two bytes, high byte first; read returns -1 at
 * end of data, and mark takes record numbers on random-access streams.
 */
public interface BASICIOStreamInterface {
    /**
     * close the IO stream
     * 
     * @throws IOException on IO errors
     */
    public void close() throws IOException;

    /**
     * get the current location in input/output.
     * 
     * @return the location
     */
    public int loc();

    /**
     * get the length of the stream
     * 
     * @return the length
     */
    public int lof();

    /**
     * move the mark to the numbered byte location (or record number for random-access files)
     * 
     * @param m the index (or record number) for thee mark
     * @throws IOException on I/O error
     */
    public void mark(int m)
            throws IOException;

    /**
     * advance to the next record (random-access only); otherwise, do nothing
     * 
     * @throws IOException on IO error
     */
    public void nextRecord()
            throws IOException;

    /**
     * print string to the stream
     * 
     * @param s the string
     * @throws IOException on IO errors
     */
    public void print(String s)
            throws IOException;

    /**
     * print line feed to the stream
     * 
     * @throws IOException on IO errors
     */
    public void println() throws IOException;

    /**
     * read a byte from the input stream
     * 
     * @return the byte (or -1 on eof)
     */
    public int read();

    /**
     * read a character (two bytes) from the input stream
     * 
     * @return the character (or -1 on eof)
     */
    public int readCh();

    /**
     * write 8-bit byte to the stream
     * 
     * @param b the byte
     * @throws IOException on IO error
     */
    public void write(int b) throws IOException;

    /**
     * write 2-byte character to the stream
     * 
     * @param ch the character
     * @throws IOException on IO error
     */
    public void writeCh(int ch) throws IOException;

}
