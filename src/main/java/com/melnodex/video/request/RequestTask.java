/*
 * Holds what DuoRequest needs for one call: the URL actually sent, a separate URL that keys the
 * HTTP cache and the stored sign, and the cache time and retry count passed to the cache when a
 * response is saved.
 */
package com.melnodex.video.request;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestTask {
    private String url;
    private String requestUrl;
    private String cacheKey;
    private List<NameValuePair> params;
    /**
     * These defaults stay when ApiEndpoints gets an empty cache URL and leaves them unset; 86400
     * is one day when read as seconds, the unit ApiEndpoints uses.
     */
    private int cacheTime = 86400;
    private int retryCount = 1;
    private HashMap<String, String> headers = null;

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
