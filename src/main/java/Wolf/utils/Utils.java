package Wolf.utils;

import Wolf.WolfBase;
import Wolf.io.ASCIIInputStream;
import Wolf.io.FileNames;

import com.sun.java.swing.plaf.windows.WindowsFileChooserUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.plaf.FileChooserUI;

/**
 * Static utility functions
 */
public class Utils
{
	public static final int ANT_RATE = 8;

	private static final Color antColor = Color.black;
	private static final Color antGapColor = Color.white;
	/**
	 * The dash and gap lengths make a 6-pixel pattern; drawAntLine reduces offsets modulo this
	 * sum.
	 */
	private static final int antGapLength = 2;	// in pixels
	private static final int antLength = 4;	// in pixels

	/**
	 * These flags record which folders setReadOnlyFolders made writable, so only those get their
	 * attribute restored.
	 */
	private static boolean desktopSet = false;
	private static boolean mydocsSet = false;
	private static boolean mypicsSet = false;
	private static boolean mymusicSet = false;

	/**
	 * Index i holds the letters-only, lower-case form of fontList[i]. Both arrays are filled on
	 * the first mapFont call.
	 */
	private static String[] alphaFontList;
	private static String[] fontList;
	/**
	 * Caches the answer for each requested name, including best-guess matches.
	 */
	private static final HashMap fontMap = new HashMap();

	static Class resourceClass;

	/*
	* on Windows, enables the new folder button of the chooser whenever the
	* current directory is the desktop or the my documents folder
	*/
	public static void addNewFolderListener(JFileChooser chooser)
	{
		// The listener reacts to every property change of the chooser, not only directory changes.
		// It only ever enables the new folder action and never disables it.
		if (Platform.getOS() == Platform.osWindows)
		{
			final JFileChooser finalChooser = chooser;
			chooser.addPropertyChangeListener(new PropertyChangeListener()
			{
				// These paths are built once, when the listener is created.
				String home = System.getProperty("user.home");
				String desktop = home + "\\Desktop";
				String myDocuments = home + "\\My Documents";

				public void propertyChange(PropertyChangeEvent e)
				{
					String cd = finalChooser.getCurrentDirectory().getPath();
					if (cd.equals(desktop) || cd.equals(myDocuments))
					{
						FileChooserUI fcUI = finalChooser.getUI();
						if (fcUI instanceof WindowsFileChooserUI)
						{
							WindowsFileChooserUI fileChooserUI =
								(WindowsFileChooserUI) fcUI;
							fileChooserUI.getNewFolderAction().setEnabled(true);
						}
					}
				}
			});
		}
	}

	// returns the letters of the supplied string, in lower case
	private static String alphaOnly(String str)
	{
		// For example, "Times New Roman" gives "timesnewroman"; a name with no letters gives "".
		String alpha = "";
		for (int i = 0; i < str.length(); i++)
			if (Character.isLetter(str.charAt(i)))
				alpha += Character.toLowerCase(str.charAt(i));
		return alpha;
	}

	/**
	 * Returns the number of bits set in the supplied value
	 *
	 * @param n The value
	 * @return The count of set bits
	 */
	public static int bitCount(int n)
	{
		int count = 0;
		while (n != 0)
		{
			if ((n & 0x00000001) != 0)
				count++;
			// The unsigned shift lets negative values end the loop; -1 counts 32.
			n >>>= 1;
		}
		return count;
	}

	/**
	 * Returns the checksum of the value passed
	 *
	 * @return The checksum value
	 */
	public static int checksum(String str)
	{
		int checksum = 0, offset = 0;
		for (int i = 0; i < str.length(); i++)
		{
			// Each char is shifted by 0, 8, 16, 24, then back to 0. For example, "AB" gives 0x41 ^
			// (0x42 << 8) = 0x4241.
			checksum = checksum ^ (str.charAt(i) << offset);
			offset += 8;
			if (offset == 32)
				offset = 0;
		}
		return checksum;
	}

