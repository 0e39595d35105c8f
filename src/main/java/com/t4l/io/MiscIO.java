/*
 * Static helpers for file dialogs, file and stream copying, big-endian byte/int packing, small
 * text parsers and searching for files up the folder tree. Open and save dialogs use one shared
 * JFileChooser on Windows, and for folder choosing on every platform; other platforms get AWT
 * FileDialogs cached per Frame. Each dialog stores the folder last chosen in a table keyed by its
 * title, so a later dialog with the same title opens there. Downloads and copies pass through
 * readInputStream, which handles timeouts, progress and cancelling. Mac type codes are read by
 * reflection through fields resolved when the class loads. On Windows the save dialog clears
 * read-only attributes on a few special folders while it is shown.
 */
package com.t4l.io;

import com.t4l.Closet;
import com.t4l.Misc;
import com.t4l.OSTricks;
import com.t4l.UserCancelledException;
import com.t4l.error.ErrorManager;
import com.t4l.swing.ProgressMonitor;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/** This class manages relationships between the operating system, the File Chooser UI delegate object
from UI managers, and other Java-related file resources. */
public class MiscIO {

	/**
	 * Set once at class load by an upper-cased substring test of os.name; it picks the
	 * JFileChooser branches in openFileDialog and saveFileDialog.
	 */
	static boolean usingWindows = (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1);
	/**
	 * Gates the Mac-only branches: the type-code lookup in getFileType and the move to the trash
	 * in deleteFile.
	 */
	static boolean usingMac = (System.getProperty("os.name").toUpperCase().indexOf("MAC") != -1);

	/**
	 * Milliseconds readInputStream will wait without receiving data before it aborts; the field is
	 * public and mutable, so a change affects every later copy.
	 */
	public static int TIME_THRESHOLD = 7500;

	/**
	 * Resolved by reflection, so the class still loads where these classes are absent; each field
	 * is then null, and getLiteralMacFileType tries the FileManager method before the MRJ one.
	 */
	private static Class MRJClass = getClass("com.apple.mrj.MRJFileUtils");
	private static Method MRJMethod = getMethod(MRJClass, "getFileType", "java.io.File");
	private static Class appleFileManagerClass = getClass("com.apple.eio.FileManager");
	private static Method appleFileManagerMethod = getMethod(appleFileManagerClass, "getFileType", "java.lang.String");

	/**
	 * These titles also serve as keys in the directories table, so changing a title through the
	 * setters changes which remembered folder a dialog reuses.
	 */
	public static String openDialogTitle = "Open File";
	public static String saveDialogTitle = "Save File As";
	public static String openFolderDialogTitle = "Choose Folder";

	static String home = System.getProperty("user.home");
	/**
	 * The special-folder paths start as null; getFileChooser compares them with the chooser's
	 * folder and setReadOnly passes them to attrib.
	 */
	static String desktop = null;
	public static String mydocuments = null;
	public static String mypictures = null;
	static String mymusic = null;
	static String myrecentdocuments = null;

	/**
	 * Maps a context object, in practice a dialog title, to the folder last chosen there;
	 * Hashtable rejects null keys and values, so storing a null context or folder throws
	 * NullPointerException.
	 */
	private static Hashtable directories = new Hashtable();

	/**
	 * Every frame-less request in getFileDialog shares this dialog; dialogs for real frames are
	 * created lazily and cached per Frame in fileDialogTable.
	 */
	private static FileDialog defaultDialog;
	private static Hashtable fileDialogTable;

	/**
	 * Empty-path placeholders set as the selection when a dialog has no template, which clears
	 * whatever the shared chooser held from its last use.
	 */
	static File nullfile;
	static File[] nullfiles;

	static DirectoryChooser dirChooser;

	/**
	 * One reusable buffer for the byte-array form of readInputStream; callers lock on it, so
	 * concurrent byte-array downloads run one at a time.
	 */
	private static ByteArrayOutputStream os;
	/**
	 * Folders already seen by the chooser's property listener, so each path is added, and logged,
	 * at most once.
	 */
	private static Vector reportedPaths;
	/**
	 * Each flag records that setReadOnly(true) ran attrib on that folder, so setReadOnly(false)
	 * restores only the folders it changed.
	 */
	static boolean desktopSet, mydocsSet, mypicsSet, mymusicSet;

	/**
	 * The single chooser reused by every JFileChooser dialog; each dialog resets mode, filters and
	 * selection before showing it, because the previous caller's settings remain.
	 */
	static JFileChooser fileChooser;

	static {
		if (mydocuments != null) setDefaultDirectory(saveDialogTitle, new File(mydocuments));
		nullfile = new File("");
		nullfiles = new File[]{nullfile};
		dirChooser = new DirectoryChooser();
		os = new ByteArrayOutputStream(4096);
		reportedPaths = new Vector();
		desktopSet = false;
		mydocsSet = false;
		mypicsSet = false;
		mymusicSet = false;
		// Called last, after reportedPaths exists, because the listener installed here adds to
		// that Vector whenever the chooser fires a property change.
		fileChooser = getFileChooser();
	}

	/** Prints the contents of a map to System.out. */
	public static void println(Map thisMap) {
		// A null map is reported on stdout instead of throwing. Each entry prints its key and
		// value with their runtime class names, and a null value makes getClass throw
		// NullPointerException.
		if (thisMap == null) {
			System.out.println("Could not print this map; the map provided was null.");
			return;
		}
		// print each key and value
		for (Iterator i = thisMap.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			System.out.println("\"" + key + "\"" + " (" + key.getClass().getName() + ") maps to " + "\"" + thisMap.get(key) + "\"" + " (" + thisMap.get(key).getClass().getName() + ")" );
		}
	}

	/**
	 * A later call with the same context replaces the stored folder; getDefaultDirectory returns
	 * null for a context it does not know.
	 */
	public static void setDefaultDirectory(Object context, File file) {
		directories.put(context, file);
	}

	public static File getDefaultDirectory(Object context) {
		Object ret = directories.get(context);
		if (ret instanceof File) return (File) ret;
		return null;
	}

	/**
	 * Only the static field changes; the next dialog uses the new title, which is also the key for
	 * that dialog's remembered folder.
	 */
	public static void setOpenDialogTitle(String title) {
		openDialogTitle = title;
	}

	public static void setOpenFolderDialogTitle(String title) {
		openFolderDialogTitle = title;
	}

	public static void setSaveDialogTitle(String title) {
		saveDialogTitle = title;
	}

	public static void initialize() {
	}

