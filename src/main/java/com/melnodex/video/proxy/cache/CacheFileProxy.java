/*
 * Writes one video's network stream into a cache file and reports each stage to a
 * CacheFilterListener. setMvInfo picks the item and its key. createCacheFile opens or creates the
 * ".cat" file, or loadCacheFileToAppend reopens one, and appendCacheToFile writes chunks at given
 * offsets. saveUnfinishCacheFile closes and keeps the ".cat" file; saveFinishCacheFile renames it
 * to ".mp4", which exportFinishFile can copy to the download directory. Methods taking a
 * MediaItem, except setMvInfo, act only for the very object last given to setMvInfo, and userBroke
 * and cacheError stop writing until reset.
 */
package com.melnodex.video.proxy.cache;

import android.net.Uri;

import com.melnodex.app.log.Logger;
import com.melnodex.app.storage.CloseUtils;
import com.melnodex.app.storage.FileUtils;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.storage.PathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 本类用于操作播放视频的文件
 */
public class CacheFileProxy implements ProxyCache {

	MediaItem mv = null;// 需要播放的视频
	String quality = "MP4";// 视频质量
	String cacheKey = null;// 缓存文件名
	String cacheDir = null;// 缓存路径
	File cacheFile = null;// 缓存文件
	RandomAccessFile raFile = null;// 文件读写访问的引用
	FileChannel channel = null;// 文件写入的操作对象
    CacheFilterListener listener;// 监听缓存回调
	/**
	 * Created lazily once and then reused for the life of the proxy; its fields are overwritten in
	 * place before each listener call.
	 */
	CacheFilterNode filterNode = null;
	boolean cacheError = false;// 缓存遇到异常
	private boolean modified = false; // 缓存是否被修改
	private boolean userBroke = false;// 用户放弃缓存

	public CacheFileProxy(CacheFilterListener listener) {
        this.listener = listener;
		cacheDir = PathUtil.getDir(13);
	}

	/**
	 * The quality argument is not used: tableId 42 and fileSize 1000 give "42-1000", so the files
	 * are "42-1000.cat" and "42-1000.mp4".
	 */
	private String buildCacheKey(MediaItem mvInfo, String mp4Quality) {
        StringBuilder sb = new StringBuilder();
		sb.append(mvInfo.tableId);
        sb.append("-");
		sb.append(mvInfo.fileSize);
        return sb.toString();
	}

	@Override
    public synchronized boolean isCached(MediaItem mvInfo) {
        // Identity comparison, not equals, so only the object passed to setMvInfo counts; this
        // checks only the unfinished ".cat" file, not a finished ".mp4".
        if (mvInfo == null || mvInfo != mv || cacheKey == null) {
            return false;
        }

        final File file = new File(cacheDir + cacheKey + EXT_UNFINISH);
        return file.exists();
    }

