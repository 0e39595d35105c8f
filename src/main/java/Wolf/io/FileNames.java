package Wolf.io;

import Wolf.WolfBase;
import Wolf.io.ftp.FTPFile;
import Wolf.io.ftp.FileFactory;
import Wolf.site.SiteBase;
import Wolf.utils.Platform;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import com.apple.mrj.MRJFileUtils;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

import localization.Local;
import localization.LocalizationKeys;

/**
 * This static class serves as a generic class for handling
 * filename and URL handling.
 *
 * <p>A fundamental behavior implemented by this class
 * is <b>local protocol filtering</b>: relative names get a protocol
 * declared, so that a name such as <code>"test.txt"</code> is
 * <b>filtered</b> into a URL such as <code>"file:test.txt"</code>.
 *
 * <p>Other local protocols are determined by this class. File names
 * such as <code>"vol:../test.txt"</code> are paths relative to the
 * volume of the project media folder, while names such as
 * <code>"med:test.txt"</code> specify that the filename must be
 * interpreted relative to the current media folder.
 *
 * <p>This class also handles FTP and ZIP names. Unique names in the
 * media folder are obtained through a
 * {@link Wolf.io.ftp.FileFactory} object.
 */

public class FileNames implements LocalizationKeys {

	/***************************************************************************************
	 * Protocols and URL Directory Names.
	 **************************************************************************************/

	/**
	 * Local Protocols.
	 */
	public static final String	appProtocol		= "app",
								fileProtocol	= "file",
								ftpProtocol		= "ftp",
								httpProtocol	= "http",
								medProtocol		= "med",
								prjProtocol		= "prj",
								volProtocol		= "vol",
								zipProtocol		= "zip",
								mailtoProtocol	= "mailto";

	/**
	 * Standard directory names.
	 */
	public static final String	mediaFolder		= "media",
								thumbnailsFolder= "thumbnails";

	public static final String	zipMediaFolder	= "projectmedia";
	public static final String	zipProjectName	= "project.prj";

	/***************************************************************************************
	 * Other Members.
	 **************************************************************************************/

	// See getFullVolPath()
	private static String fullVolPath;

	/***************************************************************************************
	 * Methods.
	 **************************************************************************************/

	/**
	 * @see #concatPath(String,String).
	 */
	public static String concatPath(URL path1, String path2) {
		return concatPath (path1.toString(), path2);
	}


	/**
	 * Concatenate the two protocol filenames using a "/" or "\" separator.
	 * This routine is very smart in that it can intelligently handle mixed
	 * separators. If one filename contains a Unix separator ("/"),
	 * that separator is used; <i>else</i> the current Java platform
	 * separator is used.
	 * @see #concatPath(URL,String).
	 */
	public static String concatPath(String path1, String path2) {
		if (path1 == null || path1.length() == 0)
			return path2;
		if (path2 == null || path2.length() == 0)
			return path1;
		// If either name has '/' but not the platform separator, '/' is used and path2's platform
		// separators are converted. For example, with '\' as the platform separator, ("a/b",
		// "c\d") gives "a/b/c/d".
		char separator = File.separatorChar;
		if ((path1.indexOf('/')>=0 && path1.indexOf(separator)<0) ||
				(path2.indexOf('/')>=0 && path2.indexOf(separator)<0)) {
			path2 = path2.replace(separator, '/');
			separator = '/';
		}
		// No separator is added when one is already at the joint: ("a/", "b") gives "a/b".
		if (path1.charAt(path1.length()-1) == separator ||
				path2.charAt(0) == separator)
			return path1 + path2;
		else
			return path1 + separator + path2;
	}


	/**
	 * Encode the filename so that an HTML file may access it.
	 */
	public static String encode(String s) {
		// Only spaces are escaped. removeEsc below undoes only "%20".
		int i = s.indexOf(' ');
		while (i >= 0) {
			s = s.substring(0,i) + "%20" + s.substring(i+1);
			i = s.indexOf(' ');
		}
		return s;
	}


