package com.melnodex.video.request;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.core.utils.StringUtils;

public class HttpCache {
    public static String get(String key) {
        String value = PreferenceUtils.get(key);
        return value;
    }

    public static void put(String key, String value) {
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
            PreferenceUtils.put(key, value);
        }
    }

    public static void remove(String key) {
        if (!StringUtils.isEmpty(key)) {
            PreferenceUtils.remove(key);
        }
    }
}
