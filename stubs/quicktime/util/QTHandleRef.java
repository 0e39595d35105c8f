/*
 * Stand-in for QuickTime for Java (quicktime.util.QTHandleRef), Apple's media host; not rebuilt.
 */
package quicktime.util;

import quicktime.QTObject;

public class QTHandleRef extends QTObject {
}