	@Override
	public synchronized void createCacheFile(MediaItem mvInfo, byte[] cache,
			long urlContentSize, long beginPos) {
		if (userBroke) {
			Logger.log("HttpGetProxy",
					"createCacheFile-failed->but userBreakCacheFile is true");
			return;
		}
		/** 预处理，创建文件 */

        if (raFile != null) { // 发现有文件未关闭
			Logger.log("HttpGetProxy",
					"createCacheFile--->has unfinish file--->save old file");
			saveUnfinishCacheFile(mvInfo);
		}

		if (mvInfo == null || mvInfo != this.mv) {
			Logger.log("HttpGetProxy", "createCacheFile--->mv=" + mvInfo
					+ "--->is curMv:" + (mvInfo == this.mv));
			return;
		}
		cacheFile = new File(cacheDir + cacheKey + EXT_UNFINISH);
		Logger.log("HttpGetProxy", "cache file path:" + cacheDir + cacheKey
				+ EXT_UNFINISH);
		try {
			Logger.log("HttpGetProxy",
					"is cacheing file exist:" + cacheFile.exists());
			// A start beyond the current length is refused so no unwritten gap appears: with 500
			// bytes on disk, beginPos 800 returns here while 500 appends; a missing file has
			// length 0, so only beginPos 0 passes.
			if (beginPos > cacheFile.length()) {
				Logger.log("HttpGetProxy", "beginpos:" + beginPos
						+ ",filesize:" + cacheFile.length()
						+ ", so just return, do not append data");
				return;
			}

			Logger.log("HttpGetProxy", "set write file pointer to beginPos:"
					+ beginPos);
			// Mode "rw" creates the file when missing; raFile and channel stay open for
			// appendCacheToFile until a save method closes them.
			raFile = new RandomAccessFile(cacheFile, "rw");
			channel = raFile.getChannel();

			// 将缓冲的内容转存
			if (cache != null) {
				// Bytes from beginPos onward are overwritten, not shifted; setting modified is
				// what lets the save methods act later.
				channel.position(beginPos);
				modified = true;
				channel.write(ByteBuffer.wrap(cache));
				Logger.log("HttpGetProxy",
						"createCacheFile--->firstdata--->" + cache.length);
			}
			/** 回调事件 */
			if (listener != null) {
				if (filterNode == null) {
					filterNode = new CacheFilterNode();
				}
				filterNode.cacheFile = cacheFile.getAbsolutePath();
				filterNode.cacheId = mv.tableId;
				filterNode.cacheFileSize = cache == null ? 0 : cache.length;
				filterNode.urlContentSize = urlContentSize;
				filterNode.quality = quality;
				listener.onCacheCreated(filterNode);
			}
		} catch (Exception ex) { // 创建出错后，删除缓存文件
			Logger.log("HttpGetProxy",
					"createCacheFile --------e2-----IOException-----");
			// cacheError stays set until reset, so later appends and both save methods return at
			// once; the half-written file is closed and deleted.
			cacheError = true;
			if (listener != null) {
				if (filterNode == null) {
					filterNode = new CacheFilterNode();
				}
				filterNode.cacheId = mv.tableId;
				filterNode.quality = quality;
				listener.onCacheError(filterNode, ex);
			}
			CloseUtils.closeAll(raFile);
			raFile = null;
			try {
				if (cacheFile != null) {
					cacheFile.delete();
				}
			} catch (Exception e2) {
			}
			cacheFile = null;
		}
	}

	@Override
    public synchronized void appendCacheToFile(MediaItem mvInfo, byte[] cache, int len, long beginPos) {
        if (userBroke) {
            Logger.log("HttpGetProxy", "appendCacheToFile-failed->but userBreakCacheFile is true");
            return;
        }

        // A different item, no key, an earlier error or no opened file ends the call silently.
        if (cacheError || mvInfo == null || mvInfo != mv || cacheKey == null) {
            return;
        }
        try {

            if (raFile == null) {
                return;
            }
			modified = true;
			if (beginPos > cacheFile.length()) {
				Logger.log("HttpGetProxy",
                        "appendCacheToFile-failed->beginpos:" + beginPos + ",filelength:" + cacheFile.length());
				return;
			}

            channel.position(beginPos);
            // Only the first len bytes are written: a full 8192-byte buffer goes out as is, while
            // len 3000 of an 8192-byte buffer is copied to a 3000-byte array first.
            if (cache.length == len) {
                channel.write(ByteBuffer.wrap(cache));
            } else {
                byte[] data = new byte[len];
                System.arraycopy(cache, 0, data, 0, len);
                channel.write(ByteBuffer.wrap(data));
            }

			/** 回调事件 */
			if (listener != null) {
				// filterNode is not null-checked: with a listener present, the call that opened
				// raFile already created it. Progress uses the file length after this write.
				int percent = calcPercent(cacheFile.length(),
						filterNode.urlContentSize);
				filterNode.cacheFileSize = cacheFile.length();
				listener.onCacheProgress(filterNode, percent);
			}
		} catch (IOException ex) {
			if (listener != null && filterNode != null) {
				filterNode.cacheId = mv.tableId;
				filterNode.quality = quality;
				listener.onCacheError(filterNode, ex);
			}
			Logger.log("HttpGetProxy",
                    "---3-------------------appendCacheToFile:" + ex.getMessage());
			cacheError = true;
		}
	}

