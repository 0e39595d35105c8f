package com.t4l;

/**
 * The key of an entry in the timed table of the Closet.  It wraps the caller's key
 * and records when the entry was made and how long it may live; two ClosetKeys are
 * equal when their wrapped keys are equal, whatever their times.
 */
class ClosetKey {
	/** The caller's key. */
	Object key;
	/** When this key was made, as System.currentTimeMillis(). */
	long keyCreated;
	/** How many milliseconds the entry may live after keyCreated. */
	long lifespan;

	public ClosetKey(Object key, long lifespan) {
		this.key = key;
		this.lifespan = lifespan;
		keyCreated = System.currentTimeMillis();
	}

	public int hashCode() {
		return key.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ClosetKey)) return false;
		return key.equals(((ClosetKey) obj).key);
	}

	public String toString() {
		return "ClosetKey[" + key + ", created=" + keyCreated + ", lifespan=" + lifespan + "]";
	}
}
