/*
 * Stand-in for com.sun.glf.goodies.LitSurfaceType (the Graphics Layers Framework's goodies, not
 * served by any registry): how a surface reflects light.
 */
package com.sun.glf.goodies;

public class LitSurfaceType {
	/** A matte surface reflecting 70% of the light that falls on it. */
	public static final LitSurfaceType NORMAL = new LitSurfaceType(0.7);

	/** Share of the light reflected diffusely. */
	final double diffuse;

	private LitSurfaceType(double diffuse) {
		this.diffuse = diffuse;
	}
}
