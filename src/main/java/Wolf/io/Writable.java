/*
 * Lets project objects be read from an InputFrame and ZipInput, saved through a
 * RandomAccessOutputStream and ZipOutput, and exported as HTML body and header through ExportHTML.
 */
package Wolf.io;

import Wolf.utils.MyException;

import java.io.File;
import java.io.IOException;

/**
 *
 * Used to load and save Wolf project objects.
 */
public interface Writable {
    public void readObject(InputFrame frame, ZipInput zipInput) throws IOException,MyException;
    public void writeObject(RandomAccessOutputStream raos, ZipOutput zipOutput, File file, boolean b,boolean c) throws IOException,MyException;
    public void exportHTML(ExportHTML exportHTML) throws IOException,MyException;
    public void exportHTMLHeader(ExportHTML exportHTML) throws IOException,MyException;
}
