/*
 * Holds byte arrays by key in a lazily created singleton. A queue records key order and a running
 * byte total tracks the cached size. Once the total passes the limit, entries are evicted from the
 * front of the queue.
 */
package com.melnodex.video.data.cache;

import com.melnodex.app.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 简单的内存缓存
 * 
 */
public class MemoryCache {
	private static MemoryCache instance;
	/**
	 * 1024 * 1024 * 20 = 20,971,520 bytes, and eviction starts only when the total is strictly
	 * greater.
	 */
	private static long MAX_SIZE = 1024 * 1024 * 20;
	private static long currentSize = 0;
	private Queue<String> keyQueue = new LinkedList<String>();
	private HashMap<String, byte[]> cacheMap = new HashMap<String, byte[]>();

	public static MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	private MemoryCache() {

	}

	public byte[] get(String key) {
		byte[] data = null;
		if (!StringUtils.isEmpty(key)) {
			data = cacheMap.get(key);
		}
		return data;
	}

	public void put(String key, byte[] data) {
		if (data == null || StringUtils.isEmpty(key)) {
			return;
		}
		// Replacing a key subtracts the old size and moves the key to the back of the queue, so
		// eviction order follows the latest put.
		byte[] lastData = cacheMap.remove(key);
		if (lastData != null) {
			currentSize -= lastData.length;
			keyQueue.remove(key);
		}
		//重复的key则覆盖
		cacheMap.put(key, data);
		keyQueue.add(key);
		currentSize += data.length;
		evictIfNeeded();
	}

	private void evictIfNeeded() {
		// For example, 15 MB under a then 10 MB under b gives 25 MB, so a is evicted and 10 MB
		// remains. A single array larger than the limit ends up evicting everything, itself
		// included.
		while (currentSize > MAX_SIZE) {
			if (!keyQueue.isEmpty() && !cacheMap.isEmpty()) {
				String key = keyQueue.poll();
				if (!StringUtils.isEmpty(key)) {
					byte[] data = cacheMap.remove(key);
					if (data != null) {
						currentSize -= data.length;
					}
				}
			} else
			//无可淘汰的key，清空所有
			{
				this.clear();
				break;
			}
		}
	}
	private void clear(){
		cacheMap.clear();
		keyQueue.clear();
		currentSize = 0;
	}
}
