/*
 * Writes strings as one byte per char, keeping only the low eight bits, and ends writeln lines
 * with CR LF.
 */
package Wolf.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ASCIIOutputStream extends BufferedOutputStream {
	public ASCIIOutputStream(OutputStream s) { super(s); }

	public void write(String s) throws IOException {
		for(int i = 0; i < s.length(); i++) {
			write((byte)s.charAt(i));
		} //for
	} //write()
	
	public void writeln(String s) throws IOException { 
		// A null string still writes the line ending.
		if (s != null) write(s); 
		write(0x0D); write(0x0A); 
	} //writeln()
} //class ASCIIOutputStream
