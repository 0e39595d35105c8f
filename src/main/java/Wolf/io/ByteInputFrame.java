/*
 * Reads nested frames from a random-access byte stream, where each frame has a 4-byte ID, a length
 * and then child frames. The constructor reads the header at the current stream position and
 * records where the data begins. findFrame walks the children from there, moving the shared stream
 * pointer as it goes. It returns the index-th child with a matching ID, or null.
 */
package Wolf.io;

import Wolf.utils.Session;

import java.io.IOException;

public class ByteInputFrame extends InputFrame
{

	private long dataOffset;
	private long startOffset;
	private long length;
	
	public ByteInputFrame(RandomAccessByteStream f) throws IOException {
		this.f = f;
		startOffset = f.getFilePointer();
		for(int i = 0; i < 4; i++) f.readByte(); //skip the frame ID
		length = f.readLong();
		
		dataOffset = f.getFilePointer();
	} //ByteInputFrame()

	public InputFrame findFrame(String id, int index) {
		ByteInputFrame ff = null;

		try {
			StringBuffer frameID = new StringBuffer("    ");
			((RandomAccessByteStream)f).seek(dataOffset);
			
			boolean done = false;			
			while (!done) {
				long frameOffset = ((RandomAccessByteStream)f).getFilePointer();
				// The length counts from startOffset, header included, so a frame at 100 with
				// length 40 ends before 140.
				if (frameOffset - startOffset >= length) {//end of sub-frame
					done = true;
				} else {
					for(int i = 0; i < 4; i++)
						frameID.setCharAt(i, (char)f.readByte());
					long frameLength = f.readLong(); 
	
					// A length under 12 cannot cover its own header and would not advance the
					// scan, so the search stops with null.
					if (frameLength < 12) {
						done = true;
					} else if (id.equals(frameID.toString())) {
						if (index == 0) {
							done = true;
							((RandomAccessByteStream)f).seek(frameOffset);
							ff = new ByteInputFrame((RandomAccessByteStream)f);
						} else {
							// The index counts only frames whose ID matches, so index 1 means the
							// second match.
							index--;
							((RandomAccessByteStream)f).seek(frameOffset + frameLength);
						} //if-else							
					} else {
						((RandomAccessByteStream)f).seek(frameOffset + frameLength);
					} //if-else
				} //if-else
			} //while
		} catch (IOException ex) {
			Session.logIgnoredException(ex);
			ff = null;
		} //try

		return ff;
	} //findFrame()
	
	public RandomAccessByteStream getFile() { return (RandomAccessByteStream) f; }
}
