package com.t4l.awt;

import java.awt.Font;

/**
 * An object that draws text in a font that can be changed as a whole or one property at a time.
 */
public interface HasFont {
	public Font getFont();
	public void setFont(Font f);
	public void setFontBold(boolean b);
	public void setFontItalic(boolean b);
	public void setFontName(String name);
	public void setFontSize(float size);
}
