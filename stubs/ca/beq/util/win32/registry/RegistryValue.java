/*
 * Stand-in for ca.beq.util.win32.registry.RegistryValue (jRegistryKey, the Windows registry; a
 * native library, reached only on Windows). A value to read or write; the stand-in's keys hold
 * none (see RegistryKey).
 */
package ca.beq.util.win32.registry;

public class RegistryValue {
	private String name;
	private ValueType type;
	private Object data;

	public RegistryValue(String name, ValueType type, Object data) {
		this.name = name;
		this.type = type;
		this.data = data;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setType(ValueType type) {
		this.type = type;
	}
	public void setData(Object data) {
		this.data = data;
	}
	public String getStringValue() {
		return data == null ? null : data.toString();
	}
}
