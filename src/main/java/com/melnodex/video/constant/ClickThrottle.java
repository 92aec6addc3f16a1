/*
 * Limits how often an action may pass per string id, keeping each id's last accepted time in one
 * static table that all callers share.
 */
package com.melnodex.video.constant;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * 用户点击事件限制器.
 */
public class ClickThrottle {
    private static long MIN_INTERVAL_MS = 500;
    private static Dictionary<Integer, Long> lastTimes = new Hashtable<Integer, Long>();

    public static Boolean tryAcquire(String id) {
        return tryAcquire(id, MIN_INTERVAL_MS);
    }

    public static Boolean tryAcquire(String id, long timeIntervalMS) {
        int key = id.hashCode();
        long curTime = System.currentTimeMillis();
        if (lastTimes.get(key) != null) {
            // A rejected call keeps the old time: with 500 ms, calls at 0, 300 and 600 give true,
            // false, true.
            if (curTime - lastTimes.get(key) < timeIntervalMS) {
                return false;
            }
            lastTimes.put(key, curTime);
        } else {
            lastTimes.put(key, curTime);
        }
        return true;
    }
}
