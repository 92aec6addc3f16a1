package com.melnodex.video.download;

/**
 * 下载错误; its ordinal is sent as the error message's arg1.
 */
public enum DownloadError {
    NETWORK_UNAVAILABLE, PARAM_ERROR, NOT_ENOUGH_SPACE, FILE_NOT_FOUND, FILE_IO_ERROR,
    OPEN_CONNECTION_ERROR, PROTOCOL_ERROR, GET_NETSTREAM_ERROR, DOWNLOAD_IO_ERROR, DOWNLOAD_WEB_ERROR
}
