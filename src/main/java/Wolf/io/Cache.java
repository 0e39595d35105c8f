package Wolf.io;

import Wolf.WolfBase;
import Wolf.WolfDevelopment;
import Wolf.io.ftp.FTPCanceled;
import Wolf.io.ftp.FTPClient;
import Wolf.io.ftp.FTPFile;
import Wolf.scraps.ObjectSelection;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

import localization.Local;
import localization.LocalizationKeys;

/**
 * Used for caching to files from zip archives or URLs
 */
public class Cache implements LocalizationKeys {
    /**
     * Shared by all instances and created lazily by mkCacheDirectory. clean() sets it to null.
     */
    private static File cacheDirectory;
    private static String cacheNameDev = "mbcache";
    private static String cacheNamePlayer = "mbplayercache";
    private static String cacheNameApplet = "mbappletcache";

    private boolean canceled = false;

    /** Hashtable of non url files */
    private Hashtable fileHash = new Hashtable(50);
    /** Hashtable of remote files */
    private Hashtable ftpHash = new Hashtable(50);
    private static boolean reportedCacheError = false;
    /** Hashtable of cached URLs */
    private Hashtable urlHash = new Hashtable(50);

    /** Characters that should be replaced in filenames from URLs */
    private static final char[] specialCharacters = {'#', '%'};

    /**
     * Every instance is listed here so clean() can reset all their tables after the shared folder
     * is emptied.
     */
    private static Vector cacheObjects = new Vector();

    public Cache() {
        cacheObjects.addElement(this);
    }

    /**
     * Place all files in the zip file into the cache
     */
    public void cacheAll(ZipInput zip) throws IOException, MyException {
        byte[] buffer = new byte[4096];

        mkCacheDirectory();

        zip.startReadAll();
        String name = zip.nextFileName();
        while (name != null) {
            // The entry name is rewritten as a zip: URL built from the archive index, and that URL
            // becomes the urlHash key, so cacheURL and isCached find the extracted file under the
            // same zip: URL.
            name = "zip:" + zip.getIndex() + '/' + name;
            try {
                // The status display is best effort: any failure from the applet or its site is
                // swallowed so caching goes on.
                WolfBase.getApplet().setToolTipInfo(Local.get("mscCacheingMessage", limitLength(name)));
            } catch (Throwable e) {
            }
            String cachedName = getCacheName(FileNames.getName(name));
            try {
                long totalLength = 0L;
                OutputStream dStream = new BufferedOutputStream(new FileOutputStream(new File(cachedName)));
                int length = 0;
                // A read of zero or less ends this entry. The other copy loops in this class stop
                // only at -1.
                try {
                    do {
                        length = zip.read(buffer);
                        if (length > 0) {
                            dStream.write(buffer, 0, length);
                            totalLength += length;
                        }
                    } while (length > 0);
                } finally {
                    dStream.close();
                }
                urlHash.put(new URL(name), cachedName);
            } catch (Exception ignore) {
                Session.logIgnoredException(ignore);
            } finally {
                try {
                    WolfBase.getApplet().setToolTipInfo("");
                } catch (Throwable e) {
                }
            }
            name = zip.nextFileName();
        }
        // The CRC check runs after all entries. Files already extracted and registered stay in the
        // cache when the exception is thrown.
        if (zip.foundCRCError()) {
            throw new MyException(null, MyException.crcError);
        }
    }

    /**
     * Cause the given file to be cached. If it is already in the cache then the
     * name is just returned.
     *
     * @param file
     *            File to be cached
     * @return the cached file or the original file if an exception occurs
     */
    public File cacheFile(File file) {
        // A hit is returned without checking whether the cached copy still exists on disk.
        File cachedFile = (File) fileHash.get(file);
        if (cachedFile == null) {
            try {
                try {
                    WolfBase.getApplet().setToolTipInfo(Local.get("mscCacheingMessage", limitLength(file.toString())));
                    WolfBase.getApplet().getSite().waitCursor();
                } catch (Throwable e) {
                }

                cachedFile = new File(getCacheName(file.getName()));
                copyAndClose(new BufferedInputStream(new FileInputStream(file)), cachedFile);

                // The mapping is recorded only after a complete copy. After a failure nothing is
                // stored, so the next call tries again.
                fileHash.put(file, cachedFile);
            } catch (Exception e) {
                Session.logIgnoredException(e);
                // On failure the caller gets the source file itself, so the result is never null.
                cachedFile = file;
            } finally {
                try {
                    WolfBase.getApplet().setToolTipInfo("");
                    WolfBase.getApplet().getSite().normalCursor();
                } catch (Throwable e) {
                }
            }

        }
        return cachedFile;
    }

