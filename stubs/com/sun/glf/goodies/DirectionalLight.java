/*
 * Stand-in for com.sun.glf.goodies.DirectionalLight (the Graphics Layers Framework's goodies, not
 * served by any registry): light from far away in one direction {x, y, z} (z towards the viewer),
 * of an intensity and colour.
 */
package com.sun.glf.goodies;

import java.awt.Color;

public class DirectionalLight {
	/** Unit vector towards the light. */
	final double[] direction;
	/** Intensity per red, green and blue. */
	final double[] light;

	public DirectionalLight(double[] direction, double intensity, Color color) {
		double n = Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1]
			+ direction[2] * direction[2]);
		this.direction = new double[] { direction[0] / n, direction[1] / n, direction[2] / n };
		light = new double[] { intensity * color.getRed() / 255, intensity * color.getGreen() / 255,
			intensity * color.getBlue() / 255 };
	}
}
