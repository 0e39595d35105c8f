/*
 * Stand-in for QuickTime for Java (quicktime.std.StdQTConstants), Apple's media host; not rebuilt.
 * Only the sequence grabber constants the callers use.
 */
package quicktime.std;

public interface StdQTConstants {
	/** Channel usage: record. */
	int seqGrabRecord = 2;
	/** Data output flag: record to a file. */
	int seqGrabToDisk = 1;
	/** Data output flag: append to the file. */
	int seqGrabAppendToFile = 8;
}
