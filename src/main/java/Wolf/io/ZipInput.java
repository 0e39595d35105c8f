/*
 * Reads project ZIP archives, which may start with 'O' instead of 'P', in two ways. For random
 * access, a static registry gives each open instance a number, and a zip URL whose path starts
 * with that number and a slash (as "3/projectmedia/a.png") is resolved by rescanning the file with
 * ZipInputStream for the named entry. For sequential reading, startReadAll is called first, then
 * nextFileName, which parses raw headers, alternates with read calls until read returns 0; read
 * decodes stored deflate blocks by hand and checks CRCs. close drops the instance from the
 * registry, so its URLs stop resolving.
 */
package Wolf.io;

import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Handles reading a single ZIP file, providing simple access to all entries.
 */
public class ZipInput {
    /**
     * Every instance not yet closed; the constructor adds to it, close removes from it, and
     * getZipInputByIndex searches it.
     */
    private static Vector objects = new Vector();
    private File f;
    private int index;
    /**
     * Expected CRC of the current entry, taken from the local header and replaced by the trailer's
     * value when flag bit 3 is set.
     */
    private int crc;
    private CRC32 crc32;
    private boolean crcWarning;
    /**
     * Header byte of the current deflate block: 0 for a non-final stored block, 1 for the final
     * one.
     */
    private int dataFlags;
    private boolean done;
    /**
     * Set once the trailer after an entry's final block has been consumed, so later read calls
     * don't read it again.
     */
    private boolean endMaterialRead;
    private int flags;
    private InputStream in;
    /**
     * Bytes left in the current stored block.
     */
    private int length;

    /**
     * The index is one more than the largest index among live instances: with instances 1 and 3
     * open, the new one gets 4, and once all are closed, numbering restarts at 1.
     */
    public ZipInput(File f) {
        this.f = f;
        index = 0; 
        for (int i = 0; i < objects.size(); ++i) {
            index = Math.max(index,((ZipInput) objects.elementAt(i)).getIndex());
        }
        index++;
        objects.add(this);
    }

    /**
     * Re-targets a zip URL at this archive: leading digits and one slash are stripped from the
     * path and this index is put in front, so with index 5 the path "2/projectmedia/a.png" becomes
     * "5/projectmedia/a.png". A null URL, a non-zip URL or any Throwable (such as one from an
     * empty path) gives back the URL unchanged.
     */
    public URL checkIndex(URL url) {
        try {
            if (url==null) return url;
            if (!"zip".equals(FileNames.getProtocol(url.toString()))) return url;
            String name = url.getPath();
            while (Character.isDigit(name.charAt(0))) name = name.substring(1);
            if (name.charAt(0) == '/') name = name.substring(1);
            URL url2 = new URL("zip","",index + "/" + name);
            return url2;
        } catch (Throwable t) {
            return url;
        }
    }

