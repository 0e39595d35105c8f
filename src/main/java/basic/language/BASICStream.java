/*
 * Wraps one BASIC file channel. At construction it picks a PrintStream for sequential output or
 * append, a BufferedReader for sequential input, or a BASICIOStreamInterface for random and binary
 * access, and it routes each read, write and PRINT call to the stream that is open. The mark field
 * counts bytes written or read, so loc, lof and eof can answer without asking the file. The column
 * field counts printed characters on the current line for tabbing and line breaks. Sequential
 * streams use one ISO-8859-1 byte per character, while random streams store characters as two
 * bytes.
 */
package basic.language;

import basic.language.statements.OPEN;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

// ioKind: 1 = output, 2 = input, 3 = append, 4 and 5 = random access
public class BASICStream {

	private Environment environment;
	private File file;
	private BufferedReader inputStream;
	private PrintStream printStream;
	private BASICIOStreamInterface ioStream;
	private int ioKind;
	/**
	 * Position counter in bytes: bytes written for output or bytes consumed for input. Append
	 * channels start at the existing file length.
	 */
	private int mark;
	/**
	 * Cached length of an input file, measured on the first lof call; -1 means it has not been
	 * measured yet.
	 */
	private int eof = -1;
	/**
	 * Characters printed since the last println, used by printToTab, tabCount and printlnNewln.
	 */
	private int column;

	/**
	 * ioKind picks the underlying stream: OUTPUT and APPEND write, INPUT reads, and any other
	 * value opens a random-access BASICIOStream with the given buffer length.
	 */
	public BASICStream(Environment environment, File file, int ioKind, int channelNumber, int bufferLength) throws RuntimeException {
		this.ioKind = ioKind;
		this.file = file;
		this.environment = environment;
		try {
			if (ioKind == OPEN.APPEND || ioKind == OPEN.OUTPUT) {
				OutputStream out = null;
				if (ioKind == OPEN.OUTPUT) {
					// OUTPUT truncates by deleting any existing file before opening a fresh
					// stream.
					if (file.exists())
						file.delete();
					out = new FileOutputStream(file);
					mark = 0;
				} else {
					// For append, the file is first read through to count its characters so mark
					// starts at the existing length; a 120-byte file gives mark 120. It is then
					// reopened in append mode.
					InputStream in = new FileInputStream(file);
					inputStream = new BufferedReader(new InputStreamReader(in,"ISO-8859-1"));
					mark = eof(inputStream);
					inputStream.close();
					out = new FileOutputStream(file.toString(), true);
				}
				BufferedOutputStream buffered = null;
				// A bufferLength below 1 falls back to BufferedOutputStream's default buffer size.
				if (bufferLength < 1)
					buffered = new BufferedOutputStream(out);
				else
					buffered = new BufferedOutputStream(out, bufferLength);
				printStream = new PrintStream(buffered);
			}
			else if (ioKind == OPEN.INPUT) {
				InputStream in = new FileInputStream(file);
				inputStream = new BufferedReader(new InputStreamReader(in,"ISO-8859-1"));
				mark = 0;
			}
			else /* allow random open of all other files */ {
				ioStream = new BASICIOStream(file, bufferLength);
			}
		} catch (IOException io) {
			// Any I/O failure while opening is reported as cantOpen with the file name.
			throw new RuntimeException(environment.getReferenceObject(), environment.getStart(), environment.getEnd(), RuntimeException.cantOpen, file.toString());
		}
	}

	/**
	 * Uses an already open PrintStream, such as console output, as an OUTPUT channel.
	 */
	public BASICStream(Environment environment, PrintStream stdout) {
		ioKind = OPEN.OUTPUT;
		this.environment = environment;
		this.printStream = stdout;
		mark = 0;
	}

	/**
	 * Uses an already open random-access stream as a BINARY channel.
	 */
	public BASICStream(Environment environment, BASICIOStreamInterface stdout) {
		ioKind = OPEN.BINARY;
		this.environment = environment;
		this.ioStream = stdout;
		mark = 0;
	}

