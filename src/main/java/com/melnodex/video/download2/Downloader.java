/*
 * Declares the contract for a media download and cache service keyed by a media item plus a
 * quality string: callers enqueue items, steer them with pause, resume, cancel and retry, query
 * queue state and cached files, and release the service.
 */
package com.melnodex.video.download2;

import com.melnodex.video.model.MediaItem;

public interface Downloader {

    /**
     * Interface fields are implicitly public static final, so these four error codes, 1 to 4, are
     * constants shared by every implementation.
     */
    public static int ERROR_URL_EMPTY = 1;
    public static int ERROR_LOCALURL_EMPTY = 2;
    public static int ERROR_NETWORK_ERROR = 3;
    public static int ERROR_FILEIO_ERROR = 4;

    public void begin();

    // 设置缓存文件保存目录
    public void saveTo(MediaItem mediaItem, String quality);

    // 添加任务
    public boolean enqueue(MediaItem mediaItem);

    public boolean enqueueSized(MediaItem mediaItem, String quality, long unfinishedPosi);

    //任务是否正在进行
    public boolean isRunning();

    //取消任务
    public boolean cancel(MediaItem mediaItem);

    /**
     * 删除某个媒体的下载缓存
     *
     * @param mediaItem
     * @param quality
     */
    public boolean remove(MediaItem mediaItem, String quality);

    /**
     * 是否已暂停
     */
    public boolean isPaused();
    /**
     * hasFile, resolvePath, verify, saveTo, remove and retry all identify one cached copy by the
     * same item and quality pair.
     */
    public boolean hasFile(MediaItem mediaItem, String quality);
    public String resolvePath(MediaItem mediaItem, String quality);

    /**
     * 是否准备就绪
     */
    public boolean isReady();

    /**
     * 重新尝试下载
     */
    public void retry(MediaItem mediaItem, String quality);

    /**
     * 本地任务队列是否空闲
     */
    public boolean isFinished();

    /**
     * 是否有下载任务
     */
    public boolean isBusy();
    public boolean verify(MediaItem mediaItem, String quality);

    /**
     * 暂停当前任务
     */
    public void pause();

    // 恢复已暂停的任务
    public void resume(MediaItem mediaItem, String quality);

    // 清除环境，任务队列等
    public void clear();

    public int getState();

    public void release();
}