	/*
	 * 根据当前已下载的缓存文件、网上数据总量计算当前缓存文件的完整百分比
	 */
	private int calcPercent(long haveCacheSize, long totalUrlLen) {
		// Float division of bytes on disk by the total size, times 100 and truncated: 2,500,000 of
		// 10,000,000 gives 25. A total of 0 yields Integer.MAX_VALUE for a non-empty file and 0
		// for an empty one.
		return (int) (((1.0f * haveCacheSize) / totalUrlLen)
				* 1.0f * 100.0f);
	}

	@Override
    public synchronized void loadCacheFileToAppend(MediaItem mvInfo,
                                                   int pos, long urlContentSize) {
        if (userBroke) {
            Logger.log("HttpGetProxy",
                    "loadCacheFileToAppend-failed->but userBreakCacheFile is true");
            return;
        }

        /** 预处理，打开已有文件 */
        if (mvInfo == null || mvInfo != mv) {
            return;
        }
        // pos appears only in the log; the file is reopened without writing and modified is not
        // set, so no save acts until an append follows.
        cacheFile = new File(cacheDir + cacheKey + EXT_UNFINISH);
        if (cacheFile.exists()) {
            try {
                raFile = new RandomAccessFile(cacheFile, "rw");
                channel = raFile.getChannel();
                Logger.log("HttpGetProxy",
                        "loadCacheFileToAppend-->old file size:"
                                + cacheFile.length());
                if (listener != null) {
                    if(filterNode == null){
                        filterNode = new CacheFilterNode();
                    }
                    filterNode.cacheFile = cacheFile.getAbsolutePath();
                    filterNode.cacheId = mv.tableId;
                    filterNode.cacheFileSize = cacheFile.length();
                    filterNode.urlContentSize = urlContentSize;
                    filterNode.quality = quality;
                    listener.onCacheAppended(filterNode, cacheFile.length());
                }
            } catch (FileNotFoundException ex) {
                Logger.log("HttpGetProxy",
                        "---3-------------------loadCacheFileToAppend:---ex->"
                                + ex.getMessage());
                cacheError = true;
                raFile = null;
                cacheFile = null;
            }
        } else {
            Logger.log("HttpGetProxy",
                    "---2-------------------loadCacheFileToAppend:--not exists-->"
                            + pos);
        }

    }

	@Override
    public synchronized void saveUnfinishCacheFile(MediaItem mvInfo) {
        // Needs an open file that the current item wrote to since the last save; otherwise only a
        // log line results.
        if (cacheError || modified == false || mvInfo == null || mvInfo != mv
                || raFile == null) {
            Logger.log(
                    "HttpGetProxy",
                    "++3+saveUnfinishCacheFile++failed++++modifyFlag:"
                            + modified + "-->mv is cur:" + (mvInfo == mv)
                            + "--->stream is " + raFile);
            return;
        }
        try {
            channel.close();
            raFile.close();
            raFile = null;
            channel = null;
            modified = false;
            Logger.log("HttpGetProxy",
                    "saveUnfinishCacheFile-->save file:" + cacheFile.length());
            if (listener != null) {
                filterNode.cacheFileSize = cacheFile.length();
                listener.onCacheSaved(filterNode);
            }
            cacheFile = null;
        } catch (Exception ex) {
            Logger.log("HttpGetProxy",
                    "++e+saveUnfinishCacheFile+++:" + ex.getMessage());
        }
    }

