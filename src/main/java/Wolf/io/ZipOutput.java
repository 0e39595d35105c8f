/*
 * Writes project ZIP archives through XMLZipOutputStream, so the leading 'P' is stored as 'O'. It
 * uses no compression, so ZipInput.read can decode entries as stored deflate blocks, and it
 * records each entry name put so getUniqueName can avoid clashes.
 */
package Wolf.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipOutput extends ZipOutputStream {
    private Vector files;

    public ZipOutput(OutputStream out) {
        super(new XMLZipOutputStream(out));
        files = new Vector();
        setLevel(Deflater.NO_COMPRESSION);
    }

    public boolean exists(String entryName) {
        for (int i=0;i<files.size();i++) {
            String name = (String)files.elementAt(i);
            if (name.equals(entryName)) return true;
        }
        return false;
    }

    /**
     * Prefixes the directory, adding a slash if missing, then tries FileNames.getIndexName with
     * index+1, index+2 and so on until the name is unused.
     */
    public String getUniqueName(String directory,String name,int index) {
        if (directory!=null && directory.length()>0) {
            if (!directory.endsWith("/")) directory += "/";
            name=directory+name;
        }
        String uniqueName =name;
        while (exists(uniqueName)) {
            uniqueName = FileNames.getIndexName(name,++index);
        }
        return uniqueName;
    }

    public void putNextEntry(ZipEntry e) throws IOException {
        super.putNextEntry(e);

        // A name is recorded only after the superclass has accepted the entry.
        files.addElement(e.getName());
    } 

}
