package com.melnodex.video.player;

import android.view.View;

import com.melnodex.core.base.ResultCallback;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResultList;
import com.melnodex.video.player.data.PlayState;

import java.util.List;

/**
 * Interface of a UI that can be attached to a controller
 */
public interface PlayerView {

    View getView();

    /**
     * Update video size
     *
     * @param width
     * @param height
     */
    void setVideoSize(int width, int height);

    /**
     * Set the callback that receives operation results
     *
     * @param listener
     */
    void setResultListener(ResultCallback<Object> listener);

    /**
     * Play the item at the list position, and update the playlist
     *
     * @param playlist
     * @param position
     */
    void loadPlaylist(ResultList<MediaItem> playlist, int position);

    void startPlaylist(ResultList<MediaItem> playlist, int position, boolean userMode);

    /**
     * Append resources to the local playlist
     *
     * @param resList
     * @param more
     */
    void appendPlaylist(ResultList<MediaItem> resList, boolean more);

    /**
     * Change the play state to a new one
     *
     * @param state
     */
    void setPlayState(PlayState state);

    /**
     * Bind with a controller
     *
     * @param host
     */
    void attachHost(PlayerControl host);

    /**
     * Update the UI with a new title string
     *
     * @param title
     */
    void setTitle(String title);

    /**
     * Update the UI with a new item list
     *
     * @param resList
     */
    void setItems(List<MediaItem> resList);

    /**
     * Show or hide the control UI
     *
     * @param visible
     */
    void setControlsVisible(boolean visible);

    /**
     * Set buffering status
     *
     * @param buffering
     */
    void setBuffering(boolean buffering);

    boolean isUserPaused();

    /**
     * Show that playback failed
     *
     * @param what
     * @param extra
     */
    boolean showError(int what, int extra);

    /**
     * Update the UI's progress
     *
     * @param percent
     */
    void setProgress(int percent);

    /**
     * Return the UI fullscreen status
     */
    boolean isFullscreen();

    void setDuration(int durationMs);

    void setBufferPercent(int percent);

    void setPosition(int positionMs);

    void detachHost();

    /**
     * Reset the UI to its original status
     */
    void reset();

    boolean isAdShowing();

    void onSeekComplete();

    void release();

    void finish();

}
