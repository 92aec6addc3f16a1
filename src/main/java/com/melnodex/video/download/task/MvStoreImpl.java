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

    List<MediaItem> mvList;
    @Override
    public void start() {
        mvList = new ArrayList<>();
        initList();
    }

    @Override
    public void stop() {

    }

    private void initList() {
    }

    @Override
    public MediaItem findMv(MediaItem item, String quality) {
        return null;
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
            StringBuilder sb = new StringBuilder();
            sb.append(item.tableId);
            sb.append("-");
            sb.append(item.likeCount);
            String path = FilePaths.cacheFilePath(sb.toString(), "mp4");
            File file = new File(path);
            if (file.exists()) {
                if (file.length() > 1024) {
                    ret = Uri.fromFile(file);
                } else {
                    file.delete();
                }
            }
            if(ret == null){
                try {
                    String sdPath = PathUtil.getDir(2);
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(item.tableId);
                    sb1.append("-");
                    sb1.append(".*");
                    sb1.append(".mp4");
                    File[] files = FileUtils.listFilesMatching(sdPath, sb1.toString(), null);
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
        return mvList;
    }

    @Override
    public void deleteMv(MediaItem item, String quality) {

    }

    @Override
    public int getCount() {
        return mvList != null ? mvList.size() : 0;
    }

    @Override
    public boolean canPlay(MediaItem item, String quality) {
        return true;
    }
}