	@Override
    public synchronized void saveFinishCacheFile(MediaItem mvInfo) {
        if (cacheError || modified == false || mvInfo == null || mvInfo != mv
                || raFile == null || cacheFile == null) {
            Logger.log("HttpGetProxy", "----saveFinishCacheFile++failed-----"
                    + "modifyFlag:" + modified + "-->mv is cur:" + (mvInfo == mv)
                    + "--->stream is " + raFile);
            return;
        }
        try {
            channel.close();
            raFile.close();
            raFile = null;
            channel = null;
            modified = false;
            Logger.log("HttpGetProxy",
                    "saveFinishCacheFile-->save file:" + cacheFile.length());
            Thread.sleep(0);
            File finishFile = new File(cacheDir + cacheKey + EXT_FINISH);
            /** 重命名完整的文件名 */
            cacheFile.renameTo(finishFile);
            Logger.log("HttpGetProxy", "saveFinishCacheFile-->rename file:"
                    + finishFile.getName());
            if (listener != null && filterNode != null) {
                filterNode.cacheFileSize = finishFile.length();
                filterNode.urlContentSize = finishFile.length();
                filterNode.cacheFile = finishFile.getAbsolutePath();
                listener.onCacheSaved(filterNode);
            }
        } catch (Exception ex) {
            Logger.log("HttpGetProxy",
                    "###e###saveFinishCacheFile##IOException####"
                            + ex.getMessage());
        }
    }

	@Override
    public synchronized File getUnfinishFile(MediaItem mvInfo) {
        if (mvInfo != null && mvInfo == mv && cacheKey != null) {
            final File file = new File(cacheDir + cacheKey + EXT_UNFINISH);
            if (file.exists())
                return file;
        }
        return null;
    }

	@Override
    public Uri getFinishUri() {
        if (cacheKey != null) {
            final File file = new File(cacheDir + cacheKey + EXT_FINISH);
            if (file.exists()) {
                if (file.length() > 1024) {
                    return Uri.fromFile(file);
                }
                file.delete();
            }
        }
        return null;
    }

	@Override
    public Uri getUnfinishUri() {
        if (cacheKey != null) {
            final File file = new File(cacheDir + cacheKey + EXT_UNFINISH);
            if (file.exists()) {
                if (file.length() > 1024) {
                    return Uri.fromFile(file);
                }
                file.delete();
            }
        }
        return null;
    }

	@Override
	public void setMvInfo(MediaItem mvInfo, String mp4Quality) {
		// The previous item's file is saved if written to, then closed even when that save did not
		// run.
		if (mv != null) {
			Logger.log("HttpGetProxy", "setMvInfo");
			saveUnfinishCacheFile(mv);
			CloseUtils.closeAll(raFile);
			raFile = null;
			cacheFile = null;
			mv = null;
		}
        mv = mvInfo;
        quality = mp4Quality;

		// A null item leaves cacheKey at the previous value; userBroke and cacheError are not
		// cleared here, only reset does that.
		if (mv != null) {
			cacheKey = buildCacheKey(mv, mp4Quality);
		}
	}

	@Override
	public void breakCache() {
		// From now on createCacheFile, appendCacheToFile and loadCacheFileToAppend return at once
		// until reset; the listener gets a null node if none was ever created.
		userBroke = true;
		if (listener != null) {
			listener.onCacheFinished(filterNode);
		}
		if (modified) {
			saveUnfinishCacheFile(mv);
		}

	}

	@Override
	public void release() {
        // The listener is dropped first, so the final save sends no onCacheSaved.
        listener = null;
        saveUnfinishCacheFile(mv);
        mv = null;
	}

	@Override
	public String exportFinishFile() {
		// Copies "<key>.mp4" into the PathUtil.getDir(2) directory, the one MvStoreImpl scans for
		// "<tableId>-<fileSize>.mp4", and deletes the cache copy only after a successful copy;
		// null when no finished file exists or copying fails.
		final File file = new File(cacheDir + cacheKey + EXT_FINISH);
		if (file.exists()) {
			final File to = new File(PathUtil.getDir(2)
					+ cacheKey + EXT_FINISH);
			if (FileUtils.copyFile(file, to)) {
				file.delete();
				return to.getAbsolutePath();
			}
		}
		return null;
	}

	@Override
	public void reset(boolean delMv) {
		// With delMv the item and file references are forgotten while cacheKey is kept; the flags
		// are always cleared so a broken or failed cache can start again.
		if (delMv) {
			mv = null;
			raFile = null;
			cacheFile = null;
		}
		modified = false;
		userBroke = false;
		cacheError = false;

	}

}
