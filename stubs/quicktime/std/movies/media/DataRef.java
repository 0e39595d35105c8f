/*
 * Stand-in for QuickTime for Java (quicktime.std.movies.media.DataRef), Apple's media host; not
 * rebuilt. No importer of the stand-in reads through a data reference (see Movie.fromDataRef).
 */
package quicktime.std.movies.media;

import quicktime.QTException;

public class DataRef {
	public DataRef(String url) throws QTException {
	}
}
