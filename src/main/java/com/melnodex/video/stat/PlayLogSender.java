/*
 * Sends one play statistic per call by requesting a built URL through HttpUtil.fetchBytes on a
 * newly started thread. The URL carries the package name, the version code and the URL-encoded
 * value.
 */
package com.melnodex.video.stat;

import com.melnodex.app.log.Logger;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.http.HttpUtil;
import com.melnodex.video.request.ApiEndpoints;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayLogSender {
    private static final String LOG_KEY_URL = ApiEndpoints.local("http://log.stats.example/log.php?");

    public static void sendPlayLog(final String key, final String value, final String param) {
        Logger.d("play_log", "send log, key:" + key + ", value:" + value + ", param:" + param);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                String valueEncode = "";
                // If encoding fails, the value is sent as an empty string. UTF-8 is a required
                // Java charset, so the exception path is not expected.
                try {
                    valueEncode = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The URL's key field is package_version, and the key argument appears only in the
                // log. param is appended raw after the encoded value, so callers supply their own
                // leading &. For example, value "a b" with param "&x=1" gives param=a+b&x=1.
                sb.append("type=keyvalue").append("&")
                        .append("key=").append(DuoVideoLib.PACKAGE_NAME + "_" + DuoVideoLib.VERSION).append("&")
                        .append("param=").append(valueEncode)
                        .append(param);
                String requestURL = LOG_KEY_URL + sb.toString();
                Logger.d("play_log", "send log, url:" + requestURL);
                HttpUtil.fetchBytes(requestURL);
            }
        }).start();
    }
}