    /**
     * Removing from the registry first means the index stops resolving even if closing the stream
     * fails; close exceptions are swallowed.
     */
    public void close() {
        objects.remove(this);
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
            in = null;
        }
    }
    
    /**
     * The path is split into leading digits, which are the registry index, and the entry name
     * after the one character that follows them; entries are then read front to back until the
     * name matches. A path without leading digits makes Integer.valueOf throw
     * NumberFormatException, while an unknown index or any IO error gives false.
     */
    public static boolean exists(URL url) {
        ZipInputStream in = null;
        String name = url.getPath();
        String index = "";
        while (Character.isDigit(name.charAt(0))) {
            index = index + name.charAt(0);
            name = name.substring(1);
        }
        name = name.substring(1);
        ZipInput zi = getZipInputByIndex(Integer.valueOf(index).intValue());
        if (zi == null) return false;
        try {
            in = new ZipInputStream(new XMLZipInputStream(new BufferedInputStream(new FileInputStream(zi.f))));
            ZipEntry ze = null;
            do {
                ze = in.getNextEntry();
                if (ze==null) return false;
            } while (!ze.getName().equals(name));
            return true;
        } catch (FileNotFoundException fe) {
            return false;
        } catch (IOException ioe) {
            return false;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Only files directly inside the media folder (the archive path with its type extension
     * stripped, plus "media") map to the entry "projectmedia/<name>"; any other file, including
     * one with no parent, counts as absent.
     */
    public boolean exists(File file) {
        ZipInputStream in = null;
        String mediaPath = FileNames.stripTypeExtension(f.toString()) + "media";
        String path = file.getParent();
        if (path==null) return false;  // Must be in mediaPath folder
        if (!path.equals(mediaPath)) return false;
        String zippedName = "projectmedia/"+file.getName();
        try {
            in = new ZipInputStream(new XMLZipInputStream(new BufferedInputStream(new FileInputStream(f))));
            ZipEntry ze = null;
            do {
                ze = in.getNextEntry();
                if (ze==null) return false;
            } while (!ze.getName().equals(zippedName));
            return true;
        } catch (FileNotFoundException fe) {
            return false;
        } catch (IOException ioe) {
            return false;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Parses the URL path like exists(URL) but only consults the registry, returning that
     * archive's file, or null when the index isn't live.
     */
    public static File getFile(URL url) {
        String name = url.getPath();
        String index = "";
        while (Character.isDigit(name.charAt(0))) {
            index = index + name.charAt(0);
            name = name.substring(1);
        }
        name = name.substring(1);
        ZipInput zi = getZipInputByIndex(Integer.valueOf(index).intValue());
        if (zi==null) return null;
        return zi.f;
    }


    public int getIndex() {
        return index;
    }

    /**
     * Linear search of live instances; a closed or never-used index gives null.
     */
    public static ZipInput getZipInputByIndex(int index) {
        for (int i = 0; i < objects.size(); ++i) {
            ZipInput zi = (ZipInput) objects.elementAt(i);
            if (zi.getIndex() == index) return zi;
        }
        return null;
    }

    /**
     * Unlike exists(URL), failures are thrown: an unknown index or a missing entry both raise
     * FileNotFoundException.
     */
    public static RandomAccessByteStream getStream(URL url) throws IOException {
        String name = url.getPath();
        String index = "";
        while (Character.isDigit(name.charAt(0))) {
            index = index + name.charAt(0);
            name = name.substring(1);
        }
        name = name.substring(1);
        ZipInput zi = getZipInputByIndex(Integer.valueOf(index).intValue());
        if (zi==null) throw new FileNotFoundException();
        RandomAccessByteStream stream = zi.getStream(name);
        if (stream==null) throw new FileNotFoundException();
        return stream;
    }
    /**
     * Opens a fresh ZipInputStream on each call; the local in and done shadow the fields of the
     * same names, so lookups leave the sequential reader's state alone.
     */
    public RandomAccessByteStream getStream(String name) throws IOException {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new XMLZipInputStream(new BufferedInputStream(new FileInputStream(f))));
            ZipEntry ze = null;
            boolean done = false;
            while (!done) {
                // A failing getNextEntry is logged and treated like the end of entries, so a
                // damaged archive ends in FileNotFoundException rather than the original error.
                try { ze = in.getNextEntry(); } catch (Exception ex) {
                    Session.logIgnoredException(ex);
                    ze=null;
                }
                if (ze==null)  {
                    done = true;
                } else if (ze.getName().equals(name)) {
                    // The byte stream is built while the ZipInputStream sits at the start of the
                    // matching entry; the finally block still closes the ZipInputStream on this
                    // return path.
                    RandomAccessByteStream stream = new RandomAccessByteStream(in);
                    return stream;
                }
            }
            throw new FileNotFoundException(name);
        } catch (MyException ae) {
            throw new IOException(ae.toString());
        } finally {
            if (in != null)
                in.close();
        }
    }
    /**
     * Same media-folder mapping as exists(File), but a mismatch raises FileNotFoundException.
     */
    public RandomAccessByteStream getStream(File file) throws IOException {  
    	String mediaPath = FileNames.stripTypeExtension(f.toString()) + "media";
        String path = file.getParent();
        if (!path.equals(mediaPath)) throw new FileNotFoundException(file.toString());
        return getStream("projectmedia/"+file.getName());
    }


    /**
     * Opens the file raw, without XMLZipInputStream, which is why nextFileName accepts both the
     * "PK" and the "OK" local header signatures.
     */
    public void startReadAll() throws IOException {
        in = new BufferedInputStream(new FileInputStream(f), 32768);
        done = false;
        crcWarning=false;
    }

    /**
     * Skips central directory and end records until the next local header, whose name it returns;
     * null means end of file. Call it only at a record boundary (before the first read or after
     * read has returned 0), because mid-entry it would take entry bytes as a signature.
     */
    public String nextFileName() throws IOException {
        String name = null;
        while (name == null && !done) {
            int signature = readInt(in);
            if (signature == 0x4034b50 || signature == 0x4034b4f) { // PK or OK local file header
                name = readLocalFile(in,signature);
            } else if (signature == 0x2014b50) { // Central directory file header
                readFileHeader(in,signature);
            } else if (signature == 0x06054b50) { // End of central directory
                readCentralDirEnd(in,signature);
            } else if (signature==-1) { // End of file
                // readInt yields -1 when all four of its reads hit end of stream.
                done=true;
            } else {
                throw new IOException("Invalid ZIP signature");
            }
        }
        return name;
    }
    /**
     * Decodes stored deflate blocks, the kind written under ZipOutput's NO_COMPRESSION level. Each
     * block starts with a header byte, where bit 0 marks the last block and any other set bit is
     * rejected, followed by LEN and its ones' complement NLEN as little-endian shorts. Example: a
     * 10-byte entry in one block has header 1, LEN 10 and NLEN 0xFFF5; with a 4-byte buffer, read
     * returns 4, 4, 2 and then 0, which marks the end of the entry. When a non-final block runs
     * out, the next call reads the following block header.
     */
    public int read(byte[] data) throws IOException {
        if (length == 0 && dataFlags == 0) {
            dataFlags = in.read();
            if ((dataFlags & 0xFFFE) != 0) {
                throw new IOException("Unsupported ZIP data flag");
            }
            length = readShort(in);
            int k = readShort(in);
            if (length != (0xFFFF & ~k)) {
                throw new IOException("Inconsistent ZIP length");
            }
        }
        int i = 0;
        while (length > 0 && i < data.length) {
            data[i] = (byte) (in.read() & 0xff);
            crc32.update(data[i++]);
            --length;
        }
        // After the final block's last byte, the trailer is consumed once: one int is read and
        // dropped, and when general-purpose flag bit 3 (value 8) is set, the next int replaces the
        // expected CRC and two more ints are skipped.
        if (length == 0 && dataFlags != 0 && !endMaterialRead) {
            endMaterialRead = true;
            readInt(in);
            if ((flags & 8) != 0) {
                crc = readInt(in);
                readInt(in);
                readInt(in);
            }
            // A mismatch only sets the flag that foundCRCError reports; reading goes on.
            if (crc!=(int)crc32.getValue()) { // Only warn and continue
                crcWarning=true;
            }
        }
        return i;
    }

    /**
     * Skips the end-of-central-directory record, meaning its fixed fields and then the comment
     * whose length it gives; the counts and offsets it reads are not used.
     */
    private void readCentralDirEnd(InputStream in,int signature) throws IOException {
        readShort(in);
        readShort(in);
        int thisDiskFileCount = readShort(in);
        int totalFileCount = readShort(in);
        int dirLength = readInt(in);
        int dirOffset = readInt(in);
        int commentLength = readShort(in);
        for (int index = 0; index < commentLength; ++index) {
            in.read();
        }
    }
    
    /**
     * Skips one central directory entry: the fixed fields, then the name, extra field and comment,
     * whose lengths come from the header.
     */
    private void readFileHeader(InputStream in, int signature) throws IOException {
        readShort(in);
        readShort(in);
        readShort(in);
        readShort(in);
        readShort(in);
        readShort(in);
        readInt(in);
        readInt(in);
        readInt(in);
        int nameLength = readShort(in);
        int extra = readShort(in);
        int commentLength = readShort(in);
        readShort(in);
        readShort(in);
        readInt(in);
        readInt(in);
        for (int index = 0; index < nameLength; ++index) {
           in.read();
        }
        for (int index = 0; index < extra; ++index) {
            in.read();
        }
        for (int index = 0; index < commentLength; ++index) {
            in.read();
        }
    }
    
    /**
     * Little-endian 32-bit read, so bytes 50 4B 03 04 give 0x04034B50. The last byte is not
     * masked, so when every read returns -1 the result is 0xFFFFFFFF, that is -1, which
     * nextFileName treats as end of file.
     */
    private int readInt(InputStream in) throws IOException {
        return (in.read() & 0xff | (in.read() & 0xff) << 8
                | (in.read() & 0xff) << 16 | in.read() << 24);
    }


    /**
     * Accepts only DEFLATED entries, decodes the name as UTF-8 and skips the extra field, then
     * resets per-entry state so the next read starts with a block header. The sizes in the header
     * are not used; entries are measured by their blocks alone.
     */
    private String readLocalFile(InputStream in,int signature) throws IOException {
        int version = readShort(in);
        flags = readShort(in);
        int method = readShort(in);
        if (method != ZipEntry.DEFLATED) throw new IOException("Unsupported ZIP compression");
        int time = readShort(in);
        int date = readShort(in);
        crc = readInt(in);
        int compSize = readInt(in);
        int size = readInt(in);
        int nameLength = readShort(in);
        int extra = readShort(in);
        byte[] name = new byte[nameLength];
        for (int index = 0; index < nameLength; ++index) {
            name[index] = (byte) in.read();
        }
        for (int index = 0; index < extra; ++index) {
            in.read();
        }
        String result = new String(name, "UTF-8");
        crc32 = new CRC32();
        length = 0;
        dataFlags = 0;
        endMaterialRead = false;
        return result;
    }
    
    /**
     * Little-endian 16-bit read: bytes 0x34 0x12 give 0x1234; at end of stream each byte reads as
     * 0xFF.
     */
    private int readShort(InputStream in) throws IOException {
        return in.read() & 0xff | (in.read() & 0xff) << 8;
    }


    /**
     * True once any entry read since startReadAll has failed its CRC check.
     */
    public boolean foundCRCError() {
        return crcWarning;
    }
}
