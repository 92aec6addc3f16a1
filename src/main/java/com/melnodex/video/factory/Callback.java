/*
 * Declares a pair of argument-less hooks, start and stop.
 */
package com.melnodex.video.factory;

public interface Callback {
	void start();

	void stop();
}
