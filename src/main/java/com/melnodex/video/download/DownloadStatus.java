package com.melnodex.video.download;

/**
 * 下载状态，其序号作为状态消息的arg1发送
 */
public enum DownloadStatus {
    WAITING, DOWNLODING, PAUSE, COMPELETED, FAILED, DELET
}
