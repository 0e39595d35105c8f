package Wolf.widgits;

import static org.junit.Assert.*;

import Wolf.Gui;
import Wolf.pageObjects.PageMovieBase;
import Wolf.site.SiteBase;
import Wolf.utils.MovieDoneListener;
import Wolf.utils.MyException;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Movies on the main window's page, set up as a movie action sets them up: an uncompressed AVI
 * of 10 frames at 10 a second played through JMF (JMFMovieComponent, times in ms), and an
 * animated GIF of 6 frames of 100 ms (GIFMovie, times in frames). Frame i of each has a colour
 * of its own.
 */
public class MovieComponentTest {
	static final int W = 64, H = 48;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Frame i: from blue to red. */
	static Color colour(int i) {
		return new Color(25 * i, 0, 255 - 25 * i);
	}

	@Test
	public void aJMFMovieReportsItsDurationAndPlaysToItsEnd() throws Exception {
		Movie movie = new Movie(avi(), 0);
		assertEquals(1000, movie.component.getDuration());
		playsToItsEnd(movie, 10, 900);
	}

	@Test
	public void anAnimatedGIFPlaysThroughItsFrames() throws Exception {
		Movie movie = new Movie(gif(), 0);
		assertEquals(6, movie.component.getDuration());
		assertEquals(W, movie.component.getWidth());
		playsToItsEnd(movie, 6, 500);
	}

	/** It shows its frames in order (most of them at least, polled as it plays), reports the end and hides. */
	static void playsToItsEnd(Movie movie, int frames, long time) throws Exception {
		long start = System.currentTimeMillis();
		movie.play();
		Vector seen = new Vector();
		while (movie.done.isEmpty() && System.currentTimeMillis() - start < 10000) {
			Color c = movie.frame();
			// JMF's renderer is black until the first frame comes
			if (!seen.contains(c) && !c.equals(Color.black))
				seen.addElement(c);
			Thread.sleep(10);
		}
		time = System.currentTimeMillis() - start - time;
		assertTrue(time + " ms more or less than the movie", time >= 0 && time < 4000);
		assertEquals("[true]", movie.done.toString());
		assertTrue(seen.toString(), seen.size() > frames / 2 && seen.size() <= frames);
		for (int i = 0; i < seen.size(); i++)
			assertEquals(seen.toString(), 0, ((Color) seen.elementAt(i)).getRed() % 25);
		for (int i = 1; i < seen.size(); i++)
			assertTrue(seen.toString(), ((Color) seen.elementAt(i)).getRed() > ((Color) seen.elementAt(i - 1)).getRed());
		assertFalse(movie.component.isVisible());
	}

