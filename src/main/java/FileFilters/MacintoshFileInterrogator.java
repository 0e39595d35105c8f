package FileFilters;

import Wolf.utils.Session;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;

/***************************************************************************
The MacintoshFileInterrogator is a Macintosh implementation of the
FileInterrogator class.  It uses platform specific Java functions to
acquire the file type in the Macintosh.
***************************************************************************/
public class MacintoshFileInterrogator extends FileInterrogator
{
	/**
	 * Four-character Macintosh type codes. BMP and PNG each have two spellings, one padded with a
	 * space.
	 */
	private final MRJOSType type1 = new MRJOSType ("GIFf");
	private final MRJOSType type2 = new MRJOSType ("JPEG");
	private final MRJOSType type3 = new MRJOSType ("BMPf");
	private final MRJOSType type4 = new MRJOSType ("BMP ");
	private final MRJOSType type5 = new MRJOSType ("PNGf");
	private final MRJOSType type6 = new MRJOSType ("PNG ");
	private final MRJOSType type7 = new MRJOSType ("mbPR");
	private final MRJOSType type8 = new MRJOSType ("mbPT");
	private final MRJOSType type9 = new MRJOSType ("Stak");


	public int getType (File file)
	{
		int result = FileType.unknown;

		// Any exception is logged and leaves result unknown, so the superclass's name-based parse
		// decides.
		try
		{
			// The checks run in order with no early exit, but the codes are distinct, so at most
			// one matches.
			MRJOSType type = MRJFileUtils.getFileType (file);

			if (type.equals (type1)) result = FileType.gif;
			if (type.equals (type2)) result = FileType.jpg;
			if (type.equals (type3)) result = FileType.bmp;
			if (type.equals (type4)) result = FileType.bmp;
			if (type.equals (type5)) result = FileType.png;
			if (type.equals (type6)) result = FileType.png;
			if (type.equals (type7)) result = FileType.prj;
			if (type.equals (type8)) result = FileType.prt;
			if (type.equals (type9)) result = FileType.stk;
		}
		catch (Exception ex) {Session.logIgnoredException (ex);}

		//if the Mac can't handle it then use our default approach
		if (result == FileType.unknown) result = super.getType (file);

		return result;
	}
}
