package com.melnodex.video.download;

import com.melnodex.video.model.MediaItem;

/**
 * 下载信息，一个视频的下载及其文件、进度和状态
 */
public class DownloadTask {
    public long downloadedBytes;
    public long totalBytes;
    public DownloadStatus status = DownloadStatus.WAITING;
    public DownloadError error;
    public Exception exception;
    private final MediaItem item;
    private int progress;

    public DownloadTask(MediaItem item) {
        this.item = item;
    }

    public String getUrl() {
        return item.getPlayUrl();
    }

    public String getTitle() {
        return item.title;
    }

    public String getFileName() {
        return FilePaths.filePath(item.tableId + "-" + item.fileSize, "mp4");
    }

    public String getTempFileName() {
        return FilePaths.tempFilePath(item.tableId + "-" + item.fileSize, "mp4");
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public DownloadTask copy() {
        DownloadTask c = new DownloadTask(item);
        c.downloadedBytes = downloadedBytes;
        c.totalBytes = totalBytes;
        c.status = status;
        c.error = error;
        c.exception = exception;
        c.progress = progress;
        return c;
    }
}
