/*
 * Stand-in for com.sun.glf.goodies.LitSurface (the Graphics Layers Framework's goodies, not served
 * by any registry): a relief (elevation map) of some surface type, under ambient light and the
 * directional lights added.
 */
package com.sun.glf.goodies;

import java.util.Vector;

public class LitSurface {
	private double ambient;
	private LitSurfaceType type;
	private ElevationMap map;
	private Vector lights = new Vector();

	public LitSurface(double ambient, LitSurfaceType type, ElevationMap map) {
		this.ambient = ambient;
		this.type = type;
		this.map = map;
	}
	public void addLight(DirectionalLight light) {
		lights.addElement(light);
	}
	/**
	 * Sets rgb to the light (per red, green, blue; 1 leaves a colour as it is) the surface
	 * reflects at x, y: ambient plus, for each light, its intensity times the cosine of its angle
	 * to the surface.
	 */
	void getLight(int x, int y, double[] normal, double[] rgb) {
		map.getNormal(x, y, normal);
		rgb[0] = rgb[1] = rgb[2] = ambient;
		for (int i = 0; i < lights.size(); i++) {
			DirectionalLight l = (DirectionalLight) lights.elementAt(i);
			double cos = normal[0] * l.direction[0] + normal[1] * l.direction[1]
				+ normal[2] * l.direction[2];
			if (cos > 0)
				for (int c = 0; c < 3; c++)
					rgb[c] += type.diffuse * cos * l.light[c];
		}
	}
}
