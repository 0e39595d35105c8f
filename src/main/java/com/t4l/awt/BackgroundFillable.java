package com.t4l.awt;

import java.awt.Color;

/**
 * An object that can paint a solid background behind its contents.
 */
public interface BackgroundFillable {
	public void setBackgroundFill(Color c);
	public void setBackgroundFillActive(boolean b);
}
