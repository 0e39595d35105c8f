package com.t4l.awt;

/**
 * A fillable object whose fill can be switched off.
 */
public interface HasOptionalFill {
	public boolean isFillActive();
	public void setFillActive(boolean b);
}
