package com.t4l.io;

/**
 * Keeps the resources (images and other files) that a document being written refers to.
 * Each resource is stored under a name, and the document's tags refer to it by that name.
 */
public interface ResourceManager {
	/**
	 * Stores the resource the writer produces under a name that is not yet taken, starting with
	 * <code>name</code>, and returns the name used.
	 */
	public String addUniqueResource(String name, ResourceWriter w);

	/**
	 * Like addUniqueResource(String, ResourceWriter); <code>howLongToCache</code> tells how long
	 * a manager that keeps resources in memory may hold this one.
	 */
	public String addUniqueResource(String name, ResourceWriter w, int howLongToCache);

	/**
	 * Returns a number that tells this manager apart from other managers.
	 */
	public long getID();
}