	/**
	 * Dumps a byte array to the supplied print stream
	 *
	 * @param out The stream to write to
	 * @param data The array to dump
	 */
	public static void dump(PrintStream out, byte[] data)
	{
		// Prints 16 bytes per row in groups of 4, a 4-digit hex offset, and the printable ASCII. A
		// length that is a multiple of 16, including 0, ends with an offset header and an empty
		// ''.
		int o = 0, b;
		char ch;
		String s, ascii = "";
		out.print("0000: ");
		while (o < data.length)
		{
			// Masking gives the unsigned value 0-255 so hex output and the ASCII test work for
			// negative bytes.
			b = data[o++] & 0xff;
			ch = '.';
			if (b >= 0x20 && b < 0x7f)
				ch = (char) b;
			ascii += ch;
			s = Integer.toHexString(b).toUpperCase();
			if (s.length() == 1)
				s = "0" + s;
			out.print(s);
			if (o % 16 == 0)
			{
				out.println(" '" + ascii + "'");
				ascii = "";
				s = Integer.toHexString(o).toUpperCase();
				while (s.length() < 4)
					s = "0" + s;
				out.print(s + ": ");
			}
			else if (o % 4 == 0)
				out.print(" ");
		}
		out.println(" '" + ascii + "'");
	}

	/**
	 * Draws a "marching ants" line
	 *
	 * @param g The graphics context to draw onto
	 * @param offset The current offset into the line
	 * @param x1 The first x coordinate
	 * @param y1 The first y coordinate
	 * @param x2 The second x coordinate
	 * @param y2 The second y coordinate
	 * @return The offset into the next call to this method
	 */
	public static int drawAntLine(Graphics g, int offset,
			int x1, int y1, int x2, int y2)
	{
		boolean skipping;
		int newOffset, steps;

		// Offsets 0-3 start inside a dash, 4-5 inside a gap. For example, offset 5 starts with 1
		// gap pixel left.
		offset = offset % (antLength + antGapLength);
		// Non-vertical lines use Bresenham stepping. Each pixel is plotted after the step, so the
		// start point is skipped and the end point drawn.
		if (x1 != x2)
		{
			newOffset = offset;
			if (offset >= antLength)
			{
				skipping = true;
				steps = antGapLength - (offset - antLength);
			}
			else
			{
				skipping = false;
				steps = antLength - offset;
			}

			int dy = Math.abs(y2 - y1);
			int dx = Math.abs(x2 - x1);
			int d, incr1, incr2, incrx, incry;

			// x-major case: one pixel per x step, with d deciding when y also steps.
			if (dy <= dx)
			{
				d = 2 * dy - dx;
				incr1 = 2 * dy;
				incr2 = 2 * (dy - dx);
				if (y2 < y1)
					incry = -1;
				else
					incry = 1;
				if (x2 > x1)
					incrx = 1;
				else
					incrx = -1;
				// Multiplying by incrx lets one comparison serve both directions.
				while (x1 * incrx < x2 * incrx)
				{
					x1 += incrx;
					if (d < 0)
						d += incr1;
					else
					{
						y1 += incry;
						d += incr2;
					}
					if (skipping)
						g.setColor(antGapColor);
					else
						g.setColor(antColor);
					g.drawLine(x1, y1, x1, y1);
					steps--;
					newOffset++;
					if (steps <= 0)
					{
						if (skipping)
							steps = antLength;
						else
							steps = antGapLength;
						skipping = !skipping;
					}
				}
			}
			else
			{
				d = 2 * dx - dy;
				incr1 = 2 * dx;
				incr2 = 2 * (dx - dy);
				if (x2 < x1)
					incrx = -1;
				else
					incrx = 1;
				if (y2 < y1)
					incry = -1;
				else
					incry = 1;
				while (y1 != y2)
				{
					y1 += incry;
					if (d < 0)
						d += incr1;
					else
					{
						x1 += incrx;
						d += incr2;
					}
					if (skipping)
						g.setColor(antGapColor);
					else
						g.setColor(antColor);
					g.drawLine(x1, y1, x1, y1);
					steps--;
					newOffset++;
					if (steps <= 0)
					{
						if (skipping)
							steps = antLength;
						else
							steps = antGapLength;
						skipping = !skipping;
					}
				}
			}
		}
		else if (y1 > y2)
		{
			newOffset = offset;
			if (offset >= antLength)
			{
				skipping = true;
				steps = antGapLength - (offset - antLength);
			}
			else
			{
				skipping = false;
				steps = antLength - offset;
			}
			while (y1 >= y2)
			{
				if (skipping)
					g.setColor(antGapColor);
				else
					g.setColor(antColor);
				g.drawLine(x1, y1, x1, y1);
				y1--;
				steps--;
				newOffset++;
				if (steps <= 0)
				{
					if (skipping)
						steps = antLength;
					else
						steps = antGapLength;
					skipping = !skipping;
				}
			}
		}
		else if (y1 < y2)
		{
			newOffset = offset;
			if (offset >= antLength)
			{
				skipping = true;
				steps = antGapLength - (offset - antLength);
			}
			else
			{
				skipping = false;
				steps = antLength - offset;
			}
			while (y1 <= y2)
			{
				if (skipping)
					g.setColor(antGapColor);
				else
					g.setColor(antColor);
				g.drawLine(x1, y1, x1, y1);
				y1++;
				steps--;
				newOffset++;
				if (steps <= 0)
				{
					if (skipping)
						steps = antLength;
					else
						steps = antGapLength;
					skipping = !skipping;
				}
			}
		}
		else
			newOffset = offset;
		// The returned offset is fed to the next call, so the pattern continues across segments.
		return newOffset % (antLength + antGapLength);
	}

