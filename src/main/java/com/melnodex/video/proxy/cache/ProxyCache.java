package com.melnodex.video.proxy.cache;

import android.net.Uri;

import com.melnodex.video.model.MediaItem;

import java.io.File;

/**
 * 本类用于操作播放视频的文件
 */
public interface ProxyCache {
	public final static String EXT_FINISH = ".mp4";// 已完成缓存文件的扩展名
	public final static String EXT_UNFINISH = ".cat"; // 未完成缓存文件的扩展名

	/**
	 * 判断当前视频是否已经缓存。 先总判断一次当前播放的视频是否已经缓存成功，如果缓存成功直接播放。
	 * 
	 * @param mvInfo
	 *            需要播放的视频
	 */
	boolean isCached(MediaItem mvInfo);

	/**
	 * 获取当前视频已完成的缓存路径,如无视频缓存返回null;
	 */
	Uri getFinishUri();

	/**
	 * 获取当前视频等待继续下载的缓存路径
	 */
	Uri getUnfinishUri();

	/**
	 * 缓存创建，处理新缓存的建立初始化
	 * 
	 * @param mvInfo
	 *            视频
	 * @param cache
	 *            缓存缓冲
	 * @param urlContentSize
	 *            完整视频大小
	 * @param beginPos
	 *            从何处开始缓冲
	 */
	void createCacheFile(MediaItem mvInfo, byte[] cache, long urlContentSize,
			long beginPos);

	/**
	 * 缓存追加，当获得网络流一定数量缓冲的时候就需要被调用。
	 * 
	 * @param mvInfo
	 *            视频
	 * @param cache
	 *            缓冲的网络流
	 * @param len
	 *            需要被追加的长度
	 * @param beginPos
	 *            开始追加的位置
	 */
	void appendCacheToFile(MediaItem mvInfo, byte[] cache, int len, long beginPos);

	/**
	 * 断点续传，加载一个已在这之前的字节流
	 * 
	 * @param mvInfo
	 *            视频
	 * @param beginPos
	 *            从何处开始加载
	 * @param urlContentSize
	 *            完整视频大小
	 */
	void loadCacheFileToAppend(MediaItem mvInfo, int beginPos, long urlContentSize);

	/**
	 * 保存未完成的缓存文件
	 * 
	 * @param mvInfo
	 *            相对缓存文件
	 */
	void saveUnfinishCacheFile(MediaItem mvInfo);

	/**
	 * 中断缓存
	 */
	void breakCache();

	void saveFinishCacheFile(MediaItem mvInfo);

	File getUnfinishFile(MediaItem mvInfo);

	void setMvInfo(MediaItem mvInfo, String mp4Quality);

	void release();

	String exportFinishFile();

    void reset(boolean resetMv);

}
