package com.t4l.awt;

import java.awt.Paint;

/**
 * An object made of several fillable parts, such as a group or a run of styled text.
 * getFill reports a representative fill and setFill applies one fill to every part.
 */
public interface HasMultipleFills {
	public Paint getFill();
	public void setFill(Paint p);
}
