/*
 * Keeps an in-memory list of downloaded videos. The list is built on start() by scanning the
 * PathUtil.getDir(2) directory for files named "<tableId>-<fileSize>.mp4", then changed by addMv
 * and deleteMv. Entries match by tableId alone and quality is never compared. getCachedUri reads
 * the file system instead of the list.
 */
package com.melnodex.video.download.task;

import android.net.Uri;

import com.melnodex.app.storage.FileUtils;
import com.melnodex.video.download.FilePaths;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.storage.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MvStoreImpl implements MvStore{

    /**
     * Null until start() runs, so every method except getCount needs start() first.
     */
    List<MediaItem> mvList;
    @Override
    public void start() {
        mvList = new ArrayList<>();
        initList();
    }

    @Override
    public void stop() {

    }

    // the downloads are the files <tableId>-<filesize>.mp4 in the download directory
    private void initList() {
        // Example: "17-5242880.mp4" matches, loses ".mp4" to give "17-5242880", and splits into
        // tableId 17 and fileSize 5242880.
        File[] files = FileUtils.listFilesMatching(PathUtil.getDir(2), "\\d+-\\d+\\.mp4", null);
        if (files != null) {
            for (File file : files) {
                String[] key = file.getName().replace(".mp4", "").split("-");
                MediaItem item = new MediaItem();
                item.tableId = Integer.parseInt(key[0]);
                item.fileSize = Integer.parseInt(key[1]);
                item.localPath = file.getPath();
                mvList.add(item);
            }
        }
    }

    @Override
    public synchronized MediaItem findMv(MediaItem item, String quality) {
        if (item != null) {
            for (MediaItem mv : mvList) {
                if (mv.tableId == item.tableId) {
                    return mv;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void addMv(MediaItem item, String quality, String path) {
        // Removing the first entry with this tableId first means the new entry replaces it instead
        // of sitting beside it; the nested synchronized call re-enters the same lock.
        deleteMv(item, quality);
        MediaItem mv = MediaItem.copyOf(item);
        mv.localPath = path;
        mvList.add(mv);
    }

    @Override
    public MediaItem getMv(MediaItem item, String quality) {
        return null;
    }

    public static String buildKey(long tableId, String quality){
        StringBuilder sb = new StringBuilder();
        sb.append(tableId);
        sb.append("_");
        sb.append(quality);
        return sb.toString();
    }

    @Override
    public Uri getCachedUri(MediaItem item, String quality) {
        Uri ret = null;
        if(item != null) {
            // The cache key is "<tableId>-<fileSize>", e.g. 42 and 1000 give "42-1000", passed to
            // FilePaths.cacheFilePath with extension mp4; a file of 1024 bytes or less there is
            // deleted and not used.
            StringBuilder sb = new StringBuilder();
            sb.append(item.tableId);
            sb.append("-");
            sb.append(item.fileSize);
            String path = FilePaths.cacheFilePath(sb.toString(), "mp4");
            File file = new File(path);
            if (file.exists()) {
                if (file.length() > 1024) {
                    ret = Uri.fromFile(file);
                } else {
                    file.delete();
                }
            }
            // Fallback: the first file in the PathUtil.getDir(2) directory whose name matches the
            // regex "<tableId>-.*.mp4", whatever its size part; any exception in the scan leaves
            // the result null.
            if(ret == null){
                try {
                    String sdPath = PathUtil.getDir(2);
                    StringBuilder namePattern = new StringBuilder();
                    namePattern.append(item.tableId);
                    namePattern.append("-");
                    namePattern.append(".*");
                    namePattern.append(".mp4");
                    File[] files = FileUtils.listFilesMatching(sdPath, namePattern.toString(), null);
                    if(files != null && files.length > 0){
                        ret= Uri.fromFile(files[0]);
                    }
                }catch (Exception e1){

                }

            }
        }
        return ret;
    }

    @Override
    public boolean hasMv(MediaItem item, String quality, String typePref) {
        return item != null;
    }

    @Override
    public List<MediaItem> getMvList() {
        // Returns the store's own list rather than a copy, so callers see later adds and deletes.
        return mvList;
    }

    @Override
    public synchronized void deleteMv(MediaItem item, String quality) {
        // When nothing matches, findMv gives null and List.remove(null) leaves the list unchanged.
        mvList.remove(findMv(item, quality));
    }

    @Override
    public int getCount() {
        return mvList != null ? mvList.size() : 0;
    }

    @Override
    public boolean canPlay(MediaItem item, String quality) {
        return findMv(item, quality) != null;
    }
}
