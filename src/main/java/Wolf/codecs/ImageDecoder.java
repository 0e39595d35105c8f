/*
 * Operations a decoder offers: a whole image, ARGB pixel arrays and delays per frame, dimensions,
 * loop count and frame count.
 */
package Wolf.codecs;

import Wolf.utils.MyException;

import java.awt.Image;
import java.io.IOException;

public interface ImageDecoder {
	public Image decode() throws IOException, MyException;

	public int[] getBitmap(int frame) throws IOException, MyException;

	public int[] getBitmap() throws IOException, MyException;

	public int getDelay(int frame);

	public int getHeight();

	public int getLoopCount();

	public int getNumberOfFrames() throws IOException, MyException;

	public int getWidth();
}
