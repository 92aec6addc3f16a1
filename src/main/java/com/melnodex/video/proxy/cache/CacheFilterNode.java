/*
 * Mutable record of one video's cache state; CacheFileProxy keeps one instance, updates its fields
 * in place and passes it to each listener callback.
 */
package com.melnodex.video.proxy.cache;

public final class CacheFilterNode {
	public long cacheId;// 缓存的ID
	public String quality;// 视频质量
	public String cacheFile;// 缓存文件的路径
	public long cacheFileSize;// 当前大小
	public long urlContentSize;// 视频网络数据的大小

	@Override
	public String toString() {
		return "CacheFilterNode [cacheId=" + cacheId + ",\n quality="
				+ quality + ",\n cacheFile=" + cacheFile + ",\n cacheFileSize="
				+ cacheFileSize + ",\n urlContentSize=" + urlContentSize + "]";
	}

}
