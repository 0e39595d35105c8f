/*
 * Reads a sound item that holds only a blob id and later looks that id up among the stream's sound
 * blobs, then among its MIDI blobs, returning a `file:` URL for the first one found, or null.
 */
package Wolf.io.hyperStudio;

import Wolf.utils.Session;

import java.io.IOException;
import java.net.URL;

public class HSSoundItem implements HSItem {
    private HSInputStream stream;
    private int blobID;
    public HSSoundItem(HSInputStream stream) throws IOException {
        this.stream = stream;
        stream.getFilePointer();
        stream.readMacInt();
        stream.skip(10);
        stream.readMacLong();
        // Id used by `getSoundURL` to find the blob through `stream.findBlob`.
        blobID = stream.readMacInt();
        stream.skip(14);
    }
    public URL getSoundURL() {
        try {
            // The sound blob is tried first. Any exception in that lookup, such as a failed cast
            // or URL, is logged and the MIDI lookup below runs instead.
            HSSndBlob blob = (HSSndBlob)stream.findBlob(blobID, HSInputStream.sndType);
            if (blob != null) {
                URL url = new URL("file:" + blob.getName());
                return url;
            }
        }
        catch (Exception ignore) {
            Session.logIgnoredException(ignore);
        }
        try {
            // Reached only when no sound blob was found or its lookup failed; null means neither
            // kind of blob exists for the id.
            HSMidiBlob blob = (HSMidiBlob)stream.findBlob(blobID, HSInputStream.midiType);
            if (blob == null) {
                return null;
            }
            URL url = new URL("file:" + blob.getName());
            return url;
        }
        catch (Exception ignore) {
            Session.logIgnoredException(ignore);
        }
        return null;
    }
}
