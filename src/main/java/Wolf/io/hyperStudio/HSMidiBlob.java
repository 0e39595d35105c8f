package Wolf.io.hyperStudio;

import java.io.IOException;

public class HSMidiBlob extends HSBlob {

    private String fileName;

    public HSMidiBlob () {
    }

    public HSMidiBlob (HSInputStream stream) throws IOException {
	super();
	readHeader(stream);
	long blob_data_start_pos = stream.getFilePointer();

	// This rolls the blob size down to be what is left of the document...
	if (size > stream.getEOF() - blob_data_start_pos)
	    size = (int) (stream.getEOF() - blob_data_start_pos);

	if (size > 0) {
	    byte[] blob_data = new byte[size];
	    stream.readBytes(blob_data);

	    // Always set the stream at the byte after the end of the blob.
	    stream.getFilePointer();
	    if (blob_data_start_pos + next > stream.getEOF()) {
		stream.seek(stream.getEOF() - 1);
	    } else {
		stream.seek(blob_data_start_pos + next);
	    }
	} else {
	    stream.seek(blob_data_start_pos + next);
	}
    }

    public String getName () {
	return fileName;
    }
}
