/*
 * Accepts image files by name suffix for Swing file choosers and java.io directory listings. Plain
 * instances let every directory through so the user can browse. With ftp set, directories get no
 * pass and are judged by name like files. isImageName holds the suffix list that getFilterString
 * spells out for display, and MacintoshImageFileFilter runs it before its own type-code checks.
 */
package FileFilters;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

/***************************************************************************
Sample Code:
	ListDirectory browser = new ListDirectory (currentDirectory);
	browser.addFileFilter (new ImageFileFilter());
	BrowserPanel pnl = new BrowserPanel (browser);
	outputPnl.add (pnl);  outputPnl.validate();
***************************************************************************/
public class ImageFileFilter extends FileFilter implements FilenameFilter, LocalizationKeys
{
	/**
	 * True turns off the automatic acceptance of directories in accept.
	 */
	private boolean ftp;



	public ImageFileFilter()
	{
		ftp = false;
	}



	public ImageFileFilter (boolean ftp)
	{
		this.ftp = ftp;
	}



	public boolean accept (File f)
	{
		if (! ftp && f.isDirectory()) return true;
		return isImageName (f.toString());
	}



	public boolean accept (File dir, String name)
	{
		return accept (new File (dir, name));
	}



	public String getDescription()
	{
		return Local.get ("mscImageFileFilterDescriptor");
	}



	public static String getFilterString()
	{
		return "*.bmp; *.gif" +
				"; *.ibf; *.ibx" +
				"; *.jpg; *.jpeg" +
				"; *.png" +
				"; *.pxi; *.pxt" +
				"; *.snippet" +
				"; *.twi; *.twx" +
				"; *.wbs";
	}



	/**
	 * Lowercases first, so "Photo.JPEG" becomes "photo.jpeg" and matches ".jpeg". The whole path
	 * string is tested, but only its ending counts.
	 */
	public static boolean isImageName (String filename)
	{
		filename = filename.toLowerCase();

		if (filename.endsWith (".gif")) return true;
		if (filename.endsWith (".jpg")) return true;
		if (filename.endsWith (".jpeg")) return true;
		if (filename.endsWith (".bmp")) return true;
		if (filename.endsWith (".png")) return true;
		if (filename.endsWith (".ibf")) return true;
		if (filename.endsWith (".ibx")) return true;
		if (filename.endsWith (".pxi")) return true;
		if (filename.endsWith (".pxt")) return true;
		if (filename.endsWith (".snippet")) return true;
		if (filename.endsWith (".twi")) return true;
		if (filename.endsWith (".twx")) return true;
		if (filename.endsWith (".wbs")) return true;
		return false;
	}


}