	/**
	 * Draws a "marching ants" rectangle (not filled)
	 *
	 * @param g The graphics context to draw onto
	 * @param offset The current offset into the line
	 * @param x The first x coordinate
	 * @param y The first y coordinate
	 * @param width The width to draw
	 * @param height The height to draw
	 */
	public static void drawAntRect(Graphics g, int offset, int x, int y, int width, int height)
	{
		// The sides are chained in order around the rectangle, so the dashes run on unbroken
		// through the corners.
		offset = drawAntLine(g, offset, x, y, x + width, y);
		offset = drawAntLine(g, offset, x + width, y, x + width, y + height);
		offset = drawAntLine(g, offset, x + width, y + height, x, y + height);
		offset = drawAntLine(g, offset, x, y + height, x, y);
	}

	/**
	 * Lines of media/index.txt are matched case-insensitively against path plus a trailing '/'.
	 * The text after the last match is returned in its original case. An empty path throws inside
	 * the try, is logged, and returns null. The result is null when nothing matches.
	 */
	public static String[] getIndexList(URL codeBase, String path) throws MyException
	{
		Vector names = new Vector();
		ASCIIInputStream stream = null;
		InputStream rawStream = null;
		try
		{
			path = FileNames.toUnixPath(path).toLowerCase();
			if (path.charAt(path.length() - 1) != '/')
				path += "/";

			URL indexURL;
			try
			{
				indexURL = new URL(FileNames.concatPath(codeBase, "media/index.txt"));
				if (indexURL != null)
					stream = new ASCIIInputStream(rawStream = indexURL.openStream());
			}
			// catches IOException and NullPointerException
			catch (Exception ie)
			{
				indexURL = null;
				stream = null;
			}

			if (indexURL == null)
			{
				indexURL = new URL("file", "", "media/index.txt");
				if (indexURL != null)
					stream = new ASCIIInputStream(rawStream = indexURL.openStream());
			}

			if (stream != null)
			{
				String line = stream.getLine();
				while (line != null)
				{
					line = FileNames.toUnixPath(line);
					int pos = line.toLowerCase().lastIndexOf(path);
					// A match at position 0 is not taken.
					if (pos > 0)
					{
						line = line.substring(pos + path.length());
						names.addElement(line);
					}
					line = stream.getLine();
				}
			}
		}
		catch (Exception e)
		{
			Session.logIgnoredException(e);

		}
		finally
		{
			if (rawStream != null)
			{
				try
				{
					rawStream.close();
				}
				catch (IOException ce)
				{
					Session.logIgnoredException(ce);
				}
			}
		}

		if (names.size() > 0)
		{
			String[] nameArray = new String[names.size()];
			for (int i = 0; i < names.size(); i++)
				nameArray[i] = (String) names.elementAt(i);
			return nameArray;
		}
		else
			return null;
	}

