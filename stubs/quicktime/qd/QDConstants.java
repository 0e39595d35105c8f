/*
 * Stand-in for QuickTime for Java (quicktime.qd.QDConstants), Apple's media host; not rebuilt.
 * The callers use none of its constants.
 */
package quicktime.qd;

public interface QDConstants {
}
