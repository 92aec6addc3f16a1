package com.melnodex.video.download;

/**
 * 下载状态; its ordinal is sent as the state message's arg1.
 */
public enum DownloadStatus {
    WAITING, DOWNLODING, PAUSE, COMPELETED, FAILED, DELET
}
