package com.t4l.awt;

/**
 * An object that may cast a drop shadow.
 */
public interface HasDropShadow {
	public boolean isShadowActive();
	/**
	 * The distance between the object and its shadow.
	 */
	public float getShadowOffset();
	/**
	 * The direction of the shadow, in radians.
	 */
	public float getShadowTheta();
	/**
	 * How far the edge of the shadow is blurred.
	 */
	public float getShadowDiffusion();
}
