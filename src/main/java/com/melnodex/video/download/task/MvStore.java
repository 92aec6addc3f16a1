/*
 * Contract for a store of downloaded videos, looked up by item and quality, that can also locate a
 * cached file URI for an item; start and stop come from the extended Callback.
 */
package com.melnodex.video.download.task;

import android.net.Uri;

import com.melnodex.video.factory.Callback;
import com.melnodex.video.model.MediaItem;

import java.util.List;

public interface  MvStore extends Callback{
    public MediaItem findMv(MediaItem item, String quality);
    public MediaItem getMv(MediaItem item, String quality);
    public boolean hasMv(MediaItem item, String quality, String typePref);
    public boolean canPlay(MediaItem item, String quality);
    public void deleteMv(MediaItem item, String quality);
    public void addMv(MediaItem item, String quality, String path);
    public int getCount();
    public List<MediaItem> getMvList();

    public Uri getCachedUri(MediaItem item, String quality);

}
