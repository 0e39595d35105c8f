package com.t4l;

/**
 * Looks up a cached int array in the Closet by its length.
 */
class IntArrayKey {
	int size;

	public IntArrayKey(int size) {
		this.size = size;
	}

	public int hashCode() {
		return size;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof IntArrayKey)) return false;
		return ((IntArrayKey) obj).size == size;
	}

	public String toString() {
		return "int[" + size + "]";
	}
}
