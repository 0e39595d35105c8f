package com.t4l.util;

/**
 * An object with a name the user can change.
 */
public interface Nameable {
	public String getName();
	/**
	 * Returns true if the name was accepted.
	 */
	public boolean setName(String name);
}
