package Wolf.io;

import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * InputFrame represents a frame of binary data in the custom multimedia file format.
 * An InputFrame enables you to access the data contained in the frame, which you do
 * by calling "get" methods. If you try to get data whose frame isn't there, you'll
 * receive null rather than an exception.
 *
 * <p>When interpreting contents of the frame, please remember that you need to call
 * the right "get" method for the given portion of data.</p>
 */
public abstract class InputFrame { // holds current DataInput and reads from it
    protected DataInput f;

    /**
     * Finds the first frame with the specified four-letter type.  If that
     * frame doesn't exist, returns null.
     * 
     * @param type the first four characters of the frame you're looking for
     * @return the frame you seek (or null)
     */
    public InputFrame findFrame(String type) {
        return findFrame(type, 0);
    }

    /**
     * Finds the first frame with the specified four-letter type starting
     * at a given offset.  If that frame doesn't exist, returns null.
     * 
     * @param type the first four characters of the frame you're looking for
     * @param offset offset from the first frame at which to start looking
     * @return the frame you seek (or null)
     */
    public abstract InputFrame findFrame(String type, int offset);
    
    /**
     * Fetches an InputFrame that contains the specified byte array.
     * 
     * @param type four-letter key for finding the frame
     * @return the read byte array
     * @exception java.io.IOException
     */
    public byte[] getByteArray(String type) throws IOException {
        InputFrame f = findFrame(type);
        if (f == null)
            return null;
        return readByteArray();
    }

    /**
     * Fetches a color from the InputFrame.
     * 
     * @return the color
     * @exception java.io.IOException
     */
    public Color getColor(String type) throws IOException {
        InputFrame cf = findFrame(type);
        if (cf == null)
            return null;
        return readColor();
    }

    /**
     * Fetches a double-precision floating-point number from the InputFrame.
     * 
     * @param type the four-letter type key
     * @return the requested Double
     * @exception java.io.IOException
     */
    public Double getDouble(String type) throws IOException {
        InputFrame ff = findFrame(type);
        if (ff == null)
            return null;
        return new Double(f.readDouble());
    }

    /** 
     * Reads the characteristics of a font from the InputFrame.
     * 
     * @return the desired Font, or null if there is not such a frame
     * @exception java.io.IOException
     */
    public Font getFont(String type) throws IOException {
        InputFrame ff = findFrame(type);
        if (ff == null)
            return null;
        return ff.readFont();
    }

    /**
     * Fetches an integer from the InputFrame.
     * 
     * @return the integer
     * @exception java.io.IOException
     */
    public Integer getInt(String type) throws IOException {
        InputFrame ff = findFrame(type);
        if (ff == null)
            return null;
        return new Integer(f.readInt());
    }

    /** 
     * Fetches a long integer from the InputFrame.
     * 
     * @param type the four-letter type key
     * @return the requested Long
     * @exception java.io.IOException
     */
    public Long getLong(String type) throws IOException {
        InputFrame ff = findFrame(type);
        if (ff == null)
            return null;
        return new Long(f.readLong());
    }
    
    /** 
     * Get a path identifying a local file
     * 
     * @return the path without its protocol
     * @exception java.io.IOException
     */
    public String getMediaFolderFile(String type) throws IOException {
        InputFrame sf = findFrame(type);
        if (sf == null)
            return null;
        return readMediaFolderFile();
    }

    /**
     * Reads in a string from the InputFrame.
     * 
     * @return the String
     * @exception java.io.IOException
     */
    public String getString(String type) throws IOException {
        InputFrame sf = findFrame(type);
        if (sf == null)
            return null;
        return readString();
    }
    
    /**
     * Reads a URL from the frame, then calls pathToURL to resolve it
     * according to its protocol.
     * 
     * @param site the site we are loading for
     * @param zip the zip channel for this file
     * @param type the type ID we use to find the URL
     * @return the URL which we will open, or null if there is no such frame
     * @exception java.io.IOException
     */
    public URL getURL(SiteBase site, ZipInput zip, String type) throws IOException, MyException {
        InputFrame sf = findFrame(type);
        if (sf == null)
            return null;
        return readURL(site, zip);
    }
    
