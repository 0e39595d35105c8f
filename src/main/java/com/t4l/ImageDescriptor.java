package com.t4l;

/**
 * Looks up a cached image in the Closet by a text describing it, such as
 * "640 480 2 thumb" (width, height, image type and an optional name).
 */
class ImageDescriptor {
	String text;

	public ImageDescriptor(String text) {
		this.text = text;
	}

	public int hashCode() {
		return text.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ImageDescriptor)) return false;
		return ((ImageDescriptor) obj).text.equals(text);
	}

	public String toString() {
		return text;
	}
}
