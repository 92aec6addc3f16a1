package com.melnodex.video.download;

/**
 * 下载事件; its ordinal is the what of the messages DownloadTask2 sends.
 */
public enum DownloadEventType {
    STATE_CHANGED, PROGRESS_REPORT, FILELENGTH_REPORT, ERROR
}
