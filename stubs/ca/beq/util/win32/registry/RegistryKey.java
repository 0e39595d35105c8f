/*
 * Stand-in for ca.beq.util.win32.registry.RegistryKey (jRegistryKey, the Windows registry; a
 * native library, reached only on Windows). There is no registry here: every read or write fails
 * as for a key that cannot be opened, so the callers fall back to their files.
 */
package ca.beq.util.win32.registry;

public class RegistryKey {
	private RootKey root;
	private String path;

	public RegistryKey() {
		this(RootKey.HKEY_CURRENT_USER, "");
	}
	public RegistryKey(RootKey root, String path) {
		this.root = root;
		this.path = path;
	}
	public RootKey getRootKey() {
		return root;
	}
	public String getPath() {
		return path;
	}
	public boolean hasValue(String name) {
		throw cannotOpen();
	}
	public RegistryValue getValue(String name) {
		throw cannotOpen();
	}
	public void setValue(RegistryValue value) {
		throw cannotOpen();
	}
	private RegistryException cannotOpen() {
		return new RegistryException("Cannot open registry key " + root + "\\" + path);
	}
}
