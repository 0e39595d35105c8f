/*
 * Extends the project filter with Macintosh creator and type codes, which are tried only when the
 * name test fails.
 */
package FileFilters;

import Wolf.WolfDevelopment;
import Wolf.utils.Platform;
import Wolf.utils.Session;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;

public class MacintoshProjectFileFilter extends ProjectFileFilter
{
	private MRJOSType creator1 = new MRJOSType ("BWmb");
	private MRJOSType type1 = new MRJOSType ("mbPR");
	private MRJOSType creator2 = new MRJOSType ("HSTU");
	private MRJOSType type2 = new MRJOSType ("Stak");
	private MRJOSType type3 = new MRJOSType ("mbPT");


	public boolean accept (File f)
	{
		if (super.accept (f)) return true;

		try
		{
			// The codes are read again for each test. An exception from any read is logged and the
			// file is rejected.
			if (Platform.getOS() == Platform.osOSX &&
				MRJFileUtils.getFileCreator (f).equals (creator1) &&
				MRJFileUtils.getFileType (f).equals (type1)) return true;

			// A creator2 stack is accepted only when WolfDevelopment.isPlayer is false, matching
			// the .stk rule in ProjectFileFilter.
			if ((MRJFileUtils.getFileCreator (f).equals (creator2) &&
				 MRJFileUtils.getFileType (f).equals (type2)) &&
				!WolfDevelopment.isPlayer()) return true;

			if (MRJFileUtils.getFileCreator (f).equals (creator1) &&
				MRJFileUtils.getFileType (f).equals (type3)) return true;
		}
		catch (Exception ex) {Session.logIgnoredException (ex);}

		return false;
	}
}