    /**
     * Cache the URL and return a file URL for the cached file
     *
     * @param url
     *            String to be cached
     * @return cached URL or original name if unable to cache
     */
    public String cacheURL(String url) {
        try {
            // If cacheURL(URL) returns null, toString throws, and the catch returns the original
            // string instead.
            return cacheURL(new URL(url)).toString();
        } catch (Exception ignore) {
            Session.logIgnoredException(ignore);
            return url;
        }
    }

    public String cacheURL(String url, boolean cacheZip) {
        try {
            return cacheURL(new URL(url), cacheZip).toString();
        } catch (Exception ignore) {
            Session.logIgnoredException(ignore);
            return url;
        }
    }

    /**
     * Cause the given URL to be cached. If it is already in the cache, then the
     * URL of the cached file is just returned.
     *
     * @param url
     *            URL to be cached
     * @return the URL of the cache file or original URL if an exception occurs
     */
    public URL cacheURL(URL url) {
        return cacheURL(url, false);
    }

    /**
     * Cause the given URL to be cached. If it is already in the cache, then the
     * URL of the cached file is just returned.
     *
     * @param url
     *            URL to be cached
     * @param cacheZip
     *            If true then zip URLs are cached
     * @return the URL of the cache file or original URL if an exception occurs
     */
    public URL cacheURL(URL url, boolean cacheZip) {
        // Reset on every call, so getCanceled describes only the latest call. Only the FTP branch
        // ever sets it.
        canceled = false;

        String cachedName;
        String protocol = url.getProtocol().toLowerCase();
        if (protocol.equals("ftp")) {
            // Missing username and password are filled from FTPManager before the lookup, as
            // isCached and uncacheURL do, so all build the ftpHash key the same way.
            FTPFile file = new FTPFile(url.toString());
            file.getUsernamePassword();
            cachedName = (String) ftpHash.get(file);
            if (cachedName != null) {
                try {
                    url = new URL("file:" + cachedName);
                } catch (MalformedURLException ignore) {
                    Session.logIgnoredException(ignore);
                }
            } else {
                try {
                    try {
                        WolfBase.getApplet().setToolTipInfo(Local.get("mscCacheingMessage", limitLength(file.toString())));
                        WolfBase.getApplet().getSite().waitCursor();
                    } catch (Throwable e) {
                    }

                    cachedName = getCacheName(file.getName());
                    FTPClient client = file.getClient();
                    if (client != null) {
                        client.get(cachedName, file.getFTPPath());
                        ftpHash.put(file, cachedName);
                        try {
                            url = new URL("file:" + cachedName);
                        } catch (MalformedURLException ignore) {
                            Session.logIgnoredException(ignore);
                        }
                    } else {
                        // With no FTP client the result is null. Callers of this overload must
                        // handle a null URL.
                        url = null;
                    }
                } catch (FTPCanceled fc) {
                    // Cancellation is kept apart from other failures: both return null, but only
                    // this one sets canceled.
                    canceled = true;
                    url = null;
                } catch (Exception e) {
                    Session.logIgnoredException(e);
                    url = null;
                } finally {
                    try {
                        WolfBase.getApplet().setToolTipInfo("");
                        WolfBase.getApplet().getSite().normalCursor();
                    } catch (Throwable e) {
                    }
                }
            }
        } else if (protocol.equals("http")) {
            cachedName = (String) urlHash.get(url);
            if (cachedName != null) {
                try {
                    url = new URL("file:" + cachedName);
                } catch (MalformedURLException ignore) {
                    Session.logIgnoredException(ignore);
                }
            } else {
                try {
                    try {
                        WolfBase.getApplet().setToolTipInfo(Local.get("mscCacheingMessage", limitLength(url.toString())));
                        WolfBase.getApplet().getSite().waitCursor();
                    } catch (Throwable e) {
                    }
                    cachedName = getCacheName(FileNames.getName(url));
                    try {
                        // From here url holds the encoded form; hold keeps the caller's URL for
                        // the retry and is used as the urlHash key below.
                        String url2 = FileNames.encode(url.toString());
                        URL hold = url;
                        url = new URL(url2);
                        long totalLength = copyAndClose(new BufferedInputStream(url.openStream()), new File(cachedName));
                        // if failed, try again with the original name
                        if (totalLength == 0) {
                            totalLength = copyAndClose(new BufferedInputStream(hold.openStream()), new File(cachedName));
                        }
                        urlHash.put(hold, cachedName);
                        try {
                            url = new URL("file:" + cachedName);
                        } catch (MalformedURLException ignore) {
                            Session.logIgnoredException(ignore);
                        }
                    } catch (Exception ignore) {
                        Session.logIgnoredException(ignore);
                    } finally {
                        try {
                            WolfBase.getApplet().setToolTipInfo("");
                            WolfBase.getApplet().getSite().normalCursor();
                        } catch (Throwable e) {
                        }
                    }
                } catch (Exception e2) {
                    Session.logIgnoredException(e2);
                    url = null;
                }
            }
        } else if (protocol.equals("zip")) {
            // Zip URLs are returned unchanged unless the caller asks for caching or
            // ALWAYS_CACHE_ZIP is set. getInputStream(URL) then reads such an entry straight from
            // the archive.
            if (cacheZip || WolfBase.ALWAYS_CACHE_ZIP) {
                cachedName = (String) urlHash.get(url);
                if (cachedName != null) {
                    try {
                        url = new URL("file:" + cachedName);
                    } catch (MalformedURLException ignore) {
                        Session.logIgnoredException(ignore);
                    }
                } else {
                    try {
                        try {
                            WolfBase.getApplet().setToolTipInfo(Local.get("mscCacheingMessage", limitLength(url.toString())));
                            WolfBase.getApplet().getSite().waitCursor();
                        } catch (Throwable e) {
                        }
                        cachedName = getCacheName(FileNames.getName(url));
                        try {
                            copyAndClose(ZipInput.getStream(url), new File(cachedName));
                            urlHash.put(url, cachedName);
                            try {
                                url = new URL("file:" + cachedName);
                            } catch (MalformedURLException ignore) {
                                Session.logIgnoredException(ignore);
                            }
                        } catch (Exception ignore) {
                            Session.logIgnoredException(ignore);
                        } finally {
                            try {
                                WolfBase.getApplet().setToolTipInfo("");
                                WolfBase.getApplet().getSite().normalCursor();
                            } catch (Throwable e) {
                            }
                        }
                    } catch (Exception e2) {
                        Session.logIgnoredException(e2);
                        url = null;
                    }
                }
            }
        } else if (hasSpecialCharacters(url)) {
            cachedName = (String) urlHash.get(url);
            if (cachedName != null) {
                try {
                    url = new URL("file:" + cachedName);
                } catch (MalformedURLException ignore) {
                    Session.logIgnoredException(ignore);
                }
            } else {
                try {
                    try {
                        WolfBase.getApplet().setToolTipInfo(Local.get("mscCacheingMessage", limitLength(url.toString())));
                        WolfBase.getApplet().getSite().waitCursor();
                    } catch (Throwable e) {
                    }
                    // The copy's name has '#' and '%' replaced by '_', so the file: URL built for
                    // it below contains neither.
                    cachedName = getCacheName(replaceSpecialCharacters(FileNames.getName(url)));
                    try {
                        // This branch reads the URL as a local path, so it serves file-style URLs
                        // only.
                        copyAndClose(new BufferedInputStream(new FileInputStream(new File(FileNames.stripFileProtocol(url.toString())))), new File(cachedName));

                        urlHash.put(url, cachedName);
                        try {
                            url = new URL("file:" + cachedName);
                        } catch (MalformedURLException ignore) {
                            Session.logIgnoredException(ignore);
                        }
                    } catch (Exception ignore) {
                        Session.logIgnoredException(ignore);
                    } finally {
                        try {
                            WolfBase.getApplet().setToolTipInfo("");
                            WolfBase.getApplet().getSite().normalCursor();
                        } catch (Throwable e) {
                        }
                    }
                } catch (Exception e2) {
                    Session.logIgnoredException(e2);
                    url = null;
                }
            }
        }
        // The result is a file: URL of the cached copy, the unchanged URL when no caching applies,
        // or null after a failure.
        return url;
    }