	/**
	 * Splits on LF (char 10) only, so a CR before an LF stays at the end of its line. The text
	 * after the last LF is always added: 'a\nb\n' gives 'a', 'b' and an empty string, and text
	 * with no LF gives one entry.
	 */
	public static String[] separateLines(String text) {
		int newLineIndex;
		Vector vFiles = new Vector();
		while (text.indexOf((char) 10) != -1) {
			newLineIndex = text.indexOf((char) 10);
			vFiles.add(text.substring(0, newLineIndex));
			text = text.substring(newLineIndex + 1);
		}
		vFiles.add(text);
		return (String[]) vFiles.toArray(new String[vFiles.size()]);
	}

	/**
	 * Returns null instead of throwing when the class is missing, which lets the Mac fields
	 * resolve to null on other platforms.
	 */
	private static Class getClass(String className) {
		try {
			Class cls = Class.forName(className);
			return cls;
		} catch (ClassNotFoundException cnfe) {
			return null;
		}
	}

	/** Returns a hashtable of the key=value pairs read from a given string. */
	public static Hashtable readTable(String text) {
		Hashtable newTable = new Hashtable();

		// Each pass takes the text before the first '=' as the key. With 'a=1 b=2', the first '='
		// is at 1 and the next at 5, so the raw value is '1 b'.
		while (text.indexOf('=') != -1) {
			int equalsIndex = text.indexOf('=');
			//look for another '=' sign;
			//if there is none, this is the last pair
			int nextSpaceIndex = text.indexOf('=', equalsIndex+1);
			// With no later '=', everything after this one is the value, so the final pair's value
			// may contain spaces; emptying text ends the loop.
			if (nextSpaceIndex == -1) {
				String tempName = text.substring(0, equalsIndex);
				String tempVal = text.substring(equalsIndex+1);

				newTable.put(tempName.trim(), tempVal.trim());

				text = "";
			} else {
				String tempName = text.substring(0, equalsIndex);
				String tempVal = text.substring(equalsIndex+1, nextSpaceIndex);

				tempVal = tempVal.trim();

				// Drops trailing characters until a whitespace ends the value, which removes the
				// start of the next key: '1 b' shrinks to '1 ', and the stored value is trimmed to
				// '1'.
				boolean hit = false;
				while (!hit) {
					if (Character.isWhitespace(tempVal.charAt(tempVal.length()-1))) {
						hit = true;
					} else {
						tempVal = tempVal.substring(0, tempVal.length()-1);
					}
				}

				newTable.put(tempName.trim(), tempVal.trim());

				// Resumes after the value: '1 ' is found at index 2, so text becomes 'b=2', and
				// the next pass takes the last-pair branch and stores b=2.
				int valStart = text.indexOf(tempVal);

				text = text.substring(valStart+tempVal.length());
			}
		}
		return newTable;
	}

