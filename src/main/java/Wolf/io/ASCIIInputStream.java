/*
 * Reads text lines byte by byte from a buffered stream, with CR, LF and end of stream all ending a
 * line.
 */
package Wolf.io;

import Wolf.utils.Session;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ASCIIInputStream extends BufferedInputStream {
	public ASCIIInputStream(InputStream s) { super(s); }

	public boolean eol(int ch) { 
		if (ch == -1 || ch == 0x0D || ch == 0x0A) return true; 
		return false;
	} //eol()
	
	public String getLine() { 
		int ch; 
		
		// Skip any blank lines
		try {
			// A CR LF pair leaves the LF unread, so the next call skips it here along with any
			// empty lines.
			for(ch = read(); eol(ch) && ch != -1; ch = read()) ;
		} catch (Exception ex1) {
			return null;
		} //try
	
		if (ch == -1) return null;
		StringBuffer line = new StringBuffer(); 

		try {
			while(!eol(ch)) {
				line.append((char)ch);
				ch = read();
			} 
		} catch (Exception ex1) {
			Session.logIgnoredException(ex1);
		} //try

		return line.toString(); 
	} //getLine()
} //class ASCIIInputStream
