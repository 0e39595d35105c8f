/*
 * Chooses between FTP-backed and local file objects and opens streams on them. newFile builds an
 * FTPFile when the path's protocol is "ftp", and otherwise a plain File with any protocol prefix
 * removed. The stream factories then check the file's class: FTP files get their credentials
 * through getUsernamePassword and are read or written through RandomAccessByteStream or
 * FTPOutputStream, while any other File uses the standard file streams. The FTPFile class object
 * is looked up by name once and kept in a shared static field.
 */
package Wolf.io.ftp;

import Wolf.io.FileNames;
import Wolf.io.RandomAccessByteStream;
import Wolf.utils.MyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileFactory {

    /**
     * Filled lazily by the stream factories on first use, then reused for the exact-class
     * comparison.
     */
    static Class ftpFileClass;

    /**
     * Tries candidate names in dir until one does not exist and returns that name. With i = 0 the
     * plain name is tried first, then the indexed names 1, 2, ...; with i = 3 the plain name is
     * never tried and indexing starts at 3. The index is cast to int.
     */
    public static String getUniqueName(String dir, String name, long i) {
        String fileName;
        File file;
        do {
            if (i > 0) {
                fileName = FileNames.getIndexName(name, (int) i);
            } else {
                fileName = name;
            }
            file = newFile(dir, fileName);
            i++;
        } while (file.exists());
        return fileName;
    }

    public static File newFile(String pathname) {
        if (pathname == null) {
            throw new NullPointerException();
        }
        // Only the exact protocol "ftp" selects FTPFile; any other or absent protocol falls
        // through to a local File.
        String protocol = FileNames.getProtocol(pathname);
        if (protocol != null && protocol.equals("ftp")) {
            return new FTPFile(pathname);
        }
        String path = FileNames.stripProtocol(pathname);

        return new File(path);
    }

    public static File newFile(String pathname, String filename) {
        if (pathname == null || filename == null) {
            throw new NullPointerException();
        }
        return newFile(FileNames.concatPath(pathname, filename));
    }

    public static File newFile(File pathname, String filename) {
        if (pathname == null) {
            throw new NullPointerException();
        }
        return newFile(pathname.toString(), filename);
    }

    /**
     * Only an object whose class is exactly FTPFile takes the FTP branch; a subclass would go to
     * FileInputStream.
     */
    public static InputStream newInputStream(File file) throws IOException {
        Class fileClass = file.getClass();
        Class ftpClass = ftpFileClass;
        if (ftpClass == null) {
            try {
                ftpClass = Class.forName("Wolf.io.ftp.FTPFile");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ftpFileClass = ftpClass;
        }
        if (fileClass == ftpClass) {
            FTPFile f = (FTPFile) file;

            // Credentials are fetched before the stream is built, so the connection made by the
            // stream can use them.
            f.getUsernamePassword();
            try {
                return new RandomAccessByteStream(f);
            } catch (MyException me) {
                // MyException is wrapped so callers only deal with IOException.
                throw new IOException(me.toString());
            }
        } else {
            return new FileInputStream(file);
        }
    }

    /**
     * Same class check and credential step as newInputStream, but writes go through
     * FTPOutputStream.
     */
    public static OutputStream newOutputStream(File file) throws IOException {
        Class fileClass = file.getClass();
        Class ftpClass = ftpFileClass;
        if (ftpClass == null) {
            try {
                ftpClass = Class.forName("Wolf.io.ftp.FTPFile");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ftpFileClass = ftpClass;
        }
        if (fileClass == ftpClass) {
            FTPFile f = (FTPFile) file;

            f.getUsernamePassword();
            try {
                return new FTPOutputStream(f);
            } catch (MyException me) {
                throw new IOException(me.toString());
            }
        } else {
            return new FileOutputStream(file);
        }
    }
}
