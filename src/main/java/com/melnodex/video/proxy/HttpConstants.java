/*
 * Shared constants for a loopback HTTP proxy, plus two plain holders passed between its parser and
 * its connection handler. ProxyRequest keeps a client's raw request text, detects HEAD requests
 * and can move the start of its byte range. ProxyResponse carries the status, positions, header
 * bytes and any body bytes that arrived with the header.
 */
package com.melnodex.video.proxy;

import android.text.TextUtils;

import java.net.HttpURLConnection;

public class HttpConstants {

    /**
     * Port assumed when a media URL names none.
     */
    public static final int HTTP_PORT = 80;
    public static final String LOCAL_IP_ADDRESS = "127.0.0.1";

    public static final String HTTP_REQUEST_BEGIN = "GET ";
    public static final String HTTP_HEAD_REQUEST_BEGIN = "HEAD ";
    public static final String HTTP_REQUEST_LINE1_END = " HTTP/";
    public static final String HTTP_RESPONSE_BEGIN = "HTTP/";
    /**
     * Blank line that ends an HTTP header block.
     */
    public static final String HTTP_BODY_END = "\r\n\r\n";

    public static class ProxyRequest {
        public boolean isHeadRequest;
        public String requestText;
        /**
         * Start byte of the request's range; rewriteRange acts only while it is above 0.
         */
        public long position;
        public long offset;

        public void parseMethod() {
            // Case-sensitive prefix test; empty or null text leaves the flag as it was.
            if (!TextUtils.isEmpty(requestText)) {
                isHeadRequest = requestText.startsWith(HTTP_HEAD_REQUEST_BEGIN);
            }
        }

        public void rewriteRange(long pos) {
            if (!TextUtils.isEmpty(requestText) && position > 0) {
                // A plain text replace: with position 1000 and pos 5000, "bytes=1000-" becomes
                // "bytes=5000-". If that exact text is absent, the request stays unchanged but
                // position is still set to pos.
                requestText = requestText.replace("bytes=" + position + "-", "bytes=" + pos + "-");
                position = pos;
            }
        }
    }

    public static class ProxyResponse {
        /**
         * Defaults to 200 until a parser sets another status.
         */
        public int statusCode = HttpURLConnection.HTTP_OK;
        public long duration;
        public long position;
        public long contentLength;
        public byte[] header;
        public byte[] body;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            String ret = null;
            try {
                // A null header throws here; the catch swallows it, so toString returns null.
                sb.append(new String(header) + "\n");
                if (body != null) {
                    sb.append("other is " + body.length + "\n");
                } else {
                    sb.append("other is null" + "\n");
                }
                sb.append("position:" + position + "\n");
                sb.append("duration:" + duration + "\n");
                ret = sb.toString();
            } catch(Exception e) {
                
            }
            return ret;
        }
    }
}
