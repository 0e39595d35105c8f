package Wolf.codecs;

import Wolf.io.Cache;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
PNG reader and writer
*/

public class JimiPNG {
	private static final String FORMAT = "png";

	// Only used to wait for images that are still being produced
	private static Component trackerComponent;


	public JimiPNG() {
	}


	/**
	 * Reads the PNG at the url, through the cache.
	 */
	public Image getImage(Cache cache, URL url) throws IOException {
		InputStream stream = cache.getInputStream(url);
		BufferedImage image;

		try {
			image = ImageIO.read(stream);
		}
		finally {
			stream.close();
		}

		if (image == null) {
			throw new IOException("Not a PNG image: " + url);
		}

		return image;
	}


	/**
	 * Writes the image as PNG and closes the stream.
	 */
	public void putImage(Image image, OutputStream stream) throws IOException {
		try {
			BufferedImage buffered = null;
			if (image instanceof BufferedImage) {
				buffered = (BufferedImage)image;
				if (!ImageIO.write(buffered, FORMAT, stream)) {
					// No writer for this image type: go through a plain ARGB copy
					buffered = null;
				}
			}

			if (buffered == null) {
				if (!ImageIO.write(toBufferedImage(image), FORMAT, stream)) {
					throw new IOException("No PNG writer");
				}
			}
			stream.flush();
		}
		finally {
			stream.close();
		}
	}


	/**
	 * Writes the image as PNG to the named file.
	 */
	public void putImage(Image image, String file) throws IOException {
		putImage(image, new BufferedOutputStream(new FileOutputStream(file)));
	}


	/**
	 * Waits until the image is complete and draws it into an ARGB image.
	 */
	private static BufferedImage toBufferedImage(Image image) throws IOException {
		synchronized (JimiPNG.class) {
			if (trackerComponent == null) {
				// A plain AWT component: making a Swing one would wait for the tree lock
				trackerComponent = new Canvas();
			}
		}

		MediaTracker tracker = new MediaTracker(trackerComponent);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		}
		catch (InterruptedException e) {
			throw new IOException("Interrupted while loading the image");
		}

		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (tracker.isErrorID(0) || width <= 0 || height <= 0) {
			throw new IOException("The image could not be loaded");
		}

		BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();

		return buffered;
	}
}
