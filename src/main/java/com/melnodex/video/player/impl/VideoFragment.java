package com.melnodex.video.player.impl;

import android.view.SurfaceHolder;

/**
 * Base of a video player: keeps its state and tells its listener of changes.
 */
public abstract class VideoFragment {

    public interface VideoFragmentListener {
        void onPrepared(VideoFragment player);

        void onCompletion(VideoFragment player);

        boolean onError(VideoFragment player, int what, int extra);

        void onBufferingUpdate(VideoFragment player, int percent);

        void onStateChanged(VideoFragment player);

        void onVideoSizeChanged(VideoFragment player, int width, int height);

        void onInfo(VideoFragment player, int what, int extra);
    }

    protected VideoFragmentListener listener;
    private int state = 0;

    public void setPlayerListener(VideoFragmentListener listener) {
        this.listener = listener;
    }

    protected void onPlayStateChanged(int state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(this);
        }
    }

    protected void onReset(boolean clear) {
        state = 0;
    }

    public int getState() {
        return state;
    }

    public boolean isCompleted() {
        return state == 5;
    }

    public abstract int getVideoHeight();

    public abstract int getVideoWidth();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void resume();

    public abstract boolean playVideo(String path);

    public abstract void reset();

    public abstract void clearSurface();
}