	/**
	 * Check to see if the local or network file exists. This method
	 * should only be used when access to zip files and ftp are not
	 * needed. This is a stand-alone method.
	 */
	public static boolean exists(URL url) {
		boolean rv = false;
		try {
			try{
				String encoded = url.toString();
				// Escape '%' first so the later escapes are not doubled
				int i = encoded.indexOf('%');
				// The search resumes after the inserted '%', so "a%20b#c" becomes "a%2520b%23c".
				while (i >= 0) {
					encoded = encoded.substring(0,i) + "%25" +
						encoded.substring(i+1);
					i = encoded.indexOf('%', i+1);
				}
				i = encoded.indexOf('#');
				while (i >= 0) {
					encoded = encoded.substring(0,i) + "%23" +
						encoded.substring(i+1);
					i = encoded.indexOf('#');
				}
				// If the rebuilt string is not a valid URL, the original URL is used.
				url = new URL(encoded);
			} catch (MalformedURLException ignore) {
				Session.logIgnoredException(ignore);
			}
			String protocol = url.getProtocol().toLowerCase();
			if (zipProtocol.equals(protocol))
				rv = ZipInput.exists(url);
			else {
				// Any IOException, including from ZipInput, yields false. Unchecked exceptions are
				// not caught.
				url.openStream().close();
				rv = true;
			}
		} catch (IOException e) {
			rv = false;
		}
		return rv;
	}


	/**
	 * Check to see if the File exists. If the given file exists in
	 * the zip file, is in the media folder and exists in the zip media
	 * folder, or is in the media folder and exists in the real media
	 * folder, then the return value is true.
	 */
	public static boolean exists(	SiteBase site,
									ZipInput zipInput,
									ZipOutput zipOutput,
									URL url) {
		boolean exists = false;
		String str = url.toString();
		String protocol = getProtocol(str);
		// mailto and ftp always count as existing and are not checked. For http, any failure to
		// connect gives false.
		if (protocol.equals(zipProtocol))
			exists = ZipInput.exists(url);
		else if (protocol.equals(mailtoProtocol) ||
					protocol.equals(ftpProtocol))
			exists = true;
		else if (protocol.equals(httpProtocol)) {
			try {
				URLConnection uc = url.openConnection();
				uc.connect();
				exists = !(uc instanceof HttpURLConnection) ||
						((HttpURLConnection) uc).getResponseCode() < 400;
			} catch (Throwable t) {
				exists = false;
			}
		} else {
			// Anything not zip, mailto, ftp or http is treated as a local path once its protocol
			// is stripped.
			File file = new File(stripProtocol(url.toString()));
			if (zipOutput == null)
				exists = file.exists();
			else {
				// A media file is looked for first under "projectmedia/<name>" in the zip being
				// written, then on disk, and then in the zip being read.
				if (isInMediaFolder(site, file))
					exists = zipOutput.exists(zipMediaFolder + '/' +
							file.getName());
				if (!exists)
					exists = file.exists();
			}
			if (!exists  &&  zipInput != null) {
				exists = zipInput.exists(file);
			}
		}
		return exists;
	}


	/**
	 * Find the "media" folder in the current applet path. If the codeBase
	 * is http or ftp, the "media" folder under it is used; else if it exists
	 * as specified by the codeBase, use that; otherwise if it exists
	 * in the CWD, use that; otherwise the result is <code>null</code>.
	 */
	public static String getAppMediaFolder(SiteBase site) {
		String dirStr = site.getCodeBase().toString();
		String protocol = getProtocol(dirStr);
		if (protocol != null &&
				(protocol.equals(httpProtocol) || protocol.equals(ftpProtocol))) {
			// A remote code base gets "/media" appended without any existence check.
			if (dirStr.charAt(dirStr.length()-1) != '/')
				dirStr = dirStr + '/';
			dirStr += mediaFolder;
		} else {
			dirStr = stripProtocol(concatPath(dirStr, mediaFolder));
			File dir = new File(dirStr);
			// Falls back to "media" relative to the working directory, and gives null if that is
			// missing too.
			if (!dir.exists()) {
				dir = new File(mediaFolder);
				dirStr = dir.toString();
			}
			if (!dir.exists())
				dirStr = null;
		}
		return dirStr;
	}