	/**
	 * Any failure, including a null cls passed on from getClass, returns null, so a missing Mac
	 * method leaves its field null and class loading continues.
	 */
	private static Method getMethod(Class cls, String methodName, String attribName) {
		try {
			Class[] attrib = {Class.forName(attribName)};
			Method method = cls.getMethod(methodName, attrib);
			return method;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Packs bytes big-endian, four per int: bytes 1, 2, 3, 4 give 0x01020304. Masking with 0xFF
	 * stops sign extension, so byte -1 adds 255 rather than -1.
	 */
	public static int[] convertArrays(byte[] b, int[] target) {
		if (target.length < b.length/4) throw new RuntimeException("Illegal bounds in attempted byte-to-int conversion.");
		for (int q=0; q<target.length; q++) {
			target[q]=((b[q*4+0]&0xFF)<<24)+
					((b[q*4+1]&0xFF)<<16)+
					((b[q*4+2]&0xFF)<<8)+
					((b[q*4+3]&0xFF)<<0);
		}
		return target;
	}

	/**
	 * Writes each int as four big-endian bytes, the inverse of convertArrays(byte[], int[]),
	 * staging them in an array taken from Closet and handed back to it after the write.
	 */
	public static void writeIntArrayAsBytes(int[] ints, OutputStream out) throws IOException {
		byte[] b = Closet.getByteArray(ints.length*4);
		for (int i=0; i<ints.length; i++) {
			int ii = ints[i];
			b[i*4+0]=(byte)((ii>>24)&0xFF);
			b[i*4+1]=(byte)((ii>>16)&0xFF);
			b[i*4+2]=(byte)((ii>>8)&0xFF);
			b[i*4+3]=(byte)((ii)&0xFF);
		}
		out.write(b);
		Closet.putByteArray(b);
	}

	/**
	 * Unpacks each int into four bytes, high byte first: 0x01020304 becomes 1, 2, 3, 4.
	 */
	public static byte[] convertArrays(int[] origin, byte[] target) {
		if (target.length < origin.length*4) throw new RuntimeException("Illegal bounds in attempted int-to-byte conversion.");
		for (int q=0; q<target.length; q+=4) {
			int or = origin[q/4];
			target[q]=(byte)((or>>24)&0xFF);
			target[q+1]=(byte)((or>>16)&0xFF);
			target[q+2]=(byte)((or>>8)&0xFF);
			target[q+3]=(byte)((or)&0xFF);
		}
		return target;
	}

	/** Reads data from <b>is</b>, and returns an int[] containing all
		the information read, four bytes per int.  The initial bytearray <b>b</b> is
		used to reduce the number of memory allocations; one is
		suggested (500 bytes or so).
	*/
	public static int[] read(InputStream is, byte[] b, int offset) throws IOException {
		// Reads into b starting at offset, and the bytes already in b before offset are packed
		// into the result as well. When b fills up, a one-byte probe decides whether to grow it.
		int l, combineL;
		if ((b == null) || (b.length==0))
			b = new byte[500];
		int curIndex = offset;
		combineL = 1;
		byte[] cb = new byte[1];
		// With a 500-byte b and 501 bytes of data, the reads fill 500, the probe gets one byte, b
		// doubles to 1000 holding 501, and the next read returns -1.
		while (combineL!=-1) {
			l = is.read(b, curIndex, b.length-curIndex);
			if (l==-1) break;
			curIndex = curIndex+l;
			//if the initial array filled, and there may be more...
			if (curIndex == b.length) {
				// The probe tells a full buffer at end of stream apart from one with more data; a
				// -1 here ends the outer loop without growing b.
				combineL = is.read(cb, 0, 1);

				if (combineL != -1) {
					//if there is more data and the bytes will not fit:
					byte[] combineArray = new byte[b.length*2];
					System.arraycopy(b, 0, combineArray, 0, curIndex);
					b = combineArray;
					b[curIndex] = cb[0];
					curIndex++;
				}
			}
		}
		// Only whole groups of four bytes become ints, so 501 bytes give 125 ints and the last
		// byte is dropped.
		int[] data = new int[curIndex/4];
		for (int k=0; k<data.length; k++) {
			data[k]=((b[k*4+0]&0xFF)<<24)+((b[k*4+1]&0xFF)<<16)+((b[k*4+2]&0xFF)<<8)+((b[k*4+3]&0xFF)<<0);
		}

		return data;
	}

	public static String getLiteralMacFileType(File file) {
		// Returns null off Mac, for a null file and for a missing file. It returns an empty string
		// for a directory, when neither reflective method is available, or when the call fails.
		if (!usingMac) return null;
		if (file == null) return null;
		if (!file.exists()) return null;
		if (file.isDirectory()) return "";
		if (usingMac) {
			try {
				if (appleFileManagerMethod != null) {
					Object[] heapObj = {file.getAbsolutePath()};
					// Called as a static method with a null receiver; the int result holds four
					// characters, unpacked high byte first into a String in the platform charset.
					Integer typeCode = (Integer) appleFileManagerMethod.invoke(null, heapObj);
					int c = typeCode.intValue();
					byte[] b = new byte [4];
					b[0] = (byte) ((c >> 24) & 0xFF);
					b[1] = (byte) ((c >> 16) & 0xFF);
					b[2] = (byte) ((c >> 8) & 0xFF);
					b[3] = (byte) ((c >> 0) & 0xFF);
					String type = new String(b);
					return type;
				} else if (MRJMethod != null) {
					Object[] heapObj = {file};
					Object obj = MRJMethod.invoke(null, heapObj);
					String type = obj.toString();
					return type;
				}

			} catch (Throwable t) {
				// Failures go to ErrorManager.printOnce and fall through to the empty-string
				// result.
				ErrorManager.printOnce(t);
			}
			return "";
		} else return "";
	}

	public static File letUserLocateFile(Frame fr, String requestedFile) {
		// Shows the open dialog under the current openDialogTitle with no template and no filter;
		// null means the user cancelled.
		File ret = openFileDialog(null, fr, (FilenameFilter) null, "Please locate \"" + requestedFile + "\"");
		return ret;
	}

	public static File findFile(String requestedFile, PrintStream logStream) {
		// Searches the class path by default.
		return findFile(requestedFile, logStream, true);
	}

	/**
	 * On Mac, a fixed shared folder under /Library/Application Support is tried first, then each
	 * class-path entry. The first hit wins. On a miss the tried folders are printed to logStream
	 * when one is given, and null is returned either way.
	 */
	public static File findFile(String requestedFile, PrintStream logStream, boolean searchJavaPath) {
		String cp = "";
		if (searchJavaPath) cp = System.getProperty("java.class.path");
		Vector v = new Vector();
		if (usingMac) v.add("/Library/Application Support/ExampleVendor/Shared/");
		// On Unix, '/a/x.jar:/b/classes' yields '/a/x.jar' inside the loop and leaves
		// '/b/classes', which is added after it.
		while (cp.indexOf(File.pathSeparator)!=-1) {
			String str = cp.substring(0, cp.indexOf(File.pathSeparator));
			v.add(str);
			cp=cp.substring(str.length()+File.pathSeparator.length());
		}
		if (cp.length()>0) v.add(cp);

		for (int q=0; q<v.size(); q++) {
			File ret = findFile(requestedFile, (String) v.get(q));
			if (ret != null) return ret;
		}
		if (logStream != null) {
			logStream.println("The file/folder named \""+requestedFile+"\" was not found in any of the following directories, or their ancestors:");
			for (int q=0; q<v.size(); q++) logStream.println("\t"+v.get(q));
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Starts in the folder that contains the class-path element and walks up one level at a time.
	 * For element '/a/b/lib.jar' and name 'media' it tries /a/b/media, /a/media and /media, then
	 * returns null. An element without a separator tries only the name relative to the working
	 * directory.
	 */
	private static File findFile(String requestedFile, String classPathElement) {
		File fP, f;
		if ((classPathElement == null) || (classPathElement.indexOf(File.separator) == -1)) {
			classPathElement = "";
			fP = new File(requestedFile);
		} else {
			classPathElement = classPathElement.substring(0, classPathElement.lastIndexOf(File.separator));
			fP = new File(classPathElement + File.separator + requestedFile);
		}

		if (fP.exists()) return fP;

		classPathElement = fP.getParent();
		if (classPathElement == null) classPathElement="";
		f = fP;

		while ((f != null) && (!f.exists())) {
			if (classPathElement.indexOf(File.separator)!=-1) {
					classPathElement = classPathElement.substring(0, classPathElement.lastIndexOf(File.separator));
					fP = new File(classPathElement + File.separator + requestedFile);
					f = fP;
			} else {
					f = null;
			}
		}

		if (f == null) return null;
		if (f.exists() == false) return null;

		return fP;
	}

	public static String getFileType(URL url, boolean lower) {
		// Uses the URL's file part, which includes any query; a suffix longer than five characters
		// counts as none.
		String str = getSuffix(url.getFile(), false, 5);
		if (lower) return str.toLowerCase();
		else return str;
	}

	/**
	 * On Mac a usable type code takes precedence over the suffix. '????', 'TEXT' and an empty code
	 * fall back to the suffix, and 'GIFF' is reported as 'GIF'. Without a code, 'photo.JPG' gives
	 * 'JPG', or 'jpg' when lower is true.
	 */
	public static String getFileType(File fileName, boolean lower) {
		if (fileName == null) throw new NullPointerException("Attempt to get the file type of a null file.");
		if (usingMac) {
			String heapString = getLiteralMacFileType(fileName);
			if (heapString != null) {
				heapString = heapString.trim();
				if (!heapString.equals("????") && (heapString.length()!=0) && !heapString.equals("TEXT")) {
					if (heapString.equals("GIFF")) heapString = "GIF";
					if (lower) return heapString.toLowerCase();
					else return heapString;
				}
			}
		}

		String str = getSuffix(fileName);
		if (lower) return str.toLowerCase();
		else return str;
	}

	public static String getSuffix(File fileName) {
		// Every short form uses a limit of five characters, and only the two-argument form can
		// change the case.
		return getSuffix(fileName.getName(), false, 5);
	}

	public static String getSuffix(String fileName) {
		return getSuffix(fileName, false, 5);
	}

	public static String getSuffix(String fileName, boolean lower) {
		return getSuffix(fileName, lower, 5);
	}

	/** Returns the name of a file, without its file extension and period. */
	public static String getFileNameWithoutSuffix(File f) {
		return getFileNameWithoutSuffix(f.getName());
	}

	/** Returns the name of a file, without its file extension and period. */
	public static String getFileNameWithoutSuffix(String s) {
		// Removes the suffix from getSuffix together with its dot. When getSuffix finds none, for
		// example because the suffix exceeds five characters, a '.snippet' ending is cut at its
		// last occurrence instead, so 'a.snippet' gives 'a'.
		String suffix = getSuffix(s, false);
		if (suffix == null) {
			if (s.indexOf(".snippet") != -1) {
				return s.substring(0, s.lastIndexOf(".snippet"));
			}
			return s;
		}
		if (suffix.length() == 0) {
			if (s.indexOf(".snippet") != -1) {
				return s.substring(0, s.lastIndexOf(".snippet"));
			}
			return s;
		}
		// The suffix follows the last dot, so lastIndexOf finds it at the end, and subtracting one
		// also removes the dot: 'a.b.txt' gives 'a.b'.
		return s.substring(0, s.lastIndexOf(suffix)-1);
	}

	/**
	 * Takes the text after the last dot. No dot or a leading dot, as in '.profile', gives an empty
	 * string, as does a suffix longer than limit: with limit 5, 'x.jpeg' gives 'jpeg' and
	 * 'x.backup' gives ''.
	 */
	public static String getSuffix(String filename, boolean lower, int limit) {
		String suffix = "";
		int lastDot = filename.lastIndexOf(".");

		// if the search string is not found, suffix = ""
		if (lastDot == -1) {
			suffix = "";
		} else if (lastDot == 0) {
			//   if the search string is found as the very first character, suffix = ""
			suffix = "";
		} else {
			//   otherwise, assign the portion of the filename String following the
			//   found search string to the suffix variable.
			suffix = filename.substring(lastDot+1);
			// Suffixes longer than the limit are considered to be invalid.
			if (suffix.length() <= limit) {
				if (lower) suffix = suffix.toLowerCase();
			} else {
				suffix = "";
			}
		}
		return suffix;
	}

	/** Writes a file of string data to disk, replacing any existing file. */
	public static void writeFile(File fileName, String data) throws Exception {
		// FileWriter uses the platform default charset; closing the BufferedWriter flushes it and
		// closes the FileWriter.
		FileWriter fileOut = new FileWriter(fileName);
		BufferedWriter bufFileOut = new BufferedWriter(fileOut);
		bufFileOut.write(data.toString());
		bufFileOut.close();
	}

	public static StringBuffer readFile(File file) throws java.io.IOException {
		// Reads one char at a time through the buffer using the default charset; the file length
		// in bytes only presizes the StringBuffer, which still grows if needed.
		BufferedReader fileIn = new BufferedReader(new FileReader(file));
		int input = fileIn.read();
		StringBuffer returnValClob = new StringBuffer((int) file.length());
		while (input != -1) {
			//we are still not at end of the file, so add the character
			char nextCharacter = (char) input;
			returnValClob.append(nextCharacter);
			//read the next character for the loop's next iteration
			input = fileIn.read();
		}
		fileIn.close();
		return returnValClob;
	}

	public static StringBuffer readFile(java.net.URL file) throws java.io.IOException {
		// Same character loop as the File version, decoding the URL's stream with the default
		// charset.
		BufferedReader fileIn = new BufferedReader(new InputStreamReader(file.openStream()));
		int input = fileIn.read();
		StringBuffer returnValClob = new StringBuffer();
		while (input != -1) {
			//we are still not at end of the file, so add the character
			char nextCharacter = (char) input;
			returnValClob.append(nextCharacter);
			//read the next character for the loop's next iteration
			input = fileIn.read();
		}
		fileIn.close();
		return returnValClob;
	}


	/**
	 * Counts LF characters, not lines: 'a\nb' gives 1, 'a\nb\n' gives 2, and text without an LF
	 * gives 0.
	 */
	public static int getLineCount(String text) {
		int sum = 0;
		int ptr = 0;
		while (text.indexOf('\n', ptr) != -1) {
			sum++;
			ptr = text.indexOf('\n', ptr)+1;
		}
		return sum;
	}


	/**
	 * Reuses one FileDialog per Frame; a null frame shares defaultDialog, owned by a new hidden
	 * Frame. Mode and title are set on every call because the cached dialog keeps whatever the
	 * previous caller set.
	 */
	public static FileDialog getFileDialog(Frame frame, int fileMode, String title) {
		if (fileDialogTable == null) fileDialogTable = new Hashtable();
		FileDialog prof = null;
		if (frame != null) prof = (FileDialog)fileDialogTable.get(frame);
		if (prof == null) {
			if (frame == null) {
				if (defaultDialog == null)
					defaultDialog = new FileDialog(new Frame());
				prof = defaultDialog;
			} else {
				prof = new FileDialog(frame);
				fileDialogTable.put(frame, prof);
			}
		}
		prof.setMode(fileMode);
		prof.setTitle(title);
		return prof;
	}


	public static File openFileDialog(File templateFile, Frame parent, FilenameFilter fl, String promptForEnd) {
		// Uses the current openDialogTitle as the title.
		return openFileDialog(templateFile, parent, fl, openDialogTitle, promptForEnd);
	}

	public static File openFileDialog(File templateFile, Frame parent, FilenameFilter fl, String title, String promptForEnd) {
		System.out.println("openFileDialog("+templateFile+", ... , "+title);
		System.out.println(getDefaultDirectory(title));

		// The remembered folder is looked up under openDialogTitle before the title argument
		// replaces it, so it comes from the previous open dialog's key.
		File dRet = getDefaultDirectory(openDialogTitle);
		if (dRet == null) dRet = new File(mydocuments);

		// Storing the title makes it the key under which the chosen file's folder is remembered
		// afterwards.
		if (title != null) setOpenDialogTitle(title);
		if (usingWindows) {
			JFileChooser temp = fileChooser;
			temp.setFileSelectionMode(JFileChooser.FILES_ONLY);
			temp.setDialogTitle(openDialogTitle);
			if (dRet != null) {
				temp.setCurrentDirectory(getDefaultDirectory(openDialogTitle));
			}

			// The chooser's size is saved here and restored after the dialog closes, so the shared
			// chooser returns to it for its next use.
			Dimension d = (Dimension) temp.getSize().clone();

			temp.setDialogTitle(title);
			temp.rescanCurrentDirectory();
			temp.resetChoosableFileFilters();

			if (fl == null) {
				temp.setFileFilter(temp.getAcceptAllFileFilter());
			} else {
				// A plain FilenameFilter is wrapped in SimpleFileFilter together with promptForEnd
				// so JFileChooser can use it; one that already extends FileFilter is used as it
				// is.
				if (!(fl instanceof FileFilter)) fl = new SimpleFileFilter(fl, promptForEnd);
				FileFilter fileFilter = (FileFilter) fl;
				temp.setFileFilter(fileFilter);
			}

			// A template's folder overrides the remembered one. The template itself is
			// preselected, and without a template the empty placeholders clear the previous
			// selection.
			if ((templateFile != null) && (templateFile.getParent() != null)) {
				temp.setCurrentDirectory(templateFile.getParentFile());
			}
			if (templateFile == null) {
				temp.setSelectedFile(nullfile);
				temp.setSelectedFiles(nullfiles);
			} else
				temp.setSelectedFile(templateFile);

			int status = temp.showOpenDialog(parent);
			temp.setAccessory(null);
			temp.setSize(new Dimension(d.width, d.height));
			// A null selection or a cancel gives null; otherwise the chosen file's parent is
			// remembered under the current open title.
			if ((temp.getSelectedFile() == null) || (status==JFileChooser.CANCEL_OPTION)) {
				return null;
			}
			File file = temp.getSelectedFile();
			setDefaultDirectory(openDialogTitle, file.getParentFile());

			return file;
		} else {
			// show blocks until the user closes the modal dialog, and getFile is null on cancel;
			// getDirectory and getFile are joined directly to build the result.
			FileDialog temp = getFileDialog(parent, FileDialog.LOAD, title);
			temp.setFilenameFilter(fl);
			temp.setDirectory(dRet.getAbsolutePath());
			if ((templateFile != null) && (templateFile.getParent() != null)) {
				temp.setDirectory(templateFile.getParent());
			}
			if (templateFile != null)
				temp.setFile(templateFile.getName());
			temp.setMode(FileDialog.LOAD);
			temp.pack();
			temp.show();
			if (temp.getFile() == null) return null;
			File file = new File(temp.getDirectory()+temp.getFile());
			setDefaultDirectory(openDialogTitle, file.getParentFile());
			return file;
		}
	}

	/** Runs an open folder dialog, using the JFileChooser. */
	public static File openFolderDialog(File templateFile, Frame parent, String title) {
		if (title != null) setOpenDialogTitle(title);
		JFileChooser temp = fileChooser;
		int status;

		// This dialog stores and reads its remembered folder under openFolderDialogTitle.
		temp.setDialogTitle(openFolderDialogTitle);
		if (getDefaultDirectory(openFolderDialogTitle) != null) {
			temp.setCurrentDirectory(getDefaultDirectory(openFolderDialogTitle));
		}


		temp.rescanCurrentDirectory();
		temp.resetChoosableFileFilters();

		// Directories-only mode applies to this call, and a successful selection puts the shared
		// chooser back into files-only mode for later dialogs.
		temp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if ((templateFile != null) && (templateFile.getParent() != null)) {
			temp.setCurrentDirectory(new File(templateFile.getParent()));
		}
		if (templateFile == null) {
			temp.setSelectedFile(nullfile);
			temp.setSelectedFiles(nullfiles);
		} else
			temp.setSelectedFile(templateFile);

		// Status starts as a cancel, so an exception while showing the dialog is ignored and the
		// method returns null.
		status = JFileChooser.CANCEL_OPTION;
		try {
			status = temp.showOpenDialog(parent);
		} catch (Exception e){

		}
		if ((temp.getSelectedFile() == null) || (status==JFileChooser.CANCEL_OPTION)) {
			return null;
		} else {
			File selectedFile = temp.getSelectedFile();
			if (selectedFile == null) {
				temp.setFileSelectionMode(JFileChooser.FILES_ONLY);
				return null;
			} else {
				// The parent of the chosen folder is remembered, so the next folder dialog opens
				// beside it; a root folder with no parent is remembered itself.
				File fileFolder = selectedFile.getParentFile();
				if (fileFolder == null) fileFolder = selectedFile;

				temp.setFileSelectionMode(JFileChooser.FILES_ONLY);

				setDefaultDirectory(openFolderDialogTitle, fileFolder);
				return selectedFile;
			}
		}
	}


	/** Download a file from a given URL to a file on the user's hard disk.
	If no file is provided, a temporary file is created. */
	public static File downloadURL(URL url, File file, ProgressMonitor monitor, int length) throws Exception {
		if (file == null) {
			String file1 = url.toString();
			String origFile = "";
			String suffix = "";
			if (file1.length() > 5) {
				if (file1.lastIndexOf(".") != -1 && file1.lastIndexOf(".") < (file1.length()-5)) {
					suffix = file1.substring(file1.lastIndexOf("."));
					file1 = file1.substring(0, file1.length()-(suffix.length()));
				}
			}
			if (file1.indexOf("/") != -1) {
				origFile = file1.substring(file1.lastIndexOf("/")+1);
			} else {
				origFile = file1;
			}

			String temp = url.getFile();

			origFile = getFileNameWithoutSuffix(origFile);
			suffix = getSuffix(temp);
			System.out.println("writing "+origFile+","+suffix);
			file = FileManager.createTempFile(null, origFile, suffix, true);
		}
		// createNewFile does nothing when the file already exists, and FileOutputStream then
		// truncates it.
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		InputStream in = url.openStream();
		// Both streams are closed on either path; a failure, including a cancel or a timeout, is
		// rethrown after closing, and the partly written file stays on disk.
		try {
			readInputStream(fos, in, monitor, length);
		} catch (Exception e) {
			try { in.close(); 	} catch (Exception ef) {}
			try { fos.close(); } catch (Exception ef) {}
			throw e;
		}
		try { in.close(); } catch (Exception ef) {}
		try { fos.close(); } catch (Exception ef) {}
		return file;
	}

	public static byte[] readInputStream(InputStream is, ProgressMonitor monitor, int expected) throws Exception {
		byte[] b = null;
		// The lock on the shared buffer is held across reset, copy and toByteArray so callers
		// cannot interleave data; toByteArray returns a fresh copy.
		synchronized (os) {
			os.reset();
			readInputStream(os, is, monitor, expected);
			b = os.toByteArray();
		}
		return b;
	}

	/**
	 * Any exception in the loop, including UserCancelledException, closes both streams and is then
	 * thrown on, so a cancel, a timeout or a failure never passes for a completed copy.
	 */
	public static void readInputStream(OutputStream os, InputStream is, ProgressMonitor monitor, int expected) throws Exception {
		try {
			byte[] b = new byte[1024];
			int n = 0;
			long sum = 0;
			long time = System.currentTimeMillis();
			if (monitor != null) monitor.setNote("Downloading File...");
			while (n != -1) {
				// TIME_THRESHOLD is measured from the last read that delivered data, because time
				// is reset after each chunk. The check runs between reads, so it cannot interrupt
				// a single blocking read. On timeout both streams are closed and an IOException
				// is thrown.
				if ((System.currentTimeMillis()-time)>TIME_THRESHOLD) {
					System.err.println("MiscIO: A file took over "+(System.currentTimeMillis()-time)+" ms to load.  I was told to stop waiting at "+TIME_THRESHOLD+" ms.  Download aborted.");
					if (os != null) os.close();
					if (is != null) is.close();
					if (monitor != null) monitor.abort();
					throw new IOException("Download aborted.");
				}
				n = is.read(b);
				if (n != -1) {
					os.write(b, 0, n);
					time = System.currentTimeMillis();
					sum += n;
				}
				if (monitor != null) {
					// The text shows KB read over expected KB rounded up: 1536 of 3072 bytes gives
					// '1 / 3 KB' and progress 50. The long multiply keeps sum*100 from overflowing
					// int. When expected is 0 or less, the bar is indeterminate.
					if (expected > 0) {
						monitor.setIndeterminate(false);
						monitor.getProgressBar().setString(""+((sum)/1024)+" / "+((expected+1023)/1024)+" KB");
						monitor.setProgress((int) (sum*100l/((long)(expected))));
					} else monitor.setIndeterminate(true);
					// Checked after each read of up to 1024 bytes, so a cancel stops the copy at
					// the next chunk.
					if (monitor.isDone()) throw new UserCancelledException();
				}
			}
			// finish is reached only when the stream ends normally.
			if (monitor != null) {
				monitor.finish();
			}
		} catch (Exception e) {
			if (is != null) is.close();
			if (os != null) os.close();
			throw e;
		}
	}

	/** Transfers the next <b>size</b> bytes from the specified input stream
		into a file.  If no file is provided, this method will create a temporary
		file with the given extension.
	*/
	public static File readFileFromInputStream(File file, InputStream in, long size, String suffix) throws IOException {
		// A size of 0 or less means copy to the end of the stream. Otherwise each read asks for at
		// most the bytes still owed, so nothing past size is taken from in: size 5000 reads 4096,
		// then 904, then stops. Only the file stream is closed here.
		if (file == null) {
			file = FileManager.createTempFile(null, "temp", suffix, true);
		}
		byte[] b = new byte[4096];
		boolean ignore = size <= 0;

		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);

		int nb = 1;
		while (nb != -1) {
			if (ignore) nb = in.read(b, 0, b.length);
			else nb = in.read(b, 0, (int) Math.min(size, b.length));
			if (nb != -1) {
				fos.write(b, 0, nb);
				size -= nb;
			}
			if ((size == 0) && (!ignore)) nb = -1;
		}
		fos.close();
		return file;
	}


	/** Reads a file into an outputstream. */
	public static void writeFileToOutputStream(File originalFile, OutputStream os) throws IOException {
		// Copies in 4096-byte chunks until read returns -1.
		if (originalFile == null) throw new IllegalArgumentException("Attempt to copy a null file.");
		if (originalFile.length()==0) System.err.println("MiscIO: Attempt to write an empty file to an output stream...");
		FileInputStream fis = null;
		IOException ex = null;
		try {
			fis = new FileInputStream(originalFile);
			long size = originalFile.length();
			long ctr = 0;
			byte[] b = new byte[4096];
			int t = 1;
			int zeroCtr = 0;
			while (t != -1) {
				t = fis.read(b);
				if (t > 0) {
					os.write(b, 0, t);
					ctr += t;
				} else if (t == 0) {
					zeroCtr++;
					if (zeroCtr > 200) {
						System.err.println("MiscIO: writeFileToOuputStream: ctr: "+ctr+" size: "+size+" zeroCtr: "+zeroCtr+" ... ");
						Thread.dumpStack();
						if (ctr == size) return;
					}
				}
			}
		} catch (IOException ax) {
			ex = ax;
		}
		// The input stream is closed before any IOException is rethrown, and os stays open for the
		// caller.
		if (fis!=null) fis.close();
		if (ex!=null) throw ex;
	}

	public static void deleteFile(File file) throws IOException {
		// On Mac the file is renamed into ~/.Trash, adding ' 2', ' 3' and so on to the name until
		// it is unused. Only if that move fails or throws is the file deleted outright; elsewhere
		// File.delete is called directly.
		boolean delete = true;
		if (usingMac) {
			try {
				String trash = System.getProperty("user.home")+"/.Trash";
				File newTarget = new File(trash+"/"+file.getName());
				int ctr = 2;
				while (newTarget.exists()) {
					newTarget = new File(trash+"/"+file.getName()+" "+ctr);
					ctr++;
				}
				boolean success = file.renameTo(newTarget);
				if (success) delete = false;
				else throw new Exception("Attempt to move file \""+file.getName()+"\" to the trash failed.");
			} catch (Throwable t) {
			}
		}

		if (delete) file.delete();
	}

	public static void write(OutputStream os, int[] iArray) throws IOException {
		// Same big-endian layout as writeIntArrayAsBytes, but into a newly allocated array.
		byte[] byteArray = new byte[iArray.length*4];
		for (int q=0; q<iArray.length; q++) {
			byteArray[q*4]   = (byte)((iArray[q]>>24)&0xFF);
			byteArray[q*4+1] = (byte)((iArray[q]>>16)&0xFF);
			byteArray[q*4+2] = (byte)((iArray[q]>>8)&0xFF);
			byteArray[q*4+3] = (byte)((iArray[q]>>0)&0xFF);
		}
		os.write(byteArray);
	}

	public static boolean runJavaExecutable(String fileName, String[] parameters) {
		return true;
	}

	public static JFileChooser getFileChooser() {
		// On each property change the listener decides whether the current folder is writable,
		// counting the special folders as writable even when canWrite says no, and enables the
		// new-folder action to match. That action is reached only through BasicFileChooserUI, so
		// other UI delegates are left unchanged.
		final JFileChooser chooser = new JFileChooser();
		chooser.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String property = evt.getPropertyName();
				boolean canWrite = true;

				String curDir = chooser.getCurrentDirectory().getPath();
				File curF = new File(curDir);
				canWrite = curF.canWrite();
				if (canWrite) {
					if (!reportedPaths.contains(curDir)) {
						reportedPaths.add(curDir);
					}
				} else {
					// Paths are compared as exact strings, so a special folder matches only when
					// the chooser reports the same text, and the message prints once per path.
					canWrite = curDir.equals(desktop) || curDir.equals(mydocuments) || curDir.equals(myrecentdocuments) || curDir.equals(mypictures) || curDir.equals(mymusic);
					if (canWrite) {
						if (!reportedPaths.contains(curDir)) {
							reportedPaths.add(curDir);
							System.out.println("MiscIO: The path \"" + curDir + "\" can't be written to, but it was either My Documents or Desktop, so I set canWrite to true.");
						}
					} else {
						if (!reportedPaths.contains(curDir)) {
							reportedPaths.add(curDir);
						}
					}
				}
				//enable the new folder action only where the directory can be written to
				FileChooserUI fcUI = chooser.getUI();
				if (fcUI instanceof BasicFileChooserUI) {
					BasicFileChooserUI fileChooserUI = (BasicFileChooserUI)fcUI;
					fileChooserUI.getNewFolderAction().setEnabled(canWrite);
				}
			}
		});
		return chooser;
	}

