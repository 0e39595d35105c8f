package FileFilters;

import Wolf.utils.Platform;
import Wolf.utils.Session;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;

public class MacintoshHyperStudioFileFilter extends HyperStudioFileFilter
{
	private MRJOSType creator1 = new MRJOSType ("HSTU");
	private MRJOSType type1 = new MRJOSType ("Stak");


	public boolean accept (File f)
	{
		// A name match wins first. Otherwise both the creator and the type code must match, and
		// only on osOSX.
		if (super.accept (f)) return true;

		try
		{
			if (Platform.getOS() != Platform.osOSX) return false;
			if (! MRJFileUtils.getFileCreator (f).equals (creator1)) return false;
			if (! MRJFileUtils.getFileType (f).equals (type1)) return false;

			return true;
		}
		catch (Exception ex) {Session.logIgnoredException (ex);}

		return false;
	}
}