	/**
	 * Canonicalize the file name, if necessary, for cross-platform also.
	 * @param file the original file; will not be changed, or even read from
	 * <i>in any way</i>.
	 * @param appendRoom specifies extra room needed for other appended characters.
	 */
	public static File getCrossPlatformName( Container pane,
											 File file,
											 int appendRoom) {
		final int macOSLength = 31;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String extension;
		if (dot > 0) {
			extension = name.substring(dot);
			name = name.substring(0, dot);
		} else
			extension = "";
		// extLen is the number of base-name characters kept, capped at macOSLength - appendRoom. A
		// 40-character base with ".jpeg" and appendRoom 0 keeps 26 characters, 31 in all.
		int extLen = macOSLength - extension.length();
		if (extLen > (macOSLength - appendRoom))
			extLen = macOSLength - appendRoom;
		if (extLen >= name.length())
			return file;
		String shortName = name.substring(0, extLen) + extension;
		if (new File(file.getParent(), shortName).exists()) {
			char sub = '0';
			// When the short name is taken, its last kept character is replaced by '0' to '9' in
			// turn. ':' is the character after '9' and ends the loop.
			while (sub != ':' &&
					new File(file.getParent(), shortName).exists()) {
				shortName = name.substring(0, extLen-1) + sub + extension;
				sub++;
			}
		}
		String[] options = { Local.get("dlgAllYesButton"),
								Local.get("dlgAllNoButton") };
		Utils.showDialogPause();
		int choice = JOptionPane.showOptionDialog(pane,
					Local.get("dlgNameMsg", file.toString(), shortName),
					Local.get("dlgNameTitle"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[0]);
		// Only the first button renames. The second button or closing the dialog keeps the
		// original file.
		if (choice == JOptionPane.YES_OPTION)
			file = new File(file.getParent(), shortName);
		return file;
	}



	/**
	 * Return the root directory of all personal documents. On Macintosh
	 * systems, this returns "Documents" while PC users get "My Documents".
	 *
	 * <p>If the home directory does not exist, this
	 * method returns <code>null</code>.
	 */
	public static File getDocumentPath() {
		File documentPath;

		final String path = System.getProperty("user.home");
		documentPath = new File(path);
		if (documentPath.exists()) {
			if (Platform.getOS() == Platform.osOSX) {
				File user = new File(concatPath(path, "Documents"));
				if (user.exists())
					documentPath = user;
			} else if (Platform.getOS() == Platform.osWindows) {
				File user = new File(concatPath(path, "My Documents"));
				if (user.exists())
					documentPath = user;
			}
		} else
			documentPath = null;

		return documentPath;
	}


	/**
	 * Return the filename extension (the trailing "ext" in a
	 * name like "name.ext") in lower case. The extension must be alphanumeric.
	 * If no extension exists, <code>null</code> is used.
	 * Extensions which contain non-alphanumeric characters are not handled.
	 */
	public static String getExtension(String name) {
		// A dot at index 0 gives null, so ".profile" has no extension. "a." also gives null.
		if (name.lastIndexOf('.') <= 0)
			return null;
		name = name.substring(name.lastIndexOf('.')+1);
		if (name.length() <= 0)
			return null;
		for (int i=0; i<name.length(); i++)
			if (!Character.isLetterOrDigit(name.charAt(i)))
				return null;
		return name.toLowerCase();
	}


	/**
	 * Set it so that relative paths like "file:x.txt" get resolved
	 * against the project base, if the result exists.
	 * Throws MalformedURLException if the resolved path is not a URL.
	 */
	public static URL getFullPath(SiteBase site, URL urlIn)
			throws MalformedURLException {
		URL url = urlIn;
		String startUrl = url.toString();
		String protocol = getProtocol(startUrl);

		// Only "file" URLs are resolved against the project base, with "%20" decoded there. If the
		// resolved file does not exist, the input URL is returned as given.
		if ("file".equals(protocol)) {
			String projectBase = site.getProjectBase();
			projectBase = stripProtocol(removeEsc(projectBase));
			startUrl = stripProtocol(startUrl);
			url = new URL(protocol, "", concatPath(projectBase, startUrl));
			if (!exists(url))
				url = urlIn;
		}

		return url;
	}


	/**
	 * If a volume name was previously found because the currently accessed
	 * file is in a hard disk volume which should be cross-platform accessed
	 * by all users, then the full path of that file, with its protocol,
	 * is given as the value returned by this method.
	 * This enables converting relative paths to the full volume paths.
	 */
	public static String getFullVolPath() {
		return fullVolPath;
	}


	/**
	 * Return the file name, adding an index number to the end of the name
	 * (before the extension if one exists).
	 */
	public static String getIndexName(String name, int index) {
		return getIndexName(name, index, 1);
	}


	/**
	 * Return the file name, adding an index number to the end of the name
	 * (before the extension if one exists). The <code>indexLength</code> parameter
	 * specifies the minimum number of zero-filled digits of the index.
	 */
	public static String getIndexName(String name, int index, int indexLength) {
		// Example: ("photo.JPEG", 7, 3) gives "photo007.jpeg". The base is cut so the total stays
		// at most 31: a 30-character base with index 12 and ".gif" keeps 25 characters. The
		// extension comes back lower-cased. A non-alphanumeric extension counts as none, so
		// "a.tar-gz" with index 2 gives "a.tar-gz2".
		final int macOSLength = 31;
		int extLength = 0;
		String extension = getExtension(name);
		if (extension != null) {
			extLength = extension.length() + 1;
			name = name.substring(0, name.length() - extLength);
		}
		if (index != 0) {
			String sIndex = Integer.toString(index);
			while (sIndex.length() < indexLength)
				sIndex = "0" + sIndex;
			if (name.length() + sIndex.length() + extLength > macOSLength)
				name = name.substring(0, macOSLength - (sIndex.length() + extLength));
			name = name + sIndex;
		} else if (name.length() + extLength > macOSLength)
			name = name.substring(0, macOSLength - extLength);
		// Add the extension (with new name limited to OS limit)
		if (extension != null)
			name += "." + extension;
		return name;
	}


	/**
	 * Find a unique media name (a file in the media folder such as
	 * "picture.gif".)
	 * <b>note</b> The return value is a name, <i>not</i> a
	 * folder plus the name.
	 */
	public static String getMediaName( 	SiteBase site,
										ZipOutput zip,
										URL sourceURL ) {
		String name = null;
		boolean addNumber = false;

		if (sourceURL != null) {
			name = getName(sourceURL);
		}
		// With no source name, the base "media" is used and numbering starts at 1.
		if (name == null) {
			addNumber = true;
			name = mediaFolder;
		}

		if (zip == null) {
			name = FileFactory.getUniqueName(site.getMediaFolderName(),
												name,
												addNumber ? 1 : 0);
		} else
			name = getName(zip.getUniqueName(zipMediaFolder, name, addNumber ? 1 : 0));
		return name;
	}


	/**
	 * Return the simple (unqualified) name of the given file.
	 * This does not necessarily return the actual filesystem
	 * name of the file, but the qualified name that is part
	 * of the URL name or path name.
	 */
	public static String getName(URL url) {
		return getName(url.toString());
	}


	/**
	 * Return the simple (unqualified) name of the given file.
	 */
	public static String getName(String s) {
		// ':' counts as a separator, so "file:x.txt" gives "x.txt".
		String tmp = toUnixPath(s);
		int index = tmp.lastIndexOf('/');
		if (index != -1)
			s = s.substring(index+1);
		return s;
	}


	/**
	 * Return the parent path of the given URL
	 * (without the filename).
	 */
	public static String getPath(URL url) {
		String s = url.toString();
		String tmp = toUnixPath(s);
		int index = tmp.lastIndexOf('/');
		if (index != -1)
			s = s.substring(0, index+1);
		return s;
	}


	/**
	 * Return the parent path of the given String
	 * (without the filename).
	 */
	public static String getPath(String s) {
		// Unlike getPath(URL), a trailing slash is ignored: "a/b/" gives "a/" here but "a/b/"
		// there. A string with no separator is returned whole.
		String tmp = toUnixPath(s);
		// Follow final Slash as if it were not here
		if (tmp.length()>1 && tmp.charAt(tmp.length()-1)=='/')
			tmp = tmp.substring(0, tmp.length()-1);
		// return rest of string
		int index = tmp.lastIndexOf('/');
		if (index != -1)
			s = s.substring(0, index+1);
		return s;
	}


	/**
	 * Get the protocol in the name (if one exists). A name supersedes
	 * a protocol if it starts with a '/'. A protocol must be at least
	 * two letters (strictly to support "C:" notation).
	 */
	public static String getProtocol(String s) {
		if (s == null)
			return null;
		if (s.length() > 0 && s.charAt(0) == '/')
			return null;
		int pos=s.indexOf(':');
		if (pos > 1)
			return s.substring(0,pos).toLowerCase();
		else
			return null;
	}


	/**
	 * Return the relative name of the given file with respect to the
	 * project base (projectBase) and the applet media folder (mediaFolderName).
	 */
	public static String getRelativePath(SiteBase site, URL path) {
		return getRelativePath(site, path.toString() );
	}


	/**
	 * Return the relative name of the given file with respect to the
	 * project base (projectBase) and the applet media folder (mediaFolderName).
	 * This form of the method (along with <code>getRelativePath(URL)</code>
	 * is to ensure that the getProtocol() and toString() get resolved properly.
	 */
	public static String getRelativePath(SiteBase site, File path) {
		// This is an exact class test, so a subclass of FTPFile gets the "file:" prefix.
		if (path.getClass() == FTPFile.class)
			return getRelativePath(site, path.toString());
		else
			return getRelativePath(site, fileProtocol+":"+path.toString());
	}


	/**
	 * Return the relative name of the given file with respect to the
	 * project base (projectBase) and the applet media folder (mediaFolderName).
	 */
	public static String getRelativePath(SiteBase site, String path) {
		// Tries in order the code-base media folder (app:), then "media" relative to the working
		// directory (app:), then the project media folder (med:), then the same volume (vol:). If
		// none match, the path keeps its protocol. A name without a protocol counts as "file".
		String protocol = getProtocol(path);
		String relPath = null, testPath;

		if (protocol == null)
			protocol = fileProtocol;

		if (!( protocol.equals(fileProtocol)	||
				protocol.equals(httpProtocol) 	||
				protocol.equals(mailtoProtocol)	||
				protocol.equals(ftpProtocol) 	)) {
			// Protocols other than file, http, mailto and ftp, including app, med and vol names,
			// are returned unchanged.
			relPath = path;
		} else {
			if (protocol.equals(fileProtocol))
				path = stripProtocol(path);
			path = toUnixPath(path);
			boolean found = false;

			// Code Resource location.
			testPath = getAppMediaFolder(site);
			if (testPath != null) {
				testPath = toUnixPath(stripFileProtocol(testPath));
				if (path.startsWith(testPath)) {
					found = true;
					relPath = path.substring(testPath.length());
					if (relPath.charAt(0) == '/')
						relPath = relPath.substring(1);
					relPath = appProtocol + ":" + relPath;
				}
			}

			// (Application) Media root.
			if (!found && protocol.equals(fileProtocol)) {
				testPath = mediaFolder;
				if (path.startsWith(testPath + "/")) {
					found = true;
					relPath = path.substring(testPath.length());
					if (relPath.charAt(0) == '/')
						relPath = relPath.substring(1);
					relPath = appProtocol + ":" + relPath;
				}
			}

			// This format only allows paths relative to the current project
			if (!found) {
				testPath = site.getMediaFolderName();
				if (testPath != null) {
					testPath = toUnixPath(stripFileProtocol(testPath));
					if (path.startsWith(testPath)) {
						found = true;
						relPath = path.substring(testPath.length());
						if (relPath.length() > 0 && relPath.charAt(0) == '/')
							relPath = relPath.substring(1);
						relPath = medProtocol + ":" + relPath;
					}
				}
			}

			// Volume Path (a file in the same volume as a Wolf project)
			if (!found) {
				// Volume case, for example with osOSX: path "/Volumes/Disk/img/a.gif" and
				// media folder "/Volumes/Disk/proj/media" give testPath "/Volumes/Disk/proj/" and
				// the result "vol:../img/a.gif".
				testPath = site.getMediaFolderName() == null ? null : getPath(site.getMediaFolderName());
				if (testPath != null) {
					testPath = toUnixPath(stripFileProtocol(testPath));
					int testStartIndex = 0;
					int pathStartIndex = path.indexOf('/');

					// If this is a root path (like /Volumes), don't just start there!
					if (pathStartIndex == 0)
						pathStartIndex = path.indexOf('/', 1);
					// With osOSX the compared prefix also takes in the next component, so
					// "/Volumes/Disk/" must match and not just "/Volumes/".
					if (Platform.getOS() == Platform.osOSX)
						// Go past the volume name (but don't forget initial "/")
						pathStartIndex = path.indexOf('/', pathStartIndex+1);

					if (pathStartIndex >= 0 &&
							testPath.startsWith(path.substring(0,
																pathStartIndex+1))) {
						found = true;

						// Side effect: this static field keeps the full path of the last volume
						// match, and getFullVolPath() returns it.
						fullVolPath = path;
						if (!fullVolPath.toLowerCase().startsWith(protocol))
							fullVolPath = protocol+":"+fullVolPath;
						else if (fullVolPath.charAt(protocol.length())=='/')
							fullVolPath = protocol+":"+fullVolPath.substring(protocol.length()+1);

						if (Platform.getOS() == Platform.osWindows) {
							protocol = getProtocol(fullVolPath);
							if (protocol != null && protocol.equals(fileProtocol)) {
								String driveName = stripProtocol(fullVolPath);
								while (driveName.length()>0 && driveName.charAt(0)=='/')
									driveName = driveName.substring(1);
								if (driveName.length()>=2 &&
										Character.isLetter(driveName.charAt(0)) &&
										driveName.charAt(1)=='/')
									fullVolPath = fileProtocol + ":" +
											driveName.substring(0,1) + ":" +
											driveName.substring(2);
							}
						}

						// Strip the leading directories common to both paths.
						boolean matchesRemaining = true;
						// Drops whole leading components while both paths share them. The
						// separator must sit at the same index in both, so "img/" and "proj/" stop
						// the loop.
						while (matchesRemaining) {
							pathStartIndex = path.indexOf('/');
							testStartIndex = testPath.indexOf('/');
							if (	pathStartIndex >= 0 &&
									pathStartIndex == testStartIndex &&
									testPath.startsWith(path.substring(0,pathStartIndex+1))) {
								path = path.substring(pathStartIndex+1);
								testPath = testPath.substring(testStartIndex+1);
							} else
								matchesRemaining = false;
						}
						// Each directory left in testPath costs one "../". "proj/" becomes "" and
						// adds a single "../".
						while (testPath.length()>1 && !testPath.equals("/")) {
							int index = testPath.indexOf('/');
							if (index == -1)
								testPath = "";
							else
								testPath = testPath.substring(index+1);
							path = "../" + path;
						}
						relPath = volProtocol + ":" + path;
					}
				}
			}

			// Otherwise keep the path with its protocol.
			if (!found) {
				if (!path.startsWith(protocol)) {
					relPath = protocol+":"+path;
				} else if (path.charAt(protocol.length())=='/')
					relPath = protocol+":"+path.substring(protocol.length()+1);
				else
					relPath = path;
			}
		}

		// Restores a drive colon that toUnixPath replaced. With osWindows, "file:C/dir/x"
		// becomes "file:C:/dir/x".
		if (Platform.getOS() == Platform.osWindows) {
			protocol = getProtocol(relPath);
			if (protocol != null && protocol.equals(fileProtocol)) {
				String driveName = stripProtocol(relPath);
				while (driveName.length()>0 && driveName.charAt(0)=='/')
					driveName = driveName.substring(1);
				if (driveName.length()>=2 &&
						Character.isLetter(driveName.charAt(0)) &&
						driveName.charAt(1)=='/')
					relPath = fileProtocol + ":" +
							driveName.substring(0,1) + ":" +
							driveName.substring(2);
			}
		}

		return relPath;
	}

	/**
	 * Get the typical file extension for the URL. This method takes
	 * a guess based on the Macintosh file type. If guessing is not possible,
	 * null is returned.
	 */
	public static String getTypeExtension(URL url) {
		String extension = null;
		try {
			// Only osOSX with a "file" URL is guessed, from the file's type code. Any
			// exception gives null.
			switch(Platform.getOS()) {
				case Platform.osOSX:
					String protocol = getProtocol(url.toString());
					if (protocol != null && protocol.equals("file")) {
						String filename = stripProtocol(url.toString());
						String macType = MRJFileUtils.getFileType(new File(filename)).toString();
						if (macType.equals("GIFf"))
							extension = "gif";
						else if (macType.equals("JPEG"))
							extension = "jpg";
						else if (macType.equals("BMPf"))
							extension = "bmp";
						else if (macType.equals("MooV"))
							extension = "mov";
						else if (macType.equals("SWFL"))
							extension = "swf";
						else if (macType.equals("MPEG"))
							extension = "mpeg";
						else if (macType.equals("mbPR"))
							extension = "prj";
						else if (macType.equals("mbPT"))
							extension = "prt";
						else if (macType.equals("AIFF"))
							extension = "aif";
						else if (macType.equals(".WAV"))
							extension = "wav";
						else if (macType.equals("Midi"))
							extension = "mid";
						else if (macType.equals("ULAW"))
							extension = "au";
						else if (macType.equals("Mp3 "))
							extension = "mp3";
					}
					break;
			}
		} catch (Exception ex) {
			extension = null;
		}
		return extension;
	}


	/**
	 * Return true if the local (not network) file is in an appropriate
	 * directory for zipping into the project's zip archive,
	 * i.e. its relative path uses the "med" protocol.
	 */
	public static boolean isInMediaFolder(SiteBase site, File f) {
		if (f == null)
			return false;
		// Files that resolve to "app:" or "vol:" give false. Only "med:" counts.
		return medProtocol.equals(getProtocol(getRelativePath(site, f)));
	}


	/**
	 * Return true if the local (not network) URL is in an appropriate
	 * directory for zipping into the project's zip archive,
	 * i.e. its relative path uses the "med" protocol.
	 */
	public static boolean isInMediaFolder(SiteBase site, URL url) {
		if (url == null)
			return false;
		return medProtocol.equals(getProtocol(getRelativePath(site, url)));
	}


	/**
	 * Find "%20" in the name, and replace it with a space (" ")
	 * character.
	 */
	public static String removeEsc(String s) {
		int i = s.indexOf("%20");
		while (i >= 0) {
			s = s.substring(0,i) + " "+  s.substring(i+3);
			i = s.indexOf("%20");
		}
		return s;
	}



	/**
	 * Reduce ../ to the implied directory name.
	 */
	public static String resolveDotDot(String s) {
		// While a {directory}/.. reference exists,
		boolean done = false;
		// Each pass removes one "dir/..", one "dir\.." and one "dir:.." until none is left.
		// "a/b/../c" becomes "a/c" and "Disk:a:..:b" becomes "Disk:b". A ".." with no directory
		// before it returns "".
		while (!done) {
			done = true;
			// Skip all '/' parsing any '/..'
			int index = s.indexOf("/..");
			if (index >= 0) {
				int eILS = s.substring(0, index).lastIndexOf('/');
				if (eILS < 0 && index == 0)
					// This means it must be (erroneously) at the front
					return "";
				if (eILS < 0)
					s = s.substring(index+3).startsWith("/") ? s.substring(index+4) : s.substring(index+3);
				else
					s = s.substring(0,eILS) + s.substring(index+3);
				done = false;
			}
			index = s.indexOf("\\..");
			// While a {directory}\.. reference exists,
			if (index >= 0) {
				int eILS = s.substring(0, index).lastIndexOf('\\');
				if (eILS < 0)
					// This means it must be (erroneously) at the front
					return "";
				s = s.substring(0,eILS) + s.substring(index+3);
				done = false;
			}
			index = s.indexOf(":..");
			// While a {directory}:.. reference exists,
			if (index >= 0) {
				int eILS = s.substring(0, index).lastIndexOf(':');
				if (eILS < 0)
					// This means it must be (erroneously) at the front
					return "";
				s = s.substring(0,eILS) + s.substring(index+3);
				done = false;
			}
		}

		return s;
	}



	/**
	 * Trim leading protocol if it is a "file" type, leaving
	 * the rest of the path intact for URLs or simple filenames.
	 */
	public static String stripFileProtocol(String s) {
		String protocol = getProtocol( s );
		if (protocol != null && protocol.equals(fileProtocol))
			return stripProtocol(s);
		else
			return s;
	}



	/**
	 * Trim leading protocol, leaving the rest of the path.
	 */
	public static String stripProtocol(String s) {
		// "file:/C:/x" becomes "/C:/x". With osWindows a leading slash before a drive letter is
		// dropped, so "/C:/x" becomes "C:/x". "C:/x" has its colon at index 1 and is returned
		// unchanged.
		int pos=s.indexOf(':');
		if (pos == 2 &&
				Platform.getOS() == Platform.osWindows &&
				(s.charAt(0)=='/' || s.charAt(0)=='\\') &&
				Character.isLetter(s.charAt(1)))
			return s.substring(1);
		else if (pos > 1)
			return s.substring(pos+1);
		else
			return s;
	}



	/**
	 * Remove any trailing file extension.
	 */
	public static String stripTypeExtension(String s) {
		int index = s.lastIndexOf('.');
		if (index != -1) {
			int eILS = s.lastIndexOf('/');
			int counter = s.lastIndexOf('\\');
			if (eILS == -1)
				eILS = counter;
			else if (eILS < counter)
				eILS = counter;
			// if the dot is in the filename and not some directory
			if (eILS < index)
				// strip extension
				s = s.substring(0, index);
		}
		return s;
	}


	/**
	 * Replaces all <code>\</code> and <code>:</code> before the first
	 * quote with <code>/</code>.
	 */
	public static String toUnixPath(String pathIn) {
		// ':' also becomes '/', so "C:\a" becomes "C//a". The length never changes, so an index
		// found in the result applies to the input. Text from the first '"' on is left as is.
		int index = pathIn.indexOf('"');
		if (index < 0)
			return pathIn.replace('\\', '/').replace(':', '/');
		else
			return pathIn.substring(0, index).replace('\\', '/').replace(':', '/')
					+ pathIn.substring(index);
	}



	/**
	 * Convert File object to URL using the "file:" protocol.
	 */
	public static URL toURL(File f) throws MalformedURLException {
		// An exact FTPFile's string already carries its protocol. Every other File gets "file:".
		if (f.getClass() == FTPFile.class)
			return new URL(f.toString());
		else
			return new URL(fileProtocol+":"+f);
	}



	/**
	 * Convert a string to a URL.
	 * Precedence is if the URL specifies a protocol other than the
	 * applet codeBase's, then use that; otherwise
	 * 	if the platform is windows and path is /DRIVE:/ then remove initial /,
	 * 	and use the applet codeBase's protocol.
	 */
	public static URL toURL(String str) throws MalformedURLException {
		String protocol = getProtocol(str);
		// This local hides the "app" constant. Here it holds the code base's protocol, for example
		// "file" or "http".
		String appProtocol =
			WolfBase.getApplet().getCodeBase().getProtocol().toLowerCase();
		if (protocol != null && protocol.toLowerCase().equals(appProtocol)) {
			str = stripProtocol(str);
			protocol = null;
		}
		if (protocol == null) {
			switch(Platform.getOS()) {
				case Platform.osWindows:
					// With osWindows, "/C:/x" becomes "C:/x" before the code-base protocol is
					// added.
					if (str.length() >= 3 &&
							str.charAt(0)=='/' &&
							str.charAt(2)==':')
						str = str.substring(1);
					break;
			}
			// For http, appending the string keeps its "//host" part. Other protocols get an empty
			// host.
			if (appProtocol.equals("http"))
				return new URL(appProtocol + ":" + str);
			else
				return new URL(appProtocol, "", str);
		} else
			return new URL(str);
	}


}
