package com.t4l.awt;

import com.t4l.visual.VisualMember;

/**
 * Something that displays visual members and can be asked to paint one of them again, for
 * example after a drop shadow or a resampled image was generated in the background.
 */
public interface Repaintable {
	public void repaint(VisualMember m);
}
