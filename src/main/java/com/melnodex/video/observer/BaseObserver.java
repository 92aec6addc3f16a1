package com.melnodex.video.observer;

/**
 * Marker for the listeners EventCenter registers and notifies.
 */
public interface BaseObserver {
}
