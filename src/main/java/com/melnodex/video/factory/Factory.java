/*
 * Lazily builds and caches one shared Downloader, an MvCacheManager, and one MvStore, an
 * MvStoreImpl, returning the same instances on later calls.
 */
package com.melnodex.video.factory;

import com.melnodex.video.download2.Downloader;
import com.melnodex.video.download2.MvCacheManager;
import com.melnodex.video.download.task.MvStore;
import com.melnodex.video.download.task.MvStoreImpl;

public final class Factory {

	public static Downloader getDownloader() {
		if (downloader == null) {
			downloader = new MvCacheManager();
		}
		return downloader;
	}

	public static MvStore getTaskQueue() {
		if (taskQueue == null) {
			taskQueue = new MvStoreImpl();
			// The store is started only here, once, when it is first created.
			taskQueue.start();
		}
		return taskQueue;
	}

	private static Downloader downloader = null;
	private static MvStore taskQueue = null;
}