    /**
     * Delete the cache and reset the data structures
     */
    public static void clean() {
        mkCacheDirectory();
        String scrapString;
        Vector scrapFiles = new Vector();
        Clipboard clipboard = WolfBase.getClipboard();
        // Files named in the clipboard text, as plain paths or file: URLs, are collected so a
        // pending paste still finds them after the clean. Clipboard content that is not text, or
        // that cannot be read, is ignored and nothing is kept.
        Transferable scrap = clipboard.getContents(null);
        try {
            scrapString = (String) scrap.getTransferData(DataFlavor.stringFlavor);
            Vector scrapStrings = ObjectSelection.getFiles(scrapString);
            for (int i = 0; i < scrapStrings.size(); i++) {
                scrapString = (String) scrapStrings.elementAt(i);
                String protocol = FileNames.getProtocol(scrapString);
                if (protocol == null) {
                    scrapFiles.addElement(new File(scrapString));
                } else if (protocol.equals("file")) {
                    scrapFiles.addElement(new File(FileNames.stripProtocol(scrapString)));
                }
            }
        } catch (Exception e) {
        }
        try {
            try {
                WolfBase.getApplet().setToolTipInfo(Local.get("mscDeletingCacheToolTip"));
            } catch (Throwable e) {
            }

            String[] files = cacheDirectory.list();
            for (int i = 0; i < files.length; i++) {
                try {
                    File file = new File(cacheDirectory, files[i]);
                    if (!fileInScrap(scrapFiles, file)) {
                        file.delete();
                    }
                } catch (Exception ignore) {
                    Session.logIgnoredException(ignore);
                }
            }
            try {
                // File.delete fails on a directory that is not empty, so the folder survives when
                // clipboard files were kept. Setting cacheDirectory to null makes the next use
                // choose and create the folder again.
                cacheDirectory.delete();
                cacheDirectory = null;
            } catch (Exception ignore) {
                Session.logIgnoredException(ignore);
            }
            // Every instance's tables are replaced, including entries for kept clipboard files.
            // Those files stay on disk but are no longer looked up.
            for (int i = 0; i < cacheObjects.size(); i++) {
                Cache cache = (Cache) cacheObjects.elementAt(i);
                cache.ftpHash = new Hashtable(50);
                cache.urlHash = new Hashtable(50);
                cache.fileHash = new Hashtable(50);
            }
        } finally {
            try {
                WolfBase.getApplet().setToolTipInfo("");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * @return if the file is in the scrap
     */
    private static boolean fileInScrap(Vector files, File file) {
        // File.equals compares path names, so two spellings of the same file do not match.
        for (int i = 0; i < files.size(); i++) {
            if (file.equals(files.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static String getCacheFolderName() {
        // Development, player and applet builds use separate folders, so cleaning one does not
        // delete another's files.
        if (WolfDevelopment.isPlayer()) {
            if (WolfBase.isApplet()) {
                return Cache.cacheNameApplet;
            }
            return Cache.cacheNamePlayer;
        }
        return Cache.cacheNameDev;
    }

    /**
     * Get the names of caches indexed files
     *
     * @param name
     *            File name to consider (no path)
     * @return File name indexed so it is unique
     */
    public String getCacheName(String name) {
        mkCacheDirectory();
        int index = 0;
        File file;
        // Indexes are tried from 0 upward until the indexed name does not exist. The name is free
        // only when checked; nothing reserves it until a file is written there.
        do {
            String fileName = FileNames.getIndexName(name, index);
            file = new File(cacheDirectory, fileName);
            index++;
        } while (file.exists());
        String cachedName = file.toString();
        return cachedName;
    }

    public boolean getCanceled() {
        return canceled;
    }

    /**
     * @param file
     *            FTP file to get input stream for
     * @return an open input stream ready to read
     */
    public InputStream getInputStream(FTPFile file) throws IOException {
        try {
            String cachedName = (String) ftpHash.get(file);
            if (cachedName == null) {
                try {
                    WolfBase.getApplet().setToolTipInfo(Local.get("mscCacheingMessage", limitLength(file.toString())));
                } catch (Throwable e) {
                }
                cachedName = getCacheName(file.getName());
                FTPClient client = null;
                try {
                    // A cancelled login is treated like having no client and surfaces as the
                    // IOException below.
                    client = file.getClient();
                } catch (FTPCanceled fcanceled) {
                }
                if (client == null) {
                    throw new IOException("Could not open an FTP client for " + file);
                }
                client.get(cachedName, file.getFTPPath());
                ftpHash.put(file, cachedName);
            }
            // A new stream is opened on every call; the caller must close it.
            return new FileInputStream(cachedName);
        } finally {
            try {
                WolfBase.getApplet().setToolTipInfo("");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * @param url
     *            URL to get input stream for
     * @return an open input stream ready to read
     */
    public InputStream getInputStream(URL url) throws IOException {
        url = cacheURL(url);
        if (url == null) {
            throw new IOException("Could not cache the URL");
        }
        // cacheURL is called without zip caching, so a zip URL stays zip here unless
        // ALWAYS_CACHE_ZIP is set.
        if (url.getProtocol().toLowerCase().equals("zip")) {
            return ZipInput.getStream(url);
        }
        File f = new File(FileNames.stripFileProtocol(url.toString()));
        return new FileInputStream(f);
    }

    /**
     * Copies the stream into the file, then closes both, also when the copy fails.
     * 
     * @return the number of bytes copied
     */
    private static long copyAndClose(InputStream sStream, File file) throws IOException {
        byte[] buffer = new byte[2048];
        long totalLength = 0L;
        int length;
        try {
            OutputStream dStream = new BufferedOutputStream(new FileOutputStream(file));
            try {
                do {
                    length = sStream.read(buffer);
                    if (length > 0) {
                        dStream.write(buffer, 0, length);
                        totalLength += length;
                    }
                } while (length >= 0);
            } finally {
                dStream.close();
            }
        } finally {
            sStream.close();
        }
        return totalLength;
    }

    private boolean hasSpecialCharacters(URL url) {
        String urlStr = url.toString();
        for (int i = 0; i < specialCharacters.length; i++) {
            if (urlStr.indexOf(specialCharacters[i]) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param url
     *            to check
     * @return True if the name is cached
     */
    public boolean isCached(URL url) {
        String cachedName = null;
        String protocol = url.getProtocol().toLowerCase();
        if (protocol.equals("ftp")) {
            FTPFile file = new FTPFile(url.toString());
            file.getUsernamePassword();
            cachedName = (String) ftpHash.get(file);
        } else if (protocol.equals("http")) {
            cachedName = (String) urlHash.get(url);
        } else if (protocol.equals("zip")) {
            cachedName = (String) urlHash.get(url);
        } else if (hasSpecialCharacters(url)) {
            cachedName = (String) urlHash.get(url);
        }
        // Only ftp, http and zip URLs, and URLs holding '#' or '%', can ever report true.
        if (cachedName != null) {
            return true;
        }
        return false;
    }

    private String limitLength(String name) {
        int maxName = 41;
        if (name.length() > maxName) {
            String protocol = FileNames.getProtocol(name);
            if (protocol != null) {
                name = FileNames.stripProtocol(name);
            }
            // The 4 covers the ":..." added below (3 covers the "..." of a plain path), so the
            // result fits 41 characters whenever trimming succeeds. With a 4-letter protocol,
            // maxName becomes 41 - 8 = 33.
            maxName = maxName - (protocol == null ? 3 : 4 + protocol.length());
            // Searching from index 1 skips a leading '/'. Each cut drops one leading segment and
            // keeps the '/' of the next, stopping once the name fits or one segment is left. That
            // last segment may still be longer than maxName.
            int pos = name.indexOf('/', 1);
            while (name.length() > maxName && pos > 0) {
                name = name.substring(pos);
                pos = name.indexOf('/', 1);
            }
            name = (protocol == null ? "..." : protocol + ":...") + name;
        }
        return name;
    }

    private static void mkCacheDirectory() {
        if (cacheDirectory == null) {
            // For osWindows and osOSX the cache goes under java.io.tmpdir. It uses a
            // subfolder named after user.name when that property is set, so each user gets
            // separate folders. Other values use the JFileChooser default directory.
            if (Platform.getOS() == Platform.osWindows || Platform.getOS() == Platform.osOSX) {
                String tempPath = System.getProperty("java.io.tmpdir");
                boolean done = false;
                int index = 0;
                String name = getCacheFolderName();
                File tempDir = new File(tempPath);
                String userName = System.getProperty("user.name");
                if (userName != null && userName.length() > 0) {
                    tempDir = new File(tempDir, userName);
                    if (!tempDir.exists()) {
                        tempDir.mkdir();
                    }
                }
                // If the folder exists but cannot be written, numbered names are tried: the base
                // name, then base1 up to base50. At index 50 the error is reported only once per
                // run, and the last, unwritable folder is used anyway.
                while (!done) {
                    cacheDirectory = new File(tempDir, name);
                    if (cacheDirectory.exists()) {
                        if (!cacheDirectory.canWrite()) {
                            if (index == 50) {
                                if (!reportedCacheError) {
                                    reportedCacheError = true;
                                    MyException.reportError(null, null, MyException.cantCreateCache, cacheDirectory.toString());
                                }
                                done = true;
                            } else {
                                index++;
                                name = getCacheFolderName() + index;
                            }
                        } else {
                            done = true;
                        }
                    } else {
                        done = true;
                    }
                }
            } else {
                JFileChooser fc = new JFileChooser();
                cacheDirectory = new File(fc.getCurrentDirectory(), getCacheFolderName());
            }
            try {
                cacheDirectory.mkdir();
            } catch (Exception ignore) {
                Session.logIgnoredException(ignore);
            }
        }
    }

    /**
     * This is called to place the information for where the file in the cache
     * maps to.
     *
     * @param cacheFile
     *            File in the cache
     * @param file
     *            File where the cache file is from
     */
    public void registerCacheFile(File cacheFile, File file) {
        // Keyed by the source file, so cacheFile returns this copy and uncacheFile deletes it. The
        // parameter order is the reverse of the key order.
        fileHash.put(file, cacheFile);
    }

    private String replaceSpecialCharacters(String url) {
        for (int i = 0; i < specialCharacters.length; i++) {
            url = url.replace(specialCharacters[i], '_');
        }
        return url;
    }

    public File toFile(String url) throws IOException {
        // Zip caching is forced so a zip entry becomes a real file. A URL that needs no caching
        // comes back unchanged and is turned straight into a path.
        URL cachedURL = cacheURL(new URL(url), true);
        if (cachedURL == null) {
            throw new IOException("Could not cache " + url);
        }
        url = cachedURL.toString();
        return new File(FileNames.stripFileProtocol(url));
    }

    /**
     * Remove the given file from the cache
     *
     * @param file
     *            File to be uncached
     */
    public void uncacheFile(File file) {
        File cachedFile = (File) fileHash.get(file);
        if (cachedFile != null) {
            // The entry is removed even if deleting the copy fails.
            fileHash.remove(file);
            cachedFile.delete();
        }
    }

    /**
     * Remove the given URL from the cache
     *
     * @param url
     *            String to be uncached
     */
    public void uncacheURL(String url) {
        try {
            uncacheURL(new URL(url));
        } catch (Exception ignore) {
            Session.logIgnoredException(ignore);
        }
    }

    /**
     * Remove the given URL from the cache
     *
     * @param url
     *            URL to be uncached
     */
    public void uncacheURL(URL url) {
        String protocol = url.getProtocol().toLowerCase();
        // Only FTP entries are removed. For other protocols this does nothing, and a downloaded
        // file stays on disk.
        if (protocol.equals("ftp")) {
            FTPFile file = new FTPFile(url.toString());
            file.getUsernamePassword();
            ftpHash.remove(file);
        }
    }
}
