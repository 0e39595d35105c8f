/*
 * Stand-in for QuickTime for Java (quicktime.std.sg.SGDeviceName), Apple's media host; not
 * rebuilt.
 */
package quicktime.std.sg;

public class SGDeviceName {
	private String name;

	SGDeviceName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
}
