package Wolf.io;

import Wolf.WolfBase;
import Wolf.io.ftp.FTPFile;
import Wolf.io.ftp.FileFactory;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Utils;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import localization.Local;
import localization.LocalizationKeys;

/**
 * OutputFrame is used to write a frame of data to a multimedia file
 * in our custom file format. Each frame starts with a four-character type
 * followed by its length, which is filled in when the frame is closed.<p>
 * 
 * Here are some considerations:<ul>
 *   <li><b>URLs</b> are stored as paths relative to the site where possible.
 *     Use putURL() to wrap the URL inside a frame. On input, use
 *     InputFrame.getURL() or pathToURL() to resolve them again.</p>
 *     
 *   <li><b>Fonts</b> are stored as name, size and style subframes.
 *     On input, use getFont() or readFont().</p>
 *     
 *   <li><b>Colors</b> are stored as three integer components: red, green
 *     and blue. On input, use getColor() or readColor().</p>
 *    
 *   <li><b>Strings</b> are stored as their length followed by the
 *     Unicode characters.</p>
 *  </ul>
 */
public class OutputFrame implements LocalizationKeys { // holds the current output stream and writes to it
    private RandomAccessOutputStream f;
    private long startOffset, lengthOffset;

    /**
     * Create a frame and position the file for writing it. 
     * 
     * @param f the stream in which to save this frame
     * @param s the four-character type of the frame
     * @exception java.io.IOException
     */
    public OutputFrame(RandomAccessOutputStream f, String s) throws IOException {
        this.f = f;
        
        // position
        startOffset = f.getFilePointer();

        // write the type and length
        f.writeByte(s.charAt(0));
        f.writeByte(s.charAt(1));
        f.writeByte(s.charAt(2));
        f.writeByte(s.charAt(3));
        lengthOffset = f.getFilePointer(); 
                                // this is where the length of the frame must go
        f.writeLong(0L);        // make space for the length
    }
    
    /**
     * Writes the length of this frame into the space reserved for it.
     * 
     * @exception java.io.IOException
     */
    public void close() throws IOException {
        // figure the length and backpatch it into the length space
        long endOffset = f.getFilePointer();
        f.seek(lengthOffset);
        f.writeLong(endOffset - startOffset);
        f.seek(endOffset);          // return to our old spot
    }
        
