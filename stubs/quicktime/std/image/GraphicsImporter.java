/*
 * Stand-in for QuickTime for Java (quicktime.std.image.GraphicsImporter), Apple's media host; not
 * rebuilt. The stand-in has no graphics importers, so it answers as QuickTime does for a type it
 * has no importer for.
 */
package quicktime.std.image;

import quicktime.Errors;
import quicktime.QTException;
import quicktime.QTObject;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.util.QTHandleRef;

public class GraphicsImporter extends QTObject {
	public GraphicsImporter(int subType) throws QTException {
		throw new StdQTException(Errors.cantFindHandler);
	}
	public void setDataHandle(QTHandleRef handle) throws QTException {
		throw new StdQTException(Errors.cantFindHandler);
	}
	public QDRect getNaturalBounds() throws QTException {
		throw new StdQTException(Errors.cantFindHandler);
	}
}
