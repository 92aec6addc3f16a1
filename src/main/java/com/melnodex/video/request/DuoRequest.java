/*
 * Runs one API request on the network thread pool, or on the caller's thread for executeSync, and
 * reports through three optional listeners. runTask first offers a fresh cached copy to the
 * success listener, then signals completion, checks connectivity, sends the request with retries,
 * parses the body, delivers it to the result listener and saves it to the HTTP cache. A stale
 * cached copy is kept as a fallback and passed to the success listener only when the network, the
 * request or the parse fails. Each execute call overwrites the instance fields runTask reads, so
 * one instance carries one request at a time.
 */
package com.melnodex.video.request;

import android.os.Handler;

import com.melnodex.app.AppContext;
import com.melnodex.app.util.NetUtil;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.thread.ThreadPool.ThreadType;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.data.cache.CacheCategory;
import com.melnodex.video.data.cache.CacheManager;
import com.melnodex.video.parser.DataParser;
import com.melnodex.video.parser.Response;
import com.melnodex.video.http.HttpRequest;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.task.Tasks.EventListener;

public class DuoRequest<T, V extends DataParser<T>> extends EventListener {
    private static String TAG = "DuoHttpRequest";
    private static final String ERROR_MESSAGE = "数据解析错误";
    /**
     * Total attempts per runTask, counting the first send.
     */
    private static final int MAX_RETRY = 4;

    private DataParser<T> parser = null;
    private RequestTask task;
    private Object tag;
    private RequestCallbacks.SuccessListener<T> successListener;
    private RequestCallbacks.ResultListener<T> resultListener;
    private RequestCallbacks.ErrorListener errorListener;
    /**
     * Checked only after the send loop: a canceled request still goes out but then delivers
     * neither result nor error.
     */
    private boolean canceled = false;
    private boolean cacheOnly;
    private boolean ignoreCache;
    private boolean cacheReadEnabled = true;
    private boolean runOnUiThread = true;
    /**
     * Taken when the request is constructed; callbacks are posted to it while runOnUiThread is
     * true.
     */
    private Handler mainHandler = AppContext.getClock().getHandler();

    public DuoRequest(V parser) {
        this.parser = parser;
    }

    /**
     * 取消http
     */
    public void cancel() {
        canceled = true;
    }

    /**
     * 执行http请求
     */
    public void execute(final RequestTask task,
                        final RequestCallbacks.ResultListener<T> cb, final RequestCallbacks.ErrorListener eb) {
        executeWithTag(task, null, cb, eb);
    }

    /**
     * 执行http请求
     */
    public void executeWithTag(final RequestTask task, final Object tag,
                               final RequestCallbacks.ResultListener<T> cb, final RequestCallbacks.ErrorListener eb) {
        executeWithTagAndCallback(task, tag, null, cb, eb);
    }

    /**
     * 执行http请求
     */
    public void executeWithTagAndCallback(final RequestTask task, final Object tag,
                                          final RequestCallbacks.SuccessListener<T> sb, final RequestCallbacks.ResultListener<T> cb,
                                          final RequestCallbacks.ErrorListener eb) {
        executeWithTagAndCache(task, tag, sb, false, cb, eb);
    }

    /**
     * 执行http请求
     */
    public void executeWithCallback(final RequestTask task,
                                    final RequestCallbacks.SuccessListener<T> sb, final RequestCallbacks.ResultListener<T> cb,
                                    RequestCallbacks.ErrorListener eb) {
        executeWithTagAndCache(task, null, sb, false, cb, eb);
    }

    /**
     * 执行http请求
     */
    public void executeWithCache(final RequestTask task,
                                 final RequestCallbacks.SuccessListener<T> sb, boolean cacheOnly,
                                 final RequestCallbacks.ResultListener<T> cb, RequestCallbacks.ErrorListener eb) {
        executeWithTagAndCache(task, null, sb, cacheOnly, cb, eb);
    }

