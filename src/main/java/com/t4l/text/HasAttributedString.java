package com.t4l.text;

import java.text.AttributedString;

/**
 * An object whose text, with its styles, can be read as an AttributedString.
 */
public interface HasAttributedString {
	public AttributedString getAttributedString();
}
