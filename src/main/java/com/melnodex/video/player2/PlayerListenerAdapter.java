/*
 * No-op implementation of every PlayerListener callback, so a subclass overrides only the events
 * it handles; any callback it does not override is silently ignored because each body here is
 * empty.
 */
package com.melnodex.video.player2;

import android.net.Uri;

public class PlayerListenerAdapter implements PlayerListener {
    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onBufferChanged(int percent) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onSourceChanged(Uri uri) {

    }

    @Override
    public void onSourceSwitched(Uri uri) {

    }

    @Override
    public void onPlayingChanged(boolean playing) {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onDurationChanged(long duration) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onSourceSet(Uri uri, boolean isOnline) { }
}
