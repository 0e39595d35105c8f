package com.t4l.xml;

import com.t4l.io.ResourceManager;

import java.io.PrintStream;

/**
 * An object that writes itself as XML tags.
 */
public interface XMLSerializable {
	/**
	 * Writes this object's tags, each line starting with <code>indent</code>.  Images and other
	 * binary data go to the resource manager, and the tags refer to them by the names it returns.
	 */
	public void outputXML(PrintStream out, String indent, ResourceManager rm);
}
