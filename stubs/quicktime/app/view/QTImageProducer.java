/*
 * Stand-in for QuickTime for Java (quicktime.app.view.QTImageProducer), Apple's media host; not
 * rebuilt. Produces a blank (clear) image of the size asked for.
 */
package quicktime.app.view;

import java.awt.Dimension;
import java.awt.image.MemoryImageSource;

import quicktime.QTException;
import quicktime.qd.QDRect;

public class QTImageProducer extends MemoryImageSource {
	public QTImageProducer(MoviePlayer player, Dimension size) throws QTException {
		this(size);
	}
	public QTImageProducer(GraphicsImporterDrawer drawer, Dimension size) throws QTException {
		this(size);
	}
	private QTImageProducer(Dimension size) {
		super(size.width, size.height, new int[size.width * size.height], 0, size.width);
		setAnimated(true);
	}
	/**
	 * Sends the (unchanged) frame to the consumers again.
	 */
	public void updateConsumers(QDRect changed) throws QTException {
		newPixels();
	}
}
