package FileFilters;

import Wolf.utils.Platform;
import Wolf.utils.Session;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;

public class MacintoshMovieFileFilter extends MovieFileFilter
{
	private MRJOSType type1 = new MRJOSType ("MooV");
	private MRJOSType type2 = new MRJOSType ("GIFf");
	private MRJOSType type3 = new MRJOSType ("SWFL");
	private MRJOSType type4 = new MRJOSType ("MPEG");
	private MRJOSType type5 = new MRJOSType ("MPG ");
	private MRJOSType type6 = new MRJOSType ("VfW ");
	private MRJOSType type7 = new MRJOSType ("mpg4");

	/**
	 * Suffix match comes first. On osOSX the file's type code is then compared with the seven
	 * codes above; an exception while reading it is logged and rejects the file.
	 */
	public boolean accept (File f)
	{
		if (super.accept (f)) return true;

		try
		{
			if (Platform.getOS() != Platform.osOSX) return false;

			MRJOSType type = MRJFileUtils.getFileType (f);

			if (type.equals (type1)) return true;
			if (type.equals (type2)) return true;
			if (type.equals (type3)) return true;
			if (type.equals (type4)) return true;
			if (type.equals (type5)) return true;
			if (type.equals (type6)) return true;
			if (type.equals (type7)) return true;
		}
		catch (Exception ex) {Session.logIgnoredException (ex);}

		return false;
	}
}
