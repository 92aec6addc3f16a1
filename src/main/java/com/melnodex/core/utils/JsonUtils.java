package com.melnodex.core.utils;

import org.json.JSONObject;

/**
 * org.json getters that never throw: a missing object, key or value gives the default.
 */
public class JsonUtils {

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        return json == null || json.isNull(key) ? def : json.optString(key, def);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}