    /**
     * 执行http请求
     */
    public void executeWithTagAndCache(final RequestTask task, final Object tag,
                                       final RequestCallbacks.SuccessListener<T> sb, boolean cacheOnly,
                                       final RequestCallbacks.ResultListener<T> cb, RequestCallbacks.ErrorListener eb) {
        // Unlike executeWithCacheMode, this leaves ignoreCache and runOnUiThread as an earlier
        // call on this instance set them, starting from false and true.
        this.task = task;
        this.tag = tag;
        this.successListener = sb;
        this.resultListener = cb;
        this.errorListener = eb;
        this.cacheOnly = cacheOnly;
        ThreadPool.execute(ThreadType.NET, this);
    }

    /**
     * 执行http请求
     */
    public void executeWithCacheMode(final RequestTask task,
                                     final RequestCallbacks.SuccessListener<T> sb, boolean cacheOnly,
                                     final RequestCallbacks.ResultListener<T> cb, RequestCallbacks.ErrorListener eb, boolean ignoreCache) {
        this.task = task;
        this.successListener = sb;
        this.resultListener = cb;
        this.errorListener = eb;
        this.cacheOnly = cacheOnly;
        this.ignoreCache = ignoreCache;
        ThreadPool.execute(ThreadType.NET, this);
    }

    /**
     * 执行http请求
     */
    public void executeWithRunMode(final RequestTask task,
                                   final RequestCallbacks.SuccessListener<T> sb, boolean cacheOnly,
                                   final RequestCallbacks.ResultListener<T> cb, RequestCallbacks.ErrorListener eb, boolean ignoreCache, boolean runOnUiThread) {
        this.task = task;
        this.successListener = sb;
        this.resultListener = cb;
        this.errorListener = eb;
        this.cacheOnly = cacheOnly;
        this.ignoreCache = ignoreCache;
        this.cacheReadEnabled = false;
        this.runOnUiThread = runOnUiThread;
        ThreadPool.execute(ThreadType.NET, this);
    }

    /**
     * 同步执行http请求
     */
    public void executeSync(final RequestTask task,
                            final RequestCallbacks.SuccessListener<T> sb, boolean cacheOnly,
                            final RequestCallbacks.ResultListener<T> cb, RequestCallbacks.ErrorListener eb, boolean ignoreCache) {
        // Sets runOnUiThread false, so every listener is called directly on the calling thread
        // before runTask returns.
        this.task = task;
        this.successListener = sb;
        this.resultListener = cb;
        this.errorListener = eb;
        this.cacheOnly = cacheOnly;
        this.ignoreCache = ignoreCache;
        this.cacheReadEnabled = false;
        this.runOnUiThread = false;
        runTask();
    }

