package Paint;

import static org.junit.Assert.*;

import FileFilters.FileType;
import Wolf.pageObjects.PageGraphic;
import Wolf.site.Site;
import Wolf.site.TestProject;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A page graphic whose file is a drawing document shows the document; one whose file is a BMP
 * shows the picture.
 */
public class PaintImageTest {
	static Site site;

	@BeforeClass
	public static void makeProject() throws Exception {
		site = TestProject.make();
	}

	/** A 200x100 drawing document, red on its left half and blue on its right, in a .twx file. */
	public static File document() throws Exception {
		String xml = "<document><type>canvas</type>"
			+ "<key>width</key><number>200</number><key>height</key><number>100</number>"
			+ "<key>fill</key><color>255,255,255</color>"
			+ "<child><type>shape</type><key>shape</key><shape>m 0 0 l 100 0 l 100 100 l 0 100 z</shape>"
			+ "<key>fill</key><color>255,0,0</color><key>stroke</key><stroke>0</stroke></child>"
			+ "<child><type>shape</type><key>shape</key><shape>m 100 0 l 200 0 l 200 100 l 100 100 z</shape>"
			+ "<key>fill</key><color>0,0,255</color><key>stroke</key><stroke>0</stroke></child></document>";
		File file = new File(Files.createTempDirectory(new File("target").toPath(), "drawing").toFile()
				.getAbsoluteFile(), "drawing.twx");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("document.xml"));
		zip.write(xml.getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		assertEquals(FileType.twx, FileType.getType(file));
		return file;
	}

	@Test
	public void aGraphicShowsItsDrawingDocument() throws Exception {
		final PageGraphic picture = (PageGraphic) site.getPage(0).getItems(5)[0].getObject();
		final File document = document();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					picture.setNormalImage(document.toURI().toURL(), true, true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// the graphic takes the document's size
		assertEquals(200, picture.getWidth());
		assertEquals(100, picture.getHeight());
		BufferedImage page = page(site, 0);
		int x = picture.getX(), y = picture.getY();
		assertEquals(0xffff0000, page.getRGB(x + 50, y + 50));
		assertEquals(0xff0000ff, page.getRGB(x + 150, y + 50));
	}

	@Test
	public void aDocumentThatCantBeReadShowsTheBrokenMediaPicture() throws Exception {
		File broken = new File(document().getParentFile(), "broken.twx");
		Files.write(broken.toPath(), "not a drawing".getBytes("UTF-8"));
		PageGraphic photo = (PageGraphic) site.getPage(1).getItems(5)[0].getObject();
		photo.setNormalImage(broken.toURI().toURL(), true, true);
		// the graphic keeps its size and shows a framed white box
		assertEquals(20, photo.getWidth());
		assertEquals(10, photo.getHeight());
		BufferedImage page = page(site, 1);
		assertEquals(0xff000000, page.getRGB(photo.getX(), photo.getY()));
		assertEquals(0xffffffff, page.getRGB(photo.getX() + 2, photo.getY() + 2));
	}

	@Test
	public void aGraphicShowsBMPsOfOneAnd32BitsAPixel() throws Exception {
		PageGraphic photo = (PageGraphic) site.getPage(1).getItems(5)[0].getObject();
		// 20 pixels of 1 bit make rows of 3 bytes and a byte of padding: black left, white right
		BufferedImage bits = new BufferedImage(20, 10, BufferedImage.TYPE_BYTE_BINARY);
		bits.getGraphics().fillRect(10, 0, 10, 10);
		File file = new File(document().getParentFile(), "bits.bmp");
		ImageIO.write(bits, "bmp", file);
		photo.setNormalImage(file.toURI().toURL(), true, true);
		BufferedImage page = page(site, 1);
		assertEquals(0xff000000, page.getRGB(photo.getX() + 5, photo.getY() + 2));
		assertEquals(0xffffffff, page.getRGB(photo.getX() + 15, photo.getY() + 2));
		// 32 bits a pixel in blue, green, red and a spare byte left 0: green
		ByteBuffer bmp = ByteBuffer.allocate(54 + 20 * 10 * 4).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54)
			.putInt(40).putInt(20).putInt(10).putShort((short) 1).putShort((short) 32);
		for (bmp.position(54); bmp.hasRemaining();)
			bmp.putInt(0x00ff00);
		file = new File(file.getParentFile(), "green.bmp");
		Files.write(file.toPath(), bmp.array());
		photo.setNormalImage(file.toURI().toURL(), true, true);
		assertEquals(0xff00ff00, page(site, 1).getRGB(photo.getX() + 10, photo.getY() + 5));
	}

	public static BufferedImage page(Site site, int index) {
		BufferedImage page = new BufferedImage(site.getProjectWidth(), site.getProjectHeight(), BufferedImage.TYPE_INT_RGB);
		page.getGraphics().drawImage(site.getPageImage(index), 0, 0, null);
		return page;
	}
}
