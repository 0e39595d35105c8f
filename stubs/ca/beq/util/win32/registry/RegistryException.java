/*
 * Stand-in for ca.beq.util.win32.registry.RegistryException (jRegistryKey, the Windows registry;
 * a native library, reached only on Windows).
 */
package ca.beq.util.win32.registry;

public class RegistryException extends RuntimeException {
	public RegistryException(String message) {
		super(message);
	}
}
