/*
 * Gives writers one output API over either a RandomAccessFile or a RandomAccessByteStream. Each
 * constructor stores one target and leaves the other null, and every method forwards to whichever
 * target is set. Dispatch only tests raf, so the byte-stream branch runs whenever raf is null.
 * Position calls (getFilePointer, seek) and the write calls share the target's single file
 * pointer, so a caller can seek back and overwrite bytes written earlier.
 */
package Wolf.io;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessOutputStream {
	private RandomAccessFile raf;
	private RandomAccessByteStream rbs;

	public RandomAccessOutputStream(RandomAccessFile raf) {
		this.raf = raf;
		rbs = null;
	}

	public RandomAccessOutputStream(RandomAccessByteStream rbs) {
		raf = null;
		this.rbs = rbs;
	}

	public long getFilePointer() throws IOException {
		if (raf != null)
			return raf.getFilePointer();
		else
			return rbs.getFilePointer();
	}

	public void seek(long l) throws IOException {
		if (raf != null)
			raf.seek(l);
		else
			rbs.seek(l);
	}

	public void write(byte b) throws IOException {
		if (raf != null)
			raf.write(b);
		else
			rbs.write(b);
	}

	public void write(byte[] b) throws IOException {
		if (raf != null)
			raf.write(b);
		else
			rbs.write(b);

	}

	public void writeByte(int i) throws IOException {
		if (raf != null)
			raf.writeByte(i);
		else
			rbs.writeByte(i);
	}

	public void writeChar(int i) throws IOException {
		if (raf != null)
			raf.writeChar(i);
		else
			rbs.writeChar(i);
	}

	public void writeDouble(double d) throws IOException {
		if (raf != null)
			raf.writeDouble(d);
		else
			rbs.writeDouble(d);
	}

	public void writeInt(int i) throws IOException {
		if (raf != null)
			raf.writeInt(i);
		else
			rbs.writeInt(i);
	}

	public void writeLong(long l) throws IOException {
		if (raf != null)
			raf.writeLong(l);
		else
			rbs.writeLong(l);
	}

	public void writeShort(int i) throws IOException {
		if (raf != null)
			raf.writeShort(i);
		else
			rbs.writeShort(i);

	}

}
