/*
 * Hands out new file filter instances and their matching pattern strings for each media kind. Each
 * get...FileFilter call checks Platform.getOS at call time and returns the Macintosh subclass,
 * which adds type-code checks, only for osOSX. The pattern strings come from static methods of the
 * name-based classes, so they are the same on every platform.
 */
package FileFilters;

import Wolf.utils.Platform;

import javax.swing.filechooser.FileFilter;

/***************************************************************************
Gives a filter of a specific type.
***************************************************************************/
public class FilterFactory
{
	/**
	 * The FTP variants pass true for ftp, so directories are not accepted automatically, and they
	 * always use the name-based class whatever the platform. The FTP project filter also rejects
	 * .prt names.
	 */
	public static FileFilter getFTPImageFileFilter()	{return new ImageFileFilter (true);}
	public static FileFilter getFTPMovieFileFilter()	{return new MovieFileFilter (true);}
	public static FileFilter getFTPProjectFileFilter()	{return new ProjectFileFilter (true);}
	public static FileFilter getFTPSoundFileFilter()	{return new SoundFileFilter (true);}



	/**
	 * osOSX gets the Macintosh subclass, which also checks the file's type code. Every other
	 * code gets the name-only filter.
	 */
	public static FileFilter getHyperStudioFileFilter()
	{
		if (Platform.getOS() == Platform.osOSX)
			return new MacintoshHyperStudioFileFilter();
		else
			return new HyperStudioFileFilter();
	}



	public static String getHyperStudioFilterString()
	{
		return HyperStudioFileFilter.getFilterString();
	}



	public static FileFilter getImageFileFilter()
	{
		if (Platform.getOS() == Platform.osOSX)
			return new MacintoshImageFileFilter();
		else
			return new ImageFileFilter();
	}



	public static String getImageFilterString()
	{
		return ImageFileFilter.getFilterString();
	}



	public static FileFilter getMovieFileFilter()
	{
		if (Platform.getOS() == Platform.osOSX)
			return new MacintoshMovieFileFilter();
		else
			return new MovieFileFilter();
	}



	public static String getMovieFilterString()
	{
		return MovieFileFilter.getFilterString();
	}



	public static FileFilter getProjectFileFilter()
	{
		if (Platform.getOS() == Platform.osOSX)
			return new MacintoshProjectFileFilter();
		else
			return new ProjectFileFilter();
	}



	/**
	 * With true the result leaves out .prt and gives "*.prj; *.stk"; with false it gives "*.prj;
	 * *.prt; *.stk".
	 */
	public static String getProjectFilterString (boolean stripOutPRTFiles)
	{
		return ProjectFileFilter.getFilterString (stripOutPRTFiles);
	}



	public static FileFilter getSoundFileFilter()
	{
		if (Platform.getOS() == Platform.osOSX)
			return new MacintoshSoundFileFilter();
		else
			return new SoundFileFilter();
	}



	public static String getSoundFilterString()
	{
		return SoundFileFilter.getFilterString();
	}
}
