/*
 * Accepts project files by name: .prj always, .prt only outside ftp mode, and .stk only when
 * WolfDevelopment.isPlayer is false. Plain instances also accept every directory.
 */
package FileFilters;

import Wolf.WolfDevelopment;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

public class ProjectFileFilter extends FileFilter implements FilenameFilter, LocalizationKeys
{
	private boolean ftp;



	public ProjectFileFilter()
	{
		ftp = false;
	}



	public ProjectFileFilter (boolean ftp)
	{
		this.ftp = ftp;
	}



	public boolean accept (File f)
	{
		if (! ftp && f.isDirectory()) return true;

		String name = f.toString().toLowerCase();

		// Comparing the lowercased name means "Demo.PRJ" matches.
		if (name.endsWith (FileType.prjExtension)) return true;
		if (! ftp && name.endsWith (FileType.prtExtension)) return true;
		if (name.endsWith (".stk") && ! WolfDevelopment.isPlayer()) return true;

		return false;
	}



	public boolean accept (File dir, String name)
	{
		return accept (new File (dir, name));
	}



	public String getDescription()
	{
		return Local.get ("mscProjectFileFilterDescriptor");
	}



	/**
	 * The .stk pattern appears whichever value is passed and whatever isPlayer returns.
	 */
	public static String getFilterString(boolean stripOutPRTFiles)
	{
		if (stripOutPRTFiles) return "*" + FileType.prjExtension + "; *.stk";
		else return "*" + FileType.prjExtension + "; *" + FileType.prtExtension + "; *.stk";
	}
}
