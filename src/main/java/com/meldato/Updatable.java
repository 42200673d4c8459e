/*
 * Callback that receives the path of a file once it has been fetched.
 */
package com.meldato;

/**
 * Told when the file for a path has arrived.
 */
public interface Updatable {
	public void update(String path);
}
