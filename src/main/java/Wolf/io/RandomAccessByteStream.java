package Wolf.io;

import Wolf.WolfBase;
import Wolf.io.ftp.FTPFile;
import Wolf.utils.MyException;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.net.URL;

/**
 * A byte array that can be read and written like a RandomAccessFile. The constructors that take a
 * source read all of it into memory; the empty constructor starts a buffer that frames can be
 * written into (through RandomAccessOutputStream) and then stored, for example in a zip entry.
 * Writing past the end makes the array grow; getEOF() is the length of the data.
 */
public class RandomAccessByteStream extends InputStream implements DataInput, DataOutput {
	private static final int defaultSize = 32 * 1024;

	private byte[] buffer;
	private int count;
	private int pos;
	private int mark;

	/**
	 * Creates an empty stream for writing.
	 */
	public RandomAccessByteStream() {
		buffer = new byte[defaultSize];
	}

	/**
	 * Reads the rest of the input stream. The stream is not closed.
	 */
	public RandomAccessByteStream(InputStream in) throws MyException {
		this(in, defaultSize);
	}

	/**
	 * Reads the rest of the input stream, in blocks of the size given. The stream is not closed.
	 */
	public RandomAccessByteStream(InputStream in, int blockSize) throws MyException {
		buffer = new byte[Math.max(blockSize, 16)];
		try {
			readAll(in, blockSize);
		} catch (IOException ex) {
			throw new MyException(ex, MyException.cantReadFrom, "");
		}
	}

	/**
	 * Reads the whole resource the URL names.
	 */
	public RandomAccessByteStream(URL url) throws IOException {
		this(url, defaultSize);
	}

