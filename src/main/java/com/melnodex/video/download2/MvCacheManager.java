/*
 * Decides where a video item is played from and drives its caching through a local HTTP proxy.
 * saveTo checks, in order, for a downloaded file in the task queue, a finished proxy cache file
 * and an unfinished one. If none exists, it resolves the online URL on a network thread and gives
 * observers a proxy URL instead. The outcome is kept in cacheState plus the flags hasCache,
 * needDownload, requestPending and playing, which the query methods read and the cache listener
 * callbacks update as the proxy downloads. resume and remove run handleCacheState, which turns
 * that state into an export to the task queue or a wait for the download, while pause releases the
 * proxy and resets the flags; observers are reached only through EventCenter notifications of type
 * OBSERVER_MVCACHE.
 */
package com.melnodex.video.download2;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.NetUtil;
import com.melnodex.app.storage.FileUtils;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.video.proxy.cache.CacheFileProxy;
import com.melnodex.video.proxy.cache.CacheFilterListener;
import com.melnodex.video.proxy.cache.CacheFilterNode;
import com.melnodex.video.proxy.cache.ProxyCache;
import com.melnodex.video.proxy.HttpGetProxy;
import com.melnodex.video.event.EventCenter;
import com.melnodex.video.event.EventType;
import com.melnodex.video.factory.Factory;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.player2.PlayerListener;
import com.melnodex.video.storage.PathUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MvCacheManager implements Downloader, CacheFilterListener {

	private static final String LOG_TAG = "Video_mvcachemgr";
	/**
	 * Suffix given to cache files that clearCacheDir renames instead of deleting.
	 */
	private static String DELAY_SUFFIX = ".delay";
	/**
	 * clearCacheDir descends only into entries whose names carry one of these suffixes.
	 */
	private static String[] CACHE_SUFFIXES = new String[] { ProxyCache.EXT_FINISH, ProxyCache.EXT_UNFINISH };
	/**
	 * Where saveTo found the item: a downloaded file, a finished proxy cache, an unfinished one,
	 * or nothing; enqueueSized moves the unfinished state to STATE_NONE.
	 */
	static final int STATE_LOCAL_MP4 = 1;
	static final int STATE_LOCAL_FINISHED = 2;
	static final int STATE_LOCAL_UNFINISHED = 3;
	static final int STATE_NONE = 4;

	/**
	 * Rotates through 1, 2 and 3 on each buildCdnUrl call; being static, the rotation is shared by
	 * all callers.
	 */
	private static volatile int cdnIndex = 1;
	/**
	 * Written together with agentIp and agentPort by setProxyInfo; static, so every instance sees
	 * the same values.
	 */
	public static volatile boolean useWoProxy = false;
	public static volatile String agentIp = "";
	public static volatile int agentPort = 0;
	/**
	 * 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in the int arithmetic used before
	 * widening to long.
	 */
	private static final long WEEK_MILLIS = 7 * 24 * 3600 * 1000;
	/**
	 * Static, so release schedules the old-file cleanup at most once while the class stays loaded.
	 */
	private static boolean autoClearDone = false;

	MediaItem currentMv;
	/**
	 * Quality string for currentMv, compared in saveTo to decide whether requestPending survives.
	 */
	String playKey;
	ProxyCache proxyCache;
	Uri cacheUri;
	HttpGetProxy proxyServer;

	boolean hasCache = false;
	boolean needDownload = false;
	/**
	 * True while a caller waits for the cache to be exported; cleared on export, finish, error,
	 * pause or hasFile.
	 */
	boolean requestPending = false;
	boolean playing = false;
	boolean downloading = false;
	/**
	 * Set by onCacheError and kept until resume resets the proxy cache, so later errors do not
	 * notify observers again.
	 */
	boolean netError = false;

	/**
	 * Id of the item passed to cancel; isRunning reports false for it and saveTo and enqueueSized
	 * skip its download. Zero means no cancelled item.
	 */
	long lastRid = 0;

	int cacheState = STATE_NONE;

	private Random random = new Random(System.currentTimeMillis());

	/**
	 * Per-item request counters, reset whenever countRequest sees a new id; requestMvUrl stops
	 * resolving once successes exceed 5 or failures exceed 10.
	 */
	private int successCount = 0;
	private int failCount = 0;
	private long lastRequestId = 0;

	/**
	 * Makes enqueueSized act only once after each saveTo, which resets it.
	 */
	boolean continued = false;

	/**
	 * Walks directories recursively and renames each matching file rather than deleting it.
	 */
	private void clearCacheDir(final String cacheDirPath) {
		FileUtils.checkPath(cacheDirPath);
		final File cacheDir = new File(cacheDirPath);
		if (!cacheDir.exists()) {
			return;
		}
		if (cacheDir.isDirectory()) {
			File[] cacheFiles = FileUtils.listFilesWithSuffix(cacheDirPath, CACHE_SUFFIXES);
			for (File uriFile : cacheFiles) {
				clearCacheDir(uriFile.getPath());
			}
		} else {
			// rename the file to an unused ".delay" name in the same directory
			String rootPath = FileUtils.getParentDir(cacheDirPath) + File.separator;
			// If the name is taken, another random number is prepended: a clash on "123.delay"
			// yields, say, "-45123.delay", repeated until the name is free.
			String newName = random.nextInt() + DELAY_SUFFIX;
			while (FileUtils.isFileExists(rootPath + newName)) {
				newName = random.nextInt() + newName;
			}
			cacheDir.renameTo(new File(rootPath + newName));
		}
	}

	/**
	 * Creates the cache and the server together on first use, or again after pause has nulled
	 * them, then points both at currentMv and playKey.
	 */
	private void initProxyCache(boolean bContinusPlay) throws Exception {
		Logger.debug(LOG_TAG, "initProxyCacheObj, bContinusPlay:" + bContinusPlay);

		if (proxyCache == null) {
			proxyCache = new CacheFileProxy(this);
			proxyServer = new HttpGetProxy(proxyCache);
		}

		if (proxyServer == null) {
			throw new Exception("create proxy object exception!");
		}

		proxyServer.setVideo(currentMv, bContinusPlay);
		proxyCache.setMvInfo(currentMv, playKey);

		// A fresh play closes the server's open sockets; a continued play keeps them so the
		// running transfer can go on.
		if (!bContinusPlay) {
			proxyServer.closeProxySockets();
		}
	}

	@Override
	public void saveTo(MediaItem param, final String quality) {
		if (param == null) {
			return;
		}
		// requestPending is kept only when the same item and quality are played again.
		if (currentMv == null || currentMv.tableId != param.tableId
				|| !TextUtils.equals(playKey, quality)) {
			requestPending = false;
		}
		currentMv = param;
		playKey = quality;
		continued = false;
		playing = true;
		Logger.debug(LOG_TAG, "name:" + currentMv.title + ", rid:"
				+ currentMv.tableId + ", filesize:" + currentMv.fileSize);
		Logger.debug(LOG_TAG, "online url:" + currentMv.getPlayUrl());
		cacheUri = Factory.getTaskQueue().getCachedUri(param, quality);
		if (cacheUri != null) {
			cacheState = STATE_LOCAL_MP4;
			hasCache = true;
			// A downloaded file the task queue cannot play still needs a download.
			needDownload = Factory.getTaskQueue().canPlay(param, quality) ? false : true;

			Logger.debug(LOG_TAG, "1.本地已有下载文件，downCacheFileReturn:"
					+ cacheUri.toString());
			EventCenter
					.getInstance()
					.notifyObservers(EventType.OBSERVER_MVCACHE,
							new EventCenter.ObserverTask<PlayerListener>() {
								@Override
								public void call() {
									observer.onSourceSwitched(cacheUri);
								}

							});
		} else {
			try {
				initProxyCache(false);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// The proxy cache is reset for any item other than the cancelled one.
			if (lastRid != param.tableId) {
				proxyCache.reset(false);
			}
			cacheUri = proxyCache.getFinishUri();
			if (cacheUri != null) {
				final Uri finishUri = cacheUri;
				cacheState = STATE_LOCAL_FINISHED;
				hasCache = true;
				needDownload = true;
				Logger.debug(LOG_TAG,
						"2.本地有完整缓存文件，getFinishedCacheFile:"
								+ cacheUri.toString());
				EventCenter
						.getInstance()
						.notifyObservers(EventType.OBSERVER_MVCACHE,
								new EventCenter.ObserverTask<PlayerListener>() {
									@Override
									public void call() {
										observer.onSourceSet(finishUri, true);
									}
								});
			} else {
				// Neither an unfinished cache nor a missing one counts as fully playable.
				playing = false;
				cacheUri = proxyCache.getUnfinishUri();
				if (cacheUri != null) {
					cacheState = STATE_LOCAL_UNFINISHED;
					hasCache = true;
					needDownload = true;
					Logger.debug(LOG_TAG,
							"3.本地有未完成缓存文件，getUnfinishCacheFile:"
									+ cacheUri.toString());
					EventCenter
							.getInstance()
							.notifyObservers(EventType.OBSERVER_MVCACHE,
									new EventCenter.ObserverTask<PlayerListener>() {
										@Override
										public void call() {
											observer.onSourceSet(cacheUri, false);
										}

									});

				} else {
					cacheState = STATE_NONE;
					hasCache = true;
					needDownload = true;
					// A cancelled item gets no download; any other item clears the cancellation.
					if (param.tableId == lastRid) {
						needDownload = false;
					} else {
						lastRid = 0;
					}
					Logger.debug(LOG_TAG, "4.没有下载文件也没有缓存，准备下载");
					// Counted as a success before the URL request is even made.
					countRequest(true, currentMv.tableId);
					requestMvUrl(quality, currentMv.tableId,
							currentMv.getPlayUrl());
				}
			}
		}
	}

	@Override
	public void resume(MediaItem param, String quality) {
		// Resetting processPercent ensures the first progress report of the new run reaches
		// observers.
		processPercent = -1;
		lastRid = 0;
		if (netError && this.proxyCache != null) {
			this.netError = false;
			this.proxyCache.reset(false);
		}
		saveTo(param, quality);
		// Set after saveTo because saveTo may clear it; handleCacheState then treats the caller as
		// waiting for the file.
		requestPending = true;
		hasCache = false;

		handleCacheState(param, quality);
	}

	public void countRequest(Boolean success, long rid) {
		if (lastRequestId != rid) {
			lastRequestId = rid;
			successCount = 0;
			failCount = 0;
		}
		if (success) {
			++successCount;
		} else {
			++failCount;
		}
	}

	/**
	 * Runs on the NET pool and reports through observers: code 3 when the network is down or the
	 * counters are exhausted, code 1 when no usable URL or proxy exists, otherwise onSourceChanged
	 * with the proxy URL.
	 */
	public void requestMvUrl(final String quality, final long checkRid,
			final String onlineUrl) {
		ThreadPool.execute(ThreadPool.ThreadType.NET, new Runnable() {
			@Override
			public void run() {
				String tmpUrl = onlineUrl;

				if (!NetUtil.isNetworkAvailable()) {
					EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
							new EventCenter.ObserverTask<PlayerListener>() {

								@Override
								public void call() {
									observer.onPositionChanged(3);
								}
							});
				} else if (successCount <= 5 && failCount <= 10) {
					if (successCount <= 1 && failCount > 7) {
					}
					if (!TextUtils.isEmpty(tmpUrl) && proxyServer != null) {
						Logger.debug(LOG_TAG, "4.threadRequestMVUrl, online url:"
								+ tmpUrl);

						try {
							URL url = new URL(tmpUrl);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							// Redirects are not followed automatically; a single 301 or 302 hop is
							// read from Location, and any exception keeps the original URL.
							conn.setInstanceFollowRedirects(false);
							int respCode = conn.getResponseCode();

							if (respCode == HttpURLConnection.HTTP_MOVED_TEMP || respCode == HttpURLConnection.HTTP_MOVED_PERM) {
								tmpUrl = conn
										.getHeaderField("Location");
								Logger.info(LOG_TAG, "cdn url 302跳转，location:" + tmpUrl);
							}
							conn.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}

						String host;
						try {
							// A URL that cannot be parsed leaves host null.
							host = Uri.parse(tmpUrl).getHost();
						} catch (Exception e) {
							host = null;
						}

						Logger.info(LOG_TAG, "local host:" + host);

						// proxyServer is checked again because pause may have nulled it while the
						// redirect request ran.
						String proxyUrl = proxyServer == null ? null : proxyServer
								.getProxyUrl(tmpUrl);
						final String localHost = host;
						EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
								new EventCenter.ObserverTask<PlayerListener>() {

									@Override
									public void call() {
										if (TextUtils.isEmpty(proxyUrl)) {
											observer.onPositionChanged(1);
											if (localHost != null) {
											}
										} else {
											observer.onSourceChanged(Uri.parse(proxyUrl));
											if (localHost != null) {
											}
										}
									}

								});
					} else {
						EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
								new EventCenter.ObserverTask<PlayerListener>() {

									@Override
									public void call() {
										observer.onPositionChanged(1);
									}

								});
					}
				} else {
					EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
							new EventCenter.ObserverTask<PlayerListener>() {

								@Override
								public void call() {
									observer.onPositionChanged(3);
								}
							});
				}

			}
		});
	}

	/**
	 * Only works in STATE_LOCAL_UNFINISHED; it resumes through the proxy with its sockets kept
	 * open and moves the state to STATE_NONE so handleCacheState later treats it as a live
	 * download.
	 */
	@Override
	public boolean enqueueSized(MediaItem param, String quality,
			long unfinishedPosi) {
		if (this.cacheState != STATE_LOCAL_UNFINISHED) {
			return false;
		}
		if (this.continued) {
			return true;
		}
		Logger.debug(LOG_TAG, "3.continueRequestMVPlayUrl-------------posi:"
				+ unfinishedPosi);
		this.continued = true;
		this.playing = false;
		this.currentMv = param;
		this.playKey = quality;
		try {
			initProxyCache(true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		hasCache = true;
		needDownload = true;
		cacheState = STATE_NONE;
		if (param.tableId == lastRid) {
			needDownload = false;
		} else {
			lastRid = 0;
		}

		// Counted as a failure, so repeated continuations use up the failure limit of 10 in
		// requestMvUrl.
		countRequest(false, currentMv.tableId);
		requestMvUrl(quality, currentMv.tableId, currentMv.getPlayUrl());

		return true;
	}

	/**
	 * Stops the proxy's current caching and resets the flags by state; hasCache ends true in every
	 * state, and needDownload only for local files.
	 */
	@Override
	public void begin() {
		if (proxyCache != null) {
			proxyCache.breakCache();
		}

		switch (cacheState) {
		case STATE_LOCAL_MP4:
			hasCache = true;
			needDownload = true;
			break;
		case STATE_LOCAL_FINISHED:
			hasCache = true;
			needDownload = true;
			break;
		case STATE_LOCAL_UNFINISHED:
			hasCache = true;
			needDownload = false;
			break;
		case STATE_NONE:
			hasCache = true;
			needDownload = false;
			break;
		}
	}

	/**
	 * False while a request is pending; for unfinished or missing caches that are not playing it
	 * reports hasCache; otherwise true.
	 */
	@Override
	public boolean isPaused() {
		if (requestPending) {
			return false;
		} else if (cacheState != STATE_LOCAL_MP4
				&& cacheState != STATE_LOCAL_FINISHED && !playing) {
			return hasCache;
		}
		return true;

	}

	/**
	 * The cancelled item never reports a running download.
	 */
	@Override
	public boolean isRunning() {
		if (currentMv != null && currentMv.tableId == lastRid) {
			return false;
		}
		return needDownload;
	}

	/**
	 * Acts only when a download is needed: a pending request returns true without acting again,
	 * the cancelled item returns false, and otherwise handleCacheState decides.
	 */
	@Override
	public boolean remove(final MediaItem param, final String quality) {
		if (needDownload) {
			if (requestPending) {
				return true;
			}
			if (param != null && param.tableId == lastRid) {
				return false;
			}
			return handleCacheState(param, quality);
		}
		return false;
	}

	protected void exportFinishedCache(final String quality) {
		// pause() may have released the cache and the video before this runs
		final MediaItem mv = currentMv;
		final ProxyCache cache = proxyCache;
		// An empty or null key means nothing could be exported, which observers receive as state
		// 4.
		final String cacheKey = cache == null ? null : cache.exportFinishFile();
		if (!TextUtils.isEmpty(cacheKey)) {
			EventCenter.getInstance().post(new EventCenter.WorkerTask() {
				@Override
				public void call() {
					// Storing the "MP4" quality first removes the item's "MP4L" entry from the
					// task queue.
					if ("MP4".equals(quality)) {
						Factory.getTaskQueue().deleteMv(mv, "MP4L");
					}
					Factory.getTaskQueue().addMv(mv, quality, cacheKey);
				}

			});
			EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
					new EventCenter.ObserverTask<PlayerListener>() {

						// The flags change inside the observer task, so they flip only when
						// EventCenter runs it, together with the onMessage call.
						@Override
						public void call() {
							requestPending = false;
							hasCache = true;
							needDownload = false;
							observer.onMessage(cacheKey);
						}

					});
		} else {
			EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
					new EventCenter.ObserverTask<PlayerListener>() {

						@Override
						public void call() {
							observer.onStateChanged(4);
						}

					});
		}
	}

	private boolean handleCacheState(final MediaItem param,
			final String quality) {
		// After a network error with no transfer running, observers get state 4 and the caller
		// false.
		if (netError && !downloading) {
			EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
					new EventCenter.ObserverTask<PlayerListener>() {

						@Override
						public void call() {
							observer.onStateChanged(4);
						}

					});
			return false;
		}
		switch (cacheState) {
		case STATE_LOCAL_MP4:
			// A playable downloaded file needs no action.
			if (Factory.getTaskQueue().canPlay(param, quality)) {
			} else {
				needDownload = true;
				requestPending = true;
				ThreadPool.execute(ThreadPool.ThreadType.NORMAL, new Runnable() {
					public void run() {
						// Example: id 42 with quality "MP4" gives "42_MP4.mp4" in directory 2.
						final String filePath = PathUtil.getDir(2) + param.tableId
								+ "_" + quality + ".mp4";

						EventCenter.getInstance().post(new EventCenter.WorkerTask() {
							@Override
							public void call() {
								if ("MP4".equals(quality)) {
									Factory.getTaskQueue().deleteMv(param, "MP4L");
								}
								Factory.getTaskQueue().addMv(param, quality, filePath);
							}

						});
						EventCenter
								.getInstance()
								.notifyObservers(EventType.OBSERVER_MVCACHE,
										new EventCenter.ObserverTask<PlayerListener>() {

											@Override
											public void call() {
												requestPending = false;
												hasCache = true;
												needDownload = false;
												observer.onMessage(filePath);
											}

										});
					}
				});
			}
			break;
		case STATE_LOCAL_FINISHED:
			// Returns false without a proxy cache, which pause may have released; otherwise export
			// runs on a worker thread.
			if (proxyCache != null) {
				currentMv = param;
				playKey = quality;
				playing = true;
				proxyCache.setMvInfo(param, quality);
				ThreadPool.execute(ThreadPool.ThreadType.NORMAL, new Runnable() {
					public void run() {
						exportFinishedCache(quality);
					}

				});
			} else {
				return false;
			}
			break;
		case STATE_LOCAL_UNFINISHED:
			// Only marks the caller as waiting; onCacheSaved exports once the file completes.
			requestPending = true;
			hasCache = false;
			needDownload = true;

			EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
					new EventCenter.ObserverTask<PlayerListener>() {

						@Override
						public void call() {
							observer.onStarted();
						}

					});
			break;
		case STATE_NONE:

			// playing here means onCacheSaved saw a complete file, so it can be exported at once.
			if (playing) {
				if (proxyCache != null) {
					currentMv = param;
					proxyCache.setMvInfo(param, quality);
					ThreadPool.execute(ThreadPool.ThreadType.NORMAL, new Runnable() {
						public void run() {
							exportFinishedCache(quality);
						}

					});
				} else {
					return false;
				}
			} else {
				requestPending = true;
				hasCache = false;
				needDownload = true;
				// If no transfer has started yet, onCacheCreated sends onStarted later because
				// requestPending is now set.
				if (downloading) {
					EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
							new EventCenter.ObserverTask<PlayerListener>() {

								@Override
								public void call() {
									observer.onStarted();
								}

							});
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Clears a pending request and always reports no file.
	 */
	@Override
	public boolean hasFile(MediaItem param, String quality) {
		requestPending = false;
		return false;
	}

	@Override
	public boolean isReady() {
		switch (cacheState) {
		case STATE_LOCAL_UNFINISHED:
			return requestPending;
		case STATE_NONE:
			return requestPending;
		default:
			break;
		}
		return false;
	}

	/**
	 * Done only for a downloaded file that the task queue can already play.
	 */
	@Override
	public boolean isFinished() {
		return cacheState == STATE_LOCAL_MP4 && !needDownload;
	}

	@Override
	public boolean cancel(MediaItem param) {
		if (param == null) {
			return false;
		}
		// Recorded even when the item is not the current one, so a later saveTo of it skips
		// downloading.
		lastRid = param.tableId;

		if (currentMv != null && currentMv.tableId == lastRid) {
			needDownload = false;
			if (proxyCache != null) {
				proxyCache.breakCache();
			}
		}
		return true;
	}

	/**
	 * Must be followed by saveTo or enqueueSized before the proxy is used again, since both
	 * objects are nulled here and recreated by initProxyCache.
	 */
	@Override
	public void pause() {
		if (proxyCache != null) {
			proxyCache.release();
			proxyCache = null;
		}
		if (proxyServer != null) {
			proxyServer.stop();
			proxyServer = null;
		}
		requestPending = false;
		hasCache = false;
		needDownload = false;
		playing = false;
		lastRid = 0;

		currentMv = null;
		cacheUri = null;

	}

	@Override
	public void retry(MediaItem param, String quality) {
		if (param == null || quality == null) {
			return;
		}
		// Example: id 42 and size 1000 give "42-1000.mp4" or "42-1000.cat"; in STATE_NONE no path
		// is built and nothing is deleted.
		String cachePath = null;
		switch (cacheState) {
		case STATE_LOCAL_MP4:
			cachePath = PathUtil.getDir(2) + param.tableId + "-"
					+ param.fileSize + ".mp4";
			break;
		case STATE_LOCAL_FINISHED:
			cachePath = PathUtil.getDir(13) + param.tableId + "-"
					+ param.fileSize + ".mp4";
			break;
		case STATE_LOCAL_UNFINISHED:
			cachePath = PathUtil.getDir(13) + param.tableId + "-"
					+ param.fileSize + ".cat";
			break;
		}

		if (cachePath != null) {
			File file = new File(cachePath);
			if (file.exists()) {
				Logger.debug(LOG_TAG, "--checkCacheFileIsValid-deleted--bad--file---"
						+ cachePath);
				file.delete();
			}
		}
	}

	/**
	 * quality is only null-checked; the paths depend on id and size alone, with the directory 13
	 * file checked before the directory 2 file.
	 */
	@Override
	public boolean verify(MediaItem param, String quality) {
		if (param != null && quality != null) {
			String cachePath = PathUtil.getDir(13) + param.tableId + "-"
					+ param.fileSize + ".mp4";
			File file = new File(cachePath);
			if (file.exists()) {
				return true;
			}

			String mp4l_filePath = PathUtil.getDir(2) + param.tableId + "-"
					+ param.fileSize + ".mp4";
			file = new File(mp4l_filePath);
			if (file.exists()) {
				return true;
			}

		}
		return false;
	}

	@Override
	public boolean enqueue(MediaItem param) {
		boolean isMp4Valid = verify(param, "MP4");
		if (isMp4Valid) {
			return true;
		}
		isMp4Valid = verify(param, "MP4L");
		if (isMp4Valid) {
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		clearCacheDir(PathUtil.getDir(13));
	}

	@Override
	public int getState() {
		return 0;
	}

	/**
	 * -1 means no progress has been reported yet for the current run; onCacheCreated sets it to 0.
	 */
	private int processPercent = -1;

	@Override
	public void onCacheCreated(CacheFilterNode node) {
		downloading = true;
		// Observers hear of the start only when a caller is waiting for the file.
		if (requestPending) {
			processPercent = 0;
			Logger.debug("CacheDown",
					"---startCacheFile---" + node.toString());
			EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
					new EventCenter.ObserverTask<PlayerListener>() {
						@Override
						public void call() {
							observer.onStarted();
						}
					});
		}
	}

	@Override
	public void onCacheAppended(CacheFilterNode node, final long length) {
		downloading = true;

		EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
				new EventCenter.ObserverTask<PlayerListener>() {

					@Override
					public void call() {
						// The appended length is forwarded as onDurationChanged.
						observer.onDurationChanged(length);
					}

				});
	}

	@Override
	public void onCacheProgress(CacheFilterNode node, int percent) {
		// Only changed percentages are forwarded; the task reads the field when it runs, so it may
		// report a newer value than this call's.
		if (processPercent != percent) {
			processPercent = percent;
			Logger.debug("CacheDown", "---downloadCacheProcess-------"
					+ percent + "--------------------");

			EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
					new EventCenter.ObserverTask<PlayerListener>() {

						@Override
						public void call() {
							observer.onBufferChanged(processPercent);
						}

					});
		}

	}

	@Override
	public void onCacheSaved(CacheFilterNode node) {
		downloading = false;
		if (node != null) {
			// playing becomes true only when the cached size equals the URL's content size, e.g.
			// 1000 of 1000 bytes.
			playing = node.cacheFileSize == node.urlContentSize;
			if (playing) {
				if (requestPending) {
					Logger.debug("CacheDown", "---endCacheFile---"
							+ node.toString());
					exportFinishedCache(node.quality);
					requestPending = false;
				}
			}
		}
	}

	@Override
	public void onCacheFinished(CacheFilterNode node) {
		downloading = false;
		requestPending = false;
	}

	@Override
	public boolean isBusy() {
		return playing? true :downloading;

	}

	@Override
	public void onCacheError(CacheFilterNode node, Exception e) {
		downloading = false;
		// State 4 is sent only for the first error while a caller waits.
		if (!netError && requestPending) {
			EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
					new EventCenter.ObserverTask<PlayerListener>() {

						@Override
						public void call() {
							observer.onStateChanged(4);
						}

					});
		}
		netError = true;

		requestPending = false;
		// The flags are reset the same way as in begin.
		switch (cacheState) {
		case STATE_LOCAL_MP4:
			hasCache = true;
			needDownload = true;
			break;
		case STATE_LOCAL_FINISHED:
			hasCache = true;
			needDownload = true;
			break;
		case STATE_LOCAL_UNFINISHED:
			hasCache = true;
			needDownload = false;
			break;
		case STATE_NONE:
			hasCache = true;
			needDownload = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Successive calls use prefixes img1, img2, img3, img1 and so on.
	 */
	public static String buildCdnUrl(String picPath) {
		String url = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("http://img").append(cdnIndex);
			cdnIndex++;
			if (cdnIndex >= 4)
				cdnIndex = 1;
			sb.append(".pic-cdn.example:81/wmvpic/").append(picPath);
			url = sb.toString();
		} catch (Throwable e) {
		}

		return url;
	}

	public static void setProxyInfo(boolean useWoProxy, String agentIp,
			int agentPort) {
		Logger.debug(LOG_TAG, "set proxy info useProxy=" + useWoProxy + " ip="
				+ agentIp + " port=" + agentPort);
		MvCacheManager.agentIp = agentIp;
		MvCacheManager.agentPort = agentPort;
		MvCacheManager.useWoProxy = useWoProxy;

		// Observers receive the new useWoProxy value through onPlayingChanged.
		EventCenter.getInstance().notifyObservers(EventType.OBSERVER_MVCACHE,
				new EventCenter.ObserverTask<PlayerListener>() {

					@Override
					public void call() {
						observer.onPlayingChanged(MvCacheManager.useWoProxy);
					}

				});
	}

	@Override
	public void release() {
		if (!autoClearDone) {
			autoClearDone = true;

			ThreadPool.execute(ThreadPool.ThreadType.NORMAL, new Runnable() {
				@Override
				public void run() {
					File[] files = FileUtils.listFiles(PathUtil.getDir(13));
					if (files != null && files.length > 0) {
						try {
							int deleted = 0;
							// Example: a file last modified eight days ago exceeds WEEK_MILLIS and
							// is deleted; one modified six days ago is kept.
							for (int i = files.length - 1; i >= 0; i--) {
								File f = files[i];
								if (System.currentTimeMillis()
										- f.lastModified() > WEEK_MILLIS) {
									++deleted;
									f.delete();
								}
							}
							Logger.debug(LOG_TAG, "-----autoClearOldCacheFiles--count="
									+ deleted);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Returns the directory 13 path for a non-empty quality only if the file exists, otherwise
	 * null.
	 */
	@Override
	public String resolvePath(MediaItem param, String quality) {
		String filePath = null;
		if (param != null && !TextUtils.isEmpty(quality)) {
			filePath = PathUtil.getDir(13) + param.tableId + "-"
					+ param.fileSize + ".mp4";
			File file = new File(filePath);
			if (file == null || !file.exists()) {
				filePath = null;
			}
		}
		return filePath;
	}
}