    /**
     * Determines a URL based on a specified path. The protocol of the path
     * decides how it is resolved:<ul>
     *   <li><code>app:</code> relative to the application media folder</li>
     *   <li><code>prj:</code> relative to the project base</li>
     *   <li><code>med:</code> relative to the media folder, or to the project
     *   media folder inside the zip archive if one is given</li>
     *   <li><code>vol:</code> relative to the volume of the project base, falling
     *   back to the full volume path</li>
     *   <li><code>http:</code>, <code>ftp:</code>, <code>mailto:</code> used as is</li>
     * </ul>
     * Anything else becomes a file URL.
     * 
     * @param site the site we are loading for
     * @param zip the zip channel for the file
     * @param name the encoded path we will use
     * @param mediaDir the full path to the volume
     * @return the URL which we will open
     * @exception java.io.IOException
     */
    public static URL pathToURL(SiteBase site, ZipInput zip, String name, String mediaDir) throws IOException, MyException {
        URL url = null;
        String str = null;
        String path = name;

        str = FileNames.getProtocol(name);

        if (str != null) {
            path = FileNames.stripProtocol(name);
            if (str.equals("app")) {
                // the path is relative to the application media folder
                str = FileNames.getAppMediaFolder(site);
                if (str != null) {
                    str = FileNames.removeEsc(str);
                    if (str != null) {
                        name = FileNames.getProtocol(str);
                        if (name == null)
                            name = "file";
                        else
                            str = FileNames.stripProtocol(str);
                    
                        if (name != null && name.equals("http"))
                            url = new URL(name + ":" + FileNames.concatPath(str, path));
                        else
                            url = new URL(name, "", FileNames.concatPath(str, path));
                    }
                }
            }
            else if (str.equals("prj")) { // we are using the project directory as our root
                str = site.getProjectBase();
                str = FileNames.removeEsc(str);
                if (str != null) {
                    name = FileNames.getProtocol(str);
                    if (name == null)
                        name = "file";
                    else
                        str = FileNames.stripProtocol(str);
                
                    if (name != null && name.equals("http"))
                        url = new URL(name + ":" + FileNames.concatPath(str, path));
                    else
                        url = new URL(name, "", FileNames.concatPath(str, path));
                }
            }
            else if (str.equals("med")) {
                // if we are loading from a zip file, use that; the following runs if this
                // isn't what we want to do.
                if (zip == null) {
                    str = site.getMediaFolderName();
                    str = FileNames.removeEsc(str);
                    if (str != null) {
                        name = FileNames.getProtocol(str);
                        if (name == null)
                            name = "file";
                        else
                            str = FileNames.stripProtocol(str);
                    
                        if (name.equals("http"))
                            url = new URL(name + ":" + FileNames.concatPath(str, path));
                        else
                            url = new URL(name, "", FileNames.concatPath(str, path));
                    }
                }
                else
                    url = new URL("zip", "", zip.getIndex() + "/" + 
                                  "projectmedia" + "/" + path);
            }
            else if (str.equals("vol")) {
                // if we are supposed to interpret the path as volume-relative, resolve it
                // against the project base
                str = site.getProjectBase();
                str = FileNames.removeEsc(str);
                if (str != null && str.length() > 0) {
                    name = FileNames.getProtocol(str);
                    if (name == null)
                        name = "file";
                    else
                        str = FileNames.stripProtocol(str);
                    
                    char sep = File.separatorChar;
                    // use '/' as separator if the path contains it but not the platform separator
                    if (str.indexOf('/') >= 0 &&
                            str.indexOf(sep) < 0)
                        sep = '/';
                    if (str.charAt(str.length()-1) == sep)
                        str = str.substring(0, str.length()-1);
                    
                    // if the path starts with ../, remove the trailing part of the 
                    // directory string and remove the ../ from path
                    while (str.length() > 0 && path.startsWith("../")) {
                        int loc = str.lastIndexOf(sep);
                        if (loc >= 0)
                            str = str.substring(0, loc);
                        else
                            str = "";
                        path = path.substring(3);
                    }
                    url = null;
                    URL u2 = null;
                    if (str.length() > 0) {
                        if (name != null && name.equals("http"))
                            url = new URL(name + ":" + FileNames.concatPath(str, path));
                        else
                            url = new URL(name, "", FileNames.concatPath(str, path));
                        if (!FileNames.exists(url)) {
                            u2 = url;
                            url = null;
                        }
                    }

                    if (url == null) {
                        // Resolving in the volume directory didn't work. Try the full volume path.
                        path = FileNames.stripProtocol(mediaDir);
                        if (Platform.getOS() == Platform.osOSX && path.startsWith("/volumes/") )
                            path = path.substring(8);
                        name = FileNames.getProtocol(mediaDir);
                        if (name == null || name.length() == 0)
                            name = "file";
                    
                        try {
                            if (name != null && name.equals("http"))
                                url = new URL(name + ":" + FileNames.concatPath(str, path));
                            else
                                url = new URL(name, "", FileNames.concatPath(str, path));
                            if (!FileNames.exists(url))
                                url = u2;
                        } catch (MalformedURLException me) {
                            Session.logIgnoredException(me);
                            url = u2;
                        }
                    }
                }
            }
            else if (str.equals("http") || str.equals("ftp") || str.equals("mailto"))  {
                // This is a URL; the path is the URL without its protocol.
                try {
                    url = new URL(str + ":" + path);
                } catch (Exception e) {
                    url = new URL(str, "", path);
                }
            }
        }
        if (url == null)
            url = new URL("file", "", path);

        return url;
    }
    