	/**
	 * Returns the first path segment of each index entry, without duplicates and in first-seen
	 * order. Entries with no '/' or a leading '/' are skipped; the result is null when none
	 * remain.
	 */
	public static String[] getIndexPaths(URL codeBase, String path) throws MyException
	{
		Vector paths = new Vector();
		String[] nameArray = getIndexList(codeBase, path);
		if (nameArray != null)
		{
			int index;
			for (int i = 0; i < nameArray.length; i++)
			{
				index = nameArray[i].indexOf('/');
				if (index > 0)
				{
					path = nameArray[i].substring(0, index);
					if (!paths.contains(path))
						paths.addElement(path);
				}
			}
		}
		if (paths.size() > 0)
		{
			nameArray = new String[paths.size()];
			for (int i = 0; i < paths.size(); i++)
				nameArray[i] = (String)paths.elementAt(i);
			return nameArray;
		}
		else
			return null;
	}

	// returns the depth of the smallest depth screen available
	public static int getMinScreenDepth()
	{
		// With no screens, Integer.MAX_VALUE is returned. A device reporting
		// DisplayMode.BIT_DEPTH_MULTIPLE (-1) makes the result -1.
		int depth = Integer.MAX_VALUE;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		for (int j = 0; j < gs.length; j++)
		{
			GraphicsDevice gd = gs[j];
			DisplayMode displayMode = gd.getDisplayMode();
			int thisDepth = displayMode.getBitDepth();
			depth = thisDepth < depth ? thisDepth : depth;
		}
		return depth;
	}

	/**
	 * Find the best match for a font from the OS in this java system
	 *
	 * @param name A font name
	 * @return The matching Java font name
	 */
	public static String mapFont(String name)
	{
		// Lookup order is cache, exact name, letters-only lower-case name, then the best
		// positional match. The font list must not be empty.
		String fontName = (String) fontMap.get(name);
		if (fontName != null)
			return fontName;
		if (fontList == null)
		{
			fontList = Platform.getFontList();
			alphaFontList = new String[fontList.length];
			for (int i = 0; i < fontList.length; i++)
				alphaFontList[i] = alphaOnly(fontList[i]);
		}
		for (int i = 0; i < fontList.length; i++)
			if (fontList[i].equals(name))
			{
				fontMap.put(name, name);
				return name;
			}
		String alpha = alphaOnly(name);
		for (int i = 0; i < fontList.length; i++)
			if (alphaFontList[i].equals(alpha))
			{
				fontMap.put(name, fontList[i]);
				return fontList[i];
			}
		// go for a best match
		int score = textMatchScore(alpha, alphaFontList[0]);
		int score2;
		String bestName = fontList[0];
		for (int i = 1; i < alphaFontList.length; i++)
		{
			score2 = textMatchScore(alpha, alphaFontList[i]);
			if (score2 > score)
			{
				score = score2;
				bestName = fontList[i];
			}
		}
		fontMap.put(name, bestName);
		return bestName;
	}

	public static boolean popupModifiersUsed(MouseEvent e)
	{
		if (!WolfBase.IS_40)
			return false;
		else if (e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3)
			return true;
		else if (Platform.getOS() == Platform.osOSX &&
				e.getButton() == MouseEvent.BUTTON1 && e.isControlDown())
			return true;
		else
			return false;
	}

	public static ImageIcon readResourceIcon(String name) throws IOException
	{
		return new ImageIcon(readResourceImage(name));
	}

