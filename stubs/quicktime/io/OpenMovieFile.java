/*
 * Stand-in for QuickTime for Java (quicktime.io.OpenMovieFile), Apple's media host; not rebuilt.
 */
package quicktime.io;

import quicktime.Errors;
import quicktime.QTException;

public class OpenMovieFile {
	private QTFile file;

	private OpenMovieFile(QTFile file) {
		this.file = file;
	}
	/**
	 * Opens the file for reading; a file that is not there gives fnfErr.
	 */
	public static OpenMovieFile asRead(QTFile file) throws QTException {
		if (!file.isFile())
			throw new QTException(Errors.fnfErr);
		return new OpenMovieFile(file);
	}
	public QTFile getFile() {
		return file;
	}
}
