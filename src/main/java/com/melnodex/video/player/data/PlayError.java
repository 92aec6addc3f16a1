/*
 * Kinds of playback failure, from missing or unsupported files to storage problems.
 */
package com.melnodex.video.player.data;

public enum PlayError {
    File_NotFound,
    FileType_NotSupported,
    Retry_Error,
    MediaPlayer_Error,//播放器本身相关问题
    Network_Error,//网络相关
    SD_Error,//播放器无法创建文件正确的读写
    Not_Enough_Space //SD卡无空间
}
