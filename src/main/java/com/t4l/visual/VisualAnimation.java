package com.t4l.visual;

import com.t4l.xml.XMLTag;

import java.util.Hashtable;

/**
 * An animated picture, such as an animated GIF, stored like a VisualImage under the "image"
 * key.  When painted, as when a document is rendered to a still image, it shows its first
 * frame.
 */
public class VisualAnimation extends VisualImage {

	/**
	 * Creates an animation from its XML tag.
	 */
	public VisualAnimation(XMLTag tag, Hashtable resources) {
		super(tag, resources);
	}

	public VisualAnimation(VisualAnimation a) {
		super(a);
	}

	public String getXMLObjectType() {
		return "animation";
	}

	public Object clone() {
		return new VisualAnimation(this);
	}
}
