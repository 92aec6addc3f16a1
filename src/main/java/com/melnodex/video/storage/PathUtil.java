package com.melnodex.video.storage;

import com.melnodex.video.DuoVideoLib;

import java.io.File;

/**
 * The app's numbered directories: 2 video cache, 3 downloads, 10 logs, 11 data and game files,
 * 13 proxy cache, 14 zips, 20 short-video cache.
 */
public class PathUtil {
    private static final int[] DIRS = {2, 3, 10, 11, 13, 14, 20};
    private static String root;

    public static void init() {
        File base = DuoVideoLib.CONTEXT.getExternalFilesDir(null);
        root = (base != null ? base : DuoVideoLib.CONTEXT.getFilesDir()).getPath();
        for (int id : DIRS) {
            new File(getDir(id)).mkdirs();
        }
    }

    /** The directory's path, ending in a separator. */
    public static String getDir(int id) {
        return root + File.separator + id + File.separator;
    }
}
