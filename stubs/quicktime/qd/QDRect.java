/*
 * Stand-in for QuickTime for Java (quicktime.qd.QDRect), Apple's media host; not rebuilt.
 */
package quicktime.qd;

public class QDRect {
	private int width;
	private int height;

	public QDRect(int width, int height) {
		this.width = width;
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