	/**
	 * Each stream is closed once and cleared, so a second close does nothing; failures become
	 * errorClosing.
	 */
	public void close() throws RuntimeException {
		try {
			if (printStream != null) {
				printStream.close();
				printStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (ioStream != null) {
				ioStream.close();
				ioStream = null;
			}
		} catch (IOException io) {
			throw new RuntimeException(environment.getReferenceObject(), environment.getStart(), environment.getEnd(), RuntimeException.errorClosing, file.toString());
		}
	}
	/**
	 * Returns BASIC's true value -1 once loc reaches lof, else 0; after reading 10 bytes of a
	 * 10-byte file, loc 10 equals lof 10, giving -1.
	 */
	public int eof() throws IOException {
		if (loc() < lof())
			return 0;
		return -1;
	}

	/**
	 * Counts the characters left by reading the inputStream field to its end, which leaves that
	 * stream exhausted; callers close or reopen it afterwards.
	 */
	public int eof(BufferedReader stream) throws IOException {
		int length = 0;
		int b = inputStream.read();
		while (b != -1)
		{
			length ++;
			b = inputStream.read();
		}
		return length;
	}

	/**
	 * For random and binary channels, a positive position seeks to position-1, so positions are
	 * one-based, and nextRecord follows the read; sequential input reads one character and
	 * advances mark.
	 */
	public int getByte(int position) throws IOException {
		int value = 0x0;
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			if (position > 0)
				ioStream.mark(position-1);
			value = ioStream.read();
			ioStream.nextRecord();
		}
		else {
			value = inputStream.read(); // Byte
			mark ++;
		}
		return value;
	}

	public int getColumn() {
		return column;
	}

	public double getDouble(int position) throws IOException {
		return Double.longBitsToDouble(getLong(position));
	}

	public String getFileName() {
		return file.toString();
	}

	public float getFloat(int position) throws IOException {
		return Float.intBitsToFloat(getInt(position));
	}

	public BufferedReader getInputStream() {
		return inputStream;
	}

