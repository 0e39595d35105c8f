package Wolf.io;

import Wolf.utils.Session;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileInputFrame extends InputFrame {
	/**
	 * Offsets and length of the frame in the file.
	 */
	private long dataOffset, startOffset, length;

	/**
	 * Construct a frame for reading.
	 */
	public FileInputFrame(RandomAccessFile f) throws IOException {
		this.f = f;
		// The header is 4 id bytes and then an 8-byte big-endian length. That length counts from
		// the first id byte, so it includes this 12-byte header.
		startOffset = f.getFilePointer();
		for (int i=0; i<4; i++)	// skip 4 id bytes
			f.readByte();
		length = f.readLong();
		dataOffset = f.getFilePointer();
	}

	/**
	 * Find the frame with the specified id and index nth occurrence.
	 * Returned frame is positioned at the beginning of the body.
	 */
	public InputFrame findFrame(String id, int index) {
		FileInputFrame ff = null;
		try {
			StringBuffer frameID = new StringBuffer("    ");
			((RandomAccessFile)f).seek(dataOffset);
			boolean done = false;
			while (!done) {
				long frameOffset = ((RandomAccessFile)f).getFilePointer();
				// Child frames lie between dataOffset and startOffset + length. Reaching that end
				// without a match leaves ff null.
				if ((frameOffset - startOffset) >= length) {
					done = true;
					continue;
				}
				for (int i=0; i<4; i++)
					frameID.setCharAt(i, (char)f.readByte());
				long frameLength = f.readLong();
				if (id.equals(frameID.toString())) {
					if (index == 0) {
						done = true;
						((RandomAccessFile)f).seek(frameOffset);
						ff = new FileInputFrame((RandomAccessFile)f);
					} else {
						// index counts matching ids only, so 0 selects the first match.
						--index;
						((RandomAccessFile)f).seek(frameOffset + frameLength);
					}
				} else
					((RandomAccessFile)f).seek(frameOffset + frameLength);
			}
		} catch (IOException ex) {
			Session.logIgnoredException(ex);
			ff = null;
		}
		return ff;
	}

	public RandomAccessFile getFile() {
		return (RandomAccessFile)f;
	}

}
