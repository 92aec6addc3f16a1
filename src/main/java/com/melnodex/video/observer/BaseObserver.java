package com.melnodex.video.observer;

/**
 * An observer that EventCenter registers by event type.
 */
public interface BaseObserver {
}
