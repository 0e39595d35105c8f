package Wolf.widgits;

import Wolf.io.FileNames;
import Wolf.utils.Platform;

import java.awt.FileDialog;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * This class is used by file open/save dialogs to store the last directory used
 * to avoid having to ask the user for the current path the next time that
 * dialog is used.
 */
public class State
{
	/**
	 * Path that is last stored.
	 */
	static public File	path	= null;

	/**
	 * Set the current directory of the given file chooser.
	 * <p>
	 * The current directory is set based on the following precedence rules:
	 * <br><li>
	 * If the given file exist, then it is used as the current directory.
	 * <br><li>
	 * If the internal path exist, then it is used as the current directory.
	 * <br><li>
	 * Otherwise, on the known platforms, the path of a new file chooser's
	 * current directory is used.
	 * @param chooser The file chooser whose current directory is to be set.
	 * @param dir The initial directory of the chooser. 
	 */
	static public void setChooserDirectory(javax.swing.JFileChooser chooser, File dir)
	{
		// An explicit directory that exists wins over the stored path; a directory that does not
		// exist on disk is ignored and the next rule applies.
		if (dir != null && dir.exists())
			chooser.setCurrentDirectory(dir);
		else if (path != null && path.exists())
			chooser.setCurrentDirectory(path);
		else
		{
			// Only the listed getOS values get a fallback directory; any other value leaves the
			// chooser's own current directory untouched.
			switch (Platform.getOS())
			{
				case Platform.osUndetermined:
				case Platform.osUnknown:
				case Platform.osWindows:
				case Platform.osOSX:
					// A throwaway JFileChooser is built only to read its default current
					// directory, which is passed through FileNames.getPath before use.
					JFileChooser fc = new JFileChooser();
					chooser.setCurrentDirectory(new File(FileNames.getPath(fc.getCurrentDirectory().toString())));

				// The last case falls through into this empty default, so no break is needed.
				default :
			}
		}
	}
	/**
	 * Set the current directory of the given file dialog.
	 * <p>
	 * The current directory is set based on the following precedence rules:
	 * <br><li>
	 * If the given file exist, then it is used as the current directory.
	 * <br><li>
	 * If the internal path exist, then it is used as the current directory.
	 * <br><li>
	 * Otherwise, on the known platforms, the path of a new file chooser's
	 * current directory is used.
	 * @param dialog The file dialog whose current directory is to be set.
	 * @param dir The initial directory of the file dialog. 
	 */
	static public void setFileDialogDirectory(java.awt.FileDialog dialog, File dir)
	{
		// Same precedence as setChooserDirectory, but FileDialog takes the directory as a String.
		if (dir != null && dir.exists())
			dialog.setDirectory(dir.toString());
		else if (path != null && path.exists())
			dialog.setDirectory(path.toString());
		else
		{
			switch (Platform.getOS())
			{
				case Platform.osUndetermined:
				case Platform.osUnknown:
				case Platform.osWindows:
				case Platform.osOSX:
					// The Swing chooser also supplies the default directory for this AWT dialog.
					JFileChooser fc = new JFileChooser();
					dialog.setDirectory(FileNames.getPath(fc.getCurrentDirectory().toString()));

				default :
			}
		}
	}

	/**
	 * Stores the default path used by the file dialogs.
	 * 
	 * @param dir The new path that will be the default path.
	 */
	static public void setDefaultPath(File dir)
	{
		// Strip file name if dir is a file
		while (dir != null && dir.isDirectory() ==false)
		{
			// This walks up to the nearest ancestor that is a directory. A file or a path that
			// does not exist is replaced by that ancestor, e.g. /a/b/report.txt becomes /a/b if
			// that directory exists.
			String parent = dir.getParent();
		
			if (parent != null)
				dir = new File(dir.getParent());
			else
				dir = null;
		}
		// This may store null, either when dir is null or when no ancestor is a directory; both
		// setters then skip the stored path.
		path = dir;
	}
}
