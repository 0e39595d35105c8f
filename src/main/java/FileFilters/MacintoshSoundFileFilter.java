package FileFilters;

import Wolf.utils.Platform;
import Wolf.utils.Session;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;

public class MacintoshSoundFileFilter extends SoundFileFilter
{
	private MRJOSType type1 = new MRJOSType ("AIFF");
	private MRJOSType type2 = new MRJOSType (".WAV"); //note leading dot
	private MRJOSType type3 = new MRJOSType ("Midi");
	private MRJOSType type4 = new MRJOSType ("ULAW");
	private MRJOSType type5 = new MRJOSType ("Mp3 "); //note trailing space
	private MRJOSType type6 = new MRJOSType ("MooV");


	public boolean accept (File f)
	{
		// Suffix match comes first. Otherwise, on osOSX, the type code must equal one of six
		// codes, two of them padded or prefixed as noted. Exceptions are logged and reject the
		// file.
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
		}
		catch (Exception ex) {Session.logIgnoredException (ex);}

		return false;
	}
}
