package com.t4l.math;

/**
 * Names and converts the units a measurement can be given in. Sizes on screen are measured in
 * pixels; the other units are physical lengths, converted with a resolution in pixels per inch.
 */
public class UnitConversion {
	public static final int PIXELS = 0;
	public static final int INCHES = 1;
	public static final int CENTIMETERS = 2;
	public static final int POINTS = 3;
	
	/**
	 * Unit names in English.
	 */
	public static final UnitConversion english = new UnitConversion(
		new String[] {"pixels", "inches", "centimeters", "points"},
		new String[] {"px", "in", "cm", "pt"});
	
	/**
	 * How many of each unit make one inch; pixels are given by the resolution instead.
	 */
	private static final double[] perInch = {-1, 1, 2.54, 72};
	
	private String[] names;
	private String[] abbreviations;
	
	public UnitConversion(String[] names, String[] abbreviations) {
		this.names = names;
		this.abbreviations = abbreviations;
	}
	
	/**
	 * Returns the unit constant a name or abbreviation stands for, ignoring case and a trailing
	 * period. A singular name ("inch") is accepted too. An unknown name throws.
	 */
	public int parseUnits(String s) {
		String t = s.trim().toLowerCase();
		if (t.endsWith(".")) t = t.substring(0, t.length() - 1);
		for (int a = 0; a < names.length; a++) {
			String name = names[a].toLowerCase();
			if (t.equals(name) || t.equals(abbreviations[a].toLowerCase())) return a;
			// "inches" -> "inch", "pixels" -> "pixel"
			if (name.endsWith("es") && t.equals(name.substring(0, name.length() - 2))) return a;
			if (name.endsWith("s") && t.equals(name.substring(0, name.length() - 1))) return a;
		}
		throw new IllegalArgumentException("Unrecognized units: \"" + s + "\"");
	}
	
	public String getUnitsName(int units) {
		if (units < 0 || units >= names.length)
			throw new IllegalArgumentException("Unrecognized units: " + units);
		return names[units];
	}
	
	/**
	 * Converts a length from one unit to another.
	 * @param resolution pixels per inch, used when either unit is pixels.
	 */
	public static double convert(double value, int fromUnits, int toUnits, double resolution) {
		if (fromUnits == toUnits) return value;
		double inches = (fromUnits == PIXELS) ? value / resolution : value / perInch[fromUnits];
		if (toUnits == PIXELS) return inches * resolution;
		return inches * perInch[toUnits];
	}
}
