/*
 * Stand-in for QuickTime for Java (quicktime.std.sg.SGDeviceList), Apple's media host; not
 * rebuilt. Lists the one stand-in microphone.
 */
package quicktime.std.sg;

public class SGDeviceList {
	private SGDeviceName[] names;

	SGDeviceList(SGDeviceName[] names) {
		this.names = names;
	}
	public int getCount() {
		return names.length;
	}
	public SGDeviceName getDeviceName(int index) {
		return names[index];
	}
	public int getSelectedIndex() {
		return 0;
	}
}
