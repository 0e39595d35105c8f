package com.t4l.awt;

import com.t4l.math.UnitConversion;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * A width and height together with the units they are measured in (see UnitConversion:
 * 0 pixels, 1 inches, 2 centimeters, 3 points).
 */
public class MeasuredDimension2D extends Dimension2D implements Serializable {
	public double width;
	public double height;
	int units;
	
	public MeasuredDimension2D(double width, double height) {
		this(width, height, UnitConversion.PIXELS);
	}
	
	public MeasuredDimension2D(double width, double height, int units) {
		this.width = width;
		this.height = height;
		this.units = units;
	}
	
	public MeasuredDimension2D(float width, float height) {
		this((double)width, (double)height, UnitConversion.PIXELS);
	}
	
	public MeasuredDimension2D(float width, float height, int units) {
		this((double)width, (double)height, units);
	}
	
	public double getWidth() { return width; }
	public double getHeight() { return height; }
	public int getUnits() { return units; }
	
	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Converts the width and height into the given units.
	 * @param resolution pixels per inch, used when converting to or from pixels.
	 */
	public void setUnits(int newUnits, double resolution) {
		width = UnitConversion.convert(width, units, newUnits, resolution);
		height = UnitConversion.convert(height, units, newUnits, resolution);
		units = newUnits;
	}
	
	public Object clone() {
		return new MeasuredDimension2D(width, height, units);
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof MeasuredDimension2D)) return false;
		MeasuredDimension2D d = (MeasuredDimension2D)obj;
		return d.width == width && d.height == height && d.units == units;
	}
	
	public int hashCode() {
		return (int)(width * 31 + height) + units;
	}
	
	public String toString() {
		return "MeasuredDimension2D[width=" + width + ", height=" + height + ", units=" + UnitConversion.english.getUnitsName(units) + "]";
	}
}
