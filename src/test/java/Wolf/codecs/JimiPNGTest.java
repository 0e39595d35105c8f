/*
 * Checks the JimiPNG codec in three cases: an image made by the AWT toolkit is written to a PNG
 * file and read back through a new Cache with every pixel intact, writing a BufferedImage to a
 * stream closes that stream and leaves bytes ImageIO can decode, and a text file named .png makes
 * getImage throw IOException. Each file test writes into its own temporary folder under target.
 */
package Wolf.codecs;

import static org.junit.Assert.*;

import Wolf.io.Cache;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;

/**
 * The PNG codec: writing any image, reading it back through the cache.
 */
public class JimiPNGTest {

	@Test
	public void aNonBufferedImageMakesTheRoundTrip() throws Exception {
		// 7 by 5 gives 35 pixels, stored row by row.
		int w = 7, h = 5;
		int[] pixels = new int[w * h];
		// From 1 to 34, i * 0x070503 never carries from one channel into the next, because 0x07 *
		// 34 = 0xee. For example, i = 2 gives 0xff0e0a06, opaque.
		for (int i = 1; i < pixels.length; i++)
			pixels[i] = 0xff000000 | i * 0x070503;
		// pixel 0 stays transparent
		Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, pixels, 0, w));
		// Without this check the test could pass through the writer's BufferedImage path and never
		// reach the other one.
		assertFalse(image instanceof BufferedImage);
		// The folder is relative to the working directory, so the test expects a target folder to
		// exist there.
		File file = new File(Files.createTempDirectory(new File("target").toPath(), "png").toFile(), "a.png");

		new JimiPNG().putImage(image, file.getPath());
		Image read = new JimiPNG().getImage(new Cache(), file.toURI().toURL());

		// The cast fails the test with ClassCastException if getImage hands back any other kind of
		// Image.
		BufferedImage back = (BufferedImage) read;
		assertEquals(w, back.getWidth());
		assertEquals(h, back.getHeight());
		// Pixel i sits at column i % w and row i / w, so i = 8 is checked at (1, 1). Pixel 0 is
		// compared with alpha included, so the transparency must survive the round trip.
		for (int i = 0; i < pixels.length; i++)
			assertEquals("pixel " + i, pixels[i], back.getRGB(i % w, i / w));
	}

	@Test
	public void writingToAStreamClosesIt() throws Exception {
		// A one-element array lets the anonymous stream's close() record the call from inside the
		// class.
		final boolean[] closed = new boolean[1];
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			public void close() {
				closed[0] = true;
			}
		};
		// TYPE_INT_RGB has no alpha, so getRGB reports the magenta pixel as 0xffff00ff.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(2, 1, 0xff00ff);
		new JimiPNG().putImage(image, out);
		assertTrue(closed[0]);
		assertEquals(0xffff00ff, ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getRGB(2, 1));
	}

	@Test
	public void aFileThatIsNotAnImageIsNotRead() throws Exception {
		File file = new File(Files.createTempDirectory(new File("target").toPath(), "png").toFile(), "b.png");
		// The bytes are plain text, so only the content, not the .png name, can make the read
		// fail.
		Files.write(file.toPath(), "not a picture".getBytes("UTF-8"));
		try {
			new JimiPNG().getImage(new Cache(), file.toURI().toURL());
			// This line runs only if getImage returns instead of throwing.
			fail("read a picture from text");
		} catch (IOException e) {
		}
	}
}
