/*
 * Runs one media download on a background thread and reports its progress through a UI Handler.
 * start() returns early when the final file already has content; otherwise it starts a thread
 * running DownloadRunnable, which calls download(). download() opens the temp file at the resume
 * point, opens an HTTP connection (with a Range header when the total length is known) and copies
 * the body in buffer-sized chunks. All methods share the DownloadTask record and the idle flag:
 * pause and stop set idle, and the read loop checks it before each read. Each notification carries
 * a fresh copy of the task, and most errors go through retry(), which reruns the worker.
 */
package com.melnodex.video.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.NetUtil;
import com.melnodex.app.storage.CloseUtils;
import com.melnodex.app.storage.FileUtils;
import com.melnodex.core.base.ResultCallback;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.constant.ClickThrottle;
import com.melnodex.video.model.MediaItem;

public class DownloadTask2 {
    private static final String TAG = "DownloadTask";

    /**
     * 下载信息结构体
     */
    private DownloadTask task;

    /**
     * 主线程UI handler
     */
    private Handler handler;

    /**
     * 当前是否空闲（未在下载）
     */
    private boolean idle = true;

    /**
     * 当前已经重试的次数
     */
    private int retryCount = 0;

    /**
     * 总共重试的次数，用于防止某些情况引起的反复重试
     */
    private int totalRetries = 0;

    /**
     * 当动作调整到start之后，是否等待，而不直接去start，这时就需要等待停止下载。这个值一般在暂停之后被重新赋值false，这样就起到一次性的作用了
     */
    private boolean waitAfterPause = false;

    /**
     * 设置缓存模式
     */
    private CacheFlags cacheMode = CacheFlags.Download;

    /**
     * 最近一次发送出去的下载信息副本
     */
    private DownloadTask info;
    
    /**
     * Called only from finishCompleted, with a copy of the task and null as the second argument.
     */
    private ResultCallback<DownloadTask> listener = null;
    
    /**
     * Chunk size for reads and file writes; the loop in download() writes to disk only when this
     * many bytes are buffered or the stream ends.
     */
    private int bufferSize;
    
    /**
     * The handler may be null, because every sender checks it before posting a message.
     */
    public DownloadTask2(MediaItem item, Handler handler, ResultCallback<DownloadTask> listener) {
    	this.handler = handler;
    	task = new DownloadTask(item);
    	this.listener = listener;
    	bufferSize = 64*1024;
    }

    /**
     * The same Runnable instance is used by start(), which runs it on a new thread, and by
     * retry(), which calls run() directly on the current thread.
     */
    private Runnable worker = new DownloadRunnable();
    
    /**
     * 下载器的工作线程，名字为DownloadTask-{URL}
     * 
     */
    private class DownloadRunnable implements Runnable {
        @Override
        public void run() {
            // Missing network and a null task both map to error codes that handleError never
            // retries.
            if (!NetUtil.isNetworkAvailable()) {
                handleError(DownloadError.NETWORK_UNAVAILABLE);
            } else if (task == null) {
                handleError(DownloadError.PARAM_ERROR);
            } else {
                // 已下载长度为0时，取临时文件的实际长度
                // 这样暂停再启动下载时beginoffset开始读取的地址才是正确的
                if(task.downloadedBytes==0)
                    task.downloadedBytes = FileUtils.getFileLength(task.getTempFileName());
                // DOWNLODING is the only state that changeState does not turn into idle = true.
                changeState(DownloadStatus.DOWNLODING);
                download(task.getUrl(), task.getTempFileName());
            }
        }
    }

    /**
     * 网络可用且未超过重试次数时重新执行下载
     * 
     * @return 是否进行了重试
     */
    private boolean retry() {
    	// retryCount is reset to 0 after each full buffer written in download(), so it limits
    	// consecutive failures without progress to 3. totalRetries is reset only by start() and
    	// caps the whole run at 10. Example: a fourth failure in a row raises retryCount to 4, the
    	// check fails, and handleError marks the task FAILED.
    	boolean retried = false;
        Logger.init();
        if (NetUtil.isNetworkAvailable()) {
            Logger.warn(TAG, "retry time:" + retryCount);
            Logger.warn(TAG, "network is avaliable");
            retryCount++;
            totalRetries++;
            if (retryCount <= 3 && totalRetries <= 10) {
                // Clears any idle set by an earlier changeState so that the rerun read loop is not
                // treated as paused on its first pass.
                idle = false;
                Logger.info(TAG, task.getUrl() + "  重试：" + retryCount + ", URL:" + task.getTitle());
                // Runs synchronously, nested inside the failing download() call; that call's
                // stream, connection and file are closed only after this returns.
                worker.run();
                retried = true;
            }
        }
        
        return retried;
    }