    // copyFile
    // Copies a media file from the source to the media folder or to the zip file.
    // The procedure is as follows:
    // 1. our initial guess at the filename is the passed-in parameter, assumed to be a full path to the file
    // 2. we try to open the passed name. If that works, we copy it and we're done
    // 3. otherwise, we ask for an alternate filename
    private void copyFile(SiteBase site, File project, ZipOutput zip, URL source, String dest) throws IOException, MyException {
        BufferedInputStream inputStream = null;
        OutputStream outputStream = null;
        byte[] buffer = new byte[2048];
        File df = null;
        String mediaDir = null;
        int len;
        boolean error = false;      // true if a serious error occurs in copying the media file

        // make directory to media if needed
        if (zip == null) {
            mediaDir = site.getMediaFolderName();
            try {
                File f = FileFactory.newFile(mediaDir);
                if (project != null && f.getClass() == FTPFile.class && project.getClass() == FTPFile.class) {
                    ((FTPFile)f).setUsername(((FTPFile)project).getUsername());
                    ((FTPFile)f).setPassword(((FTPFile)project).getPassword());
                }
                f.mkdir();
            } catch (Exception e) { }
        }
        
        try {
            URL s = site.getCache().cacheURL(source);
		            
            // the following code deals with a cached copy which turns out not to be available.
            // This is checked only if media is not verified on load and save.
            // Here we query for a new source
            if (!WolfBase.isMediaVerifiedOnLoadAndSave() && !FileNames.exists(site, site.getZipFile(), zip, s)) {
            	String[] buttons = {Local.get("dlgAllOKButton"), Local.get("dlgVerifyMediaFixLinkButton")};
                Utils.showDialogPause();
                int ans = JOptionPane.showOptionDialog(site.getSitePane(),
                            Local.get("errE18", source.toString()),
                            Local.get("errTitle"),
                            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
                            null, buttons, null);
                if (ans != 0) {
                    File startDir = null;
                    if (FileNames.getProtocol(s.toString()).equals("zip")) {
                        startDir = project;
                    }
                    else
                        startDir = new File(FileNames.stripProtocol(s.toString())).getParentFile();
                    if (startDir == null || !startDir.exists())
                        startDir = null;
                    s = null;
                    Frame frame = site.getFileDialogFrame();
                    String title = Local.get("dlgLinkFixerBrowseTitle");
                    if (Platform.useSwingFileDialogs()) {
                        JFileChooser fc = new JFileChooser(startDir);
                        fc.setDialogTitle(title);
                        Utils.addNewFolderListener(fc);
                        Utils.showDialogPause();
                        if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
                            s = FileNames.toURL(fc.getSelectedFile());
                    }
                    else {
                        FileDialog fc = new FileDialog(frame, title);
                        fc.setDirectory(startDir != null ? startDir.toString() : null);
                        Utils.showDialogPause();
                        fc.setVisible(true);
                        if (fc.getFile() != null)
                            s = FileNames.toURL(new File(FileNames.concatPath(fc.getDirectory(), fc.getFile())));
                    }
                }
                else
                    s = null;
            }

            if (s != null && FileNames.exists(site, site.getZipFile(), zip, s)) {
                if (zip == null) {
                	// copy the file
                    try {
                        inputStream = new BufferedInputStream(s.openStream());
                    } catch (FileNotFoundException fe){
                        try {
                            if (site.getZipFile() != null) { 
                                File f = new File(FileNames.stripProtocol(s.toString()));
                                inputStream = new BufferedInputStream(site.getZipFile().getStream(f));
                            }
                        } catch (FileNotFoundException fe2){
                            if (!WolfBase.isMediaVerifiedOnLoadAndSave()) {
                                error = true;
                                throw new MyException(fe2, MyException.missingMediaFile, source.toString());
                            }
                        }
                    }
                    
                    if (inputStream == null) {
                        error = true;
                        throw new MyException(new FileNotFoundException(s.toString()), MyException.missingMediaFile, source.toString());
                    }
                    df = FileFactory.newFile(FileNames.concatPath(mediaDir, dest));
                    if (project != null && df.getClass() == FTPFile.class && project.getClass() == FTPFile.class) {
                        ((FTPFile)df).setUsername(((FTPFile)project).getUsername());
                        ((FTPFile)df).setPassword(((FTPFile)project).getPassword());
                    }
                    outputStream = FileFactory.newOutputStream(df);
                    
                    do {
                        try {
                            len = inputStream.read(buffer);
                        } catch (IOException io) {
                            error = true;
                            throw new MyException(io, MyException.cantReadFrom, source.toString());
                        }
                        if (len > 0) {
                            try {
                                outputStream.write(buffer, 0, len);
                            } catch (IOException io) {
                                error = true;
                                throw new MyException(io, MyException.cantWriteTo, df.toString());
                            }
                        }
                    } while (len >= 0);
                }
                else {
                    // copy the file to the zip file
                    try {
                        inputStream = new BufferedInputStream(s.openStream());
                    } catch (FileNotFoundException fe){
                        try {
                            if (site.getZipFile() != null) { 
                                File f = new File(FileNames.stripProtocol(s.toString()));
                                inputStream = new BufferedInputStream(site.getZipFile().getStream(f));
                            }
                        } catch (FileNotFoundException fe2){
                            if (!WolfBase.isMediaVerifiedOnLoadAndSave()) {
                                error = true;
                                throw new MyException(fe2, MyException.missingMediaFile, source.toString());
                            }
                        }
                    }
                    
                    if (inputStream == null) {
                        error = true;
                        throw new MyException(new FileNotFoundException(s.toString()), MyException.missingMediaFile, source.toString());
                    }
                    ZipEntry ze = new ZipEntry("projectmedia/" + dest);
                    zip.putNextEntry(ze);
                    do {
                        try {
                            len = inputStream.read(buffer);
                        } catch (IOException io) {
                            error = true;
                            throw new MyException(io, MyException.cantReadFrom, source.toString());
                        }
                        if (len > 0) {
                            try {
                                zip.write(buffer, 0, len);
                            } catch (IOException io) {
                                error = true;
                                throw new MyException(io, MyException.cantWriteTo, ze.getName());
                            }
                        }
                    } while (len >= 0);
                }
            }
        } catch (IOException io) {
            error = true;
            throw new MyException(io, MyException.cantReadFrom, source.toString());
        }
        finally {
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Throwable t) { }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Throwable t) { }
            try {
                if (error && df != null && df.exists())
                    df.delete();
            } catch (Throwable t) { }
        }
    }

    /**
     * Helper for deleting a file from the media folder
     */
    public static boolean deleteMediaFile(SiteBase site, File project, URL url) {
        String source = FileNames.stripProtocol(FileNames.getRelativePath(site, url));
        String mediaDir = site.getMediaFolderName();
        File df = FileFactory.newFile(FileNames.concatPath(mediaDir, source));
        if (project != null && df.getClass() == FTPFile.class && project.getClass() == FTPFile.class) {
            ((FTPFile)df).setUsername(((FTPFile)project).getUsername());
            ((FTPFile)df).setPassword(((FTPFile)project).getPassword());
        }
        return df.delete();
    }

    private boolean isMediaRelative(String path) {
        String prot = FileNames.getProtocol(path);
        if (prot != null)
            return prot.toLowerCase().equals("med");
        else
            return false;
    }
    
    private boolean isVolumeRelative(String path) {
        String prot = FileNames.getProtocol(path);
        if (prot != null)
            return prot.toLowerCase().equals("vol");
        else
            return false;
    }
    
    /**
     * Writes a media folder path to the OutputFrame, with four letters assigned
     * to it as the index hint.
     * 
     * @param type the type for the encapsulated frame
     * @param path the path to write
     * @exception java.io.IOException
     */
    public void putMediaFolderFile(String type, String path) throws IOException {
        OutputFrame fo = new OutputFrame(f, type);
        fo.writeMediaFolderFile(path);
        fo.close();
    }
    
    /**
     * Writes a URL to the OutputFrame, with four letters assigned
     * to it as the index hint. The project parameter is the project,
     * which we need so that we can copy media files as needed.
     * 
     * @param site the site we are saving
     * @param type the type for the encapsulated frame
     * @param src the URL to write
     * @return the URL of the written media
     * @exception java.io.IOException
     */
    public URL putURL(SiteBase site, File project, ZipOutput zip, String type, URL src, boolean forceCopy, boolean preserveURL, String dest) throws IOException, MyException {
        OutputFrame fo = new OutputFrame(f, type);
        URL result = fo.writeURL(site, project, zip, src, forceCopy, preserveURL, dest);
        fo.close();
        return result;
    }

    /**
     * Writes a Color as three integers, representing 
     * its red, green, and blue components respectively.
     * 
     * @param c the Color to write
     * @exception java.io.IOException
     */
    public void writeColor(Color c) throws IOException {
        f.writeInt(c.getRed());
        f.writeInt(c.getGreen());
        f.writeInt(c.getBlue());
    }

    /** 
     * Writes a font to the OutputFrame. 
     * 
     * @param font the Font to be written
     * @exception java.io.IOException
     */
    public void writeFont(Font font) throws IOException {
        OutputFrame workFrame = new OutputFrame(f, "name");
        workFrame.writeString(font.getName());
        workFrame.close();

        workFrame = new OutputFrame(f, "size");
        
        f.writeInt(font.getSize());
        workFrame.close();

        workFrame = new OutputFrame(f, "styl");
        f.writeInt(font.getStyle());
        workFrame.close();
    }

    /**
     * Writes a String to the OutputFrame.
     * 
     * @param str the String to write
     * @exception java.io.IOException
     */
    public void writeString(String str) throws IOException {
        if (str != null) {
            f.writeInt(str.length());
            for (int n=0; n<str.length(); n++)
                f.writeChar(str.charAt(n));
        }
        else
            f.writeInt(0);
    }
        
    /**
     * Writes a path to a possibly local file. We use the "med" protocol to point 
     * to the media folder, followed by a colon then by the relative path.
     * 
     * @param path the path to the file relative to the media folder
     */
    public void writeMediaFolderFile(String path) throws IOException {
        path = "med:" + path;
        f.writeInt(path.length());
        for (int n=0; n<path.length(); n++)
            f.writeChar(path.charAt(n));
    }
    
    /**
     * Writes a URL to the OutputFrame. The URL is written as a path
     * relative to the site where possible. If media is to be copied,
     * the file is copied to the media folder (or into the zip file)
     * and a media-relative path is written.
     * 
     * @param site the site we are saving
     * @param project the project whose media files we are editing
     * @param path the URL to write
     * @param copyMedia true if media needs to be copied
     * @param dest destination name for the media
     * @return the URL of the written media
     * @exception java.io.IOException
     */
    public URL writeURL(SiteBase site, File project, ZipOutput zip, URL path, boolean copyMedia, boolean preserveURL, String dest) throws IOException, MyException {
        String str = null;
        URL result = null;
        
        str = FileNames.getRelativePath(site, path);
        if (!copyMedia && !preserveURL && (site.getZipFile() != null))
            copyMedia = FileNames.getProtocol(path.toString()).equals("zip");

        if (preserveURL)
            copyMedia = false;
            
        if (copyMedia && (zip != null || !isMediaRelative(str))) {
            // copy media file if asked to do so, or if on copy or save-as, if the file in question
            // is not in the media directory
            try {
                switch (Platform.getOS()) {
                	// If there is no extension on this filename, guess as to what extension it
                	// would normally have (i.e. the media type) and add it.
	                case Platform.osUndetermined:
	                case Platform.osUnknown:
	                case Platform.osOSX:
	                    if (FileNames.getExtension(dest) == null) {
	                        String ext = FileNames.getTypeExtension(path);
	                        if (ext != null)
	                            dest = dest + "." + ext;
	                    }
	                    break;
	            }
	            copyFile(site, project, zip, path, dest);
		        str = "med:" + dest;
		        // reset the url
		        if (zip == null)
		            result = InputFrame.pathToURL(site, null, str, null);
		        else
		            result = new URL("zip", "", "projectmedia" + "/" + dest);
	        } catch (MyException me) {
	            me.reportError();
	            result = null;
	        } catch (Exception e) {
	            MyException.reportError(e, site.getSitePane(), MyException.cantCopy, str);
	            result = null;
	        }
        }
        else {
	        // deal with conversion from media URLs.
	        String prot = FileNames.getProtocol(str);
	        if ("zip".equals(prot)) {
	        	// If this URL is in the zip, mangle it to have a relative zip path.
	        	String zipPath = FileNames.stripProtocol(str);
	        	if (Character.isDigit(zipPath.charAt(0))) {
	        		// strip the leading channel number and the character following it
	        		while (Character.isDigit(zipPath.charAt(0)))
	        			zipPath = zipPath.substring(1);
	        		zipPath = zipPath.substring(1);
	        	}
	        	// see if we're in the project media folder; if so get rid of that too
	        	if (zipPath.startsWith("projectmedia"))
	        		// strip out the media folder.
	        		str = "med" + ":" + zipPath.substring("projectmedia".length()+1);
	        }
        }
    		        
        // write the path if there is one
        if (str != null) {
            f.writeInt(str.length());
            for (int n=0; n<str.length(); n++)
                f.writeChar(str.charAt(n));
            
            // see if this is really meant to be volume-relative, and if so also write the full volume path
            if (isVolumeRelative(str)) {
                str = FileNames.getFullVolPath();
                f.writeInt(str.length());
                for (int n=0; n<str.length(); n++)
                    f.writeChar(str.charAt(n));
            }
        }
        
        if (result == null)
            result = path;
        
        return result;
    }
}
