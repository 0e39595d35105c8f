package com.t4l.awt;

import com.t4l.math.UnitConversion;

import java.io.Serializable;

/**
 * The snapping settings shared by the canvases of one document: the grid that points snap to
 * and whether snapping is on.
 */
public class Guides implements Serializable {
	boolean gridSnapOn = false;
	/**
	 * The grid spacing in pixels.
	 */
	MeasuredDimension2D grid = new MeasuredDimension2D(30f, 30f);
	
	public Guides() {
	}
	
	public boolean isGridSnapOn() {
		return gridSnapOn;
	}
	
	public void setGridSnapOn(boolean b) {
		gridSnapOn = b;
	}
	
	/**
	 * Returns a copy of the grid spacing, in pixels.
	 */
	public MeasuredDimension2D getGrid() {
		return (MeasuredDimension2D)grid.clone();
	}
	
	/**
	 * Sets the grid spacing.
	 * @param resolution pixels per inch, used to convert the size into pixels.
	 */
	public void setGrid(MeasuredDimension2D size, double resolution) {
		MeasuredDimension2D d = (MeasuredDimension2D)size.clone();
		d.setUnits(UnitConversion.PIXELS, resolution);
		grid = d;
	}
}