    /**
     * Reads a byte from the InputFrame.
     * 
     * @return the byte
     * @exception java.io.IOException
     */
    public Integer readByte() throws IOException {
        return new Integer(f.readByte());
    }

    /**
     * Reads a byte array from the InputFrame.
     * 
     * @return the byte array
     * @exception java.io.IOException
     */
    public byte[] readByteArray() throws IOException {
        int len = readLength();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] chunk = new byte[Math.min(len, 8192)];
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            f.readFully(chunk, 0, n);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    /**
     * Reads a length prefix from the InputFrame.
     * 
     * @return the non-negative length
     * @exception java.io.IOException
     */
    private int readLength() throws IOException {
        int len = f.readInt();
        if (len < 0)
            throw new IOException("Invalid frame length: " + len);
        return len;
    }

    /**
     * Reads in a color from the InputFrame.
     * 
     * @return the color
     * @exception java.io.IOException
     */
    public Color readColor() throws IOException {
        return new Color(f.readInt(), f.readInt(), f.readInt());
    }

    /** 
     * Reads a double-precision floating point primitive.
     * 
     * @return the required Double
     * @exception java.io.IOException
     */
    public Double readDouble() throws IOException {
        return new Double(f.readDouble());
    }

    /** 
     * Reads the characteristics of a font from the InputFrame.
     * 
     * @return the desired Font, or null if there is not such a frame
     * @exception java.io.IOException
     */
    public Font readFont() throws IOException {
        Integer i = getInt("size");
        if (i == null)
            return null;
        int fontSize = i.intValue();
        i = getInt("styl");
        if (i == null) 
            return null;
        int fontStyle = i.intValue();
        String fontName = getString("name");
        if (fontName == null)
            return null;
        fontName = Utils.mapFont(fontName);
        Font f = new Font(fontName, fontStyle, fontSize);
        return f;
    }

    /**
     * Reads an int from the InputFrame.
     * 
     * @return the integer
     * @exception java.io.IOException
     */
    public Integer readInt() throws IOException {
        return new Integer(f.readInt());
    }

    /**
     * Reads a long from the InputFrame.
     * 
     * @return the long
     * @exception java.io.IOException
     */
    public Long readLong() throws IOException {
        return new Long(f.readLong());
    }

    /**
     * Reads in a path (with protocol) to a possibly local file
     * 
     * @return the path without its protocol
     * @exception java.io.IOException
     */
    public String readMediaFolderFile() throws IOException {
        // remove any protocol
        String str = readString();
        return FileNames.stripProtocol(str);
    }

    /**
     * Reads a short from the InputFrame.
     * 
     * @return the short
     * @exception java.io.IOException
     */
    public Short readShort() throws IOException {
        return new Short(f.readShort());
    }

    /**
     * Reads a string from the InputFrame.
     * 
     * @return the String
     * @exception java.io.IOException
     */
    public String readString() throws IOException {
        int len = readLength();
        StringBuffer str = new StringBuffer();
        for (int n=0; n<len; n++)
            str.append(f.readChar());
        return str.toString();
    }

    /** 
     * Reads a URL from the InputFrame. The format is 
     * documented in pathToURL.
     * 
     * @return the URL that we were asked to read
     * @exception java.io.IOException
     */
    public URL readURL(SiteBase site, ZipInput zipFile) throws IOException, MyException {
        String urlName;
        int len = readLength();
        StringBuffer strbuff = new StringBuffer();
        for (int n=0; n<len; n++)
            strbuff.append(f.readChar());
        urlName = strbuff.toString();
        String mediaDir = null;
        if ("vol".equals(FileNames.getProtocol(urlName))) {
            len = readLength();
            strbuff = new StringBuffer();
            for (int n = 0; n < len; n++)
                strbuff.append(f.readChar());
            mediaDir = strbuff.toString();
        }
        
        return InputFrame.pathToURL(site, zipFile, urlName, mediaDir);
    }
}
