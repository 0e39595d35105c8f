package com.t4l.visual;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import org.junit.Test;

/**
 * Renders drawing documents made here through VisualDocumentRenderer, as the viewer and
 * WolfImage do, and checks pixels of each member kind.
 */
public class VisualDocumentRendererTest {

	/** Makes a document zip: document.xml with the given members, a 20x20 blue image and its preview. */
	static byte[] document(String members) throws Exception {
		String xml = "<document><type>canvas</type>"
			+ "<key>width</key><number>200</number><key>height</key><number>100</number>"
			+ "<key>fill</key><color>255,255,255</color>" + members + "</document>";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("document.xml"));
		zip.write(xml.getBytes("UTF-8"));
		zip.closeEntry();
		BufferedImage blue = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++)
				blue.setRGB(x, y, 0x0000ff);
		zip.putNextEntry(new ZipEntry("img.png"));
		ImageIO.write(blue, "png", zip);
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("preview.png"));
		ImageIO.write(new BufferedImage(10, 5, BufferedImage.TYPE_INT_RGB), "png", zip);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	static BufferedImage render(String members) throws Exception {
		VisualDocumentRenderer r = new VisualDocumentRenderer(new ByteArrayInputStream(document(members)));
		assertEquals(200, r.getPreferredSize().width);
		return r.createImage(200, 100);
	}

	static Color at(BufferedImage bi, int x, int y) {
		return new Color(bi.getRGB(x, y), true);
	}

	static void assertNear(Color expected, Color actual) {
		int d = Math.abs(expected.getRed() - actual.getRed()) + Math.abs(expected.getGreen() - actual.getGreen())
			+ Math.abs(expected.getBlue() - actual.getBlue());
		assertTrue("expected " + expected + " but was " + actual, d < 40);
	}

	@Test
	public void membersDrawAsTheirPropertiesSay() throws Exception {
		BufferedImage bi = render(
			"<child><type>shape</type><key>shape</key><shape>m 10 10 l 60 10 l 60 60 l 10 60 z</shape>"
			+ "<key>fill</key><color>255,0,0</color></child>"
			+ "<child><type>box</type><key>bounds</key><rectangle>70,10,60,20</rectangle>"
			+ "<key>fill</key><gradient><point>70,0</point><point>130,0</point><intervals>1</intervals>"
			+ "<colors><color>0,0,0</color><color>255,255,255</color></colors><boolean>false</boolean></gradient></child>"
			+ "<child><type>image</type><key>image</key><resource>img.png</resource>"
			+ "<key>bounds</key><rectangle>150,10,20,20</rectangle>"
			+ "<key>cropping bounds</key><rectangle>0,0,20,20</rectangle></child>");
		// canvas fill, the red square, the blue image
		assertNear(Color.white, at(bi, 5, 90));
		assertNear(Color.red, at(bi, 35, 35));
		assertNear(Color.blue, at(bi, 160, 20));
		// the gradient runs from dark on its left to light on its right
		int left = at(bi, 73, 20).getRed(), right = at(bi, 127, 20).getRed();
		assertTrue(left + " < " + right, left + 100 < right);
	}

	@Test
	public void styledTextDrawsInItsColour() throws Exception {
		String rtf = "{\\rtf1\\ansi{\\fonttbl\\f0 Dialog;}{\\colortbl;\\red0\\green128\\blue0;}"
			+ "\\f0\\fs72\\cf1\\b MMMM}";
		BufferedImage bi = render("<child><type>text</type><key>rectangle</key><rectangle>0,0,200,100</rectangle>"
			+ "<key>text</key><rtf>" + rtf + "</rtf></child>");
		int green = 0;
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 200; x++) {
				Color c = at(bi, x, y);
				if (c.getGreen() > 80 && c.getRed() < 60 && c.getBlue() < 60)
					green++;
			}
		assertTrue("green text pixels: " + green, green > 100);
	}

	@Test
	public void groupDrawsItsMembersWithAShadow() throws Exception {
		String square = "<child><type>shape</type><key>shape</key><shape>m 80 30 l 120 30 l 120 70 l 80 70 z</shape>"
			+ "<key>fill</key><color>255,0,0</color><key>stroke</key><stroke>0</stroke></child>";
		BufferedImage plain = render("<child><type>group</type>" + square + "</child>");
		BufferedImage shadowed = render("<child><type>group</type><key>shadow on</key><boolean>true</boolean>"
			+ "<key>shadow offset</key><number>10</number><key>shadow blur</key><number>1</number>"
			+ "<key>shadow color</key><color>0,0,0</color>" + square + "</child>");
		assertNear(Color.red, at(shadowed, 100, 50));
		int grey = 0;
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 200; x++) {
				Color c = at(shadowed, x, y);
				if (c.getRed() < 200 && Math.abs(c.getRed() - c.getBlue()) < 30)
					grey++;
				assertFalse(at(plain, x, y).getRed() < 200);
			}
		assertTrue("shadow pixels: " + grey, grey > 100);
	}

	@Test
	public void theViewerShowsTheDocumentOnItsCommandLine() throws Exception {
		File file = File.createTempFile("drawing", ".zip");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(document("<child><type>shape</type><key>shape</key><shape>m 0 0 l 200 0 l 200 100 l 0 100 z</shape>"
			+ "<key>fill</key><color>255,0,0</color></child>"));
		out.close();
		VisualDocumentRenderer.main(new String[] { file.getPath() });
		JFrame shown = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i].isShowing() && frames[i] instanceof JFrame)
				shown = (JFrame) frames[i];
		assertNotNull(shown);
		java.awt.Container content = shown.getContentPane();
		BufferedImage seen = new BufferedImage(content.getWidth(), content.getHeight(), BufferedImage.TYPE_INT_RGB);
		content.paint(seen.getGraphics());
		assertNear(Color.red, at(seen, content.getWidth() / 2, content.getHeight() / 2));
		shown.dispose();
	}

	/** A drawing with a scroll pane is freed once nothing uses it any more. */
	@Test
	public void aScrollPaneIsFreedWithItsDrawing() throws Exception {
		WeakReference drawing = new WeakReference(new VisualDocumentRenderer(new ByteArrayInputStream(document(
			"<child><type>scroll</type><child><type>shape</type><key>shape</key><shape>m 0 0 l 300 0 l 300 300 z</shape>"
			+ "</child></child>"))).getVisualComponent());
		for (int i = 0; i < 50 && drawing.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(drawing.get());
	}
}
