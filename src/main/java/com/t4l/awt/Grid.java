package com.t4l.awt;

import java.awt.Color;

/**
 * An area that can show a grid of lines.
 */
public interface Grid {
	public Color getGridColor();
	public void setGridColor(Color c);
	public MeasuredDimension2D getGridSize();
	public void setGridSize(MeasuredDimension2D d);
	public boolean isGridVisible();
	public void setGridVisible(boolean b);
	public boolean isGridPermanent();
	public void setGridPermanent(boolean b);
}
