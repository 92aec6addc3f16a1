/*
 * Callbacks through which CacheFileProxy reports a cache file being created, reopened, written,
 * failing, saved or interrupted, each passing its shared CacheFilterNode.
 */
package com.melnodex.video.proxy.cache;

/**
 * 本类用于处理视频缓存的回调
 */
public interface CacheFilterListener {

	public void onCacheCreated(CacheFilterNode cacheFilterNode);// 某个视频开始缓存

	public void onCacheProgress(CacheFilterNode cacheFilterNode, int percent);// 某个视频缓存的进度

	public void onCacheAppended(CacheFilterNode cacheFilterNode,
			long unFinishSize);

	public void onCacheError(CacheFilterNode cacheFilterNode, Exception ex);// 某个视频往磁盘存储的过程中发生异常

	public void onCacheSaved(CacheFilterNode cacheFilterNode);// 某个视频缓存文件保存成功

	public void onCacheFinished(CacheFilterNode cacheFilterNode);// 某个视频缓存被中断

}
