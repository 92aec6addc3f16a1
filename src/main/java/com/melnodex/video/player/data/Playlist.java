package com.melnodex.video.player.data;

import com.melnodex.app.log.Logger;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResultList;

import java.util.List;

/**
 * List of media items with a current play index and a play mode
 */
public class Playlist extends ResultList<MediaItem> {
    private static final long serialVersionUID = 1L;
    public MediaItem mParentBook;
    private int mIndex = -1;
    private PlayMode mPlayMode = PlayMode.ORDER;

    public void setPlayMode(PlayMode pm) {
        mPlayMode = pm;
    }

    public PlayMode getPlayMode(PlayMode pm) {
        return mPlayMode;
    }

    public Playlist(MediaItem parent) {
        mParentBook = parent;
    }

    public Playlist(MediaItem parent, List<MediaItem> list, int index) {
        clear();
        mParentBook = parent;
        addAll(list);
        setCurIndex(index);
    }

    /**
     * @return title of the current item, or an empty string if there is none
     */
    public String getCurTitle() {
        MediaItem curst = getCurBean();
        return curst == null ? "" : curst.title;
    }

    public int getCollectionId() {
        return mParentBook == null ? 0 : mParentBook.tableId;
    }

    public int getCurIndex() {
        return mIndex;
    }

    public void setCurIndex(int index) {
        if (isValide(index)) {
            mIndex = index;
        } else {
            if (size() == 0) {
                mIndex = -1;
            } else {
                mIndex = 0;
            }
        }
        Logger.log("HistoryDataMgr", "setIndex::" + index);
    }

    private boolean isValide(int index) {
        return index >= 0 && index < size();
    }

    /**
     * @return id of the current item, or -1 if there is none
     */
    public int getPlayingRid() {
        MediaItem bean = getCurBean();
        return bean == null ? -1 : bean.tableId;
    }

    public boolean isDataAvaliable() {
        return isValide(mIndex);
    }

    public MediaItem getCurBean() {
        return isValide(mIndex) ? get(mIndex) : null;
    }

    public boolean equal(Playlist rhs) {
        if (rhs == null) {
            return false;
        }

        if ((mParentBook == null || mParentBook == null)
                && (rhs.mParentBook != null || mParentBook != null)) {
            return false;
        }

        if ((rhs.mParentBook != null || mParentBook != null)
                && (rhs.mParentBook == null || mParentBook == null)) {
            return false;
        }

        if (mParentBook != null && mParentBook != null
                && rhs.mParentBook.tableId != mParentBook.tableId) {
            return false;
        }

        if (size() != rhs.size()) {
            return false;
        }

        for (int i = 0; i < size(); ++i) {
            if (get(i) == null || rhs.get(i) == null) {
                return false;
            }

            if (get(i).tableId != rhs.get(i).tableId) {
                return false;
            }
        }

        return true;
    }

    /**
     * Move to the next item according to the play mode
     *
     * @return the next item, or null if the list is empty
     */
    public MediaItem getNext() {

        if (size() == 0) {
            return null;
        }

        switch (mPlayMode) {
            case ORDER:
                mIndex = ++mIndex % size();
                break;
            case CIRCLE:
                mIndex = ++mIndex % size();
                break;
            case SINGLE:
                break;
            default:
                break;
        }

        return get(mIndex);
    }

    /**
     * Move to the previous item
     *
     * @return the previous item, or null if at the first item or the list is empty
     */
    public MediaItem getPrev() {
        if (mIndex == 0 || size() == 0) {
            return null;
        }

        final int size = size();
        mIndex = (mIndex + size - 1) % size;
        return get(mIndex);
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    public boolean isFirst() {
        return mIndex == 0;
    }

    public boolean isLast() {
        return size() == 0 || mIndex == size() - 1;
    }

    /**
     * Remove the first item with the given id and shift the current index back if needed
     *
     * @param tableId
     */
    public void delete(int tableId) {
        if (size() == 0) {
            return;
        }

        int index = 0;
        for (MediaItem item : this) {
            if (item.tableId == tableId) {
                remove(item);
                if (index <= mIndex) {
                    mIndex = Math.max(0, mIndex - 1);
                }
                return;
            }
            index++;
        }
    }
}