    @Override
    public void runTask() {
        // The cache is read only when a success listener exists to receive it and the task has a
        // cache URL; ignoreCache skips this read but not the later save.
        T cacheResult = null;
        //1 在本地缓存里查找是否存在响应数据
        String url = task.getUrl();
        //带有url的时候才使用缓存
        if (!ignoreCache && successListener != null && !StringUtils.isEmpty(url)) {
            byte[] data = CacheManager.getInstance().getBytes(CacheCategory.CATEGORY_HTTP, url);
            if (null != data) {
                // Cached bytes are turned back into a value with parseEntity, the counterpart of
                // the toBytes call used when saving.
                cacheResult = parser.parseEntity(data);
                //2 如果存在且未过期，直接响应
                if (cacheResult != null) {
                    if (!CacheManager.getInstance().isExpired(CacheCategory.CATEGORY_HTTP, url)) {
                        notifySuccess(cacheResult);
                        // With cacheOnly a fresh cache hit ends the run here, before onComplete
                        // and without any network request.
                        if (cacheOnly) {
                            return;
                        }
                        // 已响应过，请求失败时不再重复响应
                        cacheResult = null;
                    }
                }
            }
        }
        // onComplete fires before the network request starts, so listeners see it ahead of
        // onResult.
        notifyComplete();
        //3 检查网络连接是否存在，如果不存在，直接返回失败响应
        if (!NetUtil.isNetworkAvailable()) {
            // The error carries only the message; errorCode keeps its default of 0.
            HttpResult error = new HttpResult();
            error.errorMessage = "Network is not avaliable";
            if (cacheResult != null) {
                notifySuccess(cacheResult);
            }
            notifyError(error);
            return;
        }
        int tries = 0;
        HttpResult result = null;
        // Each attempt uses a new HttpRequest and the loop stops at the first successful result,
        // so there are at most MAX_RETRY = 4 sends; task.getRetryCount() is not used here but
        // handed to the cache.
        do {
            HttpRequest request = new HttpRequest();
            request.setTimeout(10000L);
            result = request.send(task.getRequestUrl());
            tries++;
        } while ((result == null || !result.isSuccess()) && tries < MAX_RETRY);
        // 判断请求结果
        if (result.isSuccess() && result.data != null && !canceled) {
            // 1 成功，解析网络返回数据
            Response<T> response = parser.parseResponse(result.data);
            if (response != null && response.data != null) {
                // Fresh network data goes to the result listener only; the success listener
                // receives data only from the cache.
                notifyResult(response.data);
                // a) 服务器响应正确，则保存到本地
                if (response.code == 200 && !StringUtils.isEmpty(url)) {
                    // Reached only for response code 200 with a cache URL: the parsed data is
                    // serialized back, stored under the task URL with its cache time, and any
                    // returned sign is kept in HttpCache under the same URL.
                    byte[] data = parser.toBytes(response.data);
                    if (data != null) {
                        CacheManager.getInstance().saveBytes(CacheCategory.CATEGORY_HTTP,
                                task.getCacheTime(), task.getRetryCount(), task.getUrl(), data);

                        // 保存http的sign值
                        if (!StringUtils.isEmpty(response.sign)) {
                            HttpCache.put(task.getUrl(), response.sign);
                        }
                    }
                }
            } else {
                // b)如果错误，则解析失败
                result.errorMessage = ERROR_MESSAGE;
                // A body that parses to nothing is reported as an error with ERROR_MESSAGE, after
                // any stale cached copy is delivered.
                if (cacheResult != null) {
                    notifySuccess(cacheResult);
                }
                notifyError(result);
            }
        } else if (!canceled) {
            // 请求失败
            if (cacheResult != null) {
                notifySuccess(cacheResult);
            }
            notifyError(result);
        }
    }

    /**
     * 请求签名
     */
    private void signRequest() {
        // When the task has no cache URL or its cache entry has expired, the stored sign is
        // dropped; otherwise a stored sign is appended, so "...&protect=1" with sign "abc" becomes
        // "...&protect=1&sig=abc".
        String realUrl = task.getRequestUrl();
        String url = task.getUrl();
        if (StringUtils.isEmpty(url) || CacheManager.getInstance().isExpired(CacheCategory.CATEGORY_HTTP, url)) {
            HttpCache.remove(task.getUrl());
        } else {
            String sign = HttpCache.get(task.getUrl());
            if (!StringUtils.isEmpty(sign)) {
                realUrl = realUrl + "&sig=" + sign;
            }
        }
        task.setRequestUrl(realUrl);
    }

    /**
     * Returns whether a success listener was present; with runOnUiThread the call is posted to
     * mainHandler, otherwise made on the current thread. The other notify methods follow the same
     * rule.
     */
    private boolean notifySuccess(final T value) {
        boolean notify = false;
        if (successListener != null) {
            notify = true;
            if (runOnUiThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        successListener.onSuccess(value);
                    }
                });
            } else {
                successListener.onSuccess(value);
            }
        }
        return notify;
    }

    private void notifyResult(final T value) {
        if (resultListener != null) {
            if (runOnUiThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(value);
                    }
                });
            } else {
                resultListener.onResult(value);
            }
        }
    }

    private void notifyComplete() {
        if (resultListener != null) {
            if (runOnUiThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onComplete();
                    }
                });
            } else {
                resultListener.onComplete();
            }
        }
    }

    private void notifyError(final HttpResult error) {
        if (errorListener != null) {
            if (runOnUiThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onError(error);
                    }
                });
            } else {
                errorListener.onError(error);
            }
        }
    }
}