	private static void setReadOnly(boolean on) {
		// Runs only on Windows with Java 1.5 or later. Turning on clears the read-only attribute
		// with 'attrib -r' on each special folder that canWrite reports as not writable and
		// records success in its flag. Turning off restores '+r' only where a flag is set, then
		// clears that flag.
		if (!OSTricks.usingWindows) return;

		double ver = Misc.getJavaVersion();

		if (ver < 1.5) return;

		if  (on) {
			File d = new File(desktop);
			File dc = new File(mydocuments);
			File p = new File(mypictures);
			File m = new File(mymusic);

			if (!d.canWrite()) desktopSet = setFileAttrib(desktop, "-r");
			if (!dc.canWrite()) mydocsSet = setFileAttrib(mydocuments, "-r");
			if (!p.canWrite()) mypicsSet = setFileAttrib(mypictures, "-r");
			if (!m.canWrite()) mymusicSet = setFileAttrib(mymusic, "-r");


		} else {
			if (desktopSet) {
				desktopSet = false;
				setFileAttrib(desktop, "+r");
			}
			if (mydocsSet) {
				mydocsSet = false;
				setFileAttrib(mydocuments, "+r");
			}
			if (mypicsSet) {
				mypicsSet = false;
				setFileAttrib(mypictures, "+r");
			}
			if (mymusicSet) {
				mymusicSet = false;
				setFileAttrib(mymusic, "+r");
			}
		}
	}

