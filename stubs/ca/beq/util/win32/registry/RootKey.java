/*
 * Stand-in for ca.beq.util.win32.registry.RootKey (jRegistryKey, the Windows registry; a native
 * library, reached only on Windows).
 */
package ca.beq.util.win32.registry;

public class RootKey {
	public static final RootKey HKEY_CURRENT_USER = new RootKey("HKEY_CURRENT_USER");
	public static final RootKey HKEY_LOCAL_MACHINE = new RootKey("HKEY_LOCAL_MACHINE");

	private String name;

	private RootKey(String name) {
		this.name = name;
	}
	public String toString() {
		return name;
	}
}