    public DownloadStatus getState() {
        // A missing task is reported as FAILED.
        return task == null ? DownloadStatus.FAILED : task.status;
    }

    public boolean isBusy() {
        return !idle;
    }

    /**
     * 开始下载
     */
    public synchronized void start() {
        // start is synchronized and sets idle = false while holding the lock, so two concurrent
        // start calls cannot both get past this check.
        if (isBusy()) {
            Logger.info(TAG, "不要重复开始");
            return;
        }
        if (StringUtils.isEmpty(task.getFileName())) {
            Logger.info(TAG, "下载目的地址为空");
            return;
        }

        // A final file with content counts as finished without any network access.
        // changeState(COMPELETED) then runs finishCompleted, which sends progress and calls the
        // listener.
        if (FileUtils.isFileExists(task.getFileName())) {
            // 检查本地文件，如果本地文件长度不为0，不做下载，直接通知下载完成
            long fileLen = FileUtils.getFileLength(task.getFileName());
            if (0 != fileLen) {
            	task.downloadedBytes = fileLen;
                task.totalBytes = fileLen;
                reportLength((int) fileLen);
                changeState(DownloadStatus.COMPELETED);
                return;
            }
        }

        // Retry counters start fresh for each user-level start.
        idle = false;
        retryCount = 0;
        totalRetries = 0;
        Thread t = new Thread(worker);
        t.setName("DownloadTask-" + task.getUrl());
        t.start();
    }

    /**
     * 正在下载时暂停，否则加入等待
     * 
     * @param isUserClick
     *            是否是用户点击导致的暂停
     */
    public void suspend(boolean isUserClick) {
        // A running download is paused; an idle one is moved to WAITING instead.
        if (!idle) {
            pause(isUserClick);
        } else {
            queue(isUserClick);
        }
    }

    /**
     * 暂停,这是用户手动暂停
     * 
     * @param isUserClick
     *            是否是用户点击导致的暂停
     */
    public void pause(boolean isUserClick) {
        Logger.info(TAG, "用户暂停");
        if (task.status == DownloadStatus.COMPELETED) {
            return;
        }

        if (!idle) {
            // For a user click the status is left alone, so when the read loop sees idle it calls
            // changeState(PAUSE), which notifies. Otherwise status is already PAUSE, so that call
            // finds the same state and sends nothing. PAUSE also makes handleError and
            // reportProgress return early.
            if (!isUserClick) {
                task.status = DownloadStatus.PAUSE;
            }
            idle = true;
        } else {
            if (isUserClick) {
                // 只有用户点击才通知状态变化
                changeState(DownloadStatus.PAUSE);
            } else {
                task.status = DownloadStatus.PAUSE;
            }

        }

    }

    /**
     * 标记为下载失败
     */
    public void markFailed() {
        // Changes the status only; no message is sent.
        task.status = DownloadStatus.FAILED;
    }
    
    /**
     * 停止,就是要把downloader给改成可用
     */
    public void stop() {
        Logger.info(TAG, "用户stop");
        // Setting idle makes a running read loop stop before its next read.
        idle = true;
        changeState(DownloadStatus.DELET);
    }

    /**
     * 加入列表等待下载数据,这个方法只针对单个任务进行。<br>
     * 用户点击时会通知状态变化。
     */
    public void queue(boolean isUserClick) {
        // A completed task, or one that is running, is never moved to WAITING.
        if (task.status != DownloadStatus.COMPELETED && idle) {
            if (isUserClick) {
                changeState(DownloadStatus.WAITING);
            } else {
                task.status = DownloadStatus.WAITING;
            }
        }
    }

    /**
     * Sets PAUSE directly and arms waitAfterPause. When the read loop later calls
     * changeState(PAUSE), the same-state branch clears the flag and announces WAITING instead. If
     * nothing is running, the flag stays set until the next changeState(PAUSE).
     */
    public void pauseForRestart() {
        if (task.status != DownloadStatus.COMPELETED) {
            task.status = DownloadStatus.PAUSE;
            waitAfterPause = true;
            idle = true;
        }
    }

    /**
     * 检查参数是否为空
     * 
     * @param url
     * @param cacheFilePath
     * @return 参数是否有效
     */
    private boolean checkParams(String url, String cacheFilePath) {
        // The exception is recorded on the task for callers; PARAM_ERROR is in handleError's
        // no-retry list.
        if (StringUtils.isEmpty(url)) {
            task.exception = new Exception("Url is null");
            handleError(DownloadError.PARAM_ERROR);
            return false;
        }

        if (StringUtils.isEmpty(cacheFilePath)) {
            task.exception = new Exception("cacheFilePath is null");
            handleError(DownloadError.PARAM_ERROR);
            return false;
        }

        return true;
    }