	private static boolean setFileAttrib(String fileName, String attribs) {
		Runtime run = Runtime.getRuntime();
		boolean success = false;

		try {
			// Success means the command started and waitFor returned; an IOException or an
			// interrupt gives false.
			Process proc = run.exec("attrib " + attribs + " \"" + fileName + "\"");
			proc.waitFor();
			success = true;
		} catch (IOException e) {
			System.err.println("IOException setting attrib bits");
			e.printStackTrace();
		} catch (InterruptedException e) {
			System.err.println("InterruptedException setting attrib bits");
			e.printStackTrace();
		}

		return success;
	}


	public static Double[] parseNumbers(String str) throws NumberFormatException {
		// Spaces, commas and square brackets all separate tokens, so '[1, 2.5]' gives 1.0 and 2.5.
		// A string of only separators gives an empty array, and any other token throws
		// NumberFormatException.
		StringTokenizer st = new StringTokenizer(str, " ,[]");
		Double[] radialCoords = new Double[st.countTokens()];
		int ctr = 0;
		while (st.hasMoreTokens()) {
			radialCoords[ctr++] = new Double(st.nextToken());
		}
		return radialCoords;
	}

	public static File saveFileDialog(File template, Frame frame, String suggestedName, String suffix) {
		// Uses the current saveDialogTitle.
		return saveFileDialog(template, frame, saveDialogTitle, suggestedName, suffix);
	}

