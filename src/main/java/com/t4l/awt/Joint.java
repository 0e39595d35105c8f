package com.t4l.awt;

import java.io.Serializable;

/**
 * A point on a path, described by the offsets of its two control handles: (dx1,dy1) leads into the
 * point and (dx2,dy2) leads out of it. The type tells how the handles move when one is dragged.
 */
public class Joint implements Serializable {
	public float dx1, dy1, dx2, dy2;
	int type;
	
	public Joint(float dx1, float dy1, float dx2, float dy2, int type) {
		this.dx1 = dx1;
		this.dy1 = dy1;
		this.dx2 = dx2;
		this.dy2 = dy2;
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
}