    /**
     * 打开下载的文件,并seek到正确的位置继续下载
     * 
     * @param cacheFilePath
     * @return 打开的文件，已完成或出错时为null
     */
    private RandomAccessFile openCacheFile(String cacheFilePath) {
        RandomAccessFile file = null;
        try {
            // The resume position is the smaller of the recorded byte count and the temp file's
            // real length.
            long fileLen = Math.min(task.downloadedBytes, FileUtils.getFileLength(cacheFilePath));
            // A non-zero length equal to the known total means the temp file is already complete,
            // so no connection is opened.
            if (fileLen == task.totalBytes && fileLen != 0) {
                // 已下载长度和文件总长度一样（非0），说明已经下载完成
                task.downloadedBytes = task.totalBytes;
                changeState(DownloadStatus.COMPELETED);
                return file;
            }
            // Mode "rwd" writes each update of the file content to the storage device
            // synchronously.
            file = new RandomAccessFile(new File(cacheFilePath), "rwd");
            // If the total is unknown, or the file is longer than it, the download restarts from
            // byte 0. Resetting totalBytes makes openConnection ask the server for the length and
            // send no Range header.
            if ((fileLen > task.totalBytes && task.totalBytes > 0) || task.totalBytes <= 0) {
                // 文件长度 > 服务器长度，可能是新文件，或总长度未知，则从头开始下载
                task.totalBytes = 0;
                task.downloadedBytes = 0;
                file.seek(0);
            } else {
                file.seek(fileLen);
            }
        } catch (FileNotFoundException e) {
            Logger.error(TAG, e);
            reportError(DownloadError.FILE_NOT_FOUND, e);
            handleError(DownloadError.FILE_NOT_FOUND);
        } catch (IOException e1) {
            e1.printStackTrace();
            CloseUtils.closeAll(file);
            file = null;
            handleError(DownloadError.FILE_IO_ERROR);
        }

        return file;
    }

