/*
 * Stand-in for QuickTime for Java (quicktime.Errors), Apple's media host; not rebuilt.
 * The error codes the stand-in reports.
 */
package quicktime;

public interface Errors {
	/** I/O error. */
	int ioErr = -36;
	/** File not found. */
	int fnfErr = -43;
	/** No component (importer, exporter) handles the type. */
	int cantFindHandler = -2003;
	/** The data holds no movie that an importer reads. */
	int noMovieFound = -2048;
	/** No such input device. */
	int noDeviceForChannel = -9400;
}
