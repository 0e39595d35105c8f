package Wolf.io.ftp;

import Wolf.io.FileNames;
import Wolf.utils.MyException;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class FTPFile extends java.io.File {

	private static final long serialVersionUID = 42L;

	/**
	 * Filled lazily from FTPManager by getUsernamePassword when null; equals compares it along
	 * with username.
	 */
	private String password;

	private String pathname;

	/**
	 * FTP paths use '/' whatever the local separator is.
	 */
	private char separatorChar = '/';

	private String username;

	/**
	 * Create a new FTP file
	 * 
	 * @param pathname Pathname of the new ftp file
	 */
	public FTPFile(String pathname) {
		super(pathname);

		if (pathname == null) throw new NullPointerException();

		this.pathname = pathname;
	}

	public FTPFile(String pathname, String filename) {
		super(pathname, filename);

		if ((pathname == null) || (filename == null)) throw new NullPointerException();

		this.pathname = FileNames.concatPath(pathname, filename);
	}

	public FTPFile(FTPFile pathname, String filename) {
		super(pathname, filename);

		if ((pathname == null) || (filename == null)) throw new NullPointerException();

		this.pathname = FileNames.concatPath(pathname.getPath(), filename);
	}

	/**
	 * Readable and writable are approximated by existence; no permissions are queried.
	 */
	public boolean canRead() {
		return exists();
	}

	public boolean canWrite() {
		return exists();
	}

	/**
	 * Returns false when the path already exists or login is cancelled; a MyException is rethrown
	 * as IOException.
	 */
	public boolean createNewFile() throws java.io.IOException, FTPException {
		if (exists()) return false;

		getUsernamePassword();
		try {
			FTPClient client = FTPManager.getClient(getHost(), username, password);
			client.create(getFTPPath());
		} catch (FTPCanceled fc) {
			return false;
		} catch (MyException me) {
			throw new IOException(me.toString());
		}

		return true;
	}

	/**
	 * compareTo and createTempFile are unsupported; they report an internal error and return 0 or
	 * null.
	 */
	public int compareTo(File pathname) {
		MyException.reportError(null, null, MyException.internalError);
		return 0;
	}

	public static File createTempFile(String prefix, String suffix) throws IOException {
		MyException.reportError(null, null, MyException.internalError);
		return null;
	}

	public static File createTempFile(String prefix, String suffix, File directory)
			throws IOException {
		MyException.reportError(null, null, MyException.internalError);
		return null;
	}

	/**
	 * Any failure, including cancellation, gives false.
	 */
	public boolean delete() {
		try {
			getUsernamePassword();
			FTPClient client = FTPManager.getClient(getHost(), username, password);
			client.delete(getFTPPath());
			return true;
		} catch (Exception ex) {}
		return false;
	}

	public void deleteOnExit() {}

	/**
	 * Requires the exact class, so a subclass instance never equals an FTPFile; pathname, password
	 * and username must all match, with null equal only to null.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return false;

		if (!(obj.getClass() == FTPFile.class)) return false;

		FTPFile f = (FTPFile) obj;

		if (f.pathname == null) {
			if (pathname != null) return false;
		} else {
			if (pathname == null) return false;

			if (!f.pathname.equals(pathname)) return false;
		}

		if (f.password == null) {
			if (password != null) return false;
		} else {
			if (password == null) return false;

			if (!f.password.equals(password)) return false;
		}

		if (f.username == null) {
			if (username != null) return false;
		} else {
			if (username == null) return false;

			if (!f.username.equals(username)) return false;
		}

		return true;
	}

	/**
	 * Can cost several round trips: a LIST for isFile and, if that fails, a PWD and two CWDs.
	 */
	public boolean exists() {
		if (!isFile() && !isDirectory()) return false;

		return true;
	}

	/**
	 * Probes by changing into the path and back to the directory read from PWD; any failure,
	 * including the return chdir, gives false.
	 */
	public boolean isDirectory() {
		boolean result = false;

		try {
			getUsernamePassword();
			FTPClient client = FTPManager.getClient(getHost(), username, password);
			String curDir = FTPFile.extractFTPName(client.pwd());
			client.chdir(getFTPPath());
			client.chdir(curDir);
			result = true;
		} catch (Exception e) {}

		return result;
	}

	/**
	 * Lists the path and compares the last '/' segment of the trimmed reply with getName, ignoring
	 * case; a match is taken to mean a file.
	 */
	public boolean isFile() {
		boolean result = false;

		try {
			getUsernamePassword();
			FTPClient client = FTPManager.getClient(getHost(), username, password);
			String list = client.list(getFTPPath()).trim();
			int index = list.lastIndexOf(separatorChar);
			if (index != -1) {
				list = list.substring(index + 1);
			}
			list = list.toUpperCase();
			// A segment like "X\X" with equal halves keeps only the second half, e.g.
			// "A.TXT\A.TXT" becomes "A.TXT".
			index = list.indexOf('\\');
			if (index != -1) {
				if (list.substring(0, index).equals(list.substring(index + 1))) {
					list = list.substring(index + 1);
				}
			}
			result = list.equals(getName().toUpperCase());
		} catch (Exception e) {}

		return result;
	}

	/**
	 * Extract the quoted name from a server reply such as a PWD response,
	 * starting after the reply code, and collapse doubled quotes into one.
	 */
	public static String extractFTPName(String dirString) {
		// Index 5 skips the reply code, the space and the opening quote; e.g. '257 "a""b"' yields
		// 'a"b'. With no closing quote the result is empty, and a reply shorter than five
		// characters throws StringIndexOutOfBoundsException.
		int index1 = 5;
		int index2;
		// Scans for the closing quote, stepping over each doubled quote pair.
		do {
			index2 = dirString.indexOf('\"', index1);
			if (index2 != -1) {
				index1 = index2;
				if (dirString.length() > index2 + 1 && dirString.charAt(index2 + 1) == '\"') {
					index1 = index2 + 2;
				} else {
					index2 = -1;
				}
			}
		} while (index2 != -1);

		dirString = dirString.substring(5, index1);
		index1 = 0;
		// Collapses each doubled quote into one; index1 moves past the kept quote so it is not
		// paired again.
		do {
			index2 = dirString.indexOf("\"\"", index1);
			if (index2 != -1) {
				dirString = dirString.substring(0, index2) + dirString.substring(index2 + 1);
				index1 = index2 + 1;
			}
		} while (index2 != -1);

		return dirString;
	}

	/**
	 * Returns null on any failure other than cancellation, which is rethrown.
	 */
	public FTPClient getClient() throws FTPCanceled {
		try {
			getUsernamePassword();
			return FTPManager.getClient(getHost(), username, password);
		} catch (FTPCanceled fc) {
			throw fc;
		} catch (Exception ex) {}

		return null;
	}

	public String getFTPPath() {
		String path = getAbsolutePath().substring(6);
		int index = path.indexOf(separatorChar);
		if (index == -1) {
			path = "/";
		} else {
			path = path.substring(index);
		}

		if (path.length() == 0) return null;

		return path;
	}

	public String getHost() {
		String host = getAbsolutePath().substring(6);
		int index = host.indexOf(separatorChar);
		if (index != -1) {
			host = host.substring(0, index);
		}

		if (host.length() == 0) return null;

		return host;
	}

	/**
	 * Returns 0 when the path does not exist or the size query fails.
	 */
	public long length() {
		if (exists()) {
			try {
				getUsernamePassword();
				FTPClient client = FTPManager.getClient(getHost(), username, password);
				return client.getLength(getFTPPath());
			} catch (Exception e) {}
		}

		return 0;
	}

	/**
	 * Returns null when the path is not a directory or listing fails; otherwise gives one name per
	 * reply line.
	 */
	public String[] list() {
		String[] files = (String[]) null;
		Vector fileList = new Vector();

		if (isDirectory()) {
			try {
				getUsernamePassword();
				FTPClient client = FTPManager.getClient(getHost(), username, password);

				String list = client.list(getFTPPath()).trim();

				// Splits at the earliest LF or CR, so CRLF, LF and CR endings all work; the trim
				// drops the line break before the next pass.
				while (list.length() > 0) {
					int index = list.indexOf('\n');
					int index2 = list.indexOf((char) 13);
					if (index == -1) {
						if (index2 == -1) {
							index = list.length();
						} else {
							index = index2;
						}
					} else {
						if (index2 != -1 && index2 < index) {
							index = index2;
						}
					}

					if (index > 0) {
						String file = list.substring(0, index);

						// Keeps only the text after the last '/' or '\', so a reply with full
						// paths yields bare names, e.g. "/pub/a.txt" gives "a.txt".
						index2 = file.lastIndexOf('/');
						if (index2 != -1) {
							file = file.substring(index2 + 1);
						}

						index2 = file.lastIndexOf('\\');
						if (index2 != -1) {
							file = file.substring(index2 + 1);
						}

						fileList.addElement(file);
					}

					list = list.substring(index).trim();
				}

				files = new String[fileList.size()];
				for (int i = 0; i < files.length; i++) {
					files[i] = (String) fileList.elementAt(i);
				}
				return files;
			} catch (Exception e) {}
		}
		return files;
	}

	/**
	 * The filter receives this directory and each bare name; a filter that throws makes the result
	 * null.
	 */
	public String[] list(FilenameFilter filter) {
		String[] allfiles = list();

		if (filter == null || allfiles == null || allfiles.length == 0) {
			return allfiles;
		}

		String files[];
		try {
			// Two passes: count accepted names to size the array exactly, then copy them in order.
			boolean[] use = new boolean[allfiles.length];
			int count = 0;
			int i;
			for (i = 0; i < allfiles.length; i++) {
				use[i] = filter.accept(this, allfiles[i]);
				if (use[i]) {
					count++;
				}
			}

			files = new String[count];
			int j = 0;
			for (i = 0; i < allfiles.length; i++) {
				if (use[i]) {
					files[j++] = allfiles[i];
				}
			}

			return files;
		} catch (Exception ex) {
			files = (String[]) null;
		}

		return files;
	}

	/**
	 * Children are built from this directory and a name, without copied credentials, so each
	 * fetches its own through getUsernamePassword.
	 */
	public File[] listFiles() {
		FTPFile[] files = (FTPFile[]) null;
		String[] fileNames = list();

		try {
			if (fileNames != null) {
				files = new FTPFile[fileNames.length];
				for (int i = 0; i < fileNames.length; i++) {
					files[i] = new FTPFile(this, fileNames[i]);
				}

				return files;
			}
		} catch (Exception ex) {
			files = (FTPFile[]) null;
		}
		return files;
	}

	public File[] listFiles(FilenameFilter filter) {
		FTPFile[] files = (FTPFile[]) null;
		String[] fileNames = list(filter);

		try {
			if (fileNames != null) {
				files = new FTPFile[fileNames.length];
				for (int i = 0; i < fileNames.length; i++) {
					files[i] = new FTPFile(this, fileNames[i]);
				}

				return files;
			}
		} catch (Exception ex) {
			files = (FTPFile[]) null;
		}

		return files;
	}

	/**
	 * The FileFilter receives FTPFile children, so its checks may make remote calls for each.
	 */
	public File[] listFiles(FileFilter filter) {
		FTPFile[] allfiles = (FTPFile[]) listFiles();

		if (filter == null || allfiles == null || allfiles.length == 0) {
			return allfiles;
		}

		FTPFile files[];
		try {
			boolean[] use = new boolean[allfiles.length];
			int count = 0;
			int i;
			for (i = 0; i < allfiles.length; i++) {
				use[i] = filter.accept(allfiles[i]);
				if (use[i]) {
					count++;
				}
			}

			files = new FTPFile[count];
			int j = 0;
			for (i = 0; i < allfiles.length; i++) {
				if (use[i]) {
					files[j++] = allfiles[i];
				}
			}

			return files;
		} catch (Exception ex) {
			files = (FTPFile[]) null;
		}

		return files;
	}

	public boolean mkdir() {
		try {
			getUsernamePassword();
			FTPClient client = FTPManager.getClient(getHost(), username, password);
			client.mkdir(getFTPPath());
			return true;
		} catch (Exception ex) {}
		return false;
	}

	/**
	 * Creates missing ancestors first through mkparent, then this directory; any failing step
	 * gives false.
	 */
	public boolean mkdirs() {
		try {
			getUsernamePassword();
			FTPClient client = FTPManager.getClient(getHost(), username, password);

			if (!mkparent(this, client)) return false;

			client.mkdir(getFTPPath());

			return true;
		} catch (Exception ex) {}

		return false;
	}

	/**
	 * Recurses upward until a parent already is a directory or none is left, then creates each
	 * missing level on the way back down with that parent's own mkdir.
	 */
	private boolean mkparent(FTPFile path, FTPClient client) {
		FTPFile parentPath = (FTPFile) path.getParentFile();
		if (parentPath == null || parentPath.getFTPPath() == null) return true;

		if (parentPath.isDirectory()) return true;

		if (!parentPath.mkparent(parentPath, client)) return false;

		return parentPath.mkdir();
	}

	/**
	 * Changes into the parent, renames by bare names, then returns to the PWD directory; only
	 * dest's name is used, so the file stays in the same directory.
	 */
	public boolean renameTo(File dest) {
		String curDir = null;

		try {
			getUsernamePassword();
			FTPClient client = FTPManager.getClient(getHost(), username, password);

			if (getParent() != null) {
				curDir = FTPFile.extractFTPName(client.pwd());
				client.chdir(new FTPFile(getParent()).getFTPPath());
			}

			client.rename(getName(), dest.getName());

			if (curDir != null) {
				client.chdir(curDir);
			}

			return true;
		} catch (Exception ex) {}

		return false;
	}

	/**
	 * Unsupported on FTP: setLastModified and setReadOnly report failure, and lastModified returns
	 * 0.
	 */
	public boolean setLastModified(long time) {
		return false;
	}

	public boolean setReadOnly() {
		return false;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String toString() {
		return getPath();
	}

	public long lastModified() {
		return 0;
	}

	public String getAbsolutePath() {
		if (isAbsolute()) return pathname;

		String absolutePath = "ftp:/";

		if (pathname.length() > 0 && pathname.charAt(0) != '/') {
			absolutePath += "/";
		}

		absolutePath += pathname;

		return absolutePath;
	}

	public boolean isAbsolute() {
		return pathname.toLowerCase().startsWith("ftp://");
	}

	/**
	 * Copies the credentials so the new file reuses them instead of asking FTPManager again.
	 */
	public File getAbsoluteFile() {
		FTPFile f = new FTPFile(getAbsolutePath());
		f.setPassword(password);
		f.setUsername(username);
		return f;
	}

	public String getCanonicalPath() {
		return getAbsolutePath();
	}

	public File getCanonicalFile() {
		return getAbsoluteFile();
	}

	public boolean isHidden() {
		return false;
	}

	/**
	 * Text after the last '/'; a trailing slash gives an empty name.
	 */
	public String getName() {
		int index = pathname.lastIndexOf(separatorChar);
		if (index == -1) return pathname;

		return pathname.substring(index + 1);
	}

	public String getParent() {
		String parent = pathname;

		if (parent.length() > 0 && parent.charAt(parent.length() - 1) == separatorChar) {
			parent = parent.substring(0, parent.length() - 1);
		}

		int index = parent.lastIndexOf(separatorChar);
		if (index == -1 || (isAbsolute() && index < 6)) return null;

		return parent.substring(0, index);
	}

	public File getParentFile() {
		String parent = getParent();
		if (parent == null) return null;

		FTPFile f = new FTPFile(parent);
		f.setPassword(password);
		f.setUsername(username);
		return f;
	}

	public String getPassword() {
		return password;
	}

	public String getPath() {
		return pathname;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Fills only missing values by host; the username is resolved first because the password
	 * lookup uses it.
	 */
	public void getUsernamePassword() {
		if (username == null) {
			username = FTPManager.getUsername(getHost());
		}

		if (password == null) {
			password = FTPManager.getPassword(getHost(), username);
		}
	}

	/**
	 * Uses pathname only, which stays consistent with equals, since equal files share a pathname.
	 */
	public int hashCode() {
		return pathname.hashCode();
	}

	public URL toURL() throws MalformedURLException {
		return new URL(getAbsolutePath());
	}
}
