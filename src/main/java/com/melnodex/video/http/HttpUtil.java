/*
 * Offers static HTTP helpers: building HttpURLConnection objects with an optional proxy and
 * byte-range header, fetching a whole body as text or bytes through the Apache DefaultHttpClient,
 * posting a URL-encoded form, and opening or saving a possibly gzip-compressed stream. The
 * connection helpers read the shared public timeout fields at call time. Each Apache helper builds
 * its own client per call. Failures are printed or logged and come back as null or false; the one
 * exception thrown is for a null url in openConnectionAt.
 */
package com.melnodex.video.http;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import com.melnodex.base.io.StreamUtils;
import com.melnodex.app.log.Logger;

public class HttpUtil {
    private static final String TAG = "HttpUtil";

    /**
     * Upper bound on attempts in openConnectionAt; the loop also stops as soon as one attempt
     * yields a connection.
     */
    public static final int CONNECT_TRY = 3;
    public static final byte[] CRLF = new byte[]{'\r', '\n'};

    /**
     * Both timeouts are in milliseconds and are public and mutable, so assigning them changes
     * every later openConnectionAt call.
     */
    public static int SOCKET_CONNECT_TIMEOUT = 8000;
    public static int SOCKET_READ_TIMEOUT = 30000;

    public static boolean NEED_HOST_RESOVLING = false;

    /**
     * open a url connection, http get request
     */
    public static HttpURLConnection openConnection(String url) {
        return openConnectionAt(url, 0, null);
    }

    public static HttpURLConnection openConnectionWithProxy(String url,
                                                            InetSocketAddress proxyServerAddr) {
        return openConnectionAt(url, 0, proxyServerAddr);
    }

    /**
     * open a url connection, http get request with range header
     *
     * @param at  start position
     */
    public static HttpURLConnection openConnectionAt(String url, long at,
                                                     InetSocketAddress proxyServerAddr) {
        if (url == null)
            throw new NullPointerException("parameter url is null!");

        HttpURLConnection conn = null;

        // try 3 times to connect server
        for (int i = 0; i < CONNECT_TRY && null == conn; ++i) {
            // URL.openConnection only builds the connection object and does not contact the
            // server, so a retry here covers an exception while creating or configuring it, not a
            // refused or timed-out connection.
            try {
                URL u = new URL(url);
                if (proxyServerAddr == null) {
                    conn = (HttpURLConnection) u.openConnection();
                } else {
                    // 如果设置了代理服务器地址
                    Logger.debug(TAG, "proxy: " + proxyServerAddr);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyServerAddr);
                    conn = (HttpURLConnection) u.openConnection(proxy);
                    conn.setDoInput(true);
                }

                // A positive offset asks the server to resume from that byte: at = 1024 sends
                // "bytes=1024-", meaning from byte 1024 to the end; 0 or less sends no range.
                if (at > 0) {
                    String rangeValue = "bytes=" + at + "-";
                    conn.setRequestProperty("RANGE", rangeValue);
                }

                conn.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
                conn.setReadTimeout(SOCKET_READ_TIMEOUT);
            } catch (Exception e) {
                Logger.error(TAG, e);
                conn = null;
            }
        }
        return conn;
    }

    public static String fetchText(String url) {
        return executeTextRequest(new Request(url));
    }

    public static String fetchTextWithEncoding(String url, String encoding) {
        return executeTextRequest(new Request(url, encoding));
    }

    /**
     * Returns the body decoded with the request's encoding only for a 200 response with an entity;
     * any other status, a missing entity or an exception gives null.
     */
    public static String executeTextRequest(Request request) {
        String value = null;
        if (request != null) {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = null;
            try {
                response = client.execute(new HttpGet(request.url));
                StatusLine sl = response.getStatusLine();
                if (sl != null && sl.getStatusCode() == HttpStatus.SC_OK) { // 服务器反应正常
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream content = entity.getContent();
                        // The live stream is published on the request while it is read and cleared
                        // afterwards; the field is volatile so other threads see the current
                        // value.
                        request.stream = content;
                        value = StreamUtils.readString(content, request.encoding);
                        request.stream = null;
                        content.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, after the body has been read, releasing the connections of
                // this per-call client.
                client.getConnectionManager().shutdown();
            }
        }
        return value;
    }

    /**
     * Same status and entity checks as executeTextRequest but returns the raw bytes; the return
     * value is computed before the finally block shuts the client down.
     */
    public static byte[] fetchBytes(String url) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse response = null;
        InputStream is = null;
        try {
            response = client.execute(new HttpGet(url));
            StatusLine sl = response.getStatusLine();
            if (sl != null && sl.getStatusCode() == HttpStatus.SC_OK) { // 服务器反应正常
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    is = entity.getContent();
                    return StreamUtils.readBytes(is);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Sends the pairs as a UTF-8 form body and hands back the response only for status 200; an
     * encoding failure, any other status or an exception gives null. The response is returned
     * unread, so the caller consumes its entity.
     */
    public static HttpResponse postForm(String url, List<NameValuePair> formParams) {
        UrlEncodedFormEntity valuePairs = null;
        try {
            valuePairs = new UrlEncodedFormEntity(
                    formParams,
                    "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        HttpPost request = new HttpPost(url);
        request.setEntity(valuePairs);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.i("http", "httpclient");
                return response;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the response body stream, unwrapped from gzip when the server reports gzip, or null
     * on any exception; the caller owns the stream and must close it.
     */
    public static InputStream openStream(String url, boolean gzipFlag, int timeout, int readTimeout) {
        InputStream is = null;
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            // gzip enabled?
            if (gzipFlag) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            connection.setConnectTimeout(timeout);
            // A readTimeout of zero or less leaves the connection's default read timeout in place,
            // while timeout is applied as given.
            if (readTimeout > 0) {
                connection.setReadTimeout(readTimeout);
            }
            // Reading the content encoding makes the connection send the request, so the request
            // properties above must be set before this line.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                is = new GZIPInputStream(connection.getInputStream());
            } else {
                is = connection.getInputStream();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return is;
    }

    /**
     * Returns true only after the whole stream was copied and flushed; a null stream or any
     * exception along the way gives false.
     */
    public static boolean downloadToFile(String url, String path, boolean gzipFlag, int timeout, int readTimeout) {
        boolean result = false;
        InputStream is = null;
        OutputStream fos = null;
        try {
            is = openStream(url, gzipFlag, timeout, readTimeout);
            if (is != null) {
                File file = new File(path);
                // An existing file is removed and recreated empty; otherwise the parent
                // directories are created. A path without a parent makes new File(null) throw,
                // which ends in false.
                if (file.exists()) {
                    file.delete();
                } else {
                    String dirs = file.getParent();
                    File sdcardFile = new File(dirs);
                    if (!sdcardFile.exists()) {
                        sdcardFile.mkdirs();
                    }
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int length = 0;
                while (is != null && (length = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
                fos.flush();
                result = true;
            }
        } catch (Exception ex) {
            result = false;
        } finally {
            // Closes the file before the input; close failures are ignored and do not change the
            // result.
            try {
                if (null != fos) {
                    fos.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (Exception io) {
            }
        }
        return result;
    }

    /**
     * Carries the url and charset for executeTextRequest, which also stores the open body stream
     * here while reading it.
     */
    public static class Request {
        public String url;
        public String encoding = "utf-8";
        public volatile InputStream stream;

        public Request(String url) {
            this.url = url;
        }

        public Request(String url, String encoding) {
            this.url = url;
            this.encoding = encoding;
        }
    }
}
