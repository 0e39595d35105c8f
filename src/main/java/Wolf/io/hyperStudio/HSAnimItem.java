package Wolf.io.hyperStudio;

import Wolf.site.SiteAction;

import java.io.IOException;

public class HSAnimItem implements HSItem {

    public HSAnimItem(HSInputStream stream) throws IOException {

        long startMark = stream.getFilePointer();

        // read HSObject
        stream.readMacInt(); // type = 56, 0x38
        stream.skip(10); // next, prev, id, parent
        int size = stream.readMacLong();

        stream.skip(6); // data offset, masthead size

        stream.readMacInt(); // timetype
        stream.skip(8); // dest_id, id_of_de
        // seticonlist and geticonlist blobs follow
        
        int dataSize = size - (int) (stream.getFilePointer() - startMark);
        if (dataSize < 0 || dataSize > stream.getEOF() - stream.getFilePointer()) {
            throw new IOException("Invalid animation item size: " + size);
        }
        byte[] data = new byte[dataSize];
        stream.readBytes(data);


    }
    
    public void setAnimation(SiteAction action) {
    	
    }
}
