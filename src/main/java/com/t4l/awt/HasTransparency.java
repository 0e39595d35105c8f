package com.t4l.awt;

/**
 * Marks an object that is painted with an overall alpha of its own.
 */
public interface HasTransparency {
}
