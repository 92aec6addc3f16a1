/*
 * Builds absolute paths for download files from a name and an extension, using directories
 * returned by PathUtil.getDir. Temp and final files go in directory 3 (final files fall back to 2
 * when 3 is null), cache files in 2, and zip archives in 14.
 */
package com.melnodex.video.download;

import java.io.File;

import com.melnodex.app.storage.PathUtils;
import com.melnodex.video.storage.PathUtil;
import com.melnodex.video.model.MediaItem;

public class FilePaths {
    public static String tempFilePath(String name, String type) {
        File dir = new File(PathUtil.getDir(3));
        // Example: name "a" and type "mp4" give "tmp_a.mp4" in directory 3.
        File path = new File(dir, "tmp_" + name + "." + type);
        return path.getAbsolutePath();
    }

    public static String filePath(String name, String type) {
        String dir = PathUtil.getDir(3);
        // A null directory 3 falls back to directory 2.
        if (dir == null) {
            File path = new File(PathUtil.getDir(2), name + "." + type);
            return path.getAbsolutePath();
        } else {
            File path = new File(PathUtil.getDir(3), name + "." + type);
            return path.getAbsolutePath();
        }
    }

    public static String cacheFilePath(String name, String type) {
        File dir = new File(PathUtil.getDir(2));
        File path = new File(dir, name + "." + type);
        return path.getAbsolutePath();
    }
    
    public static String zipFilePath(MediaItem resInfo) {
        // A null item gives null; otherwise the file name is the item's tableId plus ".zip".
        if (resInfo == null) {
            return null;
        } else {
            File path = new File(PathUtils.join(PathUtil.getDir(14), resInfo.tableId + ".zip"));
            return path.getAbsolutePath();
        }
    }

}
