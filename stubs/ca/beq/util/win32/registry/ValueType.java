/*
 * Stand-in for ca.beq.util.win32.registry.ValueType (jRegistryKey, the Windows registry; a native
 * library, reached only on Windows).
 */
package ca.beq.util.win32.registry;

public class ValueType {
	public static final ValueType REG_SZ = new ValueType("REG_SZ");

	private String name;

	private ValueType(String name) {
		this.name = name;
	}
	public String toString() {
		return name;
	}
}
