/*
 * Reads a hypertext blob: the id of the field it belongs to, the tag text, and an optional
 * embedded action blob that follows the text. The action blob is parsed in its headerless mode
 * from the current position. The stream always ends at the data start plus the header's next
 * offset, even when size is zero.
 */
package Wolf.io.hyperStudio;

import java.io.IOException;

public class HSHyperTextBlob extends HSBlob {

    private String tag;
    private int fieldID;
    private HSActnBlob actionBlob;

    public HSHyperTextBlob(HSInputStream stream) throws IOException {
    	
        readHeader(stream);
        long hsobj_start_pos = stream.getFilePointer();

        if (size > 0) {
            stream.readMacInt(); // vers
            fieldID = stream.readMacInt();
            int padCount = stream.readMacInt();
            int textLen = stream.readMacInt();
            stream.read(); // textType (8 or 16 bit)
            stream.skip(14); // x,y,w,h,scaling,fontID

            long remaining = Math.max(0, stream.getEOF() - stream.getFilePointer());
            // The initial capacity is capped at the bytes left in the file and at zero, so a
            // negative or huge textLen cannot size the buffer beyond the file.
            StringBuffer textBuffer = new StringBuffer((int) Math.min(Math.max(textLen, 0), remaining));
            for (int i = 0; i < textLen; i++) {
                // Each byte becomes one character of the tag, using only its low 8 bits.
                textBuffer.append((char) (stream.read() & 0xff));
            }

            stream.skip(1); // 0 terminator

            tag = textBuffer.toString();

            // padCount is read from the blob and skipped as given.
            stream.skip(padCount); // padding to an even boundary

            // An action follows only if bytes remain before the next blob.
            if (stream.getFilePointer() < hsobj_start_pos + next) {
                actionBlob = new HSActnBlob(stream, true);
            }

        }

        stream.seek(hsobj_start_pos + next);
    }

    public HSActnBlob getActionBlob() {
        return actionBlob;
    }

    public int getFieldID() {
        return fieldID;
    }

    public String getTag() {
        return tag;
    }
}
