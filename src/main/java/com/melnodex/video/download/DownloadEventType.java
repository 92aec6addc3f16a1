package com.melnodex.video.download;

/**
 * 下载事件，其序号即DownloadTask2所发消息的what
 */
public enum DownloadEventType {
    STATE_CHANGED, PROGRESS_REPORT, FILELENGTH_REPORT, ERROR
}