	@Test
	public void theFlagsHoldTheLastFrameRewindOrLoopAndTheControllerMovesAndStops() throws Exception {
		File[] files = { avi(), gif() };
		int[] lastFrames = { 9, 5 }, frame3 = { 300, 3 };
		for (int f = 0; f < files.length; f++) {
			String name = files[f].getName();
			Movie last = new Movie(files[f], MovieComponent.f_lasfFrame);
			Movie first = new Movie(files[f], MovieComponent.f_firstFrame);
			final Movie loop = new Movie(files[f], MovieComponent.f_loop);
			last.play();
			first.play();
			loop.play();
			Thread.sleep(2500);
			assertEquals(name, "[true]", last.done.toString());
			assertTrue(name, last.component.isVisible());
			assertEquals(name, colour(lastFrames[f]), last.frame());
			assertEquals(name, "[true]", first.done.toString());
			assertTrue(name, first.component.isVisible());
			assertEquals(name, colour(0), first.frame());
			assertEquals(name, "[]", loop.done.toString());
			assertTrue(name, loop.component.isVisible());

			// the movie controller's button and slider
			final int time = frame3[f];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						loop.component.pause();
						loop.component.setFrame(time);
					} catch (MyException e) {
						throw new RuntimeException(e);
					}
				}
			});
			Thread.sleep(500);
			assertEquals(name, colour(3), loop.frame());
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						loop.component.stop();
					} catch (MyException e) {
						throw new RuntimeException(e);
					}
				}
			});
			assertEquals(name, "[false, true]", loop.done.toString());
		}
	}

	@Test
	public void aMovieSetUpAgainKeepsItsController() throws Exception {
		final Movie movie = new Movie(avi(), MovieComponent.f_controller | MovieComponent.f_firstFrame);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// as a movie action run a second time sets up the movie it already has
				movie.component.setFlags(MovieComponent.f_controller | MovieComponent.f_firstFrame);
			}
		});
		assertNotNull(movie.component.controller);
	}

	@Test
	public void theControllersSliderLeavesAPlayingMovieOfUnknownLengthWhereItIs() throws Exception {
		Movie unknown = new Movie(avi("unknown.avi", 10, 10, 0), MovieComponent.f_controller | MovieComponent.f_firstFrame);
		assertEquals(0, unknown.component.getDuration());
		unknown.play();
		Thread.sleep(500);
		int red = unknown.frame().getRed();
		drag(unknown, 0);
		Thread.sleep(200);
		assertTrue(red + " then " + unknown.frame().getRed(), red > 0 && unknown.frame().getRed() > red);
	}

	@Test
	public void theControllersSliderSeeksInAMinuteLongMovie() throws Exception {
		Movie minute = new Movie(avi("minute.avi", 60, 1, 60), MovieComponent.f_controller | MovieComponent.f_firstFrame);
		assertEquals(60000, minute.component.getDuration());
		assertEquals(50000, drag(minute, 50000));
	}

	/** Drags the movie controller's slider to this value; gives the value the seek left it at. */
	static int drag(final Movie movie, final int value) throws Exception {
		// the controller's play button, then its slider
		final JSlider slider = (JSlider) movie.component.controller.getComponent(1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				slider.setValue(value);
				slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 60, 9, 0, false));
			}
		});
		return slider.getValue();
	}

	@Test
	public void aFileThatIsNoMovieIsRefused() throws Exception {
		File text = folder.newFile("notes.avi");
		Files.write(text.toPath(), "not a movie".getBytes());
		Movie movie = new Movie(text, 0);
		assertEquals(0, movie.component.getDuration());
		try {
			movie.play();
			fail("played");
		} catch (MyException e) {
			assertEquals(MyException.qtCantloadMovie, e.getError());
		}
		try {
			new Movie(folder.newFile("empty.gif"), 0);
			fail("made");
		} catch (MyException e) {
			assertEquals(MyException.cantPlayMovie, e.getError());
		}
	}

	@Test
	public void aQuickTimeMovieNotYetLoadedPauses() throws Exception {
		new QT6_1Component(null, null, null).pause();
	}

	/**
	 * A movie on the visible page, a GIFMovie for a GIF file, else a JMFMovieComponent, set up as
	 * MovieAction does; done keeps what its done listener heard.
	 */
	static class Movie {
		PageMovieBase component;
		final Vector done = new Vector();

		Movie(final File file, final int flags) throws Exception {
			final SiteBase site = Gui.startToMainWindow().getSite();
			final Exception[] failure = new Exception[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						if (file.getName().endsWith(".gif"))
							component = new GIFMovie(site, site.getSitePane(), null, file.toURI().toURL(), 10, 10);
						else {
							component = new JMFMovieComponent(site, site.getSitePane(), null);
							component.setMovie(file.toURI().toURL());
							component.setLocation(10, 10);
						}
						component.setFlags(flags);
						component.addYourself(site.getSitePane(), true);
						component.showYourself();
						component.addDoneListener(new MovieDoneListener() {
							public void movieDone(boolean ok) {
								done.addElement(Boolean.valueOf(ok));
							}
						});
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			if (failure[0] != null)
				throw failure[0];
		}

		void play() throws Exception {
			final Exception[] failure = new Exception[1];
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						component.play(true);
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			if (failure[0] != null)
				throw failure[0];
		}

		/** The colour in the middle of the picture shown (centred above the controller, where there is one). */
		Color frame() throws Exception {
			final BufferedImage picture = new BufferedImage(component.getWidth(), H, BufferedImage.TYPE_INT_RGB);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					component.paint(picture.getGraphics());
				}
			});
			return new Color(picture.getRGB(picture.getWidth() / 2, H / 2));
		}
	}

	/**
	 * An AVI with one video stream of 10 uncompressed frames (fourcc "DIB ", 24 bits, rows
	 * bottom-up in BGR order; 64 pixels make a row of whole 4-byte words) and an index.
	 */
	File avi() throws IOException {
		return avi("movie.avi", 10, 10, 10);
	}

	/** An AVI of these frames shown perSecond, its headers giving count as its number of frames. */
	File avi(String name, int frames, int perSecond, int count) throws IOException {
		int size = W * H * 3;
		ByteArrayOutputStream movi = new ByteArrayOutputStream(), index = new ByteArrayOutputStream();
		for (int i = 0; i < frames; i++) {
			byte[] pixels = new byte[size];
			for (int p = 0; p < size; p += 3) {
				pixels[p] = (byte) colour(i % 10).getBlue();
				pixels[p + 2] = (byte) colour(i % 10).getRed();
			}
			movi.write(chunk("00dc", pixels));
			index.write(join("00dc", ints(0x10, 4 + i * (8 + size), size)));
		}
		byte[] header = ints(1000000 / perSecond, size * perSecond, 0, 0x10, count, 0, 1, size, W, H, 0, 0, 0, 0);
		byte[] stream = join("vids", "DIB ", ints(0, 0, 0, 1, perSecond, 0, count, size, -1, 0, 0, W | H << 16));
		byte[] format = ints(40, W, H, 1 | 24 << 16, 0, size, 0, 0, 0, 0);
		File file = folder.newFile(name);
		Files.write(file.toPath(), chunk("RIFF", "AVI ",
			chunk("LIST", "hdrl", chunk("avih", header), chunk("LIST", "strl", chunk("strh", stream), chunk("strf", format))),
			chunk("LIST", "movi", movi.toByteArray()), chunk("idx1", index.toByteArray())));
		return file;
	}

	static byte[] chunk(String id, Object... parts) throws IOException {
		byte[] body = join(parts);
		return join(id, ints(body.length), body);
	}

	static byte[] join(Object... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts)
			out.write(part instanceof String ? ((String) part).getBytes("US-ASCII") : (byte[]) part);
		return out.toByteArray();
	}

	/** Little-endian 32-bit words. */
	static byte[] ints(int... values) {
		byte[] bytes = new byte[values.length * 4];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (values[i / 4] >> 8 * (i % 4));
		return bytes;
	}

	/** An animated GIF of 6 frames shown 100 ms each (delayTime in hundredths of a second). */
	File gif() throws Exception {
		File file = folder.newFile("movie.gif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int i = 0; i < 6; i++) {
			BufferedImage frame = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
			Graphics g = frame.getGraphics();
			g.setColor(colour(i));
			g.fillRect(0, 0, W, H);
			IIOMetadata data = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame), null);
			String format = data.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) data.getAsTree(format);
			((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "10");
			data.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(frame, null, data), null);
		}
		writer.endWriteSequence();
		out.close();
		return file;
	}
}
