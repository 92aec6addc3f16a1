/*
 * Wraps one FileCache in a lazily created singleton and passes each call straight through. Writes,
 * reads, removal and clearing are synchronized on the instance, while the lookup and expiry
 * load/save methods are not. Expiry times live only in memory until saveExpireTimes persists them.
 * loadExpireTimes must run before isExpired or clearAll can see entries saved by an earlier
 * process.
 */
package com.melnodex.video.data.cache;

import android.os.Handler;

import com.melnodex.app.log.Logger;
import com.melnodex.core.time.DateTime;

/**
 * 缓存管理，封装文件缓存接口
 */
public class CacheManager {
    private FileCache fileCache = new FileCache();

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
    }

    public synchronized void saveString(String category, int ttl, int ttlType,
                                        String key, String data) {
        fileCache.saveString(category, ttl, ttlType, key, data);
    }

    public synchronized void saveBytes(String category, int ttl, int ttlType,
                                       String key, byte[] data) {
        fileCache.saveBytes(category, ttl, ttlType, key, data);
    }

    public synchronized String saveStringAndGetPath(String category, int ttl,
                                                    int ttlType, String key, String value) {
        return fileCache.saveStringAndGetPath(category, ttl, ttlType, key,
                value);
    }

    public synchronized String getString(String category, String key) {
        return fileCache.getString(category, key);
    }

    public synchronized byte[] getBytes(String category, String key) {
        return fileCache.getBytes(category, key);
    }

    public String getFilePath(String category, String key) {
        return fileCache.getFilePath(category, key);
    }

    public boolean isExpired(String category, String key) {
        return fileCache.isExpired(category, key);
    }

    public DateTime getExpireTime(String category, String key) {
        return fileCache.getExpireTime(category, key);
    }

    public boolean contains(String category, String key) {
        return fileCache.contains(category, key);
    }

    public synchronized void remove(String category, String key) {
        fileCache.remove(category, key);
    }

    /**
     * Removes only expired entries and entries with no recorded expiry, renaming them to .delay
     * files. Fresh entries and category directories stay.
     */
    public synchronized void clearAll() {

        Logger.d("CacheMgr", "[cleanCategory] clean all category");

        fileCache.removeExpired();
    }

    public synchronized void clearCategory(String category) {
        Logger.d("CacheMgr", "[cleanCategory] clean " + category);
        fileCache.clearCategory(category);
    }

    public static interface CacheCallback {
        public void onFilesLoaded(String[] filePaths, long[] filesSize);
    }

    public void loadFiles(String[] keys, CacheCallback callback, Handler handler) {
    }

    /**
     * Permanently deletes the .delay files left by earlier removals, so disk space is freed only
     * here.
     */
    public void removeExpired() {
        fileCache.removeDelayFiles();
    }

    public void loadExpireTimes() {
        fileCache.loadExpireTimes();
    }

    public void saveExpireTimes() {
        fileCache.saveExpireTimes();
    }
}