	/**
	 * Reads the whole resource the URL names, in blocks of the size given.
	 */
	public RandomAccessByteStream(URL url, int blockSize) throws IOException {
		buffer = new byte[Math.max(blockSize, 16)];
		InputStream in = url.openStream();
		try {
			readAll(in, blockSize);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the whole FTP file, through the cache.
	 */
	public RandomAccessByteStream(FTPFile file) throws MyException {
		this(file, defaultSize);
	}

	/**
	 * Reads the whole FTP file through the cache, in blocks of the size given.
	 */
	public RandomAccessByteStream(FTPFile file, int blockSize) throws MyException {
		buffer = new byte[Math.max(blockSize, 16)];
		try {
			InputStream in = WolfBase.getCache().getInputStream(file);
			try {
				readAll(in, blockSize);
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			throw new MyException(ex, MyException.cantReadFrom, file.toString());
		}
	}

	private void readAll(InputStream in, int blockSize) throws IOException {
		if (blockSize < 1)
			blockSize = defaultSize;
		int length;
		do {
			ensureCapacity(count + blockSize);
			length = in.read(buffer, count, blockSize);
			if (length > 0)
				count += length;
		} while (length >= 0);
	}

	private void ensureCapacity(int size) {
		if (size > buffer.length) {
			byte[] newBuffer = new byte[Math.max(size, buffer.length * 2)];
			System.arraycopy(buffer, 0, newBuffer, 0, count);
			buffer = newBuffer;
		}
	}

	/**
	 * Gets the data, exactly getEOF() bytes long.
	 */
	public byte[] getByteArray() {
		if (buffer.length == count)
			return buffer;
		byte[] data = new byte[count];
		System.arraycopy(buffer, 0, data, 0, count);
		return data;
	}

	/**
	 * Gets the length of the data.
	 */
	public long getEOF() {
		return count;
	}

	public long getFilePointer() {
		return pos;
	}

	/**
	 * Moves the position for the next read or write. A position past the end is allowed; a write
	 * there fills the gap with zeros.
	 */
	public void seek(long position) throws IOException {
		if (position < 0 || position > Integer.MAX_VALUE)
			throw new IOException("Bad seek position " + position);
		pos = (int) position;
	}

	// InputStream

	public int read() {
		if (pos >= count)
			return -1;
		return buffer[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) {
		if (len == 0)
			return 0;
		if (pos >= count)
			return -1;
		len = Math.min(len, count - pos);
		System.arraycopy(buffer, pos, b, off, len);
		pos += len;
		return len;
	}

	public long skip(long n) {
		if (n <= 0)
			return 0;
		long skipped = Math.min(n, (long) count - pos);
		if (skipped < 0)
			skipped = 0;
		pos += (int) skipped;
		return skipped;
	}

	public int available() {
		return Math.max(0, count - pos);
	}

	public boolean markSupported() {
		return true;
	}

	public synchronized void mark(int readlimit) {
		mark = pos;
	}

	public synchronized void reset() {
		pos = mark;
	}

	// DataInput

	private int readOrEOF() throws EOFException {
		int b = read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	public void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		if (len > count - pos)
			throw new EOFException();
		read(b, off, len);
	}

	public int skipBytes(int n) {
		return (int) skip(n);
	}

	public boolean readBoolean() throws IOException {
		return readOrEOF() != 0;
	}

	public byte readByte() throws IOException {
		return (byte) readOrEOF();
	}

	public int readUnsignedByte() throws IOException {
		return readOrEOF();
	}

	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public int readUnsignedShort() throws IOException {
		int b1 = readOrEOF();
		int b2 = readOrEOF();
		return (b1 << 8) | b2;
	}

	public char readChar() throws IOException {
		return (char) readUnsignedShort();
	}

	public int readInt() throws IOException {
		int b1 = readOrEOF();
		int b2 = readOrEOF();
		int b3 = readOrEOF();
		int b4 = readOrEOF();
		return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
	}

	public long readLong() throws IOException {
		return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads bytes as characters up to the end of the line, like RandomAccessFile.readLine.
	 */
	public String readLine() {
		if (pos >= count)
			return null;
		StringBuffer line = new StringBuffer();
		while (pos < count) {
			int c = buffer[pos++] & 0xff;
			if (c == '\n')
				break;
			if (c == '\r') {
				if (pos < count && buffer[pos] == '\n')
					pos++;
				break;
			}
			line.append((char) c);
		}
		return line.toString();
	}

	public String readUTF() throws IOException {
		return DataInputStream.readUTF(this);
	}

	// DataOutput

	public void write(int b) {
		ensureCapacity(pos + 1);
		buffer[pos++] = (byte) b;
		if (pos > count)
			count = pos;
	}

	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) {
		ensureCapacity(pos + len);
		System.arraycopy(b, off, buffer, pos, len);
		pos += len;
		if (pos > count)
			count = pos;
	}

	public void writeBoolean(boolean v) {
		write(v ? 1 : 0);
	}

	public void writeByte(int v) {
		write(v);
	}

	public void writeShort(int v) {
		write(v >>> 8);
		write(v);
	}

	public void writeChar(int v) {
		write(v >>> 8);
		write(v);
	}

	public void writeInt(int v) {
		write(v >>> 24);
		write(v >>> 16);
		write(v >>> 8);
		write(v);
	}

	public void writeLong(long v) {
		writeInt((int) (v >>> 32));
		writeInt((int) v);
	}

	public void writeFloat(float v) {
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) {
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeBytes(String s) {
		for (int i = 0; i < s.length(); i++)
			write(s.charAt(i));
	}

	public void writeChars(String s) {
		for (int i = 0; i < s.length(); i++)
			writeChar(s.charAt(i));
	}

	public void writeUTF(String s) throws IOException {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x0001 && c <= 0x007f)
				length++;
			else if (c > 0x07ff)
				length += 3;
			else
				length += 2;
		}
		if (length > 65535)
			throw new UTFDataFormatException();
		writeShort(length);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x0001 && c <= 0x007f) {
				write(c);
			} else if (c > 0x07ff) {
				write(0xe0 | ((c >> 12) & 0x0f));
				write(0x80 | ((c >> 6) & 0x3f));
				write(0x80 | (c & 0x3f));
			} else {
				write(0xc0 | ((c >> 6) & 0x1f));
				write(0x80 | (c & 0x3f));
			}
		}
	}
}
