package com.melnodex.video.player.manager;

import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResultList;
import com.melnodex.video.player.data.PlayMode;
import com.melnodex.video.player.data.Playlist;

public class PlayerManager {

    private static PlayerManager instance = new PlayerManager();
    public static PlayMode mPlayMode = PlayMode.CIRCLE;
    protected Playlist playlist = null;

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * Set the play mode, also applied to the current playlist
     *
     * @param playMode
     */
    public void setPlayMode(PlayMode playMode) {
        mPlayMode = playMode;
        if (playlist != null) {
            playlist.setPlayMode(playMode);
        }
    }

    /**
     * Return the prepared or playing playlist
     *
     * @return
     */
    public Playlist getPlaylist() {
        return playlist;
    }

    public MediaItem getCurrentItem() {
        Playlist curList = getPlaylist();
        return curList != null ? curList.getCurBean() : null;
    }

    /**
     * Return the prepared and playing collection id
     *
     * @return -1 if no playlist is set
     */
    public int getCollectionId() {
        final Playlist list = getPlaylist();
        return list != null ? list.getCollectionId() : -1;
    }

    public MediaItem getCurrentBean() {
        Playlist curList = getPlaylist();
        return curList != null ? curList.getCurBean() : null;
    }

    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    /**
     * Start a new playlist, replacing the old one
     *
     * @param list
     * @param index
     * @return
     */
    public boolean startPlaylist(ResultList<MediaItem> list, int index) {
        playlist = new Playlist(new MediaItem(), list, index);
        playlist.setPlayMode(mPlayMode);
        return true;
    }

    /**
     * Append the list to the local playlist
     *
     * @param list
     * @param more
     */
    public void appendList(ResultList<MediaItem> list, boolean more) {
        // If list not established, make a new
        if (playlist == null) {
            playlist = new Playlist(new MediaItem(), list, 0);
            playlist.setPlayMode(mPlayMode);
            return;
        }

        // If data created already
        playlist.appendList(list);

    }

    public int getCurIndex() {
        final Playlist list = getPlaylist();
        return list != null ? list.getCurIndex() : -1;
    }

    private boolean isAvailable() {
        return true;
    }

    /**
     * @param i
     */
    public void setCurIndex(int i) {
        if (playlist != null) {
            playlist.setCurIndex(i);
        }
    }
}
