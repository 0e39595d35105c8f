/*
 * Stand-in for QuickTime for Java (quicktime.app.view.GraphicsImporterDrawer), Apple's media
 * host; not rebuilt. No importer is ever made (see GraphicsImporter), so there is nothing to draw.
 */
package quicktime.app.view;

import quicktime.QTException;
import quicktime.std.image.GraphicsImporter;

public class GraphicsImporterDrawer {
	public GraphicsImporterDrawer(GraphicsImporter importer) throws QTException {
	}
}
