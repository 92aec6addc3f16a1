package com.melnodex.video.event;

public enum EventType {
    OBSERVER_MVCACHE
}
