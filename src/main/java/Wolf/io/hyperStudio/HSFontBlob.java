/*
 * Reads a blob that is a table of font records and answers name lookups by font id. The
 * constructor reads fixed-size records from the blob data until a record has id 0 or a full record
 * no longer fits before the blob's next offset. It then seeks to that offset however many records
 * were read. getFontName searches the stored records in order.
 */
package Wolf.io.hyperStudio;

import java.io.IOException;
import java.util.Vector;

public class HSFontBlob extends HSBlob {

    private class FontRecord {

        String name;
        int id;
        int macID;
        int familyID;
        int outPrecision;
        int clipPrecision;
        int quality;
        int charSet;
        int height;
        int width;
        int weight;
    };
    private Vector fonts = new Vector();

    public HSFontBlob(HSInputStream stream) throws IOException {
        readHeader(stream);
        long blob_data_start_pos = stream.getFilePointer();
        
        // sanity check the id to make sure we actually read the correct size fonts
        int fontRecordSize = (64 + 7 * 4);
        int id = -1;
        while (id != 0 && (stream.getFilePointer() + fontRecordSize <= blob_data_start_pos + next)) {
            FontRecord font = new FontRecord();
            font.name = stream.readPString(64);
            font.id = stream.readMacInt();
            id = font.id;
            font.macID = stream.readMacInt();
            font.familyID = stream.readMacInt();
            font.outPrecision = stream.readMacLong();
            font.clipPrecision = stream.readMacLong();
            font.quality = stream.readMacLong();
            font.charSet = stream.readMacLong();
            font.height = stream.readMacInt();
            font.width = stream.readMacInt();
            font.weight = stream.readMacInt();
            // The record with id 0 ends the table and is not stored.
            if (id != 0) {
                fonts.addElement(font);
            }
        }

        stream.seek(blob_data_start_pos + next);
    }

    /**
     * Returns the name of the first record with a matching id, or null if none matches.
     */
    public String getFontName(int id) {
        for (int i = 0; i < fonts.size(); i++) {
            FontRecord f = (FontRecord) fonts.elementAt(i);
            if (f.id == id) {
                return f.name;
            }
        }
        return null;
    }
}
