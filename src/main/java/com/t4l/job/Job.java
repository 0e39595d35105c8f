package com.t4l.job;

/**
 * A piece of work, such as rendering a drop shadow or resampling an image.
 */
public interface Job {
	public void run();
}
