package com.melnodex.video.player;

import android.view.View;

/**
 * A player that the UI controls.
 */
public interface PlayerControl {

    boolean isPlaying();

    void pauseOrResume();

    void stopPlay();

    /** Play PlayerManager's current item. */
    void playNext();

    int getDuration();

    /** Seek to the position in ms; true when playback has to wait for the buffer. */
    boolean changeProgress(int position);

    void retryPlay();

    int getPlayProgress();

    boolean canSeek();

    boolean canFullScreen();

    int getOriTopMargin();

    int getOriLeftMargin();

    View getVideoView();
}
