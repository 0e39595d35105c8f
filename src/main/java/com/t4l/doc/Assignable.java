package com.t4l.doc;

/**
 * An object that can take on the properties of another object of its kind.
 */
public interface Assignable {
	/**
	 * Copies the properties of the argument into this object.
	 */
	public void assign(Object o);
}
