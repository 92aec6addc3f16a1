/*
 * Builds RequestTask objects for the app's API calls: each method assembles a query string, and
 * the builder helpers append the shared device and version parameters to the URL that is sent
 * while the cache URL and cache key stay without them. Host constants pass through local at class
 * initialization, so the system property must be set before this class is first used for them to
 * follow it.
 */
package com.melnodex.video.request;

import com.melnodex.app.util.StringUtils;
import com.melnodex.video.DuoVideoLib;

/**
 * A collection of request tasks for fetching data from APIs
 */
public class ApiEndpoints {
    /**
     * Static fields initialize top to bottom, so BASE_HOST and EDU_DOMAIN must stay above GAME_URL
     * and BASE_EDU_HOST, which read them.
     */
    public static String BASE_HOST = local("http://game.kidsvideo.example");
    public static String EDU_DOMAIN = "edu.kidsvideo.example";
    private static String GAME_URL = BASE_HOST + "/baby/game.php?";
    public static String BASE_EDU_HOST = local("http://" + EDU_DOMAIN);
    public static String EDU_LIST_HOST = BASE_EDU_HOST + "/ddedu/api/v1/list.php?";
    /**
     * One hour in seconds, the cache lifetime for tasks built through buildTask.
     */
    private static int CACHE_SECONDS = 60 * 60;
    private static int RETRY_TIMES = 2;


    public static RequestTask getConfigTask(String host) {
        StringBuilder url = new StringBuilder();
        url.append(host).append("/baby/game.php?");
        url.append("act=getconf");
        url.append("&did=").append(DuoVideoLib.ANDROID_ID);
        return buildTaskWithOptions(url.toString(), url.toString(),
            60, RETRY_TIMES, url.toString());
    }

    public static RequestTask getConfig() {
        return getConfigTask(BASE_HOST);
    }

    public static RequestTask getAlbumList(int pid, int page, int pageSize) {
        StringBuilder url = new StringBuilder();
        url.append("act=getalbumlist");
        url.append("&pid=").append(pid);
        url.append("&pg=").append(page);
        url.append("&ps=").append(pageSize);
        // The cache URL is the bare query plus "v2", without the host, so the cache entry does not
        // change when local swaps the host; the cache key is the query without "v2".
        return buildTask(EDU_LIST_HOST + url.toString(), url.toString() + "v2", url.toString() );
    }

    public static RequestTask getHomeList() {
        StringBuilder url = new StringBuilder();
        url.append(GAME_URL);
        url.append("act=getshome");
        return buildTask(url.toString(), url.toString(), url.toString() );
    }
    public static RequestTask getVideoRecommend() {
        StringBuilder url = new StringBuilder();
        url.append(GAME_URL);
        url.append("act=getvideorec");
        return buildTask(url.toString(), url.toString(), url.toString() );
    }

    public static RequestTask getChannelList(int channelId, int page, int pageSize) {
        StringBuilder url = new StringBuilder();
        url.append(GAME_URL);
        url.append("act=getslistv2");
        url.append("&rid=").append(channelId);
        url.append("&pg=").append(page);
        url.append("&ps=").append(pageSize);
        return buildTask(url.toString(), url.toString(), url.toString() );
    }

    public static RequestTask getUserVideos(int page, int pageSize) {
        StringBuilder url = new StringBuilder();
        // local runs on every call here, unlike the host constants, so this URL follows the system
        // property even if it is set later.
        url.append(local("http://bb.kidsvideo.example/baby/usr/userv2.php?"));
        url.append("act=dsvideo");
        url.append("&pg=").append(page);
        url.append("&ps=").append(pageSize);
        return buildTask(url.toString(), url.toString(), url.toString() );
    }

    /**
     * Where the system property duovideo.api.base is set (a base such as http://127.0.0.1:8080),
     * it takes the place of the url's scheme and host; unset, the url stays as it is.
     */
    public static String local(String url) {
        String base = System.getProperty("duovideo.api.base");
        return StringUtils.isEmpty(base) ? url : url.replaceFirst("^(https?://)?[^/?]+", base);
    }

    private static StringBuilder COMMON_PARAMS = null;

    /**
     * Built once and memoized, so the DuoVideoLib values are read at the first call and later
     * changes to them do not show up. Each parameter starts with "&", so it must follow a URL that
     * already has a "?" and a first parameter.
     */
    public static String getCommonParams() {
        if (COMMON_PARAMS == null) {
            COMMON_PARAMS = new StringBuilder();
            COMMON_PARAMS.append("&user=").append(DuoVideoLib.ANDROID_ID);
            COMMON_PARAMS.append("&ver=").append(DuoVideoLib.VERSION);
            COMMON_PARAMS.append("&pkg=").append(DuoVideoLib.PACKAGE_NAME);
            COMMON_PARAMS.append("&channel=").append(DuoVideoLib.UMENG_CHANNEL);
            COMMON_PARAMS.append("&isar=1");
            COMMON_PARAMS.append("&protect=1");
        }
        return COMMON_PARAMS.toString();
    }

    public static String appendCommonParams(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append(url).append(getCommonParams());
        return builder.toString();
    }

    private static RequestTask buildSimpleTask(String requestUrl) {
        return buildTask(requestUrl, "", "");
    }

    private static RequestTask buildTask(String requestUrl, String url, String cacheKey) {
        return buildTaskWithOptions(requestUrl, url, CACHE_SECONDS, RETRY_TIMES, cacheKey);
    }

    /**
     * Only the sent URL gets the common parameters. Cache time and retry count are set only when a
     * cache URL is given; otherwise the RequestTask defaults stay and DuoRequest skips its cache,
     * as with buildSimpleTask's empty URL.
     */
    private static RequestTask buildTaskWithOptions(String requestUrl, String url, int cacheSeconds, int retryTime, String cacheKey) {
        RequestTask task = new RequestTask();
        task.setRequestUrl(appendCommonParams(requestUrl));
        if (!StringUtils.isEmpty(url)) {
            task.setUrl(url);
            task.setCacheTime(cacheSeconds);
            task.setRetryCount(retryTime);
        }
        if (!StringUtils.isEmpty(cacheKey)) {
            task.setCacheKey(cacheKey);
        }
        return task;
    }
}
