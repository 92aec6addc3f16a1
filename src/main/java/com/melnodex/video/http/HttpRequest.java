package com.melnodex.video.http;

import com.melnodex.base.io.StreamUtils;
import com.melnodex.video.request.RequestError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 一次http请求（GET或POST），结果为HttpResult（不会为null）
 */
public class HttpRequest {
    private int timeout = 10000;

    public void setTimeout(long timeout) {
        this.timeout = (int) timeout;
    }

    public HttpResult send(String url) {
        return request(url, null, null);
    }

    /**
     * The body's text, or null on any failure.
     */
    public static String get(String url) {
        HttpResult result = new HttpRequest().send(url);
        return result.isSuccess() ? result.getText() : null;
    }

    public HttpResult post(String url, List<NameValuePair> form) {
        return request(url, URLEncodedUtils.format(form, "UTF-8").getBytes(), "application/x-www-form-urlencoded");
    }

    public HttpResult post(String url, byte[] body) {
        return request(url, body, "application/octet-stream");
    }

    private HttpResult request(String url, byte[] body, String contentType) {
        HttpResult result = new HttpResult();
        result.url = url;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            result.errorCode = code;
            result.contentType = conn.getContentType() == null ? "" : conn.getContentType();
            result.encoding = conn.getContentEncoding() == null ? "" : conn.getContentEncoding();
            int at = result.contentType.indexOf("charset=");
            result.charset = at < 0 ? "" : result.contentType.substring(at + 8);
            result.lastModified = conn.getLastModified();
            if (code / 100 != 2) {
                result.errorMessage = conn.getResponseMessage();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    result.errorCode = RequestError.NOT_FOUND_404;
                }
                return result;
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(result.encoding)) {
                in = new GZIPInputStream(in);
            }
            result.data = StreamUtils.readBytes(in);
            in.close();
            result.success = true;
        } catch (SocketTimeoutException e) {
            fail(result, RequestError.CONNECT_TIMEOUT_FOR_IO_ERROR, e);
        } catch (UnknownHostException e) {
            fail(result, RequestError.HOST_NAME_RESOLVE_ERROR, e);
        } catch (IOException e) {
            fail(result, RequestError.CONNECT_ERROR, e);
        } catch (Exception e) {
            fail(result, RequestError.UNKNOWN, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        result.updateTime = System.currentTimeMillis();
        return result;
    }

    private static void fail(HttpResult result, int code, Exception e) {
        RequestError.EXCEPTION = e;
        result.errorCode = code;
        result.errorMessage = e.toString();
    }
}