	public static File saveFileDialog(File template, Frame frame, String title, String suggestedName, String suffix) {
		return saveFileDialog(template, frame, title, suggestedName, suffix, false);
	}

	public static File saveFolderDialog(File template, Frame frame, String title, String suggestedName) {
		// A folder save has no suffix and uses directories-only mode.
		return saveFileDialog(template, frame, title, suggestedName, "", true);
	}

	public static File saveFileDialog(File template, Frame frame, String title, String suggestedName, String suffix, boolean folder) {
		System.out.println("saveFileDialog("+template+", ... , "+title);
		System.out.println(getDefaultDirectory(title));

		String retVal = null;
		// needsToAsk stays true on the chooser path. The AWT path sets it false, so there the
		// overwrite prompt appears only when a suffix is appended or the existing file is not
		// writable.
		boolean needsToAsk = true;

		if (usingWindows) {
			JFileChooser temp = fileChooser;

			if (folder) temp.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			else temp.setFileSelectionMode(JFileChooser.FILES_ONLY);
			temp.setDialogTitle(title);
			// The remembered folder is keyed by this title; new File(mydocuments) is the fallback.
			if (getDefaultDirectory(title) != null) temp.setCurrentDirectory(getDefaultDirectory(title));
			else temp.setCurrentDirectory(new File(mydocuments));
			temp.resetChoosableFileFilters();

			// Read-only attributes on special folders are cleared before the chooser's UI is
			// rebuilt and shown, and restored as soon as it closes.
			setReadOnly(true);

			temp.updateUI();

			if ((template != null) && (template.getParent() != null)) {
				temp.setCurrentDirectory(new File(template.getParent()));
			}

			if (template == null) {
				temp.setSelectedFile(nullfile);
				temp.setSelectedFiles(nullfiles);
			} else {
				temp.setSelectedFile(template);
			}

			// A non-blank suggested name replaces any template selection and is placed in the
			// chooser's current folder.
			if (suggestedName != null && suggestedName.trim().length() > 0) {
				temp.setSelectedFile(new File(temp.getCurrentDirectory()+File.separator+suggestedName));
			}

			temp.rescanCurrentDirectory();
			int status = temp.showSaveDialog(frame);

			setReadOnly(false);

			if ((temp.getSelectedFile() == null) || (status==JFileChooser.CANCEL_OPTION)) {
				return null;
			}

			String dir = temp.getSelectedFile().getParent();

			retVal = temp.getSelectedFile().getAbsolutePath();
			needsToAsk = true;
			// The shared chooser goes back to files-only mode for the dialogs that follow.
			if (folder) {
				temp.setFileSelectionMode(JFileChooser.FILES_ONLY);
			}
		} else {
			FileDialog temp = getFileDialog(frame, FileDialog.SAVE, title);
			if (getDefaultDirectory(title) != null) temp.setDirectory(getDefaultDirectory(title).getAbsolutePath());
			else temp.setDirectory(mydocuments);

			if ((template != null) && (template.getParent() != null)) {
				temp.setDirectory(template.getParent());
			}
			if (template != null)
				temp.setFile(template.getName());

			if (suggestedName != null && suggestedName.trim().length() > 0) {
				temp.setFile(suggestedName);
			}

			temp.show();
			if (temp.getFile() == null) return null;

			String dir = temp.getDirectory();
			// A null directory becomes empty, so the result is a separator followed by the name.
			if (dir == null) dir = "";
			dir = dir + java.io.File.separatorChar;
			retVal = dir+temp.getFile();
			if (temp.getFile() == null) retVal = dir+"Untitled";
			// The cached dialog keeps 'Untitled' as its file name for its next use, unless a
			// template or a suggested name replaces it.
			temp.setFile("Untitled");
			needsToAsk = false;
		}

		// Appends the suffix when the name lacks it: 'notes' with suffix 'txt' becomes
		// 'notes.txt'. The user never saw that name, so the overwrite check is forced.
		if ((suffix != null) && (suffix.length() > 0)) {
			if (!retVal.endsWith("."+suffix)) {
				needsToAsk = true;
				retVal = retVal+"."+suffix;
			}
		}

		File alreadyExists = new File(retVal);
		// An existing target is confirmed when asking is needed, and always when it is not
		// writable.
		if ((alreadyExists.exists()) && ((needsToAsk) || (!alreadyExists.canWrite()))) {
			if (!alreadyExists.canWrite()) {
				int choice = JOptionPane.showConfirmDialog(frame, "The file \"" + alreadyExists.getName() + "\" already exists, and cannot be replaced.\nWould you like to save with different file name?", "Warning", JOptionPane.OK_CANCEL_OPTION);
				// OK_OPTION and YES_OPTION share a value, so OK reopens the save dialog with the
				// existing file as template.
				if (choice == JOptionPane.YES_OPTION) {
					return MiscIO.saveFileDialog(alreadyExists, frame, alreadyExists.getName(), suffix);
				}
				return null;
			}
			String choiceQuestion = "The file \"" + alreadyExists.getName() + "\" already exists.  Would you like to replace it?";
			if (folder) choiceQuestion = "The folder \"" + alreadyExists.getName() + "\" already exists.  Would you like to continue?";
			int choice = JOptionPane.showConfirmDialog(frame, choiceQuestion, "Warning", JOptionPane.YES_NO_CANCEL_OPTION);
			if (choice == JOptionPane.CANCEL_OPTION) return null;
			// No reopens the dialog through the four-argument form, which uses saveDialogTitle and
			// a file save; Yes falls through and keeps the path.
			if (choice == JOptionPane.NO_OPTION) {
				return MiscIO.saveFileDialog(alreadyExists, frame, alreadyExists.getName(), suffix);
			}
		}

		File ret = new File(retVal);
		// The parent of the result is remembered under this title for the next dialog.
		setDefaultDirectory(title, ret.getParentFile());
		return ret;
	}

