/*
 * Stand-in for QuickTime for Java (quicktime.io.QTFile), Apple's media host; not rebuilt.
 */
package quicktime.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import quicktime.Errors;
import quicktime.QTException;

public class QTFile extends File {
	public QTFile(File file) {
		super(file.getPath());
	}
	public QTFile(String path) {
		super(path);
	}
	/**
	 * Creates the file empty, replacing any file of that name.
	 */
	public void createMovieFile(int creator, int flags) throws QTException {
		try {
			new FileOutputStream(this).close();
		} catch (IOException e) {
			throw new QTException(Errors.ioErr);
		}
	}
}
