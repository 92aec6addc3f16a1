/*
 * Static wrappers around one SharedPreferences file, "_preferences", reached through the
 * application Context captured when the class is first loaded. Each read fetches the preferences
 * and returns the stored value or the caller's default. Each write opens an editor, sets or
 * removes one key and calls commit(). The privacy-policy pair share the key
 * "is_admit_privacy_policy", which reads as not admitted until it is written.
 */
package com.melnodex.app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.cocos2dx.javascript.App;

/**
 * SharedPreferences存储相关
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "_preferences";
    /**
     * Captured once in the static initializer, so App.getContext() must already return a usable
     * Context before any method here is first called.
     */
    private static Context context = App.getContext();

    public static String getString(String key) {
        // Returns null when the key is absent.
        return getString(key, null);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static SharedPreferences getPreferences() {
        // MODE_MULTI_PROCESS is only available from API 11
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        } else {
            // we want multi-process support
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * 存储为string类型数据
     *
     * @param key   键
     * @param value 存储的值
     * @return true:存储成功 false:存储失败
     */
    public static boolean putString(String key, String value) {
        SharedPreferences.Editor prefs = getPreferences().edit();
        prefs.putString(key, value);
        // commit() blocks the calling thread until the file is written, and returns true only if
        // the write succeeded.
        return prefs.commit();
    }

    /**
     * 获取int类型数据
     *
     * @param key       键
     * @param defaultVu 获取不到时返回的默认值
     */
    public static int getInt(String key, int defaultVu) {
        SharedPreferences pre = getPreferences();
        return pre.getInt(key, defaultVu);
    }

    /**
     * 存储int类型数据
     */
    public static boolean putInt(String key, int value) {
        SharedPreferences.Editor prefs = getPreferences().edit();
        prefs.putInt(key, value);
        return prefs.commit();
    }

    /**
     * 获取long类型数据
     *
     * @param key       键
     * @param defaultVu 获取不到时返回的默认值
     */
    public static long getLong(String key, long defaultVu) {
        SharedPreferences pre = getPreferences();
        // Reading a key stored as another type, for example an int written by putInt, throws
        // ClassCastException rather than returning the default.
        return pre.getLong(key, defaultVu);
    }

    /**
     * 存储long类型数据
     */
    public static boolean putLong(String key, long value) {
        SharedPreferences.Editor prefs = getPreferences().edit();
        prefs.putLong(key, value);
        return prefs.commit();
    }

    /**
     * 获取Boolean类型数据
     *
     * @param key       键
     * @param defaultVu 获取不到时返回的默认值
     */
    public static boolean getBoolean(String key, boolean defaultVu) {
        SharedPreferences pre = getPreferences();
        return pre.getBoolean(key, defaultVu);
    }

    /**
     * 存储Boolean类型数据
     */
    public static boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor prefs = getPreferences().edit();
        prefs.putBoolean(key, value);
        return prefs.commit();
    }

    /**
     * 移除指定key的数据
     */
    public static boolean remove(String key) {
        SharedPreferences.Editor prefs = getPreferences().edit();
        prefs.remove(key);
        return prefs.commit();
    }

    public static boolean isPrivacyPolicyAdmitted() {
        return getPreferences().getBoolean("is_admit_privacy_policy", false);
    }

    public static void admitPrivacyPolicy() {
        // Writes the same key that isPrivacyPolicyAdmitted reads; once committed, later checks
        // return true until the key is removed or the data is cleared.
        putBoolean("is_admit_privacy_policy", true);
    }
}