	public static String replaceText(String in, String search, String replacement) {
		return replaceText(in, search, replacement, true);
	}
	public static String replaceFirstText(String in, String search, String replacement) {
		return replaceText(in, search, replacement, false);
	}

	/**
	 * The search restarts after each inserted replacement, so text inside a replacement is never
	 * matched again: replacing 'a' with 'aa' in 'aba' gives 'aabaa'. An empty input returns at
	 * once, and with replaceAll false the loop stops after the first replacement.
	 */
	public static String replaceText(String in, String search, String replacement, boolean replaceAll) {
		int index = 0;
		String result = in;
		while (index < result.length()) {
			int index2 = result.indexOf(search, index);
			if (index2 == -1) {
				index = result.length();
			} else {
				String temp = result.substring(0, index2);
				temp = temp+replacement;
				temp = temp+result.substring(index2+search.length(), result.length());
				result = temp;
				index = index2+replacement.length();

				if (!replaceAll) index = result.length();
			}
		}

		return result;
	}

	public static File getUniqueFile(File f) {
		return f;
	}

	/**
	 * Prints the stack trace and returns false instead of throwing when the copy fails.
	 */
	public static boolean copyFile(File in, File out) {
		try {
			copyFile(in, out, null, "Moving file");
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Progress counts 1024-byte chunks against a maximum of the source's whole kilobytes. out is
	 * created or truncated first. Both streams are closed in finally, and a read or write
	 * IOException is rethrown after that.
	 */
	public static void copyFile(File in, File out, ProgressMonitor monitor, String note) throws FileNotFoundException, IOException {
		IOException exception = null;
		if (monitor != null) {
			monitor.setNote(note);
			monitor.setIndeterminate(false);
			monitor.setMaximum((int)(in.length()/1024));
			monitor.setProgress(0);
		}
		out.createNewFile();
		InputStream fis = new FileInputStream(in);
		OutputStream fos = new FileOutputStream(out);

		try {
			byte[] buf = new byte[1024];
			int len;
			int ctr = 0;
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
				if (monitor != null)
					monitor.setProgress(ctr++);
			}
		} catch (IOException e) {
			exception = e;
		} finally {
			fis.close();
			fos.close();
		}
		if (exception != null) throw exception;
	}


	/**
	 * Files of different lengths are unequal without being read; otherwise the contents are
	 * compared byte by byte through file URLs, and a URL conversion failure counts as unequal.
	 */
	public static boolean areFilesEqual(File f1, File f2) {
		if (f1.length() != f2.length()) return false;
		try {
			return areFilesEqual(f1.toURL(), f2.toURL());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public static boolean areFilesEqual(URL url1, URL url2) {
		// Any failure to open or read either URL counts as unequal.
		try {
			InputStream is1 = url1.openStream();
			InputStream is2 = url2.openStream();
			return areStreamsEqual(is1, is2);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean areStreamsEqual(InputStream is1, InputStream is2) {
		// Reads both streams in step until the bytes differ or one stream ends. They are equal
		// only when both end together, so a stream that is a prefix of the other compares unequal.
		// Both streams are closed on normal exit.
		try {
			int b1;
			int b2;
			do {
				b1 = is1.read();
				b2 = is2.read();
			} while ((b1 == b2) && (b1 != -1) && (b2 != -1));

			is1.close();
			is2.close();

			if ((b1 == -1) && (b2 == -1)) return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/** Dumps a byte array to a temp file, and returns the temp file thus created. */
	public static File dumpBytes(byte[] b) {
		// The temp file is returned even if the write fails; null comes back only when the temp
		// file could not be created.
		File q = null;
		try {
			q = FileManager.createTempFile();
			FileOutputStream out = new FileOutputStream(q);
			out.write(b);
			out.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		return q;
	}

	/** Looks for a file or folder with the given name using findFile,
		and returns it if it exists. */
	public static File getMediaDirectory(String name) {
		// Searches the class path and its parent folders through findFile, logging a miss to
		// System.out, and returns the result only if it still exists.
		File ret = null;
		if (ret == null) {
			ret = findFile(name, System.out);
		}
		//check to make sure that ret exists...
		if (ret != null) {
			if ((ret == null) || !ret.exists()) {
				return null;
			} else {
				return ret;
			}
		} else {
			return null;
		}
	}

	public static void convertLineFeeds(File target) {
		try {
			// Copies the target to a temp file, then rewrites the target from that copy line by
			// line. readLine accepts LF, CR or CRLF endings, and every line, the last included,
			// ends with the platform separator. If the copy fails the target is untouched, and an
			// IOException is ignored.
			File temp = FileManager.createTempFile();
			if (!copyFile(target, temp)) return;

			BufferedReader in = new BufferedReader(new FileReader(temp));
			BufferedWriter out = new BufferedWriter(new FileWriter(target));

			String str;
			String sep = System.getProperty("line.separator");
			while ((str = in.readLine()) != null) {
				out.write(str+sep);
			}
			in.close();
			out.close();
		} catch (IOException e) {
		}
	}
}