    /**
     * 组装错误信息
     * 
     * @param errType 错误码
     * @param ex
     *            网络错误的原始异常，没有则传null
     */
    private void reportError(DownloadError errType, Exception ex) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "play_error");
            json.put("code", errType.toString());
            if (ex != null) {
                String msg = ex.getMessage();
                if (!StringUtils.isEmpty(msg)) {
                    json.put("msg", msg);
                }
            }
        } catch (JSONException e) {

        }
    }
    
    /**
     * 打开一个连接
     * 
     * @return 连接，已完成或出错时为null
     */
    private HttpURLConnection openConnection(String strUrl, long beginoffset) {
        HttpURLConnection conn = null;
        try {
            // openConnection() only creates the connection object; network I/O starts at
            // getContentLength or getInputStream.
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
        } catch (IOException e) {
            handleError(DownloadError.OPEN_CONNECTION_ERROR);
            return null;
        }
        // Connect and read each time out after 10 seconds; a timed-out read raises IOException in
        // download() and is retried.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // 请求不压缩的数据
        conn.setRequestProperty("Accept-Encoding", "identity");

        try {
            // 设置为Get方式链接
            conn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            handleError(DownloadError.PROTOCOL_ERROR);
            conn.disconnect();
            return null;
        }

        // getContentLength returns -1 when the server sends no length, and that value is also
        // passed to reportLength. No Range is requested here, which matches openCacheFile seeking
        // to 0 in this case.
        if (task.totalBytes <= 0) {
            // 总长度未知，从服务器取文件长度
        	task.totalBytes = conn.getContentLength();
            Logger.info(TAG, "文件总大小：" + task.totalBytes);
            // 把文件大小给报告出去
            reportLength((int) task.totalBytes);
            if (task.totalBytes > 0) {
                // Either the temp file or the final file at exactly the server's length counts as
                // done, so the connection is dropped and no body is read.
                boolean compeleted = (task.totalBytes == FileUtils.getFileLength(task.getTempFileName())) || (task.totalBytes == FileUtils.getFileLength(task.getFileName()));

                // 临时文件或目标文件已完整，则标记为已完成，否则重新下载
                if (compeleted) {
                    changeState(DownloadStatus.COMPELETED);
                    conn.disconnect();
                    return null;
                }
            }
        } else {
            // 设置Http头，从已经下载完的长度开始下载剩下的部分(断点续传)
            String strRequestRange = "bytes=" + beginoffset + "-" + task.totalBytes;
            // Example: beginoffset 65536 and total 1000000 give "bytes=65536-1000000".
            conn.setRequestProperty("Range", strRequestRange);
        }
        return conn;

    }

    /**
     * 从服务器下载数据保存到指定文件中,并使用HTTP断点续传功能继续下载， 从上一次下载断开的地方继续下载
     * 
     * @param url
     *            下载地址
     * @param cacheFilePath
     *            取下载数据的文件,应该使用完整路径
     */
    private void download(String url, String cacheFilePath) {
        Logger.info(TAG, "进入下载函数: " + url);
        RandomAccessFile cacheFile;

        if (!checkParams(url, cacheFilePath)) {
            return;
        }

        cacheFile = openCacheFile(cacheFilePath);

        if (cacheFile == null) {
            return;
        }

        // The server offset comes from downloadedBytes, which openCacheFile sets to 0 when it
        // rewinds the file.
        long beginoffset = task.downloadedBytes;
        HttpURLConnection conn = openConnection(url, beginoffset);
        if (null == conn) {
            CloseUtils.closeAll(cacheFile);
            return;
        }
        InputStream is = null;
        try {
            is = conn.getInputStream();
        } catch (IOException e1) {
            CloseUtils.closeAll(cacheFile);
            conn.disconnect();
            reportError(DownloadError.GET_NETSTREAM_ERROR, e1);
            handleError(DownloadError.GET_NETSTREAM_ERROR);
            return;
        }

        Logger.debug(TAG, "start download file.");
        byte[] dataBuf = new byte[bufferSize];
        // Counts bytes gathered since the last write; several reads can fill one buffer.
        int amountReaded = 0;// 目标就是读满缓冲区
        int needReadSize = 0;
        try {
            int dataLen = 0;
            do {
                // Network loss is checked on every pass and is not retried.
                if (!NetUtil.isNetworkAvailable()) {
                    task.exception = new Exception("无网络连接");
                    handleError(DownloadError.NETWORK_UNAVAILABLE);
                    break;
                }
                // 已被暂停或停止
                if (idle) {
                    changeState(DownloadStatus.PAUSE);
                    break;
                }

                needReadSize = bufferSize - amountReaded;
                // Blocks until data arrives, the stream ends (-1), or the 10-second read timeout
                // fires.
                dataLen = is.read(dataBuf, amountReaded, needReadSize);// 使用阻塞式读取
                amountReaded += dataLen == -1 ? 0 : dataLen;
                // Example with a 65536-byte buffer: reads of 40000 and 25536 bytes trigger one
                // write of 65536. At end of stream, a partial buffer is written; an empty one is
                // not.
                if (amountReaded == bufferSize || (dataLen == -1 && amountReaded > 0)) {
                    // 重置重试计数，这样下载有进展后还可以继续重试
                    retryCount = 0;

                    cacheFile.write(dataBuf, 0, amountReaded);
                    beginoffset += amountReaded;
                    // Once the total is reached the loop exits without a progress report;
                    // finishCompleted reports 100 later.
                    if (task.totalBytes > 0 && beginoffset >= task.totalBytes) {
                        break;
                    }
                    reportProgress((int) beginoffset);
                    amountReaded = 0;
                }
            } while (dataLen != -1);
            Logger.debug(TAG, "download task over.");

            // Without a server length, end of stream fixes the total at the bytes received.
            if (task.totalBytes <= 0 && dataLen == -1) {
                // 服务器没有给出长度时，读到流末尾即下载完成
                task.totalBytes = beginoffset;
            }
            // End of stream before the known total is reached is handled as an I/O error and can
            // be retried.
            if (task.totalBytes > 0 && beginoffset >= task.totalBytes) {
                changeState(DownloadStatus.COMPELETED);
            } else if (dataLen == -1) {
                // 服务器在文件下完前关闭了连接
                handleError(DownloadError.DOWNLOAD_IO_ERROR);
            }
            // Also reached after the idle or network breaks, which have already reported their own
            // state.
            idle = true;
            return;
        } catch (IOException e) {
            reportError(DownloadError.DOWNLOAD_IO_ERROR, e);
            handleError(DownloadError.DOWNLOAD_IO_ERROR);
        } catch (Exception e2) {
            handleError(DownloadError.DOWNLOAD_WEB_ERROR);
        } finally {
            CloseUtils.closeAll(is);
            if (conn != null) {
                conn.disconnect();
            }
            CloseUtils.closeAll(cacheFile);
        }
    }

    /**
     * 用于处理多种出错情况的处理,暂停引起的报错忽略
     * 
     * @param errcode
     *            错误码
     */
    private void handleError(DownloadError errcode) {
        // Errors that arrive after a pause (status PAUSE) are ignored entirely: no retry, no
        // status change, no message.
        if (task.status == DownloadStatus.PAUSE) {
            return;
        }

        Logger.warn(TAG, errcode.toString());

        // NETWORK_UNAVAILABLE, PARAM_ERROR and NOT_ENOUGH_SPACE fail at once; every other code
        // tries retry() first.
        if (errcode != DownloadError.NETWORK_UNAVAILABLE && errcode != DownloadError.PARAM_ERROR && errcode != DownloadError.NOT_ENOUGH_SPACE) {
            if (retry()) {
                return;
            }
        }

        idle = true;

        task.status = DownloadStatus.FAILED;
        task.error = errcode;
        
        info = task.copy();
        
        // 添加 错误报告
        if (handler != null) {
            // The message what is the ERROR ordinal, arg1 is the error code ordinal, and obj is
            // the task copy.
            Message msg = handler.obtainMessage(DownloadEventType.ERROR.ordinal(), errcode.ordinal(), 0, info);
            handler.sendMessage(msg);
        }
    }

    /**
     * 更新已下载长度和进度，并通知进度
     * 
     * @param size 已下载长度
     */
    private void reportProgress(int size) {
        if (task.status == DownloadStatus.PAUSE) {
            return;
        }
        task.downloadedBytes = size;
        if (task.totalBytes > 0) {
            // Example: 32768 of 131072 bytes gives 25; values above 100 are clamped.
            int progress = (int) (((double) task.downloadedBytes) * 100 / task.totalBytes);
            if (progress > 100) {
                progress = 100;
            }
            task.setProgress(progress);
        }
        
        info = task.copy();

        // 两次的消息发送间隔至少200ms，否则就取消发送，这么做主要是为了降低发送的频率
        if ((ClickThrottle.tryAcquire("db_report_progress_func", 200) || info.getProgress() == 100) && handler != null) {
            Message msg = handler.obtainMessage(DownloadEventType.PROGRESS_REPORT.ordinal(), 0, 0, info);
            handler.sendMessage(msg);
        }
    }

    /**
     * 改变下载状态并通知
     * 
     * @param state 新状态
     */
    private void changeState(DownloadStatus state) {
    	 Logger.info(TAG, "notifyStateChanged: " + state.toString());
        // Any state other than DOWNLODING also ends the busy period.
        if (state != DownloadStatus.DOWNLODING) {
            idle = true;
        }

        // A repeated state sends nothing, unless pauseForRestart armed the one-shot
        // PAUSE-to-WAITING conversion.
        if (state == task.status) {
            // 暂停后需要等待的，状态转为WAITING
            if (state == DownloadStatus.PAUSE && waitAfterPause) {
                waitAfterPause = false;
                state = DownloadStatus.WAITING;
            } else {
                return;
            }
        }
        // finishCompleted runs first, so the progress message and the listener call come before
        // this STATE_CHANGED message.
        if (state == DownloadStatus.COMPELETED) {
            finishCompleted();
        }
        task.status = state;
        info = task.copy();
        if (handler != null) {
            Message msg = handler.obtainMessage(DownloadEventType.STATE_CHANGED.ordinal(), state.ordinal(), 0, info);
            handler.sendMessage(msg);
        }
    }

    /**
     * 下载完成：把临时文件改名为目标文件，并通知
     */
    private void finishCompleted() {
        task.downloadedBytes = task.totalBytes;
        task.setProgress(100);
        task.status = DownloadStatus.COMPELETED;
        // cacheMode is Download, whose bit contains Download, so the temp file is moved to the
        // final name whenever it exists.
        if (cacheMode.contains(CacheFlags.Download) && FileUtils.isFileExists(task.getTempFileName())) {
            FileUtils.moveFile(task.getTempFileName(), task.getFileName(), true);
        }

        // Progress is 100 here, so this report bypasses the throttle.
        reportProgress((int) task.totalBytes);
        if (listener != null) {
        	listener.onResult(task.copy(), null);
        }
    }
    
    /**
     * 设置文件总长度并通知
     * 
     * @param value 文件总长度
     */
    private void reportLength(int value) {
    	// The int cast truncates lengths over Integer.MAX_VALUE; a -1 from openConnection is also
    	// sent as is.
    	task.totalBytes = value;
        info = task.copy();
        if (handler != null) {
            Message msg = handler.obtainMessage(DownloadEventType.FILELENGTH_REPORT.ordinal(), value, 0, info);
            handler.sendMessage(msg);
        }
    }
}
