/*
 * Accepts directories and any name ending in .stk in any letter case, for both Swing file choosers
 * and java.io directory listings. getFilterString gives the matching pattern for display.
 */
package FileFilters;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

public class HyperStudioFileFilter extends FileFilter implements FilenameFilter, LocalizationKeys
{
	public boolean accept (File f)
	{
		if (f.isDirectory()) return true;

		String fileName = f.toString().toLowerCase();

		if (fileName.endsWith (".stk")) return true;
		return false;
	}



	/**
	 * Joins dir and name into one File so both interfaces share the same test.
	 */
	public boolean accept (File dir, String name)
	{
		return accept (new File (dir, name));
	}



	public String getDescription()
	{
		return Local.get ("mscHSFileFilterDescriptor");
	}



	public static String getFilterString()
	{
		return "*.stk";
	}
}
