/*
 * Stores one string per key in the app preferences; DuoRequest keeps each task URL's response sign
 * here, and put and remove ignore empty keys, put also empty values.
 */
package com.melnodex.video.request;

import com.melnodex.app.util.PreferenceUtils;
import com.melnodex.app.util.StringUtils;

public class HttpCache {
    public static String get(String key) {
        return PreferenceUtils.getString(key);
    }

    public static void put(String key, String value) {
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
            PreferenceUtils.putString(key, value);
        }
    }

    public static void remove(String key) {
        if (!StringUtils.isEmpty(key)) {
            PreferenceUtils.remove(key);
        }
    }
}
