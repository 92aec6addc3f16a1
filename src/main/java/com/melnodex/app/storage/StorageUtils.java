package com.melnodex.app.storage;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class StorageUtils {

    private static final Pattern slashPattern = Pattern.compile("/");

    /**
     * get primary storage path
     */
    public static String getExternalStoragePath()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 获取所有存储的路径
     */
    public static String[] getAllStoragePaths()
    {
        Set<String> storagePaths = new HashSet<String>();
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget))
        {
            if (TextUtils.isEmpty(rawExternalStorage))
            {
                storagePaths.add("/storage/sdcard0");
            }
            else
            {
                storagePaths.add(rawExternalStorage);
            }
        }
        else
        {
            String rawUserId = "";
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            {

            }
            else
            {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = slashPattern.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try
                {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                }
                catch (NumberFormatException ignored)
                {
                }
                rawUserId = isDigit ? lastFolder : "";
            }

            if (TextUtils.isEmpty(rawUserId))
            {
                storagePaths.add(rawEmulatedStorageTarget);
            }
            else
            {
                storagePaths.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }

        if (!TextUtils.isEmpty(rawSecondaryStorage))
        {
            String[] rawSecondaryStorages = rawSecondaryStorage.split(File.pathSeparator);
            Collections.addAll(storagePaths, rawSecondaryStorages);
        }


        return storagePaths.toArray(new String[storagePaths.size()]);
    }

    /**
     * get secondary storage path
     */
    public static String getSecondaryStoragePath()
    {
        String primaryStoragePath = getExternalStoragePath();
        if (TextUtils.isEmpty(primaryStoragePath))
        {
            return null;
        }

        String[] paths = getAllStoragePaths();
        if (paths == null || paths.length == 0)
        {
            return null;
        }

        for (String path:paths)
        {
            if (!TextUtils.isEmpty(path) && !path.equals(primaryStoragePath))
            {
                return path;
            }
        }

        return null;
    }

}
