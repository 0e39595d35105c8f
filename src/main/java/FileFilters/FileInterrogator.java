package FileFilters;

import java.io.File;
import java.net.URL;

/***************************************************************************
All classes of FileInterrogator can turn a File into an integer constant
describing the file.  It is up to the subclasses to sort the requests.
Input:		String	The name of the file.  Relative or absolute.
Output:	int		An integer describing the file type.
***************************************************************************/
public class FileInterrogator
{
	/**
	 * A URL is typed by its full string, so a query or fragment after the file name hides the
	 * extension and gives unknown.
	 */
	public int getType (URL u)
	{
		return getType (u.toString());
	}



	public int getType (File f)
	{
		return getType (f.toString());
	}



	//default behavior is to parse the file name to determine the type
	public int getType (String filename)
	{
		// The name is lowercased first so ".GIF" and ".gif" match alike. Both ".jpg" and ".jpeg"
		// map to jpg, and a name with no listed suffix gives FileType.unknown.
		filename = filename.toLowerCase();

		if (filename.endsWith (".gif")) return FileType.gif;
		if (filename.endsWith (".jpg")) return FileType.jpg;
		if (filename.endsWith (".jpeg")) return FileType.jpg;
		if (filename.endsWith (".bmp")) return FileType.bmp;
		if (filename.endsWith (".png")) return FileType.png;
		if (filename.endsWith (".prj")) return FileType.prj;
		if (filename.endsWith (".prt")) return FileType.prt;
		if (filename.endsWith (".stk")) return FileType.stk;
		if (filename.endsWith (".ibf")) return FileType.ibf;
		if (filename.endsWith (".ibx")) return FileType.ibx;
		if (filename.endsWith (".pxi")) return FileType.pxi;
		if (filename.endsWith (".pxt")) return FileType.pxt;
		if (filename.endsWith (".snippet")) return FileType.snippet;
		if (filename.endsWith (".twi")) return FileType.twi;
		if (filename.endsWith (".twx")) return FileType.twx;
		if (filename.endsWith (".wbs")) return FileType.wbs;

		return FileType.unknown;
	}
	
}
