/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, Sun's JPEG codec (gone from the JDK).
 * Writes through javax.imageio's JPEG writer at the quality set. The stream is left open, as
 * other data (zip entries) may follow the image.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class JPEGImageEncoder {
	private OutputStream out;
	private JPEGEncodeParam param;

	JPEGImageEncoder(OutputStream out, JPEGEncodeParam param) {
		this.out = out;
		this.param = param;
	}
	public void encode(BufferedImage image) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = writer.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(param.getQuality());
		// Closing this stream flushes it; it does not close out.
		MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), p);
		} finally {
			writer.dispose();
			ios.close();
		}
		out.flush();
	}
}
