/*
 * Widens the image filter on Macintosh: a file whose name fails the suffix test still passes when
 * its OS type code, read through MRJFileUtils, is one of seven image codes.
 */
package FileFilters;

import Wolf.utils.Platform;
import Wolf.utils.Session;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;

public class MacintoshImageFileFilter extends ImageFileFilter
{
	/**
	 * GIF, BMP and PNG each have two accepted spellings, one of them padded with a trailing space.
	 * Equality with the read code is exact, so the padding matters.
	 */
	private MRJOSType type1 = new MRJOSType ("GIFf");
	private MRJOSType type2 = new MRJOSType ("JPEG");
	private MRJOSType type3 = new MRJOSType ("BMPf");
	private MRJOSType type4 = new MRJOSType ("BMP ");
	private MRJOSType type5 = new MRJOSType ("PNGf");
	private MRJOSType type6 = new MRJOSType ("PNG ");
	private MRJOSType type7 = new MRJOSType ("GIF ");


	public boolean accept (File f)
	{
		// Suffix match comes first. Type codes are read only on osOSX, and any failure reading
		// them is logged and rejects the file.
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
