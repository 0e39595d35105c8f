/*
 * Stand-in for QuickTime for Java (quicktime.qd.Pict), Apple's media host; not rebuilt.
 * Holds the PICT bytes; nothing in the stand-in draws them.
 */
package quicktime.qd;

public class Pict {
	private byte[] bytes;

	public Pict(byte[] bytes) {
		this.bytes = bytes;
	}
	public byte[] getBytes() {
		return bytes;
	}
}
