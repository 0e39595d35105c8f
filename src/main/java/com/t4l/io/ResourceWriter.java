package com.t4l.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the bytes of one resource, such as an image, when its ResourceManager asks for them.
 */
public interface ResourceWriter {
	public void outputResource(OutputStream out) throws IOException;
}
