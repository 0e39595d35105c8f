/*
 * Reads a button region item into a 1-bit bitmap with its width and height and turns it into a
 * Region on request. The constructor consumes the whole item, ending at its start plus size.
 * getRegion builds a Region from the stored bitmap and shrinks it.
 */
package Wolf.io.hyperStudio;

import Wolf.utils.MyException;
import Wolf.widgits.Region;

import java.io.IOException;

public class HSBtnNewRgn implements HSItem {

    private byte[] bitmap;
    private int height;
    private int width;

    public HSBtnNewRgn(HSInputStream stream) throws IOException, MyException {
        long pos = stream.getFilePointer();

        stream.readMacInt(); // type
        stream.skip(10); // next, prev, id, parent
        
        int size = stream.readMacLong();

        stream.skip(16); // irrelvent stuff

        width = stream.readMacInt();
        // Rounds the width up to a multiple of 32 bits. For example, 33 becomes 64 and 32 stays
        // 32.
        width = ((width + 31) / 32) * 32; // rounded up to a multiple of 4 bytes
        height = stream.readMacInt();

        stream.readMacInt();
        stream.readMacInt(); // timer/sprite#, sprite unique ID

        stream.skip(16); // irrelvent stuff

        // 56 is the number of bytes read so far (2+10+4+16+2+2+2+2+16), so size - 56 is the bitmap
        // length; it is rejected if it is negative or extends past EOF.
        if (size < 56 || size - 56 > stream.getEOF() - stream.getFilePointer()) {
            throw new IOException("Invalid region size: " + size);
        }
        bitmap = new byte[size - 56];
        stream.readBytes(bitmap);
        
        // Seeks from the item start so the stream ends at the item's end whatever was read.
        stream.seek(pos+size);
    }
    
    public Region getRegion() {
    	
		Region region = new Region(bitmap, width, height, true, true);
		region.shrink();
        return region;
    }
}
