package com.t4l;

/**
 * Looks up a cached byte array in the Closet by its length.
 */
class ByteArrayKey {
	int size;

	public ByteArrayKey(int size) {
		this.size = size;
	}

	public int hashCode() {
		// Kept apart from IntArrayKey's hash of the same size.
		return ~size;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ByteArrayKey)) return false;
		return ((ByteArrayKey) obj).size == size;
	}

	public String toString() {
		return "byte[" + size + "]";
	}
}
