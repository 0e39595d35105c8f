/*
 * Accepts movie files with a lowercase name-suffix check against a fixed list, for Swing file
 * choosers and java.io listings.
 */
package FileFilters;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

public class MovieFileFilter extends FileFilter implements FilenameFilter, LocalizationKeys
{
	private boolean ftp;

	/**
	 * Includes .gif, which the image filter also accepts. getFilterString writes these seven out
	 * separately, so both must change together.
	 */
	private final static String[] suffixes = {
		".mov", ".gif", ".swf", ".mpeg", ".mpg", ".avi", ".mp4"
	};



	public MovieFileFilter()
	{
		ftp = false;
	}



	public MovieFileFilter (boolean ftp)
	{
		this.ftp = ftp;
	}



	public boolean accept (File f)
	{
		// With ftp set, a directory passes only if its name ends in a listed suffix.
		if (! ftp && f.isDirectory()) return true;

		String fileName = f.toString().toLowerCase();

		for (int i = 0; i < suffixes.length; ++i) if (fileName.endsWith (suffixes[i])) return true;

		return false;
	}



	public boolean accept (File dir, String name)
	{
		return accept (new File (dir, name));
	}



	public String getDescription()
	{
		return Local.get ("mscMovieFileFilterDescriptor");
	}



	public static String getFilterString()
	{
		return "*.mov; *.gif; *.swf; *.mpeg; *.mpg; *.avi; *.mp4";
	}
}
