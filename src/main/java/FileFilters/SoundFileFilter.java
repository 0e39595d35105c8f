/*
 * Accepts sound files by lowercase name suffix for Swing file choosers and java.io listings.
 * Directories are passed through unless ftp mode is on.
 */
package FileFilters;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import localization.Local;
import localization.LocalizationKeys;

public class SoundFileFilter extends FileFilter implements FilenameFilter, LocalizationKeys
{
	private boolean ftp;



	public SoundFileFilter()
	{
		ftp = false;
	}



	public SoundFileFilter (boolean ftp)
	{
		this.ftp = ftp;
	}



	public boolean accept (File f)
	{
		if (! ftp && f.isDirectory()) return true;

		String fileName = f.toString().toLowerCase();

		// Each test checks only the ending, so "clip.aiff" fails here while "clip.aif" passes. The
		// .mov suffix is also accepted by the movie filter.
		if (fileName.endsWith (".aif")) return true;
		if (fileName.endsWith (".wav")) return true;
		if (fileName.endsWith (".mid")) return true;
		if (fileName.endsWith (".au")) return true;
		if (fileName.endsWith (".mp3")) return true;
		if (fileName.endsWith (".mov")) return true;

		return false;
	}



	public boolean accept (File dir, String name)
	{
		return accept (new File (dir, name));
	}



	public String getDescription()
	{
		return Local.get ("mscSoundFileFilterDescriptor");
	}



	public static String getFilterString()
	{
		// Lists the same six suffixes as accept, in the same order.
		return "*.aif; *.wav; *.mid; *.au; *.mp3; *.mov";
	}
}
