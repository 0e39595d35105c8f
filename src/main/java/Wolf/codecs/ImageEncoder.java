/*
 * Declares one operation, encode, which takes an AWT Image.
 */
package Wolf.codecs;

import Wolf.utils.MyException;

import java.awt.Image;
import java.io.IOException;

public interface ImageEncoder {
	public void encode(Image image) throws IOException, MyException;
}
