package FileFilters;

import Wolf.io.FileNames;
import Wolf.utils.Platform;

import java.io.File;
import java.net.URL;

/***************************************************************************
FileType knows how to reach into a file and determine the type of file it is.
This is a bit trickier than just parsing the file name as the JFileChooser
seems to do.  That works fine for gif and jpg but not for, say, prj.

This is also a great example of polymorphism.  We have a class,
FileInterrogator that interrogates any file and reduces it to an int.

But on the Macintosh we can do all that from the OS.  So we make a subclass,
MacintoshFileInterrogator, for that.

On Windows, we reduce to the FileInterrogator class
***************************************************************************/
public class FileType
{
	public final static int unknown = -1;
	public final static int gif = 1;
	public final static int jpg = 2;
	public final static int bmp = 3;
	public final static int png = 4;
	public final static int prj = 5;
	public final static int stk = 6;
	public final static int prt = 7;
	public final static int ibf = 8;
	public final static int ibx = 9;
	public final static int pxi = 10;
	public final static int pxt = 11;
	public final static int snippet = 12;
	public final static int twi = 13;
	public final static int twx = 14;
	public final static int wbs = 15;

	public final static String prjExtension = ".prj";
	public final static String prtExtension = ".prt";

	private final static String fileProtocol = "file";

	/**
	 * Shared interrogator, created once by getInterrogator on first use and reused by every later
	 * call.
	 */
	private static FileInterrogator interrogator = null;



	/**
	 * Only osUndetermined, osUnknown, osWindows and osOSX set interrogator. For osOSX, any
	 * Throwable, including a class that fails to load, drops back to the name-based interrogator.
	 */
	private static void getInterrogator()
	{
		if (interrogator != null) return;

		switch (Platform.getOS())
		{
			case Platform.osUndetermined:			//fall through
			case Platform.osUnknown:		//fall through
			case Platform.osWindows:		interrogator = new FileInterrogator();			break;
			case Platform.osOSX:	try {interrogator = new MacintoshFileInterrogator();}
										catch (Throwable t) {interrogator = new FileInterrogator();}	break;
		}
	}



	public static int getType (File file)
	{
		getInterrogator();
		return interrogator.getType(file);
	}



	public static int getType (URL url)
	{
		getInterrogator();

		// A file: URL is turned into a File so the platform interrogator can read the file itself.
		// Other protocols are typed from the URL text alone.
		if (url.getProtocol().toLowerCase().equals(FileType.fileProtocol))
			return interrogator.getType (new File (FileNames.stripProtocol(url.toString())));
		else
			return interrogator.getType (url);
	}


	//THIS IS A PIXEL FILE OF SOME KIND (ANY OF THESE GUYS: IBF, IBX, PXI, PXT, SNIPPET, TWI, TWX, WBS)
	public static boolean isPixie (URL url)
	{
		// True only for the eight pixel types listed; gif, jpg and unknown give false.
		switch (getType (url))
		{
			case FileType.ibf:
			case FileType.ibx:
			case FileType.pxi:
			case FileType.pxt:
			case FileType.snippet:
			case FileType.twi:
			case FileType.twx:
			case FileType.wbs:

				return true;

			default:

				return false;
		}
	}
}