	public int getInt(int position) throws IOException {
		int value = 0;
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			if (position > 0)
				ioStream.mark(position-1);
			// Bytes are combined big-endian, so the first byte read becomes the top eight bits;
			// 0x00, 0x00, 0x01, 0x02 gives 258.
			value = ioStream.read()<<24|ioStream.read()<<16 |ioStream.read()<<8|ioStream.read(); // 4 Bytes
			ioStream.nextRecord();
		}
		else {
			value = inputStream.read()<<24|inputStream.read()<<16 |inputStream.read()<<8|inputStream.read(); // 4 Bytes
			mark += 4;
		}
		return value;
	}

	public int getIOKind() {
		return ioKind;
	}

	public BASICIOStreamInterface getIOStream() {
		return ioStream;
	}

	public long getLong(int position) throws IOException {
		long value = 0;
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			if (position > 0)
				ioStream.mark(position-1);
			// The first four bytes are cast to long before shifting so that shifts of 32 bits or
			// more keep their bits in the 64-bit result.
			value = (long)ioStream.read()<<56|(long)ioStream.read()<<48|(long)ioStream.read()<<40|(long)ioStream.read()<<32|(long)ioStream.read()<<24|ioStream.read()<<16|ioStream.read()<<8|ioStream.read(); // 8 Bytes
			ioStream.nextRecord();
		}
		else {
			value = (long)inputStream.read()<<56|(long)inputStream.read()<<48|(long)inputStream.read()<<40|(long)inputStream.read()<<32|(long)inputStream.read()<<24|inputStream.read()<<16|inputStream.read()<<8|inputStream.read(); // 8 Bytes
			mark += 8;
		}
		return value;
	}

	public PrintStream getPrintStream() {
		return printStream;
	}

	public String getString(int position) throws IOException {
		String str = "";
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			if (position > 0)
				ioStream.mark(position-1);
			// Each random-access call reads a single two-byte character, high byte first, so the
			// result is always one character long.
			int ch = ioStream.read()<<8|ioStream.read(); // 2 Bytes
			str = str + (char)ch;
			ioStream.nextRecord();
		}
		else {
			str = str + (char)inputStream.read();
			mark ++;
		}
		return str;
	}

	public String lineInput() throws IOException {
		String value = "";
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			// Collects characters until a newline, end of stream (-1) or a zero character; the
			// terminator is not added to the value.
			for (int ch = ioStream.readCh(); ch != '\n' && ch != -1 && ch != 0; ch = ioStream.readCh())
				value = value + (char)ch;
			ioStream.nextRecord();
		}
		else {
			value = inputStream.readLine();
			if (value == null)
				throw new EOFException(file.toString());
			// A line "HELLO" advances mark by 6.
			mark += 1 + value.length(); // 1 extra for '\n'
		}
		return value;
	}

	/**
	 * When neither sequential stream is open, the random stream reports its own position;
	 * otherwise the counted mark is used.
	 */
	public int loc() {
		if (printStream == null && inputStream == null)
			return ioStream.loc();
		return mark;
	}

	/**
	 * For output, the length is the bytes written so far. For input, the first call counts the
	 * characters left, adds mark, then reopens the file and skips mark characters to restore the
	 * read position; mark 4 with 6 characters left caches 10.
	 */
	public int lof() throws IOException {
		if (printStream != null)
			return mark;
		if (ioStream != null)
			return ioStream.lof();
		if (eof == -1) {
			eof = mark + eof(inputStream);
			inputStream.close();
			InputStream in = new FileInputStream(file);
			inputStream = new BufferedReader(new InputStreamReader(in,"ISO-8859-1"));
			for (int i=0; i<mark; i++)
				inputStream.read();
		}
		return eof;
	}

	public void print(String s) throws IOException {
		// Sequential output writes each character as its low byte and counts one byte per
		// character; random channels use writeCh and count two bytes per character.
		if (ioKind == OPEN.OUTPUT || ioKind == OPEN.APPEND) {
			for (int i=0; i<s.length(); i++) {
				int ch = (int)s.charAt(i);
				printStream.write(ch);
			}
			mark += s.length();
		}
		else {
			for (int i=0; i<s.length(); i++) {
				int ch = (int)s.charAt(i);
				ioStream.writeCh(ch);
			}
			mark += 2*s.length();
		}
		column += s.length();
	}

	public void println() throws IOException {
		if (ioKind == OPEN.OUTPUT || ioKind == OPEN.APPEND) {
			printStream.println();
			mark ++;
		}
		else {
			ioStream.writeCh(10);
			mark += 2;
		}
		// Resetting column makes the next print start a fresh line count for tabbing.
		column = 0;
	}

	/**
	 * A line break is added first only when the current line already holds text, so s always
	 * starts at column 0.
	 */
	public void printlnNewln(String s) throws IOException {
		if (column != 0)
			println();
		print(s);
		println();
	}

	/**
	 * At least one space is always printed before padding to the next multiple of 16; column 5
	 * goes to 16, and column 16 goes to 32.
	 */
	public void printToTab() throws IOException {
		print(" ");
		while (column%16 != 0)
			print(" ");
	}

	public void put(int position, byte value) throws IOException {
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			if (position > 0)
				ioStream.mark(position-1);
			ioStream.write(value); // Byte
			ioStream.nextRecord();
		}
		else
			printStream.write(value); // Byte
		mark ++;
	}

	public void put(int position, double value) throws IOException {
		put(position, Double.doubleToLongBits(value));
	}

	public void put(int position, float value) throws IOException {
		put(position, Float.floatToIntBits(value));
	}

	public void put(int position, int value) throws IOException {
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			if (position > 0)
				ioStream.mark(position-1);
			ioStream.write(value>>24);
			ioStream.write(value>>16);
			ioStream.write(value>>8);
			ioStream.write(value); // 4 Bytes
			ioStream.nextRecord();
		}
		else {
			// PrintStream.write(int) keeps only the low eight bits, so these shifts emit the bytes
			// high to low; 258 writes 0, 0, 1, 2.
			printStream.write(value>>24);
			printStream.write(value>>16);
			printStream.write(value>>8);
			printStream.write(value); // 4 Bytes
		}
		mark += 4;
	}

	public void put(int position, long value) throws IOException {
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			if (position > 0)
				ioStream.mark(position-1);
			ioStream.write((int)(value>>56));
			ioStream.write((int)(value>>48));
			ioStream.write((int)(value>>40));
			ioStream.write((int)(value>>32));
			ioStream.write((int)(value>>24));
			ioStream.write((int)(value>>16));
			ioStream.write((int)(value>>8));
			ioStream.write((int)value); // 8 Bytes
			ioStream.nextRecord();
		}
		else {
			printStream.write((int)(value>>56));
			printStream.write((int)(value>>48));
			printStream.write((int)(value>>40));
			printStream.write((int)(value>>32));
			printStream.write((int)(value>>24));
			printStream.write((int)(value>>16));
			printStream.write((int)(value>>8));
			printStream.write((int)(value)); // 8 Bytes
		}
		mark += 8;
	}

	/**
	 * Random channels store two bytes per character and sequential ones a single byte, and mark
	 * grows to match.
	 */
	public void put(int position, String value) throws IOException {
		if (ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) {
			if (position > 0)
				ioStream.mark(position-1);
			for (int i=0; i<value.length(); i++) {
				int ch = (int)value.charAt(i); // 2 Bytes
				ioStream.writeCh(ch);
				mark += 2;
			}
			ioStream.nextRecord();
		}
		else {
			for (int i=0; i<value.length(); i++) {
				int ch = (int)value.charAt(i); // 1 Byte
				printStream.write(ch);
				mark ++;
			}
		}
	}

	/**
	 * Only random and binary channels with a positive position move, to position-1; for any other
	 * channel this does nothing.
	 */
	public void seek(int position) throws IOException {
		if ((ioKind == OPEN.BINARY || ioKind == OPEN.RANDOM) && position > 0) {
			ioStream.mark(position-1);
		}
	}

	public void setColumn(int c) {
		column = c;
	}

	/**
	 * Spaces needed to reach a one-based target column, never fewer than one; at column 3 a target
	 * of 10 gives 10-3-1 = 6.
	 */
	public int tabCount(int column) {
		return Math.max(1, column - this.column - 1);
	}

}