	/**
	 * Class.getResourceAsStream resolves names relative to the Wolf/utils package unless they
	 * start with '/'. It returns null for a missing resource, so the read then throws
	 * NullPointerException.
	 */
	public static Image readResourceImage(String name) throws IOException
	{
		int buffSize = 4096;
		Class clazz = resourceClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("Wolf.utils.Utils");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			resourceClass = clazz;
		}
		InputStream stream = clazz.getResourceAsStream(name);
		byte[] grow = new byte[buffSize];
		int offset = 0, count;
		do
		{
			count = stream.read(grow, offset, grow.length - offset);
			if (count > 0)
				offset += count;
			// The buffer must grow before the next read, since a read of 0 bytes would never reach
			// -1. For example, 5000 bytes fills 4096, grows to 8192, then ends at offset 5000.
			if (offset == grow.length && count != -1)
			{
				byte[] imageData = new byte[grow.length + buffSize];
				for (int i = 0; i < grow.length; i++)
					imageData[i] = grow[i];
				grow = imageData;
			}
		}
		while (count != -1);
		stream.close();
		// Trims the buffer to the bytes actually read.
		byte[] imageData = new byte[offset];
		for (int i = 0; i < offset; i++)
			imageData[i] = grow[i];
		return Toolkit.getDefaultToolkit().createImage(imageData);
	}

	public static String readResourceText(String name) throws IOException
	{
		int buffSize = 4096;
		Class clazz = resourceClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("Wolf.utils.Utils");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			resourceClass = clazz;
		}
		InputStream stream = clazz.getResourceAsStream(name);
		byte[] grow = new byte[buffSize];
		int offset = 0, count;
		do
		{
			count = stream.read(grow, offset, grow.length - offset);
			if (count > 0)
				offset += count;
			if (offset == grow.length && count != -1)
			{
				byte[] data = new byte[grow.length + buffSize];
				for (int i = 0; i < grow.length; i++)
					data[i] = grow[i];
				grow = data;
			}
		}
		while (count != -1);
		stream.close();
		byte[] data = new byte[offset];
		for (int i = 0; i < offset; i++)
			data[i] = grow[i];
		// Decodes with the platform default charset.
		return new String(data);
	}

	// reduce an arbitrary angle in radians to the range of 0 to 2*PI
	public static double reduceAngle(double a)
	{
		// Results lie in [0, 2*PI); for example, -PI/2 gives 3*PI/2. Large magnitudes take one
		// loop pass per turn.
		while (a < 0.0)
			a += 2.0d * Math.PI;
		while (a >= 2.0d * Math.PI)
			a -= 2.0d * Math.PI;
		return a;
	}

	/*
	 * centres the dialog on the component; if this JVM has no setLocationRelativeTo
	 * method, the dialog is centred by hand on the component, or on the screen when
	 * the component's location can't be determined.
	 */
	public static void setLocationRelativeTo(JDialog dlg, Component comp)
	{
		try
		{
			dlg.setLocationRelativeTo(comp);
		}
		catch (NoSuchMethodError ne)
		{
			Dimension dialogSize = dlg.getSize();
			try
			{
				// getLocationOnScreen throws IllegalComponentStateException when comp is not
				// showing; the dialog is then centred on the screen.
				Point ownerPaneLocation = comp.getLocationOnScreen();
				Dimension ownerPaneSize = comp.getSize();
				int x = ownerPaneLocation.x + (ownerPaneSize.width - dialogSize.width) / 2;
				int y = ownerPaneLocation.y + (ownerPaneSize.height - dialogSize.height) / 2;
				dlg.setLocation(x, y);
			}
			catch (IllegalComponentStateException ie)
			{
				Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				int x = (screen.width - dialogSize.width) / 2;
				int y = (screen.height - dialogSize.height) / 2;
				dlg.setLocation(x, y);
			}
		}
	}

	/*
	 * sets or clears the read-only attribute on a file using the attrib command
	 */
	private static boolean setFileAttribute(String file, String attrib)
	{
		Runtime r = Runtime.getRuntime();
		Process p;
		boolean success = false;
		try
		{
			// Success only means the command ran and was waited for; its exit code is not checked.
			p = r.exec("attrib " + attrib + " \"" + file + "\"");
			p.waitFor();
			success = true;
		}
		catch (IOException e)
		{
			Session.logIgnoredException(e);
		}
		catch (InterruptedException e)
		{
			Session.logIgnoredException(e);
		}
		return success;
	}

	/*
	* on Windows with Java 1.5 or later, clears the read-only attribute of the
	* Desktop, My Documents, My Pictures and My Music folders when set, and
	* restores it on the folders that were changed when not set.
	*/
	public static void setReadOnlyFolders(boolean set)
	{
		if (Platform.getOS() == Platform.osWindows && Platform.getJavaVersion() >= 10500)
		{
			String home = System.getProperty("user.home");
			String desktop = home + "\\Desktop";
			String myDocuments = home + "\\My Documents",
				myPictures = myDocuments + "\\My Pictures",
				myMusic = myDocuments + "\\My Music";
			File f;
			// Homes on a UNC path are left alone.
			if (home.startsWith("\\\\"))
				return;
			if (set)
			{
				f = new File(desktop);
				if (!f.canWrite())
					desktopSet = setFileAttribute(desktop, "-r");
				f = new File(myDocuments);
				if (!f.canWrite())
					mydocsSet = setFileAttribute(myDocuments, "-r");
				f = new File(myPictures);
				if (!f.canWrite())
					mypicsSet = setFileAttribute(myPictures, "-r");
				f = new File(myMusic);
				if (!f.canWrite())
					mymusicSet = setFileAttribute(myMusic, "-r");
			}
			else
			{
				if (desktopSet)
				{
					// Each flag is cleared before its restore, so a second call with false does
					// nothing.
					desktopSet = false;
					setFileAttribute(desktop, "+r");
				}
				if (mydocsSet)
				{
					mydocsSet = false;
					setFileAttribute(myDocuments, "+r");
				}
				if (mypicsSet)
				{
					mypicsSet = false;
					setFileAttribute(myPictures, "+r");
				}
				if (mymusicSet)
				{
					mymusicSet = false;
					setFileAttribute(myMusic, "+r");
				}
			}
		}
	}

	public static void showDialogPause()
	{
		try
		{
			// The 250 ms pause applies only to osOSX. An interrupt just ends the pause early.
			if (Platform.getOS() == Platform.osOSX)
				Thread.sleep(250);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Sorts a string array in place, case insensitive
	 *
	 * @param arr The array to sort
	 * @return The sorted array, or null if arr is null
	 */
	public static String[] sort(String[] arr)
	{
		if (arr == null)
			return null;

		// An exchange sort, quadratic and not stable. lcArr is swapped in step with arr, and nulls
		// compare as "", so they sort first.
		String t;
		String[] lcArr = new String[arr.length];
		for (int i = 0; i < arr.length; i++)
			if (arr[i] == null)
				lcArr[i] = "";
			else
				lcArr[i] = arr[i].toLowerCase();

		for (int i = 0; i < arr.length - 1; i++)
			for (int j = i + 1; j < arr.length; j++)
				if (lcArr[j].compareTo(lcArr[i]) < 0)
				{
					t = arr[i];
					arr[i] = arr[j];
					arr[j] = t;
					t = lcArr[i];
					lcArr[i] = lcArr[j];
					lcArr[j] = t;
				}
		return arr;
	}

	/**
	 * Two nulls are equal; a null is never equal to a non-null string.
	 */
	public static boolean stringsEqual(String s1, String s2)
	{
		if (s1 == null)
		{
			if (s2 == null)
				return true;
			else
				return false;
		}
		else if (s2 == null)
			return false;
		else
			return s1.equals(s2);
	}

	// returns the count of matching characters
	private static int textMatchScore(String s1, String s2)
	{
		// Compares characters at the same positions only; the longer string's extra characters are
		// ignored.
		int score = 0;
		int length = Math.min(s1.length(), s2.length());
		for (int i = 0; i < length; i++)
			if (s1.charAt(i) == s2.charAt(i))
				score++;
		return score;
	}

}
