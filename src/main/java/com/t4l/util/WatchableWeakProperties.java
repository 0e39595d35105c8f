package com.t4l.util;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table whose values are held weakly: once nothing else in the program refers to a value,
 * the garbage collector may take it, and its entry then counts as absent.  Used to cache
 * images by their URL.
 */
public class WatchableWeakProperties {
	private Hashtable table = new Hashtable();

	/**
	 * Returns the value stored for the key, or null if there is none or it has been collected.
	 */
	public synchronized Object get(Object key) {
		WeakReference ref = (WeakReference) table.get(key);
		if (ref == null) return null;
		Object value = ref.get();
		if (value == null) table.remove(key);
		return value;
	}

	/**
	 * Stores the value for the key and returns the value stored before, if it is still there.
	 * A null value removes the key.
	 */
	public synchronized Object put(Object key, Object value) {
		Object old = get(key);
		if (value == null) table.remove(key);
		else table.put(key, new WeakReference(value));
		purge();
		return old;
	}

	/**
	 * Removes the key and returns its value, if it is still there.
	 */
	public synchronized Object remove(Object key) {
		Object old = get(key);
		table.remove(key);
		return old;
	}

	/**
	 * Drops the entries whose values have been collected.
	 */
	private void purge() {
		Enumeration e = table.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			if (((WeakReference) table.get(key)).get() == null) table.remove(key);
		}
	}
}
