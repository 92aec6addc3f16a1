/*
 * Decides whether a channel-gated feature is allowed. Builds whose UMENG_CHANNEL is anything but
 * exactly "xiaomi" always get true. The "xiaomi" build gets true only once two hours have passed
 * since the first check for the current VERSION_CODE, a timestamp kept through PreferenceUtils.
 * containsChannel does the exact, case-sensitive match against a "|"-separated list.
 */
package com.melnodex.app.util;

import org.cocos2dx.javascript.AppConfig;

import java.util.List;

public class FirstTimeChecker {
    private static String KEY_PREFIX = "first_time_";
    /**
     * Holds the first computed answer for the rest of the process, so a false result stays false
     * until restart, even after the two hours have passed.
     */
    private static Boolean cachedResult = null;

    public static boolean isFirstTimeForChannel() {
        if (!containsChannel(AppConfig.UMENG_CHANNEL, "xiaomi")) return true;
        return isTwoHoursSinceFirstLaunch();
    }

    // 首次调用时记录时间，此后满两小时返回true
    private static synchronized boolean isTwoHoursSinceFirstLaunch() {
        if (cachedResult != null) {
            return cachedResult;
        }

        // The key includes VERSION_CODE, so each new version code starts its own two-hour window;
        // a stored 0 means no timestamp has been written yet.
        long firstTime = PreferenceUtils.getLong(KEY_PREFIX + AppConfig.VERSION_CODE, 0);
        long now = System.currentTimeMillis();
        if (firstTime == 0) {
            PreferenceUtils.putLong(KEY_PREFIX + AppConfig.VERSION_CODE, now);
            cachedResult = false;
        } else {
            // 2 * 60 * 60 * 1000 = 7,200,000 ms; a first launch stamped at t gives false at t +
            // 7,199,999 and true from t + 7,200,000.
            if (now - firstTime < 2 * 60 * 60 * 1000) {
                cachedResult = false;
            } else {
                cachedResult = true;
            }
        }
        return cachedResult;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * channels is a list separated by "|"; for example, "a||b" splits into "a", "" and "b". Empty
     * entries are skipped, and matching is exact and case-sensitive.
     */
    public static boolean containsChannel(String channel, String channels) {
        boolean has = false;

        if (!StringUtils.isNullOrEmpty(channels)) {
            String[] channelArr = channels.split("\\|");
            // For a list made only of separators such as "||", split drops the trailing empty
            // strings and returns a zero-length array, so the result is false.
            if (channelArr == null || channelArr.length == 0)
                return has;

            for (String temp : channelArr) {
                if (StringUtils.isNullOrEmpty(temp))
                    continue;
                // A null channel never matches, since equals(null) is false.
                if (temp.equals(channel)) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }
}
